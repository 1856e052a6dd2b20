/*
 * Unlocks the page object given at construction, then selects it, marks the project dirty and
 * re-renders the canvas.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.PageObject;
import com.gallarel.ui.undo.Undo_Lock;

public class UnlockObjectAction extends ApplicationAction {
	private PageObject			pageObject;

	public UnlockObjectAction(PageObject pageObject) {
		super("Unlock Page Object");
		this.pageObject = pageObject;
	}

	public int doAction() {
		if (pageObject != null) {
			MainDialog appDialog = Builder.mainDialog;
			if (pageObject.isLocked()) {
				// An undo edit is posted only if the object was locked.
				appDialog.getUndo().postEdit(new Undo_Lock(pageObject));
			}
			pageObject.setLocked(false);
			appDialog.getCanvas().setSelectedObject(pageObject);
			appDialog.setProjectDirty();
			appDialog.setToolbarsForSelection();
			appDialog.getCanvas().render();
		}
		return 0;
	}

}
