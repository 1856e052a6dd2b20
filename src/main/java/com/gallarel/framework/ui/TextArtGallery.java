package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainDialog;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddTextArtAction;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.ui.dnd.GhostGlassPane;
import com.gallarel.ui.dnd.TravelBackToOrigin;
import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Gallery panel listing the predefined text art thumbnails, with
 * double-click and drag-and-drop support.
 */
@SuppressWarnings({"serial","deprecation"})
public class TextArtGallery extends GalleryPanel {

   /*
   * A list holding all the Files to the predefined text art
    * that ship with the application
   */
  protected ArrayList<File> textArtFiles;
  protected ArrayList<ImageIcon> textArtThumbs;
  // listModel and textArtList are assigned in initComponents, which runs inside the superclass
  // constructor. Giving them initializers here would reset them, because Java runs field
  // initializers only after super() returns.
  protected DefaultListModel listModel;
  protected JList textArtList;

  // Capture location where a user presses this component to handle dnd.
  protected Point dragStartPoint = null;


  public TextArtGallery(MainDialog dialog) {
    super(dialog, Res.get("TextArtGallery.title"), false, "", new Dimension(0,0),"");
  }


  /**
   * Called from superclass constructor.... used to initialize
   * components
   */
  @Override
  protected void initComponents() {
    super.initComponents();

    // Create the contents of this "shape elements' win.."
    listModel = new DefaultListModel();
    textArtList = new JList(listModel);
    textArtList.setOpaque(false);
    textArtList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    textArtList.setFocusable(false);
    // createListPane installs another TextArtListCellRenderer on this same list, so that renderer
    // is the one in use.
    textArtList.setCellRenderer(new TextArtListCellRenderer());
    textArtList.addMouseListener(new TextArtListMouseAdapter());

    JComponent button = createListPane(textArtList);

    contents.add(button, BorderLayout.CENTER);

    // Add this class as a ProjectListener so we
    // can do the proper handling when a Project event happens.
    ((AppFrame)app).addProjectListener(new TextArtProjectListener());

    DragSource dragSource = DragSource.getDefaultDragSource();
    dragSource.createDefaultDragGestureRecognizer(textArtList,
                                                  DnDConstants.ACTION_COPY,
                                                  new TextArtDragGestureListener());

    // These listeners go on the shared default DragSource, so they see drags started from any
    // component. Each one ignores events unless DragAndDropLock says the drag started from
    // textArtList.
    dragSource.addDragSourceListener(new TextArtDragSourceListener());
    dragSource.addDragSourceMotionListener(new TextArtDragSourceMotionListener());

  }


  /**
   * Get all of the pre-defined Text Art shipped with the application and
   * make them available for use.
   *
   * @return - ArrayList of File names to the preset Text Art definitions
   */
  protected ArrayList<File> getPreDefinedTextArt() {
    ArrayList<File> retList = new ArrayList<File>();

    // If the resource values are relative paths, the directory resolves against the process
    // working directory.
    String textArtPath = Res.get("ComponentsDir") + File.separator + Res.get("TextArtDir") + File.separator;
    File textArtDir = new File(textArtPath);

    // A missing directory yields an empty list, and the gallery shows no entries.
    if (textArtDir.exists()) {
      // File.listFiles guarantees no order, so the gallery order is whatever the file system
      // returns.
      File[] files = textArtDir.listFiles();
      for (int i = 0; i < files.length; i++) {
        // Look for PROPERTY files.... these embodies a text art "shape"
        if (files[i].getName().toLowerCase().endsWith(".properties")) {
          retList.add(files[i]);
        }
      }
    }
    return retList;
  }

  /**
   * Given a single text art file (PROPERTIES file describing the text art shape)
   * create the corresponding ICON.
   * @return ImageIcon
   */
  protected ImageIcon createTextArtIcon(File textArtFile) throws Exception {
    // The thumbnail is expected beside the properties file with the same base name and a .png
    // extension, for example wave.properties next to wave.png.
    String fileName = FileUtils.getFileNameExtensionRemoved(textArtFile.getName());
    fileName = fileName + ".png";
    File thumbFile = new File(textArtFile.getParentFile(), fileName);

    return ImageToolKit.getThumbnail(thumbFile.getAbsolutePath(),
                                          TextArtListCellRenderer.THUMBNAIL_WIDTH,
                                          TextArtListCellRenderer.THUMBNAIL_HEIGHT, false);
  }

