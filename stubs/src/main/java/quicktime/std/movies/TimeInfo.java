/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies;

/**
 * A time and a duration; time -1 means none was found.
 */
public class TimeInfo {
	public final int time;
	public final int duration;

	public TimeInfo(int time, int duration) {
		this.time = time;
		this.duration = duration;
	}
}
