package net.brinevio.everlands.battle;

import mojo.App;
import mojo.GameObject;
import mojo.ObjectReader;
import mojo.Platform;
import mojo.Sound;

public final class IndicatorActor extends GameObject {

	private int index;
	private Sound sprite;
	private int lastValue;

	@Override
	public final void read(ObjectReader source) {
		index = source.readShort();
		sprite = Platform.loadSound(1, App.soundResource(index));
	}

	// Plays at most once every 4 ticks.
	public final void refresh() {
		// abs also lets a counter that has moved backwards trigger. For example, with lastValue
		// 10, tick 13 is skipped and tick 14 plays.
		if (Math.abs(GameMain.ticks - lastValue) >= 4) {
			lastValue = GameMain.ticks;
			sprite.play();
		}
	}
}
