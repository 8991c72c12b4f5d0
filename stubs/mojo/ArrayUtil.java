// Stands in for the absent mojo engine.
package mojo;

public final class ArrayUtil {
	public static void copy(Object src, int srcPos, Object dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}
}
