/*
 * Selects the directory panel's current folder each time the new property value is "expanded". ==
 * compares references, so only that same String instance matches.
 */
package com.gallarel.mainwindow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DirectoryExpandedStateListener
	implements PropertyChangeListener
{
	private DirectoryPanel panel;
	
	DirectoryExpandedStateListener(DirectoryPanel panel) {
		this.panel = panel;
	}
	
	public final void propertyChange(PropertyChangeEvent event) {
		if (event.getNewValue() == "expanded") {
			panel.selectCurrentFolder();
		}
	}
}
