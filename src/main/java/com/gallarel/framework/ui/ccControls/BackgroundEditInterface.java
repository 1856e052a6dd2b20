package com.gallarel.framework.ui.ccControls;

import java.awt.event.ActionEvent;
import com.gallarel.model.ProjectComponent;

/**
 * Edit controls for the background of the current page.
 */
public interface BackgroundEditInterface {

	/** Sets the page the controls work on (null when there is none). */
	void setCurrentPage(ProjectComponent page);

	/** Sets the background opacity, in percent. */
	void setOpacity(int value);

	/** Opens the background chooser of the given kind (texture, paper or quick-mix folder). */
	void bkgndBtn_actionPerformed(ActionEvent ev, String dialogType);
}
