// Stands in for the absent mojo engine: a path of points; data as MoveCurve (type code 101), two values a frame.
package mojo;

public final class Motion extends MoveCurve {
	public int getFrameCount() {
		return length();
	}

	public int[] getPoint(int i) {
		return valuesAt(i);
	}
}
