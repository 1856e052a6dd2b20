package com.gallarel.framework.ui.ccControls;

import com.gallarel.model.ProjectComponent;

/**
 * Album check controls.
 */
public interface CheckAlbumInterface {

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);
}
