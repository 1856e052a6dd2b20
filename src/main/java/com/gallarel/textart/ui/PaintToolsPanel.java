package com.gallarel.textart.ui;

import com.gallarel.framework.ui.ccControls.PaintControls;
import com.gallarel.model.PaintObject;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The paint tools of the edit panel: the controls of PaintControls laid out in rows, each
 * reporting to it. The brush size follows the slider into the paint editor while painting.
 */
@SuppressWarnings("serial")
public final class PaintToolsPanel extends PaintControls {

	private int row = 0;

	@Override
	protected void jbInit() throws Exception {
		setLayout(new GridBagLayout());
		setOpaque(false);

		addRow(button(addImgBtn, "Add Paint"), button(editBtn, "Edit"));
		ButtonGroup tools = new ButtonGroup();
		tools.add(brushBtn);
		tools.add(eraserBtn);
		brushBtn.setSelected(true);
		addRow(button(brushBtn, "Brush"), button(eraserBtn, "Eraser"));
		// The order is the one PaintControls reads: circle, half circle, square, star, line.
		for (String brush : new String[] { "Circle", "Half Circle", "Square", "Star", "Line" })
			brushesMenu.addItem(brush);
		brushesMenu.addActionListener(this);
		addRow(label("Brush"), brushesMenu);
		brushSizeSlider.setMinimum(1);
		brushSizeSlider.setMaximum(50);
		brushSizeSlider.setValue(10);
		brushSizeSlider.setOpaque(false);
		brushSizeSlider.addChangeListener(e -> {
			if (currObj instanceof PaintObject && ((PaintObject) currObj).getPaintEditor() != null)
				((PaintObject) currObj).getPaintEditor().setToolSize(brushSizeSlider.getValue());
		});
		addRow(label("Size"), brushSizeSlider);
		addRow(button(fillColorBtn, "Color"), button(matchColorBtn, "Match"));
		addRow(button(blackColorBtn, "Black"), button(whiteColorBtn, "White"));
		// The rotate buttons turn from the slider's angle, which follows the selected object.
		rotationSlider.setMinimum(-180);
		rotationSlider.setMaximum(180);
		rotationSlider.setValue(0);
		addRow(button(rotateLeftBtn, "90\u00B0 Left"), button(rotateRightBtn, "90\u00B0 Right"));
		addRow(button(clearBtn, "Clear"), button(removeObjBtn, "Remove"));
	}

	private AbstractButton button(AbstractButton button, String text) {
		button.setText(text);
		button.setFont(labelFont);
		button.setForeground(panelTextColor);
		button.setOpaque(false);
		button.addActionListener(this);
		return button;
	}

	private JLabel label(String text) {
		JLabel label = new JLabel(text);
		label.setFont(labelFont);
		label.setForeground(panelTextColor);
		return label;
	}

	private void addRow(JComponent left, JComponent right) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.insets = new Insets(5, 2, 0, 2);
		add(left, gbc);
		add(right, gbc);
	}
}
