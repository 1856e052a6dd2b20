/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.image;

/**
 * A track's placement; the stand-in keeps the translation.
 */
public class Matrix {
	private float tx;
	private float ty;

	public Matrix() {
	}

	public Matrix(Matrix other) {
		tx = other.tx;
		ty = other.ty;
	}

	public void translate(float dx, float dy) {
		tx += dx;
		ty += dy;
	}
}
