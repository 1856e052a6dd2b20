package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.PhotoListCellRenderer;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.ui.dnd.GhostGlassPane;
import com.gallarel.ui.dnd.TravelBackToOrigin;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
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
import java.awt.Rectangle;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * The photo list is a modified JList that displays thumbnails and their respective file names. It uses icons
 * instead of strings as its cell contents. In addition, each image is represented by an
 * {@link com.gallarel.util.FileImageTracker} object instead of an Image object in order to accommodate the kind of
 * information necessary in an image viewer such as selection, badness, etc.
 */
@SuppressWarnings("unchecked")
public class PhotoList extends JList
{
    ImageListModel model;
    private FileFilter fileFilter;
    private PhotoListCellRenderer cellRenderer;
    private ThumbnailLoader loader;
    private final Object loaderLock = new Object();
    private PhotoGallery gallery;
    private String galleryTitle;

    /**
     * The origin of the current drag gesture.
     */
    private Point dragOrigin = null;
    private JXPanel noPhotosPanel;
    private JLabel noPhotosLabel;

    //////////////////////////////////////
    // Instance variables injected by
    // Fuse
    //////////////////////////////////////
    @InjectedResource(key="PhotoList.noPhotosMessageInsets")
    private Insets noPhotosInsets;

    @InjectedResource(key="PhotoList.noPhotosMessageRoundness")
    private int noPhotosRoundness;

    @InjectedResource(key="PhotoList.noPhotosMessageBackground")
    private Color noPhotosBackground;

    @InjectedResource(key="PhotoList.noPhotosMessageBorderColorMac")
    private Color noPhotosBorderColorMac;

    @InjectedResource(key="PhotoList.noPhotosMessageBorderColor")
    private Color noPhotosBorderColor;

    @InjectedResource(key="PhotoList.noPhotosMessageColor")
    private Color noPhotosColor;

    @InjectedResource(key="PhotoList.noPhotosMessageRounded")
    private boolean noPhotosRounded;

    @InjectedResource(key="PhotoList.noPhotosMessageBorderWidth")
    private float noPhotosBorderWidth;

    static Logger logger = Logger.getLogger(PhotoList.class);

    /**
     * Constructor. It enables both drag and click actions, and it does
     * allow cell roll over colors.
     */
    public PhotoList(PhotoGallery gallery)
    {
        this(gallery, true, true, true);
    }


    /**
     * Creates a photo list for the given gallery, optionally enabling dragging of photos,
     * opening a photo on double-click and cell roll over colors.
     */
    public PhotoList( PhotoGallery gallery, boolean enableDrag, boolean enableClick, boolean enableRolloverColor )
    {
        // Instance variables injected by Fuse
        ResourceInjector.get().inject(true,this);

        this.gallery = gallery;
        if ( this.gallery != null )
            this.galleryTitle = this.gallery.getTitle();

        model = new ImageListModel();
        setModel( model );
        setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

        fileFilter = new UsableFileFilter(Utility.toArray("jpeg,jpg,gif,tif,tiff,pct,pict,pic,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa"));

        cellRenderer = new PhotoListCellRenderer();
        cellRenderer.setSelectable( enableRolloverColor );

        setCellRenderer(cellRenderer);
        // Every cell gets the size of this prototype, so the list need not measure each thumbnail.
        setPrototypeCellValue(getCellRenderer().getListCellRendererComponent(this,null,0,false,false));

        if( enableDrag )
        {
            DragSource dragSource = DragSource.getDefaultDragSource();
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, new DragGestureHandler());
            // These listeners are added to the shared default DragSource, so they also hear drags
            // started by other components. The isDragAndDropStarted checks filter those out.
            dragSource.addDragSourceListener(new DragSourceHandler());
            dragSource.addDragSourceMotionListener(new DragMotionTracker());
        }

        if ( enableClick )
            addMouseListener(new DoubleClickOpener());

        noPhotosPanel = new JXPanel(new BorderLayout());
        // This reads the Fuse-injected fields, so the injection at the top of the constructor must
        // come first.
        RectanglePainter painter = new RectanglePainter(noPhotosInsets.top, noPhotosInsets.left,
                                      noPhotosInsets.bottom, noPhotosInsets.right,
                                      noPhotosRoundness, noPhotosRoundness, noPhotosRounded,
                                      noPhotosBackground, noPhotosBorderWidth,
                                      Utility.isWindowsOS() ? noPhotosBorderColor : noPhotosBorderColorMac);
        painter.setCacheable(true);
        noPhotosPanel.setBackgroundPainter(painter);
        noPhotosPanel.setOpaque(false);

