package com.gallarel.framework.gallery;

import com.gallarel.util.DataFlavors;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.Collections;

/**
 * Carries a single File, offered only under one flavor: DataFlavors.FILE_FLAVOR, or the one the
 * canvas takes the list's entries under (a photo as a list of one file).
 */
public final class FileTransferable implements Transferable {

    private File file;
    private DataFlavor flavor = DataFlavors.FILE_FLAVOR;

    /**
     * The panel argument is not stored; only the file is kept.
     */
    FileTransferable(TextArtGalleryPanel t, File file) {
        this.file = file;
    }

    FileTransferable(DataFlavor flavor, File file) {
        this.flavor = flavor;
        this.file = file;
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {

        // Any other flavor is refused, as the Transferable contract requires.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        return DataFlavor.javaFileListFlavor.equals(flavor) ? Collections.singletonList(file) : file;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {this.flavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (this.flavor.equals(flavor)) {
            return true;
        }

        return false;
    }
}
