/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.Media;
import quicktime.std.qtcomponents.MovieExporter;

/**
 * A movie: its tracks, a selection, and the playback state the code sets. Movies read from files
 * or data references come out empty (the stand-in can't decode them), and flatten and
 * convertToFile write no file.
 */
public class Movie {
	private static final Logger log = Logger.getLogger(Movie.class);

	/** The 'ears' and 'eyes' media characteristics. */
	private static final int AUDIO_CHARACTERISTIC = 0x65617273;
	private static final int VISUAL_CHARACTERISTIC = 0x65796573;

	private final List<Track> tracks = new ArrayList<Track>();
	private int selectionStart;
	private int selectionDuration;
	private int timeValue;
	private float rate;
	private float volume = 1f;
	private MovieProgress progress;

	public Movie() {
	}

	/**
	 * A new, empty movie for the file. With createMovieFileDeleteCurFile an existing file is deleted;
	 * the movie's own data is never written.
	 */
	public static Movie createMovieFile(QTFile file, int creator, int flags) {
		if ((flags & StdQTConstants.createMovieFileDeleteCurFile) != 0 && file.exists()) {
			file.delete();
		}
		return new Movie();
	}

	/**
	 * The movie the reference points at. The stand-in can't decode movies: it is empty.
	 */
	public static Movie fromDataRef(DataRef ref, int flags) {
		return new Movie();
	}

	/**
	 * The movie in the file. The stand-in can't decode movies: it is empty.
	 */
	public static Movie fromFile(OpenMovieFile file) {
		return new Movie();
	}

	public Track newTrack(float width, float height, float trackVolume) {
		Track track = new Track(width, height, trackVolume);
		tracks.add(track);
		return track;
	}

	public Track addTrack(float width, float height, float trackVolume) {
		return newTrack(width, height, trackVolume);
	}

	public int getTrackCount() {
		return tracks.size();
	}

	/**
	 * Track index (1-based).
	 */
	public Track getIndTrack(int index) {
		if (index < 1 || index > tracks.size()) {
			throw new QTException(-2009, "No track " + index);
		}
		return tracks.get(index - 1);
	}

	/**
	 * The index-th (1-based) track with the media characteristic ('ears' sound, 'eyes' picture),
	 * or null.
	 */
	public Track getIndTrackType(int index, int characteristic, int flags) {
		int found = 0;
		for (Track track : tracks) {
			Media media = track.getMedia();
			boolean sound = media != null && media.isSound();
			boolean matches = characteristic == AUDIO_CHARACTERISTIC ? sound
					: characteristic == VISUAL_CHARACTERISTIC && media != null && !sound;
			if (matches && ++found == index) {
				return track;
			}
		}
		return null;
	}

	/** The time scale: 600 units a second. */
	public int getTimeScale() {
		return 600;
	}

	/**
	 * The end of the longest track.
	 */
	public int getDuration() {
		int duration = 0;
		for (Track track : tracks) {
			duration = Math.max(duration, track.getDuration());
		}
		return duration;
	}

	/**
	 * The size of the largest track.
	 */
	public QDRect getBounds() {
		float width = 0;
		float height = 0;
		for (Track track : tracks) {
			width = Math.max(width, track.getSize().getWidthF());
			height = Math.max(height, track.getSize().getHeightF());
		}
		return new QDRect(0, 0, width, height);
	}

	public void setSelection(int start, int duration) {
		selectionStart = start;
		selectionDuration = duration;
	}

	/**
	 * Inserts the source's selection at this movie's selection start: what lies after that point
	 * moves later by the inserted length, and each source track comes in as a new track.
	 */
	public void pasteSelection(Movie source) {
		int at = selectionStart;
		int length = source.selectionDuration;
		for (Track track : tracks) {
			List<Track.Segment> split = new ArrayList<Track.Segment>();
			for (Track.Segment s : track.segments) {
				if (s.trackStart >= at) {
					s.trackStart += length;
				} else if (s.trackStart + s.duration > at) {
					int before = at - s.trackStart;
					split.add(new Track.Segment(at + length, s.mediaStart + before, s.duration - before, s.media));
					track.segments.set(track.segments.indexOf(s), new Track.Segment(s.trackStart, s.mediaStart, before, s.media));
				}
			}
			track.segments.addAll(split);
		}
		for (Track from : source.tracks) {
			Track to = newTrack(from.getSize().getWidthF(), from.getSize().getHeightF(), from.getVolume());
			from.copySettings(to);
			to.setMedia(from.getMedia());
			int end = source.selectionStart + length;
			for (Track.Segment s : from.segments) {
				int start = Math.max(s.trackStart, source.selectionStart);
				int stop = Math.min(s.trackStart + s.duration, end);
				if (stop > start) {
					to.segments.add(new Track.Segment(at + start - source.selectionStart, s.mediaStart + start - s.trackStart,
							stop - start, s.media));
				}
			}
		}
		selectionDuration = length;
	}

	public void setTimeValue(int time) {
		timeValue = time;
	}

	public void setRate(float value) {
		rate = value;
	}

	public void setVolume(float value) {
		volume = value;
	}

	public float getVolume() {
		return volume;
	}

	public void setProgressProc(MovieProgress value) {
		progress = value;
	}

	/**
	 * Back to QuickTime's own progress display: none in the stand-in.
	 */
	public void setProgressProc() {
		progress = null;
	}

	/**
	 * Would write the movie, self-contained, to the file. The stand-in has no movie file writer:
	 * no file is written; the progress procedure is told the operation started and ended.
	 */
	public void flatten(int movieFlattenFlags, QTFile file, int creator, int scriptTag, int createQTFileFlags,
			int resId, String resName) {
		report();
		log.warn("No QuickTime here: movie not written to " + file);
	}

	/**
	 * Would export the movie to the file with the exporter. The stand-in has no movie file writer:
	 * no file is written; the progress procedure is told the operation started and ended.
	 */
	public void convertToFile(Track onlyTrack, QTFile file, int fileType, int creator, int scriptTag, int flags,
			MovieExporter exporter) {
		report();
		log.warn("No QuickTime here: movie not exported to " + file);
	}

	private void report() {
		if (progress != null) {
			progress.execute(this, 0, 0, 0f);
			progress.execute(this, 2, 0, 1f);
		}
	}

	/**
	 * Drops the tracks.
	 */
	public void disposeQTObject() {
		tracks.clear();
	}
}
