/*
 * Supplies the store button's popup message, passing on the don't-show-again choice given at
 * construction, and makes the popup visible only when it is currently hidden.
 */
package com.gallarel.mainwindow;

import com.gallarel.util.PopupTask;

/**
 * This class shows the popup message on the store button.
 */
final class StorePopupTask extends PopupTask {
	private boolean dontShowAgain;

	StorePopupTask(MainMenuHandler h, boolean dontAgain) {
		super();
		dontShowAgain = dontAgain;
	}

	@Override
	public final Object createPopup() {
		PopupMessageButton pop = (PopupMessageButton) PopupMessageButton
				.getInstance("StorePopupMessageKey");
		pop.setDontShowAgain(dontShowAgain);
		return pop;
	}

	@Override
	public final void showIfNeeded() {
		PopupMessageButton pop = (PopupMessageButton) getPopup();
		if (!pop.isPopupVisible())
			pop.setPopupVisible(true);
	}
}
