package net.brinevio.everlands.battle;

/**
 * The profile ProfileManager keeps: its name and its best score.
 */
public final class ProfileScreen extends ExitScreen {
	static ProfileScreen instance;

	public ProfileScreen() {
		instance = this;
	}

	@Override
	public void onShow() {
		ProfileManager profile = ProfileManager.instance;
		int[] top = profile.tops[0];
		lines = new String[] { "Profile", profile.name, "Best score " + (top.length > 0 ? top[0] : 0) };
		super.onShow();
	}
}
