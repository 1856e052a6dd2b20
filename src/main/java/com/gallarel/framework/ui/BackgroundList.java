/*
 * Shows the image files of one folder as a single-selection list of thumbnails, and lets a
 * background be applied by double-click or dragged onto the canvas. A folder change starts a
 * ThumbnailLoader thread that first fills the shared model with one FileImageTracker per matching
 * file, then scales each image and refreshes its row, making each structural model change on the
 * event thread. A drag gesture takes out DragAndDropLock, draws the thumbnail on a GhostGlassPane
 * that follows the mouse, and hands a BackgroundTransferData to the drop target. When the drop
 * ends, the glass pane is either cleared or an animation moves the image back to where the drag
 * began. While the list is empty and a project is open, a message panel is painted over it.
 */
package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ShapeEditor;
import com.gallarel.model.PageObject;
import com.gallarel.renderer.EmbellishmentListCellRenderer;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.actions.BackgroundAction;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.ui.dnd.GhostGlassPane;
import com.gallarel.ui.dnd.TravelBackToOrigin;
import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.imageio.IIOException;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

public class BackgroundList extends JList
{
    static Logger logger = Logger.getLogger(BackgroundList.class);

    /**
     * Shared between the event thread and the loader thread; the loader makes its structural
     * changes through invokeAndWait but reads size and elements directly from its own thread.
     */
    ThumbnailListModel model;
    /**
     * When null every extension is accepted; otherwise a file's lower-cased extension must be in
     * the filter's set.
     */
    private UsableFileFilter filter;
    /**
     * Taken from the gallery at construction and replaced with the folder name by each
     * ThumbnailLoader; handleImageDirChange and clearList push it back to the gallery.
     */
    private String title;
    BackgroundGallery gallery;
    /**
     * The current loader, if any; replaced only while loaderLock is held, and set to null by the
     * loader itself when its run ends.
     */
    private ThumbnailLoader loaderThread;
    /**
     * Serialises folder changes so only one thread at a time cancels the old loader and starts a
     * new one.
     */
    private final Object loaderLock = new Object();
    /**
     * Child component laid over the list when it has nothing to show; paintComponent decides its
     * visibility on every paint.
     */
    private JXPanel noBackgroundPanel;
    private JLabel noBackgroundLabel;
    /**
     * Where the current drag began, in glass pane coordinates; set when a drag starts and used as
     * the return target when the drop fails.
     */
    private Point dragOrigin = null;


    /**
     * Appearance values for the empty-list message, filled by ResourceInjector in the constructor
     * before the RectanglePainter reads them.
     */
    @InjectedResource(key = "BackgroundList.noBkgndMessageInsets")
    private Insets noBkgndMessageInsets;
    @InjectedResource(key = "BackgroundList.noBkgndMessageRoundness")
    private int noBkgndMessageRoundness;
    @InjectedResource(key = "BackgroundList.noBkgndMessageBackground")
    private Color noBkgndMessageBackground;
    @InjectedResource(key = "BackgroundList.noBkgndMessageBorderColorMac")
    private Color noBkgndMessageBorderColorMac;
    @InjectedResource(key = "BackgroundList.noBkgndMessageBorderColor")
    private Color noBkgndMessageBorderColor;
    @InjectedResource(key = "BackgroundList.noBkgndMessageColor")
    private Color noBkgndMessageColor;
    @InjectedResource(key = "BackgroundList.noBkgndMessageRounded")
    private boolean noBkgndMessageRounded;
    @InjectedResource(key = "BackgroundList.noBkgndMessageBorderWidth")
    private float noBkgndMessageBorderWidth;


    /**
     * Builds a list with drag, double-click and selection highlighting all turned on.
     */
    public BackgroundList(BackgroundGallery aGallery)
    {
        this(aGallery, true, true, true);
    }
    
