/*
 * Renders the pages picked in the wizard's preview into a temporary PDF, then prints that file
 * through the PDF print library and the wizard's shared printer job. doPrint renders each selected
 * page into an image via the book panel and fits, crops or tiles it into a print image sized from
 * the wizard's image area. It passes each result to addPageImage, which saves it as a JPEG, places
 * it on the current PDF sheet by layout and margins, and starts new sheets as the wizard's
 * pagesPrinted counter advances. The progress dialog's cancel flag and a null pdfDocument are the
 * shared signals every loop checks to stop.
 */
package com.gallarel.dlog;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.qoppa.pdf.PDFException;
import com.qoppa.pdf.PrintSettings;
import com.qoppa.pdfPrint.PDFPrint;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.AlterPrintImageAction;
import com.gallarel.slideshow.BookPanel;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.slideshow.RenderCancelledException;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.model.MediaItem;
import com.gallarel.model.ModelLeaf;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Subclass of BackgroundTask overriding doPrint, which does all rendering and printing, and
 * cleanup, which releases what doPrint set up.
 */
final class PrintWizardDialog2 extends BackgroundTask {
   private Application project;
   private BookPanel documentController;
   /**
    * Set only when AppContext.AppContext was non-null at construction; without it doPrint renders
    * nothing on the non-pending path.
    */
   private boolean projectAvailable = false;
   /**
    * Created in doPrint; its cancel flag is polled by every rendering loop, and cleanup disposes
    * and clears it.
    */
   ProgressDialog progressDialog;
   /**
    * Closed and set to null on cancel, on completion, or when addPageImage fails, so a null value
    * tells the loops to stop.
    */
   private Document pdfDocument;
   private PdfWriter pdfWriter;
   /**
    * When true, sendToPrinter swaps in a PageablePrintService for the print call and restores
    * originalPrintService afterwards.
    */
   boolean usePrintService = false;
   PrintService originalPrintService;
   /**
    * Filled by the resource injection in the constructor and shown as the progress message's
    * header image.
    */
   @InjectedResource(key="Header_printer")
   private ImageIcon headerImage;
   final PrintWizardDialog wizard;

   public PrintWizardDialog2(PrintWizardDialog wizard, Component parent, boolean usePrintService) {
      super(parent);
      this.wizard = wizard;
      this.usePrintService = usePrintService;
      // When no application context is set, project and documentController stay null and
      // projectAvailable stays false.
      if(AppContext.AppContext != null) {
         this.project = AppContext.AppContext;
         this.documentController = this.project.getBookPanel();
         this.projectAvailable = true;
      }

      // Injects the @InjectedResource fields, here headerImage, from the "images" resources.
      ResourceInjector.get("images").inject(new Object[]{this});
   }

