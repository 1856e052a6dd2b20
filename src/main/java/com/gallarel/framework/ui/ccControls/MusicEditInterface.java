package com.gallarel.framework.ui.ccControls;

import com.gallarel.model.ProjectComponent;

/**
 * Music and narration controls for the current page.
 */
public interface MusicEditInterface {

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);
}
