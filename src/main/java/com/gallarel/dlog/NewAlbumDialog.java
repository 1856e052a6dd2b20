/*
 * Asks for a new album's name, folder and shape. When the input is accepted, it writes these
 * choices into the caller's map and creates the album folder on disk. The constructor builds the
 * widgets and resets the Prefs current folder to the default project location if it is not a
 * directory. It then shows that folder, suggests a free name, and lets a name and location already
 * in the map replace both. OK or Enter runs okBtn_actionPerformed. That method validates the input
 * and has checkWriteAccess create the folder. It then puts the name, location and page size into
 * the map and sets success. The same map is both the dialog's input and its output.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;
import com.gallarel.util.ValidCharsDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class NewAlbumDialog extends FadeDialog implements ActionListener
{
	@SuppressWarnings("CanBeFinal")
	protected JTextField		fileNameFld = new JTextField();
	@SuppressWarnings("CanBeFinal")
	protected JTextField 		locationFld = new JTextField();
	@SuppressWarnings("CanBeFinal")
	protected JRadioButton		squareRB = new JRadioButton();
	@SuppressWarnings("CanBeFinal")
	protected JRadioButton		landscapeRB = new JRadioButton();
	@SuppressWarnings("CanBeFinal")
	protected JRadioButton		portraitRB = new JRadioButton();
	@SuppressWarnings("CanBeFinal")
	protected JButton 			cancelBtn = new JButton();
	@SuppressWarnings("CanBeFinal")
	protected JButton			okButton = new JButton();

	/**
	 * The caller's map, changed in place: the constructor reads it, and okBtn_actionPerformed
	 * fills it on success.
	 */
	@SuppressWarnings("CanBeFinal")
	protected Map<String, Object>map;

	/**
	 * Stays false on Cancel, on window close and on refused input. It becomes true only after the
	 * folder is created and the map is filled.
	 */
	public boolean success = false;

	public NewAlbumDialog(Frame owner, Map<String, Object> map)
	{
		super(owner);

		this.map = map;

		// The reset below changes the shared Prefs instance, not just this field, so later readers
		// of currDir see the default location too.
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			jbInit();
			pack();

			// Is the current project folder pointing to a valid location?
			if (validateLocation(Prefs.getInstance().currDir) == false)
				Prefs.getInstance().currDir = ProjectUtils.getDefaultProjectLocation();

			// Present whatever the working project folder is to the user.
			locationFld.setText(Prefs.getInstance().currDir);

			// Check each project name starting with DefaultAlbumName and going up incrementally until we find one that
			// isn't already used.
			suggestDefaultName();

			// A name and folder handed in (the theme wizard's) take the place of the suggested ones.
			if (map.get(Res.get("dialog.instaMix.field.name.projectName")) != null) {
				// When a name is present in the map, the location is taken from the map as well.
				// It is not checked as a directory until OK is pressed.
				fileNameFld.setText((String) map.get(Res.get("dialog.instaMix.field.name.projectName")));
				locationFld.setText((String) map.get("projectLocation"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the header, the name row, the read-only location row, a titled shape group and the
	 * button row. The three radio buttons share a ButtonGroup with square selected at the start,
	 * so picking another shape clears the previous one.
	 */
	protected void jbInit() throws Exception
	{
		setTitle(Res.get("AppName"));
		setModal(true);
		setResizable(false);
		setSize(475, 495);

		DialogHeaderPanel header = new DialogHeaderPanel(Res.get("NewAlbumDlgTitle"), Res.get("NewAlbumHeader"), new ImageIcon(this.getClass().getResource("/images/dlg/album.png")));
		JPanel main = new JPanel();
		JPanel namePanel = new JPanel();
		JLabel locationLbl = new JLabel(Res.get("ProjLoc"));
		JPanel locationPanel = new JPanel();
		JLabel fileNameLbl = new JLabel();
		JPanel shapePanel = new JPanel();
		JPanel shapeLandscapeSRPanel = new JPanel();
		JPanel shapePortraitSRPanel = new JPanel();
		JPanel shapeSquareSRPanel;
		JPanel shapeSquarePlaceholderSwatch = new JPanel();
		JPanel shapeLandscapePlaceholderSwatch = new JPanel();
		JPanel shapePortraitPlaceholderSwatch = new JPanel();
		JTextArea shapeSquareTA = new JTextArea();
		JTextArea shapeLandscapeTA = new JTextArea();
		JTextArea shapePortraitTA = new JTextArea();
		shapeSquareSRPanel = new JPanel();

		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);

		// The radio button's default font is the base for the bold shape labels and for the
		// description text, which is one point smaller.
		Font baseFont = landscapeRB.getFont();

		main.setLayout(new GridBagLayout());

		fileNameLbl.setText(Res.get("ProjName"));

		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.X_AXIS));

		// Three rows of equal height, one per shape. Each row is a GridBagLayout panel holding a
		// radio button, its wrapped description below it and a swatch to the right spanning both.
		shapePanel.setLayout(new GridLayout(3, 1, 0, 2));
		shapePanel.setBorder(BorderFactory.createTitledBorder(Res.get("AlbumShapeLbl")));
		squareRB.setText(Res.get("Dir_Square"));
		squareRB.setFont(new Font(baseFont.getName(), Font.BOLD, baseFont.getSize()));
		squareRB.setFocusable(false);
		shapeSquareTA.setOpaque(false);
		shapeSquareTA.setEditable(false);
		shapeSquareTA.setText(Res.get("Scratch_SquareExp"));
		shapeSquareTA.setLineWrap(true);
		shapeSquareTA.setWrapStyleWord(true);
		shapeSquareTA.setFont(new Font(baseFont.getName(), Font.PLAIN, baseFont.getSize() - 1));
		shapeSquareTA.setFocusable(false);
		shapeSquarePlaceholderSwatch.setBackground(new Color(145,176, 213));
		shapeSquarePlaceholderSwatch.setBorder(BorderFactory.createLineBorder(Color.black));
		shapeSquareSRPanel.setLayout(new GridBagLayout());
		landscapeRB.setText(Res.get("Dir_Landscape"));
		landscapeRB.setFont(new Font(baseFont.getName(), Font.BOLD, baseFont.getSize()));
		landscapeRB.setFocusable(false);
		shapeLandscapeTA.setOpaque(false);
		shapeLandscapeTA.setEditable(false);
		shapeLandscapeTA.setText(Res.get("Scratch_LandscapeExp"));
		shapeLandscapeTA.setLineWrap(true);
		shapeLandscapeTA.setWrapStyleWord(true);
		shapeLandscapeTA.setFont(new Font(baseFont.getName(), Font.PLAIN, baseFont.getSize() - 1));
		shapeLandscapeTA.setFocusable(false);
		shapeLandscapePlaceholderSwatch.setBackground(new Color(212, 219, 144));
		shapeLandscapePlaceholderSwatch.setBorder(BorderFactory.createLineBorder(Color.black));
		shapeLandscapeSRPanel.setLayout(new GridBagLayout());
		portraitRB.setText(Res.get("Dir_Portrait"));
		portraitRB.setFont(new Font(baseFont.getName(), Font.BOLD, baseFont.getSize()));
		portraitRB.setFocusable(false);
		shapePortraitTA.setOpaque(false);
		shapePortraitTA.setEditable(false);
		shapePortraitTA.setText(Res.get("Scratch_PortraitExp"));
		shapePortraitTA.setLineWrap(true);
		shapePortraitTA.setWrapStyleWord(true);
		shapePortraitTA.setFont(new Font(baseFont.getName(), Font.PLAIN, baseFont.getSize() - 1));
		shapePortraitTA.setFocusable(false);
		shapePortraitPlaceholderSwatch.setBackground(new Color(219, 144, 212));
		shapePortraitPlaceholderSwatch.setBorder(BorderFactory.createLineBorder(Color.black));
		shapePortraitSRPanel.setLayout(new GridBagLayout());

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(squareRB);
		buttonGroup.add(landscapeRB);
		buttonGroup.add(portraitRB);
		squareRB.setSelected(true);

		cancelBtn.addActionListener(this);
		okButton.addActionListener(this);
		cancelBtn.setText(Res.get("Cancel"));
		okButton.setText(Res.get("OK"));
		// OK starts disabled. suggestDefaultName enables it once it places a free name, and the
		// key listener keeps it in step with the field after that.
		okButton.setEnabled(false);
		Utility.equalSizes(new JButton[]{cancelBtn, okButton});
		new SetDialogDefault(this, okButton);

		namePanel.add(fileNameLbl);
		namePanel.add(Box.createHorizontalStrut(5));
		namePanel.add(fileNameFld);
		fileNameFld.setDocument(new ValidCharsDocument());
		fileNameFld.setPreferredSize(new Dimension(170, 28));
		namePanel.add(Box.createHorizontalStrut(150));
		fileNameFld.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				fileNameFld.selectAll();
			}
		});
		// Enter in the name field runs the OK checks directly, even while OK is disabled.
		fileNameFld.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				okBtn_actionPerformed(ev);
			}
		});
		// Counts untrimmed characters, so a name of only spaces keeps OK enabled until the
		// empty-name check refuses it.
		fileNameFld.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ev) {
				okButton.setEnabled(fileNameFld.getText().length() > 0);
			}
		});

		locationFld.setEditable(false);
		locationFld.setHighlighter(null);
		locationFld.setFocusable(false);
		locationFld.setBackground(UIManager.getColor("control"));
		locationFld.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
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

		shapePanel.add(shapeSquareSRPanel);
		shapePanel.add(shapePortraitSRPanel);
		shapePanel.add(shapeLandscapeSRPanel);

		shapeSquareSRPanel.add(squareRB,                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 		  	  new Insets(1, 5, 0, 0), 0, 0));
		shapeSquareSRPanel.add(shapeSquareTA,                 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,		GridBagConstraints.BOTH,  new Insets(0, 28, 1, 0), 0, 0));
		// The swatches get internal padding of 60 by 60 for square, 60 by 45 for landscape and 46
		// by 60 for portrait, so each outline has its shape's proportions.
		shapeSquareSRPanel.add(shapeSquarePlaceholderSwatch, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 		    new Insets(1, 10, 1, 10), 60, 60));
		shapeLandscapeSRPanel.add(landscapeRB,             	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 					new Insets(1, 5, 0, 0), 0, 0));
		shapeLandscapeSRPanel.add(shapeLandscapeTA,         new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,		GridBagConstraints.BOTH, 	new Insets(0, 28, 1, 0), 0, 0));
		shapeLandscapeSRPanel.add(shapeLandscapePlaceholderSwatch,    new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 10, 1, 10), 60, 45));
		shapePortraitSRPanel.add(portraitRB,             	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 					new Insets(1, 5, 0, 113), 0, 0));
		shapePortraitSRPanel.add(shapePortraitTA,         	new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,		GridBagConstraints.BOTH, 	new Insets(0, 28, 1, 0), 0, 0));
		shapePortraitSRPanel.add(shapePortraitPlaceholderSwatch,   new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 10, 1, 24), 46, 60));

		main.add(namePanel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,		new Insets(15, 15, 10, 10), 0, 0));
		main.add(locationPanel,   new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 10, 10), 0, 0));
		main.add(shapePanel,     new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 	new Insets(0, 10, 0, 10), 0, 0));
		// The button row is placed in grid row 4 and nothing is in row 3. GridBagLayout gives an
		// empty row no height, so the buttons sit directly below the shape panel.
		main.add(buttonRow,    new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 	new Insets(10, 10, 10, 10), 0, 0));
	}

	/**
	 * Cancel only hides the dialog, leaving success false and the map untouched.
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
	 * The chooser opens one level above the current location. If the location has no parent,
	 * JFileChooser starts in its default directory. Cancelling the chooser leaves the field as it
	 * was.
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

	protected String getProjectLocation()
	{
		return locationFld.getText();
	}


	/**
	 * Adds the bundle extension, where it applies on macOS, and then project_ext. This is skipped
	 * when FileUtils.getExtension of the trimmed name already matches project_ext ignoring case;
	 * such a name is returned as typed, without the bundle extension either. So Trip becomes Trip
	 * followed by both extensions.
	 */
	protected String getProjectName()
	{
		String projName = fileNameFld.getText().trim();

		String bundleExt = "";
		if (Utility.isMacOS()) {
			if (FeatureMap.getInstance().get("ProjectBundleExtensions") == true)
				bundleExt = Res.get("supported.bundle_ext");
		}

		if (!FileUtils.getExtension(projName).equalsIgnoreCase(Res.get("project_ext")))
			projName += bundleExt + Res.get("project_ext");

		return projName;
	}

	/**
	 * Tries DefaultAlbumName with 1, 2, 3 and so on in the location field's folder, and takes the
	 * first name with no entry there. It checks the name plus the bundle extension only, which is
	 * the same entry checkWriteAccess later creates. The location field must be set before this
	 * runs.
	 */
	private void suggestDefaultName()
	{
		String loc = getProjectLocation();
		int i = 1;

		String bundleExt = "";
		if (Utility.isMacOS()) {
			if (FeatureMap.getInstance().get("ProjectBundleExtensions") == true)
				bundleExt = Res.get("supported.bundle_ext");
		}

		boolean found = false;
		while (!found) {

			String name = Utility.buildString(Res.get("DefaultAlbumName"), String.valueOf(i));
			File  file = new File(loc, name + bundleExt);
			if (!file.exists()) {
				fileNameFld.setText(name);
				okButton.setEnabled(true);
				found = true;
			}

			i++;
		}
	}

	public void okBtn_actionPerformed(ActionEvent ev)
	{
		// Trimmed here for the empty check and for the folder name passed to checkWriteAccess.
		String proposedName = fileNameFld.getText().trim();

		// Only the first failure is shown. The length test counts the untrimmed text, so leading
		// or trailing spaces count toward the 28-character limit; 27 characters pass.
		if (proposedName.length() == 0)
			JOptionPane.showMessageDialog(this, Res.get("New_MustHaveNameMsg"), "", JOptionPane.WARNING_MESSAGE);
		else if (fileNameFld.getText().length() >= 28)
			JOptionPane.showMessageDialog(this, Res.get("New_NameTooLongMsg"), "", JOptionPane.WARNING_MESSAGE);
		else if (validateLocation(getProjectLocation())) {
			// A true result means the folder has just been created on disk. The same name-exists
			// warning appears when the entry already exists and when it cannot be created, and it
			// quotes the raw field text.
			if (checkWriteAccess(getProjectLocation(), fileNameFld.getText().trim())) {
		        // The stored name comes from getProjectName, so it carries project_ext and, where
		        // it applies, the bundle extension. The created folder carries only the bundle
		        // extension.
		        map.put(Res.get("dialog.instaMix.field.name.projectName"), getProjectName());
		        map.put("projectLocation", getProjectLocation());
				// Landscape is the default: with neither square nor portrait selected, the size
				// stays INCHES_11 wide by INCHES_8_5 high. Square uses INCHES_12 for both sides,
				// and portrait swaps the landscape values.
				int width = ProjectDefines.INCHES_11;
				int height = ProjectDefines.INCHES_8_5;
				if (squareRB.isSelected()) {
					width = ProjectDefines.INCHES_12;
					height = ProjectDefines.INCHES_12;
				} else if (portraitRB.isSelected()) {
					width = ProjectDefines.INCHES_8_5;
					height = ProjectDefines.INCHES_11;
				}
       			map.put("projectSize", new Dimension(width, height));
				success = true;
				setVisible(false);
			} else JOptionPane.showMessageDialog(this, Utility.buildString(Res.get("New_NameExistsMsg"), fileNameFld.getText()), "", JOptionPane.WARNING_MESSAGE);
		} else JOptionPane.showMessageDialog(this, Res.get("New_BadLocationMsg"), "", JOptionPane.WARNING_MESSAGE);

		// Focus returns to the name field after every outcome, so the user can retype right after
		// a warning.
		fileNameFld.requestFocus();
	}

	/**
	 * True only for an existing directory. The constructor also uses this on the Prefs current
	 * folder before showing it.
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
	 * When nothing exists at the name plus bundle extension, this creates that folder, along with
	 * any missing parents, and returns whether mkdirs succeeded. An existing entry returns false
	 * and is left untouched. So whenever this returns true, the album folder is already on disk.
	 */
	protected boolean checkWriteAccess(String pathName, String projectName)
	{
		String bundleExt = "";
		if (Utility.isMacOS()) {
			if (FeatureMap.getInstance().get("ProjectBundleExtensions") == true)
				bundleExt = Res.get("supported.bundle_ext");
		}

		File file = new File(pathName, projectName + bundleExt);
		if (file.exists() == false)
			return file.mkdirs();

		return false;
	}
}
