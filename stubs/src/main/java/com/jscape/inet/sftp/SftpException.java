/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

public class SftpException extends Exception {
	public SftpException(String message) {
		super(message);
	}

	public SftpException(String message, Throwable cause) {
		super(message, cause);
	}
}
