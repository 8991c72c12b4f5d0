// Stands in for the absent mojo engine.
package mojo;

public interface Listener {
	void onEvent(int id, Object source, Object data);
}
