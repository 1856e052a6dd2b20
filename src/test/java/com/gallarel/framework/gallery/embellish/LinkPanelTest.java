/*
 * Checks the Links tab's movie button from start to end. The test builds an empty project with a
 * file name in a temporary folder. It installs a main window on Builder.mainDialog that hands out
 * this test's canvas, frame and commander, and shows the project's first page. A Swing timer then
 * works the link editor that the button opens: it fills in the movie path and clicks OK. The
 * checks then read the new last object on the page.
 */
package com.gallarel.framework.gallery.embellish;

import static org.junit.Assert.*;

import com.gallarel.dlog.DialogManager;
import com.gallarel.dlog.LinkEditorDialog;
import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CheckForUpdatesTest;
import com.gallarel.model.Category;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.textart.ui.LinkPanel;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Links tab's movie button opens the link editor on its Video choice, and the movie chosen
 * there becomes a movie link on the shown page, its file copied into the album.
 */
public class LinkPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builder.mainDialog is static, so clearing it after each test keeps later tests from seeing
	 * this test's main window.
	 */
	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void movieButtonAddsAMovieLinkWithItsMovieCopiedIntoTheAlbum() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		// The project file name decides where getProjectObjectFolder points, so it must be set
		// before the folder is read on the next line; the folder is then created so the movie has
		// a place to be copied to.
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		File objects = new File(project.projUtils.getProjectObjectFolder());
		objects.mkdirs();
		File movie = tmp.newFile("clip.mpg");
		Page page = (Page) ((Category) project.getSubComponents().get(0)).getSubComponents().get(0);
		ProjectCanvas canvas = new ProjectCanvas();
		new JScrollPane(canvas);
		JFrame frame = new JFrame();
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			AppCommander commander = CheckForUpdatesTest.Commander.open(this, project);
			public ProjectCanvas getCanvas() { return canvas; }
			public JFrame getFrame() { return frame; }
			public AppCommander getCommander() { return commander; }
			public DialogManager getDialogManager() { return DialogManager.getInstance(); }
			public AlbumEditPanelInterface getAlbumEditPanel() {
				// Every call on this edit panel returns null.
				return (AlbumEditPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { AlbumEditPanelInterface.class }, (p, m, a) -> null);
			}
		};
		// Rendering the page makes it the shown page, which is where the new link is expected to
		// land.
		canvas.render(page);
		ResourceInjector.addModule(new SwingModule());
		ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
		LinkPanel panel = new LinkPanel();

		// in the link editor: the movie, then OK
		CountDownLatch chosen = new CountDownLatch(1);
		// The timer fires every 200 ms on the event thread, so it can find and work the dialog
		// whether doClick returns before or after the dialog shows.
		Timer choose = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof LinkEditorDialog) {
					// Every enabled text field gets the movie path; with the Video choice
					// selected, the movie's field is the one expected to be enabled.
					for (JTextField field : PreferencesDialogTest.all(JTextField.class, w, new ArrayList<JTextField>()))
						if (field.isEnabled())
							field.setText(movie.getPath());
					PreferencesDialogTest.click((LinkEditorDialog) w, Res.get("OK"));
					chosen.countDown();
				}
		});
		choose.start();
		panel.linkVideoButton.doClick();
		// Fails if no link editor showed within 10 seconds.
		assertTrue("no link editor", chosen.await(10, TimeUnit.SECONDS));
		// Stopped so it cannot click OK on any later dialog.
		choose.stop();
		// An empty task waits until the event queue has handled the earlier work from OK before
		// the page is checked.
		SwingUtilities.invokeAndWait(() -> { });

		// The new link is expected to be the page's last object.
		PageObject link = page.getPageObjects().get(page.getPageObjects().size() - 1);
		assertTrue(link instanceof LinkObject);
		assertEquals(LinkObject.movieType, link.getPropertyValueInt("type"));
		// fileName is read relative to the project object folder, so a file there shows the movie
		// was copied in.
		assertTrue(new File(objects, link.getPropertyValue("fileName")).isFile());
	}
}
