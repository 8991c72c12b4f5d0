// Stands in for the absent mojo engine: a reusable text buffer.
package mojo;

public final class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public void clear() {
		text.setLength(0);
	}

	public void append(String s) {
		text.append(s);
	}

	public void append(char c) {
		text.append(c);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
