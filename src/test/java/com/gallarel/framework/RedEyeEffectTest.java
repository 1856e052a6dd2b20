package com.gallarel.framework;

import static org.junit.Assert.assertEquals;

import com.gallarel.dlog.RedEyeDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Effects given to a photo on the page, saved (as deselecting saves them) and passed through the
 * photo tab's Red Eye: its high-resolution file holds each effect once, and undo gives it back.
 */
public class RedEyeEffectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File objects;

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	/** Skin, with a darker right half; its high-resolution file is hires.png. */
	private ImageObject photo() throws Exception {
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			ProjectCanvas canvas = new ProjectCanvas();
			JLabel status = new JLabel();
			public ProjectCanvas getCanvas() { return canvas; }
			public JLabel getStatusArea() { return status; }
		};
		Builder.mainDialog.getUndo().addUndoableEditListener(Builder.mainDialog.getUndoManager());
		Project album = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		objects = new File(album.projUtils.getProjectObjectFolder());
		BufferedImage skin = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = skin.createGraphics();
		g.setColor(new Color(225, 190, 160));
		g.fillRect(0, 0, 40, 30);
		g.setColor(new Color(120, 60, 40));
		g.fillRect(20, 0, 20, 30);
		ImageIO.write(skin, "png", new File(objects, "hires.png"));
		ImageObject photo = new ImageObject(album);
		photo.setPropertyValue("hiresFileName", "hires.png");
		photo.modifyHiresImage = photo.new ModifyHiresImageThread();
		photo.setCurrentImage(skin);
		photo.setBackupImage(skin);
		List<PageObject> edit = new ArrayList<PageObject>();
		edit.add(photo);
		ImageEditor.INSTANCE.setEdit(edit);
		return photo;
	}

	/** An effect as the effects dialog leaves it on the photo, not yet saved. */
	private static void effect(ImageObject photo, int type) {
		photo.setCurrentImage(ImageEffects.applyEffect(photo.getCurrentImage(), type, 0));
		photo.addEffect(type);
	}

	/** The photo tab's Red Eye, left by the named button, or by the close box for null. */
	private void redEye(String button) {
		Timer close = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof RedEyeDialog && w.isShowing()) {
					if (button == null)
						w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
					else
						((RedEyeDialog) w).actionPerformed(new ActionEvent(w, 0, Res.get(button)));
				}
		});
		close.start();
		ImageEditor.INSTANCE.actionPerformed(new ActionEvent(this, 0, "Redeye"));
		close.stop();
	}

	/** The pixel at (5, 5) of the file the property names, once the hires worker is done. */
	private int pixel(ImageObject photo, String property) throws Exception {
		photo.modifyHiresImage.join();
		return ImageIO.read(new File(objects, photo.getPropertyValue(property))).getRGB(5, 5);
	}

	private int applied(int... types) throws Exception {
		BufferedImage image = ImageIO.read(new File(objects, "hires.png"));
		for (int type : types)
			image = ImageEffects.applyEffect(image, type, 0);
		return image.getRGB(5, 5);
	}

	@Test
	public void redEyeAfterSepiaLeavesTheHighResolutionFileSepiaOnce() throws Exception {
		ImageObject photo = photo();
		effect(photo, 15);

		redEye("OK");

		assertEquals(applied(15), pixel(photo, "hiresFileName"));
	}

	@Test
	public void effectsSavedAgainAtEachDeselectReachTheFileOnce() throws Exception {
		ImageObject photo = photo();
		effect(photo, 15);
		photo.saveModifiedImage();
		photo.modifyHiresImage.join();
		effect(photo, 5);
		photo.saveModifiedImage();
		assertEquals("sepia, brighten", applied(15, 5), pixel(photo, "hiresFileName"));

		// saved twice while the hires worker waits to load its picture (ImageToolKit's loads
		// share the class lock)
		synchronized (ImageToolKit.class) {
			effect(photo, 4);
			photo.saveModifiedImage();
			effect(photo, 4);
			photo.saveModifiedImage();
		}
		assertEquals("sepia, brighten, darken, darken", applied(15, 5, 4, 4), pixel(photo, "hiresFileName"));
	}

	@Test
	public void aRedEyeLeftByCancelOrTheCloseBoxLeavesTheEffectsToTheFileOnce() throws Exception {
		ImageObject photo = photo();
		effect(photo, 15);
		redEye("Cancel");
		effect(photo, 5);
		photo.saveModifiedImage();
		assertEquals("sepia, brighten", applied(15, 5), pixel(photo, "hiresFileName"));

		redEye(null);
		effect(photo, 4);
		photo.saveModifiedImage();
		assertEquals("sepia, brighten, darken", applied(15, 5, 4), pixel(photo, "hiresFileName"));
	}

	@Test
	public void undoingRedEyeAndTheEffectBeforeGivesTheOriginalBackAndRedoingBothTheEffectOnce() throws Exception {
		ImageObject photo = photo();
		ImageEditor.INSTANCE.actionPerformed(new ActionEvent(this, 0, "Mirror"));
		redEye("OK");

		// Edit > Undo twice, on the event thread as the menu runs it, where the wait dialog of a busy worker closes
		SwingUtilities.invokeAndWait(Builder.mainDialog.getUndoManager()::undo);
		SwingUtilities.invokeAndWait(Builder.mainDialog.getUndoManager()::undo);

		assertEquals(applied(), photo.getCurrentImage().getRGB(5, 5));
		assertEquals(applied(), pixel(photo, "hiresFileName"));
		assertEquals(applied(), pixel(photo, "fileName"));

		// redone on the selected photo, saved at the deselect
		new JFrame().add(Builder.mainDialog.getCanvas());
		photo.setSelected(true);
		SwingUtilities.invokeAndWait(Builder.mainDialog.getUndoManager()::redo);
		SwingUtilities.invokeAndWait(Builder.mainDialog.getUndoManager()::redo);
		photo.setSelected(false);

		assertEquals(applied(12), pixel(photo, "fileName"));
		assertEquals(applied(12), pixel(photo, "hiresFileName"));
	}

	@Test
	public void undoingRedEyeAndTheNewerOfTwoEffectsLeavesTheOlderInTheFile() throws Exception {
		ImageObject photo = photo();
		ImageEditor.INSTANCE.actionPerformed(new ActionEvent(this, 0, "Mirror"));
		ImageEditor.INSTANCE.actionPerformed(new ActionEvent(this, 0, "Flip"));
		redEye("OK");

		SwingUtilities.invokeAndWait(Builder.mainDialog.getUndoManager()::undo);
		SwingUtilities.invokeAndWait(Builder.mainDialog.getUndoManager()::undo);

		assertEquals(applied(12), pixel(photo, "fileName"));
		assertEquals(applied(12), pixel(photo, "hiresFileName"));
	}
}
