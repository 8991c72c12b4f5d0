/*
 * Checks that pausing saves the volumes, flags, unlocked count, level scores and profile, and that
 * a fresh start restores them. restartWith writes a hand-built record into slot 1 between the
 * pause and the restart, which replaces whatever the pause saved. The restart then has to restore
 * from that record, which may be intact, damaged, from an older version or of another size. record
 * lays out an 8-byte header of magic, length and checksum, then a version byte, then fields whose
 * width follows their boxed type.
 */
package net.brinevio.everlands.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import mojo.App;
import mojo.Label;
import mojo.Platform;
import org.junit.Test;

public class SaveTest extends GameTest {

	@Test
	public void suspendSavesAndANewActivityRestoresSettingsProgressAndProfile() throws Exception {
		// newProcess clears all static state, so after restart only what the pause saved can bring
		// these values back.
		App.prefs.set(32, false);
		tapWidget(1);
		tapWidget(8); // music down to 0
		tapWidget(1);
		ScoreTable.instance.unlockedCount = 2;
		scores()[0] = 80;
		scores()[1] = 40;
		ProfileManager.instance.submitScore(0, 1600);
		controller.pause();
		restart();
		// Widget 8 put channel 0 at 0; channel 1 was never touched and stays 100.
		assertEquals(0, Platform.getVolume(0));
		assertEquals(100, Platform.getVolume(1));
		assertFalse(App.prefs.isSet(32));
		assertTrue(App.prefs.isSet(2));
		assertEquals(2, ScoreTable.instance.unlockedCount);
		assertArrayEquals(new short[] { 80, 40 }, scores());
		assertArrayEquals(new int[] { 1600 }, ProfileManager.instance.tops[0]);
		tapWidget(0);
		tapWidget(2);
		assertSame(ScoreTable.instance, top());
		assertEquals("Score Points\n1600", ((Label) field(ScoreTable.instance, "scoreText")).getText());
	}

	@Test
	public void aRecordWithWrongMagicLengthOrChecksumIsNotUsed() throws Exception {
		// Intact, then magic, length (beyond the file) and one data byte (checksum) damaged.
		int[] damaged = { -1, 0, 3, 9 };
		for (int at : damaged) {
			// The 28-byte record holds three ints, one byte and three shorts after the version
			// byte; the ~32 mask leaves flag 32 clear.
			byte[] rec = record(3, 30, 40, ~32, (byte) 2, (short) 2, (short) 70, (short) 60);
			if (at >= 0)
				rec[at]++;
			restartWith(rec);
			// An unused record leaves the fresh defaults: volume 100, flag 32 set, nothing
			// unlocked and zero scores.
			boolean used = at < 0;
			assertEquals("damage at " + at, used ? 30 : 100, Platform.getVolume(0));
			assertEquals(!used, App.prefs.isSet(32));
			assertEquals(used ? 2 : 0, ScoreTable.instance.unlockedCount);
			assertArrayEquals(used ? new short[] { 70, 60 } : new short[2], scores());
		}
	}

	@Test
	public void olderFormatsOtherScoreCountsAndReadFailuresAreHandledAsRestoreSays() throws Exception {
		// A third score past the table is skipped; a count of 2 with only one score present leaves
		// unlocked and scores at 0 while volume and flags are still read.
		Object[][] cases = {
			// record, music volume, flag 2, flag 32, unlocked, scores
			{ "status 0", new byte[] { 1, 5 }, 100, true, true, 2, new short[] { 50, 50 } },
			{ "version 1", record(1, 30, 40, ~32, (byte) 1), 30, false, false, 1, new short[] { 50, 0 } },
			{ "version 2", record(2, 30, 40, ~32, (byte) 2, (short) 2, (short) 70, (short) 60), 30, false, false, 2, new short[] { 70, 60 } },
			{ "more scores", record(3, 30, 40, -1, (byte) 2, (short) 3, (short) 70, (short) 60, (short) 90), 30, true, true, 2, new short[] { 70, 60 } },
			{ "fewer scores", record(3, 30, 40, -1, (byte) 1, (short) 1, (short) 70), 30, true, true, 1, new short[] { 70, 0 } },
			{ "cut short", record(3, 30, 40, -1, (byte) 2, (short) 2, (short) 70), 30, true, true, 0, new short[] { 0, 0 } },
		};
		for (Object[] c : cases) {
			restartWith((byte[]) c[1]);
			assertEquals(c[0] + "", c[2], Platform.getVolume(0));
			assertEquals(c[0] + "", c[3], App.prefs.isSet(2));
			assertEquals(c[0] + "", c[4], App.prefs.isSet(32));
			assertEquals(c[0] + "", c[5], ScoreTable.instance.unlockedCount);
			assertArrayEquals(c[0] + "", (short[]) c[6], scores());
		}
	}

	// Header (magic, length, checksum of the bytes after it), the version byte, then the fields.
	private static byte[] record(int version, Number... fields) {
		// The first 8 bytes are skipped so that the header can be written over them once the
		// length is known.
		DataStream d = new DataStream(64);
		d.skip(8);
		d.writeByte(version);
		for (Number n : fields) {
			if (n instanceof Byte)
				d.writeByte(n.intValue());
			else if (n instanceof Short)
				d.writeShort(n.intValue());
			else
				d.writeInt(n.intValue());
		}
		int length = d.getPosition();
		byte[] b = Arrays.copyOf(d.getBytes(), length);
		// Writing goes onto the trimmed copy, so the header lands in the returned array.
		d.setData(b, 0, length);
		d.writeShort(0xFACE);
		d.writeShort(length);
		// The checksum covers everything after the header: 20 bytes for a 28-byte record.
		d.writeInt(GameUtil.checksum(b, 8, length - 8));
		return b;
	}

	private void restartWith(byte[] slot1) throws Exception {
		controller.pause();
		// The write comes after the pause, so the record saved by the pause does not replace it.
		Platform.writeRecord(1, slot1, 0, slot1.length);
		restart();
	}

	private static short[] scores() throws Exception {
		return (short[]) field(ScoreTable.instance, "levelScores");
	}
}
