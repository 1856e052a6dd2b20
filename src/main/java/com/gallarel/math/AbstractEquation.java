package com.gallarel.math;

/**
 * A function of one variable, as used to build filter curves.
 */
public abstract class AbstractEquation {

	public abstract double compute(double x);
}
