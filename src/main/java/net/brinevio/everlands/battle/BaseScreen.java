package net.brinevio.everlands.battle;

import mojo.App;
import mojo.Font;
import mojo.Graphics;
import mojo.Image;
import mojo.Listener;
import mojo.Screen;

/**
 * A screen of widgets under root: a menu (buildMenu), side buttons, and a dialog centred on the
 * screen of content over a footer row. Built on the first entry; onShow and refresh run on each.
 * A tap (press and release on the same widget) calls that widget's listener; the screen's own
 * listener passes the widget's id to onMenuItem.
 */
public abstract class BaseScreen extends Screen implements Listener {
	private static GameMain screensMadeFor;
	protected Container root;
	// A modal screen shows the screen below it, shaded, instead of the theme's background.
	protected boolean modal;
	private Container dialog;
	private Event pressed;
	private int held;

	/**
	 * Runs on the first entry to any BaseScreen (once per game) and makes the screens no other code
	 * makes.
	 */
	protected void initScreens() {
		new ResumeScreen();
		new ScoresScreen();
		new ProfileScreen();
	}

	protected void buildMenu(Container container) {
	}

	protected void addSideButtons(Container container) {
	}

	protected void buildContent(Container host) {
	}

	protected void buildFooter(Container host) {
	}

	protected void onMenuItem(int id) {
	}

	public void refresh() {
	}

	public void onShow() {
	}

	public void close() {
		goBack();
	}

	@Override
	public void onEvent(int value, Object source, Object data) {
		onMenuItem(((Event) source).getId());
	}

	@Override
	public void onEnter() {
		ThemedScreen.theme.onEnter();
		if (screensMadeFor != GameMain.instance) {
			screensMadeFor = GameMain.instance;
			initScreens();
		}
		if (root == null) {
			root = new Container();
			Container part = new Container();
			root.add(part);
			buildMenu(part);
			dialog = new Container();
			part = new Container();
			dialog.add(part);
			buildContent(part);
			part = new Container();
			part.setLayout(new Layout(ThemedScreen.menuSpacing, 1));
			dialog.add(part);
			buildFooter(part);
			root.add(dialog);
			addSideButtons(root);
		}
		onShow();
		refresh();
		int w = dialog.prefWidth(), h = dialog.prefHeight();
		Layout.place(dialog, (App.width - w) / 2, (App.height - h) / 2, w, h);
	}

	@Override
	public void onExit() {
		ThemedScreen.theme.onExit();
		pressed = null;
	}

	@Override
	public void tick() {
		ThemedScreen.theme.animate();
		if (pressed != null && repeats(pressed) && ++held % 8 == 0)
			pressed.tap(0, 0);
	}

	@Override
	public void draw() {
		if (modal) {
			backScreen.draw();
			Graphics.fillRect(0, 0, App.width, App.height, ThemedScreen.modalShade << 24);
		}
		else {
			ThemedScreen.theme.render();
		}
		root.draw();
	}

	// The widget under x, y that has a listener.
	private Event target(int x, int y) {
		Event e = root.hit(x, y);
		return e != null && e.listener != null ? e : null;
	}

	private static boolean repeats(Event e) {
		return e instanceof Button && ((Button) e).repeat;
	}

	@Override
	public void onPointerDown(int x, int y) {
		pressed = target(x, y);
		held = 0;
		if (pressed != null) {
			GameUtil.playSound(ThemedScreen.theme.pointerSound);
			if (repeats(pressed))
				pressed.tap(x, y);
		}
	}

	// A pressed slider follows the finger and keeps the step where it is released.
	@Override
	public void onPointerDrag(int x, int y) {
		if (pressed instanceof Slider)
			pressed.tap(x, y);
	}

	@Override
	public void onPointerUp(int x, int y) {
		Event e = pressed;
		pressed = null;
		if (e != null && !repeats(e) && e == target(x, y))
			e.tap(x, y);
	}

	@Override
	public void onBackKey() {
		close();
	}

	// A panel around one button showing the icon and text, in font fontId, tinted color; align
	// places the button in the panel (see Style).
	static Panel newPanel(String text, Image icon, int color, int fontId, int align) {
		Panel panel = new Panel();
		panel.setStyle(Style.create(0, align));
		Button button = new Button();
		button.font = Font.get(fontId);
		button.color = color;
		button.setIcon(icon);
		if (text != null)
			button.setText(text);
		panel.add(button);
		return panel;
	}

	void addButton(Container container, Listener listener, int id, String text) {
		ThemedScreen.theme.createLabeledPanel(container, listener, id, text);
	}

	void addMenuButton(Container container, Listener listener, int id, String text) {
		addButton(container, listener, id, text);
	}

	// The extra button is Help, id 5.
	void addExtraButtons(Container container) {
		addMenuButton(container, this, 5, "Help");
	}

	// A button of this screen's with text and icon (either may be null).
	Button addButton(Container container, int id, String text, Image icon, int color) {
		Button button = new Button();
		button.setId(id);
		button.setListener(this);
		button.setIcon(icon);
		button.color = color;
		if (text != null)
			button.setText(text);
		container.add(button);
		return button;
	}

	void addCloseButton(Container container, int id) {
		addButton(container, id, "Close", null, -1);
	}

	// Side buttons stand in the top corners: this one at the right, the back button at the left.
	void addButtonWithIcon(Container container, int id, String text, Image icon, int color) {
		Button button = addButton(container, id, text, icon, color);
		int w = button.prefWidth();
		Layout.place(button, App.width - 8 - w, 8, w, button.prefHeight());
	}

	void addBackButton(Container container, int id) {
		Button button = addButton(container, id, null, GameUtil.getIcon(1), -1);
		Layout.place(button, 8, 8, button.prefWidth(), button.prefHeight());
	}

	// A text without a listener; the style's padding widens it.
	void addLabel(Container container, Style style, String text, Font font, int color) {
		Button label = new Button();
		label.font = font;
		label.color = color;
		label.pad = style.paddingLeft + style.paddingRight;
		label.setText(text);
		container.add(label);
	}

	Container createRow(Container host, Layout layout, Style style) {
		Container row = new Container();
		row.setLayout(layout);
		row.setStyle(style);
		host.add(row);
		return row;
	}

	// Shades the container with color (RGB) at the given alpha, reaching border px beyond it.
	void initPanel(Container container, int alpha, int color, int border) {
		container.shade = alpha << 24 | color;
		container.border = border;
	}

	// The theme places the menu; the menu is laid out at once.
	void layoutMenu(Container container) {
		ThemedScreen.theme.layoutPanels(container);
		Layout.place(container, 0, 0, App.width, App.height);
	}
}
