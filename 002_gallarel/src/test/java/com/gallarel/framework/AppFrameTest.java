package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.model.Category;
import com.gallarel.model.Project;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Rectangle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * View > Snap to grid: a photo dragged with the grid on lands on the grid that View > Show grid
 * draws, with the features the program ships. A new, empty section selected with the canvas in
 * View > Restore canvas mode has no page to open a frame for.
 */
public class AppFrameTest {

	/** An 800 x 600 canvas, left unbuilt: its constructor needs a display (DropTarget). */
	private static class Canvas extends ProjectCanvas {
		@Override
		public int getWidth() { return 800; }
		@Override
		public int getHeight() { return 600; }
	}

	@After
	public void gridOff() {
		ProjectCanvas.snapToGrid = false;
	}

	@Test
	public void snapToGridMovesTheDraggedBoundsOntoTheNearestGridLines() throws Exception {
		AppFrame window = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		window.projectCanvas = Undo_PropertyEditTest.unbuilt(Canvas.class);
		ProjectCanvas.snapToGrid = true;
		ProjectCanvas.gridSize = 18;

		Rectangle bounds = new Rectangle(173, 204, 300, 225);
		assertTrue(window.snapToGrid(bounds));
		assertEquals(new Rectangle(180, 198, 300, 225), bounds);
	}

	@Test
	public void anEmptySectionOpensNoPageFrame() throws Exception {
		AppFrame window = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		window.projectCanvas = Undo_PropertyEditTest.unbuilt(Canvas.class);
		window.projTree = new ProjTree(false);
		window.desktopPane = new MDIDesktopPane();
		window.waitPane = new InfiniteProgressPanel("", 12);
		Project project = new Project();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		DefaultMutableTreeNode section = new DefaultMutableTreeNode(new ProjTreeNode(new Category("Autumn", project, false)));
		root.add(section);
		window.projTree.setRoot(root);
		window.projTree.setSelectionPath(new TreePath(section.getPath()));

		window.selectFrameForSelectedPage();
		assertEquals(0, window.desktopPane.getAllFrames().length);
	}
}
