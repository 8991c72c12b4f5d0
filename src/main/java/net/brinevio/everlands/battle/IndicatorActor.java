package net.brinevio.everlands.battle;

import mojo.App;
import mojo.GameObject;
import mojo.ObjectReader;
import mojo.Platform;
import mojo.Sound;

public final class IndicatorActor extends GameObject {

	private int soundId;
	private Sound sound;
	private int lastTick;

	@Override
	public final void read(ObjectReader source) {
		soundId = source.readShort();
		sound = Platform.loadSound(1, App.soundResource(soundId));
	}

	// Plays at most once every 4 ticks.
	public final void refresh() {
		// abs also lets a counter that has moved backwards trigger. For example, with lastTick
		// 10, tick 13 is skipped and tick 14 plays.
		if (Math.abs(GameMain.ticks - lastTick) >= 4) {
			lastTick = GameMain.ticks;
			sound.play();
		}
	}
}
