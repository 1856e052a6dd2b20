/*
 * Exercises ImageToolKit in four ways: saving JPEGs with and without a resolution, copying palette
 * images with downscaling, and fitting an image into a view. Each file test writes into a
 * temporary folder and reads the result back with ImageIO. It then checks size and colours, and
 * for the resolution case the JFIF density fields.
 */
package com.gallarel.renderer;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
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

	/**
	 * Every pixel is opaque red in an ARGB image, so the plain JPEG test can check that the alpha
	 * channel is dropped.
	 */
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
		// Quality 0.9, then horizontal and vertical densities of 300 and 150, as the JFIF checks
		// below confirm.
		ImageToolKit.saveJPEGImage(cropped, f.getPath(), 0.9f, 300, 150);

		ImageInputStream in = ImageIO.createImageInputStream(f);
		// A reader is used instead of ImageIO.read so the same reader can return the image
		// metadata.
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		BufferedImage back = reader.read(0);
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
		// The threshold of 200 on the red channel allows for JPEG loss.
		assertTrue("red stays red", ((back.getRGB(20, 15) >> 16) & 0xFF) > 200);

		IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
		IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
		// A JFIF resUnits value of 1 means the densities are dots per inch.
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
		// Three components means no alpha survives in the JPEG.
		assertEquals(3, back.getColorModel().getNumComponents());
	}

	@Test
	public void aPalettePictureComesInWithItsOwnColours() throws Exception {
		// 2, 16 and 256 colours, the first two packed (TYPE_BYTE_BINARY); over 900 pixels wide,
		// so the copy made when a photo is added is scaled down
		String[][] pictures = { { "two.png", "1" }, { "sixteen.gif", "4" }, { "many.gif", "8" } };
		for (String[] picture : pictures) {
			int bits = Integer.parseInt(picture[1]);
			// A palette has 1 << bits entries: 2, 16 or 256.
			byte[] r = new byte[1 << bits], g = new byte[1 << bits], b = new byte[1 << bits];
			for (int i = 0; i < r.length; i++) {
				// Red ramps from 0 at entry 0 to 255 at the last entry while green and blue stay
				// 0x80, so the two ends are 0x008080 and 0xFF8080.
				r[i] = (byte) (i * 255 / (r.length - 1));
				g[i] = (byte) 0x80;
				b[i] = (byte) 0x80;
			}
			IndexColorModel palette = new IndexColorModel(bits, r.length, r, g, b);
			// TYPE_BYTE_BINARY takes only 1, 2 or 4 bits per pixel, so the 256-colour case uses
			// TYPE_BYTE_INDEXED.
			BufferedImage image = new BufferedImage(1000, 100, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, palette);
			for (int x = 0; x < 1000; x++)
				for (int y = 0; y < 100; y++)
					image.setRGB(x, y, palette.getRGB(x < 500 ? 0 : r.length - 1));
			File source = new File(tmp.getRoot(), picture[0]);
			// The last three characters of the name, png or gif, serve as the ImageIO format name.
			ImageIO.write(image, picture[0].substring(picture[0].length() - 3), source);

			// The returned name is read back from inside the temporary folder.
			String copy = ImageToolKit.copyImage(source.getPath(), new File(tmp.getRoot(), "copy" + bits).getPath());

			BufferedImage back = ImageIO.read(new File(tmp.getRoot(), copy));
			// A width of 1000 is scaled down to 900.
			assertEquals(picture[0], 900, back.getWidth());
			// x = 100 and x = 800 map to the two halves of the 1000-pixel source, well away from
			// the colour boundary at x = 450 in the copy.
			assertEquals(picture[0], 0x008080, back.getRGB(100, 45) & 0xFFFFFF);
			assertEquals(picture[0], 0xFF8080, back.getRGB(800, 45) & 0xFFFFFF);
		}
	}

	/**
	 * The view's spare space is split evenly: (400 - 100) / 2 = 150 and (200 - 100) / 2 = 50.
	 */
	@Test
	public void aSmallImageIsCentredWholeInTheView() {
		// 400x200 view, 100x100 image: the whole image, centred, not a crop of it
		assertEquals(new Rectangle(150, 50, 100, 100), ImageToolKit.getBestFit(new Rectangle(0, 0, 400, 200), new Dimension(100, 100)));
	}
}
