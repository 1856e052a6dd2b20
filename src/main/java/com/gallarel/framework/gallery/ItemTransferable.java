/*
 * Offers one gallery item under the item flavor alone, together with the list it was taken from
 * and a recursive flag. Each getTransferData call wraps the three in a new ListFileTransfer,
 * turning the item's path into a File.
 */
package com.gallarel.framework.gallery;

import com.gallarel.util.DataFlavors;
import com.gallarel.util.GalleryItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;

final class ItemTransferable implements Transferable {

    private GalleryItem item;
    private boolean recursive;
    private BackgroundList list;

    ItemTransferable(BackgroundList list, GalleryItem item, boolean recursive) {
        this.list = list;
        this.item = item;
        this.recursive = recursive;
    }

    public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException {

        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        // The item's path is read when the data is requested, not when this object is built.
        ListFileTransfer transfer =
                new ListFileTransfer(list, new File(item.getPath()), recursive);
        return transfer;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavors.ITEM_FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (DataFlavors.ITEM_FLAVOR.equals(flavor)) {
            return true;
        }

        return false;
    }
}
