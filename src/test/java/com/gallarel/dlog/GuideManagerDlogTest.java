package com.gallarel.dlog;

import static com.gallarel.dlog.PreferencesDialogTest.all;
import static com.gallarel.dlog.PreferencesDialogTest.answering;
import static com.gallarel.dlog.PreferencesDialogTest.click;
import static org.junit.Assert.*;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.ProjectDefines;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The page guide manager: a guide prompt answered with OK while its field is empty or holds only a
 * dot leaves the guide lists as they were.
 */
public class GuideManagerDlogTest {

	@After
	public void restore() {
		Builder.mainDialog = null;
	}

	/** The manager on a square 8.5 inch page, the shape other tests start from, whose horizontal ruler holds one guide, listed as 4.25". */
	private static GuideManagerDlog open() throws Exception {
		ProjectDefines.setMaxOutputSize(2550, 2550);
		Ruler[] rulers = { new Ruler(600, 0), new Ruler(600, 1) };
		rulers[0].addPageGuide(300);
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			public Ruler getRuler(int i) { return rulers[i]; }
		};
		GuideManagerDlog[] dialog = new GuideManagerDlog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GuideManagerDlog((Frame) null));
		return dialog[0];
	}

	/** The user types the text into the prompt's first field and presses OK. */
	private static void answer(Container prompt, String text) {
		all(JTextField.class, prompt, new ArrayList<JTextField>()).get(0).setText(text);
		click(prompt, "OK");
	}

	@Test
	public void editingAGuideToAnEmptyFieldKeepsIt() throws Exception {
		GuideManagerDlog dialog = open();
		try {
			JList horizontal = all(JList.class, dialog, new ArrayList<JList>()).get(0);
			// a double-click on the guide opens the Edit Guide prompt
			answering(() -> {
				horizontal.setSelectedIndex(0);
				horizontal.dispatchEvent(new MouseEvent(horizontal, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			}, w -> answer(w, ""));
			assertEquals(1, horizontal.getModel().getSize());
			assertEquals("4.25\"", horizontal.getModel().getElementAt(0));
		} finally {
			dialog.dispose();
		}
	}

	@Test
	public void addingAGuideAtALoneDotAddsNone() throws Exception {
		GuideManagerDlog dialog = open();
		try {
			JList horizontal = all(JList.class, dialog, new ArrayList<JList>()).get(0);
			AbstractButton add = all(AbstractButton.class, dialog, new ArrayList<AbstractButton>()).stream()
					.filter(b -> "Add...".equals(b.getText())).findFirst().get();
			answering(add::doClick, w -> answer(w, "."));
			assertEquals(1, horizontal.getModel().getSize());
			assertEquals("4.25\"", horizontal.getModel().getElementAt(0));
		} finally {
			dialog.dispose();
		}
	}
}
