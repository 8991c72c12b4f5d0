/*
 * Plays a loaded list of LevelData sections in order on the shared BattleScreen. load reads a
 * count and that many sections, startSequence starts section zero and pushes the battle screen,
 * and each next call starts the following section or switches to ModeMenu after the last one. The
 * constructor publishes itself as the static instance, and the section array is static, so it
 * always holds the most recently loaded list.
 */
package net.brinevio.everlands.battle;

import mojo.Resource;
import mojo.ResourceReader;

public final class LevelSequence extends Resource {
	static LevelSequence instance;
	
	private static LevelData[] sections;
	private int sectionIndex;
	
	public LevelSequence() {
		instance = this;
	}
	
	@Override
	public void load(ResourceReader stream) {
		int sectionCount = stream.readInt();
		sections = new LevelData[sectionCount];
		for (int i = 0; i < sectionCount; i++) {
			LevelData section = (LevelData) stream.readObject();
			// Cleared while reading so that only the final section, set after the loop, keeps the
			// flag.
			section.isLast = false;
			sections[i] = section;
		}
		// Mark the final section.
		sections[sectionCount - 1].isLast = true;
	}
	
	public void startSequence() {
		sectionIndex = 0;
		LevelData section = sections[sectionIndex];
		BattleScreen.instance.start(section);
		GameMain.instance.pushScreen(BattleScreen.instance);
	}

	public void next() {
		sectionIndex++;
		if (sectionIndex < sections.length) {
			LevelData section = sections[sectionIndex];
			BattleScreen.instance.start(section);
		}
		else {
			GameMain.instance.switchScreen(ModeMenu.instance);
		}
	}

	public boolean hasNext() {
		return sectionIndex + 1 < sections.length;
	}	
}
