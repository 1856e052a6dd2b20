/*
 * Shows a popup of layer-ordering actions under the button that fired it, and reorders the
 * selected canvas objects within a page's object list. The popup items are other actions. The
 * reordering methods take an item label, compare it with localized labels, and move the canvas's
 * selected objects to the front, to the back, or one step forward or backward. Each reorder first
 * posts one compound undo edit. That edit holds the prior index of every object it will move,
 * including the linked twin of a spanning object in that twin's own parent component. It then
 * marks the project dirty and re-renders the canvas.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.ObjectLayerDialog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_OrderEdit;
import com.gallarel.util.Res;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class AdjustLayerAction extends ApplicationAction {
    @InjectedResource(key="TB_adjustLayer")
    private ImageIcon toolbarIcon;
    @InjectedResource(key="TB_adjustLayerPressed")
    private ImageIcon pressedIcon;
    @InjectedResource(key="TB_adjustLayerRollover")
    private ImageIcon rolloverIcon;

    @InjectedResource(key="MB_adjustLayer")
    private ImageIcon menuIcon;   // menu icon

    /**
     * The label, tooltip and icons come from resources. Injection fills the icon fields before
     * putValue reads them, so the inject call must stay ahead of those lines.
     */
    public AdjustLayerAction() {
        super(Res.get("Item_Order"));
        ResourceInjector.get("images").inject(true, this);
        putValue(Action.SHORT_DESCRIPTION, Res.get("TT_Layer"));     // tool tip
        putValue(ApplicationAction.LARGE_ICON_KEY, toolbarIcon);     // toolbar icon
        putValue(ApplicationAction.PRESSED_ICON_KEY, pressedIcon);
        putValue(ApplicationAction.ROLLOVER_ICON_KEY, rolloverIcon);
        putValue(Action.SMALL_ICON, menuIcon);
    }

    /**
     * Builds a fresh popup on each call and opens it at the lower-left corner of the component
     * that fired the event, overlapping its bottom row by one pixel. It reads the event field, so
     * it needs the dispatch path through actionPerformed that sets that field; it always returns
     * 0.
     */
    @Override
    public int doAction() {
        JComponent jc;
        JPopupMenu menu;
        Rectangle bounds;

        menu = new JPopupMenu();
        addPopupItems(menu);
        jc = (JComponent) event.getSource();
        bounds = jc.getBounds();
        menu.show(jc.getParent(), bounds.x, bounds.y + bounds.height - 1);
        return 0;
    }

    /**
     * The layer-management entry and its separator appear only when the AddLayersMenu feature flag
     * is on. The four ordering actions are always added, fetched from ActionFactory by class.
     */
    public void addPopupItems(JPopupMenu menu) {
        FeatureMap features = FeatureMap.getInstance();
        if (features.get("AddLayersMenu")) {
            menu.add(ActionFactory.getAction(ManageLayersAction.class));
            menu.addSeparator();
        }
        menu.add(ActionFactory.getAction(BringToFrontAction.class));
        menu.add(ActionFactory.getAction(SendToBackAction.class));
        menu.add(ActionFactory.getAction(BringForwardAction.class));
        menu.add(ActionFactory.getAction(SendBackwardAction.class));
    }

    /**
     * Works on whatever the project tree has selected and does nothing when no node is selected. A
     * Category is swapped for the slideshow page the canvas keeps for it, so the reorder works on
     * that page's objects.
     */
    public void doReorderObject(String item) {
        MainDialog m = Builder.mainDialog;
        ProjectComponent comp;
        ProjTreeNode node = m.getProjTree().getSelectedNode();
        if (node != null) {
            comp = node.getNodeComponent();
            if (comp instanceof Category) {
                comp = m.getCanvas().getSlideShowPage((Category) comp);
            }
            doReorderObject(item, comp);
        }
    }

    /**
     * Applies the ordering named by item to the canvas's selected objects inside comp, editing the
     * list from comp.getPageObjects in place. With a null or empty selection nothing happens, not
     * even a redraw.
     */
    public void doReorderObject(String item, ProjectComponent comp) {
        // Parent component of the linked twins. It is set from the first linked object found and
        // then reused for all later ones in the same call.
        ProjectComponent spanningComp = null;
        MainDialog m = Builder.mainDialog;
        ProjectCanvas canvas = m.getCanvas();
        List<PageObject> objects = comp.getPageObjects();
        List<PageObject> selectedObjects = canvas.getSelectedObjects();
        List<PageObject> linkedObjects = new ArrayList<PageObject>();
        if (selectedObjects != null && selectedObjects.size() > 0) {
            if (item.contentEquals(Res.get("Item_ToFront"))) {
                int objectIndex;
                PageObject object;
                CompoundEdit ce = new CompoundEdit();
                // Undo edits are built before anything moves, so each Undo_OrderEdit records the
                // object's index as it stands now. Walking backward only changes the order in
                // which the edits are added.
                for (objectIndex = selectedObjects.size() - 1; objectIndex >= 0; objectIndex--) {
                    object = selectedObjects.get(objectIndex);
                    int i = objects.indexOf(object);

                    ce.addEdit(new Undo_OrderEdit(comp, object, i));
                    if (object.isSpanning()) {
                        PageObject linkedObject = object.findLinkedObject();
                        if (linkedObject != null) {
                            if (spanningComp == null) {
                                spanningComp = linkedObject.getParentComponent();
                            }
                            List<PageObject> linkedObjectList = spanningComp.getPageObjects();
                            i = linkedObjectList.indexOf(linkedObject);
                            ce.addEdit(new Undo_OrderEdit(spanningComp, linkedObject, i));
                            linkedObjects.add(linkedObject);
                        }
                    }
                }
                ce.end();
                m.getUndoSupport().postEdit(ce);
                // Removing all selected objects and then appending them in selection order puts
                // them at the end of the list with their relative order kept. For selection [B, A]
                // in [A, B, C] the result is [C, B, A].
                for (PageObject aObject : selectedObjects) {
                    objects.remove(aObject);
                }
                for (PageObject aObject : selectedObjects) {
                    objects.add(aObject);
                }
                // Linked twins get the same remove-then-append treatment in spanningComp's list.
                if (!linkedObjects.isEmpty()) {
                    if (spanningComp != null) {
                        List<PageObject> linkedObjectList = spanningComp.getPageObjects();
                        for (PageObject aObject : linkedObjects) {
                            linkedObjectList.remove(aObject);
                        }
                        for (PageObject aObject : linkedObjects) {
                            linkedObjectList.add(aObject);
                        }
                    }
                }
            } else if (item.contentEquals(Res.get("Item_ToBack"))) {
                int i, objectIndex;
                PageObject object;
                CompoundEdit ce = new CompoundEdit();
                for (objectIndex = 0; objectIndex < selectedObjects.size(); objectIndex++) {
                    object = selectedObjects.get(objectIndex);
                    i = objects.indexOf(object);
                    ce.addEdit(new Undo_OrderEdit(comp, object, i));
                    if (object.isSpanning()) {
                        PageObject linkedObject = object.findLinkedObject();
                        if (linkedObject != null) {
                            if (spanningComp == null) {
                                spanningComp = linkedObject.getParentComponent();
                            }
                            List<PageObject> linkedObjectList = spanningComp.getPageObjects();
                            i = linkedObjectList.indexOf(linkedObject);
                            ce.addEdit(new Undo_OrderEdit(spanningComp, linkedObject, i));
                            linkedObjects.add(linkedObject);
                        }
                    }
                }
                ce.end();
                m.getUndoSupport().postEdit(ce);

                // Selected objects are removed and reinserted at indices 0, 1, 2 and so on, so
                // they lead the list in selection order. Selection [C, A] in [A, B, C] gives [C,
                // A, B].
                for (PageObject aObject : selectedObjects) {
                    objects.remove(aObject);
                }
                objectIndex = 0;
                for (PageObject aObject : selectedObjects) {
                    objects.add(objectIndex++, aObject);
                }
                if (!linkedObjects.isEmpty()) {
                    if (spanningComp != null) {
                        List<PageObject> linkedObjectList = spanningComp.getPageObjects();
                        for (PageObject aObject : linkedObjects) {
                            linkedObjectList.remove(aObject);
                        }
                        objectIndex = 0;
                        for (PageObject aObject : linkedObjects) {
                            linkedObjectList.add(objectIndex++, aObject);
                        }
                    }
                }
            } else {
                // Forward and backward steps move only the first selected object, plus its linked
                // twin if it spans. An item matching neither label still posts the undo edit but
                // moves nothing.
                PageObject object = selectedObjects.get(0);
                PageObject linkedObject = null;
                int i = objects.indexOf(object);
                List<PageObject> objList;
                CompoundEdit ce = new CompoundEdit();
                ce.addEdit(new Undo_OrderEdit(comp, object, i));
                if (object.isSpanning()) {
                    linkedObject = object.findLinkedObject();
                    if (linkedObject != null) {
                        spanningComp = linkedObject.getParentComponent();
                        objList = spanningComp.getPageObjects();
                        ce.addEdit(new Undo_OrderEdit(spanningComp, linkedObject, objList.indexOf(linkedObject)));
                    }
                }
                ce.end();
                m.getUndoSupport().postEdit(ce);

                // Moving forward removes the object at i and reinserts it at i + adjustment in the
                // shortened list, so it lands after the element that was at i + adjustment. When
                // the next element is a BackgroundObject the step is 2: in [A, B, Bg, C], with B
                // at 1, the result is [A, Bg, C, B]. If the target is at or past the original
                // size, the object stays put.
                if (item.contentEquals(Res.get("Item_Forward"))) {
                    if (i < objects.size() - 1) { // check index
                        // need to insert the object after the next index
                        // don't forget to get the ordering for background items
                        int indexAdjustment = 1;
                        if (objects.get(i + indexAdjustment) instanceof BackgroundObject) {
                            indexAdjustment += 1;
                        }
                        if (i + indexAdjustment < objects.size()) {
                            comp.removePageObject(i);
                            comp.insertPageObject(object, i + indexAdjustment);
                        }
                    }
                    // handle the linked object
                    if ((linkedObject != null) && (spanningComp != null)) {
                        int linkedObjectIndex;
                        List<PageObject> linkedObjectList = spanningComp.getPageObjects();
                        linkedObjectIndex = linkedObjectList.indexOf(linkedObject);
                        if (linkedObjectIndex < (linkedObjectList.size() - 1)) { // check index
                            // need to insert the object after the next index
                            // don't forget to get the ordering for background items
                            int indexAdjustment = 1;
                            if (linkedObjectList.get(linkedObjectIndex + indexAdjustment) instanceof BackgroundObject) {
                                indexAdjustment += 1;
                            }
                            if (linkedObjectIndex + indexAdjustment < linkedObjectList.size()) {
                                spanningComp.removePageObject(linkedObjectIndex);
                                spanningComp.insertPageObject(linkedObject, linkedObjectIndex + indexAdjustment);
                            }
                        }
                    }
                } else if (item.contentEquals(Res.get("Item_Backward"))) {
                    // Moving backward removes the object and inserts it at i - adjustment, so it
                    // ends up before the element that was there. With a BackgroundObject just
                    // before it the step is 2, so [A, Bg, B] becomes [B, A, Bg]. A negative target
                    // leaves the object in place.
                    if (i > 0) { // check index
                        // need to insert the object before previous index
                        // don't forget to get the ordering for background items
                        int indexAdjustment = 1;
                        if (objects.get(i - indexAdjustment) instanceof BackgroundObject) {
                            indexAdjustment += 1;
                        }
                        if (i - indexAdjustment >= 0) {
                            objects.remove(object);
                            objects.add(i - indexAdjustment, object);
                        }
                    }
                    // linked object
                    if ((linkedObject != null) && (spanningComp != null)) {
                        int linkedObjectIndex;
                        List<PageObject> linkedObjectList = spanningComp.getPageObjects();
                        linkedObjectIndex = linkedObjectList.indexOf(linkedObject);
                        if (linkedObjectIndex > 0) { // check index
                            // need to insert the object before previous index
                            // don't forget to get the ordering for background items
                            int indexAdjustment = 1;
                            if (linkedObjectList.get(linkedObjectIndex - indexAdjustment) instanceof BackgroundObject) {
                                indexAdjustment += 1;
                            }
                            if (linkedObjectIndex - indexAdjustment >= 0) {
                                linkedObjectList.remove(linkedObject);
                                linkedObjectList.add(linkedObjectIndex - indexAdjustment, linkedObject);
                            }
                        }
                    }
                }
            }
            // Every branch ends here: the canvas selection is cleared, the project is marked dirty
            // and comp is flagged for redraw before the canvas renders.
            selectedObjects.clear();
            m.getCommander().projectDirty = true;
            comp.redraw = true;
            canvas.render();
        }
    }

    /**
     * Gets the ProjectComponent of the selected tree node and opens the
     * layer dialog for it
     */
    public void managePageLayers() {
        ProjectComponent comp;
        MainDialog m = Builder.mainDialog;
        ProjTreeNode node = m.getProjTree().getSelectedNode();
        if (node != null) {
            comp = node.getNodeComponent();
            // The same Category-to-slideshow-page swap as in doReorderObject applies here.
            if (comp instanceof Category) {
                comp = m.getCanvas().getSlideShowPage((Category) comp);
            }
            ObjectLayerDialog dialog = new ObjectLayerDialog(m.getFrame(), comp);
            dialog.setLocationRelativeTo(m.getCanvas());
            dialog.setVisible(true);
            // Redraw, the dirty flag and rendering happen only when the dialog reports success;
            // the dialog is disposed in both cases.
            if (dialog.success) {
                comp.redraw = true;
                m.setProjectDirty();
                m.getCanvas().render(comp);
            }
            dialog.dispose();
        }
    }

}
