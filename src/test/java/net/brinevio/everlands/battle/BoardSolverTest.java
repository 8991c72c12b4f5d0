/*
 * Checks BoardSolver's rules on small boards built straight from LevelData: units go down through
 * put, and attacks are drained with processQueue and resolveStep. Each test reads the results
 * straight from Cell fields such as health, owner, bonusPower and pendingDamage. board keeps its
 * LevelData in level, so a test can change winPercent or specialTiles after the solver has loaded
 * it.
 */
package net.brinevio.everlands.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import mojo.GameObject;
import org.junit.Test;

/**
 * The board rules the battles rest on. Boards are row-major, odd columns half a cell lower: on a
 * 3x2 board cell 1 touches 0, 2, 3, 4 and 5; on a row of cells each touches the next.
 */
public class BoardSolverTest extends GameTest {
	LevelData level;

	/**
	 * Only kind, maxHealth, power and the directions bit mask are set; 63 turns on all six bits.
	 */
	static MenuScreen unit(int kind, int health, int power, int directions) {
		MenuScreen u = new MenuScreen();
		u.kind = kind;
		u.maxHealth = health;
		u.power = power;
		u.directions = directions;
		return u;
	}

	// cells: '#' blocked, '.' empty. Both teams get one of each supply unit; team 0 moves first.
	BoardSolver board(int w, String cells, MenuScreen... supply) {
		// Height is the cell count over the width, so "......" with w 3 gives two rows; start and
		// goal share one Phase.
		level = new LevelData();
		level.width = (short) w;
		level.height = (short) (cells.length() / w);
		level.winPercent = 50;
		level.specialTiles = new short[0];
		level.strategyEasy = level.strategyHard = (Layer) GameObject.get(70);
		Phase p = new Phase();
		p.units = supply;
		p.counts = new int[supply.length];
		java.util.Arrays.fill(p.counts, 1);
		level.startState = level.goalState = p;
		level.cellData = new byte[cells.length()];
		for (int i = 0; i < cells.length(); i++)
			level.cellData[i] = (byte) (cells.charAt(i) == '#' ? -1 : 0);
		BoardSolver b = new BoardSolver();
		b.load(level);
		b.advance();
		return b;
	}

	// A confirmed move of team on cell i; its attacks stay queued.
	static Cell put(BoardSolver b, int i, MenuScreen u, int team) {
		b.turn = team;
		b.assignCell(b.cells[i], u, team);
		b.placeCell(b.cells[i], false);
		return b.cells[i];
	}

	static void resolve(BoardSolver b) {
		// processQueue is true while an attack is selected and resolveStep applies it, so the loop
		// ends with the queue empty.
		while (b.processQueue())
			b.resolveStep();
	}

	@Test
	public void placementTakesFromTheMoversOwnSupply() {
		MenuScreen a = unit(0, 1, 0, 0), wall = unit(14, 3, 0, 0);
		BoardSolver b = board(3, ".#....", a);
		// Cell 4, in odd column 1, sits 64 lower than cell 5 of the same row.
		assertEquals(-1, b.cells[1].index);
		assertEquals(232, b.cells[5].x);
		assertEquals(128, b.cells[5].y);
		assertEquals(192, b.cells[4].y);
		assertEquals(0, b.turn);
		b.assignCell(b.cells[0], a, 0);
		b.placeCell(b.cells[0], true);
		// Only the mover's current count drops; the level's start phase still holds one.
		assertEquals(0, b.currentCounts.countOf(a));
		assertEquals(1, level.startState.countOf(a));
		b.useTileType(wall); // a free placement: one wall, taken from no supply
		assertSame(wall, b.currentCounts.units[0]);
		b.assignCell(b.cells[2], wall, 0);
		b.placeCell(b.cells[2], true);
		b.advance();
		// Team 1 now moves, and its own supply of a is still full.
		assertEquals(1, b.turn);
		assertEquals(1, b.currentCounts.countOf(a));
		for (int i : new int[] { 3, 4 })
			put(b, i, a, 1);
		assertFalse(b.isComplete());
		put(b, 5, a, 1);
		assertTrue(b.isComplete()); // the blocked cell needs no unit
	}

