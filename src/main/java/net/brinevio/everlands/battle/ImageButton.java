/*
 * Plays one sprite animation as a blocking rule step: setSprite configures it, onStart starts it,
 * onUpdate advances it, and isBlocking stays true while frames remain.
 */
package net.brinevio.everlands.battle;

import mojo.Sprite;

public final class ImageButton extends Rule {

	private SpriteAnimation graphic;

	public ImageButton() {
		graphic = new SpriteAnimation();
	}

	public final void setSprite(int x, int y, int spriteId, int color, int scale) {
		graphic.reset();
		graphic.markDirty(1);
		graphic.setColor(color);
		graphic.setFrames(Sprite.get(spriteId));
		graphic.setScale(scale, scale);
		// Positions are 16.16 fixed point, so x 5 becomes 0x50000.
		graphic.setPosition(x << 0x10, y << 0x10);
	}

	@Override
	public final void onStart() {
		graphic.setUp(0);
	}

	@Override
	public final boolean isBlocking() {
		return graphic.hasMore();
	}

	@Override
	public final void onUpdate() {
		graphic.advance();
	}

	@Override
	public final void onStop() {
		graphic.onChanged();
	}
}
