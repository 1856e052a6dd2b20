/*
 * Stand-in for the org.jdesktop.fuse library (resource injection), not served by Maven Central.
 * Written from what the project's code uses: named injectors ("images" and the default one) load
 * theme property files from the classpath and fill the @InjectedResource fields of objects,
 * converting each text value to the field's type with the registered TypeLoaders.
 */
package org.jdesktop.fuse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.swing.SwingModule;

public class ResourceInjector {
	private static final Logger log = Logger.getLogger(ResourceInjector.class);

	private static final Map<String, ResourceInjector> injectors = new HashMap<String, ResourceInjector>();

	/** Classpath folders of every file loaded, searched for relative resource paths. */
	private static final List<String> baseFolders = new ArrayList<String>();

	private final String name;
	private final ResourceLoader loader = new ResourceLoader();

	private ResourceInjector(String name) {
		this.name = name;
	}

	/**
	 * The default injector.
	 */
	public static ResourceInjector get() {
		return get("");
	}

	/**
	 * The injector of that name, made on first use.
	 */
	public static synchronized ResourceInjector get(String name) {
		ResourceInjector injector = injectors.get(name);
		if (injector == null) {
			injector = new ResourceInjector(name);
			injectors.put(name, injector);
		}
		return injector;
	}

	/**
	 * Installs the type loaders of a module.
	 */
	public static void addModule(SwingModule module) {
		module.configure();
	}

	/**
	 * Finds a resource named in a property file: an absolute classpath path, or one relative to the
	 * folder of any property file loaded so far (searched in load order).
	 *
	 * @return its URL, or null when nothing has that name
	 */
	public static URL findResource(String path) {
		if (path.startsWith("/")) {
			return ResourceInjector.class.getResource(path);
		}
		synchronized (baseFolders) {
			for (String folder : baseFolders) {
				URL url = ResourceInjector.class.getResource(folder + path);
				if (url != null) {
					return url;
				}
			}
		}
		return ResourceInjector.class.getResource("/" + path);
	}

	/**
	 * Reads a property file found through base (Class.getResource rules) and adds its values to
	 * this injector. A missing or unreadable file is logged and leaves the values as they were.
	 */
	public void load(Class<?> base, String path) {
		URL url = base.getResource(path);
		if (url == null) {
			log.error("Resource file not found for injector '" + name + "': " + path);
			return;
		}
		Properties props = new Properties();
		try {
			InputStream in = url.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.error("Could not read resource file " + path, e);
			return;
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			values.put(key, props.getProperty(key).trim());
		}
		loader.putAll(values);

		String resolved = path;
		if (!path.startsWith("/")) {
			String pkg = base.getPackage() == null ? "" : base.getPackage().getName().replace('.', '/');
			resolved = "/" + pkg + "/" + path;
		}
		String folder = resolved.substring(0, resolved.lastIndexOf('/') + 1);
		synchronized (baseFolders) {
			if (!baseFolders.contains(folder)) {
				baseFolders.add(folder);
			}
		}
	}

	public ResourceLoader getLoader() {
		return loader;
	}

	/**
	 * Fills the @InjectedResource fields declared by the object's own class. An Object[] injects
	 * each of its elements.
	 */
	public void inject(Object component) {
		if (component instanceof Object[]) {
			inject(false, (Object[]) component);
		} else {
			inject(false, new Object[] { component });
		}
	}

	/**
	 * Fills the @InjectedResource fields of each object: those of its own class, and with
	 * includeSuperclasses also those declared by its superclasses. A key missing from the loaded
	 * files, or text that doesn't convert, is logged and leaves that field as it was.
	 */
	public void inject(boolean includeSuperclasses, Object... components) {
		for (Object component : components) {
			if (component == null) {
				continue;
			}
			Class<?> c = component.getClass();
			do {
				for (Field field : c.getDeclaredFields()) {
					InjectedResource resource = field.getAnnotation(InjectedResource.class);
					if (resource != null) {
						injectField(component, field, resource);
					}
				}
				c = c.getSuperclass();
			} while (includeSuperclasses && c != null && c != Object.class);
		}
	}

	private void injectField(Object component, Field field, InjectedResource resource) {
		String key = resource.key();
		if (key.length() == 0) {
			key = field.getDeclaringClass().getSimpleName() + "." + field.getName();
		}
		String value = loader.get(key);
		if (value == null) {
			log.warn("No resource '" + key + "' in injector '" + name + "' for " + field);
			return;
		}
		TypeLoader<?> typeLoader = TypeLoaderFactory.getLoaderForType(field.getType());
		if (typeLoader == null) {
			log.warn("No type loader for " + field.getType().getName() + " (resource '" + key + "')");
			return;
		}
		try {
			Object converted = typeLoader.loadType(key, value, field.getType(), null);
			if (converted == null && field.getType().isPrimitive()) {
				return;
			}
			field.setAccessible(true);
			field.set(Modifier.isStatic(field.getModifiers()) ? null : component, converted);
		} catch (RuntimeException e) {
			log.warn("Could not convert resource '" + key + "' = '" + value + "' for " + field, e);
		} catch (IllegalAccessException e) {
			log.warn("Could not set " + field, e);
		}
	}
}
