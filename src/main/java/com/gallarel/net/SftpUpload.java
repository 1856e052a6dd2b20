package com.gallarel.net;

import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpAdapter;
import com.jscape.inet.ftp.FtpConnectedEvent;
import com.jscape.inet.ftp.FtpDisconnectedEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpListener;
import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.events.SftpAdapter;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.events.SftpListener;
import com.jscape.inet.ssh.util.SshParameters;
import com.gallarel.framework.Builder;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * An SFTP/FTP high level manager that uploads files to a remote server in
 * a worker thread.
 */

public class SftpUpload extends SftpAdapter implements Runnable {

	static Logger logger = Logger.getLogger(SftpUpload.class);

	public enum STATUS { IDLE, CONNECTION_ERROR, RUNNING, UPLOAD_ERROR }

	private STATUS status;

	// The library class that performs uploads/downloads using FTP or SSH protocol.
	private Sftp sftp;
	private Ftp ftp;

	private final ConcurrentLinkedQueue<UploadRequest> uploadQueue;

	/**
	 * A dedicated thread which executes upload operations for this object.
	 */
	private Thread worker;

	/**
	 * Is the protocol FTP or SFTP?
	 */
	private boolean useSftp;

	/**
	 * The absolute root of the upload directory according to the 
	 * server (on the server side).
	 */
	private String remoteRootDir;

	/**
	 * Uploaders can set the count of uploads so that when all are done, the
	 * thread that is waiting on waitTilDone() will get a signal.
	 */
	private CountDownLatch doneLatch;
	

	/**
	 * Creates a new SftpUpload object. Register this object as a listener of SFTP
	 * or FTP events on the server.
	 * @param parms
	 * @param useSftp
	 */
	public SftpUpload(SshParameters parms, boolean useSftp) {
		this.useSftp = useSftp;
		if (useSftp) {
			sftp = new Sftp(parms);
			sftp.addSftpListener(this);
		} else {
			ftp = new Ftp(parms.getSshHostname(), parms.getSshUsername(), parms.getSshPassword());
			ftp.addFtpListener(new FtpStatusListener());
		}
		uploadQueue = new ConcurrentLinkedQueue<UploadRequest>();
		status = STATUS.IDLE;
		worker = new Thread(this);
		worker.setName("Upload worker");
	}

	@Override
	/**
	 * Worker loop that waits for queued uploads and performs them.
	 */
	public void run() {

		// The worker holds the queue's monitor only while it checks and waits. wait() releases it so
		// enqueue() can add requests and notify. This loop never ends, so the thread stays alive.
			while (true) {
				logger.debug("Upload worker is waiting...");
				// An interrupt is ignored, and the queue is checked again.
				synchronized (uploadQueue) {
					try {if (uploadQueue.isEmpty()) uploadQueue.wait();}
					catch (InterruptedException e) {}
				}
				logger.debug("Upload worker is awake, checking upload queue...");

				//Drain the queue in case there is more than one upload request when we wake up
				do {
					// Can be null when the thread wakes with an empty queue; such a request is
					// skipped.
					UploadRequest request = uploadQueue.poll();

					if (useSftp) {
						try {
							if (request != null) {
								//Change directory to where uploads need to go and make one if necessary
								if (!sftp.getDir().contentEquals(request.getRemoteDir())) {
									sftp.setDir(remoteRootDir);
									sftp.makeDir(request.getRemoteDir());
									sftp.setDir(request.getRemoteDir());
								}

								if (!sftp.getLocalDir().equals(request.getLocalDir())) {
									sftp.setLocalDir(request.getLocalDir());										
								}
								sftp.mupload(Collections.enumeration(request.getFiles()));		

								// Find files whose sizes didn't match remote size after upload. 
								int numTries = 0;
								ArrayList<String> remoteMismatchedFiles = findMismatchedFiles(request
										.getFiles());
								// Re-upload those files(s), up to two more times if necessary
								while (!remoteMismatchedFiles.isEmpty()) {
									// numTries becomes 1 and 2 on the two retries and 3 on the
									// third check. That gives one upload plus two retries, three
									// attempts in all.
									if (++numTries < 3) { // retry upload for a total of three attempts
										sftp.mupload(Collections.enumeration(remoteMismatchedFiles));
										remoteMismatchedFiles = findMismatchedFiles(remoteMismatchedFiles);
									} else {
										break;
									}
								}

								// If the file still isn't the right size then alert
								// user that something went wrong.
								if (!remoteMismatchedFiles.isEmpty()) {
									showUploadFailure(remoteMismatchedFiles);
									// Thrown so the catch below sets UPLOAD_ERROR.
									throw new IOException();
								}								
								
								//Mark the upload as complete.									
								if (doneLatch != null) {
									// The latch is null until setCount() is called. Only requests
									// that verify fully count it down.
									doneLatch.countDown();
								}
							}
						} catch (SftpException se) {
							reportUploadError(se);
							status = STATUS.UPLOAD_ERROR;
						} catch (IOException e) {
							status = STATUS.UPLOAD_ERROR;
						} catch (Throwable t) {
							ErrorHandler.handleError(t);
							status = STATUS.UPLOAD_ERROR;
						}
					} else {
						try {
							if (request != null) {
								//Change directory to where uploads need to go
								if (!ftp.getDir().contentEquals(request.getRemoteDir())) {
									ftp.setDir(remoteRootDir);
									ftp.setDir(request.getRemoteDir());
								}

								if (!ftp.getLocalDir().equals(request.getLocalDir())) {
									ftp.setLocalDir(request.getLocalDir());										
								}
								
								ftp.mupload(Collections.enumeration(request.getFiles()));	

								// Find files whose sizes didn't match remote size after upload. 
								int numTries = 0;
								ArrayList<String> remoteMismatchedFiles = findMismatchedFiles(request.getFiles());

								// Re-upload those files(s), up to two more times if necessary
								while (!remoteMismatchedFiles.isEmpty()) {
									// Same three-attempt limit as the SFTP branch.
									if (++numTries < 3) { 
																				
										// retry upload for a total of three attempts
										ftp.mupload(Collections.enumeration(remoteMismatchedFiles));
										remoteMismatchedFiles = findMismatchedFiles(remoteMismatchedFiles);
									} else {
										break;
									}
								}

								// If the file still isn't the right size then alert
								// user that something went wrong.
								if (!remoteMismatchedFiles.isEmpty()) {
									showUploadFailure(remoteMismatchedFiles);
									throw new IOException();
								}								

								//Mark the upload as complete.									
								if (doneLatch != null) {
									doneLatch.countDown();
								}
							}
						} catch (FtpException fe) {
							reportUploadError(fe);
							status = STATUS.UPLOAD_ERROR;
						} catch (IOException e) {
							status = STATUS.UPLOAD_ERROR;
						}  catch (Throwable t) {
							ErrorHandler.handleError(t);
							status = STATUS.UPLOAD_ERROR;
						}
					}

					// A failed request releases waitTilDone(), which then sees the error status.
					if (status == STATUS.UPLOAD_ERROR && doneLatch != null) {
						while (doneLatch.getCount() > 0) doneLatch.countDown();
					}
				} while (uploadQueue.isEmpty() == false);
			}
	}


