/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. Written from what
 * the project's code uses: a button UI on Swing's BasicButtonUI with a shaded background whose
 * ends are fully rounded, joining its neighbours in a ButtonCluster.
 */
package com.bric.plaf;

public class RoundRectButtonUI extends ShapedButtonUI {
	public RoundRectButtonUI() {
	}

	int arc(int height) {
		return height;
	}
}
