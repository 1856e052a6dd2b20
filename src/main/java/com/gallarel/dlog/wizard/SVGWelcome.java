/*
 * Builds the first page of an SVG export wizard as three CardLayout cards: a main screen with a
 * description, page range and output path, a page chooser, and an export location chooser. The
 * change buttons switch to a secondary card and hide the wizard's navigation bar. The OK buttons,
 * both with action command Back, return to the main card, rebuild the range text from the Page:N
 * wizard entries and show the path stored under OutputDir. validateContents keeps the wizard from
 * moving on while a secondary card is open or no page is chosen, and onMainScreen carries that
 * state between the two methods.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * This is the SVG Export Wizard Welcome screen.
 */
@SuppressWarnings("serial")
public class SVGWelcome extends BookWelcome {
	/**
	 * Read-only display of the chosen pages, such as 1-5 or 1-3,5; validateContents treats empty
	 * text as no pages chosen.
	 */
	private JTextPane pageRangeField;
	private JButton changePagesButton;
	/**
	 * Read-only display of the output path taken from the OutputDir wizard data.
	 */
	private JTextPane outputLocationField;
	private JButton changeLocationButton;

	private CardLayout cardLayout;
	private PageChooser pageChooser;
	private ExportLocation exportLocation;
	/**
	 * True while the main card is shown; validateContents reports a problem whenever it is false.
	 */
	private boolean onMainScreen;

	public SVGWelcome() {
		setWizardPageBackgroundColor(Color.WHITE);
	}

