/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies;

import java.util.ArrayList;
import java.util.List;

import quicktime.qd.QDDimension;
import quicktime.std.StdQTException;
import quicktime.std.image.Matrix;
import quicktime.std.movies.media.Media;

/**
 * A track: its media and the pieces of media placed on its time line (segments of
 * {track time, media time, duration}).
 */
public class Track {
	private static int nextId = 1;

	private final int id;
	private float width;
	private float height;
	private float volume;
	private int layer;
	private String name;
	private Matrix matrix = new Matrix();
	private Media media;
	final List<Segment> segments = new ArrayList<Segment>();

	static final class Segment {
		int trackStart;
		final int mediaStart;
		final int duration;
		final Media media;

		Segment(int trackStart, int mediaStart, int duration, Media media) {
			this.trackStart = trackStart;
			this.mediaStart = mediaStart;
			this.duration = duration;
			this.media = media;
		}
	}

	Track(float width, float height, float volume) {
		synchronized (Track.class) {
			id = nextId++;
		}
		this.width = width;
		this.height = height;
		this.volume = volume;
	}

	public int getID() {
		return id;
	}

	public void setName(String value) {
		name = value;
	}

	/**
	 * Called by a new Media made for this track.
	 */
	public void setMedia(Media value) {
		media = value;
	}

	public Media getMedia() {
		return media;
	}

	public QDDimension getSize() {
		return new QDDimension(width, height);
	}

	public float getVolume() {
		return volume;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int value) {
		layer = value;
	}

	public Matrix getMatrix() {
		return new Matrix(matrix);
	}

	public void setMatrix(Matrix value) {
		matrix = new Matrix(value);
	}

	/**
	 * The end of the last segment.
	 */
	public int getDuration() {
		int end = 0;
		for (Segment s : segments) {
			end = Math.max(end, s.trackStart + s.duration);
		}
		return end;
	}

	/**
	 * Places a piece of the track's media at trackStart.
	 *
	 * @param rate not used: the media plays at its own rate
	 */
	public void insertMedia(int trackStart, int mediaTime, int mediaDuration, float rate) {
		segments.add(new Segment(trackStart, mediaTime, mediaDuration, media));
	}

	/**
	 * Places a piece of this track's media (from srcIn, srcDuration long) on destination at dstIn.
	 */
	public void insertSegment(Track destination, int srcIn, int srcDuration, int dstIn) {
		if (media == null) {
			throw new StdQTException(-2009, "The source track has no media");
		}
		destination.segments.add(new Segment(dstIn, srcIn, srcDuration, media));
	}

	/**
	 * Gives destination this track's layer, volume, size and placement.
	 */
	public void copySettings(Track destination) {
		destination.layer = layer;
		destination.volume = volume;
		destination.width = width;
		destination.height = height;
		destination.matrix = new Matrix(matrix);
	}

	/**
	 * The first media sample that starts on the track after time.
	 *
	 * @param flags StdQTConstants.nextTimeMediaSample
	 * @param rate not used: the search goes forward
	 * @return its track time and duration, or time -1 when there is none
	 */
	public TimeInfo getNextInterestingTime(int flags, int time, float rate) {
		TimeInfo best = new TimeInfo(-1, 0);
		for (Segment s : segments) {
			if (s.media == null) {
				continue;
			}
			for (int[] sample : s.media.getSampleTimes()) {
				int start = sample[0];
				if (start < s.mediaStart || start >= s.mediaStart + s.duration) {
					continue;
				}
				int trackTime = s.trackStart + start - s.mediaStart;
				if (trackTime > time && (best.time < 0 || trackTime < best.time)) {
					best = new TimeInfo(trackTime, sample[1]);
				}
			}
		}
		return best;
	}
}