    /**
     * The flags decide whether drag support and the double-click listener are installed and
     * whether the renderer shows selection; a null gallery is accepted here, in which case title
     * stays null.
     */
    public BackgroundList (BackgroundGallery aGallery, boolean aEnableDragDrop, boolean aEnableDoubleClick, boolean aIsSelectable) 
    {
    	// Injection must come first: the painter below reads the injected insets, colours and
    	// widths, and the Insets field would still be null without it.
    	ResourceInjector.get().inject(this);
      this.gallery = aGallery;
      if (this.gallery != null)
      {
      	title = gallery.getTitle();
      }
      model = new ThumbnailListModel();
      setModel(model);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      EmbellishmentListCellRenderer anEmbellRenderer = new EmbellishmentListCellRenderer();
      anEmbellRenderer.setSelectable(aIsSelectable);
      setCellRenderer (anEmbellRenderer);
      // A prototype value lets the list size every cell from this one renderer component instead
      // of measuring each row; it is rendered with a null value at index 0.
      setPrototypeCellValue (getCellRenderer ().getListCellRendererComponent (this, null, 0, false, false));

      if (aEnableDragDrop)
      {
      	DragSource aDragSource = new DragSource();
          // These listeners go on a DragSource of this list's own, so they hear only its drags
          // and go when the list goes.
          aDragSource.createDefaultDragGestureRecognizer (this, DnDConstants.ACTION_COPY, new DragGestureHandler());
          aDragSource.addDragSourceListener(new DragEndListener());
        aDragSource.addDragSourceMotionListener(new DragMotionListener());
      }

      if (aEnableDoubleClick)
      {
        // Double clicks apply the clicked background; see ClickListener.
        addMouseListener(new ClickListener());
      }

      //Setup the NoBackgrounds panel
      noBackgroundPanel = new JXPanel(new BorderLayout());
      // The border colour depends on the platform: one injected colour on Windows, the Mac one
      // everywhere else.
      RectanglePainter r = new RectanglePainter(
              noBkgndMessageInsets.top,
              noBkgndMessageInsets.left,
              noBkgndMessageInsets.bottom,
              noBkgndMessageInsets.right,
              noBkgndMessageRoundness,
              noBkgndMessageRoundness,
              noBkgndMessageRounded,
              noBkgndMessageBackground,
              noBkgndMessageBorderWidth,
              Utility.isWindowsOS() ? noBkgndMessageBorderColor : noBkgndMessageBorderColorMac);
      r.setCacheable(true);
      noBackgroundPanel.setBackgroundPainter(r);
      noBackgroundPanel.setOpaque(false);
      noBackgroundLabel = new JLabel(Res.get("BackgroundGallery.msg.nobackgrounds"));
      noBackgroundLabel.setFont(Font.decode("SansSerif-BOLD-14"));
      noBackgroundLabel.setForeground(noBkgndMessageColor);
      noBackgroundLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

      noBackgroundPanel.add(noBackgroundLabel, BorderLayout.CENTER);
      // Sized to the label's preferred size at x 2; paintComponent later moves it to the
      // horizontal centre.
      noBackgroundPanel.setBounds(2, 0, noBackgroundLabel.getPreferredSize().width, noBackgroundLabel.getPreferredSize().height);

      // Added as a child of the list itself, so it is drawn on top of the cells.
      this.add(noBackgroundPanel);

      noBackgroundPanel.setVisible(false);
    }

    /**
     * Read by the loader once per file, so a change affects the files it checks afterwards.
     */
    public void setFilter(UsableFileFilter aFilter)
    {
        filter = aFilter;
    }

    /**
     * Empties the model and puts the stored title back on the gallery if there is one.
     */
    public void clearList()
    {
    	model.clear();
    	if (gallery != null)
    	{
    		gallery.setTitle(title);
    	}
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // The message shows only while the model is empty and the main dialog has an open project.
        // For a list 300 wide and a panel 120 wide, w = (300 - 120) / 2 = 90, so the panel sits at
        // (90, 5).
        if (model.size() <= 0 && Builder.mainDialog.getCommander().project != null)
        {
            //Set it visible
            noBackgroundPanel.setVisible(true);

            //Center the panel
            int w = (getWidth() - noBackgroundPanel.getWidth()) / 2;
            noBackgroundPanel.setLocation(w, 5);
        }
        else
        {
            noBackgroundPanel.setVisible(false);
        }
        super.paintComponent(g);
    }

