package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.dlog.TemplateSelector;
import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.DesktopPaneInterface;
import com.gallarel.framework.MDIDesktopPane;
import com.gallarel.framework.PageListInterface;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ProjTreeInterface;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Insert > New page as the main window runs it (NewPageAction.addNewPage) on the section selected in
 * the contents tree, with cover support on: a section of one page takes the new page after it, a
 * longer one before its last page, the back cover; every page keeps its objects and the strip names
 * the pages by their place. Edit > Delete page on the shown page selects and shows the page before
 * it. A new, empty section takes its first page. Insert > Add layout selects the new page, not the
 * back cover after it.
 */
public class NewPageActionTest {

	/** The main window: its tree, page strip, canvas, frame and commander; the canvas shown maximized. */
	static class Main extends Undo_PropertyEditTest.Main {
		ProjTree tree = new ProjTree(false);
		PageTable strip = new PageTable();
		ProjectCanvas canvas = new ProjectCanvas();
		JFrame frame = new App(this);
		MDIDesktopPane desktop = new MDIDesktopPane();
		AppCommander commander;
		public ProjTreeInterface getProjTree() { return tree; }
		public PageListInterface getPageTable() { return strip; }
		public ProjectCanvas getCanvas() { return canvas; }
		public JFrame getFrame() { return frame; }
		public DesktopPaneInterface getDesktopPane() { return desktop; }
		public AppCommander getCommander() { return commander; }
		public boolean isCanvasMaximized() { return true; }
	}

	/** The program's application object, which the strip tells of its changes. */
	static class App extends Application {
		private final Main main;
		App(Main main) { super("Album"); this.main = main; }
		public JFrame getFrame() { return this; }
		public ProjectCanvas getCanvas() { return main.canvas; }
		public UndoableEditSupport getUndoSupport() { return null; }
		public UndoManager getUndoManager() { return null; }
		public JMenu getRecentMenu() { return null; }
		public JMenu getGroupMenu() { return null; }
		public ProjectContext getProjectContext() { return null; }
		public void setProjectDirty() { }
		public void setCommandStates() { }
		public boolean isPreviewOpen() { return false; }
		public JLabel getStatusArea() { return null; }
		public PageListInterface getPageTable() { return main.strip; }
	}

	/** The commander, left unbuilt: its constructor needs the whole main window. */
	private static class Commander extends AppCommander {
		Commander() {
			super(null);
		}
		void setApp(Main main) {
			app = main;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	static void select(Main main, DefaultMutableTreeNode root, Category section) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ProjTreeNode(section));
		root.add(node);
		main.tree.setRoot(root);
		main.tree.setSelectionPath(new TreePath(node.getPath()));
		main.strip.setParentComponent(section);
		main.strip.buildSlideshow();
	}

	@Test
	public void newPagesGoBeforeTheBackCoverKeepTheirObjectsAndAreNamedByPlace() throws Exception {
		Main main = new Main();
		Builder.mainDialog = main;
		main.commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		main.commander.project = project;
		Category section = (Category) project.getSubComponents().get(0);
		Page cover = (Page) section.getSubComponents().get(0);
		cover.addPageObject(new ShapeObject(cover));
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		select(main, root, section);

		NewPageAction action = new NewPageAction();
		action.addNewPage();
		Page back = (Page) section.getSubComponents().get(1);
		back.addPageObject(new ShapeObject(back));
		action.addNewPage();
		action.addNewPage();

		List<ProjectComponent> pages = section.getSubComponents();
		assertEquals(4, pages.size());
		assertSame(cover, pages.get(0));
		assertSame(back, pages.get(3));
		assertEquals(1, cover.getPageObjects().size());
		assertEquals(1, back.getPageObjects().size());
		assertEquals(0, pages.get(1).getPageObjects().size());
		assertEquals("Page 1", pages.get(1).getName());
		assertEquals("Page 2", pages.get(2).getName());
		assertEquals("Page 3", pages.get(3).getName());

		// Edit > Delete page on the shown page, answered Yes: the page before it is selected and shown
		((Commander) main.commander).setApp(main);
		Page before = (Page) pages.get(1);
		main.canvas.render(pages.get(2));
		javax.swing.Timer yes = new javax.swing.Timer(100, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof javax.swing.JDialog)
					((javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0)).setValue(javax.swing.JOptionPane.YES_OPTION);
		});
		yes.start();
		main.strip.deletePagesFromTable(new int[] {2});
		yes.stop();
		assertEquals(3, pages.size());
		assertEquals(1, main.strip.getSelectedIndex());
		assertSame(before, main.canvas.getCurrentRendering());

		Category added = new Category("Autumn", project, true);
		project.addSubComponent(added);
		select(main, root, added);
		action.addNewPage();
		assertEquals(1, added.getSubComponents().size());
	}

	@Test
	public void addLayoutSelectsTheNewPageNotTheBackCover() throws Exception {
		Main main = new Main() {
			AlbumEditPanelInterface panel = (AlbumEditPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { AlbumEditPanelInterface.class }, (p, m, a) -> null);
			public AlbumEditPanelInterface getAlbumEditPanel() { return panel; }
		};
		Builder.mainDialog = main;
		main.commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		main.commander.project = project;
		Category section = (Category) project.getSubComponents().get(0);
		select(main, new DefaultMutableTreeNode(new ProjTreeNode(project)), section);
		new NewPageAction().addNewPage();
		Page back = (Page) section.getSubComponents().get(1);

		// Insert > Add layout, the first layout taken with OK
		int[] result = { -1 };
		PreferencesDialogTest.answering(() -> result[0] = new NewPageAction().doPageLayoutAction(), w -> {
			((TemplateSelector) w).success = true;
			w.setVisible(false);
		});
		assertEquals(0, result[0]);
		assertEquals(3, section.getSubComponents().size());
		assertSame(back, section.getSubComponents().get(2));
		assertEquals(1, main.strip.getSelectedIndex());
	}
}
