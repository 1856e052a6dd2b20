/*
 * An abstract full-screen player panel that loads a project file and shows it through a
 * BookViewer. openProject must run first: it loads the project through DecryptProjectFile and sets
 * the maximum output size from the project's properties. centerScreen then reads that project to
 * build the viewer and its navigation panel, play an optional opening video and load the pages.
 * The frame is taken from RuntimeViewer.frame at construction and is used for cursors and key
 * listening. close stops auto-run, hides the panel and its parent and exits the JVM.
 */
package com.gallarel.book;

import com.gallarel.framework.OSXAdapter;
import com.gallarel.framework.RuntimeInterface;
import com.gallarel.framework.RuntimeViewer;
import com.gallarel.model.Project;
import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.security.DecryptProjectFile;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.StartVideo;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JPanel;

public abstract class YBIRuntime extends JPanel implements FrameHolder, RuntimeInterface {
   /**
    * Package-private, unlike the other fields.
    */
   BookViewer leftViewer;
   private BookViewer rightViewer;
   private Project project;
   private Frame frame;
   private Dimension size;
   /**
    * Always this instance; returned by getFrameHolder.
    */
   private FrameHolder frameHolder;

   public YBIRuntime() {
      this.frame = RuntimeViewer.frame;
      this.frameHolder = this;
      if (Utility.isMacOS()) {
         try {
            // On macOS the quit handler is bound to close(OSX_REQUEST_TYPE, File), looked up on
            // the superclass of the runtime class, which is YBIRuntime only for a direct subclass.
            // A failed lookup is printed and construction carries on without a handler.
            OSXAdapter.setQuitHandler(this, this.getClass().getSuperclass().getMethod("close", OSXAdapter.OSX_REQUEST_TYPE.class, File.class));
         } catch (Exception e) {
            System.err.println(Res.get("YBIRuntime.ErrorLoadingOSXAdapter"));
            e.printStackTrace();
            return;
         }
      }

   }

   @Override
   public Dimension getPreferredSize() {
      return this.size;
   }

   @Override
   public Frame getParentFrame() {
      return this.frame;
   }

   @Override
   public BookViewer getLeftBV() {
      return this.leftViewer;
   }

   @Override
   public BookViewer getRightBV() {
      return this.rightViewer;
   }

   @Override
   public boolean isTwoPageSpread() {
      // Fixed false, so the spread branches in centerScreen never run here.
      return false;
   }

