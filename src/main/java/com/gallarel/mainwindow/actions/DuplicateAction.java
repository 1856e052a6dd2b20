package com.gallarel.mainwindow.actions;

import com.gallarel.framework.Builder;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.ApplicationAction;
import com.gallarel.ui.actions.PasteAction;
import com.gallarel.util.Res;

/**
 * Duplicates the selected objects: they are copied to the clipboard and pasted at once, offset
 * from the originals.
 */
@SuppressWarnings("serial")
public class DuplicateAction extends ApplicationAction {

    public DuplicateAction() {
        super(Res.get("Item_Duplicate"));
    }

    @Override
    public int doAction() {
        if (Builder.mainDialog.getCanvas().countSelectedObjects() > 0) {
            Builder.mainDialog.getCommander().copyObjectsToClipboard();
            ((PasteAction) ActionFactory.getAction(PasteAction.class)).doPaste(true);
        }
        return 0;
    }
}
