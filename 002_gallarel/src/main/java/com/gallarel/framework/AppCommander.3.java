package com.gallarel.framework;
import com.gallarel.dlog.BackupProjectDialog;
import com.gallarel.dlog.RunProcessWithWaitDialog;
import com.gallarel.dlog.SaveAsThemeDlg;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Holds the open project, its file and a dirty flag, and carries out whole-project commands: theme
 * export, backup, restore, page compile and flattening.
 */
public abstract class AppCommander implements RunProcess
{
   protected MainDialog app;
   public File     projectFile = null;
   private File canvasImageFile    = null;
   public Project project          = null;
   protected ProjectUtils projUtils    = null;
   private RubberBand rubberBand     = null;
   public boolean  projectDirty     = false;
   
   public static Logger logger = Logger.getLogger(AppCommander.class);
   
   /**
    * dialog for saving the current project as a book theme
    * will grab the pages of the first Category in the Project
    * and save them in the theme format as .jpgs and as components.
    * 
    */
   public void doSaveAsTheme()
   {
      String templatesWorkingDir;
      int result = -1;
      // Only a dirty project prompts. Closing the dialog without Yes or No cancels the whole
      // save-as-theme.
      if(projectDirty)
      {
         result = JOptionPane.showConfirmDialog(
                                          app.getFrame(),
                                          Res.get("SaveAsThemeSaveMsg"),
                                          projectFile.getName(),
                                          JOptionPane.YES_NO_OPTION);
         
         if(result == JOptionPane.YES_OPTION) //save current project
         {
            ActionFactory.getAction(SaveAlbumAction.class).doAction();
         }
         else if(result == JOptionPane.NO_OPTION)
         {  /* do nothing */ }
         else
            return;     //dialog closed
            
      }
      Prefs prefs = Prefs.getInstance();
      templatesWorkingDir = prefs.exportTemplates;
      String filename  = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
      Map params = new HashMap();
      
      SaveAsThemeDlg saveDlg = new SaveAsThemeDlg(app.getFrame(),
                                                  filename,
                                                  templatesWorkingDir,
                                                  true);
                                                              
      saveDlg.setVisible(true);
      // OPTION 0 means the dialog was confirmed; any other value leaves the project untouched.
      if(saveDlg.OPTION == 0)
      {
         params.put("themeFile",saveDlg.getThemeFile());
         params.put("exportFolder",saveDlg.getExportFolder());
         params.put("projectType",saveDlg.getThemeType());
         params.put("placeholderImage", saveDlg.getPlaceholderImage());
         params.put("themeInstructions", saveDlg.getInstructions());
         
         // Captured before the theme process renames the project, so the recent list gets the
         // original project file name.
         final String projectFileName = project.getProjectFileName();
         
         //save the export folder path to the prefs for next time
         Prefs.getInstance().exportTemplates = saveDlg.getExportFolder().getPath();
         
         app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         //converting to themes takes a long time for large files, animate dialog box
         RunProcessWithWaitDialog waitDialog = 
                                 new RunProcessWithWaitDialog(
                                       new SaveAsThemeProcess(params),
                                                   Res.get("SavingThemeMsg"),
                                                   Res.get("Save"));
         waitDialog.doProcessWithDialog();
         app.getFrame().setCursor(Cursor.getDefaultCursor());
         app.getCanvas().render();
         doRecent(projectFileName);
      }
   }
   
   /**
    * Runs under the wait dialog. Error or not, it ends by closing the project, because the open
    * project has been turned into the theme.
    */
   final class SaveAsThemeProcess implements RunProcess
   {
      private final Map params;
      
      public SaveAsThemeProcess(Map params)
      {
         this.params = params;
      }
      