   @Override
   public void centerScreen() {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      this.size = new Dimension(screenSize.width, screenSize.height);
      this.setSize(this.size);
      this.setBackground(Color.BLACK);
      // Built with false, unlike the preview dialog, which passes true or a Control-dependent
      // value.
      this.leftViewer = new BookViewer(this.size, false);
      this.leftViewer.setBounds((this.size.width - ProjectDefines.CanvasWidth) / 2, (this.size.height - 600) / 2, ProjectDefines.CanvasWidth, 600);

      try {
         this.setLayout(null);
         RuntimeKeyForwarder keyListener = new RuntimeKeyForwarder(this);
         this.addKeyListener(keyListener);
         // The same listener goes on both the panel and the frame, so key events reach the runtime
         // from whichever of the two receives them.
         this.frame.addKeyListener(keyListener);
         this.add(this.leftViewer);
         if (this.isTwoPageSpread()) {
            this.leftViewer.setBounds(this.size.width / 2 - ProjectDefines.CanvasWidth - 1, (this.size.height - 600) / 2, ProjectDefines.CanvasWidth, 600);
            this.rightViewer = new BookViewer(this.size, true);
            this.rightViewer.isRightViewer = true;
            this.rightViewer.setBounds(this.size.width / 2 + 1, (this.size.height - 600) / 2, ProjectDefines.CanvasWidth, 600);
            this.rightViewer.canvas.drawForPreview = true;
            this.add(this.rightViewer);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.leftViewer.setParent(this);
      this.leftViewer.setParentFrame(this);
      // Runtime drawing with links hidden.
      this.leftViewer.canvas.drawForRuntime = true;
      this.leftViewer.canvas.showLinks = false;
      this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      this.leftViewer.project = this.project;
      this.leftViewer.navPanel = this.getRuntimeManager().getNavigationPanel(this.leftViewer);
      this.frame.setCursor(Cursor.getDefaultCursor());
      // The opening video plays only if "firstVideo" is set, "firstPlayFilename" is present and
      // that file exists in the project object folder. The splash is hidden first, and an
      // IOException is reported while startup continues.
      if (this.project.getPropertyValueBoolean("firstVideo")) {
         String firstPlayFilename;
         if ((firstPlayFilename = this.project.getPropertyValue("firstPlayFilename")) != null) {
            String objectFolder = this.project.projUtils.getProjectObjectFolder();
            File videoFile;
            if ((videoFile = new File(objectFolder, firstPlayFilename)).exists()) {
               RuntimeViewer.splash.setVisible(false);
               try {
                  new StartVideo(videoFile.getAbsolutePath(), true);
               } catch (java.io.IOException e) {
                  ErrorHandler.handleError(e);
               }
            }
         }
      }

      this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // If the project fails to load, the cursor is restored and the panel is never shown.
      if (!this.leftViewer.setProject(this.project, null)) {
         this.frame.setCursor(Cursor.getDefaultCursor());
         return;
      } else {
         if (this.isTwoPageSpread()) {
            this.rightViewer.setParent(this);
            this.rightViewer.setParentFrame(this);
            if (!this.rightViewer.setProject(this.project, null)) {
               this.frame.setCursor(Cursor.getDefaultCursor());
               return;
            }
         }

         Rectangle windowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
         // Centres in the usable screen area but never above or left of it. With bounds (0, 25,
         // 1920, 1055) and size 1920x1080, x = max(0, 0) = 0 and y = max(25, (25+1055-1080)/2 = 0)
         // = 25.
         this.setLocation(Math.max(windowBounds.x, (windowBounds.width - this.size.width) / 2), Math.max(windowBounds.y, (windowBounds.y + windowBounds.height - this.size.height) / 2));
         this.setVisible(true);
         // Called once the panel is visible, as PreviewWindowAdapter does when its window opens.
         this.leftViewer.fixThatWindowsVideoProblem();
         this.frame.setCursor(Cursor.getDefaultCursor());
      }
   }

   @Override
   public void close() {
      // Takes the same path as the macOS quit handler, with QUIT and no file.
      this.close(OSXAdapter.OSX_REQUEST_TYPE.QUIT, null);
   }

   /**
    * Ends the process with System.exit(0) after stopping auto-run, resetting the display size and
    * hiding; the panel must have a parent.
    */
   public void close(OSXAdapter.OSX_REQUEST_TYPE type, File file) {
      if (this.leftViewer != null) {
         this.leftViewer.stopAutoRun();
      }

      RichTextLaunch.resetDisplaySize();
      this.setVisible(false);
      this.getParent().setVisible(false);
      System.exit(0);
   }

   @Override
   public boolean openProject(String path) {
      // Set to true as soon as the file loads, so an exception while reading the size properties
      // still returns true.
      boolean opened = false;

      try {
         this.project = DecryptProjectFile.decryptProjectFile(new File(path));
         opened = true;
         // Default 3300x2550. An explicit "maxOutputWidth" wins and is read together with
         // "maxOutputHeight"; otherwise square gives 3600x3600 and portrait gives 2550x3300.
         int maxWidth = 3300;
         int maxHeight = 2550;
         if (this.project.getPropertyValue("maxOutputWidth") != null) {
            maxWidth = this.project.getPropertyValueInt("maxOutputWidth");
            maxHeight = this.project.getPropertyValueInt("maxOutputHeight");
         } else if (this.project.getPropertyValueBoolean("square")) {
            maxWidth = 3600;
            maxHeight = 3600;
         } else if (this.project.getPropertyValueBoolean("portrait")) {
            maxWidth = 2550;
            maxHeight = 3300;
         }

         ProjectDefines.setMaxOutputSize(maxWidth, maxHeight);
      } catch (Exception e) {
         // Only the exception text is reported; a failed load returns false.
         ErrorHandler.handleError(e.toString());
      }

      return opened;
   }

   @Override
   public Project getProject() {
      return this.project;
   }

   @Override
   public BookViewer getBookViewer() {
      // The left viewer is the only one ever created here.
      return this.getLeftBV();
   }

   @Override
   public FrameHolder getFrameHolder() {
      return this.frameHolder;
   }
}
