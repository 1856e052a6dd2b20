/*
 * Builds a wizard page where the user names a project, picks a print quantity, sees the total
 * price, and flips through a page-turning preview of the selected pages. The constructor lays out
 * Swing components at fixed pixel positions, builds the preview image list, and wires the spinner,
 * checkbox and arrow labels back to this class. Quantity changes and setItemPrice both reprice
 * through stateChanged, which multiplies itemPrice by the spinner value. The preview panel pulls
 * each page from pageArray through an overridden loadPage, which can shade the bleed margins via
 * drawPageWithCrop. renderingPage rebuilds pageArray from the wizard data map.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.JBookPanel;
import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.InvalidCharacterKeyAdapter;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ChangeListener for the quantity spinner and its own ActionListener for the
 * bleed-area checkbox; both callbacks are the public stateChanged and actionPerformed methods
 * below.
 */
public class PrintOptions extends SRWizardPage implements ActionListener, ChangeListener {
	protected JLabel            		panelMessage	= new JLabel ();
	protected JLabel            		nameLbl			= new JLabel ();
	protected JTextField        		nameFld			= new JTextField ();
	protected JLabel            		quantityLbl		= new JLabel ();
	protected JSpinner          		quantity		;
	protected JLabel            		priceLbl		= new JLabel ();
	protected JLabel            		priceField		= new JLabel ();
	protected JLabel                    bulkMessageLbl	= new JLabel ();
	protected JBookPanel                previewPanel;
	protected JCheckBox                    showGuideCB;
	protected JLabel                    leftArrow;
	protected JLabel                    rightArrow;
	/**
	 * Preview size in pixels for a two-page spread; each single page is pWidth/2 by pHeight. It is
	 * set in the constructor and read by buildPageArray and getPageImage for scaling.
	 */
	protected int                        pWidth, pHeight;
	/**
	 * Pages in preview order, rebuilt from scratch by buildPageArray; loadPage and the arrow
	 * handler index into it directly.
	 */
	protected ArrayList<PageImage>        pageArray = new ArrayList<PageImage>();
	/**
	 * Unit price multiplied by the spinner value and replaced through setItemPrice;
	 * validateContents refuses to continue while it is zero or negative.
	 */
	private double                        itemPrice = 1.59;
	/**
	 * Formats with the default locale's currency, so the symbol and separators follow that locale
	 * rather than the literal $0.00 set on the label.
	 */
	private NumberFormat                  currencyFormat = NumberFormat.getCurrencyInstance ();

    public enum PageType {PAGE, COVER, ENDSHEET, LOGOSHEET, BLANK}

	/**
	 * Pairs a preview image with its kind; buildPageArray only creates PAGE entries, and a null
	 * image makes loadPage ask the book panel for a blank page.
	 */
	public class PageImage {
		public PageType    type;
		public Image    image;

    	public PageImage (PageType pt, Image img) {
    	    type = pt;
    	    image = img;
    	}
	}
   	