      public final void runThisProcess()
      {
         int pageCount = 0;
         try{
         
            String existPath = projUtils.getProjectMainFolder();
            File themeFile = (File)params.get("themeFile");
            // The theme path must be set, and ProjectUtils rebuilt, before reading newPath.
            // Otherwise newPath would still be the old project folder and the copy below would
            // copy the folder onto itself.
            project.setProjectFileName(themeFile.getAbsolutePath());
            project.resetProjUtils();
            projUtils = new ProjectUtils(project);
            String newPath = projUtils.getProjectMainFolder();
            // The grid is hidden so it does not appear in the saved page images. The previous
            // setting is put back after cleanup.
            boolean prefillShowGrid = ProjectCanvas.showGrid;
            ProjectCanvas.showGrid = false;
            FileUtils.copyDirectoryStructure(existPath,newPath);
            // From here on projectFile is the theme file, so the later save writes the theme
            // rather than the original project.
            projectFile = themeFile;
            
            //make sure the page size is standard...
            //...and that printer information is set to blank
            
            project.removeProperty("paperWidth");
            project.removeProperty("paperHeight");
            project.removeProperty("printableX");
            project.removeProperty("printableY");
            project.removeProperty("printableWidth");
            project.removeProperty("printableHeight");
            project.removeProperty("printerName");
            project.removeProperty("printOrientation");
            
            // An aspect ratio of 1 sets shape 1 and one below 1 sets shape 2. Above 1, the shape
            // property is left as it is.
            double aspect = ProjectDefines.getAspectRatio();
            if(aspect == 1)
               project.setPropertyValueInt ("shape", 1);
            else if(aspect < 1)
               project.setPropertyValueInt ("shape", 2);
            
            //set the project type
            ProjectDefines.ProjectType type = (ProjectDefines.ProjectType)
                                              params.get("projectType");
            project.setPropertyValue("projectType", type.toString());
            
            String filler = (String)params.get("placeholderImage");
            project.setPropertyValue("placeholderImage", filler);
            ProjectUtils.setFillerImage( filler );
            String instructions = (String)params.get("themeInstructions");
            if(instructions != null)
               project.setPropertyValue("themeInstructions", instructions);
            
            // Only the pages of the first category become theme pages.
            Category placeholders = (Category)project.getSubComponents().get(0);
            
            File templatesFolder = themeFile.getParentFile();
            // If the theme sits in a folder named like its parent (for example
            // Themes/Beach/Beach), the content folders are created one level up (Themes/Beach)
            // instead of inside the theme's own folder.
            if(templatesFolder.getName().equals(templatesFolder.getParentFile().getName()))
               templatesFolder = templatesFolder.getParentFile();
            
            File sampleDir = new File(themeFile.getParentFile(), Res.get("SamplesDir"));
            sampleDir.mkdir();
            File sample = new File(sampleDir, Res.get("SaveAsTheme.File"));
            // createNewFile returns false when the file already exists, so an existing sample text
            // is not overwritten.
            if(sample.createNewFile())
               Utility.saveStringAsFile(Res.get("SaveAsTheme.Text"), sample.getAbsolutePath());
            
            String objPath = projUtils.getProjectObjectFolder();
            //create the folders under the new path
            boolean exportObjects = ((Boolean)FeatureMap.getInstance().get("ExportToContentFolders")).booleanValue();
            File bgdFolder = new File(templatesFolder, Res.get("BackgroundDir"));
            if(exportObjects)
            {
                bgdFolder.mkdir();
            }
            File emblishFolder = new File(templatesFolder, Res.get("EmbellishmentsDir"));
            if(exportObjects)
            {
                emblishFolder.mkdir();
            }
            File stampFolder = new File(templatesFolder, Res.get("StampsDir"));
            if(exportObjects)
            {
                stampFolder.mkdir();
            }
            File shapeFolder = new File(templatesFolder, Res.get("ShapesDir"));
            if(exportObjects)
            {
                shapeFolder.mkdir();
            }
    
            //go through all pages and put all the object files down into the export objects folder
            List pages = placeholders.subComponents;
            for(Iterator it = pages.iterator(); it.hasNext();)
            {
               ProjectComponent comp = (ProjectComponent)it.next();
               logger.debug("Cleaning up page: " + comp.getName());
               //make sure all the pages are unlocked
               comp.setLocked(false);
               //all page sounds should go!  No audio in templates.
               comp.removeProperty("backgroundSound");
               comp.removeProperty("backgroundSoundName");
               comp.removeProperty("loop");
               comp.removeProperty("muteMusic");
               // Theme default pages carry no original file.
               comp.removeProperty("originalFile");  //theme defaults have no original file on page
               comp.removeProperty("pageNarration");
               comp.removeProperty("narrationOff");
               
               ungroupPageObjects(comp);
               //go through each page and get files
               List pageObjects = comp.getPageObjects();
               for(Iterator iterator = pageObjects.iterator(); iterator.hasNext();)
               {
                  PageObject obj = (PageObject)iterator.next();
                  //all objects (other than texts) that have a fileName, must be exported...
                  if(obj instanceof ImageObject)
                  {
                     logger.debug("Cleaning up image: " + obj.getPropertyValue("fileName"));
                     //remove the originalFile name for images
                     obj.removeProperty("originalFile");
                  }
                  else if(obj instanceof EmbellishObject ||
                          obj instanceof StampObject ||
                          obj instanceof BackgroundObject ||
                          obj instanceof ShapeObject)
                  {
                     logger.debug("Cleaning up other: " + obj.getPropertyValue("fileName"));
                     // When exporting is off, fileName stays null, so no file is copied for these
                     // objects.
                     String fileName = null;
                     if(exportObjects)
                     {
                          fileName = obj.getPropertyValue("hiresFileName");
                          if(fileName == null)
                             fileName = obj.getPropertyValue("fileName");
                     }
                     // For shapes this replaces any file name chosen above. The shape outline is
                     // copied from the components shapes folder, and the shape's image file goes
                     // to the background folder.
                     if(exportObjects && obj instanceof ShapeObject)
                     {
                        fileName = obj.getPropertyValue("customShapeName");
                        if(fileName != null)
                        {
                            String shortName = FileUtils.getFileNameFromPath(fileName);
                            if(shortName == null)
                               shortName = fileName;
                            String origShapesFolder = Res.get("ComponentsDir")+File.separatorChar+Res.get("ShapesDir");
                            FileUtils.copyFile(new File(origShapesFolder, fileName),
                                               new File(shapeFolder, shortName));
                            fileName = obj.getPropertyValue("hiresFileName");
                            if(fileName == null)
                               fileName = obj.getPropertyValue("fileName");
                            if(fileName != null)
                            {
                                shortName = obj.getPropertyValue("originalFile");
                                if(shortName != null)
                                   shortName = FileUtils.getFileNameFromPath(shortName);
                                if(shortName == null)
                                   shortName = fileName;
                                FileUtils.copyFile(new File(objPath, fileName),
                                                   new File(bgdFolder, shortName));
                            }
                        }
                     }
                     else if(fileName != null)
                     {
                        File origFile = new File(objPath, fileName);
                        // The exported copy takes the file name part of "originalFile" when there
                        // is one. Otherwise it keeps the stored object file name.
                        String shortName = obj.getPropertyValue("originalFile");
                        if(shortName != null)
                            shortName = FileUtils.getFileNameFromPath(shortName);
                        if(shortName == null)
                            shortName = fileName;
                        File newFile = null;
                        if(obj instanceof EmbellishObject)
                           newFile = new File(emblishFolder, shortName);
                        else if(obj instanceof StampObject)
                           newFile = new File(stampFolder, shortName);
                        else if(obj instanceof BackgroundObject)
                           newFile = new File(bgdFolder, shortName);
                        FileUtils.copyFile(origFile, newFile);
                     }
                  }
                  else if (obj instanceof LinkObject)
                  {
                     logger.debug("Cleaning up link: " + obj.getPropertyValue("fileName"));
                     obj.removeProperty("originalFile");
                     int type = obj.getPropertyValueInt("type");
                     // Only links of type 5 or 3 lose their target, file and tooltip. Other link
                     // types keep them.
                     if(type == 5 ||
                        type == 3)
                     {
                        //remove any link information
                        obj.removeProperty("fileName");
                        obj.removeProperty("link");
                        obj.removeProperty("tooltip");
                     }
                  }
                  else if(obj instanceof TextObject)
                  {                                      
                     //round the text sizes to whole numbers
                     ((TextObject)obj).convertSizesToInts();
                  }
                  //clean out individual objects and make sure they are unlocked.
                  obj.setLocked(false);
                  obj.clean();
               }
               
               if (comp instanceof Page)
               {
                  //now grab images for page views for this project theme
                  pageCount++;

                  // The snapshot's file name is stored as "pageimage", so the preview step after
                  // the loop can find the first page's image again.
                  File pagePrevThumb = new File(FileUtils.generateFilename(objPath, "b.png"));
                  comp.setPropertyValue("pageimage", pagePrevThumb.getName());
                  
                  // redraw is raised only while the page image is saved and is lowered again
                  // straight after.
                  comp.redraw = true;
                  ((Page)comp).savePageImage(pagePrevThumb.getAbsolutePath(), false);
                  comp.redraw = false;
                  
                  String prjName = themeFile.getParentFile().getName();
                  String extension = "jpg";
                  String num = String.valueOf(pageCount);
                  // Page numbers 1 to 9 and 10 to 99 get a filler prefix from the resources; 100
                  // and up are used as they are.
                  if(pageCount > 0 && pageCount <= 9)
                     num = Res.get("Between1and9Filler")+ num;
                  else if(pageCount >= 10 && pageCount <= 99)
                     num = Res.get("Between10and99Filler")+num;
                  String sampleName = MessageFormat.format(Res.get("SamplesNamePattern"),
                                                            new Object[]{prjName, num, extension});
                  File sample2saveAs = new File(sampleDir, sampleName);
                  BufferedImage bigimg = ImageToolKit.loadImage(pagePrevThumb);
                  ImageToolKit.saveJPEGImage(bigimg, sample2saveAs.getAbsolutePath(), 0.8f);
               }
            }
            
            //use the first page's image as the theme preview
            ProjectComponent page = (ProjectComponent)placeholders.getSubComponents().get(0);
            String imgFilename = page.getPropertyValue("pageimage");
            String scratchdir = projUtils.getProjectObjectFolder();
            File imgfile = new File(scratchdir, imgFilename);
            imgFilename = themeFile.getAbsolutePath();
            String theJpegName = FileUtils.getFileNameExtensionRemoved(imgFilename);
            // The preview jpeg shares the theme file's base name, so "Beach.ext" gets "Beach.jpg"
            // beside it.
            String jpegname6 = theJpegName+".jpg";
            File jpegName = new File(jpegname6);
            BufferedImage img = ImageToolKit.loadImage( imgfile );
            ImageToolKit.saveJPEGImage( img, jpegname6, 0.8f );
            
            // The project must be saved before the cleanup so the theme file exists in the new
            // folder and is kept by the filter below.
            ActionFactory.getAction(com.gallarel.ui.actions.SaveAlbumAction.class).doAction();
            
            //delete everything in the project folder except the objects folder,
            //the theme file, its preview jpeg and the samples folder
            File newProjFolder = new File(newPath);
            // Everything in the new project folder is deleted except "objects", the theme file,
            // its preview jpeg and the samples folder.
            File[] thingsToDelete = newProjFolder.listFiles();
            for(int i = 0, len = thingsToDelete.length; i < len; i++)
            {
               File thing = thingsToDelete[i];
               if( !thing.getName().equals("objects") && 
                   !themeFile.equals( thing ) &&
                   !jpegName.equals( thing ) &&
                   !thing.getName().contentEquals(Res.get("SamplesDir")) )
               {
                  if(thing.isDirectory())
                     FileUtils.deleteDirectoryStructure(thing);
                  thing.delete();
               }
            }
            
            ProjectCanvas.showGrid = prefillShowGrid;
         
         } catch (Exception e)
         {
            ErrorHandler.handleError(e);
            JOptionPane.showMessageDialog(
                            app.getFrame(),
                            Res.get("SaveAsThemeError"),
                            Res.get("Save"),
                            JOptionPane.INFORMATION_MESSAGE);
         }
         //error or not, close the project after saving as theme!
         closeProject();
      }
   }
   
