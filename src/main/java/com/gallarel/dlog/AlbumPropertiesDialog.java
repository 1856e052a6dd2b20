package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The album properties: the album information form, the page transition of the selected section
 * and the disc type. After the dialog closes, OPTION is 1 for OK and 0 otherwise; the caller then
 * reads the choices and calls saveProjectInfo.
 */
public class AlbumPropertiesDialog extends JDialog {

	public int OPTION = 0;

	private AlbumInfoPanel infoPanel = new AlbumInfoPanel();
	private JComboBox transitionCombo = new JComboBox();
	private JComboBox discCombo = new JComboBox();
	private int initialTransition = 0;

	public AlbumPropertiesDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);

		// The transitions are listed in the order their numbers are stored; 0 is none.
		for (String name : Res.get("Transitions").split(",")) {
			transitionCombo.addItem(name.trim());
		}
		ProjectComponent section = selectedSection();
		if (section != null && section.getPropertyValue("pageTransition") != null) {
			initialTransition = section.getPropertyValueInt("pageTransition");
		}
		if (initialTransition < transitionCombo.getItemCount()) {
			transitionCombo.setSelectedIndex(initialTransition);
		}

		// The disc types are the fill gauge's; a project without one is a CD-ROM.
		discCombo.addItem(Res.get("Type_CDROM"));
		discCombo.addItem(Res.get("Type_DVD"));
		discCombo.addItem(Res.get("Type_DVDROM"));
		Project project = Builder.mainDialog.getCommander().project;
		String discType = project.getPropertyValue("diskType");
		discCombo.setSelectedItem(discType != null ? discType : Res.get("Type_CDROM"));

		JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT));
		choices.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		choices.add(new JLabel(Res.get("AlbumPropertiesDialog.transition")));
		choices.add(transitionCombo);
		choices.add(new JLabel(Res.get("AlbumPropertiesDialog.discType")));
		choices.add(discCombo);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OPTION = 1;
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OPTION = 0;
				setVisible(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		getRootPane().setDefaultButton(okButton);

		JPanel south = new JPanel(new BorderLayout());
		south.add(choices, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * The component whose transition is shown: the selected one, or the section of a selected page.
	 */
	private static ProjectComponent selectedSection() {
		ProjTreeNode node = Builder.mainDialog.getProjTree().getSelectedNode();
		if (node == null)
			return null;
		ProjectComponent comp = node.getNodeComponent();
		return comp instanceof Page ? comp.getParent() : comp;
	}

	public boolean isTransitionChanged() {
		return transitionCombo.getSelectedIndex() != initialTransition;
	}

	public int getTransitionIndex() {
		return transitionCombo.getSelectedIndex();
	}

	public String getDiscType() {
		return (String) discCombo.getSelectedItem();
	}

	public void saveProjectInfo(Project project) {
		infoPanel.saveProjectInfo(project);
	}
}
