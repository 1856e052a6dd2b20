package com.gallarel.framework.gallery;

import com.gallarel.model.Page;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A selected page as the page tree and gallery hand it round: the user object of a page node,
 * and what a node carries while it is dragged within the tree.
 */
public class Selection implements Transferable {

    public static final DataFlavor FLAVOR = createFlavor();

    private final Page page;

    private static DataFlavor createFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Selection.class.getName(),
                    "Page selection", Selection.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Selection(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { FLAVOR };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return this;
    }
}
