package com.gallarel.ui.actions;

import com.gallarel.dlog.ThumbnailChooser;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXLabel;

/**
 * Adds a photo to the page selected in the project tree, copying the file into the project objects
 * folder first.
 */
public class AddImageAction extends ApplicationAction {

  @InjectedResource(key = "TB_addImage")
  private ImageIcon toolbarIcon;

  @InjectedResource(key = "TB_addImagePressed")
  private ImageIcon toolbarPressedIcon;

  @InjectedResource(key = "TB_addImageRollover")
  private ImageIcon toolbarRolloverIcon;

  @InjectedResource(key = "MB_addImage")
  private ImageIcon menuIcon;

  @InjectedResource(key = "CP_addPhotos")
  private ImageIcon photosIcon;

  @InjectedResource(key = "CP_addPhotosPressed")
  private ImageIcon photosPressedIcon;

  @InjectedResource(key = "CP_addPhotosRollover")
  private ImageIcon photosRolloverIcon;


  public AddImageAction() {

    super(Res.get("Item_AddImage"));

    // Injection fills the annotated icon fields, so it must run before the putValue calls read
    // them.
    ResourceInjector injector = ResourceInjector.get("images");
    injector.inject(true, this);

    putValue(SHORT_DESCRIPTION, Res.get("TT_newPicture"));
    putValue("SwingLargeIconKey", toolbarIcon);
    putValue("PressedIconKey", toolbarPressedIcon);
    putValue("RolloverIconKey", toolbarRolloverIcon);
    putValue(SMALL_ICON, menuIcon);
    putValue("ExtraLargeIconKey", photosIcon);
    putValue("ExtraLargeIconKeyPressed", photosPressedIcon);
    putValue("ExtraLargeIconKeyRollover", photosRolloverIcon);

  }

  public int doAction() {

    MainDialog mainDialog = Builder.mainDialog;

    File imageFile = choosePhoto();

    if (imageFile != null) {
      mainDialog.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // A null rectangle makes the image use the default centred bounds.
      ImageObject imageObj = addImageObject(null, imageFile.getAbsolutePath());

      // Notify listeners that an image was added
      if (imageObj != null) {

        String initialDir = imageFile.getParentFile().getAbsolutePath();
        // The folder and filter travel with IMAGE_ADDED. This list matches the default used by
        // choosePhoto.
        UsableFileFilter imageFilter = new UsableFileFilter(Utility.toArray("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa"));

        AppFrame appFrame = (AppFrame) mainDialog;
        appFrame.fireProjectEvent(ProjectEvent.EVENT.IMAGE_ADDED, initialDir, imageFilter);
      }

      mainDialog.getCanvas().setCursor(Cursor.getDefaultCursor());
    }

    return 0;
  }

  /**
   * Displays a file chooser dialog for selecting an image file.
   *
   * @return - The selected image file or null if the user cancelled.
   */
  public File choosePhoto() {

    return choosePhoto(null);
  }

  /**
   * Displays a file chooser dialog for selecting an image file.
   *
   * @param filter - The custom list of image filter types
   * @return - The selected image file or null if the user cancelled.
   */
  public File choosePhoto(UsableFileFilter filter) {

    MainDialog mainDialog = Builder.mainDialog;

    File file = null;

    if (Utility.isMacOS()) {

      // Use the native FileDialog on the Mac
      FileDialog f = new FileDialog(mainDialog.getFrame());
      if (filter == null) {
        filter = new UsableFileFilter(Utility.toArray("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa"));
      }
      // The native dialog may not apply the filter, so the chosen name's extension is checked
      // again below.
      f.setFilenameFilter(filter);
      f.setDirectory(Prefs.getInstance().imageDir);
      f.setMode(FileDialog.LOAD);
      f.setVisible(true);

      String fileName = f.getFile();
      String dirName = f.getDirectory();

      // The file name is null if the user cancelled
      if (fileName != null) {

        String suffix = FileUtils.getExtensionOnly(fileName);
        Set extensions = filter.getExtensions();
        // Extensions are compared in lower case. A file with no extension or an unlisted one
        // returns null as if cancelled.
        if (suffix != null && suffix.length() > 0 && extensions.contains(suffix.toLowerCase())) {

          file = new File(dirName, fileName);
        }
      }

      f.dispose();
    }
    else {

      ThumbnailChooser dlog = mainDialog.getDialogManager().getThumbnailChooserDialog(mainDialog.getFrame(), true);
      if (filter != null) {
        dlog.replaceFilter(filter, filter.getDescription(), true);
      }
      dlog.setLocationRelativeTo(mainDialog.getFrame());
      dlog.setVisible(true);

      FileImageTracker[] imageTrackers = dlog.getFiles();
      if (dlog.success && imageTrackers != null) {
        // Only the first selected file is used.
        file = new File(imageTrackers[0].getPath());
      }

      dlog.dispose();
    }

    return file;

  }

