/*
 * Runs a page-export wizard for a print service, then starts a background JPEG export. doAction
 * checks fonts and saved state through JpegWizardAction, builds the five-page wizard and shows it
 * in a dialog from BookWizardAction with this object as result receiver. finished stores the
 * wizard's option map and cancelled clears it, and both hide the dialog. Once setVisible returns,
 * a non-null map gets fixed export settings and goes to the worker from getExportWorker.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class PrintServicesAction extends ApplicationAction implements WizardResultReceiver {

  /**
   * Set by finished and cleared by cancelled; doAction reads it after the dialog closes to decide
   * whether to export.
   */
  private Map<String, Object> exportOptions;
  /**
   * Kept so the wizard callbacks can hide the dialog that doAction created.
   */
  private JDialog wizardDialog;
  private ImageIcon smallIcon;

  public PrintServicesAction() {
    this("Individual Page Wizard");
  }

  public PrintServicesAction(String name) {
    super(name);
    try {
      // A failure to load the icon is only printed, leaving SmallIcon null.
      smallIcon = Utility.injectIcon("MB_card");
    } catch (Throwable e) {
      e.printStackTrace();
    }
    putValue("SmallIcon", smallIcon);
  }

  /**
   * Empty hook, called after the dialog is created and before it is shown; subclasses can override
   * it to adjust the dialog.
   */
  public void doWithinAction(JDialog wizardDialog) {
    
  }

  @Override
  public int doAction() {
    if (!JpegWizardAction.checkForMissingFonts()) {
      return 0;
    }

     // refresh the page button images of a modified project before exporting
     if( Builder.mainDialog.getCommander().projectDirty)
        Builder.mainDialog.getPageTable().savePageButtonImage();

    if (!JpegWizardAction.isProjectSaved())
      return 0;

    Wizard wizard = createWizard();
    if (wizard == null) {
      return 0;
    }

    wizardDialog = BookWizardAction.createDialog(wizard, this);

    doWithinAction(wizardDialog);

    // Returns once finished or cancelled hides the dialog, and exportOptions then holds the
    // outcome.
    wizardDialog.setVisible(true);

    // Start up background worker to do the resizing and exporting all the jpegs
    if(exportOptions!=null){
      MainDialog md = Builder.mainDialog;
      JFrame frame = md.getFrame();
  
      String emailTo = Res.get("dialog.share.option.professional.url.upload");
      File outputDir = (File) exportOptions.get("OutputDir");
      if (!outputDir.exists()) {
          logger.debug("Creating print services output dir: " + outputDir.getAbsolutePath());
          // mkdirs also creates any missing parent directories.
          outputDir.mkdirs();
      }

      // These fixed values replace whatever the wizard stored under the same keys: no zip, the
      // upload URL from resources, the print-service export type and a resolution of 200.
      exportOptions.put("zip", false);
      exportOptions.put("URL", emailTo);
      exportOptions.put("ExportType", ExportJpegImagesWorker.ExportType.PRINTSERVICE);
      exportOptions.put("Resolution", 200);

      JpegWizardAction action = (JpegWizardAction) ActionFactory.getAction(JpegWizardAction.class);
      // Compression and page order are worked out by JpegWizardAction from the options already in
      // the map, so they are computed after the wizard's values are in place.
      exportOptions.put("Compression", action.getCompression(exportOptions));
      exportOptions.put("PageOrder", action.getPageNumbers(exportOptions));

      {
          if( logger.isDebugEnabled() ) {
              Set keys = exportOptions.keySet();
              for( String key : (Set<String>)keys ) {
                  Object value = exportOptions.get(key);
                  logger.debug("Key: " + key + " = " + value);
              }
          }
      }

      // Clears the canvas selection before the export worker starts.
      md.getCanvas().setSelectedObject(null);

      SwingWorkerVariant exportWorker = getExportWorker(frame, exportOptions);
      exportWorker.start();
    }
    // Disposed on both outcomes, after the worker has been started when there was one.
    wizardDialog.dispose();


    return 0;
  }

  /**
   * Subclasses can override this to supply a different worker; the default exports with
   * ExportJpegImagesWorker.
   */
  protected SwingWorkerVariant getExportWorker(Component frame, Map<?,?> exportOptions) {
    return new ExportJpegImagesWorker(frame,exportOptions);
  }

  public void finished(Object o) {
    // The wizard result is cast unchecked to a String-keyed map.
    exportOptions = (Map<String, Object>) o;
    wizardDialog.setVisible(false);

  }

  public void cancelled(Map map) {
    wizardDialog.setVisible(false);
    exportOptions = null;
  }

  /**
   * Builds the welcome, page chooser, JPEG quality, export location and summary pages in that
   * order, titled with the action's Name value; if the welcome image fails to load, it stays null.
   */
  public Wizard createWizard() {

    String message = MessageFormat.format(
            Res.get("dialog.share.option.professional.description"),
            Res.get("dialog.share.option.professional.url.info")
    );
    BufferedImage image = null;
    try {
      image = Utility.injectImage( "DLG_calendarWelcome" );
    } catch( Exception e ) {
      // Ignore... no image
    }

    WizardWelcome welcome = new WizardWelcome(image, message);
    PageChooser pageChooser = new PageChooser(ExportJpegImagesWorker.ExportType.PRINTSERVICE);
    JpegQuality jpegQuality = new JpegQuality();
    ExportLocation location = new ExportLocation(ExportJpegImagesWorker.ExportType.PRINTSERVICE);
    BookSummary summary = new BookSummary(ExportJpegImagesWorker.ExportType.PRINTSERVICE);

    SRWizardPage[] pages = new SRWizardPage[]{
            welcome,
            pageChooser,
            jpegQuality,
            location,
            summary
    };

    Wizard w = WizardPage.createWizard( (String) getValue("Name"), pages);

    return w;
  }
}
