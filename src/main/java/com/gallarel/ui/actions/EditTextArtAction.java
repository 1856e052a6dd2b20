package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.PageObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.util.Res;

import java.util.List;

/**
 * Opens a text art object for editing: the object is selected on the canvas and the edit panel
 * shows its text art controls.
 */
@SuppressWarnings("serial")
public class EditTextArtAction extends ApplicationAction {

    public EditTextArtAction() {
        super(Res.get("Item_EditTextArt"));
    }

    /**
     * Edits the selected text art object, if one is selected.
     */
    @Override
    public int doAction() {
        List<PageObject> selected = Builder.mainDialog.getCanvas().getSelectedObjects();
        if (selected != null && selected.size() == 1 && selected.get(0) instanceof TextArtObject) {
            return doAction((TextArtObject) selected.get(0));
        }
        return 0;
    }

    public int doAction(TextArtObject textArt) {
        MainDialog mainDialog = Builder.mainDialog;
        mainDialog.getCanvas().setSelectedObject(textArt);
        mainDialog.getAlbumEditPanel().selectPageObject(textArt);
        return 0;
    }
}