   public void doProjectBackup()
   {
      if(project == null)
         return;
      // Only a saved, dirty project asks to save first. No continues with the backup as last
      // saved; Cancel stops.
      if(projectFile != null && projectDirty)
      {
         int result = (JOptionPane.showConfirmDialog(
                             app.getFrame(),
                             Res.get("SaveCompile"),
                             projectFile.getName(),
                             JOptionPane.YES_NO_CANCEL_OPTION));
         if(result == JOptionPane.YES_OPTION)
         {
            ActionFactory.getAction(com.gallarel.ui.actions.SaveAlbumAction.class).doAction();
         }
         else if(result == JOptionPane.CANCEL_OPTION)
            return;
      }
      
      BackupProjectDialog dlg = new BackupProjectDialog(app.getFrame(),
                                                        Res.get("BackupProject"),
                                                        projUtils,
                                                        projectFile);
      dlg.setLocationRelativeTo(app.getFrame());
      //this is a modal dialog
      dlg.setVisible(true);
      if(dlg.success)
      {
         JOptionPane.showMessageDialog(
                  app.getFrame(),
                  Res.get("BackupMessage"));
      }
      
      dlg.dispose();
      
   }
   
   /**
    * Restores a project from a ".bkp" backup archive into a chosen folder
    * and opens it.
    *
    */
   public void doProjectRestore()
   {
      
      // The current project has to close first; cancelling that close cancels the restore.
      if(ActionFactory.getAction(CloseAlbumAction.class).doAction() == JOptionPane.CANCEL_OPTION)
         return;
      
      JFileChooser chooser = new JFileChooser(Prefs.getInstance().currDir);
      chooser.setDialogTitle("Choose the backup \".bkp\" file:");
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setFileHidingEnabled(true);
      chooser.setMultiSelectionEnabled(false);
      UsableFileFilter bkpfilter = 
            new UsableFileFilter("bkp", Res.get("Common.Project")+" Backup Archives");
      chooser.setFileFilter(bkpfilter);
      if(chooser.showOpenDialog(app.getCanvas()) == JFileChooser.APPROVE_OPTION)
      {
         File chosenProject = chooser.getSelectedFile();
         // The same chooser is reused, switched to folders only, to pick where the backup is
         // restored.
         chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         chooser.setApproveButtonText("Select Directory");
         chooser.setDialogTitle("Choose the \"restore to\" location:");
         if(chooser.showOpenDialog(app.getCanvas()) == JFileChooser.APPROVE_OPTION)
         {
            File chosenFolder = chooser.getSelectedFile();
            //get the project file
            File scratchFolder = new File(chosenFolder, "_tmp");
            File projFile = null;
            try{
                  projFile = FileUtils.extractBkupZipFile(chosenProject, scratchFolder);
            } catch (IOException ioe)
            {
               ErrorHandler.handleError(ioe);
            }
            
            File finalFolder = null;
            // projFile stays null when extraction fails, and then nothing is renamed or opened.
            if(projFile != null)
            {
               //rename the project to match the folder to make it easier to restore
               String restoredProjectName = chosenProject.getName();
               int i = restoredProjectName.lastIndexOf("_");
               // Takes the six characters before the last underscore plus the underscore itself.
               // For example, "Album_abcdef_1.bkp" has its last "_" at index 12, so this gives
               // "abcdef_" and the restored project becomes "<folder>abcdef_Restored" plus the
               // project extension.
               String suffix = restoredProjectName.substring(i-6, i+1);
               File oldProjFile = projFile;
               projFile = new File(projFile.getParentFile(), 
                                   projFile.getParentFile().getName()
                                   +suffix+"Restored"+Res.get("project_ext"));
               //this only changes the name, not the location
               oldProjFile.renameTo(projFile);
               //now must move the project folder to the final destination.
               finalFolder = new File(chosenFolder, projFile.getParentFile().getName()+suffix+"Restored");
               // Moving the extracted folder out of "_tmp" to its final name; the project opens
               // only when this succeeds.
               if(projFile.getParentFile().renameTo(finalFolder))
               {
                  finalFolder = new File(finalFolder, projFile.getName());
                  //open the restored project
                  openProject( finalFolder );
                  //select the first actual object in the tree
                  app.getProjTree().getJTree().setSelectionRow(1);
               }
               else //the folder could not be renamed
               {
                  ErrorHandler.logMessage("Problem renaming restore folder");
               }
                  
               FileUtils.deleteDirectoryStructure(scratchFolder);
               scratchFolder.delete();
            }
         }
      }
   }
   
