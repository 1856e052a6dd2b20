package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextArtObject;
import com.gallarel.util.ChangeObjectData;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Closing an album (CloseAlbumAction, also run when File > Recent opens an album over an open one)
 * cleans the shown page's objects through the canvas, then every object of the album again: a
 * page holding a text art closes, and words typed over the text art are in its stored file.
 * Dragging the text art marks the album changed, so that Close asks to save it.
 */
public class CloseAlbumActionTest {

	/** The main window with its status line; it tells whether the album was marked changed. */
	static class Main extends NewPageActionTest.Main {
		JLabel status = new JLabel();
		boolean dirty;
		public JLabel getStatusArea() { return status; }
		public void setProjectDirty() { dirty = true; }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	@Test
	public void aPageHoldingTextArtKeepsTypedWordsAndCloses() throws Exception {
		Main main = new Main();
		Builder.mainDialog = main;
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);
		TextArtObject art = new TextArtObject(page);
		art.setBoundary(new Rectangle(100, 238, 400, 125));
		page.addPageObject(art);
		main.canvas.render(page);
		// The text art pane types over the words and hands the document back (DocumentChangeListener).
		art.getDocument().replace(0, art.getDocument().getLength(), "Hello", null);
		art.setDocument(art.getDocument());
		assertEquals("Hello", art.readDocument().getText(0, 5));

		// the canvas moves the dragged selection (ProjectCanvas.update)
		main.getFrame().getContentPane().add(main.canvas);
		main.canvas.setSelectedObject(art);
		main.dirty = false;
		main.canvas.update(null, new ChangeObjectData(new Rectangle(30, 40, 0, 0), ChangeObjectData.Action.MOVE));
		assertEquals(new Rectangle(130, 278, 400, 125), art.getBoundary());
		assertTrue(main.dirty);

		main.canvas.cleanUp();
		project.clean();
		assertTrue(page.getPageObjects().isEmpty());
	}
}
