// Stands in for the absent mojo engine: 16.16 fixed-point trigonometry. Angles are 16.16 degrees.
package mojo;

public final class FixedMath {
	static final int FULL_TURN = 360 << 16;

	// Brings an angle into 0..FULL_TURN-1.
	public static int normalizeAngle(int angle) {
		return Math.floorMod(angle, FULL_TURN);
	}

	public static int sin(int angle) {
		return (int) Math.round(Math.sin(Math.toRadians(angle / 65536.0)) * 65536);
	}

	public static int cos(int angle) {
		return (int) Math.round(Math.cos(Math.toRadians(angle / 65536.0)) * 65536);
	}
}
