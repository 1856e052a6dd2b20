/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

public class SftpDisconnectedEvent extends EventObject {
	private final String hostname;

	public SftpDisconnectedEvent(Object source, String hostname) {
		super(source);
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}
}
