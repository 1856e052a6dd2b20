package com.gallarel.framework;

import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.gallarel.dlog.CalendarDialog;
import com.gallarel.dlog.LinkEditorDialog;
import com.gallarel.dlog.RunProcessWithWaitDialog;
import com.gallarel.dlog.ShapeEditDialog;
import com.gallarel.dlog.ShapeEditPalette;
import com.gallarel.dlog.ShapeImageDialog;
import com.gallarel.dlog.StampMarkerDlg;
import com.gallarel.dlog.StyleDialog;
import com.gallarel.dlog.VideoRateDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.RubberBand;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.PaintObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.SpannerObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.model.VideoObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.CleanupNewProjectAction;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.InitQuicktime;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.QuickTimeUtils;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.text.MessageFormat;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

import org.apache.log4j.Logger;

/**
 * Implements RunProcess so that doSaveAs can hand itself to RunProcessWithWaitDialog as the work
 * to run behind a wait dialog.
 */
abstract public class AppCommander implements RunProcess
{
  
  protected MainDialog  app;
  public File projectFile;
  private File newProjectFile;
  public Project project;
  protected ProjectUtils projUtils;
  private RubberBand rubberBand;

  public boolean projectDirty;

  public static Logger logger = Logger.getLogger(AppCommander.class);


