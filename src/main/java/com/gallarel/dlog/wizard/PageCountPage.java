/*
 * Shows the page-count step of an export wizard: a wrapping header above a PageSelector, with
 * validation rules that depend on the product type chosen at construction. The constructor reads
 * the per-product limits from Messages once and keeps them in fields. validateContents then
 * compares the selector's current page count against those limits and returns a localized error
 * text, or null when the count passes. An optional page range is applied to the selector only
 * after it announces that its page list is complete.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.dlog.PageSelector;
import com.gallarel.gui.controls.ButtonHolder;
import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXLabel;

@SuppressWarnings("serial")
public class PageCountPage extends StyledWizardPage
{
	private PageSelector pageSelector;
	private ExportType productType;
	private JXLabel header;
	/**
	 * Each limit field stays false or 0 when its Messages key yields null; the calendar bounds are
	 * only consulted when calendarHasLimit is true.
	 */
	private boolean photobookHasLimit;
	private int photobookUpperLimit;
	private boolean calendarHasLimit;
	private int calendarUpperLimit;
	private int calendarLowerLimit;

	public PageCountPage()
	{
		// Without an explicit product type, the calendar rules apply.
		this(ExportType.CALENDAR);
	}

	public PageCountPage(ExportType aProductType)
	{
		setPanelColor(Color.WHITE);
		String s = Messages.getString("Photobook.hasLimit");
		if (s != null)
			photobookHasLimit = Boolean.parseBoolean(s);
		s = Messages.getString("Photobook.UpperLimit");
		// parseInt throws NumberFormatException on a non-numeric value, and that exception
		// propagates out of the constructor.
		if (s != null)
			photobookUpperLimit = Integer.parseInt(s);
		s = Messages.getString("Calendar.hasLimit");
		if (s != null)
			calendarHasLimit = Boolean.parseBoolean(s);
		s = Messages.getString("Calendar.UpperLimit");
		if (s != null)
			calendarUpperLimit = Integer.parseInt(s);
		s = Messages.getString("Calendar.LowerLimit");
		if (s != null)
			calendarLowerLimit = Integer.parseInt(s);

		setLayout(new GridBagLayout());
		this.productType = aProductType;

		ButtonHolder holder = new ButtonHolder(new JButton());

		JPanel panel = new JPanel(new BorderLayout());
		this.header = new JXLabel(Messages.getString("dialog.export.header.pages"));
		header.setFont(headerFont);
		header.setForegroundPainter(null);
		header.setLineWrap(true);
		header.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10)); // top l b r
		panel.add(this.header, BorderLayout.NORTH);

		this.pageSelector = new PageSelector(holder);
		panel.add(pageSelector, BorderLayout.CENTER);

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(panel, gridBagConstraints);
	}

	/**
	 * Ticks the pages of the given range (e.g. "1-3,5") once the page list is built.
	 */
	public PageCountPage(ExportType aProductType, final String pageRange)
	{
		this(aProductType);
		// The listener is never removed, so the range is re-applied each time the selector fires
		// this property.
		this.pageSelector.addPropertyChangeListener(PageSelector.LIST_COMPLETE_PROPERTY, new java.beans.PropertyChangeListener()
		{
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{
				pageSelector.setPageRange(pageRange);
			}
		});
	}

	@Override
	protected final String validateContents(Component component, Object event)
	{
		int pageCount = this.pageSelector.getPageCount();
		if (this.productType == ExportType.PHOTOBOOK)
		{
			if (this.photobookHasLimit)
			{
				// Example with an upper limit of 100: 120 pages gets the max text formatted with
				// 100, 0 pages gets the plain book text, and 1 to 100 fall through to null.
				if (pageCount <= 0 || pageCount > this.photobookUpperLimit)
				{
					if (pageCount > this.photobookUpperLimit)
						return UiUtils.formatResource("dialog.export.pages.book.max", this.photobookUpperLimit);
					return Messages.getString("dialog.export.pages.book");
				}
			}
			else
			{
				if (pageCount <= 0)
				{
					return Messages.getString("dialog.export.pages.book");
				}
			}

		}
		else if (this.productType == ExportType.JPEG)
		{
			// For JPEG, trading card and print service exports, only a count of exactly zero is
			// rejected.
			if (pageCount == 0)
			{
				return Messages.getString("dialog.export.pages.jpeg");
			}
		}
		else if (this.productType == ExportType.CALENDAR)
		{
			if (this.calendarHasLimit)
			{
				// Example with bounds 12 to 13: 5 pages is positive and below the lower bound, so
				// it gets the max text formatted with the upper bound 13; 0 pages gets the plain
				// calendar text; 12 or 13 pass.
				if (pageCount < this.calendarLowerLimit || pageCount > this.calendarUpperLimit)
				{
					if (pageCount > 0 && (pageCount < this.calendarLowerLimit || pageCount > this.calendarUpperLimit))
					{
						return UiUtils.formatResource("dialog.export.pages.calendar.max", this.calendarUpperLimit);
					}
					else
					{
						return Messages.getString("dialog.export.pages.calendar");
					}
				}
			}
			else
			{
				if (pageCount <= 0)
				{
					return Messages.getString("dialog.export.pages.calendar");
				}
			}

		}
		else if (this.productType == ExportType.GREETINGCARD)
		{
			// The greeting card limit of 3 is fixed in code rather than read from Messages.
			if (pageCount <= 0 || pageCount > 3)
			{
				if (pageCount > 3)
				{
					return Messages.getString("dialog.export.pages.card.max");
				}
				return Messages.getString("dialog.export.pages.card");
			}
		}
		else if (this.productType == ExportType.TRADINGCARD)
		{
			if (pageCount == 0)
			{
				return Messages.getString("dialog.export.pages.tradingcard");
			}
		}
		else if (this.productType == ExportType.PRINTSERVICE)
		{
			if (pageCount == 0)
				return Messages.getString("dialog.export.pages.printservice");
		}
		return null;
	}

	public static String getDescription()
	{
		return Messages.getString("dialog.export.title.pages");
	}
}
