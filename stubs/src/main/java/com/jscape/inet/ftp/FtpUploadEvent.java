/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/**
 * A file was uploaded.
 */
public class FtpUploadEvent extends EventObject {
	private final String filename;
	private final long size;

	public FtpUploadEvent(Object source, String filename, long size) {
		super(source);
		this.filename = filename;
		this.size = size;
	}

	public String getFilename() {
		return filename;
	}

	public long getSize() {
		return size;
	}
}
