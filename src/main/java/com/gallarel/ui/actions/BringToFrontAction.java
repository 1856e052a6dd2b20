package com.gallarel.ui.actions;

import com.gallarel.util.Res;

/**
 * Layer menu action that brings the selected objects to the front, through the reordering that
 * AdjustLayerAction holds.
 */
@SuppressWarnings("serial")
public class BringToFrontAction extends ApplicationAction {

    public BringToFrontAction() {
        super(Res.get("Item_ToFront"));
    }

    @Override
    public int doAction() {
        ((AdjustLayerAction) ActionFactory.getAction(AdjustLayerAction.class)).doReorderObject(Res.get("Item_ToFront"));
        return 0;
    }
}
