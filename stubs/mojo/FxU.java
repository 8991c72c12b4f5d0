// Stands in for the absent mojo engine: 16.16 fixed-point helpers.
package mojo;

public final class FxU {
	public static int floor(int x) {
		return x & 0xFFFF0000;
	}

	public static int abs(int x) {
		return Math.abs(x);
	}
}
