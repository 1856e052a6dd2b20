package com.gallarel.model;

/**
 * Base of page objects whose picture can be transformed (cropped, scaled, rotated and run
 * through effects) on the canvas.
 */
public abstract class TransformObject extends PageObject {

	public TransformObject(ProjectComponent parentComponent) {
		super(parentComponent);
	}
}
