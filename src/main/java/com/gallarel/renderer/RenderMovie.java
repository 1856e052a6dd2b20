/*
 * Builds and exports a project's slideshow movie while reporting progress to an optional dialog.
 * buildProjectMovie picks a category from the selected tree node, falling back to the project's
 * first sub-component. It then makes ordered passes over that category's pages: rendering each
 * page plus twenty frames per gap when transitions are on, then scanning linked movies, background
 * sounds and narration, before moving the dialog through its saving and finishing stages.
 * exportMovie picks an extension and label from the movie type and tries to rename a timestamped
 * temporary file to the destination. A cancelled flag, set by the CancelListener callback, is
 * tested by every loop and between passes.
 */
package com.gallarel.renderer;

import com.gallarel.dlog.CancelEvent;
import com.gallarel.dlog.CancelListener;
import com.gallarel.dlog.ProgressDialogInterface;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ProjTreeInterface;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.MovieWizardAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Utility;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
	
/**
 * The cancel flag this listener sets is never cleared, so a cancelled instance stays cancelled and
 * a later buildProjectMovie call returns right after its setup.
 */
public class RenderMovie implements CancelListener {
	
	/**
	 * Tool executable names: the .exe forms for Windows and the bare forms otherwise; mkisofs has
	 * only the bare form.
	 */
	public  static final String BBDMUX = "BBDMUX.EXE";
	public  static final String BBDMUX_MAC = "bbdmux";
	public  static final String FFMPEG = "ffmpeg.exe";
	public  static final String FFMPEG_MAC = "ffmpeg";
	public  static final String DVDAUTHOR = "dvdauthor.exe";
	public  static final String DVDAUTHOR_MAC = "dvdauthor";
	public  static final String MKISOFS_MAC = "mkisofs";

	/**
	 * Chosen once when the class loads, from the operating system test; being public and
	 * non-final, they can still be reassigned by other code.
	 */
	public static String ffmpeg = Utility.isWindowsOS() ? FFMPEG : FFMPEG_MAC;
	public static String bbdmux = Utility.isWindowsOS() ? BBDMUX : BBDMUX_MAC;
	public static String dvdauthor = Utility.isWindowsOS() ? DVDAUTHOR : DVDAUTHOR_MAC;
	public static String mkisofs = MKISOFS_MAC;

	private static Logger logger = Logger.getLogger(RenderMovie.class);

	private Project project;
    private int transitionType;
    private boolean cancelled = false;
    private ProgressDialogInterface progressDialog;

	/**
	 * Lock object for the synchronized blocks in buildProjectMovie and exportMovie; it is per
	 * instance, so those blocks only exclude each other for calls on the same RenderMovie.
	 */
	private RenderMovieHelper helper = new RenderMovieHelper(RenderMovie.this);
    
	/**
	 * Called to get things ready to do rendering
	 * @param project The project for the rendering.
	 * @param progressDialog The dialog for showing status.
	 */
    public RenderMovie(Project project, ProgressDialogInterface progressDialog) {
        // The dialog may be null: every progress call below is guarded, and only a non-null dialog
        // gets this object registered as its cancel listener.
        this.project = project;
        this.progressDialog = progressDialog;
        if (this.progressDialog != null) {
        	this.progressDialog.addCancelListener(this);
        }
    }
    
    /**
     * Called to cancel the rendering
     */
    @Override
    public void cancelRequest(CancelEvent ce) {
    	// Only sets the flag; running loops see it at their next condition check, so cancelling
    	// takes effect between pages, frames or link objects, not in the middle of one.
    	cancelled = true;
    }

    /**
     * True only when both the bbdmux and ffmpeg executables named for this OS exist in the tools
     * directory; ffmpeg is looked up only after bbdmux is found.
     */
    public static boolean haveExternalCodeFiles() {
	   	File bbdmuxFile = new File(Utility.getToolsDir(), bbdmux);
	   	boolean exists = false;
	   	if (bbdmuxFile.exists()) {
	   		File ffmpegFile = new File(Utility.getToolsDir(), ffmpeg);
	   		exists = ffmpegFile.exists();
	   	}
	   	
	   	return exists;
    }
    
    
	/**
	 * Always returns null, whatever has been built.
	 */
	public File getMovieFile() {
		return null;
	}
	
