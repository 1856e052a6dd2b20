/*
 * Stand-in for the install4j runtime API (com.install4j.api.windows), not served by Maven
 * Central. Written from what the project's code uses. The registry is kept in a properties file,
 * ".winregistry.properties" in the user's home folder, one entry a value, keyed
 * ROOT\key\path\valueName (read with java.util.Properties, so backslashes and spaces in keys are
 * written escaped), e.g.
 *   HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell\ Folders\\My\ Music=C:\\Music
 * A value written as REG_EXPAND_SZ:text is read as an ExpandString.
 */
package com.install4j.api.windows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class WinRegistry {
	private static final Logger log = Logger.getLogger(WinRegistry.class);

	private static final String EXPAND_PREFIX = "REG_EXPAND_SZ:";

	private WinRegistry() {
	}

	/**
	 * A registry string whose %VARIABLES% are to be expanded by the reader.
	 */
	public static final class ExpandString {
		private final String value;

		public ExpandString(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String toString() {
			return value;
		}
	}

	/**
	 * The value stored under root\keyName\valueName: a String, an ExpandString, or null when the
	 * file has no such entry.
	 */
	public static Object getValue(RegistryRoot root, String keyName, String valueName) {
		Properties values = new Properties();
		File file = new File(System.getProperty("user.home"), ".winregistry.properties");
		if (file.isFile()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					values.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				log.error("Could not read " + file, e);
			}
		}
		String value = values.getProperty(root.name() + "\\" + keyName + "\\" + valueName);
		if (value != null && value.startsWith(EXPAND_PREFIX)) {
			return new ExpandString(value.substring(EXPAND_PREFIX.length()));
		}
		return value;
	}
}
