/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.util;

/**
 * The encoded data of an image.
 */
public class RawEncodedImage {
	final byte[] bytes;

	/**
	 * @param clear not used: the new buffer is always zeroed
	 */
	public RawEncodedImage(int size, boolean clear) {
		bytes = new byte[size];
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	/**
	 * Copies data into the buffer at offset.
	 */
	public void copyFromArray(int offset, byte[] data, int dataOffset, int length) {
		System.arraycopy(data, dataOffset, bytes, offset, length);
	}
}
