package com.gallarel.model.image;

import com.gallarel.util.ShadowUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A class to feather the edges of a {@link BufferedImage}.
 * 
 *
 */
public class FeatherFilter implements ImageFilter {

	
	/**
	 * Instantiates a new feather filter.
	 */
	public FeatherFilter() {

	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.image.ImageFilter#processImage(java.awt.image.BufferedImage)
	 */
	@Override
	public BufferedImage processImage(BufferedImage img) {
		int w = img.getWidth();
		int h = img.getHeight();
		
		// The output is ARGB because the mask step below works on alpha.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		Graphics2D g2 = (Graphics2D)g;

		//draw original image to screen
		g2.drawImage(img, 0, 0, w, h, null);

		// The mask is made at the image's own size, so it covers every pixel.
		BufferedImage imageMask = ShadowUtils.makeImageMask(w, h, 0.05f);

		Composite composite = g2.getComposite();

		// DstIn keeps the drawn image and scales its alpha by the mask's alpha; the mask's colors
		// are ignored.
		g2.setComposite(AlphaComposite.DstIn);
		g2.drawImage(imageMask, 0, 0, w, h, null);
		// Restoring the previous composite keeps later drawing on g2 normal.
		g2.setComposite(composite);
		
		return image;
	}
}
