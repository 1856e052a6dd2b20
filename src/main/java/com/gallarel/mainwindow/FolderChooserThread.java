/*
 * Builds the directory panel's folder chooser on its own thread and stores it in
 * panel.fileChooser. It installs the JIDE extension first, then hides the chooser's control
 * buttons, navigation field, recent list, available buttons and first child. configureComponent
 * walks the chooser's component tree. Each scroll pane found gets a fixed height and a
 * DirectoryTreeListener on its tree, and each panel loses its border. A LayoutRefreshTask is then
 * queued on the event thread to finish the layout.
 */
package com.gallarel.mainwindow;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

final class FolderChooserThread
	extends Thread
{
	final DirectoryPanel panel;
	
	FolderChooserThread(DirectoryPanel panel) {
		this.panel = panel;
	}
	
	public final void run() {
		// The JIDE extension is installed before the FolderChooser is created.
		LookAndFeelFactory.installJideExtension(0);
		
		panel.fileChooser = new FolderChooser();
		panel.fileChooser.setControlButtonsAreShown(false);
		((FolderChooser) panel.fileChooser).setNavigationFieldVisible(false);
		((FolderChooser) panel.fileChooser).setRecentListVisible(false);
		((FolderChooser) panel.fileChooser).setAvailableButtons(0);
		panel.fileChooser.getComponent(0).setVisible(false);
		
		configureComponent(panel.fileChooser);
		SwingUtilities.invokeLater(new LayoutRefreshTask(this));
	}
	
    /**
     * Recursive walk: it stops at a scroll pane and does not descend into it, and every other node
     * is cast to Container for its children.
     */
    private void configureComponent(Component component) {
        if (component instanceof JScrollPane) {
        	JScrollPane pane = (JScrollPane) component;
        	// The scroll pane's view must be a JTree, or the cast throws ClassCastException.
        	JTree tree = (JTree) pane.getViewport().getView();
            Dimension d = tree.getPreferredSize();
            // The pane keeps the tree's preferred width but gets a height of 250 pixels.
            d.height = 250;
            pane.setPreferredSize(d);
        	tree.addTreeSelectionListener(new DirectoryTreeListener(this, tree));
        } else {
            if (component instanceof JPanel) {
                ((JPanel) component).setBorder(BorderFactory.createEmptyBorder());
            }
            Component[] array = ((Container) component).getComponents();
            for (Component element : array) {
            	configureComponent(element);
            }
        }
    }
}
