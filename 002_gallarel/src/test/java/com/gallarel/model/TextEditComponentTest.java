package com.gallarel.model;

import static org.junit.Assert.*;

import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ccControls.TextControlsInterface;
import com.gallarel.renderer.ProjectCanvas;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text selected in a text box's editor on the canvas, sized from the text panel the way the
 * style editor hands the panel's size on, and the text stored when the editor closes.
 */
public class TextEditComponentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The size the text panel shows; setFontSize records what the editor shows there. */
	private String panelSize;

	/** The main window as the editor sees it: its canvas and its edit panel (a Proxy would initialise Page). */
	private static class Main implements MainDialog {
		ProjectCanvas canvas;
		AlbumEditPanelInterface editPanel;
		public ProjectCanvas getCanvas() { return canvas; }
		public void setProjectDirty() { }
		public javax.swing.undo.UndoableEditSupport getUndo() { return null; }
		public javax.swing.undo.UndoableEditSupport getUndoSupport() { return null; }
		public javax.swing.undo.UndoManager getUndoManager() { return null; }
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
		public com.gallarel.framework.AlbumEditPanelInterface getAlbumEditPanel() { return editPanel; }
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
		Builder.mainDialog = null;
	}

	/** The main window's canvas, left unbuilt: its constructor needs a display (DropTarget). */
	private static ProjectCanvas unbuiltCanvas() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		ProjectCanvas canvas = (ProjectCanvas) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ProjectCanvas.class);
		Field scale = ProjectCanvas.class.getDeclaredField("scale");
		scale.setAccessible(true);
		scale.set(canvas, new java.awt.geom.Point2D.Double(1, 1));
		return canvas;
	}

	@Test
	public void sizeGoesToTheSelectedTextOnly() throws Exception {
		final ProjectCanvas canvas = unbuiltCanvas();
		final TextControlsInterface panel = (TextControlsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TextControlsInterface.class }, (p, m, a) -> {
					if (m.getName().equals("getFontSize"))
						return panelSize;
					if (m.getName().equals("setFontSize"))
						panelSize = (String) a[0];
					return null;
				});
		final AlbumEditPanelInterface editPanel = (AlbumEditPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { AlbumEditPanelInterface.class }, (p, m, a) -> m.getName().equals("getTextControlsInterface") ? panel : null);
		Main main = new Main();
		main.canvas = canvas;
		main.editPanel = editPanel;
		Builder.mainDialog = main;

		Project project = new Project(new File(tmp.getRoot(), "Album" + File.separator + "Album.st1"));
		Category section = new Category("Section", project, true);
		project.addSubComponent(section);
		TextObject text = new TextObject(section);
		text.setBoundary(new java.awt.Rectangle(200, 200, 200, 200));
		text.parent = canvas;
		DefaultStyledDocument typed = new DefaultStyledDocument();
		SimpleAttributeSet small = new SimpleAttributeSet();
		StyleConstants.setFontSize(small, 8);
		typed.insertString(0, "Hello wrold summer holiday", small);
		text.writeDocument(typed);

		TextEditComponent editor = new TextEditComponent(text);
		editor.setSelectionStart(12);
		editor.setSelectionEnd(18);
		panelSize = "28";
		editor.setTextSize();
		DefaultStyledDocument edited = (DefaultStyledDocument) editor.getStyledDocument();
		assertEquals(28, StyleConstants.getFontSize(edited.getCharacterElement(12).getAttributes()));
		assertEquals(8, StyleConstants.getFontSize(edited.getCharacterElement(11).getAttributes()));
		assertEquals(8, StyleConstants.getFontSize(edited.getCharacterElement(18).getAttributes()));

		// A size out of range changes no text; the panel shows the selection's size again.
		panelSize = "2";
		editor.setTextSize();
		assertEquals("28", panelSize);
		assertEquals(28, StyleConstants.getFontSize(edited.getCharacterElement(12).getAttributes()));

		// What the editor holds is stored as the text's document.
		text.writeDocument(edited);
		DefaultStyledDocument stored = text.readDocument();
		AttributeSet summer = stored.getCharacterElement(14).getAttributes();
		assertEquals(28, StyleConstants.getFontSize(summer));
		assertEquals(8, StyleConstants.getFontSize(stored.getCharacterElement(0).getAttributes()));
		assertEquals("Hello wrold summer holiday", stored.getText(0, stored.getLength()));
	}
}