    public PrintOptions () {
        try {
            // fill the page background with white
    	    setWizardPageBackgroundColor (Color.WHITE);
	   		// no layout manager; components are positioned manually
	   		setLayout (null);

            Project currentProj = Builder.mainDialog.getCommander().getProject ();
            String projFilename = Builder.mainDialog.getCommander().projectFile.getName ();
            String projName = FileUtils.getFileNameExtensionRemoved (projFilename);

            // Captured so the anonymous book panel below can call drawPageWithCrop on this wizard
            // page.
            final PrintOptions printOptions = this;

            //controls
            panelMessage = new JLabel (
                "<html>Choose the quantity you want printed. The price will be calculated below.");
            panelMessage.setBounds (40, 10, 490, 30);
            panelMessage.setFont (headerFont);

            bulkMessageLbl.setText ("This project qualifies for bulk pricing: save more when you buy more.");
            bulkMessageLbl.setBounds (40, 40, 490, 16);
            bulkMessageLbl.setFont (headerFont);

            nameLbl.setText ("Project Name:");
            nameLbl.setHorizontalAlignment (JLabel.RIGHT);
            nameLbl.setBounds (24, 82, 130, 16);
            nameLbl.setFont (headerFont);

            nameFld.setBounds (164, 76, 250, 30);
            nameFld.setFont (headerFont);
            nameFld.setName ("ProjectName");
            // Attaches an input filter to the name field, which starts with the project file name
            // minus its extension.
            nameFld.addKeyListener (new InvalidCharacterKeyAdapter (nameFld));
            nameFld.setText (projName);

            quantityLbl.setText ("Quantity:");
            quantityLbl.setHorizontalAlignment (JLabel.RIGHT);
            quantityLbl.setBounds (365, 192, 80, 16);
            quantityLbl.setFont (headerFont);

            // Starts at 1 and is bounded to 1..1000 in steps of 1, so the total ranges from 1 to
            // 1000 times itemPrice.
            quantity = new JSpinner (new SpinnerNumberModel (1, 1, 1000, 1));
            quantity.setBounds (455, 188, 67, 24);
            quantity.setName ("PrintQuantity");
            quantity.addChangeListener (this);

            priceLbl.setText ("Merchandise Price:");
            priceLbl.setHorizontalAlignment (JLabel.RIGHT);
            priceLbl.setBounds (315, 228, 130, 16);
            priceLbl.setFont (headerFont);

            priceField.setText ("$0.00");
            priceField.setHorizontalAlignment (JLabel.CENTER);
            priceField.setBounds (458, 226, 90, 20);
            priceField.setFont (headerFont);
            priceField.setBorder (BorderFactory.createLineBorder (Color.GRAY));

            // finish the controls
            add (panelMessage);
            add (bulkMessageLbl);
            add (nameLbl);
            add (nameFld);
            add (quantityLbl);
            add (quantity);
            add (priceLbl);
            add (priceField);

            // initialize page turning book preview - first create an array of images
            // to use with book panel.
            String projFolder = currentProj.projUtils.getProjectObjectFolder ();
            double pageAspect = ProjectDefines.getAspectRatio ();
            Dimension pd = ProjectDefines.getMaxPrintSize ();
            // The same exact-size test drives spread splitting in buildPageArray.
            if ((pd.width == 4725) && (pd.height == 2400)) {
                // if this is a split spread product, we need to fake out the page turner
                pageAspect = 1.0;
            }
            buildPageArray ();
            // Fits a spread into at most 350 wide and 142 high: with aspect 1.5 the height is
            // 350/2/1.5 = 116 and stays; with aspect 1.0 it would be 175, so it is capped at 142
            // and the width recomputed as 142 × 1.0 × 2 = 284.
            pWidth = 350;
            pHeight = (int)(pWidth / 2 / pageAspect);
            if (pHeight > 142) {
                pHeight = 142;
                pWidth = (int)(pHeight * pageAspect * 2);
            }
            
            // Supplies pages from pageArray instead of files: a null image yields the panel's
            // blank page, and when the checkbox is selected the image is swapped for a shaded
            // copy, keeping the plain image if that returns null. showGuideCB is created after
            // this panel, so it is only read once a page is requested.
            previewPanel = new JBookPanel () {
            	@Override
            	protected final Image loadPage (int pnum) {
          			if ((pageLocation != null) && (pnum >= 0) && (pnum <= pageArray.size ())) {
          			    Image pimg = null;
          			    if (pageArray.get (pnum).image == null) {
          			        pimg = getBlankPage (pnum);
          			    } else {
          			        pimg = pageArray.get (pnum).image;
          			        if (showGuideCB.isSelected ()) {
          			            Image showGuideImg = printOptions.drawPageWithCrop (pimg, pnum);
          			            if (showGuideImg != null) pimg = showGuideImg;
          			        }
          			    }
    	                return pimg;
          			} else {
        			    return null;
        			}
        	    }
            };
            // The page count passed is pageArray.size() - 1 and each page slot is half the spread
            // width; renderingPage passes the same count after a rebuild.
            previewPanel.setPages (projFolder, "", "png",
                pageArray.size () - 1, pWidth/2, pHeight);
            previewPanel.setMargins (10,1);
            // Starts at left index -1; the left-arrow handler only steps back while the index is
            // at least 0, so -1 is the furthest back the preview goes.
            previewPanel.setLeftPageIndex (-1);
            // A fully transparent background (alpha 0) lets the white wizard page show around the
            // book.
            previewPanel.setBackground (new Color (255,255,255,0));
            previewPanel.setBounds (55, 250, pWidth + 20, pHeight + 20);

            ImageIcon leftArrowIcon = new ImageIcon (this.getClass ().getResource ("/images/dlg/leftarrow.png"));
            leftArrow = new JLabel (leftArrowIcon);
            ImageIcon rightArrowIcon = new ImageIcon (this.getClass ().getResource ("/images/dlg/rightarrow.png"));
            rightArrow = new JLabel (rightArrowIcon);
    		Rectangle r = previewPanel.getBounds ();
            // Places the two arrows side by side just under the preview, meeting at the middle of
            // the spread: the left arrow ends at the horizontal center and the right one begins 2
            // pixels past it, both overlapping the panel's bottom by 4 pixels.
            leftArrow.setBounds (
                r.x + (pWidth/2) - rightArrowIcon.getIconWidth (),
                r.y + r.height - 4,
                rightArrowIcon.getIconWidth (),
                rightArrowIcon.getIconHeight ());
            rightArrow.setBounds (
                r.x + (pWidth/2) + 2,
                r.y + r.height - 4,
                rightArrowIcon.getIconWidth (),
                rightArrowIcon.getIconHeight ());
            showGuideCB = new JCheckBox ("Show Bleed Area");
            // Sits to the right of the preview, aligned near its bottom edge.
            showGuideCB.setBounds (70 + pWidth, 250 + pHeight - 14, 135, 24);
            showGuideCB.setFocusable (false);
            showGuideCB.addActionListener (this);

            // add all the stuff to the screen
            add (previewPanel);
            add (showGuideCB);
            add (leftArrow);
            add (rightArrow);

            // One listener serves both arrows and tells them apart by event source; it only turns
            // forward while the left index is below the last pageArray index and only turns back
            // while it is 0 or more.
            MouseAdapter amouse = new MouseAdapter () {
                @Override
                public final void mouseClicked (MouseEvent e) {
                    if (e.getSource () == rightArrow) {
                        if (previewPanel.getLeftPageIndex () < pageArray.size () - 1) {
                        	previewPanel.nextPage ();
                        }
                    } else if (e.getSource () == leftArrow) {
                    	if (previewPanel.getLeftPageIndex () >= 0) {
                         	previewPanel.previousPage ();
                        }
                    }
                }
            };
            leftArrow.addMouseListener (amouse);
            rightArrow.addMouseListener (amouse);
        } catch (Exception ex) { ErrorHandler.handleError (ex); }
        // Runs after the try block so the price label shows the initial total, for example 1 ×
        // 1.59 formatted as currency.
        stateChanged (null);
    }
    
