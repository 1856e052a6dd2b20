/*
 * Swing form panel that shows the current project's album metadata and writes edits back to a
 * project. The constructor lays out a two-column GridBagLayout, with captions in column 0 and
 * editors or read-only values in column 1 over rows 0 to 8 and a spacer in row 9. It then fills
 * the form from the project held by Builder.mainDialog's commander, so the panel reflects that
 * project as it was when the panel was built. saveProjectInfo reads the same property keys back
 * out of the text components. Whether the cover checkbox is shown is settled in the constructor,
 * and that decides whether a save writes the cover flag.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.Project;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class AlbumInfoPanel extends JPanel {
	private JLabel projectSizeValue;
	private JLabel projectSizeLabel;
	private JLabel projectTypeValue;
	private JLabel projectTypeLabel;
	private JTextField authorField;
	private JLabel authorLabel;
	private JLabel currentThemeValue;
	private JLabel currentThemeLabel;
	private JTextField yearField;
	private JLabel datesLabel;
	/**
	 * Fixed-height strip placed in the last row; it takes all extra vertical space so the form
	 * rows stay packed at the top.
	 */
	private Box.Filler spacer;
	private JScrollPane notesScrollPane;
	private JTextArea notesArea;
	private JLabel notesLabel;
	private JLabel originalThemeValue;
	private JLabel originalThemeLabel;
	/**
	 * Checked means a photo cover, which is the inverse of the stored bookHasNonPhotoCover flag.
	 */
	private JCheckBox photoCoverCheckBox;
	private JTextField titleField;
	private JLabel titleLabel;

	/**
	 * Create the panel
	 */
	public AlbumInfoPanel() {
		super();
		authorLabel = new JLabel();
		authorField = new JTextField();
		titleLabel = new JLabel();
		titleField = new JTextField();
		datesLabel = new JLabel();
		yearField = new JTextField();
		notesLabel = new JLabel();
		notesScrollPane = new JScrollPane();
		notesArea = new JTextArea();
		originalThemeLabel = new JLabel();
		originalThemeValue = new JLabel();
		currentThemeLabel = new JLabel();
		currentThemeValue = new JLabel();
		projectSizeLabel = new JLabel();
		projectSizeValue = new JLabel();
		projectTypeLabel = new JLabel();
		projectTypeValue = new JLabel();
		photoCoverCheckBox = new JCheckBox();
		// Minimum width 0, preferred width 10 and maximum width Short.MAX_VALUE, all 10 pixels
		// high, so the filler stretches sideways but never in height.
		spacer = new Box.Filler(new Dimension(0, 10), new Dimension(10, 10), new Dimension(Short.MAX_VALUE, 10));

		this.setLayout(new GridBagLayout());

		// Formatting with no arguments still runs the resource text through MessageFormat, so a
		// doubled single quote in the pattern comes out as one quote; the other captions are set
		// the same way.
		authorLabel.setText(MessageFormat.format(Res.get("AuthorLabel"), new Object[] {}));
		// No gridx or gridy is set, so both stay RELATIVE; the first component goes to cell 0,0
		// and the author field lands right after it in that row. Only row 0 gets a top inset of
		// 10.
		final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
		gridBagConstraints_5.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints_5.insets = new Insets(10, 10, 10, 5);
		this.add(authorLabel, gridBagConstraints_5);

		final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
		gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_4.insets = new Insets(10, 0, 10, 10);
		this.add(authorField, gridBagConstraints_4);

		titleLabel.setText(MessageFormat.format(Res.get("TitleLabel"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
		// Every row after the first gives explicit grid coordinates rather than relying on
		// relative placement.
		gridBagConstraints_12.gridx = 0;
		gridBagConstraints_12.gridy = 1;
		gridBagConstraints_12.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints_12.insets = new Insets(0, 0, 10, 5);
		this.add(titleLabel, gridBagConstraints_12);

		final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.gridx = 1;
		gridBagConstraints_2.gridy = 1;
		gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_2.insets = new Insets(0, 0, 10, 10);
		this.add(titleField, gridBagConstraints_2);

		datesLabel.setText(MessageFormat.format(Res.get("DatesLabel"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
		gridBagConstraints_10.gridx = 0;
		gridBagConstraints_10.gridy = 2;
		gridBagConstraints_10.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints_10.insets = new Insets(0, 0, 10, 5);
		this.add(datesLabel, gridBagConstraints_10);

		final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.gridx = 1;
		gridBagConstraints_1.gridy = 2;
		gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_1.insets = new Insets(0, 0, 10, 10);
		this.add(yearField, gridBagConstraints_1);

		notesLabel.setText(MessageFormat.format(Res.get("NotesLabel"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
		gridBagConstraints_11.gridx = 0;
		gridBagConstraints_11.gridy = 3;
		// Anchored to the first line's end so the caption lines up with the top of the multi-line
		// notes area, not its middle.
		gridBagConstraints_11.anchor = GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints_11.insets = new Insets(0, 0, 0, 5);
		this.add(notesLabel, gridBagConstraints_11);

		// An always-present vertical bar keeps the viewport width the same whether or not the
		// notes overflow.
		notesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		notesArea.setColumns(20);
		// Word-style wrapping means no horizontal scrolling is needed; 20 columns by 5 rows only
		// set the preferred size.
		notesArea.setLineWrap(true);
		notesArea.setRows(5);
		notesArea.setWrapStyleWord(true);
		notesScrollPane.setViewportView(notesArea);

		final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.gridx = 1;
		gridBagConstraints_3.gridy = 3;
		gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_3.anchor = GridBagConstraints.NORTHWEST;
		// The only non-zero weightx in the panel, so column 1 takes all extra width; the other
		// column-1 components use HORIZONTAL fill and stretch with it.
		gridBagConstraints_3.weightx = 1.0D;
		gridBagConstraints_3.insets = new Insets(0, 0, 10, 10);
		this.add(notesScrollPane, gridBagConstraints_3);

		originalThemeLabel.setText(MessageFormat.format(Res.get("OriginalThemeLbl"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
		gridBagConstraints_6.gridx = 0;
		gridBagConstraints_6.gridy = 4;
		gridBagConstraints_6.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints_6.insets = new Insets(0, 10, 10, 5);
		this.add(originalThemeLabel, gridBagConstraints_6);

		final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
		gridBagConstraints_7.gridx = 1;
		gridBagConstraints_7.gridy = 4;
		gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_7.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints_7.insets = new Insets(0, 0, 10, 10);
		this.add(originalThemeValue, gridBagConstraints_7);

		currentThemeLabel.setText(MessageFormat.format(Res.get("CurrentThemeLbl"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
		gridBagConstraints_8.gridx = 0;
		gridBagConstraints_8.gridy = 5;
		gridBagConstraints_8.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints_8.insets = new Insets(0, 10, 10, 5);
		this.add(currentThemeLabel, gridBagConstraints_8);

		final GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
		gridBagConstraints_9.gridx = 1;
		gridBagConstraints_9.gridy = 5;
		gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_9.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints_9.insets = new Insets(0, 0, 10, 10);
		this.add(currentThemeValue, gridBagConstraints_9);

		projectSizeLabel.setText(MessageFormat.format(Res.get("AlbumPropertiesDialog.ProjectSize"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
		gridBagConstraints_13.gridx = 0;
		gridBagConstraints_13.gridy = 6;
		gridBagConstraints_13.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints_13.insets = new Insets(0, 0, 10, 5);
		this.add(projectSizeLabel, gridBagConstraints_13);

		final GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
		gridBagConstraints_15.gridx = 1;
		gridBagConstraints_15.gridy = 6;
		gridBagConstraints_15.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_15.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints_15.insets = new Insets(0, 0, 10, 10);
		this.add(projectSizeValue, gridBagConstraints_15);

		projectTypeLabel.setText(MessageFormat.format(Res.get("AlbumPropertiesDialog.ProjectType"), new Object[] {}));
		final GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
		gridBagConstraints_14.gridx = 0;
		gridBagConstraints_14.gridy = 7;
		gridBagConstraints_14.anchor = GridBagConstraints.LINE_END;
		// Row 7 and the checkbox row have no bottom inset; the spacer below supplies the remaining
		// gap.
		gridBagConstraints_14.insets = new Insets(0, 0, 0, 5);
		this.add(projectTypeLabel, gridBagConstraints_14);

		final GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
		gridBagConstraints_16.gridx = 1;
		gridBagConstraints_16.gridy = 7;
		gridBagConstraints_16.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_16.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints_16.insets = new Insets(0, 0, 0, 10);
		this.add(projectTypeValue, gridBagConstraints_16);

		photoCoverCheckBox.setText(MessageFormat.format(Res.get("AlbumPropertiesDialog.info.hasPhotoCover"), new Object[] {}));
		photoCoverCheckBox.setOpaque(false);
		final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
		gridBagConstraints_17.gridx = 1;
		gridBagConstraints_17.gridy = 8;
		gridBagConstraints_17.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_17.insets = new Insets(0, 0, 0, 10);
		this.add(photoCoverCheckBox, gridBagConstraints_17);
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		// Spans both columns; weighty 1.0 is the only vertical weight, so any extra height goes to
		// this row.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty = 1.0D;
		this.add(spacer, gridBagConstraints);


		// Construction requires Builder.mainDialog to be set and its commander to hold a project;
		// a missing one fails here with a NullPointerException.
		Project p = Builder.mainDialog.getCommander().project;
		String author = p.getPropertyValue("albumAuthor");
		String title = p.getPropertyValue("title");
		String year = p.getPropertyValue("year");
		String notes = p.getPropertyValue("albumNotes");
		String originalTheme = p.getPropertyValue("originalTheme");
		String projectTheme = p.getPropertyValue("projectTheme");


		authorField.setText(author);
		titleField.setText(title);
		yearField.setText(year);
		notesArea.setText(notes);
		// Shows the literal text Unknown when no original theme is recorded.
		if (originalTheme == null)
			originalTheme = "Unknown";
		originalThemeValue.setText(originalTheme);
		// A missing projectTheme is shown with the resource text for starting from scratch.
		if (projectTheme == null)
			currentThemeValue.setText(Res.get("dialog.startingPoints.task.scratch"));
		else {
			// Only the file-name part of the stored theme path is shown.
			String startingPointName = FileUtils.getFileNameFromPath(projectTheme);
			currentThemeValue.setText(startingPointName);
		}

		Dimension dim = ProjectDefines.getMaxPrintSize();
		// Each dimension is divided by 300.0. For example, 3000 by 2550 gives 10.0 and 8.5.
		double widthInches = dim.getWidth() / 300.0;
		double heightInches = dim.getHeight() / 300.0;
		String sWidth = String.valueOf(widthInches);
		String sHeight = String.valueOf(heightInches);
		// Trailing ".0" is dropped by casting to int, so the example above is shown as "10x8.5".
		// Other fractions keep their full double text.
		if (sWidth.endsWith(".0"))
			sWidth = String.valueOf((int) widthInches);
		if (sHeight.endsWith(".0"))
			sHeight = String.valueOf((int) heightInches);
		projectSizeValue.setText(sWidth + "x" + sHeight);
		FeatureMap fm = FeatureMap.getInstance();
		// When the feature flag is off, the checkbox is hidden. The project-type branch below can
		// also hide it but never shows it again, so it stays hidden.
		if (!fm.get("BooksCanShowCovers")) {
			photoCoverCheckBox.setVisible(false);
		}
		String s = p.getPropertyValue("projectType");
		if (s != null) {
			// valueOf expects the exact enum constant name; any other stored text throws
			// IllegalArgumentException and construction fails.
			ProjectDefines.ProjectType pt = ProjectDefines.ProjectType.valueOf(s);
			projectTypeValue.setText(ProjectDefines.toTypeString(pt));
			if (pt == ProjectDefines.ProjectType.BOOK) {
				// The flag is inverted for display, so a book without a non-photo cover appears
				// checked.
				boolean albumHasCover = p.getPropertyValueBoolean("bookHasNonPhotoCover");
				photoCoverCheckBox.setSelected(!albumHasCover);
			} else {
				photoCoverCheckBox.setVisible(false);
			}
		} else {
			// With no project type, only the type caption and value are hidden; the checkbox keeps
			// whatever visibility the feature flag gave it.
			projectTypeLabel.setVisible(false);
			projectTypeValue.setVisible(false);
		}

	}

	/**
	 * Each text property is set when its field is non-empty and removed when it is empty. Clearing
	 * a field therefore deletes the key instead of storing an empty string.
	 */
	public void saveProjectInfo(Project p) {
		String author = authorField.getText();
		if (author != null && author.length() > 0)
			p.setPropertyValue("albumAuthor", author);
		else
			p.removeProperty("albumAuthor");
		String title = titleField.getText();
		if (title != null && title.length() > 0)
			p.setPropertyValue("title", title);
		else
			p.removeProperty("title");
		String year = yearField.getText();
		if (year != null && year.length() > 0)
			p.setPropertyValue("year", year);
		else
			p.removeProperty("year");
		String notes = notesArea.getText();
		if (notes != null && notes.length() > 0)
			p.setPropertyValue("albumNotes", notes);
		else
			p.removeProperty("albumNotes");
		
		// Visibility comes from the constructor's checks. When the checkbox is hidden, the stored
		// cover flag is left untouched, and a non-book project never gains it.
		if (photoCoverCheckBox.isVisible()) {
			// The value is inverted back: checked (photo cover) stores false.
			p.setPropertyValueBoolean("bookHasNonPhotoCover", !photoCoverCheckBox.isSelected());
		}
		
		// Called on every save, even when no value changed.
		Builder.mainDialog.setProjectDirty();
	}

}
