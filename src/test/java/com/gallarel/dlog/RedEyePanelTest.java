package com.gallarel.dlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.model.ImageObject;
import com.gallarel.model.Project;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A box dragged around a red eye darkens its pupil in the photo the dialog hands back and in the
 * photo's high-resolution file; Cancel (resetImage) names the old high-resolution file again.
 */
public class RedEyePanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A face whose red pupil is centred at (100, 75) times the scale. */
	private static BufferedImage face(int scale) {
		BufferedImage face = new BufferedImage(200 * scale, 150 * scale, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = face.createGraphics();
		g.scale(scale, scale);
		g.setColor(new Color(225, 190, 160));
		g.fillRect(0, 0, 200, 150);
		g.setColor(new Color(215, 215, 212));
		g.fillOval(60, 57, 80, 36);
		g.setColor(new Color(200, 30, 40));
		g.fillOval(88, 63, 24, 24);
		g.dispose();
		return face;
	}

	@Test
	public void aBoxAroundARedEyeDarkensThePupil() {
		RedEyePanel panel = new RedEyePanel(face(1));

		panel.correct(new Rectangle(40, 25, 120, 100));

		int pupil = panel.getImage().getRGB(100, 75);
		assertTrue(((pupil >> 16) & 0xFF) < 100);
		assertTrue("the photo stays opaque", (pupil >>> 24) == 0xFF);
	}

	@Test
	public void theCorrectionReachesAHighResolutionFileOfItsOwnAndCancelNamesTheOldOne() throws Exception {
		Project album = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		File objects = new File(album.projUtils.getProjectObjectFolder());
		// the high-resolution pupil, 72 pixels across, is over the algorithm's region size
		ImageIO.write(face(3), "png", new File(objects, "hires.png"));
		ImageObject photo = new ImageObject(album);
		photo.setPropertyValue("hiresFileName", "hires.png");
		photo.setCurrentImage(face(1));
		photo.modifyHiresImage = photo.new ModifyHiresImageThread();
		RedEyePanel panel = new RedEyePanel(photo);

		panel.correct(new Rectangle(40, 25, 120, 100));

		String corrected = photo.getPropertyValue("hiresFileName");
		assertNotEquals("hires.png", corrected);
		int pupil = ImageIO.read(new File(objects, corrected)).getRGB(300, 225);
		assertTrue(((pupil >> 16) & 0xFF) < 100);
		assertEquals(0xC81E28, ImageIO.read(new File(objects, "hires.png")).getRGB(300, 225) & 0xFFFFFF);
		assertEquals("the skin in the box is the file's own", 0xE1BEA0, ImageIO.read(new File(objects, corrected)).getRGB(150, 90) & 0xFFFFFF);

		panel.resetImage();
		assertEquals("hires.png", photo.getPropertyValue("hiresFileName"));
	}
}
