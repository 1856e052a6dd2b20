/*
 * Shows a photo book as a popup of two-page spreads that grows in and shrinks out with animations.
 * The constructor sizes the preview from the main frame, reads the book options, then builds the
 * widgets and a slot map (pageIndex) that assigns each book slot a page of the selected book or a
 * generated endsheet, blank or cover image. The JBookPanel subclass calls loadPage for each slot
 * it shows; loadPage resolves the slot through pageIndex and keeps the go-to-page combo box in
 * step. The arrows and the combo box move the book by setting its left page index, which is always
 * -1 or odd. setNonPhotoCover can rebuild the slot map and menu after construction.
 */
package com.gallarel.book;

import com.gallarel.framework.Builder;
import com.gallarel.framework.LookAndFeelInterface;
import com.gallarel.framework.ui.FadePanel;
import com.gallarel.framework.ui.PopupTitleLabel;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.GlyphVector;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;

public class BookPreviewPanel extends JXPanel {
	private static Logger logger = Logger.getLogger(BookPreviewPanel.class);
	
	/**
	 * When above 5, the panel is made non-opaque so the corners outside the rounded background are
	 * not filled.
	 */
	@InjectedResource(key = "GalleryPanel.popupRoundness")
	protected int popupRoundness;

	@InjectedResource(key = "GalleryPanel.popupBackground")
	protected GradientPaint popupBackground;

	@InjectedResource(key = "GalleryPanel.popupBorderColor")
	protected Color popupBorderColor;

	@InjectedResource(key = "GalleryPanel.popupRounded")
	protected boolean popupRounded;

	@InjectedResource(key = "GalleryPanel.popupBorderWidth")
	protected float popupBorderWidth;

	@InjectedResource(key = "GalleryPanel.popupTitleTextColor")
	protected Color popupTitleTextColor;

	@InjectedResource(key = "GalleryPanel.popupTitleTextHighlight")
	protected Color popupTitleTextHighlight;

	@InjectedResource(key = "GalleryPanel.popupTitleFont")
	protected Font popupTitleFont;
	
	/**
	 * When false, the bleed checkbox is left out and a strut of the same width takes its place, so
	 * the layout does not change.
	 */
	@InjectedResource(key = "Preview.showTrimGuid")
	protected boolean showTrimCheck;
	
	/**
	 * Minimum number of slots for real pages; it stays 0 if the resource is missing.
	 */
	protected int bookLowLimit;
	/**
	 * When true, the book's last page is placed in the final slot as the back cover instead of a
	 * blank.
	 */
	protected boolean backPageAsCover;

	/**
	 * Grows the panel from zero to full size through ShowTimingTarget.
	 */
	public Animator showPopupAnimation;
	private Animator closeAnimation;
	/**
	 * One entry per book slot: a non-negative value is an index into the book's pages, and a
	 * negative value is one of ENDSHEET, BLANK or COVER.
	 */
	protected int[] pageIndex;
	/**
	 * Built on first use, then shared by every endsheet or cover slot.
	 */
	protected BufferedImage endsheetImage;
	protected BufferedImage coverImage;
	
	protected JBookPanel bookPanel;
	protected JButton openButton;
	protected JLabel leftArrow;
	protected JLabel rightArrow;
	protected JLabel firstPageArrow;
	protected JLabel lastPageArrow;
	protected JComboBox gotoPageCB;
	protected JCheckBox showTrimGuideCB;
	
	protected int pWidth;
	protected int pHeight;
	protected int pageCount;
	
	/**
	 * Set while code changes the combo box, so its action listener does not move the book in
	 * response.
	 */
	protected boolean inEvent = false;
	
	/**
	 * Sentinel values stored in pageIndex; they are negative so they cannot clash with page
	 * indices.
	 */
	protected final int ENDSHEET = -1;
	protected final int BLANK = -2;
	protected final int COVER = -3;
	
