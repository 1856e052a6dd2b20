package com.gallarel.framework.gallery;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.ProjectContext;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The album's sections and pages as a tree. A page's node holds a Selection of the page. The
 * tree is filled when an album is opened or made and emptied when it closes. Pages can be dragged
 * to another place in the tree (TreeDropListener), which moves them in the album as well; a newly
 * inserted node is selected (TreeModelSyncListener).
 */
public class NavigationTree extends JTree implements ProjectListener {

    public final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /** The path of the node being dragged. */
    public TreePath dragSourcePath;
    /** The dragged row's image, and where in it the pointer took hold. */
    public BufferedImage dragImage;
    public final Point dragOffset = new Point();
    /** Whether the platform draws the drag image, so the tree need not. */
    public final boolean directPaint = DragSource.isDragImageSupported();
    /** Whether a node inserted into the tree becomes the selection. */
    public boolean selectInserted = true;

    public NavigationTree() {
        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        setModel(model);
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        model.addTreeModelListener(new TreeModelSyncListener(this));
        new DropTarget(this, DnDConstants.ACTION_MOVE, new TreeDropListener(this), true);
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent e) {
                        startDrag(e);
                    }
                });
    }

    public void projectAction(ProjectEvent e) {
        switch (e.getEvent()) {
        case OPENED:
        case NEW:
            ProjectContext context = AppContext.getProjectContext();
            load(context != null ? context.project : null);
            break;
        case CLOSED:
            clear();
            break;
        default:
            break;
        }
    }

    /** Shows the sections and pages of an album, or nothing for null. */
    public void load(ProjectComponent project) {
        rootNode.removeAllChildren();
        rootNode.setUserObject(project);
        if (project != null)
            addChildren(rootNode, project);
        ((DefaultTreeModel) getModel()).reload();
    }

    private void addChildren(DefaultMutableTreeNode node, ProjectComponent component) {
        for (ProjectComponent child : component.subComponents) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
                    child instanceof Page ? new Selection((Page) child) : child);
            addChildren(childNode, child);
            node.add(childNode);
        }
    }

    public void clear() {
        load(null);
    }

    public DefaultMutableTreeNode getSelectedNode() {
        return (DefaultMutableTreeNode) getLastSelectedPathComponent();
    }

    /** Selects a node, or nothing for null. */
    public void select(DefaultMutableTreeNode node) {
        if (node == null)
            clearSelection();
        else
            setSelectionPath(new TreePath(node.getPath()));
    }

    /** The path of a parent's child at an index. */
    public TreePath getAppropriateChild(TreePath parent, int index) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        return parent.pathByAddingChild(node.getChildAt(index));
    }

    /** The page of the node at the end of a path, or null when it is not a page. */
    public static Page pageOf(TreePath path) {
        Object value = path != null ? ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() : null;
        return value instanceof Selection ? ((Selection) value).getPage() : null;
    }

    /** Takes away the drop line drawn over the tree: the area given, or the whole tree for null. */
    public static void clearDropIndicator(NavigationTree tree, Rectangle area) {
        if (area != null)
            tree.paintImmediately(area);
        else
            tree.repaint();
    }

    private static ProjectComponent componentOf(DefaultMutableTreeNode node) {
        Object value = node.getUserObject();
        return value instanceof Selection ? ((Selection) value).getPage() : (ProjectComponent) value;
    }

    /**
     * Moves a node, and its page or section in the album, next to the target: into it when the
     * drop went right or the target is open, out to the target's parent's level when it went left,
     * else just after the target.
     */
    public void moveNode(DefaultMutableTreeNode target, DefaultMutableTreeNode source, boolean expanded, int direction) {
        DefaultMutableTreeNode newParent;
        int index;
        if (direction > 0 || expanded) {
            newParent = target;
            index = 0;
        } else if (direction < 0 && target.getParent() != rootNode) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target.getParent();
            newParent = (DefaultMutableTreeNode) parent.getParent();
            index = newParent.getIndex(parent) + 1;
        } else {
            newParent = (DefaultMutableTreeNode) target.getParent();
            index = newParent.getIndex(target) + 1;
        }
        if (source.isNodeDescendant(newParent))
            return;
        if (source.getParent() == newParent && newParent.getIndex(source) < index)
            index--;
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        model.removeNodeFromParent(source);
        ProjectComponent moving = componentOf(source);
        ProjectComponent parentComponent = componentOf(newParent);
        if (moving.getParent() != null)
            moving.getParent().subComponents.remove(moving);
        parentComponent.subComponents.add(Math.min(index, parentComponent.subComponents.size()), moving);
        moving.setParent(parentComponent);
        model.insertNodeInto(source, newParent, index);
        setSelectionPath(new TreePath(source.getPath()));
        ProjectContext context = AppContext.getProjectContext();
        if (context != null)
            context.projectDirty = true;
    }

    private void startDrag(DragGestureEvent e) {
        Point p = e.getDragOrigin();
        TreePath path = getPathForLocation(p.x, p.y);
        if (path == null || pageOf(path) == null)
            return;
        dragSourcePath = path;
        Rectangle bounds = getPathBounds(path);
        dragOffset.setLocation(p.x - bounds.x, p.y - bounds.y);
        Component cell = getCellRenderer().getTreeCellRendererComponent(this, path.getLastPathComponent(), false,
                isExpanded(path), getModel().isLeaf(path.getLastPathComponent()), getRowForPath(path), false);
        cell.setSize(bounds.width, bounds.height);
        dragImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dragImage.createGraphics();
        cell.paint(g);
        g.dispose();
        Selection selection = (Selection) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        e.startDrag(DragSource.DefaultMoveDrop, directPaint ? dragImage : null,
                new Point(-dragOffset.x, -dragOffset.y), selection, null);
    }
}
