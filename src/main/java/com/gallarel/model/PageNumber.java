package com.gallarel.model;

import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * PageNumber class.  This class contains the page number objects information and
 * allows saving the page number information to the project file.
 */
public class PageNumber extends PageObject
{
    /**
     * PageNumberLocation - relative position of where text is drawn on a page
     */
    public enum PageNumberLocation
    {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        LOWER_LEFT,
        LOWER_CENTER,
        LOWER_RIGHT,
        TOP_OUTSIDE,
        LOWER_OUTSIDE,
        TOP_INSIDE,
        LOWER_INSIDE
    }

    /** Currently being drawn for a print job */
    private boolean drawingForPrint = false;

    /**
     * Constructor for a new Page number object.
     * @param parent parent project component (this is a PageObject)
     */
    public PageNumber(ProjectComponent parent)
    {
        super(parent);
    }

    /**
     * Initialize page number object for drawing
     *
     * @param panel
     * @throws Exception
     */
    @Override
    public void init(JPanel panel) throws Exception
    {
        // init reference to the canvas
        parent = (ProjectCanvas)panel;

        // if isInitialized is set, then this has previously been run.
        if (isInitialized)
        {
            return;
        }

        // The canvas reference above is refreshed on every call, and panel must be a
        // ProjectCanvas. isInitialized only marks the first call, and clean() clears it.
        isInitialized = true;
    }

