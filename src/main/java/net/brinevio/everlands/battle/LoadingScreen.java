package net.brinevio.everlands.battle;

import mojo.App;
import mojo.Graphics;
import mojo.Image;
import mojo.Screen;

/**
 * Shown while GameMain.loadResources runs: a still picture (image 38) on black.
 */
public final class LoadingScreen extends Screen {
	private Image picture;

	// Loads the picture; the data, fonts and sprites are not loaded yet.
	public void prepare() {
		picture = GameUtil.loadImage(38);
	}

	@Override
	public void draw() {
		Graphics.clear(0);
		picture.draw(App.width / 2, App.height / 2, 0x30);
	}
}
