/*
 * Android entry point that sets Platform.game to a new GameMain before the base MojoActivity's
 * onCreate runs.
 */
package net.brinevio.everlands.battle;

import android.os.Bundle;
import mojo.MojoActivity;
import mojo.Platform;

public class MainActivity extends MojoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Platform.game = new GameMain();
		super.onCreate(savedInstanceState);
	}
}
