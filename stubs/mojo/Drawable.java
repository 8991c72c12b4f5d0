// Stands in for the absent mojo engine: the drawing state shared by images, sprites and labels. Nothing is
// drawn: draw only keeps what it is given.
package mojo;

public class Drawable {
	public int color = -1;
	public int blend;
	public int x;
	public int y;
	public int anchor;
	public Object transform;

	public void setColor(int argb) {
		color = argb;
	}

	public void setBlend(int argb, int mode) {
		color = argb;
		blend = mode;
	}

	public void draw(int x, int y, int anchor) {
		draw(x, y, anchor, null);
	}

	public void draw(int x, int y, int anchor, Object transform) {
		this.x = x;
		this.y = y;
		this.anchor = anchor;
		this.transform = transform;
	}

	public void draw(Object transform) {
		draw(0, 0, 0, transform);
	}
}
