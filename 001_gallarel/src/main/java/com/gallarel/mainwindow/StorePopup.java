package com.gallarel.mainwindow;

import javax.swing.JComponent;

/**
 * The online store popup of the main window, opened from the toolbar's store button. Its panel is
 * the overlay that a maximized canvas carries.
 */
final class StorePopup {

    /** The popup's panel, laid over the maximized canvas. */
    final JComponent overlay;

    private final PopupMessageButton popup;

    StorePopup(MainWindow window) {
        popup = (PopupMessageButton) PopupMessageButton.getInstance("StorePopupMessageKey");
        overlay = popup.getPanel();
    }

    /**
     * Opens or closes the popup. Opening on request shows it even when it is not set to show by
     * itself.
     */
    final void setPopupVisible(boolean visible) {
        if (visible) {
            popup.setAutoShow(true);
        }
        popup.setPopupVisible(visible);
    }
}
