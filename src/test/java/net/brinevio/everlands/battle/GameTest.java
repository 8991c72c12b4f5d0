package net.brinevio.everlands.battle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import mojo.App;
import mojo.Platform;
import mojo.Screen;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as a new process would and drives it by touches on its view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<MainActivity> controller;

	// Starts MainActivity in a new process; the files folder stays.
	@Before
	public void restart() throws Exception {
		newProcess();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		frames(5);
	}

	// Clears the static state of the game and the engine, which a new process would not have.
	static void newProcess() throws Exception {
		for (String pkg : new String[] { "net/brinevio/everlands/battle", "mojo" }) {
			File dir = new File("target/classes/" + pkg);
			for (String name : dir.list()) {
				if (!name.endsWith(".class"))
					continue;
				Class<?> c = Class.forName(pkg.replace('/', '.') + "." + name.replace(".class", ""));
				for (Field f : c.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
						continue;
					f.setAccessible(true);
					Object v = f.get(null);
					if (Modifier.isFinal(f.getModifiers())) {
						if (v instanceof Map)
							((Map<?, ?>) v).clear();
						else if (v instanceof Collection)
							((Collection<?>) v).clear();
					} else if (!f.getType().isPrimitive()) {
						f.set(null, null);
					} else if (f.getType() == boolean.class) {
						f.setBoolean(null, false);
					} else {
						f.set(null, f.getType() == long.class ? (Object) 0L : f.getType() == float.class ? (Object) 0f : f.getType() == double.class ? (Object) 0d : f.getType() == short.class ? (Object) (short) 0 : f.getType() == byte.class ? (Object) (byte) 0 : f.getType() == char.class ? (Object) (char) 0 : (Object) 0);
					}
				}
			}
		}
		// The stand-in keeps volumes in memory only; a new process starts at full volume.
		Platform.setVolume(0, 100);
		Platform.setVolume(1, 100);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	// A field of o or of its superclasses, however private.
	static Object field(Object o, String name) {
		try {
			for (Class<?> c = o.getClass();; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(o);
					}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static Screen top() {
		return App.app.getScreen();
	}

	View view() {
		return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	// Sends a touch at virtual coordinates x, y.
	void touch(int action, int x, int y) {
		View v = view();
		float px = (x + 0.5f) * v.getWidth() / App.width;
		float py = (y + 0.5f) * v.getHeight() / App.height;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, px, py, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	// The back key.
	void back() {
		controller.get().onBackPressed();
		frames(2);
	}

	// Taps the centre of the widget with this id on the screen on top.
	void tapWidget(int id) {
		Event e = find(((BaseScreen) top()).root, id);
		if (e == null)
			throw new AssertionError("no widget " + id + " on " + top());
		tap(e.x + e.w / 2, e.y + e.h / 2);
	}

	static Event find(Event e, int id) {
		if (e.listener != null && e.getId() == id)
			return e;
		if (e instanceof Container)
			for (int i = 0; i < ((Container) e).getCount(); i++) {
				Event f = find(((Container) e).getChild(i), id);
				if (f != null)
					return f;
			}
		return null;
	}
}