	/**
	 * This method starts the worker thread if needed and initiates the
	 * connection to the remote SFTP or FTP server. Connection errors are
	 * reported to the user and set the status to CONNECTION_ERROR.
	 */
	public void connect() {

		try {
			if (useSftp)
				sftp.connect();
			else
				ftp.connect();

		} catch (FtpException fe) {
			// The status becomes CONNECTION_ERROR only on failure. RUNNING is set by the connected
			// event.
			reportConnectionError(fe);
			status = STATUS.CONNECTION_ERROR;
		} catch (SftpException se) {
			reportConnectionError(se);
			status = STATUS.CONNECTION_ERROR;
		}

		// Start the worker thread if it is not running, after the connection attempt, so that
		// requests enqueued before connect() find the connection made
		if (worker.isAlive() == false) {
			// Only the first connect() starts the worker; run() never returns, so it is never
			// started twice.
			worker.start();
		}
	}

	/**
	 * Disconnect from the remote SFTP/FTP server
	 */
	public void disconnect() {
		if (useSftp)
			sftp.disconnect();
		else
			ftp.disconnect();
	}

	/**
	 * The enumeration is consumed into a list when the request is created. notifyAll wakes the
	 * worker, which waits on the same monitor.
	 */
	public void enqueue(Enumeration<String> e, String remoteDir, File localDir) {
		synchronized (uploadQueue) {
			uploadQueue.add(new UploadRequest(this, e, remoteDir, localDir));
			logger.debug("Notifying worker there is something to do...");
			uploadQueue.notifyAll();
		}
	}

	/**
	 * Add a Sftp or Ftp listener to the object. The listener must be either
	 * an {@link SftpListener} or an {@link FtpListener}.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addSftpListener(Object listener) {
		// Anything that is not an SftpListener is cast to FtpListener, so any other type throws
		// ClassCastException.
		if (listener instanceof SftpListener)
			sftp.addSftpListener((SftpListener) listener);
		else
			ftp.addFtpListener((FtpListener) listener);
	}

	/**
	 * Remove a Sftp or Ftp listener from the object.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeSftpListener(Object listener) {
		if (listener instanceof SftpListener)
			sftp.removeSftpListener((SftpListener) listener);
		else
			ftp.removeFtpListener((FtpListener) listener);
	}

	/**
	 * Get the current status of this uploader. 
	 * @return
	 */
	public STATUS getStatus() {
		return status;
	}

	/**
	 * Set the number of uploads that need to complete. Any thread can then
	 * wait for them using {@link #waitTilDone() waitTilDone}; each
	 * successful upload counts the latch down by one.
	 * 
	 * @param num
	 */
	public void setCount(int num) {
		// Replaces any earlier latch. Call this before enqueuing the uploads it should count.
		doneLatch = new CountDownLatch(num);
		status = status == STATUS.UPLOAD_ERROR ? STATUS.RUNNING : status;
	}