   @Override
   protected final void doPrint() {
      // A pending save skips rendering entirely and resends the PDF already stored in
      // wizard.outputFile (see the else branch).
      if(!this.wizard.savePending) {
         this.wizard.showCard(0);
         if(this.projectAvailable) {
            PrintWizardDialog.log.debug("Creating print progress dialog...");
            String projectName = FileNames.baseName(this.project.getBook().file.getName());
            ProgressMessage message = new ProgressMessage(Messages.get("PrintWizardDialog.Rendering", new String[]{Messages.get("Common.Project") + " - " + projectName}), Messages.get("PrintWizardDialog.LengthyProcessBePatient"), this.headerImage);
            this.progressDialog = new ProgressDialog(this.project.getFrame(), Messages.get("AppName"), message, true);
            this.progressDialog.setResizable(false);
            this.progressDialog.addCancelListener(new CancelHandler(this));
            SwingUtilities.invokeLater(new ShowProgressTask(this));
            this.project.getUndoManager().discardAllEdits();
            this.project.clearSelection();
            this.documentController.setSelectedItem((MediaItem)null);
            this.project.refreshView();
            this.progressDialog.setStatusDetail(Messages.get("PrintWizardDialog.Preparing", Messages.get("Common.project"), Messages.get("PrintWizardDialog.PagesToRender")), Messages.get("PrintWizardDialog.RenderStr"));
            // Sums the objects on every selected page to size the progress steps; indices are
            // 1-based, so selection {1, 3} reads getPage(0) and getPage(2).
            int objectCount = 0;
            int[] selectedPages = this.wizard.previewPanel.getSelectedIndices();
            PrintWizardDialog.log.debug("Number of selected pages " + selectedPages.length);

            for(int i = 0; i < selectedPages.length; ++i) {
               this.progressDialog.setStatusDetail(Messages.get("PrintWizardDialog.PreparingPage", new Object[]{Integer.valueOf(selectedPages[i])}), Messages.get("PrintWizardDialog.RenderStr"));
               ModelLeaf page = (ModelLeaf)this.documentController.getPage(selectedPages[i] - 1);
               objectCount += page.objects.size();
            }

            PrintWizardDialog.log.debug("Total object count: " + objectCount);
            this.progressDialog.setStepCount(objectCount);
            this.progressDialog.setTotal(selectedPages.length);
            // imageArea is scaled by the DPI factor, so it is the pixel size of each print image
            // built below.
            float[] imageArea = this.wizard.imageDimensions();
            imageArea[0] *= (float)DisplayUtil.getDpiScale();
            imageArea[1] *= (float)DisplayUtil.getDpiScale();
            PrintWizardDialog.log.debug("Image area width: " + imageArea[0] + " height: " + imageArea[1]);
            Dimension pageImageSize = this.wizard.computePageImageSize(imageArea);
            PrintWizardDialog.log.debug("Page image width: " + pageImageSize.width);
            PrintWizardDialog.log.debug("Page image height: " + pageImageSize.height);
            int imagesPerPage = this.wizard.imageCount();
            // Counts sheets from the preview's total page count, not the selection; e.g. 7 pages
            // at 4 per sheet gives ceil(1.75) = 2. The inner loop also stops at pages.length.
            int printedPages = (int)Math.ceil((float)this.wizard.previewPanel.getPageCount() / (float)imagesPerPage);
            PrintWizardDialog.log.debug("Total printed pages: " + printedPages);
            Rectangle pageSize = new Rectangle(0.0F, 0.0F, (float)PrintWizardDialog.pageFormat.getWidth(), (float)PrintWizardDialog.pageFormat.getHeight());
            PrintWizardDialog.log.debug("Pdf page size: " + pageSize);
            // Margin indices map 2 to left, 4 to right, 1 to top and 3 to bottom; each is
            // converted with inchesToThousandths before use.
            float marginLeft = this.wizard.inchesToThousandths(this.wizard.marginValue(2));
            float marginRight = this.wizard.inchesToThousandths(this.wizard.marginValue(4));
            float marginTop = this.wizard.inchesToThousandths(this.wizard.marginValue(1));
            float marginBottom = this.wizard.inchesToThousandths(this.wizard.marginValue(3));
            this.pdfDocument = new Document(pageSize, marginLeft, marginRight, marginTop, marginBottom);
            // Stored on the wizard so a later pending-save run can resend the same file; it is
            // removed when the JVM exits.
            this.wizard.outputFile = new File(FileNames.tempFileName(FileNames.tempDirectory(), ".pdf"));
            this.wizard.outputFile.deleteOnExit();

            try {
               // If the writer cannot be created, the error is reported and the task ends before
               // the document is opened.
               this.pdfWriter = PdfWriter.getInstance(this.pdfDocument, new FileOutputStream(this.wizard.outputFile));
            } catch (Throwable e) {
               ErrorReporter.report(e, Messages.get("PrintWizardDialog.UnableToPrint"));
               return;
            }

            this.pdfDocument.open();
            // Axis 0 is the horizontal axis, matching getSpacing(0), so this is the number of
            // images per row.
            int imagesPerRow = this.wizard.countImagesPerAxis(0);
            PrintWizardDialog.log.debug("Images per row: " + imagesPerRow);
            float lastRowShift = 0.0F;
            // A short last row is centered when layout is none or horizontal centering; e.g. page
            // width 612, two images of width 200 and spacing 12 give a row width of 412 and a
            // shift of (612 - 412) / 2 = 100.
            if(this.wizard.lastRowCount() < imagesPerRow && (this.isNoAlignment() || this.isCenteredHorizontally())) {
               int lastRowCount = this.wizard.lastRowCount();
               float[] dimensions = this.wizard.imageDimensions();
               PrintWizardDialog.log.debug("image width " + dimensions[0]);
               float lastRowWidth = this.wizard.inchesToThousandths(dimensions[0]) * (float)lastRowCount + this.getSpacing(0) * (float)(lastRowCount - 1);
               PrintWizardDialog.log.debug("last row width " + lastRowWidth);
               lastRowShift = (pageSize.getWidth() - lastRowWidth) / 2.0F;
            }

            PrintWizardDialog.log.debug("x shift for last row " + lastRowShift);
            int[] pages = this.wizard.previewPanel.getSelectedIndices();

            // Each pass fills one PDF sheet; it stops early on cancel or once addPageImage has
            // closed the document after a failure.
            for(int sheet = 0; sheet < printedPages && !this.progressDialog.isCancelled() && this.pdfDocument != null; ++sheet) {
               int imageIndex;
               // Slots for this sheet run from sheet * imagesPerPage; e.g. sheet 1 at 4 per sheet
               // covers indices 4 to 7, cut short at the end of the selection.
               for(int firstIndex = imageIndex = sheet * imagesPerPage; imageIndex < firstIndex + imagesPerPage && imageIndex < pages.length && !this.progressDialog.isCancelled() && this.pdfDocument != null; ++imageIndex) {
                  int width = pageImageSize.width;
                  int height = pageImageSize.height;
                  // Crop and span modes render at the full page size, e.g. a page width of 3000
                  // with a DPI scale of 72 gives 3000 / 300 * 72 = 720 pixels, instead of the
                  // fitted pageImageSize.
                  if(this.wizard.isSpanSelected() || this.wizard.isCropped()) {
                     Dimension printablePage = DisplayUtil.getPageSize();
                     width = Math.round(printablePage.width / 300.0F * DisplayUtil.getDpiScale());
                     height = Math.round(printablePage.height / 300.0F * DisplayUtil.getDpiScale());
                  }

                  BufferedImage pageImage;
                  // Type 1 is TYPE_INT_RGB; the white fill keeps any area the render leaves
                  // untouched printing as blank paper.
                  Graphics2D pageGraphics = (pageImage = new BufferedImage(width, height, 1)).createGraphics();
                  pageGraphics.setColor(Color.WHITE);
                  pageGraphics.fillRect(0, 0, width, height);
                  pageGraphics.setClip(0, 0, width, height);
                  boolean renderFailed = false;
                  ModelLeaf page = (ModelLeaf)this.documentController.getPage(pages[imageIndex] - 1);
                  this.progressDialog.setMessage(Messages.get("PrintWizardDialog.Rendering", new String[]{page.getName() + "..."}));

                  try {
                     ActionFactory.ensureAction(AlterPrintImageAction.class);
                     this.documentController.renderItem(pageGraphics, page, this.progressDialog);
                  } catch (RenderCancelledException e) {
                     // A "canceled" message means the user stopped rendering, so this sheet ends
                     // quietly; any other message is reported and the page is skipped while the
                     // loop goes on.
                     if(!e.getMessage().equals("canceled")) {
                        ErrorReporter.report(e, Messages.get("PrintWizardDialog.RenderError"));
                        renderFailed = true;
                     } else {
                        pageGraphics.dispose();
                        pageImage.flush();
                        break;
                     }
                  } catch (OutOfMemoryError e) {
                     ErrorReporter.report(e, MessageFormat.format(Messages.get("MsgPrintMemoryLow"), new Object[]{Messages.get("AppName")}));
                     pageGraphics.dispose();
                     pageImage.flush();
                     break;
                  } catch (Throwable e) {
                     ErrorReporter.report(e, Messages.get("PrintWizardDialog.RenderError"));
                     pageGraphics.dispose();
                     pageImage.flush();
                     break;
                  }

                  pageGraphics.dispose();
                  // Cancellation can arrive during renderItem, so it is checked again before any
                  // output is produced.
                  if(this.progressDialog.isCancelled()) {
                     pageImage.flush();
                     break;
                  }

                  PrintWizardDialog.log.debug(" - Done rendering page " + page.getName());
                  this.progressDialog.setMessage(Messages.get("PrintWizardDialog.Done"));
                  int progress = this.progressDialog.getStepCount();
                  // Progress is set to the step count plus one rather than incremented from
                  // getProgress.
                  this.progressDialog.setProgress(++progress);
                  this.progressDialog.setMessage(Messages.get("PrintWizardDialog.Saving", new String[]{page.getName(), Messages.get("PrintWizardDialog.TempJPEG")}));
                  // A failed render adds nothing to the PDF and leaves pagesPrinted unchanged,
                  // although imageIndex still advances.
                  if(!renderFailed) {
                     BufferedImage printImage;
                     Graphics2D printGraphics = (printImage = new BufferedImage((int)imageArea[0], (int)imageArea[1], 1)).createGraphics();
                     printGraphics.setColor(Color.WHITE);
                     printGraphics.fillRect(0, 0, printImage.getWidth(), printImage.getHeight());
                     // Width over height of the print area, compared with the page ratio to choose
                     // which axis gets the centering offset.
                     double aspectRatio = (double)(imageArea[0] / imageArea[1]);
                     java.awt.Rectangle bounds = new java.awt.Rectangle();
                     // For crop and span, bounds is a print-area-sized window centered on the
                     // rendered page along its longer axis, e.g. (pageImageSize.width - area
                     // width) / 2 when the area is relatively narrower.
                     if(this.wizard.isCropped() || this.wizard.isSpanSelected()) {
                        bounds.width = (int)imageArea[0];
                        bounds.height = (int)imageArea[1];
                        if(aspectRatio <= DisplayUtil.getPageAspectRatio()) {
                           bounds.x = (pageImageSize.width - (int)imageArea[0]) / 2;
                           bounds.y = 0;
                        } else {
                           bounds.x = 0;
                           bounds.y = (pageImageSize.height - (int)imageArea[1]) / 2;
                        }
                     } else {
                        // For a plain fit, bounds letterboxes the page inside the print area; e.g.
                        // an area 1000x800 and a page image 1000x600 on the first branch gives y =
                        // (800 - 600) / 2 = 100.
                        bounds.width = pageImageSize.width;
                        bounds.height = pageImageSize.height;
                        if(aspectRatio <= DisplayUtil.getPageAspectRatio()) {
                           bounds.x = 0;
                           bounds.y = ((int)imageArea[1] - pageImageSize.height) / 2;
                        } else {
                           bounds.x = ((int)imageArea[0] - pageImageSize.width) / 2;
                           bounds.y = 0;
                        }
                     }

                     PrintWizardDialog.log.debug("Checking if cropping is enabled...");
                     if(this.wizard.isCropped()) {
                        PrintWizardDialog.log.debug("Image is cropped...");
                        PrintWizardDialog.log.debug("sub rect: " + bounds);
                        // bounds was computed from pageImageSize, not the rendered image, so it is
                        // clamped to the real image before getSubimage, which would otherwise
                        // throw.
                        if(bounds.x + bounds.width > pageImage.getWidth()) {
                           bounds.x = 0;
                           bounds.width = pageImage.getWidth();
                        }

                        if(bounds.y + bounds.height > pageImage.getHeight()) {
                           bounds.y = 0;
                           bounds.height = pageImage.getHeight();
                        }

                        // After clamping, a window narrower or shorter than the image is
                        // recentered; e.g. width 600 in a 720-pixel image gives x = 60.
                        if(bounds.width < pageImage.getWidth()) {
                           bounds.x = (pageImage.getWidth() - bounds.width) / 2;
                        }

                        if(bounds.height < pageImage.getHeight()) {
                           bounds.y = (pageImage.getHeight() - bounds.height) / 2;
                        }

                        printGraphics.drawImage(pageImage.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height), null, null);
                     } else if(!this.wizard.isSpanSelected()) {
                        PrintWizardDialog.log.debug("Image is not cropped...");
                        PrintWizardDialog.log.debug("Image print bounds: " + bounds);
                        printGraphics.drawImage(pageImage, bounds.x, bounds.y, null);
                     } else {
                        PrintWizardDialog.log.debug("Image is spanning...");
                        int fullWidth = pageImage.getWidth();
                        int fullHeight = pageImage.getHeight();

                        // each tile of the rendered page goes onto its own printed image
                        for(int tileY = 0; tileY < pageImage.getHeight(); tileY += bounds.height) {
                           // Tiles step by the print-area size and the last one in each direction
                           // is trimmed; e.g. width 1000 in steps of 400 gives tiles at 0, 400 and
                           // 800, the last 200 wide.
                           for(int tileX = 0; tileX < pageImage.getWidth() && this.pdfDocument != null; tileX += bounds.width) {
                              int tileWidth = bounds.width;
                              int tileHeight = bounds.height;
                              if(tileX + tileWidth > fullWidth) {
                                 tileWidth = fullWidth - tileX;
                              }

                              if(tileY + tileHeight > fullHeight) {
                                 tileHeight = fullHeight - tileY;
                              }

                              java.awt.Rectangle tile = new java.awt.Rectangle(tileX, tileY, tileWidth, tileHeight);
                              PrintWizardDialog.log.debug("sub rect: " + tile);
                              // The first tile uses the progress step already counted; each
                              // further tile adds a task and a step, and clears the print image so
                              // a trimmed edge tile shows no leftover pixels from the previous
                              // one.
                              boolean additionalTile = tileX > 0 || tileY > 0;
                              if(additionalTile) {
                                 this.progressDialog.setTotal(this.progressDialog.getCount() + 1);
                                 this.progressDialog.setProgress(++progress);
                                 printGraphics.setColor(Color.WHITE);
                                 printGraphics.fillRect(0, 0, printImage.getWidth(), printImage.getHeight());
                              }

                              printGraphics.drawImage(pageImage.getSubimage(tileX, tileY, tileWidth, tileHeight), null, null);
                              // Every tile goes in with the same imageIndex and sheet, so it gets
                              // the same grid position, while pagesPrinted grows once per tile.
                              this.addPageImage(printImage, page, imagesPerPage, pageSize, imagesPerRow, lastRowShift, imageIndex, sheet);
                           }
                        }
                     }

                     // The rendered page is released here; printImage stays alive for the single
                     // add below.
                     pageImage.flush();
                     printGraphics.dispose();
                     // Span mode has already added each tile inside its loop, so only crop and fit
                     // modes add here.
                     if(!this.wizard.isSpanSelected()) {
                        this.addPageImage(printImage, page, imagesPerPage, pageSize, imagesPerRow, lastRowShift, imageIndex, sheet);
                     }
                  }
               }

               // A cancel closes the partial PDF and returns without printing it.
               if(this.progressDialog.isCancelled() && this.pdfDocument != null) {
                  this.pdfDocument.close();
                  this.pdfDocument = null;
                  return;
               }
            }

            // Null here means addPageImage failed and already closed the document, so nothing is
            // sent to the printer.
            if(this.pdfDocument == null) {
               return;
            }

            // The document must be closed so the PDF file is complete before it is printed.
            this.pdfDocument.close();
            this.pdfDocument = null;
            this.progressDialog.setStatusDetail(Messages.get("PrintWizardDialog.SendingDocToPrinter"), "");
            this.progressDialog.setIndeterminate(true);

            try {
               this.sendToPrinter(this.wizard.outputFile);
            } catch (Throwable e) {
               e.printStackTrace();
               ErrorReporter.report(Messages.get("PrintWizardDialog.UnableToSendPDF") + this.wizard.outputFile.getAbsolutePath() + Messages.get("PrintWizardDialog.PrintJobFailed") + e.getMessage());
            }

            this.progressDialog.setIndeterminate(false);
            // Tiles may have raised the total during spanning, so the bar's maximum is taken from
            // getTotal only now.
            this.progressDialog.setMaximum(this.progressDialog.getTotal());
         }
      } else {
         // Pending-save path: no rendering, the previously written outputFile is printed again.
         try {
            this.sendToPrinter(this.wizard.outputFile);
         } catch (Throwable e) {
            ErrorReporter.report(Messages.get("PrintWizardDialog.UnableToSendPDF") + this.wizard.outputFile.getAbsolutePath() + Messages.get("PrintWizardDialog.PrintJobFailed") + e.getMessage());
         }
      }
   }

   /**
    * Writes the image to a temporary JPEG at the wizard's quality, loads it as a PDF image, scales
    * it to points, places it by absolute position and draws it on the current sheet. Any failure
    * is reported, and the document is closed and set to null, which stops doPrint's loops and
    * skips printing.
    */
   private void addPageImage(BufferedImage image, ModelLeaf page, int imagesPerPage, Rectangle pageSize, int imagesPerRow, float lastRowShift, int imageIndex, int sheetIndex) {
      File jpegFile = new File(FileNames.tempFileName(FileNames.tempDirectory(), ".jpg"));
      ImageLoader.saveJpeg(image, jpegFile.getAbsolutePath(), this.wizard.jpegQuality.floatValue());
      this.progressDialog.setMessage(Messages.get("PrintWizardDialog.Adding", new String[]{page.getName(), Messages.get("PrintWizardDialog.AsNewPageInDoc")}));

      try {
         Image pdfImage = Image.getInstance(jpegFile.toURI().toURL());
         // Converts pixels to points; e.g. a DPI scale of 300 gives 72 / 300 = 0.24, so the image
         // is drawn at 24 percent.
         float scale = 72.0F / (float)DisplayUtil.getDpiScale();
         PrintWizardDialog.log.debug("Scale factor: " + scale);
         pdfImage.scalePercent(scale * 100.0F);
         PrintWizardDialog.log.debug("pdfImage scaled width: " + pdfImage.getScaledWidth());
         PrintWizardDialog.log.debug("pdfImage scaled height: " + pdfImage.getScaledHeight());
         // Grid placement: the slot within the sheet gives row and column; e.g. imageIndex 6, 4
         // per sheet, sheet 1 gives slot 2, and with 2 per row that is row 1, column 0.
         if(imagesPerPage != 1) {
            int index = imageIndex - imagesPerPage * sheetIndex;
            PrintWizardDialog.log.debug("idx = " + index);
            int row = index / imagesPerRow;
            PrintWizardDialog.log.debug("row = " + row);
            int col = index - row * imagesPerRow;
            PrintWizardDialog.log.debug("col = " + col);
            float x;
            // Vertical centering takes x from the left margin spinner, converted from thousandths
            // to inches and back; other layouts use the document's left margin.
            if(this.isCenteredVertically()) {
               x = this.wizard.inchesToThousandths(this.wizard.thousandthsToInches((Integer)this.wizard.leftMarginSpinner.getValue()).floatValue());
            } else {
               x = this.pdfDocument.leftMargin();
            }

            // Each earlier column adds one scaled image width plus the horizontal spacing.
            if(col > 0) {
               x += (float)col * pdfImage.getScaledWidth() + (float)col * this.getSpacing(0);
            }

            // A short last row swaps the left margin for lastRowShift; full rows in no-alignment
            // or horizontal layouts are centered by (page width - row width) / 2 minus the left
            // margin.
            if(row + 1 == this.wizard.numRows() && lastRowShift > 0.0F) {
               x += lastRowShift - this.pdfDocument.leftMargin();
            } else if(this.isNoAlignment() || this.isCenteredHorizontally()) {
               int rowImageCount = this.wizard.countImagesPerAxis(0);
               PrintWizardDialog.log.debug("Images per row: " + rowImageCount);
               float[] dimensions = this.wizard.imageDimensions();
               PrintWizardDialog.log.debug("image width " + dimensions[0]);
               float rowWidth = this.wizard.inchesToThousandths(dimensions[0]) * (float)rowImageCount + this.getSpacing(0) * (float)(rowImageCount - 1);
               PrintWizardDialog.log.debug("row width " + rowWidth);
               float rowShift = (pageSize.getWidth() - rowWidth) / 2.0F - this.pdfDocument.leftMargin();
               PrintWizardDialog.log.debug("x shift for row " + rowShift);
               x += rowShift;
            }

            float topMargin;
            // Horizontal centering takes the top margin from its spinner; other layouts use the
            // document's top margin.
            if(this.isCenteredHorizontally()) {
               topMargin = this.wizard.inchesToThousandths(this.wizard.thousandthsToInches((Integer)this.wizard.topMarginSpinner.getValue()).floatValue());
            } else {
               topMargin = this.pdfDocument.topMargin();
            }

            // PDF absolute positions measure y from the bottom of the page, so the top of the
            // first row sits one top margin below the page top.
            float y = pageSize.getHeight() - (pdfImage.getScaledHeight() + topMargin);
            if(row > 0) {
               y -= (float)row * pdfImage.getScaledHeight() + (float)row * this.getSpacing(1);
            }

            // Centers the whole grid vertically; e.g. page height 792 and a column height of 592
            // give (792 - 592) / 2 = 100, minus the top margin, moved down from the top-aligned
            // position.
            if(this.isNoAlignment() || this.isCenteredVertically()) {
               int rowCount = this.wizard.numRows();
               PrintWizardDialog.log.debug("Number of rows: " + rowCount);
               float[] dimensions = this.wizard.imageDimensions();
               PrintWizardDialog.log.debug("image height " + dimensions[1]);
               float columnHeight = this.wizard.inchesToThousandths(dimensions[1]) * (float)rowCount + this.getSpacing(1) * (float)(rowCount - 1);
               PrintWizardDialog.log.debug("row height " + columnHeight);
               float yShift = (pageSize.getHeight() - columnHeight) / 2.0F - this.pdfDocument.topMargin();
               PrintWizardDialog.log.debug("y shift " + yShift);
               y -= yShift;
            }

            PrintWizardDialog.log.debug("x = " + x + " y = " + y);
            pdfImage.setAbsolutePosition(x, y);
         } else {
            // Single image per sheet: default is the top-left corner at the margins; no alignment
            // centers on both axes, vertical layout centers y and takes x from its spinner,
            // horizontal layout centers x and takes the top margin from its spinner.
            float x = this.pdfDocument.leftMargin();
            float y = pageSize.getHeight() - (this.pdfDocument.topMargin() + pdfImage.getScaledHeight());
            if(this.isNoAlignment()) {
               x = (pageSize.getWidth() - pdfImage.getScaledWidth()) / 2.0F;
               y = (pageSize.getHeight() - pdfImage.getScaledHeight()) / 2.0F;
            } else if(this.isCenteredVertically()) {
               y = (pageSize.getHeight() - pdfImage.getScaledHeight()) / 2.0F;
               x = this.wizard.inchesToThousandths(this.wizard.thousandthsToInches((Integer)this.wizard.leftMarginSpinner.getValue()));
            } else if(this.isCenteredHorizontally()) {
               x = (pageSize.getWidth() - pdfImage.getScaledWidth()) / 2.0F;
               y = pageSize.getHeight() - (this.wizard.inchesToThousandths(this.wizard.thousandthsToInches((Integer)this.wizard.topMarginSpinner.getValue())) + pdfImage.getScaledHeight());
            }

            PrintWizardDialog.log.debug("pdf image x = " + x + " y = " + y);
            pdfImage.setAbsolutePosition(x, y);
         }

         // pagesPrinted lives on the wizard and counts every image placed; a new sheet starts
         // before the first image of each sheet after the first, e.g. at counts 5 and 9 for 4 per
         // sheet. One per sheet needs its own test because n % 1 is never 1.
         ++this.wizard.pagesPrinted;
         if(this.wizard.pagesPrinted > 1 && (imagesPerPage == 1 || this.wizard.pagesPrinted % imagesPerPage == 1)) {
            this.pdfDocument.newPage();
         }

         this.pdfWriter.getDirectContent().addImage(pdfImage);
         // The temporary JPEG is removed only after its image has been added to the page.
         jpegFile.delete();
      } catch (Throwable e) {
         ErrorReporter.report(e);
         image.flush();
         this.pdfDocument.close();
         this.pdfDocument = null;
         return;
      }

      image.flush();
   }

   /**
    * Index 0 of the layout combo means no alignment.
    */
   private boolean isNoAlignment() {
      if(this.wizard.layoutCombo.getSelectedIndex() == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Matches only when the selected item is the same String object that Messages.get returns for
    * this key, since == compares references.
    */
   private boolean isCenteredVertically() {
      if(this.wizard.layoutCombo.getSelectedItem() == Messages.get("dialog.print.center.vertical")) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same reference comparison as isCenteredVertically, against the horizontal centering label.
    */
   private boolean isCenteredHorizontally() {
      if(this.wizard.layoutCombo.getSelectedItem() == Messages.get("dialog.print.center.horizontal")) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Loads the finished PDF into PDFPrint, applies print settings (whose fourth flag follows
    * isNoAlignment) and prints through the wizard's shared printer job; setup failures surface as
    * exceptions to doPrint.
    */
   private void sendToPrinter(File file) throws Exception {
      PDFPrint print = new PDFPrint(file.getAbsolutePath(), null);
      PrintSettings settings = new PrintSettings(true, false, false, this.isNoAlignment());
      PrintWizardDialog.log.debug("jPDFPrint version: " + PDFPrint.getVersion());
      // these setters exist only in some library versions, so they are looked up by name
      if(PDFPrint.getVersion().contains("1.70")) {
         try {
            Method method = settings.getClass().getMethod("setForceUserMargins", boolean.class);
            method.invoke(settings, Boolean.TRUE);
         } catch (Throwable e) {
            // A missing or failing setter is turned into a PDFException, so the file is not
            // printed with the wrong settings.
            throw new PDFException(Messages.get("PrintWizardDialog.UnableToSetPDFMargins"));
         }
      }

      if(PDFPrint.getVersion().contains("2.10")) {
         try {
            Method method = settings.getClass().getMethod("setForceUserPageFormat", boolean.class);
            method.invoke(settings, Boolean.TRUE);
         } catch (Throwable e) {
            throw new PDFException(Messages.get("PrintWizardDialog.UnableToSetPDFFormat"));
         }
      }

      print.setPrintSettings(settings);
      // Some platforms need the whole document as a Pageable; the others get a single Printable
      // with the wizard's page format.
      if(Platform.usesPageablePrinting()) {
         PrintWizardDialog.printerJob.setPageable(print.getPageable(PrintWizardDialog.printerJob));
      } else {
         PrintWizardDialog.printerJob.setPrintable(print, PrintWizardDialog.pageFormat);
      }

      // The job's current service is saved first so it can be put back after printing.
      if(this.usePrintService) {
         this.originalPrintService = PrintWizardDialog.printerJob.getPrintService();
         PageablePrintService printService = new PageablePrintService(this, print.getPageable(PrintWizardDialog.printerJob));
         try {
            PrintWizardDialog.printerJob.setPrintService(printService);
         } catch (Throwable e) {
            // the job keeps its current service if this one is rejected
         }
      }

      PrintWizardDialog.printerJob.print();
      // Restores the saved service so later jobs do not keep using the temporary one.
      if(this.usePrintService) {
         PrintWizardDialog.printerJob.setPrintService(this.originalPrintService);
      }
   }

   /**
    * Disposes the progress dialog if one was made and releases the book panel; it copes with
    * doPrint never having run.
    */
   @Override
   protected final void cleanup() {
      if(this.progressDialog != null) {
         this.progressDialog.dispose();
      }
      this.progressDialog = null;
      // project is null when no application context existed at construction, so there is nothing
      // to release.
      if(this.project != null) {
         this.project.getBookPanel().release();
      }

   }

   /**
    * Axis 0 reads the horizontal spacing spinner and any other value the vertical one; a disabled
    * spinner gives 0, otherwise its Float inches are converted with inchesToThousandths.
    */
   private float getSpacing(int axis) {
      float spacing;
      if(axis == 0) {
         spacing = 0.0F;
         if(this.wizard.horizontalSpaceSpinner.isEnabled()) {
            spacing = this.wizard.inchesToThousandths(((Float)this.wizard.horizontalSpaceSpinner.getValue()).floatValue());
         }

         PrintWizardDialog.log.debug("Horizontal spacing: " + spacing);
         return spacing;
      } else {
         spacing = 0.0F;
         if(this.wizard.verticalSpaceSpinner.isEnabled()) {
            spacing = this.wizard.inchesToThousandths(((Float)this.wizard.verticalSpaceSpinner.getValue()).floatValue());
         }

         PrintWizardDialog.log.debug("Vertical spacing: " + spacing);
         return spacing;
      }
   }
}