  /**
   * Displays a file chooser dialog for selecting a folder of photos.
   *
   * @return - The selected folder or null if the user cancelled.
   */
  public File choosePhotoDirectory() {

    MainDialog mainDialog = Builder.mainDialog;

    File file = null;

    if (Utility.isMacOS()) {

      // Use the native FileDialog in folder mode on the Mac
      System.setProperty("apple.awt.fileDialogForDirectories", "true");
      FileDialog f = new FileDialog(mainDialog.getFrame());
      File dir = new File(Prefs.getInstance().imageDir);
      // imageDir may point at a file; its folder is used instead.
      if (dir.isFile()) {
        dir = dir.getParentFile();
      }
      f.setDirectory(dir.getPath());
      f.setMode(FileDialog.LOAD);
      f.setVisible(true);
      System.setProperty("apple.awt.fileDialogForDirectories", "false");

      String fileName = f.getFile();
      String dirName = f.getDirectory();

      // The folder path needs both parts; either is null on cancel.
      if (dirName != null && fileName != null) {
        file = new File(dirName, fileName);
      }

      f.dispose();
    }
    else {

      File dir = new File(Prefs.getInstance().imageDir);
      if (dir.isFile()) {
        dir = dir.getParentFile();
      }

      JFileChooser fc = new JFileChooser(dir);
      fc.setFileHidingEnabled(true);
      fc.setMultiSelectionEnabled(false);
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fc.setApproveButtonText(Res.get("SelectFolder"));

      // Display the file chooser dialog
      int response = fc.showOpenDialog(mainDialog.getFrame());

      if (response == JFileChooser.APPROVE_OPTION) {
        file = fc.getSelectedFile();
      }
    }

    return file;

  }

  /**
   * Adds the specified image file to the canvas.
   *
   * @param rct            - The bounds of the image or subimage
   * @param imageFile      - The image file to add to the canvas
   * @param subimageBounds - The subimage bounds or null
   * @return - The new image object
   */
  public ImageObject addImageObject(Rectangle rct, String imageFile, Rectangle subimageBounds) {

    // Returns null without marking a subimage when the add is declined or impossible.
    ImageObject iobj = addImageObject(rct, imageFile);
    if (iobj != null) {
      // Make this a subimage of the specified image
      iobj.isSubImage = true;
      iobj.adjustSubimage(subimageBounds);

      iobj.getParentComponent().redraw = true;
      Builder.mainDialog.getCanvas().render();
    }

    return iobj;
  }

