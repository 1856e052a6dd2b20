/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

/**
 * A file was uploaded.
 */
public class SftpUploadEvent extends EventObject {
	private final String filename;
	private final long size;

	public SftpUploadEvent(Object source, String filename, long size) {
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