	@Test
	public void attacksQueueCounterattacksFirstAndClosedDirectionsFollowFreshEnemies() {
		// The raider hits along every direction with power 1, the archer only along bit 2 with
		// power 2; both have 3 health.
		MenuScreen raider = unit(0, 3, 1, 63), archer = unit(0, 3, 2, 1 << 2);
		BoardSolver b = board(3, "......", raider, archer);
		Cell enemy = put(b, 1, raider, 1);
		assertFalse(b.processQueue());
		b.advance();
		Cell mine = put(b, 0, archer, 0);
		// 63 & ~12 = 51: the directions toward the fresh enemy and the empty cell 3 are closed.
		assertEquals(63 & ~(1 << 2 | 1 << 3), b.allowedDirections(mine)); // fresh enemy, empty cell
		assertEquals(1, b.allowedDirections(enemy));
		// The counterattack comes first: power 1 takes the archer from 3 to 2, then power 2 takes
		// the raider from 3 to 1.
		assertTrue(b.processQueue());
		assertSame(enemy, b.selectedCell);
		assertSame(mine, b.targetCell);
		assertEquals(1, mine.pendingDamage);
		b.resolveStep();
		assertEquals(2, mine.health);
		assertTrue(b.processQueue());
		assertSame(mine, b.selectedCell);
		b.resolveStep();
		assertEquals(1, enemy.health);
		assertFalse(b.processQueue());
		assertNull(b.selectedCell);
		put(b, 3, raider, 1); // below the archer, which does not point there
		assertTrue(b.processQueue());
		assertSame(b.cells[3], b.selectedCell);
		b.resolveStep();
		assertFalse(b.processQueue());
		b.advance();
		// Once the turn moves on and cell 3 is filled, nothing is closed.
		assertEquals(63, b.allowedDirections(mine));
	}

	@Test
	public void strikeFirstKindsHitBeforeTheCounterattack() {
		// Kinds 1 and 10 strike first: power 2 removes the raider's 2 health before it hits back,
		// so the knight keeps 2; kind 0 is hit down to 1.
		for (int kind : new int[] { 1, 10, 0 }) {
			MenuScreen raider = unit(0, 2, 1, 63), knight = unit(kind, 2, 2, 63);
			BoardSolver b = board(2, "..", raider, knight);
			put(b, 1, raider, 1);
			b.advance();
			Cell k = put(b, 0, knight, 0);
			assertTrue(b.processQueue());
			assertEquals(kind != 0, b.selectedCell == k);
			b.resolveStep();
			resolve(b);
			assertEquals(kind != 0 ? 2 : 1, k.health);
			assertEquals(0, b.cells[1].owner);
		}
	}

	// Unit a of team 0 on cell 0 next to unit n of team nTeam on cell 1; a's bonuses.
	Cell pair(MenuScreen a, MenuScreen n, int nTeam) {
		BoardSolver b = board(2, "..", a, n);
		Cell c = put(b, 0, a, 0);
		put(b, 1, n, nTeam);
		return c;
	}

	@Test
	public void kindsGiveBonusesAndHeal() {
		MenuScreen plain = unit(0, 3, 2, 0), pack = unit(11, 3, 1, 0);
		// A friendly kind 2 gives +1 health, an enemy one none; an enemy kind 13 takes 1 from
		// power 2 but nothing from power 1.
		assertEquals(1, pair(plain, unit(2, 1, 0, 0), 0).bonusHealth);
		assertEquals(0, pair(plain, unit(2, 1, 0, 0), 1).bonusHealth);
		assertEquals(1, pair(plain, unit(8, 1, 0, 0), 0).bonusPower);
		assertEquals(-1, pair(plain, unit(13, 1, 0, 0), 1).bonusPower);
		assertEquals(0, pair(unit(0, 3, 1, 0), unit(13, 1, 0, 0), 1).bonusPower);
		assertEquals(1, pair(pack, pack, 0).bonusPower);
		BoardSolver b = board(3, "......", pack);
		// Cell 1 touches cells 0, 2 and 3, all pack units.
		for (int i : new int[] { 1, 0, 2, 3 })
			put(b, i, pack, 0);
		assertEquals(2, b.cells[1].bonusPower); // three pack friends give two
		b = board(3, "......", plain);
		Cell veteran = put(b, 0, unit(3, 3, 1, 0), 0), berserker = put(b, 3, unit(9, 3, 1, 0), 0);
		berserker.health = 1;
		// Kind 3 gains its +2 only after the turn advances; kind 9 at 1 health gains +1.
		assertEquals(0, veteran.bonusPower);
		b.advance();
		assertEquals(2, veteran.bonusPower);
		assertEquals(1, berserker.bonusPower);
		veteran.health = 2;
		put(b, 1, unit(5, 1, 0, 0), 0); // a healer: +2 up to the maximum
		// The healer on cell 1 touches both: 1 rises to 3, and 2 rises to 3 and is held at
		// maxHealth 3.
		assertEquals(3, berserker.health);
		assertEquals(3, veteran.health);
	}

	// The damage of a power 2 attack on placement against target, hurt by hurt, placed before
	// this turn or on it.
	int damage(int kind, MenuScreen target, boolean fresh, int hurt) {
		// The attacker points only at cell 1; the result is the first queued attack's
		// pendingDamage.
		MenuScreen attacker = unit(kind, 3, 2, 1 << 2);
		BoardSolver b = board(2, "..", attacker);
		Cell t = put(b, 1, target, 1);
		t.health -= hurt;
		if (!fresh)
			b.advance();
		put(b, 0, attacker, 0);
		assertTrue(b.processQueue());
		return t.pendingDamage;
	}

