package com.gallarel.mainwindow.actions;

import com.gallarel.ui.actions.NewPageAction;
import com.gallarel.util.Res;

/**
 * The add layout item and button of the main window: inserts pages made from a chosen page
 * layout.
 */
@SuppressWarnings("serial")
public class AddLayoutAction extends NewPageAction {

    public AddLayoutAction() {
        putValue(NAME, Res.get("Item_AddLayout"));
    }

    @Override
    public int doAction() {
        return doPageLayoutAction();
    }
}
