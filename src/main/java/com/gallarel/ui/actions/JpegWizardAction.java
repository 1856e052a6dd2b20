/*
 * Exports project pages as JPEG files through a wizard. doAction first checks whether a limited
 * trial should send the user to registration, then checks for missing fonts and offers to save a
 * changed project. Only then does it show the dialog built from createWizard. The wizard reports
 * back through finished or cancelled, which set or clear wizardData and hide the dialog; doAction
 * reads wizardData once setVisible(true) returns. A non-null map is rewritten into worker settings
 * and handed to ExportJpegImagesWorker, so wizardData and dialog are state shared between doAction
 * and the two callbacks.
 */
package com.gallarel.ui.actions;

import com.blogofbug.utility.ImageUtilities;
import com.gallarel.dlog.wizard.BookSummary;
import com.gallarel.dlog.wizard.ExportLocation;
import com.gallarel.dlog.wizard.JpegOptions;
import com.gallarel.dlog.wizard.JpegQuality;
import com.gallarel.dlog.wizard.PageChooser;
import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.dlog.wizard.WizardWelcome;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.licensing.ProductKey;
import com.gallarel.model.Project;
import com.gallarel.renderer.ExportJpegImagesWorker;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.AutoAnalyzer;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class JpegWizardAction extends ApplicationAction
	implements WizardResultReceiver {

/**
 * Filled by the ResourceInjector call in the constructor, and read by setSidebarImage as the size
 * of the rendered sidebar panel.
 */
@InjectedResource (key="ExportWizard.leftPanelSize")
protected Dimension leftPanelSize;    
	
protected ImageIcon largeIcon;
protected ImageIcon largeIconPressed;
protected ImageIcon largeIconRollover;
protected ImageIcon smallIcon;

protected ImageIcon extraLargeIcon;
protected ImageIcon extraLargeIconPressed;
protected ImageIcon extraLargeIconRollover;

/**
 * Non-null only after finished stores the wizard's settings; cancelled and a started export both
 * reset it to null.
 */
protected Map<String,Object> wizardData;
/**
 * Assigned in doAction before the dialog is shown, because finished and cancelled hide it through
 * this field.
 */
protected JDialog dialog;

   /**
    * Create this action with a default name
    */
public JpegWizardAction() {
	   this(Res.get("Item_Share_Jpeg")); //$NON-NLS-1$
   }

   /**
    * Create this action with a name parameter
    */
   public JpegWizardAction(String name) {
       super(name);
       
       // Must run before setSidebarImage below, which reads the injected leftPanelSize.
       ResourceInjector.get().inject(true, this);
       
       // If one icon fails to load, the error is reported and that icon and the ones after it stay
       // null; the null checks below leave their keys unset.
       try  {
      	 smallIcon = Utility.injectIcon("MB_jpg");
         largeIcon = Utility.injectIcon("TB_export");
         largeIconPressed = Utility.injectIcon("TB_exportPressed");
         largeIconRollover = Utility.injectIcon("TB_exportRollover");   
         extraLargeIcon = Utility.injectIcon("CP_shareJpeg");;
         extraLargeIconPressed = Utility.injectIcon("CP_shareJpegPressed");;
     	 extraLargeIconRollover = Utility.injectIcon("CP_shareJpegRollover");;          
            
       } catch (Exception ex) {
          ErrorHandler.handleError (ex);
       }
              
       // The sidebar image lives in UIManager, so it is rendered only while none is stored yet and
       // later instances reuse it.
       if (UIManager.get("wizard.sidebar.image") == null) {  //$NON-NLS-1$
          setSidebarImage();
       }   
           
       putValue (AbstractAction.SHORT_DESCRIPTION, Res.get("TT_export")); //$NON-NLS-1$
       if (smallIcon != null) {
          putValue (AbstractAction.SMALL_ICON, smallIcon);
       }
       if (largeIcon != null) {
          putValue ("SwingLargeIconKey", largeIcon);
       }    
       if (largeIconPressed != null) {
          putValue ("PressedIconKey", largeIconPressed);          
       }
       if (largeIconRollover != null) {
          putValue ("RolloverIconKey", largeIconRollover);          
       } 
       if (extraLargeIcon != null) {
          putValue ("ExtraLargeIconKey", extraLargeIcon);          
       }    
       if (extraLargeIconPressed != null) {
          putValue ("ExtraLargeIconKeyPressed", extraLargeIconPressed);      
       }
       if (extraLargeIconRollover != null) {
          putValue ("ExtraLargeIconKeyRollover", extraLargeIconRollover);        
       } 
   }
   
   /**
    * This is called after the dialog and wizard have been created but before
    * the dialog is visible.
    */
   public void doWithinAction (JDialog dialog) {
   }
   
   /**
    * This method will get called when a user selects the export menu item
    * or the export toolbar icon.
    * @see ApplicationAction#doAction()
    */
   @Override
   public int doAction() {

      // Check for missing fonts and save before doing the actual wizard.
      //
      if (Builder.getRunMode() == ProductKey.APP_TYPES.TRIAL && 
    		  FeatureMap.getInstance().get("LimitedTrial")) { //$NON-NLS-1$
         // In a limited trial, registration is offered instead of the export and no wizard is
         // shown.
         Builder.mainDialog.getCommander().doRegister();
      } else {
         if (checkForMissingFonts()) {
            // Stores the selected page's button image before the save prompt, so a save includes
            // current edits.
            if (Builder.mainDialog.getCommander().projectDirty) {
               Builder.mainDialog.getPageTable().savePageButtonImage();
            }
            
            // False only when the user cancels or closes the save prompt.
            if (isProjectSaved()) {
               dialog = BookWizardAction.createDialog (createWizard(), this);
               doWithinAction (dialog);
               dialog.setVisible (true);
      
               // Still null here if the wizard was cancelled, which skips the export.
               if (wizardData != null) {
                  JFrame parentFrame = Builder.mainDialog.getFrame();
                  File outputDir;
               
                  // OutputDir is expected to be a File chosen in the wizard; a missing directory
                  // is created together with any missing parents.
                  if (!(outputDir = (File) wizardData.get("OutputDir")).exists()) {         //$NON-NLS-1$
                     logger.debug("Creating jpeg output dir: " + outputDir.getAbsolutePath()); //$NON-NLS-1$
                     outputDir.mkdirs();
                  }
            
                  // Fixed settings for this action: separate JPEG files, not a zip archive.
                  wizardData.put ("zip", false); //$NON-NLS-1$
                  wizardData.put ("ExportType", ExportJpegImagesWorker.ExportType.JPEG); //$NON-NLS-1$
                  // Must come before Quality is removed, because getCompression reads it.
                  wizardData.put ("Compression", getCompression(wizardData)); //$NON-NLS-1$
                  // Turns the Page:n checkbox flags into the page list the worker exports.
                  wizardData.put ("PageOrder", getPageNumbers(wizardData)); //$NON-NLS-1$
                  wizardData.remove("Quality"); //$NON-NLS-1$
                  
                  if (logger.isDebugEnabled()) {
                     Set<String> keys;
                     
                     keys = wizardData.keySet();                  
                     for (String key : keys) {
                        Object value;
                        
                        value = wizardData.get(key);
                        logger.debug("Key: " + key + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$
                     }
                  }   
                  // Clear the canvas selection before exporting
                  Builder.mainDialog.getCanvas().setSelectedObject(null);
                  
                  // The worker keeps the map, so the field can be cleared right after start
                  // without affecting the export.
                  ExportJpegImagesWorker worker = new ExportJpegImagesWorker(parentFrame, wizardData);
                  worker.start();
                  wizardData = null;
               } 
               
               // Reached whether the wizard finished or was cancelled.
               dialog.dispose();
            }
         } // end if check for missing fonts
         
      }
                
      // Returns 0 on every path, including cancel and refused checks.
      return 0;        
   } 

   /**
    * Builds the JPEG export wizard pages.
    */
   public Wizard createWizard() {
      Wizard webWizard;
      String welcomeText;
      BufferedImage i = null; 
       
      welcomeText = Res.get("dialog.share.option.export.description"); //$NON-NLS-1$ 
      try {
        i = Utility.injectImage("DLG_jpegWelcome");
      } catch (Exception ex) {
    	  //ignore
      }
      
      // The welcome image is null if it failed to load.
      WizardWelcome welcome = new WizardWelcome (i, welcomeText);
      PageChooser selector = new PageChooser(ExportJpegImagesWorker.ExportType.JPEG);
      JpegOptions options = new JpegOptions();
      JpegQuality quality = new JpegQuality();
      ExportLocation outputDir = new ExportLocation (ExportJpegImagesWorker.ExportType.JPEG);
      BookSummary summary = new BookSummary (ExportJpegImagesWorker.ExportType.JPEG);
      
      // The wizard shows its pages in the order of this array.
      SRWizardPage[] panels = new SRWizardPage[] {    
    	  welcome, selector, options, quality, outputDir, summary
      };
      
      webWizard = WizardPage.createWizard((String) getValue(AbstractAction.NAME),
                                          panels);
      
      return webWizard;
   }    

   /**
    * Converts the wizard's percent quality into a 0 to 1 compression factor and records it on the
    * project. The factor comes from Quality if set, else JpegQuality.DEFAULT_QUALITY; for example,
    * Quality 85 returns 0.85f.
    */
   public Float getCompression (Map data) {
      Integer quality = JpegQuality.DEFAULT_QUALITY;
      Object saved = data.get ("Quality"); //$NON-NLS-1$
           
      if (saved != null) {
         quality = (Integer) saved;
      }
      
      Project project = Builder.mainDialog.getCommander().project;
      int savedValue = JpegQuality.DEFAULT_QUALITY;
      
      // The saved jpegQuality property also falls back to the default when absent.
      if (project.getPropertyValue ("jpegQuality") != null) { //$NON-NLS-1$
         savedValue = project.getPropertyValueInt ("jpegQuality"); //$NON-NLS-1$
      }
      
      // Writing and dirtying the project only on a change keeps an unchanged export from marking
      // the project unsaved.
      if (quality.intValue() != savedValue) {
         project.setPropertyValueInt("jpegQuality", quality); //$NON-NLS-1$
         Builder.mainDialog.setProjectDirty();
      }
      
      return new Float (quality.intValue() / 100.0f);
   }
   
   /**
    * Renders the look and feel background at the wizard's left panel size
    * and uses it as the wizard sidebar image.
    */
   public void setSidebarImage() {
      // Without a main dialog nothing is rendered, so the UIManager key stays empty and the next
      // constructed action tries again.
      if (Builder.mainDialog != null) {      
         JXPanel i = new JXPanel();
      
         i.setBackgroundPainter(Builder.mainDialog.getLookAndFeel().getBackgroundPainter());          
         i.setSize(leftPanelSize);
         UIManager.put ("wizard.sidebar.image", ImageUtilities.renderComponentToImage (i)); //$NON-NLS-1$
      }
   }
   
   /**
    * Collects the page numbers checked in the wizard. It scans Page:1, Page:2 and so on until the
    * first missing key, keeping indices whose value is Boolean.TRUE. For example, Page:1=true,
    * Page:2=false, Page:3=true and no Page:4 gives [1, 3]; a map with no Page:1 gives an empty
    * array.
    */
   public int[] getPageNumbers (Map data) {
      List<Integer> nums = new ArrayList<Integer>();
      int index = 0;
      // Pre-increment makes the first key Page:1.
      String key = "Page:" + ++index; //$NON-NLS-1$
      Object value = data.get (key);
      
      while (value != null) {
         if (value.equals (Boolean.TRUE)) {
            nums.add (index);
         }
         
         key = "Page:" + ++index; //$NON-NLS-1$
         value = data.get (key);
      }
      
      int[] results = new int[nums.size()];
      
      for (int i = 0; i < nums.size(); i++) {
         results[i] = nums.get(i).intValue();
      }
      
      return results;
   }
   
   /**
    * Wizard callback on completion: keeps the settings map and hides the dialog so doAction can go
    * on.
    */
   public void finished (Object settings) {
      wizardData = (Map<String, Object>) settings;
      dialog.setVisible (false);
   }

   
   /**
    * Wizard callback on cancel: clearing the map tells doAction not to export.
    */
   public void cancelled (Map settings) {
      wizardData = null;
      dialog.setVisible (false);
   }
   
   /**
    * Check to see if there are any missing fonts before doing an export or
    * print.
    *
    * @return boolean
    */
   protected static boolean checkForMissingFonts() {
      // Returns false to stop the export. Without the control key, the project is analyzed. With
      // the control key, only missing font names are listed and confirmed.
      AppCommander commander = Builder.mainDialog.getCommander();

      if (!Builder.mainDialog.isControlPressed()) {
         // Image loading is skipped only during the analysis and switched back on after the wait
         // below.
         ValidateProjectFile.setToSkipImageLoad(true);

         AutoAnalyzer analyzer = new AutoAnalyzer(Builder.mainDialog.getFrame(), commander.project);
         analyzer.setFinishOptions(true, true, true);
         analyzer.centerScreen();
         
         // Blocks the calling thread until the analyzer has stopped working and is hidden.
         while (analyzer.isWorking || analyzer.isVisible()) {
            Thread.yield();
         }

         ValidateProjectFile.setToSkipImageLoad(false);

         if (analyzer.resultsDialog != null) {
            ((AppFrame) Builder.mainDialog).showLayersPanel();
            analyzer.resultsDialog.setModal(true);
            analyzer.resultsDialog.centerScreen();
         }

         // The export stops only if a results dialog exists, does not allow continuing, required
         // fixes remain, and control is still not pressed.
         if ((((analyzer.resultsDialog != null) && analyzer.resultsDialog.canContinueAnyway() == false) 
                  && analyzer.hasRequiredFixes) && !Builder.mainDialog.isControlPressed()) {
            return false;
         }
      } else {
         List<String> missingFontList;

         // A null list skips the prompt and lets the export go on.
         missingFontList = commander.getListOfMissingFonts(commander.project, null);

         if (missingFontList != null) {
            StringBuilder missingFontNames = new StringBuilder();

            // Iterate through the list.
            for (String fontName : missingFontList) {
               // Joins the names with commas, for example "Arial, Courier".
               if (missingFontNames.length() > 0) {
                  missingFontNames.append(", ");
               }

               missingFontNames.append(fontName);
            }

            // Show the missing font(s) that will need to be substituted.
            int result;

            result = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(),
                  Utility.buildString(Res.get("Export_MissingFontsMsg"), missingFontNames.toString()), "", JOptionPane.YES_NO_OPTION);
            // Any answer but yes (no, or the closed prompt) stops the export.
            if (result != JOptionPane.YES_OPTION) {
               return false;
            }
         }
      }

      return true;
   }
   
   /**
    * If the project has unsaved changes, ask the user whether to save it
    * before proceeding. Cancelling or closing the prompt stops the export.
    *
    * @return boolean
    */
   protected static boolean isProjectSaved() {
      // Prompts only when the project has a file and unsaved changes, so a project never saved to
      // a file passes straight through.
      AppCommander commander = Builder.mainDialog.getCommander();

      if (commander.projectFile != null && commander.projectDirty) {
         int result;

         result = JOptionPane.showConfirmDialog(Builder.mainDialog.getFrame(),
                                             Res.get("SaveCompile"),
                                             Res.get("SaveTitle"), JOptionPane.YES_NO_CANCEL_OPTION);

         if (result == JOptionPane.YES_OPTION) {
            // Yes saves and continues; No continues without saving.
            ActionFactory.getAction(SaveAlbumAction.class).doAction();
         }

         if ((result == JOptionPane.CANCEL_OPTION) || (result == JOptionPane.CLOSED_OPTION)) {
            return false;
         }
      }

      return true;
   }
  
}
