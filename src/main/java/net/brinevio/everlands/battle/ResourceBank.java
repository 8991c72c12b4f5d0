package net.brinevio.everlands.battle;

import mojo.ObjectReader;

/**
 * The Duel screen: a menu of the two-player levels (mode 3). Read from game as a count, then the
 * level ids. Item i + 2 starts level i; 1 is the back button.
 */
public final class ResourceBank extends BaseScreen {
	static ResourceBank instance;
	private LevelData[] levels;

	@Override
	public void read(ObjectReader reader) {
		levels = new LevelData[reader.readInt()];
		for (int i = 0; i < levels.length; i++)
			levels[i] = (LevelData) reader.readObject();
	}

	@Override
	protected void buildMenu(Container container) {
		for (int i = 0; i < levels.length; i++)
			addButton(container, this, i + 2, levels[i].title);
		layoutMenu(container);
	}

	@Override
	protected void addSideButtons(Container container) {
		addBackButton(container, 1);
	}

	// The battle is pushed, so its end comes back here.
	@Override
	protected void onMenuItem(int item) {
		GameUtil.playSound(153);
		if (item == 1) {
			close();
		}
		else {
			BattleScreen.instance.start(levels[item - 2]);
			GameMain.instance.pushScreen(BattleScreen.instance);
		}
	}
}
