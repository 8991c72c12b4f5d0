package net.brinevio.everlands.battle;

import java.util.ArrayList;
import mojo.Graphics;

/**
 * A widget holding others. Without a Layout its children stand in a column, menuSpacing apart.
 */
public class Container extends Event {
	private static final Style PLAIN = new Style();
	private final ArrayList<Event> children = new ArrayList<>();
	private Layout layout;
	private Style style = PLAIN;
	// Background fill (ARGB, 0 for none), reaching border px beyond the bounds.
	int shade;
	int border;

	public void add(Event child) {
		children.add(child);
	}

	public Event getChild(int index) {
		return children.get(index);
	}

	public int getCount() {
		return children.size();
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	private boolean isRow() {
		return layout != null && layout.axis == 1;
	}

	private int gap() {
		return layout != null ? layout.spacing : ThemedScreen.menuSpacing;
	}

	@Override
	int prefWidth() {
		return measure(true) + style.paddingLeft + style.paddingRight;
	}

	@Override
	int prefHeight() {
		return measure(false) + style.offset;
	}

	// Summed with the gaps along the axis, the largest across it.
	private int measure(boolean wide) {
		boolean along = wide == isRow();
		int v = 0;
		for (Event c : children) {
			int s = wide ? c.prefWidth() : c.prefHeight();
			v = along ? v + s : Math.max(v, s);
		}
		return along && !children.isEmpty() ? v + gap() * (children.size() - 1) : v;
	}

	@Override
	void layout(int x, int y, int w, int h) {
		Style s = style;
		if (s.right > 0) {
			x = 0;
			y = s.top;
			w = s.right;
			h = s.offset + s.length;
		}
		super.layout(x, y, w, h);
		boolean row = isRow();
		int n = children.size(), gap = gap(), inner = w - s.paddingLeft - s.paddingRight, sum = 0;
		for (Event c : children)
			sum += row ? c.prefWidth() : c.prefHeight();
		if (s.length > 0 && n > 1)
			gap = Math.max(0, (s.length - sum) / (n - 1));
		int p = row ? x + s.paddingLeft : y + s.offset;
		for (Event c : children) {
			int cw = c.prefWidth(), ch = c.prefHeight();
			if (row) {
				c.layout(p, y + (h - ch) / 2, cw, ch);
				p += cw + gap;
			}
			else {
				if ((s.align & 4) != 0)
					cw = inner;
				int a = s.align & 3;
				c.layout(x + s.paddingLeft + (a == 1 ? 0 : a == 2 ? inner - cw : (inner - cw) / 2), p, cw, ch);
				p += ch + gap;
			}
		}
	}

	// The topmost child under px, py. A container with a listener takes its children's taps.
	@Override
	Event hit(int px, int py) {
		for (int i = children.size(); --i >= 0;) {
			Event e = children.get(i).hit(px, py);
			if (e != null)
				return listener != null ? this : e;
		}
		return null;
	}

	@Override
	void draw() {
		if (shade != 0)
			Graphics.fillRect(x - border, y - border, w + 2 * border, h + 2 * border, shade);
		for (Event c : children)
			c.draw();
	}
}
