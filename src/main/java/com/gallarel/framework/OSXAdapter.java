package com.gallarel.framework;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Method;

/**
 * Routes the Mac OS application menu requests (quit, about, preferences, open a file) to a method
 * of the program's own, and finds the user's standard Mac OS folders by their four-letter type.
 * The target method takes an OSX_REQUEST_TYPE and a File (null unless a file is opened).
 */
public class OSXAdapter {

	public enum OSX_REQUEST_TYPE { QUIT, ABOUT, PREFS, OPEN }

	/**
	 * An open-file request as OpenFileHandler reads it.
	 */
	static final class OpenFileEvent {
		private final File file;

		OpenFileEvent(File file) {
			this.file = file;
		}

		String getFilename() {
			return file.getAbsolutePath();
		}
	}

	public static void setQuitHandler(Object target, Method quitHandler) {
		final MacHandler handler = new QuitHandler("handleQuit", target, quitHandler);
		Desktop.getDesktop().setQuitHandler((event, response) -> {
			if (handler.handle(event)) {
				response.performQuit();
			} else {
				response.cancelQuit();
			}
		});
	}

	public static void setAboutHandler(Object target, Method aboutHandler) {
		final MacHandler handler = new AboutHandler("handleAbout", target, aboutHandler);
		Desktop.getDesktop().setAboutHandler(event -> handler.handle(event));
	}

	public static void setPreferencesHandler(Object target, Method prefsHandler) {
		final MacHandler handler = new PreferencesHandler("handlePreferences", target, prefsHandler);
		Desktop.getDesktop().setPreferencesHandler(event -> handler.handle(event));
	}

	public static void setFileHandler(Object target, Method fileHandler) {
		final MacHandler handler = new OpenFileHandler("handleOpenFile", target, fileHandler);
		Desktop.getDesktop().setOpenFileHandler(event -> {
			for (File file : event.getFiles()) {
				handler.handle(new OpenFileEvent(file));
			}
		});
	}

	/**
	 * The four characters of a Mac OS type code as one int, first character highest; -1 unless
	 * the code has four characters.
	 */
	public static int OSTypeToInt(String type) {
		if (type.length() != 4) {
			return -1;
		}
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = (result << 8) | (type.charAt(i) & 0xff);
		}
		return result;
	}

	/**
	 * The path of the user's folder of the given type: caches ("cach"), application support
	 * ("asup") or preferences ("pref"); null for any other type.
	 */
	public static String findFolder(int folderType) {
		String library = System.getProperty("user.home") + File.separator + "Library" + File.separator;
		if (folderType == OSTypeToInt("cach")) {
			return library + "Caches";
		} else if (folderType == OSTypeToInt("asup")) {
			return library + "Application Support";
		} else if (folderType == OSTypeToInt("pref")) {
			return library + "Preferences";
		}
		return null;
	}
}
