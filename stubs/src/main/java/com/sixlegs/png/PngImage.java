/*
 * Stand-in for the Sixlegs PNG decoder (com.sixlegs.png), not served by Maven Central. Written
 * from what the project's code uses: reads a PNG with javax.imageio, applying the PngConfig's
 * subsampling and source region.
 */
package com.sixlegs.png;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class PngImage {
	private final PngConfig config;

	public PngImage() {
		this(new PngConfig.Builder().build());
	}

	public PngImage(PngConfig config) {
		this.config = config;
	}

	public BufferedImage read(File file) throws IOException {
		return read(new FileInputStream(file), true);
	}

	/**
	 * @param close whether to close the stream afterwards
	 */
	public BufferedImage read(InputStream in, boolean close) throws IOException {
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(in);
			try {
				Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("png");
				if (!readers.hasNext()) {
					throw new IOException("No PNG reader");
				}
				ImageReader reader = readers.next();
				try {
					reader.setInput(iis, true, true);
					ImageReadParam param = reader.getDefaultReadParam();
					param.setSourceSubsampling(config.xsub, config.ysub, config.xoff, config.yoff);
					if (config.sourceRegion != null) {
						param.setSourceRegion(config.sourceRegion);
					}
					return reader.read(0, param);
				} finally {
					reader.dispose();
				}
			} finally {
				iis.close();
			}
		} finally {
			if (close) {
				in.close();
			}
		}
	}
}
