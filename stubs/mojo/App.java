// Stands in for the absent mojo engine: the game's base, holding the virtual size and the screen stack.
package mojo;

import java.util.ArrayList;

public abstract class App implements Listener {
	public static App app;
	public static int width;
	public static int height;
	public static int ticks;
	public static final Prefs prefs = new Prefs();
	private final ArrayList<Screen> screens = new ArrayList<>();

	public static void setVirtualSize(int w, int h) {
		width = w;
		height = h;
	}

	// Sounds are named by their id; nothing is played.
	public static Object soundResource(int id) {
		return id;
	}

	public void onCreate() {
		app = this;
	}

	public void onSuspend() {
	}

	public abstract void updateResolution();

	public abstract void playClick();

	// Called once a frame until it returns true, then onLoaded().
	public abstract boolean loadResources();

	public abstract void onLoaded();

	public abstract GameObject createObject(int code);

	public abstract boolean hasFlag(int flag);

	public abstract void setFlag(int flag, boolean on);

	public Screen getScreen() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	// Brings s to the top: pops down to it where it is in the stack, else it replaces the top.
	public void showScreen(Screen s) {
		Screen top = getScreen();
		if (s == top)
			return;
		if (top != null)
			top.onExit();
		int i = screens.indexOf(s);
		if (i >= 0)
			screens.subList(i + 1, screens.size()).clear();
		else if (top != null)
			screens.set(screens.size() - 1, s);
		else
			screens.add(s);
		s.onEnter();
	}

	public void switchScreen(Screen s) {
		showScreen(s);
	}

	// The screen replaced is the one s goes back to.
	public void setScreen(Screen s) {
		s.backScreen = getScreen();
		showScreen(s);
	}

	public void showLoading(Screen s) {
		showScreen(s);
	}

	// Without a screen to go back to, goes to the one below the top, if any.
	public void goBack(Screen s) {
		int n = screens.size();
		if (s == null && n > 1)
			s = screens.get(n - 2);
		if (s != null)
			showScreen(s);
	}

	// Pushes s over the top, which becomes its backScreen.
	public void pushScreen(Screen s) {
		Screen top = getScreen();
		if (top != null)
			top.onExit();
		screens.remove(s);
		s.backScreen = top;
		screens.add(s);
		s.onEnter();
	}
}
