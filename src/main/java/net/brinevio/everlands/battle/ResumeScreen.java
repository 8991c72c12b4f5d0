package net.brinevio.everlands.battle;

import mojo.Listener;
import mojo.Screen;

/**
 * Offers the battle that was left unfinished (through the pause menu's Quit). Entering it resumes
 * that battle.
 */
public final class ResumeScreen extends Screen {
	static ResumeScreen instance;
	private Listener listener;

	public ResumeScreen() {
		instance = this;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	// Tells the listener (button 1) while the battle is unfinished.
	public void update() {
		if (BattleScreen.instance.inProgress())
			listener.onEvent(1, this, null);
	}

	// A finished battle is not opened; the menu below stays.
	@Override
	public void onEnter() {
		if (BattleScreen.instance.inProgress())
			GameMain.instance.showScreen(BattleScreen.instance);
		else
			goBack();
	}
}
