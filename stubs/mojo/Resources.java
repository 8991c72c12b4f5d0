// Stands in for the absent mojo engine: the object registry under another name.
package mojo;

public final class Resources {
	public static GameObject get(int id) {
		return GameObject.get(id);
	}
}
