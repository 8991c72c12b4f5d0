// Stands in for the absent mojo engine: game objects, their registry and the loading of data files.
package mojo;

import java.util.HashMap;

public class GameObject {
	private static final HashMap<Integer, GameObject> objects = new HashMap<>();

	public static GameObject get(int id) {
		return objects.get(id);
	}

	// Reads /assets/NAME: objects one after another, each "id typeCode fields...". Codes 100 and 101
	// are the engine's MoveCurve and Motion, the others go to the game's createObject.
	public static void load(String name) {
		ResourceReader r = new ResourceReader(Platform.readAsset(name));
		while (r.more()) {
			int id = r.readInt();
			int code = r.readInt();
			GameObject o = code == 100 ? new MoveCurve() : code == 101 ? new Motion() : Platform.game.createObject(code);
			objects.put(id, o);
			o.load(r);
		}
	}

	public void load(ResourceReader reader) {
		read(reader);
	}

	public void read(ObjectReader reader) {
	}
}