   /**
    * Renders the selected page and saves it as a jpeg named after the page.
    *
    */
   public void doCompileCurrentPage()
   {
      ProjectComponent comp = null;
      ProjTreeNode node = app.getProjTree().getSelectedNode();
      if(node != null)
      {
         try{
            comp = node.getNodeComponent();
            // A selected category is replaced by its slide show page before rendering.
            if(comp != null && comp instanceof Category)
               comp = app.getCanvas().getSlideShowPage((Category)comp);
         }catch(ClassCastException cce){ return; }
      }
      if(comp != null)
      {
         try{
         // drawForCompile is set only for this render. The page is rendered again afterwards so
         // the canvas returns to its normal drawing.
         app.getCanvas().drawForCompile = true;
         app.getCanvas().render(comp);
         BufferedImage image = app.getCanvas().getOffScreenImage();
         // The jpeg is written to a path relative to the working directory, named after the
         // component.
         ImageToolKit.saveJPEGImage(image, comp.getName()+".jpg");
         app.getCanvas().drawForCompile = false;
         app.getCanvas().render(comp);
         }catch(Exception e)
         {
            ErrorHandler.handleError(e, app.getFrame());
         }
      }
   }
   
   /**
    * This just saves a copy of the Page image and puts it on
    * the page as a single image representative of the page.
    * 
    * @param p_compObject the page to flatten
    */
   public void doFlattenPage(ProjectComponent p_compObject)
   {
      if(p_compObject instanceof Page)
      {
         app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         Page page = (Page)p_compObject;
         String objPath = projUtils.getProjectObjectFolder();
         String temp = FileUtils.generateFilename(objPath, "b.png");
         // The whole page is rendered to a png in the object folder, which is added back as one
         // image object.
         page.savePageImage(temp, true);
         File newPageFile = new File(temp);
         if(newPageFile.exists())
         {
            ImageObject newnew = new ImageObject(page);
            // The "pageimage" property marks this object as the flattened art that doUnflattenPage
            // looks for.
            newnew.setPropertyValue("pageimage", newPageFile.getName());
            // The flat image spans the canvas width and is 600 high.
            newnew.setBoundary(new Rectangle(ProjectDefines.CanvasWidth, 600));
            page.addPageObject(newnew);
         }
         app.getFrame().setCursor(Cursor.getDefaultCursor());
      }
   }
   
