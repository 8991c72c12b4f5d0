/*
 * Checks that the main menu is on top once the game has loaded. It then taps each of the five
 * widgets in turn, checks the type of screen that opens, and goes back to the menu.
 */
package net.brinevio.everlands.battle;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mojo.App;
import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startLoadsDataAndShowsMainMenuWhoseButtonsAnswerTaps() {
		assertTrue(top() instanceof MainMenu);
		MainMenu menu = (MainMenu) top();
		App.prefs.set(32, false);
		int[] ids = { 0, 1, 2, 3, 4 };
		Class<?>[] opened = { ModeMenu.class, OptionsScreen.class, ScoresScreen.class, HelpScreen.class, GameScreen.class };
		for (int i = 0; i < ids.length; i++) {
			tapWidget(ids[i]);
			assertTrue("button " + ids[i] + " opened " + top(), opened[i].isInstance(top()));
			back();
			// assertSame checks identity, so back must return to the very MainMenu captured above,
			// not a new one, or the next tap would test a different menu.
			assertSame(menu, top());
		}
	}
}
