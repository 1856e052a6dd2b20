/*
 * Starts drags from the gallery lists by calling their DragStarter with a hand-made gesture. The
 * DragSource keeps the Transferable instead of starting a real drag, and the test checks which
 * flavor ImageTransferHandler picks for it and what data it yields. The backgrounds gallery is
 * checked through an ItemTransferable built directly and passed to canImport.
 */
package com.gallarel.framework.gallery;

import static org.junit.Assert.*;

import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.GalleryItem;
import com.gallarel.util.ImageTransferHandler;
import com.gallarel.util.ThumbnailEntry;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * What the canvas (ImageTransferHandler) takes from a gallery drag: a photo gallery entry as a
 * photo (a list of its file), an embellishment gallery entry as an embellishment, and a paper of
 * the backgrounds gallery as a background.
 */
public class GalleryDragTest {

	/**
	 * Adds one entry for the file, selects it and starts a drag from it. Returns the Transferable
	 * the drag would carry, or null if no drag was started.
	 */
	private static Transferable drag(DragSourcePanel list, File file) {
		list.model.addElement(new ThumbnailEntry(file.getPath()));
		list.setSelectedIndex(0);
		new JFrame().add(list);
		Transferable[] dragged = new Transferable[1];
		// startDrag only records the Transferable; nothing is dragged on screen.
		DragSource source = new DragSource() {
			public void startDrag(DragGestureEvent e, Cursor c, Transferable t, DragSourceListener l) {
				dragged[0] = t;
			}
		};
		// One left press at (5, 5), inside the first cell, which is the selected one.
		MouseEvent press = new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false);
		list.new DragStarter().dragGestureRecognized(new DragGestureEvent(
				source.createDefaultDragGestureRecognizer(list, DnDConstants.ACTION_COPY, null),
				DnDConstants.ACTION_COPY, new Point(5, 5), Collections.singletonList(press)));
		return dragged[0];
	}

	@Test
	public void theCanvasTakesPhotosEmbellishmentsAndBackgroundsFromTheGalleries() throws Exception {
		// Resolved against the working directory and made absolute, since the dragged file list is
		// compared with this File.
		File file = new File("Components/Embellishments/Plain/Red dot.png").getAbsoluteFile();

		Transferable photo = drag(new ViewerPanel(null, true, false, true), file);
		// From the photo list the canvas must prefer the file list flavor, and the list holds just
		// the one file.
		assertEquals(DataFlavor.javaFileListFlavor, ImageTransferHandler.getBestSupportedFlavor(photo.getTransferDataFlavors()));
		assertEquals(Collections.singletonList(file), photo.getTransferData(DataFlavor.javaFileListFlavor));

		Transferable embellishment = drag(new DragSourcePanel(null, true, false, true), file);
		// The same file from the embellishment list must come out as an embellishment, carrying
		// the File itself.
		assertEquals(CanvasObjectFlavors.embellishmentFlavor, ImageTransferHandler.getBestSupportedFlavor(embellishment.getTransferDataFlavors()));
		assertEquals(file, embellishment.getTransferData(CanvasObjectFlavors.embellishmentFlavor));

		Transferable paper = new ItemTransferable(null, new GalleryItem(file.getPath()), false);
		// canImport is given no component, only the paper's flavors.
		assertTrue(new ImageTransferHandler().canImport(null, paper.getTransferDataFlavors()));
	}
}
