// Stands in for the absent mojo engine: reads the text data format (see /assets files): whitespace-separated
// tokens, "quoted strings" with \" \n \\ escapes, # comments to end of line. Numbers may be 0x hex.
package mojo;

public class DataReader {
	private final String text;
	private int pos;

	DataReader(String text) {
		this.text = text;
	}

	// Skips blanks and comments; true while a token is left.
	boolean more() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '#') {
				while (pos < text.length() && text.charAt(pos) != '\n')
					pos++;
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else {
				return true;
			}
		}
		return false;
	}

	private String next() {
		if (!more())
			throw new IllegalStateException("data ends early");
		StringBuilder b = new StringBuilder();
		if (text.charAt(pos) == '"') {
			for (pos++; text.charAt(pos) != '"'; pos++) {
				char c = text.charAt(pos);
				if (c == '\\')
					c = (c = text.charAt(++pos)) == 'n' ? '\n' : c;
				b.append(c);
			}
			pos++;
		} else {
			while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)))
				b.append(text.charAt(pos++));
		}
		return b.toString();
	}

	public int readInt() {
		String t = next();
		return t.startsWith("0x") ? Integer.parseUnsignedInt(t.substring(2), 16) : Integer.parseInt(t);
	}

	public short readShort() {
		return (short) readInt();
	}

	public byte readByte() {
		return (byte) readInt();
	}

	public boolean readBoolean() {
		String t = next();
		return t.equals("true") || t.equals("1");
	}

	public String readString() {
		return next();
	}

	// Each array is its count, then its items.
	public String[] readStringArray() {
		String[] a = new String[readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = readString();
		return a;
	}

	public short[] readShortArray() {
		short[] a = new short[readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = readShort();
		return a;
	}

	public short[] readShorts() {
		return readShortArray();
	}

	public byte[] readByteArray() {
		byte[] a = new byte[readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = readByte();
		return a;
	}

	// An id of an object defined earlier in the file; an unknown id (e.g. -1) gives null.
	public GameObject readObject() {
		return GameObject.get(readInt());
	}
}
