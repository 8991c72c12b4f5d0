/*
 * Holds the colour, alpha and 2D transform of a drawable game object, using 16.16 fixed point.
 * Scale, rotation and origin are kept in separate fields and combined into transformA whenever one
 * changes or read loads them. applyTransform multiplies a given transform with transformA into
 * transformB, then calls onChanged, which subclasses can override.
 */
package net.brinevio.everlands.battle;

import mojo.FixedMath;
import mojo.GameObject;
import mojo.ObjectReader;

public class TintedActor extends GameObject {

	protected int state;
	protected boolean enabled;
	protected int color;
	protected int alpha;
	protected Matrix transformA;
	protected Matrix transformB;
	private int scaleX;
	private int scaleY;
	private int cosAngle;
	private int sinAngle;
	private int originX;
	private int originY;

	public TintedActor() {
		this.enabled = true;
		this.color = -1;
		this.alpha = 0xff;
		this.transformA = new Matrix();
		this.transformB = new Matrix();
		// 0x10000 is 1.0 in 16.16, so the defaults are unit scale and no rotation (cos 1, sin 0).
		this.scaleX = 0x10000;
		this.scaleY = 0x10000;
		this.cosAngle = 0x10000;
		this.sinAngle = 0;
	}

	@Override
	public void read(ObjectReader source) {
		// Stream order is scaleX, scaleY, angle, originX, originY, color, then a state byte.
		this.scaleX = source.readInt();
		this.scaleY = source.readInt();
		int angle = FixedMath.normalizeAngle(source.readInt());
		// An angle of 0 keeps the current cos and sin, which are 1 and 0 on a new object.
		if (angle != 0) {
			this.cosAngle = FixedMath.cos(angle);
			this.sinAngle = FixedMath.sin(angle);
		}
		this.originX = source.readInt();
		this.originY = source.readInt();
		this.color = source.readInt();
		this.state = source.readByte();
		transformA.setTranslation(originX, originY);
		transformA.setRotationScale(cosAngle, sinAngle, scaleX, scaleY);
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setScale(int scaleX, int scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// Uses the stored cos and sin, so a scale change keeps the current rotation.
		transformA.setRotationScale(cosAngle, sinAngle, scaleX, scaleY);
	}

	public final void setRotation(int angle) {
		cosAngle = FixedMath.cos(angle);
		sinAngle = FixedMath.sin(angle);
		transformA.setRotationScale(cosAngle, sinAngle, scaleX, scaleY);
	}

	public final void setPosition(int x, int y) {
		originX = x;
		originY = y;
		// Only the translation part changes; rotation and scale stay as they are.
		transformA.setTranslation(x, y);
	}

	// Converts a 16.16 fixed-point fraction to 0..255.
	public final void setAlpha(int alpha) {
		// Example: 0x8000 (0.5) gives 0x8000 * 255 >> 16 = 127, and 0x10000 gives 255.
		this.alpha = alpha * 0xff >> 16;
	}

	public final void markDirty(int var) {
		// State becomes 1 whatever argument is passed.
		state = 1;
	}

	public void applyTransform(Matrix transform) {
		// The given transform is the left operand and the local transformA is the right one.
		transformB.multiply(transform, transformA);
		onChanged();
	}

	public void onChanged() {
	}
}
