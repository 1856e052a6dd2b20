/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.util;

import java.nio.charset.StandardCharsets;

public final class QTUtils {
	private QTUtils() {
	}

	/**
	 * Asks the framework to free memory; the stand-in holds nothing to free.
	 */
	public static void reclaimMemory() {
	}

	/**
	 * A four-character code as the int QuickTime uses (big-endian).
	 */
	public static int toOSType(String code) {
		byte[] b = code.getBytes(StandardCharsets.ISO_8859_1);
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
	}

	public static String fromOSType(int type) {
		byte[] b = { (byte) (type >>> 24), (byte) (type >>> 16), (byte) (type >>> 8), (byte) type };
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
