/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.qd;

public final class QDDimension {
	private final float width;
	private final float height;

	public QDDimension(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return (int) width;
	}

	public int getHeight() {
		return (int) height;
	}

	public float getWidthF() {
		return width;
	}

	public float getHeightF() {
		return height;
	}
}
