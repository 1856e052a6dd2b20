package com.gallarel.framework.ui;

import static org.junit.Assert.*;

import com.gallarel.framework.BaseEditPanelTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stamps gallery shows its stamps in the chosen stamp color, on the first load of a folder as
 * on later ones, and in their own colors again once the color is cleared; and it loads folders as
 * the embellishment list does (EmbellishmentListTest).
 */
public class StampListTest {

	private static int centre(ImageIcon icon) {
		BufferedImage image = (BufferedImage) icon.getImage();
		return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
	}

	@BeforeClass
	public static void loadTheme() {
		BaseEditPanelTest.loadTheme();
	}

	@Test
	public void aChosenColorTintsFirstAndLaterLoadsAlikeAndClearedShowsNone() throws Exception {
		File stamp = new File(Files.createTempDirectory("stamps").toFile(), "Square.png");
		Files.copy(new File("Components/Stamps/Plain/Square.png").toPath(), stamp.toPath());
		int own = centre(new ImageIcon(ImageIO.read(stamp)));
		StampList list = new StampList(null, false, false, false);
		list.stampChosenColor = 0x00FF00;
		assertEquals(0x00FF00, centre(list.getScaledImage(stamp.getPath())));
		assertEquals(0x00FF00, centre(list.getScaledImage(stamp.getPath())));
		list.stampChosenColor = 0;
		assertEquals(own, centre(list.getScaledImage(stamp.getPath())));
	}

	@Test
	public void foldersLoadOnTheEventThreadOneLoaderAtATime() throws Exception {
		StampList list = new StampList(null, false, false, false);
		EmbellishmentListTest.loadThrice(list, list::setFilter, list::handleImageDirChange);
	}
}
