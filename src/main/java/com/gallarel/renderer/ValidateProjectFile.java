package com.gallarel.renderer;

import com.gallarel.util.ProjectDefines;
import com.gallarel.vector.SVGUtility;

import java.awt.Rectangle;
import java.io.File;

import org.apache.batik.transcoder.TranscoderException;

/**
 * Static checks only; the constructor is private.
 */
public class ValidateProjectFile
{
  /**
   * When true, validateImageFile accepts every file without reading it.
   */
  private static boolean skipImageLoad = false;
  private ValidateProjectFile()
  {
  }

  /**
   * checks to make sure that the image can be loaded by the Image decoder
   * @param fileName String representing the name of the file that needs to be loaded
   * @return  boolean value representing whether the image can be loaded or not
   */
  public static boolean validateImageFile(String fileName)
  {
    boolean noLoadingErrors = true;

    if (skipImageLoad)
    {
      return true;
    }
    else if(fileName.toLowerCase().endsWith("svg") ||
            fileName.toLowerCase().endsWith("svgz"))
    {
      // Chosen by a case-insensitive suffix only, so any name ending in "svg" or "svgz" is
      // rasterized, with or without a dot.
      noLoadingErrors = isSvgRasterizable(fileName);
    }
    else
    {
      noLoadingErrors = isImageLoadable(fileName);
    }

    return noLoadingErrors;
  }


  private static boolean isImageLoadable(String fileName)
  {
    boolean noLoadingErrors = true;

    try
    {
      // Any Exception counts as a failure; Errors propagate to the caller.
      ImageToolKit.loadImage(fileName, 2, false);
    }
    catch (Exception e)
    {
      noLoadingErrors = false;
    }

    return  noLoadingErrors;
  }


  private static boolean isSvgRasterizable(String fileName)
  {
    boolean noLoadingErrors = true;

    File svgFile = new File(fileName);
    try
    {
      // Only TranscoderException counts as a failure; other exceptions propagate.
      SVGUtility.rasterizeSVG(svgFile, 100, 100);
    }
    catch(org.apache.batik.transcoder.TranscoderException tce)
    {
      noLoadingErrors = false;
    }

    return noLoadingErrors;
  }


  /**
   * @param fileName String representing the name of the audio file being validated.
   * @return true for every file.
   */
  public static boolean validateAudioClip(String fileName)
  {
    return true;
  }

  /**
   * @param fileName String representing the name of the video file being validated.
   * @return true for every file.
   */
  public static boolean validateVideoClip(String fileName)
  {
    return true;
  }

 /**
  * Check to see if the file exists before working with the file.
  * @param filename String representing the name of the file being tested.
  * @return A boolean with the value of 'true' if the file exists and 'false' if it does not exist.
  */
  public static boolean checkFile(String filename)
  {
    File file = new File(filename);
    return file.exists();
  }

  /**
   * Determines whether or not a rectangle lies completely outside the canvas area.
   * @param rect A Rectangle representing the shape to test.
   * @return true if the rectangle does not intersect the canvas area.
   */
   public static boolean checkBoundary(Rectangle rect)
   {
     boolean notWithinBoundaries = false;
    // Inset one pixel on the left and top and narrowed by two. An empty rect never intersects, so
    // it is reported as outside.
    Rectangle canvasRect = new Rectangle(1,1,ProjectDefines.CanvasWidth - 2, 598);
    if(!canvasRect.intersects(rect))
    {
      notWithinBoundaries = true;
    }
    return notWithinBoundaries;
   }

   public static void setToSkipImageLoad(boolean wantSkip)
   {
     skipImageLoad = wantSkip;
   }
}
