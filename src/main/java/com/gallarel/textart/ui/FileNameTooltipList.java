package com.gallarel.textart.ui;

import com.gallarel.util.FileNames;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JList;

/**
 * This extends a JList with the sole purpose of getting the real time tooltip
 * when mouse moves over the photo list
 */
final class FileNameTooltipList extends JList {
    /**
     * @serial the photo box panel
     */
    private PhotoBoxPanel owner;

    /**
     * Constructs the FileNameTooltip List
     *
     * @param photoBox the photo box panel
     */
    FileNameTooltipList(PhotoBoxPanel photoBox) {
        super();
        owner = photoBox; 
    }

    /**
     * Gets the tooltip text for the list instance
     *
     * @param e the mouseEvent object
     */
    @Override
    public final String getToolTipText(MouseEvent e) {
        // Stays null, meaning no tooltip, when the point maps to no row.
        String tip = null;
        java.awt.Point p = e.getPoint();
        // locationToIndex gives -1 for an empty list, otherwise the nearest row, even below the
        // last one.
        int index = locationToIndex(p);
        if (index > (-1)) {
            // Assumes owner.files holds File objects in the same order as the list rows.
            File item = (File) owner.files.get(index);
            String name = item.getName();
            tip = FileNames.getDisplayName(name);
        }
        return tip;
    }
}
