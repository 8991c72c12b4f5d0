// Stands in for the absent mojo engine: sprites as listed in /assets/sprites.
package mojo;

public final class Sprite extends Animation {
	// Each sprite: id "image path" sequenceCount, then first last loops per sequence.
	public static void load(String name) {
		DataReader r = new DataReader(Platform.readAsset(name));
		while (r.more()) {
			Sprite s = new Sprite();
			int id = r.readInt();
			s.image = Image.load(r.readString());
			s.sequences = new int[r.readInt() * 3];
			for (int i = 0; i < s.sequences.length; i++)
				s.sequences[i] = r.readInt();
			sprites.put(id, s);
		}
	}

	public static Sprite get(int id) {
		return sprites.get(id);
	}

	public void drawAt(int x, int y) {
		draw(x, y, 0);
	}
}
