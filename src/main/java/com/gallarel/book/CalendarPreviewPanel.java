/*
 * Builds a popup with a title row, a vertical page flipper over the pages of the selected
 * calendar, and a bottom row with two arrows and a close button. The flipper asks the overridden
 * loadPage for each image. That method reads each page's "pageimage" file from the project object
 * folder and falls back to a blank page for indices out of range or files that fail to load. The
 * arrow listener checks the flipper's top page index, which starts at -1, so turns stop at both
 * ends.
 */
package com.gallarel.book;

import com.gallarel.framework.Builder;
import com.gallarel.framework.LookAndFeelInterface;
import com.gallarel.framework.ui.PopupTitleLabel;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.fuse.ResourceInjector;

/**
 * The preview of a wall calendar: the pages of the selected calendar lie one above the other and
 * turn upward (see JBookVPanel), the arrows turning them one spread at a time.
 */
@SuppressWarnings("serial")
public class CalendarPreviewPanel extends BookPreviewPanel {

	protected JBookVPanel calendarPanel;

	/**
	 * Builds the popup in place of the book layout; BookPreviewPanel's constructor calls it.
	 */
	@Override
	protected void createPanel() {
		// Runs before the popup fields are read below, so the values the injector fills are in
		// place.
		ResourceInjector.get().inject(this);
		setSize(0, 0);
		// Corners rounder than 5 pixels need a see-through panel so the area outside the rounding
		// does not paint.
		if (popupRoundness > 5) {
			setOpaque(false);
		}
		LookAndFeelInterface laf = Builder.mainDialog.getLookAndFeel();
		setBackgroundPainter(laf.getPopupPanelPainter(popupRounded, popupRoundness, popupBackground, popupBorderColor,
				popupBorderWidth));

		PopupTitleLabel titleLabel = new PopupTitleLabel(Res.get("BookPreviewTitle"));
		titleLabel.setTextColor(popupTitleTextColor);
		titleLabel.setTextHighlight(popupTitleTextHighlight);
		titleLabel.setFont(popupTitleFont);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 20, 0, 0));
		add(titleLabel, BorderLayout.NORTH);

		ProjectComponent itemPC = Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
		// With a page selected, the preview shows its calendar.
		if (itemPC instanceof Page)
			itemPC = itemPC.getParent();
		// Final so the anonymous loadPage below can read the list; pageCount counts every child of
		// the calendar.
		final List<ProjectComponent> pages = itemPC.getSubComponents();
		final String src = ProjectUtils.getCurrentProject(itemPC).projUtils.getProjectObjectFolder();
		pageCount = pages.size();

		// Two pages stacked in the preview height, each at the project's aspect ratio.
		int pageHeight = (pHeight - 20) / 2;
		// For example, pHeight 500 gives (500 - 20) / 2 = 240, and an aspect ratio of 1.5 gives a
		// width of 360.
		int pageWidth = (int) (pageHeight * ProjectDefines.getAspectRatio());
		calendarPanel = new JBookVPanel() {
			@Override
			protected final Image loadPage(final int index) {
				// Indices such as -1 or pages.size() get a blank page rather than an index error.
				if (index < 0 || index >= pages.size())
					return getBlankPage(index);
				String fileName = pages.get(index).getPropertyValue("pageimage");
				try {
					return ImageToolKit.loadImage(src + File.separator + fileName, 2, false);
				} catch (Exception e) {
					// The error is reported and a blank page is shown in its place, so the preview
					// keeps working.
					ErrorHandler.handleError(e);
					return getBlankPage(index);
				}
			}
		};
		// Passes pageCount - 1, so a calendar with 13 pages gives 12.
		calendarPanel.setPages(src, "", "png", pageCount - 1, pageWidth, pageHeight);
		// The left margin centres the page: pWidth 600 and pageWidth 360 give 120. Math.max keeps
		// it at 0 when the page is wider than the popup.
		calendarPanel.setMargins(10, Math.max(0, (pWidth - pageWidth) / 2));
		calendarPanel.setOpaque(false);
		// A fully clear colour, together with setOpaque(false), lets the popup's painted
		// background show behind the pages.
		calendarPanel.setBackground(new java.awt.Color(0, 0, 0, 0));
		// -1 means no page has been turned yet, which the arrow checks below depend on.
		calendarPanel.setTopPageIndex(-1);
		add(calendarPanel, BorderLayout.CENTER);

		// Stored in the inherited openButton field but labelled Close; a press runs
		// handleSelection.
		openButton = laf.createButton(Res.get("Close"));
		openButton.setMaximumSize(openButton.getPreferredSize());
		openButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				handleSelection();
			}
		});

		// Up goes back and down goes forward on this vertical flipper, which matches the listener
		// below.
		leftArrow = new JLabel(new ImageIcon(this.getClass().getResource("/images/dlg/uparrow32.png")));
		rightArrow = new JLabel(new ImageIcon(this.getClass().getResource("/images/dlg/downarrow32.png")));
		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		// A strut as wide as the button balances it on the left, so the arrows sit in the centre.
		box.add(Box.createHorizontalStrut(openButton.getPreferredSize().width));
		box.add(Box.createHorizontalGlue());
		box.add(leftArrow);
		box.add(Box.createHorizontalStrut(6));
		box.add(rightArrow);
		box.add(Box.createHorizontalGlue());
		box.add(openButton);
		add(box, BorderLayout.SOUTH);

		MouseAdapter listener = new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent evt) {
				// Forward only before the last page; back only while a page is up.
				if (evt.getSource() == rightArrow) {
					// With 13 pages, forward works while the top index is 11 or less, so the last
					// turn reaches 12.
					if (calendarPanel.getTopPageIndex() < pageCount - 1)
						calendarPanel.nextPage();
				} else if (evt.getSource() == leftArrow) {
					if (calendarPanel.getTopPageIndex() >= 0)
						calendarPanel.previousPage();
				}
			}
		};
		leftArrow.addMouseListener(listener);
		rightArrow.addMouseListener(listener);
	}
}
