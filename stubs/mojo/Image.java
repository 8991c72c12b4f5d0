// Stands in for the absent mojo engine: an image whose size is read from its PNG header.
package mojo;

public final class Image extends Drawable {
	private final int width;
	private final int height;
	public boolean released;

	private Image(int width, int height) {
		this.width = width;
		this.height = height;
	}

	// assetPath is relative to /assets, e.g. "images/3.png"; IHDR width and height are bytes 16..23.
	public static Image load(String assetPath) {
		byte[] b = Platform.readAssetBytes(assetPath);
		return new Image(int32(b, 16), int32(b, 20));
	}

	private static int int32(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
	}

	public Image copy() {
		return new Image(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int width() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int height() {
		return height;
	}

	public void release() {
		released = true;
	}

	public void dispose() {
		released = true;
	}
}
