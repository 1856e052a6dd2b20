package com.gallarel.dlog;

import com.gallarel.gui.controls.ButtonHolder;

/**
 * The page thumbnails with their check boxes, for a wizard page that asks which pages to take. The
 * holder's button plays the wizard's Next button.
 */
public class PageSelector extends PageSelectionPanel {

	public PageSelector(ButtonHolder holder) {
		super(new WizardDialogInterfaceImpl(holder.getButton()));
	}

	/**
	 * The number of pages ticked.
	 */
	public int getPageCount() {
		return getSelectionCount();
	}
}
