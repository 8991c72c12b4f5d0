/*
 * Top-level menu screen. initScreens builds the other screens and shows the menu, and buildMenu
 * adds buttons with ids 0 to 4, matching the cases of onMenuItem. A side button with id 5 appears
 * only when platform record 13 exists. ResumeScreen reports to onEvent, where value 1 creates or
 * updates a full-screen panel with id 6 that pushes ResumeScreen when picked, and refresh also
 * updates ResumeScreen.
 */
package net.brinevio.everlands.battle;

import mojo.App;
import mojo.ColorUtil;
import mojo.Platform;

public final class MainMenu extends BaseScreen {
	private Panel menuPanel;

	@Override
	protected void initScreens() {
		super.initScreens();
		// Constructing ModeMenu sets ModeMenu.instance, which onMenuItem pushes later, so it has
		// to be built here first.
		new ModeMenu();
		new BattleScreen();		
		new MainMenuScreen();
		new OptionsScreen();
		// The listener is registered before showMenu, so events from ResumeScreen reach this menu.
		ResumeScreen.instance.setListener(this);
		GameMain.instance.showMenu();
	}

	@Override
	protected void buildMenu(Container container) {
		addButton(container, this, 0, "Start");
		addButton(container, this, 1, "Options");
		addButton(container, this, 2, "Scores");
		addButton(container, this, 3, "Help");
		addButton(container, this, 4, "About");
		layoutMenu(container);
	}
	
	@Override
	protected void addSideButtons(Container container) {
		if (Platform.hasRecord(13))
			addButtonWithIcon(container, 5, null, GameUtil.getIcon(11), ColorUtil.fromAlpha(160));
	}
	
	@Override
	public void onEvent(int value, Object source, Object data) {
		if (source == ResumeScreen.instance) {
			if (value == 1) {
				var resumeIcon = GameUtil.getIcon(14);
				// The panel is built once and added to root; later events only set its icon back
				// to icon 14.
				if (menuPanel == null) {
					menuPanel = newPanel(null, resumeIcon, -1, 1, 3);
					menuPanel.setId(6);
					menuPanel.setListener(this);
					root.add(menuPanel);
					Layout.place(menuPanel, 0, 0, App.width, App.height);
				}
				else {
					((Button) menuPanel.getChild(0)).setIcon(resumeIcon);
				}
			}
		}
		else {
			super.onEvent(value, source, data);
		}
	}

	@Override
	protected void onMenuItem(int item) {
		GameUtil.playSound(153);
		switch (item) {
		case 0:
			// Start the tutorial once while no level is unlocked.
			if (App.prefs.isSet(32) && ScoreTable.instance.unlockedCount == 0) {
				// The pref is cleared before starting, so this branch can fire only once unless
				// the pref is set again.
				App.prefs.set(32, false);
				LevelSequence.instance.startSequence();				
			}
			else {
				GameMain.instance.pushScreen(ModeMenu.instance);
			}
			break;
		case 2: GameMain.instance.pushScreen(ScoresScreen.instance); break;
		case 1: GameMain.instance.pushScreen(OptionsScreen.instance); break;
		case 3: GameUtil.showHelp(); break;
		case 4: GameMain.instance.pushScreen(GameScreen.instance); break;
		case 5: GameMain.instance.pushScreen(ScoreScreen.instance); break;
		// Id 6 is the resume panel: its icon switches to icon 15 while ResumeScreen is open, and
		// event value 1 later sets it back.
		case 6:
			((Button) menuPanel.getChild(0)).setIcon(GameUtil.getIcon(15));
			GameMain.instance.pushScreen(ResumeScreen.instance);
			break;
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		ResumeScreen.instance.update();
	}	
}
