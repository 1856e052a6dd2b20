/*
 * Stand-in for the org.jdesktop.fuse library (resource injection), not served by Maven Central.
 * Converts the text of a resource into a value of one or more types.
 */
package org.jdesktop.fuse;

import java.util.Map;

/**
 * Converts resource text into an object. A loader is registered with
 * TypeLoaderFactory.addTypeLoader for every type its constructor names.
 */
public abstract class TypeLoader<T> {
	private final Class<?>[] types;

	protected TypeLoader(Class<?>... types) {
		this.types = types.clone();
	}

	/**
	 * The types this loader produces.
	 */
	public Class<?>[] getSupportedTypes() {
		return types.clone();
	}

	/**
	 * Converts one resource.
	 *
	 * @param name the resource key
	 * @param value the text found under the key (may be null)
	 * @param type the type wanted
	 * @param properties extra settings, may be null
	 * @return the converted value, or null when value is null
	 */
	public abstract T loadType(String name, String value, Class<?> type, Map<String, Object> properties);
}
