/*
 * Scrollable level map screen: a horizontally tiled background, one node per level, a back zone
 * and a play zone. Pointer events drive phase (0 idle, 3 tap down, 2 scroll drag, 1 level text
 * shown), and state drives the caption panel (0 hidden, 1 next line pending, 3 fading in, 2
 * static, 4 hiding). tick advances caption lines and scroll momentum, and draw renders the map and
 * calls drawTitle while state is nonzero. Subclasses fill posX, posY, levelIds and spriteIds while
 * loading, and initResources runs from onEnter while screenWidth is still zero.
 */
package net.brinevio.everlands.battle;

import mojo.App;
import mojo.ColorUtil;
import mojo.Font;
import mojo.Image;
import mojo.Label;
import mojo.Motion;
import mojo.Resource;
import mojo.ResourceReader;
import mojo.Screen;

public class LevelView extends Screen {
	protected short[] posX;
	protected short[] posY;
	protected int headerTop;
	protected short[] levelIds;
	/**
	 * Count of finished levels; node unlockedCount itself is the current playable node, and taps
	 * on any node after it are ignored.
	 */
	public int unlockedCount;
	/**
	 * Index of the selected node, or -1 when no node is selected.
	 */
	protected int selected = -1;
	protected LevelData currentLevel;
	
	private int touchWidth;
	private int touchHeight;
	private int scrollStart;
	private int maxScrollX;
	private int maxScrollY;
	/**
	 * Rightmost scrollX allowed; onEnter sets it so the view cannot scroll past the current node.
	 */
	private int scrollLimit;
	/**
	 * Pixels per frame in fixed point with 16 fractional bits; tick subtracts the whole part from
	 * scrollX and decays it.
	 */
	private int scrollVelocity;
	private int dragFrame;
	private int dragStartX;
	/**
	 * Last drag offset in the same fixed point as scrollVelocity, so a release can copy it over
	 * directly.
	 */
	private int dragDelta;

	private Image finishedSprite;
	private Image nodeSprite;
	private Image currentNodeSprite;
	private Image backIcon;
	private Image playButton;
	private Motion idleAnim;
	private Motion selectAnim;
	
	private int textStart;
	private Font font;
	private String[] textLines;
	private short[] spriteIds;
	private Label titleText;
	private int titleColor;
	private Label subtitleText;
	private Matrix panelTransform = new Matrix();
	private Image panelSprite;
	private Matrix selectPoint = new Matrix();
	private Matrix nodeTransform = new Matrix();
	/**
	 * Per-node frame offset into idleAnim, giving each node its own phase; it starts from
	 * GameUtil.random(0, 20) and is set to -frameCounter when a node is deselected.
	 */
	private int[] nodeOffsets;
	
	/**
	 * Sum of the background tile widths; totalHeight keeps the height of the last tile. Both are
	 * computed once by loadSprites.
	 */
	private int totalWidth;
	private int totalHeight;
	private Image[] sprites;
	/**
	 * Filled by layout with zone 1 for back, zone 2 for play and zone 3 covering the whole screen.
	 */
	private HitAreaList touchZones = new HitAreaList(16);
	private int frameCounter;
	private int screenWidth;
	private int screenHeight;

	private int phase;
	private int scrollX;
	private int scrollY;
	protected int alpha;
	protected int textIndex;
	private int state;
	private int stateStart;
	
	protected void readHeader(ResourceReader stream) {
		spriteIds = stream.readShorts();
	}
	
	@Override
	public void onPointerDown(int x, int y) {
		// A tap can only start from the idle phase and inside touchWidth by touchHeight, which
		// layout sets to the screen size.
		if (phase == 0 && x < touchWidth && y < touchHeight) {
			phase = 3; // tap down
			dragStartX = x;
			dragDelta = 0;
			scrollVelocity = 0;
		}
	}

	@Override
	public void onPointerDrag(int x, int y) {
		int dx = x - dragStartX;
		dragFrame = frameCounter;
		dragDelta = dx << 16;
		switch (phase) {
		case 3: // tap down
			// Up to 16 pixels of movement keeps the gesture a tap; anything beyond that turns it
			// into a scroll drag.
			if (Math.abs(dx) > 16) { // dead zone
				phase = 2; // scroll drag
			}
			break;
		case 2: // scroll drag
			// Moving the anchor makes dx the change since the previous event, so scrollX moves
			// step by step; a finger moving 10 px left (dx = -10) raises scrollX by 10.
			dragStartX = x;
			scrollX = GameUtil.clamp(scrollX - dx, 0, scrollLimit);
			break;					
		}
	}