  /**
   * Only a selected Page, or a Category's slide show page, can receive the video. Otherwise
   * nothing is added.
   */
  public void addVideoObject(Rectangle boundary, String sourcePath)
  {
    ProjTreeNode selected = app.getProjTree().getSelectedNode();
    if (selected == null)
      return;
    ProjectComponent parent = selected.getNodeComponent();
    if (parent instanceof Category)
      parent = app.getCanvas().getSlideShowPage((Category) parent);
    if (parent == null || !(parent instanceof Page))
      return;

    VideoObject vid = new VideoObject(parent);

    File srcFile = new File(sourcePath);
    File newFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), FileUtils.getExtension(sourcePath)));
    
    // An .mp4 source is stored under a .mov name in the project object folder, because it is
    // flattened or exported as a QuickTime movie.
    if (srcFile.getName().endsWith(".mp4") )
    {
      String movFileName = FileUtils.getFileNameExtensionRemoved(newFile.getName());
      newFile = new File(newFile.getParentFile(), movFileName + ".mov");
    }
    
    boolean isVRMovie = QuickTimeUtils.checkForQTVR( srcFile.getPath() );
    
    if ( isVRMovie )
    {
      JOptionPane.showMessageDialog(
        app.getFrame(), 
        MessageFormat.format(Res.get("MsgNoVRMovies"), new Object[] {Res.get("AppName") } ), 
        Res.get("FunctionNotPermitted"),
        JOptionPane.WARNING_MESSAGE);
      return;
    }  
    float dataRate = QuickTimeUtils.getDataRate( srcFile.getPath() );    
   
    // On Mac with Java 1.4.1 the rate dialog and compression are skipped, so every movie there is
    // only flattened.
    boolean QT_VIDEO_COMPRESSION_OK = true;
    if ( System.getProperty("os.name").startsWith("Mac") )
      if ( System.getProperty("java.version").startsWith("1.4.1") )
        QT_VIDEO_COMPRESSION_OK = false;
    
    // Above a data rate of 250 the user chooses between compressing and plain copying. The
    // compressed path takes its size from the written movie, and an empty boundary aborts the add.
    if ( dataRate > 250f && QT_VIDEO_COMPRESSION_OK )
    {
      VideoRateDialog rateDlg = Builder.mainDialog.getDialogManager().getVideoRateDialog( app.getFrame(), Res.get("VideoDataRateTitle")); 
      rateDlg.setRate(dataRate);
      rateDlg.setLocationRelativeTo(app.getFrame());
      rateDlg.setVisible(true);
      if (!rateDlg.success)
      {
        return;
      }
      
      if ( rateDlg.dontCompress  )
      {
        QuickTimeUtils.flattenAndCopyMovie(srcFile, newFile );
      }
      else  // go ahead and compress
      {
        if ( !QuickTimeUtils.exportMovieFile(srcFile, newFile ) )
          return;
      }
      Rectangle theBoundary = QuickTimeUtils.getMovieBoundary( newFile.getPath() );
      if (theBoundary.isEmpty() )
      {
        return;
      }
      
      boundary.width = (int)theBoundary.getWidth();
      boundary.height = (int)theBoundary.getHeight();
    }
    else  // just flatten. Keep as much info as possible.
    {
      QuickTimeUtils.flattenAndCopyMovie(srcFile, newFile);
    }
    

    // Pulls the movie back inside the page when it overhangs the right or bottom edge. For
    // example, y = 450 with height 200 gives y = 540 - 200 = 340. Only the position moves, never
    // the size.
    if (boundary.x + boundary.width > ProjectDefines.CanvasWidth)
      boundary.x = ProjectDefines.CanvasWidth - boundary.width;
    if (boundary.y + boundary.height > 540)
      boundary.y = 540 - boundary.height;

    vid.setBoundary(boundary);
    vid.setPropertyValue("fileName", newFile.getName());
    vid.setPropertyValue("originalFile", sourcePath);
    // The object is added to the page before init and selection, and the undo edit is posted only
    // once it is on the page.
    parent.addPageObject(vid);
    vid.init(app.getCanvas());
    app.getCanvas().setSelectedObject(vid);
    Undo_AddEdit edit = new Undo_AddEdit(parent, vid);
    app.getUndoSupport().postEdit(edit);
    projectDirty = true;
    parent.redraw = true;
    app.getCanvas().render(parent);
    fixMovieSizeProblem();

  }

  public void doEditLinkObject(LinkObject linkObject)
  {
    // The wait cursor covers only the building of the dialog and is reset before it is shown.
    // success is read right after setVisible, which relies on the dialog blocking until it is
    // closed.
    app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    LinkEditorDialog dlg = app.getDialogManager().getLinkEditorDialog(app.getFrame(), project, 5);
    dlg.setLinkObject(linkObject);
    app.getFrame().setCursor(Cursor.getDefaultCursor());
    dlg.setLocationRelativeTo(app.getFrame());
    dlg.setVisible(true);
    if (dlg.success)
    {
      app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The edit is created before saveAndCopyLinkData writes the dialog's data into the object.
      Undo_ModifyEdit postMe = new Undo_ModifyEdit(linkObject);
      Builder.mainDialog.getUndo().postEdit(postMe);
      dlg.saveAndCopyLinkData(linkObject);
      app.getAlbumEditPanel().selectPageObject(linkObject);
      app.setProjectDirty();
      app.getFrame().setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Shows the calendar dialog beside the passed calendar object and redraws the object afterwards.
   * 
   * @param calendarObject
   */
  public void doEditCalendar(CalendarObject calendarObject)
  {
    JFrame theFrame = Builder.mainDialog.getFrame();
    
    CalendarDialog dlg = app.getDialogManager().getCalendarDialog(theFrame, calendarObject);
    
    ProjectCanvas canvas = Builder.mainDialog.getCanvas();
    GraphicsConfiguration gc = theFrame.getGraphicsConfiguration();
    // the bounds of the screen the frame is on.
    Rectangle bounds = gc.getBounds();
    Toolkit tk = Toolkit.getDefaultToolkit();
    Insets ins = tk.getScreenInsets(gc);
    int w = dlg.getPreferredSize().width; // calendar dialog width.
    int h = dlg.getPreferredSize().height; // calendar dialog height.

    /*
     * Place the dialog to the right of the object, at the same Y-level, if possible.
     */
    
    Rectangle boundary = calendarObject.getBoundary();
    // On the right-hand page the object's x is shifted by the canvas offset and one canvas width
    // before scaling, so screen placement matches the page drawn on the right.
    if ( canvas.isRightHandPage() )
    {
      boundary.x += canvas.getOffsetX();
      boundary.x += ProjectDefines.CanvasWidth;
    }
    
    Rectangle boundary2 = canvas.scaleScreenRect(boundary);
    
    int x = canvas.getLocationOnScreen().x;
    int y = canvas.getLocationOnScreen().y;

    // The dialog is placed 15 pixels right of the object, level with its top.
    x += boundary2.x + boundary2.width + 15;
    y += boundary2.y;
    
    // keep the dialog on the screen.
    if ( x+w > bounds.width )
      x = bounds.width - w - ins.right;

    if ( y+h > bounds.height )
      y = bounds.height - h - ins.bottom;

    dlg.setLocation(x, y);
    
    dlg.setVisible(true);
    
    calendarObject.setInitFlag(false);
    calendarObject.getParentComponent().redraw = true;
    Builder.mainDialog.getCanvas().render();
  }

  public void doEditPaintObject(PaintObject obj)
  {
    obj.editOnCanvas(!obj.isEditing());
  }

  /**
   * For ShapeObjects, this causes the rect, fill and line to open.
   */
  public void doEditShapeObject(ShapeObject shapeObject)
  {
    // A shape with an "id" is the style editor of a linked text object. This branch always
    // returns, and the dialog is disposed whether or not the edit succeeded.
    if ( shapeObject.getPropertyValue("id") != null )  // it's a text object style editor.
    {
      TextObject textObject = shapeObject.getLinkedTextObject();
      if ( textObject == null )
        return;
      String sourceFile = textObject.getPropertyValue("fileName");
      textObject.prepareObjectFileForEdit();
      StyleDialog styleDlg = app.getDialogManager().getStyleDialog(app.getFrame(), sourceFile, project);
      if ( shapeObject instanceof LineObject )
        styleDlg.hideAlignmentPanel(true);   // currently only line hides alignment panel.
      styleDlg.setLocationRelativeTo(app.getCanvas());
      styleDlg.setEditorBackground( textObject );
      styleDlg.setVisible(true);
      if ( styleDlg.success )
      {            
        styleDlg.writeTextDocument(textObject);
        textObject.modified = true;
        textObject.setInitFlag(false);
        shapeObject.setInitFlag(false);
        try
        {
          textObject.init(app.getCanvas());
        }
        catch(Exception e)
        {
        }
      }      
      ProjectComponent parent = textObject.getParentComponent();
      app.setProjectDirty();
      parent.redraw = true;
      app.getCanvas().render(parent);
      app.setToolbarsForSelection();
      styleDlg.dispose();
      return;
    } 
        
    String fileName = shapeObject.getPropertyValue("fileName");
    // Image-filled shapes open the image dialog, but tiled fills do not. If the image file is
    // missing from the object folder, nothing opens.
    if ( fileName != null && !shapeObject.getPropertyValueBoolean("tileFill") )
    {
      File fImage = new File(projUtils.getProjectObjectFolder(), fileName);
      if (!fImage.exists())
        return;
  
      ShapeImageDialog dlg = new ShapeImageDialog(app.getFrame(), shapeObject);
      dlg.setLocationRelativeTo(app.getFrame());
      dlg.setVisible(true);
      if (dlg.success)
      {
        dlg.saveImageSettings();
        projectDirty = true;
        shapeObject.getParentComponent().redraw = true;
        app.getCanvas().render();
      }
      dlg.dispose();
      return;
    }
    
    // Only lines with SVG path data get the path editor. Everything else falls through to the
    // rect, fill and line editor.
    if ( shapeObject instanceof LineObject && shapeObject.getPropertyValue("svgPathData") != null )
    {
      ShapeEditDialog dlg = new ShapeEditDialog(shapeObject);
      dlg.setLocationRelativeTo(app.getCanvas());
      dlg.setVisible(true);
      dlg.dispose();
      return;
    }
    
    doEditObjectRectAndStuff(shapeObject);
  }

  /**
   * For StampObjects this opens the stamp marker dialog. When built for imprints, the rect, fill and line editor opens instead.
   */
  public void doEditStampObject(StampObject stampObject)
  {
    // When built for imprints, stamps are edited like other shapes.
    if ( Res.get("StampObs").equals("Imprints") )
    {
      doEditObjectRectAndStuff(stampObject);
      return;
    }
    StampMarkerDlg dlg = new StampMarkerDlg(app.getFrame(), stampObject);
    dlg.setLocationRelativeTo(app.getFrame());
    dlg.setVisible(true);
    if (dlg.success)
    {
      dlg.saveStampImage();
      projectDirty = true;
      stampObject.getParentComponent().redraw = true;
      app.getCanvas().render();
    }
    dlg.dispose();
  }

  /**
   * For EmbellishObjects, this causes the rect, fill and line to open.
   */
  public void doEditEmbellishObject(EmbellishObject embellObject)
  {
    doEditObjectRectAndStuff(embellObject);
  }

  /**
   * To edit any object - just the rectangle, fill, and line portions. All objects descended from ShapeObject, such as PhotoObject, StampObject,
   * "Clip Art"/EmbellishObject, and of course ShapeObject can have their rect, fill, and line portions edited.
   * 
   * Before the ShapeEditPalette opens, the viewport is scrolled so the object is visible on screen.
   */
  public void doEditObjectRectAndStuff(PageObject byRefSelectedObject)
  {
    PageObject selectedObject = byRefSelectedObject;

    if (selectedObject == null)
      selectedObject = app.getCanvas().getSelectedObject(); // fall back to the canvas selection.
    if (selectedObject == null)
      return;
    // a SpannerObject edits the object it is linked to.
    if (selectedObject instanceof SpannerObject)
      selectedObject = ((SpannerObject) selectedObject).getLinkedObject();

    ProjectCanvas pCanvas = app.getCanvas();
    
    JViewport viewport = pCanvas.getViewport();
    if (viewport != null)
    {
      Rectangle canvasSize = pCanvas.getBounds();

      Rectangle rect = pCanvas.scaleScreenRect(selectedObject.getBoundary());
      Point newPortLocation = rect.getLocation();

      Rectangle viewRect = viewport.getViewRect();
      // The largest view position that still keeps the view within the canvas. It is 0 when the
      // canvas is smaller than the view.
      int maxYOffset = canvasSize.height - viewRect.height;
      if (maxYOffset < 0)
        maxYOffset = 0;
      int maxXOffset = canvasSize.width - viewRect.width;
      if (maxXOffset < 0)
        maxXOffset = 0;

      // Scrolling happens only when no part of the object is visible. A partly visible object
      // leaves the view where it is.
      if (!viewRect.intersects(rect))
      {
        // The code below gets the new upper left delta for scrolling to show the object.

        // defaults to the object being at upper left of the viewport.
        int newX = newPortLocation.x;
        int newY = newPortLocation.y;

        // however, center it. Extra room on the left and right looks better.
        if (rect.width < viewRect.width)
        {
          // Centres the object in the view. For example, rect.x = 1000, width 200 and view width
          // 800 give newX = 1000 - 300 = 700. The result is then limited to maxXOffset and to 0
          // below.
          newX = rect.x - (viewRect.width - rect.width) / 2;

          // keep centering from moving the viewport past the canvas edge.
          if (newX + rect.width > maxXOffset)
            newX = maxXOffset;
        }

        if (rect.height < viewRect.height)
        {
          newY = rect.y - (viewRect.height - rect.height) / 2;
          if (newY + rect.height > maxYOffset)
            newY = maxYOffset;
        }

        logger.debug("object y: " + newY);
        if (newX < 0)
          newX = 0;
        if (newY < 0)
          newY = 0;
        viewport.setViewPosition(new Point(newX, newY));
      }
    }
    
    // The palette is shown only for objects it reports as supported. Otherwise this method only
    // scrolls.
    ShapeEditPalette dlg = new ShapeEditPalette(app.getFrame(), selectedObject);

    if (dlg.isSupported())
      dlg.setVisible(true);
  }
  
  /**
   * Updates the edit panel and the music panel for the current page.
   */
  public void updateMusicPanel()
  {
    app.getAlbumEditPanel().setStateForPage(app.getCanvas().getCurrentRendering());
    app.getMusicPanel().update();
  }
    
  public class ExitThread extends Thread
  {
    private boolean exitOnFinish = true;
    private AppCommander owner = AppCommander.this;

    public ExitThread()
    {}

    public ExitThread(boolean exitAfter)
    {
      exitOnFinish = exitAfter;
    }

    /**
     * Cleanup order: defaults are saved, temp files and any new-project leftovers are removed, and
     * the frame is hidden. Then StarBurn is unregistered on Windows when enabled, and QuickTime is
     * closed when it was loaded. The process ends only when exitOnFinish is true.
     */
    @Override
    public void run()
    {
      // do cleanup here.
      owner.app.saveDefaults();
      
      if ( owner.project != null )
        owner.project.projUtils.deleteTempFiles();
      
      ActionFactory.getAction(CleanupNewProjectAction.class).doAction();
      owner.app.getFrame().setVisible(false);
      // Both conditions guard the try block, so unregistering happens only when the feature is
      // enabled and the OS is Windows.
      if ( FeatureMap.getInstance().get("EnableStarBurn") )
      if ( Utility.isWindowsOS() )
        try
        {
          JStarBurnBurnerGrabber.unregister();
        }
        catch(Exception e)
        {
          ErrorHandler.handleError(e);
        }
      if ( FeatureMap.getInstance().get("LoadQT") )
        InitQuicktime.closeQuicktime();
      owner.app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (exitOnFinish)
        System.exit(0);
    }
  }

  /**
   * Returns an unstarted thread, and the caller decides when to start it.
   */
  public Thread getExitThread(boolean exitOnFinish)
  {
    return new ExitThread(exitOnFinish);
  }

  /**
   * Requires a non-null project. All project state is dropped and the dirty flag is cleared.
   */
  private void closeProject()
  {
    app.getFillGauge().setGaugeLevel(0);
    project.clean();
    project = null;
    projectFile = null;
    projUtils = null;
    projectDirty = false;
    MemoryUtil.gc();
    app.getFrame().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Saves a copy of the project in a new location and retargets the project to it.
   */
  public boolean doSaveAs()
  {   
    /*
     * Make sure there is enough free disk space to save to.
     */
    long kbFree = FileUtils.getDiskFreeSpace(projectFile);
    // The free-space value is divided by 1024 and must come to at least 500. Otherwise Save As
    // stops before asking anything.
    kbFree /= 1024;
    if ( kbFree < 500 )
    {
      JOptionPane.showMessageDialog(
          null,
          MessageFormat.format(Res.get("NoFreeSpace"), new Object[]
          {
            Res.get("AppName")
          }));
      return false;
    }
    
    String albumName = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
    
    // a bundled project name carries two extensions; strip the second one too.
    if (albumName.endsWith(Res.get("supported.bundle_ext")) )
      albumName = FileUtils.getFileNameExtensionRemoved(albumName);
    
    int stat = JOptionPane.showConfirmDialog(app.getFrame(), Res.get("SaveAsMsg"), albumName, JOptionPane.YES_NO_CANCEL_OPTION);
    // 0 is YES_OPTION, so No, Cancel and closing the dialog all abandon Save As.
    if ( stat != 0 )
      return false;
    
    String bundleExt = "";
    if ( Utility.isMacOS() && FeatureMap.getInstance().get("ProjectBundleExtensions"))
      bundleExt = Res.get("supported.bundle_ext");

    String lastSaveDir = Prefs.getInstance().saveAsDir;

    // ask the user where to place the project. 
    String stringBuff;

    String newProjName = albumName + "_2";

    FileDialog fd = new FileDialog((Frame) null, "", FileDialog.SAVE);
    fd.setDirectory(lastSaveDir);
    fd.setFile(newProjName);
    fd.setFilenameFilter(new UsableFileFilter(Res.get("proj_nodot_ext"), Res.get("ProjFileDesc")));

    boolean tryAgain = true;
    newProjectFile = null;
    // The loop repeats the file dialog until a usable target is found. Closing the dialog without
    // a file returns false at once.
    while (tryAgain)
    {
      tryAgain = false;
      newProjectFile = null;
      fd.setVisible(true);
      var file = fd.getFile();
      var directory = fd.getDirectory();
      if (directory != null && file != null)
      {
        newProjectFile = new File(directory,file);
      }
      if (newProjectFile == null)
      {
        return false;
      }
      // don't save the new project inside an existing project folder.
      File objectsDir = new File(newProjectFile.getParentFile(), "objects");
      if (objectsDir.exists())
      {
        JOptionPane.showMessageDialog(app.getFrame(), Res.get("CantSaveToProjDir"), Res.get("Warning"), JOptionPane.ERROR_MESSAGE);
        tryAgain = true;
        continue;
      }
      // force the project file to have that suffix
     
      stringBuff = FileUtils.getFileNameExtensionRemoved(newProjectFile.getAbsolutePath());
      if (stringBuff.endsWith(Res.get("supported.bundle_ext")))
        stringBuff = FileUtils.getFileNameExtensionRemoved(stringBuff);
      // Normalises the chosen name into a project folder. The extension and any bundle extension
      // are stripped, and bundleExt is added back. The folder is created, and the project file
      // inside it takes the folder's name plus project_ext. For example, choosing "Trip_2" with an
      // empty bundleExt gives the folder Trip_2 and the file Trip_2/Trip_2 plus project_ext.
      newProjectFile = new File(stringBuff + bundleExt);
      newProjectFile.mkdirs();
      newProjectFile = new File(newProjectFile, newProjectFile.getName() + Res.get("project_ext"));      
      String ext1 = FileUtils.getExtension(newProjectFile.getName());
      if (!ext1.equalsIgnoreCase(Res.get("project_ext")))
        newProjectFile = new File(newProjectFile.getAbsolutePath() + Res.get("project_ext"));
      if ( !newProjectFile.getParentFile().canWrite() )
      {
        ErrorHandler.handleError(Res.get("LockedLocation"), app.getFrame());
        tryAgain = true;
        continue;
      }
      else if (newProjectFile.exists())
      {
        if ( projectFile.getName().equalsIgnoreCase(newProjectFile.getName()) )
        {
          JOptionPane.showMessageDialog(app.getFrame(), Res.get("CantSaveSameFile"), Res.get("Warning"), JOptionPane.ERROR_MESSAGE);
          tryAgain = true;
          continue;
        }
        String msg = Utility.formatRes("ProjectExists", newProjectFile.getName());
        stat = JOptionPane.showConfirmDialog(this.app.getFrame(), msg, Res.get("Warning"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (stat == JOptionPane.CANCEL_OPTION)
          return false;
        tryAgain = (stat == JOptionPane.NO_OPTION);
      }
    } // end while try again.

    fd.dispose();
    Prefs.getInstance().saveAsDir = fd.getDirectory();

    this.app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // RunProcessWithWaitDialog calls back into runThisProcess on this object, which does the
    // actual copy and save.
    RunProcessWithWaitDialog processRunner =
      new RunProcessWithWaitDialog((RunProcess)this, Res.get("SavingMsg"), Res.get("Save"));
    processRunner.doProcessWithDialog();
    this.app.getFrame().setCursor(Cursor.getDefaultCursor());
    this.app.getCanvas().render();
    return true;
  }

  @Override
  public void runThisProcess()
  {
    /*
     * The target was chosen in doSaveAs(). This is the execution phase.
     */
    
    AppCommander me = this;
    try
    {
      String oldProjectFolder = me.projUtils.getProjectMainFolder();
      // The target chosen in doSaveAs arrives through newProjectFile. The old main folder is read
      // before the project is retargeted, because projUtils points at the new folder afterwards.
      me.project.setProjectFileName(me.newProjectFile.getAbsolutePath());
      ProjectUtils oldUtils = me.projUtils;
      me.project.resetProjUtils();
      me.projUtils = new ProjectUtils(me.project);
      String newProjectFolder = me.projUtils.getProjectMainFolder();

      // copy the project's files over to the new folder.
      FileUtils.copyDirectoryStructure(oldProjectFolder, newProjectFolder);
      // and delete our save file that was copied over. need a fresh copy.
      File oldProjFile = new File(newProjectFolder, me.projectFile.getName());
      if (oldProjFile.exists())
        oldProjFile.delete();
      me.projectFile = me.newProjectFile;
      me.app.getFillGauge().setGaugeProject(me.project, me.projectFile);

      // re-run the save command to copy the objects and create a fresh project file.
      ActionFactory.getAction(SaveAlbumAction.class).doAction();
      
      // get stuff out of the old folder.
      oldUtils.deleteTempFiles();
      File oldLock = new File(oldProjectFolder, com.gallarel.util.Res.get("ProjLockFile"));
      oldLock.delete();
      
      me.app.getStatusArea().setText(me.newProjectFile.getName());
      Prefs.getInstance().addProperty_Reorder("Recent", me.projectFile.getPath());
      me.app.getFileMenu().removeAll();
      me.app.addFileMenuItems();
      me.app.getFrame().setTitle(me.getWindowTitle());
    }
    catch (Exception e)
    {
      ErrorHandler.handleError(e);
      JOptionPane.showMessageDialog(me.app.getFrame(), Res.get("SaveAsError"), Res.get("Save"), JOptionPane.INFORMATION_MESSAGE);
      me.projectDirty = false; // give it up.
      ActionFactory.getAction(CloseAlbumAction.class).doAction();
      return;
    }
  }
  
  /**
   * Always returns false, because quitting continues on another thread. A dirty project goes
   * through ConfirmQuitThread, and a clean one starts the exit thread directly.
   */
  public boolean doThreadedSafeQuit()
  {
    if ( projectDirty )
    {
      var projName = FileUtils.getFileNameExtensionRemoved(projectFile.getName());
      
      if ( projName.endsWith(Res.get("supported.bundle_ext")) )
        projName = FileUtils.getFileNameExtensionRemoved(projName);
      
      ConfirmQuitThread t = new ConfirmQuitThread(app, projName, Res.get("SaveString"));
      t.start();
    }
    else
    {
      ExitThread t = new ExitThread();
      t.start();
    }

    return false;
  }

}
