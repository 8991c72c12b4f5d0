// Stands in for the absent mojo engine: the activity running the game (Platform.game): a frame loop every
// 16 ms on the main looper, touches passed to the top screen in virtual coordinates, back key and suspend.
package mojo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class MojoActivity extends Activity {
	public static boolean showcaseMode;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loaded;
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			runFrame();
			handler.postDelayed(this, 16);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Platform.activity = this;
		setContentView(new GameView(this));
		Platform.game.onCreate();
	}

	// Loads until loadResources() says done, then ticks and draws the top screen once a frame.
	private void runFrame() {
		App game = Platform.game;
		if (!loaded) {
			loaded = game.loadResources();
			if (loaded)
				game.onLoaded();
			return;
		}
		App.ticks++;
		Screen s = game.getScreen();
		if (s != null)
			s.tick();
		s = game.getScreen();
		if (s != null)
			s.draw();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(frame, 16);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(frame);
		Platform.game.onSuspend();
	}

	@Override
	public void onBackPressed() {
		Screen s = Platform.game.getScreen();
		if (s != null)
			s.onBackKey();
	}

	private static final class GameView extends View {
		GameView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			Screen s = Platform.game.getScreen();
			int x = (int) (e.getX() * App.width / getWidth());
			int y = (int) (e.getY() * App.height / getHeight());
			if (s != null) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					s.onPointerDown(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					s.onPointerDrag(x, y);
					break;
				case MotionEvent.ACTION_UP:
					s.onPointerUp(x, y);
					break;
				}
			}
			return true;
		}
	}
}
