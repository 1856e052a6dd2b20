package com.gallarel.framework.ui.ccControls;

import com.gallarel.model.ProjectComponent;

/**
 * Layout controls for the current page.
 */
public interface LayoutEditInterface {

	/** Reads the layouts offered for the given page type. */
	void readLayouts(int pageType);

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);
}
