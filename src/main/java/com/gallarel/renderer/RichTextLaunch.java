package com.gallarel.renderer;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;
import com.gallarel.util.VideoPlayer;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Class for lauching the text for viewing or hiding the computers display
 * in order to see the text.
 *  
 */
public class RichTextLaunch {
    /**
     * Static methods only. This class is never instantiated.
     */
    private RichTextLaunch() {
    }

    /**
     * Launch the rich text media object or the simple rich text version.
     * @param richTextFilePath The path to the RTF content file
     */
	public static void launchRichTextPage(String richTextFilePath) {
		try {
			// Mac is detected by the os.name prefix. Passing an argument array keeps the path as
			// one argument without quoting.
			if(System.getProperty("os.name").startsWith("Mac")){
				Runtime.getRuntime().exec( new String[]{ "open", richTextFilePath } );
			} else {
				// The path is quoted because it is appended to a single command string.
				richTextFilePath = "\"" + richTextFilePath + "\"";
				Runtime.getRuntime().exec("rundll32 shell32.dll,ShellExec_RunDLL " + richTextFilePath);
			}
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}
	
	/**
	 * Launch a movie link.
	 * @param parent The frame that this was launched from.
	 * @param fileName The path to the movie
	 * @param fullScreen Whether to use full screen or not
	 * @param loop Whether to do continuous loop for the video
	 */
	public static void launchMovieFile(Frame parent, String fileName, boolean fullScreen, boolean loop) {
		try {
			new VideoPlayer(parent, fileName, fullScreen, loop);
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
	}

	/**
	 * These are captured by setDisplaySize for resetDisplaySize. A value of 0 means nothing was
	 * captured.
	 */
	private static int originalWidth = 0;
	private static int originalHeight = 0;
	private static int originalRefreshRate = 0;
	
	/**
	 * Sets the display to the proper size and refresh rate.
	 * @param defaultWidth Width for the display
	 * @param defaultHeight Height for the display
	 */
	public static void setDisplaySize(int defaultWidth, int defaultHeight) {
		try {
			GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice gDev = gEnv.getDefaultScreenDevice();
			Rectangle bounds = gDev.getDefaultConfiguration().getBounds();
			// The current mode is captured before changing it. A second call without a reset
			// records the already-changed mode.
			originalRefreshRate = gDev.getDisplayMode().getRefreshRate();
			originalWidth = bounds.width;
			originalHeight = bounds.height;

	        
			if(System.getProperty("os.name").startsWith("Mac")){
				String appname = Utility.getMacAppName();
				if (appname == null) {
					// Falls back to the resource name when the application name is unknown.
					appname = Res.get("ViewerMacAppName");
				}
				
				Runtime.getRuntime().exec( new String[]{
						appname + "/Contents/Resources/setscreen",
						"-x",
						Integer.toString(defaultWidth),
						"-y",
						Integer.toString(defaultHeight),
						"-f"
						} );
				// exec does not wait for the process, so this pauses a second for the screen
				// change.
				Thread.sleep(1000);
			} else {
				Runtime.getRuntime().exec("bin\\qres.exe /x " + defaultWidth +" /y " + defaultHeight);
			}
			
		} catch (InterruptedException ex) {
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
	}
	
	/**
	 * Once they have done what they needed to with the direct media they
	 * can reset the display to its original size.
	 */
	public static void resetDisplaySize() {
		// Does nothing unless setDisplaySize recorded a positive size.
		if (originalWidth > 0 && originalHeight > 0) {
			try {
				if(System.getProperty("os.name").startsWith("Mac")){
					String appname = Utility.getMacAppName();
					if (appname == null) {
						appname = Res.get("ViewerMacAppName");
					}
					
					// A refresh rate of 0 leaves out the -r option.
					String[] call =
						(originalRefreshRate == 0)
							?
								new String[]{
									appname + "/Contents/Resources/setscreen",
									"-x",
									Integer.toString(originalWidth),
									"-y",
									Integer.toString(originalHeight),
									"-f"
								}
							:
								new String[]{
									appname + "/Contents/Resources/setscreen",
									"-x",
									Integer.toString(originalWidth),
									"-y",
									Integer.toString(originalHeight),
									"-r",
									Integer.toString(originalRefreshRate),									
									"-f"
									};
					Runtime.getRuntime().exec( call );
					Thread.sleep(1000);
				} else {
					// On Windows the refresh rate is always passed, even when it is 0.
					Runtime.getRuntime().exec("bin\\qres.exe /x " + originalWidth +" /y " + originalHeight +" /r:" + originalRefreshRate);
				}
			} catch (InterruptedException ex) {
			} catch (Exception e) {
				ErrorHandler.logError(e);
			}
		}
	}
}
