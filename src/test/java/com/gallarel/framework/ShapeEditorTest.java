package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.model.Category;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.undo.UndoManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A shape filled with a background picture it was filled with before (ShapeEditor.fillShapeFile):
 * the album's copy is made again while its print copy is not yet recorded, and reused once it is;
 * undo brings back the shape's pictures from before the fill.
 */
public class ShapeEditorTest {

	/** The main window's canvas, left unbuilt (its constructor needs a display); the cursor is not kept. */
	private static class Canvas extends ProjectCanvas {
		@Override
		public void setCursor(Cursor cursor) { }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void dropMainDialog() {
		Builder.mainDialog = null;
		ProjectUtils.clearUsedBackgrounds();
	}

	@Test
	public void aBackgroundPickedAgainFillsTheShapeAndUndoBringsBackItsOldPictures() throws Exception {
		Undo_PropertyEditTest.Main main = new Undo_PropertyEditTest.Main();
		UndoManager manager = main.getUndoManager();
		main.getUndo().addUndoableEditListener(e -> manager.addEdit(e.getEdit()));
		Field canvas = Undo_PropertyEditTest.Main.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		canvas.set(main, Undo_PropertyEditTest.unbuilt(Canvas.class));
		Builder.mainDialog = main;

		// an album holding a section, as a page's parts would (a page needs a display)
		Project project = new Project();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		project.resetProjUtils();
		File objects = new File(project.projUtils.getProjectObjectFolder());
		objects.mkdirs();
		ShapeObject shape = new ShapeObject(new Category(project));
		shape.setDefaultShape("Square/Rectangle");
		shape.setPropertyValue("fileName", "old.png");
		shape.setPropertyValue("hiresFileName", "old_hi.png");
		Field target = ShapeEditor.class.getDeclaredField("target");
		target.setAccessible(true);
		target.set(ShapeEditor.INSTANCE, shape);

		File picture = tmp.newFile("picture.png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(objects, "copy.png"));

		// picked before its print copy was recorded: the copy is made again
		ProjectUtils.putUsedBackground(picture.getPath(), "copy.png", "");
		ShapeEditor.INSTANCE.fillShapeFile(picture.getPath());
		String again = shape.getPropertyValue("fileName");
		assertNotEquals("copy.png", again);
		assertTrue(new File(objects, again).exists());

		// picked once both copies are recorded: they are reused, and undo restores the pictures before
		ProjectUtils.putUsedBackground(picture.getPath(), "copy.png", "copy_hi.png");
		String hires = shape.getPropertyValue("hiresFileName");
		ShapeEditor.INSTANCE.fillShapeFile(picture.getPath());
		assertEquals("copy.png", shape.getPropertyValue("fileName"));
		assertEquals("copy_hi.png", shape.getPropertyValue("hiresFileName"));
		manager.undo();
		assertEquals(again, shape.getPropertyValue("fileName"));
		assertEquals(hires, shape.getPropertyValue("hiresFileName"));
	}
}
