/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies;

/**
 * Told how far a long movie operation (flatten, convertToFile) is.
 */
public interface MovieProgress {
	/**
	 * @param message 0 at the start, 1 while running, 2 at the end
	 * @param whatOperation the operation
	 * @param percentDone 0 to 1
	 * @return 0 to go on; anything else asks to stop
	 */
	int execute(Movie movie, int message, int whatOperation, float percentDone);
}
