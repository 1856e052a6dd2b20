/*
 * Builds a tree from the project by recursing through buildNode, which keeps every sub-component
 * except pages, then expands all of it and allows one selection at a time. The OK button is
 * enabled only while a node is selected, so OK can be pressed only with a selection; Cancel clears
 * success. getSelectedComponent reads the chosen node's user object back as the ProjectComponent
 * it was built from.
 */
package com.gallarel.dlog;

import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Modal dialog showing the project and its sections as a tree, to pick the one to move pages or
 * sections into. After it closes, success tells whether OK was pressed with one selected, and
 * getSelectedComponent gives it.
 */
public class SectionSelector extends JDialog {

	public boolean success = false;

	private JTree tree;
	private JButton okButton = new JButton(Res.get("OK"));

	public SectionSelector(Frame owner, Project project) {
		super(owner, Res.get("SectionSelector.title"), true);
		tree = new JTree(buildNode(project));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// getRowCount is read again on each pass, and expanding a row adds its children as rows,
		// so the loop reaches and expands every level, not just the first.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Clearing the selection disables OK again.
				okButton.setEnabled(tree.getSelectionPath() != null);
			}
		});
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(300, 350));

		// Nothing is selected when the dialog opens.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = true;
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = false;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The component and the sections under it; pages are left out.
	 */
	private static DefaultMutableTreeNode buildNode(ProjectComponent component) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(component);
		for (ProjectComponent sub : component.getSubComponents()) {
			// The check comes before recursing, so nothing under a page is shown either.
			if (!(sub instanceof Page))
				node.add(buildNode(sub));
		}
		return node;
	}

	public ProjectComponent getSelectedComponent() {
		if (tree.getSelectionPath() == null)
			return null;
		// The root node holds the project itself, so the project can be returned as well as a
		// section.
		return (ProjectComponent) ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
	}
}
