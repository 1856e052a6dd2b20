package com.gallarel.renderer;

/**
 * This class is just to set up synchronized blocks and is not used any
 * where else.
 *
 */
class RenderMovieHelper {
	/**
	 * The argument is not kept. Instances serve only as lock objects.
	 */
	RenderMovieHelper(RenderMovie renderMovie) {
	}
}
