package net.brinevio.everlands.battle;

/**
 * 16.16 fixed-point affine transform: x' = a*x + c*y + tx, y' = b*x + d*y + ty. A new matrix is the
 * identity.
 */
public final class Matrix {
	private int a = 0x10000;
	private int b;
	private int c;
	private int d = 0x10000;
	private int tx;
	private int ty;
	// y of the last transformX call.
	public int lastY;

	public void setTranslation(int x, int y) {
		tx = x;
		ty = y;
	}

	public void setRotationScale(int cos, int sin, int scaleX, int scaleY) {
		a = mul(cos, scaleX);
		b = mul(sin, scaleX);
		c = -mul(sin, scaleY);
		d = mul(cos, scaleY);
	}

	public void setScale(int scale) {
		setScale(scale, scale);
	}

	public void setScale(int scaleX, int scaleY) {
		a = scaleX;
		b = 0;
		c = 0;
		d = scaleY;
	}

	// Sets this to first applying n, then m. Either may be this matrix.
	public void multiply(Matrix m, Matrix n) {
		int na = mul(m.a, n.a) + mul(m.c, n.b);
		int nb = mul(m.b, n.a) + mul(m.d, n.b);
		int nc = mul(m.a, n.c) + mul(m.c, n.d);
		int nd = mul(m.b, n.c) + mul(m.d, n.d);
		int nx = mul(m.a, n.tx) + mul(m.c, n.ty) + m.tx;
		ty = mul(m.b, n.tx) + mul(m.d, n.ty) + m.ty;
		tx = nx;
		a = na;
		b = nb;
		c = nc;
		d = nd;
	}

	// Moves the origin by (dx, dy) in local coordinates.
	public void translate(int dx, int dy) {
		tx += mul(a, dx) + mul(c, dy);
		ty += mul(b, dx) + mul(d, dy);
	}

	public int transformX(int x, int y) {
		lastY = mul(b, x) + mul(d, y) + ty;
		return mul(a, x) + mul(c, y) + tx;
	}

	private static int mul(int p, int q) {
		return (int) ((long) p * q >> 16);
	}
}
