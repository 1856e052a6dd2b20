/*
 * Both press and release are checked, since platforms differ on which one is the popup trigger.
 * The entry under the pointer is selected before its menu opens.
 */
package com.gallarel.framework.gallery;

import com.gallarel.util.GalleryItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The background list's mouse: the popup trigger selects the background under the pointer and
 * opens its menu.
 */
final class BackgroundMouseListener extends MouseAdapter {

    private final BackgroundList list;

    BackgroundMouseListener(BackgroundList list) {
        this.list = list;
    }

    public final void mousePressed(MouseEvent e) {
        showMenu(e);
    }

    public final void mouseReleased(MouseEvent e) {
        showMenu(e);
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger())
            return;
        int index = list.locationToIndex(e.getPoint());
        // locationToIndex returns the nearest cell even for a point below the last entry. The
        // bounds check keeps clicks on empty space from selecting anything.
        if (index < 0 || !list.getCellBounds(index, index).contains(e.getPoint()))
            return;
        list.setSelectedIndex(index);
        Object value = list.model.get(index);
        if (value instanceof GalleryItem)
            list.showPopupMenu(((GalleryItem) value).getPath(), e.getPoint());
    }
}
