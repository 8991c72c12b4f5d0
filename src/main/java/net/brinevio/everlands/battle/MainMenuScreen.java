/*
 * Builds the in-battle menu with Resume, Restart, Options and Quit buttons plus any extra buttons,
 * and handles their clicks. onEvent plays the click sound for every event and dispatches on the id
 * of the Event passed as its second argument. It then moves between the shared BattleScreen, that
 * battle's back screen and the options screen.
 */
package net.brinevio.everlands.battle;

public final class MainMenuScreen extends BaseScreen {

	/**
	 * Holds the most recently constructed menu.
	 */
	static MainMenuScreen instance;

	public MainMenuScreen() {
		instance = this;
	}

	@Override
	protected final void buildContent(Container host) {
		addMenuButton(host, this, 1, "Resume");
		addMenuButton(host, this, 2, "Restart");
		addMenuButton(host, this, 3, "Options");
		addMenuButton(host, this, 4, "Quit");
		addExtraButtons(host);
	}

	@Override
	protected final void buildFooter(Container host) {
	}

	@Override
	public final void onEvent(int id, Object src, Object data) {
		BattleScreen battle = BattleScreen.instance;
		GameUtil.playSound(0x99);
		switch (((Event) src).getId()) {
		case 1:
			GameMain.instance.showScreen(battle);
			break;
		case 2:
			// The battle is restarted before it is shown again.
			battle.restart();
			GameMain.instance.showScreen(battle);
			break;
		case 3:
			GameMain.instance.pushScreen(OptionsScreen.instance);
			break;
		case 4:
			GameMain.instance.showScreen(battle.backScreen);
			break;
		case 5:
			GameUtil.showHelp();
		}
	}
}
