package com.gallarel.mainwindow;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Task that replaces the information panel in the folder task pane with the
 * file chooser.
 *
 */
final class LayoutRefreshTask implements Runnable {

    private FolderChooserThread owner;
    LayoutRefreshTask(FolderChooserThread p_owner) {
        this.owner = p_owner;
    }
    
    /**
     * Removes the information panel from the task pane, adds the file chooser in its
     * place and, if the pane is visible, refreshes the layout and selects the current folder.
     */
    public final void run() {
        // This changes components that may already be showing, and Swing requires such changes on
        // the event dispatch thread.
        JComponent jcomponent = (JComponent)owner.panel.directoryTaskPane.getContentPane();
        jcomponent.remove(owner.panel.directoryListPanel);
        jcomponent.add(owner.panel.fileChooser, BorderLayout.CENTER);
        // A hidden pane is not revalidated here; Swing lays it out when it is next shown.
        if(jcomponent.isVisible()) {
            jcomponent.invalidate();
            jcomponent.revalidate();
            owner.panel.selectCurrentFolder();
        }
    }
}
