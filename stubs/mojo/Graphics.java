// Stands in for the absent mojo engine: draws nothing, keeps the last colours given.
package mojo;

public final class Graphics {
	public static int clearColor;
	public static int fillColor;

	public static void clear(int color) {
		clearColor = color;
	}

	public static void fillRect(int x, int y, int w, int h, int argb) {
		fillColor = argb;
	}
}
