/*
 * Wizard page that shows the selected pages as a two-page book spread in a JBookPanel, with a
 * thumbnail strip below it, arrow labels for paging and a checkbox that shades the bleed area.
 * buildPageList reads "Page:N" flags from the wizard settings map and fills two parallel
 * sequences: pageListModel holds the strip's rows and pageEntries holds larger images for the
 * book. Outside journal mode, list row i and book page i are the same page. The book fetches each
 * page through its loadPage override, which refreshes the page-name labels and, when the checkbox
 * is on, passes the image through drawPageWithCrop. loadOptions must run before layout, because
 * the journal, round-cover and split-page modes it sets change the sizes, page building, cropping
 * and validation.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.JBookPanel;
import com.gallarel.framework.Builder;
import com.gallarel.framework.PageTable;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Implements ActionListener for the bleed checkbox and ListSelectionListener for the thumbnail
 * strip; the constructor registers this instance for both.
 */
public class BookPreview extends SRWizardPage implements ActionListener, ListSelectionListener {

	private JBookPanel bookPanel;
	private JList pageList;
	/**
	 * Rows of the thumbnail strip; its size is what validateContents counts.
	 */
	private DefaultListModel pageListModel;
	private JScrollPane pageScrollPane;
	
	private JLabel leftPageLabel = new JLabel();
	private JLabel rightPageLabel = new JLabel();
	private JLabel leftArrowLabel;
	private JLabel rightArrowLabel;
	
	/**
	 * A page shown in the book preview.
	 */
	final class PageEntry {
		private ImageIcon	icon;
		
		public PageEntry(String name, ImageIcon icon2) {
			icon = icon2;
		}
		
	};

	/**
	 * Images indexed by book page number; loadPage, the arrow navigation and the labels all treat
	 * index 0 as the front cover and the last index as the back cover.
	 */
	private ArrayList<PageEntry> pageEntries = new ArrayList<PageEntry> ();

	/**
	 * Built lazily on first request and then reused, so size arguments after the first call have
	 * no effect.
	 */
	private BufferedImage endsheetImage;
	private BufferedImage fillsheetImage;
	private ImageIcon emptyPageIcon;
	
	private JCheckBox	showBleedCheckBox;

	/**
	 * Size in pixels of the whole open spread; a single page is pWidth/2 by pHeight.
	 */
	protected int 		pWidth;
	protected int 		pHeight;
	
	/**
	 * Page-count limits for validateContents; the bounds are set only when loadOptions matches one
	 * of its print sizes.
	 */
	protected boolean	bookHasLimits;
	protected int		bookLowLimit;
	protected int		bookTopLimit;

	/**
	 * At most one of these modes is turned on by loadOptions, chosen by the maximum print size.
	 */
	private boolean		journalMode = false;
	private boolean		roundCoverMode = false;
	private boolean		splitPageMode = false;
	
	private static Logger logger = Logger.getLogger(PageTable.class);
	
