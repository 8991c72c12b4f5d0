// Stands in for the absent mojo engine: a sheet of frames with sequences (first frame, last frame, loop count).
package mojo;

import java.util.HashMap;

public class Animation extends Drawable {
	static final HashMap<Integer, Sprite> sprites = new HashMap<>();
	Image image;
	int[] sequences;
	public int frame;

	// The sprite loaded under this id from the sprites file.
	public static Animation load(int id) {
		return sprites.get(id);
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFirstFrame(int seq) {
		return sequences[seq * 3];
	}

	public int getLastFrame(int seq) {
		return sequences[seq * 3 + 1];
	}

	// 0 loops forever.
	public int getLoopCount(int seq) {
		return sequences[seq * 3 + 2];
	}
}
