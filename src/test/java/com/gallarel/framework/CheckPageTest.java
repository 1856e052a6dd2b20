package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.dlog.PrintHtmlDialog;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Check album > Check page (AppCommander.doAnalyzePage) on the page selected in the page strip: a
 * text lying off the page is reported, and once it is back on the page there is no page error.
 * Check album > Analyze (doAnalyzeProject) then finds no fixes in the album and gives the main window
 * its normal cursor back.
 */
public class CheckPageTest {

	/** The main window, left unbuilt, without its menus and with the page strip's choice not shown on the canvas. */
	private static class Main extends MainWindow {
		JFrame frame;
		public JFrame getFrame() { return frame; }
		public void changeCanvasPage() { }
		public void setCommandStates() { }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	/** The report the check shows, which is then closed. */
	private static String report() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof PrintHtmlDialog) {
				String html = PreferencesDialogTest.all(JEditorPane.class, w, new ArrayList<JEditorPane>()).get(0).getText();
				w.dispose();
				return html;
			}
		return null;
	}

	@Test
	public void aTextOffThePageIsReportedAndACleanPageHasNoError() throws Exception {
		Main main = Undo_PropertyEditTest.unbuilt(Main.class);
		main.frame = new JFrame();
		main.projTree = new ProjTree(false);
		main.projectCanvas = new ProjectCanvas();
		main.desktopPane = new MDIDesktopPane();
		PageTable strip = new PageTable();
		main.pageTable = strip;
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		main.commander = CheckForUpdatesTest.Commander.open(main, project);
		Builder.mainDialog = main;
		AppContext.instance = main;
		Category section = (Category) project.getSubComponents().get(0);
		Page page = new Page("Page 1", section, true);
		section.addSubComponent(page);
		TextObject text = new TextObject(page);
		DefaultStyledDocument words = new DefaultStyledDocument();
		words.insertString(0, "Summer", null);
		text.writeDocument(words);
		text.setBoundary(new Rectangle(-300, 100, 200, 100));
		page.addPageObject(text);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(new ProjTreeNode(section));
		root.add(sectionNode);
		main.projTree.setRoot(root);
		main.projTree.setSelectionPath(new TreePath(sectionNode.getPath()));
		strip.setParentComponent(section);
		strip.buildSlideshow();
		strip.getJList().setSelectedIndex(1);

		SwingUtilities.invokeAndWait(main.commander::doAnalyzePage);
		String offPage = report();
		assertTrue(offPage, offPage.contains(page.getName()));
		assertTrue(offPage, offPage.contains("Text: This object is partly or completely off the page."));

		text.setBoundary(new Rectangle(100, 100, 200, 100));
		SwingUtilities.invokeAndWait(main.commander::doAnalyzePage);
		String clean = report();
		assertTrue(clean, clean.contains(Res.get("No_Page_Error")));
		assertFalse(clean, clean.contains("off the page"));

		// the album saved, Analyze checks it without asking
		main.commander.projectDirty = false;
		SwingUtilities.invokeAndWait(main.commander::doAnalyzeProject);
		String album = report();
		assertTrue(album, album.contains(Res.get("AutoAnalyzer.noFixes")));
		assertFalse(album, album.contains(Res.get("AutoAnalyzer.review")));
		// the wait cursor of the run is taken off the main window again
		assertEquals(Cursor.DEFAULT_CURSOR, main.frame.getCursor().getType());
	}
}