   /**
    * This undoes the flattening of the page
    *
    */
   public boolean doUnflattenPage(ProjectComponent p_compObject)
   {
      boolean proceed = true;
      if(p_compObject instanceof Page)
      {
         // Any missing font found anywhere on the page makes the user confirm. Answering No leaves
         // the page flattened and returns false.
         List missingFonts = getListOfMissingFonts(p_compObject, null);
         if(missingFonts != null)
         {
            StringBuilder fonts = new StringBuilder();
            for(int i=0; i<missingFonts.size(); i++)
            {
               if(fonts.length() > 0)
                  fonts.append(", ");
               String font = (String)missingFonts.get(i);
               fonts.append(font);
            }
            int response = JOptionPane.showConfirmDialog(app.getFrame(),
                                                Utility.buildString(Res.get("Unlock_MissingFontsMsg"), 
                                                                    fonts.toString()),
                                                "",
                                                JOptionPane.YES_NO_OPTION);
            if(response == JOptionPane.NO_OPTION)
               proceed = false;
         }
         
         List objects = p_compObject.getPageObjects();
         if(objects != null)
         {
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Only the first object with "pageimage" is removed; the loop stops there.
            for(Iterator it = objects.iterator(); proceed && it.hasNext();)
            {
               PageObject obj = (PageObject)it.next();
               String flatArt = obj.getPropertyValue("pageimage");
               if(flatArt != null)
               {
                  p_compObject.removePageObject(objects.indexOf(obj));
                  break;
               }
            }
            if(proceed)
            {
              //re-initialize the page objects
              p_compObject.setPageObjectsInitializedFlag(false);
            }
         }
      }
      // Always resets the cursor, including when no wait cursor was set.
      app.getFrame().setCursor(Cursor.getDefaultCursor());
      return proceed;
   }

