/*
 * Shows an object's source image at the scale its frame implies, in an OK/Cancel dialog over the
 * canvas. When built with an object, the action is enabled only for image, embellish and stamp
 * objects. doAction passes the object and its boundary to showHiResPreview, which gets the image,
 * cuts out the object's sub-rectangle, scales it by the frame growth and crops the centre to at
 * most CanvasWidth by 600.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.geometry.Dimension2D;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

// Hi-res preview action
public class HiresPreviewAction extends ApplicationAction
{
    /**
     * The object to preview; when it is null, doAction does nothing.
     */
    private PageObject pageObject;

    public HiresPreviewAction()
    {
        this(null);
    }

    public HiresPreviewAction(PageObject object)
    {
        super("Hi-Res Preview...");
		this.pageObject = object;
		if(object != null)
		{
			setEnabled(object instanceof ImageObject || 
						object instanceof EmbellishObject || 
						object instanceof StampObject);
		}
    }

    @Override
    public int doAction()
    {
    	if (pageObject != null)
    	{
    		Rectangle destRect = pageObject.getBoundary();
			showHiResPreview(pageObject, destRect);
    	}
        return 0;
    }
    
    /**
     * Returns true only when the dialog closes with OK. Text objects, objects without a fileName,
     * cancel and any exception, which is logged, all give false.
     */
    public boolean showHiResPreview(PageObject pageObject, Rectangle destRect)
	{
		boolean isPositive = true;
		// ret starts as CANCEL_OPTION, so an exception before the dialog opens counts as not OK.
		int ret = JOptionPane.CANCEL_OPTION;
		try
		{
			// check to see if we need to load the originals for display
			BufferedImage[] newImage = new BufferedImage[1];
			
			newImage[0] = null;
			if(pageObject instanceof ImageObject)
			{
				newImage[0] = ((ImageObject)pageObject).getCurrentImage();
			}
			else if(pageObject instanceof EmbellishObject)
			{
				newImage[0] = ((EmbellishObject)pageObject).image;
			}
			else if(pageObject instanceof StampObject)
			{
				newImage[0] = ((StampObject)pageObject).image;
			}
			else if(pageObject instanceof TextObject)
			{
				// text objects are not previewed
				return false;
			}
			else
			{
				// Other object types are loaded by their fileName property from the project object
				// folder.
				String fileName = null;
                if((fileName = pageObject.getPropertyValue("fileName")) == null)
				{
					return false;
				}
				
				// load the original image from the project folder
				final String imageName = 
					Builder.mainDialog.getCommander().project.projUtils.getProjectObjectFolder() + 
					File.separator + fileName;
				newImage[0] = ImageToolKit.loadImage(imageName, 1);
			}
            
            // The sub-rectangle is trimmed to the image bounds: an image 500 wide with x 400 and a
            // sub-rectangle width of 200 gives a width of 100.
            if(pageObject.hasSubRect())
            {
                Rectangle subrect = pageObject.getSubRect();
                if(subrect.x + subrect.width > newImage[0].getWidth())
                    subrect.width = newImage[0].getWidth() - subrect.x;
                if(subrect.y + subrect.height > newImage[0].getHeight())
                    subrect.height = newImage[0].getHeight() - subrect.y;
                
                newImage[0] = newImage[0].getSubimage(subrect.x, subrect.y, subrect.width, subrect.height);
            }
            
			// grow the image to match what is in the frame
			Dimension2D.Double imageGrow = pageObject.getImageGrowth(destRect, null);
			// Both sides are scaled by the growth factors: a 400 by 300 image with growth 2
			// becomes 800 by 600.
			BufferedImage finalImage = new BufferedImage((int)(newImage[0].getWidth()*imageGrow.getWidth()),
				(int)(newImage[0].getHeight()*imageGrow.getHeight()), newImage[0].getType());
			
			// draw the original image onto the final image
			Graphics2D g2d = finalImage.createGraphics();
			g2d.scale(imageGrow.getWidth(), imageGrow.getHeight());
			g2d.drawImage(newImage[0], 0, 0, null);
			g2d.dispose();
			newImage[0] = null;
			
			// crop out the proper part of the image to display
			// if the image is smaller than canvas size use it directly
			int useWidth = Math.min(finalImage.getWidth(), ProjectDefines.CanvasWidth);
			int useHeight = Math.min(finalImage.getHeight(), 600);
			int cropX = 0;
			if(finalImage.getWidth() > useWidth)
			{
				cropX = (finalImage.getWidth()-useWidth)/2;	
			}
			int cropY = 0;
			if(finalImage.getHeight() > useHeight)
			{
				cropY = (finalImage.getHeight()-useHeight)/2;
			}
			
			// do the crop
			finalImage = finalImage.getSubimage(cropX, cropY, useWidth, useHeight);
			
			// create the image
			ImageIcon hiResImageIcon = new ImageIcon(finalImage);
			finalImage = null;
			
			JLabel hiResPreview = new JLabel(hiResImageIcon);
			
			ret = JOptionPane.showConfirmDialog(Builder.mainDialog.getCanvas(),
				hiResPreview,
				"Hi-Res Preview",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		}
		catch(Exception e)
		{
			ErrorHandler.logError(e);
		}
		if(ret != JOptionPane.OK_OPTION)
		{
			isPositive = false;
		}
		
		return isPositive;
	}
}
