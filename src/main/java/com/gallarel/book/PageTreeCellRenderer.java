/*
 * Renders the contents tree with a page icon for leaf rows and a section icon for other rows.
 */
package com.gallarel.book;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class PageTreeCellRenderer
extends DefaultTreeCellRenderer
{
private ImageIcon pageIcon = new ImageIcon(getClass().getResource(
									  "/images/page.png"));
private ImageIcon sectionIcon = new ImageIcon(getClass().getResource(
										 "/images/section.png"));

PageTreeCellRenderer(ContentsDialog dialog) { }

public final Component getTreeCellRendererComponent(
		JTree tree, Object value,
		boolean sel,
		boolean expanded,
		boolean leaf, int row,
		boolean hasFocus)
{
	// Let them render it first.
	super.getTreeCellRendererComponent(
			tree, value, sel, expanded, leaf, row, hasFocus);

	// The base call has already set text and colours; only the icon is replaced, chosen solely
	// from the leaf flag.
	if (leaf) setIcon(pageIcon);
	else setIcon(sectionIcon);

	return this;
}

}
