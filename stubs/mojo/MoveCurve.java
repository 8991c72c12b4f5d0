// Stands in for the absent mojo engine: a curve of frames, each holding the same number of values.
// Data (type code 100): frameCount valuesPerFrame, then the values frame by frame.
package mojo;

public class MoveCurve extends GameObject {
	private int[][] frames;

	@Override
	public void read(ObjectReader reader) {
		frames = new int[reader.readInt()][reader.readInt()];
		for (int[] f : frames)
			for (int i = 0; i < f.length; i++)
				f[i] = reader.readInt();
	}

	// The values at frame t, t clamped to the curve.
	public int[] valuesAt(int t) {
		return frames[Math.max(0, Math.min(t, frames.length - 1))];
	}

	public int length() {
		return frames.length;
	}
}
