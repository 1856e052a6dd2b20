/*
 * Stand-in for the JSCAPE Secure iNet Factory FTP client (com.jscape.inet.ftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to Apache
 * Commons Net's FTPClient (passive mode, binary transfers).
 */
package com.jscape.inet.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

public class Ftp {
	private final String hostname;
	private final String username;
	private final String password;
	private final FTPClient client = new FTPClient();
	private final List<FtpListener> listeners = new CopyOnWriteArrayList<FtpListener>();
	private File localDir = new File(System.getProperty("user.dir"));

	/**
	 * @param hostname the server, optionally with ":port"
	 */
	public Ftp(String hostname, String username, String password) {
		this.hostname = hostname;
		this.username = username;
		this.password = password;
	}

	public void addFtpListener(FtpListener listener) {
		listeners.add(listener);
	}

	public void removeFtpListener(FtpListener listener) {
		listeners.remove(listener);
	}

	public void connect() throws FtpException {
		try {
			int colon = hostname.lastIndexOf(':');
			if (colon > 0) {
				client.connect(hostname.substring(0, colon), Integer.parseInt(hostname.substring(colon + 1)));
			} else {
				client.connect(hostname);
			}
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				String reply = client.getReplyString();
				client.disconnect();
				throw new FtpException("FTP server refused the connection: " + reply);
			}
			if (!client.login(username, password)) {
				String reply = client.getReplyString();
				client.disconnect();
				throw new FtpException("FTP login failed: " + reply);
			}
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (IOException e) {
			throw new FtpException("Could not connect to " + hostname, e);
		}
		FtpConnectedEvent event = new FtpConnectedEvent(this, hostname);
		for (FtpListener listener : listeners) {
			listener.connected(event);
		}
	}

	public void disconnect() {
		if (!client.isConnected()) {
			return;
		}
		try {
			client.logout();
		} catch (IOException e) {
			// the connection is closed below either way
		}
		try {
			client.disconnect();
		} catch (IOException e) {
			// already gone
		}
		FtpDisconnectedEvent event = new FtpDisconnectedEvent(this, hostname);
		for (FtpListener listener : listeners) {
			listener.disconnected(event);
		}
	}

	/**
	 * The current remote folder.
	 */
	public String getDir() throws FtpException {
		try {
			String dir = client.printWorkingDirectory();
			if (dir == null) {
				throw new FtpException("Could not read the remote folder: " + client.getReplyString());
			}
			return dir;
		} catch (IOException e) {
			throw new FtpException("Could not read the remote folder", e);
		}
	}

	public void setDir(String dir) throws FtpException {
		try {
			if (!client.changeWorkingDirectory(dir)) {
				throw new FtpException("Could not change to remote folder " + dir + ": " + client.getReplyString());
			}
		} catch (IOException e) {
			throw new FtpException("Could not change to remote folder " + dir, e);
		}
	}

	/**
	 * The local folder that upload file names are taken from.
	 */
	public File getLocalDir() {
		return localDir;
	}

	public void setLocalDir(File dir) {
		localDir = dir;
	}

	/**
	 * Uploads each named file of the local folder into the current remote folder.
	 */
	public void mupload(Enumeration<String> names) throws FtpException {
		while (names.hasMoreElements()) {
			upload(names.nextElement());
		}
	}

	private void upload(final String name) throws FtpException {
		File file = new File(localDir, name);
		client.setCopyStreamListener(new CopyStreamAdapter() {
			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
				FtpProgressEvent event = new FtpProgressEvent(Ftp.this, name, totalBytesTransferred);
				for (FtpListener listener : listeners) {
					listener.progress(event);
				}
			}
		});
		try {
			InputStream in = new FileInputStream(file);
			try {
				if (!client.storeFile(name, in)) {
					throw new FtpException("Upload of " + name + " failed: " + client.getReplyString());
				}
			} finally {
				in.close();
				client.setCopyStreamListener(null);
			}
		} catch (IOException e) {
			throw new FtpException("Upload of " + name + " failed", e);
		}
		FtpUploadEvent event = new FtpUploadEvent(this, name, file.length());
		for (FtpListener listener : listeners) {
			listener.upload(event);
		}
	}

	/**
	 * The size of a file in the current remote folder.
	 */
	public long getFilesize(String name) throws FtpException {
		try {
			String size = client.getSize(name);
			if (size == null) {
				throw new FtpException("No size for remote file " + name + ": " + client.getReplyString());
			}
			return Long.parseLong(size.trim());
		} catch (IOException e) {
			throw new FtpException("Could not read the size of " + name, e);
		} catch (NumberFormatException e) {
			throw new FtpException("Bad size for remote file " + name, e);
		}
	}
}
