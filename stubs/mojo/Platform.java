// Stands in for the absent mojo engine: display size, volumes, records (files in the activity's files
// folder), sounds and assets.
package mojo;

import android.app.Activity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Platform {
	public static App game;
	static Activity activity;
	private static final int[] volumes = { 100, 100 };

	public static int displayWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int displayHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	// Volume 0..100 of channel 0 (music) or 1 (sounds).
	public static int getVolume(int channel) {
		return volumes[channel];
	}

	public static void setVolume(int channel, int volume) {
		volumes[channel] = volume;
	}

	public static Sound loadSound(int channel, Object resource) {
		return new Sound();
	}

	private static File record(int slot) {
		return new File(activity.getFilesDir(), "record" + slot);
	}

	public static boolean hasRecord(int slot) {
		return record(slot).exists();
	}

	public static byte[] readRecord(int slot) {
		try {
			return hasRecord(slot) ? Files.readAllBytes(record(slot).toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeRecord(int slot, byte[] bytes, int off, int len) {
		try (FileOutputStream out = new FileOutputStream(record(slot))) {
			out.write(bytes, off, len);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void arrayCopy(Object src, int srcPos, Object dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	// The bytes of src/main/assets/NAME, which the build puts on the class path under /assets.
	static byte[] readAssetBytes(String name) {
		try (InputStream in = Platform.class.getResourceAsStream("/assets/" + name)) {
			if (in == null)
				throw new IllegalStateException("missing asset " + name);
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String readAsset(String name) {
		return new String(readAssetBytes(name), StandardCharsets.UTF_8);
	}
}
