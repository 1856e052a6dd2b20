package com.gallarel.net;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Used for {@link SftpUpload} worker thread, this class acts as a queue
 * record that can be stored in a collection and serially removed and executed.
 * 
 */
class UploadRequest {

	// List of files intended to be uploaded.
	private ArrayList<String> files;
	// The relative directory to which the above files should be uploaded.
	private String remoteDir; 
	
	// The absolute local directory containing the files to upload.
	private File localDir;
		
	
	/**
	 * api is not stored. The enumeration is drained into a list here, so it is empty afterwards.
	 */
	public UploadRequest(SftpUpload api, Enumeration files, String remoteDir, File localDir) {
		
		this.files = Collections.list(files);
		this.remoteDir = remoteDir;
		this.localDir = localDir;
	}
	
	/**
	 * A list of files to upload
	 * @return
	 */
	public ArrayList<String> getFiles() {
		// Returns the stored list itself. The worker retries and checks these names relative to
		// the current directories.
		return files;
	}

	/**
	 * The relative directory where files should be uploaded.
	 * @return
	 */
	public String getRemoteDir() {
		return remoteDir;
	}
	
	/**
	 * The absolute local directory where to find the files to be uploaded.
	 * @return
	 */
	public File getLocalDir() {
		return localDir;
	}
	
}
