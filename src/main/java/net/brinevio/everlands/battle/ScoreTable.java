/*
 * Level map with per-level best scores. load reads the background ids and node records, scales
 * node positions onto the map and allocates one score slot per node. onLevelFinished unlocks the
 * next node and keeps the best completion percentage, save and restore persist the progress, and
 * the draw overrides add the total score and the selected level's percentage.
 */
package net.brinevio.everlands.battle;

import mojo.ColorUtil;
import mojo.Font;
import mojo.Label;
import mojo.ResourceReader;
import mojo.TextBuffer;
import mojo.TextFormat;

public final class ScoreTable extends LevelView {
	public static ScoreTable instance;
	
	private short[] levelScores;
	private Label scoreText;
	private Label percentText;
	
	@Override
	public void load(ResourceReader stream) {
		readHeader(stream);
		int count = stream.readInt();
		posX = new short[count];
		posY = new short[count];
		levelIds = new short[count];
		for (int i = 0; i < count; i++) {
			// Scale stored node positions onto the map.
			int x = stream.readInt();
			// Stored points use a 1920 by 480 space with y flipped; x scales to 4096 and y to
			// 1024. Stored (960, 120) first gives y 360, then x 2048 and y 1024 - 768 = 256.
			int y = 480 - stream.readInt();
			x = x * 4096 / 1920;
			y = 1024 - (y * 1024 / 480);
			posX[i] = (short) x;
			posY[i] = (short) y;
			levelIds[i] = (short) stream.readInt();
		}
		levelScores = new short[count];
	}	

	@Override
	protected void initResources() {
		super.initResources();
		scoreText = Font.get(4).createLabel();
		scoreText.setColor(0xFFFFFFFF);
		showTotal(totalScore());
		percentText = Font.get(2).createLabel();
		showPercent(0);
	}

	private void showTotal(int score) {
		TextBuffer buffer = GameUtil.textBuffer;
		buffer.clear();
		buffer.append("Score Points");
		buffer.append('\n');
		TextFormat.appendInt(buffer, score);
		scoreText.setText(buffer, 16);
	}

	private void showPercent(int score) {
		TextBuffer buffer = GameUtil.textBuffer;
		buffer.clear();
		TextFormat.appendInt(buffer, score);
		buffer.append('%');
		percentText.setText(buffer, 0);
	}
	
	@Override
	public void onTick(int time) { }

	public void onLevelFinished(LevelData level) {
		if (level == currentLevel) {
			// Finishing node n unlocks node n+1, and max stops a replay of an earlier node from
			// lowering progress.
			unlockedCount = Math.max(unlockedCount, selected + 1);
			BattleScreen screen = BattleScreen.instance;
			// Percentage of populated units, 0-100. unitTotal must not be zero.
			int ratio = screen.unitsCounted * 100 / screen.unitTotal;
			// Only an improvement replaces the stored best and refreshes the total label.
			if (ratio > levelScores[selected]) {
				levelScores[selected] = (short) ratio;
				showTotal(totalScore());
			}
			// The total is submitted after every finish of the current level, improved or not.
			ProfileManager.instance.submitScore(0, totalScore());
		}
	}

	/**
	 * Weights each score by 10 times its position and stops at the first zero, ignoring later
	 * entries: scores 80, 60, 0, 90 give 800 + 1200 = 2000.
	 */
	private int totalScore() {
		int score = 0;
		for (int i = 0; i < levelScores.length; i++) {
			if (levelScores[i] == 0)
				break;
			score += levelScores[i] * 10 * (i + 1);
		}
		return score;
	}

	/**
	 * restore reads this back as one byte of unlockedCount, then a short count and the scores.
	 */
	public void save(DataStream stream) {
		stream.writeByte(unlockedCount);
		stream.writeShorts(levelScores);
	}

	public void resetProgress() {
		unlockedCount = 0;
		for (int i = 0; i < levelScores.length; i++)
			levelScores[i] = 0;
	}

	public void restore(int saveVersion, DataStream stream) {
		// Clamped so that no stored value can exceed the number of nodes.
		unlockedCount = GameUtil.clamp(stream.readByte(), 0, levelScores.length);
		// Saves of version 1 or older carry no scores, so each unlocked level is given 50.
		if (saveVersion <= 1) {
			for (int i = 0; i < unlockedCount; i++)
				levelScores[i] = 50;
		}
		else {
			int fileScoreCount = stream.readShort();
			int scoreCount = levelScores.length;
			// Reads only as many scores as fit and skips the rest at two bytes each; a file with
			// 12 scores and 10 slots skips 4 bytes. Slots beyond a shorter file keep their old
			// values.
			int n = Math.min(scoreCount, fileScoreCount);
			stream.readShorts(levelScores, 0, n);
			stream.skip((fileScoreCount - n) * 2); //short
		}
	}

	@Override
	protected void showLevelName() {
		super.showLevelName();
		showPercent(levelScores[selected]);
	}
	
	@Override
	public void draw() {
		super.draw();
		scoreText.draw(GameMain.width / 2, 8, 20);
	}	

	@Override
	protected void drawTitle() {
		super.drawTitle();
		// The percentage shows only with the first caption line and above 50, fading with the
		// alpha that drawTitle just set.
		if (textIndex == 1 && levelScores[selected] > 50) {
			int color = ColorUtil.fromAlpha(alpha);
			percentText.setColor(color);
			percentText.draw(GameMain.width / 2, headerTop, 24);
		}
	}
}
