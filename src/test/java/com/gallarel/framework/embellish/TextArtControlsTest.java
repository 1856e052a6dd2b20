package com.gallarel.framework.embellish;

import static org.junit.Assert.*;

import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.ActionRegistry;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CheckForUpdatesTest;
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.slideshow.TextArtSettings;
import com.gallarel.textart.ui.TextArtEditorPanel;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.UiUtils;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.swing.SwingModule;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text art pane on an album reopened from its file: a new Size is saved, shown again after
 * reopening, and kept when a letter is typed; words typed on two lines, an Enter after them and a
 * blank line between them draw with no error box, and are saved and reopened as typed; Arc Down
 * pressed and then undone leaves the art unbent, and Enable Fill turned off and then undone fills it
 * again. Art with no document, or with a fill type the pane does not know, leaves the pane taking input.
 */
public class TextArtControlsTest {

	/** The main window as the pane's host, left unbuilt: its constructor needs the whole program. */
	static class Host extends MainWindow {
		ProjectCanvas canvas;
		AppCommander commander;
		UndoableEditSupport undoSupport;
		public ProjectCanvas getCanvas() { return canvas; }
		public UndoableEditSupport getUndoSupport() { return undoSupport; }
		public AppCommander getCommander() { return commander; }
		public void setProjectDirty() { }
		public void setCommandStates() { }
		public Insets getButtonMargin() { return new Insets(0, 0, 0, 0); }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		ActionRegistry.instance.setUpdating(false);
		Builder.mainDialog = null;
		AppContext.instance = null;
	}

	/** Saves the album holding the text art, reopens it from its file and shows its text art on the canvas. */
	private static TextArtObject reopened(Host host, TextArtObject art) throws Exception {
		Project project = ProjectUtils.getCurrentProject(art.getParentComponent());
		File file = new File(project.getProjectFileName());
		ProjectUtils.saveProjectToZipFile(project, file, false);
		Project opened = ProjectUtils.createProjectFromZipFile(file);
		opened.setProjectFileName(file.getPath());
		host.commander = CheckForUpdatesTest.Commander.open(host, opened);
		Page page = (Page) opened.getSubComponents().get(0).getSubComponents().get(0);
		host.canvas.render(page);
		return (TextArtObject) page.getPageObjects().get(0);
	}

	private static float savedSize(TextArtObject art) {
		return StyleConstants.getFontSize(art.readDocument().getCharacterElement(0).getAttributes());
	}

	/** A new album on the host, its first page holding a text art shown on the host's canvas. */
	private TextArtObject newArt(Host host) throws Exception {
		ResourceInjector.addModule(new SwingModule());
		ResourceInjector.get().load(Builder.class, "/com/gallarel/framework/resource/baseTheme.properties");
		// the font list the pane's font box shows, which the program loads at start
		UiUtils.loadUsableFonts();
		while (UiUtils.getUsableFonts() == null)
			Thread.sleep(10);
		host.canvas = new ProjectCanvas();
		JFrame frame = new JFrame();
		frame.add(host.canvas);
		frame.pack();
		Builder.mainDialog = host;
		AppContext.instance = host;
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		host.commander = CheckForUpdatesTest.Commander.open(host, project);
		Page page = (Page) project.getSubComponents().get(0).getSubComponents().get(0);
		TextArtObject art = new TextArtObject(page);
		art.setBoundary(new Rectangle(100, 238, 400, 125));
		page.addPageObject(art);
		host.canvas.render(page);
		return art;
	}

	@Test
	public void aSizeChosenAfterReopeningIsSavedShownAndKeptWhenTyping() throws Exception {
		Host host = Undo_PropertyEditTest.unbuilt(Host.class);
		TextArtObject art = newArt(host);
		TextArtControls pane = new TextArtEditorPanel(host, new TextArtSettings());

		art = reopened(host, art);
		pane.loadFromModel(art);
		pane.sizeCombo.setSelectedItem("18");
		Rectangle sized = art.getBoundary();
		assertEquals(18, savedSize(art), 0);

		art = reopened(host, art);
		pane.loadFromModel(art);
		assertEquals(18, pane.sizeCombo.getSelectedItem());
		pane.textArea.append("s");
		assertEquals(18, savedSize(art), 0);
		assertTrue(art.getBoundary().width > sized.width);
	}

