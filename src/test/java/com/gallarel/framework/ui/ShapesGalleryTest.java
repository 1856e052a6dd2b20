package com.gallarel.framework.ui;

import static org.junit.Assert.*;

import com.gallarel.model.ShapeObject;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

/**
 * The shapes gallery lists the shipped shapes (Components/Shapes); a double-click gives the
 * album's shapes the type of the clicked place (ProjectContext.changeAllShapes through
 * ShapeObject.getShapeType), which must draw the shape the gallery shows there.
 */
public class ShapesGalleryTest {

	@Test
	public void aDoubleClickedShapeGivesTheShapeShown() throws Exception {
		Object[] names = Undo_PropertyEditTest.unbuilt(ShapesGallery.class).getUserDefinedShapes();
		assertTrue(names.length > 0);
		Rectangle bounds = new Rectangle(100, 50, 300, 200);
		for (int i = 0; i < names.length; i++) {
			ShapeObject shown = new ShapeObject(null);
			shown.setDefaultShape((String) names[i]);
			shown.setBoundary(bounds);
			ShapeObject clicked = new ShapeObject(null);
			clicked.setPropertyValueInt("type", ShapeObject.getShapeType(i));
			clicked.setBoundary(bounds);
			for (Point p : new Point[] {new Point(104, 54), new Point(396, 246), new Point(250, 150)})
				assertEquals(names[i] + " at " + p, shown.getShape().contains(p), clicked.getShape().contains(p));
		}
	}
}
