/*
 * Reusable save buffer over one fixed byte array. A save calls prepareWrite, then the caller
 * writes, then store(slot) fills the 8-byte header with a 16-bit magic, a 16-bit used length and a
 * checksum of everything after the header. fetch reads a platform record back, sets status, and
 * returns the shared stream positioned just past the version byte, or null.
 */
package net.brinevio.everlands.battle;

import mojo.Platform;

public final class SaveData {
	private DataStream buffer;
	private byte[] bytes;

	public int status;

	public SaveData(int capacity) {
		buffer = new DataStream(capacity);
		bytes = buffer.getBytes();
	}

	public DataStream prepareWrite() {
		// Restarts at the beginning of the shared array, so the version byte 3 lands at offset 8,
		// right after the header.
		buffer.setData(bytes, 0, bytes.length);
		// Leave room for the header written by store().
		buffer.skip(8);
		int version = 3;
		buffer.writeByte(version);
		return buffer;
	}

	public void store(int slot) {
		int length = buffer.getPosition();
		int checksum = GameUtil.checksum(bytes, 8, length - 8);
		buffer.rewind();
		int magic = 0xFACE;
		buffer.writeShort(magic);
		buffer.writeShort(length);
		buffer.writeInt(checksum);
		// The whole array is written; the length in the header tells fetch how much of it is
		// meaningful.
		Platform.writeRecord(slot, bytes, 0, bytes.length);
	}

	public DataStream fetch(int slot) {
		boolean ok;
		// -1 means no record; 0 means a record was found that is either the slot 1 format or
		// failed the checks; otherwise it is the stored version byte.
		status = -1;
		var bytes = Platform.readRecord(slot);
		if (bytes != null)
		{
			status = 0;
			// Slot 1 also accepts data whose first byte is 1.
			if (slot == 1) {
				if (bytes.length >= 2) {
					buffer.setData(bytes, 0, bytes.length);
					int format = buffer.readByte();
					ok = format == 1;
				}
				else {
					ok = false;
				}
				if (ok)
					return buffer;
			}
			// Header: magic, length and checksum of the data after it.
			if (bytes.length >= 8) {
				buffer.setData(bytes, 0, bytes.length);
				int magic = buffer.readShort() & 0x0000FFFF;
				if (magic == 0xFACE)
				{
					int length = buffer.readShort() & 0x0000FFFF;
					// The recorded length must fit inside the record before the checksum is
					// recomputed over bytes 8 to length.
					if (bytes.length >= length)
					{
						int checksum = GameUtil.checksum(bytes, 8, length - 8);
						int storedChecksum = buffer.readInt();
						if (checksum == storedChecksum)
						{
							status = buffer.readByte() & 0x000000FF;
							return buffer;
						}
					}
				}
			}
		}
		return null;
	}
}
