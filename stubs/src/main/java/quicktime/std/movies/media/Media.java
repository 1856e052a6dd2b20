/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies.media;

import java.util.ArrayList;
import java.util.List;

import quicktime.QTException;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;
import quicktime.util.QTUtils;

/**
 * The samples of a track. The stand-in keeps each sample's duration, size and description, not
 * its bytes, as nothing is ever written from them.
 */
public class Media {
	static final int VIDEO = QTUtils.toOSType("vide");
	static final int SOUND = QTUtils.toOSType("soun");
	static final int TEXT = QTUtils.toOSType("text");

	private final int subType;
	private final int timeScale;
	private final MediaHandler handler;
	private final List<int[]> samples = new ArrayList<int[]>();
	private final List<SampleDescription> descriptions = new ArrayList<SampleDescription>();
	private int duration;

	Media(Track track, int timeScale, int subType) {
		this.subType = subType;
		this.timeScale = timeScale;
		this.handler = subType == TEXT ? new TextMediaHandler(this) : new MediaHandler(subType);
		track.setMedia(this);
	}

	/**
	 * A new media of the handler subtype ('vide', 'soun' or 'text') for the track.
	 */
	public static Media newFromType(int subType, Track track, int timeScale, DataRef dataRef) {
		if (subType == VIDEO) {
			return new VideoMedia(track, timeScale);
		}
		if (subType == SOUND) {
			return new SoundMedia(track, timeScale, dataRef);
		}
		if (subType == TEXT) {
			return new TextMedia(track, timeScale);
		}
		return new Media(track, timeScale, subType);
	}

	/**
	 * The track's media, or an exception when it has none.
	 */
	public static Media getTrackMedia(Track track) {
		Media media = track.getMedia();
		if (media == null) {
			throw new QTException(-2009, "The track has no media");
		}
		return media;
	}

	public MediaHandler getHandler() {
		return handler;
	}

	public quicktime.std.comp.ComponentDescription getHandlerDescription() {
		return new quicktime.std.comp.ComponentDescription(subType);
	}

	public int getTimeScale() {
		return timeScale;
	}

	/**
	 * The sum of the sample durations, in the media's time scale.
	 */
	public int getDuration() {
		return duration;
	}

	public void beginEdits() {
	}

	public void endEdits() {
	}

	/**
	 * Adds samples of the data.
	 *
	 * @return the media time of the first one
	 */
	public int addSample(QTHandle data, int dataOffset, int dataSize, int durationPerSample, SampleDescription description,
			int numberOfSamples, int sampleFlags) {
		int start = duration;
		for (int i = 0; i < numberOfSamples; i++) {
			addSample(dataSize, durationPerSample, description);
		}
		return start;
	}

	int addSample(int size, int sampleDuration, SampleDescription description) {
		int start = duration;
		samples.add(new int[] { start, sampleDuration, size });
		descriptions.add(description);
		duration += sampleDuration;
		return start;
	}

	/**
	 * The description of sample index (1-based).
	 */
	public SampleDescription getSampleDescription(int index) {
		if (index < 1 || index > descriptions.size()) {
			throw new QTException(-50, "No sample description " + index);
		}
		return descriptions.get(index - 1);
	}

	/**
	 * Start time and duration of each sample, in media time.
	 */
	public List<int[]> getSampleTimes() {
		List<int[]> times = new ArrayList<int[]>();
		for (int[] sample : samples) {
			times.add(new int[] { sample[0], sample[1] });
		}
		return times;
	}

	public boolean isSound() {
		return subType == SOUND;
	}
}
