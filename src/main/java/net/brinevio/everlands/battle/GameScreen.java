/*
 * A text screen whose constructor stores itself in the static instance field.
 */
package net.brinevio.everlands.battle;

/**
 * The About text.
 */
public final class GameScreen extends ExitScreen {
	static GameScreen instance;

	public GameScreen() {
		instance = this;
	}
}