  /**
   * Adds the specified image file to the canvas
   *
   * @param rct     - The bounds of the image
   * @param imgFile - The image pathname
   * @return - The new image object
   */
  public ImageObject addImageObject(Rectangle rct, String imgFile) {

    MainDialog mainDialog = Builder.mainDialog;

    boolean hasAlpha = false;
    // Look for a transparency setting in the image
    hasAlpha = checkImageForAlpha(imgFile);

    // Ask the user to confirm adding an image that has an alpha channel
    if (hasAlpha) {
      String sb =
          MessageFormat.format(Res.get("AddImageAction.alpha.msg"), FileUtils.getFileNameFromPath(imgFile));
      JXLabel lbl = Utility.getWrappedLabel(sb, 450);

      int ret = JOptionPane.showConfirmDialog(mainDialog.getFrame(), lbl,
          Res.get("AddImageAction.alpha.msg.title"), JOptionPane.YES_NO_CANCEL_OPTION);
      // OK_OPTION equals YES_OPTION, so only Yes continues. No and Cancel both abort the add.
      if (ret != JOptionPane.OK_OPTION) {
        return null;
      }
    }

    // See if they photo will print properly
    boolean sizeOk = checkImageSize(imgFile, rct);
    if (!sizeOk) {
      String s = MessageFormat.format(Res.get("AddImageAction.smallSize.msg"),
          FileUtils.getFileNameFromPath(imgFile));
      MsgDlgWithCheckBox qdlog = new MsgDlgWithCheckBox(
          Builder.mainDialog.getFrame(), s, Res.get("AddImageAction.smallSize.msg.title"),
          "SmallPhotoAddKey", true, 450);
      if (!qdlog.ok) {
        return null;
      }
    }

    AppCommander commander = mainDialog.getCommander();
    ProjTreeNode selectedNode = mainDialog.getProjTree().getSelectedNode();
    ImageObject imageObj = null;
    // Nothing is added when no node is selected, no slideshow page exists, the component is
    // locked, or it is a section with its layer off (a section without pages), whose objects are
    // never drawn. In those cases the method returns null.
    if (selectedNode != null) {
      ProjectComponent comp = selectedNode.getNodeComponent();

      // Reassign the selected component if this is a SlideShow Category
      if (comp instanceof Category) {
        comp = mainDialog.getCanvas().getSlideShowPage((Category) comp);
      }

      if ((comp != null) && (!comp.isLocked()) && (comp.hasOverlay() || !(comp instanceof Category))) {
        imageObj = new ImageObject(comp);
        if (rct != null) {
          imageObj.setBoundary(rct);
        }
        else {
          // Start with the image fitting into about half the width of the project.
          int w = ProjectDefines.CanvasWidth / 2;
          int h = 300;
          imageObj
              .setBoundary(mainDialog.getCanvas().getCenteredViewBounds(new Dimension(w, h)));
        }

        // Copy the iobjFile to the Project Images folder.
        File iobjFile = new File(imgFile);
        File destFile =
            new File(FileUtils.generateFilename(commander.project.projUtils.getProjectObjectFolder(),
                FileUtils.getExtension(imgFile)));
        String newName = null;
        Dimension hiresSize = null;
        // Read the image size
        try {
          // If copying throws, newName stays null and the object never reaches the page. The
          // project is still marked dirty and redrawn. If only the size read fails, the image is
          // added without the hires properties.
          newName = ImageToolKit.copyImage(iobjFile.getAbsolutePath(), destFile.getAbsolutePath());
          hiresSize = ImageToolKit.getImageSize(iobjFile.getAbsolutePath());

          // Copy the original hires image
          imageObj.copyHiresFile(iobjFile);
        }
        catch (Exception e) {
          ErrorHandler.handleError(e, "An error was encountered while"
              + "copying the image to the " + Res.get("Common.project")
              + " objects folder");
        }

        if (newName != null) {
          imageObj.setPropertyValue("fileName", newName);

          // Store the original filename
          imageObj.setPropertyValue("originalFile", imgFile);

          // Set the hires size properties
          if (hiresSize != null) {
            imageObj.setPropertyValueInt("hires_Width", hiresSize.width);
            imageObj.setPropertyValueInt("hires_Height", hiresSize.height);
          }

          // Runs after fileName and the hires size are set.
          imageObj.fitImageIn();

          // Apply the drop shadows setting
          Prefs prefs = Prefs.getInstance();
          String defaultShadows = prefs.getProperty("defaultShadows");
          // Boolean.valueOf is true only for "true", in any case.
          if (defaultShadows != null && Boolean.valueOf(defaultShadows)) {
            commander.addDropShadow(imageObj);
          }

          // Add the image object to the page
          comp.addPageObject(imageObj);

          // Initialize the image object for the canvas
          try {
            imageObj.init(mainDialog.getCanvas());
          }
          catch (Exception e) {
            ErrorHandler.handleError(e, "Unable to initialize image object");
          }

          // Add an Undo for the new image object
          Undo_AddEdit undo = new Undo_AddEdit(comp, imageObj);
          mainDialog.getUndoSupport().postEdit(undo);

          // Set up a new caption for the page
          if (comp instanceof Page) {

            String autoCaptions = prefs.getProperty("autoCaptions");
            if (autoCaptions != null && Boolean.valueOf(autoCaptions)) {
              TextObject tobj =
                  commander.addCaption((Page) comp, imageObj, FileUtils.getFileNameExtensionRemoved(iobjFile
                      .getName()));
              if (tobj != null) {
                undo.addElement(tobj);
              }
            }
          }

          mainDialog.getCanvas().setSelectedObject(imageObj);

          // Enable/Disable tool and command states
          mainDialog.setToolbarsForSelection();
          mainDialog.setCommandStates();
        }
        else {
          imageObj = null;
        }

        mainDialog.setProjectDirty();
        comp.redraw = true;

        mainDialog.getCanvas().render(comp);

        commander.fixTextSizes();
      }
    }

    return imageObj;
  }