	@Override
	public void onPointerUp(int x, int y) {
		// The back zone is checked before the phase, so it works in any gesture state.
		int zone = touchZones.hitTest(x, y);
		if (zone == 1) {
			goBack();
		}		
		else
		switch (phase) {
		case 2: // drag
			phase = 0; // idle
			// A fling happens only when the last drag event came less than two frames before the
			// release; otherwise scrollVelocity stays at the zero set on pointer down.
			if (frameCounter - dragFrame < 2) {
				scrollVelocity = dragDelta;
			}
			break;
		case 3: // tap up		
			// With a node already selected, a tap on the play zone opens that node instead of
			// hit-testing the map.
			if (selected != -1 && zone == 2) {
				openLevel();
				break;
			}
			phase = 0;
			// Tap
			int px = x + scrollX;
			int py = y + scrollY;
			int hit = -1;
			for (int index = 0, ln = levelIds.length; index < ln; index++)
			{
				int hx = posX[index] - 64;
				int hy = posY[index] - 64;
				if (px < hx || px >= hx + 128 || py < hy || py >= hy + 128)
					continue;
				hit = index;
				break;
			}
			// Empty space or a locked node clears the selection. Setting the old node's offset to
			// -frameCounter makes its idle animation restart at frame zero.
			if (hit == -1 || hit > unlockedCount) {
				if (selected != -1)
					nodeOffsets[selected] = -frameCounter;
				selected = -1;
				break;
			}
			GameUtil.playSound(153);
			selected = hit;
			currentLevel = (LevelData) Resource.get(levelIds[hit]);
			showLevelName();
			break;
		case 1: // level text shown
			if (selected != -1 && zone == 2) {
				GameUtil.playSound(153);
				openLevel();
				break;
			}
			// A tap at or below the panel's top edge (headerTop, recorded by drawTitle) fades the
			// line out. After the fade drawTitle sets state 1 and tick shows the next label, so
			// tapping the panel steps through the labels. A tap above it hides the caption at
			// once.
			if (y > headerTop) {
				stateStart = frameCounter;
				state = 4; // hiding
				break;
			}
			state = 0;
			break;			
		}	
	}

	/**
	 * Clears the gesture and caption state, sets BattleScreen to return to this view, and switches
	 * to it with currentLevel.
	 */
	protected void openLevel() {
		phase = 0;
		state = 0;
		BattleScreen screen = BattleScreen.instance;
		screen.backScreen = this;
		screen.start(currentLevel);
		GameMain.instance.switchScreen(BattleScreen.instance);		
	}
	
	/**
	 * Puts the level title in the subtitle and hands the labels to tick, which shows them one at a
	 * time. Setting state 1 and phase 1 starts that process. textStart is pushed 1000 frames back
	 * so that the first line resets it.
	 */
	protected void showLevelName() {
		LevelData section = currentLevel;
		String[] textLines = section.labels;
		String message = section.title;
		// Both labels are created on first use and then reused.
		if (titleText == null) {
			this.font = UiTheme.titleFont;
			titleText = this.font.createLabel();
			subtitleText = Font.get(1).createLabel();
		}
		int color = 0xFFFF00FF;
		titleColor = color;
		subtitleText.setText(message, 0);
		panelSprite = GameUtil.getIcon(3);
		this.textLines = textLines;
		textIndex = 0;
		state = 1;
		textStart = frameCounter - 1000;
		phase = 1;
	}
	
	public final void loadSprites() {
		// Cache background.
		if (sprites == null) {
			int count = spriteIds.length;
			sprites = new Image[count];
			for (int i = 0; i < count; i++) {
				Image sprite = GameUtil.loadImage(spriteIds[i]);
				totalWidth += sprite.getWidth();
				totalHeight = sprite.getHeight();
				sprites[i] = sprite;
			}
		}
	}
	
	protected void initResources() {
		loadSprites();
		finishedSprite = GameUtil.getIcon(7);
		nodeSprite = GameUtil.getIcon(8);
		currentNodeSprite = GameUtil.getIcon(9);
		backIcon = GameUtil.getIcon(1);
		playButton = GameUtil.getIcon(17);		
		idleAnim = (Motion) Resource.get(64);
		selectAnim = (Motion) Resource.get(65);
		// levelIds must already have been filled by load when this runs.
		nodeOffsets = new int[levelIds.length];
		for (int i = 0; i < nodeOffsets.length; i++) {
			nodeOffsets[i] = GameUtil.random(0, 20);
		}
		layout();
		scrollX = 0;
		// Start at the bottom of the background; onEnter repeats this on every entry.
		scrollY = maxScrollY;
	}
	
