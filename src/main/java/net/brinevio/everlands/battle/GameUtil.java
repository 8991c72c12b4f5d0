package net.brinevio.everlands.battle;

import java.util.HashMap;
import java.util.Random;
import mojo.GameObject;
import mojo.Image;
import mojo.Pool;
import mojo.TextBuffer;

/**
 * Shared helpers. Values built with 65536 are 16.16 fixed point. Random bounds are inclusive.
 */
public final class GameUtil {
	static TextBuffer textBuffer;
	static Pool pool;
	private static final Random random = new Random();
	private static final HashMap<Integer, Image> images = new HashMap<>();
	private static final HashMap<Integer, Image> icons = new HashMap<>();

	static void init() {
		textBuffer = new TextBuffer();
	}

	static int checksum(byte[] bytes, int off, int len) {
		int sum = 0;
		for (int i = off; i < off + len; i++) {
			sum = sum * 31 + (bytes[i] & 0xFF);
		}
		return sum;
	}

	static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	// progress 0 gives from, 65536 gives to.
	static int lerp(int from, int to, int progress) {
		return from + (int) ((long) (to - from) * progress >> 16);
	}

	// Linear from from to to while time runs 0..duration, held at the ends outside it.
	static int interpolate(int from, int to, int time, int duration) {
		return from + (to - from) * clamp(time, 0, duration) / duration;
	}

	static int ramp(int from, int to, int time, int duration) {
		return interpolate(from, to, time, duration);
	}

	static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	static int random(int min, int max) {
		return randomInt(min, max);
	}

	static int randomUpTo(int max) {
		return randomInt(0, max);
	}

	static int pickIndex(int max) {
		return randomInt(0, max);
	}

	// Sounds are IndicatorActor objects, so each plays at most once every 4 ticks.
	static void playSound(int id) {
		((IndicatorActor) GameObject.get(id)).refresh();
	}

	// Plays one of the count sounds from id on, chosen at random.
	static void playSoundTimes(int id, int count) {
		playSound(id + randomUpTo(count - 1));
	}

	static Image loadImage(int id) {
		return images.computeIfAbsent(id, k -> Image.load("images/" + k + ".png"));
	}

	static Image getIcon(int id) {
		return icons.computeIfAbsent(id, k -> Image.load("icons/" + k + ".png"));
	}

	// Not cached, so the caller may dispose it.
	static Image loadMap(int id) {
		return Image.load("images/" + id + ".png");
	}

	static void showHelp() {
		GameMain.instance.pushScreen(HelpScreen.instance);
	}
}
