package net.brinevio.everlands.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mojo.App;
import mojo.Label;
import org.junit.Test;

public class SequenceDuelPauseTest extends GameTest {
	static final int KNIGHT = 0, PEASANT = 1;

	static int state(String name) {
		return (Integer) field(BattleScreen.instance, name);
	}

	static String level() {
		return ((LevelData) field(BattleScreen.instance, "level")).title;
	}

	static Cell cell(int i) {
		return ((Cell[]) field(BattleScreen.instance, "cells"))[i];
	}

	// Runs frames until the battle waits for a tap: idle (state 1) or a banner line shown (bannerState 2).
	static void settle() {
		for (int i = 0; i < 2000 && top() == BattleScreen.instance; i++) {
			if (state("bannerState") == 2 || state("bannerState") == 0 && state("state") == 1)
				return;
			frames(1);
		}
	}

	// Taps through the banner's lines, or closes it by its confirm button outside mode 2.
	void closeBanner() {
		settle();
		while (top() == BattleScreen.instance && state("bannerState") != 0) {
			tap(App.width - 20, 20);
			settle();
		}
	}

	// Chooses the shop slot, taps the cell and confirms.
	void place(int slot, int cell) {
		tap(20 + slot * 143 + 71 - state("shopScroll"), App.height - 76);
		tapCell(cell);
		tap(App.width - 20, 20);
		settle();
	}

	void tapCell(int i) {
		tap(state("boardX") - state("cameraX") + cell(i).x, state("boardY") - state("cameraY") + cell(i).y);
	}

	String title() {
		return ((Label) field(BattleScreen.instance, "bannerTitleLabel")).getText();
	}

	// Whether the units were counted before the outcome (not while the sequence has a next level).
	static boolean counted() {
		return (Boolean) field(BattleScreen.instance, "showPercent");
	}

	// Enters the first tutorial level from the first Start and places a Knight without confirming.
	void startAndPlaceTentatively() {
		tapWidget(0);
		closeBanner();
		tap(20 + 71, App.height - 76);
		tapCell(0);
		assertNotNull(cell(0).tile);
	}

	@Test
	public void firstStartRunsTutorialOnceWinMovesOnLossRestartsLastShowsModeMenu() {
		MainMenu menu = (MainMenu) top();
		tapWidget(0);
		assertSame(BattleScreen.instance, top());
		assertFalse(App.prefs.isSet(32));
		assertEquals("First Steps", level());
		closeBanner();
		place(PEASANT, 0);
		assertEquals("Defeat", title());
		closeBanner();
		assertEquals("First Steps", level());
		assertNull(cell(0).tile);
		closeBanner();
		place(KNIGHT, 0);
		assertEquals("Victory", title());
		assertFalse(counted());
		closeBanner();
		assertEquals("Second Steps", level());
		closeBanner();
		place(KNIGHT, 0);
		assertEquals("Victory", title());
		assertTrue(counted());
		closeBanner();
		assertTrue(top() instanceof ModeMenu);
		back();
		assertSame(menu, top());
		tapWidget(0);
		assertTrue(top() instanceof ModeMenu);
		tapWidget(3);
		assertEquals("First Steps", level());
	}

	@Test
	public void duelIsPlayedByTwoSidesTiesAtHalfWinsAboveAndReturnsToList() {
		App.prefs.set(32, false);
		tapWidget(0);
		tapWidget(4);
		Object list = top();
		assertNotNull(find(ResourceBank.instance.root, 3));
		String[] titles = { "Tied", "Victory" };
		int[] first = { PEASANT, KNIGHT };
		for (int i = 0; i < 2; i++) {
			tapWidget(2);
			assertEquals("Twin Fields", level());
			closeBanner();
			place(first[i], 0);
			assertEquals(1, ((BoardSolver) field(BattleScreen.instance, "board")).turn);
			assertEquals(1, state("state"));
			place(PEASANT, 1);
			assertEquals(titles[i], title());
			closeBanner();
			assertSame(list, top());
		}
	}

	@Test
	public void aHintThatPlacesNothingTakesBackTheTentativeUnitAndItsConfirm() {
		((MenuScreen) mojo.GameObject.get(11)).kind = 7; // the Peasant may go on a unit with 1 or 2 health
		App.prefs.set(32, false);
		tapWidget(0);
		tapWidget(4);
		tapWidget(2);
		closeBanner();
		place(PEASANT, 0);
		((Phase) field(BattleScreen.instance, "shop")).counts[KNIGHT] = 0;
		tap(20 + PEASANT * 143 + 71, App.height - 76);
		tapCell(1);
		assertNotNull(cell(1).tile);
		frames(90);
		tap(340, 20); // proposes the Peasant on cell 0, where a Peasant stands already
		assertNull(cell(1).tile);
		assertEquals(false, field(BattleScreen.instance, "showConfirm"));
		tap(App.width - 20, 20);
		assertEquals(1, state("state"));
	}

	@Test
	public void pauseMenuResumesRestartsOpensOptionsAndHelpAndQuits() {
		MainMenu menu = (MainMenu) top();
		startAndPlaceTentatively();
		back();
		assertSame(MainMenuScreen.instance, top());
		back();
		assertSame(BattleScreen.instance, top());
		tap(10, 10);
		tapWidget(1);
		assertSame(BattleScreen.instance, top());
		assertNotNull(cell(0).tile);
		tap(10, 10);
		assertSame(MainMenuScreen.instance, top());
		tapWidget(3);
		assertSame(OptionsScreen.instance, top());
		tapWidget(1);
		assertSame(MainMenuScreen.instance, top());
		tapWidget(5);
		assertSame(HelpScreen.instance, top());
		tap(100, 100);
		assertSame(MainMenuScreen.instance, top());
		tapWidget(2);
		assertSame(BattleScreen.instance, top());
		assertNull(cell(0).tile);
		assertEquals(12, state("state"));
		back();
		tapWidget(4);
		assertSame(menu, top());
	}

	@Test
	public void quitBattleIsResumedFromMainMenuPanel() {
		MainMenu menu = (MainMenu) top();
		assertNull(find(menu.root, 6));
		startAndPlaceTentatively();
		back();
		tapWidget(4);
		assertSame(menu, top());
		// The full-screen panel takes taps on its badge at the top.
		Event badge = ((Container) find(menu.root, 6)).getChild(0);
		tap(badge.x + badge.w / 2, badge.y + badge.h / 2);
		assertSame(BattleScreen.instance, top());
		assertEquals("First Steps", level());
		assertNotNull(cell(0).tile);
		assertEquals(1, state("state"));
		// Once the battle is finished the panel leaves the main menu on top.
		tap(App.width - 20, 20);
		closeBanner();
		closeBanner();
		place(KNIGHT, 0);
		closeBanner();
		back();
		tap(badge.x + badge.w / 2, badge.y + badge.h / 2);
		assertSame(menu, top());
	}
}
