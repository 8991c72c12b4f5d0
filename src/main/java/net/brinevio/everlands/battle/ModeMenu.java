/*
 * Mode selection screen with Story, Tutorial and Duel buttons plus a back button. onEvent plays a
 * sound and routes on the source's id: 1 goes back, 2 pushes ScoreTable, 3 starts the level
 * sequence and 4 pushes ResourceBank. The constructor publishes the static instance.
 */
package net.brinevio.everlands.battle;

public final class ModeMenu extends BaseScreen {
	static ModeMenu instance;
	
	public ModeMenu() {
		instance = this;
	}

	@Override
	protected void buildMenu(Container container) {
		addButton(container, this, 2, "Story");
		addButton(container, this, 3, "Tutorial");
		addButton(container, this, 4, "Duel");
		layoutMenu(container);
	}
	
	@Override
	protected void addSideButtons(Container container) {
		addBackButton(container, 1);
	}

	@Override
	public void onEvent(int value, Object source, Object data) {
		GameUtil.playSound(153);
		switch (((Event) source).getId()) {
		case 1: goBack(); break;		
		case 2: GameMain.instance.pushScreen(ScoreTable.instance); break;
		case 3: LevelSequence.instance.startSequence(); break;
		case 4: GameMain.instance.pushScreen(ResourceBank.instance); break;
		}
	}
}
