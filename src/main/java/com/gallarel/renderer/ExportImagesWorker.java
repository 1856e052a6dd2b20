package com.gallarel.renderer;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.gallarel.dlog.CancelEvent;
import com.gallarel.dlog.CancelListener;
import com.gallarel.dlog.ProgressDialogInterface;
import com.gallarel.event.RenderEvent;
import com.gallarel.event.RenderImageInterface;
import com.gallarel.event.RenderListener;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * Renders the project's pages to image files in outputDir on a worker thread and reports progress
 * to a monitor and to RenderListeners. A cancel request stops the page loops between pages. Every
 * export type except JPEG first writes small JPEG thumbnails of every page.
 */
public class ExportImagesWorker extends SwingWorkerVariant implements CancelListener, RenderImageInterface {

	public ExportJpegImagesWorker.ExportType exportType;
	public ExportJpegImagesWorker.ImageType imageType = ExportJpegImagesWorker.ImageType.JPG;

	protected File outputDir;
	
	protected ProgressDialogInterface pMonitor = null;
	
	private int[] pageOrder;
	
	protected int resolution;
	protected float compression;
	
	protected MainDialog app;
	protected AppCommander commander;
	protected Map<?, ?> map;
	protected int topCropMargin = 0;
	protected int leftCropMargin = 0;
	protected int bottomCropMargin = 0;
	protected int rightCropMargin = 0;
	
	protected volatile boolean canceled = false;
	
	protected boolean successful;
	
	private Document pdfDocument = null;
	private PdfWriter pdfWriter = null;
	
	protected EventListenerList listenerList = new EventListenerList();
	
	@InjectedResource(key="Header_jpegSucess")
	protected ImageIcon jpegSuccess;
	
	
	protected final static Logger logger = Logger.getLogger(ExportImagesWorker.class);
	
	/**
	 * Creates a new ExportImagesWorker
	 * 
	 */
	public ExportImagesWorker(Component dialog, File outputDir, ExportJpegImagesWorker.ExportType exportType) {
		super(dialog);
		super.getThread().setName("Render worker");
		
		this.outputDir = outputDir;
		// Default resolution in dpi. The map constructor replaces it, and the crop and PDF
		// arithmetic use it.
		this.resolution = 300;
		this.exportType = exportType;
		this.app = Builder.mainDialog;
		this.commander = Builder.mainDialog.getCommander();
		ResourceInjector.get("images").inject(true, this);
	}

	public ExportImagesWorker(Component dialog, Map<?,?> p) {
		this(dialog, (File) p.get("OutputDir"), (ExportJpegImagesWorker.ExportType) p.get("ExportType"));
		
		this.pageOrder = (int[]) p.get("PageOrder");
		// "Resolution" must be present as an Integer, because unboxing a null value throws a
		// NullPointerException.
		this.resolution = (Integer) p.get("Resolution");
		Object comp;
		if ((comp = p.get("Compression")) != null) {
			this.compression = (Float) p.get("Compression");
		} else {
			// A missing "Compression" entry gives a JPEG quality of 0.8.
			this.compression = 0.8f;
		}
		Object jp;
		jp = (Boolean) p.get("JpegRadioButton");
		// JPG is used when the JPEG choice is absent or true, and PNG otherwise. A true
		// "PDFRadioButton" below overrides either choice.
		if (jp == null || jp.equals(true)) {
			this.imageType = ExportJpegImagesWorker.ImageType.JPG;
		} else {
			this.imageType = ExportJpegImagesWorker.ImageType.PNG;
		}
		
		if ((jp = (Boolean) p.get("PDFRadioButton")) != null && jp.equals(true))
		{
			this.imageType = ExportJpegImagesWorker.ImageType.PDF;
		}
		
		// Crop margins are given in inches; convert to pixels at the export resolution
		Object cropMargin;
		// Example: at 300 dpi, 0.25 inch gives 75 pixels, truncated toward zero. An absent or non-Float value
		// leaves the margin at 0.
		if ((cropMargin = p.get("topCropMargin")) != null && cropMargin instanceof Float) {
			topCropMargin = (int) ((float)cropMargin * (float)resolution);
		}
		if ((cropMargin = p.get("leftCropMargin")) != null && cropMargin instanceof Float) {
			leftCropMargin = (int) ((float)cropMargin * (float)resolution);
		}
		if ((cropMargin = p.get("bottomCropMargin")) != null && cropMargin instanceof Float) {
			bottomCropMargin = (int) ((float)cropMargin * (float)resolution);
		}
		if ((cropMargin = p.get("rightCropMargin")) != null && cropMargin instanceof Float) {
			rightCropMargin = (int) ((float)cropMargin * (float)resolution);
		}
		
		// Kept for the project name and for the cover options read while naming files.
		this.map = p;
	
	}

