package com.gallarel.model;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window locks a node that is locked or has no overlay (AppFrame.setCommandStates, the
 * canvas mouse handling and ProjectCanvas.getObjectAtLocation). A new album's page, and the same
 * page once the album is saved and opened again, stays open; a page the user locks and a section
 * without an overlay stay locked.
 */
public class PageLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
}
