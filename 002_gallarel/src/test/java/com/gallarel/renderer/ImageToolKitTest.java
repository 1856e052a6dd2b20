package com.gallarel.renderer;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageToolKitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BufferedImage redImage(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, 0xFFFF0000);
		return img;
	}

	@Test
	public void jpegWithDpiReadsBackAtSizeAndCarriesDensity() throws Exception {
		File f = new File(tmp.getRoot(), "page.jpg");
		// the export hands in the page with its crop margins cut off as a subimage
		BufferedImage cropped = redImage(50, 40).getSubimage(5, 5, 40, 30);
		ImageToolKit.saveJPEGImage(cropped, f.getPath(), 0.9f, 300, 150);

		ImageInputStream in = ImageIO.createImageInputStream(f);
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		BufferedImage back = reader.read(0);
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
		assertTrue("red stays red", ((back.getRGB(20, 15) >> 16) & 0xFF) > 200);

		IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
		IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
		assertEquals("1", jfif.getAttribute("resUnits"));
		assertEquals("300", jfif.getAttribute("Xdensity"));
		assertEquals("150", jfif.getAttribute("Ydensity"));
		in.close();
	}

	@Test
	public void plainJpegFlattensAlphaAndKeepsSize() throws Exception {
		File f = new File(tmp.getRoot(), "plain.jpg");
		ImageToolKit.saveJPEGImage(redImage(17, 9), f.getPath(), 0.5f);
		BufferedImage back = ImageIO.read(f);
		assertEquals(17, back.getWidth());
		assertEquals(9, back.getHeight());
		assertEquals(3, back.getColorModel().getNumComponents());
	}
}
