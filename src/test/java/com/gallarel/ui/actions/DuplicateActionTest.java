package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.mainwindow.actions.DuplicateAction;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * Edit > Duplicate (and the toolbar's duplicate button) on the selected object of the shown page:
 * the copy is pasted offset from the original, as Paste places it, and is selected.
 */
public class DuplicateActionTest {

	/** The commander, left unbuilt: its constructor needs the whole main window. */
	private static class Commander extends AppCommander {
		Commander() { super(null); }
		void setApp(CloseAlbumActionTest.Main main) { app = main; }
	}

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void theCopyLandsOffsetFromTheOriginal() throws Exception {
		CloseAlbumActionTest.Main main = new CloseAlbumActionTest.Main();
		Builder.mainDialog = main;
		Commander commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		commander.clip = new ArrayList<PageObject>();
		commander.setApp(main);
		main.commander = commander;
		Page page = new Page("Page 1", null, true);
		ShapeObject star = new ShapeObject(page);
		star.setDefaultShape("Star");
		star.setObjectRect(new Rectangle(100, 100, 200, 200));
		page.addPageObject(star);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ProjTreeNode(page));
		main.tree.setRoot(node);
		main.tree.setSelectionPath(new TreePath(node));
		main.getFrame().getContentPane().add(main.canvas);
		main.canvas.render(page);
		main.canvas.setSelectedObject(star);

		ActionFactory.getAction(DuplicateAction.class).doAction();
		assertEquals(2, page.getPageObjects().size());
		PageObject copy = main.canvas.getSelectedObject();
		assertEquals(new Rectangle(110, 110, 200, 200), copy.getBoundary());
	}
}
