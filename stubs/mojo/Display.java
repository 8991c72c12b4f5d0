// Stands in for the absent mojo engine: the drawing surface, which draws nothing here.
package mojo;

public final class Display {
	public static final Display surface = new Display();

	// Rebuilds the surface after a size change; nothing to rebuild without a renderer.
	public void refresh() {
	}
}
