/*
 * Stand-in for the JSCAPE Secure iNet Factory SSH settings (com.jscape.inet.ssh.util), not served
 * by Maven Central. Written from what the project's code uses: where and as whom to log in.
 */
package com.jscape.inet.ssh.util;

public class SshParameters {
	private final String hostname;
	private final String username;
	private final String password;

	/**
	 * @param hostname the server, optionally with ":port"
	 */
	public SshParameters(String hostname, String username, String password) {
		this.hostname = hostname;
		this.username = username;
		this.password = password;
	}

	public String getSshHostname() {
		return hostname;
	}

	public String getSshUsername() {
		return username;
	}

	public String getSshPassword() {
		return password;
	}
}
