package com.gallarel.printing;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.qoppa.pdf.PDFException;
import com.qoppa.pdf.PrintSettings;
import com.qoppa.pdfPrint.PDFPrint;
import com.gallarel.dlog.CancelEvent;
import com.gallarel.dlog.CancelListener;
import com.gallarel.dlog.DialogHeaderPanel;
import com.gallarel.dlog.PageSelectionPanel;
import com.gallarel.dlog.PrinterSelectionDialog;
import com.gallarel.dlog.ProgressDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.geometry.Dimension2D;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.RenderException;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AlterPrintAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.util.CursorUtils;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class PrintWorker extends SwingWorkerVariant {
    private static Logger logger = Logger.getLogger(PrintWorker.class);

    public static final Float ZERO = new Float(0);

    private MainDialog mainDialog;
    private ProjectCanvas canvas;
    private boolean hasMainDialog = false;
    private ProgressDialog progressDialog;

    // PDF related
    private Document document;
    private PdfWriter pdfWriter;
    private File pdfFile;
    
    // Specifies whether the pdf is shown in the print preview before printing
    private boolean previewMode = false;
    
    // If by any chance this is a request to just print a pdf give priority
    // to it over executing the building of the pdf doc
    private boolean pdfOnly = false;

    private int imagesAdded = 0;
    private Map<String, Object> params;

    // Indicates that this is a new project and that is the print properties need
    // to be saved along with the project
    private static boolean newProject = false;

    // Printing stuff
    private static PrinterJob printJob;
    /**
     * The job and page format are static, so every worker and dialog shares one printer and paper
     * setup until the next rebuild.
     */
    private static PageFormat pageFormat;

    // Print Navite support
    private BufferedImage printBuffer;
    private java.awt.Graphics2D printGraphics;

    @InjectedResource(key = "Header_printer")
    private ImageIcon headerIcon;
    
    /**
     * Without Builder.mainDialog nothing is rendered. Resource injection fills headerIcon.
     */
    public PrintWorker(Component parentComp, Map<String, Object> params, boolean preview) {
        super(parentComp);
        previewMode = preview;
        this.params = params;
      
        if (Builder.mainDialog != null) {
            mainDialog = Builder.mainDialog;
        	canvas = mainDialog.getCanvas();
        	hasMainDialog = true;
        }
        ResourceInjector.get("images").inject(this);
    }

    /**
     * PageFormat width and height already reflect orientation, so a landscape 612 × 792 paper
     * gives a 792 × 612 PDF page.
     */
    public Rectangle calculatePdfSize() {
    	Rectangle pageSize = new Rectangle(0, 0, (float)pageFormat.getWidth(), (float)pageFormat.getHeight());
    	logger.debug("Pdf page size: " + pageSize);
    	return pageSize;
    }

    public static PrinterJob getPrintJob() {
        initPrintService();
        return printJob;
    }

    public static PageFormat getPageFormat() {
        initPrintService();
        return pageFormat;
    }

    public static void setPageFormat(PageFormat pf) {
        pageFormat = pf;
    }
    
    /**
     * Rebuilds the static job and page format only on first use or after setNewProject(true).
     * Builder.mainDialog must be set, since the project is read from it unconditionally.
     */
    public static void initPrintService() {
        // We check for a null for the print job in case the project has not been opened yet,
        // we will also check if a new project has been created
        if (newProject || printJob == null) {
	        printJob = PrinterJob.getPrinterJob();
	        pageFormat = printJob.defaultPage();
	        
	        // If the UseMinDefaultPrintMargins feature is turned on
	        // then use smaller default margins
	        if (FeatureMap.getInstance().get("UseMinDefaultPrintMargins")) {
	        	// Margins of 40.32 points on each side
	        	Paper paper = pageFormat.getPaper();
	        	double x = 40.32;
	        	double y = 40.32;
	        	double textWidth = paper.getWidth() - 80.64;
	        	double textHeight = paper.getHeight() - 80.64;
	        	paper.setImageableArea(x, y, textWidth, textHeight);
	        	pageFormat.setPaper(paper);
	        }

	        // This Paper already carries the minimum margins when that feature is on. So those
	        // margins are the fallback for any printable* property the project does not store.
	        Paper paper = pageFormat.getPaper();
	        Project proj = Builder.mainDialog.getCommander().project;
	        
	        // Set the orientation if is defined, otherwise use landscape for landscape projects
	        String size = proj.getPropertyValue("printOrientation");
      	  	if (size != null) {
      		  int orientation = proj.getPropertyValueInt("printOrientation");
      		  if (pageFormat.getOrientation() != orientation) {
      			  pageFormat.setOrientation(orientation);
      		  }
      	  	} else {
      	  		// Check if the project orientation is landscape
      	  		if (ProjectDefines.getOrientation() == PageFormat.LANDSCAPE) {
      	  			pageFormat.setOrientation(PageFormat.LANDSCAPE);
      	  		}
      	  	}
      	  
      	// Stored project values win over the printer defaults. A stored value that is not a number
      	// makes parseDouble throw NumberFormatException out of this method.
      	double width = 0, height = 0, ix = 0, iy = 0, iwidth = 0, iheight = 0;
      	if ((size = proj.getPropertyValue("paperWidth")) != null) {
      		width = Double.parseDouble(size);
      	} else {
      		width = paper.getWidth();
      	}

      	if ((size = proj.getPropertyValue("paperHeight")) != null) {
      		height = Double.parseDouble(size);
      	} else {
      		height = paper.getHeight();
      	}

      	if ((size = proj.getPropertyValue("printableX")) != null) {
      		ix = Double.parseDouble(size);
      	} else {
      		ix = paper.getImageableX();
      	}

      	if ((size = proj.getPropertyValue("printableY")) != null) {
      		iy = Double.parseDouble(size);
      	} else {
      		iy = paper.getImageableY();
      	}

      	if ((size = proj.getPropertyValue("printableWidth")) != null) {
      		iwidth = Double.parseDouble(size);
      	} else {
      		iwidth = paper.getImageableWidth();
      	}

      	if ((size = proj.getPropertyValue("printableHeight")) != null) {
      		iheight = Double.parseDouble(size);
      	} else {
      		iheight = paper.getImageableHeight();
      	}

      	// Test if the width and height retrieved from the project is in inches, and
      	// convert to points to set the paper size since the paper size is saved in
      	// points
      	if (width < iwidth) {
      		// A stored width smaller than the printable width is taken to be in inches and turned
      		// into points. Example: paperWidth 8.5 with printableWidth 540 becomes 612. Height is
      		// handled the same way. The printable values are never scaled.
      		width = width * 72.0f;
      	}
      	
      	if (height < iheight) {
      		height = height * 72.0f;
      	}

      	// Then set the paper size and the printable area
      	paper.setSize(width, height);
      	paper.setImageableArea(ix, iy, iwidth, iheight);
      	// PageFormat.getPaper returns a copy, so changes only take effect through setPaper.
      	pageFormat.setPaper(paper);
	        if (logger.isDebugEnabled()) {
	          logger.debug("Paper width: " + paper.getWidth());
	          logger.debug("Paper height: " + paper.getHeight());
	          logger.debug("Paper imageable x: " + paper.getImageableX());
	          logger.debug("Paper imageable y: " + paper.getImageableY());
	          logger.debug("Paper imageable width: " + paper.getImageableWidth());
	          logger.debug("Paper imageable height: " + paper.getImageableHeight());
	          logger.debug("Paper orientation: " + pageFormat.getOrientation());
	        }
  
	        // Try setting the printer, we may not have one in which case we'll see a PrinterException
	        try {
	        		String name = null;
		        	if (Builder.mainDialog != null) {
		        		name = Builder.mainDialog.getCommander().project.getPropertyValue("printerName");
		        	}
		        	
		        	if (name != null) {
		        		PrintService services[] = PrinterJob.lookupPrintServices();
		        		for (PrintService s : services) {
		            // Only an exact, case-sensitive name match counts, and the first match wins.
		            // If no printer matches, the default service stays.
		            if (s.getName().compareTo(name) == 0) {
		            	printJob.setPrintService(s);
		              // Re-validate the page using the selected printer
		            	pageFormat = printJob.validatePage(pageFormat);
		              break;
		            }
		        		}
		        	}
	        } catch (PrinterException e) {
	        	ErrorHandler.logError(e);
	        }
	        // Reset even when the printer lookup failed, so a later call reuses this page format.
	        newProject = false;
        }
       

        // Set the document name as job name
        String docName = FileUtils.getFileNameExtensionRemoved(Builder.mainDialog.getCommander().projectFile.getName());
        if (docName.endsWith(Res.get( "supported.bundle_ext"))) {
       	 docName = FileUtils.getFileNameExtensionRemoved(docName);
        }
        // The job name is refreshed on every call, including when nothing was rebuilt.
        printJob.setJobName(Res.get("AppName") + " - " + docName);
    }

    /**
     * Stores the selected printer, the orientation and the paper settings
     * in the project properties
     */
    public static void savePrintProperties() {
        AppCommander commander = Builder.mainDialog.getCommander();
        Project proj = commander.project;
        PrintService ps;
        if ((ps = printJob.getPrintService()) != null) {
          proj.setPropertyValue("printerName", ps.getName());
        }
        proj.setPropertyValueInt("printOrientation", pageFormat.getOrientation());
        Paper paper = pageFormat.getPaper();
        proj.setPropertyValueDouble("paperWidth", paper.getWidth());
        proj.setPropertyValueDouble("paperHeight", paper.getHeight());
        proj.setPropertyValueDouble("printableX", paper.getImageableX());
        proj.setPropertyValueDouble("printableY", paper.getImageableY());
        proj.setPropertyValueDouble("printableWidth", paper.getImageableWidth());
        proj.setPropertyValueDouble("printableHeight", paper.getImageableHeight());

        // Save the project if it is not marked dirty
        if (!commander.projectDirty) {
        	// When the project already has unsaved changes no save is triggered, and the
        	// properties stay in the in-memory project.
        	ActionFactory.getAction(SaveAlbumAction.class).doAction();
        }
    }

    /**
     * Initiates the page setup dialog for setting up the orientation and margins
     * of the paper
     * 
     * @return true if the page format was changed
     */
    public static boolean pageSetup() {
        if (newProject || printJob == null) {
            initPrintService();
        }

        PageFormat inPageFormat;
        // PrinterJob.pageDialog returns the same object when the user cancels, so an identity
        // check tells a change from a cancel.
        if ((inPageFormat = printJob.pageDialog(pageFormat)) != pageFormat) {
          pageFormat = printJob.validatePage(inPageFormat);
          // Save of the page setup settings
          savePrintProperties();
          return true;
        }
        return false;
    }

    /**
     * Opens up the printer setup dialog for selecting the printer
     * to send the pdf to
     */
    public static void vistaPrinterSetup(JDialog parent) {
        if (newProject || printJob == null) {
            initPrintService();
        }
        
        PrinterSelectionDialog dlg;
        if (parent == null) {
            dlg = new PrinterSelectionDialog(Builder.mainDialog.getFrame(), true);
        } else {
            dlg = new PrinterSelectionDialog(parent, true);
        }
        // With a null parent Swing centres the dialog on the screen.
        dlg.setLocationRelativeTo(parent);
        dlg.setPrintService(printJob.getPrintService());
        dlg.setVisible(true);
        if (dlg.OPTION == 0) {
            PrintService ps = dlg.getPrintService();
            // Check if different printer is selected
            if (!printJob.getPrintService().equals(ps)) {
                // Set the printer service selected
                try {
                    // The format is revalidated so the new printer can adjust the imageable area
                    // before it is saved.
                    printJob.setPrintService(ps);
                    pageFormat = printJob.validatePage(pageFormat);
                    // Save the project after the printer change
                    savePrintProperties();
                } catch (PrinterException e) {
                    ErrorHandler.logError(e);
                }
            }
        }
        dlg.dispose();
    }

    public static void setNewProject(boolean n) {
        newProject = n;
    }
    
    /**
     * Points are divided by 72 for inches. With full set the area is the whole sheet from 0,0.
     * Example: 612 × 792 gives 8.5 × 11. Zero or negative sizes make MediaPrintableArea throw
     * IllegalArgumentException.
     */
    public static MediaPrintableArea getPrintableArea(boolean full) {
        Paper paper = pageFormat.getPaper();
        
        MediaPrintableArea mediaPrintableArea;
        if (!full) {
        // Get the printable area
        mediaPrintableArea = new MediaPrintableArea(
            convertToInches((float)paper.getImageableX()),
            convertToInches((float)paper.getImageableY()),
            convertToInches((float)paper.getImageableWidth()),
            convertToInches((float)paper.getImageableHeight()),
            MediaPrintableArea.INCH
        );
        } else {
            mediaPrintableArea = new MediaPrintableArea(
                0, 0,
                convertToInches((float)paper.getWidth()),
                convertToInches((float)paper.getHeight()),
                MediaPrintableArea.INCH
            );
        }
        logger.debug("Printable area " + mediaPrintableArea.toString(MediaPrintableArea.INCH,"in."));
        return mediaPrintableArea;
    }
    
    // Finds the media size that matches the selected paper size
    public static MediaSize getSelectedMediaSize() {
        Paper paper = pageFormat.getPaper();
        // This has to be converted to inches
        float width = convertToInches((float)paper.getWidth());
        float height = convertToInches((float)paper.getHeight());
        logger.debug("Paper width: " + (float)pageFormat.getPaper().getWidth() + " height: " + (float)pageFormat.getPaper().getHeight());
        
        // findMedia picks the closest standard size, so the result may not match the paper
        // exactly.
        MediaSizeName medaSize = MediaSize.findMedia(width, height, MediaPrintableArea.INCH);
        if (medaSize != null) {
            return MediaSize.getMediaSizeForName(medaSize);
        }
        return null;
    }
    
    /**
     * Multiplies by 72. Example: 1.5 gives 108.
     */
    public static float convertToPixels(float value) {
        // One Inch = 72 points
        // One MM - 2.8
        // 1 Inch = 25.4 MM
        float v = value;
        v = v * 72;
        return v;
    }
    
    public static float convertToInches(float value) {
        // One Inch = 72 points
        float v = value;
        v = v / 72;
        return v;
    }
    
    /**
     * Reads an int holding thousandths and pads the fraction to three digits. Examples: 1234 gives
     * "1.234", 1050 gives "1.050", 5 gives "0.005". A negative input builds a string such as
     * "-1.00-234", which fails to parse, so ZERO is returned. A null value throws.
     */
    public static Float convertToFloat(Integer value) {
    	int ivalue = value.intValue();
    	String sheight = String.valueOf(ivalue / 1000);
        String fraction = String.valueOf(ivalue % 1000);
        if (ivalue % 1000 < 10) {
            fraction = "00" + fraction;
        } else if (ivalue % 1000 < 100) {
            fraction = "0" + fraction;
        }
        sheight = sheight + "." + fraction;
        
        if (logger.isDebugEnabled()) {
        	logger.debug("Converting " + value + " to float " + sheight);
        }
        
        Float retVal = ZERO;
        // Now convert the value to floating point
        try {
    		retVal = Float.valueOf(sheight);
    	} catch (NumberFormatException e) {
    		retVal = ZERO;
    	}
    	return retVal;
    }
    
	/**
	 * Inverse of convertToFloat. Example: 1.2345 gives round(1234.5) = 1235, and anything below
	 * 0.0005 gives 0.
	 */
	public static Integer convertToInteger(float value) {
		// Multiply the float value by 1000 and round it to an integer, the precision
		// might be lost if the value is very small
		Integer ivalue = new Integer(Math.round(value * 1000));

		if (logger.isDebugEnabled()) {
			logger.debug("Converting float " + value + " to Integer " + ivalue);
		}
		return ivalue;
	}

	/**
	 * At this point the thread that is responsible for running the overall print job was invoked.
	 * The progress dialog is being shown and the transform of the print job is currently being done
	 */
    @Override
    protected void doNonUILogic() throws RuntimeException {
    	// pdfOnly is set by the preview dialog. On that call the existing pdfFile is only sent to
    	// the printer, and send failures are reported but not rethrown.
    	if (pdfOnly) {
    		try {
    			sendToPrinter(pdfFile);
    		} catch (Throwable e) {
    			ErrorHandler.handleError(Res.get("PrintWizardDialog.UnableToSendPDF") + pdfFile.getAbsolutePath() + Res.get("PrintWizardDialog.PrintJobFailed") + e.getMessage());
    		}
    		return;
    	}

    	imagesAdded = 0;

    	int overallValue = 0;
    	Page page;
    	PageSelectionPanel selectPagePanel;

    	// Nothing is printed in embedded mode
    	if (!hasMainDialog) {
    		return;
    	}

    	logger.debug("Creating print progress dialog...");
    	// Set the document name as dialog name
    	String docName = FileUtils.getFileNameExtensionRemoved(mainDialog.getCommander().projectFile.getName());
    	if (docName.endsWith(Res.get("supported.bundle_ext"))) {
    		docName = FileUtils.getFileNameExtensionRemoved(docName);
    	}

    	String title = Res.format("PrintWizardDialog.Rendering", Res.get("Common.Project") + " - " + docName);
    	new DialogHeaderPanel(title, Res.get("PrintWizardDialog.LengthyProcessBePatient"), headerIcon);

    	progressDialog = new ProgressDialog(mainDialog.getFrame(), title, null, true);
    	progressDialog.setResizable(false);
    	// Register for cancel events
    	progressDialog.addCancelListener(new CancelListener() {
    		@Override
    		public void cancelRequest(CancelEvent cancelEvent) {
    			// Kill the worker process of the dialog
    			Process process = progressDialog.getProcess();
    			if (process != null) {
    				process.destroy();
    			}
    		}
    	});
    	// The dialog is shown on the event thread while this worker thread goes on preparing
    	// pages.
    	SwingUtilities.invokeLater(new Runnable() {
    		@Override
    		public void run() {
    			progressDialog.setVisible(true);
    		};
    	});

    	// Discard the unredos
    	mainDialog.getUndoManager().discardAllEdits();
    	mainDialog.refreshUndoRedo();

    	// Reset the selection
    	canvas.setSelectedObject(null);
    	mainDialog.setToolbarsForSelection();
    	progressDialog.setCurrentLabel(Res.format("PrintWizardDialog.Preparing", Res.get("Common.project"), Res.get("PrintWizardDialog.PagesToRender")), Res.get("PrintWizardDialog.RenderStr"));
    	
    	// Calculate all the objects in the document
    	Object obj = null;
    	int selectedPages[] = null;
    	if ((obj = params.get("pageOrder")) != null) {
    		selectedPages = (int[])obj;
    	}
    	
    	int objCount = 0;
    	// The panel is needed even when a page order is given, because flip and mirror are read
    	// from it below.
    	selectPagePanel = (PageSelectionPanel) params.get("pageSelectionPanel");
    	// Use the page order if given, otherwise the selected pages
    	int selectPages[] = selectedPages == null ? selectPagePanel.getSelectedPageNumbers() : selectedPages;
    	logger.debug("Number of selected pages " + selectPages.length);
    	for (int i=0; i<selectPages.length; i++) {
    		progressDialog.setCurrentLabel(Res.format("PrintWizardDialog.PreparingPage", selectPages[i]), Res.get("PrintWizardDialog.RenderStr"));
    		// Page numbers are 1-based, while getSlideShowPage takes a 0-based index.
    		page = canvas.getSlideShowPage(selectPages[i] - 1);
    		objCount += page.getPageObjects().size();
    	}
    	logger.debug("Total object count: " + objCount);
    	
    	// Set the maximum values for the progress bar
    	progressDialog.setCurrentMaximum(objCount);
    	progressDialog.setOverallMaximum(selectPages.length);
        
        // Image size in inches, converted below to pixels at the print resolution
        float size[] = (float[])params.get("imageSize");
        // Take copy since we will modify the size
        size = size.clone();
        int resolution =(Integer)params.get("resolution");
        logger.debug("Image size: " + size[0] + " height: " + size[1] 
           + ", Resolution: " + resolution);
        
        // The clone keeps params' "imageSize" in inches, because later code reads it again from
        // params and converts it to points. Example: 4 × 6 in at 300 gives a 1200 × 1800 pixel
        // image area.
        size[0] *= resolution;
        size[1] *= resolution;
        
        logger.debug("Image area width: " + size[0] + " height: " + size[1]);
        
        Dimension2D.Double pageImageSize = calculatePageImageSize(size);
        logger.debug("Page image width: " + pageImageSize.getWidth());
        logger.debug("Page image height: " + pageImageSize.getHeight());
        
        int imagesPerPage = (Integer)params.get("imagesPerPage");
        // Example: 7 pages at 4 per sheet give ceil(1.75) = 2 sheets. imagesPerPage must be above
        // zero.
        int totalPages = (int)Math.ceil((float)selectPages.length / (float)imagesPerPage);
        logger.debug("Total printed pages: " + totalPages);

        // Get the pdf page size
        Rectangle pageSize = calculatePdfSize();
        // Set the marings printer margins
        float imarginLeft = convertToPixels((Float)params.get("marginLeft"));
        float imarginRight = convertToPixels((Float)params.get("marginRight"));
        float imarginTop = convertToPixels((Float)params.get("marginTop"));
        float imarginBottom = convertToPixels((Float)params.get("marginBottom"));
        // The margins in params are inches and are converted to points for iText.
        document = new Document(pageSize, imarginLeft, imarginRight, imarginTop, imarginBottom);
        
        // Generate the PDF file name
        pdfFile = new File(FileUtils.generateFilename(FileUtils.getTempDir(), ".pdf"));
        // Delete the temp file on exit
        pdfFile.deleteOnExit();
        // Initialize PDF
        try {
        	pdfWriter = PdfWriter.getInstance(
        			document,
        			new FileOutputStream(pdfFile)
        	);
        } catch (Throwable t) {
        	ErrorHandler.handleError(t, Res.get("PrintWizardDialog.UnableToPrint"));
        	return;
        }
        document.open();

        int imagesPerRow = ((Integer)params.get("imagesPerRow")).intValue();
        logger.debug("Images per row: " + imagesPerRow);

        // If the rows under loaded because there are not enough images we have to
        // distribute the images.
        // If the images are less that then number of image per row we have to shift
        // the x with that amount.
        float lastRowXShift = 0;
        if (((Integer)params.get("lastRowCount")).intValue() < imagesPerRow) {
            if (((Boolean)params.get("layoutCentered")) || ((Boolean)params.get("layoutHorizontal"))) {
                int lastRowCount = ((Integer)params.get("lastRowCount")).intValue();
                // Perform image transformations so that we can center in the page
                float size1[] = (float[])params.get("imageSize");
                // size1 is the unmodified imageSize from params, still in inches, so
                // convertToPixels (×72) turns it into PDF points. Example: two 2 in images with
                // 0.25 in spacing give 144 × 2 + 18 = 306 points. On a 612-point page the last row
                // starts at (612 − 306) / 2 = 153.
                logger.debug("image width " + size1[0]);
                float width = convertToPixels(size1[0]) * (float)lastRowCount; 
                width += convertToPixels((Float)params.get("horizontalSpace") * (lastRowCount - 1));
                logger.debug("last row width " + width);
                lastRowXShift = (pageSize.getWidth() - width) / 2;
            }
        }
        logger.debug("x shift for last row " + lastRowXShift);
        
        // Loop through each page and create one set of graphics per page
        int endIdx, startIdx;
        for (int j=0; j < totalPages; j++) {
        	if (progressDialog.isCanceled()) {
        		break;
        	}

        	startIdx = j * imagesPerPage;
            endIdx = startIdx + imagesPerPage;
            
            // Start rendering the slide show page
            for (int k=startIdx; k < endIdx; k++) {
            	// The last sheet can be partly empty.
            	if (k >= selectPages.length) break;
            	if (progressDialog.isCanceled() || document == null) {
            		break;
            	}

            	// if we are spanning the image in multiple pages then we hast o recalculate the
            	// image to be the size of the page and then crop parts of the image in 
            	// multiple pages.
            	double pageImgWidth = pageImageSize.getWidth();
            	double pageImgHeight = pageImageSize.getHeight();
            	// Spanned and cropped pages render into a larger buffer that is cropped or tiled
            	// afterwards. Example: a max size of 3000 × 2400 at resolution 150 gives 1500 ×
            	// 1200.
            	if (((Boolean)params.get("isSpanning")) || ((Boolean)params.get("isCropped"))) {
            		Dimension maxSize = ProjectDefines.getMaxPrintSize();
            		pageImgWidth = ((double)maxSize.width / 300) * resolution;
            		pageImgHeight = ((double)maxSize.height / 300) * resolution;
            	}

            	// Create a graphics and added it to  
            	BufferedImage graphics = new BufferedImage(Math.round((float)pageImgWidth), Math.round((float)pageImgHeight), BufferedImage.TYPE_INT_RGB);
            	Graphics2D g2 = graphics.createGraphics();
            	// The buffer starts white, so areas the page leaves unpainted print as paper.
            	g2.setColor(Color.WHITE);
            	g2.fillRect(0, 0, Math.round((float)pageImgWidth), Math.round((float)pageImgHeight));
            	g2.setClip(0, 0, Math.round((float)pageImgWidth), Math.round((float)pageImgHeight));

            	int cnt = selectPages[k] - 1;
            	// Set true if rendering fails
            	boolean isRenderingFailed = false;
            	page = canvas.getSlideShowPage(cnt);

            	progressDialog.echoOutput(Res.format("PrintWizardDialog.Rendering", page.getName() + "..."));

            	// Renders the slide show page
            	try {
            		AlterPrintAction action = (AlterPrintAction)ActionFactory.getAction(AlterPrintAction.class);
            		// Do the preprint action
            		action.doPreAction(page);
            		canvas.renderPageForPrint(g2, page, progressDialog);
            		// Do the post print action on the rendered image
            		action.doPostAction(graphics);
            	} catch (RenderException r) {
            		// If canceled then just break from the processing loop and the progress monitor
            		// will then cancel the print job
            		if (r.getMessage().equals("canceled")) {
            			// Only a RenderException whose message is exactly "canceled" is a user
            			// cancel. It stops this sheet, and the check after the loop closes the
            			// document.
            			g2.dispose();
            			graphics.flush();
            			break;
            		} else {
            			// No image is added for a page that failed to render; the loop moves on to
            			// the next one.
            			ErrorHandler.handleError(r, Res.get("PrintWizardDialog.RenderError"));
            			// Continue with next image
            			isRenderingFailed = true;
            		}
            	} catch(OutOfMemoryError e) {
            		ErrorHandler.handleError(e, Res.get("MsgPrintMemoryLow"));
            		g2.dispose();
            		graphics.flush();
            		break;
            	} catch(Throwable t) {
            		ErrorHandler.handleError(t, Res.get("PrintWizardDialog.RenderError"));
            		g2.dispose();
            		graphics.flush();
            		break;
            	}

            	// Dispose the graphics and check if the render process was canceled
            	g2.dispose();
            	if (progressDialog.isCanceled()) {
            		graphics.flush();
            		break;
            	}

            	logger.debug(" - Done rendering page " + page.getName());
            	progressDialog.echoOutput(Res.get("PrintWizardDialog.Done"));
            	// Update the saving to jpeg progress status
            	overallValue = progressDialog.getOverallValue();
            	progressDialog.setOverallValue(++overallValue);

            	// Now save the image object as jpg
            	progressDialog.echoOutput(Res.format("PrintWizardDialog.Saving", page.getName(), Res.get("PrintWizardDialog.TempJPEG")));

            	if (!isRenderingFailed) {
            		BufferedImage pageImage = new BufferedImage((int)size[0], (int)size[1], BufferedImage.TYPE_INT_RGB);
            		g2 = pageImage.createGraphics();
            		g2.setColor(Color.WHITE);
            		g2.fillRect(0, 0, pageImage.getWidth(), pageImage.getHeight());

            		// Check if it is flipped or mirrored, we have to apply a transformation
            		boolean isFlipped = selectPagePanel.isPageFlipped(selectPages[k] - 1);
            		boolean isMirrored = selectPagePanel.isPageMirrored(selectPages[k] - 1);
            		if (isFlipped || isMirrored) {
            			// Scaling by −1 puts the image at negative coordinates, and the translate,
            			// applied in scaled space, moves it back. Example with width 1200: x' =
            			// −(x − 1200), so 0 maps to 1200 and 1200 maps to 0.
            			AffineTransform at = new AffineTransform();
            			// Adjust the scaling according to the mirror or flip of the image
            			at.scale((isMirrored) ? -1 : 1, (isFlipped) ? -1 : 1);
            			// Adjust the translate so we can put back the image where it belongs otherwise it will
            			// be translated bu the width or the height depending on how the scale operation
            			// has set the origin after scaling
            			at.translate((isMirrored) ? (double)-size[0] : 0, (isFlipped) ? (double)-size[1] : 0);
            			g2.transform(at);		
            		}

            		Rectangle2D.Double subRect = calculateSubArea(size, pageImageSize,
            				(Boolean)params.get("isCropped"), 
            				(Boolean)params.get("isSpanning"));
            		// Check if this images is cropped and use the 
            		logger.debug("Checking if cropping is enabled...");
            		// subRect is computed against pageImageSize, but the crop is taken from the
            		// rendered buffer. It is clamped to that buffer first, so getSubimage does not
            		// throw RasterFormatException.
            		if (((Boolean)params.get("isCropped")).booleanValue()) {
            			logger.debug("Image is cropped...");
            			logger.debug("sub rect: " + subRect);
            			// Keep the sub rectangle inside the rendered image and center it
            			if (subRect.x + subRect.width > (double)graphics.getWidth()) {
            				subRect.x = 0;
            				subRect.width = graphics.getWidth();
            			}

            			if (subRect.y + subRect.height > (double)graphics.getHeight()) {
            				subRect.y = 0;
            				subRect.height = graphics.getHeight();
            			}

            			// After clamping, a smaller area is centred in the buffer. Example: width
            			// 1200 in a 1500 buffer gives x = 150.
            			if (subRect.width < (double)graphics.getWidth()) {
            				subRect.x = (graphics.getWidth() - subRect.width) / 2;
            			}

            			if (subRect.height < (double)graphics.getHeight()) {
            				subRect.y = (graphics.getHeight() - subRect.height) / 2;
            			}

            			// Draw the image from the sub rectangle
            			g2.drawImage(graphics.getSubimage(Math.round((float)subRect.x), Math.round((float)subRect.y),
            					Math.round((float)subRect.width), Math.round((float)subRect.height)), null, null);
                    // Check if this images spans multiple pages if it is we have to cut the image into
                    // multiple pages
            		} else if (((Boolean)params.get("isSpanning"))) {
            			logger.debug("Image is spanning...");

            			int iw = graphics.getWidth();
            			int ih = graphics.getHeight();

                    // "y += subRect.height" is a compound assignment on an int, so each step is
                    // truncated to a whole pixel. Example: a 1500 × 1200 render cut into 600 × 600
                    // tiles gives x = 0, 600, 1200 and y = 0, 600. That is six tiles, and those in
                    // the last column are 300 wide.
                    for (int y=0; y<graphics.getHeight(); y+=subRect.height) {
                        for (int x=0; x<graphics.getWidth(); x+=subRect.width) {
                            // Get the remaining height and width
                            double sw = subRect.width;
                            double sh = subRect.height;
                            // Tiles on the right and bottom edges are trimmed to what is left of
                            // the render, so getSubimage stays inside the raster.
                            if (x + sw > (double)iw) {
                                sw = (double)(iw - x);
                            }
                            if (y + sh > (double)ih) {
                                sh = (double)(ih - y);
                            }

                            Rectangle2D.Double ssubRect = new Rectangle2D.Double(x, y, sw, sh);
                            logger.debug("sub rect: " + ssubRect);
                            
                            // Every tile except the first at (0,0) counts as an extra printed
                            // image. It adds one step to the overall progress and clears pageImage
                            // to white, so the previous tile does not show through a smaller one.
                            boolean isUndersized = (x > 0 || y > 0) ? true : false;
                           // If this is a new image then make this the default size
                           if (isUndersized) {
                           	// Increase the maximum since a new image needs to be printed
                           	progressDialog.setOverallMaximum(progressDialog.getOverallMaximum() + 1);
                           	// Increase the progressDialogress bar
                           	progressDialog.setOverallValue(++overallValue);
                           	// Now fill an image to make this smaller image complete with white space
                           	g2.setColor(Color.WHITE);
                           	g2.fillRect(0, 0, pageImage.getWidth(), pageImage.getHeight());
                           }
                           
                           g2.drawImage(graphics.getSubimage(x, y, Math.round((float)sw), Math.round((float)sh)), null, null);
                            // Each tile goes to the PDF here, which is why the single add after
                            // this block is skipped for spanning.
                            addImageToPdf(pageImage, page, imagesPerPage, pageSize, imagesPerRow, lastRowXShift, k, j);
                        }
                    }
            		} else {
            			logger.debug("Image is not cropped...");
            			// Draw the whole image
            			logger.debug("Image print bounds: " + subRect);
            			// When not cropped, subRect offsets place the whole render centred inside
            			// the image area.
            			g2.drawImage(graphics, Math.round((float)subRect.x), Math.round((float)subRect.y), null);
            		}
                    // We have to make sure we flush here to free the memory
                    graphics.flush();
                    g2.dispose();
                    if (!((Boolean)params.get("isSpanning"))) {
                        addImageToPdf(pageImage, page, imagesPerPage, pageSize, imagesPerRow, lastRowXShift, k, j);
                    }
            	}
            }

            // The document was closed after a failure while adding an image
            if (document == null) {
            	return;
            }

            // Check now if the progress monitor has been canceled
            if (progressDialog.isCanceled()) {
            	// Close so we can delete the pdf file
            	document.close();
            	// A cancel closes the PDF and returns without printing. The temp file is still
            	// removed on exit.
            	document = null;
            	return;
            }
        } // End processing each page

        // Close the document
        document.close();
        document = null;
        
        // Check if we have an image to print directly
        if (printBuffer != null) {
        	// The last print buffer is written here, because addImageToPdf only writes a buffer
        	// when a new page starts.
        	flushPrintBuffer();
        }
        
        progressDialog.setCurrentLabel(Res.get("PrintWizardDialog.SendingDocToPrinter"), "");
        progressDialog.setIndeterminate(true);

        try {
        	sendToPrinter(pdfFile);
        } catch (Throwable t) {
        	ErrorHandler.logError(t);
        	ErrorHandler.handleError(Res.get("PrintWizardDialog.UnableToSendPDF") + pdfFile.getAbsolutePath() + Res.get("PrintWizardDialog.PrintJobFailed") + t.getMessage());
        }

        progressDialog.setIndeterminate(false);
        progressDialog.setCurrentValue(progressDialog.getCurrentMaximum());
    }
    
	/**
	 * Runs after doNonUILogic and releases the progress dialog, then repaints the canvas the print
	 * rendering drew on.
	 */
	@Override
	protected void doUIUpdateLogic()
			throws RuntimeException {
		if (progressDialog != null) {
			progressDialog.dispose();
		}
		progressDialog = null;
	    if (mainDialog != null) {
	    	mainDialog.getCanvas().render();
	    }
	}

    private void sendToPrinter(File file) throws PDFException, PrinterException {
	    // Prints the pdf file. For jPDFPrint versions 1.70 and 2.10 the user margins
	    // and the user page format are forced through reflection.
    	PDFPrint pdfPrinter = new PDFPrint(file.getAbsolutePath(), null);
       
	    // Modify the print settings to control the layout
	    boolean stretchToFitPage = (Boolean)params.get("layoutCentered"); 
	    PrintSettings printSettings = new PrintSettings(true, false, false, stretchToFitPage);

	    // Adjust the margins to inherit the ones from the user
	    logger.debug("jPDFPrint version: " + PDFPrint.getVersion());
	    String libVersion = PDFPrint.getVersion();
	    // These are substring checks on the library version string. The setters are looked up by
	    // name at run time, and any failure becomes a PDFException, so nothing is sent to the
	    // printer.
	    if (libVersion.contains("1.70")) {
	    	try {
	    		Class<PrintSettings> cls = (Class<PrintSettings>)printSettings.getClass();
	    		Method meth = cls.getMethod("setForceUserMargins", boolean.class);
	    		Object args[] = new Object[] { Boolean.TRUE };
	    		meth.invoke(printSettings, args);
	    	} catch(Throwable t) {
	    		throw new PDFException(Res.get("PrintWizardDialog.UnableToSetPDFMargins"));
	    	}
	    }

	    if (libVersion.contains("2.10")) {
	    	// Force the user page format
	    	try {
	    		Class<PrintSettings> cls = (Class<PrintSettings>)printSettings.getClass();
	    		Method meth = cls.getMethod("setForceUserPageFormat", boolean.class);
	    		Object args[] = new Object[] { Boolean.TRUE };
	    		meth.invoke(printSettings, args);
	    	} catch(Throwable t) {
	    		throw new PDFException(Res.get("PrintWizardDialog.UnableToSetPDFFormat"));
	    	}
	    }

	    pdfPrinter.setPrintSettings(printSettings);
       
	    if (Utility.isWindowsOS()) {
	    	// On Windows the library's Pageable supplies the page formats. Elsewhere every page
	    	// uses the shared static pageFormat.
	    	printJob.setPageable(pdfPrinter.getPageable(printJob));
	    } else {
	    	// Set the page using the default page format
	    	printJob.setPrintable(pdfPrinter, PrintWorker.pageFormat);
	    }
	    
	    // Set the number of copies if specified
	    if (params.containsKey("copies")) {
	    	printJob.setCopies(((Integer)params.get("copies")).intValue());
	    }
	    
	    // In preview the progress dialog is hidden so it does not sit over the preview.
	    if (previewMode) {
	    	// Show the pageable in the pdf viewer
	    	PrintPreviewDialog ppd = new PrintPreviewDialog(pdfPrinter.getPageable(printJob));
	    	if (progressDialog.isVisible()) {
	    		progressDialog.setVisible(false);
	    	}
	    	// The preview dialog is modal (its constructor passes true), so this call returns only
	    	// after it is closed or its print button has run.
	    	ppd.setVisible(true);
	    } else {
	    	PicWrapper wrapper = (PicWrapper)params.get("picWrapper");
	    	// Without a supported printer the PDF goes through PrinterJob. Otherwise the wrapper
	    	// prints, taking the job name, a landscape flag and the resolution.
	    	if (!wrapper.isSupportedPrinter()) {
	    		printJob.print();
	    	} else {
	    		int resolution =(Integer)params.get("resolution");
	    		wrapper.print(printJob.getJobName(), (PrintWorker.pageFormat.getOrientation() == PageFormat.LANDSCAPE), resolution);
	    	}
	    }
	}
	
	/**
	 * Adds the image to the pdf document. The image is scaled and positioned based on the user
	 * parameters
	 */
	private void addImageToPdf(BufferedImage image, Page page, int images_per_page, Rectangle pageSize, int images_per_row, float lastRowXShift, int k, int j) {
		if (document == null) {
			return;
		}
	   	int resolution =(Integer)params.get("resolution");
		PicWrapper wrapper;

		// Save as compressed jpeg with the user parameters
    	File jpgFile = new File(FileUtils.generateFilename(FileUtils.getTempDir(), ".jpg"));
    	ImageToolKit.saveJPEGImage(image, jpgFile.getAbsolutePath(), ((Float)params.get("compression")).floatValue());

    	wrapper = (PicWrapper)params.get("picWrapper");
    	if (wrapper.isSupportedPrinter() && printBuffer == null) {
    		createPrintBuffer(pageSize);
    	}

    	progressDialog.echoOutput(Res.format("PrintWizardDialog.Adding", page.getName(), Res.get("PrintWizardDialog.AsNewPageInDoc")));

	    try {
	        Image pdfImage = Image.getInstance(jpgFile.toURI().toURL());
	        
	        // Perform the scaling here
	        float f = 72.0f / (float)resolution;
	        logger.debug("Scale factor: " + f);
	        // Pixels become points: at 300 the factor is 0.24, so a 1200-pixel image scales to 24
	        // %, which is 288 points or 4 in.
	        pdfImage.scalePercent(100 * f);

	        logger.debug("pdfImage scaled width: " + pdfImage.getScaledWidth());
	        logger.debug("pdfImage scaled height: " + pdfImage.getScaledHeight());
	       
	        // Adjust the image position based on how many images per page we have to print
	        float x, y;
	        if (images_per_page == 1) {
	        	x = document.leftMargin();
	        	// PDF y grows upward from the bottom, so the top margin is measured down from the
	        	// page height. Example: 792 − (36 + 432) = 324.
	        	y = pageSize.getHeight() - (document.topMargin() + pdfImage.getScaledHeight());
	        	// Check if the image layout mode
	        	if (((Boolean)params.get("layoutCentered"))) {
	        		x = (pageSize.getWidth() - pdfImage.getScaledWidth()) / 2;
	        		y = (pageSize.getHeight() - pdfImage.getScaledHeight()) / 2;
	        	} else if (((Boolean)params.get("layoutVertical"))) { 
	        		// try the first calculation on y instead of x
	        		y = (pageSize.getHeight() - pdfImage.getScaledHeight()) / 2;
	        		x = convertToPixels((Float)params.get("marginLeft"));
	        	} else if (((Boolean)params.get("layoutHorizontal"))) {
	        		x = (pageSize.getWidth() - pdfImage.getScaledWidth()) / 2;
	        		y = pageSize.getHeight() - (convertToPixels((Float)params.get("marginTop")) + pdfImage.getScaledHeight());
	        	}
	            logger.debug("pdf image x = " + x + " y = " + y);
	            pdfImage.setAbsolutePosition(x, y);
	        } else {
                // Position the image in its row and column of the page grid
                int idx = k - images_per_page * j; // inclusive of image number
                logger.debug("idx = " + idx);
                // Position within the current sheet. Example: 4 per sheet and 2 per row, k = 6 on
                // sheet j = 1 gives idx 2, so row 1 and column 0.
                int row = (int)((float)idx / (float)(images_per_row));
                logger.debug("row = " + row);
                int col = idx - row * images_per_row;
                logger.debug("col = " + col);
                x = document.leftMargin();
                // Check if the layout is vertical
                if ((Boolean)params.get("layoutVertical")) {
                	x = convertToPixels((Float)params.get("marginLeft"));
                }
                
                // Each column steps by the scaled width plus the spacing. That width equals
                // imageSize × 72, so it matches the centring sums below.
                if (col > 0) {
                	x += (col * pdfImage.getScaledWidth()) + convertToPixels((Float)params.get("horizontalSpace") * col);
                }
                    
                // If this is the last row we have to shift it back to the x position
                if ((row+1) == (Integer)params.get("numRows") && lastRowXShift > 0) {
                    // The left margin already in x is swapped for the last-row shift, which is
                    // measured from the page edge.
                    x += lastRowXShift - document.leftMargin();
                } else if (((Boolean)params.get("layoutCentered")) || ((Boolean)params.get("layoutHorizontal"))) { 
                    Rectangle bounds = pageSize;
                	PrintWorker worker = PrintWorker.this;
                    int imagesPerRow = ((Integer)worker.params.get("imagesPerRow")).intValue();
                    logger.debug("Images per row: " + imagesPerRow);
                    float imageSize[] = (float[])worker.params.get("imageSize");
                    logger.debug("image width " + imageSize[0]);
                    float width = convertToPixels(imageSize[0]) * (float)imagesPerRow; 
                    width += convertToPixels((Float)worker.params.get("horizontalSpace") * (imagesPerRow - 1));
                    logger.debug("row width " + width);
                    // Centres a full row. Example: a 306-point row on a 612 page starts at 153,
                    // and with a 36-point margin x moves by 117.
                    float xShift = ((bounds.getWidth() - width ) / 2) - worker.document.leftMargin();
                    logger.debug("x shift for row " + xShift);
                    // Center the image by shifting the x based on the width of each row
                    x += xShift;
                }
                
                // y is the bottom of the image in row 0, measured down from the top margin.
                y = pageSize.getHeight() - (pdfImage.getScaledHeight() + (((Boolean)params.get("layoutHorizontal")) ? convertToPixels((Float)params.get("marginTop")) : document.topMargin()));
                if (row > 0) {
                	y -= (row * pdfImage.getScaledHeight()) + convertToPixels((Float)params.get("verticalSpace") * row);
                }
                // Find the y vertical shift for centering
                if (((Boolean)params.get("layoutCentered")) || ((Boolean)params.get("layoutVertical"))) {
                    Rectangle bounds = pageSize;
                	PrintWorker worker = PrintWorker.this;
                    int numRows = ((Integer)worker.params.get("numRows")).intValue();
                    logger.debug("Number of rows: " + numRows);
                    float imageSize[] = (float[])worker.params.get("imageSize");
                    logger.debug("image height " + imageSize[1]);
                    float height = convertToPixels(imageSize[1]) * (float)numRows; 
                    height += convertToPixels((Float)worker.params.get("verticalSpace") * (numRows - 1));
                    logger.debug("row height " + height);
                    // Centres the whole grid vertically. Example: 2 rows of 216 points with 36
                    // between are 468 high; (792 − 468) / 2 − 36 = 126.
                    float yShift = ((bounds.getHeight() - height ) / 2) - worker.document.topMargin();
                    logger.debug("y shift " + yShift);
                    y -= yShift;
               }
                    
	            logger.debug("x = " + x + " y = " + y);
	            pdfImage.setAbsolutePosition(x, y);
	        }
	
	        // We must add from now on even images that must be printed directly
	        imagesAdded++;
	        // imagesAdded counts every image and spanning tile, not pages. A new PDF page begins
	        // before the 2nd image when there is one per page, otherwise before images 5, 9, 13 …
	        // for four per page. The print buffer is rotated at the same points.
	        if (imagesAdded > 1 && (images_per_page == 1 || imagesAdded % images_per_page == 1)) {
	        	document.newPage();
	            if (wrapper.isSupportedPrinter()) {
	            	flushPrintBuffer();
	            	createPrintBuffer(pageSize);
	            }
	        }
	        
	        // Add the image to the page
	        pdfWriter.getDirectContent().addImage(pdfImage);
	        
	        if (printBuffer != null) {
	        	// Do the mapping from the pdf to the printBuffer coordinates
	        	float ytop = pdfImage.getScaledHeight() + (((Boolean)params.get("layoutHorizontal")) ? convertToPixels((Float)params.get("marginTop")) : document.topMargin()); 
	        	// y1 is the distance below the first-row position, so row 0 maps to 0. Both
	        	// coordinates then go from points to pixels at the print resolution. Example: 252
	        	// points down at 300 gives 1050 pixels.
	        	float y1 = Math.abs(y - (pageSize.getHeight() - ytop));
	        	x = convertToInches(x) * resolution;
	        	y1 = convertToInches(y1) * resolution;
	        	// Draw the image in the buffer
	        	printGraphics.drawImage(image, Math.round(x), Math.round(y1), null);
	        }
	        
	        // Delete the temp image is we are not using the print buffer
	        if (!wrapper.isSupportedPrinter()) {
	        	jpgFile.delete();
	        } 
	        
	    } catch (Throwable t) {
	        // A failure reports the error and closes the document. The image is flushed on both
	        // paths.
	        ErrorHandler.handleError(t);
	        image.flush();
	        // If this fails close the document; one with no page yet throws on close
		    try {
		    	document.close();
		    } catch (RuntimeException e) {
		    	ErrorHandler.logError(e);
		    }
		    document = null;
		    return;
		}
	
	    // Free memory
	    image.flush();
	}
	
	/**
	 * The page in points is turned into pixels. Example: 612 × 792 at 300 gives 2550 × 3300, about
	 * 33.7 MB as TYPE_INT_RGB, filled white.
	 */
	private void createPrintBuffer(Rectangle pageSize) {
		int resolution =(Integer)params.get("resolution");
		
		float width = convertToInches(pageSize.getWidth()) * resolution;
		float height = convertToInches(pageSize.getHeight()) * resolution;

		printBuffer = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_INT_RGB);
	    printGraphics = printBuffer.createGraphics();
		printGraphics.setColor(Color.WHITE);
		printGraphics.fillRect(0, 0, Math.round(width), Math.round(height));
	}
	
	/**
	 * Flushing and disposing do not clear a BufferedImage's pixels, so the save still writes the
	 * drawn sheet. Each saved path is queued on the wrapper.
	 */
	private void flushPrintBuffer() {
	  printBuffer.flush();
	  printGraphics.dispose();
	  // Create the image add it to the pic wrapper list
	  File file = new File(FileUtils.generateFilename(FileUtils.getTempDir(), ".jpg"));
	  ImageToolKit.saveJPEGImage(printBuffer, file.getAbsolutePath(), ((Float)params.get("compression")).floatValue());
	  PicWrapper wrapper = (PicWrapper)params.get("picWrapper");
	  wrapper.addImagePath(file.getAbsolutePath());
	}
	
	final class PrintPreviewDialog extends JDialog implements ActionListener, MouseListener
	{
	    private final Cursor zoomInCursor = CursorUtils.getCursor("zoomIn");
	    private final Cursor zoomOutCursor = CursorUtils.getCursor("zoomOut");
	
	    private JButton closeButton;
	    private JButton nextButton;
	    private JButton previousButton;
	    private JButton printButton;
	    private JLabel pageLabel;
	    private JPanel viewPanel;
	    private PageView pageView;
	    private Pageable pageable;
	
	    private int pageIndex = 0;
	    private int pageWidth;
	    private int pageHeight;
	    private boolean zoomed = false;
	
	    public PrintPreviewDialog(Pageable pageable)
	    {
	        super(Builder.mainDialog.getFrame(), Res.get("Item_PrintPreview"), true);
	        closeButton = new JButton(Res.get("Close"));
	        nextButton = new JButton(Res.get("Next"));
	        previousButton = new JButton(Res.get("PrintWizardDialog.Previous"));
	        printButton = new JButton(Res.get("PrintWizardDialog.Print"));
	        pageLabel = new JLabel(Res.get("PrintWizardDialog.Page1"));
	        pageView = new PageView();
	        this.pageable = pageable;
	        pageView.addMouseListener(this);
	        pageView.setCursor(zoomInCursor);

	        // The preview renders at one pixel per point of the shared page format.
	        pageWidth = (int) pageFormat.getWidth();
	        pageHeight = (int) pageFormat.getHeight();

	        setResizable(false);

	        pageView.setBorder(new LineBorder(Color.BLACK));

	        closeButton.addActionListener(this);
	        nextButton.addActionListener(this);
	        previousButton.addActionListener(this);
	        printButton.addActionListener(this);
	        Utility.equalSizes(new JButton[] { closeButton, nextButton, previousButton, printButton });

	        int imgWidth;
	        int imgHeight;     
	        JPanel buttonPanel;

	        buttonPanel = new JPanel();
	        buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	        buttonPanel.add(closeButton);
	        buttonPanel.add(Box.createHorizontalGlue());
	        buttonPanel.add(pageLabel);
	        buttonPanel.add(Box.createHorizontalGlue());
	        buttonPanel.add(previousButton);
	        buttonPanel.add(Box.createHorizontalStrut(5));
	        buttonPanel.add(nextButton);
	        buttonPanel.add(Box.createHorizontalStrut(10));
	        buttonPanel.add(printButton);

	        setLayout(new GridBagLayout());

	        viewPanel = new JPanel(new BorderLayout());
	        viewPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	        viewPanel.add(pageView, "Center");
	        add(viewPanel, new GridBagConstraints(
	                        0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
	                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	        add(buttonPanel, new GridBagConstraints(
	                        0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	                        new Insets(0, 0, 0, 0), 0, 0));

	        // This must run before the image size is read below, since it creates pageView's
	        // image.
	        showPage();

	        imgWidth = pageView.image.getWidth(null);
	        imgHeight = pageView.image.getHeight(null);
	        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        // The dialog is capped at 75 % of the screen and keeps the aspect ratio. Example: on
	        // 1280 × 800 a 612 × 792 page is over 600 high, so it becomes 463 × 600.
	        int maxDialogWidth = (int) (screenSize.width * .75);
	        int maxDialogHeight = (int) (screenSize.height * .75);
	        Dimension ds;

	        // If the width or the height are larger than the max values
	        // then scale witout losing the ratio.
	        if (imgWidth <= maxDialogWidth && imgHeight <= maxDialogHeight)
	            ds = new Dimension(imgWidth, imgHeight);
	        else if (imgWidth > maxDialogWidth) {
	            double scale = (double) maxDialogWidth / (double) imgWidth;
	            ds = new Dimension(maxDialogWidth, (int) (scale * imgHeight));
	        } else if (imgHeight > maxDialogHeight) {
	            double scale = (double) maxDialogHeight / (double) imgHeight;
	            ds = new Dimension((int) (scale * imgWidth), maxDialogHeight);
	        } else {
	            if (maxDialogWidth - imgWidth > maxDialogHeight - imgHeight) {
	                double scale = (double) maxDialogWidth / (double) imgWidth;
	                ds = new Dimension(maxDialogWidth, (int) (scale * imgHeight));
	            } else {
	                double scale = (double) maxDialogHeight / (double) imgHeight;
	                ds = new Dimension((int) (scale * imgWidth), maxDialogHeight);
	            }
	        }
	        setSize(ds);

	        // Set here so that the print button's second call to doNonUILogic only sends the PDF
	        // already written and does not rebuild it.
	        pdfOnly = true;
	        setLocationRelativeTo(getOwner());
	    }

	    private void showPage()
	    {
	        Printable printable = pageable.getPrintable(pageIndex);
	        BufferedImage image = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_4BYTE_ABGR);
	        Graphics g = image.getGraphics();
	        pageView.setImage(image);

	        try {
	            g.setColor(Color.WHITE);
	            g.fillRect(0, 0, pageWidth, pageHeight);
	            // On failure the error is only logged, and the label and buttons still update.
	            printable.print(g, pageFormat, pageIndex);
	            pageView.repaint();
	        } catch (Throwable t) {
	        	ErrorHandler.logError(t);
	        }

	        int pageCount = pageable.getNumberOfPages();
	        pageLabel.setText(Utility.formatRes("PrintWizardDialog.Page", pageIndex + 1, pageCount));
	        previousButton.setEnabled(pageIndex > 0);
	        // Next is enabled only when a later page exists, which matches the bounds checks in
	        // actionPerformed.
	        nextButton.setEnabled(pageIndex < pageCount - 1);
	    }

	    public void actionPerformed(ActionEvent e)
	    {
	        if (e.getSource() == nextButton) {
	            if (pageIndex < pageable.getNumberOfPages() - 1) {
	                pageIndex++;
	                showPage();
	            }
	        } else if (e.getSource() == previousButton) {
	            if (pageIndex > 0) {
	                pageIndex--;
	                showPage();
	            }
	        } else if (e.getSource() == closeButton) {
	        	setVisible(false);
	            dispose();
	        } else if (e.getSource() == printButton) {
	        	// This runs on the event thread, so the send happens synchronously while the
	        	// dialog is gone. Clearing previewMode makes sendToPrinter print instead of
	        	// opening another preview.
	        	previewMode = false;
	        	setVisible(false);
	            dispose();
	            // Request a once off print here
	            doNonUILogic();
	        }
	    }

	    /**
	     * Each click toggles between the view scaled to the dialog and natural size in a scroll
	     * pane.
	     */
	    public void mouseClicked(MouseEvent e)
	    {
	        zoomed = !zoomed;
	        pageView.setCursor(zoomed ? zoomOutCursor : zoomInCursor);
	        viewPanel.removeAll();

	        if (zoomed) {
	            // Fixing all sizes to the image makes the scroll pane scroll at natural size
	            // rather than shrink the view.
	            pageView.fitToImage();
	            JScrollPane scroller = new JScrollPane(pageView);
	            viewPanel.add(scroller, "Center");
	        } else
	            viewPanel.add(pageView, "Center");

	        viewPanel.invalidate();
	        viewPanel.revalidate();
	    }

	    public void mouseEntered(MouseEvent e)
	    {
	        // not used
	    }

	    public void mouseExited(MouseEvent e)
	    {
	        // not used
	    }

	    public void mousePressed(MouseEvent e)
	    {
	        // not used
	    }

	    public void mouseReleased(MouseEvent e)
	    {
	        // not used
	    }

	    /**
		 * Renders the page preview
		 */
		final class PageView extends JLabel
		{
		    private java.awt.Image image;
		
		    public void paintComponent(Graphics g)
		    {
		        // Draw at the natural size when zoomed, otherwise scale to the label
		        if (zoomed) {
		            g.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), null);
		            return;
		        }
		        g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
		    }
		
		    public void setImage(java.awt.Image image)
		    {
		        this.image = image;
		    }
		
		    public void fitToImage()
		    {
		        Dimension d = new Dimension(image.getWidth(null), image.getHeight(null));
		        setSize(d);
		        setMinimumSize(d);
		        setMaximumSize(d);
		        setPreferredSize(d);
		    }
		}
	}
	
	/**
	 * Returns the render size for the page's aspect ratio. Example: ratio 1.5 with a 1200 × 1800
	 * area gives 1200 × 800 to fit, or 2700 × 1800 to fill when cropping or spanning.
	 */
	private Dimension2D.Double calculatePageImageSize(float imageSize[]) {
	    double maxImgWidth = imageSize[0];
	    double maxImgHeight = imageSize[1];
	    // Calculate the image ratio
	    double imageRatio = imageSize[0] / imageSize[1];

	    // This calculates the size that the aspect size should be for printing...
	    // that is, the large possible, so that the post scaled size will always fit
	    // the printable area.
	    Dimension2D.Double pageImageSize = new Dimension2D.Double();
	    
     	// Check if the cropped or spanned option is set
     	boolean isCropped = ((Boolean)params.get("isCropped")).booleanValue(); 
     	boolean isSpanning = ((Boolean)params.get("isSpanning")).booleanValue();
     	
	    double pageImageRatio = ProjectDefines.getAspectRatio();
	    // For square pages the result is square. A 1200 × 1800 area gives 1200 × 1200 to fit, or
	    // 1800 × 1800 when cropping or spanning.
	    if (pageImageRatio == 1.00) {
        	if (imageRatio <= pageImageRatio) {
        		if (isCropped || isSpanning) {
        			// Interchanged
        			pageImageSize.setSize(maxImgHeight, maxImgHeight);
        		} else {
        			pageImageSize.setSize(maxImgWidth, maxImgWidth);
        		}
         } else {
        	 if (isCropped || isSpanning) {
        		 // Interchanged
        		 pageImageSize.setSize(maxImgWidth, maxImgWidth);
        	 } else {
        		 pageImageSize.setSize(maxImgHeight, maxImgHeight);
        	 }
         }
	    } else {
            if (imageRatio <= pageImageRatio) {  
            	// The image area is relatively narrower than the page: fit by width,
            	// or by height when cropping or spanning
            	if (isCropped || isSpanning) {
            		pageImageSize.setSize(maxImgHeight * pageImageRatio, maxImgHeight);
            	} else {
            		pageImageSize.setSize(maxImgWidth, maxImgWidth / pageImageRatio);
            	}
            } else {
                // The image area is relatively wider than the page: fit by height,
                // or by width when cropping or spanning
            	if (isCropped || isSpanning) {
            		pageImageSize.setSize(maxImgWidth, maxImgWidth / pageImageRatio);
            	} else {
            		pageImageSize.setSize(maxImgHeight * pageImageRatio, maxImgHeight);
            	}
            }
	    }
	    
	    return pageImageSize;
	}
	
	/**
	 * When cropping or spanning, the rectangle is the image area centred in the page image.
	 * Otherwise it is the page image centred in the image area.
	 */
	private Rectangle2D.Double calculateSubArea(float size[], Dimension2D pageImageSize, boolean isCropped, boolean isSpanning) {
	    double imgRatio = size[0] / size[1]; 
	    // Create the sub area of the image to be printed
	    Rectangle2D.Double subRect = new Rectangle2D.Double();
	    // This is used in case the image is cropped or spanning
	    if (isCropped || isSpanning) {
	        subRect.width = size[0];
	        subRect.height = size[1];
	        // now calculate the x and the y for the cropped image so that we can fit in the page
	        if (imgRatio <= ProjectDefines.getAspectRatio()) {
	            // Example: a 1200 wide area in a 2700 wide page image gives x = 750.
	            subRect.x = (pageImageSize.getWidth() - size[0]) / 2;
	            subRect.y = 0;
	        } else {
	            subRect.x = 0;
	            subRect.y = (pageImageSize.getHeight() - size[1]) / 2;
	        }
	    } else {
	        // The whole page image is placed centered in the image area
	        subRect.width = pageImageSize.getWidth();
	        subRect.height = pageImageSize.getHeight();
	    
	        if (imgRatio <= ProjectDefines.getAspectRatio()) {
	            subRect.x = 0;
	            // Example: an 800 high page image in an 1800 high area gives y = 500.
	            subRect.y = (size[1] - pageImageSize.getHeight()) / 2;
	        } else {
	            subRect.x = (size[0] - pageImageSize.getWidth()) / 2;
	            subRect.y =  0;
	        }
	    }
	    
	    return subRect;
	}
}
