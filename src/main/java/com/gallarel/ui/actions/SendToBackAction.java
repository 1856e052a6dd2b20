package com.gallarel.ui.actions;

import com.gallarel.util.Res;

/**
 * Layer menu action that sends the selected objects to the back, through the reordering that
 * AdjustLayerAction holds.
 */
@SuppressWarnings("serial")
public class SendToBackAction extends ApplicationAction {

    public SendToBackAction() {
        super(Res.get("Item_ToBack"));
    }

    @Override
    public int doAction() {
        ((AdjustLayerAction) ActionFactory.getAction(AdjustLayerAction.class)).doReorderObject(Res.get("Item_ToBack"));
        return 0;
    }
}
