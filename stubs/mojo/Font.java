// Stands in for the absent mojo engine: fonts as listed in /assets/fonts, measured by line height and one
// advance per character.
package mojo;

import java.util.HashMap;

public final class Font {
	private static final HashMap<Integer, Font> fonts = new HashMap<>();
	private int height;
	private int advance;

	// Each font: id lineHeight advance.
	public static void load(String name) {
		DataReader r = new DataReader(Platform.readAsset(name));
		while (r.more()) {
			Font f = new Font();
			int id = r.readInt();
			f.height = r.readInt();
			f.advance = r.readInt();
			fonts.put(id, f);
		}
	}

	public static Font get(int id) {
		return fonts.get(id);
	}

	public int getHeight() {
		return height;
	}

	public int stringWidth(String s) {
		return s.length() * advance;
	}

	// Greedy word wrap: breaks at spaces so each line fits width where a word allows; keeps given '\n's.
	public String wrap(int width, String text) {
		StringBuilder b = new StringBuilder();
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				b.append('\n');
			int w = 0;
			for (String word : lines[i].split(" ")) {
				int ww = stringWidth(word);
				if (w > 0 && w + advance + ww > width) {
					b.append('\n');
					w = 0;
				} else if (w > 0) {
					b.append(' ');
					w += advance;
				}
				b.append(word);
				w += ww;
			}
		}
		return b.toString();
	}

	public Label createLabel() {
		return new Label(this);
	}
}
