// Stands in for the absent mojo engine: a pool of the given capacity.
package mojo;

public final class Pool {
	public final int capacity;

	public Pool(int capacity) {
		this.capacity = capacity;
	}
}