	public BookPreviewPanel() {
		super(new BorderLayout());
		
		// The spread is twice one page wide. Example: a 1030-wide content pane with aspect 1.25
		// gives 1000 by 400; if 400 + 140 exceeds the frame height, the height is capped first and
		// the width is derived from it.
		pWidth = Builder.mainDialog.getFrame().getContentPane().getWidth() - 30;
		pHeight = (int)(pWidth / 2 / ProjectDefines.getAspectRatio());
		if ( pHeight + 140 > Builder.mainDialog.getFrame().getHeight() ) {
			pHeight = Builder.mainDialog.getFrame().getHeight() - 140;
			pWidth = (int) ( pHeight * ProjectDefines.getAspectRatio() * 2.0 );
		}
				
		// Must run before createPanel, whose slot arithmetic reads bookLowLimit and
		// backPageAsCover.
		this.loadOptions();
		
		this.createPanel();
		
		// The popup's final height adds room for the title and the button row, with 15 more on
		// macOS.
		showPopupAnimation = new Animator(1000, new ShowTimingTarget(new Dimension(pWidth, Utility.isMacOS() ? pHeight + 80 : pHeight + 65)));
		showPopupAnimation.setAcceleration(0.2f);
		showPopupAnimation.setDeceleration(0.4f);

		// Starting at fraction 1 and running backward makes HideTimingTarget receive fractions
		// from 1 down to 0, so the panel shrinks.
		closeAnimation = new Animator(600, new HideTimingTarget());
		closeAnimation.setStartFraction(1.0f);
		closeAnimation.setStartDirection(Animator.Direction.BACKWARD);
		closeAnimation.setAcceleration(0.4f);
		closeAnimation.setDeceleration(0.2f);
	}
	