	@Override
	protected void initComponents() {
		// The cards added below are switched by the names SVGMainScreen, pageChooserPanel and
		// exportLocationPanel, which actionPerformed must repeat exactly.
		cardLayout = new CardLayout();
		setLayout(cardLayout);

		JPanel mainScreen = new JPanel(new GridBagLayout());

		// The description.
		JEditorPane description = new JEditorPane(
				"text/html",
				"<html><font face=\"Arial\"><p>Save your project pages as a high-quality SVG vector file for use with an electronic cutting machine. Only the SVG vector content in your project will be saved.</p></font></html>");
		description.setEditable(false);
		description.setBorder(BorderFactory.createEmptyBorder(0, 10, 30, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		mainScreen.add(description, c);

		// The settings panel.
		JPanel settings = new JPanel(new GridBagLayout());

		pageRangeField = new JTextPane();
		changePagesButton = new JButton();
		outputLocationField = new JTextPane();
		changeLocationButton = new JButton();

		JLabel pagesLabel = new JLabel("Pages:");
		pageRangeField.setEditable(false);
		pageRangeField.setOpaque(false);
		// The first range covers every entry in the main dialog's page list: one page shows as 1,
		// five as 1-5.
		int pageCount = Builder.mainDialog.getPageTable().getJList().getModel()
				.getSize();
		if (pageCount == 1) {
			pageRangeField.setText("1");
		} else {
			pageRangeField.setText("1-" + pageCount);
		}

		changePagesButton.setText("Change Pages");
		changePagesButton.setFocusable(false);
		Font font = changePagesButton.getFont();
		// Both change buttons use a plain 9-point font in the button's default family.
		Font smallFont = new Font(font.getName(), Font.PLAIN, 9);
		changePagesButton.setFont(smallFont);
		changePagesButton.addActionListener(this);

		String outputSuffix = "_SVG";
		// Marks SVG as the chosen output; actionPerformed writes the same value again on return to
		// the main card.
		putWizardData("SVGRadioButton", Boolean.TRUE);
		JLabel outputLabel = new JLabel("Output location:");
		// The default output is the project file name without its extension plus _SVG, inside the
		// exportDir preference; a project file Trip.proj gives Trip_SVG there. The File is also
		// stored under OutputDir.
		String outputFileName = FileUtils.getFileNameExtensionRemoved(Builder.mainDialog.getCommander().projectFile.getName())
				+ outputSuffix;
		String outputDir = Prefs.getInstance().exportDir;
		File outputFile = new File(outputDir, outputFileName);
		outputLocationField.setEditable(false);
		outputLocationField.setOpaque(false);
		outputLocationField.setText(outputFile.toString());
		putWizardData("OutputDir", outputFile);
		outputLocationField.setPreferredSize(new Dimension(250, 35));
		changeLocationButton.setText("Change Location");
		changeLocationButton.setFocusable(false);
		changeLocationButton.setFont(smallFont);
		changeLocationButton.addActionListener(this);

		// Row 1 holds the pages label, range text and change button; row 5 holds the output label,
		// the path text (two rows high and weighted to take extra width) and the location button.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 1;
		c.insets = new Insets(0, 6, 20, 0);
		settings.add(pagesLabel, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 20, 0);
		settings.add(pageRangeField, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 20, 0);
		settings.add(changePagesButton, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = 5;
		c.insets = new Insets(30, 6, 0, 0);
		settings.add(outputLabel, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 5;
		c.gridx = 1;
		c.gridheight = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 2;
		c.insets = new Insets(30, 0, 0, 6);
		settings.add(outputLocationField, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.gridy = 5;
		c.gridx = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(30, 0, 0, 0);
		settings.add(changeLocationButton, c);

		// The settings panel goes below the description with a grey top rule and takes all spare
		// space.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.weightx = 1;
		settings.setPreferredSize(new Dimension(560, 200));
		settings.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				Color.GRAY));
		mainScreen.add(settings, c);

		add(mainScreen, "SVGMainScreen");
		onMainScreen = true;

		/*
		 * The Change Pages panel.
		 */
		JPanel pageChooserPanel = new JPanel(new BorderLayout());

		// Both OK buttons carry the action command Back, so actionPerformed handles them by
		// command rather than by reference; the width of 90 set here is reused for the second
		// button.
		JButton pageBackButton = new JButton(Res.get("OK"));
		Dimension buttonSize = pageBackButton.getPreferredSize();
		buttonSize.width = 90;
		pageBackButton.setPreferredSize(buttonSize);
		pageBackButton.setActionCommand("Back");
		pageBackButton.setFocusable(false);
		pageBackButton.addActionListener(this);

		Box pageSouthPane = Box.createHorizontalBox();
		pageSouthPane.add(Box.createHorizontalGlue());
		pageSouthPane.add(pageBackButton);
		pageSouthPane.add(Box.createHorizontalStrut(10));

		// The chooser starts from the range text shown on the main card.
		pageChooser = new PageChooser(ExportJpegImagesWorker.ExportType.JPEG, pageRangeField.getText());

		pageChooserPanel.add(pageChooser, BorderLayout.NORTH);
		pageChooserPanel.add(pageSouthPane, BorderLayout.SOUTH);

		add(pageChooserPanel, "pageChooserPanel");

		/*
		 * The Change Location panel.
		 */
		JPanel exportLocationPanel = new JPanel(new BorderLayout());

		JButton locationBackButton = new JButton(Res.get("OK"));
		locationBackButton.setPreferredSize(buttonSize);
		locationBackButton.setActionCommand("Back");
		locationBackButton.setFocusable(false);
		locationBackButton.addActionListener(this);
		Box locationSouthPane = Box.createHorizontalBox();
		locationSouthPane.add(Box.createHorizontalGlue());
		locationSouthPane.add(locationBackButton);
		locationSouthPane.add(Box.createHorizontalStrut(10));

		exportLocation = new ExportLocation(ExportJpegImagesWorker.ExportType.JPEG);
		// The file chooser opens in the default output folder with the default file already
		// selected.
		exportLocation.chooser.setCurrentDirectory(outputFile.getParentFile());
		exportLocation.chooser.setSelectedFile(outputFile);

		exportLocationPanel.add(exportLocation, BorderLayout.NORTH);
		exportLocationPanel.add(locationSouthPane, BorderLayout.SOUTH);

		add(exportLocationPanel, "exportLocationPanel");

		setPreferredSize(new Dimension(595, 440));
	}

	public static String getDescription() {
		return "Welcome to the SVG Export Wizard";
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// Cleared for every event; only the Back branch sets it again.
		onMainScreen = false;
		if (source == changeLocationButton) {
			cardLayout.show(this, "exportLocationPanel");
			// The navigation bar stays hidden while a secondary card is open, which leaves its OK
			// button as the way back.
			hideNavigationBar(getRootPane(), true);
		} else if (source == changePagesButton) {
			cardLayout.show(this, "pageChooserPanel");
			hideNavigationBar(getRootPane(), true);
		} else if (source instanceof JButton
				&& ((JButton) source).getActionCommand().equals("Back")) {
			putWizardData("SVGRadioButton", Boolean.TRUE);
			cardLayout.show(this, "SVGMainScreen");
			hideNavigationBar(getRootPane(), false);
			onMainScreen = true;
			// Selections come back as a comma list that PageRanges normalises, so 1,2,3,5 becomes
			// 1-3,5; with no selections the field is left empty, which validateContents rejects.
			String p = getPageNumbers();
			if (p != null && p.length() > 0) {
				PageRanges range = new PageRanges(p);
				pageRangeField.setText(range.toString());
			} else {
				pageRangeField.setText("");
			}
			// Runs the location card's allowNext against the shared wizard data before OutputDir
			// is read back for display.
			exportLocation.allowNext("", getWizardDataMap(), null);
			Object fileObj = getWizardData("OutputDir");
			if (fileObj != null) {
				outputLocationField.setText(fileObj.toString());
				// The chooser's current folder becomes the stored export folder preference.
				Prefs.getInstance().exportDir = exportLocation.chooser
						.getCurrentDirectory().toString();
			}
		}
		// Runs after every branch, including the card switches.
		putWizardData("Empty", null); // fake wiz event.
	}

	/**
	 * A non-null result is the wizard's problem text: two spaces hold a problem with no visible
	 * text while a secondary card is open, and the empty branch leaves null when the range is
	 * non-empty.
	 */
	protected String validateContents(Component component, Object details) {
		if (!onMainScreen) {
			return "  ";
		}
		String ret = null;
		if (pageRangeField.getText().length() > 0) {

		} else {
			ret = "You much choose at least one page to export!";
		}
		return ret;
	}

	/**
	 * Scans the keys Page:1, Page:2 and so on, stopping at the first missing key, and joins with
	 * commas the numbers whose value is Boolean.TRUE. With Page:1 TRUE, Page:2 FALSE, Page:3 TRUE
	 * and no Page:4 the result is 1,3; a missing Page:2 would stop the scan after 1.
	 */
	public String getPageNumbers() {
		int pageCount = 0;
		StringBuilder pages = new StringBuilder();
		StringBuilder page = new StringBuilder("Page:");
		pageCount++;
		page.append(pageCount);
		Object obj = getWizardData(page.toString());
		while (obj != null) {
			if (obj.equals(Boolean.TRUE)) {
				if (pages.length() > 0) {
					pages.append(',');
				}
				pages.append(pageCount);
			}
			pageCount++;
			page = new StringBuilder("Page:");
			page.append(pageCount);
			obj = getWizardData(page.toString());
		}
		return pages.toString();
	}
}
