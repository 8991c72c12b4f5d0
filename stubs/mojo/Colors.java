// Stands in for the absent mojo engine: the other names of ColorUtil's arithmetic.
package mojo;

public final class Colors extends ColorUtil {
	public static int alpha(int alpha) {
		return fromAlpha(alpha);
	}

	public static int color(int argb, int additive) {
		return premultiply(argb, additive);
	}
}