  /**
   * Create the scrollpane that holds the list of text artwork
   *
   * @param list - JList to place in this panel
   *
   */
  protected JComponent createListPane(JList list) {
    JComponent container = null;

    list.setCellRenderer(new TextArtListCellRenderer());
    // The renderer component itself serves as the prototype. JList then takes one fixed cell size
    // from its preferred size, 128x80, instead of measuring every thumbnail.
    list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(list, null, 0, false, false));

    ArrowScrollPane listScroller = new ArrowScrollPane(list, SwingConstants.VERTICAL);
    listScroller.setOpaque(false);

    container = listScroller;

    return container;
  }

  /**
   * Get all the predefined text art files, create their thumbnail
   * and place it in the gallery list.
   */
  protected void showTextArt() {
    // Files and thumbnails are read only on the first call. Later calls reuse the cache, so art
    // added to the directory afterwards does not appear.
    if (textArtThumbs == null) {

      textArtThumbs = new ArrayList<ImageIcon>();

      // Get the proper file handles to the text art property file
      ArrayList<File> allTextArtFiles = getPreDefinedTextArt();
      textArtFiles = new ArrayList<File>();

      // Now make the thumbs. Only files with a thumbnail are kept, so list rows and files stay
      // in the same order.
      for (File textArtFile : allTextArtFiles) {
        // A failure is reported per file so one bad thumbnail does not stop the rest.
        try {
          ImageIcon textArtIcon = createTextArtIcon(textArtFile);
          if (textArtIcon != null) {
            textArtThumbs.add(textArtIcon);
            textArtFiles.add(textArtFile);
          }
        } catch (Exception e) {ErrorHandler.handleError(e);}
      }
    }

    // Rows are appended without clearing, so each call must follow clearTextArt (the CLOSED event)
    // or every entry appears twice.
    for (ImageIcon ti: textArtThumbs) {
      listModel.addElement(ti);
    }
  }

  /**
   * Remove all the shape elements from the Gallery listbox
   */
  protected void clearTextArt() {
    ((DefaultListModel)textArtList.getModel()).clear();
  }

  /**
   * A Project event listener for the Text Art Gallery
   *
   */
  public class TextArtProjectListener implements ProjectListener {
    private TextArtGallery gallery;

    protected TextArtProjectListener() {
      gallery = TextArtGallery.this;
    }

    @Override
    public void projectAction(ProjectEvent e) {
      // OPENED and NEW both fill the list, CLOSED empties it, and every other event is ignored.
      switch (e.getEvent()) {

        case OPENED:
          gallery.showTextArt();
          break;

        case NEW:
          gallery.showTextArt();
          break;

        case CLOSED:
          gallery.clearTextArt();
          break;

        default:
          break;
      }
    }
  }



  /**
   * The actual cell renderer for the text art thumbnails
   *
   */
  public class TextArtListCellRenderer extends DefaultListCellRenderer {
    /**
     * These are compile-time constants, which is what lets an inner class declare them static.
     * createTextArtIcon scales thumbnails to this same size.
     */
    public static final int THUMBNAIL_HEIGHT = 80;
    public static final int THUMBNAIL_WIDTH = 128;

    private final Border unselectedBorder                  = BorderFactory.createEmptyBorder( 3, 3, 5, 3);
    /**
     * The insets come to 3,3,5,3: 0 + 3 on top, 2 + 3 at the bottom, and 3 at each side. That
     * matches unselectedBorder, so selecting a cell does not shift its icon.
     */
    private final Border selectedBorder                    = new CompoundBorder(BorderFactory.createEmptyBorder(0,0,2,0), BorderFactory.createLineBorder(Color.WHITE,3));

    private Dimension thumbnailSize;

    public TextArtListCellRenderer() {
      thumbnailSize = new Dimension(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

      setHorizontalAlignment(SwingConstants.CENTER);

    }

    public Component getListCellRendererComponent(
                  JList list, Object value, int index,
                  boolean isSelected, boolean cellHasFocus) {

      // A null or non-icon value, such as the prototype passed in createListPane, leaves the icon
      // and tooltip from the previous call in place.
      if (value != null) {
        if (value instanceof ImageIcon) {
          ImageIcon shapeIcon = (ImageIcon)value;
          setIcon(shapeIcon);

          setToolTipText(Res.get("TT_textArtGallery"));
        }
      }

      setBorder((isSelected) ? selectedBorder : unselectedBorder);

      return this;
    }

    /**
     * Cells are transparent so the gallery background shows through. All sizes are fixed at
     * 128x80, so the border draws inside that area.
     */
    public boolean isOpaque()     {return false;}
    public Dimension getMaximumSize() {return getPreferredSize();}
    public Dimension getMinimumSize()   {return getPreferredSize();}
    public Dimension getPreferredSize() {return thumbnailSize; }
  }


  /**
   *
   * Listen for mouse actions on the text art image objects.
   *
   *
   */
  public class TextArtListMouseAdapter extends MouseAdapter {
    protected TextArtListMouseAdapter() {
    }

    public void mouseClicked(final MouseEvent e) {

      if (e.getClickCount() == 2) {

        // Add the clicked text art in a worker thread.
        new SwingWorkerVariant(app.getFrame()) {
         protected final void doNonUILogic() throws RuntimeException {

           Point p = e.getPoint();

           // locationToIndex returns the closest row, so a double-click below the last cell picks
           // the last item. The row index is used directly on textArtFiles, so list rows and files
           // must stay in the same order.
           int index = textArtList.locationToIndex(p);
           if (index < 0) {
             return;
           }
           File ho = textArtFiles.get(index);

           AddTextArtAction action = (AddTextArtAction)
                       ActionFactory.getAction(AddTextArtAction.class);
           action.addTextArtObject(ho, null);

         }

         protected final void doUIUpdateLogic() throws RuntimeException {

         }
        }.start();
      }
    }
  }



  /**
   *
   *         Now handle drag-and-drop actions
   *
   */
  public class TextArtDragGestureListener implements DragGestureListener {
    private TextArtGallery gallery;

    protected TextArtDragGestureListener() {
      gallery = TextArtGallery.this;
    }

    /**
     * A drag gesture has been initiated.
     */
    public void dragGestureRecognized(DragGestureEvent e) {

      // This relies on the current selection, not on the row under the drag origin.
      int selectedIndex = gallery.textArtList.getSelectedIndex();
      if (selectedIndex < 0) {
        return;
      }
      File ho = gallery.textArtFiles.get(selectedIndex);

      if (ho == null) {
        return;
      }

      // If drag-and-drop is already in progress, then bail out.
      if (DragAndDropLock.isLocked()) {
        DragAndDropLock.setDragAndDropStarted(false);
        return;
      }

      // Lock the drag-and-drop
      DragAndDropLock.setLocked(true);
      // The lock and start marker are set before startDrag, so the shared DragSource listeners
      // recognize this drag as soon as events arrive. The lock is released in dragDropEnd only
      // after a successful drop.
      DragAndDropLock.setDragAndDropStarted(gallery.textArtList);

      e.startDrag(Cursor.getDefaultCursor(), new TextArtTransferable(ho));

      // Setup the drag image for this drag-N-drop.
      GhostGlassPane ggp = new GhostGlassPane();
      // This assumes the list sits in a JFrame. A fresh glass pane replaces the frame's current
      // one on every drag.
      JFrame frame = (JFrame) SwingUtilities.windowForComponent(gallery.textArtList);
      frame.setGlassPane(ggp);
      ggp.setVisible(true);

      // Record the point were the image was grabbed
      // from, so we can move the image back to that
      // position after the user releases the mouse.
      gallery.dragStartPoint = (Point) e.getDragOrigin().clone();

      // The origin is in list coordinates and is converted through screen coordinates into glass
      // pane coordinates. For example, origin (10,20), list at screen (300,150) and glass pane at
      // screen (280,100) give (30,70).
      Point glassPt = (Point)gallery.dragStartPoint.clone();

      SwingUtilities.convertPointToScreen(glassPt, gallery.textArtList);
      SwingUtilities.convertPointFromScreen(glassPt, ggp);

      gallery.dragStartPoint = glassPt;

      ggp.setPoint(gallery.dragStartPoint);

      // Recreate the shape so we can make it into
      // a drag image.
      BufferedImage texturedShape = null;
      // The cast holds only while thumbnails are built as BufferedImage.
      ImageIcon ti = (ImageIcon)gallery.textArtList.getSelectedValue();
      if (ti != null) {
        // Just grab the icon image for the ghost image.
        texturedShape = (BufferedImage)ti.getImage();
      }

      if (texturedShape == null) {
        return;
      }

      // Set the image that the ghost glass pane
      // will repaint.
      ggp.setImage(texturedShape, texturedShape.getWidth());
      ggp.setVisible(true);
      ggp.repaint();
    }
  }


  /**
   * A class for transporting text art objects
   *
   */
  public class TextArtTransferable implements Transferable {
    private File file;

    TextArtTransferable(File f) {
      file = f;
    }

    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] { CanvasObjectFlavors.textArtFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor df) {
      // equals is used rather than ==, so an equivalent flavor instance is accepted too.
      if (CanvasObjectFlavors.textArtFlavor.equals(df)) {
        return true;
      }

      return false;
    }

    public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException {
      if (isDataFlavorSupported(df) == false) {
        throw new UnsupportedFlavorException(df);
      }

      return file;
    }
  }


  /**
   * Finishes a drag started from the text art list: animates the image
   * back on a failed drop and hides the ghost image otherwise.
   */
  public class TextArtDragSourceListener implements DragSourceListener {
    private TextArtGallery gallery;

    protected TextArtDragSourceListener() {
      gallery = TextArtGallery.this;
    }

    public void dragEnter(DragSourceDragEvent e) {}
    public void dragExit(DragSourceEvent e) {}
    public void dragOver(DragSourceDragEvent e) {}
    public void dropActionChanged(DragSourceDragEvent e) {}

    public void dragDropEnd(DragSourceDropEvent e) {
      // The listener is on the shared DragSource, so drops that did not start here are ignored.
      if (DragAndDropLock.isDragAndDropStarted(gallery.textArtList) == false) {
        return;
      }

      // The marker is cleared first so that motion events arriving after the drop are ignored.
      DragAndDropLock.setDragAndDropStarted(null);

      JRootPane mainPanel = SwingUtilities.getRootPane(gallery.textArtList);
      GhostGlassPane ggp = (GhostGlassPane) mainPanel.getGlassPane();

      // Get the location from the drag event,
      // and compute that in terms on the
      // glass pane.
      Point glassPt = (Point) e.getLocation().clone();
      // The drop location is in screen coordinates and must be mapped onto the glass pane.
      SwingUtilities.convertPointFromScreen(glassPt, ggp);

      // If the drop was unsuccessful,
      // animate the shape back to its
      // starting location.
      if (e.getDropSuccess() == false) {
        // The timer fires every 16 ms, roughly 60 frames per second, moving the image from the
        // drop point back to dragStartPoint. This path returns without hiding the pane or
        // releasing the lock.
        Timer timer = new Timer(16,
                      new TravelBackToOrigin(ggp,
                        glassPt,
                        gallery.dragStartPoint));
        timer.start();
        return;
      }

      // Set the next location of the drag image.
      ggp.setPoint(glassPt);
      // Make the ghost image last moment rendering everytime user
      // releases the mouse.
      Rectangle rect = ggp.getRepaintRect();
      // The image is drawn once at the drop point before it is hidden.
      ggp.repaint(rect);

      ggp.setImage(null);
      ggp.setVisible(false);

      DragAndDropLock.setLocked(false);
    }
  }


  /**
   * Moves the ghost image along with the mouse while dragging
   * from the text art list.
   */
  public class TextArtDragSourceMotionListener implements DragSourceMotionListener {
    private TextArtGallery gallery;

    protected TextArtDragSourceMotionListener() {
      gallery = TextArtGallery.this;
    }

    public void dragMouseMoved(DragSourceDragEvent e) {
      if (DragAndDropLock.isDragAndDropStarted(gallery.textArtList) == false) {
        return;
      }

      JRootPane mainPanel = SwingUtilities.getRootPane(gallery.textArtList);
      GhostGlassPane ggp = (GhostGlassPane) mainPanel.getGlassPane();

      // Set the location of the drag image
      Point glassPt = (Point) e.getLocation().clone();
      // The event location is in screen coordinates. Only the image's area is repainted.
      SwingUtilities.convertPointFromScreen(glassPt, ggp);
      ggp.setPoint(glassPt);

      // Repaint the glass pane
      // Only repaint the minimum area
      // to draw the shape.
      Rectangle rect = ggp.getRepaintRect();
      ggp.repaint(rect);
    }
  }
}
