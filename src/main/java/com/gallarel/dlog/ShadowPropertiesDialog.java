/*
 * jbInit lays out the controls in a grid with OK and Cancel below, and the enable check box
 * switches the colour, offset, blur and opacity controls on or off through enableControls. Callers
 * fill the controls with the setters before showing the dialog and read them back with the getters
 * after it is hidden; the getters turn slider positions into floats and the setters turn them back
 * with rounding. setType decides whether the page and project scope boxes are shown, and the apply
 * getters report false for a hidden box. The target object is only stored and handed back.
 */
package com.gallarel.dlog;

import com.gallarel.model.PageObject;
import com.gallarel.model.ShapeObject;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that edits a drop shadow: on or off, colour, offset, blur and opacity. After it is
 * hidden, callers read success and the values. Blur runs 2 to 20 on the slider and is handed out as
 * a ratio (slider / 100); opacity runs 0 to 100 and is handed out as 0 to 1, as in the shadow
 * preferences.
 */
public class ShadowPropertiesDialog extends JDialog {

	/**
	 * Set only by OK. Cancel or closing the window leaves it false.
	 */
	public boolean success = false;

	protected JCheckBox shadowEnabledBox = new JCheckBox();
	protected JButton colorButton = new JButton();
	/**
	 * The default offset is 3 right and 4 down; the spinner models give a range of -50 to 50.
	 */
	protected JSpinner offsetXSpinner = new JSpinner(new SpinnerNumberModel(3, -50, 50, 1));
	protected JSpinner offsetYSpinner = new JSpinner(new SpinnerNumberModel(4, -50, 50, 1));
	/**
	 * Starts at 2, the lowest setting, which is a blur ratio of 0.02; opacity starts at 50, which
	 * getShadowOpacity gives as 0.5.
	 */
	protected JSlider blurSlider = new JSlider(2, 20, 2);
	protected JSlider opacitySlider = new JSlider(0, 100, 50);
	protected JCheckBox applyToPageBox = new JCheckBox();
	protected JCheckBox applyToAllBox = new JCheckBox();
	protected JButton okButton = new JButton();
	protected JButton cancelButton = new JButton();

	/**
	 * Kept apart from the button background and returned by getShadowColor; it stays black until
	 * setShadowColor or the chooser changes it.
	 */
	private Color shadowColor = Color.BLACK;
	private int type;
	private PageObject target;

	public ShadowPropertiesDialog(Frame owner) {
		this(owner, null);
	}

	/**
	 * @param target the object whose shadow is edited; the dialog only keeps it
	 */
	public ShadowPropertiesDialog(Frame owner, PageObject target) {
		super(owner, Res.get("ShadowPropertiesTitle"), true);
		this.target = target;
		jbInit();
		pack();
		// Fixed size; setType packs again when it shows or hides the scope boxes.
		setResizable(false);
	}

	private void jbInit() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;

