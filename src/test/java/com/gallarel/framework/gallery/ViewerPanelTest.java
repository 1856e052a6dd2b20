/*
 * Checks the photo gallery list in two ways. Its cell renderer must show an entry's thumbnail with
 * the file's name. ThumbnailLoader, run as its own thread over a folder, must change the list
 * model only on the event thread.
 */
package com.gallarel.framework.gallery;

import static org.junit.Assert.*;

import com.gallarel.util.ThumbnailEntry;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/** The photo gallery's list shows each file as its thumbnail over its name. */
public class ViewerPanelTest {

	@Test
	public void anEntryShowsItsThumbnailAndFileName() {
		ViewerPanel list = new ViewerPanel(null, false, false, true);
		// The path does not need to exist; only its last part, beach.jpg, is shown.
		ThumbnailEntry entry = new ThumbnailEntry("/photos/beach.jpg");
		ImageIcon thumbnail = new ImageIcon(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
		entry.setIcon(thumbnail);

		JLabel cell = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, entry, 0, false, false);

		assertEquals("beach.jpg", cell.getText());
		// The very icon set on the entry must be shown.
		assertSame(thumbnail, cell.getIcon());
	}

	@Test
	public void theLoaderFillsTheListOnTheEventThread() throws Exception {
		ViewerPanel list = new ViewerPanel(null, false, false, true);
		// A Vector, because a listener call could arrive on any thread.
		List<Boolean> onEventThread = new Vector<>();
		// Notes for every model event whether it came on the event thread.
		list.model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
			public void intervalRemoved(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
			public void contentsChanged(ListDataEvent e) { onEventThread.add(SwingUtilities.isEventDispatchThread()); }
		});
		ThumbnailLoader loader = new ThumbnailLoader(list, "Components/Embellishments/Plain");
		loader.start();
		// Waits for the loader's thread to end before the model is read.
		loader.join();
		// The first entry has a thumbnail once loading is done.
		assertNotNull(((ThumbnailEntry) list.model.getElementAt(0)).getIcon());
		// At least one model event arrived, and none arrived off the event thread.
		assertTrue(onEventThread.contains(true));
		assertFalse(onEventThread.contains(false));
	}
}
