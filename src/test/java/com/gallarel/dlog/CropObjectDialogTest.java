package com.gallarel.dlog;

import static org.junit.Assert.*;

import com.gallarel.model.ShapeObject;

import java.awt.Rectangle;

import org.junit.Test;

/** The crop dialog opens on a shape of a standard type, which has no shape file of its own. */
public class CropObjectDialogTest {

	@Test
	public void standardShapeOpensWithItsOutline() throws Exception {
		ShapeObject shape = new ShapeObject(null);
		shape.setDefaultShape("Circle/Oval");
		shape.setBoundary(new Rectangle(40, 30, 300, 200));
		CropObjectDialog dialog = new CropObjectDialog(null);
		try {
			dialog.setImageObject(shape);
			assertTrue(dialog.getContentPane().getComponentCount() > 0);
		} finally {
			dialog.dispose();
		}
	}
}