	/**
	 * 
	 * Block until upload is done.
	 * @throws InterruptedException
	 */
	public void waitTilDone() throws InterruptedException {
		// doneLatch is null until setCount() has been called.
		doneLatch.await();
	}

	@Override
	/**
	 * This method implements the behavior to execute when
	 * this object receives a "connected" event from a server.
	 */
	public void connected(SftpConnectedEvent e) {
		status = STATUS.RUNNING;
		// The directory the server starts in becomes the root for the relative request
		// directories.
		remoteRootDir = sftp.getDir();
	}

	@Override
	/**
	 * This method implements the behavior to execute when this object receives
	 * a "disconnected" event from a server.
	 */
	public void disconnected(SftpDisconnectedEvent e) {
		logger.debug("Disconnected from server.");
		// Only RUNNING goes back to IDLE, so an error status is still reported after disconnect.
		status = status == STATUS.RUNNING ? STATUS.IDLE : status;
		remoteRootDir = null;
	}

	private static void reportConnectionError(Exception ex) {

		ErrorHandler.handleError(ex,
				"There was a problem contacting the print services website. "
						+ "It may be that you are not connected to the "
						+ "internet. Please make sure that your internet "
						+ "connection is active.");
	}

	private static void reportUploadError(Exception ex) {

		ErrorHandler
				.handleError(
						ex,
						"There was a problem uploading "
								+ Res.get("Common.project")
								+ " pages to the print services website. "
								+ "Please make sure that your internet "
								+ "connection is active.");
	}

	/**
	 * Show an error dialog explaining that the file couldn't be uploaded.
	 * 
	 * @param uploadFiles
	 *            the files that couldn't be uploaded
	 */
	private static void showUploadFailure(ArrayList<String> uploadFiles) {

		// The application name, message and support text fill the ErrorMessage pattern's arguments
		// in that order.
		String s = MessageFormat.format(Res.get("ErrorMessage"), 
				Res.get("AppName"), "Could not upload page image(s) ["
						+ uploadFiles + "] to the print services web site after 3"
						+ " retries.\nPlease try to send your "
						+ "project again.",
						Res.get("ContactTechSupport"));
		ErrorHandler.showErrorDialog(Builder.mainDialog.getFrame(), s, "Uploading Error");
	}

	/**
	 * Compares the size of uploaded files on the remote side with the size of
	 * local files to check for EOF errors.
	 * 
	 * @param uploadFiles
	 *            images that were uploaded in the previous attempt
	 * @return return a list of files that are still not the same size
	 */
	private ArrayList<String> findMismatchedFiles(ArrayList<String> uploadFiles) {

		logger.debug("Validating uploaded files...");
		ArrayList<String> mismatchedFiles = new ArrayList<String>();
		// Use source dir to get local file sizes.
		File localRoot;
		if (useSftp)
			localRoot = sftp.getLocalDir();
		else
			localRoot = ftp.getLocalDir();
		for (String uploadFile : uploadFiles) {
			// Local files are resolved against the client's current local directory, which run()
			// set to the request's directory.
			File file = new File(localRoot, uploadFile);
			long localFilesize = file.length();
			long remoteFilesize;
			try {
				// Compare the size of the local file to the file size on
				// the remote side.
				logger.debug("Checking if remote file " + uploadFile + " is " + 
						localFilesize + " bytes ...");
				if (useSftp)
					remoteFilesize = sftp.getFilesize(uploadFile);
				else
					remoteFilesize = ftp.getFilesize(uploadFile);
			} catch (Exception e) {
				// If there was a problem getting the file size then count
				// the file as mismatched and keep checking the rest.
				mismatchedFiles.add(uploadFile);
				continue;
			}

			// Files whose sizes differ are reported as mismatched.
			if (remoteFilesize != localFilesize) {
				logger.debug("File is not the right size.");
				mismatchedFiles.add(uploadFile);
			}
		}

		return mismatchedFiles;
	}

	/**
	 * This class listens to events from the wrapped FTP protocol object
	 * and tracks the online status.
	 * 
	 */
	final class FtpStatusListener extends FtpAdapter {

		private SftpUpload owner;

		/**
		 * Bound to the enclosing SftpUpload, whose status and directory fields it updates.
		 */
		private FtpStatusListener() {
			this.owner = SftpUpload.this;
		}

		public final void connected(FtpConnectedEvent e) {
			owner.status = STATUS.RUNNING;
			try {
				// If reading the directory fails, remoteRootDir is left unchanged.
				owner.remoteRootDir = owner.ftp.getDir();
			} catch (Throwable t) {
				
			}  
		}

		public final void disconnected(FtpDisconnectedEvent e) {
			logger.debug("Disconnected from server.");
			owner.status = owner.status == STATUS.RUNNING ? STATUS.IDLE : owner.status;
			owner.remoteRootDir = null;
		}

	}
}
