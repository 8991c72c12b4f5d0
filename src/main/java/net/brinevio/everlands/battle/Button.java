package net.brinevio.everlands.battle;

import mojo.Font;
import mojo.Graphics;
import mojo.Image;
import mojo.Label;

/**
 * A face image, an icon and a text, centred on each other; sized by the largest. Without a
 * listener it is a plain label.
 */
public final class Button extends Event {
	private Image image;
	private Image icon;
	private Label label;
	Font font = ThemedScreen.panelFont;
	// Tint of the icon and the text.
	int color = -1;
	// Room beside the text.
	int pad = 2 * ThemedScreen.menuPadding;
	// A repeating button fires on the press and again while held, not on the release.
	boolean repeat;

	public void setImage(Image image) {
		this.image = image;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	void setText(String text) {
		if (label == null)
			label = font.createLabel();
		label.setText(text, 0);
	}

	@Override
	int prefWidth() {
		int v = label == null ? 0 : label.getWidth() + pad;
		v = image == null ? v : Math.max(v, image.getWidth());
		return icon == null ? v : Math.max(v, icon.getWidth());
	}

	@Override
	int prefHeight() {
		int v = label == null ? 0 : label.getHeight() + ThemedScreen.menuPadding;
		v = image == null ? v : Math.max(v, image.getHeight());
		return icon == null ? v : Math.max(v, icon.getHeight());
	}

	@Override
	void draw() {
		int cx = x + w / 2, cy = y + h / 2;
		// A text button without images stands on a plate of the menu colour.
		if (image == null && icon == null && listener != null)
			Graphics.fillRect(x, y, w, h, ThemedScreen.menuColor);
		if (image != null)
			image.draw(cx, cy, 0x30);
		if (icon != null) {
			icon.setColor(color);
			icon.draw(cx, cy, 0x30);
		}
		if (label != null) {
			label.setColor(color);
			label.draw(cx, cy - label.getHeight() / 2, 0x14);
		}
	}
}
