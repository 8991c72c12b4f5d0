package net.brinevio.everlands.battle;

/**
 * How a container lines up its children: spacing px apart, in a row (axis 1) or a column.
 */
public final class Layout {
	final int spacing;
	final int axis;

	public Layout(int spacing, int axis) {
		this.spacing = spacing;
		this.axis = axis;
	}

	// Gives the widget its bounds; a container lays out its children in them.
	public static void place(Event widget, int x, int y, int w, int h) {
		widget.layout(x, y, w, h);
	}
}
