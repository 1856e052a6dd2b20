/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

/**
 * A SftpListener that ignores every event; subclasses override the ones they want.
 */
public class SftpAdapter implements SftpListener {
	public void connected(SftpConnectedEvent event) {
	}

	public void disconnected(SftpDisconnectedEvent event) {
	}

	public void upload(SftpUploadEvent event) {
	}

	public void progress(SftpProgressEvent event) {
	}
}
