/*
 * Tests ImageEffects through its two entry points. The instance applyEffect(ImageObject, code,
 * strength) replaces the object's current image and may clear its JPEG flag. The static
 * applyEffect(image, code) and applyEffect(image, code, strength) return the result. The cases
 * cover pixel moves, colour inversion, sepia, slider strength and grey, 16-bit grey and
 * custom-type inputs. An unknown code returns its input itself.
 */
package com.gallarel.model.image;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

import org.junit.Test;

import com.gallarel.model.ImageObject;

public class ImageEffectsTest {

	/**
	 * Two pixels of different colour make a left-right swap visible.
	 */
	private static BufferedImage twoPixels() {
		// red on the left, blue on the right
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xFF0000);
		img.setRGB(1, 0, 0x0000FF);
		return img;
	}

	/**
	 * Masking off the alpha byte lets the asserts compare plain RGB values.
	 */
	private static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void effectsDialogReplacesThePhotoOfTheObject() {
		// the photo effects dialog applies its choice to the selected ImageObject
		ImageObject photo = new ImageObject(null);
		photo.setCurrentImage(twoPixels());
		// The flag starts true so the test can see which effect clears it.
		photo.isJPG = true;
		ImageEffects effects = new ImageEffects();

		effects.applyEffect(photo, 12, 0); // mirror
		assertEquals(0x0000FF, rgb(photo.getCurrentImage(), 0, 0));
		assertEquals(0xFF0000, rgb(photo.getCurrentImage(), 1, 0));
		assertTrue("only feather clears the JPEG flag", photo.isJPG);

		BufferedImage before = photo.getCurrentImage();
		effects.applyEffect(photo, 99, 0); // no such effect
		// An unknown code leaves the very same image object in place, not a copy.
		assertSame(before, photo.getCurrentImage());

		effects.applyEffect(photo, 14, 0); // feather needs alpha: no longer a JPEG
		assertFalse(photo.isJPG);
	}

	@Test
	public void negativeInvertsEachColourBand() {
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, new Color(200, 10, 0).getRGB());
		// Each band becomes 255 minus itself: 200 gives 55, 10 gives 245, and 0 gives 255.
		BufferedImage out = ImageEffects.applyEffect(img, 3);
		assertEquals(new Color(55, 245, 255).getRGB() & 0xFFFFFF, rgb(out, 0, 0));
	}

	@Test
	public void mirrorFlipAndRotateMovePixels() {
		BufferedImage mirrored = ImageEffects.applyEffect(twoPixels(), 12);
		assertEquals(0x0000FF, rgb(mirrored, 0, 0));
		assertEquals(0xFF0000, rgb(mirrored, 1, 0));

		BufferedImage column = new BufferedImage(1, 2, BufferedImage.TYPE_INT_RGB);
		column.setRGB(0, 0, 0xFF0000);
		BufferedImage flipped = ImageEffects.applyEffect(column, 13);
		// The unset bottom pixel is black (0), so after the flip the top is 0 and red sits below.
		assertEquals(0, rgb(flipped, 0, 0));
		assertEquals(0xFF0000, rgb(flipped, 0, 1));

		// 21 turns clockwise: the left pixel goes to the top
		BufferedImage right = ImageEffects.applyEffect(twoPixels(), 21);
		// Rotating a 2 x 1 image swaps width and height to 1 x 2.
		assertEquals(1, right.getWidth());
		assertEquals(2, right.getHeight());
		assertEquals(0xFF0000, rgb(right, 0, 0));
		assertEquals(0x0000FF, rgb(right, 0, 1));
		// 20 turns counter-clockwise: the right pixel goes to the top
		BufferedImage left = ImageEffects.applyEffect(twoPixels(), 20);
		assertEquals(0x0000FF, rgb(left, 0, 0));
		assertEquals(0xFF0000, rgb(left, 0, 1));
	}

	@Test
	public void sepiaTintsGrayToBrownAndKeepsEnds() {
		BufferedImage img = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0x000000);
		img.setRGB(1, 0, 0x808080);
		img.setRGB(2, 0, 0xFFFFFF);
		BufferedImage out = ImageEffects.applyEffect(img, 15, 0);
		// Black and white keep their values; only the mid grey is tinted.
		assertEquals(0x000000, rgb(out, 0, 0));
		assertEquals(0xFFFFFF, rgb(out, 2, 0));
		Color mid = new Color(out.getRGB(1, 0));
		assertTrue("brown: red > green > blue, was " + mid,
				mid.getRed() > mid.getGreen() && mid.getGreen() > mid.getBlue());
	}

	@Test
	public void sliderStrengthDrivesDarkenAndBrighten() {
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0x808080);
		int darker = rgb(ImageEffects.applyEffect(img, 4, 0), 0, 0) & 0xFF;
		int darkest = rgb(ImageEffects.applyEffect(img, 4, 10), 0, 0) & 0xFF;
		int brighter = rgb(ImageEffects.applyEffect(img, 5, 0), 0, 0) & 0xFF;
		int brightest = rgb(ImageEffects.applyEffect(img, 5, 10), 0, 0) & 0xFF;
		// A higher strength moves the value further from the starting 0x80 in each direction.
		assertTrue(darkest < darker && darker < 0x80);
		assertTrue(brightest > brighter && brighter > 0x80);
		// the slider's low end leaves the picture as it is
		assertEquals(0x808080, rgb(ImageEffects.applyEffect(img, 4, -10), 0, 0));
	}

	@Test
	public void darkenAndBrightenTakeAGreyPictureWithTransparency() {
		// a grey PNG with an alpha channel loads as a custom-type image
		ComponentColorModel greyAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
				true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage img = new BufferedImage(greyAlpha, greyAlpha.createCompatibleWritableRaster(1, 1), false, null);
		img.getRaster().setPixel(0, 0, new int[] { 128, 255 });
		// getRGB converts the grey sample through the colour model, so the test compares against
		// the value read back rather than 128.
		int grey = rgb(img, 0, 0) & 0xFF;
		assertTrue((rgb(ImageEffects.applyEffect(img, 4, 0), 0, 0) & 0xFF) < grey);
		assertTrue((rgb(ImageEffects.applyEffect(img, 5, 0), 0, 0) & 0xFF) > grey);
	}

	@Test
	public void mirrorAndFlipKeepTheLevelsOfAGreyPicture() {
		// a grey JPEG or PNG loads as TYPE_BYTE_GRAY, and the print copy of a photo takes its effects so
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_GRAY);
		img.getRaster().setPixels(0, 0, 2, 1, new int[] { 64, 200 });
		BufferedImage mirrored = ImageEffects.applyEffect(img, 12);
		// 64 is 0x40 and 200 is 0xC8; each level must come back unchanged in all three bands.
		assertEquals(0xC8C8C8, rgb(mirrored, 0, 0));
		assertEquals(0x404040, rgb(mirrored, 1, 0));
		BufferedImage flipped = ImageEffects.applyEffect(img, 13);
		// A vertical flip of a single row leaves each pixel where it was.
		assertEquals(0x404040, rgb(flipped, 0, 0));
		assertEquals(0xC8C8C8, rgb(flipped, 1, 0));
	}

	@Test
	public void darkenTakesASixteenBitGreyPicture() {
		// a 16-bit grey PNG loads as TYPE_USHORT_GRAY
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_USHORT_GRAY);
		img.getRaster().setSample(0, 0, 0, 0x8000);
		// 0x8000 is mid-scale for a 16-bit sample, so a darkened result must read back below the
		// 8-bit mid-scale 0x80.
		assertTrue((rgb(ImageEffects.applyEffect(img, 4, 0), 0, 0) & 0xFF) < 0x80);
	}

	@Test
	public void unknownCodeGivesTheInputBack() {
		BufferedImage img = twoPixels();
		// assertSame shows that the input object itself comes back.
		assertSame(img, ImageEffects.applyEffect(img, 99));
	}
}
