/*
 * Actor that draws a font label: load reads the inherited actor data and then a font id. When
 * enabled and not transparent, applyTransform combines the incoming transform with transformA and
 * draws the label centred. onChanged draws it at transformA.
 */
package net.brinevio.everlands.battle;

import mojo.Font;
import mojo.Label;
import mojo.ResourceReader;

public final class OverlaySprite extends TintedActor {
	private Label label;
	
	@Override
	public void load(ResourceReader stream) {
		super.load(stream);
		int id = stream.readInt();
		label = Font.get(id).createLabel();
	}

	@Override
	public void applyTransform(Matrix transform) {
		if (enabled && alpha != 0) {
			transformB.multiply(transform, transformA);
			int w = label.getWidth();
			int h = label.getHeight();
			// Shifting by half the size, in fixed point with 16 fractional bits, centres the
			// label: a 100 by 20 label moves by (-50, -10) px.
			transformB.translate(-(w / 2) << 16, -(h / 2) << 16);
			// Alpha goes in the top byte and the RGB comes from the low 24 bits of color.
			label.setBlend(alpha << 24 | color & 0x00FFFFFF, state);
			label.draw(transformB);
		}		
	}
	
	@Override
	public void onChanged() {
		label.setBlend(alpha << 24 | color & 0x00FFFFFF, state);		
		label.draw(0, 0, 48, transformA);		
	}	
}
