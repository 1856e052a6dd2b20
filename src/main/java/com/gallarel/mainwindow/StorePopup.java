package com.gallarel.mainwindow;

import com.gallarel.framework.ui.FeatureMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The online store popup of the main window, opened from the toolbar's store button. Its panel is
 * the overlay that a maximized canvas carries.
 */
final class StorePopup {

    /** The popup's panel, laid over the maximized canvas. */
    final JComponent overlay;

    private PopupMessageButton popup;

    /**
     * The popup reads the store over the network, so it is built at start only when it may show
     * by itself (ShowOnlineStorePopup); otherwise on the first request, without the overlay.
     */
    StorePopup(MainWindow window) {
        if (FeatureMap.getInstance().get("ShowOnlineStorePopup")) {
            popup = (PopupMessageButton) PopupMessageButton.getInstance("StorePopupMessageKey");
        }
        overlay = popup != null ? popup.getPanel() : new JPanel();
    }

    /**
     * Opens or closes the popup. Opening on request shows it even when it is not set to show by
     * itself.
     */
    final void setPopupVisible(boolean visible) {
        if (popup == null) {
            popup = (PopupMessageButton) PopupMessageButton.getInstance("StorePopupMessageKey");
        }
        if (visible) {
            popup.setAutoShow(true);
        }
        popup.setPopupVisible(visible);
    }
}
