/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.util;

/**
 * A block of bytes.
 */
public class QTPointer {
	private final byte[] bytes;

	public QTPointer(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public byte[] getBytes() {
		return bytes.clone();
	}
}
