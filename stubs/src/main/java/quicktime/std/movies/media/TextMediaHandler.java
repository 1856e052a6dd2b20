/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies.media;

import quicktime.qd.QDColor;
import quicktime.qd.QDRect;
import quicktime.util.QTPointer;

/**
 * Adds text samples to a TextMedia.
 */
public class TextMediaHandler extends MediaHandler {
	private final Media media;

	TextMediaHandler(Media media) {
		super(Media.TEXT);
		this.media = media;
	}

	/**
	 * Adds one text sample lasting duration; only its length and duration are kept.
	 *
	 * @return the sample's media time
	 */
	public int addTextSample(QTPointer text, int fontNumber, int fontSize, int textFace, QDColor textColor,
			QDColor backColor, int textJustification, QDRect textBox, int displayFlags, int scrollDelay,
			int hiliteStart, int hiliteEnd, QDColor hiliteColor, int duration) {
		return media.addSample(text.getBytes().length, duration, new SampleDescription(Media.TEXT));
	}
}
