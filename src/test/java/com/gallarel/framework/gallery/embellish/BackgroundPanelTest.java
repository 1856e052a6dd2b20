/*
 * Exercises the background tab, the backgrounds galleries dialog and the effect dialog against a
 * page shown in a stub main window. That window, built by show, passes each undoable edit to an
 * UndoManager the test reads. Choosing a colour is driven by a Swing timer that finds the chooser,
 * sets green and presses its default button while the Color button waits on the modal chooser.
 * Dialog tests wait for loading by polling the tree and table, then flush the event queue before
 * reading them. Event-thread checks use model listeners that note calls made from other threads.
 */
package com.gallarel.framework.gallery.embellish;

import static org.junit.Assert.*;

import com.gallarel.dlog.BackgroundEffectDlg;
import com.gallarel.dlog.BackgroundsDialog;
import com.gallarel.dlog.DialogManager;
import com.gallarel.dlog.MMColorChooser;
import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageListInterface;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.textart.ui.BackgroundPanel;
import com.gallarel.ui.actions.PhotoToBkgndAction;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.SearchField;
import com.gallarel.util.Settings;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The background tab's Color button opens the colour chooser on the shown page's background
 * colour, and the colour chosen there fills that background; undo gives the old one back. A photo
 * made the page background (the photo menu's Background from image) also gives the old one back.
 * The tab's galleries dialog fills its tree and table on the event thread and loads the thumbnails
 * of the last pass only; it leaves out a folder it cannot read, and deletes a category made again
 * after its delete. The effect dialog previews the background's image.
 */
public class BackgroundPanelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		// Cleared so that the stub window of this test is not seen by the next one.
		Builder.mainDialog = null;
	}

	/** A part of the main window that does nothing: its parts are such parts too. */
	private static Object idle(Class<?> type) {
		// Every interface method returns another such proxy when its result type is an interface,
		// and null otherwise. Calls chained through interface results therefore never meet null,
		// and a method with a primitive result cannot be called.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getReturnType().isInterface() ? idle(m.getReturnType()) : null);
	}

	/** The first part of the given type in c. */
	private static <T extends Component> T part(Container c, Class<T> type) {
		// get(0) throws when c holds no part of that type.
		return PreferencesDialogTest.all(type, c, new ArrayList<T>()).get(0);
	}

	/** The button in c that sends the given command, or null. */
	private static JButton button(Container c, String command) {
		// When no button sends the command, get() throws NoSuchElementException; it never returns
		// null.
		return PreferencesDialogTest.all(JButton.class, c, new ArrayList<JButton>()).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().get();
	}

	/** Waits until the galleries dialog has its tree and its first table rows. */
	private static void loaded(BackgroundsDialog dialog) throws Exception {
		// Polls every 100 ms, at most 100 times (about ten seconds), until the table has a row. It
		// goes on without failing if none come.
		for (int i = 0; i < 100 && part(dialog, JTable.class).getRowCount() == 0; i++)
			Thread.sleep(100);
		// An empty task through the event queue: when it returns, every update queued before it
		// has run.
		SwingUtilities.invokeAndWait(() -> { });
		assertNotNull(part(dialog, JTree.class).getModel().getRoot());
	}

	/** The main window showing the page, its edits going to the returned undo manager. */
	private static UndoManager show(Page page) {
		// The stub gives the parts the background code asks the main window for. The page list and
		// edit panel are do-nothing proxies, and the dialog manager is the shared instance.
		ProjectCanvas canvas = new ProjectCanvas();
		JFrame frame = new JFrame();
		JLabel status = new JLabel();
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			public ProjectCanvas getCanvas() { return canvas; }
			public JFrame getFrame() { return frame; }
			public DialogManager getDialogManager() { return DialogManager.getInstance(); }
			public PageListInterface getPageTable() { return (PageListInterface) idle(PageListInterface.class); }
			public AlbumEditPanelInterface getAlbumEditPanel() { return (AlbumEditPanelInterface) idle(AlbumEditPanelInterface.class); }
			public JLabel getStatusArea() { return status; }
		};
		// the canvas in the window, where a selected object draws its handles
		frame.getContentPane().add(canvas);
		UndoManager undo = new UndoManager();
		// Every edit posted to the main window's undo support is added here, so that a test can
		// undo the last change.
		Builder.mainDialog.getUndo().addUndoableEditListener(e -> undo.addEdit(e.getEdit()));
		// Rendering makes this the page the canvas shows.
		canvas.render(page);
		return undo;
	}

	private static Page firstPage(Project project) {
		// The first page of the first section of the album.
		return (Page) ((Category) project.getSubComponents().get(0)).getSubComponents().get(0);
	}

	/** Loads the theme the panels' fonts and colours come from, as the program loads it. */
	private static void theme() {
		ResourceInjector.addModule(new SwingModule());
		ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
	}

	/** The galleries dialog, with the font and colour of its labels that the program's theme gives. */
	private static BackgroundsDialog galleries() {
		// galleries.theme is resolved against this class's package and loaded on top of the base
		// theme before the dialog is built.
		ResourceInjector.get().load(BackgroundPanelTest.class, "galleries.theme");
		return new BackgroundsDialog(Builder.mainDialog.getFrame(), null, "Paper");
	}

	/** The galleries dialog reading the given folder as its backgrounds folder, once its tree is set (or after ten seconds). */
	private static BackgroundsDialog galleries(File backgrounds) throws Exception {
		AtomicReference<BackgroundsDialog> made = new AtomicReference<BackgroundsDialog>();
		// The folder field is set in the same event-thread task as the constructor, so no other
		// event-thread work runs between them.
		SwingUtilities.invokeAndWait(() -> {
			made.set(galleries());
			try {
				Field dir = BackgroundsDialog.class.getDeclaredField("backgroundsDir");
				dir.setAccessible(true);
				dir.set(made.get(), backgrounds);
			}
			catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		JTree tree = part(made.get(), JTree.class);
		// Polls for up to ten seconds for a tree root. It returns even if none came, and callers
		// assert the root.
		for (int i = 0; i < 100 && tree.getModel().getRoot() == null; i++)
			Thread.sleep(100);
		// Flushes the event queue so that updates queued for the tree are in place.
		SwingUtilities.invokeAndWait(() -> { });
		return made.get();
	}

	/** Clicks the tab's Color button and, in the chooser, green, then OK; returns the colour the chooser opened on. */
	private static Color chooseGreen() throws Exception {
		// The theme is loaded first, because the panel takes its look from it when built.
		theme();
		BackgroundPanel panel = new BackgroundPanel();

		AtomicReference<Color> opened = new AtomicReference<Color>();
		CountDownLatch chosen = new CountDownLatch(1);
		// Every 200 ms on the event thread, each showing colour chooser is read, set to green and
		// confirmed. The Color button's click blocks while the modal chooser is up, and the
		// timer's events still run inside the chooser's event loop.
		Timer choose = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof MMColorChooser.MMColorChooserDialog) {
					// Read before setColor, so it is the colour the chooser opened on.
					opened.set(part(w, JColorChooser.class).getSelectionModel().getSelectedColor());
					part(w, JColorChooser.class).setColor(Color.GREEN);
					((JDialog) w).getRootPane().getDefaultButton().doClick();
					chosen.countDown();
				}
		});
		choose.start();
		panel.colorButton.doClick();
		// Fails if no chooser was seen within ten seconds.
		assertTrue("no colour chooser", chosen.await(10, TimeUnit.SECONDS));
		choose.stop();
		// Lets work queued after OK finish before the caller checks the page.
		SwingUtilities.invokeAndWait(() -> { });
		return opened.get();
	}

	@Test
	public void colorButtonFillsThePageBackgroundWithTheChosenColor() throws Exception {
		Page page = firstPage(ProjectUtils.createEmptyProject());
		show(page);
		chooseGreen();

		BackgroundObject background = page.getBackgroundObject();
		assertEquals(1, background.getPropertyValueInt("type"));
		// fillColor keeps the colour as the packed ARGB int that getRGB gives.
		assertEquals(Color.GREEN.getRGB(), background.getPropertyValueInt("fillColor"));
	}

	@Test
	public void theChooserOpensOnThePageColorAndUndoBringsBackItsOpacity() throws Exception {
		Page page = firstPage(ProjectUtils.createEmptyProject());
		BackgroundObject background = new BackgroundObject(page);
		background.setPropertyValueInt("type", 1);
		background.setPropertyValueInt("fillColor", Color.BLUE.getRGB());
		// Half opacity, checked again after undo as imageopacity 0.5.
		background.adjustOpacity(0.5f);
		page.addPageObject(background);
		UndoManager undo = show(page);

		// The chooser must open on the page's blue, not on a default colour.
		assertEquals(Color.BLUE, chooseGreen());
		assertEquals(Color.GREEN.getRGB(), background.getPropertyValueInt("fillColor"));
		undo.undo();
		assertEquals(Color.BLUE.getRGB(), background.getPropertyValueInt("fillColor"));
		// Undo must give back the opacity together with the colour; 0.001 allows for the
		// float-to-double step.
		assertEquals(0.5, background.getPropertyValueDouble("imageopacity"), 0.001);
	}

	@Test
	public void undoOfAColorOverAPictureBringsBackItsFiles() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Page page = firstPage(project);
		// The fileName set below names this file in the album's objects folder.
		File paper = new File(project.projUtils.getProjectObjectFolder(), "paper.jpg");
		paper.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", paper);
		BackgroundObject background = new BackgroundObject(page);
		background.setPropertyValueInt("type", 2);
		background.setPropertyValue("fileName", "paper.jpg");
		// originalFile and hiresFileName do not need to exist; only their values are checked after
		// undo.
		background.setPropertyValue("originalFile", "/galleries/paper.jpg");
		background.setPropertyValue("hiresFileName", "paper_hires.jpg");
		page.addPageObject(background);
		UndoManager undo = show(page);

		// The colour replaces the picture, and one undo must give back the type and all three file
		// names.
		chooseGreen();
		undo.undo();
		assertEquals(2, background.getPropertyValueInt("type"));
		assertEquals("paper.jpg", background.getPropertyValue("fileName"));
		assertEquals("/galleries/paper.jpg", background.getPropertyValue("originalFile"));
		assertEquals("paper_hires.jpg", background.getPropertyValue("hiresFileName"));
	}

	@Test
	public void undoAfterBackgroundFromImageBringsBackAGradientBackground() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Page page = firstPage(project);
		BackgroundObject background = new BackgroundObject(page);
		// The gradient as stored text; after undo the property must equal this string exactly.
		String gradient = Utility.gradientToString(new LinearGradientPaint(0, 0, 100, 100,
				new float[] { 0, 1 }, new Color[] { Color.RED, Color.YELLOW }));
		background.setPropertyValueInt("type", 4);
		background.setPropertyValue("GradientDefinition", gradient);
		background.adjustOpacity(0.5f);
		page.addPageObject(background);
		File photoFile = new File(project.projUtils.getProjectObjectFolder(), "photo.png");
		photoFile.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photoFile);
		ImageObject photo = new ImageObject(page);
		photo.setPropertyValue("fileName", photoFile.getName());
		page.addPageObject(photo);
		UndoManager undo = show(page);
		// The photo is selected before Background from image runs.
		photo.setSelected(true);

		new PhotoToBkgndAction().doAction();
		// The photo becomes the page's picture background and is taken off the page.
		assertEquals(2, background.getPropertyValueInt("type"));
		assertFalse(page.getPageObjects().contains(photo));
		// UndoManager.undo undoes a single edit, so the gradient, the opacity and the photo must
		// all come back from that one step.
		undo.undo();
		assertEquals(4, background.getPropertyValueInt("type"));
		assertEquals(gradient, background.getPropertyValue("GradientDefinition"));
		assertEquals(0.5, background.getPropertyValueDouble("imageopacity"), 0.001);
		assertTrue(page.getPageObjects().contains(photo));
	}

	@Test
	public void theGalleriesDialogFillsItsTreeAndTableOnTheEventThread() throws Exception {
		show(firstPage(ProjectUtils.createEmptyProject()));
		theme();
		List<String> offEventThread = Collections.synchronizedList(new ArrayList<String>());
		AtomicReference<BackgroundsDialog> made = new AtomicReference<BackgroundsDialog>();
		// The listeners are added in the same event-thread task that builds the dialog, so no
		// later model change is missed.
		SwingUtilities.invokeAndWait(() -> {
			made.set(galleries());
			part(made.get(), JTree.class).addPropertyChangeListener("model", e -> {
				if (!SwingUtilities.isEventDispatchThread()) offEventThread.add("tree");
			});
			part(made.get(), JTable.class).getModel().addTableModelListener(e -> {
				// UPDATE events from other threads are let through; only inserted or deleted rows
				// count.
				if (!SwingUtilities.isEventDispatchThread() && e.getType() != TableModelEvent.UPDATE) offEventThread.add("rows");
			});
		});
		loaded(made.get());
		made.get().dispose();
		// The list is compared as text, so a failure shows what was changed off the event thread.
		assertEquals("[]", offEventThread.toString());
	}

	@Test
	public void aSearchFillsTheTableOnTheEventThread() throws Exception {
		show(firstPage(ProjectUtils.createEmptyProject()));
		theme();
		BackgroundsDialog dialog = galleries();
		loaded(dialog);
		JTable table = part(dialog, JTable.class);
		List<String> offEventThread = Collections.synchronizedList(new ArrayList<String>());
		table.getModel().addTableModelListener(e -> {
			if (!SwingUtilities.isEventDispatchThread() && e.getType() != TableModelEvent.UPDATE) offEventThread.add("rows");
		});
		SearchField search = part(dialog, SearchField.class);
		// The text and Enter are sent on the event thread, as a user would type them.
		SwingUtilities.invokeAndWait(() -> { search.setText("blue"); search.postActionEvent(); });
		AtomicReference<String> found = new AtomicReference<String>("");
		// Polls for up to ten seconds, reading the table on the event thread, until it has one row
		// whose path ends in Blue texture.jpg.
		for (int i = 0; i < 100 && !found.get().endsWith("Blue texture.jpg"); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> found.set(table.getRowCount() == 1 && table.getValueAt(0, 0) != null
					? ((FileImageTracker) table.getValueAt(0, 0)).getPath() : ""));
		}
		dialog.dispose();
		assertTrue(found.get().endsWith("Blue texture.jpg"));
		assertEquals("[]", offEventThread.toString());
	}

	@Test
	public void aNewThumbnailPassEndsTheOneBeforeIt() throws Exception {
		show(firstPage(ProjectUtils.createEmptyProject()));
		theme();
		BackgroundsDialog dialog = galleries();
		loaded(dialog);
		// the table's rows, as a thumbnail pass reads them; the first read after hold is held
		AtomicBoolean hold = new AtomicBoolean();
		AtomicReference<Thread> held = new AtomicReference<Thread>();
		CountDownLatch holding = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		List<Thread> reads = Collections.synchronizedList(new ArrayList<Thread>());
		JTable table = part(dialog, JTable.class);
		// Replaces the table's model with an empty one-column model. It notes each read made off
		// the event thread, and holds the first read after hold is set until release. Reads on the
		// event thread are not noted.
		SwingUtilities.invokeAndWait(() -> table.setModel(new DefaultTableModel(0, 1) {
			public Object getValueAt(int row, int column) {
				if (!SwingUtilities.isEventDispatchThread()) {
					reads.add(Thread.currentThread());
					// getAndSet(false) lets only one read be held, even when two threads read at
					// once.
					if (hold.getAndSet(false)) {
						held.set(Thread.currentThread());
						holding.countDown();
						// The held thread waits up to ten seconds for release.
						try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
					}
				}
				return super.getValueAt(row, column);
			}
		}));
		// a search over every category starts a pass over its three rows, held at its first
		hold.set(true);
		SearchField search = part(dialog, SearchField.class);
		SwingUtilities.invokeAndWait(() -> { search.setText("."); search.postActionEvent(); });
		assertTrue("no pass", holding.await(10, TimeUnit.SECONDS));
		// the user picks another category, and a new pass reads the three rows again
		JTree tree = part(dialog, JTree.class);
		// Selects row 1 when row 0 is selected, and row 0 otherwise (also when nothing is
		// selected, where the result is -1), so the category always changes.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(tree.getMinSelectionRow() == 0 ? 1 : 0));
		// Waits up to five seconds for four reads: the held one and the new pass's three.
		for (int i = 0; i < 100 && reads.size() < 4; i++)
			Thread.sleep(50);
		// Released only now, so the old pass can go on only after the new one has started.
		release.countDown();
		held.get().join(10000);
		dialog.dispose();
		// The held thread read just once: after release it stopped without reading its other two
		// rows. The total of 4 leaves exactly three reads for the new pass.
		assertEquals(1, Collections.frequency(reads, held.get()));
		assertEquals(4, reads.size());
	}

	@Test
	public void aCategoryMadeAgainAfterItsDeleteIsDeletedAgain() throws Exception {
		show(firstPage(ProjectUtils.createEmptyProject()));
		theme();
		BackgroundsDialog dialog = galleries();
		loaded(dialog);
		JTree tree = part(dialog, JTree.class);
		// the user makes Mine, picks it and deletes it, twice; the name prompt is answered with Mine and OK
		PreferencesDialogTest.answering(() -> {
			for (int i = 0; i < 2; i++) {
				// AddCategory asks for a name, answered with Mine; the new node is expected as the
				// root's last child.
				button(dialog, "AddCategory").doClick();
				TreeNode root = (TreeNode) tree.getModel().getRoot();
				TreeNode mine = root.getChildAt(root.getChildCount() - 1);
				assertEquals("Mine", mine.toString());
				tree.setSelectionPath(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(mine)));
				// RemoveCategory acts on the node selected just before it.
				button(dialog, "RemoveCategory").doClick();
			}
		}, w -> {
			// Each prompt is taken to be a dialog holding a JOptionPane first. setInputValue comes
			// before setValue, so the typed name goes with OK.
			JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			pane.setInputValue("Mine");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		// Both the tree and the stored setting are checked, because the category could be gone
		// from one and still be in the other.
		String categories = Collections.list(((TreeNode) tree.getModel().getRoot()).children()).toString();
		String[] stored = Settings.getInstance().getPropertyArray("UserBackground.Folders");
		dialog.dispose();
		assertFalse(categories, categories.contains("Mine"));
		// Having no stored list at all also passes.
		assertFalse(stored != null && Arrays.asList(stored).contains("Mine"));
	}

	@Test
	public void aFolderThatCannotBeReadIsLeftOutOfTheCategories() throws Exception {
		show(firstPage(ProjectUtils.createEmptyProject()));
		theme();
		File dir = tmp.newFolder("Backgrounds");
		for (String name : new String[] { "Locked", "Paper" }) {
			new File(dir, name).mkdir();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name + "/" + name + ".png"));
		}
		// Locked is listed as a folder, and reading it gives no list, as when access is denied
		File backgrounds = new File(dir.getPath()) {
			public File[] listFiles(FileFilter filter) {
				File[] folders = super.listFiles(filter);
				// Swaps Locked for a File whose filtered listing gives null, as listFiles does for
				// a folder it cannot read. Paper is left as it is.
				for (int i = 0; i < folders.length; i++)
					if (folders[i].getName().equals("Locked"))
						folders[i] = new File(folders[i].getPath()) {
							public File[] listFiles(FilenameFilter filter) { return null; }
						};
				return folders;
			}
		};
		BackgroundsDialog dialog = galleries(backgrounds);
		TreeNode root = (TreeNode) part(dialog, JTree.class).getModel().getRoot();
		dialog.dispose();
		// A null root means the tree was not set within the wait.
		assertNotNull("no category tree", root);
		String categories = Collections.list(root.children()).toString();
		assertTrue(categories, categories.contains("Paper"));
		assertFalse(categories, categories.contains("Locked"));
	}

	@Test
	public void aBackgroundsFolderThatCannotBeReadGivesATreeWithoutFolders() throws Exception {
		show(firstPage(ProjectUtils.createEmptyProject()));
		theme();
		// reading the folder gives no list, as when access is denied
		File backgrounds = new File(tmp.newFolder("Backgrounds").getPath()) {
			// The top folder gives null for every filtered listing.
			public File[] listFiles(FileFilter filter) { return null; }
		};
		BackgroundsDialog dialog = galleries(backgrounds);
		Object root = part(dialog, JTree.class).getModel().getRoot();
		dialog.dispose();
		assertNotNull("no category tree", root);
		// A root named Backgrounds is still made when no folder can be listed.
		assertEquals("Backgrounds", root.toString());
	}

	@Test
	public void theEffectDialogPreviewsTheImageOfAColorBackground() throws Exception {
		Page page = firstPage(ProjectUtils.createEmptyProject());
		show(page);
		BackgroundObject background = new BackgroundObject(page);
		background.setPropertyValueInt("type", 1);
		// The image is set directly on the field, so the preview can be compared with this very
		// object.
		background.image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// an error message would stop the dialog's making; it is closed
		AtomicReference<BackgroundEffectDlg> made = new AtomicReference<BackgroundEffectDlg>();
		PreferencesDialogTest.answering(() -> made.set(new BackgroundEffectDlg(Builder.mainDialog.getFrame(), background)), Window::dispose);
		made.get().dispose();
		// assertSame: the preview must hold the background's own image object.
		assertSame(background.image, part(made.get(), ImageComponent.class).image);
	}
}