		shadowEnabledBox.setText(Res.get("ShadowPropertiesDialog.Enabled"));
		shadowEnabledBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs only on user clicks, since setSelected fires no action event; that is why
				// setShadowEnabled calls enableControls itself.
				enableControls(shadowEnabledBox.isSelected());
			}
		});
		// The shared constraints keep their last values, so this gridwidth of 2 is reset to 1 for
		// the two-column rows below and set to 2 again for the scope boxes.
		c.gridx = 0; c.gridy = 0; c.gridwidth = 2;
		p.add(shadowEnabledBox, c);

		c.gridwidth = 1; c.gridy = 1;
		p.add(new JLabel(Res.get("ShadowColorTitle")), c);
		colorButton.setBackground(shadowColor);
		colorButton.setPreferredSize(new java.awt.Dimension(40, 18));
		colorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseShadowColor();
			}
		});
		c.gridx = 1;
		p.add(colorButton, c);

		c.gridx = 0; c.gridy = 2;
		p.add(new JLabel(Res.get("ShadowPropertiesDialog.Offset")), c);
		JPanel offsetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		offsetPanel.add(new JLabel("X"));
		offsetPanel.add(offsetXSpinner);
		offsetPanel.add(new JLabel("Y"));
		offsetPanel.add(offsetYSpinner);
		c.gridx = 1;
		p.add(offsetPanel, c);

		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		// Labels sit at the minimum, middle and maximum; ticks are counted from the minimum, so a
		// major spacing of 9 puts major ticks exactly at 2, 11 and 20.
		labels.put(Integer.valueOf(2), new JLabel(Res.get("ShadowPropertiesDialog.None")));
		labels.put(Integer.valueOf(11), new JLabel(Res.get("ShadowPropertiesDialog.Medium")));
		labels.put(Integer.valueOf(20), new JLabel(Res.get("ShadowPropertiesDialog.Full")));
		blurSlider.setLabelTable(labels);
		blurSlider.setMajorTickSpacing(9);
		blurSlider.setMinorTickSpacing(1);
		blurSlider.setPaintTicks(true);
		blurSlider.setPaintLabels(true);
		c.gridx = 0; c.gridy = 3;
		p.add(new JLabel(Res.get("Blur")), c);
		c.gridx = 1;
		p.add(blurSlider, c);

		Hashtable<Integer, JLabel> opacityLabels = new Hashtable<Integer, JLabel>();
		opacityLabels.put(Integer.valueOf(0), new JLabel("0%"));
		opacityLabels.put(Integer.valueOf(100), new JLabel("100%"));
		// Only the ends are labelled; major ticks fall every 25 points and minor ones every 5.
		opacitySlider.setLabelTable(opacityLabels);
		opacitySlider.setMajorTickSpacing(25);
		opacitySlider.setMinorTickSpacing(5);
		opacitySlider.setPaintTicks(true);
		opacitySlider.setPaintLabels(true);
		c.gridx = 0; c.gridy = 4;
		p.add(new JLabel(Res.get("Opacity")), c);
		c.gridx = 1;
		p.add(opacitySlider, c);

		applyToPageBox.setText(Res.get("ShadowPropertiesDialog.ApplyToPage"));
		applyToAllBox.setText(Res.get("ShadowPropertiesDialog.ApplyToAll"));
		c.gridx = 0; c.gridy = 5; c.gridwidth = 2;
		p.add(applyToPageBox, c);
		c.gridy = 6;
		p.add(applyToAllBox, c);

		okButton.setText(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = true;
				setVisible(false);
			}
		});
		cancelButton.setText(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = false;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	final void chooseShadowColor() {
		MMColorChooser chooser = new MMColorChooser(this, Res.get("ShadowColorTitle"), shadowColor, null);
		chooser.setVisible(true);
		Color newColor = chooser.getColor();
		// A null result leaves the previous colour and the button as they were.
		if (newColor != null) {
			setShadowColor(newColor);
		}
	}

	/**
	 * The scope check boxes are left out, so they stay usable with the shadow switched off.
	 */
	private void enableControls(boolean enabled) {
		colorButton.setEnabled(enabled);
		offsetXSpinner.setEnabled(enabled);
		offsetYSpinner.setEnabled(enabled);
		blurSlider.setEnabled(enabled);
		opacitySlider.setEnabled(enabled);
	}

	/**
	 * The kind of object edited: 1 image, 2 text, 3 shape, 4 embellishment, 5 stamp. Images and
	 * shapes are applied to the selection only, so the page and project choices are hidden for
	 * them.
	 */
	public void setType(int type) {
		this.type = type;
		// Types 1 and 3 hide both boxes; any other value, listed or not, shows them.
		boolean scoped = type != 1 && type != 3;
		applyToPageBox.setVisible(scoped);
		applyToAllBox.setVisible(scoped);
		// Packed again because hiding or showing two rows changes the preferred size.
		pack();
	}


	public void setShapeObject(ShapeObject shape) {
		// Replaces any target given to the constructor; the shape is returned by getTarget as a
		// PageObject.
		this.target = shape;
	}

	public PageObject getTarget() {
		return target;
	}

	public void setShadowEnabled(boolean enabled) {
		// Keeps the check box and the controls in step, as a user click would.
		shadowEnabledBox.setSelected(enabled);
		enableControls(enabled);
	}

	public boolean getShadowEnabled() {
		return shadowEnabledBox.isSelected();
	}

	public void setShadowColor(Color color) {
		shadowColor = color;
		colorButton.setBackground(color);
	}

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setShadowOffset(Point offset) {
		offsetXSpinner.setValue(Integer.valueOf(offset.x));
		offsetYSpinner.setValue(Integer.valueOf(offset.y));
	}

	public Point getShadowOffset() {
		// A new Point is built from the spinners' current values on each call.
		return new Point(((Number) offsetXSpinner.getValue()).intValue(), ((Number) offsetYSpinner.getValue()).intValue());
	}

	/**
	 * @param blurRatio 0.02 to 0.20
	 */
	public void setBlurRatio(float blurRatio) {
		// Rounded, then clamped by the slider to 2 to 20: 0.074 gives 7 and reads back as 0.07,
		// while 0.5 gives 50, which is held at 20 and reads back as 0.2.
		blurSlider.setValue(Math.round(blurRatio * 100));
	}

	public float getBlurRatio() {
		return blurSlider.getValue() / 100f;
	}

	/**
	 * @param opacity 0 to 1
	 */
	public void setShadowOpacity(float opacity) {
		// Rounded to whole percent: 0.375 becomes 38 and reads back as 0.38; values outside 0 to 1
		// are held at the slider's ends.
		opacitySlider.setValue(Math.round(opacity * 100));
	}

	public float getShadowOpacity() {
		return opacitySlider.getValue() / 100f;
	}

	/**
	 * Apply the shadow to every page of the project; wins over getApplyToPage.
	 */
	public boolean getApplyToAll() {
		// A box hidden by setType reports false even if it was ticked before being hidden.
		return applyToAllBox.isVisible() && applyToAllBox.isSelected();
	}

	public boolean getApplyToPage() {
		// Same visibility rule as getApplyToAll.
		return applyToPageBox.isVisible() && applyToPageBox.isSelected();
	}
}
