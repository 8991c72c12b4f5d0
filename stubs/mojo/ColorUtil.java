// Stands in for the absent mojo engine: ARGB colour arithmetic.
package mojo;

public class ColorUtil {
	// White with the given alpha (0..255): a tint that only fades.
	public static int fromAlpha(int alpha) {
		return alpha << 24 | 0xFFFFFF;
	}

	// Scales the RGB of an ARGB colour by its alpha; additive (0..255) lowers the alpha kept for blending.
	public static int premultiply(int argb, int additive) {
		int a = argb >>> 24;
		int r = (argb >> 16 & 0xFF) * a / 255, g = (argb >> 8 & 0xFF) * a / 255, b = (argb & 0xFF) * a / 255;
		return a * (255 - additive) / 255 << 24 | r << 16 | g << 8 | b;
	}
}
