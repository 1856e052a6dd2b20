package com.gallarel.book;

import com.gallarel.model.Page;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Keeps the id of the selected page; OK is enabled only while a page (not a section) is selected.
 */
final class ContentsSelectionListener
implements TreeSelectionListener
{
private ContentsDialog dialog;

ContentsSelectionListener(ContentsDialog dialog)
{
	this.dialog = dialog;
}

public final void valueChanged(TreeSelectionEvent e)
{
	DefaultMutableTreeNode node = null;
	if (dialog.tree.getSelectionPath() != null)
		node = (DefaultMutableTreeNode) dialog.tree.getSelectionPath().getLastPathComponent();
	// Page nodes are the ones that disallow children and carry their Page.
	if (node != null && !node.getAllowsChildren() && node.getUserObject() instanceof Page)
	{
		dialog.selectedId = ((Page) node.getUserObject()).getPropertyValue("id");
		dialog.okButton.setEnabled(true);
	}
	else
	{
		dialog.okButton.setEnabled(false);
	}
}
}
