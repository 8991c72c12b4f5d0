package net.brinevio.everlands.battle;

import mojo.Listener;

/**
 * A widget: an id, a listener and bounds (x, y, w, h) in virtual coordinates, set by layout.
 */
public abstract class Event {
	int x, y, w, h;
	private int id;
	Listener listener;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	// Preferred size, from the widget's images and fonts.
	abstract int prefWidth();

	abstract int prefHeight();

	void layout(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	// The widget under px, py, or null.
	Event hit(int px, int py) {
		return px >= x && py >= y && px < x + w && py < y + h ? this : null;
	}

	// A tap tells the listener the widget's id.
	void tap(int px, int py) {
		listener.onEvent(id, this, null);
	}

	abstract void draw();
}
