package com.gallarel.framework.ui.ccControls;

import com.gallarel.framework.AppFrame;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

import java.util.List;

import javax.swing.ListCellRenderer;

/**
 * The text art controls as the control panel drives them: the selection and page calls of the
 * other edit interfaces, passed on to the side-panel editor.
 */
@SuppressWarnings("serial")
public class TextArtControls extends com.gallarel.framework.embellish.TextArtControls {

	public TextArtControls(AppFrame host, ListCellRenderer fontRenderer) {
		super(host, fontRenderer);
	}

	/**
	 * Shows the object's settings when it is text art of a writable project; any other object,
	 * or null, clears and disables the controls.
	 */
	public void setEditObject(PageObject object) {
		loadFromModel(object);
	}

	/**
	 * Only a single object is edited here; a group or several objects clear the controls.
	 */
	public void setEditObjects(List<PageObject> objects) {
		setEditObject(objects.size() == 1 ? objects.get(0) : null);
	}

	/**
	 * Enables the controls for the object without loading its settings; true when it can be
	 * edited here.
	 */
	public boolean setSelectedObject(PageObject object) {
		return applyTarget(object);
	}

	/**
	 * A new page starts with nothing selected.
	 */
	public void setCurrentPage(ProjectComponent page) {
		applyTarget(null);
	}

	/**
	 * Selects the text of the edited object for typing.
	 */
	public void beginTextEdit() {
		selectText();
	}
}
