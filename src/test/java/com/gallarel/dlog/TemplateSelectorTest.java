package com.gallarel.dlog;

import static org.junit.Assert.*;

import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Insert > Add layout lists a page layout saved with File > Save auto page (an XML file and a PNG
 * preview in the writable template folder, for the album's shape) and makes its page from it.
 */
public class TemplateSelectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String home = System.getProperty("user.home");
	private final String lastTemplate = Prefs.getInstance().getProperty("PageTemplate");

	@After
	public void restore() {
		System.setProperty("user.home", home);
		if (lastTemplate != null)
			Prefs.getInstance().setProperty("PageTemplate", lastTemplate);
		Builder.mainDialog = null;
	}

	@Test
	public void addLayoutListsAndAppliesASavedLayout() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		// the folder and form Save auto page writes, for a square album
		File dir = new File(Utility.getWritableComponentsDir() + File.separator + Res.get("TemplateDir")
				+ File.separator + Res.get("PageTemplateDir") + Res.get("Dir_Square"));
		assertTrue(dir.mkdirs());
		Page layout = new Page("Page Title");
		layout.addPageObject(new ShapeObject(layout));
		ProjectUtils.savePageToFile(layout, new File(dir, "MyLayout.xml"));
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "MyLayout.png"));

		Undo_PropertyEditTest.Main main = new Undo_PropertyEditTest.Main() {
			ProjectCanvas canvas = Undo_PropertyEditTest.unbuilt(ProjectCanvas.class);
			public ProjectCanvas getCanvas() { return canvas; }
		};
		Builder.mainDialog = main;
		Prefs.getInstance().setProperty("PageTemplate", "MyLayout");
		TemplateSelector selector = new TemplateSelector(null, true);
		Page page = selector.getSelectedTemplateAsPage();
		selector.dispose();
		assertEquals(1, page.getPageObjects().size());
	}
}
