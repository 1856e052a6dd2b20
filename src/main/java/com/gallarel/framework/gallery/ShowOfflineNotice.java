package com.gallarel.framework.gallery;

import com.gallarel.framework.AppContext;
import com.gallarel.util.Messages;

import javax.swing.JOptionPane;

/**
 * Tells the user that the online store could not be reached.
 */
final class ShowOfflineNotice implements Runnable {

    ShowOfflineNotice(StorePopup popup) {
    }

    public final void run() {
        JOptionPane.showMessageDialog(AppContext.instance.getMainFrame(), Messages.get("OnlineStorePopup.Offline"),
                Messages.get("OnlineStorePopup.Title"), JOptionPane.INFORMATION_MESSAGE);
    }
}
