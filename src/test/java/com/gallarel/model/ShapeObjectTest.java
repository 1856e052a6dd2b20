/*
 * Builds ShapeObjects through a helper that sets a name and a boundary, then checks two things.
 * First, each name in the ShapeTypes resource maps to a type, and to an index equal to its place
 * in the list and back again. Second, getShape returns outlines whose bounds and contained points
 * fit the type.
 */
package com.gallarel.model;

import static org.junit.Assert.*;

import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Rectangle;
import java.awt.Shape;

import org.junit.Test;

/** A shape's type from the name the shape menus pass (ShapeTypes), and its outline from the type. */
public class ShapeObjectTest {

	private static ShapeObject shape(String name, Rectangle bounds) {
		ShapeObject shape = new ShapeObject(null);
		shape.setDefaultShape(name);
		shape.setBoundary(bounds);
		return shape;
	}

	@Test
	public void shapeTypesNamesGiveTypesWhoseIndexIsTheirPlaceInTheList() {
		// The asserts below prove that the list holds twelve names.
		String[] names = Utility.toArray(Res.get("ShapeTypes"));
		for (int i = 0; i < names.length; i++) {
			ShapeObject shape = shape(names[i], new Rectangle(0, 0, 10, 10));
			int type = shape.getPropertyValueInt("type");
			assertNotEquals(names[i], ShapeObject.userDefinedType, type);
			// getShapeIndex and getShapeType are checked as inverses over the listed types.
			assertEquals(names[i], i, ShapeObject.getShapeIndex(type));
			assertEquals(names[i], type, ShapeObject.getShapeType(i));
			assertTrue(shape.toString(), shape.toString().startsWith(names[i] + ","));
		}
		// every standard type the dialog offers has a name in the list
		assertEquals(12, names.length);
		// A null name falls back to rectType.
		assertEquals(ShapeObject.rectType, shape(null, new Rectangle()).getPropertyValueInt("type"));
		// circleType has no index of its own: its index maps back to rectType.
		assertEquals(ShapeObject.rectType, ShapeObject.getShapeType(ShapeObject.getShapeIndex(ShapeObject.circleType)));
		// Index -1 gives userDefinedType, and userDefinedType's index is 12, one past the last
		// listed name.
		assertEquals(ShapeObject.userDefinedType, ShapeObject.getShapeType(-1));
		assertEquals(12, ShapeObject.getShapeIndex(ShapeObject.userDefinedType));
	}

	@Test
	public void outlineFollowsTheType() {
		Rectangle bounds = new Rectangle(100, 50, 300, 200);
		// A rectangle's outline is exactly the boundary.
		assertEquals(bounds, shape("Square/Rectangle", bounds).getShape());

		// Worked circle case for the assert below: the smaller side of 300 x 200 is 200, so x =
		// 100 + (300 - 200) / 2 = 150.
		Shape oval = shape("Circle/Oval", bounds).getShape();
		assertTrue(oval.contains(250, 150));
		// The point (102, 52) lies just inside the boundary's corner but outside the oval.
		assertFalse(oval.contains(102, 52));
		assertEquals(bounds, oval.getBounds());

		// a circle takes the smaller side and is centred in the boundary
		assertEquals(new Rectangle(150, 50, 200, 200), shape("Circle", bounds).getShape().getBounds());

		// Inside near the bottom-left and outside near the top-left fits an apex at the top.
		Shape triangle = shape("Triangle", bounds).getShape();
		assertTrue(triangle.contains(105, 245));
		assertFalse(triangle.contains(105, 55));
		Shape right = shape("Right Triangle", bounds).getShape();
		// For the right triangle, the top-left point is inside and the top-right point is outside.
		assertTrue(right.contains(105, 55));
		assertFalse(right.contains(395, 55));

		Shape diamond = shape("Diamond", bounds).getShape();
		// The diamond holds its centre but not a point near the boundary's corner.
		assertTrue(diamond.contains(250, 150));
		assertFalse(diamond.contains(105, 55));
	}
}
