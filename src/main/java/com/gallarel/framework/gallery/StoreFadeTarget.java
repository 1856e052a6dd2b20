package com.gallarel.framework.gallery;

/**
 * Closes the store popup: stops loading pictures and empties the table.
 */
final class StoreFadeTarget extends PopupFadeTarget {

    private final StorePopup store;

    StoreFadeTarget(StorePopup store) {
        super(store);
        this.store = store;
    }

    @Override
    public final void end() {
        if (store.loaderThread != null)
            store.loaderThread.stopLoading();
        StorePopup.clearProducts(store.productTable);
        super.end();
    }
}
