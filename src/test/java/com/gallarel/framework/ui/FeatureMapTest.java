/*
 * Checks that FeatureMap hands out one shared instance, that the features file turns three
 * switches on and one off, and that an unknown name reads as Boolean.FALSE rather than null.
 */
package com.gallarel.framework.ui;

import static org.junit.Assert.*;

import org.junit.Test;

/** Feature switches as the program reads them (FeatureMap.getInstance().get). */
public class FeatureMapTest {

	@Test
	public void readsFeaturesFileAndUnknownSwitchIsFalse() {
		FeatureMap features = FeatureMap.getInstance();
		assertSame(features, FeatureMap.getInstance());
		assertTrue(features.get(FeatureMap.NEEDSPRODUCTKEY));
		assertTrue(features.get(FeatureMap.NOPRODUCTKEYTRIALMODE));
		assertTrue(features.get(FeatureMap.ENABLEINTERACTIVEOUTPUT));
		assertFalse(features.get(FeatureMap.ENABLESTARBURN));
		assertEquals(Boolean.FALSE, features.get("NoSuchSwitch"));
	}
}
