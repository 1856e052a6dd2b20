/*
 * Draws a calendar page object entirely from its properties. draw either hands the whole boundary
 * to drawMonth or splits it into a grid of three columns and four rows, one month per cell.
 * drawMonth lays out an optional header row, an optional week day row and the week rows across
 * seven columns, and drawFitted shrinks each string to fit its cell. Fonts, colors and opacities
 * are read again on every draw, with fallbacks when a property is absent. init must run before
 * setSelected, because it sets the parent canvas that the selection handles are attached to.
 */
package com.gallarel.model;

import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.LogMessage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A calendar drawn on the page: one month ("calendarMonth", 0 = January, of "calendarYear"), or
 * the whole year as twelve small months when "yearCalendar" is set. The header, week day row,
 * grid lines and dates each have their own font, color and opacity properties.
 */
public class CalendarObject extends PageObject {

	public CalendarObject(ProjectComponent parentComponent) {
		super(parentComponent);
		// A new calendar shows the current month of the current year.
		Calendar now = Calendar.getInstance();
		setPropertyValueInt("calendarYear", now.get(Calendar.YEAR));
		setPropertyValueInt("calendarMonth", now.get(Calendar.MONTH));
		setPropertyValueBoolean("showMonth", true);
		setPropertyValueBoolean("showYear", true);
		setPropertyValueBoolean("showWeekDays", true);
		setPropertyValueBoolean("showGridLines", true);
		setPropertyValueBoolean("headerLines", true);
		setPropertyValueInt("headerSize", 1);
		setPropertyValueInt("outlineThickness", 1);
		setPropertyValueInt("outlineColor", Color.BLACK.getRGB());
		// Read later as percentages of the free space in a date cell, so 10 places each number
		// near the cell's top-left corner.
		setPropertyValueInt("xOffsetForDate", 10);
		setPropertyValueInt("yOffsetForDate", 10);
	}

	/** Makes this a calendar of the whole year. */
	public void setYearDefaults() {
		setPropertyValueBoolean("yearCalendar", true);
		setPropertyValueInt("calendarMonth", 0);
		setPropertyValueBoolean("showYear", true);
	}

	@Override
	public void init(JPanel canvas) throws Exception {
		parent = (ProjectCanvas) canvas;
		isInitialized = true;
	}

	private Font font(String nameKey, String sizeKey, String styleKey, int defaultSize) {
		String name = getPropertyValue(nameKey);
		int size = getPropertyValue(sizeKey) != null ? getPropertyValueInt(sizeKey) : defaultSize;
		return new Font(name != null ? name : "SansSerif", getPropertyValueInt(styleKey), size);
	}

	private Color color(String key) {
		// The true flag takes the alpha from the high byte of the stored int, so a stored color
		// can be translucent.
		return getPropertyValue(key) != null ? new Color(getPropertyValueInt(key), true) : Color.BLACK;
	}

	private float opacity(String key) {
		return getPropertyValue(key) != null ? (float) getPropertyValueDouble(key) : 1f;
	}

	private void setOpacity(Graphics2D g, float opacity) {
		// Clamped because AlphaComposite.getInstance rejects alpha values outside 0 to 1.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, opacity))));
	}

	/** Draws the string with its height scaled into the cell. */
	private void drawFitted(Graphics2D g, String text, Font font, Rectangle cell, float xFraction, float yFraction) {
		FontMetrics fm = g.getFontMetrics(font);
		// The scale is capped at 1, so text only ever shrinks. For example, a font 30 px high in a
		// 15-px row gives 0.5. The Math.max(1, ...) calls avoid dividing by zero on an empty
		// string.
		float scale = Math.min(1f, Math.min((float) cell.height / Math.max(1, fm.getHeight()),
				(float) cell.width / Math.max(1, fm.stringWidth(text))));
		Font fitted = font.deriveFont(font.getSize2D() * scale);
		fm = g.getFontMetrics(fitted);
		g.setFont(fitted);
		// A fraction of 0 puts the text at the left or top, 1 at the right or bottom, and 0.5
		// centres it.
		float x = cell.x + (cell.width - fm.stringWidth(text)) * xFraction;
		float y = cell.y + fm.getAscent() + (cell.height - fm.getHeight()) * yFraction;
		g.drawString(text, x, y);
	}

