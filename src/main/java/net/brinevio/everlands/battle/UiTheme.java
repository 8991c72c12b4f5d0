/*
 * Theme screen that sets the shared UI style and draws the menu backdrop. initStyle loads the
 * fonts from FontCache and fills the static style fields, so it must run before fonts such as
 * titleFont are used. onEnter loads an overlay image in showcase mode and, the first time, fetches
 * resource 132 as a TimerScreen together with a matrix that centres it on screen. render clears
 * the screen and draws the overlay or that view, animate updates the view, and onExit releases the
 * overlay.
 */
package net.brinevio.everlands.battle;

import mojo.App;
import mojo.FontCache;
import mojo.Graphics;
import mojo.Image;
import mojo.Listener;
import mojo.MojoActivity;
import mojo.Resource;

public final class UiTheme extends ThemedScreen {
	private static Matrix backdrop;

	private Image overlaySprite;
	private static TimerScreen gameView;
	private static String versionLabel = "Everlands 1.19.1-12 ";

	public UiTheme() {
		cursorSound = 47;
		pointerSound = 49;		
	}

	public static void initStyle() {
		panelFont = FontCache.load(1);
		iconFont = FontCache.load(2);
		messageFont = FontCache.load(3);
		titleFont = FontCache.load(4);
		labelFont = FontCache.load(4);
		hintFont = FontCache.load(5);
		scoreFont = FontCache.load(6);

		panelMarginTop = 180; panelMarginBottom = 60;
		modalColor = 0xFFBBFF00; modalPadding = 8; modalShade = 128; modalBorder = 5; modalMargin = 40;
		messageColor = 0xFFFF8000; messageShadow = 0xFFAAAAAA; messageTextColor = 0xFFFFFFFF; messageTextFont = messageFont;
		// The overlay text is versionLabel, drawn with titleFont.
		overlayFont = titleFont; overlayText = versionLabel; overlayAnchor = 13; overlayLabelFont = titleFont; overlayMargin = 0x000A;
		menuSpacing = 0x000C; menuShade = 128; menuPadding = 0x000A; menuBackground = 0x00000000;
		menuColor = 0xFFFFD800; menuHighlight = 0xFFFF5200; menuTextColor = 0xFFFFFFFF;
		dialogFont = titleFont; dialogShade = 128; dialogBorder = 5; dialogBackground = 0x00000000;
		scoreLowColor = 0xFFAFABA2; scoreHighColor = 0xFF00FF00; scoreTextColor = 0xFFFFFFFF; scoreLabelColor = 0xFFFFFFFF;
		scoreHeaderColor = 0xFFBBBBBB; scoreDialogShade = 128; scoreDialogBorder = 5; scoreDialogBackground = 0x00000000;
		scoreDialogTextColor = 0xFFFFFFFF; scoreDialogHighlight = 0xFFFFE792; scoreDialogFont = messageFont;
		listIds = new int[] { 0 }; listTitles = new String[] { "TOP TEN" }; listSelection = 0;
		transitionIn = 3; transitionOut = 2; transitionTime = 4;
	}	

	@Override
	public void onEnter() {
		if (MojoActivity.showcaseMode) {
			overlaySprite = GameUtil.loadImage(38);
		}
		if (gameView == null) {
			gameView = (TimerScreen) Resource.get(132);
			backdrop = new Matrix();
			// Translation to the screen centre in fixed point with 16 fractional bits; it is
			// computed once, on the first entry.
			backdrop.setTranslation(App.width / 2 << 16, App.height / 2 << 16);
		}
	}

	@Override
	public void onExit() {
		if (overlaySprite != null) {
			overlaySprite.release();
			overlaySprite = null;
		}
	}

	@Override
	public Panel createPanel(Container container, Listener listener, int id) {
		// Every panel gets icon 1 and is added to the given container before it is returned.
		Panel panel = BaseScreen.newPanel(null, GameUtil.getIcon(1), -1, 1, 3);
		panel.setId(id);
		panel.setListener(listener);
		container.add(panel);
		return panel;
	}

	@Override
	public Panel createLabeledPanel(Container container, Listener listener, int id,
			String text) {
		return super.createLabeledPanel(container, listener, id, text);
	}

	@Override
	public void layoutPanels(Container container) {
		// Each item's extent is the panel font height, and the gaps fill the height between the
		// margins, clamped between half of one item and one full item. With a 720 px height,
		// margins of 180 and 60, a 40 px font and 5 items, the gap is (720-240-200)/4 = 70,
		// clamped to 40, for 360 px in total.
		int panelWidth = panelFont.getHeight();
		int firstMargin = panelMarginTop;
		int secondMargin = panelMarginBottom;
		int spacing = panelWidth / 2;	
		int itemCount = container.getCount();
		spacing = GameUtil.clamp(
			(App.height - firstMargin - secondMargin - (panelWidth * itemCount))
			/ (itemCount - 1), spacing, panelWidth);
		int totalWidth = panelWidth * itemCount + spacing * (itemCount - 1);
		int posX = GameMain.width;
		Style style = Style.create(0, 3);
		style.offset = firstMargin;
		style.setPosition(posX, 0);
		style.setSize(totalWidth, 0);
		container.setStyle(style);
	}

	@Override
	protected void render() {
		Graphics.clear(0);
		// In showcase mode the overlay image replaces the animated view.
		if (overlaySprite != null) {
			overlaySprite.draw(0, 0, 0);
		}
		else {
			gameView.draw(backdrop);
		}
	}

	@Override
	protected void animate() {
		if (gameView != null)
			gameView.update();
	}
}
