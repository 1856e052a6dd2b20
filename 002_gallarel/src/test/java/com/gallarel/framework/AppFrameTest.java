package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.WindowMenu;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.model.Category;
import com.gallarel.model.Project;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * View > Snap to grid: a photo dragged with the grid on lands on the grid that View > Show grid
 * draws, with the features the program ships, at 100 % and at 75 %. A new, empty section selected
 * with the canvas in View > Restore canvas mode has no page to open a frame for, and View > Restore
 * canvas with it shown opens none. A page frame's rulers measure at its canvas's zoom.
 */
public class AppFrameTest {

	/** A canvas of a given size and zoom, left unbuilt: its constructor needs a display (DropTarget). */
	private static class Canvas extends ProjectCanvas {
		int width, height;
		Point2D.Double zoom;
		@Override
		public int getWidth() { return width; }
		@Override
		public int getHeight() { return height; }
		@Override
		public Point2D.Double getScale() { return zoom; }
	}

	private static Canvas canvas(int width, int height, double zoom) throws Exception {
		Canvas canvas = Undo_PropertyEditTest.unbuilt(Canvas.class);
		canvas.width = width;
		canvas.height = height;
		canvas.zoom = new Point2D.Double(zoom, zoom);
		return canvas;
	}

	@After
	public void gridOff() {
		ProjectCanvas.snapToGrid = false;
	}

	@Test
	public void snapToGridMovesTheDraggedBoundsOntoTheNearestGridLines() throws Exception {
		AppFrame window = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		window.projectCanvas = canvas(800, 600, 1);
		ProjectCanvas.snapToGrid = true;
		ProjectCanvas.gridSize = 18;

		Rectangle bounds = new Rectangle(173, 204, 300, 225);
		assertTrue(window.snapToGrid(bounds));
		assertEquals(new Rectangle(180, 198, 300, 225), bounds);

		// At 75 % the canvas is 587 x 458 on screen, the page still 782 x 610 in page units.
		window.projectCanvas = canvas(587, 458, 0.75);
		bounds = new Rectangle(173, 185, 400, 300);
		assertTrue(window.snapToGrid(bounds));
		assertEquals(new Rectangle(180, 180, 400, 300), bounds);
	}

	@Test
	public void anEmptySectionOpensNoPageFrame() throws Exception {
		AppFrame window = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		window.projectCanvas = canvas(800, 600, 1);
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

		// View > Restore canvas with the section shown: the desktop comes back, with no frame.
		window.projectCanvas.setPageOnly(new Category("Autumn", project, false));
		window.listenerList = new EventListenerList();
		window.canvasScroll = new JScrollPane();
		window.windowMenu = new WindowMenu(window.desktopPane);
		window.miRestoreCanvas = new JMenuItem();
		JPanel canvasPanel = new JPanel();
		JScrollPane desktopScroll = new JScrollPane();
		set(window, "canvasPanel", canvasPanel);
		set(window, "desktopScroll", desktopScroll);
		window.maximizeCanvas(false);
		assertSame(desktopScroll, canvasPanel.getComponent(0));
		assertEquals(0, window.desktopPane.getAllFrames().length);
	}

	private static void set(Object window, String name, Object value) throws Exception {
		Field field = MainWindow.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(window, value);
	}

	@Test
	public void aPageFramesRulersMeasureAtItsCanvasZoom() throws Exception {
		ProjectCanvas canvas = new ProjectCanvas();
		canvas.setScale(0.75, 0.75);
		MDIDesktopPane.MDIInternalFrame frame = new MDIDesktopPane.MDIInternalFrame("Page 1", canvas);
		assertSame(canvas.getScale(), frame.getRuler(0).getScale());
		assertSame(canvas.getScale(), frame.getRuler(1).getScale());
	}
}
