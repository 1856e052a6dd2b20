/*
 * Stand-in for the JStarBurn disc burning library (com.rocketdivision.jstarburn), not served by
 * Maven Central. Written from what the project's code uses. There is no burner device here: the
 * stand-in lists one drive, whose "disc" is a folder (system property jstarburn.disc.folder,
 * default jstarburn-disc in the temporary folder); burning copies the disc's files into it.
 */
package com.rocketdivision.jstarburn;

public class JStarBurnException extends Exception {
	public JStarBurnException(String message) {
		super(message);
	}

	public JStarBurnException(String message, Throwable cause) {
		super(message, cause);
	}
}
