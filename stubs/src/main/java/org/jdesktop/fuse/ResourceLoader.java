/*
 * Stand-in for the org.jdesktop.fuse library (resource injection), not served by Maven Central.
 * Holds the text values read from the property files that one ResourceInjector loaded.
 */
package org.jdesktop.fuse;

import java.util.HashMap;
import java.util.Map;

/**
 * The raw values of one injector, by key. A file loaded later overrides the keys it repeats.
 */
public class ResourceLoader {
	private final Map<String, String> values = new HashMap<String, String>();

	ResourceLoader() {
	}

	synchronized void putAll(Map<String, String> more) {
		values.putAll(more);
	}

	/**
	 * Returns the text stored under key, trimmed, or null when no loaded file has it.
	 */
	public synchronized String get(String key) {
		return values.get(key);
	}
}
