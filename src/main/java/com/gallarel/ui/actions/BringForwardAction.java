package com.gallarel.ui.actions;

import com.gallarel.util.Res;

/**
 * Layer menu action that moves the selected object one step forward, through the reordering that
 * AdjustLayerAction holds.
 */
@SuppressWarnings("serial")
public class BringForwardAction extends ApplicationAction {

    public BringForwardAction() {
        super(Res.get("Item_Forward"));
    }

    @Override
    public int doAction() {
        ((AdjustLayerAction) ActionFactory.getAction(AdjustLayerAction.class)).doReorderObject(Res.get("Item_Forward"));
        return 0;
    }
}
