package com.gallarel.dlog.themes;

import static org.junit.Assert.*;

import com.gallarel.model.ProjectUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The theme list that the theme wizard shows, read from the Components folder that ships with
 * the program (the working folder is the checkout, as for the README's start).
 */
public class ThemePanelTest {

	@Test
	public void shippedThemesListABookACalendarAndACard() throws Exception {
		ThemePanel panel = new ThemePanel();
		panel.buildThemeTree(null);
		Set<String> types = new HashSet<String>();
		for (int row = 0; row < panel.getThemeCount(); row++) {
			File theme = (File) ThemePanel.themeTableModel.getValueAt(row, 5);
			Map<String, Object> data = ProjectUtils.getProjectData(new File(theme, theme.getName() + ".st1"),
					Arrays.asList("projectType", "projectSize"));
			types.add((String) data.get("projectType"));
			assertTrue(Integer.parseInt((String) data.get("maxOutputWidth")) > 0);
		}
		assertTrue(types.containsAll(Arrays.asList("BOOK", "CALENDAR", "CARD")));
	}

	@Test
	public void thePortraitCardThemeHasAPortraitShape() {
		ThemePanel panel = new ThemePanel();
		panel.buildThemeTree(null);
		Map<Object, Integer> shapes = new HashMap<Object, Integer>();
		for (int row = 0; row < panel.getThemeCount(); row++)
			shapes.put(ThemePanel.themeTableModel.getValueAt(row, 0), panel.getOrientation(row));
		// Themes/Portrait/Card and Themes/Landscape/Book
		assertEquals(Integer.valueOf(2), shapes.get("Card"));
		assertEquals(Integer.valueOf(0), shapes.get("Book"));
	}
}
