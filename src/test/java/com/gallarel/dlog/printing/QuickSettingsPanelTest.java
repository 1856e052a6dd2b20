/*
 * Each test sets the maximum output size through static ProjectDefines, builds a
 * QuickSettingsPanel whose preset list and visibility follow that size, and inspects its JList;
 * the @After puts the size back to 3300 x 2550 for later tests. Picking a preset writes typed
 * values into a NotificationMap, which the test watches for the quickSettingsChange announcement.
 */
package com.gallarel.dlog.printing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

import com.gallarel.util.ProjectDefines;

public class QuickSettingsPanelTest {

	@After
	public void restoreSize() {
		ProjectDefines.setMaxOutputSize(3300, 2550);
	}

	/**
	 * Depth first, in add order; returns the first JList or null when none is found.
	 */
	private static JList findList(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JList) return (JList) child;
			if (child instanceof Container) {
				JList l = findList((Container) child);
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void pickedPresetTurnsIntoTypedSettings() {
		// 1462 wide is taken as 1500: 5x3.5 inches
		ProjectDefines.setMaxOutputSize(1462, 1050);
		// The HashMap is wrapped so each change is announced to listeners.
		NotificationMap<String, Object> settings = new NotificationMap<String, Object>(new HashMap<String, Object>());
		final List<Object> announced = new ArrayList<Object>();
		// Only quickSettingsChange events are kept, by their new value.
		settings.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("quickSettingsChange")) announced.add(e.getNewValue());
		});
		QuickSettingsPanel panel = new QuickSettingsPanel(null, settings);
		assertTrue(panel.isVisible());
		JList list = findList(panel);
		assertEquals(3, list.getModel().getSize());

		String title = "5x3.5 Greeting Card - 4 Panels";
		list.setSelectedValue(title, false);

		assertEquals(Float.valueOf(5.0f), settings.get("imageWidth"));
		assertEquals(Float.valueOf(0.25f), settings.get("marginLeft"));
		assertEquals(Integer.valueOf(2), settings.get("imagesPerRow"));
		assertEquals(Integer.valueOf(4), settings.get("imagesPerPage"));
		assertEquals(Boolean.TRUE, settings.get("horizontalSpaceEnabled"));
		assertEquals(Boolean.FALSE, settings.get("isSpanning"));
		// assertArrayEquals compares the int array element by element.
		assertArrayEquals(new int[] { 4, 1, 2, 3 }, (int[]) settings.get("pageOrder"));
		assertEquals(java.util.Collections.singletonList(title), announced);
	}

	@Test
	public void swatchbookSizeListsSwatchbooksAndOddSizeHidesPanel() {
		ProjectDefines.setMaxOutputSize(1650, 975);
		JList list = findList(new QuickSettingsPanel(null, new NotificationMap<String, Object>(new HashMap<String, Object>())));
		assertEquals(3, list.getModel().getSize());
		for (int i = 0; i < 3; i++)
			assertTrue(((String) list.getModel().getElementAt(i)).startsWith("Swatchbook"));

		// A size matching no preset leaves the panel hidden.
		ProjectDefines.setMaxOutputSize(1234, 999);
		assertFalse(new QuickSettingsPanel(null, new NotificationMap<String, Object>(new HashMap<String, Object>())).isVisible());
	}

	@Test
	public void aCommaLocaleListsTheFractionalSizesPresets() {
		Locale locale = Locale.getDefault();
		// The default locale is process-wide, so finally restores it even when an assertion fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			// 5x3.5 inches, which a comma locale would write as 5x3,5
			ProjectDefines.setMaxOutputSize(1500, 1050);
			QuickSettingsPanel panel = new QuickSettingsPanel(null, new NotificationMap<String, Object>(new HashMap<String, Object>()));
			assertTrue(panel.isVisible());
			assertEquals(3, findList(panel).getModel().getSize());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
