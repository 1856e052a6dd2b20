package com.gallarel.dlog;

import com.gallarel.util.DisplayUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomListener implements ActionListener {
    private PagePreviewPanel owner;

    ZoomListener(PagePreviewPanel owner) {
        this.owner = owner;
    }

    /**
     * Grows the view by one zoom step only if both the new width and the new height still fit the
     * screen. Otherwise the click does nothing.
     */
    public final void actionPerformed(ActionEvent e) {
        if (owner.viewBounds.width + owner.zoomStep.width <= DisplayUtil.screenSize().width
                && owner.viewBounds.height + owner.zoomStep.height <= DisplayUtil.screenSize().height) {
            owner.viewBounds.width += owner.zoomStep.width;
            owner.viewBounds.height += owner.zoomStep.height;
            owner.canvas.repaint();
            owner.canvas.setPreferredSize(owner.viewBounds.getSize());
            owner.canvas.setSize(owner.viewBounds.getSize());
            owner.contentPanel.validate();
        }

    }
}
