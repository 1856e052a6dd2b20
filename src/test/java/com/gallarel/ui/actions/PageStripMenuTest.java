package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Messages;
import com.gallarel.util.ProjectDefines;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A right-click on a page of the strip opens the page menu, and its commands act on that page. */
public class PageStripMenuTest {

	/** The commander, left unbuilt: its constructor needs the whole main window. */
	private static class Commander extends AppCommander {
		Commander() {
			super(null);
		}
		void setApp(MainDialog main) {
			app = main;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private NewPageActionTest.Main main;
	private Category section;

	@After
	public void noMainWindow() {
		MenuSelectionManager.defaultManager().clearSelectedPath();
		main.frame.dispose();
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	/** An album whose first section has the given number of pages, each with a shape; the strip shows them. */
	private List<ShapeObject> album(int pages) throws Exception {
		main = new NewPageActionTest.Main();
		Builder.mainDialog = main;
		main.commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		((Commander) main.commander).setApp(main);
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		main.commander.project = project;
		section = (Category) project.getSubComponents().get(0);
		List<ShapeObject> shapes = new ArrayList<ShapeObject>();
		for (int i = 0; i < pages; i++) {
			Page page = i == 0 ? (Page) section.getSubComponents().get(0) : new Page(section);
			if (i > 0)
				section.addSubComponent(page);
			ShapeObject shape = new ShapeObject(page);
			shape.setBoundary(new Rectangle(10, 10, 50, 50));
			page.addPageObject(shape);
			shapes.add(shape);
		}
		main.strip.setParentComponent(section);
		main.strip.buildSlideshow();
		main.frame.add(main.strip);
		main.frame.pack();
		main.frame.setVisible(true);
		return shapes;
	}

	/** Selects the given pages without a page change, which would ask for the main window. */
	private void select(int... pages) {
		main.strip.removeListSelectionListener(main.strip);
		main.strip.setSelectedIndices(pages);
		main.strip.addListSelectionListener(main.strip);
	}

	/** Right-clicks the page and gives the menu that opens. */
	private JPopupMenu rightClick(int page) throws Exception {
		Rectangle cell = main.strip.getCellBounds(page, page);
		main.strip.dispatchEvent(new MouseEvent(main.strip, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
		// the menu opens after the page change the strip queues and the events that change queues
		for (int i = 0; i < 2; i++)
			SwingUtilities.invokeAndWait(() -> { });
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	@Test
	public void theMenuOfARightClickedPageMirrorsThatPage() throws Exception {
		List<ShapeObject> shapes = album(3);
		// the clicked page is the one already selected
		select(2);

		JPopupMenu menu = rightClick(2);
		List<String> texts = new ArrayList<String>();
		for (Component c : menu.getComponents())
			texts.add(((JMenuItem) c).getText());
		List<String> commands = new ArrayList<String>();
		for (String key : new String[] { "PageTbl_InsertPageBefore", "PageTbl_InsertPageAfter", "PageTbl_DuplicatePage",
				"PageTbl_MirrorPage", "PageTbl_DeletePage" })
			commands.add(Messages.getMessage(key));
		assertEquals(commands, texts);
		((JMenuItem) menu.getComponent(3)).doClick();

		assertEquals(ProjectDefines.CanvasWidth - 60, shapes.get(2).getBoundary().x);
		assertEquals(10, shapes.get(0).getBoundary().x);
		assertEquals(10, shapes.get(1).getBoundary().x);
	}

	@Test
	public void theCopyOfARightClickedPageInASelectionFollowsThatPageWithAPictureOfItsOwn() throws Exception {
		List<ShapeObject> shapes = album(5);
		select(1, 4);

		((JMenuItem) rightClick(4).getComponent(2)).doClick();

		Page page = (Page) shapes.get(4).getParentComponent();
		Page copy = (Page) section.getSubComponents().get(5);
		assertSame(page, section.getSubComponents().get(4));
		assertNotEquals(page.getPropertyValue("pageimage"), copy.getPropertyValue("pageimage"));
	}
}