        noPhotosLabel = new JLabel(Res.get("PhotoGallery.msg.nophotos"));
        noPhotosLabel.setFont(Font.decode("SansSerif-BOLD-14"));
        noPhotosLabel.setForeground(noPhotosColor);
        noPhotosLabel.setBorder(BorderFactory.createEmptyBorder(2,4,2,4));
        noPhotosPanel.add(noPhotosLabel, BorderLayout.CENTER);
        // The panel is a child of the list with no layout manager, so its size is set by hand from
        // the label's preferred size.
        noPhotosPanel.setBounds(2,0, noPhotosLabel.getPreferredSize().width, noPhotosLabel.getPreferredSize().height);

        add(noPhotosPanel);
        noPhotosPanel.setVisible(false);
    }

    public void setNoPhotosMessage(String msg)
    {
        noPhotosLabel.setText(msg);
        // A custom message moves down to y = 5 and drops the rounded background.
        noPhotosPanel.setBounds(2,5, noPhotosLabel.getPreferredSize().width, noPhotosLabel.getPreferredSize().height);
        noPhotosPanel.setBackgroundPainter(null);
    }

    public void paintComponent(Graphics g)
    {
        // The message shows only when the list is empty and a project is open.
        if (model.size() > 0 || Builder.mainDialog.getCommander().project == null)
            noPhotosPanel.setVisible(false);
        else
        {
            noPhotosPanel.setVisible(true);
            // The message is centred horizontally, 5 pixels from the top. For example, a list 300
            // wide with a panel 120 wide puts it at x = 90.
            int x = (this.getWidth() - noPhotosPanel.getWidth()) / 2;
            noPhotosPanel.setLocation(x, 5);
        }
        super.paintComponent(g);
    }

    public void handleImageDirChange(final String dir)
    {
        // The loader swap runs on its own thread because joining the previous loader can block.
        // Cancelling and then joining ensures only one loader clears and fills the shared model at
        // a time.
        new Thread()
        {
            public final void run()
            {
                synchronized ( loaderLock )
                {
                if ( loader != null && loader.isAlive() )
                {
                    loader.cancel();
                    try
                    {
                        loader.join();
                    }
                    catch(InterruptedException e)
                    {}
                }

                // A hidden list starts no loader, so its model keeps whatever it held before.
                if ( isVisible() )
                {
                    // A null folder falls back to the image folder stored in the preferences.
                    if (dir == null )
                        loader = new ThumbnailLoader(Prefs.getInstance().imageDir);
                    else
                        loader = new ThumbnailLoader(dir);
                    // The ThumbnailLoader constructor has already replaced galleryTitle with the
                    // new folder's name, so the title set below is the new one without a count.
                    loader.start();

                    // set the title again to essentially clear the previously set count
                    if ( gallery != null )
                    {
                        gallery.setTitle(galleryTitle);
                    }
                }
                }
            }
        }.start();
    }


    /**
     * Set the file filter that determines which files
     * display in the PhotoList.
     *
     * @param filter
     */
    public void setFilter(FileFilter filter)
    {
        fileFilter = filter;
    }

    /**
     * Clears this list so that no photos appears.
     */
    public void clearList()
    {
        model.clear();

        if ( gallery != null )
        {
            gallery.setTitle(galleryTitle);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // SPECIAL PURPOSE IMPLEMENTATIONS OF INTERFACES
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Thumbnail loader creates thumbnails for PhotoList and incidentally updates the title of 
     * the frame with a count. 
     */
    final class ThumbnailLoader extends Thread
    {
        private File dir;
        private String[] names;
        private boolean cancelled;

        /**
         * Prepares loading the images of the given folder, or of the folder
         * containing the given file.
         */
        public ThumbnailLoader(String imageDirPath)
        {
            // The path may name a file, in which case its parent folder is listed instead.
            dir = new File(imageDirPath);

            // if this directory is not a directory, then get its parent
            if ( ! dir.isDirectory() )
                dir = dir.getParentFile();

            // if the image directory does not exist, it could have been
            // removed or has been requested to be deleted
            // use the validate path instead
            dir = FileUtils.validateImageDir(dir);

            // list() returns null when the folder cannot be read; run() then ends without touching
            // the model.
            names = dir.list();
            cancelled = false;
            // This writes the enclosing list's title field, not a field of the loader.
            galleryTitle = dir.getName();
        }

        final public void run()
        {
            int n = 0;
            FileImageTracker tracker;
            int size = 0;

            if ( names == null )
            {
                loader = null;
                return;
            }

            // Photos are listed in two passes: first every acceptable name is added without an
            // image, then thumbnails are filled in one by one.
            UiUtils.invokeAndWait(new Runnable() { public void run() { model.clear(); } });

            if (logger.isDebugEnabled()) logger.debug("number of files in folder " + names.length);
            for ( int i = 0; i < names.length; i ++ )
            {
                if ( cancelled )
                    break;

                // Extensions are lower-cased, so matching against the lower-case list given in the
                // constructor ignores case.
                String ext = FileUtils.getExtensionOnly(names[i].toLowerCase());

                // get the list of acceptable extensions from the file filter
                Set exts = null;
                // The filter is read on every name, so setFilter must be given a UsableFileFilter
                // or null; any other FileFilter fails this cast. A null filter accepts every
                // extension.
                if ( fileFilter != null )
                {
                    UsableFileFilter filter = (UsableFileFilter)fileFilter;
                    exts = filter.getExtensions();
                }

                // make sure the extension is ok and this file does not
                // begin with a dot.
                if ( ext.length() > 0 && !names[i].startsWith(".") )
                {
                    // Names with no extension and names starting with a dot were skipped just
                    // above, even when no filter is set.
                    File f = new File(dir, names[i]);
                    tracker = new FileImageTracker(f.getAbsolutePath());

                    // make sure the file is an allowable type
                    boolean include = true;

                    include = exts == null || exts.contains(ext);

                    if ( include )
                    {
                        final FileImageTracker added = tracker;
                        UiUtils.invokeAndWait(new Runnable() { public void run() { model.addElement(added); } });
                    }
                }
            }

            // scroll list box to the top
            Container c = getParent();
            // The scroll position is reset only when the list sits directly in a scroll pane's
            // viewport.
            if ( c instanceof JViewport )
                ((JViewport)c).setViewPosition(new Point(0,0));

            // cancel this thread if the user has done something else, like switch to a
            // different folder
            if ( ! cancelled )
            {
                long start = System.currentTimeMillis();
                // The size is taken once, so the loop does not follow elements added or removed
                // later.
                size = model.getSize();

                for ( n = 0; n < size; n++ )
                {
                    if ( cancelled ) break;

                    Object element = null;
                    try
                    {
                        // getElementAt yields null past the end, so a model cleared meanwhile
                        // skips the rest instead of throwing.
                        element = model.getElementAt(n);
                    }
                    catch(Throwable e)
                    {
                        ErrorHandler.logError(e);
                    }

                    if ( element != null && element instanceof FileImageTracker)
                    {
                        tracker = (FileImageTracker)element;

                        try
                        {
                            // Thumbnails are fitted to 128 by 128.
                            tracker.setImage(ImageToolKit.getThumbnail(tracker.getPath(), 128, 128, Builder.mainDialog.isCacheEnabled()));
                            // A file with no thumbnail is marked bad and deselected; bad photos
                            // cannot be dragged.
                            if ( tracker.getImage() == null )
                            {
                                tracker.setAsBad(true);
                                tracker.setSelected(false);
                            }

                            // update ui on progress
                            final int changed = n;
                            UiUtils.invokeAndWait(new Runnable() { public void run() { model.fireElementChanged(changed); } });
                            // The count is the number of elements processed so far. For example,
                            // after the third thumbnail it shows 3. Failed thumbnails do not
                            // update it.
                            updateCount(n+1);
                        }
                        catch( Throwable t )
                        {
                            tracker.setAsBad(true);
                            tracker.setSelected(false);
                            final int failed = n;
                            UiUtils.invokeAndWait(new Runnable() { public void run() { model.fireElementChanged(failed); } });
                        }
                    }
                }

                long end = System.currentTimeMillis();
                if (logger.isDebugEnabled()) logger.debug("Thumbnail process took [" +(end-start)+ "] ms total");
            }

            // make sure titlebar is assigned with something, if no images are found in thumbnail processing
            if ( n == 0 ) 
            {
                // n is still 0 only when the model was empty or cancelled before the first
                // thumbnail, so the gallery is shown a count of 0 rather than a stale one.
                updateCount(n);
            }

            // Clearing the reference tells handleImageDirChange that no loader is running.
            loader = null;
        }

        /**
         * Set the count in the gallery, but do this on the
         * the event dispatch thread.
         */
        private final void updateCount(final int count)
        {
            // The loader runs off the event dispatch thread, so the gallery is updated through
            // invokeLater.
            Runnable ui = new Runnable()
            {
                public void run()
                {
                    if ( gallery != null )
                    {
                        gallery.setCount(count);
                        // repaint the gallery when no image was loaded
                        if ( count == 0 )
                            gallery.repaint();
                    }
                }
            };
            SwingUtilities.invokeLater(ui);
        }

        public final void cancel()
        {
            cancelled = true;
        }
    }


    /**
     * Special purpose list model to compensate for the fact that thumb nail
     * loading may be in progress at the same time list items are being requested.
     * This model can verify that a requested index is within range based on the
     * list including those items being loaded.
     */
    final class ImageListModel extends DefaultListModel
    {
        public final Object getElementAt(int index)
        {
            // Indexes past the end give null instead of an exception, because the list may ask for
            // rows while the loader is changing the model. Negative indexes still reach
            // DefaultListModel.
            if ( index >= getSize() )
            {
                return null;
            }

            return super.getElementAt(index);
        }

        public void fireElementChanged(int index)
        {
            fireContentsChanged(this, index, index);
        }
    }


    final class DoubleClickOpener extends MouseAdapter
    {
        /**
         * Open photo viewer on a double-click of a photo list item.
         * @param e
         */
        public final void mouseClicked(final MouseEvent e)
        {
            // The viewer opens on a separate thread, and only when the photo viewer preference is
            // on. It receives all photos plus the selected index.
            if ( e.getClickCount() == 2 )
            {
                Thread thread = new Thread()
                {
                    final public void run()
                    {
                        if ( Prefs.getInstance().usePhotoViewer )
                        {
                            PhotoOpener opener = new PhotoOpener(Builder.mainDialog.getFrame(), "CopySourcePhoto");
                            opener.open(Builder.mainDialog.getFrame(),
                                        model.toArray(),
                                        getSelectedIndex(),
                                        true);
                        }
                    }
                };
                thread.start();
            }
        }
    }

    final class DragSourceHandler implements DragSourceListener
    {
        public DragSourceHandler()
        {
        }

        public final void dropActionChanged(DragSourceDragEvent e)
        {
        }

        public final void dragDropEnd(DragSourceDropEvent e)
        {
            this.dragDropEnd(e, PhotoList.this);
        }

        private final void dragDropEnd(DragSourceDropEvent e, JList list)
        {
            // Ignore drops of drags that this list did not start.
            if ( !DragAndDropLock.isDragAndDropStarted(list) ) return;

            DragAndDropLock.setDragAndDropStarted( null );
            GhostGlassPane glassPane = (GhostGlassPane)SwingUtilities.getRootPane(list).getGlassPane();
            // The point is copied because convertPointFromScreen changes its argument in place.
            Point p = (Point)e.getLocation().clone();
            SwingUtilities.convertPointFromScreen(p, glassPane);
            if ( !e.getDropSuccess() )
            {
                // A failed drop slides the ghost image back to the drag origin every 16 ms and
                // returns here. The glass pane cleanup and lock release below run only after a
                // successful drop.
                Timer releaser = new Timer(16, new TravelBackToOrigin(glassPane, p, dragOrigin));
                releaser.start();
                return;
            }
            else
            {
                glassPane.setPoint(p);
                glassPane.repaint(glassPane.getRepaintRect());
            }

            glassPane.setImage(null);
            glassPane.setVisible(false);

            DragAndDropLock.setLocked(false);
        }

        public final void dragEnter(DragSourceDragEvent e)
        {
        }

        public final void dragExit(DragSourceEvent e)
        {
        }

        public final void dragOver(DragSourceDragEvent e)
        {
        }
    }

    final class DragMotionTracker implements DragSourceMotionListener
    {
        private JList list = PhotoList.this;

        public final void dragMouseMoved(DragSourceDragEvent e)
        {
            // This runs for every drag on the default DragSource, so only drags started here move
            // the ghost image.
            if ( !DragAndDropLock.isDragAndDropStarted(PhotoList.this) ) return;

            JRootPane pane = SwingUtilities.getRootPane(list);
            GhostGlassPane glassPane = (GhostGlassPane)pane.getGlassPane();
            Point p = (Point)e.getLocation().clone();
            SwingUtilities.convertPointFromScreen(p, glassPane);
            glassPane.setPoint(p);
            Rectangle r = glassPane.getRepaintRect();
            glassPane.repaint(r);
        }
    }

    final class FileListTransferable implements Transferable
    {
        private FileImageTracker tracker;

        FileListTransferable(FileImageTracker tracker)
        {
            super();
            this.tracker = tracker;
        }

        public final Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
        {
            if ( !isDataFlavorSupported(flavor) )
                throw new UnsupportedFlavorException(flavor);

            // the file list flavor expects the data to be a list of files
            ArrayList fileList = new ArrayList();
            // The data is a one-element list holding the file at the tracker's path.
            File f = new File(tracker.getPath());
            fileList.add(f);
            return fileList;
        }

        public final DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { DataFlavor.javaFileListFlavor };
        }

        public final boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return DataFlavor.javaFileListFlavor.equals(flavor);
        }
    }


    final class DragGestureHandler implements DragGestureListener
    {
        private PhotoList list = PhotoList.this;

        public final void dragGestureRecognized(DragGestureEvent e)
        {
            JFrame f;
            GhostGlassPane glassPane;

            // The list allows a single selection, so the selected value is the photo being
            // dragged.
            FileImageTracker tracker = (FileImageTracker)list.getSelectedValue();
            if ( tracker == null )
                return;

            // only drag images that could be loaded
            if ( tracker.isBad() )
            {
                JOptionPane.showMessageDialog(Builder.mainDialog.getFrame(),
                                      "The selected image is not a supported image type.",
                                      "Image Type Not Supported", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // verify that no other draggable component is ongoing
            if ( DragAndDropLock.isLocked() )
            {
                // reinitialize the drag and drop started boolean so we can tell which draggable
                // component finished first
                DragAndDropLock.setDragAndDropStarted(false);
                // Another component holds the lock; the started marker is reset and this gesture
                // is abandoned.
                return;
            }

            // The origin is copied from the event and later converted in place to glass pane
            // coordinates. TravelBackToOrigin animates back to it after a failed drop.
            PhotoList.this.dragOrigin = (Point)(e.getDragOrigin().clone());

            // lock all drag and drop gestures so no other drag and drop can occur
            DragAndDropLock.setLocked(true);
            // mark this component as the drag and drop starter
            DragAndDropLock.setDragAndDropStarted(list);


            // set cursor and transferable
            Cursor c = Cursor.getDefaultCursor();
            // The drag carries one file in the standard file list flavor.
            Transferable t = new FileListTransferable(tracker);
            e.startDrag(c, t);

            // show ghost glass pane
            f = (JFrame)SwingUtilities.windowForComponent(list);
            // A new GhostGlassPane is installed on every drag. dragDropEnd and DragMotionTracker
            // cast the glass pane to this type, and the window holding the list must be a JFrame.
            f.setGlassPane(glassPane = new GhostGlassPane());
            glassPane.setVisible(true);

            // show image in glass pane
            Point p = list.dragOrigin;
            // p is the same object as dragOrigin, so both conversions change the stored origin.
            SwingUtilities.convertPointToScreen(p, list);
            SwingUtilities.convertPointFromScreen(p, glassPane);
            list.dragOrigin = p;

            glassPane.setPoint(p);
            BufferedImage image = null;
            ImageIcon icon = tracker.getImage();
            // The thumbnail icon is assumed to wrap a BufferedImage; any other Image fails this
            // cast.
            if ( icon != null )
                image = (BufferedImage)icon.getImage();

            // With no thumbnail the glass pane stays visible but draws no image.
            if ( image == null ) return;

            glassPane.setImage(image, image.getWidth());
            glassPane.setVisible(true);
            glassPane.repaint();
        }
    }





}
