/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventListener;

public interface SftpListener extends EventListener {
	void connected(SftpConnectedEvent event);

	void disconnected(SftpDisconnectedEvent event);

	void upload(SftpUploadEvent event);

	void progress(SftpProgressEvent event);
}
