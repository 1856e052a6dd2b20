/*
 * Checks that the Picker tab of a colour chooser takes its colour from the image of the page it
 * shows and, after Next, from the next page. The first page names a red PNG in the project's
 * object folder and the second page names no image. A press on the preview must set the chooser to
 * red on the first page and leave it unchanged on the second.
 */
package com.gallarel.util;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The colour chooser's Picker tab: a click on the preview picks the colour of the page image
 * shown, and after Next that is the next page's image, not the one of the page before.
 */
public class PickColorPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The press goes straight to each listener instead of through the event queue, so no shown
	 * window or event loop is needed.
	 */
	private static void press(Component preview) {
		MouseEvent press = new MouseEvent(preview, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false);
		for (MouseListener l : preview.getMouseListeners())
			l.mousePressed(press);
	}

	@Test
	public void aPageWithoutPageImageGivesNoColourOfThePageBefore() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		// The project's object folder is resolved from this file name, so it ends up inside the
		// temporary folder.
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Category section = (Category) project.getSubComponents().get(0);
		Page red = (Page) section.getSubComponents().get(0);
		Page plain = new Page(section);
		plain.setName("Page 2");
		section.addSubComponent(plain);
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 40);
		g.dispose();
		// The file name must match the pageimage value set on the next line.
		ImageIO.write(image, "png", new File(project.projUtils.getProjectObjectFolder(), "red.png"));
		red.setPropertyValue("pageimage", "red.png");

		PickColorPanel picker = new PickColorPanel(red);
		JColorChooser chooser = new JColorChooser(Color.WHITE);
		chooser.setChooserPanels(new AbstractColorChooserPanel[] { picker });
		Component preview = picker.getComponent(0);
		press(preview);
		assertEquals(Color.RED, chooser.getColor());

		// Resetting to white first means a red left over from the page before would show in the
		// final check.
		chooser.setColor(Color.WHITE);
		PreferencesDialogTest.click(picker, Res.get("Next"));
		press(preview);
		assertEquals(Color.WHITE, chooser.getColor());
	}
}
