/*
 * Checks that a page queued on an SFTP upload before it connects still arrives, byte for byte, in
 * the job folder of a local upload service. The test asks the service's HTTP endpoint for a job,
 * builds the SSH parameters from the reply, queues one file, then connects, waits and reads the
 * received copy back.
 */
package com.gallarel.net;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jscape.inet.ssh.util.SshParameters;

import webservice.UploadService;

public class SftpUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void pageQueuedBeforeConnectIsUploaded() throws Exception {
		File received = tmp.newFolder("received");
		File pages = tmp.newFolder("pages");
		Files.write(new File(pages, "Album-001.jpg").toPath(), new byte[] { 1, 2, 3, 4, 5 });
		int httpPort;
		// Port 0 lets the system pick a free port; the socket closes at the end of the block so
		// the service can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			httpPort = s.getLocalPort();
		}
		UploadService service = new UploadService(received.toPath(), httpPort, 0);
		try {
			String[] job;
			try (InputStream in = new URL("http://127.0.0.1:" + httpPort + "/jobid").openStream()) {
				// The reply is split on newlines: job[0] is used as the remote folder and job[1]
				// to job[3] as the SshParameters arguments, so it needs at least four lines.
				job = new String(in.readAllBytes(), "US-ASCII").split("\n");
			}
			SftpUpload sftp = new SftpUpload(new SshParameters(job[1], job[2], job[3]), true);
			sftp.setCount(1);
			sftp.enqueue(Collections.enumeration(Collections.singletonList("Album-001.jpg")), job[0], pages);
			sftp.connect();
			sftp.waitTilDone();
			// RUNNING after waitTilDone is the success case; a failed upload ends with another
			// status.
			assertEquals(SftpUpload.STATUS.RUNNING, sftp.getStatus());
			sftp.disconnect();
			// The upload lands at received/<job[0]>/Album-001.jpg.
			assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, Files.readAllBytes(new File(received, job[0] + "/Album-001.jpg").toPath()));
		} finally {
			service.stop();
		}
	}
}
