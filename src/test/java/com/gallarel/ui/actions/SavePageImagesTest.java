package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A save hands the page strip the album (SaveAlbumAction), and the strip renders each changed page
 * into the PNG file its "pageimage" names, which the card wizard's preview and the print-service
 * thumbnails read. Pages made from a theme page name the theme's JPEG preview: each gets a PNG of
 * its own, and the preview is left as it was.
 */
public class SavePageImagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	@Test
	public void aSaveRendersEachChangedThemePageIntoAPngOfItsOwn() throws Exception {
		NewPageActionTest.Main main = new NewPageActionTest.Main();
		Builder.mainDialog = main;
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Category section = (Category) project.getSubComponents().get(0);
		File preview = new File(project.projUtils.getProjectObjectFolder(), "page.jpg");
		preview.getParentFile().mkdirs();
		assertTrue(preview.createNewFile());
		Page first = (Page) section.getSubComponents().get(0);
		Page second = new Page(section);
		section.addSubComponent(second);
		second.addPageObject(new ShapeObject(second));
		main.tree.setRoot(new DefaultMutableTreeNode(new ProjTreeNode(project)));
		main.strip.setParentComponent(section);
		main.strip.buildSlideshow();
		first.setPropertyValue("pageimage", "page.jpg");
		second.setPropertyValue("pageimage", "page.jpg");
		first.redraw = true;
		second.redraw = true;

		main.strip.redrawAllChangedPageImages(project);

		String firstImage = first.getPropertyValue("pageimage");
		String secondImage = second.getPropertyValue("pageimage");
		assertTrue(firstImage.endsWith(".png"));
		assertTrue(secondImage.endsWith(".png"));
		assertNotEquals(firstImage, secondImage);
		assertTrue(new File(project.projUtils.getProjectObjectFolder(), firstImage).length() > 0);
		assertTrue(new File(project.projUtils.getProjectObjectFolder(), secondImage).length() > 0);
		assertEquals(0, preview.length());
	}
}
