package com.gallarel.ui.actions;

import com.gallarel.dlog.EmbellishmentsDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.vector.SVGUtility;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.w3c.dom.svg.SVGDocument;

/**
 * Opens the embellishments dialog and places chosen image or SVG files on the selected page as a
 * single undo step.
 */
public class AddEmbellishmentAction extends ApplicationAction
{
  @InjectedResource(key="TB_addEmbellishment")
  private ImageIcon toolbarIcon;
  @InjectedResource(key="TB_addEmbellishmentPressed")
  private ImageIcon toolbarPressedIcon;
  @InjectedResource(key="TB_addEmbellishmentRollover")
  private ImageIcon toolbarRolloverIcon;
  @InjectedResource(key="MB_addEmbellishment")
  private ImageIcon menuIcon;
  @InjectedResource(key="CP_addEmbellishment")
  private ImageIcon extraLargeIcon;
  @InjectedResource(key="CP_addEmbellishmentPressed")
  private ImageIcon extraLargePressedIcon;
  @InjectedResource(key="CP_addEmbellishmentRollover")
  private ImageIcon extraLargeRolloverIcon;
  private EmbellishmentsDialog embellishmentsDialog;

  public AddEmbellishmentAction()
  {
    super(Res.get("Item_AddEmbellishment"));

    ResourceInjector.get("images").inject(true, this);   

    this.putValue(Action.SHORT_DESCRIPTION, Res.get("TT_addEmbellishment"));
    this.putValue("SwingLargeIconKey", toolbarIcon);
    this.putValue("PressedIconKey", toolbarPressedIcon);
    this.putValue("RolloverIconKey", toolbarRolloverIcon);
    this.putValue(Action.SMALL_ICON, menuIcon);
    this.putValue("ExtraLargeIconKey", extraLargeIcon);
    this.putValue("ExtraLargeIconKeyPressed", extraLargePressedIcon);
    this.putValue("ExtraLargeIconKeyRollover", extraLargeRolloverIcon);
  }

  @Override
  public int doAction()
  {
    // The dialog is created once and reused until disposeDialog clears it.
    if(embellishmentsDialog == null)
      embellishmentsDialog = new EmbellishmentsDialog(Builder.mainDialog.getFrame(),
        Res.get("AppName"), false);

    embellishmentsDialog.setVisible(true);

    return 0;
  }

  public void disposeDialog()
  {
    if(embellishmentsDialog != null)
    {
      embellishmentsDialog.dispose();
      embellishmentsDialog = null;
    }
  }

  public void addEmbellishObject(String[] paths, int numberToAdd)
  {
    addEmbellishObject(paths, numberToAdd, null);
  }

