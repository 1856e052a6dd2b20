/*
 * Gives the abstract java.awt.geom.Dimension2D a concrete double-precision subclass, whose public
 * width and height fields can be read and set directly or through the accessors.
 */
package com.gallarel.geometry;

/**
 * A width and height, with a double precision form like the other geometry classes.
 */
public abstract class Dimension2D extends java.awt.geom.Dimension2D {

	public static class Double extends Dimension2D {
		public double width;
		public double height;

		public Double() {
		}

		public Double(double width, double height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public double getWidth() {
			return width;
		}

		@Override
		public double getHeight() {
			return height;
		}

		@Override
		public void setSize(double width, double height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			// Uses the runtime class name, so a subclass prints its own name.
			return getClass().getName() + "[width=" + width + ",height=" + height + "]";
		}
	}
}