	/** Draws one month into the given area. */
	private void drawMonth(Graphics2D g, Rectangle area, int year, int month, boolean showMonthHeader) {
		DateFormatSymbols symbols = new DateFormatSymbols();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		// Gives the column of day 1, counted from the locale's first week day. With Monday first
		// (2) and a month starting on Sunday (1), the result is -1 and wraps to 6.
		int firstDay = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
		if (firstDay < 0)
			firstDay += 7;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rounds up to whole weeks. With firstDay 6 and 31 days, (6 + 31 + 6) / 7 gives 6 rows.
		int weeks = (firstDay + days + 6) / 7;

		boolean header = showMonthHeader && getPropertyValueInt("headerSize") > 0
				&& (getPropertyValueBoolean("showMonth") || getPropertyValueBoolean("showYear"));
		boolean weekDays = getPropertyValueBoolean("showWeekDays");
		int rows = weeks + (header ? 1 : 0) + (weekDays ? 1 : 0);
		// Integer division can leave a few unused pixels at the bottom of the area.
		int rowHeight = Math.max(1, area.height / Math.max(1, rows));
		int colWidth = Math.max(1, area.width / 7);
		int y = area.y;

		if (header) {
			StringBuilder text = new StringBuilder();
			if (getPropertyValueBoolean("showMonth"))
				text.append(symbols.getMonths()[month]);
			if (getPropertyValueBoolean("showYear"))
				text.append(text.length() > 0 ? " " : "").append(year);
			setOpacity(g, opacity("headerOpacity"));
			g.setColor(color("headerFontColor"));
			drawFitted(g, text.toString(), font("headerFontName", "headerFontSize", "headerFontStyle", 24),
					new Rectangle(area.x, y, colWidth * 7, rowHeight), 0.5f, 0.5f);
			y += rowHeight;
		}
		if (weekDays) {
			String[] names = symbols.getShortWeekdays();
			setOpacity(g, opacity("headerDaysOpacity"));
			g.setColor(color("headerDaysFontColor"));
			Font font = font("headerDaysFontName", "headerDaysFontSize", "headerDaysFontStyle", 12);
			for (int i = 0; i < 7; i++) {
				// Turns column i into a Calendar week day constant from 1 to 7. With Monday first,
				// i = 6 gives (1 + 6) % 7 + 1 = 1, which is Sunday. getShortWeekdays is indexed by
				// these constants.
				int day = (cal.getFirstDayOfWeek() - 1 + i) % 7 + 1;
				drawFitted(g, names[day], font, new Rectangle(area.x + i * colWidth, y, colWidth, rowHeight), 0.5f, 0.5f);
			}
			y += rowHeight;
		}

		if (getPropertyValueBoolean("showGridLines")) {
			setOpacity(g, opacity("imageopacity"));
			g.setColor(color("outlineColor"));
			g.setStroke(new BasicStroke(Math.max(1, getPropertyValueInt("outlineThickness"))));
			// With headerLines set, the grid also runs up through the header and week day rows.
			int top = getPropertyValueBoolean("headerLines") ? area.y : y;
			for (int i = 0; i <= 7; i++)
				g.drawLine(area.x + i * colWidth, top, area.x + i * colWidth, y + weeks * rowHeight);
			for (int row = top; row <= y + weeks * rowHeight; row += rowHeight)
				g.drawLine(area.x, row, area.x + 7 * colWidth, row);
		}

		if (!getPropertyValueBoolean("hideDates")) {
			setOpacity(g, opacity("calendarOpacity"));
			g.setColor(color("fontColor"));
			Font font = font("calendarFontName", "calendarFontSize", "calendarFontStyle", 12);
			float xFraction = getPropertyValueInt("xOffsetForDate") / 100f;
			float yFraction = getPropertyValueInt("yOffsetForDate") / 100f;
			// Keeps the numbers off the grid lines. For example, a 50-px column gives a 5-px inset
			// on each side.
			int inset = Math.max(1, colWidth / 10);
			for (int day = 1; day <= days; day++) {
				// The running cell index: cell % 7 is the column and cell / 7 is the week row
				// below the headers.
				int cell = firstDay + day - 1;
				Rectangle r = new Rectangle(area.x + (cell % 7) * colWidth + inset, y + (cell / 7) * rowHeight + inset,
						colWidth - 2 * inset, rowHeight - 2 * inset);
				drawFitted(g, Integer.toString(day), font, r, xFraction, yFraction);
			}
		}
	}

