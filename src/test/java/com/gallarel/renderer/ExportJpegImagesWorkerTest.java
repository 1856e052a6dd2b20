/*
 * Two tests of the SFTP upload that the JPEG export uses. The first starts a local upload service
 * on the port the settings name. It takes a job ID and SSH parameters from an export worker and
 * checks that one queued page arrives in that job's folder. The second points the upload at a port
 * where nothing listens and checks that waitTilDone still returns, with a status other than
 * RUNNING, so a failed upload ends the wait instead of running into the 20-second timeout.
 */
package com.gallarel.renderer;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.gallarel.net.SftpUpload;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.jscape.inet.ssh.util.SshParameters;

import webservice.UploadService;

public class ExportJpegImagesWorkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void bookPageGoesToTheJobFolderOfTheUploadService() throws Exception {
		File received = tmp.newFolder("received");
		File pages = tmp.newFolder("pages");
		Files.write(new File(pages, "Album-001.jpg").toPath(), new byte[] { 1, 2, 3, 4, 5 });
		// The port is fixed, so the test fails if another process already holds it.
		UploadService service = new UploadService(received.toPath(), 8880, 0); // the webservice.host port
		try {
			// left unbuilt: its constructor needs the main window; getJobID reads only the settings
			ExportJpegImagesWorker worker = Undo_PropertyEditTest.unbuilt(ExportJpegImagesWorker.class);
			// The job ID is the folder name under received where the page must land.
			String job = worker.getJobID();
			SftpUpload sftp = new SftpUpload(worker.sshParameters, true);
			// Here connect comes before setCount and enqueue, the reverse of the order in
			// SftpUploadTest.
			sftp.connect();
			sftp.setCount(1);
			sftp.enqueue(Collections.enumeration(Collections.singletonList("Album-001.jpg")), job, pages);
			sftp.waitTilDone();
			assertEquals(SftpUpload.STATUS.RUNNING, sftp.getStatus());
			sftp.disconnect();
			assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, Files.readAllBytes(new File(received, job + "/Album-001.jpg").toPath()));
		} finally {
			service.stop();
		}
	}

	@Test(timeout = 20000)
	public void failedUploadLetsTheExportStopWaiting() throws Exception {
		int closedPort;
		// The port is free when picked and closed again, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		SftpUpload sftp = new SftpUpload(new SshParameters("127.0.0.1:" + closedPort, "u", "p"), true);
		sftp.connect();
		sftp.setCount(1);
		// No Album-001.jpg is written here; the test only needs the failure to end waitTilDone.
		sftp.enqueue(Collections.enumeration(Collections.singletonList("Album-001.jpg")), "job", tmp.getRoot());
		sftp.waitTilDone();
		assertNotEquals(SftpUpload.STATUS.RUNNING, sftp.getStatus());
	}
}
