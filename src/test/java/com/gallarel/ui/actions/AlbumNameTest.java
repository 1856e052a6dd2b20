package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.dlog.NameAlbumDialog;
import com.gallarel.dlog.NewAlbumDialog;
import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Album names. The theme wizard's name and folder make the album: the new-album steps take them as
 * the new-album dialog's OK, without showing it. File > Rename album renames the album itself, its
 * name and title (which Save writes), besides its folder and file, and marks the album changed so
 * that Close asks to save it; a file in its folder that already holds the new name stops it.
 */
public class AlbumNameTest {

	/** The main window as the rename sees it: its commander, Recent menu and frame. */
	static class Main extends Undo_PropertyEditTest.Main {
		AppCommander commander;
		JMenu recent = new JMenu();
		JFrame frame = new JFrame();
		boolean dirty;
		public void setProjectDirty() { dirty = true; }
		public AppCommander getCommander() { return commander; }
		public JMenu getRecentMenu() { return recent; }
		public JFrame getFrame() { return frame; }
	}

	/** The commander, left unbuilt: its constructor needs the whole main window. */
	static class Commander extends AppCommander {
		Commander() { super(null); }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void theWizardsNameAndFolderMakeTheAlbum() throws Exception {
		String folder = tmp.newFolder("Albums").getPath();
		Prefs.getInstance().currDir = folder;
		String nameKey = Res.get("dialog.instaMix.field.name.projectName");
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put(nameKey, "CalT");
		settings.put("projectLocation", folder);

		NewAlbumDialog dialog = new NewAlbumDialog(null, settings);
		dialog.okBtn_actionPerformed(null);
		dialog.dispose();
		assertTrue(dialog.success);
		assertEquals("CalT" + Res.get("project_ext"), settings.get(nameKey));
		assertEquals(folder, settings.get("projectLocation"));
		assertTrue(new File(folder, "CalT").isDirectory());
	}

	@Test
	public void renameGivesTheAlbumItsNewNameAndTitle() throws Exception {
		File file = new File(tmp.newFolder("Trip"), "Trip" + Res.get("project_ext"));
		assertTrue(file.createNewFile());
		Project project = ProjectUtils.createEmptyProject();
		project.setName("Trip");
		project.setPropertyValue("title", "Trip");
		project.setProjectFileName(file.getPath());
		Main main = new Main();
		main.commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		main.commander.project = project;
		main.commander.projectFile = file;
		main.recent.add("");
		Builder.mainDialog = main;

		new RenameAlbumAction().renameAlbum("Beach");
		main.frame.dispose();
		assertTrue(new File(tmp.getRoot(), "Beach/Beach" + Res.get("project_ext")).isFile());
		assertEquals("Beach", project.getName());
		assertEquals("Beach", project.getPropertyValue("title"));
		assertTrue(main.dirty);
	}

	@Test
	public void renameKeepsAnOlderFileThatHoldsTheNewName() throws Exception {
		File folder = tmp.newFolder("Trip");
		File file = new File(folder, "Trip" + Res.get("project_ext"));
		assertTrue(file.createNewFile());
		File older = new File(folder, "Beach" + Res.get("project_ext"));
		Files.write(older.toPath(), "older save".getBytes());
		Project project = ProjectUtils.createEmptyProject();
		project.setName("Trip");
		project.setProjectFileName(file.getPath());
		Main main = new Main();
		main.commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		main.commander.project = project;
		main.commander.projectFile = file;
		main.recent.add("");
		Builder.mainDialog = main;

		// "Project file already exists!", answered OK
		PreferencesDialogTest.answering(() -> new RenameAlbumAction().renameAlbum("Beach"), Window::dispose);
		main.frame.dispose();
		assertTrue(file.isFile());
		assertEquals("older save", new String(Files.readAllBytes(older.toPath())));
		assertEquals("Trip", project.getName());
	}

	/** The naming dialog of a new album's first save refuses another album's name, typed or kept on a move, and takes its own. */
	@Test
	public void namingTheAlbumRefusesTheNameOfAnotherAlbumInTheFolder() throws Exception {
		File folder = tmp.newFolder("Albums");
		assertTrue(new File(folder, "Trip").mkdir());
		String other = tmp.newFolder("Other").getPath();
		// "New name exists: Trip", answered OK
		Timer ok = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					w.dispose();
		});
		ok.start();
		NameAlbumDialog typed = new NameAlbumDialog(null, folder.getPath(), "Album 1") {{
			fileNameFld.setText("Trip");
			okBtn_actionPerformed(null);
		}};
		NameAlbumDialog moved = new NameAlbumDialog(null, other, "Trip") {{
			locationFld.setText(folder.getPath());
			okBtn_actionPerformed(null);
		}};
		// its own name, where it is
		NameAlbumDialog kept = new NameAlbumDialog(null, folder.getPath(), "Trip") {{ okBtn_actionPerformed(null); }};
		ok.stop();
		typed.dispose();
		moved.dispose();
		kept.dispose();
		assertFalse(typed.success);
		assertFalse(moved.success);
		assertTrue(kept.success);
	}
}
