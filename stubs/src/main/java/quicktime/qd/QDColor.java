/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.qd;

public final class QDColor {
	public static final QDColor black = new QDColor(0f, 0f, 0f);
	public static final QDColor white = new QDColor(1f, 1f, 1f);

	private final float red;
	private final float green;
	private final float blue;

	public QDColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
