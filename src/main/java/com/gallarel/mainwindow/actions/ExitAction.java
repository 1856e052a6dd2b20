package com.gallarel.mainwindow.actions;

import com.gallarel.framework.Builder;
import com.gallarel.ui.actions.ApplicationAction;
import com.gallarel.util.Res;

/**
 * Quits the program, after the open project has been saved or closed.
 */
@SuppressWarnings("serial")
public class ExitAction extends ApplicationAction {

    public ExitAction() {
        super(Res.get("Item_Exit"));
    }

    @Override
    public int doAction() {
        Builder.mainDialog.getCommander().doThreadedSafeQuit();
        return 0;
    }
}
