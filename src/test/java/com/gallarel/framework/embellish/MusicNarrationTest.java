/*
 * Drives Add music and the music tab on the first page of a new album, then saves the album to its
 * zip file and reads it back to check what the page keeps. The main window is a stub with a real
 * canvas, frame and commander. Its edit panel is a proxy that rebinds the music tab to whatever
 * page it is handed, so the tab follows the action. Dialogs are answered by the handler given to
 * PreferencesDialogTest.answering. The last two tests run LongCopy on the event thread alone: once
 * with its dialog slower to show than the copy, and once writing where no write can succeed.
 */
package com.gallarel.framework.embellish;

import static org.junit.Assert.*;

import com.gallarel.dlog.PageProperties;
import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.AlbumEditPanelInterface;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CheckForUpdatesTest;
import com.gallarel.framework.MainDialog;
import com.gallarel.mainwindow.actions.AddNarrationAction;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.textart.ui.AudioOptionsPanel;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.LongCopy;
import com.gallarel.util.Res;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Insert > Add music (AddNarrationAction) gives the shown page a sound, copied into the album, that
 * loops; the music tab turns Loop off and removes the sound, and its narration button (the page
 * properties) gives the page a narration. The saved album keeps what was last set.
 */
public class MusicNarrationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		// Cleared so that the stub window of this test is not seen by the next one.
		Builder.mainDialog = null;
	}

	/** Chooses the file in the file chooser the dialog shows. */
	private static void choose(Window dialog, File file) {
		// get(0) throws when the dialog holds no JFileChooser.
		JFileChooser chooser = PreferencesDialogTest.all(JFileChooser.class, dialog, new ArrayList<JFileChooser>()).get(0);
		chooser.setSelectedFile(file);
		// approveSelection answers the chooser with the selected file, as an Open click would.
		chooser.approveSelection();
	}

	/**
	 * Saves the album to its own file and opens that file again, so the asserts read what the zip
	 * keeps and not the live page; returns the first page of the first section.
	 */
	private static Page saved(Project project) throws Exception {
		File file = new File(project.getProjectFileName());
		ProjectUtils.saveProjectToZipFile(project, file, false);
		return (Page) ProjectUtils.createProjectFromZipFile(file).getSubComponents().get(0).getSubComponents().get(0);
	}

	@Test
	public void musicLoopsTillTurnedOffAndGoesWhenRemovedNarrationStays() throws Exception {
		// The theme is loaded as the program loads it at start, before any panel is built.
		ResourceInjector.addModule(new SwingModule());
		ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
		File song = tmp.newFile("song.wav");
		File voice = tmp.newFile("voice.wav");
		// Different bytes in each file, so each copy in the objects folder can be matched to its
		// source.
		Files.write(song.toPath(), new byte[] { 1, 2, 3 });
		Files.write(voice.toPath(), new byte[] { 4, 5 });
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		File objects = new File(project.projUtils.getProjectObjectFolder());
		// The asserts below read the copied sounds from this folder.
		objects.mkdirs();
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);

		// the music tab, which the edit panel hands the shown page
		AudioOptionsPanel music = new AudioOptionsPanel();
		ProjectCanvas canvas = new ProjectCanvas();
		JFrame frame = new JFrame();
		MainDialog main = new Undo_PropertyEditTest.Main() {
			AppCommander commander = CheckForUpdatesTest.Commander.open(this, project);
			public ProjectCanvas getCanvas() { return canvas; }
			public JFrame getFrame() { return frame; }
			public AppCommander getCommander() { return commander; }
			public AlbumEditPanelInterface getAlbumEditPanel() {
				// Each call builds a new proxy. Its setStateForPage rebinds the music tab to the
				// page passed, and every method returns null. Only methods with void or object
				// results can go through it, because null cannot become a primitive.
				return (AlbumEditPanelInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AlbumEditPanelInterface.class },
						(p, m, a) -> { if (m.getName().equals("setStateForPage")) music.bindModel((Page) a[0]); return null; });
			}
		};
		Builder.mainDialog = main;
		canvas.render(page);
		// The tab is bound to the shown page before the action runs, as the edit panel would bind
		// it.
		music.bindModel(page);

		// Runs Add music and answers its file chooser with song.wav.
		PreferencesDialogTest.answering(ActionFactory.get(AddNarrationAction.class)::doAction, w -> choose(w, song));
		assertEquals("song.wav", music.musicField.getText());
		// A newly added sound loops until Loop is turned off.
		assertTrue(music.loopCheckBox.isSelected());
		// Turns Loop off; the saved page must keep it off.
		music.loopCheckBox.doClick();
		// The narration button opens the page properties. There, Browse opens a file chooser and
		// OK closes the properties. Any window that is not PageProperties is taken to be that
		// chooser and is answered with voice.wav.
		PreferencesDialogTest.answering(music.addNarrationButton::doClick, w -> {
			if (w instanceof PageProperties) {
				PreferencesDialogTest.click((PageProperties) w, Res.get("Browse"));
				PreferencesDialogTest.click((PageProperties) w, Res.get("OK"));
			} else
				choose(w, voice);
		});
		assertEquals("voice.wav", music.narrationField.getText());

		Page opened = saved(project);
		assertEquals("song.wav", opened.getPropertyValue("backgroundSoundName"));
		// The stored file name can differ from song.wav, so the copy is found through
		// backgroundSound and checked by its bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(objects, opened.getPropertyValue("backgroundSound")).toPath()));
		assertFalse(opened.getBackgroundSoundLoop());
		assertEquals("voice.wav", opened.getPropertyValue("originalFile"));
		assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(new File(objects, opened.getPropertyValue("pageNarration")).toPath()));

		// Removing the music must clear both sound properties and leave the narration as it was.
		music.removeMusicButton.doClick();
		opened = saved(project);
		assertNull(opened.getPropertyValue("backgroundSound"));
		assertNull(opened.getPropertyValue("backgroundSoundName"));
		assertEquals("voice.wav", opened.getPropertyValue("originalFile"));
	}

	/** Music over 5 MB is copied through LongCopy: its dialog closes even when the copy ends before it shows. */
	@Test
	public void theCopyDialogClosesAfterACopyThatEndsBeforeItShows() throws Exception {
		// An empty file, so the copy itself ends at once.
		File song = tmp.newFile("song.wav");
		CountDownLatch returned = new CountDownLatch(1);
		LongCopy[] copy = new LongCopy[1];
		// LongCopy is a window and is built on the event thread. Showing it is held back by 300
		// ms, so the copy ends before the dialog is up.
		SwingUtilities.invokeAndWait(() -> copy[0] = new LongCopy((Frame) null) {
			public void setVisible(boolean visible) {
				// a show slower than the copy
				if (visible) try { Thread.sleep(300); } catch (InterruptedException e) { }
				super.setVisible(visible);
			}
		});
		// Queued on the event thread while this thread waits. Any exception is dropped, because
		// only the return is under test.
		SwingUtilities.invokeLater(() -> {
			try { copy[0].doLongCopy(new FileInputStream(song), new FileOutputStream(tmp.newFile())); } catch (Exception e) { }
			returned.countDown();
		});
		// False if doLongCopy has not returned within five seconds.
		boolean closed = returned.await(5, TimeUnit.SECONDS);
		// Disposed whether or not it returned, so that no window outlives the test.
		SwingUtilities.invokeAndWait(copy[0]::dispose);
		assertTrue(closed);
	}

	/** A copy through LongCopy that cannot write, as on a full disk, fails to its caller. */
	@Test
	public void aFailedCopyThroughTheCopyDialogReachesTheCaller() throws Exception {
		File song = tmp.newFile("song.wav");
		// 8192 bytes to write. On Linux, /dev/full refuses every write with a no-space error.
		Files.write(song.toPath(), new byte[8192]);
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			LongCopy copy = new LongCopy((Frame) null);
			// Whatever doLongCopy throws is kept for the assert; dispose runs after it on the same
			// thread either way.
			try { copy.doLongCopy(new FileInputStream(song), new FileOutputStream("/dev/full")); } catch (Exception e) { thrown[0] = e; }
			copy.dispose();
		});
		// The message is the exception's text, or null when nothing was thrown.
		assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof IOException);
	}
}
