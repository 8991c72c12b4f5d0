package net.brinevio.everlands.battle;

import mojo.Font;
import mojo.Listener;

/**
 * The look shared by every BaseScreen: style fields (set by UiTheme.initStyle), the menu panels
 * and the background drawn behind the widgets. The one theme made registers itself as theme.
 */
public abstract class ThemedScreen {
	static ThemedScreen theme;

	static Font panelFont, iconFont, messageFont, titleFont, labelFont, hintFont, scoreFont;
	static int panelMarginTop, panelMarginBottom;
	static int modalColor, modalPadding, modalShade, modalBorder, modalMargin;
	static int messageColor, messageShadow, messageTextColor;
	static Font messageTextFont, overlayFont, overlayLabelFont, dialogFont, scoreDialogFont;
	static String overlayText;
	static int overlayAnchor, overlayMargin;
	static int menuSpacing, menuShade, menuPadding, menuBackground, menuColor, menuHighlight, menuTextColor;
	static int dialogShade, dialogBorder, dialogBackground;
	static int scoreLowColor, scoreHighColor, scoreTextColor, scoreLabelColor, scoreHeaderColor;
	static int scoreDialogShade, scoreDialogBorder, scoreDialogBackground, scoreDialogTextColor, scoreDialogHighlight;
	static int[] listIds;
	static String[] listTitles;
	static int listSelection;
	static int transitionIn, transitionOut, transitionTime;

	// Sound ids: a slider step changes, a widget is pressed.
	int cursorSound;
	int pointerSound;

	public ThemedScreen() {
		theme = this;
	}

	public abstract void onEnter();

	public abstract void onExit();

	protected abstract void render();

	protected abstract void animate();

	// Adds a panel with the given id and listener to the container.
	public abstract Panel createPanel(Container container, Listener listener, int id);

	public Panel createLabeledPanel(Container container, Listener listener, int id, String text) {
		Panel panel = createPanel(container, listener, id);
		((Button) panel.getChild(0)).setText(text);
		return panel;
	}

	// Sets the container's style so that it stands as the screen's menu.
	public abstract void layoutPanels(Container container);
}
