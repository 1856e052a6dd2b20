/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

public class FtpException extends Exception {
	public FtpException(String message) {
		super(message);
	}

	public FtpException(String message, Throwable cause) {
		super(message, cause);
	}
}
