package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ProjTreeInterface;
import com.gallarel.model.Category;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.util.ArrowImage;
import com.gallarel.util.ErrorHandler;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * <p>
 * Title: ProjTree
 * </p>
 * <p>
 * Description: a custom JTree that renders the Project. Supports drag n drop.
 * </p>
 */

public class ProjTree extends JTree implements ProjTreeInterface, Autoscroll, DragGestureListener,
        DragSourceListener {
    @SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(ProjTree.class);

    /**
     * <code>ProjTreeCellRenderer</code> renders the tree; in this case, an
     * ImageIcon along with the name of the component.
     */
    @SuppressWarnings("serial")
	final class ProjTreeCellRenderer extends DefaultTreeCellRenderer {
        private ImageIcon sectionIcon;

        private ImageIcon disabledSectionIcon;

        private ImageIcon sectionLockedIcon;

        private ImageIcon sectionOverlayIcon;

        private ImageIcon sectionOverlayLockedIcon;

        private ImageIcon projectIcon;

        private ImageIcon projectLockedIcon;

        private ImageIcon projectFlagIcon;

        private ImageIcon projectOverlayIcon;

        private ImageIcon projectOverlayLockedIcon;

        private ImageIcon projectOverlayFlagIcon;

        @InjectedResource(key = "TreeDialog.ProjTree.CellTextColor")
        private Color textColor;

        private ProjTree projTree = ProjTree.this;

        /**
         * Constructs a ProjTreeCellRenderer.
         */
        public ProjTreeCellRenderer() {
            // Injection must run before setTextNonSelectionColor below, because textColor is only
            // filled in by it.
            ResourceInjector.get().inject((Object) this);

            // load normal and read only section icons
            sectionIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/section.png"));
            // The gray icon is made from sectionIcon, so sectionIcon must be loaded first.
            disabledSectionIcon = new ImageIcon(GrayFilter
                    .createDisabledImage(sectionIcon.getImage()));
            sectionLockedIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/sectionlocked.png"));
            sectionOverlayIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/sectionoverlay.png"));
            sectionOverlayLockedIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/sectionovlylock.png"));

            // load normal and read only project icons
            projectIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/project.png"));
            projectLockedIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/projectlock.png"));
            projectFlagIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/projectflag.png"));
            projectOverlayIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/projectovly.png"));
            projectOverlayLockedIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/projectovlylock.png"));
            projectOverlayFlagIcon = new ImageIcon(ProjTree.class
                    .getResource("/images/projectovlyflag.png"));

            // A fully transparent background lets the tree's own background show through. The tree
            // is set non-opaque.
            setBackgroundNonSelectionColor(new Color(255, 255, 255, 0));
            setTextNonSelectionColor(textColor);
        }

        /**
         * Updates the icon and text when the node changes.
         */
        @Override
        public final Component getTreeCellRendererComponent(JTree tree,
        		Object value, boolean sel, boolean expanded, boolean leaf,
        		int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                    row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            ProjTreeNode ptNode = null;

            if (node.getUserObject() instanceof ProjTreeNode) {
                ptNode = (ProjTreeNode) node.getUserObject();
            } else {
                ErrorHandler.logMessage(node.getUserObject().toString());
            }

            ProjectComponent pc = ptNode.getNodeComponent();

            // Leaves that cannot have children take the first branch. Containers take the second,
            // even when they are empty.
            if (leaf && !node.getAllowsChildren()) {
                if (ptNode != null && ptNode.isEnabled()) {
                    if (ProjTree.parentsEnabled(node)) {
                        if (pc.isLocked()) {
                            setIcon(null);
                        } else {
                            if (pc.isFlagged()) {
                                setIcon(null);
                            } else {
                                setIcon(null);
                            }
                        }
                    } else {
                        if (pc.isLocked()) {
                            setIcon(null);
                        } else {
                            if (pc.isFlagged()) {
                                setIcon(null);
                            } else {
                                setIcon(null);
                            }
                        }
                    }
                } else {
                    setIcon(null);
                }
            } else {
                // For the project root, the overlay flag picks the icon set. Within each set,
                // locked wins over flagged.
                if (node.equals(projTree.rootNode)) {
                    if (node.isLeaf()) {
                        // this root has no subcomponents
                        setIcon(null);
                    } else {
                        if (pc.hasOverlay()) {

                            if (pc.isLocked()) {
                                setIcon(projectOverlayLockedIcon);
                            } else {
                                if (pc.isFlagged()) {
                                    setIcon(projectOverlayFlagIcon);
                                } else {
                                    setIcon(projectOverlayIcon);
                                }
                            }
                        } else {
                            if (pc.isLocked()) {
                                setIcon(projectLockedIcon);
                            } else {
                                if (pc.isFlagged()) {
                                    setIcon(projectFlagIcon);
                                } else {
                                    setIcon(projectIcon);
                                }
                            }
                        }
                    }
                } else {
                    // A container counts as disabled when its own flag is off or any ancestor is
                    // disabled.
                    if (ptNode == null || !ptNode.isEnabled()
                            || !ProjTree.parentsEnabled(node)) {
                        if (pc.hasOverlay()) {
                            if (pc.isLocked()) {
                                setIcon(null);
                            } else {
                                if (pc.isFlagged()) {
                                    setIcon(null);
                                } else {
                                    setIcon(null);
                                }
                            }
                        } else {
                            if (pc.isLocked()) {
                                setIcon(null);
                            } else {
                                if (pc.isFlagged()) {
                                    setIcon(null);
                                } else {
                                    // Setting disabled icon for
                                    // section
                                    setIcon(disabledSectionIcon);
                                }
                            }
                        }
                    } else {
                        if (pc.hasOverlay()) {
                            if (pc.isLocked()) {
                                setIcon(sectionOverlayLockedIcon);
                            } else {
                                if (pc.isFlagged()) {
                                    setIcon(null);
                                } else {
                                    setIcon(sectionOverlayIcon);
                                }
                            }
                        } else {
                            if (pc.isLocked()) {
                                setIcon(sectionLockedIcon);
                            } else {
                                if (pc.isFlagged()) {
                                    setIcon(null);
                                } else {
                                    setIcon(sectionIcon);
                                }
                            }
                        }
                    }
                }
            }

            return this;
        }
    }

    /**
     * <code>ProjTreeModelListener</code> implements a TreeModelListener which
     * is notified when the model is modified. In this case the listener marks
     * the project as dirty.
     */
    final class ProjTreeModelListener implements TreeModelListener {
        private ProjTree projTree = ProjTree.this;

        /**
         * Constructs a ProjTreeModelListener.
         */
        ProjTreeModelListener() {
        }

        /**
         * Edits to existing nodes mark the project dirty here. Moves mark it dirty when a drag
         * ends.
         */
        @Override
        public final void treeNodesChanged(TreeModelEvent e) {
            Builder.mainDialog.setProjectDirty();
        }

        @Override
        public final void treeNodesInserted(TreeModelEvent e) {
            // Only the first inserted child is selected. The event's path is the parent, so the
            // child's path is that path plus the child found at the first index.
            if (projTree.selectNewNodes) {
                int ixNode = e.getChildIndices()[0];
                TreePath treePath = e.getTreePath();
                projTree.setSelectionPath(treePath.pathByAddingChild(projTree
                        .getModel().getChild(treePath.getLastPathComponent(),
                                ixNode)));
            }
        }

        @Override
        public final void treeNodesRemoved(TreeModelEvent e) {
        }

        @Override
        public final void treeStructureChanged(TreeModelEvent e) {
        }
    }

    /**
     * <code>ProjTreeDropListener</code> handles drag n drop events.
     */
    final class ProjTreeDropListener implements DropTargetListener {
        private TreePath dropPath = null;

        private Rectangle2D dropLine = new Rectangle2D.Float();

        private Rectangle2D dirtyRect = new Rectangle2D.Float();

        private Color lineColor;

        private Point lastPoint = new Point();

        private int horizontalMove = 0;

        private BufferedImage forwardArrow;

        private BufferedImage backArrow;

        private int dropLevel = 0; // 0 is peer node, 1 is child, -1 is to parent

        private ProjTree projTree = ProjTree.this;

        /**
         * Constructs a ProjTreeDropListener.
         */
        public ProjTreeDropListener() {
            forwardArrow = new ArrowImage(15, 15, ArrowImage.RIGHT);
            backArrow = new ArrowImage(15, 15, ArrowImage.LEFT);
            lineColor = Color.RED;
        }

        /**
         * Handles drop events.
         */
        @Override
        public final void drop(DropTargetDropEvent event) {
            // Clearing the image stops dragOver from drawing once the drop has begun.
            projTree.dragImage = null;
            boolean dropAllowed = isDropAllowed(event);

            if (!dropAllowed) {
                event.rejectDrop();
                return;
            }
            // The drop is accepted before the data is read. Any failure while reading is then
            // reported through dropComplete(false).
            event.acceptDrop(event.getDropAction());

            Transferable transferable = event.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();

            for (int i = 0; i < flavors.length; i++) {
                DataFlavor flavor = flavors[i];

                // Only the first matching flavor is handled, because of the break below.
                if (flavor.isMimeTypeEqual(ProjTreeNode.PROJNODE_FLAVOR)) {
                    try {
                        ProjTreeNode projTreeNode = (ProjTreeNode) transferable
                                .getTransferData(flavor);
                        Point location = event.getLocation();
                        TreePath path = projTree.getClosestPathForLocation(
                                location.x, location.y);

                        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
                                .getLastPathComponent();
                        DefaultMutableTreeNode dragNode = (DefaultMutableTreeNode) projTree.dragPath
                                .getLastPathComponent();

                        // The node is moved only when the dropped node is the one this tree
                        // started dragging. Other matching data is accepted but leaves the tree
                        // unchanged.
                        if (projTreeNode == dragNode.getUserObject()) {
                            boolean expand = projTree.isExpanded(path);
                            projTree.insertProjectTreeNode(treeNode, dragNode,
                                    expand, dropLevel);
                        }
                    } catch (UnsupportedFlavorException e) {
                        ErrorHandler.handleError(e.toString());
                        event.dropComplete(false);
                        return;
                    } catch (IOException io) {
                        ErrorHandler.handleError(io.toString());
                        event.dropComplete(false);
                        return;
                    }
                    break;
                }
            }
            event.dropComplete(true);
            return;
        }

        /**
         * Causes the dragged image to scroll with the drag.
         */
        @Override
        public final void dragOver(DropTargetDragEvent e) {
            Point nextPoint = e.getLocation();

            // dragOver keeps firing while the cursor is still. Returning early here saves repaints
            // and leaves horizontalMove unchanged.
            if (nextPoint.equals(lastPoint)) {
                return;
            }

            if (projTree.dragImage == null) {
                return;
            }

            // horizontalMove adds up sideways motion and starts again whenever the direction
            // flips. Example: moves of +8, +7 and +9 give 24, which is past 20 and means a child
            // drop. A following -3 resets it to -3.
            int xMoved = nextPoint.x - lastPoint.x;

            // Are we moving in the opposite direction? (Could have gone
            // slower than previous drag)
            if ((horizontalMove > 0 && xMoved < 0)
                    || (horizontalMove < 0 && xMoved > 0)) {
                horizontalMove = 0;
            }
            horizontalMove += xMoved;

            lastPoint.setLocation(nextPoint);

            // Everything is drawn straight onto the tree's graphics, outside normal painting. Any
            // repaint wipes it. For that reason the area painted last time is repainted
            // immediately before anything new is drawn.
            Graphics2D g2 = (Graphics2D) projTree.getGraphics();

            if (projTree.dragImageSupported) {
                projTree.paintImmediately(dropLine.getBounds());
            } else {
                // When the platform cannot show a drag image, this code draws it. The old area is
                // erased first, then the image is moved to keep the same grab offset under the
                // cursor.
                projTree.paintImmediately(dirtyRect.getBounds());
                dirtyRect.setRect(nextPoint.x - projTree.dragOffset.x,
                        nextPoint.y - projTree.dragOffset.y,
                        projTree.dragImage.getWidth(), projTree.dragImage
                                .getHeight());
                g2.drawImage(projTree.dragImage, AffineTransform
                        .getTranslateInstance(dirtyRect.getX(), dirtyRect
                                .getY()), null);
            }

            TreePath path = projTree.getClosestPathForLocation(nextPoint.x,
                    nextPoint.y);
            // Pointing at a different row clears the sideways total. The level gesture therefore
            // has to be made again over each new row.
            if (path != dropPath) {
                horizontalMove = 0;
                dropPath = path;
            }

            Rectangle r = projTree.getPathBounds(path);
            // The drop line is a 2-pixel bar across the full tree width, along the bottom edge of
            // the hovered row.
            dropLine.setRect(0, r.y + (int) r.getHeight(), projTree.getWidth(),
                    2);
            g2.setColor(lineColor);
            g2.fill(dropLine);

            // The 20-pixel dead zone keeps small sideways wobble from changing the drop level.
            // Only the arrow images show which level is chosen.
            if (horizontalMove > 20) {
                g2.drawImage(forwardArrow, AffineTransform
                        .getTranslateInstance(nextPoint.x
                                - projTree.dragOffset.x, nextPoint.y
                                - projTree.dragOffset.y), null);
                dropLevel = 1;
            } else if (horizontalMove < -20) {
                g2.drawImage(backArrow, AffineTransform.getTranslateInstance(
                        nextPoint.x - projTree.dragOffset.x, nextPoint.y
                                - projTree.dragOffset.y), null);
                dropLevel = -1;
            } else {
                dropLevel = 0;
            }
            g2.dispose();
            // The drop line is added to the area to erase, so the next move or a drag exit clears
            // the line as well as the image.
            dirtyRect = dirtyRect.createUnion(dropLine);
            // The line is still drawn over the dragged row itself, but a drop there is refused.
            if (path.equals(projTree.dragPath)) {
                e.rejectDrag();
                return;
            }

            e.acceptDrag(e.getDropAction());
        }

        /**
         * Indicates whether the drag can continue over the tree.
         */
        @Override
        public final void dragEnter(DropTargetDragEvent e) {
            boolean dropAllowed = isDropAllowed(e);

            if (!dropAllowed) {
                e.rejectDrag();
                return;
            }

            e.acceptDrag(e.getDropAction());
        }

        /**
         * Repaints the area of the drag image when the drag leaves the tree.
         */
        @Override
        public final void dragExit(DropTargetEvent e) {
            // With native drag images only the drop line was drawn by hand, so only it is erased.
            if (!projTree.dragImageSupported) {
                projTree.repaint(dirtyRect.getBounds());
            } else {
                projTree.repaint(dropLine.getBounds());
            }
        }

        /**
         * Affects the cursor when the a drop is possible.
         */
        @Override
        public final void dropActionChanged(DropTargetDragEvent e) {
            boolean dropAllowed = isDropAllowed(e);

            if (!dropAllowed) {
                e.rejectDrag();
                return;
            }

            e.acceptDrag(e.getDropAction());
        }

        /**
         * Determines whether the drop is allowed. Called by other methods.
         */
        private boolean isDropAllowed(DropTargetDragEvent e) {
            if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
                return false;
            }

            if (e.isDataFlavorSupported(ProjTreeNode.PROJNODE_FLAVOR) == false) {
                return false;
            }

            Point location = e.getLocation();
            TreePath path = projTree.getClosestPathForLocation(location.x,
                    location.y);

            if (path.equals(projTree.dragPath)) {
                return false;
            }

            return true;
        }

        /**
         * Determines whether the drop is allowed at the drop location. Pages
         * cannot be dropped on the root or at the level of the root's children.
         */
        private boolean isDropAllowed(DropTargetDropEvent e) {
            if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
                return false;
            }

            if (e.isDataFlavorSupported(ProjTreeNode.PROJNODE_FLAVOR) == false) {
                return false;
            }

            Point location = e.getLocation();
            TreePath path = projTree.getClosestPathForLocation(location.x,
                    location.y);

            if (path.equals(projTree.dragPath)) {
                return false;
            }

            ProjectComponent dragComponent = projTree.getPathProjectComponent(projTree.dragPath);
            boolean expanded = projTree.isExpanded(path);

            if (dragComponent instanceof Page) {
                DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode) path
                        .getLastPathComponent();
                // && binds tighter than ||. A page is refused on the root itself. It is also
                // refused on a child of the root, unless the drop goes into that child: collapsed
                // with level 1, or expanded with level 0 or 1. dropLevel is the value left by the
                // last dragOver.
                if (dropNode == projTree.rootNode
                        || dropNode.getParent() == projTree.rootNode
                        && (!expanded && dropLevel <= 0 || expanded && dropLevel < 0)) {
                    return false;
                }
            }

            return true;
        }
    }

    private DefaultMutableTreeNode rootNode;

    private DefaultTreeModel treeModel;

    private TreePath dragPath;

    private BufferedImage dragImage;

    private Point dragOffset = new Point();

    private boolean selectNewNodes = false;

    private boolean dragImageSupported = true;

    /**
     * Constructs a ProjTree with drag n drop enabled.
     */
    public ProjTree() {
        this(true);
    }

    /**
     * Constructs a ProjTree with drag n drop enabled depending on the parameter..
     * 
     * @param dndEnabled true to set drag n drop, false otherwise
     */
    public ProjTree(boolean dndEnabled) {
        Project project = new Project();
        ProjTreeNode root = new ProjTreeNode(project);
        rootNode = new DefaultMutableTreeNode(root);

        // Initialize model and other stuffs.
        treeModel = new DefaultTreeModel(rootNode);
        setOpaque(false);
        treeModel.addTreeModelListener(new ProjTreeModelListener());
        setModel(treeModel);
        getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        setCellRenderer(new ProjTreeCellRenderer());
        // A row height of 0 lets the renderer set each row's height.
        setRowHeight(0);
        setRequestFocusEnabled(false);
        // This is read once when the tree is built. It decides whether the drop listener draws the
        // drag image itself.
        dragImageSupported = myIsDragImageSupported();

        if (dndEnabled) {
            DragSource dragSource = DragSource.getDefaultDragSource();
            dragSource.createDefaultDragGestureRecognizer(this,
                    DnDConstants.ACTION_COPY_OR_MOVE, this);
            new DropTarget(this, new ProjTreeDropListener());
        }
        setShowsRootHandles(true);
        // Three clicks are needed to expand or collapse, so a double click is free to open the
        // properties dialog in mouseClicked.
        setToggleClickCount(3);
    }

    /**
     * Begins the drag operation,
     * 
     * @param event the drag event
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        Point p = event.getDragOrigin();
        TreePath path = getPathForLocation(p.x, p.y);

        if (path == null) {
            return;
        }

        boolean isRootVisible = isRootVisible();
        // Row 0 is the root only when the root is shown. The root can never be dragged.
        boolean isDraggingRoot = getRowForPath(path) == 0 && isRootVisible;

        if (isDraggingRoot) {
            return;
        }

        ProjectComponent pc = getPathProjectComponent(path);

        // Don't allow operation on locked components.
        if (pc.isLocked()) {
            return;
        }

        Object o = path.getLastPathComponent();
        Rectangle b = getPathBounds(path);

        // dragOffset is the grab point inside the cell. Both the startDrag offset and the
        // hand-drawn image use it to keep the image in line with the cursor.
        dragOffset.setLocation(p.x - b.x, p.y - b.y);

        // The cell is drawn unselected and without focus, so the drag image does not show the
        // selection highlight.
        JLabel c = (JLabel) getCellRenderer().getTreeCellRendererComponent(
                this, o, false, isExpanded(path),
                getModel().isLeaf(o), 0, false);
        c.setSize((int) b.getWidth(), (int) b.getHeight());

        dragImage = new BufferedImage((int) b.getWidth(),
                (int) b.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D g2 = dragImage.createGraphics();
        // SRC at 0.5 alpha makes the copied cell half transparent.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
        c.paint(g2);
        Icon icon = c.getIcon();
        int nodeX = 0;

        if (icon != null) {
            nodeX = icon.getIconWidth() + c.getIconTextGap();
        }
        // fade the text part of the image out to the right
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER,
                0.5f));
        g2.setPaint(new GradientPaint(nodeX, 0, SystemColor.controlShadow,
                getWidth(), 0, new Color(255, 255, 255, 0)));
        g2.fillRect(nodeX, 0, getWidth(), dragImage.getHeight());
        g2.dispose();
        // The dragged path is selected first, so getSelectedNode returns the dragged node as the
        // transfer data. The drop listener reads dragPath.
        setSelectionPath(path);
        dragPath = path;

        ProjTreeNode node = getSelectedNode();
        if (node != null) {
            event.startDrag(null, dragImage, new Point(-dragOffset.x, -dragOffset.y), node,
                    this);
        }
    }

    /**
     * Ends the drag operation. When the drag ends, the image must be redrawn so
     * it isn't left on the tree.
     * 
     * @param event the drag source drop event
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent event) {
        // dragPath is cleared only after a successful drop. The repaint runs in every case to
        // remove anything drawn by hand during the drag.
        if (event.getDropSuccess()) {
        	Builder.mainDialog.setProjectDirty();
            dragPath = null;
        }
        this.repaint();
    }

    /**
     * Must be implemented to support the DragSourceListener interface, no
     * behavior defined.
     *
     * @param dsde the drag source drag event
     */
    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    /**
     * Must be implemented to support the DragSourceListener interface, no
     * behavior defined.
     *
     * @param dsde the drag source drag event
     */
    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    /**
     * Must be implemented to support the DragSourceListener interface, no
     * behavior defined.
     * 
     * @param dsde the drag source drag event
     */
    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * Must be implemented to support the DragSourceListener interface, no
     * behavior defined.
     * 
     * @param dse the drag source event
     */
    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    /**
     * Gets the ProjectComponent at the specified tree path.
     * 
     * @param path the path of the node
     * @return the project component
     */
    public ProjectComponent getPathProjectComponent(TreePath path) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                .getLastPathComponent();
        ProjTreeNode ptNode = (ProjTreeNode) node.getUserObject();
        return ptNode.getNodeComponent();
    }

    /**
     * Sets the root of the tree. If the specified root is null the default root
     * is used.
     * 
     * @param root the node to use as the root of the tree
     */
    @Override
    public void setRoot(DefaultMutableTreeNode root) {
        // rootNode is never null. A null argument is replaced with an empty project root.
        if (root == null) {
            Project project = new Project();
            ProjTreeNode ptn = new ProjTreeNode(project);
            root = new DefaultMutableTreeNode(ptn);
        }
        rootNode = root;
        treeModel.setRoot(rootNode);
    }

    /**
     * Gets the root of this ProjTree.
     * 
     * @return the root of this ProjTree
     */
    @Override
    public DefaultMutableTreeNode getRoot() {
        return rootNode;
    }

    /**
     * Tells whether new nodes are selected when a component is created.
     * 
     * @return true if new nodes are selected when generated, false otherwise
     */
    public boolean getSelectNewNodes() {
        return selectNewNodes;
    }

    /**
     * Sets the tree to select new nodes if selectNewNodes is true.
     * 
     * @param selectNewNodes true to automatically select new nodes
     */
    @Override
    public void setSelectNewNodes(boolean selectNewNodes) {
        this.selectNewNodes = selectNewNodes;
    }

    /**
     * Provides the selected node of the Tree.
     * 
     * @return the selected node
     * @throws ClassCastException if the selected TreePath object's node is not
     *             an instance of ProjTreeNode
     */
    @Override
    public ProjTreeNode getSelectedNode() {
        ProjTreeNode node = null;
        TreePath currentSelection = getSelectionPath();

        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentSelection
                    .getLastPathComponent();
            node = (ProjTreeNode) currentNode.getUserObject();
        }

        return node;
    }

    /**
     * Provides the selected nodes of the tree; might return an array with no
     * elements.
     * 
     * @return the selected nodes
     */
    @Override
    public ProjTreeNode[] getSelectedNodes() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null) {
            return new ProjTreeNode[0];
        }
        ProjTreeNode[] nodes = new ProjTreeNode[paths.length];

        for (int i = 0; i < paths.length; i++) {
            if (paths[i] != null) {
                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) paths[i]
                        .getLastPathComponent();
                nodes[i] = (ProjTreeNode) currentNode.getUserObject();
            }
        }

        return nodes;
    }

    /**
     * Gets the TreeNode that has the specified ProjectComponent.
     * 
     * @param component the project component
     * @return the node, the node of the component's parent if the component is
     *         not among its children, or null if not found
     */
    @Override
    public DefaultMutableTreeNode getTreeNode(ProjectComponent component) {
        DefaultMutableTreeNode rn = null;

        // The lookup works from the top down: find the parent's node, then check its children by
        // identity. If no child matches, the parent's node is returned.
        ProjectComponent pcRoot = component.getParent();
        DefaultMutableTreeNode tn = null;

        if (pcRoot != null) {
            rn = getTreeNode(pcRoot);
            if (rn != null) {
                Enumeration children = rn.children();
                while (children.hasMoreElements()) {
                    tn = (DefaultMutableTreeNode) children.nextElement();
                    ProjTreeNode ptn = (ProjTreeNode) tn.getUserObject();
                    if (ptn.getNodeComponent() == component) {
                        rn = tn;
                        break;
                    }
                }
            }
        } else {
            ProjTreeNode ptn = (ProjTreeNode) rootNode.getUserObject();
            pcRoot = ptn.getNodeComponent();
            if (pcRoot == component) {
                rn = rootNode;
            }
        }
        return rn;
    }

    /**
     * Obtains a DefaultMutableTreeNode with a ProjectComponent's ID identical
     * to the parameter.
     *
     * @param component the tree of the id
     * @param id the id
     * @return the node with the specified Id or null if not found
     */
    public DefaultMutableTreeNode getTreeNode(ProjectComponent component, String id) {
        DefaultMutableTreeNode rn = null;
        Iterator it = component.getSubComponents().iterator();

        // This is a depth-first search that stops at the first match. Pages are compared by their
        // "id" property, categories are searched inside, and all other subcomponents are skipped.
        while (it.hasNext() && rn == null) {
            ProjectComponent subComponent = (ProjectComponent) it.next();
            if (subComponent instanceof Page) {
                if (subComponent.getPropertyValue("id").equals(id)) {
                    rn = getTreeNode(subComponent);
                }
            } else if (subComponent instanceof Category) {
                rn = getTreeNode(subComponent, id);
            }
        }
        return rn;
    }

    /**
     * Handles mouse clicks; brings up the Properties dialog box in the
     * specified cases.
     * 
     * Process MouseEvent: check if double click and issue CategoryProperties
     * event.
     * 
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            Point point = e.getPoint();
            TreePath path = getPathForLocation(point.x, point.y);

            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
                        .getLastPathComponent();

                // A double click on the root opens nothing.
                if (node != rootNode) {
                    Builder.mainDialog.getCommander().doCategoryProperties(node);
                }
            }
        }
    }

    /**
     * Clears the tree; removes all nodes -- this removes all nodes from the
     * root node.
     */
    @Override
    public void clear() {
        // Children removed straight from the node send no model events, so the model is reloaded
        // afterwards.
        rootNode.removeAllChildren();
        treeModel.reload();
    }

    /**
     * Removes the selected node from the project tree.
     */
    public void removeCurrentNode() {
        TreePath currentSelection = getSelectionPath();

        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentSelection
                    .getLastPathComponent();
            MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());

            // Only the root has no parent, so the root cannot be removed. With the root selected
            // or nothing selected, the tree beeps.
            if (parent != null) {
                treeModel.removeNodeFromParent(currentNode);
                return;
            }
        }
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * determines whether the current system supports drag images
     *
     * @return true if drag images are supported on the current system
     */
    public boolean myIsDragImageSupported() {
        boolean supported = DragSource.isDragImageSupported();

        // On Mac OS X with the Java versions listed, the drag image is always drawn by hand,
        // whatever DragSource reports.
        if (System.getProperty("os.name").equals("Mac OS X")
                && (System.getProperty("java.version").equals("1.3.1") || System
                        .getProperty("java.version").equals("1.3"))) {
            supported = false;
        }

        return supported;
    }

    /**
     * Adds a descendant off of the currently selected element of the tree.
     * 
     * @param child DefaultMutableTreeNode to add
     * @param allowsChildren boolean indicating whether the node can have
     *            children
     * @return the DefaultMutableTreeNode added
     */
    @Override
    public DefaultMutableTreeNode addNode(Object child, boolean allowsChildren) {
        DefaultMutableTreeNode parentNode = null;
        TreePath parentPath = getSelectionPath();

        if (parentPath == null) {
            parentNode = rootNode;
        } else {
            parentNode = (DefaultMutableTreeNode) parentPath
                    .getLastPathComponent();
        }

        return addNode(parentNode, child, true, allowsChildren);
    }

    /**
     * Adds a node as child of to the specified parent.
     *
     * @param parent the parent node
     * @param child DefaultMutableTreeNode to add
     * @param shouldBeVisible boolean indicating whether the node should be
     *            visible
     * @param allowsChildren boolean indicating whether the node can have
     *            children
     * @return the DefaultMutableTreeNode added
     */
    @Override
    public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, Object child,
            boolean shouldBeVisible, boolean allowsChildren) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        DefaultMutableTreeNode parentNode = parent;
        childNode.setAllowsChildren(allowsChildren);
        // A parent that cannot have children is replaced by its own parent. The new node then goes
        // in as that node's next sibling, not inside it.
        if (parentNode != null && !parentNode.getAllowsChildren()) {
            parentNode = (DefaultMutableTreeNode) parentNode.getParent();
        }
        if (parentNode == null) {
            parentNode = rootNode;
        }
        // A real container gets the new node at index 0. Otherwise it goes right after the
        // original node. Example: a selected page at index 2 places the new node at index 3.
        if (parent == null || (parent == parentNode)) {
            treeModel.insertNodeInto(childNode, parentNode, 0);
        } else {
            int index = treeModel.getIndexOfChild(parentNode, parent);
            treeModel.insertNodeInto(childNode, parentNode, index + 1);
        }
        if (shouldBeVisible) {
            scrollPathToVisible(new TreePath(childNode.getPath()));
        }
        return childNode;
    }

    /**
     * Adds a node as last child of the specified parent. The new node is not
     * scrolled into view.
     * 
     * @param parent the parent node
     * @param child DefaultMutableTreeNode to add
     * @param allowsChildren boolean indicating whether the node can have
     *            children
     * @return the DefaultMutableTreeNode added
     */
    @Override
    public DefaultMutableTreeNode buildNode(DefaultMutableTreeNode parent, Object child,
            boolean allowsChildren) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        DefaultMutableTreeNode parentNode = parent;
        childNode.setAllowsChildren(allowsChildren);
        if (parentNode != null && !parentNode.getAllowsChildren()) {
            parentNode = (DefaultMutableTreeNode) parentNode.getParent();
        }
        if (parentNode == null) {
            parentNode = rootNode;
        }
        // Appending at the current child count keeps the order in which nodes are built.
        int childCount = parentNode.getChildCount();
        treeModel.insertNodeInto(childNode, parentNode, childCount);
        return childNode;
    }

    /**
     * Moves the target node next to the drop node, or into the drop node as
     * its child.
     *
     * @param dragNode the node at the drop location
     * @param targetNode the node to be moved
     * @param expand true if the node at the drop location is expanded
     * @param dropLevel the level of the drop
     */
    @Override
    public void insertProjectTreeNode(DefaultMutableTreeNode dragNode,
            DefaultMutableTreeNode targetNode, boolean expand, int dropLevel) {
        // The names are swapped from what they suggest: dragNode is the node under the drop point,
        // and targetNode is the node being moved. dropLevel is 0 for a sibling, 1 for a child and
        // -1 to go up one level.
        DefaultMutableTreeNode dragNodeParent = (DefaultMutableTreeNode) targetNode
                .getParent();
        DefaultMutableTreeNode dropPathLevel = (DefaultMutableTreeNode) dragNode
                .getParent();
        DefaultMutableTreeNode parentNode = null;

        int index = 0;

        // The default spot is just after the drop node among its siblings. For the root, which has
        // no parent, it is index 0.
        if (dropPathLevel != null) {
            index = dropPathLevel.getIndex(dragNode) + 1;
        }

        if (dropLevel == 0) { // Dropping on a peer of the drop node
            // Dropping level with an expanded container puts the node first inside it, just under
            // the open folder row.
            if (dragNode.getAllowsChildren() && expand) {
                parentNode = dragNode;
                index = 0;
            } else {
                parentNode = dropPathLevel;
            }
        } else if (dropLevel < 0) { // Dropping on a parent of the drop node
            if (dragNode.getAllowsChildren() && expand) {
                parentNode = dropPathLevel;
            } else {
                // Going up one level: the drop node's parent becomes the reference, and the node
                // is placed right after that parent in the grandparent. Under the root it stays at
                // the root's level.
                if (dropPathLevel != rootNode) {
                    dragNode = dropPathLevel;
                    dropPathLevel = (DefaultMutableTreeNode) dropPathLevel
                            .getParent();
                }
                parentNode = dropPathLevel;
                index = dropPathLevel.getIndex(dragNode) + 1;
            }
        } else { // Dropping on a child of the drop node
            if (dragNode.getAllowsChildren()) {
                parentNode = dragNode;
                index = 0;
            } else {
                parentNode = dropPathLevel;
            }
        }

        // A null parent comes from a drop on the root itself. isNodeAncestor is also true when the
        // node is the moved node itself. So this stops a node from being moved into itself or into
        // one of its own descendants, which would form a cycle.
        if (parentNode == null || parentNode.isNodeAncestor(targetNode)) {
            return;
        }

        // Reaching this check means the moved node is a leaf that would land directly under the
        // root, and that is refused. Folders may sit under the root; pages may not.
        if (parentNode == rootNode && targetNode.getAllowsChildren() == false) {
            return;
        }

        // if moving within the same level of the tree, adjust index
        // for one removed item:
        if (dragNodeParent == parentNode && index > dragNodeParent.getIndex(targetNode)) {
            index--;
        }

        ProjectComponent targetPC = ((ProjTreeNode) parentNode.getUserObject()).getNodeComponent();
        ProjectComponent childPC = ((ProjTreeNode) targetNode.getUserObject()).getNodeComponent();

        // The component list is edited in the same order as the tree: take out, then insert at the
        // same index. This keeps each subcomponent's index equal to its tree child index.
        ProjectComponent parentPC = childPC.getParent();
        int componentIndex = parentPC.getSubComponents().indexOf(childPC);
        if (componentIndex >= 0) {
            parentPC.removeSubComponent(componentIndex);
        }
        targetPC.insertSubComponent(childPC, index);
        childPC.setParent(targetPC);

        // insertNodeInto first detaches the node from its old parent, and that step sends no
        // removal event. The old parent's structure is therefore refreshed by hand below.
        treeModel.insertNodeInto(targetNode, parentNode, index);
        treeModel.nodeStructureChanged(dragNodeParent);
        setSelectionPath(new TreePath(targetNode.getPath()));
    }

    /**
     * Recursively walks back through the Tree determining if all parents are active.
     * 
     * @param dmTreeNode the node to examine
     * @return true if all parents are enabled, false otherwise
     */
    public static boolean parentsEnabled(DefaultMutableTreeNode dmTreeNode) {
        // Only ancestors are checked, up to and including the root. The node's own flag is not
        // part of the result.
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) dmTreeNode.getParent();
        boolean parentsEnabled = true;
        if (parentNode != null) {
            ProjTreeNode ptnParent = (ProjTreeNode) parentNode.getUserObject();
            parentsEnabled = ptnParent.isEnabled();
            if (parentsEnabled == true) {
                parentsEnabled = ProjTree.parentsEnabled(parentNode);
            }
        }
        return parentsEnabled;
    }

    /**
     * Scrolls the tree to be able to view the specified point. The selected row
     * may be restricted to a range between the root and one row before the end of the tree.
     * 
     * @param point where the tree should scroll
     */
    @Override
    public void autoscroll(Point point) {
        int realrow = getRowForLocation(point.x, point.y);
        Rectangle outer = getBounds();
        // Scroll up near the top edge, otherwise down
        realrow = (point.y + outer.y <= 12) ?
                (realrow <= 0 ? 0 : realrow - 1) : realrow < (getRowCount() - 1) ? realrow + 1 : realrow;
        scrollRowToVisible(realrow);
    }

    @Override
    public Insets getAutoscrollInsets() {
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();
        // Each inset is the part of the tree hidden past that edge of the visible parent, plus 12
        // pixels. Example: a tree scrolled so outer.y is -100 and inner.y is 0 gets a top inset of
        // 112. Autoscroll therefore starts within 12 pixels of the visible edge.
        return new Insets(inner.y - outer.y + 12, inner.x - outer.x + 12,
                outer.height - inner.height - inner.y + outer.y + 12, outer.width
                        - inner.width - inner.x + outer.x + 12);

    }

    /**
     * Obtains a reference to the JTree.
     * 
     * @return the JTree
     */
    @Override
    public JTree getJTree() {
        return this;
    }
}
