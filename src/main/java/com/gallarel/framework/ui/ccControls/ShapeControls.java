/*
 * Abstract Swing panel that enables and runs shape edit actions for the shapes found in a page
 * selection. The constructor injects the annotated colors and font, then calls the subclass's
 * jbInit, which builds the widgets. setSelectedObjects gathers shapes, including shapes and lines
 * inside groups, into currObjs and enables each control by lock, line and multi-selection state.
 * setEditObjects also loads the first shape's rotation and opacity into the paired slider and
 * field. actionPerformed applies most button actions to that first shape, posting an undo edit
 * before mutating, then marks the project dirty and re-renders the canvas.
 */
package com.gallarel.framework.ui.ccControls;

import com.gallarel.dlog.CropObjectDialog;
import com.gallarel.dlog.ShapesDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ShapeEditor;
import com.gallarel.model.GroupObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The panel is its own ActionListener and FocusListener; the handlers tell the buttons and
 * formatted fields apart by comparing the event source to each field.
 */
public abstract class ShapeControls extends JPanel implements ShapeEditInterface, ActionListener, FocusListener {

    protected JButton addShapeBtn = new JButton();
    protected JButton addLineBtn = new JButton();
    protected JButton outlineBtn = new JButton();
    protected JButton shadowBtn = new JButton();
    protected JButton cropBtn = new JButton();
    protected JButton flipHorizBtn = new JButton();
    protected JButton flipVertBtn = new JButton();
    protected JButton rotateLeftBtn = new JButton();
    protected JButton rotateRightBtn = new JButton();
    protected JButton rotate180Btn = new JButton();
    protected JSlider rotationSlider = new JSlider();
    protected JSlider opacitySlider = new JSlider();
    protected JButton blackObjBtn = new JButton();
    protected JButton whiteObjBtn = new JButton();
    protected JButton fillColorBtn = new JButton();
    protected JButton matchColorBtn = new JButton();
    protected JButton fillPaperBtn = new JButton();
    protected JButton fillPhotoBtn = new JButton();
    protected JButton changeShapeBtn = new JButton();
    protected JButton editBtn = new JButton();
    protected JButton resetShapeBtn = new JButton();
    protected JButton removeShapeBtn = new JButton();
    /**
     * Null whenever the last selection held no shapes; otherwise it holds the collected shape and
     * line objects rather than the groups that contained them.
     */
    protected List<PageObject> currObjs;  //the list of objects this control is affecting
    protected JFormattedTextField rotationFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
    protected JFormattedTextField opacityFld = new JFormattedTextField(NumberFormat.getIntegerInstance());
    /**
     * Raised only while setEditObjects writes the slider and field values from the object, so code
     * that checks it can tell those writes from user input.
     */
    protected boolean inProcess = false;

    //attributes
    @InjectedResource(key = "CCShapeEdit.panelTextColor")
    protected Color panelTextColor;
    @InjectedResource(key = "CCShapeEdit.labelFont")
    protected Font labelFont;
    @InjectedResource(key = "controlPanel.fieldColor")
    protected Color panelFieldColor;
    @InjectedResource(key = "controlPanel.fieldBorder")
    protected Color panelFieldBorder;

