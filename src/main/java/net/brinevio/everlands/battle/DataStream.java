package net.brinevio.everlands.battle;

/**
 * Big-endian reader and writer over a byte array. Reading past the array throws.
 */
public final class DataStream {
	private byte[] data;
	private int start;
	private int pos;

	public DataStream(int capacity) {
		data = new byte[capacity];
	}

	public byte[] getBytes() {
		return data;
	}

	// len is not kept: the array's end is the limit.
	public void setData(byte[] bytes, int off, int len) {
		data = bytes;
		start = off;
		pos = off;
	}

	public void skip(int count) {
		pos += count;
	}

	public void rewind() {
		pos = start;
	}

	public int getPosition() {
		return pos;
	}

	public int readByte() {
		return data[pos++];
	}

	public int readShort() {
		return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF);
	}

	public int readInt() {
		return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF;
	}

	public void writeByte(int value) {
		data[pos++] = (byte) value;
	}

	public void writeShort(int value) {
		writeByte(value >> 8);
		writeByte(value);
	}

	public void writeInt(int value) {
		writeShort(value >> 16);
		writeShort(value);
	}

	// A short count, then the values.
	public void writeShorts(short[] values) {
		writeShort(values.length);
		for (short v : values) {
			writeShort(v);
		}
	}

	public void readShorts(short[] values, int off, int count) {
		for (int i = 0; i < count; i++) {
			values[off + i] = (short) readShort();
		}
	}
}
