/*
 * A text screen whose constructor sets the instance that GameUtil.showHelp pushes.
 */
package net.brinevio.everlands.battle;

public final class HelpScreen extends ExitScreen {
	static HelpScreen instance;

	public HelpScreen() {
		instance = this;
	}
}
