/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.image;

import quicktime.std.movies.media.SampleDescription;

/**
 * Describes encoded image data.
 */
public class ImageDescription extends SampleDescription {
	public ImageDescription(int dataFormat) {
		super(dataFormat);
	}
}