    /**
     * Switches the list to another folder without blocking the caller, since the cancel-and-join
     * of the old loader runs on a fresh thread. A null directory falls back to the backgrounds
     * folder from Prefs. While the list is hidden the old loader is still stopped but no new one
     * starts, so the old rows stay.
     */
    public void handleImageDirChange(final String aDir)
    {
    	Thread t = new Thread()
    	{
    		@Override
    		public final void run() 
    		{
    	        // The previous loader is cancelled and joined before a new one starts, one change at
    	        // a time, so two loaders never clear and fill the shared model at the same time. An
    	        // interrupt while waiting is ignored.
    	        synchronized (loaderLock)
    	        {
    	        if (loaderThread != null && loaderThread.isAlive()) {
    	            loaderThread.cancel();
    	            try {
    					loaderThread.join();
    				} catch (InterruptedException e) {
    				}
    	        }
    	        if (isVisible()) {
                    if (aDir == null){
                          loaderThread =
                              new ThumbnailLoader(Prefs.getInstance().backgroundsDir);
                    }
                    else{
                        loaderThread = new ThumbnailLoader(aDir);
                    }
    	            loaderThread.start();
    	            // The loader's constructor has already replaced title with the folder name, so
    	            // this shows the new name on the gallery.
    	            if (gallery != null){
    	            	gallery.setTitle(title);
    	            }
    	        }    			
    	        }
    		}
    	};
    	t.start();
    }

    /**
     * Returns a 124 by 124 thumbnail icon for an image file, or null when it cannot be read. A
     * cached thumbnail at the path plus ".thumb" is used when present; otherwise one is made from
     * the source and written there for later calls. Failures are reported through ErrorHandler
     * with the file name rather than thrown, so the loader can carry on.
     */
    public ImageIcon getScaledImage(final String aFileURL)
    {
        ImageIcon anImage = null;

        try
        {
        	// For example, a file at bg/sky.jpg is cached as bg/sky.jpg.thumb beside it.
        	File thumbNailFile = new File(aFileURL + ".thumb");
            if (!thumbNailFile.exists())
            {
                BufferedImage aScaledImage = ImageToolKit.getThumbnail(aFileURL, 124, 124);

                if (aScaledImage != null)
                {
                    anImage = new ImageIcon(aScaledImage);
                }
                
                try
                {
                	ImageToolKit.saveThumbnail(thumbNailFile.getAbsolutePath(), aScaledImage);
                }
                catch (IOException e)
            	{
                	//It does not matter if we are unable to write the thumbnail, so it is only logged
            		ErrorHandler.logError(e);
            	}
            }
            else
            {
            	// The cached file is scaled again to 124 by 124 before being wrapped in the icon.
            	BufferedImage originalImage = ImageToolKit.loadImage(thumbNailFile.toURI().toURL());
            	BufferedImage scaledImage = ImageToolKit.scaleImage(originalImage,
            			124,
            			124,
            			true);
            	anImage = new ImageIcon(scaledImage);
            	scaledImage.flush();
            }
        }
        catch(IIOException e)
    	{
        	// IIOException must be caught before IOException because it is a subclass; here the
        	// file is reported as an unsupported type.
        	ErrorHandler.handleError(e, Utility.buildString(Res.get("dialog.Embell.UnsupportedErr"),  FileUtils.getFileNameFromPath(aFileURL)),this);
    	}
        catch (IOException e)
    	{
			// Other I/O failures are reported without a file-specific message.
			ErrorHandler.handleError(e);
    	}
        catch (NullPointerException e)
    	{
            // A null pointer during loading is reported as a bad image for that file.
            ErrorHandler.handleError(e, Utility.buildString(Res.get("dialog.Embell.BadImageErr"),  FileUtils.getFileNameFromPath(aFileURL)), this);
    	}
        catch (Throwable e)
    	{
            // Any other throwable ends as a can't-load message and a null result.
            ErrorHandler.handleError(e, Utility.buildString(Res.get("dialog.Embell.CantLoadErr"),  FileUtils.getFileNameFromPath(aFileURL)),this);
    	}

        // A null result is what makes the loader mark the entry as bad.
        return anImage;
    }

    /**
     * Fills the model in two passes on its own thread: first one entry per matching file, then a
     * scaled image per entry. cancel only sets a flag that both loops check before each item, so a
     * cancelled loader finishes its current file, skips the rest and still clears loaderThread.
     */
    final class ThumbnailLoader extends Thread
    {
        private File folder;
        private String[] fileNames;
        private boolean cancelled;
        private BackgroundList owner;

