package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ProjectDefines.ProjectType;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal dialog that changes the project's page shape, its type and the ruler units. On OK it puts
 * "projectSize" (a Dimension), "projectType" (a ProjectType) and "RulerUnits" (the stored code: 0
 * inches, 2 millimetres, 1 pixels) into the caller's map and sets success. The shapes are those of
 * a new album: landscape 3300x2550, portrait 2550x3300, square 3600x3600.
 */
public class ChangeProjectSizeDlg extends JDialog {

	public boolean success = false;

	/**
	 * New canvas width over old, for unlockChildLocks to scale by.
	 */
	public float ratio = 1f;

	private Map<String, Object> map;
	private JRadioButton landscapeRB = new JRadioButton();
	private JRadioButton portraitRB = new JRadioButton();
	private JRadioButton squareRB = new JRadioButton();
	private JComboBox typeCombo = new JComboBox(ProjectType.values());
	private JComboBox rulerCombo = new JComboBox(Utility.toArray(Res.get("RulerUnits")));

	public ChangeProjectSizeDlg(Frame owner, Project project, Map<String, Object> map) {
		super(owner, Res.get("AppName"), true);
		this.map = map;

		landscapeRB.setText(Res.get("Dir_Landscape"));
		portraitRB.setText(Res.get("Dir_Portrait"));
		squareRB.setText(Res.get("Dir_Square"));
		ButtonGroup group = new ButtonGroup();
		group.add(landscapeRB);
		group.add(portraitRB);
		group.add(squareRB);
		int width = project.getPropertyValueInt("maxOutputWidth");
		int height = project.getPropertyValueInt("maxOutputHeight");
		if (width == height && width > 0)
			squareRB.setSelected(true);
		else if (width < height)
			portraitRB.setSelected(true);
		else
			landscapeRB.setSelected(true);

		String type = project.getPropertyValue("projectType");
		typeCombo.setSelectedItem(type != null ? ProjectType.valueOf(type) : ProjectType.BOOK);

		// Code 0 (inches) is index 1, code 2 (millimetres) index 2, anything else index 0.
		Object units = map.get("RulerUnits");
		int code = units instanceof Integer ? ((Integer) units).intValue() : 0;
		rulerCombo.setSelectedIndex(code == 0 ? 1 : code == 2 ? 2 : 0);

		JPanel shapes = new JPanel(new GridLayout(3, 1));
		shapes.setBorder(BorderFactory.createTitledBorder(Res.get("ChangeProjectSizeDlg.shape")));
		shapes.add(landscapeRB);
		shapes.add(portraitRB);
		shapes.add(squareRB);
		JPanel choices = new JPanel(new GridLayout(2, 2, 5, 5));
		choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		choices.add(new JLabel(Res.get("ChangeProjectSizeDlg.type")));
		choices.add(typeCombo);
		choices.add(new JLabel(Res.get("RulerUnitsMsg")));
		choices.add(rulerCombo);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(Res.get("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed();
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

		JPanel center = new JPanel(new BorderLayout());
		center.add(shapes, BorderLayout.NORTH);
		center.add(choices, BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	final void okPressed() {
		int width = 3300;
		int height = 2550;
		if (squareRB.isSelected()) {
			width = 3600;
			height = 3600;
		} else if (portraitRB.isSelected()) {
			width = 2550;
			height = 3300;
		}
		map.put("projectSize", new Dimension(width, height));
		map.put("projectType", typeCombo.getSelectedItem());
		int index = rulerCombo.getSelectedIndex();
		map.put("RulerUnits", Integer.valueOf(index == 1 ? 0 : index == 2 ? 2 : 1));
		success = true;
		setVisible(false);
	}

	/**
	 * Unlocks every component under comp and unflattens it; with scale, the objects on them are
	 * also moved and sized by ratio, to fit the narrower canvas.
	 */
	public void unlockChildLocks(ProjectComponent comp, boolean scale) {
		for (ProjectComponent sub : comp.getSubComponents()) {
			sub.setLocked(false);
			unlockChildLocks(sub, scale);
			Builder.mainDialog.getCommander().doUnflattenPage(sub);
			if (scale) {
				for (PageObject object : sub.getPageObjects()) {
					Rectangle r = object.getBoundary();
					object.setBoundary(new Rectangle(Math.round(r.x * ratio), Math.round(r.y * ratio),
							Math.round(r.width * ratio), Math.round(r.height * ratio)));
				}
			}
		}
	}
}
