/*
 * Builds the wizard page where the user picks a non-photo or a photo book cover, using two grouped
 * radio buttons with an icon and a wrapped description for each. The photo radio is named
 * PhotoRadioButton, the same name the cover options page reads from the wizard data to decide how
 * to preview the cover. Each time the page is rendered, it counts the selected pages and warns
 * when there are too many for a hardbound book.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.jdesktop.swingx.JXLabel;

public class BookCoverType extends SRWizardPage implements ActionListener {
	private JLabel titleLabel = new JLabel();

	private JRadioButton leatherRadio = new JRadioButton();

	private JRadioButton photoRadio = new JRadioButton();

	private JXLabel leatherDescription = new JXLabel();

	private JXLabel photoDescription = new JXLabel();

	private ButtonGroup coverTypeGroup = new ButtonGroup();

	public BookCoverType() {
		try {
			setWizardPageBackgroundColor(Color.WHITE);
			initComponents();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}

	private void initComponents() throws Exception {
		setLayout(null);
		titleLabel.setText("Choose your book cover type:");
		titleLabel.setBounds(10, 10, 365, 22);
		titleLabel.setFont(headerFont);
		leatherRadio.setText(Res.get("wizard.book.cover.options.leather"));
		leatherRadio.setBounds(10, 59, 270, 22);
		leatherRadio.setName("NonPhotoRadioButton");
		leatherRadio.setFocusable(false);
		// Starts with a selection so the page is valid without any user action.
		leatherRadio.setSelected(true);
		leatherRadio.setFont(headerFont);

		ImageIcon leatherIcon = Utility.injectIcon("DLG_hardcover");
		JLabel leatherLabel = new JLabel(leatherIcon);
		leatherLabel.setBounds(350 - 7, 50, 170, 140);

		leatherDescription = Utility
				.getWrappedLabel(
						"All non-photo cover options are hard cover only. The specific "
								+ "cover type and color will be chosen when you place your order on the " +
								"website. Non-photo covers do not allow for text on the book spine.",
						-1);
		leatherDescription.setBounds(40, 87, 300, 100);
		leatherDescription.setVerticalAlignment(JXLabel.TOP);
		
		leatherDescription.setLineWrap(true);
		leatherDescription.setForegroundPainter(null);
		leatherDescription.setFont(headerFont);

		photoRadio.setText(Res.get("wizard.book.cover.options.photo"));
		photoRadio.setBounds(10, 209, 290, 22);
		photoRadio.setName("PhotoRadioButton");
		photoRadio.setFocusable(false);
		photoRadio.setFont(headerFont);

		ImageIcon photoIcon = Utility.injectIcon("DLG_photocover");
		JLabel photoLabel = new JLabel(photoIcon);
		photoLabel.setBounds(360 - 7, 202, 170, 140);

		photoDescription
				.setText(
						"Photo covers are, by default, the first and last pages of your " +
						"project. You can use any pages of your project for the front and back " +
						"covers by rearranging them in this wizard or by exiting the " +
						"wizard and making the change in your project.");
		photoDescription.setBounds(40, 237, 300, 105);
		photoDescription.setVerticalAlignment(JXLabel.TOP);
		photoDescription.setLineWrap(true);
		photoDescription.setForegroundPainter(null);
		photoDescription.setFont(headerFont);

		leatherRadio.addActionListener(this);
		photoRadio.addActionListener(this);
		coverTypeGroup.add(leatherRadio);
		coverTypeGroup.add(photoRadio);
		this.add(titleLabel);
		this.add(leatherRadio);
		this.add(photoRadio);
		this.add(leatherDescription);
		this.add(photoDescription);
		this.add(leatherLabel);
		this.add(photoLabel);
	}

	protected void renderingPage() {
		super.renderingPage();

		// Page:n keys are consecutive 1-based flags, and the scan stops at the first missing key.
		int pageIndex = 1;
		int pageCount = 0;

		// count the selected pages
		Object page = getWizardData("Page:" + pageIndex);
		while (page != null) {
			if (page.equals(Boolean.TRUE))
				pageCount++;

			page = getWizardData("Page:" + ++pageIndex);
		}

		// Only warns; exactly 100 selected pages gives no dialog, while 101 does, and the page
		// still proceeds either way.
		if (pageCount > 100) {
			JOptionPane.showMessageDialog(this,
					"Hardbound books are limited to 100 pages. If you intend to make\na "
							+ "hardbound book with this album, please go back and choose\n"
							+ "fewer than 100 pages", "", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Returns the message to show, or null once a cover type is selected.
	 */
	protected String validateContents(Component component, Object event) {
		if (!leatherRadio.isSelected() && !photoRadio.isSelected()) {
			return "Choose one of the photo album cover types above.";
		}
		return null;
	}

	public static String getDescription() {
		return "Cover Type";
	}

	public void actionPerformed(ActionEvent e) {
	}
}
