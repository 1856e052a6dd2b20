package com.gallarel.mainwindow.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.ImageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ApplicationAction;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Dimension;

/**
 * Adds an empty photo frame, a photo object with no picture yet, in the middle of the view. A
 * photo dropped on it later fills it.
 */
@SuppressWarnings("serial")
public class AddFrameAction extends ApplicationAction {

    public AddFrameAction() {
        super(Res.get("Item_AddFrame"));
    }

    @Override
    public int doAction() {
        MainDialog dlg = Builder.mainDialog;
        ProjTreeNode selectedNode = dlg.getProjTree().getSelectedNode();
        if (selectedNode == null) {
            return 0;
        }
        ProjectComponent pane = selectedNode.getNodeComponent();
        if (pane instanceof Category) {
            pane = dlg.getCanvas().getSlideShowPage((Category) pane);
        }
        // A section with its layer off (a section without pages) never draws its objects.
        if (pane == null || pane.isLocked() || (pane instanceof Category && !pane.hasOverlay())) {
            return 0;
        }
        ImageObject frame = new ImageObject(pane);
        frame.setBoundary(dlg.getCanvas().getCenteredViewBounds(new Dimension(300, 225)));
        pane.addPageObject(frame);
        try {
            frame.init(dlg.getCanvas());
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
        dlg.getUndoSupport().postEdit(new Undo_AddEdit(pane, frame));
        dlg.getCanvas().setSelectedObject(frame);
        dlg.setToolbarsForSelection();
        dlg.setCommandStates();
        dlg.setProjectDirty();
        pane.redraw = true;
        dlg.getCanvas().render(pane);
        return 0;
    }
}
