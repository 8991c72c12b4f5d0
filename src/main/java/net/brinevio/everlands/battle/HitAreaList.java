/*
 * Keeps an ordered list of rectangles in one flat int array and maps a point to the id of the
 * first rectangle containing it. add and addRect append entries, addFirst inserts at the front,
 * updateRect changes an entry in place, and remove drops an entry and shifts the later ones down
 * so their order is kept. Lookups by id use the first entry with that id.
 */
package net.brinevio.everlands.battle;

import mojo.Platform;

// Each entry takes five ints: id, x, y, width, height.
public final class HitAreaList {

	private int count;
	private int[] entries;

	public HitAreaList(int unused) {
		// 80 ints hold 16 entries. The constructor argument is not read and the array never grows,
		// so count must stay at most 16.
		entries = new int[80];
	}

	public final void clear() {
		// Only the count is reset; old values stay and are overwritten by later adds.
		count = 0;
	}

	public final void add(int id) {
		// A zero-size rectangle can never satisfy x < left + 0, so hitTest never returns this id.
		setEntry(count, id, 0, 0, 0, 0);
		count++;
	}

	public final void addRect(int id, int x, int y, int w, int h) {
		setEntry(count, id, x, y, w, h);
		count++;
	}

	public final void addFirst(int x, int y, int z, int w, int h) {
		// All current entries shift one slot up before slot 0 is written.
		moveEntries(0, 1, count);
		setEntry(0, 6, 0, 0x50, w, h);
		count++;
	}

	public final void updateRect(int id, int x, int y, int w, int h) {
		int index = indexOf(id);
		if (index != -1) {
			setEntry(index, id, x, y, w, h);
		}
	}

	public final void remove(int id) {
		int index = indexOf(id);
		if (index != -1) {
			// Example: with count 4, removing index 1 sets count to 3 and moves the 2 entries at
			// indices 2..3 down to 1..2.
			count--;
			moveEntries(index + 1, index, count - index);
		}
	}

	public final int hitTest(int x, int y) {
		for (int i = 0; i < count; i++) {
			// Skips the id at i * 5 to reach x, y, width and height.
			int offset = i * 5 + 1;
			int left = entries[offset++];
			int top = entries[offset++];
			int w = entries[offset++];
			int h = entries[offset++];
			// Right and bottom edges are excluded: left 10 with width 20 matches x from 10 to 29.
			boolean hit = (x >= left && x < left + w && y >= top && y < top + h);
			if (hit) {
				return entries[i * 5];
			}
		}
		return -1;
	}

	private int indexOf(int id) {
		int offset = 0;
		for (int i = 0; i < count; i++) {
			if (entries[offset] == id) {
				return i;
			}
			offset += 5;
		}
		return -1;
	}

	private void moveEntries(int from, int to, int num) {
		if (num != 0 && from != to) {
			Platform.arrayCopy(entries, from * 5, entries, to * 5, num * 5);
		}
	}

	private void setEntry(int index, int id, int x, int y, int w, int h) {
		int offset = index * 5;
		entries[offset++] = id;
		entries[offset++] = x;
		entries[offset++] = y;
		entries[offset++] = w;
		entries[offset++] = h;
	}
}
