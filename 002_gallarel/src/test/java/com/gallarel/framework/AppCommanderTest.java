package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.PageTemplate;
import com.gallarel.model.Project;
import com.gallarel.renderer.ProjectCanvas;

import java.lang.reflect.Field;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * Deleting a page the way Edit > Delete page does (AppCommander.deleteFromTree) with the contents
 * tree as the commander builds it: nodes for the album and its sections, none for pages. Page
 * (its class holds a ProjectCanvas with a DropTarget) cannot load headless, so the page is a page
 * template, which has no tree node either.
 */
public class AppCommanderTest {

	/** The commander, left unbuilt: its constructor needs the main window. */
	private static class Commander extends AppCommander {
		Commander() {
			super(null);
		}
	}

	/** The main window as deleteFromTree sees it: its contents tree. */
	private static class Main implements MainDialog {
		ProjTree tree = new ProjTree(false);
		public ProjTreeInterface getProjTree() { return tree; }
		public ProjectCanvas getCanvas() { return null; }
		public void setProjectDirty() { }
		public javax.swing.undo.UndoableEditSupport getUndo() { return null; }
		public javax.swing.undo.UndoableEditSupport getUndoSupport() { return null; }
		public javax.swing.undo.UndoManager getUndoManager() { return null; }
		public javax.swing.JFrame getFrame() { return null; }
		public AppCommander getCommander() { return null; }
		public java.awt.Container getCanvasContainer() { return null; }
		public javax.swing.JLabel getStatusArea() { return null; }
		public com.gallarel.framework.ui.InfiniteProgressPanel getWaitPane() { return null; }
		public DesktopPaneInterface getDesktopPane() { return null; }
		public MusicPanelInterface getMusicPanel() { return null; }
		public javax.swing.JMenu getFileMenu() { return null; }
		public javax.swing.JMenu getRecentMenu() { return null; }
		public PageListInterface getPageTable() { return null; }
		public ProjectContext getProjectContext() { return null; }
		public AlbumEditPanelInterface getAlbumEditPanel() { return null; }
		public FillGaugeInterface getFillGauge() { return null; }
		public com.gallarel.dlog.DialogManager getDialogManager() { return null; }
		public LookAndFeelInterface getLookAndFeel() { return null; }
		public RuntimeManager getRuntimeManager() { return null; }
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

	@Test
	public void deletingAPageLeavesItsSectionInTheTree() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		Commander commander = (Commander) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Commander.class);
		Main main = new Main();
		commander.app = main;
		commander.project = new Project();
		Category section = new Category("Summer", commander.project, false);
		commander.project.addSubComponent(section);
		PageTemplate page = new PageTemplate(section);
		section.addSubComponent(page);
		PageTemplate other = new PageTemplate(section);
		section.addSubComponent(other);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(commander.project));
		DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(new ProjTreeNode(section));
		root.add(sectionNode);
		main.tree.setRoot(root);

		assertTrue(commander.deleteFromTree(page));
		assertEquals(1, section.getSubComponents().size());
		assertSame(other, section.getSubComponents().get(0));
		assertSame(root, sectionNode.getParent());
		assertSame(sectionNode, main.tree.getTreeNode(section));
		assertTrue(commander.projectDirty);

		// a section has a node of its own, and it goes with the section
		assertTrue(commander.deleteFromTree(section));
		assertEquals(0, commander.project.getSubComponents().size());
		assertEquals(0, root.getChildCount());
	}
}
