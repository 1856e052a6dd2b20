package com.gallarel.framework.gallery;

import com.gallarel.util.FileNames;
import com.gallarel.util.Preferences;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Builds the photo gallery's folder chooser off the event thread (reading the folders takes a
 * while), then puts it in the popup in place of the loading panel. Choosing a folder shows its
 * photos in the preview list.
 */
final class DirectoryScanner extends Thread {

    private final PhotoGalleryDialog gallery;

    DirectoryScanner(PhotoGalleryDialog gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void run() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setControlButtonsAreShown(false);
        chooser.setOpaque(false);
        final File dir = FileNames.asFolder(new File(Preferences.instance().defaultFolder));
        chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                File f = (File) evt.getNewValue();
                if (f != null)
                    gallery.previewList.loadFolder(f.getAbsolutePath());
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gallery.loadingPanel.stop();
                gallery.centerPanel.remove(gallery.loadingPanel);
                gallery.popupChooser = chooser;
                gallery.centerPanel.add(chooser, BorderLayout.CENTER);
                gallery.centerPanel.revalidate();
                gallery.centerPanel.repaint();
                chooser.setSelectedFile(dir);
            }
        });
    }
}
