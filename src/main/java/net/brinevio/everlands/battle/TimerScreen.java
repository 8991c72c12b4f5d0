package net.brinevio.everlands.battle;

import mojo.GameObject;
import mojo.ObjectReader;

/**
 * The menu's background view. Read from game as a count, then the ids of its child objects.
 */
public final class TimerScreen extends GameObject {
	private GameObject[] children;

	@Override
	public void read(ObjectReader reader) {
		children = new GameObject[reader.readInt()];
		for (int i = 0; i < children.length; i++) {
			children[i] = reader.readObject();
			// Animations play sequence 0 from its first frame.
			if (children[i] instanceof SpriteAnimation)
				((SpriteAnimation) children[i]).setUp(0);
		}
	}

	// Each actor child is drawn through the matrix.
	public void draw(Matrix matrix) {
		for (GameObject child : children)
			if (child instanceof TintedActor)
				((TintedActor) child).applyTransform(matrix);
	}

	// Moves each animation on by one frame.
	public void update() {
		for (GameObject child : children)
			if (child instanceof SpriteAnimation)
				((SpriteAnimation) child).advance();
	}
}
