package com.gallarel.textart.ui;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.ValueController;
import com.gallarel.ui.undo.Undo_PropertyEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responds to the arc down checkbox actions
 */
final class ArcDownCheckBoxListener implements ActionListener {
    private TextArtEditorPanel editor;

    /**
     * Constructs the arc down checkbox listener
     *
     * @param editor the text art editor panel
     */
    ArcDownCheckBoxListener(TextArtEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * Responds to the arc down checkbox's ActionEvent. This records an
     * undoable edit, stores the arc down setting and refreshes the view
     *
     * @param evt the actionEvent object
     */
    public final void actionPerformed(ActionEvent evt) {

        // No edit is recorded and nothing changes while ValueController reports busy.
        if (!ValueController.instance.isBusy()) {
            boolean val = editor.arcDownButton.isSelected();

            // The edit is posted before the property is set.
            AppContext.instance.getUndoSupport().postEdit(
                    new Undo_PropertyEdit(editor.target, "Arc Down",
                            "shapeArcDown", !val));
            // The setting is stored on the target, and the owner is marked for redraw.
            editor.target.setPropertyValueBoolean("shapeArcDown", val);
            editor.target.getParentComponent().redraw = true;
            // This goes through editor.host and updates the view before refreshing the document.
            editor.host.refresh();
            editor.host.getCanvas().refresh();

        }
    }
}
