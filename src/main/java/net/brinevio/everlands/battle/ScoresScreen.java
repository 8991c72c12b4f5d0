package net.brinevio.everlands.battle;

/**
 * The top ten of the selected list (UiTheme's listIds and listTitles), as ProfileManager keeps it.
 */
public final class ScoresScreen extends ExitScreen {
	static ScoresScreen instance;

	public ScoresScreen() {
		instance = this;
	}

	@Override
	public void onShow() {
		int[] top = ProfileManager.instance.tops[ThemedScreen.listIds[ThemedScreen.listSelection]];
		lines = new String[11];
		lines[0] = ThemedScreen.listTitles[ThemedScreen.listSelection];
		for (int i = 0; i < 10; i++)
			lines[i + 1] = i + 1 + ". " + (i < top.length ? String.valueOf(top[i]) : "-");
		super.onShow();
	}
}
