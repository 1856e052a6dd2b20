package com.gallarel.dlog;

import com.gallarel.model.ShapeObject;

import java.awt.Color;

import javax.swing.JFrame;

/**
 * The outline of a shape (its thickness and colour), edited in the matte dialog with the shape's
 * preview. After the modal dialog closes, okPressed tells whether OK was pressed; an outline
 * switched off reads as thickness 0.
 */
public class OutlineDialog extends MattePropertiesDialog {

	public boolean okPressed = false;

	public OutlineDialog(JFrame owner) {
		super(owner);
		setMatteEnabled(true);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		okPressed = success;
	}

	public void setShape(ShapeObject shape) {
		setForShapeEdit(shape);
	}

	public void setThickness(int thickness) {
		setMatteWidth(thickness);
	}

	public int getThickness() {
		return getMatteEnabled() ? getMatteWidth() : 0;
	}

	public void setColor(Color color) {
		setMatteColor(color);
	}

	public Color getColor() {
		return getMatteColor();
	}
}
