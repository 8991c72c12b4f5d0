package net.brinevio.everlands.battle;

import mojo.App;
import mojo.ObjectReader;

/**
 * A text screen: its lines, wrapped to the screen, in the dialog font. Any tap closes it. Read
 * from game as a string array; lists 166-169 are only read for their lines.
 */
public class ExitScreen extends BaseScreen {
	public String[] lines;
	private Button text;

	@Override
	public void read(ObjectReader reader) {
		lines = reader.readStringArray();
	}

	@Override
	protected void buildContent(Container host) {
		text = new Button();
		text.font = ThemedScreen.dialogFont;
		host.add(text);
	}

	@Override
	public void onShow() {
		text.setText(ThemedScreen.dialogFont.wrap(App.width - 2 * ThemedScreen.modalMargin, String.join("\n", lines)));
	}

	@Override
	public void onPointerUp(int x, int y) {
		close();
	}
}
