package com.gallarel.dlog;

import com.gallarel.model.PageObject;
import com.gallarel.model.ShapeObject;

import java.awt.Frame;
import java.awt.Point;

/**
 * The shadow dialog under the names some callers use. okPressed and accepted both tell, once the
 * modal dialog has closed, whether OK was pressed.
 */
public class ShadowDialog extends ShadowPropertiesDialog {

	public boolean okPressed = false;
	public boolean accepted = false;

	public ShadowDialog(Frame owner) {
		super(owner);
	}

	public ShadowDialog(Frame owner, PageObject target) {
		super(owner, target);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		okPressed = success;
		accepted = success;
	}

	public void setMode(int mode) {
		setType(mode);
	}

	public void setShape(ShapeObject shape) {
		setShapeObject(shape);
	}

	/**
	 * Opens the dialog with the shadow switched on (or off) and its controls enabled to match.
	 */
	public void setEditable(boolean editable) {
		setShadowEnabled(editable);
	}

	public void setPreviewVisible(boolean visible) {
		setShadowEnabled(visible);
	}

	public boolean isShadowOn() {
		return getShadowEnabled();
	}

	public boolean isShadowEnabled() {
		return getShadowEnabled();
	}

	public void setOffset(Point offset) {
		setShadowOffset(offset);
	}

	public Point getOffset() {
		return getShadowOffset();
	}

	public void setBlur(float blur) {
		setBlurRatio(blur);
	}

	public float getBlur() {
		return getBlurRatio();
	}

	public void setOpacity(float opacity) {
		setShadowOpacity(opacity);
	}

	public float getOpacity() {
		return getShadowOpacity();
	}

	public boolean isApplyToPage() {
		return getApplyToPage();
	}

	public boolean isApplyToAll() {
		return getApplyToAll();
	}

	public boolean isApplyToProject() {
		return getApplyToAll();
	}
}