	@Test
	public void armourBlocksAndAttackBonusesChangeTheDamage() {
		MenuScreen plain = unit(0, 3, 2, 0);
		// Kind 6 cuts the damage to 1, and kind 4 takes none on its own turn; kind 12 adds 1
		// against power 1, and kind 15 adds 1 against a hurt target.
		assertEquals(2, damage(0, plain, false, 0));
		assertEquals(1, damage(0, unit(6, 3, 2, 0), false, 0));
		assertEquals(0, damage(0, unit(4, 3, 2, 0), true, 0));
		assertEquals(2, damage(0, unit(4, 3, 2, 0), false, 0));
		assertEquals(0, damage(0, unit(14, 3, 0, 1 << 5), false, 0)); // faces the attacker
		assertEquals(2, damage(0, unit(14, 3, 0, 1), false, 0));
		assertEquals(3, damage(12, unit(0, 3, 1, 0), false, 0));
		assertEquals(2, damage(12, plain, false, 0));
		assertEquals(3, damage(15, plain, false, 1));
		assertEquals(2, damage(15, plain, false, 0));
	}

	@Test
	public void captureDeathAndFlip() {
		// The power 0 captor deals nothing but turns the relic to team 0 at health 2.
		MenuScreen relic = unit(22, 2, 0, 0), captor = unit(18, 1, 0, 0);
		BoardSolver b = board(2, "..", captor);
		Cell r = put(b, 1, relic, 1);
		put(b, 0, captor, 0);
		assertTrue(b.processQueue());
		assertEquals(0, r.pendingDamage);
		b.resolveStep();
		assertEquals(0, r.owner);
		assertEquals(2, r.health);

		MenuScreen ghost = unit(0, 2, 0, 0);
		ghost.removedOnDeath = true;
		b = board(3, "......", ghost);
		Cell g = put(b, 0, ghost, 1), flipped = put(b, 2, unit(0, 2, 2, 63), 1);
		Cell guarded = put(b, 5, unit(0, 2, 0, 0), 1);
		put(b, 4, unit(2, 3, 0, 0), 1); // gives cell 5 +1 health
		b.advance();
		// The unit on cell 1 touches every other cell: the ghost goes, cell 2 flips, and cell 5
		// stays with team 1 at health 0.
		put(b, 1, unit(0, 3, 2, 63), 0);
		resolve(b);
		assertNull(g.tile);
		assertEquals(0, flipped.owner);
		assertEquals(2, flipped.health);
		assertEquals(1, guarded.owner);
		assertEquals(0, guarded.health);
	}

	@Test
	public void evaluateNeedsAFullBoardThenWinPercentAndNoSpecialUnitLeftToTheEnemy() {
		MenuScreen raider = (MenuScreen) GameObject.get(16), knight = (MenuScreen) GameObject.get(10);
		BoardSolver b = board(3, "#..", raider);
		put(b, 1, knight, 0);
		// An open cell gives 0; holding half the cells gives 1 at winPercent 50 and 2 at 51.
		assertEquals(0, b.evaluate());
		Cell r = put(b, 2, raider, 1);
		assertEquals(1, b.evaluate());
		level.winPercent = 51;
		assertEquals(2, b.evaluate());
		level.winPercent = 50;
		// The raider's id is listed, so while team 1 owns it the result is 2.
		level.specialTiles = new short[] { 16 };
		assertEquals(2, b.evaluate());
		r.owner = 0;
		assertEquals(1, b.evaluate());
	}

	static String dump(Cell[] cells) throws Exception {
		// Every declared field of every cell, so any change left by a search shows.
		StringBuilder s = new StringBuilder();
		for (Cell c : cells)
			for (Field f : Cell.class.getDeclaredFields())
				s.append(f.get(c)).append(',');
		return s.toString();
	}

	@Test
	public void findBestMoveKeepsTheBestMovesAndLeavesBoardAndQueueAsTheyWere() throws Exception {
		MenuScreen raider = (MenuScreen) GameObject.get(16), knight = (MenuScreen) GameObject.get(10);
		BoardSolver b = board(4, "....", knight);
		put(b, 0, raider, 1);
		b.advance();
		// The Knight beside the Raider takes it; on cell 2 it reaches more than on cell 3.
		for (int difficulty = 1; difficulty <= 3; difficulty++) {
			// Difficulty d picks among the d best cells: over 40 calls the cells picked must be
			// exactly the first d of 1, 2, 3.
			Set<Integer> picked = new TreeSet<>();
			for (int n = 0; n < 40; n++) {
				Cell move = b.findBestMove(difficulty);
				assertSame(knight, move.tile);
				assertEquals(0, move.owner);
				picked.add(move.index);
			}
			assertEquals(List.of(1, 2, 3).subList(0, difficulty), List.copyOf(picked));
		}
		Cell peasant = put(b, 1, unit(0, 1, 0, 0), 0); // the Raider's counterattack stays queued
		String before = dump(b.cells);
		// The search must restore every cell and leave the queued attack on the peasant in place.
		b.findBestMove(3);
		assertEquals(before, dump(b.cells));
		assertTrue(b.processQueue());
		assertSame(b.cells[0], b.selectedCell);
		assertSame(peasant, b.targetCell);
		assertEquals(1, peasant.pendingDamage);
	}
}
