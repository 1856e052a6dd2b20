/*
 * Paints the dialog's preview image, scaled to imageWidth by imageHeight, over a white background,
 * with a fixed 128 by 128 preferred size. In album-choosing mode, moving the mouse across the
 * panel swaps in the album thumbnail under the pointer.
 */
package com.gallarel.dlog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JComponent;

public final class ThumbnailPanel extends JComponent implements MouseMotionListener {
	private Dimension preferredDimension;

	int imageHeight;

	int imageWidth;

	final ImageChooserDialog model;

	public ThumbnailPanel(ImageChooserDialog dialog) {
		preferredDimension = new Dimension(128, 128);
		model = dialog;
		if (model.mode == FileImagePreviewDialog.Mode.CHOOSEALBUM)
			addMouseMotionListener(this);
	}

	@Override
	public final Dimension getPreferredSize() {
		return preferredDimension;
	}

	public final void setSelectedFile(File file) {
		model.previewFile = file;
	}

	@Override
	public final void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		Image image = model.previewImage;
		if (image !=null) g.drawImage(image, 0, 0, imageWidth, imageHeight, null);
	}

	public final void mouseMoved(MouseEvent mouseevent) {
		int i = mouseevent.getX();
		if (i > 0 && i < imageWidth) {
			// Maps x across the image width to a thumbnail index: with 5 thumbnails and width 100,
			// x=45 picks index 2. The long product guards against int overflow.
			int j = (int) ((long) i * model.albumThumbnails.size() / imageWidth);
			if (j < model.albumThumbnails.size())
				model.previewImage = model.albumThumbnails.get(j);
			repaint();
		}
	}

	public final void mouseDragged(MouseEvent mouseevent) {
	}
}
