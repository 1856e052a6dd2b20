package com.gallarel.framework.gallery;

import static org.junit.Assert.*;

import com.gallarel.util.ThumbnailEntry;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.Test;

/** The photo gallery's list shows each file as its thumbnail over its name. */
public class ViewerPanelTest {

	@Test
	public void anEntryShowsItsThumbnailAndFileName() {
		ViewerPanel list = new ViewerPanel(null, false, false, true);
		ThumbnailEntry entry = new ThumbnailEntry("/photos/beach.jpg");
		ImageIcon thumbnail = new ImageIcon(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
		entry.setIcon(thumbnail);

		JLabel cell = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, entry, 0, false, false);

		assertEquals("beach.jpg", cell.getText());
		assertSame(thumbnail, cell.getIcon());
	}
}
