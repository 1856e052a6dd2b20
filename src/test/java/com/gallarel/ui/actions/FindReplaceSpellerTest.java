/*
 * Runs Find replace and then Speller over a two-page album through their real dialogs. Each run is
 * driven by a handler that fills in the dialog and clicks its button. The texts are read back from
 * each text object's stored document. A stub main window set as Builder.mainDialog supplies a tree
 * rooted at the project, a canvas showing the second page, a frame and a commander opened on the
 * project. Both actions run in turn against this shared setup, and each run's shown messages are
 * checked.
 */
package com.gallarel.ui.actions;

import static org.junit.Assert.*;

import com.gallarel.dlog.DialogManager;
import com.gallarel.dlog.FindReplaceDlog;
import com.gallarel.dlog.JSpellCheckDlg;
import com.gallarel.dlog.PreferencesDialogTest;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CheckForUpdatesTest;
import com.gallarel.framework.ProjTreeInterface;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.Res;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Edit > Find replace (FindReplaceAction) with Replace all changes "summer" to "winter" in the
 * texts of every page; Check album > Speller (SpellCheckAction) over the album then offers the
 * misspelt "sumer" the correction from the word list that ships with the program, and Change puts
 * it in.
 */
public class FindReplaceSpellerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	/**
	 * Builds a styled document holding the words, stores it in a new text object and adds that
	 * object to the page.
	 */
	private static TextObject text(Page page, String words) throws Exception {
		TextObject text = new TextObject(page);
		DefaultStyledDocument doc = new DefaultStyledDocument();
		doc.insertString(0, words, null);
		text.writeDocument(doc);
		page.addPageObject(text);
		return text;
	}

	/**
	 * Reads the stored document back and trims it, so the comparisons ignore surrounding
	 * whitespace.
	 */
	private static String words(TextObject text) throws Exception {
		DefaultStyledDocument doc = text.readDocument();
		return doc.getText(0, doc.getLength()).trim();
	}

	@Test
	public void summerBecomesWinterOnEveryPageAndTheSpellerCorrectsSumer() throws Exception {
		Project project = ProjectUtils.createEmptyProject();
		project.setProjectFileName(new File(tmp.newFolder("Album"), "Album.st1").getPath());
		Category section = (Category) project.getSubComponents().get(0);
		Page cover = (Page) section.getSubComponents().get(0);
		// Adds a second page to the section, so the texts sit on two pages and the canvas renders
		// only one of them.
		Page page = new Page("Page 1", section, true);
		section.addSubComponent(page);
		TextObject coverText = text(cover, "summer sumer");
		TextObject pageText = text(page, "A summer day");

		ProjTree tree = new ProjTree(false);
		tree.setRoot(new DefaultMutableTreeNode(new ProjTreeNode(project)));
		ProjectCanvas canvas = new ProjectCanvas();
		JFrame frame = new JFrame();
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			AppCommander commander = CheckForUpdatesTest.Commander.open(this, project);
			public ProjTreeInterface getProjTree() { return tree; }
			public ProjectCanvas getCanvas() { return canvas; }
			public JFrame getFrame() { return frame; }
			public DialogManager getDialogManager() { return DialogManager.getInstance(); }
			public AppCommander getCommander() { return commander; }
		};
		canvas.render(page);

		// find "summer", replace with "winter" (typed), Replace all
		List<String> done = CheckForUpdatesTest.messages(ActionFactory.get(FindReplaceAction.class)::doAction, w -> {
			List<JTextField> fields = PreferencesDialogTest.all(JTextField.class, w, new ArrayList<JTextField>());
			fields.get(0).setText("summer");
			fields.get(1).setText("winter");
			// A key release on the replace field, the event typing would send, lets the dialog see
			// the field as typed in and not only set.
			fields.get(1).dispatchEvent(new KeyEvent(fields.get(1), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_R, 'r'));
			PreferencesDialogTest.click((FindReplaceDlog) w, Res.get("ReplaceAll"));
		});
		assertEquals(Arrays.asList(Res.get("FindReplaceDoneMsg")), done);
		// The cover changes too, even though the canvas shows the other page, and sumer is left
		// for the speller.
		assertEquals("winter sumer", words(coverText));
		assertEquals("A winter day", words(pageText));

		// the whole album; the first suggestion for the word shown, Change
		List<String> offered = new ArrayList<String>();
		done = CheckForUpdatesTest.messages(ActionFactory.get(SpellCheckAction.class)::doAction, w -> {
			JList<?> suggestions = PreferencesDialogTest.all(JList.class, w, new ArrayList<JList>()).get(0);
			// Records the word shown in the dialog's first text field beside the first suggestion,
			// in the form word -> suggestion.
			offered.add(PreferencesDialogTest.all(JTextField.class, w, new ArrayList<JTextField>()).get(0).getText() + " -> " + suggestions.getModel().getElementAt(0));
			suggestions.setSelectedIndex(0);
			PreferencesDialogTest.click((JSpellCheckDlg) w, Res.get("JSpellCheckDlg.change"));
		});
		// Only one dialog opened, so neither winter nor the second page's words were flagged.
		assertEquals(Arrays.asList("sumer -> summer"), offered);
		assertEquals(Arrays.asList(Res.get("SpellCheckDoneMsg")), done);
		// Change put the chosen suggestion in place of sumer, and the second page is unchanged.
		assertEquals("winter summer", words(coverText));
		assertEquals("A winter day", words(pageText));
	}
}
