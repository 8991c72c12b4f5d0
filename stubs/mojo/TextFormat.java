// Stands in for the absent mojo engine: number formatting into a TextBuffer.
package mojo;

public class TextFormat {
	public static void appendInt(TextBuffer buffer, int value) {
		buffer.append(Integer.toString(value));
	}
}
