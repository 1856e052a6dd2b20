/*
 * Lets the user pick a link target as a web address, a project page or a file. The constructor
 * fills the page list and combo together, builds the controls, then selects the starting type.
 * setLinkType keeps only the current type's input enabled. A caller can prefill from an existing
 * link with setLinkObject, show the dialog, and once success is true call saveAndCopyLinkData.
 * That method checks the target again and copies a chosen file into the project.
 */
package com.gallarel.dlog;

import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Modal dialog that says where a link goes: a web address, a page of the project, or a sound,
 * document or movie file that is copied into the project. The link types are those of LinkObject.
 * After it closes with success, saveAndCopyLinkData writes the choice into a link object.
 */
public class LinkEditorDialog extends JDialog {

	/**
	 * OK sets this to the result of hasTarget, and Cancel clears it, so callers read it after the
	 * modal dialog returns.
	 */
	public boolean success = false;

	private Project project;
	/**
	 * After setLinkType runs, this always lies between webType and movieType.
	 */
	private int linkType;
	/**
	 * Indexed directly by link type value, so every type up to movieType must be below 6; slots
	 * below webType stay null.
	 */
	private JRadioButton[] typeButtons = new JRadioButton[6];
	private JTextField urlField = new JTextField(30);
	private JComboBox pageCombo = new JComboBox();
	/**
	 * Kept in step with pageCombo: combo index i names pages.get(i), which saveAndCopyLinkData and
	 * setLinkObject rely on.
	 */
	private List<Page> pages = new ArrayList<Page>();
	private JTextField fileField = new JTextField(30);
	private JButton browseButton = new JButton();

	/**
	 * @param linkType the type chosen at first: LinkObject.webType, pageType, audioType, rtfType or
	 *            movieType
	 */
	public LinkEditorDialog(Frame owner, Project project, int linkType) {
		super(owner, Res.get("Link"), true);
		this.project = project;
		collectPages(project);
		// setLinkType selects a radio button, so it has to run after jbInit has created them.
		jbInit();
		setLinkType(linkType);
		pack();
	}

	/**
	 * Walks the tree depth first, taking each Page it meets and not looking inside it; every other
	 * component is searched for pages below it.
	 */
	private void collectPages(ProjectComponent component) {
		for (ProjectComponent sub : component.getSubComponents()) {
			if (sub instanceof Page) {
				pages.add((Page) sub);
				pageCombo.addItem(sub.getName());
			} else {
				collectPages(sub);
			}
		}
	}

