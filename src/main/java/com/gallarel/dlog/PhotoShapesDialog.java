package com.gallarel.dlog;

import com.gallarel.model.ShapeObject;

import java.awt.Frame;

/**
 * The photo shape chooser as the image editor uses it: it opens on the photo's current shape, and
 * after it closes getChosenShape gives the chosen shape's index (-1 when cancelled) and
 * getChosenShapeName the file of a shape of type 20.
 */
public class PhotoShapesDialog extends ShapeChooserDialog {

	public PhotoShapesDialog(Frame parent) {
		super(parent);
	}

	/**
	 * @param type the photo's shape type ("type")
	 * @param shapeName its shape file ("customShapeName"), for type 20
	 */
	public void setChosenShape(int type, String shapeName) {
		this.selectedType = ShapeObject.getShapeIndex(type);
		this.shapeName = shapeName;
	}

	public int getChosenShape() {
		return getSelectedType();
	}

	public String getChosenShapeName() {
		return getShapeName();
	}
}