  /**
   * Checks whether the image has an alpha channel, using the first
   * image reader available for its file suffix.
   *
   * @param imageFile - The image being imported
   * @return boolean - True if image has an alpha layer
   */
  protected boolean checkImageForAlpha(String imageFile) {
    // Scans every image in the file, and every type each image offers, until one reports alpha.
    boolean result = false;

    // Do we have any readers for this type of image?
    String fileName = FileUtils.getFileNameFromPath(imageFile);
    String formatName = FileUtils.getExtensionOnly(fileName);
    // Always return false for JPGs
    if (formatName.equalsIgnoreCase("jpg") || formatName.equalsIgnoreCase("jpeg")) {
      return false;
    }

    // Look for any readers and use the first one we find to get the image type
    Iterator readers = ImageIO.getImageReadersBySuffix(formatName);
    if (readers.hasNext()) {
      ImageReader reader = null;
      ImageInputStream iis = null;
      try {
        File file = new File(imageFile);
        reader = (ImageReader) readers.next();
        iis = ImageIO.createImageInputStream(file);
        reader.setInput(iis, false);

        int numImages = reader.getNumImages(true);

        for (int i = 0; i < numImages && !result; i++) {
          // Now check to see if it contains an alpha channel
          for (Iterator ii = reader.getImageTypes(i); ii.hasNext() && !result; ) {

            ImageTypeSpecifier ts = (ImageTypeSpecifier) ii.next();
            if (ts.getColorModel().hasAlpha()) {
              result = true;
              break;
            }
          }
        }
      }
      catch (IOException e) {
        // A read failure is reported and treated as no alpha.
        ErrorHandler.handleError(e);
      }
      finally {
        if (reader != null) {
          reader.dispose();
        }
        if (iis != null) {
          try {
            iis.close();
          }
          catch (IOException e) {
            ErrorHandler.logError(e);
          }
        }
      }
    }

    return result;

  }

  /**
   * Check to see if the image size will allow for printing
   * in the default print size.
   *
   * @param imageFile - The image being added to the project
   * @param objRect   - The bounds of the image being added
   * @return - true if the image will fit, false if it will not
   */
  public boolean checkImageSize(String imageFile, Rectangle objRect) {

    boolean printable = true;
    try {
      // Compare photos size with the default rectangle
      if (objRect == null) {
        MainDialog mainDialog = Builder.mainDialog;
        int w = ProjectDefines.CanvasWidth / 2;
        int h = 300;
        objRect = mainDialog.getCanvas().getCenteredViewBounds(new Dimension(w, h));
      }

      Dimension size = ImageToolKit.getImageSize(imageFile);

      // Scale the image size by twice the print scale factor
      float scaleFactor = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 2.0f;
      float scaleW = size.width * scaleFactor;
      float scaleH = size.height * scaleFactor;

      // Compare the pixels on default rectangle with the scaled image resolution
      if (objRect.width > scaleW || objRect.height > scaleH) {
        printable = false;
      }

    }
    catch (Exception e) {
      // Any failure, including an unreadable size, counts as not printable, which brings up the
      // small-size prompt.
      printable = false;
      ErrorHandler.logError(e);
    }

    return printable;
  }

}