	@Test
	public void arcDownPressedThenUndoneLeavesTheArtUnbent() throws Exception {
		Host host = Undo_PropertyEditTest.unbuilt(Host.class);
		TextArtObject art = newArt(host);
		TextArtControls pane = new TextArtEditorPanel(host, new TextArtSettings());
		UndoManager undo = new UndoManager();
		host.undoSupport = new UndoableEditSupport();
		host.undoSupport.addUndoableEditListener(e -> undo.addEdit(e.getEdit()));
		pane.loadFromModel(art);

		pane.shapeEnabledBox.doClick();
		pane.arcDownButton.doClick();
		assertTrue(art.getPropertyValueBoolean("shapeArcDown"));
		undo.undo();
		assertFalse(art.getPropertyValueBoolean("shapeArcDown"));
	}

	@Test
	public void enableFillTurnedOffThenUndoneFillsTheArtAgain() throws Exception {
		Host host = Undo_PropertyEditTest.unbuilt(Host.class);
		TextArtObject art = newArt(host);
		TextArtControls pane = new TextArtEditorPanel(host, new TextArtSettings());
		UndoManager undo = new UndoManager();
		host.undoSupport = new UndoableEditSupport();
		host.undoSupport.addUndoableEditListener(e -> undo.addEdit(e.getEdit()));
		pane.loadFromModel(art);

		assertTrue(art.getPropertyValueBoolean("fillEnabled"));
		pane.fillEnabledBox.doClick();
		assertFalse(art.getPropertyValueBoolean("fillEnabled"));
		undo.undo();
		assertTrue(art.getPropertyValueBoolean("fillEnabled"));
	}

	@Test
	public void artWithNoDocumentOrAnUnknownFillTypeLeavesThePaneTakingInput() throws Exception {
		Host host = Undo_PropertyEditTest.unbuilt(Host.class);
		TextArtObject art = newArt(host);
		TextArtControls pane = new TextArtEditorPanel(host, new TextArtSettings());
		Field doc = TextObject.class.getDeclaredField("doc");
		doc.setAccessible(true);
		doc.set(art, null);
		pane.loadFromModel(art);
		assertFalse(ActionRegistry.instance.isUpdating());

		art.setPropertyValue("fillType", "Plain");
		try {
			pane.loadFromModel(art);
		} catch (IllegalArgumentException e) {
		}
		assertFalse(ActionRegistry.instance.isUpdating());
	}

	@Test
	public void linesTypedWithEnterDrawWithNoErrorBoxAndAreReopened() throws Exception {
		Host host = Undo_PropertyEditTest.unbuilt(Host.class);
		TextArtObject art = newArt(host);
		TextArtControls pane = new TextArtEditorPanel(host, new TextArtSettings());
		List<String> texts = new ArrayList<String>();
		List<Window> boxes = new ArrayList<Window>();
		PreferencesDialogTest.answering(() -> {
			try {
				// each key typed in the Text label redraws the art on the canvas
				pane.loadFromModel(art);
				pane.textArea.setText("Sun");
				pane.textArea.append("\n");
				pane.textArea.append("Sea");
				TextArtObject opened = reopened(host, art);
				texts.add(opened.readDocument().getText(0, opened.readDocument().getLength()));
				pane.loadFromModel(opened);
				pane.textArea.append("\n");
				opened = reopened(host, opened);
				texts.add(opened.readDocument().getText(0, opened.readDocument().getLength()));
				// a blank line between words
				pane.loadFromModel(opened);
				pane.textArea.append("\n");
				pane.textArea.append("Sky");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, w -> { boxes.add(w); w.dispose(); });
		assertEquals(Arrays.asList("Sun\nSea", "Sun\nSea\n"), texts);
		assertEquals(0, boxes.size());
	}
}
