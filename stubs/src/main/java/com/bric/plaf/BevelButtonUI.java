/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. Written from what
 * the project's code uses: a button UI on Swing's BasicButtonUI with a shaded, slightly rounded
 * (bevelled) background that joins its neighbours in a ButtonCluster.
 */
package com.bric.plaf;

public class BevelButtonUI extends ShapedButtonUI {
	public BevelButtonUI() {
	}

	int arc(int height) {
		return 8;
	}
}
