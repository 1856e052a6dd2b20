/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies;

import quicktime.util.QTHandle;

/**
 * A block of settings; the stand-in keeps the bytes.
 */
public class AtomContainer {
	private final byte[] bytes;

	private AtomContainer(byte[] bytes) {
		this.bytes = bytes;
	}

	public static AtomContainer fromQTHandle(QTHandle handle) {
		return new AtomContainer(handle.getBytes());
	}
}