	/* (non-Javadoc)
	 * @see com.gallarel.event.RenderImageInterface#addRenderListener(com.gallarel.event.RenderListener)
	 */
	@Override
	public void addRenderListener(RenderListener listener) {
		// Null listeners are ignored.
		if (listener != null) {
			listenerList.add(RenderListener.class, listener);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.event.RenderImageInterface#removeRenderListener(com.gallarel.event.RenderListener)
	 */
	@Override
	public void removeRenderListener(RenderListener listener) {
		if (listener != null) {
			listenerList.remove(RenderListener.class, listener);
		}
	}
	
	/**
	 * Report event to all listeners
	 * @param source
	 * @param event
	 * @param files
	 */
	public void fireRenderEvent(Object source, RenderEvent.EVENT event, List<File> files) {
		// Listeners run synchronously on the calling thread, which during export is the worker
		// thread.
		RenderListener[] listeners = listenerList.getListeners(RenderListener.class);
		RenderEvent re = new RenderEvent(source, event, files);
		for (RenderListener listener : listeners) {
			listener.renderAction(re);
		}
	}
	
	/**
	 * Report event to all listeners
	 * @param source
	 * @param event
	 * @param file
	 */
	public void fireRenderEvent(Object source, RenderEvent.EVENT event, File file) {
		RenderListener[] listeners = listenerList.getListeners(RenderListener.class);
		RenderEvent re = new RenderEvent(source, event, file);
		for (RenderListener listener : listeners) {
			listener.renderAction(re);
		}
	}
	
	/**
	 * Report event to all listeners
	 * @param source
	 * @param event
	 */
	public void fireRenderEvent(Object source, RenderEvent.EVENT event) {
		RenderListener[] listeners = listenerList.getListeners(RenderListener.class);
		RenderEvent re = new RenderEvent(source, event);
		for (RenderListener listener : listeners) {
			listener.renderAction(re);
		}
	}

	@Override
	public void setProgressDialogInterface(ProgressDialogInterface pMonitor) {
		this.pMonitor = pMonitor;
	}
	
	
	/**
	 * Returns the title that will form the body of the JPEG file
	 * 
	 * @return The title that will form the body of the JPEG file
	 */
	protected String getProjectName() {
		String projectName = (String)map.get("ProjectName");
		// A missing or empty "ProjectName" falls back to the project file name without its
		// extension.
		if (projectName == null || projectName.length() == 0) {
			projectName = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName());
		}
		return projectName;
	}
	
	@Override 
	protected void doNonUILogic() {

		Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
		// The max print size is taken as pixels at 300 dpi and rescaled to the chosen resolution.
		// For example, 2400 at 150 dpi gives 1200.
		int wpix = Math.round( (float)maxPrintSize.width/300.0F * (float)resolution );
		int hpix = Math.round( (float)maxPrintSize.height/300.0F * (float)resolution );
		
		// These are the thumbnail bounds: portrait 175x225, landscape 225x175 and square 200x200.
		// Board books always use 350x175.
		int townWidth = 175;
		int townHeight = 225;
		double ratio = ProjectDefines.getAspectRatio();
		if (ratio > 1.0) {
			townWidth = 225;
			townHeight = 175;
		} else if (ratio == 1.0) {
			townWidth = 200;
			townHeight = 200;
		}
		if (exportType == ExportJpegImagesWorker.ExportType.BOARDBOOK) {
			townWidth  = 350;
			townHeight = 175;
		}

		List pages = buildPageList();
		if (pages == null) {
			successful = false;
			canceled = true;
			return;
		}
		String projectName = getProjectName();
		
		// Start
		if (pMonitor != null) {
			// The dialog is shown through the Swing event thread because this method runs on the
			// worker thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					pMonitor.setVisible(true);
				}
			});
		}
		
		fireRenderEvent(this, RenderEvent.EVENT.PROJECT_STARTED);
		
		if (exportType != ExportJpegImagesWorker.ExportType.JPEG) {
			if (pMonitor != null) {
				// The extra step is the thumbnail pass, which createThumbnails adds when it
				// finishes.
				pMonitor.setOverallMaximum(pages.size() + 1);	
			}
			// do the small thumbnails first
			if (!createThumbnails(pages, townWidth, townHeight, projectName)) {
				// On a cancel or a thumbnail failure no hi-res page is rendered and
				// PROJECT_FINISHED is not fired.
				return;
			}
		} else {
			if (pMonitor != null) {
				pMonitor.setOverallMaximum(pages.size());
			}
		}
		logger.debug("Starting hi-res rendering process...");
		renderHiRes(pages, wpix, hpix, projectName);
		
		if (!canceled) {
			// Fire finished event...
			fireRenderEvent(this, RenderEvent.EVENT.PROJECT_FINISHED);
		}
	}

	@Override 
	protected void doUIUpdateLogic() {
		// Post-processing is skipped after a cancel, but the UI is always restored.
		if (!canceled) {
			doPostProcessing();
		}
		cleanupProcess();
	}

	
	/**
	 * Override this
	 */
	protected void doPostProcessing() {
		return;
	}
	
	
	/**
	 * Build our list of Pages
	 * @return the pages to export; -1 entries stand for blank pages
	 */
	protected List<?> buildPageList() {
		// If an exception occurs, the error is reported and null is returned.
		List pages = null;
		try {
			if (pageOrder == null) {
				pages = commander.getAlbumPages();
			} else {
				pages = new ArrayList();
				for (int i=0; i<pageOrder.length; i++) {
					if (pageOrder[i] != -1){
						// pageOrder holds 1-based page numbers. The value -1 is kept as an Integer
						// and later rendered as a blank page.
						pages.add(app.getCanvas().getSlideShowPage(pageOrder[i]-1));
					}else{
						pages.add(pageOrder[i]);
					}
				}
			}
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		return pages;
	}


	/**
	 * Create smallish thumbnail jpgs of all the pages. Good for a quick preview but not for printing.
	 * 
	 * @param pages
	 * @param wthumb Max thumbnail width
	 * @param hthumb Max thumbnail height
	 * @param projectName
	 */
	private boolean createThumbnails(List<?> pages, final int wthumb, final int hthumb, String projectName) {
		logger.debug("Starting thumbnail creation/upload...");
		
		if (pMonitor != null) {
			pMonitor.setCurrentLabel("Creating page thumbnails...");
			pMonitor.echoOutput("Preparing page thumbnails print services website...\n");
			pMonitor.setCurrentMaximum(pages.size());
			pMonitor.setCurrentValue(0);
		}
		
		ArrayList<File> thumbnailFiles = new ArrayList();

		ProjectUtils projUtils = Builder.mainDialog.getCommander().project.projUtils;
		// A cancel stops the loop before the next page. Thumbnails already written stay on disk.
		for (int j=0; j<pages.size() && !canceled; j++) {
			
			// Entries that are not pages become blank images
			BufferedImage img = null;
			Object pageObj = pages.get(j);
			if(pageObj instanceof com.gallarel.model.Page){
				com.gallarel.model.Page page = (com.gallarel.model.Page) pageObj;
				File pageFile = new File(projUtils.getProjectObjectFolder(), page.getPropertyValue("pageimage"));
				try {
					img = ImageToolKit.getThumbnail(pageFile.getAbsolutePath(), wthumb, hthumb);
				} catch (Exception ex) {
					// A thumbnail that cannot be loaded cancels the monitor, restores the UI and
					// aborts the whole export.
					ErrorHandler.handleError(ex);
					if (pMonitor != null)
						pMonitor.cancel();
					cleanupProcess();
					return false;
				}
			}else{
				img = createBlankImage(wthumb, hthumb);
			}
		    if (img != null) {
		    	String thumbFileName = createFileName(projectName, j, true);

		    	// The second entry is renamed "-Cover_thumb.jpg" for journals or when the photo
		    	// option is true. This overrides createFileName.
		    	if (j==1) {
		    		Boolean singlePageOption = false;
		    		Object sp = map.get("PhotoRadioButton");
		    		if (sp != null) {
		    			singlePageOption = (Boolean) sp;
		    		}

		    		if (exportType == ExportJpegImagesWorker.ExportType.JOURNAL || singlePageOption) {
		    			thumbFileName = projectName + "-Cover_thumb.jpg";
		    		}
		    	}
		    	
		        File thumbFile = new File(outputDir, thumbFileName);
		        logger.debug("Writing out thumbnail: " + thumbFile.getAbsolutePath());
		        if (pMonitor != null)
		        	pMonitor.echoOutput("Writing out thumbnail: " + thumbFile.getName() + "\n");
				// Thumbnails are always JPEG, whatever imageType is.
				ImageToolKit.saveJPEGImageDefaultQuality(img, thumbFile.getAbsolutePath());
				thumbnailFiles.add(thumbFile);
				img.flush();
		    }

			if (pMonitor != null) {
				pMonitor.setCurrentValue(j+1);
			}
		}

		if (!canceled) {
			if (pMonitor != null) {
				pMonitor.setCurrentValue(pages.size());
				pMonitor.echoOutput("Thumbnail creation...Done\n");
				// This fills the extra overall step reserved for the thumbnail pass.
				pMonitor.setOverallValue(pMonitor.getOverallValue() + 1);
			}

			logger.debug("Finished thumbnail creation");
			fireRenderEvent(this, RenderEvent.EVENT.THUMBNAILS_READY, thumbnailFiles);			
		} else {
			return false;
		}	
		return true;
	}


	/**
	 * Renders each page at full resolution and writes it out in the selected image type.
	 * @param pages
	 * @param wpix
	 * @param hpix
	 * @param projectName
	 */
	protected void renderHiRes(List<?> pages, final int wpix, final int hpix, String projectName)
	{
		// This becomes false after any render error or cancel request.
		successful = true;
		BufferedImage img = null;
		FileOutputStream pdfOut = null;
		
		// j advances only after a page is written. A failure breaks out, so a page is never
		// retried.
		for (int j=0; j<pages.size() && !canceled; ) {
			
	        // Runs before each page, since a full-resolution page image is large.
	        MemoryUtil.gc();
	        
			boolean failed = false;
			
			// The page image is created once and cleared for each following page
			if (img == null) {
				// One image is reused for all pages and repainted white so the previous page does
				// not show through.
				img = createBlankImage(wpix, hpix);
			} else {
				clearBlankImage(img);
			}
			Graphics2D g2 = img.createGraphics();
			g2.setClip(0, 0, img.getWidth(), img.getHeight());
			String fileName = null;
			Object pageObj = pages.get(j);
			
			// Entries that are not pages are written out as blank images
			if (pageObj instanceof Page) {
				Page page = (Page) pageObj;
				
				try {
					// The name is built before rendering so PAGE_STARTED carries the target file.
					// Flat JPEG exports rename the page after rendering from the page's own name.
					fileName = createFileName(projectName, j, false);
					File f = new File(outputDir, fileName);
					fireRenderEvent(this, RenderEvent.EVENT.PAGE_STARTED, f);
					app.getCanvas().renderPageForPrint(g2, page, pMonitor);
					if (exportType == ExportJpegImagesWorker.ExportType.JPEG) {
						fileName = createFileName(projectName, j, page);
					}		
				} catch (RenderException e) {
					successful = false;
					// A RenderException whose message is "canceled" is not reported as an error.
					if (!e.getMessage().equals("canceled")) {
						ErrorHandler.handleError(e, "Render page error", app.getFrame());
					}
                	failed = true;
				} catch (OutOfMemoryError e) {
					successful = false;
					ErrorHandler.handleError(e, Res.get("MsgExportMemoryLow"), app.getFrame());
                	failed = true;
                } catch (Throwable t) {
					successful = false;
					ErrorHandler.handleError(t, "Exporting pages as images error", app.getFrame());
                	failed = true;
                }
			}
			
            if (!failed) {
            	
            	g2.dispose();
            	
            	// Entries that are not pages have no name yet.
            	if (fileName == null) {
            		fileName = createFileName(projectName, j, false);
            	}
    	        File f = new File(outputDir, fileName);

    	        BufferedImage newimg = img;
    	        // Crop the margins off the rendered page
    	        if (topCropMargin > 0 || leftCropMargin > 0 || bottomCropMargin > 0 || rightCropMargin > 0) {
    	        	// Example: a 2400x3000 page with every margin 75 gives a 2250x2850 subimage at
    	        	// (75,75). The subimage shares pixels with img.
    	        	newimg = img.getSubimage(leftCropMargin, topCropMargin, img.getWidth() - (leftCropMargin+rightCropMargin), img.getHeight() - (topCropMargin+bottomCropMargin));
    	        }
    	        logger.debug("Writing out image: " + f.getAbsolutePath());
    	        switch (imageType) {
				case JPG:
					try {
						// The resolution is written as the dpi in both directions.
						ImageToolKit.saveJPEGImage(newimg, f.getAbsolutePath(), compression, resolution, resolution);
					} catch (Exception ex) {
						ErrorHandler.handleError(ex);
					}
					break;
				case PNG:
	        		ImageToolKit.savePngImage(newimg, f.getAbsolutePath());
	        		break;
				case PDF:
					File tmpFile = null;
					try {
						// 1 inch on a page is 72 but our files use the export resolution
 	        			int pdfWidth = Math.round((float)newimg.getWidth()/(float)resolution * 72.0F);
 	        			int pdfHeight = Math.round((float)newimg.getHeight()/(float)resolution * 72.0F);
 	        			// The document is opened once, on the first written page's file and at
 	        			// that page's size. Every later page is added to that same document.
 	        			if (pdfDocument == null) {
 	        				com.lowagie.text.Rectangle tmpRect = new com.lowagie.text.Rectangle(0,0, pdfWidth, pdfHeight);
 	        				pdfDocument = new Document(tmpRect);
 	        				pdfWriter = PdfWriter.getInstance(pdfDocument, pdfOut = new FileOutputStream(f));
 	        				pdfDocument.open();
 	        			}
 	        			
 	        			// The page goes into the PDF through a temporary jpeg file
 	        			tmpFile = new File(FileUtils.generateFilename(FileUtils.getTempDir(), ".jpg"));
 	        			ImageToolKit.saveJPEGImage(newimg, tmpFile.getAbsolutePath(), compression);
 	        			Image pdfImage = Image.getInstance(tmpFile.toURI().toURL());
 	        			
	        			// 7200/resolution percent draws the image at the export resolution. For example,
	        			// at 300 dpi 2550 pixels become 612 points.
	        			pdfImage.scalePercent(7200.0F / (float)resolution);
	        			// Centers the image. The offset is only the rounding left over from
	        			// pdfWidth and pdfHeight.
	        			float topY = (pdfHeight-pdfImage.getScaledHeight())/2f;
	        			float leftX = (pdfWidth-pdfImage.getScaledWidth())/2f;
	        			pdfImage.setAbsolutePosition(leftX, topY);
	        			if (pdfWriter != null) {
	        				// Every page after the first needs a new PDF page, and the first
	        				// already exists when the document opens.
	        				if (j > 0) {
	        					pdfDocument.newPage();
	        				}
							pdfWriter.getDirectContent().addImage(pdfImage);
	        			}
 	        			tmpFile.delete();
					} catch (Exception ex) {
						ErrorHandler.handleError(ex, "Unable to create PDF. The export process cannot continue.");
						if (tmpFile != null) {
							tmpFile.delete();
						}
						if (pdfDocument != null) {
							try {
								pdfDocument.close();
							} catch (Exception closeEx) {
								logger.debug("Unable to close PDF document", closeEx);
							}
							pdfDocument = null;
						}
						if (pdfOut != null) {
							try {
								pdfOut.close();
							} catch (Exception closeEx) {
								logger.debug("Unable to close PDF file", closeEx);
							}
						}
						// Any PDF error stops the whole export. JPEG write errors are only
						// reported, and the loop goes on.
						return;
					}
					break;
				default:
					throw new RuntimeException("ImageType " + imageType + " not yet supported");
	        	}
	        	
	        	// Fire finished event...
	        	fireRenderEvent(this, RenderEvent.EVENT.PAGE_FINISHED, f);
            	
            	newimg.flush();
            	
            	if (pMonitor != null) {
            		int ov = pMonitor.getOverallValue();
            		pMonitor.setOverallValue(++ov);
            		pMonitor.echoOutput("Rendered Page " + (j+1) + "\n");
            	}
            	
            	// All is well, continue
            	j++;
	        } else {
	        	// Something not right, try to cleanup as much as possible.
                if (pMonitor != null && !pMonitor.isCanceled()) {
                	pMonitor.cancel();
                }
                
				g2.dispose();
				img.flush();
				img = null;
				break;
	        }
		}
		
		// Closing writes out the PDF. The field is reset so that a later run starts a new
		// document.
		if (pdfDocument != null) {
			pdfDocument.close();
			pdfDocument = null;
		}
		if (img != null) {
			img.flush();
		}
    }

    
    /**
     * Create the file name for this image, using the title that forms the body of the filename.
     * This is all the messy logic that differs depending on the type of output. The filename
     * may indicate a page when it should indicate a page on the book, it may differ if we are
     * expecting this to be a cover or not.
     * 
     * @param projectName The title that forms the body of the filename
     * @param framePageNumber The index of the page, starting at 0
     * @param thumb true if we are creating a thumbnail, false if a full-res
     * @return The constructed filename
     */
    protected String createFileName(String projectName, int framePageNumber, boolean thumb) {
    	// The index is 0-based. For book types the cover option shifts it. With a cover, thumb
    	// indexes 0, 1 and 2 give "-Back", "-Front" and "-001", and full-res indexes 0 and 1 give
    	// "-Front" and "-001". Without a cover, index 0 gives "-001".
    	String name = projectName;
    	 	
    	if (exportType == ExportJpegImagesWorker.ExportType.PHOTOBOOK || exportType == ExportJpegImagesWorker.ExportType.CALENDAR || exportType == ExportJpegImagesWorker.ExportType.JOURNAL || exportType == ExportJpegImagesWorker.ExportType.BOARDBOOK) {
			// init cover option
    		Boolean coverOption;
    		if (exportType == ExportJpegImagesWorker.ExportType.PHOTOBOOK) {
    			coverOption = (Boolean)map.get("PhotoRadioButton");
    		} else if (exportType == ExportJpegImagesWorker.ExportType.JOURNAL) {
				coverOption = true;
    		} else {
    			// Calendars and board books share the "Calendar_2PageOption" choice, and null
    			// counts as false.
    			coverOption = (Boolean)map.get("Calendar_2PageOption");
    		}

    		if (coverOption == null) {
    			coverOption = false;
    		}

    		// Decide on whether we should zero based the filenames
			if (coverOption && thumb) {
				framePageNumber--;
			} else if (!coverOption) {
				framePageNumber++;
			}
			
			if (exportType == ExportJpegImagesWorker.ExportType.BOARDBOOK) {
				// Board books name their first page "-Cover"
				framePageNumber--;
				if (framePageNumber == 0)
					return name.concat("-Cover").concat(thumb? "_thumb.jpg" : ".jpg");
			} else {
				if (framePageNumber == -1 && coverOption) {
					return name.concat("-Back").concat(thumb? "_thumb.jpg" : ".jpg");
				}
			}

			if (framePageNumber == 0 && coverOption) {
				return name.concat("-Front").concat(thumb? "_thumb.jpg" : ".jpg");
			}

			// Pads to three digits: 5 gives "-005", 42 gives "-042" and 123 gives "-123".
			if (framePageNumber >0 && framePageNumber <= 9) {
				name = name.concat("-00");
			} else if (framePageNumber >= 10 && framePageNumber <= 99) {
				name = name.concat("-0");
			} else {
				name = name.concat("-");
			}
			name = name.concat(String.valueOf(framePageNumber));

		} else { // JPEG (Flat)
			// The number shown is the index plus one, so the bounds are shifted: index 8 gives
			// "-009" and index 9 gives "-010".
			if (framePageNumber>=0 && framePageNumber<=8) {
				name = name.concat( "-00");
			} else if (framePageNumber>=9 && framePageNumber<=98) {
				name = name.concat( "-0");
			} else {
				name = name.concat( "-");
			}
			name = name.concat( String.valueOf(framePageNumber+1));
		}

		// Thumbnails always end in "_thumb.jpg". Full-res files use the lowercase type name, such
		// as ".png".
		if (thumb) {
			name = name.concat("_thumb.jpg");
		} else {
			name = name.concat(".");
			name = name.concat(imageType.name().toLowerCase());
		}
		
		return name;
	}


    /**
     * Names a flat JPEG page from the page's own name. A PDF export always uses the single name
     * projectName.pdf.
     */
    protected String createFileName(String projectName, int framePageNumber, Page page) {
    	String name = projectName;
    	
 		if (imageType == ExportJpegImagesWorker.ImageType.PDF) {
			return name.concat("." + imageType.name().toLowerCase());
		}
		
    	String displayNum = page.getName();
    	
    	if (displayNum.startsWith("Page")) {
			// Skips "Page" and one separator, so "Page 12" gives "12" and the name "-012.jpg". If
			// the text does not parse, the index is used only for padding.
			displayNum = displayNum.substring(5);
			try {
				framePageNumber = Integer.parseInt(displayNum);
			} catch (NumberFormatException ex) {
				// do nothing with this
			}
    	}
    	
    	if (framePageNumber>=0 && framePageNumber<=9) {
    		name = name.concat( "-00");
    	} else if (framePageNumber>=10 && framePageNumber<=99) {
    		name = name.concat( "-0");
    	} else {
    		name = name.concat( "-");
    	}
    	
    	name = name.concat(displayNum + '.' + imageType.name().toLowerCase());
    	
    	return  name;
    }
    
    
	/**
	 * @return a new image filled with white
	 */
	protected BufferedImage createBlankImage(int wpix, int hpix) {
		// The image is compatible with the screen and filled with opaque white.
		BufferedImage img = GraphicsUtilities.createCompatibleImage(wpix, hpix);
		
		Graphics2D g2 = img.createGraphics();
		g2.setPaint(Color.WHITE);
		g2.fillRect(0, 0, wpix, hpix);
		
		g2.dispose();
		
		return img;
	}


	/**
	 * @param img the image to fill with white
	 */
	protected void clearBlankImage(BufferedImage img) {
		Graphics2D g2 = img.createGraphics();
		// Opaque white drawn with SrcOver replaces every pixel, whatever the previous page left.
		g2.setComposite(AlphaComposite.SrcOver);
		g2.setPaint(Color.WHITE);
		g2.fillRect(0, 0, img.getWidth(), img.getHeight());
		g2.dispose();
	}


	/**
	 * This method must be called to bring the app interface back up in any of the following cases:
	 * 1. cancel export
	 * 2. apps is crashing (for whatever reason) with an exception
	 */
	protected void cleanupProcess() {
		// This hides and disposes the progress dialog, then refreshes the toolbars and canvas.
		if (pMonitor != null) {
			pMonitor.setVisible(false);
			pMonitor.dispose();
		}

		app.setToolbarsForSelection();
		app.getCanvas().render();
	}
    
    
    /**
     * (non-Javadoc)
     * 
     * @see com.gallarel.dlog.CancelListener#cancelRequest(com.gallarel.dlog.CancelEvent)
     */
    @Override
    public void cancelRequest(CancelEvent ce) {
        // These flags are checked between pages. The interrupt wakes the worker if it is blocked.
        canceled = true;
        successful = false;
        fireRenderEvent(this, RenderEvent.EVENT.CANCELLED);
        Thread thread = getThread();
        if (thread != null && thread.isAlive()) {
        	thread.interrupt();
        }
    }
}
