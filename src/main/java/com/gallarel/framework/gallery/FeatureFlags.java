package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.FeatureMap;

/**
 * The feature switches under the name the main window uses: every lookup is answered by
 * FeatureMap, which reads features.properties once.
 */
public final class FeatureFlags {

	private static final FeatureFlags instance = new FeatureFlags();

	private FeatureFlags() {
	}

	public static FeatureFlags getInstance() {
		return instance;
	}

	public static FeatureFlags getFlags() {
		return instance;
	}

	/** An unknown name reads as false. */
	public Boolean get(String key) {
		return FeatureMap.getInstance().get(key);
	}
}
