package com.gallarel.math;

public class GaussianEquation extends AbstractEquation {

	private double sigma;
	private double peak;
	private double scale;
	private double denominator;

	public GaussianEquation(double sigma) {
		setSigma(sigma);
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;

		// calculate the maximum of the function,
		// needed to correctly normalize it later
		peak = 1.0;
		// peak must be 1 before the first update so evaluate(0.0) returns the raw maximum
		// sqrt(2π)/sigma; the second update divides it out, so evaluate(0.0) becomes 1.
		updateCoefficients();
		peak = evaluate(0.0);
		updateCoefficients();
	}

	private void updateCoefficients() {
		scale = Math.sqrt(2 * Math.PI) / sigma / peak;
		denominator = 4 * sigma * sigma;
	}

	@Override
	public double compute(double x) {
		double result = evaluate(x);

		// keep it in the limits
		if (result > 1)
			result = 1;
		else if (result < -1)
			result = -1;

		return result;
	}

	private double evaluate(double x) {
		return scale * Math.exp(-x * x / denominator);
	}
}
