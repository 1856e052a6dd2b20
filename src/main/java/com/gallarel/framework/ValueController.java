package com.gallarel.framework;

/**
 * Sets the line spacing of the text-art object that the editing controls show. It is busy while
 * the controls are loaded from the object (see ActionRegistry), so their listeners change nothing
 * then.
 */
public class ValueController {

	public static final ValueController instance = new ValueController();

	public boolean isBusy() {
		return ActionRegistry.instance.isUpdating();
	}

	public void setValue(float lineSpacing) {
		ActionRegistry.instance.setLineSpacing(lineSpacing);
	}
}
