/*
 * Wizard page that asks whether photos flow into the theme, through two radio buttons in one
 * group, with the no-photos option selected at start. An extra fill-in checkbox stays hidden and
 * disabled until showFillAllOption is called. Once it is visible, either radio button's listener
 * enables it only while the flow option is selected and clears it otherwise. getPictureFlow and
 * getFillAll report the choices, and renderingPage puts the chosen theme folder's name in the
 * border title.
 */
package com.gallarel.dlog.themes;

import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXLabel;

public class OptionsPanel extends SRWizardPage {
	protected JRadioButton noPhotosRB;
	protected JRadioButton flowPicturesCB = new JRadioButton();
	protected JCheckBox fillInFromStartCB = new JCheckBox();
	protected JXLabel flowText;
	/**
	 * Holds all the options; renderingPage rewrites its titled border.
	 */
	protected JPanel contents;

	public OptionsPanel() {
		try {
			setWizardPageBackgroundColor(Color.WHITE);
			jbInit();
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}


	protected void jbInit() throws Exception {
		Font titleFont = new Font("SansSerif", Font.BOLD, 13);
		Color titleHeaderColor = new Color(75, 128, 151);
		contents = new JPanel();
		contents.setLayout(new BoxLayout(contents, BoxLayout.PAGE_AXIS));
		contents.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(), "Current Theme: ",
				TitledBorder.LEFT, TitledBorder.TOP, titleFont, titleHeaderColor));


		noPhotosRB = new JRadioButton();
		noPhotosRB.setAlignmentX(Component.LEFT_ALIGNMENT);
		noPhotosRB.setName("noPhotosRadio");
		noPhotosRB.setText(Res.get("Mix_NoFlowOption"));
		noPhotosRB.setRequestFocusEnabled(false);
		noPhotosRB.setFocusable(false);
		noPhotosRB.setSelected(true);
		noPhotosRB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs only while the checkbox is shown; choosing this option leaves flow
				// unselected, so the checkbox is disabled and unticked.
				if (fillInFromStartCB.isVisible()) {
					fillInFromStartCB.setEnabled(flowPicturesCB.isSelected());
					if (!fillInFromStartCB.isEnabled())
						fillInFromStartCB.setSelected(false);
				}
			}
		});

		JXLabel noPhotosDescription = Utility.getWrappedLabel(Res.get("Mix_NoFlowExplain"), -1);
		noPhotosDescription.setAlignmentX(Component.LEFT_ALIGNMENT);
		noPhotosDescription.setFont(headerFont);
		noPhotosDescription.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));


		flowPicturesCB.setText(Res.get("Mix_FlowOption"));
		flowPicturesCB.setAlignmentX(Component.LEFT_ALIGNMENT);
		flowPicturesCB.setName("flowPictures");
		flowPicturesCB.setRequestFocusEnabled(false);
		flowPicturesCB.setFocusable(false);
		flowPicturesCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same rule as the no-photos listener, so the checkbox state follows whichever
				// radio button was last clicked.
				if (fillInFromStartCB.isVisible()) {
					fillInFromStartCB.setEnabled(flowPicturesCB.isSelected());
					if (!fillInFromStartCB.isEnabled())
						fillInFromStartCB.setSelected(false);
				}
			}
		});

		flowText = Utility.getWrappedLabel(Res.get("Mix_FlowExplain"), 525);
		flowText.setAlignmentX(Component.LEFT_ALIGNMENT);
		flowText.setFont(headerFont);

		fillInFromStartCB.setText(Res.get("Mix_FillInBlueBoxes"));
		fillInFromStartCB.setAlignmentX(Component.LEFT_ALIGNMENT);
		fillInFromStartCB.setName("fillInFromStart");
		fillInFromStartCB.setFocusable(false);
		// Hidden and disabled by default; showFillAllOption reveals it but leaves it disabled
		// until a radio button fires.
		fillInFromStartCB.setVisible(false);
		fillInFromStartCB.setEnabled(false);

		Box flowBox = Box.createVerticalBox();
		flowBox.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		flowBox.add(flowText);
		flowBox.add(Box.createVerticalStrut(10));
		flowBox.add(fillInFromStartCB);


		// The group keeps the two options mutually exclusive; noPhotosRB starts selected, so flow
		// starts off.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(flowPicturesCB);
		radioGroup.add(noPhotosRB);

		contents.add(Box.createVerticalStrut(20));

		contents.add(noPhotosRB);
		contents.add(Box.createVerticalStrut(5));
		contents.add(noPhotosDescription);

		contents.add(Box.createVerticalStrut(20));
		contents.add(flowPicturesCB);
		contents.add(Box.createVerticalStrut(5));
		contents.add(flowBox);

		contents.add(Box.createVerticalGlue());

		// A single cell with both weights at 1 and BOTH fill lets contents take all of the page's
		// space.
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(contents, gbc);
	}


	public boolean getPictureFlow() {
		return flowPicturesCB.isSelected();
	}

	/**
	 * True only when the checkbox is both shown and ticked, so a hidden box never reports true.
	 */
	public boolean getFillAll() {
		if (fillInFromStartCB.isVisible() && fillInFromStartCB.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	public void showFillAllOption() {
		fillInFromStartCB.setVisible(true);		
	}


	public static String getDescription() {
		return Res.get("Mix_Images");
	}

	@Override
	public void renderingPage() {
		super.renderingPage();
		// Reads the "theme" wizard entry as a File; when it is absent the title keeps its earlier
		// text.
		File dir = (File) getWizardData("theme");
		if (dir != null) {
			((TitledBorder)contents.getBorder()).setTitle("Current Theme: " +
					dir.getName());
		}
	}
}
