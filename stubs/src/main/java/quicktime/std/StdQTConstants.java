/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.std;

public interface StdQTConstants {
	/** The creator code 'TVOD' of QuickTime Player. */
	int kMoviePlayer = 0x54564f44;
	int createMovieFileDeleteCurFile = 1 << 31;
	int createMovieFileDontCreateResFile = 1 << 28;
	/** Step to the next media sample. */
	int nextTimeMediaSample = 1 << 0;
}
