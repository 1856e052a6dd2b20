/*
 * Stand-in for QuickTime for Java (quicktime.*), a media framework this machine lacks; not served
 * by Maven Central. Written from what the project's code uses: the objects keep what the code
 * gives them, and nothing is written that can't be written without QuickTime (no movie files).
 */
package quicktime.std.comp;

/**
 * What kind of component (e.g. which media handler) something is.
 */
public class ComponentDescription {
	/** The component's subtype, a four-character code such as 'vide' or 'soun'. */
	public final int subType;

	public ComponentDescription(int subType) {
		this.subType = subType;
	}

	public int getSubType() {
		return subType;
	}
}