   /**
    * The missing-fonts list is passed through every call and returned. Pages check their text
    * objects and groups; any other component recurses into its subcomponents. The caller treats
    * null as nothing found.
    */
   public List<String> getListOfMissingFonts(ProjectComponent p_compObject, List<String> p_missingFonts)
   {
      List<String> missingFonts = p_missingFonts;
      if(p_compObject instanceof Page)
      {
         logger.debug("Checking: " + p_compObject.getName() + " for missing fonts.");
         List objects = p_compObject.getPageObjects();
         if(objects != null)
         {
            Iterator objIt = objects.iterator();
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            while(objIt.hasNext())
            {
               PageObject object = (PageObject)objIt.next();
               if(object instanceof TextObject)
               {
                  missingFonts = ((TextObject)object).checkForMissingFonts(missingFonts);
               }
               else if(object instanceof GroupObject)
               {
                  missingFonts = collectMissingFonts((GroupObject)object, missingFonts);
               }
            }
            app.getFrame().setCursor(Cursor.getDefaultCursor());
         }
      }
      else
      {
         List subobjects = p_compObject.getSubComponents();
         if(subobjects != null)
         {
            for(int i=0; i<subobjects.size(); i++)
            {
               ProjectComponent comp = (ProjectComponent)subobjects.get(i);
               missingFonts = getListOfMissingFonts(comp, missingFonts);
            }
         }
      }
      return missingFonts;
   }
   
