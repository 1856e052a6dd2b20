package com.gallarel.framework.ui;

import com.gallarel.util.FileImageTracker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Shows the photos of a list one at a time in a window, scaled to fit the screen: the left and
 * right arrow keys go to the photo before and after, Escape closes the window.
 */
public class PhotoOpener {

    private static Logger logger = Logger.getLogger(PhotoOpener.class);

    private final JDialog dialog;
    private final JLabel label = new JLabel("", SwingConstants.CENTER);
    private Object[] photos;
    private int index;

    /** @param name the name the viewer window is known by */
    public PhotoOpener(Frame owner, String name) {
        dialog = new JDialog(owner);
        dialog.setName(name);
        dialog.getContentPane().add(label, BorderLayout.CENTER);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        label.setFocusable(true);
        label.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_LEFT && index > 0)
                    show(index - 1);
                else if (e.getKeyCode() == KeyEvent.VK_RIGHT && index < photos.length - 1)
                    show(index + 1);
                else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    dialog.dispose();
            }
        });
    }

    /**
     * Opens the viewer on one photo of the list.
     *
     * @param photos the FileImageTrackers of the photos
     * @param index the one shown first
     * @param modal whether the call waits until the viewer is closed
     */
    public void open(Frame owner, Object[] photos, int index, boolean modal) {
        if (photos == null || index < 0 || index >= photos.length)
            return;
        this.photos = photos;
        dialog.setModal(modal);
        show(index);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        label.requestFocusInWindow();
    }

    private void show(int i) {
        index = i;
        String path = ((FileImageTracker) photos[i]).getPath();
        dialog.setTitle(new File(path).getName());
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                label.setIcon(null);
                label.setText(new File(path).getName());
            } else {
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                double scale = Math.min(1.0, Math.min(screen.width * 0.8 / image.getWidth(),
                        screen.height * 0.8 / image.getHeight()));
                label.setText("");
                label.setIcon(new ImageIcon(image.getScaledInstance((int) (image.getWidth() * scale),
                        (int) (image.getHeight() * scale), Image.SCALE_SMOOTH)));
            }
        } catch (Exception e) {
            logger.debug("Cannot show " + path, e);
            label.setIcon(null);
            label.setText(new File(path).getName());
        }
        dialog.pack();
    }
}
