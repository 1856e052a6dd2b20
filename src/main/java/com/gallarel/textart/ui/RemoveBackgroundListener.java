package com.gallarel.textart.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_RemoveEdit;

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
        ProjectComponent page = AppContext.instance.getCanvas().getCurrentRendering();
        BackgroundObject bo = page.getBackgroundObject();

        // When the current page has no background, the click does nothing.
        if (bo != null) {
            // get background location prior removal

            ProjectComponent cpage = page;
            // The index must be found before removal, since removePageObject needs it.
            int bgIndex = cpage.pageObjects.indexOf(bo);

            // remove background itself
            page.removePageObject(bgIndex);
            
            // The edit is given the page, the removed background and its original index.
            Undo_RemoveEdit bge
                = new Undo_RemoveEdit(page, bo, bgIndex);
            AppContext.instance.getUndoSupport().postEdit(bge);
            
            // Only Page pages are marked for redraw; the canvas is refreshed before the view is
            // updated.
            if (page instanceof Page)
                ((Page) page).redraw = true;
            AppContext.instance.getCanvas().refresh();
            AppContext.instance.refresh();
        }
    }
}
