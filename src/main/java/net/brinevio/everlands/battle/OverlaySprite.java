package net.brinevio.everlands.battle;

import mojo.Font;
import mojo.Label;
import mojo.ResourceReader;

public final class OverlaySprite extends TintedActor {
	private Label sprite;
	
	@Override
	public void load(ResourceReader stream) {
		super.load(stream);
		int id = stream.readInt();
		sprite = Font.get(id).createLabel();
	}

	@Override
	public void applyTransform(Matrix transform) {
		if (enabled && alpha != 0) {
			transformB.multiply(transform, transformA);
			int w = sprite.getWidth();
			int h = sprite.getHeight();
			// Centres the label on the transform. Offsets are 16.16 fixed point.
			transformB.translate(-(w / 2) << 16, -(h / 2) << 16);
			// Alpha goes in the top byte and the colour comes from the low 24 bits of frame.
			sprite.setBlend(alpha << 24 | frame & 0x00FFFFFF, state);
			sprite.draw(transformB);
		}		
	}
	
	@Override
	public void onChanged() {
		sprite.setBlend(alpha << 24 | frame & 0x00FFFFFF, state);		
		sprite.draw(0, 0, 48, transformA);		
	}	
}