        public ThumbnailLoader(String dirName)
        {
            owner = BackgroundList.this;
            folder = new File(dirName);
            // A path naming a file instead of a folder is replaced by its parent, so choosing an
            // image file loads its whole folder.
            if (!folder.isDirectory())
            {
                folder = folder.getParentFile();
            }
            // File.list gives null when the folder cannot be read; run then leaves the model
            // untouched.
            fileNames = folder.list();
            cancelled = false;
            // Writes the outer list's title, so the folder name becomes the title as soon as the
            // loader is built.
            title = folder.getName();
        }

        @Override
        public final void run()
        {
            if (fileNames != null)
            {
                // Each structural model change runs through invokeAndWait, and this thread waits
                // for it, so Swing only ever sees the model change on the event thread.
                UiUtils.invokeAndWait(new Runnable() { public void run() { owner.model.clear(); } });
                if (logger.isDebugEnabled())
                {
                    logger.debug("number of files in folder " + fileNames.length);
                }
                // A file is listed only if it has an extension and its name does not begin with a
                // dot; when a filter is set the extension must also be in its set. A name such as
                // .hidden.png is skipped for its leading dot whatever its extension.
                for (int i = 0; (i < fileNames.length) && !cancelled; i++) {
                    String aFileExt = FileUtils.getExtensionOnly(fileNames[i].toLowerCase());
                    Set aValidExts = null;
                    if (filter != null)
                    {
                        aValidExts = filter.getExtensions();
                    }
                    if (aFileExt.length() > 0 && !fileNames[i].startsWith("."))
                    {
                        File f = new File(folder, fileNames[i]);
                        FileImageTracker aFileImage = new FileImageTracker(f.getAbsolutePath());
                        if (aValidExts == null || aValidExts.contains(aFileExt)) 
                        {
                            // aFileImage is effectively final, which lets the anonymous Runnable
                            // capture it.
                            UiUtils.invokeAndWait(new Runnable() { public void run() { owner.model.addElement(aFileImage); } });
                        }
                    }
                }
                //make sure we're at the top of the list
                Container aParent = owner.getParent();
                // When the list sits in a scroll pane, the viewport is moved back to the origin so
                // the new folder shows from its first row.
                if (aParent instanceof JViewport)
                {
                    UiUtils.invokeAndWait(new Runnable() { public void run() { ((JViewport) aParent).setViewPosition(new Point(0,0)); } });
                }

                // Now start getting the small images
                if (!cancelled) 
                {
                    // Second pass; its start and end times are kept only for the debug log.
                    long startScaling = System.currentTimeMillis ();
                    // The size is read once, so rows added later are not scaled by this loader,
                    // and if the model shrinks meanwhile getElementAt returns null past the end.
                    int numFiles = owner.model.getSize();
                    for (int i = 0; i < numFiles && !cancelled; i++) {
                        Object ith = null;
                        try 
                        {
                            // Read off the event thread; any failure is logged and the row is
                            // skipped as null.
                            ith = owner.model.getElementAt(i);
                        }
                        catch (Throwable t)
                        {
                        	ErrorHandler.logError(t);
                        }
                        if (ith != null && ith instanceof FileImageTracker) 
                        {
                            FileImageTracker aTrackImage = (FileImageTracker) ith;
                            if (logger.isDebugEnabled())
                            {
                                logger.debug ("Loading image: " + aTrackImage.getPath());
                            }
                            try
                            {
                                // A null icon from getScaledImage marks the entry bad and
                                // unselected, which the drag and double-click handlers then
                                // refuse.
                                aTrackImage.setImage(owner.getScaledImage(aTrackImage.getPath()));
                                if (aTrackImage.getImage() == null)
                                {
                                    aTrackImage.setAsBad(true);
                                    aTrackImage.setSelected(false);
                                }
                                final int changed = i;
                                // Only the changed row is redrawn, through refreshItem on the
                                // event thread.
                                UiUtils.invokeAndWait(new Runnable() { public void run() { owner.model.refreshItem(changed); } });
                            }
                            catch (OutOfMemoryError t)
                            {
                                // An image too large to scale marks the entry bad the same way,
                                // refreshes its row and shows a too-big message, then the loop
                                // goes on with the next row.
                                aTrackImage.setAsBad(true);
                                aTrackImage.setSelected(false);
                                final int failed = i;
                                UiUtils.invokeAndWait(new Runnable() { public void run() { owner.model.refreshItem(failed); } });
                                ErrorHandler.handleError(t, Res.get("dialog.Embell.TooBigErr") );
                            }
                        }
                    }
                    long endScaling = System.currentTimeMillis();
                    if (logger.isDebugEnabled()) 
                    {
                        logger.debug ("Thumbnail process took [" + (endScaling - startScaling) + "] ms total");
                    }
                }
            }
            // Cleared at the end of every run, whether the folder was listed, unreadable or
            // cancelled.
            owner.loaderThread = null;
        }

