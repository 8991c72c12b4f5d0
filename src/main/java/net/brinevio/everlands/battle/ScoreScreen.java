/*
 * A text screen whose constructor stores itself in the static instance field.
 */
package net.brinevio.everlands.battle;

public final class ScoreScreen extends ExitScreen {
	static ScoreScreen instance;

	public ScoreScreen() {
		instance = this;
	}
}
