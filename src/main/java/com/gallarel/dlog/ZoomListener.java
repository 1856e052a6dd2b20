/*
 * Enlarges the owner's page by one zoomStep in width and height only if the result still fits the
 * screen size from DisplayUtil; it then resizes the page panel to the new bounds and revalidates
 * the scroll pane so the scrollbars follow.
 */
package com.gallarel.dlog;

import com.gallarel.util.DisplayUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomListener implements ActionListener {
    private ViewHResImageDlg owner;

    ZoomListener(ViewHResImageDlg owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        if (owner.pageBounds.width + owner.zoomStep.width <= DisplayUtil.screenSize().width
                && owner.pageBounds.height + owner.zoomStep.height <= DisplayUtil.screenSize().height) {
            owner.pageBounds.width += owner.zoomStep.width;
            owner.pageBounds.height += owner.zoomStep.height;
            owner.pagePanel.repaint();
            owner.pagePanel.setPreferredSize(owner.pageBounds.getSize());
            owner.pagePanel.setSize(owner.pageBounds.getSize());
            owner.scrollPane.validate();
        }

    }
}
