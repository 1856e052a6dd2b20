/*
 * Both tests install a stub editor, obtained through Undo_PropertyEditTest.unbuilt, as the static
 * AppContext.instance, and then check what the stub recorded. The first test gives the stub a
 * project context whose project sits in a temporary folder, builds the iPod wizard, cancels it and
 * reads back the settings map handed to the result receiver. The second test gives the stub an
 * undo manager holding one edit, runs UndoAction, and expects the dirty flag to be set. The @After
 * step clears the static so no later test sees a stub.
 */
package com.gallarel.actions;

import static org.junit.Assert.*;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.PageListInterface;
import com.gallarel.framework.ProjectContext;
import com.gallarel.model.Project;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.io.File;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardNavigator;

/**
 * Share i pod's wizard: its options page gives the summary and the movie task the iPod output. Undo
 * marks the album changed.
 */
public class MovieExportActionTest {

	/** The editor with an album open, left unbuilt: its frame needs a display. */
	static class Editor extends Application {
		/**
		 * Only these three fields hold state; the tests set context and undo for the getters to
		 * return, and dirty records each setProjectDirty call.
		 */
		ProjectContext context;
		UndoManager undo;
		boolean dirty;
		Editor() { super(null); }
		public ProjectContext getProjectContext() { return context; }
		public JFrame getFrame() { return null; }
		public ProjectCanvas getCanvas() { return null; }
		public UndoableEditSupport getUndoSupport() { return null; }
		public UndoManager getUndoManager() { return undo; }
		public JMenu getRecentMenu() { return null; }
		public JMenu getGroupMenu() { return null; }
		public void setProjectDirty() { dirty = true; }
		public void setCommandStates() { }
		public boolean isPreviewOpen() { return false; }
		public JLabel getStatusArea() { return null; }
		public PageListInterface getPageTable() { return null; }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noEditor() {
		// AppContext.instance is static and shared across test classes, so it must be reset after
		// every test.
		AppContext.instance = null;
	}

	@Test
	public void theIpodWizardSetsTheIpodOutput() throws Exception {
		Editor editor = Undo_PropertyEditTest.unbuilt(Editor.class);
		editor.context = new ProjectContext(editor);
		editor.context.project = new Project(new File(tmp.newFolder("album"), "album.st1"));
		AppContext.instance = editor;

		Wizard wizard = MovieExportAction.buildWizard(true);
		// A one-element array lets the anonymous receiver store the map, because a captured local
		// must be effectively final.
		Map[] settings = new Map[1];
		new WizardNavigator(wizard, null, new WizardResultReceiver() {
			public void finished(Object result) { }
			public void cancelled(Map map) { settings[0] = map; }
		});
		// Cancelling delivers the wizard's current settings to cancelled; buildWizard(true) is
		// expected to have preselected the iPod radio button.
		wizard.cancel(null);
		assertEquals(Boolean.TRUE, settings[0].get("movieiPodRadio"));
	}

	@Test
	public void undoMarksTheAlbumChanged() throws Exception {
		Editor editor = Undo_PropertyEditTest.unbuilt(Editor.class);
		editor.undo = new UndoManager();
		// A fresh AbstractUndoableEdit counts as done, so the manager has one edit it can undo.
		editor.undo.addEdit(new AbstractUndoableEdit());
		AppContext.instance = editor;

		// execute can only reach the stub through AppContext.instance, which is why that field is
		// set first.
		Undo_PropertyEditTest.unbuilt(UndoAction.class).execute();
		assertTrue(editor.dirty);
	}
}