	protected void loadOptions() {
		String lowLimit;
		// A value that is not a valid integer makes parseInt throw a NumberFormatException out of
		// the constructor.
		if ( (lowLimit = Res.get("Photobook.LowerLimit")) != null ) {
			bookLowLimit = Integer.parseInt(lowLimit);
		}
		
		String backCover;
		if ( (backCover = Res.get("Photobook.BackCoverIsLastPage")) != null ) {
			backPageAsCover = Boolean.parseBoolean(backCover);
		}
	}
	protected void createPanel() {
		// Injection must come first because the lines below read the injected fields.
		ResourceInjector.get().inject(this);
		
		// The panel starts collapsed; the show animation grows it.
		setSize(0, 0);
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
		
		ProjectComponent itemPC;
		// If a page is selected, its parent book is used, so the subcomponents below are always
		// the book's pages.
		if ( (itemPC = Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent()) instanceof Page )
			itemPC = itemPC.getParent();
		
		final ProjectComponent bookComponent = itemPC;
		
		Project proj = ProjectUtils.getCurrentProject(itemPC);
		
		bookPanel = new JBookPanel() {
			@Override
			protected final Image loadPage(final int startPage) {
				
				int pIdx = bookPanel.getLeftPageIndex();
				if ( gotoPageCB != null ) {
					// Keeps the combo box on the spread being loaded. Left index -1 maps to
					// "Front", and an odd index n maps to item n/2+1, so 3 maps to item 2, "2-3".
					inEvent = true;
					if ( pIdx < 0 )
						gotoPageCB.setSelectedIndex(0);
					else
						gotoPageCB.setSelectedIndex(pIdx/2+1);
					inEvent = false;
				}
				
				BufferedImage image;
				// pageLocation is read from JBookPanel; while it is null, no slot is loaded.
				if(pageLocation == null)
					return null;
				
				// Negative entries produce generated images; any other entry is a page of the
				// book.
				if ( pageIndex[startPage] == ENDSHEET ) {
					image = getEndsheetPage();
				} else
				if ( pageIndex[startPage] == BLANK) {
					image = getBlankPage(startPage);
				} else if ( pageIndex[startPage] == COVER ) {
					image = getCoverPage();
				} else {
					// The page image file is found through the page's "pageimage" property, inside
					// the folder in pageLocation.
					Page object = (Page)bookComponent.getSubComponents().get(pageIndex[startPage]);
					String fileName = object.getPropertyValue("pageimage");
					
					image = null;
					try {
						image = ImageToolKit.loadImage(pageLocation+File.separator+fileName, 2, false);
						// The overlay is drawn onto the loaded image itself.
						if ( showTrimGuideCB != null && showTrimGuideCB.isSelected() )
							drawPageWithCrop(image, startPage);
					}
					catch (Exception e){
						// On failure the error is reported and null is returned for this slot.
						ErrorHandler.handleError(e);
					}
				}

				return image;
			}
		};

		String src = proj.projUtils.getProjectObjectFolder();

		int size = itemPC.getSubComponents().size();
		pageCount = size;
		// Page slots: real pages are raised to at least bookLowLimit and rounded up to even. Two
		// endsheet slots are added when the book is at or under the limit, or when its last page
		// would otherwise fall on the back endsheet slot, then two more for front and back.
		// Example: 19 pages with limit 20 gives 20, then 22, then 24.
		pageCount = Math.max(bookLowLimit, pageCount);
		if ( (pageCount%2) != 0 )
			pageCount++;
		
		if ( size <= bookLowLimit || (!backPageAsCover && pageCount == size) )
			pageCount += 2; 									// add 2 additional endsheets
		pageCount += 2;										// add front/back end sheets 
		pageIndex = new int[pageCount];
		// Example with 19 pages, limit 20, no back cover, so 24 slots: slot 0 holds page 0, slots
		// 2 to 19 hold pages 1 to 18, 20 and 21 are blank, 22 is an endsheet and 23 is blank.
		pageIndex[0] = 0;		// front end
		pageIndex[1] = ENDSHEET;
		int pi = 1;
		for ( int i = 2; i < pageCount; i++ ) {
			pageIndex[i] = BLANK;
			// With the back cover, pages stop one short, because the last page goes to the final
			// slot below.
			if (  (backPageAsCover && i < size) || (!backPageAsCover && i <= size) )
				pageIndex[i] = pi++;
		}
		// Set after the loop, so this overwrites whatever the loop placed in the second-to-last
		// slot.
		pageIndex[pageCount-2] = ENDSHEET;
		if ( backPageAsCover )
			pageIndex[pageCount-1] = size - 1;
			
		// The book widget gets pageCount-1 and a page width of half the preview less 20; a
		// 1000-wide preview gives 490.
		bookPanel.setPages(src, "", "png", pageCount-1, (pWidth-20)/2, pHeight);

		bookPanel.setMargins(10, 10);
		bookPanel.setOpaque(false);
		
		logger.debug(bookPanel.getPreferredSize());
		int mem;
		int inc;
		mem = pWidth*pHeight;
		// scale the flip speed with the preview area
		inc = (mem-71820)/71820;
		inc *= 100;
		inc /= bookPanel.getRefreshSpeed();
		// The speed is never below 50, and macOS gets four times the computed value.
		inc = Math.max(50, Utility.isMacOS() ? inc << 2 : inc );
		bookPanel.setAnimationSpeed( inc );
		bookPanel.setBackground(new Color(0,0,0,0));
		// -1 shows the book closed on its front.
		bookPanel.setLeftPageIndex(-1);		
		
		add(bookPanel, BorderLayout.CENTER);
		
		openButton = laf.createButton(Res.get("Close"));
		openButton.setMaximumSize(openButton.getPreferredSize());
		openButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				handleSelection();
			}
		});
		
		showTrimGuideCB = new JCheckBox("Show Bleed Area");
		showTrimGuideCB.setRequestFocusEnabled(false);
		Dimension dim = showTrimGuideCB.getPreferredSize();
		dim.height = 22;
		showTrimGuideCB.setMaximumSize(dim);
		showTrimGuideCB.setMinimumSize(dim);
		showTrimGuideCB.setPreferredSize(dim);
		showTrimGuideCB.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent evt) {
				// Re-applies the current left index and repaints, so the spread is shown again
				// with loadPage reading the new checkbox state.
				bookPanel.setLeftPageIndex(bookPanel.getLeftPageIndex());
				bookPanel.repaint();
			}
		});
		
		ImageIcon leftImage = new ImageIcon(this.getClass().getResource("/images/dlg/LeftWhite32.png"));
		leftArrow = new JLabel(leftImage);
		ImageIcon rightImage = new ImageIcon(this.getClass().getResource("/images/dlg/RightWhite32.png"));
		rightArrow = new JLabel(rightImage);
		ImageIcon firstImage = new ImageIcon(this.getClass().getResource("/images/dlg/LeftEndWhite32.png"));
		firstPageArrow = new JLabel(firstImage);
		ImageIcon lastImage = new ImageIcon(this.getClass().getResource("/images/dlg/RightEndWhite32.png"));
		lastPageArrow = new JLabel(lastImage);
		
		// Creates gotoPageCB, which the sizing and layout below use.
		initPageMenu();
		
		dim = new Dimension(100, 22);
		gotoPageCB.setMaximumSize(dim);
		gotoPageCB.setMinimumSize(dim);
		gotoPageCB.setPreferredSize(dim);
		
		JLabel gotoLabel = new JLabel(Res.get("preview.gotopage.label"));
		// The widths on the left (checkbox plus this strut) equal the widths on the right (label,
		// 4, combo box, button), so the arrows stay centred in the row.
		int strutSize = (openButton.getPreferredSize().width + gotoPageCB.getPreferredSize().width + 4 + gotoLabel.getPreferredSize().width) - showTrimGuideCB.getPreferredSize().width;
		Box box = Box.createHorizontalBox();
		if ( showTrimCheck )
			box.add(showTrimGuideCB);
		else
			box.add(Box.createHorizontalStrut(showTrimGuideCB.getPreferredSize().width));
		
		box.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		box.add(Box.createHorizontalGlue());
		box.add(Box.createHorizontalStrut(strutSize));
		box.add(Box.createHorizontalGlue());
		
		box.add(firstPageArrow);
		box.add(Box.createHorizontalStrut(20));
		box.add(leftArrow);
		box.add(Box.createHorizontalStrut(6));
		box.add(rightArrow);
		box.add(Box.createHorizontalStrut(20));
		box.add(lastPageArrow);
		box.add(Box.createHorizontalGlue());
		box.add(gotoLabel);
		box.add(Box.createHorizontalStrut(4));
		box.add(gotoPageCB);
		box.add(Box.createHorizontalGlue());
		box.add(openButton);
		add(box, BorderLayout.SOUTH);
		
		MouseAdapter listener = new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent evt) {
				if ( evt.getSource() == rightArrow ) {
					// Forward stops once the left index reaches pageCount-1, and back stops at -1,
					// the closed front.
					if ( bookPanel.getLeftPageIndex() < pageCount - 1 )
						bookPanel.nextPage();
				} else
				if ( evt.getSource() == leftArrow ) {				
					if ( bookPanel.getLeftPageIndex() >= 0 )
						bookPanel.previousPage();
				} else
				if ( evt.getSource() == lastPageArrow ) {
					bookPanel.setLeftPageIndex(pageCount-1);
					bookPanel.repaint();
				} else
				if ( evt.getSource() == firstPageArrow ) {
					bookPanel.setLeftPageIndex(-1);
					bookPanel.repaint();
				} 
			}
		};
		leftArrow.addMouseListener(listener);
		rightArrow.addMouseListener(listener);
		firstPageArrow.addMouseListener(listener);
		lastPageArrow.addMouseListener(listener);
	}

	/**
	 * Makes both covers generated cover images and shifts every page one slot later. A false flag
	 * does nothing.
	 */
	public void setNonPhotoCover(boolean coverFlag) {
		if ( coverFlag ) {
			ProjectComponent itemPC;
			if ( (itemPC = Builder.mainDialog.getProjTree().getSelectedNode().getNodeComponent()) instanceof Page )
				itemPC = itemPC.getParent();
	
			int size = itemPC.getSubComponents().size();
			// Both covers take a slot of their own, so the pages need size + 4 slots. A book that
			// createPanel gave fewer gets two more slots and a new array; the others reuse it.
			if ( pageCount < size + 4 ) {
				pageCount += 2;
				pageIndex = new int[pageCount];
			}
				
			pageIndex[0] = COVER;		// front end
			pageIndex[1] = ENDSHEET;
			// Example with 19 pages and 24 slots: slots 2 to 20 hold pages 0 to 18, slot 21 is
			// blank, 22 is an endsheet and 23 is the cover.
			int pi = 0;
			for ( int i = 2; i < pageCount; i++ ) {
				pageIndex[i] = BLANK;
				if ( ((i-2)) < size )
					pageIndex[i] = pi++;
			}
			pageIndex[pageCount-2] = ENDSHEET;
			pageIndex[pageCount-1] = COVER;
			
			// The book and the menu must be told of the new slot count, or navigation would stop
			// at the old end.
			bookPanel.setNumberOfPages(pageCount-1);
			
			initPageMenu();
		}
	}
	
	protected void initPageMenu() {
		// Guards both the clearing and the refilling, since each fires action events.
		inEvent = true;
		if ( gotoPageCB == null ) {
			gotoPageCB = new JComboBox();
			gotoPageCB.setOpaque(false);
			gotoPageCB.setFocusable(false);
			gotoPageCB.addActionListener( new ActionListener() {
				public final void actionPerformed(final ActionEvent evt) {
					if ( ! inEvent )  {
						int idx = gotoPageCB.getSelectedIndex();
						// Item s maps to left index 2s-1: item 0 is -1 (front), item 1 is 1, and
						// item 2 is 3.
						idx = (idx << 1) - 1;
						bookPanel.setLeftPageIndex(idx);
						bookPanel.repaint();
					}
				}			
			});
		} else
			gotoPageCB.removeAllItems();
			
		// Example with 24 slots: 9 pairs make 13 items, "Front", "1", "2-3" to "18-19", "20" and
		// "Back". "Back" is item 12, which maps to left index 23, the same spread the last-page
		// arrow opens.
		int txtSize = (pageCount - 6) / 2;
		String[] txt = new String[txtSize + 4];
		
		txt[0] = "Front";
		txt[1] = "1";
		txt[txt.length - 2] = ""+(pageCount - 4);
		txt[txt.length - 1] = "Back";
		for ( int i = 1; i <= txtSize; i++ ) {
			txt[i+1] = ((i << 1))+"-"+((i << 1)+1);			// even-odd page pair
		}
		
		for ( int i = 0; i < txt.length; i++ )
			gotoPageCB.addItem(txt[i]);
		inEvent = false;
	}
	
	protected void handleSelection() {
		closeAnimation.start();
	}
	
	protected BufferedImage getEndsheetPage() {
		// A white half-spread with the endsheet label centred across it and its baseline at
		// mid-height.
		if ( endsheetImage == null ) {
			endsheetImage = new BufferedImage(pWidth/2, pHeight, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = endsheetImage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, endsheetImage.getWidth(), endsheetImage.getHeight());
			g.setColor(Color.DARK_GRAY);
			int width = g.getFontMetrics().stringWidth(Res.get("preview.book.Endsheet"));
			g.drawString(Res.get("preview.book.Endsheet"), (endsheetImage.getWidth()-width)/2, endsheetImage.getHeight()/2);
		}
		
		return endsheetImage;
	}
	
	protected BufferedImage getCoverPage() {
		if ( coverImage == null ) {
			// Half a spread in size, filled with the leather image scaled to fit.
			coverImage = new BufferedImage(pWidth/2, pHeight, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = coverImage.getGraphics();
			try {
				Image coverImg = ImageToolKit.loadImage(this.getClass().getResource("/images/dlg/coverleather.png"));
				g.drawImage(coverImg, 0, 0, pWidth/2, pHeight, null);
			}catch( Exception e ) {
				// If the image cannot be loaded for any reason, a solid colour is used instead.
				g.setColor(new Color(191, 175, 124));
				g.fillRect(0, 0, coverImage.getWidth(), coverImage.getHeight());
			}
		}
		
		return coverImage;
	}
	
	protected void drawPageWithCrop(BufferedImage img, int idx) {
		if ( img != null ) {
			Graphics2D g = (Graphics2D)img.getGraphics();
			
			int width = img.getWidth();
			int height = img.getHeight();
			int orgWidth = width;
			int orgHeight = height;
			// Scaled from the maximum print width to this image. Example: a 1000-wide image with a
			// print width of 3000 gives 1000/3000*300*0.125 = 12.5.
			float bleed = ((float)width/(float)ProjectDefines.getMaxPrintSize().width)*300*0.125f;
			// Slot 0 and the last slot lose 125 from each dimension with bleed 12.5; other slots
			// lose 100 across and 50 down.
			if ( idx == 0 || idx == pageIndex.length - 1 ) {
				width -= Math.round(bleed*2*5);
				height -= Math.round(bleed*2*5);
			} else {
				width -= Math.round(bleed*2*4);
				height -= Math.round(bleed*2*2);
			}
			
			// The trim rectangle is centred, and its offsets use integer division.
			Shape border = new Rectangle2D.Double((orgWidth-width)/2, (orgHeight-height)/2, width, height);
			// On the last slot, a barcode rectangle with its text outline cut out is removed from
			// the trim area, so it is shaded while the letters stay clear.
			if ( idx == pageIndex.length - 1 ) {
				float scaleFactor = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE)*300*0.125f;
				Area backrect = new Area(new Rectangle2D.Double(ProjectDefines.CanvasWidth-(scaleFactor*8)*3.9375, 600.0-(scaleFactor*8)*2.25, (scaleFactor*8)*2.875f, (scaleFactor*8)*1.125f));
				
				Font f = new Font("Arial", Font.PLAIN, 16);
				GlyphVector gv = f.createGlyphVector(g.getFontRenderContext(), "Barcode Area");
				Rectangle rect = backrect.getBounds();
				double x = rect.x + (rect.width - gv.getVisualBounds().getWidth()) / 2;
				double y = rect.y + (rect.height + gv.getVisualBounds().getHeight()) / 2;
				Shape s = gv.getOutline((float)x, (float)y);
				backrect.subtract(new Area(s));
				
				Area tmpArea = new Area(border);
				tmpArea.subtract(backrect);
				border = tmpArea;
			}
			// The shaded area is the whole image minus the trim border area.
			Area bg = new Area(new Rectangle(orgWidth, orgHeight));
			bg.subtract(new Area(border));
			g.setColor(new Color(100, 100, 100, 100));
			// shade everything outside the trim border
			g.fill(bg);
			
			g.setColor(new Color(10, 10, 10, 100));
			g.draw(border);
			g.dispose();
		}
		
	}
	/**
	 * Drives the close animation: hides the contents, shrinks the panel, and then detaches it.
	 */
	final class HideTimingTarget extends TimingTargetAdapter {
		private BookPreviewPanel owner;

		private Dimension savedSize;

		private HideTimingTarget() {
			this.owner = BookPreviewPanel.this;
		}

		/**
		 * Fractions run from 1 to 0, so the size goes from savedSize down to nothing.
		 */
		public final void timingEvent(float fraction) {
			Dimension dim = new Dimension();

			dim.width = Math.round(savedSize.width * fraction);
			dim.height = Math.round(savedSize.height * fraction);
			owner.setSize(dim);

			owner.repaint();
		}

		@Override
		public final void begin() {
			// Records the size at the start of closing, so it scales from whatever size the panel
			// has then.
			savedSize = owner.getSize();
			
			for (Component c : owner.getComponents()) {
				c.setVisible(false);
			}
		}

		@Override
		public final void end() {
			// Each component in the fade layer above the canvas is cast to FadePanel, and the
			// panel is removed from it.
			JLayeredPane lp = JLayeredPane.getLayeredPaneAbove(Builder.mainDialog.getCanvas());
			Component[] comps = lp.getComponentsInLayer(FadePanel.FADE_LAYER);
			for (Component comp : comps) {
				((FadePanel) comp).remove(owner);
			}
		}
	}
	
	/**
	 * Drives the open animation: places the panel, grows it to targetSize, then shows its
	 * contents.
	 */
	final class ShowTimingTarget extends TimingTargetAdapter {
		private BookPreviewPanel owner;

		private Dimension targetSize;

		public ShowTimingTarget(Dimension targetSize) {
			this.owner = BookPreviewPanel.this;
			this.targetSize = targetSize;
		}

		/**
		 * Fractions run from 0 to 1; with a target of 1000 by 465, halfway gives 500 by 233.
		 */
		public final void timingEvent(float fraction) {
			Dimension dim = new Dimension();

			dim.width = Math.round(targetSize.width * fraction);
			dim.height = Math.round(targetSize.height * fraction);
			owner.setSize(dim);
			owner.repaint();
		}

		@Override
		public final void begin() {
			for (Component c : owner.getComponents()) {
				c.setVisible(false);
			}

			// Placed 15 from the left and below the menu bar; on Windows the offset is at least 15
			// even when the menu bar is shorter.
			Point p = new Point(15, 15);
			JFrame canvasFrame = Builder.mainDialog.getFrame();
			int LAFHeight = Utility.isWindowsOS() ? 15 : 0;
			int menuHeight = Math.max(canvasFrame.getJMenuBar().getHeight(), LAFHeight);
			p.y += menuHeight;
			owner.setBounds(p.x, p.y, 0, 0);
			FadePanel glassPane = new FadePanel();
			glassPane.setVisible(true);

			// The fade panel is given the close animator and holds this panel.
			glassPane.setAnimator(closeAnimation);
			glassPane.add(owner);
		}
		
		@Override
		public final void end() {
			for (Component c : owner.getComponents()) {
				c.setVisible(true);
			}

			// The contents were hidden while growing, so the layout is redone at the final size
			// before focus moves to the close button.
			owner.validate();
			owner.openButton.requestFocusInWindow();
		}

	}
}
