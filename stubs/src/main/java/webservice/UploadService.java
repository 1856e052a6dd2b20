/*
 * Stand-in for the print services upload web service (not to be had here), on this machine only
 * (127.0.0.1). Written from what ExportJpegImagesWorker and SftpUpload use: a GET of the job id
 * path (setting webservice.jobid, at the address of webservice.host) answers four lines: a job id
 * made for this request, the SFTP host:port, a user and a password made for this job. The SFTP
 * side is handed on to Apache MINA SSHD (org.apache.sshd:sshd-sftp); the files land as sent in the
 * folder named on the command line (the client makes a folder for each job id in it).
 *
 * Usage: webservice.UploadService FOLDER [HTTP_PORT [SFTP_PORT]]  (defaults 8880 and 2222)
 */
package webservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.sun.net.httpserver.HttpServer;

public class UploadService {
	private static final String HOST = "127.0.0.1";
	static {
		// The classpath holds an old BouncyCastle (through iText) that lacks the curves SSHD
		// needs; SSHD uses the JDK's providers instead.
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
	}
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final HttpServer http;
	private final SshServer sshd;

	public UploadService(Path folder, int httpPort, int sftpPort) throws IOException {
		Files.createDirectories(folder);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost(HOST);
		sshd.setPort(sftpPort);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> password.equals(passwords.get(user)));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
		sshd.start();

		http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		http.createContext("/jobid", exchange -> {
			String job = token(8);
			String user = "job" + job;
			passwords.put(user, token(12));
			byte[] body = (job + "\n" + HOST + ":" + sshd.getPort() + "\n" + user + "\n" + passwords.get(user) + "\n")
					.getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + token(16) + "; path=/");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	private String token(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	public void stop() throws IOException {
		http.stop(0);
		sshd.stop(true);
	}

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 0 ? args[0] : "uploads");
		UploadService service = new UploadService(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8880,
				args.length > 2 ? Integer.parseInt(args[2]) : 2222);
		System.out.println("Upload service: job ids at http://" + HOST + ":" + service.http.getAddress().getPort()
				+ "/jobid, SFTP at " + HOST + ":" + service.sshd.getPort() + ", files in " + folder.toAbsolutePath());
	}
}
