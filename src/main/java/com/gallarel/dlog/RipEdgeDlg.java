package com.gallarel.dlog;

import com.gallarel.model.ImageObject;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.ResourceBundle;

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
 * Modal dialog that tears the edges of a photo. It edits the properties the photo is drawn with:
 * "RipEdges" (bit flags 1 top, 2 right, 4 bottom, 8 left), "RipJagged" (how far the tear reaches,
 * 1 to 100), and for each edge the depth of the torn band as a fraction of the photo
 * ("RipTop_Percent" ...) and the tear pattern ("ripSetTop" ..., one of the patterns of the
 * EdgeRips bundle). OK writes them and sets success.
 */
public class RipEdgeDlg extends JDialog {

	private static final String[] EDGES = { "Top", "Right", "Bottom", "Left" };

	public boolean success = false;

	private ImageObject image;
	private JCheckBox[] edgeBoxes = new JCheckBox[4];
	private JSlider[] depthSliders = new JSlider[4];
	private JSpinner[] patternSpinners = new JSpinner[4];
	private JSlider jaggedSlider = new JSlider(1, 100, 50);

	public RipEdgeDlg(Frame owner, ImageObject image) {
		super(owner, Res.get("RipEdgeDlg.title"), true);
		this.image = image;
		int patterns = 0;
		for (String key : Collections.list(ResourceBundle.getBundle("com.gallarel.res.EdgeRips").getKeys()))
			if (key.startsWith("EdgeRipData.rip"))
				patterns++;

		int flags = image.getPropertyValueInt("RipEdges");
		if (image.getPropertyValueInt("RipJagged") != 0)
			jaggedSlider.setValue(image.getPropertyValueInt("RipJagged"));

		JPanel edges = new JPanel(new GridLayout(5, 3, 5, 5));
		edges.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		edges.add(new JLabel());
		edges.add(new JLabel(Res.get("RipEdgeDlg.depth")));
		edges.add(new JLabel(Res.get("RipEdgeDlg.pattern")));
		for (int i = 0; i < 4; i++) {
			edgeBoxes[i] = new JCheckBox(Res.get("RipEdgeDlg." + EDGES[i]));
			edgeBoxes[i].setSelected((flags & (1 << i)) != 0);
			String percent = image.getPropertyValue("Rip" + EDGES[i] + "_Percent");
			depthSliders[i] = new JSlider(1, 30, percent != null ? (int) Math.round(image.getPropertyValueDouble("Rip" + EDGES[i] + "_Percent") * 100) : 10);
			patternSpinners[i] = new JSpinner(new SpinnerNumberModel(Math.min(image.getPropertyValueInt("ripSet" + EDGES[i]), Math.max(patterns - 1, 0)), 0, Math.max(patterns - 1, 0), 1));
			edges.add(edgeBoxes[i]);
			edges.add(depthSliders[i]);
			edges.add(patternSpinners[i]);
		}

		JPanel jagged = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jagged.add(new JLabel(Res.get("RipEdgeDlg.jagged")));
		jagged.add(jaggedSlider);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
				success = true;
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton(Res.get("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				success = false;
				setVisible(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		getRootPane().setDefaultButton(okButton);

		JPanel south = new JPanel(new BorderLayout());
		south.add(jagged, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(edges, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Writes the settings to the photo; with no edge chosen, the tear is removed.
	 */
	final void save() {
		int flags = 0;
		for (int i = 0; i < 4; i++) {
			if (edgeBoxes[i].isSelected()) {
				flags |= 1 << i;
				image.setPropertyValueDouble("Rip" + EDGES[i] + "_Percent", depthSliders[i].getValue() / 100.0);
				image.setPropertyValueInt("ripSet" + EDGES[i], ((Number) patternSpinners[i].getValue()).intValue());
			}
		}
		if (flags == 0) {
			image.removeProperty("RipEdges");
		} else {
			image.setPropertyValueInt("RipEdges", flags);
			image.setPropertyValueInt("RipJagged", jaggedSlider.getValue());
		}
	}
}
