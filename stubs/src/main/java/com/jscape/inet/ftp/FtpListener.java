/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

import java.util.EventListener;

public interface FtpListener extends EventListener {
	void connected(FtpConnectedEvent event);

	void disconnected(FtpDisconnectedEvent event);

	void upload(FtpUploadEvent event);

	void progress(FtpProgressEvent event);
}
