package net.brinevio.everlands.battle;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import mojo.App;
import mojo.GameObject;
import mojo.Label;
import mojo.Platform;
import org.junit.Test;

/**
 * The story map and battles against the computer on its first level (2x1 board: the player's
 * Knight or Peasant against the computer's Raider), as a new user plays them.
 */
public class StoryTest extends GameTest {

	static int i(Object o, String name) {
		return (Integer) field(o, name);
	}

	static String text(Object o, String label) {
		return ((Label) field(o, label)).getText();
	}

	static void until(BooleanSupplier done) {
		for (int n = 0; n < 900 && !done.getAsBoolean(); n++)
			frames(1);
		assertTrue(done.getAsBoolean());
	}

	ScoreTable story() {
		App.prefs.set(32, false);
		tapWidget(0);
		tapWidget(2);
		assertSame(ScoreTable.instance, top());
		return ScoreTable.instance;
	}

	// Presses at x0, passes the 16 px dead zone, moves to x1 and rests there before releasing.
	void drag(int x0, int x1, int y) {
		touch(ACTION_DOWN, x0, y);
		touch(ACTION_MOVE, x0 + (x1 < x0 ? -20 : 20), y);
		touch(ACTION_MOVE, x1, y);
		frames(3);
		touch(ACTION_UP, x1, y);
		frames(1);
	}

	BattleScreen play(int nodeX) {
		tap(nodeX, 448);
		tap(630, 20);
		assertSame(BattleScreen.instance, top());
		return BattleScreen.instance;
	}

	static BoardSolver board(BattleScreen b) {
		return (BoardSolver) field(b, "board");
	}

	void tapCell(BattleScreen b, int index) {
		Cell c = board(b).cells[index];
		tap(i(b, "boardX") - i(b, "cameraX") + c.x, i(b, "boardY") - i(b, "cameraY") + c.y);
	}

	@Test
	public void mapScrollsFlingsShowsANodesTextAndOpensIt() {
		ScoreTable map = story();
		assertEquals("Score Points\n0", text(map, "scoreText"));
		assertEquals(99, i(map, "scrollX")); // the next playable node (x 426) centred
		touch(ACTION_DOWN, 400, 500);
		touch(ACTION_MOVE, 390, 500);
		touch(ACTION_MOVE, 386, 500);
		frames(2);
		assertEquals(99, i(map, "scrollX")); // up to 16 px is no drag
		touch(ACTION_MOVE, 380, 500);
		touch(ACTION_MOVE, 376, 500);
		touch(ACTION_UP, 376, 500); // a quick release flings
		int dragged = i(map, "scrollX");
		assertTrue(dragged > 115);
		frames(30);
		int flung = i(map, "scrollX");
		assertTrue(flung > dragged + 100);
		assertTrue(flung < 426);
		assertEquals(0, i(map, "scrollVelocity")); // it slowed to a stop
		drag(100, 500, 500);
		assertEquals(0, i(map, "scrollX"));
		drag(500, 0, 500); // clamped at the next playable node
		assertEquals(426, i(map, "scrollX"));

		tap(10, 448); // node 0 at map x 426
		assertEquals(0, map.selected);
		assertEquals("Border Skirmish", text(map, "subtitleText"));
		assertEquals("A raider crosses the border.", text(map, "titleText"));
		assertTrue(map.alpha > 0 && map.alpha < 255); // fading in
		frames(10);
		assertEquals(255, map.alpha);
		assertEquals(0, ((Label) field(map, "percentText")).x); // 0% is not shown
		tap(327, 950); // on the panel: fades out, then the next line fades in
		assertTrue(map.alpha < 255);
		frames(12);
		assertEquals("Meet it with the right unit.", text(map, "titleText"));
		tap(327, 950);
		frames(12);
		assertEquals(0, i(map, "phase"));
		tap(630, 448); // node 1 is not unlocked
		assertEquals(-1, map.selected);
		tap(630, 20); // nothing to open
		assertSame(map, top());
		tap(20, 20);
		assertTrue(top() instanceof ModeMenu);
		tapWidget(2);
		assertSame(GameObject.get(300), field(play(327), "level"));
	}

