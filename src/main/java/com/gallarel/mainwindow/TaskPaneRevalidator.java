/*
 * Runnable queued by ComponentCategoryPanel: it revalidates the task pane's content, then selects
 * the current folder in the refreshed layout.
 */
package com.gallarel.mainwindow;

import javax.swing.JComponent;

final class TaskPaneRevalidator
	implements Runnable
{
	private ComponentCategoryPanel panel;
	
	TaskPaneRevalidator(ComponentCategoryPanel panel) {
		this.panel = panel;
	}
	
    public final void run() {
    	JComponent content = (JComponent) panel.taskPane.getContentPane();
    	content.invalidate();
    	content.revalidate();
    	panel.selectCurrentFolder();
    }		
}
