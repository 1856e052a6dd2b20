/*
 * Wizard page that collects a project name and a folder for it. The constructor picks a location,
 * preferring the last browsed folder when it still exists and is writable, then proposes the first
 * numbered default name not yet taken there. The location changes only through the browse dialog
 * or reset. validateContents rejects an empty name or one that already exists in that folder, and
 * getProjectName adds a bundle extension on macOS when that feature is on.
 */
package com.gallarel.dlog.themes;

import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.InvalidCharacterKeyAdapter;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;
import com.gallarel.util.ValidCharsDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ProjNamePanel extends SRWizardPage implements FocusListener {
	protected JTextField projectNameFld = new JTextField();
	protected JTextField projectLocationFld = new JTextField();

	private JPanel contentPanel;


	public ProjNamePanel() {
		try {
			setWizardPageBackgroundColor(Color.WHITE);
			jbInit();

			// The location must be settled before generateDefaultProjectName runs, because that
			// method checks for existing files in this folder.
			projectLocationFld.setText(ProjectUtils.getDefaultProjectLocation());
			if (Prefs.getInstance().currDir != null) {
				File dir = new File(Prefs.getInstance().currDir);
				if (dir.exists() && dir.canWrite()) {
					projectLocationFld.setText(Prefs.getInstance().currDir);
				}
			}

			generateDefaultProjectName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void jbInit() throws Exception {
		Font titleFont = new Font("SansSerif", Font.BOLD, 13);
		Color titleHeaderColor = new Color(75, 128, 151);
		contentPanel = new JPanel(null);
		contentPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(), "Current Theme: ",
				TitledBorder.LEFT, TitledBorder.TOP, titleFont, titleHeaderColor));
		contentPanel.setPreferredSize(new Dimension(480, 360));

		JLabel infoMsg = new JLabel();
		infoMsg.setText(Res.get("Mix_ProjectNameMsg"));
		infoMsg.setBounds(new Rectangle(10, 35, 420, 40));
		infoMsg.setFont(headerFont);

		JLabel projectNameLbl = new JLabel();
		projectNameLbl.setText(Res.get("MixNameMsg"));
		projectNameLbl.setBounds(new Rectangle(10, 90, 320, 20));
		projectNameFld.setBounds(new Rectangle(9, 115, 301, 22));
		projectNameFld.addKeyListener(new InvalidCharacterKeyAdapter(projectNameFld));
		// Installing ValidCharsDocument replaces the field's document and its text, so the default
		// name is set only after this.
		projectNameFld.setDocument(new ValidCharsDocument());
		projectNameFld.setName(Res.get("dialog.instaMix.field.name.projectName"));


		JLabel locationLbl = new JLabel();;
		locationLbl.setBounds(new Rectangle(10, 155, 301, 22));
		locationLbl.setText(Res.get("LocationLbl"));
		projectLocationFld.setBounds(new Rectangle(9, 180, 475, 22));
		projectLocationFld.setEditable(false);
		projectLocationFld.setBackground(UIManager.getColor("control"));
		projectLocationFld.setHighlighter(null);
		projectLocationFld.setFocusable(false);
		projectLocationFld.setName("projectLocation");


		JButton browseBtn = new JButton(Res.get("Mix_ChangeLocationBtn"));
		browseBtn.setSize(browseBtn.getPreferredSize());
		// Right-aligns the button 2 pixels below the location field, which relies on the field's
		// bounds already being set.
		browseBtn.setLocation(projectLocationFld.getX() + projectLocationFld.getWidth() - browseBtn.getWidth(),
				projectLocationFld.getY() + projectLocationFld.getHeight() + 2);
		browseBtn.setFocusable(false);
		browseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseBtn_actionPerformed(e);
            }
        });


		contentPanel.add(infoMsg);
		contentPanel.add(projectNameLbl);
		contentPanel.add(projectNameFld);
		contentPanel.add(locationLbl);
		contentPanel.add(projectLocationFld);
		contentPanel.add(browseBtn);

		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(contentPanel, gbc);

		// Focus on the page itself is forwarded to the name field by focusGained.
		addFocusListener(this);
	}


	@Override
	public void focusGained(FocusEvent event) {
		// Selecting all lets the user type over the proposed default name at once.
		projectNameFld.requestFocus();
		projectNameFld.selectAll();
	}


	@Override
	public void focusLost(FocusEvent event) {
	}


	public static String getDescription() {
		return Res.get("Mix_AlbumName");
	}

	@Override
	public void renderingPage() {
		super.renderingPage();
		File dir = (File) getWizardData("theme");
		if (dir != null) {
			((TitledBorder)contentPanel.getBorder()).setTitle("Current Theme: " +
					dir.getName());
		}
	}


	/**
	 * Returns a message to show when the page is invalid and null when it is valid. The existence
	 * check uses the same extension that getProjectName adds, so on macOS an existing bundle
	 * counts as taken.
	 */
	protected String validateContents(Component component, Object object) {
		if (projectNameFld.getDocument().getLength() == 0) {
			return Res.get("ProjNamePanel.EnterName");			
		} else {
			File file = new File(getProjectLocation(), getProjectName());
			if (file.exists()) {
				return Res.get("NameExistsMsg");
			}
		}
		return null;
	}

	/**
	 * Goes back to the default location and ignores the saved folder, unlike the constructor; no
	 * default name is proposed.
	 */
	public void reset() {
		projectNameFld.setText("");
		projectLocationFld.setText(ProjectUtils.getDefaultProjectLocation());		
	}


	public String getProjectName() {
		String extension = "";
		if (Utility.isMacOS()) {
			// Both conditions must hold for the extension; otherwise the name is returned trimmed,
			// as typed.
			if (FeatureMap.getInstance().get("ProjectBundleExtensions")) {
				extension = Res.get("supported.bundle_ext");
			}
		}
		return projectNameFld.getText().trim() + extension;
	}


	public String getProjectLocation() {
		return projectLocationFld.getText();
	}

	private void generateDefaultProjectName() {
		String location = getProjectLocation();
		String extension = "";
		if (Utility.isMacOS()) {
			if (FeatureMap.getInstance().get("ProjectBundleExtensions")) {
				extension = Res.get("supported.bundle_ext");
			}
		}
		boolean uniqueNameNotFound = true;
		int i = 1;
		// Counts up from 1 until the name plus extension is free; for example, if the names built
		// for 1 and 2 exist in the folder, the one for 3 is used. The loop ends only once a free
		// name is found.
		while (uniqueNameNotFound) {
			String projectName = Utility.buildString(Res.get("DefaultAlbumName"), i + "");
			File file = new File(location, projectName + extension);
			if (!file.exists()) {
				uniqueNameNotFound = false;
				projectNameFld.setText(projectName);
			}
			i++;
		}
	}

	protected void browseBtn_actionPerformed(ActionEvent event) {
		// Starts in the parent of the current location; saving the choice in Prefs makes the next
		// new page start in this folder.
		JFileChooser dirChooser = new JFileChooser(new File(getProjectLocation()).getParentFile());
		dirChooser.setFileHidingEnabled(true);
		dirChooser.setMultiSelectionEnabled(false);
		dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		dirChooser.setApproveButtonText(Res.get("SelectFolder"));
		if (dirChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			Prefs.getInstance().currDir = dirChooser.getSelectedFile().getAbsolutePath();
			projectLocationFld.setText(dirChooser.getSelectedFile().getAbsolutePath());
		}
	}
}