	/**
	 * Recomputes sizes that depend on the screen and rebuilds the three touch zones, each button
	 * zone being its icon plus 16 px.
	 */
	private void layout() {
		screenWidth = App.width;
		screenHeight = App.height;
		touchWidth = screenWidth;
		touchHeight = screenHeight;
		scrollStart = 0;
		// Scroll range is whatever the background exceeds the screen by; for example, a 4096 px
		// wide background on a 1280 px screen gives 2816.
		maxScrollX = Math.max(0, totalWidth - screenWidth);
		maxScrollY = Math.max(0, totalHeight - screenHeight);
		touchZones.clear();
		int zoneWidth = backIcon.getWidth() + 16;
		int zoneHeight = backIcon.getHeight() + 16;
		// Top left button
		touchZones.addRect(1, 0, 0, zoneWidth, zoneHeight);
		zoneWidth = playButton.getWidth() + 16;
		zoneHeight = playButton.getHeight() + 16;
		// Play, top right
		touchZones.addRect(2, screenWidth - zoneWidth, 0, zoneWidth, zoneHeight);
		// Drag area
		touchZones.addRect(3, 0, 0, screenWidth, screenHeight);
	}
	
	@Override
	public void onSizeChanged(int width, int height) {
		App.prefs.apply();
		layout();
	}

	@Override
	public void onEnter() {
		// screenWidth is zero only until layout has run, so it marks the first entry.
		if (screenWidth == 0) {
			initResources();
		}
		phase = 0;
		state = 0;
		selected = -1;
		scrollY = maxScrollY;
		// Scroll to unlocked area
		scrollLimit = maxScrollX;
		if (unlockedCount < levelIds.length) {
			scrollLimit = GameUtil.clamp(posX[unlockedCount], 0, maxScrollX);
			scrollX = GameUtil.clamp(posX[unlockedCount] - screenWidth / 2, 0, maxScrollX);
		}		
	}

	@Override
	public void tick() {
		frameCounter++;
		switch (phase) {
		case 1: // level text shown
			if (state == 1) {
				// Display the next line.
				if (textIndex >= textLines.length) {
					state = 0; // done
					alpha = 0;
				}
				else {
					// Lines wrap to the panel width, capped at the screen width, minus 60 px.
					int maxWidth = panelSprite.getWidth();
					maxWidth = Math.min(screenWidth, maxWidth);
					String line = textLines[textIndex];
					int lineWidth = maxWidth - 60;
					line = font.wrap(lineWidth, line);
					titleText.setText(line, 0x10);
					stateStart = frameCounter;
					state = 3; // fading in
					textIndex++; // next line
					if (frameCounter - textStart > 50) {
						textStart = frameCounter;
					}				
				}
			}			
			if (state == 0)
				phase = 0; // idle
			break;			
		case 0: // idle
			break;			
		}
		// Apply scroll momentum and let it decay.
		scrollX = GameUtil.clamp(scrollX - (scrollVelocity >> 16), 0, scrollLimit);
		scrollVelocity += GameUtil.clamp(-scrollVelocity, -128 * 1024, 128 * 1024);		
	}

	@Override
	public void draw() {
		// Draw background.
		int scrollX = this.scrollX;
		int scrollY = this.scrollY;
		int screenWidth = this.screenWidth;
		// Tile indices assume each background tile is 2048 px wide, and only tiles overlapping the
		// visible span are drawn; scrollX 3000 on a 1280 px screen draws tiles 1 and 2.
		int firstSprite = Math.max(0, scrollX / 2048);
		int lastSprite = Math.min(sprites.length - 1, (scrollX + screenWidth) / 2048);
		for (int spriteIndex = firstSprite; spriteIndex <= lastSprite; spriteIndex++)
		{
			Image sprite = sprites[spriteIndex];
			sprite.setColor(0xFFFFFFFF);
			sprite.draw(
				spriteIndex * 2048 - scrollX,
				-scrollY, 0);
		}
		// Draw the level nodes.
		for (int index = 0, ln = levelIds.length; index < ln; index++)
		{
			int x = posX[index];
			int y = posY[index];
			// Finished nodes use finishedSprite, the current node uses currentNodeSprite, and
			// locked nodes use nodeSprite.
			boolean current = index == selected;
			Image sprite = nodeSprite;
			if (index < unlockedCount) sprite = finishedSprite;
			else if (index == unlockedCount) sprite = currentNodeSprite;
			// The selected node is scaled by the selectAnim point, finished and current nodes are
			// shifted by double the idleAnim point, and locked nodes are drawn still.
			if (current) {
				int frameIndex = frameCounter % selectAnim.getFrameCount();
				int[] point = selectAnim.getPoint(frameIndex);
				selectPoint.setScale(point[0], point[1]);
				sprite.draw(x - scrollX, y - scrollY, 0x30, selectPoint);
			}
			else // idle motion
			if (sprite != nodeSprite) {
				int frameIndex = (frameCounter + nodeOffsets[index]) % idleAnim.getFrameCount();
				int[] point = idleAnim.getPoint(frameIndex);
				int px = point[0] * 2;
				int py = point[1] * 2;
				nodeTransform.setTranslation(px, py);
				sprite.draw(x - scrollX, y - scrollY, 0x30, nodeTransform);
			}
			else {
				sprite.draw(x - scrollX, y - scrollY, 0x30);
			}
		}
		// Draw buttons.
		backIcon.draw(8, 8, 5);
		// The play button shows only while a playable node is selected.
		if (selected >= 0 && selected <= unlockedCount) {
			playButton.draw(screenWidth - 8, 8, 6);
		}
		if (state != 0)
			drawTitle();
	}

