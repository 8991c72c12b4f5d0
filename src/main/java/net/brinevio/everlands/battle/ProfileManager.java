package net.brinevio.everlands.battle;

/**
 * The player's profile: a name and, per board, a local top ten. Saved in slot 3.
 */
public final class ProfileManager {
	static ProfileManager instance;
	final String name;
	// Scores of each board, highest first, at most ten. Board 0 is the story map.
	final int[][] tops = new int[1][0];

	ProfileManager(String name) {
		this.name = name;
		instance = this;
	}

	/**
	 * Per board a count byte, then the scores. Without a record (null) the lists stay empty.
	 */
	void load(DataStream stream) {
		if (stream != null) {
			for (int b = 0; b < tops.length; b++) {
				int[] top = new int[stream.readByte()];
				for (int i = 0; i < top.length; i++)
					top[i] = stream.readInt();
				tops[b] = top;
			}
		}
	}

	void save(DataStream stream) {
		for (int[] top : tops) {
			stream.writeByte(top.length);
			for (int score : top)
				stream.writeInt(score);
		}
	}

	// A score goes in at its rank; one already listed is not listed twice.
	void submitScore(int board, int score) {
		int[] top = tops[board];
		int i = 0;
		while (i < top.length && top[i] > score)
			i++;
		if (i == 10 || i < top.length && top[i] == score)
			return;
		int[] next = new int[Math.min(10, top.length + 1)];
		System.arraycopy(top, 0, next, 0, i);
		next[i] = score;
		System.arraycopy(top, i, next, i + 1, next.length - i - 1);
		tops[board] = next;
	}
}
