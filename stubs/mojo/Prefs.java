// Stands in for the absent mojo engine: option flags, kept by the app's hasFlag/setFlag.
package mojo;

public final class Prefs {
	public boolean isSet(int flag) {
		return App.app.hasFlag(flag);
	}

	public void set(int flag, boolean on) {
		App.app.setFlag(flag, on);
	}

	// Flags live in the app, which saves them itself; nothing to flush (like Display.surface.refresh).
	public void apply() {
	}
}
