/*
 * Maps an integer effect code to an image filter and runs it. Codes 1 to 18 each build one new
 * filter and call processImage on the image, passing the strength to those filters whose
 * constructor takes one. The instance method reads the current image of an ImageObject and writes
 * the result back into it. The static methods take and return a bare BufferedImage, and they also
 * handle the two rotation codes of RotateImageFilter. Both switches list codes 1 to 18 in the same
 * order, so a new effect must be added to both to reach both kinds of caller.
 */
package com.gallarel.model.image;

import com.gallarel.model.ImageObject;

import java.awt.image.BufferedImage;

public class ImageEffects
{
	/**
	 * Only a non-null result is written back. An unknown code leaves the object's current image as
	 * it was, and so does a filter that returns null, such as NegativeFilter on a binary image.
	 * The rotation codes are unknown here, since only the static switch handles them.
	 */
	public void applyEffect(ImageObject object, int effect, int strength)
	{
		// A fresh filter is built on every call, so its strength applies to this call alone.
		ImageFilter filter;
		BufferedImage image = null;
		
		switch(effect)
		{
		case 1 :	filter = new SharpFilter(strength);
						   					image = filter.processImage(object.getCurrentImage());
						   					break;	
		case 2 :		filter = new BlurFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 3 :	filter = new NegativeFilter();
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 4 :		filter = new DarkenFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 5 :	filter = new BrightenFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 6 :		filter = new GammaFilter();
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 7 :		filter = new EmbossFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 8 :		filter = new SketchFilter();
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 9 :	filter = new BlackWhiteFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 10 : 	filter = new FishEyeFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 11	:		filter = new PaintFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;	
		case 12 :		filter = new MirrorFilter();
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;
		case 13	:		filter = new FlipFilter();
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;
		case 14	:	filter = new FeatherFilter();
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									// Feather is the only effect here that clears isJPG on
		   									// the object. The static switch has no object, so it
		   									// sets no flag.
		   									object.isJPG = false;
		   									break;
		case 15	:		filter = new SepiaFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;
		case 16 :		filter = new BlueFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;
		case 17 :		filter = new RedFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;
		case 18:		filter = new ColorFilter(strength);
		   									image = filter.processImage(object.getCurrentImage()) ;
		   									break;
		}
		if(image != null) object.setCurrentImage(image);
		return;		
	}
	public static BufferedImage applyEffect(BufferedImage input, int effect)
	{
		// Filters that take a strength get 0, e.g. applyEffect(img, 2) runs new BlurFilter(0).
		return applyEffect(input, effect, 0);
	}
	/**
	 * Unlike the instance method, this one returns the input itself for an unknown code. The
	 * result is null only when the chosen filter itself returns null.
	 */
	public static BufferedImage applyEffect(BufferedImage input, int effect, int strength)
	{
		ImageFilter filter;
		BufferedImage image = null;
		
		switch(effect)
		{
		case 1 :	filter = new SharpFilter(strength);
						   					image = filter.processImage(input);
						   					break;	
		case 2 :		filter = new BlurFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 3 :	filter = new NegativeFilter();
		   									image = filter.processImage(input) ;
		   									break;	
		case 4 :		filter = new DarkenFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 5 :	filter = new BrightenFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 6 :		filter = new GammaFilter();
		   									image = filter.processImage(input) ;
		   									break;	
		case 7 :		filter = new EmbossFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 8 :		filter = new SketchFilter();
		   									image = filter.processImage(input) ;
		   									break;	
		case 9 :	filter = new BlackWhiteFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 10 : 	filter = new FishEyeFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 11	:		filter = new PaintFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;	
		case 12 :		filter = new MirrorFilter();
		   									image = filter.processImage(input) ;
		   									break;
		case 13	:		filter = new FlipFilter();
		   									image = filter.processImage(input) ;
		   									break;
		case 14	:	filter = new FeatherFilter();
		   									image = filter.processImage(input) ;
		   									break;
		case 15	:		filter = new SepiaFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;
		case 16 :		filter = new BlueFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;
		case 17 :			filter = new RedFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;
		case 18:		filter = new ColorFilter(strength);
		   									image = filter.processImage(input) ;
		   									break;
		// These constants are case labels, so they must be compile-time constants distinct from 1
		// to 18 or the switch does not compile. The effect code itself is passed on to choose the
		// direction.
		case RotateImageFilter.ROTATE_LEFT:
		case RotateImageFilter.ROTATE_RIGHT:
			image = RotateImageFilter.processImage(input, effect);
			break;
		default:
			// The same object comes back, not a copy.
			image = input;
		}			
		return image;		
	}
}