   /**
    * Groups can hold groups, so this recurses. It walks an array copy of the group's objects.
    */
   private List<String> collectMissingFonts(GroupObject obj, List<String> p_missingFonts)
   {  //check the group too
      List<String> list = p_missingFonts;
      List go = obj.getGroupObjects();
      Object[] objects = go.toArray();
      for(Object o: objects)
      {
         PageObject object = (PageObject)o;
         if(object instanceof TextObject)
         {
            list = ((TextObject)object).checkForMissingFonts(list);
         }
         else if(object instanceof GroupObject)
         {
            list = collectMissingFonts((GroupObject)object, list);
         }
      }
      return list;
   }
   
   /**
    * True if any page below this component has a background sound ending in ".mid" or ".midi", in
    * any letter case. The search stops at the first hit.
    */
   public boolean projectUsesMidiAudio(ProjectComponent p_compObject)
   {
      boolean midiFound = false;
      if(p_compObject instanceof Page)
      {
         logger.debug("Checking: " + p_compObject.getName() + " for midi audio.");
         String audioFileName = p_compObject.getPropertyValue("backgroundSoundName");
         if(audioFileName != null)
         {
            String ext = FileUtils.getExtension(audioFileName);
            if(ext.length() > 0)
            {
               // The compared extensions include the dot.
               if(ext.equalsIgnoreCase(".midi") ||
                  ext.equalsIgnoreCase(".mid"))
               {
                  midiFound = true;
               }
            }
         }
      }
      else
      {
         List subobjects = p_compObject.getSubComponents();
         if(subobjects != null)
         {
            Iterator sit = subobjects.iterator();
            while(! midiFound && sit.hasNext())
            {
               ProjectComponent comp = (ProjectComponent)sit.next();
               midiFound = projectUsesMidiAudio(comp);
            }
         }
      }
      return midiFound;
   }
   
   /**
    * Sets up the page table starting at the given root.
    * 
    * @param p_root the root component
    */
   public void setupPageTable(ProjectComponent p_root)
   {
      // The public entry always starts the table with 0 as the second argument.
      setupPageTable(p_root, 0);
   }
}
