package com.gallarel.framework.gallery;

import com.gallarel.util.DataFlavors;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;

/**
 * Carries a single File, offered only under DataFlavors.FILE_FLAVOR.
 */
public final class FileTransferable implements Transferable {

    private File file;

    /**
     * The panel argument is not stored; only the file is kept.
     */
    FileTransferable(TextArtGalleryPanel t, File file) {
        this.file = file;
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {

        // Any other flavor is refused, as the Transferable contract requires.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        return file;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavors.FILE_FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (DataFlavors.FILE_FLAVOR.equals(flavor)) {
            return true;
        }

        return false;
    }
}
