/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime;

public class QTException extends RuntimeException {
	private final int errorCode;

	public QTException(int errorCode, String message) {
		super(message + " (error " + errorCode + ")");
		this.errorCode = errorCode;
	}

	public int errorCode() {
		return errorCode;
	}
}
