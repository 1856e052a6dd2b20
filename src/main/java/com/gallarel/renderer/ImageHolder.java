/*
 * Keeps an image together with a chain of half-size copies, and returns a copy scaled to a
 * requested width, starting from the first level whose half width would drop below that width.
 */
package com.gallarel.renderer;

import com.gallarel.util.SoftList;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.jdesktop.swingx.graphics.GraphicsUtilities;

public class ImageHolder {

	private SoftList<BufferedImage> images = new SoftList();
	
	public ImageHolder(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		images.add(image);
		
		// Example: 800x600 adds 400x300, 200x150, 100x75, 50x37, 25x18 and 12x9, then stops
		// because 9 is not above 10.
		while(w > 10 && h > 10) {
			w = (w >> 1);
			h = (h >> 1);
			
			BufferedImage newImg = GraphicsUtilities.createCompatibleImage(image, w, h);
			Graphics2D g2 = newImg.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(image, 0, 0, w, h, null);
			g2.dispose();
			
			images.add(newImg);
		}
	}
	
	
	public BufferedImage getImage(int w) {
		for(BufferedImage img : images) {
			int cw = img.getWidth();
			int ch = img.getHeight();
			// For width 150 from 800x600, levels 800 and 400 are skipped and 200 matches because
			// 100 < 150; it is scaled to 150 wide, and 150*0.75+0.5 gives 113 high.
			if (cw < w || (cw>>1) < w || (cw>>1) < 10 || ch <= 10) {
				// Resize to exact size if needed
				if (cw != w) {
					float ratio = (float)w / (float)cw; 
					int h = (int)((float)ch * ratio + 0.5F);
					BufferedImage coreImg = GraphicsUtilities.createCompatibleImage(img, w, h);
					Graphics2D g2 = coreImg.createGraphics();
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g2.drawImage(img, 0, 0, w, h, null);
					g2.dispose();
					
					img = coreImg;
				}
				
				return img;
			}
		}
		
		return null;
	}
}
