/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

/**
 * A FtpListener that ignores every event; subclasses override the ones they want.
 */
public class FtpAdapter implements FtpListener {
	public void connected(FtpConnectedEvent event) {
	}

	public void disconnected(FtpDisconnectedEvent event) {
	}

	public void upload(FtpUploadEvent event) {
	}

	public void progress(FtpProgressEvent event) {
	}
}
