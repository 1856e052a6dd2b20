/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

/**
 * Part of a file was transferred.
 */
public class SftpProgressEvent extends EventObject {
	private final String filename;
	private final long bytes;

	public SftpProgressEvent(Object source, String filename, long bytes) {
		super(source);
		this.filename = filename;
		this.bytes = bytes;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The bytes of the file transferred so far.
	 */
	public long getBytes() {
		return bytes;
	}
}
