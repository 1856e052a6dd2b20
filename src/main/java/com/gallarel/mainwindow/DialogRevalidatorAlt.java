package com.gallarel.mainwindow;

import javax.swing.JComponent;

final class DialogRevalidatorAlt
	implements Runnable
{
	private DirectoryPanel panel;
	
	DialogRevalidatorAlt(DirectoryPanel panel) {
		this.panel = panel;
	}
	
    /**
     * Lays out the directory pane again, then reselects the current folder in the refreshed tree.
     */
    public final void run() {
    	JComponent content = (JComponent) panel.directoryTaskPane.getContentPane();
    	content.invalidate();
    	content.revalidate();
    	panel.selectCurrentFolder();
    }
}
