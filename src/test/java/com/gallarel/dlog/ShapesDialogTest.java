package com.gallarel.dlog;

import static org.junit.Assert.*;

import com.gallarel.framework.Builder;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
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
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The shapes dialog takes files dropped on a category from another program. */
public class ShapesDialogTest {

	private final String folders = Settings.getInstance().getProperty("UserShape.Folders");
	private ShapesDialog dialog;

	@After
	public void restore() {
		if (folders != null)
			Settings.getInstance().setProperty("UserShape.Folders", folders);
		else
			Settings.getInstance().removeProperty("UserShape.Folders");
		Settings.getInstance().removeProperty("UserShape.Mine");
		Builder.mainDialog = null;
		if (dialog != null)
			dialog.dispose();
	}

	@Test
	public void filesDroppedFromOutsideAreAddedToTheCategory() throws Exception {
		Builder.mainDialog = Undo_PropertyEditTest.unbuilt(MainWindow.class);
		Settings.getInstance().setPropertyArray("UserShape.Folders", new String[] { "Mine" });
		dialog = new ShapesDialog(new Frame(), "Shapes", false);
		for (int i = 0; i < 100 && dialog.categoryTree.getModel().getRoot() == null; i++)
			Thread.sleep(100);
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
				if (!accepted[0])
					throw new InvalidDnDOperationException("No drop current");
				return Collections.singletonList(file);
			}
		};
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
		assertArrayEquals(new String[] { file.getPath() }, Settings.getInstance().getPropertyArray("UserShape.Mine"));
	}
}
