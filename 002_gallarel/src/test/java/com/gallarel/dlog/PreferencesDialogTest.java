package com.gallarel.dlog;

import static org.junit.Assert.*;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Edit > Preferences as the program opens it with no album open, on its Grid tab. */
public class PreferencesDialogTest {

	/** The commander, left unbuilt: its constructor needs the main window. */
	private static class Commander extends AppCommander {
		Commander() {
			super(null);
		}
	}

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void theVerticalRulerSizeFieldIsAsWideAsTheHorizontal() throws Exception {
		AppCommander commander = Undo_PropertyEditTest.unbuilt(Commander.class);
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			public AppCommander getCommander() { return commander; }
		};
		int[] widths = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			PreferencesDialog dlg = new PreferencesDialog(null, "Preferences", true);
			dlg.prefTabPane.setSelectedComponent(dlg.gridPanel);
			dlg.addNotify();
			dlg.validate();
			widths[0] = dlg.hField.getWidth();
			widths[1] = dlg.vField.getWidth();
			dlg.dispose();
		});
		assertTrue(widths[0] + " px", widths[0] > 20);
		assertEquals(widths[0], widths[1]);
	}
}
