package com.gallarel.ui.actions;

import com.gallarel.util.Res;

/**
 * Layer menu action that moves the selected object one step back, through the reordering that
 * AdjustLayerAction holds.
 */
@SuppressWarnings("serial")
public class SendBackwardAction extends ApplicationAction {

    public SendBackwardAction() {
        super(Res.get("Item_Backward"));
    }

    @Override
    public int doAction() {
        ((AdjustLayerAction) ActionFactory.getAction(AdjustLayerAction.class)).doReorderObject(Res.get("Item_Backward"));
        return 0;
    }
}
