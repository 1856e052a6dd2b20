/*
 * Shadow effect that shrinks a shape vertically before drawing its border glow: to 96% of its
 * height when opacity is below 300, and to 99% otherwise. The width is left unchanged.
 */
package com.gallarel.mainwindow;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

final class ScaledShadowPathEffect
	extends ShadowPathEffect
{
	/**
	 * The scaling is about the origin, so a shape at y 100 with height 50 becomes y 96 with height
	 * 48.
	 */
	private AffineTransform shrinkTransform = AffineTransform.getScaleInstance(1, 0.96);
	private AffineTransform slightShrinkTransform = AffineTransform.getScaleInstance(1, 0.99);
	
	ScaledShadowPathEffect(StyleFactory factory) {
	}
	
	protected final void paintBorderGlow(Graphics2D graphics, Shape s, int offset, int opacity) {
		Shape scaledShape;
		if (opacity < 300) {
			scaledShape = shrinkTransform.createTransformedShape(s);
		} else {
			scaledShape = slightShrinkTransform.createTransformedShape(s);
		}
		super.paintBorderGlow(graphics, scaledShape, offset, opacity);
	}
}