	@Test
	public void wonBattleRecordsTheScoreUnlocksAndSavesThenTheNextLevelPlays() {
		ScoreTable map = story();
		BattleScreen b = play(327);
		BoardSolver board = board(b);
		frames(12);
		assertEquals(12, i(b, "state"));
		assertEquals("Place a unit beside the border, then tap OK.", text(b, "bannerLabel").replace('\n', ' '));
		tap(630, 20); // confirm closes the intro
		assertEquals(0, i(b, "bannerState"));
		Phase shop = (Phase) field(b, "shop");
		MenuScreen knight = (MenuScreen) GameObject.get(10);
		assertSame(knight, shop.units[0]);
		assertEquals("[1, 1]", Arrays.toString(shop.counts));
		tap(91, 884);
		assertSame(knight, field(b, "selectedUnit"));
		tapCell(b, 1);
		assertSame(knight, board.cells[1].tile);
		tapCell(b, 0); // moves the tentative Knight
		assertNull(board.cells[1].tile);
		assertSame(knight, board.cells[0].tile);
		tapCell(b, 0); // a unit's info
		assertEquals(true, field(b, "infoVisible"));
		assertEquals("Knight", text(b, "infoNameLabel"));
		tap(327, 120);
		assertEquals(false, field(b, "infoVisible"));
		assertEquals(1, shop.counts[0]);
		tap(630, 20);
		assertEquals(0, shop.counts[0]);
		until(() -> i(b, "state") == 11); // the computer's move
		assertSame(GameObject.get(16), board.cells[1].tile);
		assertEquals(1, board.cells[1].owner);
		until(() -> i(b, "state") == 10); // the Knight's hit lands
		Rule[] effects = (Rule[]) field(b, "effects");
		assertTrue(Arrays.asList(effects).subList(0, i(b, "effectCount")).stream().anyMatch(e -> e instanceof PopupText));
		until(() -> i(b, "state") == 13 && i(b, "bannerState") == 2);
		assertEquals(0, board.cells[1].owner); // the Raider went over
		assertEquals("100%", text(b, "percentLabel"));
		assertEquals("Victory", text(b, "bannerTitleLabel"));
		assertEquals(1, map.unlockedCount);
		assertEquals(1000, ProfileManager.instance.tops[0][0]);
		assertTrue(Platform.hasRecord(1));
		tap(327, 500);
		until(() -> top() == map);
		assertEquals("Score Points\n1000", text(map, "scoreText"));
		assertEquals(739, i(map, "scrollX")); // now centred on node 1
		drag(100, 500, 500);
		tap(87, 448); // node 0 shows its 100%
		frames(20);
		Label percent = (Label) field(map, "percentText");
		assertEquals("100%", percent.getText());
		assertEquals(327, percent.x);
		tap(327, App.height - 20); // below the panel's top
		assertEquals(4, i(map, "state")); // the panel fades out over 8 frames
		tap(327, 100); // above it: gone at once
		drag(500, 100, 500);
		assertSame(GameObject.get(301), field(play(327), "level"));

		tap(630, 20);
		shop = (Phase) field(b, "shop");
		assertEquals(5, shop.units.length);
		drag(300, 200, 884); // the shop scrolls, clamped
		assertEquals(81, i(b, "shopScroll"));
		tap(153, 884);
		assertSame(GameObject.get(14), field(b, "selectedUnit")); // a Mason
		tapCell(b, 0);
		tap(630, 20);
		assertFalse(board.isComplete());
		MenuScreen wall = (MenuScreen) GameObject.get(12);
		assertSame(wall, field(b, "selectedUnit")); // its free Wall
		assertEquals(1, i(b, "state"));
		tapCell(b, 1);
		tap(630, 20);
		assertSame(wall, board.cells[1].tile);
		assertEquals(6, i(b, "state"));
	}

	@Test
	public void lostBattleAfterIgnoringTheHintChangesNoScore() {
		ScoreTable map = story();
		BattleScreen b = play(327);
		BoardSolver board = board(b);
		tap(630, 20);
		tap(340, 20); // the hint is not ready yet
		assertEquals(-1, i(b, "pendingIndex"));
		frames(90);
		tap(340, 20);
		MenuScreen knight = (MenuScreen) GameObject.get(10), peasant = (MenuScreen) GameObject.get(11);
		assertSame(knight, field(b, "selectedUnit"));
		int p = i(b, "pendingIndex");
		assertSame(knight, board.cells[p].tile);
		tap(234, 884);
		tapCell(b, p); // the Peasant replaces the proposed Knight
		assertSame(peasant, board.cells[p].tile);
		tap(630, 20);
		until(() -> i(b, "state") == 13 && i(b, "bannerState") == 2);
		assertEquals("Defeat", text(b, "bannerTitleLabel"));
		assertEquals(1, board.cells[p].owner);
		assertEquals("0%", text(b, "percentLabel"));
		frames(10);
		tap(327, 500);
		assertEquals(4, i(b, "bannerState")); // the line fades out over 8 frames
		until(() -> top() == map);
		assertEquals(0, map.unlockedCount);
		assertEquals("Score Points\n0", text(map, "scoreText"));
		assertEquals(0, ProfileManager.instance.tops[0].length);
		assertFalse(Platform.hasRecord(1));
	}
}
