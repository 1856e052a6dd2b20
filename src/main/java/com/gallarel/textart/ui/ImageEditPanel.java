/*
 * Builds the image embellishment editing panel as one GridBagLayout grid: add and shadow buttons,
 * a mirror/flip pair and a 90-degree rotate pair, a rotation field with a slider from -180 to 180,
 * an opacity field with its slider, and a row of three buttons. Every button and both fields
 * report to this panel itself, while each slider gets its own listener object that holds the
 * panel. onProjectChanged refreshes both sliders' labels before the superclass handles the new
 * page.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.framework.embellish.EmbellishEditPanel;
import com.gallarel.framework.embellish.ShortcutKeyListener;
import com.gallarel.model.Page;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.util.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public final class ImageEditPanel extends EmbellishEditPanel
{
	@Override
	protected final void buildUi()
	{
		setLayout(new GridBagLayout());
		setOpaque(false);
		// One ShortcutKeyListener, bound to this panel, is shared by the rotation field and the
		// opacity field.
		ShortcutKeyListener fieldKeyListener = new ShortcutKeyListener(this);
		// A missing icon resource makes getResource return null and the ImageIcon constructor then
		// throws, so each image under /images/ccControls must be on the class path or buildUi
		// stops part-way.
		selectButton = StyleFactory.getInstance().createStyledButton("Add",
			new ImageIcon(this.getClass().getResource("/images/ccControls/addemb1.png")), labelFont, textColor);
		selectButton.addActionListener(this);
		selectButton.addActionListener(ZoomIconUIEffect.actionListener);
		GridBagConstraints gbc = null;
		// This one Insets object is reused by several constraints; GridBagLayout clones the
		// constraints, insets included, when a component is added, so a later change to it would
		// not reach components already added.
		Insets insets = new Insets(5, 0, 0, 0);
		gbc = new GridBagConstraints();
		gbc.insets = insets;
		// With gridx and gridy left RELATIVE, this button lands in column 0 of row 0 and the
		// shadow button goes in column 1 beside it.
		this.add(selectButton, gbc);

		shadowButton = StyleFactory.getInstance().createStyledButton("Shadow",
			new ImageIcon(this.getClass().getResource("/images/ccControls/dropshadowemb1.png")), labelFont, textColor);
		shadowButton.addActionListener(this);
		shadowButton.addActionListener(ZoomIconUIEffect.actionListener);
		
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.insets = insets;
		gbc.weightx = 1;
		this.add(shadowButton, gbc);

		JPanel horizontalFlipPanel = new JPanel(new GridBagLayout());
		horizontalFlipPanel.setOpaque(false);
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		this.add(horizontalFlipPanel, gbc);

		horizontalFlipButton = StyleFactory.getInstance().createStyledButton("Mirror",
			new ImageIcon(this.getClass().getResource("/images/ccControls/mirror1.png")), labelFont, textColor);
		horizontalFlipButton.addActionListener(this);
		// The panel receives clicks from these buttons with these command strings; the toolbar
		// uses the same strings for its matching buttons.
		horizontalFlipButton.setActionCommand("Flip Horizontal");
		horizontalFlipButton.addActionListener(ZoomIconUIEffect.actionListener);
	
		gbc = new GridBagConstraints();
		horizontalFlipPanel.add(horizontalFlipButton, gbc);
		verticalFlipButton = StyleFactory.getInstance().createStyledButton("Flip",
			new ImageIcon(this.getClass().getResource("/images/ccControls/flip1.png")), labelFont, textColor);
		verticalFlipButton.addActionListener(this);
		verticalFlipButton.setActionCommand("Flip Vertical");
		verticalFlipButton.addActionListener(ZoomIconUIEffect.actionListener);
		gbc = new GridBagConstraints();
		horizontalFlipPanel.add(verticalFlipButton, gbc);
		UiUtils.equalizePreferredSize(new JButton[] { horizontalFlipButton, verticalFlipButton });
		// Rotate
		JPanel rotatePanel = new JPanel(new GridBagLayout());
		rotatePanel.setOpaque(false);
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Row 1 holds the mirror/flip pair in column 0 and this rotate pair across the next two
		// columns, three columns in all, which is why rows 2 to 7 span a gridwidth of 3.
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		this.add(rotatePanel, gbc);

		rotateCounterClockwiseButton = StyleFactory.getInstance().createStyledButton("90\u00b0 Left",
			new ImageIcon(this.getClass().getResource("/images/ccControls/rotateleft1.png")), labelFont, textColor);
		rotateCounterClockwiseButton.addActionListener(this);
		rotateCounterClockwiseButton.setActionCommand("Rotate Left");
		// This client property is read by look and feels that draw segmented buttons, such as the
		// macOS Aqua one, to join the left and right rotate buttons; look and feels that do not
		// read the key ignore it.
		rotateCounterClockwiseButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
		rotateCounterClockwiseButton.addActionListener(ZoomIconUIEffect.actionListener);
		
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1;
		rotatePanel.add(rotateCounterClockwiseButton, gbc);
		rotateClockwiseButton = StyleFactory.getInstance().createStyledButton("90\u00b0 Right",
			new ImageIcon(this.getClass().getResource("/images/ccControls/rotateright1.png")), labelFont, textColor);
		rotateClockwiseButton.addActionListener(this);
		rotateClockwiseButton.setActionCommand("Rotate Right");
		rotateClockwiseButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
		rotateClockwiseButton.addActionListener(ZoomIconUIEffect.actionListener);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		rotatePanel.add(rotateClockwiseButton, gbc);

		JLabel rotationLabel = new JLabel("Rotate");
		rotationLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rotationLabel.setFont(labelFont);
		rotationLabel.setForeground(textColor);
		
		// One integer-only format with at most three integer digits backs both the rotation field
		// and the opacity field, enough for -180 through 180 and 0 through 100.
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setMaximumIntegerDigits(3);
		rotationField = new JFormattedTextField(format);
		rotationField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(textColor, 1), 
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		rotationField.setHorizontalAlignment(SwingConstants.CENTER);
		rotationField.setValue(0);
		rotationField.setFont(labelFont);
		rotationField.setForeground(textColor);
		rotationField.addFocusListener(this);
		rotationField.addActionListener(this);
		rotationField.addKeyListener(fieldKeyListener);
		// Only the width is forced, to 30 pixels; the height stays what the font and border give.
		Dimension dim = rotationField.getPreferredSize();
		dim.width = 30;
		rotationField.setPreferredSize(dim);
		JPanel rotationInputPanel = new JPanel(new GridBagLayout());
		rotationInputPanel.setOpaque(false);
		gbc = new GridBagConstraints();		
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// The label and the field both go in cell (0,0) of the inner panel: the label stretches
		// across it with centred text, while the field, anchored EAST at its preferred size, sits
		// at the right end of the same row.
		rotationInputPanel.add(rotationLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.anchor = GridBagConstraints.EAST;
		rotationInputPanel.add(rotationField, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridwidth = 3;
		gbc.insets = insets;
		this.add(rotationInputPanel, gbc);
		// Windows gets a TickSlider, other platforms a plain JSlider.
		rotationSlider = (UiUtils.isWindows()) ? new TickSlider() : new JSlider();
		rotationSlider.setMajorTickSpacing(45);
		rotationSlider.setMinorTickSpacing(15);
		rotationSlider.setSnapToTicks(false);
		// The value is set to 0 before the range changes; 0 lies inside a plain JSlider's default
		// 0 to 100 range and still inside -180 to 180 afterwards, so it is never clamped.
		rotationSlider.setValue(0);
		rotationSlider.setMaximum(180);
		rotationSlider.setMinimum(-180);
		rotationSlider.setPaintTicks(true);
		rotationSlider.setPaintLabels(true);
		rotationSlider.setOpaque(false);
		// Not focusable, so the slider never takes keyboard focus and arrow keys do not move it.
		rotationSlider.setFocusable(false);
		StyleFactory.getInstance().setSliderLabels(rotationSlider, labelFont, 90);
		// Slider moves go to EmbellishRotationSliderListener, not to this panel's own listener
		// methods.
		rotationSlider.addChangeListener(new EmbellishRotationSliderListener(this));
		gbc = new GridBagConstraints();
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		this.add(rotationSlider, gbc);

		// Opacity
		JLabel opacityLabel = new JLabel("Opacity");
		opacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
		opacityLabel.setFont(labelFont);
		opacityLabel.setForeground(textColor);
		// This field shares the rotation field's format object, so any change to that NumberFormat
		// affects both fields.
		opacityField = new JFormattedTextField(format);
		opacityField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(textColor, 1), 
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		opacityField.setHorizontalAlignment(SwingConstants.CENTER);		
		opacityField.setValue(100);
		opacityField.setFont(labelFont);
		opacityField.setForeground(textColor);
		opacityField.addFocusListener(this);
		opacityField.addActionListener(this);
		opacityField.addKeyListener(fieldKeyListener);
		
		JPanel opacityPanel = new JPanel(new GridBagLayout());
		opacityPanel.setOpaque(false);
		gbc = new GridBagConstraints();		
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		opacityPanel.add(opacityLabel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.anchor = GridBagConstraints.EAST;
		opacityPanel.add(opacityField, gbc);
		
		
		gbc = new GridBagConstraints();
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridwidth = 3;
		this.add(opacityPanel, gbc);
		// No minimum or maximum is set, so the range is whatever the slider's constructor gives;
		// for a plain JSlider that is 0 to 100, which matches the field's starting value of 100.
		opacitySlider = (UiUtils.isWindows()) ? new TickSlider() : new JSlider();
		opacitySlider.setOpaque(false);
		opacitySlider.setValue(100);
		opacitySlider.setMajorTickSpacing(10);
		opacitySlider.setMinorTickSpacing(5);
		opacitySlider.setSnapToTicks(false);
		opacitySlider.setPaintLabels(true);
		opacitySlider.setPaintTicks(true);
		opacitySlider.setFocusable(false);
		StyleFactory.getInstance().setSliderLabels(opacitySlider, labelFont, 20);
		// Opacity slider changes are handled by EmbellishOpacitySliderListener, which is given
		// this panel.
		opacitySlider.addChangeListener(new EmbellishOpacitySliderListener(this));
		gbc = new GridBagConstraints();
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		this.add(opacitySlider, gbc);
		
		UiUtils.equalizePreferredSize(new JComponent[] { rotationField, opacityField });
		
		
		JPanel controlPanel = new JPanel(new GridBagLayout());
		controlPanel.setOpaque(false);
		gbc = new GridBagConstraints();
		// Row 6 is left empty; GridBagLayout gives empty rows no height, so this button strip sits
		// directly under the opacity slider, with 5 pixels of inset below it.
		gbc.gridy = 7;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		gbc.insets = new Insets(0, 0, 5, 0);
		this.add(controlPanel, gbc);

		// No action command is set on this button or the next two, so Swing reports each one's
		// text as its command when it is clicked.
		resetButton = StyleFactory.getInstance().createStyledButton("Edit",
			new ImageIcon(this.getClass().getResource("/images/ccControls/edit1.png")), labelFont, textColor);
		resetButton.addActionListener(this);
		resetButton.addActionListener(ZoomIconUIEffect.actionListener);
	
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1;
		controlPanel.add(resetButton, gbc);
				
		resetImageButton = StyleFactory.getInstance().createStyledButton("Reset", 
			new ImageIcon(this.getClass().getResource("/images/ccControls/reset1.png")), labelFont, textColor);
		resetImageButton.addActionListener(this);
		resetImageButton.addActionListener(ZoomIconUIEffect.actionListener);
	
		gbc = new GridBagConstraints();
		controlPanel.add(resetImageButton, gbc);
				
		// Remove
		clearButton = StyleFactory.getInstance().createStyledButton("Remove", 
			new ImageIcon(this.getClass().getResource("/images/ccControls/remove1.png")), labelFont, textColor);
		clearButton.addActionListener(this);
		clearButton.addActionListener(ZoomIconUIEffect.actionListener);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		controlPanel.add(clearButton, gbc);
		UiUtils.equalizePreferredSize(new JButton[] { resetButton, resetImageButton, clearButton });
	}	
	@Override
	public final void onProjectChanged(Page page)
	{
		// Slider labels are refreshed before the superclass sees the new page.
		StyleFactory.refreshSliderLabels(opacitySlider);
		StyleFactory.refreshSliderLabels(rotationSlider);
		super.onProjectChanged(page);
	}
}
