package com.gallarel.textart.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.ModelLeaf;
import com.gallarel.model.Page;
import com.gallarel.textart.edits.RemoveBackgroundEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the background delete button click
 */
final class RemoveBackgroundListener implements ActionListener {
    /**
     * Constructs the remove background listener
     *
     * @param panel the background panel
     */
    RemoveBackgroundListener(BackgroundPanel panel) {
    }

    /**
     * Responds to the remove background button click
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {
        Page page = AppContext.instance.getDocument().getCurrentPage();
        BackgroundObject bo = page.getBackground();

        // When the current page has no background, the click does nothing.
        if (bo != null) {
            // get background location prior removal

            Page cpage = page;
            // The index must be found before removal, since removeAt needs it.
            int bgIndex = cpage.objects.indexOf(bo);

            // remove background itself
            page.removeAt(bgIndex);
            
            // The edit is given the page, the removed background and index 0.
            RemoveBackgroundEdit bge
                = new RemoveBackgroundEdit(page, bo, 0);
            AppContext.instance.getUndoSupport().postEdit(bge);
            
            // Only ModelLeaf pages are marked dirty; the document is refreshed before the view is
            // updated.
            if (page instanceof ModelLeaf)
                ((ModelLeaf) page).dirty = true;
            AppContext.instance.getDocument().refresh();
            AppContext.instance.updateView();
        }
    }
}
