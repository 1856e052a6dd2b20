package com.gallarel.book;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.Builder;
import com.gallarel.model.Category;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.ui.actions.InteractiveWizardAction;
import com.gallarel.util.Res;
import com.gallarel.util.StartVideo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Links in the finished book: a movie link and the book's start movie go to the system's opener
 * (rundll32, on the tests' PATH as on the program's) with no error box; the disc's pages carry no
 * editor outlines; the blank side of a preview spread draws blank; the viewer's help page ships.
 */
public class BookLinksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Page page;

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	/** An album whose page holds a movie link at 10,10, its movie in the album's objects. */
	private Project album() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		File objects = new File(project.projUtils.getProjectObjectFolder());
		objects.mkdirs();
		assertTrue(new File(objects, "clip.mpg").createNewFile());
		page = (Page) ((Category) project.getSubComponents().get(0)).getSubComponents().get(0);
		LinkObject link = new LinkObject(page);
		link.setPropertyValueInt("type", LinkObject.movieType);
		link.setPropertyValue("fileName", "clip.mpg");
		link.setBoundary(new Rectangle(10, 10, 100, 80));
		page.addPageObject(link);
		return project;
	}

	@Test
	public void movieLinkAndStartMovieOpenWithNoErrorBox() throws Exception {
		Project project = album();
		BookCommander commander = new BookCommander(new BookViewer());
		commander.processProject(project);
		List<Window> boxes = new ArrayList<Window>();
		PreferencesDialogTest.answering(() -> {
			commander.mousePressedInEvent(50, 50);
			commander.mouseReleaseEvent(50, 50);
			try {
				new StartVideo(new File(project.projUtils.getProjectObjectFolder(), "clip.mpg").getPath(), true);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}, w -> { boxes.add(w); w.dispose(); });
		assertEquals(0, boxes.size());
	}

	@Test
	public void discPagesShowNoEditorOutlines() throws Exception {
		Project project = album();
		// the page strip renders the page for the editor, link outline included
		ProjectCanvas canvas = new ProjectCanvas();
		JFrame frame = new JFrame();
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			public ProjectCanvas getCanvas() { return canvas; }
			public JFrame getFrame() { return frame; }
		};
		File objects = new File(project.projUtils.getProjectObjectFolder());
		page.setPropertyValue("pageimage", "page.png");
		page.savePageImage(new File(objects, "page.png").getPath(), false);
		assertEquals(Color.YELLOW.getRGB(), ImageIO.read(new File(objects, "page.png")).getRGB(10, 10));

		File disc = tmp.newFolder("disc");
		InteractiveWizardAction.writeDiscFolder(project, disc, "Album");
		File image = new File(new File(disc, objects.getName()), page.getPropertyValue("pageimage"));
		assertEquals(Color.WHITE.getRGB(), ImageIO.read(image).getRGB(10, 10));
	}

	@Test
	public void previewGoesFromAPageToTheBlankSideOfASpread() throws Exception {
		Project project = album();
		page.setPropertyValue("pageimage", "page.png");
		BufferedImage red = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 50, 50);
		ImageIO.write(red, "png", new File(project.projUtils.getProjectObjectFolder(), "page.png"));
		// as BookViewer.updateModel draws the page, then the blank side
		ProjectCanvas canvas = new ProjectCanvas();
		canvas.drawForPreview = true;
		canvas.setRoot(project);
		canvas.render(page);
		assertEquals(Color.RED.getRGB(), canvas.getOffScreenImage().getRGB(20, 20));
		canvas.cleanUp();
		canvas.render(null);
		assertEquals(Color.WHITE.getRGB(), canvas.getOffScreenImage().getRGB(20, 20));
	}

	@Test
	public void viewerHelpPageShips() {
		assertTrue(new File(Res.get("ComponentsDir") + File.separator + Res.get("HelpSystem"), "IPG.html").isFile());
	}
}