    /**
     * Widens the float into itemPrice, records it in the wizard data under itemPrice, then
     * recomputes the displayed total.
     */
    public void setItemPrice (float retailPrice) {
        itemPrice = retailPrice;
        putWizardData ("itemPrice", retailPrice);
        stateChanged (null);
    }

    /**
     * sets whether the "show guides" option is visible on the screen
     */
    public void setShowGuidesOption (boolean newOption) {
        showGuideCB.setVisible (newOption);
    }
    
    /**
     * Called when spinner value changed
     */
    public void stateChanged (ChangeEvent evt) {
        // The event itself is ignored, which lets the constructor and setItemPrice call this with
        // null; the integer number model yields Integer values for the cast.
        Integer qty = (Integer)quantity.getValue ();
        priceField.setText (currencyFormat.format ((itemPrice * qty)));
    }

    /**
     * Called when a change is made to the show bleed guides checkbox
     */
    public void actionPerformed (ActionEvent evt) {
        // Re-setting the current left page index and repainting makes the preview redraw with the
        // checkbox's new state, which loadPage reads each time it supplies a page.
        if (evt.getSource () == showGuideCB) {
            previewPanel.setLeftPageIndex (previewPanel.getLeftPageIndex ());
            previewPanel.repaint ();
        }
    }

