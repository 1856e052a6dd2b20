package com.gallarel.framework;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.model.Project;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Window;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/**
 * Help > Updates (AppCommander.doCheckForUpdates): the version read from VersionURL, pointed at a
 * server on 127.0.0.1 that the test starts, against CurrentVersion (100). A newer one offers the
 * update, the same one says the program is up to date, and with no server no update is found.
 */
public class CheckForUpdatesTest {

	/** The program's texts; VersionURL comes from its framework settings, which read the test's value first. */
	private static class Settings extends Res {
		static final ResourceBundle shipped = frameworkBundle;

		static void set(String key, String value) throws Exception {
			frameworkBundle = new PropertyResourceBundle(new StringReader(key + "=" + value)) {
				{ setParent(shipped); }
			};
		}

		static void restore() {
			frameworkBundle = shipped;
		}
	}

	/** The commander, left unbuilt (its constructor needs the whole main window), with an album open in the main window. */
	public static class Commander extends AppCommander {
		Commander() {
			super(null);
		}

		public static Commander open(MainDialog main, Project album) throws Exception {
			Commander commander = Undo_PropertyEditTest.unbuilt(Commander.class);
			commander.app = main;
			commander.project = album;
			commander.projUtils = album != null ? album.projUtils : null;
			return commander;
		}
	}

	@After
	public void shippedSettings() {
		Settings.restore();
	}

	/**
	 * Runs the job as a menu does, answering each message it shows with its first button and
	 * handing its other dialogs to the user; returns the messages' texts.
	 */
	public static List<String> messages(Runnable job, Consumer<Window> user) throws Exception {
		List<String> texts = new ArrayList<String>();
		PreferencesDialogTest.answering(job, w -> {
			Component content = w instanceof JDialog ? ((JDialog) w).getContentPane().getComponent(0) : null;
			if (!(content instanceof JOptionPane)) {
				user.accept(w);
				return;
			}
			JOptionPane pane = (JOptionPane) content;
			if (pane.getMessage() instanceof String)
				texts.add((String) pane.getMessage());
			pane.setValue(pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(JOptionPane.OK_OPTION));
		});
		return texts;
	}

	private static List<String> messages(Runnable job) throws Exception {
		return messages(job, Window::dispose);
	}

	@Test
	public void aNewerVersionIsOfferedTheSameIsUpToDateAndNoServerFindsNoUpdate() throws Exception {
		Commander commander = Commander.open(new Undo_PropertyEditTest.Main(), null);
		String[] served = { "101" };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version", x -> {
			byte[] body = served[0].getBytes("US-ASCII");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		Settings.set("VersionURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/version");
		try {
			assertEquals(Arrays.asList(Res.format("UpdateAvailable", Res.get("AppName"))), messages(commander::doCheckForUpdates));
			served[0] = "100";
			assertEquals(Arrays.asList(Res.format("UpToDate", Res.get("AppName"))), messages(commander::doCheckForUpdates));
		} finally {
			server.stop(0);
		}
		assertEquals(Arrays.asList(Res.get("NoUpdateFound")), messages(commander::doCheckForUpdates));
	}
}
