/*
 * Runnable that hands its stored action event to the popup registered under
 * "StorePopupMessageKey", creating that popup through getInstance if needed.
 */
package com.gallarel.mainwindow;

import java.awt.event.ActionEvent;

final class PopupActionRunner
	implements Runnable
{
	private ActionEvent event;
	
	PopupActionRunner(ActionButton button, ActionEvent event) {
		this.event = event;
	}
	
    public final void run() {
    	PopupMessageButton popup = (PopupMessageButton) PopupMessageButton.getInstance("StorePopupMessageKey");
    	popup.actionPerformed(event);
    }	
}