	@Override
	public void draw(Graphics graphics) {
		// Drawing goes through a copy, so the rotation, composite and stroke stay off the caller's
		// graphics. The selection is then painted on the original, unrotated graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Rectangle r = getBoundary();
		int rotation = getPropertyValueInt("rotation");
		if (rotation != 0)
			g.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation), r.x + r.width / 2, r.y + r.height / 2));
		int year = getPropertyValueInt("calendarYear");
		if (getPropertyValueBoolean("yearCalendar")) {
			// In year mode each month cell is shrunk by 4 px on every side, which leaves a gap
			// between months.
			int cellWidth = r.width / 3;
			int cellHeight = r.height / 4;
			for (int month = 0; month < 12; month++) {
				Rectangle cell = new Rectangle(r.x + (month % 3) * cellWidth + 4, r.y + (month / 3) * cellHeight + 4,
						cellWidth - 8, cellHeight - 8);
				drawMonth(g, cell, year, month, true);
			}
		} else {
			drawMonth(g, r, year, getPropertyValueInt("calendarMonth"), true);
		}
		g.dispose();
		if (!drawAsFinal && isSelected())
			selection.paint(graphics);
	}

	/**
	 * A selected calendar shows the handles it is moved and sized by; a locked one keeps its state.
	 */
	@Override
	public void setSelected(boolean state) {
		// A locked calendar, or a call that asks for the state it already has, changes nothing.
		// This also keeps a second selection from being built.
		if (isLocked() || isSelected() == state)
			return;
		super.setSelected(state);
		if (state && selection == null) {
			Rectangle r = getBoundary();
			selection = new RBSelection(parent, r);
			selection.addObserver(parent);
			selection.addAnchor(new Point(r.x, r.y), SwingConstants.NORTH_WEST);
			selection.addAnchor(new Point(r.x + r.width, r.y), SwingConstants.NORTH_EAST);
			selection.addAnchor(new Point(r.x + r.width, r.y + r.height), SwingConstants.SOUTH_EAST);
			selection.addAnchor(new Point(r.x, r.y + r.height), SwingConstants.SOUTH_WEST);
			selection.bRotateObject = false;
		} else if (!state && selection != null) {
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	}

	@Override
	public void drawForPrint(Graphics graphics) throws Exception {
		// Saves and restores the flag, so a print leaves the on-screen handle drawing as it was.
		boolean old = drawAsFinal;
		drawAsFinal = true;
		draw(graphics);
		drawAsFinal = old;
	}

	@Override
	public Element exportToXML(boolean asFinal) throws JDOMException {
		return exportToXML("calendar");
	}

	@Override
	public void setObjectRect(Rectangle rect) {
		setBoundary(rect);
	}

	@Override
	public void setRotation(int rotation) {
		setPropertyValueInt("rotation", rotation);
		// Called after the angle changes, so that getRotatedBounds, which validate uses, follows
		// the new rotation.
		resetRotatedBounds();
	}

	@Override
	public void clean() {
		if (selection != null) {
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
		isInitialized = false;
	}

	@Override
	public boolean validate(LogMessage msg) {
		validationCode = ErrorCodes.NOERROR;
		// Being off the page only adds an optional note, so a calendar always validates.
		if (ValidateProjectFile.checkBoundary(getRotatedBounds()))
			msg.appendOptional("Calendar: This object is partly or completely off the page.");
		return true;
	}
}
