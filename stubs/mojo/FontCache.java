// Stands in for the absent mojo engine: fonts by id.
package mojo;

public final class FontCache {
	public static Font load(int id) {
		return Font.get(id);
	}
}
