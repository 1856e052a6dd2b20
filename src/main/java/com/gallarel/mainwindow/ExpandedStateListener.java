/*
 * Selects the category panel's current folder each time the new property value is "expanded". ==
 * compares references, so only that same String instance matches.
 */
package com.gallarel.mainwindow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ExpandedStateListener
	implements PropertyChangeListener
{
	private ComponentCategoryPanel panel;
	
	ExpandedStateListener(ComponentCategoryPanel panel) {
		this.panel = panel;
	}
	
	public final void propertyChange(PropertyChangeEvent event) {
		if (event.getNewValue() == "expanded") {
			panel.selectCurrentFolder();
		}
	}
}
