/*
 * Declares what callers can do with the project tree: add or build nodes under a parent, read or
 * replace the root, clear it, read the selected nodes, find the node that holds a project
 * component, and move a dragged node onto a target node.
 */
package com.gallarel.framework;

import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.ProjectComponent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The project tree as the main window hands it out; ProjTree implements it.
 */
public interface ProjTreeInterface {

	public DefaultMutableTreeNode addNode(Object child, boolean allowsChildren);

	/**
	 * Unlike the two-argument overload, the parent node is named and the caller says whether the
	 * new node should be made visible.
	 */
	public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, Object child, boolean shouldBeVisible, boolean allowsChildren);

	public DefaultMutableTreeNode buildNode(DefaultMutableTreeNode parent, Object child, boolean allowsChildren);

	public void clear();

	public JTree getJTree();

	public DefaultMutableTreeNode getRoot();

	public void setRoot(DefaultMutableTreeNode root);

	public ProjTreeNode getSelectedNode();

	public ProjTreeNode[] getSelectedNodes();

	public DefaultMutableTreeNode getTreeNode(ProjectComponent component);

	public DefaultMutableTreeNode getTreeNode(ProjectComponent component, String id);

	public void insertProjectTreeNode(DefaultMutableTreeNode dragNode, DefaultMutableTreeNode targetNode, boolean expand, int dropLevel);

	public void setSelectNewNodes(boolean selectNewNodes);
}
