package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.WindowMenu;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.ZoomCanvasAction;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;

import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * View > Snap to grid: a photo dragged with the grid on lands on the grid that View > Show grid
 * draws, with the features the program ships, at 100 % and at 75 %. A new, empty section selected
 * with the canvas in View > Restore canvas mode has no page to open a frame for, and View > Restore
 * canvas with it shown opens none. A page frame's rulers measure at its canvas's zoom. Edit > Delete
 * page among page frames shows the page before in its own frame and leaves each other frame on its page;
 * Duplicate page there shows the copy in a frame of its own, and a page dragged to another place in the
 * strip shows in its own frame. Among page frames, File > Close leaves none; the album node opens none
 * and turns the Insert Duplicate items off; one right-click on a strip page not in front opens its menu.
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

	/** The main window, left unbuilt, without its command and undo button states; frame stands for its own window. */
	private static class Window extends MainWindow {
		JFrame frame;
		@Override
		public JFrame getFrame() { return frame != null ? frame : this; }
		@Override
		public void setCommandStates() { }
		@Override
		public void refreshUndoRedo() { }
		@Override
		public boolean isPreviewOpen() { return false; }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The window of page frames shown by the test, disposed after it. */
	private JFrame shown;

	@After
	public void gridOff() {
		if (shown != null)
			shown.dispose();
		ProjectCanvas.snapToGrid = false;
		Builder.mainDialog = null;
		AppContext.instance = null;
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
		set(MainWindow.class, window, name, value);
	}

	private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	@Test
	public void aPageFramesRulersMeasureAtItsCanvasZoom() throws Exception {
		ProjectCanvas canvas = new ProjectCanvas();
		canvas.setScale(0.75, 0.75);
		MDIDesktopPane.MDIInternalFrame frame = new MDIDesktopPane.MDIInternalFrame("Page 1", canvas);
		assertSame(canvas.getScale(), frame.getRuler(0).getScale());
		assertSame(canvas.getScale(), frame.getRuler(1).getScale());
	}

	@Test
	public void anEmptySectionSelectedInRestoreCanvasLeavesTheShownFrameOnItsPage() throws Exception {
		Window window = Undo_PropertyEditTest.unbuilt(Window.class);
		Builder.mainDialog = window;
		AppContext.instance = window;
		set(window, "canvasPanel", new JPanel(new BorderLayout()));
		window.projTree = new ProjTree(false);
		window.pageTable = new PageTable();
		window.undoManager = new UndoManager();
		Project project = ProjectUtils.createEmptyProject();
		window.commander = CheckForUpdatesTest.Commander.open(window, project);
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);
		// the "Page 1" frame's canvas
		window.projectCanvas = new ProjectCanvas();
		window.projectCanvas.render(page);

		Category empty = new Category("Autumn", project, true);
		project.addSubComponent(empty);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		DefaultMutableTreeNode section = new DefaultMutableTreeNode(new ProjTreeNode(empty));
		root.add(section);
		window.projTree.setRoot(root);
		window.projTree.addTreeSelectionListener(window);
		window.projTree.setSelectionPath(new TreePath(section.getPath()));
		assertSame(page, window.projectCanvas.getCurrentRendering());
	}

	@Test
	public void pagesOfOneNameInTwoSectionsAreShownEachInAFrameOfItsOwn() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Window window = activating(project);
		window.projTree = new ProjTree(false);
		window.pageTable = new PageTable();
		window.waitPane = new InfiniteProgressPanel("", 12);
		Category first = (Category) project.getSubComponents().get(0);
		Category second = new Category("Winter", project, true);
		project.addSubComponent(second);
		Page page = new Page(second);
		page.setName(first.getSubComponents().get(0).getName());
		second.addSubComponent(page);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		root.add(new DefaultMutableTreeNode(new ProjTreeNode(first)));
		root.add(new DefaultMutableTreeNode(new ProjTreeNode(second)));
		window.projTree.setRoot(root);

		// each section chosen in the tree, its "Page 1" in the strip, then the first section again
		for (int i : new int[] { 0, 1, 0 }) {
			Category section = (Category) project.getSubComponents().get(i);
			window.projTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
			window.pageTable.setParentComponent(section);
			window.pageTable.buildSlideshow();
			window.pageTable.getJList().setSelectedIndex(0);
			window.selectFrameForSelectedPage();
		}
		JInternalFrame[] frames = window.desktopPane.getAllFrames();
		assertEquals(2, frames.length);
		assertNotSame(window.desktopPane.getFrameCanvas(frames[0]).getCurrentRendering(),
				window.desktopPane.getFrameCanvas(frames[1]).getCurrentRendering());
	}

	@Test
	public void theRulersShownAtStartMeasureAtTheZoomOfTheAlbumOpenedAfter() throws Exception {
		AppFrame window = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		window.projectCanvas = new ProjectCanvas();
		window.hRuler = new com.gallarel.framework.gallery.Ruler(800, 0);
		window.vRuler = new com.gallarel.framework.gallery.Ruler(600, 1);
		window.canvasScroll = new JScrollPane();
		window.listenerList = new EventListenerList();
		window.setRulerVisible(true);
		// Opening the album resets the canvas (AppCommander.openProject); then View > Zoom canvas > 75%.
		window.projectCanvas.resetCanvas();
		window.projectCanvas.setScale(0.75, 0.75);
		assertEquals(0.75, window.hRuler.getScale().getX(), 0);
		assertEquals(0.75, window.vRuler.getScale().getY(), 0);
	}

	/** The main window, left unbuilt, with what it needs to switch to another canvas, and its page frames. */
	private static Window activating(Project project) throws Exception {
		Window window = Undo_PropertyEditTest.unbuilt(Window.class);
		Builder.mainDialog = window;
		AppContext.instance = window;
		window.projectCanvas = new ProjectCanvas();
		window.desktopPane = new MDIDesktopPane();
		window.undoManager = new UndoManager();
		window.buttonRulerShow = new JToggleButton();
		window.albumEditPanel = (AlbumEditPanelInterface) Proxy.newProxyInstance(AppFrameTest.class.getClassLoader(), new Class<?>[] { AlbumEditPanelInterface.class }, (o, m, a) -> null);
		window.commander = CheckForUpdatesTest.Commander.open(window, project);
		set(AppCommander.class, window.commander, "rubberBand", new RubberBand(window.projectCanvas));
		set(AppFrame.class, window, "registeredActions", new ArrayList<ZoomCanvasAction>());
		return window;
	}

	/** Gives the main window what View > Maximize canvas needs. */
	private static void maximizable(Window window) throws Exception {
		window.listenerList = new EventListenerList();
		window.canvasScroll = new JScrollPane();
		window.windowMenu = new WindowMenu(window.desktopPane);
		window.miRestoreCanvas = new JMenuItem();
		window.hRuler = new com.gallarel.framework.gallery.Ruler(800, 0);
		window.vRuler = new com.gallarel.framework.gallery.Ruler(600, 1);
		Constructor<?> popup = Class.forName("com.gallarel.mainwindow.StorePopup").getDeclaredConstructor(MainWindow.class);
		popup.setAccessible(true);
		set(window, "storePopup", popup.newInstance(window));
	}

	@Test
	public void aShapeSelectedBeforeMaximizeComesToTheMaximizedCanvasUnselected() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		Window window = activating(project);
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);
		ShapeObject shape = new ShapeObject(page);
		page.addPageObject(shape);
		// selected on the canvas of the "Page 1" frame (its handles, as a photo's, take that canvas's mouse)
		new JFrame().getContentPane().add(window.projectCanvas);
		window.statusArea = new JLabel();
		window.projectCanvas.render(page);
		window.projectCanvas.setSelectedObject(shape);
		assertTrue(shape.isSelected());

		maximizable(window);
		set(window, "canvasPanel", new JPanel());

		window.maximizeCanvas(true);
		assertSame(page, window.projectCanvas.getCurrentRendering());
		assertFalse(shape.isSelected());
	}

	/**
	 * The main window, left unbuilt but shown, with four pages in the strip, each opened in its frame from
	 * the strip, then the second brought to the front; its window is disposed after the test.
	 */
	private Window pageFrames(Project project) throws Exception {
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Category section = (Category) project.getSubComponents().get(0);
		for (int i = 0; i < 3; i++)
			section.addSubComponent(new Page(section));
		Window window = activating(project);
		window.waitPane = new InfiniteProgressPanel("", 12);
		window.projTree = new ProjTree(false);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		root.add(new DefaultMutableTreeNode(new ProjTreeNode(section)));
		window.projTree.setRoot(root);
		window.projTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
		PageTable strip = new PageTable();
		strip.changePageInBackground(false);
		strip.setParentComponent(section);
		strip.buildSlideshow();
		window.pageTable = strip;
		set(window, "canvasPanel", new JPanel(new BorderLayout()));
		shown = window.frame = new JFrame();
		window.frame.add((MDIDesktopPane) window.desktopPane);
		window.frame.setSize(1000, 800);
		window.frame.setVisible(true);
		for (int i : new int[] { 0, 1, 2, 3, 1 })
			strip.setSelectedIndex(i);
		return window;
	}

	@Test
	public void fileCloseInRestoreCanvasLeavesNoPageFrame() throws Exception {
		Window window = pageFrames(ProjectUtils.createEmptyProject());
		window.commander.projectFile = new File(window.commander.project.getProjectFileName());
		window.fileMenu = new JMenu();
		window.toolkit = Toolkit.getDefaultToolkit();
		window.addFileMenuItems();
		// what the close empties, and what the canvas maximized back needs
		window.commander.clip = new ArrayList<>();
		window.statusArea = new JLabel();
		window.guidesMenu = new JMenu();
		window.fillGauge = (FillGaugeInterface) Proxy.newProxyInstance(AppFrameTest.class.getClassLoader(), new Class<?>[] { FillGaugeInterface.class }, (o, m, a) -> null);
		maximizable(window);
		// the album just saved, then File > Close, run as its menu item runs it: queued after the click
		window.commander.projectDirty = false;
		SwingUtilities.invokeAndWait(window.miClose::doClick);
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(0, window.desktopPane.getAllFrames().length);
	}

	/** Asserts that the canvas is the front frame's and that the frames show the pages, each titled with its name. */
	private static void assertFramesShow(Window window, List<ProjectComponent> pages) {
		assertSame(window.getCanvas(), window.desktopPane.getSelectedFrameCanvas());
		List<ProjectComponent> framed = new ArrayList<ProjectComponent>();
		for (JInternalFrame frame : window.desktopPane.getAllFrames()) {
			ProjectComponent page = window.desktopPane.getFrameCanvas(frame).getCurrentRendering();
			framed.add(page);
			assertEquals(page.getName(), frame.getTitle());
		}
		assertEquals(pages.size(), framed.size());
		assertTrue(framed.containsAll(pages));
	}

	@Test
	public void editDeletePageInRestoreCanvasShowsThePageBeforeAndLeavesEachOtherFrameOnItsOwnPage() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		Window window = pageFrames(project);
		List<ProjectComponent> pages = new ArrayList<ProjectComponent>(project.getSubComponents().get(0).getSubComponents());
		// Edit > Delete page, Yes
		PageTable strip = (PageTable) window.pageTable;
		CheckForUpdatesTest.messages(() -> strip.deletePagesFromTable(strip.getSelectedIndices()), w -> { });

		assertSame(pages.get(0), window.getCanvas().getCurrentRendering());
		assertFramesShow(window, Arrays.asList(pages.get(0), pages.get(2), pages.get(3)));
	}

	@Test
	public void duplicatePageInRestoreCanvasShowsTheCopyInAFrameOfItsOwnAndLeavesEachOtherFrameOnItsOwnPage() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		Window window = pageFrames(project);
		// Edit > Duplicate page on the second page
		Page copy = window.commander.doDuplicatePage(null);

		assertSame(copy, window.getCanvas().getCurrentRendering());
		assertFramesShow(window, project.getSubComponents().get(0).getSubComponents());
	}

	@Test
	public void aPageDraggedInTheStripAmongPageFramesShowsInItsOwnFrameAndEachOtherFrameKeepsItsPage() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		Window window = pageFrames(project);
		List<ProjectComponent> pages = project.getSubComponents().get(0).getSubComponents();
		ProjectComponent moved = pages.get(3);
		// the last page dragged onto the second
		PageTable strip = (PageTable) window.pageTable;
		Rectangle from = strip.getCellBounds(3, 3), to = strip.getCellBounds(1, 1);
		int[][] moves = { { MouseEvent.MOUSE_PRESSED, from.x + 5 }, { MouseEvent.MOUSE_DRAGGED, from.x - 5 },
				{ MouseEvent.MOUSE_DRAGGED, to.x + 5 }, { MouseEvent.MOUSE_RELEASED, to.x + 5 } };
		for (int[] move : moves)
			strip.dispatchEvent(new MouseEvent(strip, move[0], System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, move[1], from.y + 5, 1, false, MouseEvent.BUTTON1));

		assertSame(moved, pages.get(1));
		assertSame(moved, window.getCanvas().getCurrentRendering());
		assertFramesShow(window, pages);
	}

	@Test
	public void theAlbumNodeClickedInRestoreCanvasOpensNoFrameAndTurnsTheInsertDuplicateItemsOff() throws Throwable {
		Project project = ProjectUtils.createEmptyProject();
		Window window = pageFrames(project);
		window.canvasScroll = new JScrollPane();
		window.projTree.addTreeSelectionListener(window);
		window.projTree.setSelectionRow(0);
		assertFramesShow(window, project.getSubComponents().get(0).getSubComponents());

		// the command states the click ends with (valueChanged), left out by Window: run here on menu items
		// of the window's own kinds, with the theme and images loaded as at start into injectors of their
		// own, since the later tests of this JVM run without the program's theme
		Field named = ResourceInjector.class.getDeclaredField("injectors");
		named.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Object, Object> injectors = (Map<Object, Object>) named.get(null), before = new HashMap<Object, Object>(injectors);
		injectors.clear();
		// and the shared actions it turns off on the album node put back as they were for those tests
		Field shared = ActionFactory.class.getDeclaredField("actions");
		shared.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Object, AbstractAction> actions = (Map<Object, AbstractAction>) shared.get(null);
		Map<AbstractAction, Boolean> enabled = new HashMap<AbstractAction, Boolean>();
		actions.values().forEach(action -> enabled.put(action, action.isEnabled()));
		try {
			ResourceInjector.addModule(new SwingModule());
			ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
			ResourceInjector.get().load(Builder.class, "/com/gallarel/res/ui.theme");
			ResourceInjector.get("images").load(Builder.class, "/com/gallarel/framework/resource/baseImages.properties");
			ResourceInjector.get("images").load(Builder.class, "/images/images.properties");
			for (Class<?> type = MainWindow.class; type != Application.class; type = type.getSuperclass())
				for (Field field : type.getDeclaredFields())
					if (JMenuItem.class.isAssignableFrom(field.getType()) && field.getType().getPackageName().equals("javax.swing"))
						set(type, window, field.getName(), field.getType().getConstructor().newInstance());
			window.toolkit = Toolkit.getDefaultToolkit();
			window.commander.clip = new ArrayList<PageObject>();
			window.addSupportedProjectSizes();
			window.fillGauge = (FillGaugeInterface) Proxy.newProxyInstance(AppFrameTest.class.getClassLoader(), new Class<?>[] { FillGaugeInterface.class }, (o, m, a) -> 0);
			MethodHandles.Lookup inWindow = MethodHandles.privateLookupIn(Window.class, MethodHandles.lookup());
			inWindow.findSetter(Window.class, "rootPane", JRootPane.class).invoke(window, new JRootPane());
			inWindow.findSpecial(AppFrame.class, "setCommandStates", MethodType.methodType(void.class), Window.class).invoke(window);
		} finally {
			injectors.clear();
			injectors.putAll(before);
			actions.values().retainAll(enabled.keySet());
			enabled.forEach(AbstractAction::setEnabled);
		}
		assertFalse(window.miDuplicatePage.isEnabled());
		assertFalse(window.miMirrorDupPage.isEnabled());
	}

	@Test
	public void oneRightClickOnAStripPageWhoseFrameIsNotInFrontLeavesThePageMenuOpenOnThatPage() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		Window window = pageFrames(project);
		PageTable strip = (PageTable) window.pageTable;
		// the strip under the frames, changing the page later as in the program
		window.frame.add(strip, BorderLayout.SOUTH);
		window.frame.validate();
		strip.changePageInBackground(true);
		Rectangle cell = strip.getCellBounds(3, 3);
		SwingUtilities.invokeAndWait(() -> strip.dispatchEvent(new MouseEvent(strip, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
		for (int i = 0; i < 2; i++)
			SwingUtilities.invokeAndWait(() -> { });

		assertSame(project.getSubComponents().get(0).getSubComponents().get(3), window.getCanvas().getCurrentRendering());
		assertEquals(1, MenuSelectionManager.defaultManager().getSelectedPath().length);
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}
}
