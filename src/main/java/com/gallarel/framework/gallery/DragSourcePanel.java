package com.gallarel.framework.gallery;

import com.gallarel.dnd.DragState;
import com.gallarel.dnd.GlassPane;
import com.gallarel.renderer.PhotoListCellRenderer;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.ThumbnailEntry;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The thumbnails of a folder's images, which can be dragged onto the page (and double-clicked
 * to add them). A ThumbnailLoader fills the list: first the entries of the files that pass the
 * filter, then their thumbnails one by one. While the list is empty a message says so.
 */
public class DragSourcePanel extends JList {

    static Logger LOG = Logger.getLogger(DragSourcePanel.class);

    String folderName;
    ThumbnailListModel model;
    ExtensionFilter filter;
    ThumbnailLoader loader;
    /** Where the current drag started, in glass pane coordinates. */
    Point dragOrigin;

    private final JLabel messageLabel = new JLabel();
    private Dimension cellSize = new Dimension(128, 128);

    public DragSourcePanel(BaseWindow gallery) {
        this(gallery, true, true, true);
    }

    /**
     * @param gallery the gallery the list belongs to, or null (not kept)
     * @param enableDrag whether thumbnails can be dragged out of the list
     * @param enableDoubleClick whether a double click adds the thumbnail's image
     * @param selectable whether rows can be selected
     */
    public DragSourcePanel(BaseWindow gallery, boolean enableDrag, boolean enableDoubleClick,
            boolean selectable) {
        model = new ThumbnailListModel(this);
        setModel(model);
        // Entries show as their thumbnail over their file name.
        PhotoListCellRenderer renderer = new PhotoListCellRenderer();
        renderer.setSelectable(selectable);
        setCellRenderer(renderer);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (!selectable)
            setSelectionModel(new javax.swing.DefaultListSelectionModel() {
                public void setSelectionInterval(int a, int b) {
                }
            });
        if (enableDrag) {
            DragSource dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, new DragStarter());
            dragSource.addDragSourceListener(new DragDropListener(this));
            dragSource.addDragSourceMotionListener(new GlassPaneMotionListener(this));
        }
        if (enableDoubleClick)
            addMouseListener(new DoubleClickAdapter(this));
        messageLabel.setVisible(false);
        add(messageLabel);
    }

    public void setFilter(ExtensionFilter filter) {
        this.filter = filter;
    }

    /** The size the thumbnails are made at. */
    public void setCellSize(Dimension size) {
        cellSize = size;
    }

    /** The message shown while the list is empty. */
    public void setMessage(String message) {
        messageLabel.setText(message);
        messageLabel.setSize(messageLabel.getPreferredSize());
    }

    /** Shows the images of a folder (of a file's folder), stopping a load still running. */
    public void loadFolder(String path) {
        if (loader != null)
            loader.cancel();
        loader = new ThumbnailLoader(this, path);
        loader.start();
    }

    /** The image scaled to the cell size, or null when it cannot be read. */
    public ImageIcon loadThumbnail(String path) {
        try {
            BufferedImage image = ImageLoader.loadScaled(path, cellSize.width - 4, cellSize.height - 4);
            return image != null ? new ImageIcon(image) : null;
        } catch (Exception e) {
            ErrorReporter.log(e);
            return null;
        }
    }

    public void paintComponent(Graphics g) {
        boolean empty = model.getSize() == 0 && messageLabel.getText().length() > 0;
        messageLabel.setVisible(empty);
        if (empty)
            messageLabel.setLocation((getWidth() - messageLabel.getWidth()) / 2, 5);
        super.paintComponent(g);
    }

    /** Starts dragging the selected thumbnail's file, its image following the pointer. */
    final class DragStarter implements DragGestureListener {

        public final void dragGestureRecognized(DragGestureEvent ev) {
            Object value = getSelectedValue();
            if (!(value instanceof ThumbnailEntry) || ((ThumbnailEntry) value).isBroken())
                return;
            ThumbnailEntry entry = (ThumbnailEntry) value;
            DragState.setDragging(true);
            DragState.setDragData(DragSourcePanel.this);
            // The photo gallery's entries go on the page as photos, the others as embellishments.
            DataFlavor flavor = DragSourcePanel.this instanceof ViewerPanel ? DataFlavor.javaFileListFlavor
                    : CanvasObjectFlavors.embellishmentFlavor;
            ev.startDrag(Cursor.getDefaultCursor(), new FileTransferable(flavor, new File(entry.getPath())));
            GlassPane glass = new GlassPane();
            ((JFrame) SwingUtilities.windowForComponent(DragSourcePanel.this)).setGlassPane(glass);
            Point p = (Point) ev.getDragOrigin().clone();
            SwingUtilities.convertPointToScreen(p, DragSourcePanel.this);
            SwingUtilities.convertPointFromScreen(p, glass);
            dragOrigin = p;
            glass.setDragLocation(p);
            if (entry.getIcon() != null) {
                BufferedImage image = (BufferedImage) entry.getIcon().getImage();
                glass.setDragImage(image, image.getWidth());
            }
            glass.setVisible(true);
            glass.repaint();
        }
    }
}
