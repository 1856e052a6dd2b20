/*
 * Stand-in for the Sixlegs PNG decoder (com.sixlegs.png), not served by Maven Central. Written
 * from what the project's code uses: the read settings (subsampling and source region) that
 * PngImage hands on to javax.imageio.
 */
package com.sixlegs.png;

import java.awt.Rectangle;

public final class PngConfig {
	final int xsub;
	final int ysub;
	final int xoff;
	final int yoff;
	final Rectangle sourceRegion;

	private PngConfig(Builder builder) {
		xsub = builder.xsub;
		ysub = builder.ysub;
		xoff = builder.xoff;
		yoff = builder.yoff;
		sourceRegion = builder.sourceRegion;
	}

	public static final class Builder {
		private int xsub = 1;
		private int ysub = 1;
		private int xoff;
		private int yoff;
		private Rectangle sourceRegion;

		public Builder() {
		}

		/**
		 * Read every xsub-th column and ysub-th row, starting at the offsets.
		 */
		public Builder sourceSubsampling(int xsub, int ysub, int xoff, int yoff) {
			this.xsub = xsub;
			this.ysub = ysub;
			this.xoff = xoff;
			this.yoff = yoff;
			return this;
		}

		/**
		 * Read only this part of the image (null: all of it).
		 */
		public Builder sourceRegion(Rectangle region) {
			sourceRegion = region == null ? null : new Rectangle(region);
			return this;
		}

		public PngConfig build() {
			return new PngConfig(this);
		}
	}
}