	/** Create the book preview wizard page.
	 * 
	 */
	public BookPreview() {
		super(true, true);
		
		// Any exception while building the layout goes to ErrorHandler, so the page object is
		// still created, possibly only partly laid out.
		try {
			setWizardPageBackgroundColor(Color.WHITE);
			loadOptions();
			final BookPreview	preview = this;

			// With a null layout, each child gets fixed bounds through setBounds.
			preview.setLayout(null);
			
			preview.setPreferredSize(new Dimension(500, 400));

			//
			// Book Preview
			//
			JXLabel l;
			l = Utility.getWrappedLabel(Res.get("dialog.share.pages.message"), -1);
			l.setFont(preview.headerFont);
			l.setBounds(15, 0, 550, 55);
			l.setVerticalAlignment(JXLabel.TOP);
			final Project		currentProject;
			// Pages come from the section selected in the main project tree; if a single page is
			// selected, its parent section is used.
			ProjectComponent	node = Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
			if (node instanceof Page) {
				node = node.getParent();
			}
			currentProject = ProjectUtils.getCurrentProject(node);
			final String		objectDir = currentProject.projUtils.getProjectObjectFolder();
			
			// Split pages are halves of a wide spread, so each displayed half is treated as
			// square; other modes take the project's aspect ratio.
			double aspectRatio = 1;
			if (!splitPageMode) {
				aspectRatio = ProjectDefines.getAspectRatio();
			}
			// Height is half the 545 pixel width divided by the aspect ratio, capped at 220 with
			// the width recomputed to keep the ratio. In split mode with ratio 1: 545/2 = 272,
			// capped to 220, giving pWidth 440.
			pWidth = 545;
			pHeight = (int) ((double) (pWidth / 2) / aspectRatio);
			if (pHeight > 220) {
				pHeight = 220;
				pWidth = (int)((double) pHeight * aspectRatio * 2);
			}
			bookPanel = new JBookPanel() {
				@Override
				protected final Image loadPage(int pageIndex) {
					// Returns no image when the panel's pageLocation is null or the index is
					// negative.
					if (pageLocation == null || pageIndex < 0 || pageIndex > preview.pageEntries.size()) {
						return null;
					}
					// Labels are refreshed on every page load, so they follow whatever spread the
					// book is showing.
					preview.updateCurrentPageName();
					// A null icon falls back to the panel's blank page.
					if ((preview.pageEntries.get(pageIndex)).icon == null) {
						return getBlankPage(pageIndex);
					}

					Image pageImage = (preview.pageEntries.get(pageIndex)).icon.getImage();
					// The checkbox is read at load time; if cropping yields null, the plain image
					// is shown instead.
					if (preview.showBleedCheckBox.isSelected()) {
						Image clippedImage = preview.drawPageWithCrop(pageImage, pageIndex);
						if (clippedImage != null) {
							pageImage = clippedImage;
						}
					} 
					return pageImage;
				}
			};
			// The project object folder is the page location, and each page is half the spread
			// wide.
			bookPanel.setPages(objectDir, "", "png", 0, pWidth/2, pHeight); //$NON-NLS-1$ //$NON-NLS-2$
			bookPanel.setMargins(10, 1);
			bookPanel.setOpaque(false);
			
			// A left index of -1 opens the book closed, with entry 0 (the front cover) alone on
			// the right, which is the case updateCurrentPageName labels "Cover".
			bookPanel.setLeftPageIndex(-1);
			
			bookPanel.setBackground(new Color(0, 0, 0, 0));
			
			// create the endsheet image up front
			getEndsheetPage(pWidth/2, pHeight);
			
			// Centres the panel horizontally in 580 pixels, with 20 extra pixels of width and
			// height; with pWidth 440 it starts at x 70.
			bookPanel.setBounds((580 - pWidth) / 2, 60, pWidth+20, pHeight+20);
			ImageIcon imageIcon;
			imageIcon = new ImageIcon(this.getClass().getResource("/images/dlg/leftarrow32.png")); //$NON-NLS-1$
			leftArrowLabel = new JLabel(imageIcon);
			imageIcon = new ImageIcon(this.getClass().getResource("/images/dlg/rightarrow32.png")); //$NON-NLS-1$
			rightArrowLabel = new JLabel(imageIcon);
			// Both arrows take the right arrow's size and sit on either side of x 290, with a 6
			// pixel gap between them.
			leftArrowLabel.setBounds(287 - imageIcon.getIconWidth(), 292, imageIcon.getIconWidth(), imageIcon.getIconHeight());
			rightArrowLabel.setBounds(293, 292, imageIcon.getIconWidth(), imageIcon.getIconHeight());
			leftPageLabel.setHorizontalAlignment(JLabel.CENTER);
			// The left label runs from the book's left edge over half the book width minus one
			// arrow width; the right label copies that width and starts just past the right arrow.
			leftPageLabel.setBounds(bookPanel.getX(), 292, bookPanel.getWidth()/2 - leftArrowLabel.getWidth(), 18);
			rightPageLabel.setHorizontalAlignment(JLabel.CENTER);
			rightPageLabel.setBounds(rightArrowLabel.getX() + rightArrowLabel.getWidth() + 1, 292, leftPageLabel.getWidth(), 18);

			// init the page list
			pageListModel = new DefaultListModel();
			
			int cellWidth = PageTable.PageCellWidth;
			// Split mode lists half-page thumbnails, so cells are half as wide.
			if (splitPageMode) {
				cellWidth /= 2;
			}
			pageList = new JList(pageListModel);
			pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			pageList.setFixedCellWidth(cellWidth);
			pageList.setFixedCellHeight(PageTable.PageCellHeight);
			pageList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			pageList.setVisibleRowCount(1);
			pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			pageList.setBackground(UIManager.getColor("control"));
			pageList.setSelectionBackground(new Color(67,137,212));
			pageList.setFocusable(false);
			pageList.setRequestFocusEnabled(false);

			((DefaultListCellRenderer)pageList.getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			((DefaultListCellRenderer)pageList.getCellRenderer()).setVerticalAlignment(SwingConstants.CENTER);
			 
			pageScrollPane = new JScrollPane(pageList);
			pageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			pageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			pageScrollPane.setBounds(18, 326, 540, 71);

			//
			// Check box for viewing the margins
			//
			showBleedCheckBox = new JCheckBox("Show Bleed Area");
			showBleedCheckBox.setBounds(18, 400, 140, 36);
			showBleedCheckBox.setFocusable(false);
			showBleedCheckBox.addActionListener(preview);

			// Add the components to the panel
			preview.add(l);
			preview.add(bookPanel);
			preview.add(leftPageLabel);
			preview.add(leftArrowLabel);
			preview.add(rightArrowLabel);
			preview.add(rightPageLabel);
			// Journal mode lists only two text rows, so the thumbnail strip is left off the page.
			if (!journalMode) {
				preview.add(pageScrollPane);
			}
			preview.add(showBleedCheckBox);
			
			pageList.addListSelectionListener(preview);

			MouseAdapter navListener;
			navListener = new MouseAdapter() {
				@Override
				public final void mouseClicked(MouseEvent event) {
					if (event.getSource() == rightArrowLabel) {
						// Turns forward only while the left index is below the last entry, so the
						// book cannot turn past the back cover.
						if (bookPanel.getLeftPageIndex() < pageEntries.size() - 1) {
							bookPanel.nextPage();
							return;
						}
					}
					if (event.getSource() == leftArrowLabel) {
						// Turns back only while the left index is at least 0; -1 is the closed
						// book showing the front cover.
						if (bookPanel.getLeftPageIndex() >= 0) {
							bookPanel.previousPage();
						}
					}
				}
			};
			leftArrowLabel.addMouseListener(navListener);
			rightArrowLabel.addMouseListener(navListener);
			
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}

		// The list is built after construction returns, as a later event-thread task, when the
		// book panel already has the bounds that getNicePageImage uses for scaling.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				buildPageList();
			}});
	}
	
	/**
	 * 
	 * Get the various mode options for the book (journal, round cover, split)
	 */
	protected void loadOptions() {
		//
		// Special modes from ProjectDefines
		//
		bookHasLimits = true;
		// Modes are chosen by exact matches on the maximum print size; any other size leaves all
		// three modes off and both limits at 0.
		Dimension windowMaxSize = ProjectDefines.getMaxPrintSize();
		if (windowMaxSize.width == 1875 && windowMaxSize.height == 2475) {
			// Journal limits of 2 and 2 match the two text rows that buildJournalPages puts in the
			// list.
			journalMode = true;
			bookTopLimit = 2;
			bookLowLimit = 2;
		} else if (windowMaxSize.width == 1650 && windowMaxSize.height == 975) {
			roundCoverMode = true;
			bookTopLimit = 26;
			bookLowLimit = 26;
		} else if (windowMaxSize.width == 4725 && windowMaxSize.height == 2400) {
			splitPageMode = true;
			bookTopLimit = 17;
			bookLowLimit = 17;
		}
	}
	
	/** 
	 * Get called when making the wizard page visible.
	 */
	@Override
	protected void renderingPage() {
		super.renderingPage();
		
		logger.debug("renderingPage page list"); //$NON-NLS-1$
		// Rebuilt each time the page is shown, so selections changed on earlier wizard steps are
		// picked up.
		buildPageList();
		bookPanel.repaint();
	}
	
	public void buildPageList() {
		// Use the wizard's settings map
		buildPageList(getWizardDataMap());
	}
	
	/** 
	 * Build the list of selected pages.
	 * 
	 * @param itemMap the wizard settings holding the page selections
	 */
	public void buildPageList(Map itemMap) {
		logger.debug(itemMap);
	
		// Both sequences are cleared together to keep list rows and book pages in step.
		pageListModel.removeAllElements();
		pageEntries.clear();
		
		if (journalMode) {
			buildJournalPages();
			return;
		}
		
		// The first page is 1 not zero 
		int index = 0;
		ImageIcon pageIcon;
		// Keys run Page:1, Page:2 and so on while index is zero-based, so key Page:(index+1)
		// describes page index. The loop ends at the first missing key, so pages after a gap in
		// the numbering are not reached.
		Object objectItem = itemMap.get("Page:" + 1); //$NON-NLS-1$

		while (objectItem != null) {
			// Only values equal to Boolean.TRUE add a page; other values are skipped but the scan
			// continues.
			if (objectItem.equals(Boolean.TRUE)) {
				pageIcon = getPageImage(index);
				if (pageIcon != null) {
					if (splitPageMode) {
						BufferedImage bufferImage;
						ImageIcon	splitPage;
						
						// Are we the first page?
						if (index != 0) {
							// Each spread is cut into its left (1) and right (2) halves. For index
							// 0, only the right half goes in here; its left half is appended after
							// the loop as the back cover.
							bufferImage = grabCellHalf(pageIcon.getImage(), 1);
							splitPage = new ImageIcon(bufferImage);
							pageListModel.addElement(splitPage);
						}
						bufferImage = grabCellHalf(pageIcon.getImage(), 2);
						splitPage = new ImageIcon(bufferImage);
						pageListModel.addElement(splitPage);
						
						/* Now grab the pages for the preview image */
						pageIcon = getNicePageImage(index);
						// Are we the first page?
						if (index != 0) {
							bufferImage = grabPageHalf(pageIcon.getImage(), 1);
							splitPage = new ImageIcon(bufferImage);
							pageEntries.add(new PageEntry( ("Page:" + index), splitPage)); //$NON-NLS-1$
						}
						bufferImage = grabPageHalf(pageIcon.getImage(), 2);
						splitPage = new ImageIcon(bufferImage);
						pageEntries.add(new PageEntry( ("Page:" + (index+1)), splitPage)); //$NON-NLS-1$
						
					} else {
						// The description holds the zero-based page index.
						pageIcon.setDescription(index+""); //$NON-NLS-1$
						pageListModel.addElement(pageIcon);
						
						// The strip gets the page-table thumbnail, while the book gets a larger
						// image scaled to the book panel.
						pageIcon = getNicePageImage(index);
						pageEntries.add(new PageEntry( ("Page:" + (index+1)), pageIcon)); //$NON-NLS-1$
					}
				}
			}
			index++;
			objectItem = itemMap.get("Page:" + (index+1)); //$NON-NLS-1$
		}
		/* Special case the front and back cover */
		if (splitPageMode) {
			// This branch adds the back cover half only when the Page:1 value is TRUE.
			objectItem = itemMap.get("Page:1"); //$NON-NLS-1$
			// Example with pages 0 to 2 selected: the entries are the right half of 0, the left
			// and right halves of 1 and of 2, then the left half of 0, six in all, in the same
			// order as the list rows.
			pageIcon = getPageImage(0);
			if (Boolean.TRUE.equals(objectItem) && pageIcon != null) {
				BufferedImage bufferImage;
				ImageIcon	splitPage;
				bufferImage = grabCellHalf(pageIcon.getImage(), 1);
				splitPage = new ImageIcon(bufferImage);
				pageListModel.addElement(splitPage);

				pageIcon = getNicePageImage(0);
				bufferImage = grabPageHalf(pageIcon.getImage(), 1);
				splitPage = new ImageIcon(bufferImage);
				pageEntries.add(new PageEntry("Page:0", splitPage)); //$NON-NLS-1$
			}
		}

		// The panel gets the index of the last entry, not the count; an empty build passes -1.
		bookPanel.setNumberOfPages(pageEntries.size()-1);
		bookPanel.setLeftPageIndex(-1);
	}
	
	/**
	 * Journal books always have six entries: front cover, endsheet, two fillsheets, endsheet and
	 * back cover.
	 */
	public void buildJournalPages() {
		int firstPage = -1;
		int lastPage = -1;
		
		Map itemMap = getWizardDataMap();
		int index = 1;
		Object objectItem = itemMap.get("Page:" + 1); //$NON-NLS-1$

		// Scans until two selected pages are found; index is the key number, so index-1 is the
		// page index. On the second hit, the earlier page moves to lastPage. Example: with Page:2
		// and Page:5 set, lastPage is 1 and firstPage is 4.
		while (objectItem != null && lastPage < 0) {
			if (objectItem.equals(Boolean.TRUE)) {
				if (firstPage < 0) {
					firstPage = index - 1;
				} else {
					lastPage = firstPage;
					firstPage = index - 1;
				}
			}
			index++;
			objectItem = itemMap.get("Page:" + index); //$NON-NLS-1$
		}
		// With no selected page, nothing is added and the panel receives -1.
		if (firstPage >= 0) {
			// The list gets two text rows, which validateContents counts against the journal
			// limits of 2.
			pageListModel.addElement("Front Cover");
			pageListModel.addElement("Back Cover");

			//
			// Front cover
			//
			pageEntries.add(new PageEntry("Page:0", getNicePageImage(firstPage))); //$NON-NLS-1$

			//
			// Endsheet 1
			//
			pageEntries.add(new PageEntry("Page:1", new ImageIcon(getEndsheetPage(pWidth/2, pHeight)))); //$NON-NLS-1$

			// Fillsheet 1
			pageEntries.add(new PageEntry("Page:2", new ImageIcon(getFillsheetPage()))); //$NON-NLS-1$

			//
			// Fillsheet 2
			//
			pageEntries.add(new PageEntry("Page:3", new ImageIcon(getFillsheetPage()))); //$NON-NLS-1$

			//
			// Endsheet 2
			//
			pageEntries.add(new PageEntry("Page:4", new ImageIcon(getEndsheetPage(pWidth/2, pHeight)))); //$NON-NLS-1$

			// With only one page selected, the back cover is a blank bordered placeholder.
			if (lastPage < 0) {
				pageEntries.add(new PageEntry("Page:5", getEmptyPageImage())); //$NON-NLS-1$
			} else {
				pageEntries.add(new PageEntry("Page:5", getNicePageImage(lastPage))); //$NON-NLS-1$
			}
		}
		bookPanel.setNumberOfPages(pageEntries.size()-1);
		bookPanel.setLeftPageIndex(-1);		
	}
	
	/**
	 * Draws a white page with "End sheet" centred on the first call and returns that same image
	 * afterwards. Width and height matter only the first time, which is why the constructor calls
	 * this with the page size.
	 */
	protected BufferedImage getEndsheetPage(int width, int height) {
		if (endsheetImage == null) {
			endsheetImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = endsheetImage.getGraphics();

			// Set white background
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, endsheetImage.getWidth(), endsheetImage.getHeight());

			g.setColor(Color.DARK_GRAY);
			// x centres the string by its measured width; y is the vertical midpoint, used as the
			// text baseline.
			g.drawString("End sheet", (width - g.getFontMetrics().stringWidth("End sheet"))/2, height/2); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return endsheetImage;
	}
	
	/** 
	 * Draw the lined fill sheet image, created once and reused.
	 * @return - The fill sheet image
	 */
	protected BufferedImage getFillsheetPage() {
		if (fillsheetImage == null) {			
			fillsheetImage = new BufferedImage(pWidth/2, pHeight, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = fillsheetImage.getGraphics();

			// Set white background
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, fillsheetImage.getWidth(), fillsheetImage.getHeight());
			
			g.setColor(new Color(0x817b81)); // gray line color
			// Draw the lines
			int i = 0;
			// Draws 22 gray rules, 20 pixels apart starting at y 40, each inset 20 pixels from
			// both sides.
			for (i = 0; i < 22; i++) {
				g.drawLine(20,									// start X
						   40 + (i * 20),						// start Y
						   fillsheetImage.getWidth() - 20,		// end X
						   40 + (i * 20));						// end Y
			}
		}
		
		return fillsheetImage;
	}
	
	/**
	 * Returns the thumbnail at pageIndex from the main dialog's page table list, or null when
	 * there is no main dialog or the cell is not an ImageIcon; the second case is logged.
	 */
	public ImageIcon getPageImage(int pageIndex) {
		JList		pageTableList = null;
		Object		cell;
		ImageIcon	icon = null;
		
		if (Builder.mainDialog != null) {
			pageTableList = Builder.mainDialog.getPageTable().getJList();
		}
		if (pageTableList != null) {
			cell= pageTableList.getModel().getElementAt(pageIndex);
			if (cell instanceof ImageIcon) {
				icon = (ImageIcon) cell;
			} else {
				logger.error("Found non-image cell: " + cell.getClass().toString()); //$NON-NLS-1$
			}
		}
		return icon;
	}
	
	public ImageIcon getEmptyPageImage() {
		if (emptyPageIcon == null) {
			int height = PageTable.PageThumbHeight;
			int width = PageTable.PageThumbWidth;
			BufferedImage bufferImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = bufferImage.getGraphics();

			// Set transparency
			g.setColor(new Color(0xffffff, true));
			g.fillRect(0, 0, width, height);
			// Draw border the image
			g.setColor(Color.BLACK);
			g.drawRect(0, 0, width-1, height-1);
			emptyPageIcon = new ImageIcon(bufferImage);
		}
		return emptyPageIcon;
	}
	
	public ImageIcon getNicePageImage(int pageIndex) {
		ImageIcon		img = null;
		// Resolves the same section as the constructor, from the current tree selection, and casts
		// its pageIndex-th sub-component to Page.
		ProjectComponent	node = Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent();
		if (node instanceof Page) {
			node = node.getParent();
		}
		final ProjectComponent		selectedSection = node;
		final Project		currentProject = ProjectUtils.getCurrentProject(node);
		final String		projectDir = currentProject.projUtils.getProjectObjectFolder();
		
		Page page = (Page) selectedSection.getSubComponents().get(pageIndex);
		// The pageimage property is a file name resolved against the project object folder.
		String image = page.getPropertyValue("pageimage"); //$NON-NLS-1$
		try {
			String aName = projectDir + File.separator + image;
			// Toolkit.createImage loads asynchronously, so the returned image may not know its
			// size yet.
			Image im = Toolkit.getDefaultToolkit().createImage(aName);

			Image smaller;
			// Scaled to one page of the book panel: half its width by its full height.
			smaller = im.getScaledInstance(bookPanel.getWidth()/2, bookPanel.getHeight(), Image.SCALE_FAST);
			if (smaller != null) {
				im = smaller;
			}
			img = new ImageIcon(im);
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}

		return img;
	}
	
	/** Grab half the image, depending on which half instruction is sent
	 * @param image The image to grab the half out of
	 * @param halfToGet 1, left side of the image; 2, right side of the image
	 * @return The chosen half of the image, scaled to the page size.
	 */
	protected BufferedImage grabPageHalf(Image image, int halfToGet) {
		BufferedImage	splitImage = new BufferedImage(pWidth/2, pHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics 		g = splitImage.getGraphics();
		// If the image isn't ready or can't be loaded, getWidth returns -1
		int			width = image.getWidth(null) / 2;
		int 		startX = 0;
		
		// drawImage takes source corners, not a width, so width here is the right source edge; any
		// even halfToGet selects the right half. For an 800 pixel image, half 1 copies x 0 to 400
		// and half 2 copies x 400 to 800, each stretched to pWidth/2 by pHeight.
		if (halfToGet % 2 == 0) {
			startX = width;
			width = image.getWidth(null);
		}
		g.drawImage(image, 0, 0, pWidth/2, pHeight,    startX, 0, width, image.getHeight(null), null);
		return splitImage;
	}
	/**
	 * Same split as grabPageHalf, but sized to half a page-table cell for the thumbnail strip.
	 */
	protected BufferedImage grabCellHalf(Image image, int halfToGet) {
		BufferedImage	splitImage = new BufferedImage(PageTable.PageCellWidth/2, PageTable.PageCellHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics 		g = splitImage.getGraphics();
		// If the image isn't ready or can't be loaded, getWidth returns -1
		int			width = image.getWidth(null) / 2;
		int 		startX = 0;
		
		if (halfToGet % 2 == 0) {
			startX = width;
			width = image.getWidth(null);
		}
		g.drawImage(image, 0, 0, PageTable.PageCellWidth/2, PageTable.PageCellHeight,    startX, 0, width, image.getHeight(null), null);
		return splitImage;
	}

	/**
	 * Based on the page number draws the page (adding bleeds and margins)
	 * @param pageImage The Image to render.
	 * @param pageIndex The index of the page in the book.
	 * @return The crop composite image
	 */
	protected Image drawPageWithCrop(Image pageImage, int pageIndex) {

		// In journal mode, entries 1 and size-2 are the two endsheets (indices 1 and 4 of six),
		// and they are returned without bleed shading.
		if ((pageIndex == 1 || pageIndex == pageEntries.size()-2) && journalMode) {
			return pageImage;
		}

		BufferedImage bufferedImage = null;

		if (pageImage != null) {
			int imageWidth = pageImage.getWidth(null);
			int imageHeight = pageImage.getHeight(null);

			// The page is copied into an ARGB buffer so that shading is drawn over the copy rather
			// than the icon's own image.
			bufferedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			g2d.drawImage(pageImage, 0, 0, null);
			
			final int padding = 5;
			int offset = 0;
			Shape cropShape;
			final int trueWidth = imageWidth;
			final int trueHeight = imageHeight;
			int returnWidth = 0;
			int returnHeight = 0;
			float bleedX, bleedY;
			Dimension	windowMaxSize = ProjectDefines.getMaxPrintSize();
			// Bleeds scale constants to screen pixels by the ratio of image size to maximum print
			// size: bleedX uses 300 × 0.125 = 37.5 and bleedY uses 300. An image one tenth of the
			// print width gives a bleedX of 3.75 pixels.
			bleedX = ((float)(imageWidth) / windowMaxSize.width) * 300.0f * 0.125f;
			bleedY = ((float)(imageHeight) / windowMaxSize.height) * 300.0f;
			Area bleedOverlay; // visible page area, everything outside it gets shaded

			// Special cases here
			if (splitPageMode) {
				Area skirtOverlay = null;
				// Draw shapes on spread pages
				if (pageIndex == 0 || pageIndex == pageEntries.size()-1) {
					// handle cover
					bleedY *= 0.875f;
					// On covers, even indices shift the crop left and odd ones right by a quarter
					// of bleedY. The odd cover also has a skirt rectangle, placed in multiples of
					// bleedY near the bottom, cut out of the visible area.
					if (pageIndex % 2 == 0) {
						offset = -(Math.round(bleedY / 2 * .5f));
					} else {
						offset = Math.round(bleedY / 2 * .5f);
						skirtOverlay = new Area(new Rectangle2D.Double(bleedY * 4.97f,
																	imageHeight - bleedY * 2.211f,
																	bleedY * 2.88f,
																	bleedY * 1.096f));
					}
					// The cover crop is bleedY narrower and 1.14 × bleedY shorter than the image.
					returnWidth = trueWidth - Math.round(bleedY);
					returnHeight = trueHeight - Math.round(bleedY * 2 * .57f);
				} else {
					// handle interior edges
					if (pageIndex % 2 == 0) {
						offset = -(Math.round(bleedX / 2));
					} else {
						offset = Math.round(bleedX / 2);
					}
					returnWidth = trueWidth - Math.round(bleedX);
					returnHeight = trueHeight - Math.round(bleedX * 2);
				}
				// The rectangle is centred and then moved by offset; the padding terms cancel, so
				// its size is returnWidth by returnHeight.
				cropShape = new Rectangle2D.Double((trueWidth - returnWidth) / 2 + offset, (trueHeight - returnHeight) / 2, (padding + returnWidth - padding), (padding + returnHeight - padding));
				Area imageArea = new Area(cropShape);
				if (skirtOverlay != null) {
					imageArea.subtract(skirtOverlay);
				}
				bleedOverlay = imageArea;
			} else if (roundCoverMode) {
				// Subtracted bleed from rect
				returnWidth = trueWidth - Math.round(bleedX * 2);
				returnHeight = trueHeight - Math.round(bleedX * 2);

				// Makes a nice rounded rect using the return width and height
				RoundRectangle2D.Double rrect = new RoundRectangle2D.Double((trueWidth - returnWidth) / 2, (trueHeight - returnHeight) / 2, returnWidth, returnHeight, 30, 30);
				Area imageArea = new Area(rrect);

				double hubStartX = bleedX * 3;
				double hubStartY = bleedX * 3;
				double hubHeight = bleedX * 2;

				// The hub circle is 2 × bleedX across and 3 × bleedX from the top. It sits 3 ×
				// bleedX from the left edge on even pages and the same distance from the right
				// edge on odd pages.
				if (pageIndex % 2 == 0) {
					hubStartX = bleedX * 3;
				} else {
					hubStartX = trueWidth - (hubStartX + bleedX * 2);
				}
				// Cut out the hub hole
				Ellipse2D e2d = new Ellipse2D.Double(hubStartX, hubStartY, hubHeight, hubHeight);
				imageArea.subtract(new Area(e2d));
				cropShape = imageArea;
				bleedOverlay = imageArea;
			} else {

				// Covers are inset 5 × bleedX on each side; interior pages keep the full image, so
				// nothing is shaded and only an outline is drawn around the page.
				if (pageIndex == 0 || pageIndex == pageEntries.size()-1) {
					// handle cover
					returnWidth = trueWidth - Math.round(bleedX * 2 * 5);
					returnHeight = trueHeight - Math.round(bleedX * 2 * 5);
				} else {
					// handle interior
					returnWidth = trueWidth;
					returnHeight = trueHeight;
				}

				cropShape = new Rectangle2D.Double((trueWidth - returnWidth) / 2 + offset, (trueHeight - returnHeight) / 2, (padding + returnWidth - padding), (padding + returnHeight - padding));

				bleedOverlay = new Area(cropShape);
			}

			// Everything outside the visible area is filled with translucent gray, then the crop
			// outline is drawn in a darker translucent tone.
			Area overlay = new Area(new Rectangle((int) imageWidth, (int) imageHeight));
			overlay.subtract(bleedOverlay);
			g2d.setColor(new Color(100, 100, 100, 100));
			g2d.fill(overlay);

			g2d.setColor(new Color(10, 10, 10, 100));
			g2d.draw(cropShape);
			g2d.dispose();

		}
		return bufferedImage;
	}

	protected String validateContents(Component component, Object event) {
		// Check the current number of pages
		int numPages = pageListModel.size();
		
		if (bookHasLimits) {
			int topLimit = bookTopLimit;
			// Split mode counts two halves per spread, so the upper bound doubles; a limit of 17
			// becomes 34, while the minimum stays 17.
			if (splitPageMode) {
				topLimit *= 2;
			}
			if (numPages >= bookLowLimit && numPages <= topLimit) {
				return null;	// valid
			} else if (bookLowLimit == topLimit) {
				return Res.format("wizard.book.pages.musthave", bookLowLimit);
			} else if (numPages < bookLowLimit) {
				return Res.format("wizard.book.pages.min", bookLowLimit);
			} else if (numPages > topLimit) {
				return Res.format("wizard.book.pages.max", bookTopLimit);
			}
			return null;
		} else if (numPages > 0) {
				// valid
			return null;
		}
		return Res.get("wizard.book.pages.select");
	}

	public static String getDescription() {
		return "Book Preview"; //$NON-NLS-1$
	}

	@Override
	public void valueChanged(ListSelectionEvent lse) {
		// If the user selects a left page, then set the book to display that one.
		// If a right page, then set the book's left page to index - 1.
		int selectedIndex = pageList.getSelectedIndex();
		
		if (selectedIndex >= 0) {
			if (! lse.getValueIsAdjusting()) {
				// Odd rows are left pages and even rows are right pages. Picking row 4 shows
				// spread 3–4, and picking row 0 gives -1, the closed book with the cover on the
				// right.
				if (selectedIndex % 2 == 0) {
					selectedIndex--;	// back up so that we display the left page 
				}
				bookPanel.setLeftPageIndex(selectedIndex);
				bookPanel.repaint();
			}
		}
	}
	/** 
	 * Handle the clicking of the book show bleed area checkbox.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// loadPage reads the checkbox each time it supplies a page, so the current spread is set
		// again and repainted to pick up the new state.
		if (event.getSource() == showBleedCheckBox) {
			bookPanel.setLeftPageIndex(bookPanel.getLeftPageIndex());
			bookPanel.repaint();
		}
	}
	
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
		// Going back is always allowed.
		return WizardPanelNavResult.PROCEED;
	}
	
	public void updateCurrentPageName() {
		// Get the pages and set the left and right side to actual names
		int leftPage = bookPanel.getLeftPageIndex();
		int rightPage = leftPage + 1;
		
		leftPageLabel.setText("");
		// The left side is labelled only from index 1 on; the last entry is labelled as the back
		// cover, and journal pages get no page number.
		if (leftPage > 0 && leftPage < pageEntries.size()) {
			if (leftPage == pageEntries.size() - 1) { // back cover
				leftPageLabel.setText("Back Cover");
			} else if (!journalMode) {
				// The page numbers shown are the entry indices themselves.
				leftPageLabel.setText(MessageFormat.format(Res.get("PageSelectionPanel.Page"), leftPage));
			}
		}
		rightPageLabel.setText("");
		if (rightPage >= 0 && rightPage < pageEntries.size()) {
			// Index 0 on the right is the front cover, seen when the book is closed at left index
			// -1.
			if (rightPage == 0) {	// front cover
				rightPageLabel.setText("Cover");
			} else if (!journalMode) {
				rightPageLabel.setText(MessageFormat.format(Res.get("PageSelectionPanel.Page"), rightPage));
			}
		}
	}
}
