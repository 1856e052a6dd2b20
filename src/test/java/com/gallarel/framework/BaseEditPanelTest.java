package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.model.ImageObject;
import com.gallarel.textart.ui.ImageOptionsPanel;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.image.BufferedImage;

import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The photo tools act through the image editor on the photo the edit panel was given. */
public class BaseEditPanelTest {

	@BeforeClass
	public static void loadTheme() {
		// the panels read their colours and fonts from the theme, as the program loads it at start
		ResourceInjector.addModule(new SwingModule());
		ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
		ResourceInjector.get().load(Builder.class, "/com/gallarel/res/ui.theme");
	}

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void thePhotoSelectedInTheEditPanelIsTheOneAPhotoToolChanges() {
		Builder.mainDialog = new Undo_PropertyEditTest.Main();
		BaseEditPanel panel = new BaseEditPanel();
		panel.imageOptionsPanel = new ImageOptionsPanel();
		BufferedImage redThenBlue = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		redThenBlue.setRGB(0, 0, 0xFF0000);
		redThenBlue.setRGB(1, 0, 0x0000FF);
		ImageObject photo = new ImageObject(null);
		photo.setCurrentImage(redThenBlue);

		panel.getCCImageEdit().setImageEditObject(photo);
		ImageEditor.INSTANCE.applyRotateImage(21);

		// turned clockwise: the left pixel goes to the top
		assertEquals(1, photo.getCurrentImage().getWidth());
		assertEquals(0xFF0000, photo.getCurrentImage().getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x0000FF, photo.getCurrentImage().getRGB(0, 1) & 0xFFFFFF);
	}
}