	private void jbInit() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		ButtonGroup group = new ButtonGroup();
		String[] labels = { null, Res.get("mixpanel.links.label.web"), Res.get("mixpanel.links.label.page"),
				Res.get("mixpanel.links.label.audio"), Res.get("mixpanel.links.label.file"), Res.get("mixpanel.links.label.video") };
		// labels is indexed by the same type values, and gridy = type - 1 gives each radio button
		// its own row in type order.
		for (int type = LinkObject.webType; type <= LinkObject.movieType; type++) {
			final int t = type;
			typeButtons[type] = new JRadioButton(labels[type]);
			typeButtons[type].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setLinkType(t);
				}
			});
			group.add(typeButtons[type]);
			c.gridx = 0; c.gridy = type - 1;
			p.add(typeButtons[type], c);
		}
		c.gridx = 1; c.gridy = LinkObject.webType - 1;
		p.add(urlField, c);
		c.gridy = LinkObject.pageType - 1;
		p.add(pageCombo, c);
		// The file field and browse button span three rows, one input shared by the audio,
		// document and movie types.
		c.gridy = LinkObject.audioType - 1; c.gridheight = 3;
		JPanel filePanel = new JPanel(new BorderLayout(4, 0));
		filePanel.add(fileField, BorderLayout.CENTER);
		browseButton.setText("...");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseFile();
			}
		});
		filePanel.add(browseButton, BorderLayout.EAST);
		p.add(filePanel, c);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A missing target keeps the dialog open and shows a warning instead.
				success = hasTarget();
				if (success)
					setVisible(false);
				else
					JOptionPane.showMessageDialog(LinkEditorDialog.this, Res.get("PleaseCheckLinkMsg"), Res.get("Link"), JOptionPane.WARNING_MESSAGE);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = false;
				setVisible(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Enter in the dialog presses OK, which runs the same hasTarget check.
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private void setLinkType(int type) {
		// Any value outside the known types falls back to a web link.
		if (type < LinkObject.webType || type > LinkObject.movieType)
			type = LinkObject.webType;
		linkType = type;
		typeButtons[type].setSelected(true);
		urlField.setEnabled(type == LinkObject.webType);
		pageCombo.setEnabled(type == LinkObject.pageType);
		// The three file types share one path field and browse button.
		boolean isFile = type == LinkObject.audioType || type == LinkObject.rtfType || type == LinkObject.movieType;
		fileField.setEnabled(isFile);
		browseButton.setEnabled(isFile);
	}

	private void chooseFile() {
		JFileChooser fc = new JFileChooser(fileField.getText());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			fileField.setText(fc.getSelectedFile().getAbsolutePath());
	}

	private boolean hasTarget() {
		if (linkType == LinkObject.webType)
			return urlField.getText().trim().length() > 0;
		if (linkType == LinkObject.pageType)
			return pageCombo.getSelectedIndex() >= 0;
		// For the file types, the path must name an existing regular file at the moment of the
		// check.
		return new File(fileField.getText()).isFile();
	}

	/**
	 * Fills the dialog from an existing link, to edit it.
	 */
	public void setLinkObject(LinkObject linkObject) {
		int type = linkObject.getPropertyValueInt("type");
		setLinkType(type);
		String link = linkObject.getPropertyValue("link");
		if (type == LinkObject.pageType) {
			// There is no break, so the last page whose id matches wins; with no match the combo
			// keeps its current selection.
			for (int i = 0; i < pages.size(); i++) {
				String id = pages.get(i).getPropertyValue("id");
				if (id != null && id.equals(link))
					pageCombo.setSelectedIndex(i);
			}
		} else if (type == LinkObject.webType) {
			urlField.setText(link);
		} else {
			String original = linkObject.getPropertyValue("originalFile");
			// The field shows the file's original path, not the name of its copy in the project.
			fileField.setText(original != null ? original : "");
		}
	}

	/**
	 * Writes the chosen type and target into the link. A file target is copied into the project's
	 * object folder under a new name ("fileName"); "originalFile" keeps its path and "link" its name.
	 *
	 * @return false when there is no target or the file could not be copied
	 */
	public boolean saveAndCopyLinkData(LinkObject linkObject) {
		if (!hasTarget())
			return false;
		linkObject.setPropertyValueInt("type", linkType);
		if (linkType == LinkObject.webType) {
			linkObject.setPropertyValue("link", urlField.getText().trim());
		} else if (linkType == LinkObject.pageType) {
			linkObject.setPropertyValue("link", pages.get(pageCombo.getSelectedIndex()).getPropertyValue("id"));
		} else {
			File source = new File(fileField.getText());
			// When the same original file is saved again and a copy already exists, nothing is
			// copied and the link's file properties stay as they were.
			if (source.getAbsolutePath().equals(linkObject.getPropertyValue("originalFile"))
					&& linkObject.getPropertyValue("fileName") != null)
				return true;
			String objectFolder = project.projUtils.getProjectObjectFolder();
			File target = new File(FileUtils.generateFilename(objectFolder, source.getName()));
			FileUtils.copyFile(source, target);
			// Whether the copy worked is judged only by the target file existing afterwards.
			if (!target.exists())
				return false;
			linkObject.setPropertyValue("fileName", target.getName());
			linkObject.setPropertyValue("originalFile", source.getAbsolutePath());
			// fileName holds the copy's name, while link keeps the source file's own name.
			linkObject.setPropertyValue("link", source.getName());
		}
		return true;
	}
}
