package com.gallarel.framework.gallery;

import com.gallarel.util.ErrorReporter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Loads the pictures of the store products in the table, each scaled to fit 116 pixels, until
 * it is stopped; a picture being fetched when it is stopped still completes.
 */
final class ProductLoader extends Thread {

    private static final int SIZE = 116;
    private final JTable table;
    private volatile boolean stopped;

    ProductLoader(StorePopup popup, JTable table) {
        this.table = table;
    }

    void stopLoading() {
        stopped = true;
    }

    @Override
    public final void run() {
        for (int r = 0; r < table.getRowCount() && !stopped; r++) {
            for (int c = 0; c < table.getColumnCount() && !stopped; c++) {
                Object value = table.getValueAt(r, c);
                if (!(value instanceof StoreProduct))
                    continue;
                StoreProduct product = (StoreProduct) value;
                if (product.icon != null || product.pictureUrl == null)
                    continue;
                try {
                    BufferedImage image = ImageIO.read(product.pictureUrl);
                    if (image == null)
                        continue;
                    double scale = Math.min(1.0, (double) SIZE / Math.max(image.getWidth(), image.getHeight()));
                    int w = Math.max(1, (int) (image.getWidth() * scale));
                    int h = Math.max(1, (int) (image.getHeight() * scale));
                    BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = thumb.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(image, 0, 0, w, h, null);
                    g.dispose();
                    product.icon = new ImageIcon(thumb);
                    final int row = r, col = c;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ((AbstractTableModel) table.getModel()).fireTableCellUpdated(row, col);
                        }
                    });
                } catch (Exception e) {
                    ErrorReporter.log(e);
                }
            }
        }
    }
}
