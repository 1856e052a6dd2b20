package com.gallarel.dlog;

import static org.junit.Assert.*;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.CheckForUpdatesTest;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.PreferencesAction;
import com.gallarel.ui.undo.Undo_PropertyEditTest;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.PropertiesFile;
import com.gallarel.util.Res;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

/**
 * Edit > Preferences (PreferencesAction): the text style chosen on the Font tab and smooth canvas
 * rendering, accepted with OK, are kept in the settings file and shown when the dialog opens again;
 * changes left with Cancel are dropped. The Grid tab lays its size fields out at their width.
 */
public class PreferencesDialogTest {

	/** The settings as the test found them in the settings file. */
	private final Properties kept = stored();

	private static Properties stored() {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(FileUtils.getUserHomeYBIFolder(), Res.get("MainPrefsFile")))) {
			settings.load(in);
		} catch (IOException none) {
		}
		return settings;
	}

	@After
	public void restore() {
		Builder.mainDialog = null;
		for (String key : stored().stringPropertyNames())
			if (kept.getProperty(key) != null)
				Prefs.getInstance().setProperty(key, kept.getProperty(key));
			else
				Prefs.getInstance().removeProperty(key);
	}

	/**
	 * Runs the job on the event thread, as a menu does; meanwhile the user answers each dialog it
	 * shows, once each time it is shown.
	 */
	public static void answering(Runnable job, Consumer<Window> user) throws Exception {
		Set<Window> seen = new HashSet<Window>();
		Timer look = new Timer(150, e -> {
			seen.removeIf(w -> !w.isShowing());
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && seen.add(w))
					SwingUtilities.invokeLater(() -> user.accept(w));
		});
		look.start();
		try {
			SwingUtilities.invokeAndWait(job);
		} finally {
			look.stop();
		}
	}

	/** The components of the type under c, c included, in the order they were added. */
	public static <T extends Component> List<T> all(Class<T> type, Component c, List<T> found) {
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				all(type, k, found);
		return found;
	}

	/** Clicks the buttons under the dialog that show the text. */
	public static void click(Container dialog, String text) {
		for (AbstractButton b : all(AbstractButton.class, dialog, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				b.doClick();
	}

	@Test
	public void okKeepsTheChosenTextStyleAndCancelDropsChanges() throws Exception {
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			AppCommander commander = CheckForUpdatesTest.Commander.open(this, null);
			public AppCommander getCommander() { return commander; }
		};
		PreferencesAction preferences = ActionFactory.get(PreferencesAction.class);

		// 36 points, bold, right-aligned, smooth rendering, OK
		answering(preferences::doAction, w -> {
			PreferencesDialog d = (PreferencesDialog) w;
			d.inflateCanvas.setSelected(true);
			d.sizeCombo.setSelectedItem("36");
			d.boldCheck.setSelected(true);
			d.rightRadio.doClick();
			d.okButton.doClick();
		});
		String right = String.valueOf(SwingConstants.RIGHT);
		// the settings file as the next start reads it
		PropertiesFile file = new PropertiesFile(Res.get("MainPrefsFile"));
		assertEquals("36", file.getProperty("fontSize"));
		assertEquals("1", file.getProperty("fontStyle"));
		assertEquals(right, file.getProperty("fontAlignment"));
		assertEquals("true", file.getProperty("inflateCanvas"));

		// opened again it shows them; 12 points, not bold, left, Cancel
		Object[] shown = new Object[4];
		answering(preferences::doAction, w -> {
			PreferencesDialog d = (PreferencesDialog) w;
			shown[0] = d.sizeCombo.getSelectedItem();
			shown[1] = d.boldCheck.isSelected();
			shown[2] = d.rightRadio.isSelected();
			shown[3] = d.inflateCanvas.isSelected();
			d.sizeCombo.setSelectedItem("12");
			d.boldCheck.setSelected(false);
			d.leftRadio.doClick();
			d.cancelButton.doClick();
		});
		assertArrayEquals(new Object[] { "36", true, true, true }, shown);
		assertEquals("36", Prefs.getInstance().getProperty("fontSize"));
		assertEquals("1", Prefs.getInstance().getProperty("fontStyle"));
		assertEquals(right, Prefs.getInstance().getProperty("fontAlignment"));
	}

	@Test
	public void theVerticalRulerSizeFieldIsAsWideAsTheHorizontal() throws Exception {
		Builder.mainDialog = new Undo_PropertyEditTest.Main() {
			AppCommander commander = CheckForUpdatesTest.Commander.open(this, null);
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
