/*
 * Asks the user for an album name and a folder, and checks them before the caller goes on. The
 * constructor builds the widgets in jbInit and fills the folder field before the name, because
 * suggestDefaultName reads that field to look for free names. OK, or Enter in the name field, runs
 * okBtn_actionPerformed. It checks that the name is not empty, that it is short enough, that the
 * folder is a directory and that the name is free, and only then sets success and hides the modal
 * dialog. The caller reads success, getProjectName and getProjectLocation after setVisible
 * returns.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;
import com.gallarel.util.ValidCharsDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class NameAlbumDialog extends FadeDialog implements ActionListener
{
	protected JTextField		fileNameFld = new JTextField();
	protected JTextField 		locationFld = new JTextField();
	protected JButton 			cancelBtn = new JButton();
	protected JButton			okButton = new JButton();

	private String initialName;

	private String initialLocation;

	/**
	 * Cancel and closing the window leave this false. It becomes true only when
	 * okBtn_actionPerformed accepts the input, so callers should check it before using the name
	 * and location.
	 */
	public boolean success = false;

	public NameAlbumDialog(Frame owner, String suggestedLocation, String suggestedName)
	{
		super(owner);

		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			jbInit();
			pack();

			// A null location falls back to the current folder kept in Prefs. The user cannot type
			// in this field, so this text and the browse button decide the location.
			if (suggestedLocation == null)
				locationFld.setText(Prefs.getInstance().currDir);
			else locationFld.setText(suggestedLocation);

			if (suggestedName == null)
				suggestDefaultName();
			else {
				// The bundle extension is stripped so that getProjectName, which adds it back on
				// macOS when the feature is on, does not double it.
				if (suggestedName.endsWith(Res.get("supported.bundle_ext")))
					suggestedName = FileUtils.getFileNameExtensionRemoved(suggestedName);
				fileNameFld.setText(suggestedName);
			}

			// This is captured after the field is filled, so okBtn_actionPerformed can accept the
			// unchanged name in the unchanged location even when checkWriteAccess refuses it.
			initialName = fileNameFld.getText();
			initialLocation = getProjectLocation();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void jbInit() throws Exception
	{
		setTitle(Res.get("NewAlbumDlgTitle"));
		setModal(true);
		setResizable(false);
		setSize(475, 495);

		DialogHeaderPanel header = new DialogHeaderPanel(Res.get("NewAlbumDlgTitle"), Res.get("NewAlbumNameHeader"), new ImageIcon(this.getClass().getResource("/images/dlg/album.png")));
		JPanel main = new JPanel();
		JPanel namePanel = new JPanel();
		JLabel locationLbl = new JLabel(Res.get("ProjLoc"));
		JPanel locationPanel = new JPanel();
		JLabel fileNameLbl = new JLabel();

		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);
		main.setLayout(new GridBagLayout());
		fileNameLbl.setText(Res.get("ProjName"));

		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.X_AXIS));

		cancelBtn.addActionListener(this);
		okButton.addActionListener(this);
		cancelBtn.setText(Res.get("Cancel"));
		okButton.setText(Res.get("OK"));
		Utility.equalSizes(new JButton[]{cancelBtn, okButton});
		new SetDialogDefault(this, okButton);

		namePanel.add(fileNameLbl);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(fileNameFld);
		// The document is replaced before the constructor sets any text, so the suggested name
		// also goes into this document.
		fileNameFld.setDocument(new ValidCharsDocument());
		fileNameFld.setPreferredSize(new Dimension(170, 28));
		namePanel.add(Box.createHorizontalStrut(150));
		fileNameFld.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				fileNameFld.selectAll();
			}
		});
		// Enter in the name field runs the same checks as OK, whether or not OK is enabled.
		fileNameFld.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				okBtn_actionPerformed(ev);
			}
		});
		// OK is disabled while the field is empty. The count uses the untrimmed text, so a name of
		// only spaces keeps OK enabled; the empty-name check in okBtn_actionPerformed then refuses
		// it.
		fileNameFld.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ev) {
				okButton.setEnabled(fileNameFld.getText().length() > 0);
			}
		});

		locationFld.setEditable(false);
		locationFld.setHighlighter(null);
		locationFld.setFocusable(false);
		locationFld.setBackground(UIManager.getColor("control"));
		locationFld.setFont(new Font("SansSerif", Font.PLAIN, 11));
		locationPanel.add(locationLbl);
		locationPanel.add(Box.createHorizontalStrut(5));
		locationPanel.add(locationFld);

		JButton browseBtn = new JButton();
		browseBtn.setIcon(new ImageIcon(this.getClass().getResource("/images/open.gif")));
		browseBtn.setPreferredSize(new Dimension(22, 20));
		browseBtn.setMinimumSize(new Dimension(22, 20));
		browseBtn.setMaximumSize(new Dimension(22, 20));
		browseBtn.setFocusable(false);
		browseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				browseBtn_actionPerformed(ev);
			}
		});
		locationPanel.add(Box.createHorizontalGlue());
		locationPanel.add(browseBtn);

		Box buttonRow = Box.createHorizontalBox();
		buttonRow.add(Box.createGlue());
		buttonRow.add(cancelBtn);
		buttonRow.add(Box.createHorizontalStrut(5));
		buttonRow.add(okButton);

		main.add(namePanel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,		new Insets(15, 15, 10, 10), 0, 0));
		main.add(locationPanel,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 10, 10), 0, 0));
		main.add(buttonRow,    new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 	new Insets(10, 10, 10, 10), 0, 0));
	}

	/**
	 * Cancel only hides the dialog and leaves success false. Events from any other source are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getSource() == cancelBtn) {
			setVisible(false);
			return;
		}

		if (ev.getSource() == okButton) {
			okBtn_actionPerformed(ev);
			return;
		}
	}

	/**
	 * The chooser opens one level above the current location. A null parent, for example from an
	 * empty location, makes JFileChooser start in its default directory.
	 */
	protected void browseBtn_actionPerformed(ActionEvent ev)
	{
		// Bring up a file chooser.
		JFileChooser chooser = new JFileChooser(new File(getProjectLocation()).getParentFile());
		chooser.setFileHidingEnabled(true);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setApproveButtonText(Res.get("SelectFolder"));

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Show the picked folder as the location.
			locationFld.setText(chooser.getSelectedFile().getAbsolutePath());
		}

	}

	public String getProjectLocation()
	{
		return locationFld.getText();
	}


	/**
	 * Returns the trimmed name. On macOS with ProjectBundleExtensions on, the bundle extension is
	 * added, so a typed Trip becomes Trip plus that extension; elsewhere it stays plain Trip.
	 */
	public String getProjectName()
	{
		String ext = "";
		if (Utility.isMacOS()) {
			if (FeatureMap.getInstance().get("ProjectBundleExtensions") == true)
				ext = Res.get("supported.bundle_ext");
		}

		return fileNameFld.getText().trim() + ext;
	}

	/**
	 * Builds DefaultAlbumName with 1, 2, 3 and so on, and stops at the first name whose entry,
	 * bundle extension included where it applies, does not exist in the location field's folder.
	 * If the entries for 1 and 2 exist, the 3 variant is shown and OK is enabled.
	 */
	private void suggestDefaultName()
	{
		String loc = getProjectLocation();
		int i = 1;

		String ext = "";
		if (Utility.isMacOS()) {
			if (FeatureMap.getInstance().get("ProjectBundleExtensions") == true)
				ext = Res.get("supported.bundle_ext");
		}

		boolean found = false;
		while (!found) {

			String name = Utility.buildString(Res.get("DefaultAlbumName"), String.valueOf(i));
			File  file = new File(loc, name + ext);
			if (!file.exists()) {
				fileNameFld.setText(name);
				okButton.setEnabled(true);
				found = true;
			}

			i++;
		}
	}

	protected void okBtn_actionPerformed(ActionEvent ev)
	{
		// The name is trimmed before every check, so surrounding spaces neither count toward the
		// length limit nor reach checkWriteAccess.
		String proposedName = fileNameFld.getText().trim();

		// Only the first failure is reported, in this order: an empty name, then a name of 28 or
		// more characters (27 passes), then a location that is not a directory.
		if (proposedName.length() == 0)
			JOptionPane.showMessageDialog(this, Res.get("New_MustHaveNameMsg"), "", JOptionPane.WARNING_MESSAGE);
		else if (proposedName.length() >= 28)
			JOptionPane.showMessageDialog(this, Res.get("New_NameTooLongMsg"), "", JOptionPane.WARNING_MESSAGE);
		else if (validateLocation(getProjectLocation())) {
			// A missing entry whose parent folder is writable passes; an existing entry is
			// refused.
			if (checkWriteAccess(getProjectLocation(), proposedName)) {
				success = true;
				setVisible(false);
			} else {
				// This is an exact, case-sensitive match against the name and location shown when
				// the dialog opened.
				if (proposedName.contentEquals(initialName) && getProjectLocation().equals(initialLocation)) {
					success = true;
					setVisible(false);
				} else JOptionPane.showMessageDialog(this, Utility.buildString(Res.get("New_NameExistsMsg"), proposedName), "", JOptionPane.WARNING_MESSAGE);
			}
		} else
			JOptionPane.showMessageDialog(this, Res.get("New_BadLocationMsg"), "", JOptionPane.WARNING_MESSAGE);

		// Focus returns to the name field after every outcome, so the user can retype right after
		// a warning.
		fileNameFld.requestFocus();
	}

	/**
	 * True only when the path names an existing directory; a path to a plain file fails.
	 */
	protected boolean validateLocation(String pathName)
	{
		boolean result = false;

		File path = new File(pathName);
		if (path.isDirectory() && path.exists())
			result = true;

		return result;
	}

	/**
	 * If the entry exists, this returns false, as the name is taken. Otherwise it reports whether
	 * the parent can be written, and false when there is no parent. The name is checked without
	 * the bundle extension.
	 */
	protected boolean checkWriteAccess(String pathName, String projectName)
	{
		File file = new File(pathName, projectName);
		if (file.exists())
			return false;
		else {
			File parent = file.getParentFile();
			if (parent != null && parent.exists())
				return parent.canWrite();
			else return false;
		}
	}


}
