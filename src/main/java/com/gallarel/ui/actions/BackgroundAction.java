/*
 * Lets the user choose a background from a dialog and applies it to the component the canvas is
 * currently rendering, either as the page background image or as a new image or shape object.
 * doAction shows BackgroundsDialog, then passes the chosen file to setBackground, which does the
 * work. For a page background, setBackground finds or creates the BackgroundObject and copies the
 * file into the project object folder, or reuses a copy already recorded through ProjectUtils. It
 * then rewrites the background properties to the image type, posts undo edits, redraws and fires
 * BACKGROUND_CHANGED. The canvas shows a wait cursor from the lock check to the end of
 * setBackground.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.BackgroundsDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ShapeEditor;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class BackgroundAction extends ApplicationAction {
  public BackgroundAction() {
    this(Res.get("Item_Background"));
  }

  public BackgroundAction(String name) {
    super(name);
    // Injection has to run before the putValue calls below, because the annotated icon fields stay
    // null until the injector fills them.
    ResourceInjector.get("images").inject(true, this);

    putValue(Action.SHORT_DESCRIPTION, Res.get("TT_backgrounds"));

    putValue("SwingLargeIconKey", toolbarBackgroundsIcon);
    putValue("PressedIconKey", toolbarBackgroundsPressedIcon);
    putValue("RolloverIconKey", toolbarBackgroundsRolloverIcon);
    putValue(Action.ACTION_COMMAND_KEY, Res.get("Dir_Paper"));
    putValue(Action.SMALL_ICON, menuBarBackgroundsIcon);
    putValue("ExtraLargeIconKey", extraLargeBackgroundsIcon);
    putValue("ExtraLargeIconKeyPressed", extraLargeBackgroundsPressedIcon);
    putValue("ExtraLargeIconKeyRollover", extraLargeBackgroundsRolloverIcon);
  }

  @InjectedResource(key = "TB_backgrounds")
  private ImageIcon toolbarBackgroundsIcon;

  @InjectedResource(key = "TB_backgroundsPressed")
  private ImageIcon toolbarBackgroundsPressedIcon;

  @InjectedResource(key = "TB_backgroundsRollover")
  private ImageIcon toolbarBackgroundsRolloverIcon;

  @InjectedResource(key = "CP_backgrounds")
  private ImageIcon extraLargeBackgroundsIcon;

  @InjectedResource(key = "CP_backgroundsPressed")
  private ImageIcon extraLargeBackgroundsPressedIcon;

  @InjectedResource(key = "CP_backgroundsRollover")
  private ImageIcon extraLargeBackgroundsRolloverIcon;

  @InjectedResource(key = "MB_backgrounds")
  private ImageIcon menuBarBackgroundsIcon;

  @Override
  public int doAction() {
    // The dialog gets the main frame, the localized title, and the action command of the event
    // that triggered this action.
    BackgroundsDialog bd = new BackgroundsDialog(Builder.mainDialog.getFrame(), Res.get("Dir_Paper"), event.getActionCommand());

    bd.setVisible(true);

    // Choosing add-as-photo applies the file even when succeeded() is false; a null offset centres
    // the new object on the canvas.
    if (bd.succeeded() || bd.addAsPhoto()) {
      setBackground(bd.getSelectedBackground(), bd.addAsPhoto(), null);
    }

    // we don't need it anymore
    bd.dispose();

    // The return value is always 0, whichever branch ran.
    return 0;
  }

  /**
   * Set the background for this open project.
   *
   * @param background is the file to grab the bg from
   * @param addAsPhoto specifies whether to add the file as an image or shape instead of as the page background
   * @param offset the point at which an image or shape added as photo is centered; null centers it on the canvas
   */
  public void setBackground(String background, boolean addAsPhoto, Point offset) {
    ProjectComponent component = Builder.mainDialog.getCanvas().getCurrentRendering();

    // A locked component returns before the cursor changes, so nothing on it is modified and no
    // cursor reset is needed.
    if (component.isLocked()) {
      return;
    }

    Builder.mainDialog.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if (!addAsPhoto) {
      Undo_PropertyEdit ue = null;
      boolean need_to_add = false;
      BackgroundObject bk = null;

      // get/instantiate the current background
      bk = component.getBackgroundObject();

      if (bk == null) {
        // no current background, cook a new one
        bk = new BackgroundObject(component);

        need_to_add = true;
      }

      // A newly created background gets only an add edit; need_to_add also keeps the property edit
      // below from being built, since undoing the add removes the whole object.
      if (need_to_add) {
        component.addPageObject(bk);

        Builder.mainDialog.getUndo().postEdit(new Undo_AddEdit(component, bk));
      }

      // we'll need this guy for undo support
      String old_file = null;

      Dimension size = null;

      try {
        // If the size cannot be read, size stays null, and the tiling and cropping steps below are
        // skipped.
        size = ImageToolKit.getImageSize(background);
      } catch (Exception e) {
      }

      // copy this file to the project object folder under a generated name
      File from = new File(background);

      Project p = ProjectUtils.getCurrentProject(bk.getParentComponent());

      // The target is a generated name in the project object folder that keeps the source
      // extension; it is only used when no reusable copy exists.
      File to = new File(FileUtils.generateFilename(p.projUtils.getProjectObjectFolder(),
          FileUtils.getExtension(background)));

      boolean do_copy = true;

      String result_filename = null;

      // Read before the reuse branch can overwrite hiresFileName, so the undo edit can restore the
      // previous value.
      String hiresFileName = bk.getPropertyValue("hiresFileName");

      // test if we can re-use a copy that was already imported
      String reuse_filename = null;

      reuse_filename = ProjectUtils.getUsedBackground(background);
      logger.debug("For: " + background + ", re-use bkgnd: " + reuse_filename);

      if (reuse_filename != null) {
        // The stored record is split into parts: the first is the file name in the object folder,
        // the second the hi-res file name.
        String[] p_parts = Utility.toArray(reuse_filename);

        File r_file = null;

        r_file = new File(p.projUtils.getProjectObjectFolder(), p_parts[0]);

        // make sure the used project filename also has the hires filename reference
        if (r_file.exists() && p_parts.length > 1) {
          // A record is reused only when its file still exists and it has a hi-res part; otherwise
          // the stale record is dropped and the file is copied again.
          do_copy = false;

          result_filename = p_parts[0];

          bk.setPropertyValue("hiresFileName", p_parts[1]);
        } else {
          ProjectUtils.removeUsedBackground(background);
        }
      }

      if (do_copy) {
        try {
          // If copying throws before a name is returned, result_filename stays null, the whole
          // property block below is skipped, and only the cursor is reset.
          result_filename = ImageToolKit.copyImage(from.getAbsolutePath(), to.getAbsolutePath());

          ProjectUtils.putUsedBackground(background, result_filename, "");

          bk.copyHiresFile(from);
        } catch (Exception e) {
          ErrorHandler.handleError(e, "There was an error while trying to change the background.");
        }
      }

      if (result_filename != null) {
        // safely set properties

        float opacity = 1.0f;

        // The undo edit stores the old value for the old type: type and fillColor for a colour,
        // type and GradientDefinition for a gradient, otherwise fileName and hiresFileName.
        if (!need_to_add) {
          int t = bk.getPropertyValueInt("type");

          if (t == BackgroundObject.BKGND_COLOR) {
            ue = new Undo_PropertyEdit(bk, Res.get("BkgndSettingTxt"), "type", t);

            ue.addElement("fillColor", bk.getPropertyValueInt("fillColor"));
          } else if (t == BackgroundObject.BKGND_PAINT) {
            ue = new Undo_PropertyEdit(bk, Res.get("BkgndSettingTxt"), "type", t);

            ue.addElement("GradientDefinition", bk.getPropertyValue("GradientDefinition"));
          } else {
            old_file = bk.getPropertyValue("fileName");

            ue = new Undo_PropertyEdit(bk, Res.get("BkgndSettingTxt"), "fileName", old_file);

            ue.addElement("hiresFileName", hiresFileName);
          }

          // Opacity defaults to 1.0 when the background had no imageopacity property.
          if (bk.getPropertyValue("imageopacity") != null) {
            opacity = (float) bk.getPropertyValueDouble("imageopacity");
          }

          ue.addElement("imageopacity", opacity);
          ue.addElement("tileBackground", bk.getPropertyValue("tileBackground"));
        }

        // reset the opacity of the background to 100% (opaque)
        Builder.mainDialog.getAlbumEditPanel().getCCBackground().setOpacity(100);

        // Colour, gradient, opacity and tiling values are cleared first, so nothing from the
        // previous background type carries over to the image type.
        bk.removeProperty("fillColor");
        bk.removeProperty("GradientDefinition");
        bk.removeProperty("imageopacity");
        bk.removeProperty("tileBackground"); // safety, in case it was previously set as tiled

        // set the properties
        bk.setPropertyValueInt("type", BackgroundObject.BKGND_IMAGE);

        // set the filename in the properties
        bk.setPropertyValue("fileName", result_filename);

        bk.setPropertyValue("originalFile", background);

        // An image is tiled unless both sides are at least 2000; for example, 1500 by 3000 tiles
        // because its width is below 2000.
        if (FeatureMap.getInstance().get("AllowBackgroundTiling")) {
          // the following line sets background tiling
          if ((size != null) && ((size.height < 2000) || (size.width < 2000))) {
            bk.setPropertyValueBoolean("tileBackground", true);
          }
        }

        // The crop amounts are the scaled excess over the maximum print size; for example, an
        // excess of 400 by 200 with a scale factor of 0.5 gives cw 200, ch 100, so sX -100, sY
        // -50, sW 200, sH 100.
        if (FeatureMap.getInstance().get("CropBackgroundOnAdd") && (size != null)) {
          float cw;

          float sf = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);

          cw = sf * (size.width - ProjectDefines.getMaxPrintSize().width);

          float ch = sf * (size.height - ProjectDefines.getMaxPrintSize().height);

          // The old offsets are only recorded when a property edit exists, that is, when the
          // background existed before this call.
          if (ue != null) { // add offset properties to undo info, if available
            ue.addElement("sX", bk.getPropertyValueInt("sX"));
            ue.addElement("sY", bk.getPropertyValueInt("sY"));
            ue.addElement("sW", bk.getPropertyValueInt("sW"));
            ue.addElement("sH", bk.getPropertyValueInt("sH"));
          }

          // Both excesses have to be positive; otherwise all four offset properties are removed.
          if ((cw > 0) && (ch > 0)) { // negative offsets keep the image centered
            bk.setPropertyValueInt("sX", -Math.round(cw / 2));
            bk.setPropertyValueInt("sY", -Math.round(ch / 2));
            bk.setPropertyValueInt("sW", Math.round(cw));
            bk.setPropertyValueInt("sH", Math.round(ch));
          } else {
            bk.removeProperty("sX");
            bk.removeProperty("sY");
            bk.removeProperty("sW");
            bk.removeProperty("sH");
          }
        }

        if (ue != null) {
          Builder.mainDialog.getUndo().postEdit(ue);
        }

        // clear the init flag
        bk.setInitFlag(false);

        if (component instanceof Page) {
          ((Page) component).redraw = true;
        }

        // set viewer
        Builder.mainDialog.getAlbumEditPanel().getCCBackground().setCurrentPage(component);

        // set dirty
        Builder.mainDialog.setProjectDirty();

        // repaint
        Builder.mainDialog.getCanvas().render();

        ((AppFrame) Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.BACKGROUND_CHANGED, from.getParentFile().getAbsolutePath(), null);
      }
    } else { // add as photo
      // The shape is only created when the user picks a menu item, after this method has already
      // fired the event and reset the cursor.
      if (FeatureMap.getInstance().get("AddBkgndAsShape")) {
        // Final copies let the anonymous listener capture the anchor and file name.
        final Point anchorPoint = offset;
        final String shapeFileName = background;
        final AddShapeAction shapeAction = (AddShapeAction) ActionFactory.getAction(AddShapeAction.class);

        // Add as Shape: show a popup menu of the available shapes
        JPopupMenu shapeMenu = new JPopupMenu();

        shapeAction.addPopupMenuShapes(shapeMenu, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            PageObject newShape = shapeAction.doNewShape(new String[] { e.getActionCommand() });

            if (newShape != null) {
              // center the shape on the anchor point, or on the canvas if there is none
              Rectangle rect = newShape.getBoundary();

              // The shape is centred on the anchor, or on the canvas width and a fixed height of
              // 600; for example, a 200-wide shape at anchor x 500 gets x 400.
              rect.x = (anchorPoint != null) ? (anchorPoint.x - (rect.width / 2)) : ((ProjectDefines.CanvasWidth - rect.width) / 2);
              rect.y = (anchorPoint != null) ? (anchorPoint.y - (rect.height / 2)) : ((600 - rect.height) / 2);
              newShape.setObjectRect(rect);

              // fill the shape with the file
              ShapeEditor.INSTANCE.fillShapeFile(shapeFileName);

              // render
              Builder.mainDialog.getCanvas().render(newShape.getParentComponent());
            }
          }
        });

        // Without an anchor, the menu opens at the canvas centre, using the same width and fixed
        // 600 height.
        int menuX = (anchorPoint != null) ? anchorPoint.x : ProjectDefines.CanvasWidth / 2;
        int menuY = (anchorPoint != null) ? anchorPoint.y : 600 / 2;

        shapeMenu.show(Builder.mainDialog.getCanvas(), menuX, menuY);

      } else {
        // Add as Image
        // import the picture as an image of 3x3 inch at 300ppi (scaled), centered on the anchor point or the canvas
        float sf = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
        // The image is a square of 3 inches at 300 per inch, which is 900, scaled by the landscape
        // factor.
        int newWidth = Math.round(sf * 3 * 300);
        int newHeight = newWidth;
        AddImageAction imgAction = (AddImageAction) ActionFactory.getAction(AddImageAction.class);
        Dimension size = new Dimension(newWidth, newHeight);
        // For example, with offset (500, 300) and a 450-pixel side, the top-left corner is (275,
        // 75).
        int x = (offset != null) ? (offset.x - (size.width / 2)) : ((ProjectDefines.CanvasWidth - newWidth) / 2);
        int y = (offset != null) ? (offset.y - (size.height / 2)) : ((600 - newHeight) / 2);

        Rectangle rect = new Rectangle(x, y, newWidth, newHeight);
        Dimension fullSize = null;

        try {
          fullSize = ImageToolKit.getImageSize(background);
        } catch (Exception e) {
        }

        if (FeatureMap.getInstance().get("CropBackgroundOnAdd") && (fullSize != null)) {
          if (fullSize != null) {
            // centered square crop rectangle sized from the image width
            int cropWidth = (int) Math.round(900.0 / (fullSize.getWidth() / 300.0) * 3.0);
            int cropHeight = cropWidth;

            imgAction.addImageObject(rect, background, new Rectangle((900 - cropWidth) / 2,
                (900 - cropHeight) / 2, cropWidth, cropHeight));
          }
        } else {
          imgAction.addImageObject(rect, background);
        }
      }

      // The event carries the directory that holds the chosen file.
      File from = new File(background);

      ((AppFrame) Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.BACKGROUND_CHANGED, from.getParentFile().getAbsolutePath(), null);
    }

    // reset pointer
    Builder.mainDialog.getCanvas().setCursor(Cursor.getDefaultCursor());
  }
}
