// Stands in for the absent mojo engine: a loaded game object whose fields come through readFrom.
package mojo;

public class Resource extends GameObject {
	public static GameObject find(int id) {
		return get(id);
	}

	@Override
	public void read(ObjectReader reader) {
		readFrom(reader);
	}

	public void readFrom(DataReader reader) {
	}
}
