/*
 * Accordion behaviour for the album panel's task panes, driven by the property value strings
 * "reinit", "expanded" and "collapsed". A pane that expands shows its child buttons, collapses the
 * other panes and scrolls into view. After a collapse, the first pane that is still expanded is
 * scrolled into view. The event source and every child of taskPaneContainer must be JXTaskPanes,
 * or the casts throw.
 */
package com.gallarel.mainwindow;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jdesktop.swingx.JXTaskPane;

final class TaskPaneScrollListener
	implements PropertyChangeListener
{
	private AlbumEditPanel panel;
	
	TaskPaneScrollListener(AlbumEditPanel panel) {
		this.panel = panel;
	}
	
	public final void propertyChange(PropertyChangeEvent event) {
		if (event.getNewValue() == "reinit") {
			Container c = ((JXTaskPane) event.getSource()).getContentPane();
			// On "reinit", the pane's child buttons are hidden.
			panel.setChildButtonsVisible(c, false);
		}
		
		if (event.getNewValue() == "expanded") {
			Container c = ((JXTaskPane) event.getSource()).getContentPane();
			panel.setChildButtonsVisible(c, true);
			
			panel.collapseOtherPanes((JXTaskPane) event.getSource());
			
			panel.taskPaneContainer.scrollRectToVisible(((JXTaskPane) event.getSource()).getBounds());
		}
		
		if (event.getNewValue() == "collapsed") {
			// Only the first expanded pane is scrolled to; if none is expanded, nothing scrolls.
			Component[] array = panel.taskPaneContainer.getComponents();
			
			for (Component component : array) {
				if (((JXTaskPane) component).isCollapsed() == false) {
					panel.taskPaneContainer.scrollRectToVisible(component.getBounds());
					break;
				}
			}
		}
	}
}
