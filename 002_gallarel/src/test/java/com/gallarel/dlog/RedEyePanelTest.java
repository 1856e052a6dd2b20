package com.gallarel.dlog;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** A box dragged around a red eye darkens its pupil in the photo the dialog hands back. */
public class RedEyePanelTest {

	@Test
	public void aBoxAroundARedEyeDarkensThePupil() {
		BufferedImage face = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = face.createGraphics();
		g.setColor(new Color(225, 190, 160));
		g.fillRect(0, 0, 200, 150);
		g.setColor(new Color(215, 215, 212));
		g.fillOval(60, 57, 80, 36);
		g.setColor(new Color(200, 30, 40));
		g.fillOval(88, 63, 24, 24);
		g.dispose();
		RedEyePanel panel = new RedEyePanel(face);

		panel.correct(new Rectangle(40, 25, 120, 100));

		int pupil = panel.getImage().getRGB(100, 75);
		assertTrue(((pupil >> 16) & 0xFF) < 100);
		assertTrue("the photo stays opaque", (pupil >>> 24) == 0xFF);
	}
}
