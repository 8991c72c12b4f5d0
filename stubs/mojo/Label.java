// Stands in for the absent mojo engine: a text in a font, measured by the font's metrics.
package mojo;

public final class Label extends Drawable {
	private final Font font;
	private String text = "";

	Label(Font font) {
		this.font = font;
	}

	// flags (alignment) change nothing without drawing.
	public void setText(String text, int flags) {
		this.text = text;
	}

	public void setText(TextBuffer text, int flags) {
		this.text = text.toString();
	}

	public String getText() {
		return text;
	}

	// The widest line.
	public int getWidth() {
		int w = 0;
		for (String line : text.split("\n"))
			w = Math.max(w, font.stringWidth(line));
		return w;
	}

	public int width() {
		return getWidth();
	}

	public int getHeight() {
		return text.isEmpty() ? 0 : text.split("\n", -1).length * font.getHeight();
	}

	public int height() {
		return getHeight();
	}
}