  /**
   * Adds numberToAdd copies of every file in paths. A null position centres the first copy of each
   * file on the view; otherwise that copy is centred on the point.
   */
  public void addEmbellishObject(String[] paths, int numberToAdd, Point positionToPlaceAt)
  {
    EmbellishObject embellishObj = null;
    //Last embellishment that was fully added
    EmbellishObject lastEmbellishObj = null;
    MainDialog mainDialog = Builder.mainDialog;
    AppCommander commander = mainDialog.getCommander();
    ProjectComponent pageComp;
    ProjTreeNode selectedNode;
    if((selectedNode = mainDialog.getProjTree().getSelectedNode()) != null)
    {
      pageComp = selectedNode.getNodeComponent();
      // A Category selection resolves to its slide-show page.
      if(pageComp instanceof Category)
      {
        pageComp = mainDialog.getCanvas().getSlideShowPage((Category) pageComp);
      }
      // A missing or locked page, or a section with its layer off (a section without pages),
      // whose objects are never drawn, adds nothing and posts no edit.
      if(pageComp == null || pageComp.isLocked() || (pageComp instanceof Category && !pageComp.hasOverlay()))
        return;

      CompoundEdit nextCompEdit = new CompoundEdit();

      //Original file in full size saved as full-sized (hires) object.
      File origFile = null;
      // Each file is copied once into the project objects folder, and all of its copies share that
      // one file name.
      for(String filePath : paths)
      {
        origFile = new File(filePath);
        //Copy to project objects folder
        File destFile = new File(FileUtils.generateFilename(
        commander.project.projUtils.getProjectObjectFolder(),
          FileUtils.getExtension(filePath)));
        String newName = null;
        String extOnly = FileUtils.getExtensionOnly(filePath);
        boolean svg = false;
        // The extension check ignores case; SVG files are copied byte for byte, other images go
        // through ImageToolKit and use the name it returns.
        if(extOnly.toLowerCase().contentEquals("svg") ||
          extOnly.toLowerCase().contentEquals("svgz"))
          svg = true;

        try
        {
          //If svg, non-scalable copy to objects folder. 
          if(svg)
          {
            FileUtils.copyFile(origFile, destFile);
            newName = destFile.getName(); 
          }
          else
            newName = ImageToolKit.copyImage(origFile.getAbsolutePath(),
              destFile.getAbsolutePath());
        }
        catch(Exception ex)
        {
          ErrorHandler.handleError(ex, "Unable to copy " + Res.get("Common.embellishment") +
            " to " + Res.get("Common.project") + " objects folder.");
        }
        // A failed copy skips this file and adds nothing for it.
        if(newName == null)
          continue;

        int cntr = 0;
        Undo_AddEdit embellishPageEdit = null;
        Rectangle bounds = null;

        while(cntr < numberToAdd)
        {
          //Make a new embellish object
          embellishObj = new EmbellishObject(pageComp);
          embellishObj.setPropertyValue("fileName", newName);
          embellishObj.setPropertyValue("originalFile", filePath);
          if(!svg)
          {
            embellishObj.copyHiresFile(origFile);
          }
          // The size is worked out only for a file's first copy; each later copy sits 10 pixels
          // right of and below the one before.
          if(bounds == null)
          {
            try
            {
              Dimension size = null;
              int finalWidth = 0;
              int finalHeight = 0;
              if(!svg)
              {
                //Calculate dimensions from the original image size,
                //multiplied by the resolution factor
                size = ImageToolKit.getImageSize(origFile.getAbsolutePath());
                // Raster images use their pixel size times the scale factor at index 0.
                finalWidth = (int) (size.width * 
                  ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
                finalHeight = (int) (size.height * 
                  ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE));
              }
              else
              {
                //Scale the SVG down so it fits on the canvas
                SVGDocument svgDoc = SVGUtility.getSVGDocument(origFile.toURI().toString());
                size = SVGUtility.getPrimitiveBounds(svgDoc);
                float scale = 1;
                // SVGs are only ever shrunk, to fit the canvas width minus 10 and a height of 590,
                // e.g. canvas width 800 and an SVG of 1580x400 give 790/1580 = 0.5, so it becomes
                // 790x200.
                float scaleWidth = size.width > ProjectDefines.CanvasWidth ?
                  // Make 10 pixels smaller than current width of canvas
                  (float)(ProjectDefines.CanvasWidth - 10) / (float)size.width : 1;
                float scaleHeight = size.height > 600 ? (float) 590 / (float) size.height : 1;
                scale = Math.min(1f, Math.min(scaleWidth, scaleHeight));
                finalWidth = Math.round(scale * (float) size.width);
                finalHeight = Math.round(scale * (float) size.height);
              }
              if(logger.isDebugEnabled())
              {
                logger.debug(Res.get("Common.Embellishment") + " original size: " + size);
                logger.debug(Res.get("Common.Embellishment") + " scaled size: " +
                  new Dimension(finalWidth, finalHeight));
              }
              if(positionToPlaceAt == null)
              {
                //Position the object in the center of the canvas
                bounds = mainDialog.getCanvas().getCenteredViewBounds(
                  new Dimension(finalWidth, finalHeight));
                //Offset bounds to be 10 pixels to the right of the
                //previously added embellishment, if any
                bounds.x = (lastEmbellishObj == null) ? bounds.x : lastEmbellishObj.getBoundary().x + 10;
              }
              else
                bounds = new Rectangle(positionToPlaceAt.x - (finalWidth / 2),
                  positionToPlaceAt.y - (finalHeight / 2), finalWidth, finalHeight);

              //Set the boundary of the embellishment
              embellishObj.setBoundary(bounds);
              // Later copies are offset from the boundary the object actually holds.
              bounds = embellishObj.getBoundary();
            }
            catch(Exception ex)
            {
              ErrorHandler.handleError(ex, "An error was encountered adding " +
                Res.get("Common.embellishment") + Res.get("Common.embellishmentSuffix") +
                " to the page.");
              // Stops this file's copies before the failed object is added to the page.
              break;
            }
          }
          else
          {
            bounds.x += 10;
            bounds.y += 10;
            embellishObj.setBoundary(bounds);
          }
          // The object is placed on the page before init, which is given the canvas.
          pageComp.addPageObject(embellishObj);

          //Initialize the embellishment object
          try
          {
            embellishObj.init(mainDialog.getCanvas());
          }
          catch(Exception ex)
          {
            ErrorHandler.handleError(ex, "Error initializing " + Res.get("Common.embellishment") +
              " object. Could not add " + Res.get("Common.embellishment") + " image.");
            // Takes the failed object back off the page and keeps the copies already added.
            new Undo_AddEdit(pageComp, embellishObj).undo();
            if(embellishPageEdit != null)
              nextCompEdit.addEdit(embellishPageEdit);
            break;
          }

          // One Undo_AddEdit per file collects all of its copies.
          if(embellishPageEdit == null)
          {
            embellishPageEdit =
              new Undo_AddEdit(pageComp, embellishObj);
          }
          else
          {
            //This will add to the list of edits on this page
            //contained in embellishPageEdit;
            embellishPageEdit.addElement(embellishObj);
          }
          //When all numbers are added add all objects to the
          //compound edit.
          if(cntr == (numberToAdd - 1))
          {
            nextCompEdit.addEdit(embellishPageEdit);
          }
          lastEmbellishObj = embellishObj;

          cntr++;
        }
      }

      //End the compound edit
      nextCompEdit.end();

      //Add this edit to the edit Q
      mainDialog.getUndoSupport().postEdit(nextCompEdit);

      //Select last added object
      mainDialog.getCanvas().setSelectedObject(lastEmbellishObj);

      //Set the toolbars up for the selection
      mainDialog.setToolbarsForSelection();

      //Mark the page and project dirty
      pageComp.redraw = true;

      // This runs and the page re-renders even when no file was added.
      mainDialog.setProjectDirty();

      //Render the component...
      mainDialog.getCanvas().render(pageComp);

      //Tell anyone who cares that we've added an embellishment
      if(origFile != null)
      {
        // origFile is the last path tried, even when its copy failed, and the event carries its
        // folder; the cast requires mainDialog to be an AppFrame.
        AppFrame frame = (AppFrame) mainDialog;
        frame.fireProjectEvent(ProjectEvent.EVENT.EMBELLISHMENT_ADDED,
          origFile.getParentFile().getAbsolutePath(), null);
      }
    }
  }
}
