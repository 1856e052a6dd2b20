package com.gallarel.model;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** The month grid a calendar object draws: each date in its weekday column and week row. */
public class CalendarObjectTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Draws the month's dates alone into a 7 x weeks grid of 100-pixel cells; which cells got ink. */
	private static boolean[] inkedCells(int year, int month, int weeks) {
		CalendarObject calendar = new CalendarObject(null);
		calendar.setPropertyValueInt("calendarYear", year);
		calendar.setPropertyValueInt("calendarMonth", month);
		calendar.setPropertyValueBoolean("showMonth", false);
		calendar.setPropertyValueBoolean("showYear", false);
		calendar.setPropertyValueBoolean("showWeekDays", false);
		calendar.setPropertyValueBoolean("showGridLines", false);
		calendar.setObjectRect(new Rectangle(0, 0, 700, weeks * 100));
		BufferedImage image = new BufferedImage(700, weeks * 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 700, weeks * 100);
		calendar.draw(g);
		g.dispose();
		boolean[] inked = new boolean[7 * weeks];
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFF) < 128)
					inked[(y / 100) * 7 + x / 100] = true;
		return inked;
	}

	private static void assertDatesFrom(int firstCell, int days, boolean[] inked) {
		for (int cell = 0; cell < inked.length; cell++)
			assertEquals("cell " + cell, cell >= firstCell && cell < firstCell + days, inked[cell]);
	}

	@Test
	public void datesLandInTheirWeekdayColumns() {
		Locale.setDefault(Locale.US);	// weeks start on Sunday
		// 1 September 2021 was a Wednesday: 30 days over 5 weeks, from column 3
		assertDatesFrom(3, 30, inkedCells(2021, 8, 5));
		// February 2015 starts on a Sunday and fills exactly 4 weeks
		assertDatesFrom(0, 28, inkedCells(2015, 1, 4));

		Locale.setDefault(Locale.GERMANY);	// weeks start on Monday
		// 1 August 2021 was a Sunday: the last column, 31 days over 6 weeks
		assertDatesFrom(6, 31, inkedCells(2021, 7, 6));
		assertDatesFrom(2, 30, inkedCells(2021, 8, 5));
	}
}
