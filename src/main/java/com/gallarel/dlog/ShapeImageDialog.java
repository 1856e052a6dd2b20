/*
 * Adds placement settings for a shape's fill picture to the opacity dialog it extends. The
 * constructor loads the shape's four offsets and rotate flag into spinners and a checkbox. It then
 * replaces the parent's options content with a grid of these controls, with the opacity slider
 * below. saveImageSettings writes the opacity through the parent, then the offsets and the flag.
 */
package com.gallarel.dlog;

import com.gallarel.model.ShapeObject;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog for the picture that fills a shape: besides its opacity, where it lies in the shape
 * (the "xOffset" and "yOffset" moves and the "wOffset" and "hOffset" growths, in pixels, that the
 * shape adds to its bounds when drawing the picture) and whether it turns with the shape
 * ("rotateImage").
 */
public class ShapeImageDialog extends TextImageDialog {

	private JSpinner xSpinner = new JSpinner(new SpinnerNumberModel(0, -5000, 5000, 1));
	private JSpinner ySpinner = new JSpinner(new SpinnerNumberModel(0, -5000, 5000, 1));
	private JSpinner wSpinner = new JSpinner(new SpinnerNumberModel(0, -5000, 5000, 1));
	private JSpinner hSpinner = new JSpinner(new SpinnerNumberModel(0, -5000, 5000, 1));
	private JCheckBox rotateBox = new JCheckBox();

	public ShapeImageDialog(Frame owner, ShapeObject shape) {
		super(owner, shape);
		xSpinner.setValue(Integer.valueOf(shape.getPropertyValueInt("xOffset")));
		ySpinner.setValue(Integer.valueOf(shape.getPropertyValueInt("yOffset")));
		wSpinner.setValue(Integer.valueOf(shape.getPropertyValueInt("wOffset")));
		hSpinner.setValue(Integer.valueOf(shape.getPropertyValueInt("hOffset")));
		rotateBox.setText(Res.get("ShapeImageDialog.rotateImage"));
		rotateBox.setSelected(shape.getPropertyValueBoolean("rotateImage"));

		// Five rows by two columns: the four label and spinner pairs fill rows one to four, and
		// the checkbox takes the first cell of row five.
		JPanel place = new JPanel(new GridLayout(5, 2, 5, 5));
		place.add(new JLabel(Res.get("ShapeImageDialog.xOffset")));
		place.add(xSpinner);
		place.add(new JLabel(Res.get("ShapeImageDialog.yOffset")));
		place.add(ySpinner);
		place.add(new JLabel(Res.get("ShapeImageDialog.wOffset")));
		place.add(wSpinner);
		place.add(new JLabel(Res.get("ShapeImageDialog.hOffset")));
		place.add(hSpinner);
		place.add(rotateBox);
		optionsPanel.setLayout(new BorderLayout());
		JPanel opacity = new JPanel();
		opacity.add(new JLabel(Res.get("Opacity")));
		opacity.add(opacitySlider);
		// Drops the label and slider the parent constructor placed, so the slider shows only once,
		// in the south panel built above.
		optionsPanel.removeAll();
		optionsPanel.add(place, BorderLayout.CENTER);
		optionsPanel.add(opacity, BorderLayout.SOUTH);
		// Packed again because the content changed after the parent's pack.
		pack();
	}

	@Override
	public void saveImageSettings() {
		// Writes the opacity first; at 100% this removes "imageopacity" instead of storing it.
		super.saveImageSettings();
		target.setPropertyValueInt("xOffset", ((Number) xSpinner.getValue()).intValue());
		target.setPropertyValueInt("yOffset", ((Number) ySpinner.getValue()).intValue());
		target.setPropertyValueInt("wOffset", ((Number) wSpinner.getValue()).intValue());
		target.setPropertyValueInt("hOffset", ((Number) hSpinner.getValue()).intValue());
		target.setPropertyValueBoolean("rotateImage", rotateBox.isSelected());
	}
}
