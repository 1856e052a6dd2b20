/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.movies.media;

/**
 * Describes the data of media samples.
 */
public class SampleDescription {
	private final int dataFormat;

	public SampleDescription(int dataFormat) {
		this.dataFormat = dataFormat;
	}

	/** The format, a four-character code such as 'png ' or 'jpeg'; 0 when unknown. */
	public int getDataFormat() {
		return dataFormat;
	}
}
