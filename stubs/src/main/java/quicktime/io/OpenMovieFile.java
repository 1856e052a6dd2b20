/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.io;

import quicktime.QTException;

public final class OpenMovieFile {
	private final QTFile file;

	private OpenMovieFile(QTFile file) {
		this.file = file;
	}

	/**
	 * Opens an existing file for reading.
	 */
	public static OpenMovieFile asRead(QTFile file) {
		if (!file.isFile()) {
			throw new QTException(-43, "File not found: " + file);
		}
		return new OpenMovieFile(file);
	}

	public void close() {
	}
}
