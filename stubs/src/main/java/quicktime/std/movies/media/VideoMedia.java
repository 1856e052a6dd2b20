/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies.media;

import quicktime.std.movies.Track;

public class VideoMedia extends Media {
	public VideoMedia(Track track, int timeScale) {
		super(track, timeScale, VIDEO);
	}
}
