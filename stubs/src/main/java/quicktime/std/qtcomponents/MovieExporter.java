/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.qtcomponents;

import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;

/**
 * Converts movies to another format; the stand-in keeps the settings it is given.
 */
public class MovieExporter {
	private final int subType;
	private AtomContainer settings;

	/**
	 * @param subType the format, a four-character code (e.g. 'MPG4')
	 */
	public MovieExporter(int subType) {
		this.subType = subType;
	}

	public void setExportSettingsFromAtomContainer(AtomContainer value) {
		settings = value;
	}

	/**
	 * Would let the user choose the export settings. The stand-in shows no dialog and keeps the
	 * settings as they are.
	 *
	 * @return true when the user cancelled: never here
	 */
	public boolean doUserDialog(Movie movie, Track onlyTrack, int startTime, int duration) {
		return false;
	}
}
