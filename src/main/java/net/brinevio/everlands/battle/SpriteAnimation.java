/*
 * Actor that plays a frame range of an Animation. load reads actor data and an animation id, setUp
 * takes the first range's bounds and loop count, and advance steps one frame while hasMore is
 * true. onChanged draws currentFrame at transformB when enabled and not transparent. reset makes
 * transformB the same object as transformA.
 */
package net.brinevio.everlands.battle;

import mojo.Animation;
import mojo.ResourceReader;

public final class SpriteAnimation extends TintedActor {
	private Animation frames;
	private int index;
	private int firstFrame;
	private int lastFrame;
	private int frameCount;
	private int currentFrame;
	
	@Override
	public void load(ResourceReader stream) {
		super.load(stream);
		frames = Animation.load(stream.readInt());
	}
	
	public void setFrames(Animation frames) {
		this.frames = frames;
	}
	
	@Override
	public void onChanged() {
		if (enabled && alpha != 0) {
			// The top byte carries alpha and the low 24 bits of color carry the RGB.
			frames.setBlend(alpha << 24 | color & 0x00FFFFFF, state);		
			frames.setFrame(currentFrame);
			frames.draw(transformB);			
		}
	}
	
	public void reset() {
		transformB = transformA;
	}
	
	public void setUp(int count) {
		int first = frames.getFirstFrame(0);
		int last = frames.getLastFrame(0);
		int loop = frames.getLoopCount(0);
		int frameCount = last - first + 1;
		// Without a loop count the animation never ends.
		int lastFrame = loop > 0 ? frameCount * loop - 1 : Integer.MAX_VALUE;
		this.firstFrame = first;
		this.lastFrame = lastFrame;		
		this.frameCount = frameCount;
		// Starting at -1 makes the first advance land on index 0, which is firstFrame.
		index = -1;
		currentFrame = this.firstFrame;
	}
	
	public boolean hasMore() {
		return index < lastFrame;
	}
	
	public void advance() {
		index++;
		// index counts frames across all loops, and the cap holds the final frame: frames 4 to 7
		// looped twice give frameCount 4 and lastFrame 7, and index 5 shows frame 5.
		int i = Math.min(index, lastFrame);
		currentFrame = firstFrame + i % frameCount;
	}
}
