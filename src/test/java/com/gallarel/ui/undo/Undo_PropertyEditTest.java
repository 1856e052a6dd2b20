package com.gallarel.ui.undo;

import static org.junit.Assert.*;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;

import java.lang.reflect.Field;

import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.junit.After;
import org.junit.Test;

/**
 * A property edit posted the way the shape panel posts it (old value first, then the change),
 * through an UndoableEditSupport feeding an UndoManager as AppFrame wires them.
 */
public class Undo_PropertyEditTest {

	/** The main window as the edit sees it: its canvas and its dirty flag (a Proxy would initialise Page). */
	public static class Main implements MainDialog {
		ProjectCanvas canvas;
		/**
		 * getUndo and getUndoSupport both return this one object, so an edit posted through either
		 * reaches the same listeners.
		 */
		UndoableEditSupport support = new UndoableEditSupport();
		UndoManager manager = new UndoManager();
		/**
		 * Set only by setProjectDirty, which lets the test see whether an undo marked the project
		 * as changed.
		 */
		boolean dirty;
		public ProjectCanvas getCanvas() { return canvas; }
		public void setProjectDirty() { dirty = true; }
		public UndoableEditSupport getUndo() { return support; }
		public UndoableEditSupport getUndoSupport() { return support; }
		public UndoManager getUndoManager() { return manager; }
		/**
		 * The members from here on return null or false, or do nothing, so code that reaches them
		 * gets nothing back.
		 */
		public javax.swing.JFrame getFrame() { return null; }
		public com.gallarel.framework.AppCommander getCommander() { return null; }
		public java.awt.Container getCanvasContainer() { return null; }
		public javax.swing.JLabel getStatusArea() { return null; }
		public com.gallarel.framework.ui.InfiniteProgressPanel getWaitPane() { return null; }
		public com.gallarel.framework.DesktopPaneInterface getDesktopPane() { return null; }
		public com.gallarel.framework.MusicPanelInterface getMusicPanel() { return null; }
		public javax.swing.JMenu getFileMenu() { return null; }
		public javax.swing.JMenu getRecentMenu() { return null; }
		public com.gallarel.framework.PageListInterface getPageTable() { return null; }
		public com.gallarel.framework.ProjTreeInterface getProjTree() { return null; }
		public com.gallarel.framework.ProjectContext getProjectContext() { return null; }
		public com.gallarel.framework.AlbumEditPanelInterface getAlbumEditPanel() { return null; }
		public com.gallarel.framework.FillGaugeInterface getFillGauge() { return null; }
		public com.gallarel.dlog.DialogManager getDialogManager() { return null; }
		public com.gallarel.framework.LookAndFeelInterface getLookAndFeel() { return null; }
		public com.gallarel.framework.RuntimeManager getRuntimeManager() { return null; }
		public com.gallarel.framework.ui.Ruler getRuler(int i) { return null; }
		public String getCurrentProjectName() { return null; }
		public boolean isCacheEnabled() { return false; }
		public void setCacheEnabled(boolean yes) { }
		public boolean isCanvasMaximized() { return false; }
		public void maximizeCanvas(boolean canvasAsPrim) { }
		public boolean isControlPressed() { return false; }
		public boolean isPreviewOpen() { return false; }
		public void activateCanvas(ProjectCanvas pCanvas) { }
		public javax.swing.JInternalFrame addFramePage(com.gallarel.model.Page page) { return null; }
		public void selectFrameForSelectedPage() { }
		public void createBoundedObject(int pStartPointX, int pStartPointY, int pEndPointX, int pEndPointY) { }
		public void addFileMenuItems() { }
		public javax.swing.JPanel createToolBar() { return null; }
		public void doStartingPoints() { }
		public void closeStartingPoints() { }
		public void clearPhotoGallery() { }
		public void refreshUndoRedo() { }
		public void saveDefaults() { }
		public void setCommandStates() { }
		public void setToolbarsForSelection() { }
		public void setOutputGuides(ProjectCanvas.TrimArea pCropRect, String cmd) { }
		public void setRulerVisible(boolean b) { }
		public void showWaitMessage(boolean b, String msg, Thread w) { }
		public boolean snapToGrid(java.awt.Point p) { return false; }
		public boolean snapToGrid(java.awt.Rectangle pBounds) { return false; }
	}

	@After
	public void dropMainDialog() {
		// Builder.mainDialog is static, so clearing it stops this test's Main from leaking into
		// tests run after it.
		Builder.mainDialog = null;
	}

	/** An object of the type left unbuilt, for classes whose constructor needs the whole program. */
	public static <T> T unbuilt(Class<T> type) throws Exception {
		// The private static field holding the Unsafe instance is read by reflection, which throws
		// if the runtime has no such class.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		// allocateInstance makes the object without running any constructor or field initialiser,
		// so every field keeps its default of null, 0 or false until a caller sets it.
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}

	@Test
	public void undoRestoresOldValuesAndRedoTheNewOnes() throws Exception {
		Main main = new Main();
		// the main window's canvas, left unbuilt: its constructor needs a display (DropTarget)
		main.canvas = unbuilt(ProjectCanvas.class);
		Builder.mainDialog = main;
		UndoManager manager = main.getUndoManager();
		UndoableEditSupport support = main.getUndoSupport();
		// Without this listener the manager never receives the posted edit and would have nothing
		// to undo.
		support.addUndoableEditListener(e -> manager.addEdit(e.getEdit()));

		ShapeObject shape = new ShapeObject(null);
		shape.setDefaultShape("Star");
		String oldFill = shape.getPropertyValue("fillColor");
		// The edit records fillColor's current value as the old one, so it must be made before the
		// opacity change below.
		Undo_PropertyEdit edit = new Undo_PropertyEdit(shape, "Opacity", "fillColor", shape.getPropertyValueInt("fillColor"));
		// A null old value for shadowOffset means undo must leave the property unset, which the
		// assertNull after the undo checks.
		edit.addElement("shadowOffset", null);
		// The edit is posted first and the shape changed afterwards, the order the shape panel
		// uses.
		support.postEdit(edit);
		shape.adjustOpacity(0.5f);
		shape.setPropertyValueInt("shadowOffset", 5);
		String newFill = shape.getPropertyValue("fillColor");
		assertNotEquals(oldFill, newFill);

		assertTrue(manager.canUndo());
		// The manager builds its undo text from the standard undo prefix and the edit's
		// presentation name, so only the ending is checked.
		assertTrue(manager.getUndoPresentationName().endsWith("Opacity"));
		manager.undo();
		assertEquals(oldFill, shape.getPropertyValue("fillColor"));
		assertNull(shape.getPropertyValue("shadowOffset"));
		// Undo reaches this Main through Builder.mainDialog, and the flag shows it marked the
		// project dirty.
		assertTrue(main.dirty);
		// Only one edit was posted, so once it is undone nothing remains.
		assertFalse(manager.canUndo());

		manager.redo();
		assertEquals(newFill, shape.getPropertyValue("fillColor"));
		// The value set as the int 5 is read back as its text form.
		assertEquals("5", shape.getPropertyValue("shadowOffset"));
		manager.undo();
		assertEquals(oldFill, shape.getPropertyValue("fillColor"));
		try {
			// With the single edit already undone, UndoManager throws CannotUndoException instead
			// of undoing further.
			manager.undo();
			fail("undid past the first edit");
		} catch (CannotUndoException expected) {
		}
	}
}
