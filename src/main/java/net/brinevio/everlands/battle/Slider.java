package net.brinevio.everlands.battle;

import mojo.Image;

/**
 * Steps 0..max along a track. Each new value, from a tap or setValue, is told to the listener.
 */
public final class Slider extends Event {
	private int marginX;
	private int marginY;
	private int max;
	private int value;
	private Image track;
	private Image fill;
	private final Matrix scale = new Matrix();

	public void setMargins(int x, int y) {
		marginX = x;
		marginY = y;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = GameUtil.clamp(value, 0, max);
		if (listener != null)
			listener.onEvent(this.value, this, null);
	}

	// The track is drawn whole, the fill over it up to the value.
	public void setImages(Image track, Image fill) {
		this.track = track;
		this.fill = fill;
	}

	@Override
	int prefWidth() {
		return track.getWidth() + 2 * marginX;
	}

	@Override
	int prefHeight() {
		return track.getHeight() + 2 * marginY;
	}

	// The tap's place along the track picks the nearest step.
	@Override
	void tap(int px, int py) {
		int len = w - 2 * marginX;
		int step = ((px - x - marginX) * max + len / 2) / len;
		if (GameUtil.clamp(step, 0, max) != value)
			GameUtil.playSound(ThemedScreen.theme.cursorSound);
		setValue(step);
	}

	@Override
	void draw() {
		int len = w - 2 * marginX, left = x + marginX, cy = y + h / 2;
		// Anchor 0x21: left edge, centred vertically. Both images are stretched in 16.16.
		scale.setScale((len << 16) / track.getWidth(), 0x10000);
		track.draw(left, cy, 0x21, scale);
		scale.setScale((len * value / max << 16) / fill.getWidth(), 0x10000);
		fill.draw(left, cy, 0x21, scale);
	}
}