    /**
     * Rebuilds the preview list from the current wizard data and gives the book panel the new
     * count, using the same size minus one as the constructor.
     */
    protected void renderingPage () {
        super.renderingPage ();
        buildPageArray ();
        previewPanel.setNumberOfPages (pageArray.size () - 1);
    }

    /**
     * Use to validate page contents. Returns a text string to be displayed
     * if an error is found, or null if no errors found.
     */
    protected String validateContents (Component comp, Object event) {
        // The price check comes first, so a missing price blocks the page even when the quantity
        // is valid; the spinner model already bounds the quantity to 1..1000.
        Object obj = quantity.getValue ();
        if (itemPrice <= 0.0) {
            return ("ERROR: Could not retrieve product starting price. Cannot continue.");
        }
        if ((obj instanceof Integer) && (((Integer)obj).intValue () > 0)) {
            return (null);
        } else {
            return ("Quantity must be at least 1.");
        }
    }
        
    public static String getDescription () {
        return ("Print Options");
    }

    /**
     * creates an array of the selected page images to preview, optionally
     * splitting double spread files into two pages.
     */
    public void buildPageArray () {
        // Cleared first so repeated calls do not append duplicates.
        pageArray.clear ();
        Map data = getWizardDataMap ();
        Dimension d = ProjectDefines.getMaxPrintSize ();
        // A max print size of exactly 4725 by 2400 turns on splitting each spread into two
        // separate preview pages.
        boolean splitImageSpreads = ((d.width == 4725) && (d.height == 2400)) ? true : false;
        int page = 0;
        // Walks the keys Page:1, Page:2 and so on until the first missing key, so a gap in the
        // numbering ends the walk. Only entries equal to Boolean.TRUE are previewed, and key n
        // maps to zero-based index n-1 in getPageImage.
        for (Object ob = data.get ("Page:" + ++page); ob != null; ob = data.get ("Page:" + ++page)) {
            if (ob.equals (Boolean.TRUE)) {
                Image img = getPageImage (page - 1);
                // Pages whose image could not be produced are skipped rather than shown as blanks.
                if (img == null) continue;
                if (splitImageSpreads) {
                    Image im = img;
                    // Waits for the image to finish loading so getWidth and getHeight report real
                    // sizes instead of -1.
                    MediaTracker mediaTracker = new MediaTracker (this);
                    mediaTracker.addImage (im, 0);
                    try {
                        mediaTracker.waitForID (0);
                    } catch (InterruptedException ie) { }
                    Image wim0 = null;
                    Image wim1 = null;
                    // Each half is drawn into its own pWidth/2 by pHeight image: for a
                    // 1000-pixel-wide source, columns 0..500 form the left page and 500..1000 the
                    // right page, both stretched to the full preview height.
                    int w = pWidth / 2;
                    BufferedImage dImg0 = new BufferedImage (w, pHeight, BufferedImage.TYPE_3BYTE_BGR);
                    Graphics2D g2D0 = (Graphics2D)dImg0.getGraphics ();
                    wim0 = dImg0;
                    int w0 = im.getWidth (null);
                    w0 = w0 / 2;
                    // left half of the spread
                    g2D0.drawImage (im, 0, 0, w, pHeight, 0, 0, w0, im.getHeight (null), null);
                    pageArray.add (new PageImage (PageType.PAGE, wim0));

                    BufferedImage dImg1 = new BufferedImage (w, pHeight, BufferedImage.TYPE_3BYTE_BGR);
                    Graphics2D g2D1 = (Graphics2D)dImg1.getGraphics ();
                    wim1 = dImg1;
                    // right half of the spread
                    g2D1.drawImage (im, 0, 0, w, pHeight, w0, 0, im.getWidth (null), im.getHeight (null), null);
                    pageArray.add (new PageImage (PageType.PAGE, wim1));
                } else {
	                pageArray.add (new PageImage (PageType.PAGE, img));
                }
            }
        }
    }
    
