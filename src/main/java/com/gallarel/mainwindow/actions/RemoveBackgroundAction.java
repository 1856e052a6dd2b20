/*
 * Looks up the background object of the page the canvas is rendering and removes it from that
 * page's object list by its position. It then records an undo edit carrying the page, the object
 * and that position, marks the project changed and redraws the canvas.
 */
package com.gallarel.mainwindow.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ApplicationAction;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.util.Res;

/**
 * Removes the background of the page on the canvas; the removal can be undone.
 */
@SuppressWarnings("serial")
public class RemoveBackgroundAction extends ApplicationAction {

    public RemoveBackgroundAction() {
        super(Res.get("Item_RemoveBackground"));
    }

    @Override
    public int doAction() {
        MainDialog mainDialog = Builder.mainDialog;
        ProjectComponent component = mainDialog.getCanvas().getCurrentRendering();
        // A locked page keeps its background.
        if (component == null || component.isLocked()) {
            return 0;
        }
        BackgroundObject background = component.getBackgroundObject();
        // A page with no background, or one whose background is not in its object list, gives -1;
        // then nothing is changed or posted.
        int index = (background == null) ? -1 : component.getPageObjects().indexOf(background);
        if (index >= 0) {
            component.removePageObject(index);
            mainDialog.getUndoSupport().postEdit(new Undo_RemoveEdit(component, background, index));
            mainDialog.setProjectDirty();
            mainDialog.getCanvas().render();
        }
        return 0;
    }
}
