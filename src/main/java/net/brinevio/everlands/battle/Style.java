package net.brinevio.everlands.battle;

/**
 * How a container places its children: paddingLeft/Right inset them and offset moves them down.
 * In a column, align puts each child at the left (1), the right (2) or the centre (3 or 0), and bit
 * 4 stretches it to the full width. A style given a position also places the container: across
 * 0..x from top y, its children spread evenly over the length given by setSize.
 */
public final class Style {
	public int paddingLeft;
	public int paddingRight;
	public int align;
	public int offset;
	int right;
	int top;
	int length;

	public static Style create(int offset, int align) {
		Style style = new Style();
		style.offset = offset;
		style.align = align;
		return style;
	}

	public void setPosition(int x, int y) {
		right = x;
		top = y;
	}

	// Length along the column; across it the position's span is used.
	public void setSize(int along, int across) {
		length = along;
	}
}
