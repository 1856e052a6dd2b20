/*
 * Collects the settings for saving a project as a theme in a form of five labelled rows, two of
 * which have a browse button that fills their text field from a file chooser. OK runs okPressed,
 * which keeps the dialog open with a warning until the name and folder are usable, and only then
 * sets OPTION and hides the dialog; Cancel sets OPTION back to cancel. Once the dialog is hidden,
 * the caller checks OPTION and reads the getters, which work on the field text as it stands at
 * that moment.
 */
package com.gallarel.dlog;

import com.gallarel.util.ProjectDefines.ProjectType;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Asks how to save the project as a theme: its name, the folder the theme folder goes into, the
 * project type, the placeholder picture of its empty frames and instructions for its users.
 * OPTION is 0 when the dialog was confirmed; the theme file is then
 * exportFolder/name/name plus the project extension.
 */
public class SaveAsThemeDlg extends JDialog {

	/**
	 * Written only by the two buttons: okPressed sets OK_OPTION after its checks pass, and Cancel
	 * sets CANCEL_OPTION. Closing the window leaves the value it had.
	 */
	public int OPTION = JOptionPane.CANCEL_OPTION;

	private JTextField nameField = new JTextField(25);
	private JTextField folderField = new JTextField(25);
	/**
	 * Holds the ProjectType constants themselves, so getThemeType can cast the selected item
	 * straight back.
	 */
	private JComboBox typeCombo = new JComboBox(ProjectType.values());
	private JTextField placeholderField = new JTextField(25);
	private JTextArea instructionsArea = new JTextArea(4, 25);

	public SaveAsThemeDlg(Frame owner, String themeName, String exportFolder, boolean modal) {
		super(owner, Res.get("SaveAsThemeDlg.title"), modal);
		nameField.setText(themeName);
		// A null folder shows as an empty field for the user to fill in or browse to.
		folderField.setText(exportFolder != null ? exportFolder : "");
		// Book is preselected; the constructor is given no type to start from.
		typeCombo.setSelectedItem(ProjectType.BOOK);
		instructionsArea.setLineWrap(true);
		instructionsArea.setWrapStyleWord(true);

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is shared by all rows: addRow overwrites gridx, gridy and weightx
		// on each call, while the insets, west anchor and horizontal fill set here hold for every
		// cell.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Rows 0 to 4 run top to bottom; only the folder and placeholder rows get a browse button,
		// limited to folders and to files respectively.
		addRow(form, c, 0, Res.get("SaveAsThemeDlg.name"), nameField, null);
		addRow(form, c, 1, Res.get("SaveAsThemeDlg.folder"), folderField, browseButton(folderField, JFileChooser.DIRECTORIES_ONLY));
		addRow(form, c, 2, Res.get("SaveAsThemeDlg.type"), typeCombo, null);
		addRow(form, c, 3, Res.get("SaveAsThemeDlg.placeholder"), placeholderField, browseButton(placeholderField, JFileChooser.FILES_ONLY));
		addRow(form, c, 4, Res.get("SaveAsThemeDlg.instructions"), new JScrollPane(instructionsArea), null);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OPTION = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Enter triggers OK, so it goes through the same checks in okPressed.
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Puts the label in column 0 with no extra width, the field in column 1 with weightx 1 so it
	 * takes all the width the dialog gains, and the optional browse button in column 2.
	 */
	private static void addRow(JPanel form, GridBagConstraints c, int row, String label, java.awt.Component field, JButton browse) {
		c.gridy = row;
		c.gridx = 0;
		c.weightx = 0;
		form.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		form.add(field, c);
		if (browse != null) {
			c.gridx = 2;
			c.weightx = 0;
			form.add(browse, c);
		}
	}

	/**
	 * The chooser opens at the path now in the field and is restricted by mode; approving writes
	 * the chosen absolute path into the field, and cancelling leaves the field unchanged.
	 */
	private JButton browseButton(final JTextField field, final int mode) {
		JButton b = new JButton("...");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser(field.getText());
				fc.setFileSelectionMode(mode);
				if (fc.showOpenDialog(SaveAsThemeDlg.this) == JFileChooser.APPROVE_OPTION)
					field.setText(fc.getSelectedFile().getAbsolutePath());
			}
		});
		return b;
	}

	/**
	 * Accepts only a name and an existing folder.
	 */
	final void okPressed() {
		// The name is missing when it is blank after trimming; the folder text is checked
		// untrimmed and must name a directory that exists now. On failure the dialog stays open
		// with OPTION unchanged.
		if (nameField.getText().trim().length() == 0 || !new File(folderField.getText()).isDirectory()) {
			JOptionPane.showMessageDialog(this, Res.get("SaveAsThemeDlg.missing"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		OPTION = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	public File getExportFolder() {
		// The folder text as typed, untrimmed, so it matches what okPressed checked.
		return new File(folderField.getText());
	}

	public File getThemeFile() {
		String name = nameField.getText().trim();
		// The trimmed name is used for both the subfolder and the file, so folder /themes and name
		// " Autumn " give /themes/Autumn/Autumn followed by the project_ext text; nothing is
		// created here.
		return new File(new File(getExportFolder(), name), name + Res.get("project_ext"));
	}

	public ProjectType getThemeType() {
		return (ProjectType) typeCombo.getSelectedItem();
	}

	/**
	 * The path of the placeholder picture, or null for none.
	 */
	public String getPlaceholderImage() {
		// Whitespace-only input gives null; any other input comes back trimmed.
		String path = placeholderField.getText().trim();
		return path.length() > 0 ? path : null;
	}

	/**
	 * The instructions, or null for none.
	 */
	public String getInstructions() {
		// Trimmed like the placeholder path, so text of only spaces or line breaks gives null.
		String text = instructionsArea.getText().trim();
		return text.length() > 0 ? text : null;
	}
}
