/*
 * Stand-in for the JSCAPE Secure iNet Factory SFTP client (com.jscape.inet.sftp), not served by
 * Maven Central. Written from what the project's code uses; the transfers are handed on to JSch
 * (com.github.mwiede:jsch). Host keys: those in ~/.ssh/known_hosts are checked, a host not listed
 * there is accepted.
 */
package com.jscape.inet.sftp;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.events.SftpListener;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;
import com.jscape.inet.ssh.util.SshParameters;

public class Sftp {
	private final SshParameters parameters;
	private final List<SftpListener> listeners = new CopyOnWriteArrayList<SftpListener>();
	private Session session;
	private ChannelSftp channel;
	private String remoteDir;
	private File localDir = new File(System.getProperty("user.dir"));

	public Sftp(SshParameters parameters) {
		this.parameters = parameters;
	}

	public void addSftpListener(SftpListener listener) {
		listeners.add(listener);
	}

	public void removeSftpListener(SftpListener listener) {
		listeners.remove(listener);
	}

	public void connect() throws SftpException {
		String host = parameters.getSshHostname();
		int port = 22;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		try {
			JSch jsch = new JSch();
			File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getPath());
			}
			session = jsch.getSession(parameters.getSshUsername(), host, port);
			session.setPassword(parameters.getSshPassword());
			// a host listed in known_hosts must show the listed key; any other host is taken as it is
			String hostKey = port == 22 ? host : "[" + host + "]:" + port;
			com.jcraft.jsch.HostKey[] listed = jsch.getHostKeyRepository().getHostKey(hostKey, null);
			session.setConfig("StrictHostKeyChecking", listed != null && listed.length > 0 ? "yes" : "no");
			session.connect();
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect();
			remoteDir = channel.pwd();
		} catch (JSchException e) {
			closeSession();
			throw new SftpException("Could not connect to " + host, e);
		} catch (com.jcraft.jsch.SftpException e) {
			closeSession();
			throw new SftpException("Could not start SFTP on " + host, e);
		}
		SftpConnectedEvent event = new SftpConnectedEvent(this, host);
		for (SftpListener listener : listeners) {
			listener.connected(event);
		}
	}

	public void disconnect() {
		if (session == null) {
			return;
		}
		closeSession();
		SftpDisconnectedEvent event = new SftpDisconnectedEvent(this, parameters.getSshHostname());
		for (SftpListener listener : listeners) {
			listener.disconnected(event);
		}
	}

	private void closeSession() {
		if (channel != null) {
			channel.disconnect();
			channel = null;
		}
		if (session != null) {
			session.disconnect();
			session = null;
		}
		remoteDir = null;
	}

	/**
	 * The current remote folder (null while not connected).
	 */
	public String getDir() {
		return remoteDir;
	}

	public void setDir(String dir) throws SftpException {
		try {
			channel().cd(dir);
			remoteDir = channel().pwd();
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException("Could not change to remote folder " + dir, e);
		}
	}

	/**
	 * Makes a remote folder; one that exists already is left as it is.
	 */
	public void makeDir(String dir) throws SftpException {
		try {
			channel().mkdir(dir);
		} catch (com.jcraft.jsch.SftpException e) {
			try {
				if (channel().stat(dir).isDir()) {
					return;
				}
			} catch (com.jcraft.jsch.SftpException notThere) {
				// report the mkdir failure below
			}
			throw new SftpException("Could not make remote folder " + dir, e);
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
	public void mupload(Enumeration<String> names) throws SftpException {
		while (names.hasMoreElements()) {
			upload(names.nextElement());
		}
	}

	private void upload(final String name) throws SftpException {
		File file = new File(localDir, name);
		try {
			channel().put(file.getPath(), name, new SftpProgressMonitor() {
				private long total;

				public void init(int op, String src, String dest, long max) {
					total = 0;
				}

				public boolean count(long count) {
					total += count;
					SftpProgressEvent event = new SftpProgressEvent(Sftp.this, name, total);
					for (SftpListener listener : listeners) {
						listener.progress(event);
					}
					return true;
				}

				public void end() {
				}
			}, ChannelSftp.OVERWRITE);
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException("Upload of " + name + " failed", e);
		}
		SftpUploadEvent event = new SftpUploadEvent(this, name, file.length());
		for (SftpListener listener : listeners) {
			listener.upload(event);
		}
	}

	/**
	 * The size of a file in the current remote folder.
	 */
	public long getFilesize(String name) throws SftpException {
		try {
			SftpATTRS attrs = channel().stat(name);
			return attrs.getSize();
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException("Could not read the size of " + name, e);
		}
	}

	private ChannelSftp channel() throws SftpException {
		if (channel == null) {
			throw new SftpException("Not connected");
		}
		return channel;
	}
}
