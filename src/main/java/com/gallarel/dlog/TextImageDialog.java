package com.gallarel.dlog;

import com.gallarel.model.PageObject;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Modal dialog for the picture that fills a text: how opaque it is drawn ("imageopacity", 0 to 1;
 * an object without the property draws it fully opaque). After it closes with success (or
 * accepted), saveImageSettings writes the value to the object.
 */
public class TextImageDialog extends JDialog {

	public boolean success = false;

	/**
	 * Same as success, for callers that read this name.
	 */
	public boolean accepted = false;

	protected PageObject target;
	protected JSlider opacitySlider = new JSlider(0, 100, 100);
	protected JPanel optionsPanel = new JPanel();

	public TextImageDialog(Frame owner, PageObject target) {
		super(owner, Res.get("AppName"), true);
		this.target = target;
		if (target.getPropertyValue("imageopacity") != null)
			opacitySlider.setValue((int) Math.round(target.getPropertyValueDouble("imageopacity") * 100));

		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		labels.put(Integer.valueOf(0), new JLabel("0%"));
		labels.put(Integer.valueOf(100), new JLabel("100%"));
		opacitySlider.setLabelTable(labels);
		opacitySlider.setMajorTickSpacing(25);
		opacitySlider.setPaintTicks(true);
		opacitySlider.setPaintLabels(true);

		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		optionsPanel.add(new JLabel(Res.get("Opacity")));
		optionsPanel.add(opacitySlider);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(optionsPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	final void close(boolean ok) {
		success = ok;
		accepted = ok;
		setVisible(false);
	}

	/**
	 * Writes the settings to the object; fully opaque removes the property.
	 */
	public void saveImageSettings() {
		if (opacitySlider.getValue() >= 100)
			target.removeProperty("imageopacity");
		else
			target.setPropertyValueDouble("imageopacity", opacitySlider.getValue() / 100.0);
	}

	/**
	 * Same as saveImageSettings.
	 */
	public void applyChanges() {
		saveImageSettings();
	}
}
