/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/**
 * Part of a file was transferred.
 */
public class FtpProgressEvent extends EventObject {
	private final String filename;
	private final long bytes;

	public FtpProgressEvent(Object source, String filename, long bytes) {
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
