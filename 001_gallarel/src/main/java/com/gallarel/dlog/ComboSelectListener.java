package com.gallarel.dlog;

import com.gallarel.model.ModelLeaf;
import com.gallarel.model.Page;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboSelectListener implements ActionListener {
    private PagePreviewPanel owner;

    ComboSelectListener(PagePreviewPanel owner) {
        this.owner = owner;
    }

    /**
     * Ignores events while the panel is updating the combo itself. The selected index is used
     * directly as a position in the page's items.
     */
    public final void actionPerformed(ActionEvent e) {
        if (!owner.updating) {
            int selIndex = owner.pageCombo.getSelectedIndex();
            Page page = owner.currentItem.getPage();
            ModelLeaf l;
            if ((l = (ModelLeaf) page.items.get(selIndex)) != null) {
                owner.currentItem = l;
                PreviewWindow.access$000(owner.previewWindow);
                owner.repaint();
            }
        }

    }
}