    /**
     * Method draws the text onto a component
     *
     * @param g graphics object to use for drawing component
     * @throws Exception on error
     */
    @Override
    public void draw(Graphics g) throws Exception
    {
        Graphics2D g2d = (Graphics2D)g;

        // Nothing is drawn unless the pageNumbers property is on.
        if (!getPropertyValueBoolean("pageNumbers"))
        {
            // Check for page number drawing flag
            return;
        }

        int numberOnFirstPage = getPropertyValueInt("numberOnFirstPage");

        // Get the page being rendered from the canvas
        ProjectComponent component = parent.getCurrentRendering();

        // In spread view, pick the page of the spread that is being drawn
        if (parent.getViewMode() == ProjectCanvas.ViewMode.SPREAD)
        {
            // get the spread
            ProjectComponent[] spread = parent.getPageSpread();

            // a translated transform means the right page of the spread is being drawn
            AffineTransform at = g2d.getTransform();
            // The right page of a spread is drawn through a translated transform. When the spread
            // has no second page, as on the last page, the left page is used.
            if ((at.getType() & AffineTransform.TYPE_TRANSLATION) != 0 && spread[1] != null)
            {
                // for right side of the spread, take the 2nd page (null happens on last page)
                component = spread[1];
            }
            else
            {
                // for left side of the spread, take the 1st page
                component = spread[0];
            }
        }
        
        boolean printing = this.drawingForPrint;
        // If the component is not a page, then don't draw
        if (component == null)
        {
            return;
        }

        ProjectComponent parentComponent = getParentComponent();
        // One-based position among the parent's subcomponents. A page not found there gives 0 and
        // draws nothing while numberOnFirstPage is 0 or more.
        int pageNumber = parentComponent.getSubComponents().indexOf(component) + 1;
        
        // When covers can be shown and the book has no non-photo cover,
        // the first and last pages get no number and counting starts on the 2nd page.
        if (FeatureMap.getInstance().get("BooksCanShowCovers")) 
        {
            Project project = ProjectUtils.getCurrentProject(component);
            boolean startpageNumberingFromSecondPage = !project
                    .getPropertyValueBoolean("bookHasNonPhotoCover");
            if (startpageNumberingFromSecondPage)
            {
                int totalPageCount = parentComponent.getSubComponents().size();
                // With 10 pages, positions 1 and 10 get 0, position 2 shows 1 and position 9 shows
                // 8.
                if (pageNumber != 1 && pageNumber != totalPageCount)
                {
                    pageNumber--;
                }
                else
                {
                    pageNumber = 0;
                }
            }
        }
        
        // Check if we are to print a page number for this page
        boolean evenPage = pageNumber % 2 == 0;
        // Only positive results are drawn. With numberOnFirstPage 2, the first two pages get no
        // number and the third shows 1.
        pageNumber -= numberOnFirstPage;
        if (pageNumber > 0)
        {   
            /* Get the font attributes from the page number object's properties */
            // The font name
            String fontName = getPropertyValue("fontName");
            // The font size in points
            String sFontSize = getPropertyValue("fontSize");
            // A missing or non-numeric fontSize throws out of draw.
            int fontSize = Integer.parseInt(sFontSize);
            // Construct new font object based off attributes
            Font font = new Font(fontName, Font.PLAIN, fontSize);
            // Font color
            int fontColor = getPropertyValueInt("fontColor");
            // Create new color object
            Color color = new Color(fontColor);
            // Page number location
            String sLocation = getPropertyValue("location");
            // location must match a constant name exactly, or valueOf throws.
            PageNumberLocation location = PageNumberLocation.valueOf(sLocation);
            
            // Apply settings to graphics object
            g2d.setFont(font);
            g2d.setColor(color);
            
            // Margin for page numbers 0.25"
            float margin = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300.0f * 0.25f;
            
            // Get the size of string in pixels
            String pageNumberStr = String.valueOf(pageNumber);
            FontMetrics metrics = g2d.getFontMetrics(font);
            int stringWidth = metrics.stringWidth(pageNumberStr);
            
            // Default position to lower middle
            float x = (ProjectDefines.CanvasWidth - stringWidth) / 2.0f;
            // The descent is subtracted so descenders stay above the bottom margin. LOWER_CENTER
            // keeps this position, and LOWER_LEFT and LOWER_RIGHT keep its y.
            float y = 600.0f - margin - metrics.getDescent();
            
            // Calculate position
            switch (location)
            {
                case TOP_LEFT:
                {
                    x = margin;
                    y = margin + metrics.getAscent();
                }
                break;
                
                case TOP_CENTER:
                {   
                    x = (ProjectDefines.CanvasWidth - stringWidth) / 2.0f;
                    y = margin + metrics.getAscent();
                }
                break;
                
                case TOP_RIGHT:
                {
                    x = ProjectDefines.CanvasWidth - margin - stringWidth;
                    y = margin + metrics.getAscent();
                }
                break;
                
                case LOWER_LEFT:
                {
                    x = margin;
                }
                break;
                
                case LOWER_RIGHT:
                {
                    x = ProjectDefines.CanvasWidth - margin - stringWidth;
                }
                break;
                
                // Falls through to LOWER_OUTSIDE for x: odd pages go to the right edge, even pages
                // to the left.
                case TOP_OUTSIDE:
                {
                    y = margin + metrics.getAscent();
                }
                case LOWER_OUTSIDE:
                {
                    if (!evenPage)
                    {
                        x = ProjectDefines.CanvasWidth - margin - stringWidth;    
                    }
                    else
                    {
                        x = margin;
                    }
                }
                break;

                // Falls through to LOWER_INSIDE for x: odd pages go to the left edge, even pages
                // to the right.
                case TOP_INSIDE:
                {
                    y = margin + metrics.getAscent();
                }
                case LOWER_INSIDE:
                {
                    if (!evenPage)
                    {
                        x = margin;
                    }
                    else
                    {
                        x = ProjectDefines.CanvasWidth - margin - stringWidth;  
                    }
                }
                break;

                default:
                break;
            }
            
            // Enable anti-aliasing for the text
            RenderingHints oldHints = g2d.getRenderingHints();
        	// These hints replace all current hints, so the previous set is saved first and
        	// restored after drawing.
        	RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                                      RenderingHints.VALUE_ANTIALIAS_ON);
        	// Turn on fractional metrics
        	hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        	g2d.setRenderingHints(hints);
            
			/* Render the page number on the graphics object */
            g2d.drawString(pageNumberStr, x, y);
            
            // Restore old rendering hints
            g2d.setRenderingHints(oldHints);
        }
    }

    /**
     * Clean-up resources and reset cached settings in object
     */
    @Override
    public void clean()
    {
        isInitialized = false;
    }
    
    /**
     * Position comes from the location property in draw, so rectangle and rotation changes are
     * ignored.
     */
    @Override
    public void setObjectRect(Rectangle objectRect) 
    {
    }

    @Override
    public void setRotation(int rotation)
    {
    }
    
	@Override
    public Element exportToXML(boolean page) throws JDOMException
    {
        // Returns null when page is true, so the page number is written only when exporting with
        // false.
        if (page)
        {
            return null;
        }

        return super.exportToXML("pageNumber");
    }

    @Override
    public boolean validate(LogMessage logMessage)
    {
        return true;
    }
    
	/**
	 * Used to draw the page number to the printer.
     *
     * @param g — graphics object
     * @throws java.lang.Exception
     */
	@Override
    public void drawForPrint(Graphics g) throws Exception 
    {
    	// Set the drawing for print flag
    	drawingForPrint = true;
    	
    	// Run the normal draw method
    	draw(g);
    	
    	// Reset drawing for print flag
    	drawingForPrint = false;
    }
}