    /**
     * Injection runs before jbInit so the injected colors and font are set when the subclass
     * builds its widgets; a jbInit exception goes to ErrorHandler and the panel is still created.
     */
    public ShapeControls() {
        ResourceInjector.get().inject(true, this);
        try {
            jbInit();
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
    }

    protected abstract void jbInit() throws Exception;

    /**
     * Copies the committed rotation field value into the slider, setting it only when the two
     * differ.
     */
    private void syncRotationSlider() {
        Number val = (Number) rotationFld.getValue();
        if (rotationSlider.getValue() != val.intValue()) {
            rotationSlider.setValue(val.intValue());
        }
    }

    private void syncOpacitySlider() {
        Number val = (Number) opacityFld.getValue();
        if (opacitySlider.getValue() != val.intValue()) {
            opacitySlider.setValue(val.intValue());
        }
    }

    /**
     * set the object that the properties will control
     */
    @Override
    public boolean setSelectedObject(PageObject obj) {
        // Wraps the single object, which may be null as setCurrentPage passes, in a list so all
        // selection logic lives in setSelectedObjects.
        List<PageObject> list = new ArrayList<PageObject>();
        list.add(obj);
        return setSelectedObjects(list);
    }

    @Override
    public boolean setSelectedObjects(List<PageObject> objs) {
        boolean isImageSelected = false;
        // With no current rendering the page is treated as locked, which disables every control
        // including the add buttons.
        boolean locked = true;
        if (Builder.mainDialog.getCanvas().getCurrentRendering() != null) {
            locked = Builder.mainDialog.getCanvas().getCurrentRendering().isLocked();
        }
        boolean hasGroup = false;
        List<PageObject> shapes = new ArrayList<PageObject>();
        for (PageObject obj : objs) {
            if (obj instanceof ShapeObject) {
                shapes.add(obj);
            } else if (obj instanceof GroupObject) {
                // Shapes and lines inside a group are pulled into a temporary list; any group
                // marks the selection as grouped, which disables the single-object actions.
                ArrayList<PageObject> groupShapes = new ArrayList<PageObject>();
                ((GroupObject) obj).getObjectsOfType(ShapeObject.class, groupShapes);
                ((GroupObject) obj).getObjectsOfType(LineObject.class, groupShapes);
                shapes.addAll(groupShapes);
                hasGroup = true;
                groupShapes.clear();  //clean out the temp list - it was just used to do transfer
            }
        }
        // True only when at least one shape was found and the rendering is unlocked; every edit
        // control's enabled state depends on it.
        isImageSelected = (shapes != null && shapes.isEmpty() == false && !locked);

        currObjs = (shapes == null || shapes.isEmpty()) ? null : shapes;
        // Several loose shapes are treated like a group, so crop, flips, rotation, fill
        // paper/photo, change, edit, reset and remove need exactly one ungrouped shape.
        if (hasGroup == false && shapes.size() > 1) {
            hasGroup = true;
        }

        // Any line in the selection disables outline, shadow, crop, flips, fill paper/photo and
        // shape change, while opacity and color controls stay available.
        boolean hasLine = false;
        for (PageObject shape : shapes) {
            if (shape instanceof LineObject) {
                hasLine = true;
            }
        }
        addShapeBtn.setEnabled(!locked);
        addLineBtn.setEnabled(!locked);
        outlineBtn.setEnabled(isImageSelected && !hasLine);
        shadowBtn.setEnabled(isImageSelected && !hasLine);
        cropBtn.setEnabled(isImageSelected && !hasLine && !hasGroup);
        flipHorizBtn.setEnabled(isImageSelected && !hasLine && !hasGroup);
        flipVertBtn.setEnabled(isImageSelected && !hasLine && !hasGroup);
        rotateLeftBtn.setEnabled(isImageSelected && !hasGroup);
        rotateRightBtn.setEnabled(isImageSelected && !hasGroup);
        rotate180Btn.setEnabled(isImageSelected && !hasGroup);
        rotationFld.setEnabled(isImageSelected && !hasGroup);
        rotationSlider.setEnabled(isImageSelected && !hasGroup);
        opacityFld.setEnabled(isImageSelected);
        opacitySlider.setEnabled(isImageSelected);
        blackObjBtn.setEnabled(isImageSelected);
        whiteObjBtn.setEnabled(isImageSelected);
        fillColorBtn.setEnabled(isImageSelected);
        matchColorBtn.setEnabled(isImageSelected);
        fillPaperBtn.setEnabled(isImageSelected && !hasGroup && !hasLine);
        fillPhotoBtn.setEnabled(isImageSelected && !hasGroup && !hasLine);
        changeShapeBtn.setEnabled(isImageSelected && !hasGroup && !hasLine);
        editBtn.setEnabled(isImageSelected && !hasGroup);
        resetShapeBtn.setEnabled(isImageSelected && !hasGroup);
        removeShapeBtn.setEnabled(isImageSelected && !hasGroup);
        return isImageSelected;
    }

    @Override
    public void setEditObject(PageObject obj) {
        List<PageObject> list = new ArrayList<PageObject>();
        list.add(obj);
        setEditObjects(list);
    }

    /**
     * set the object that the properties will control
     */
    @Override
    public void setEditObjects(List<PageObject> objs) {
        // Returns early when nothing editable is selected, so currObjs is non-null and non-empty
        // for the rest of the method.
        if (setSelectedObjects(objs) == false) {
            return;
        }
        ShapeEditor.INSTANCE.setEdit(currObjs);
        inProcess = true;
        // Only the first shape's rotation and fill alpha are shown, even when several shapes are
        // selected.
        ShapeObject s = (ShapeObject) currObjs.get(0);

        int rotation = s.getPropertyValueInt("rotation");
        rotationSlider.setValue(rotation);
        rotationFld.setValue(new Integer(rotation));

        int color = s.getPropertyValueInt("fillColor");
        // The true flag makes Color read the top byte of fillColor as alpha; opacity is that alpha
        // as a whole percentage, e.g. 0x80 gives 128 / 255 = 0.502, shown as 50.
        Color c = new Color(color, true);
        float al = c.getAlpha() / 255F;
        opacitySlider.setValue((int) (100 * al));
        opacityFld.setValue(new Integer(opacitySlider.getValue()));
        inProcess = false;
    }

    ///***** listeners which are needed to syncronize fields and the sliders**/
    /**
     * FocusListener interface implemented
     */
    @Override
    public void focusLost(FocusEvent e) {
        // commitEdit parses the typed text into the field's value; if it doesn't parse, the
        // ParseException is swallowed and the slider stays as it was. Any source other than
        // rotationFld is handled as the opacity field.
        JFormattedTextField tf = (JFormattedTextField) e.getSource();
        try {
            tf.commitEdit();
            if (tf == rotationFld) {
                syncRotationSlider();
            } else {
                syncOpacitySlider();
            }
        } catch (ParseException parseExp) {
        }
        // When focus leaves for a component that isn't another formatted field, focus is handed to
        // the main frame.
        Component c = e.getOppositeComponent();
        if (c != null && !(c instanceof JFormattedTextField)) {
            Builder.mainDialog.getFrame().requestFocus();
        }

    }

    @Override
    public void focusGained(FocusEvent e) {
        //pain in the rear. get formatted field to select it's content.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                JFormattedTextField tf = (JFormattedTextField) e.getSource();
                tf.selectAll();
            }
        });
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        AppCommander c = Builder.mainDialog.getCommander();
        Object s = e.getSource();
        ShapeObject obj = null;
        // obj stays null when nothing is selected.
        if (currObjs != null) {
            obj = (ShapeObject) currObjs.get(0);
        }
        // Enter in either formatted field only syncs its slider and returns, skipping the dirty
        // flag and re-render at the end.
        if (s == rotationFld) {
            syncRotationSlider();
            return;
        } else if (s == opacityFld) {
            syncOpacitySlider();
            return;
        } else if (s == changeShapeBtn) {
            ShapesDialog d = new ShapesDialog(obj);
            d.setApplyButtonText("Change");
            d.setVisible(true);
            return;
        } else if (s == editBtn) {
            c.doEditObjectRectAndStuff(obj);
            return;
        } else if (s == resetShapeBtn) {
            // The undo edit is created and posted before any property changes, so it is built from
            // the shape as it was before the reset.
            Undo_ModifyEdit edit = new Undo_ModifyEdit(obj);
            Builder.mainDialog.getUndo().postEdit(edit);
            obj.adjustRotation(0);
            obj.removeProperty("shadow");
            obj.removeProperty("rotation");
            obj.removeProperty("mirror");
            obj.removeProperty("flip");
            // Every shape goes back to an opaque default fill; a LineObject is then overwritten
            // with opaque black.
            obj.setPropertyValueInt("fillColor", 0xffe1e1e0);

            if (obj instanceof LineObject) {
                obj.setPropertyValueInt("fillColor", 0xff000000);
            }
            obj.setPropertyValueInt("outlineColor", 0xff000000);
            obj.setPropertyValueInt("outlineThickness", 0);
            obj.removeProperty("fileName");
            obj.removeProperty("fillType");
            obj.removeProperty("GradientDefinition");

            // Fallback boundary is a 200x200 box centered horizontally at y=200, kept when the
            // shape's own boundary has zero or negative width or height.
            Rectangle boundary = new Rectangle((ProjectDefines.CanvasWidth - 200) / 2, 200, 200, 200);

            // A shape that names a custom shape file is reset to that name minus its extension
            // before its boundary is read.
            String fileName = obj.getPropertyValue("customShapeName");
            fileName = FileUtils.normalizePath(fileName);
            if (fileName != null) {
                fileName = FileUtils.getFileNameExtensionRemoved(fileName);
                obj.setDefaultShape(fileName);
            }

            Rectangle r = obj.getBoundary();
            if (r.width <= 0 || r.height <= 0) {
            } else {
                // A valid boundary keeps its size but is centered horizontally on the canvas and
                // vertically within 600, e.g. height 150 gives y = (600 - 150) / 2 = 225.
                r.x = ((ProjectDefines.CanvasWidth) - r.width) / 2;
                r.y = (600 - r.height) / 2;
                boundary.setRect(r);
            }
            obj.setBoundary(boundary);
            // Anchors are reset from the new boundary, then setEditObject reloads the controls and
            // narrows the edit selection to this one shape.
            obj.resetAnchors(obj.getBoundary());
            setEditObject(obj);
        } else if (s == flipHorizBtn) {
            // Each flip toggles its boolean property; the undo edit records the value from before
            // the toggle.
            boolean horiz = obj.getPropertyValueBoolean("mirror");
            Undo_PropertyEdit edit = new Undo_PropertyEdit(obj, "Horizontal Flip", "mirror", horiz);
            Builder.mainDialog.getUndo().postEdit(edit);
            obj.setPropertyValueBoolean("mirror", !horiz);
        } else if (s == flipVertBtn) {
            boolean vert = obj.getPropertyValueBoolean("flip");
            Undo_PropertyEdit edit = new Undo_PropertyEdit(obj, "Vertical Flip", "flip", vert);
            Builder.mainDialog.getUndo().postEdit(edit);
            obj.setPropertyValueBoolean("flip", !vert);
        } else if (s == rotateLeftBtn) {
            // Rotation steps start from the slider, not from the object, so they depend on
            // setEditObject having loaded it. Subtracting 90 wraps below -180, e.g. -120 - 90 =
            // -210 becomes 150, keeping the result within -180..180.
            int val = rotationSlider.getValue();
            Undo_Rotation edit = new Undo_Rotation(obj, val);
            Builder.mainDialog.getUndo().postEdit(edit);
            val -= 90;
            if (val < -180) {
                val += 360;
            }
            obj.adjustRotation(val);
            setEditObject(obj);
        } else if (s == rotateRightBtn) {
            int val = rotationSlider.getValue();
            Undo_Rotation edit = new Undo_Rotation(obj, val);
            Builder.mainDialog.getUndo().postEdit(edit);
            // Adding 90 wraps above 180, e.g. 150 + 90 = 240 becomes -120.
            val += 90;
            if (val > 180) {
                val -= 360;
            }
            obj.adjustRotation(val);
            setEditObject(obj);
        } else if (s == rotate180Btn) {
            int val = rotationSlider.getValue();
            Undo_Rotation edit = new Undo_Rotation(obj, val);
            Builder.mainDialog.getUndo().postEdit(edit);
            // e.g. 90 + 180 = 270 wraps to -90, while 0 gives 180, which is kept.
            val += 180;
            if (val > 180) {
                val -= 360;
            }
            obj.adjustRotation(val);
            setEditObject(obj);
        } else if (s == removeShapeBtn) {
            c.deleteSelectedObject();
        } else if (s == cropBtn) {
            // A cancelled or failed crop returns before the project is marked dirty.
            boolean result = showCropDialog(obj);
            if(result == false) {
                return;
            }
        }
        // Branches that did not return end here: the project is flagged as modified and the
        // shape's parent component is marked for redraw before the canvas renders.
        Builder.mainDialog.setProjectDirty();
        obj.getParentComponent().redraw = true;
        Builder.mainDialog.getCanvas().render();
    }


    @Override
    public void setCurrentPage(ProjectComponent page) {
        // Passing null yields an empty shape list, so changing page clears currObjs and disables
        // the edit controls; the add buttons then follow only the lock state.
        setSelectedObject(null);
    }

    /**
     * Remove the multi-line text capability from the tab
     * key.
     */
    public class TabKeyHandler extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            // Tab moves focus to the main frame instead of being typed; other keys are ignored
            // here.
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
                Builder.mainDialog.getFrame().requestFocus();  //advance focus
            }
        }
    }
    ///********** crop dialog ************
    private static boolean showCropDialog(ShapeObject shape) {
        // Returns true only when the dialog's accept flag is set once setVisible(true) returns; a
        // null shape or any Throwable yields false, the latter reported through ErrorHandler.
        if (shape==null) return false;
        boolean result = false;
        CropObjectDialog dlg = new CropObjectDialog(Builder.mainDialog.getFrame());
        try {

            if (shape!=null) {
                dlg.setImageObject(shape);
                dlg.setVisible(true);
                if(dlg.accept) {
                    result = true;
                }
            }
        }
        catch (Throwable e){
            ErrorHandler.handleError(e);
        }
        return result;
    }


}
