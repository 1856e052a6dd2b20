package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.dlog.ImageFileDialog;
import com.gallarel.dlog.ImportPageDialog;
import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.dlog.ThumbnailLoader;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CheckForUpdatesTest;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.mainwindow.actions.AddFrameAction;
import com.gallarel.model.Category;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.Prefs;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Insert > Add image (AddImageAction.addImageObject, as the photo gallery's double click runs it) on
 * the section selected in the contents tree: the photo goes onto the page the strip shows, which
 * the canvas then draws. A new, empty section, whose layer is off and never drawn, takes none, nor
 * an embellishment or an empty photo frame. Insert > Import page puts another album's pages into an
 * empty section, at the end or after a page.
 */
public class AddImageActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	private static void select(NewPageActionTest.Main main, DefaultMutableTreeNode root, Category section) {
		NewPageActionTest.select(main, root, section);
		main.strip.getJList().setSelectedIndex(0);
	}

	/** A new album open on the main window, its canvas in the window. */
	private Project newAlbum(CloseAlbumActionTest.Main main) throws Exception {
		Builder.mainDialog = main;
		main.getFrame().getContentPane().add(new JScrollPane(main.canvas));
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		main.commander = CheckForUpdatesTest.Commander.open(main, project);
		return project;
	}

	@Test
	public void aPhotoGoesOntoTheShownPageAndNotIntoAnEmptySection() throws Exception {
		CloseAlbumActionTest.Main main = new CloseAlbumActionTest.Main();
		Project project = newAlbum(main);
		Category section = (Category) project.getSubComponents().get(0);
		Page page = (Page) section.getSubComponents().get(0);
		File photo = tmp.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		select(main, root, section);

		AddImageAction action = new AddImageAction();
		ImageObject added = action.addImageObject(null, photo.getPath());
		assertEquals(1, page.getPageObjects().size());
		assertSame(added, page.getPageObjects().get(0));
		assertSame(page, main.canvas.getCurrentRendering());

		Category empty = new Category("Autumn", project, true);
		project.addSubComponent(empty);
		select(main, root, empty);
		assertNull(action.addImageObject(null, photo.getPath()));
		assertTrue(empty.getPageObjects().isEmpty());
	}

	@Test
	public void anEmbellishmentOrAFrameGoesNotIntoAnEmptySectionAndTheShownPageStays() throws Exception {
		CloseAlbumActionTest.Main main = new CloseAlbumActionTest.Main();
		Project project = newAlbum(main);
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);
		// the "Page 1" frame's canvas
		main.canvas.render(page);
		Category empty = new Category("Autumn", project, true);
		project.addSubComponent(empty);
		select(main, new DefaultMutableTreeNode(new ProjTreeNode(project)), empty);
		File dot = tmp.newFile("dot.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB), "png", dot);

		// the embellishments dialog's Add, and Insert > Add frame
		new AddEmbellishmentAction().addEmbellishObject(new String[] { dot.getPath() }, 1);
		new AddFrameAction().doAction();
		assertTrue(empty.getPageObjects().isEmpty());
		assertSame(page, main.canvas.getCurrentRendering());
	}

	/** Selects a row of the dialog's page tree; returns its page. */
	private static Page pick(JTree tree, int row) {
		tree.setSelectionRow(row);
		return (Page) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
	}

	@Test
	public void importedPagesGoIntoAnEmptySectionAtTheEndAndAfterAPage() throws Exception {
		CloseAlbumActionTest.Main main = new CloseAlbumActionTest.Main();
		Project project = newAlbum(main);
		Project source = ProjectUtils.createEmptyProject();
		source.getSubComponents().get(0).addSubComponent(new Page("Page 2"));
		source.getSubComponents().get(0).addSubComponent(new Page("Page 3"));
		File file = new File(tmp.newFolder("Source"), "Source.st1");
		ProjectUtils.saveProjectToZipFile(source, file, false);
		Category autumn = new Category("Autumn", project, true);
		Category winter = new Category("Winter", project, true);
		project.addSubComponent(autumn);
		project.addSubComponent(winter);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new ProjTreeNode(project));
		ImportPageDialog dialog = new ImportPageDialog(main.getFrame(), project.projUtils, main);
		dialog.setProjectForImport(file);
		JTree tree = PreferencesDialogTest.all(JTree.class, dialog.getContentPane(), new ArrayList<JTree>()).get(0);
		JRadioButton afterPage = PreferencesDialogTest.all(JRadioButton.class, dialog.getContentPane(), new ArrayList<JRadioButton>()).get(1);

		// Import (the Import button's process) at end, then after the page it made
		select(main, root, autumn);
		Page first = pick(tree, 1);
		dialog.runThisProcess();
		main.strip.getJList().setSelectedIndex(0);
		Page second = pick(tree, 2);
		afterPage.doClick();
		dialog.runThisProcess();
		assertEquals(Arrays.asList(first, second), autumn.getSubComponents());

		// after page, into an empty section with no page to select
		select(main, root, winter);
		Page third = pick(tree, 3);
		dialog.runThisProcess();
		assertEquals(Arrays.asList(third), winter.getSubComponents());
	}

	/** The single-pick image chooser (Insert > Add image), noting of each change of its table whether the event thread made it. */
	static class Chooser extends ImageFileDialog {
		final List<Boolean> onEventThread = new Vector<>();
		Chooser() {
			super(new Frame(), true);
			jTable1.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		}
		Thread loader() throws InterruptedException {
			while (thread == null)
				Thread.sleep(10);
			return thread;
		}
		int rows() {
			return jTable1.getRowCount();
		}
	}

	private Chooser chooser(File folder) throws Exception {
		Builder.mainDialog = new CloseAlbumActionTest.Main();
		for (int i = 0; i < 7; i++)
			ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, i + ".jpg"));
		String imageDir = Prefs.getInstance().imageDir;
		Prefs.getInstance().imageDir = folder.getPath();
		try {
			return new Chooser();
		} finally {
			Prefs.getInstance().imageDir = imageDir;
		}
	}

	@Test(timeout = 60000)
	public void theImageChooserFillsItsTableOnTheEventThreadAlsoWhenTheFolderChanges() throws Exception {
		File folder = tmp.newFolder("photos");
		Chooser dlog = chooser(folder);
		dlog.loader();
		// the folder changes (the file chooser's event) while the first pictures load
		SwingUtilities.invokeAndWait(() -> dlog.propertyChange(new PropertyChangeEvent(dlog, "directoryChanged", null, folder)));
		dlog.loader().join();
		assertEquals(4, dlog.rows());
		assertTrue(dlog.onEventThread.contains(true));
		assertFalse(dlog.onEventThread.contains(false));
	}

	@Test
	public void theChoosersThumbnailLoaderFillsItsTableOnTheEventThread() throws Exception {
		File folder = tmp.newFolder("photos");
		Chooser dlog = chooser(folder);
		dlog.loader().join();
		dlog.onEventThread.clear();
		Thread loader = new ThumbnailLoader(dlog, folder);
		loader.start();
		loader.join();
		assertEquals(4, dlog.rows());
		assertTrue(dlog.onEventThread.contains(true));
		assertFalse(dlog.onEventThread.contains(false));
	}
}