    public Image getPageImage (int index) {
        Image img = null;
        ProjectComponent pc;
        // The page list comes from the selected tree node: if a Page is selected its parent is
        // used, so selecting a page or its container resolves to the same list of children.
        if ((pc = Builder.mainDialog.getProjTree ().getSelectedNode ().getNodeComponent ()) instanceof Page) {
            pc = pc.getParent ();
        }
        ProjectComponent parent = pc;
        Project proj = ProjectUtils.getCurrentProject (pc);
        String projFolder = proj.projUtils.getProjectObjectFolder ();
        // The index is zero-based into the container's subcomponents; the cast requires that child
        // to be a Page, whose pageimage property names a file in the project object folder.
        Page tp = (Page)parent.getSubComponents ().get (index);
        String pFile = tp.getPropertyValue ("pageimage");
        try {
            // load the page image and scale it to the preview page size
            String src = projFolder + File.separator + pFile;
            // Toolkit.createImage loads lazily, so the image may not be ready yet; callers that
            // need its size wait on a MediaTracker.
            img = Toolkit.getDefaultToolkit ().createImage (src);
            // Scaled to one preview page, pWidth/2 by pHeight, with the fast scaling hint.
            Image dImg = img.getScaledInstance (pWidth / 2, pHeight, Image.SCALE_FAST);
            if (dImg != null) img = dImg;
        } catch (Exception e) {
            ErrorHandler.handleError (e);
        }
        return (img);
    }

    /**
     * Draw the final image as it will look in the book, with the bleed area shaded
     */
    protected Image drawPageWithCrop (Image dImg, int pageIndex) {
        // Stays null when given null, and loadPage then keeps the unshaded image.
        BufferedImage bimg = null;
        if (dImg != null) {
            MediaTracker mediaTracker = new MediaTracker (this);
            mediaTracker.addImage (dImg, 0);
            try {
                mediaTracker.waitForID (0);
            } catch (InterruptedException ie) { }
            int w = dImg.getWidth (null);
            int h = dImg.getHeight (null);
            // ARGB lets the translucent gray shading blend over the copied page.
            bimg = new BufferedImage (w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = bimg.createGraphics ();
            // draw the page image
            g2.drawImage (dImg, 0, 0, null);
            // now shade the bleed area outside the trim
            int xbleed = w, ybleed = h;
    		Dimension pageSize = ProjectDefines.getMaxPrintSize ();
    		// Scales a fixed margin unit to preview pixels by the ratio of preview width to max
    		// print width. With w = 175 and a print width of 4725, mScale = 175/4725 × 37.5 ≈
    		// 1.39.
    		float mScale = ((float)w / (float)pageSize.width) * 300f * 0.125f;
    		int pageArea = pageSize.height;
    		int xMargin, yMargin;
    		// The first and last pages get a margin of 10 × mScale on both axes (about 14 px in
    		// the example); inner pages get 8 × mScale horizontally and 4 × mScale vertically
    		// (about 11 and 6 px).
    		if ((pageIndex == 0) || (pageIndex == pageArray.size () - 1)) {
    		    xMargin = Math.round (mScale * 2f * 5f);
    		    yMargin = Math.round (mScale * 2f * 5f);
    		} else {
    		    xMargin = Math.round (mScale * 2f * 4f);
    		    yMargin = Math.round (mScale * 2f * 2f);
    		}
    		xbleed -= xMargin;
    		ybleed -= yMargin;
    		// The trim rectangle is centered, inset by half the margin on each side, for example
    		// 14/2 = 7 px; integer division drops an odd pixel.
    		Rectangle2D.Double inarea = new Rectangle2D.Double ((w - xbleed)/2, (h - ybleed)/2, xbleed, ybleed);
    		Area inside = new Area (inarea);
            // Subtracting the trim from the full image leaves only the border strip, which is
            // filled with gray at alpha 100 of 255.
            Area outside = new Area (new Rectangle (w, h));
    		outside.subtract (inside);
    		g2.setColor (new Color (100,100,100,100));
            g2.fill (outside);
            g2.dispose ();
        }
        return (bimg);
    }

}
