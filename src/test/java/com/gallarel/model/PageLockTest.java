package com.gallarel.model;

import static org.junit.Assert.*;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window locks a node that is locked or has no overlay (AppFrame.setCommandStates, the
 * canvas mouse handling and ProjectCanvas.getObjectAtLocation). A new album's page, and the same
 * page once the album is saved and opened again, stays open; a page the user locks and a section
 * without an overlay stay locked. A locked page draws its stored page image on a canvas that is
 * only given the page (ProjectCanvas.setPage, as View > Maximize canvas does). A photo the user
 * locks stays on its page when a layout with fewer photos is applied to it.
 */
public class PageLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void dropMainDialog() {
		Builder.mainDialog = null;
	}

	@Test
	public void pagesOfNewAndReopenedAlbumsAreOpenAndLockedOnesStayLocked() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		Category section = (Category) project.getSubComponents().get(0);
		Page page = (Page) section.getSubComponents().get(0);
		assertTrue(page.hasOverlay());
		assertFalse(page.isLocked());
		assertFalse(section.hasOverlay());
		Page lockedPage = new Page("Page 2", section, true);
		lockedPage.setLocked(true);
		section.addSubComponent(lockedPage);

		File file = new File(tmp.getRoot(), "Album" + File.separator + "Album.st1");
		ProjectUtils.saveProjectToZipFile(project, file, false);
		Category opened = (Category) ProjectUtils.createProjectFromZipFile(file).getSubComponents().get(0);

		assertFalse(opened.hasOverlay());
		ProjectComponent openedPage = opened.getSubComponents().get(0);
		assertTrue(openedPage.hasOverlay());
		assertFalse(openedPage.isLocked());
		ProjectComponent openedLocked = opened.getSubComponents().get(1);
		assertTrue(openedLocked.hasOverlay());
		assertTrue(openedLocked.isLocked());
	}

	@Test
	public void aLockedPageDrawsItsPageImageOnACanvasGivenItsPage() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);
		File objects = new File(project.projUtils.getProjectObjectFolder());
		objects.mkdirs();
		BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 20, 20);
		ImageIO.write(red, "png", new File(objects, "page.png"));
		page.setPropertyValue("pageimage", "page.png");
		page.setLocked(true);

		// View > Maximize canvas hands a new canvas the page shown
		ProjectCanvas canvas = new ProjectCanvas();
		canvas.setPage(page);
		canvas.render();
		assertEquals(Color.RED.getRGB(), canvas.getOffScreenImage().getRGB(5, 5));
	}

	@Test
	public void aLayoutWithFewerPhotosKeepsALockedPhoto() throws Exception {
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			// Ctrl held skips the box that asks before photos are removed
			public boolean isControlPressed() { return true; }
			final ProjectCanvas canvas = new ProjectCanvas();
			public ProjectCanvas getCanvas() { return canvas; }
		};
		Page page = new Page("Page 1");
		ImageObject first = new ImageObject(page);
		ImageObject spare = new ImageObject(page);
		ImageObject locked = new ImageObject(page);
		locked.setLocked(true);
		page.addPageObject(first);
		page.addPageObject(spare);
		page.addPageObject(locked);

		// the layout gallery applies a layout of one photo: the spare photo goes, the locked one stays
		File layout = new File(Res.get("ComponentsDir") + File.separator + Res.get("TemplateDir") + File.separator
				+ Res.get("PageTemplateDir"), "One photo.xml");
		assertTrue(page.setPageTemplate(layout));
		assertEquals(Arrays.asList(first, locked), page.getPageObjects());
	}
}
