/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.image;

import java.io.IOException;
import java.nio.file.Files;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTUtils;
import quicktime.util.RawEncodedImage;

/**
 * Holds the encoded data of one image file or block of bytes.
 */
public class GraphicsImporter {
	private final byte[] data;

	public GraphicsImporter(QTFile file) {
		this(read(file));
	}

	public GraphicsImporter(DataRef ref) {
		this(ref.getData());
	}

	private GraphicsImporter(byte[] data) {
		this.data = data;
	}

	private static byte[] read(QTFile file) {
		if (!file.isFile()) {
			throw new QTException(-43, "File not found: " + file);
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new QTException(-36, "Could not read " + file + ": " + e.getMessage());
		}
	}

	/**
	 * The data format read from the data's signature: 'png ', 'jpeg', or 0.
	 */
	public ImageDescription getImageDescription() {
		int format = 0;
		if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			format = QTUtils.toOSType("png ");
		} else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			format = QTUtils.toOSType("jpeg");
		}
		return new ImageDescription(format);
	}

	public int getDataSize() {
		return data.length;
	}

	/**
	 * Copies size bytes of the data, from offset on, to the start of image.
	 */
	public void readData(RawEncodedImage image, int offset, int size) {
		image.copyFromArray(0, data, offset, size);
	}
}
