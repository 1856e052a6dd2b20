package com.gallarel.ui.actions;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Res;

/**
 * Switches the canvas between the maximized view and the page frames. The action's name tells
 * what the next use will do.
 */
@SuppressWarnings("serial")
public class RestoreCanvasAction extends ApplicationAction {

    public RestoreCanvasAction() {
        super(Res.get("Item_RestoreCanvas"));
    }

    @Override
    public int doAction() {
        MainDialog mainDialog = Builder.mainDialog;
        boolean maximize = !((AppFrame) mainDialog).isCanvasMaximized();
        mainDialog.maximizeCanvas(maximize);
        putValue(NAME, Res.get(maximize ? "Item_RestoreCanvas" : "Item_MaximizeCanvas"));
        return 0;
    }
}