        /**
         * Only sets the flag; a caller that needs the thread stopped joins it afterwards, as
         * handleImageDirChange does.
         */
        public final void cancel()
        {
            cancelled = true;
        }
    }

    /**
     * Adds a single-row refresh and tolerates reads past the end, which the loader may make while
     * the model shrinks.
     */
    final class ThumbnailListModel extends DefaultListModel
    {
        @Override
        public final Object getElementAt(int index)
        {
            // An index at or past the size gives null instead of an exception; a negative index
            // still goes to DefaultListModel.
            if(index >= getSize())
            {
                return null;
            }
            else
            {
            	return super.getElementAt(index);
            }
        }

        /**
         * Fires a change for just one row so the renderer redraws it after its image is set.
         */
        public final void refreshItem(int aIndex)
        {
            fireContentsChanged(this, aIndex, aIndex);
        }
    }

    /**
     * Acts only on a click count of exactly 2; the work runs in a SwingWorkerVariant tied to the
     * main frame.
     */
    final class ClickListener extends MouseAdapter
    {
        private ClickListener()
        {
        }

        @Override
        public final void mouseClicked(final MouseEvent aEvent)
        {
            //Do double click
            if(aEvent.getClickCount() == 2)
            {
                (new SwingWorkerVariant(Builder.mainDialog.getFrame())
                {
                    @Override
                    protected final void doNonUILogic() throws RuntimeException
                    {
                        Point aClickPoint = aEvent.getPoint();
                        // locationToIndex gives -1 when there is no row to hit, for example on an
                        // empty list, and the click is then ignored.
                        int aSelectedIndex = locationToIndex(aClickPoint);
                        if (aSelectedIndex < 0)
                        {
                            return;
                        }
                        FileImageTracker aSelectedTracker = (FileImageTracker) model.get(aSelectedIndex);
                        if (!aSelectedTracker.isBad())
                        {
                            //when double clicking to add a background
                            //if we are in addAsPhoto mode and allowed
                            //to add a background as a shape
                            //prepare a list of shapes to load background into
                            if (gallery.isAddAsPhoto() &&
                                FeatureMap.getInstance().get("AddBkgndAsShape"))
                            {
                                // With add-as-photo on and the AddBkgndAsShape feature enabled, a
                                // popup of shapes is shown at the click point instead of applying
                                // the image directly.
                                final String aPath = aSelectedTracker.getPath();
                                final AddShapeAction aShapeAction = (AddShapeAction)ActionFactory.getAction(AddShapeAction.class);
                                JPopupMenu aPopup = new JPopupMenu();
                                aShapeAction.addPopupMenuShapes(aPopup, new ActionListener()
                                {
                                    @Override
                                    public final void actionPerformed(ActionEvent aEvent)
                                    {
                                        // The chosen item's action command names the shape; a null
                                        // result means no shape was made, so nothing is filled or
                                        // rendered.
                                        PageObject anObject = aShapeAction.doNewShape(new String[]{aEvent.getActionCommand()});
                                        if (anObject != null)
                                        {
                                            ShapeEditor.INSTANCE.fillShapeFile(aPath);
                                            Builder.mainDialog.getCanvas().render(anObject.getParentComponent());
                                        }
                                    }
                                });

                                aPopup.show(BackgroundList.this, aClickPoint.x, aClickPoint.y);
                                return;
                            }
                            else
                            {
                                // Otherwise the image is applied through BackgroundAction, passing
                                // the gallery's add-as-photo mode.
                                BackgroundAction aBkgndActon = (BackgroundAction)ActionFactory.getAction(BackgroundAction.class);
                                aBkgndActon.setBackground(aSelectedTracker.getPath(), gallery.isAddAsPhoto(), null);
                            }
                        }
                        else
                        {
                            //TODO JOptionPanes need to be localized
                            JOptionPane.showMessageDialog(Builder.mainDialog.getFrame(),
                        "The selection is not a supported background type.",
                        "Background Type Not Supported",
                        JOptionPane.WARNING_MESSAGE);
                        }
                    }

                    // Nothing to do here: the work above already opens its own popup or dialog.
                    @Override
                    protected final void doUIUpdateLogic() throws RuntimeException
                    {
                    }
                }).start();
            }
        }
    }

