/*
 * Each test changes process-wide state (the UserShape settings or the EnableStandardShapes
 * feature), then opens a shapes dialog through loaded() and checks it; restore() puts that state,
 * Builder.mainDialog and the dialog back after every test so later tests see none of it. The
 * fields capture the prior values when JUnit builds the instance, before the test body runs. Work
 * the dialog does off the test thread is awaited by polling with sleeps, then by an empty
 * invokeAndWait that drains the event queue.
 */
package com.gallarel.dlog;

import static org.junit.Assert.*;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.SearchField;
import com.gallarel.util.Settings;

import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * The shapes dialog takes files dropped on a category from another program, fills its table on the
 * event thread when searched, and lists the Originals category with or without the standard shapes.
 */
public class ShapesDialogTest {

	/**
	 * Read before the test alters it; null means the key was absent.
	 */
	private final String folders = Settings.getInstance().getProperty("UserShape.Folders");
	private final Boolean standardShapes = FeatureMap.getInstance().get("EnableStandardShapes");
	private ShapesDialog dialog;

	/** Opens a shapes dialog and waits until its category tree has loaded. */
	private void loaded() throws Exception {
		Builder.mainDialog = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		dialog = new ShapesDialog(new Frame(), "Shapes", false);
		// Polls up to 100 times at 100 ms, about ten seconds, for the tree root; if it never
		// appears the loop just ends and the test carries on.
		for (int i = 0; i < 100 && dialog.categoryTree.getModel().getRoot() == null; i++)
			Thread.sleep(100);
		// An empty task returns only after every event queued before it has run, so models filled
		// through invokeLater are in place.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@After
	public void restore() {
		// An absent key is removed rather than stored as null.
		if (folders != null)
			Settings.getInstance().setProperty("UserShape.Folders", folders);
		else
			Settings.getInstance().removeProperty("UserShape.Folders");
		// Written by the drop test; always removed, since no test starts with it.
		Settings.getInstance().removeProperty("UserShape.Mine");
		FeatureMap.getInstance().put("EnableStandardShapes", standardShapes);
		Builder.mainDialog = null;
		if (dialog != null)
			dialog.dispose();
	}

	@Test
	public void filesDroppedFromOutsideAreAddedToTheCategory() throws Exception {
		// One user folder named Mine gives the tree a user category of that name.
		Settings.getInstance().setPropertyArray("UserShape.Folders", new String[] { "Mine" });
		loaded();
		File file = new File("Components/Shapes/Plain/Drop.svg").getAbsoluteFile();
		boolean[] accepted = new boolean[1];
		// as the platform gives it, a drop from another program has its data only once accepted
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				// Throwing until acceptDrop is called checks that the listener accepts the drop
				// before it reads the files.
				if (!accepted[0])
					throw new InvalidDnDOperationException("No drop current");
				return Collections.singletonList(file);
			}
		};
		// The DropTarget supplies only a context; the subclass serves the transferable and records
		// acceptance, so no platform drag is needed.
		DropTargetDropEvent drop = new DropTargetDropEvent(new DropTarget(dialog.categoryTree, null).getDropTargetContext(),
				new Point(5, 5000), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() { return files; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return files.isDataFlavorSupported(flavor); }
			public void acceptDrop(int action) { accepted[0] = true; }
			public void dropComplete(boolean success) { }
		};
		SwingUtilities.invokeAndWait(() -> {
			// below the last row, the drop goes to the user category Mine
			dialog.new ShapeDropListener().drop(drop);
		});
		// The category's setting holds the dropped file's absolute path, one entry.
		assertArrayEquals(new String[] { file.getPath() }, Settings.getInstance().getPropertyArray("UserShape.Mine"));
	}

	@Test
	public void aSearchFillsTheTableOnTheEventThread() throws Exception {
		loaded();
		JTable table = PreferencesDialogTest.all(JTable.class, dialog, new ArrayList<JTable>()).get(0);
		List<String> offEventThread = Collections.synchronizedList(new ArrayList<String>());
		// Records any structural model event fired off the event thread; UPDATE events are
		// ignored.
		table.getModel().addTableModelListener(e -> {
			if (!SwingUtilities.isEventDispatchThread() && e.getType() != TableModelEvent.UPDATE) offEventThread.add("rows");
		});
		SearchField search = PreferencesDialogTest.all(SearchField.class, dialog, new ArrayList<SearchField>()).get(0);
		// postActionEvent fires the field's action as Enter would, here on the event thread.
		SwingUtilities.invokeAndWait(() -> { search.setText("drop"); search.postActionEvent(); });
		AtomicReference<String> found = new AtomicReference<String>("");
		for (int i = 0; i < 100 && !found.get().endsWith("Drop.svg"); i++) {
			Thread.sleep(100);
			// Anything but exactly one row yields "", which keeps the loop polling.
			SwingUtilities.invokeAndWait(() -> found.set(table.getRowCount() == 1 && table.getValueAt(0, 0) != null
					? ((FileImageTracker) table.getValueAt(0, 0)).getPath() : ""));
		}
		assertTrue(found.get().endsWith("Drop.svg"));
		// An empty list prints as "[]", so this fails with the offending events listed.
		assertEquals("[]", offEventThread.toString());
	}

	@Test
	public void originalsWithoutStandardShapesListsItsOneFile() throws Exception {
		// with the standard shapes off, Originals holds only the shapes folder's own SVG file
		FeatureMap.getInstance().put("EnableStandardShapes", false);
		loaded();
		JTable table = PreferencesDialogTest.all(JTable.class, dialog, new ArrayList<JTable>()).get(0);
		AtomicReference<String> listed = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(() -> {
			Object root = dialog.categoryTree.getModel().getRoot();
			Object originals = null;
			// Matched by the node's text; if no child is Originals, the path ends in null.
			for (int i = 0; i < dialog.categoryTree.getModel().getChildCount(root); i++)
				if ("Originals".equals(dialog.categoryTree.getModel().getChild(root, i).toString()))
					originals = dialog.categoryTree.getModel().getChild(root, i);
			dialog.categoryTree.setSelectionPath(new TreePath(new Object[] { root, originals }));
			// Read in the same event-thread task as the selection, so the table must already be
			// filled when the selection returns.
			listed.set(table.getRowCount() + " " + ((FileImageTracker) table.getValueAt(0, 0)).getPath());
		});
		assertEquals("1 " + new File("Components/Shapes/Rectangle.svg").getAbsolutePath(), listed.get());
	}
}
