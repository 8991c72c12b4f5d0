/*
 * Drives the main menu by tapping widget ids and checks which screen ends up on top, the volumes
 * that the Options sliders and buttons set, and the texts that the Profile, Scores, Help and About
 * screens show. shown reads the label of the screen on top through reflection, and tapStep turns a
 * slider step into a touch position.
 */
package net.brinevio.everlands.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mojo.App;
import mojo.GameObject;
import mojo.Label;
import mojo.Platform;
import mojo.Screen;
import mojo.Sound;
import org.junit.Test;

public class MenuTest extends GameTest {

	// The text the text screen on top shows, its lines joined by spaces.
	static String shown() throws Exception {
		return ((Label) field(field(top(), "text"), "label")).getText().replace('\n', ' ');
	}

	static Slider slider(int id) {
		return (Slider) find(((BaseScreen) top()).root, id);
	}

	// Taps slider id at the place of step k along its track.
	void tapStep(int id, int k) {
		Slider s = slider(id);
		// For a margin of 8 and a max of 10, a track of 200 and k of 3 give px − x − 8 = 60, and
		// Slider.tap yields (60·10 + 100) / 200 = 3.
		tap(s.x + 8 + (s.w - 16) * k / 10, s.y + s.h / 2);
	}

	@Test
	public void modeMenuOpensDuelStoryTutorialAndGoesBack() throws Exception {
		Screen menu = top();
		App.prefs.set(32, false);
		tapWidget(0);
		tapWidget(1);
		assertSame(menu, top());
		tapWidget(0);
		tapWidget(4);
		assertSame(ResourceBank.instance, top());
		tapWidget(1);
		assertSame(ModeMenu.instance, top());
		tapWidget(2);
		assertSame(ScoreTable.instance, top());
		back();
		assertSame(ModeMenu.instance, top());
		tapWidget(3);
		assertSame(BattleScreen.instance, top());
		assertSame(GameObject.get(310), field(top(), "level"));
	}

	@Test
	public void optionsSlidersSetVolumesInTensShownOnTheNextVisit() {
		tapWidget(1);
		// Slider 4 sets channel 0 and slider 3 sets channel 1, at ten times the step.
		tapStep(4, 3);
		tapStep(3, 7);
		assertEquals(30, Platform.getVolume(0));
		assertEquals(70, Platform.getVolume(1));
		// Closing Options and opening it again rebuilds the sliders from the stored volumes.
		tapWidget(1);
		tapWidget(1);
		assertEquals(3, slider(4).getValue());
		assertEquals(7, slider(3).getValue());
	}

	@Test
	public void optionsButtonsBesideTheSlidersSetThemToTenOrZero() {
		tapWidget(1);
		// button id, slider id, channel, volume after
		int[][] cases = { { 8, 4, 0, 0 }, { 7, 4, 0, 100 }, { 6, 3, 1, 0 }, { 5, 3, 1, 100 } };
		for (int[] c : cases) {
			tapWidget(c[0]);
			assertEquals(c[3], Platform.getVolume(c[2]));
			// A slider shows its volume divided by ten, so 100 shows as 10.
			assertEquals(c[3] / 10, slider(c[1]).getValue());
		}
	}

	@Test
	public void optionsProfileShowsTheProfileAndClosesBackToOptions() throws Exception {
		ProfileManager.instance.submitScore(0, 420);
		tapWidget(1);
		tapWidget(2);
		assertSame(ProfileScreen.instance, top());
		assertEquals("Profile everlands Best score 420", shown());
		// A tap anywhere closes the profile, and the back key closes it too.
		tap(10, 10);
		assertSame(OptionsScreen.instance, top());
		tapWidget(2);
		back();
		assertSame(OptionsScreen.instance, top());
	}

	@Test
	public void optionsCloseRefreshesMenuMusicPlayingOnlyAboveVolumeZero() throws Exception {
		Sound music = (Sound) field(GameMain.instance, "menuMusic");
		assertTrue(music.isPlaying());
		tapWidget(1);
		// Step 0 puts channel 0 at 0, so closing Options leaves the menu music stopped.
		tapStep(4, 0);
		tapWidget(1);
		assertTrue(top() instanceof MainMenu);
		assertFalse(music.isPlaying());
		tapWidget(1);
		tapStep(4, 1);
		// The back key closes Options the same way.
		back();
		assertTrue(top() instanceof MainMenu);
		assertTrue(music.isPlaying());
	}

	@Test
	public void scoresListsTheTopTenOfBoardZero() throws Exception {
		ProfileManager.instance.submitScore(0, 500);
		ProfileManager.instance.submitScore(0, 900);
		tapWidget(2);
		// Ranks with no score show a dash.
		assertEquals("TOP TEN 1. 900 2. 500 3. - 4. - 5. - 6. - 7. - 8. - 9. - 10. -", shown());
		tap(10, 10);
		assertTrue(top() instanceof MainMenu);
	}

	@Test
	public void helpAndAboutShowTheirTextsAndCloseOnATap() throws Exception {
		ExitScreen[] screens = { HelpScreen.instance, GameScreen.instance };
		for (int i = 0; i < 2; i++) {
			tapWidget(3 + i);
			assertSame(screens[i], top());
			// Each text screen shows its lines joined by spaces.
			assertEquals(String.join(" ", screens[i].lines), shown());
			tap(10, 10);
			assertTrue(top() instanceof MainMenu);
		}
	}
}