    /**
     * Starts a drag only for a selected entry that is not bad, and only while no other drag holds
     * DragAndDropLock.
     */
    final class DragGestureHandler implements DragGestureListener
    {
        private BackgroundList list = BackgroundList.this;

        @Override
        public final void dragGestureRecognized(DragGestureEvent e)
        {
              FileImageTracker selected = (FileImageTracker) list.getSelectedValue();
              if (selected == null)
              {
                  return;
              }
              if (selected.isBad())
              {
                  //can't start a drag for a bad image.
                  //TODO Localize
                    JOptionPane.showMessageDialog(Builder.mainDialog.getFrame(),
                  "The selection is not a supported background type.",
                  "Background Type Not Supported",
                  JOptionPane.WARNING_MESSAGE);
                  return;
              }

              // A drag already under way makes this gesture give up; the started state is reset
              // and no drag begins.
              if (DragAndDropLock.isLocked())
              {
                  DragAndDropLock.setDragAndDropStarted(false);
                  return;
              }

              // Lock and started owner are set before startDrag so the motion and end listeners,
              // which check isDragAndDropStarted for this list, act on this drag.
              DragAndDropLock.setLocked(true);

              DragAndDropLock.setDragAndDropStarted(list);

              // The transferable captures the file and the gallery's add-as-photo mode as they are
              // when the drag starts.
              e.startDrag(Cursor.getDefaultCursor(),
                  new FileTransferable(selected, list.gallery.isAddAsPhoto()));

              // A new GhostGlassPane replaces the frame's glass pane for every drag; the motion
              // and end listeners fetch it back from the root pane and cast it to that type.
              GhostGlassPane glassPane = new GhostGlassPane(); 
              // The cast expects the list to live inside a JFrame.
              JFrame frame = (JFrame) SwingUtilities.windowForComponent(list);
              frame.setGlassPane(glassPane);
              glassPane.setVisible(true);

              // The gesture origin is in list coordinates; converting through the screen puts it
              // in glass pane coordinates, where both the ghost image and the return animation
              // work.
              dragOrigin = (Point) e.getDragOrigin().clone();
              SwingUtilities.convertPointToScreen(dragOrigin, list);
              SwingUtilities.convertPointFromScreen(dragOrigin, glassPane);
              glassPane.setPoint(dragOrigin);
              
              ImageIcon thumb = selected.getImage();
              
              BufferedImage thumbImage = null;
              if (thumb != null)
              {
                  thumbImage = (BufferedImage) thumb.getImage();
              }
              
              // Without a loaded thumbnail the drag goes on but no ghost image is shown.
              if (thumbImage == null)
              {
                  return;
              }

              glassPane.setImage(thumbImage,thumbImage.getWidth());
              glassPane.setVisible(true);
              glassPane.repaint();
        }
    }
    /**
     * Moves the ghost image with the mouse; drag locations arrive in screen coordinates and are
     * converted to the glass pane's.
     */
    final class DragMotionListener implements DragSourceMotionListener
    {
        private BackgroundList list = BackgroundList.this;