	/**
	 * Draws the caption panel and drives its fade: state 3 fades in over 8 frames and then turns
	 * static, state 2 turns to hiding after 1000000 frames, and state 4 fades out over 8 frames
	 * and then returns to state 1 so that tick shows the next line. alpha is zeroed first and then
	 * set to the alpha actually applied, which ScoreTable reads.
	 */
	protected void drawTitle() {
		int alphaValue = 0xFF;
		boolean overlay = true;
		var sprite = this.panelSprite;
		var w = sprite.getWidth();
		var h = sprite.getHeight();
		alpha = 0;
		// Select fade in, out or static drawing.
		int elapsed = frameCounter - stateStart;
		switch (state) {
		case 1: return; // none
		case 3: // fading in
			int fadeTime = 8;
			alphaValue = GameUtil.interpolate(0, 0xFF, elapsed, fadeTime);
			if (elapsed >= fadeTime) {
				stateStart = frameCounter;
				state = 2; // static
			}
			break;
		case 2: // static
			int hintTime = 1000000;
			if (elapsed >= hintTime) {
				stateStart = frameCounter;
				state = 4; // hiding
			}		
			break;					
		case 4: // hiding
			fadeTime = 8;
			// -1 >>> 24 equals 0xFF, so this fades from fully opaque to clear.
			alphaValue = GameUtil.interpolate(-1 >>> 24, 0, elapsed, fadeTime);
			if (elapsed >= fadeTime) {
				stateStart = frameCounter;
				state = 1; // none
				return;
			}
			break;
		}
		alpha = alphaValue;
		// The subtitle is shown only with the first line (textIndex becomes 1 once tick has shown
		// it) and only while titleColor is nonzero.
		overlay =  titleColor != 0 && textIndex == 1;
		int titleH = titleText.getHeight();
		int subH = overlay ? subtitleText.getHeight() : 0;
		int margin = subH / 4;
		// The panel is at least as tall as its sprite, and margin is a quarter of the subtitle
		// height: with titleH 40 and subH 32, margin is 8 and the content needs 96 px.
		int totalH = Math.max(titleH + subH + margin * 3, h);
		int centerX = screenWidth / 2;
		int baseY = screenHeight - 10 - totalH / 2;
		// Title border
		int scaleV = (totalH << 16) / h;
		int scaleH = Math.min(
			(screenWidth << 16) / w,
			0x10000);
		panelTransform.setScale(scaleH, scaleV);
		sprite.setColor(ColorUtil.fromAlpha(alphaValue));
		sprite.draw(centerX, baseY, 0x30, panelTransform);
		// Title
		int centerY = baseY - titleH / 2;
		// Caption
		if (overlay) {
			centerY = baseY - totalH / 2 + margin;
			int color = alphaValue << 24 | titleColor & 0xFFFFFF;
			subtitleText.setColor(ColorUtil.premultiply(color, 0));
			subtitleText.draw(centerX, centerY, 0x14);
			centerY += subH + margin;
		}
		titleText.setColor(alphaValue << 24);
		titleText.draw(centerX, centerY, 0x14);
		// Top edge of the panel, used by onPointerUp to tell taps on the panel apart and by
		// ScoreTable to place the percentage.
		headerTop = baseY - totalH / 2;
	}
}
