/*
 * Turns a tree selection into an "Open" action on the category panel, with the tree as source. A
 * selection that resolves to no file is ignored.
 */
package com.gallarel.mainwindow;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class CategoryTreeListener
	implements TreeSelectionListener
{
	private ComponentCategoryPanel panel;
	
	CategoryTreeListener(ComponentCategoryPanel panel) {
		this.panel = panel;
	}
	
	public final void valueChanged(TreeSelectionEvent e) {
		File selectedFile = panel.getSelectedFile();
		if (selectedFile != null) {
			panel.onAction(new ActionEvent(panel.tree, ActionEvent.ACTION_FIRST, "Open"));
		}
	}
}