        @Override
        public final void dragMouseMoved(DragSourceDragEvent e)
        {
            if (!DragAndDropLock.isDragAndDropStarted(list))
            {
                return;
            }
            JRootPane rootPane = SwingUtilities.getRootPane(list);
            GhostGlassPane glassPane = (GhostGlassPane) rootPane.getGlassPane();
            Point dragPoint = (Point) e.getLocation().clone();
            SwingUtilities.convertPointFromScreen(dragPoint, glassPane);
            glassPane.setPoint(dragPoint);
            // Repaints only the pane's repaint rectangle rather than the whole pane.
            glassPane.repaint(glassPane.getRepaintRect());
        }
    }
    /**
     * Clears the started marker first so later motion events for this list are ignored. A failed
     * drop hands the pane to a TravelBackToOrigin timer firing every 16 ms, from the drop point
     * back to dragOrigin, and returns; a successful drop clears and hides the pane and releases
     * DragAndDropLock.
     */
    final class DragEndListener implements DragSourceListener
    {
        private BackgroundList list = BackgroundList.this;

        @Override
        public final void dragDropEnd(DragSourceDropEvent e)
        {
            if (!DragAndDropLock.isDragAndDropStarted(list))
            {
                return;
            }

            DragAndDropLock.setDragAndDropStarted(null);

            JRootPane rootPane = SwingUtilities.getRootPane(list);
            GhostGlassPane glassPane = (GhostGlassPane) rootPane.getGlassPane();

            Point p = (Point) e.getLocation().clone();
            SwingUtilities.convertPointFromScreen(p, glassPane);

            if (!e.getDropSuccess())
            {
                Timer timer = new Timer(16, new TravelBackToOrigin(glassPane, p, dragOrigin));
                timer.start();
                return;
            }

            glassPane.setPoint(p);
            glassPane.repaint(glassPane.getRepaintRect());
            glassPane.setImage(null);
            glassPane.setVisible(false);

            DragAndDropLock.setLocked(false);
        }

        /**
         * The remaining drag callbacks have no work; only motion and drop end matter for the ghost
         * image.
         */
        @Override
        public final void dragEnter(DragSourceDragEvent e)
        {
        }

        @Override
        public final void dragExit(DragSourceEvent e)
        {
        }

        @Override
        public final void dragOver(DragSourceDragEvent e)
        {
        }

        @Override
        public final void dropActionChanged(DragSourceDragEvent e)
        {
        }
    }

    /**
     * Offers one flavour, the background flavour, and on each request builds a new
     * BackgroundTransferData from the tracker's path and the captured add-as-photo flag.
     */
    final class FileTransferable implements Transferable
    {
    	private boolean addAsPhoto;
        
        private BackgroundList list = BackgroundList.this;
        private FileImageTracker tracker;

        FileTransferable(FileImageTracker imageTracker, boolean aAddAsPhoto)
        {
            tracker = imageTracker;
            addAsPhoto = aAddAsPhoto;
        }

        @Override
        public final java.lang.Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws
                UnsupportedFlavorException
        {
            // Any other flavour raises UnsupportedFlavorException, as the Transferable contract
            // requires.
            if(!isDataFlavorSupported(flavor))
            {
                throw new UnsupportedFlavorException(flavor);
            }

            // list.new is needed because BackgroundTransferData is an inner class of
            // BackgroundList.
            return list.new BackgroundTransferData(new File(tracker.getPath()), addAsPhoto);
        }

        @Override
        public final java.awt.datatransfer.DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { CanvasObjectFlavors.backgroundFlavor };
        }

        @Override
        public final boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor)
        {
            if(CanvasObjectFlavors.backgroundFlavor.equals(flavor))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * What a drop target receives: the image file and the gallery's add-as-photo flag at drag
     * start.
     */
    public class BackgroundTransferData
    {
        private File file;
        private boolean addAsPhoto;

        public BackgroundTransferData(File aFile, boolean aAddAsPhoto)
        {
            file = aFile;
            addAsPhoto = aAddAsPhoto;
        }

        public File getFile()
        {
            return file;
        }

        public boolean isAddAsPhoto()
        {
            return addAsPhoto;
        }
    }
    
    /**
     * Replaces the empty-list text, resizes the panel to the new label and removes the rectangle
     * painter, so the text then shows without the painted box.
     */
    public void setNoBackgroundMessage(String aMessage)
    {
        noBackgroundLabel.setText(aMessage);
        noBackgroundPanel.setBounds(2, 5, noBackgroundLabel.getPreferredSize().width, noBackgroundLabel.getPreferredSize().height);
        noBackgroundPanel.setBackgroundPainter(null);
    }
}
