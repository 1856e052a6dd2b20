package com.gallarel.framework.ui.ccControls;

import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;

/**
 * Edit controls for link objects.
 */
public interface LinksEditInterface {

	/** Shows the link object (or nothing for null) as the current selection; true when this panel takes it. */
	boolean setSelectedObject(PageObject object);

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);
}