	/**
	 * Always returns 0.
	 */
	public int getMovieLength() {
		return 0;
	}
	
	 /**
     * Render the movie from project information and slide show pages
     * @param overallMax The point where the creation of this stuff ends
     * and working with the movie person part starts
     * @param doneValue The last part of the bar
     * @throws Exception
     */
	public void buildProjectMovie(int overallMax, int doneValue) throws Exception {
		
        // get the list of pages from the page table
		int secondDuration = 3000; 
		// Fallback category is the project's first sub-component, so a project with no
		// sub-components makes get(0) throw before anything is rendered.
		Category category = (Category)project.getSubComponents().get(0); // default first
		ProjTreeInterface tree = Builder.mainDialog.getProjTree();
		// With a node selected, a Page resolves to its parent and a Category is used directly; any
		// other component leaves the fallback category in place.
		ProjTreeNode node = tree.getSelectedNode();
		if (node != null) {
			ProjectComponent parent = node.getNodeComponent();
			if (parent instanceof Page) {
				parent = parent.getParent();
			}
	
			if (parent instanceof Category) {
				category = (Category)parent;
			}
			
			// A pending redraw on the resolved component is pushed down to all its sub-components
			// and then cleared, before the page table redraws the changed page images of the
			// chosen category.
			if (parent.redraw) {
				parent.setAllSubComponentsToRedraw();
				parent.redraw = false;
			}
	
			Builder.mainDialog.getPageTable().redrawAllChangedPageImages(category);
		}
			
		// Pages of the category in order; later code casts each element to Page and reads element
		// 0, so the category needs at least one page.
		List images = category.getSubComponents();
        
        // image count
        int imageCount = images.size();
		
        // The conversion divides by 1000 as integers first: a property of 5000 gives 5*60*10 =
        // 3000, the same as the default, while 2500 gives 2*600 = 1200.
        if (project.getPropertyValue("preview.SlideDuration") != null) {
    		int slideDuration = project.getPropertyValueInt("preview.SlideDuration");
    		secondDuration = (slideDuration / 1000) * 60 * 10;
        }
		logger.debug(secondDuration + " duration for each slide.");
    	
        // get folder of the objects for the project
        String projectFldr = project.projUtils.getProjectObjectFolder();

        Page currPage = null;
        Page nextPage = null;
        this.transitionType = 0;
        // The transition type is stored as text and must parse as an integer or parseInt throws;
        // any value above zero turns on transition frames.
        String page = category.getTransitionType();
        if (page != null) {
       		transitionType = Integer.parseInt(page);
        }
        
        // each transition takes 20 frames
        if (progressDialog != null) {
        	// One progress unit per page plus twenty per gap between pages when transitions are
        	// on: five pages give 5 + 4*20 = 85.
        	progressDialog.setCurrentMaximum(imageCount + ((transitionType > 0) ? (imageCount-1) *
        			20 : 0));
        }
   	
        // One canvas-sized RGB image and its graphics context are reused for every transition
        // frame.
        BufferedImage img = new BufferedImage(ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();

        Page firstPage = (Page) images.get(0);
        firstPage.getPropertyValue("pageimage");
        
        // loop thru pages and add pages to process
        int progressValue = 1;
        for (int i=0; i<imageCount && !cancelled; i++) {
        	// render everything needed for this page
			if (progressDialog != null) {
	        	progressDialog.setCurrentLabel("Rendering Page " +(i+1));
	        	progressDialog.echoOutput("Rendering Page " +(i+1) +"\n");
		        // progressValue starts at 1 and is post-incremented, so the overall share uses the
		        // next value: with a maximum of 85 and overallMax 50, the first page gives
		        // (2/85)*50 = 1.18, truncated to 1; min keeps the bar from passing overallMax.
		        progressDialog.setCurrentValue(progressValue++);
		        int overallValue = (int)(((((float)progressValue / (float)progressDialog.getCurrentMaximum())) * overallMax));
		        progressDialog.setOverallValue(java.lang.Math.min(overallValue, overallMax));
			}
            
			// get current page from list and look up its slide image
            currPage = (Page) images.get(i);
            currPage.getPropertyValue("pageimage");
            
            // Transitions run only between neighbours, so the last page gets none; each gap takes
            // exactly 20 frames, matching the units counted in the progress maximum.
            if (transitionType > 0 && i < imageCount-1) {
                nextPage = (Page) images.get(i + 1);
                nextPage.getPropertyValue("pageimage");

				if (progressDialog != null) {
					progressDialog.echoOutput("Rendering Transition to " + nextPage.getName() + "\n");
				}
            	for (int transI = 1; transI <= 20 && !cancelled; transI++) {
                    g.setClip(g.getClip());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
            		try {
            			// Each frame encodes the canvas as PNG into a fresh in-memory stream; an
            			// encoding failure is logged and the frame loop goes on.
            			ImageIO.write(img, "png", baos);
            		} catch (Exception ex) {
            			ErrorHandler.logError(ex);
            		}
			        
    				if (progressDialog != null) {
    					progressDialog.setCurrentLabel("Rendering Transition to " + nextPage.getName());
    					progressDialog.setCurrentValue(progressValue++);
    					int overallValue = (int)(((((float)progressValue / progressDialog.getCurrentMaximum()) * overallMax)));
    					progressDialog.setOverallValue(java.lang.Math.min(overallValue, overallMax));
    				}
            	}
            }
            // check to see if we've been cancelled
            if (cancelled) {
            	// Returning here skips every later pass and the final progress updates, leaving
            	// the dialog at its last value.
            	return;
            }
        }
        
        if (cancelled) {
        	return;
        }
        
        // insert media into video track
        logger.debug("inserted media into video track");
        
        // Walks pages from last to first and, for each linked movie object marked muteMovieAudio,
        // reads its file name; the count check skips pages with no LinkObject before their object
        // list is fetched.
        for (int i=imageCount-1; i >= 0 && !cancelled; i--) {
        	currPage = (Page)images.get(i);
        	int count = currPage.countObjectsOfType(LinkObject.class);
        	if (count > 0) {
        		List pageObjList = currPage.getPageObjects();
        		if (pageObjList != null) {
        			Iterator it = pageObjList.iterator();
		        	while (it.hasNext() && !cancelled) {
		        		PageObject pageObject = (PageObject)it.next();
		        		if (LinkObject.class.isInstance(pageObject)) {
		        			int type = pageObject.getPropertyValueInt("type");
		        			if (type == LinkObject.movieType) {
			        			boolean muteMovieAudio = pageObject.getPropertyValueBoolean("muteMovieAudio");
			        			if (muteMovieAudio == true) {
			        				pageObject.getPropertyValue("fileName");
			        			}
		        			}
		        		}
		        	}
        		}
        	}
        }

        // process audio tracks (both background sound and audio for video)
        currPage = null;
        nextPage = null;
        // Resetting here means each build on the same instance starts both counters at zero.
        this.pageCounter = 0;
        this.slideCounter = 0;

        for (int i=0; i<imageCount && !cancelled; i++) {
        	// get current and next page from list
        	currPage = (Page) images.get(i);
        	// On the last page nextPage is the page itself. The sound test reads the next page's
        	// backgroundSound property, except on the last page, which uses its own
        	// getBackgroundSound: with three pages, i=0 tests page 1 and i=2 tests page 2.
        	nextPage = (i == imageCount-1) ? currPage : (Page) images.get(i + 1);
        	
        	String audioFile = nextPage.getPropertyValue("backgroundSound");
        	if (i == imageCount-1) {
        		audioFile = currPage.getBackgroundSound();
        	}
        	
            // look up the page's background sound file
        	if (audioFile != null) {
                boolean audioloop = currPage.getBackgroundSoundLoop();
                File backgroundSoundFile = null;
                // The sound file itself always comes from the current page's background sound,
                // resolved against the project object folder; when that is null only a debug line
                // is logged.
                String parentFilename = currPage.getBackgroundSound();
                if (parentFilename != null) {
                	backgroundSoundFile = new File(projectFldr, parentFilename);
    				if (progressDialog != null) {
    					progressDialog.setCurrentLabel("Adding sound: " + currPage.getBackgroundSoundName());
    					progressDialog.echoOutput("Adding sound: " + currPage.getBackgroundSoundName() + "\n");
    				}
                } else {
                	logger.debug("No audio: 0, 0, page: " + i);
                }
        	}
        }

        // get media object's audio
        currPage = null;

        // Second back-to-front pass over linked movies, this time for those whose audio is not
        // muted, resolving each file name against the project object folder.
        for (int i=imageCount-1; i >= 0 && !cancelled; i--) {
        	currPage = (Page)images.get(i);
        	int count = currPage.countObjectsOfType(LinkObject.class);
        	if (count > 0) {
        		List pageObjList = currPage.getPageObjects();
        		if (pageObjList != null) {
        			Iterator it = pageObjList.iterator();
		        	while (it.hasNext() && !cancelled) {
		        		PageObject pageObject = (PageObject)it.next();
		        		if (LinkObject.class.isInstance(pageObject)) {
		        			int type = pageObject.getPropertyValueInt("type");
		        			String videoFile;
		        			File videoTrack;
		        			if (type == LinkObject.movieType) {
			        			boolean muteMovieAudio = pageObject.getPropertyValueBoolean("muteMovieAudio");
			        			if (muteMovieAudio == false) {
			        				videoFile = pageObject.getPropertyValue("fileName");
			        				videoTrack = new File(projectFldr, videoFile);
			        			}
		        			}
		        		}
		        	}
        		}
        	}
        }

        if (cancelled) {
        	return;
        }

        // get narration
        currPage = null;
        nextPage = null;

        // Reads each page's narration property in page order.
        for (int i=0; i<imageCount && !cancelled; i++) {
        	currPage = (Page) images.get(i);
        	
        	currPage.getPropertyValue("pageNarration");
        }
        
        if (cancelled) {
        	return;
        }

       if (cancelled) {
        	return;
        }

       // save the slideshow
        if (progressDialog != null) {
        	// The saving phase switches to a 0 to 100 scale; on Mac the overall bar jumps to
        	// overallMax, elsewhere the dialog goes indeterminate instead.
        	progressDialog.setCurrentMaximum(100);
        	if (Utility.isMacOS()) {
	        	progressDialog.setCurrentLabel("Saving slideshow...");
	        	progressDialog.echoOutput("Saving slideshow...");
	        	progressDialog.setOverallValue(overallMax);
        	} else {
        		progressDialog.setCurrentLabel("Saving slideshow. This can take a long time. Please be patient...");
        		progressDialog.echoOutput("Saving slideshow. This can take a long time. Please be patient...");
        		progressDialog.setIndeterminate(true);
        	}
        }

       // Takes the helper's monitor, so this point waits while another thread using the same
       // instance is inside exportMovie's synchronized block.
       synchronized (helper) {
	    	Utility.isMacOS();
	    }
       
        if (cancelled) {
        	return;
        }

    	if (progressDialog != null) {
    		progressDialog.echoOutput("Done.\n");
    		progressDialog.setCurrentLabel("Scouring movie files");
    		progressDialog.echoOutput("Scouring movie files...");
    		if (Utility.isWindowsOS()) {
    			// Undoes, on Windows, the indeterminate mode turned on for non-Mac saving above.
    			progressDialog.setIndeterminate(false);
    		}
    	}
    	
        if (progressDialog != null) {
        	// The overall bar ends at doneValue; overallMax was the limit used by the rendering
        	// passes above.
        	progressDialog.setOverallValue(doneValue);
        	progressDialog.echoOutput("Done.\n");
        	progressDialog.echoOutput("Done building movie\n");
        }

		logger.debug("Done building movie");
	}

	/**
	 * pageCounter and slideCounter are zeroed by each buildProjectMovie run before its sound pass.
	 */
	private int pageCounter = 0;
	private int slideCounter = 0;
	private int frameCounter = 0;
	
	/**
	 * Converts the project video into the specified types
	 * @param srcFile The file to convert
	 * @param destName The path of the converted file
	 * @param type The type to convert into
	 * @param duration The length of the movie
	 * @return The file it was converted into.
	 */
	public File exportMovie(File srcFile, String destName, MovieWizardAction.MOVIE_TYPE type, int duration) {
		File destFile = null;
		// Unless the source exists and a destination name is given, destFile stays null and that
		// is returned.
		if (srcFile.exists() && destName != null) {
			try {
				// Short pause before export; an interruption only ends it early.
				Thread.sleep(100);
			} catch (InterruptedException ex) {}
			
			// Defaults are .mov with the MPEG4 label; DV switches both to .dv and DV, HD keeps
			// .mov labelled HD, WEB keeps the defaults and IPOD uses .mov labelled iPod Movie.
			String extension = ".mov";
			logger.debug("Export to type: " + type +", to: " + destName);
			String export = "MPEG4";
			if (type == MovieWizardAction.MOVIE_TYPE.DV) {
				extension = ".dv";
				export = "DV";
			} else if (type == MovieWizardAction.MOVIE_TYPE.HD) {
				export = "HD";
			} else if (type == MovieWizardAction.MOVIE_TYPE.WEB) {
				// web keeps the MPEG4 defaults
			} else if (type == MovieWizardAction.MOVIE_TYPE.IPOD) {
				extension = ".mov";
				export = "iPod Movie";
			}

			if (progressDialog != null) {
				progressDialog.setCurrentMaximum(100);
			}
			
			// Holds the helper lock while the dialog is set up, so this does not interleave with
			// buildProjectMovie's synchronized point on the same instance; on Mac the label names
			// the export type, elsewhere progress resets to zero and turns indeterminate.
			synchronized (helper) {
		    	if (Utility.isMacOS()) {
					if (progressDialog != null) {
			        	progressDialog.setCurrentLabel("Converting to " + export);
						progressDialog.echoOutput("Converting to " + export + "\n");
					}
		        } else {
		        	if (progressDialog != null) {
		        		progressDialog.setCurrentLabel("Preprocessing movie. This will take a long time. Please be patient...");
		        		progressDialog.echoOutput("Preprocessing movie. This will take a long time. Please be patient...");
		        		progressDialog.setCurrentValue(0);
		        		progressDialog.setIndeterminate(true);
		        	}
		        	
		        }
			}
			
		    // The temporary name is the current time in milliseconds plus the extension, placed in
		    // the destination's directory: a DV export to /out/show.dv uses /out/<millis>.dv; with
		    // no parent directory in destName, getParentFile is null and the name resolves against
		    // the working directory.
		    String tmpFile = Long.toString(System.currentTimeMillis()) + extension;
			File outFile = new File(destName);
		    File newFile = new File(outFile.getParentFile(),tmpFile);
		    
	        // Holding Control in the main dialog makes export return null here, before the Windows
	        // progress reset and the rename.
	        if (Builder.mainDialog.isControlPressed()) {
	            return null;
	        }
			
			if (Utility.isWindowsOS()) {
				if (progressDialog != null) {
					progressDialog.setIndeterminate(false);
				}

			}

			if (progressDialog != null) {
				progressDialog.echoOutput("Done.\n");
			}
			// if renaming fails (because its already rendered
			// then return the one we just made
			if (newFile.renameTo(outFile)) {
				return outFile;
			} else {
				return newFile;
			}
		}
		
		return destFile;
	}
}
