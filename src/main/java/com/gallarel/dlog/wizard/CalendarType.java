package com.gallarel.dlog.wizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Calendar type choice: one page per month, or two (the picture above the month). The radios'
 * names are the wizard keys "Calendar_1PageOption" and "Calendar_2PageOption" that the sorter,
 * the summary and the export read.
 */
@SuppressWarnings("serial")
public class CalendarType extends SRWizardPage {
	private JRadioButton onePageRadio = new JRadioButton();
	private JRadioButton twoPageRadio = new JRadioButton();
	private ButtonGroup typeGroup = new ButtonGroup();

	public CalendarType() {
		setWizardPageBackgroundColor(Color.WHITE);
		initComponents();
	}

	private void initComponents() {
		setLayout(null);
		JLabel titleLabel = new JLabel("Choose your calendar type:");
		titleLabel.setBounds(10, 10, 365, 22);
		titleLabel.setFont(headerFont);

		twoPageRadio.setText("Two Pages Per Month");
		twoPageRadio.setName("Calendar_2PageOption");
		twoPageRadio.setBounds(10, 59, 300, 22);
		twoPageRadio.setFocusable(false);
		twoPageRadio.setFont(headerFont);
		// Selected by default, as the summary assumes when no choice is stored.
		twoPageRadio.setSelected(true);

		onePageRadio.setText("One Page Per Month");
		onePageRadio.setName("Calendar_1PageOption");
		onePageRadio.setBounds(10, 99, 300, 22);
		onePageRadio.setFocusable(false);
		onePageRadio.setFont(headerFont);

		typeGroup.add(twoPageRadio);
		typeGroup.add(onePageRadio);
		add(titleLabel);
		add(twoPageRadio);
		add(onePageRadio);
	}

	protected String validateContents(Component component, Object event) {
		if (!onePageRadio.isSelected() && !twoPageRadio.isSelected()) {
			return "Choose one of the calendar types above.";
		}
		return null;
	}

	public static String getDescription() {
		return "Calendar Type";
	}
}
