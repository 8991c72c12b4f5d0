/*
 * Abstract byte source: subclasses supply size, name, rewind and the two read primitives,
 * readBytes fills a fresh array of size() bytes from offset zero, and write passes a whole buffer
 * to readRange.
 */
package net.brinevio.everlands.battle;

public abstract class ByteSource {
	public abstract int size();

	public abstract void rewind();

	public final byte[] readBytes() {
		byte[] bs = new byte[size()];
		readInto(bs, 0);
		return bs;
	}

	public abstract String name();
	
	public abstract void readInto(byte[] buf, int off);

	public abstract void readRange(byte[] buf, int off, int len);
	
	public final void write(byte[] buf) {
		readRange(buf, 0, buf.length);
	}
}
