package com.gallarel.framework.gallery;

import java.awt.Dimension;

/**
 * Opens the store popup to the size of the main window and fills its table once it is open.
 */
final class StoreSizeTarget extends PopupSizeTarget {

    private final StorePopup store;

    StoreSizeTarget(StorePopup store, Dimension size) {
        super(store, size);
        this.store = store;
    }

    @Override
    public final void end() {
        super.end();
        store.fillProducts(store.productTable);
        store.restartLoader();
    }
}
