/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 * QTException is unchecked here, as the project's code calls these methods without declaring it.
 */
package quicktime.std.clocks;

/**
 * Called when a time base reaches its start or end. Without QuickTime no clock runs, so execute is
 * never called by the stand-in.
 */
public abstract class ExtremesCallBack {
	private final TimeBase timeBase;
	private final int flags;
	private boolean cancelled;

	protected ExtremesCallBack(TimeBase timeBase, int flags) {
		this.timeBase = timeBase;
		this.flags = flags;
	}

	public abstract void execute();

	public void cancel() {
		cancelled = true;
	}
}
