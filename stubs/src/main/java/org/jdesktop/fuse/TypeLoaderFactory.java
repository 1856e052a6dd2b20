/*
 * Stand-in for the org.jdesktop.fuse library (resource injection), not served by Maven Central.
 * The registry of TypeLoaders by the type they produce. Strings, numbers and booleans are
 * built in; org.jdesktop.fuse.swing.SwingModule adds the AWT and Swing types.
 */
package org.jdesktop.fuse;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TypeLoaderFactory {
	private static final Map<Class<?>, TypeLoader<?>> loaders = new LinkedHashMap<Class<?>, TypeLoader<?>>();

	static {
		addTypeLoader(new TypeLoader<String>(String.class) {
			public String loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value;
			}
		});
		addTypeLoader(new TypeLoader<Integer>(int.class, Integer.class) {
			public Integer loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : Integer.valueOf(value.trim());
			}
		});
		addTypeLoader(new TypeLoader<Long>(long.class, Long.class) {
			public Long loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : Long.valueOf(value.trim());
			}
		});
		addTypeLoader(new TypeLoader<Float>(float.class, Float.class) {
			public Float loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : Float.valueOf(value.trim());
			}
		});
		addTypeLoader(new TypeLoader<Double>(double.class, Double.class) {
			public Double loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : Double.valueOf(value.trim());
			}
		});
		addTypeLoader(new TypeLoader<Boolean>(boolean.class, Boolean.class) {
			public Boolean loadType(String name, String value, Class<?> type, Map<String, Object> properties) {
				return value == null ? null : Boolean.valueOf(value.trim());
			}
		});
	}

	private TypeLoaderFactory() {
	}

	/**
	 * Registers the loader for each type it supports, replacing any earlier loader of that type.
	 */
	public static synchronized void addTypeLoader(TypeLoader<?> loader) {
		for (Class<?> type : loader.getSupportedTypes()) {
			loaders.put(type, loader);
		}
	}

	/**
	 * Returns the loader registered for type, else one registered for a subtype of it (its values
	 * can be stored in a field of type), else null.
	 */
	public static synchronized TypeLoader<?> getLoaderForType(Class<?> type) {
		TypeLoader<?> loader = loaders.get(type);
		if (loader == null) {
			for (Map.Entry<Class<?>, TypeLoader<?>> entry : loaders.entrySet()) {
				if (type.isAssignableFrom(entry.getKey())) {
					return entry.getValue();
				}
			}
		}
		return loader;
	}
}
