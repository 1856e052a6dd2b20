/*
 * Stand-in for the JStarBurn disc burning library (com.rocketdivision.jstarburn), not served by
 * Maven Central. Written from what the project's code uses. There is no burner device here: the
 * stand-in lists one drive, whose "disc" is a folder (system property jstarburn.disc.folder,
 * default jstarburn-disc in the temporary folder); burning copies the disc's files into it.
 */
package com.rocketdivision.jstarburn;

/**
 * Told about the progress of the grabber's work.
 */
public interface JStarBurnCallBack {
	/**
	 * @param processType 0 write, 1 verify, 3 erase, 4 file copying
	 * @param percentComplete 0 to 100
	 * @param writeProgress the bytes done, where known
	 */
	void progressCallback(int processType, int percentComplete, int writeProgress);

	/** A file was added to the disc's file tree. */
	void fileCallback(String fileName);

	void bufferCallback(int bufferSize);

	/** The size of the data to write, in bytes. */
	void sizeCallback(long total);

	void globalCallback(int error, Object[] extraInfo);

	/** The session is being closed (starting true) or was closed (false). */
	void closeSessionCallback(boolean starting);
}
