package com.gallarel.book;

import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Contains table of contents of the project.
 */
public final class ContentsDialog
extends JDialog
{
/**
 * getPreferredSize always returns this fixed 300 by 300 size, whatever the contents.
 */
private Dimension preferredSize = new Dimension(300, 300);

JTree tree = new JTree();
JButton okButton = new JButton();
private JButton cancelButton = new JButton();

private DefaultMutableTreeNode rootNode;

/**
 * Id of the page which has been selected
 */
String selectedId;

/**
 * Set to true when the selection has been confirmed
 */
boolean confirmed = false;

public ContentsDialog(Frame frame)
{
	super(frame);
	try {
		// Any failure while building is only reported, so the dialog may be left partly built.
		jbInit();
	} catch(Exception e) {
		ErrorReporter.report(e);
	}
}

private void jbInit()
throws Exception
{
	JPanel buttonPanel = new JPanel();
	JPanel jPanel3 = new JPanel();
	BorderLayout borderLayout4 = new BorderLayout();
	BorderLayout borderLayout5 = new BorderLayout();
	tree.setEnabled(true);
	tree.setRootVisible(false);
	tree.setShowsRootHandles(true);
	tree.setSize(200, 300);
	tree.getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.addTreeSelectionListener(new ContentsSelectionListener(this));
	tree.addMouseListener(new ContentsMouseListener(this));
	this.setSize(new Dimension(296, 348));
	this.getContentPane().setLayout(borderLayout5);
	this.setModal(true);
	this.setTitle(Messages.get("ContentsTitle"));
	ContentsEscapeAction escapeAction = new ContentsEscapeAction(this);

	// Register the ESCAPE key.
	this.getRootPane().getActionMap().put("close", escapeAction);
	InputMap imap = this.getRootPane().getInputMap(JComponent.
			WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");

	okButton.setText(Messages.get("OK"));
	// OK starts disabled so nothing can be confirmed before a selection exists.
	okButton.setEnabled(false);
	okButton.addActionListener(new ContentsOkListener(this));
	cancelButton.setText(Messages.get("Cancel"));
	cancelButton.addActionListener(new ContentsCancelListener(this));
	JScrollPane scroller = new JScrollPane();
	int rowHeight = tree.getRowHeight ();
	// A row height of zero or less means the renderer sets the heights, so 20 pixels is used as
	// the scroll step.
	if (rowHeight <= 0)
	  rowHeight = 20;
	scroller.getVerticalScrollBar ().setUnitIncrement (rowHeight);
	scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.
			HORIZONTAL_SCROLLBAR_NEVER);
	// The tree sits in a panel inside the viewport, and horizontal scrolling is switched off.
	scroller.getViewport().add(jPanel3);
	jPanel3.setLayout(borderLayout4);
	scroller.setBorder(new CompoundBorder
					   (BorderFactory.createEmptyBorder(5, 5, 5, 5),
					   BorderFactory.createRaisedBevelBorder()));
	buttonPanel.add(cancelButton, null);
	buttonPanel.add(okButton, null);
	jPanel3.add(tree, BorderLayout.CENTER);
	this.getContentPane().add(scroller, BorderLayout.CENTER);
	this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
}

/**
 * Set tree structure from this book.
 */
public final void populate(Project book)
{
	// The tree's own model root is reused and cleared, so populate can be called again for another
	// project.
	rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
	rootNode.removeAllChildren();
	addChildNodes(book, null);
	((DefaultTreeModel) tree.getModel()).nodeStructureChanged(rootNode);
	tree.setCellRenderer(new PageTreeCellRenderer(this));
}

public final Dimension getPreferredSize()
{
	return preferredSize;
}

public final String getSelectedId()
{
	// Reading the id resets confirmed, so isConfirmed must be checked before this call.
	confirmed = false;
	return selectedId;
}

/**
 * Selects the tree node with the given id.
 */
public final void setSelectedId(String id)
{
	selectedId = id;

	DefaultMutableTreeNode root =
			(DefaultMutableTreeNode) tree.getModel().getRoot();

	// Everything is collapsed first so each call starts from the same layout.
	Enumeration e = tree.getExpandedDescendants(new TreePath(root));
	if (e != null)
	{
		while (e.hasMoreElements())
		{
			TreePath path = (TreePath) e.nextElement();
			tree.collapsePath(path);
		}
	}
	tree.clearSelection();
	// The root is shown briefly so that row 0 is the root and row 1 its first child. Both are
	// expanded before the root is hidden again.
	tree.setRootVisible(true);
	tree.expandRow(0);
	tree.expandRow(1);
	tree.setRootVisible(false);

	if (id != null)
	{
		selectNode(root, id);
	}
}

/**
 * Selects a tree node with the given id.
 * This is a recursive function.
 *
 * The parameter <code>node</code> repsents the current
 * node. If null is passed then the root
 * node is used.
 */
private void selectNode(DefaultMutableTreeNode node, String id)
{
	// rootNode is only set by populate, so populate must run before a null node is passed.
	if (node == null) node = rootNode;

	for (Enumeration e = node.children();
			e.hasMoreElements(); )
	{
		DefaultMutableTreeNode child =
				(DefaultMutableTreeNode) e.nextElement();

		// Only page nodes disallow children, and only they carry a Page as user object. Section
		// nodes hold just their title.
		if (!child.getAllowsChildren())
		{
			Page page =
					(Page) child.getUserObject();
			if (page == null) continue;
			String currentPageId = page.getPropertyValue("id");
			if (currentPageId != null &&
					currentPageId.equals(id))
			{
				TreePath path = new TreePath(child.getPath());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
				// This return ends only the current level, and the parent's loop goes on. With
				// duplicate ids, a later match replaces the selection.
				return;
			}
		}
		else
		{
			selectNode(child, id);
		}
	}
}

/**
 * Centers the window inside the display.
 */
public final void showCentered()
{
	Dimension d = getToolkit().getScreenSize();
	Rectangle r = getBounds();
	// The dialog is centred on the whole screen, not on its owner frame.
	setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
	super.setVisible(true);
}

public final boolean isConfirmed() {
	return confirmed;
}

/**
 * Adds all the child nodes of a parent node.
 * This function behaves recursively.
 *
 * @param parent Parent model page whose children
 * should be added to the tree's model.
 * @param parentNode Tree model node that represents
 * the parent page object
 *
 * @return Whether any node has been added
 */
private boolean addChildNodes(ProjectComponent parent,
						   DefaultMutableTreeNode parentNode)
{
	// If parent node is null then this is the root
	// node of the tree.
	if (parentNode == null)
	{
		parentNode = rootNode;
	}

	boolean nodeAdded = false;

	// Go through all the children...
	for (ProjectComponent child : parent.getSubComponents())
	{
		if (child.isEnabled())
		{
			if (!(child instanceof Page)) // If section add it and its children
			{
				DefaultMutableTreeNode childNode =
						new DefaultMutableTreeNode(
								child.getName());
				childNode.setAllowsChildren(true);
				parentNode.add(childNode);

				boolean ret = addChildNodes(child, childNode);

				nodeAdded |= ret;
				// A section with no included pages anywhere beneath it is removed again, so empty
				// sections never appear.
				if (!ret) parentNode.remove(childNode);
			}
			else
			{
				nodeAdded = true;
				DefaultMutableTreeNode childNode =
						new DefaultMutableTreeNode(
								child.getName());
				childNode.setAllowsChildren(false);
				childNode.setUserObject(child);
				parentNode.add(childNode);
			}
		}
	}
	return nodeAdded;
}

/**
 * Marks the selection as confirmed and hides the dialog.
 */
final void confirm()
{
	// The flag is set before hiding, so the modal caller sees it once setVisible returns.
	confirmed = true;
	setVisible(false);
}

final void cancel()
{
	confirmed = false;
	setVisible(false);
}
}
