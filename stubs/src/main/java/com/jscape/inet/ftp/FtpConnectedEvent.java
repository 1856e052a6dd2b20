/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpConnectedEvent extends EventObject {
	private final String hostname;

	public FtpConnectedEvent(Object source, String hostname) {
		super(source);
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}
}
