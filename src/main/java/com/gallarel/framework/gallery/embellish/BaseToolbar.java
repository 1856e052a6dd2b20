/*
 * Holds the controls of a stamp toolbar and moves values between them and the selected stamp. The
 * constructor injects resources and then runs the subclass's buildControls, reporting any
 * exception rather than throwing it. setSelectedElement loads a stamp's rotation and opacity into
 * the sliders and fields while the updating flag is raised, then enables the controls or, for
 * null, disables them. actionPerformed sends a number typed into a field to its slider, and
 * applies the rotate, mirror and flip buttons to the stamp, posting an undo edit before each
 * change and then redrawing. focusLost commits a half-typed number in the same way.
 */
package com.gallarel.framework.gallery.embellish;

import com.gallarel.framework.AppContext;
import com.gallarel.model.PageObject;
import com.gallarel.model.Page;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The base of the stamp tools. It makes the buttons, the rotation and opacity sliders and their
 * fields; a subclass styles and places them in buildControls. setModel binds the page and
 * setSelectedElement the stamp edited. The mirror, flip and 90 degree rotate commands act on the
 * stamp with an undoable edit, and a value typed into a field goes to its slider.
 */
public abstract class BaseToolbar extends JPanel implements ActionListener, FocusListener {

    protected JButton addButton = new JButton();
    protected JButton colorButton = new JButton();
    protected JButton mirrorButton = new JButton();
    protected JButton flipButton = new JButton();
    protected JButton rotateLeftButton = new JButton();
    protected JButton rotateRightButton = new JButton();
    protected JButton editButton = new JButton();
    protected JButton resetButton = new JButton();
    protected JButton removeButton = new JButton();
    protected JSlider rotationSlider = new JSlider();
    protected JSlider opacitySlider = new JSlider();
    /**
     * Integer formats parse the text to a Number, which sync reads through intValue.
     */
    public JFormattedTextField rotationField = new JFormattedTextField(NumberFormat.getIntegerInstance());
    public JFormattedTextField opacityField = new JFormattedTextField(NumberFormat.getIntegerInstance());
    /** The stamp the controls edit, or null. */
    public PageObject selectedElement;
    /**
     * True only while setSelectedElement writes values into the controls, so listeners reading it
     * can tell those writes apart from user edits.
     */
    public boolean updating = false;
    protected Page page;

    @InjectedResource(key = "CCEmbellishEdit.panelTextColor")
    protected Color textColor;

    public BaseToolbar() {
        // Injection runs first so textColor is already set when the subclass styles its controls
        // in buildControls.
        ResourceInjector.get().inject(true, this);
        try {
            // The field initializers have run by now, so buildControls finds every button, slider
            // and field already created and only styles and places them.
            buildControls();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract void buildControls();

    /** Binds the page whose stamps the controls edit; nothing is selected on it yet. */
    public void setModel(Page page) {
        this.page = page;
        // A new page starts with no stamp, which disables every control in the list below.
        setSelectedElement(null);
    }

    /** Shows a selected stamp's rotation and opacity, and enables the controls for it. */
    public void setSelectedElement(PageObject element) {
        selectedElement = element;
        boolean enabled = element != null;
        updating = true;
        if (enabled) {
            rotationSlider.setValue(element.getPropertyValueInt("rotation"));
            // Opacity is stored as a fraction and a missing value counts as 1.0; 0.375, for
            // example, becomes 37.5, which rounds to 38 on the slider.
            double opacity = element.getPropertyValue("imageopacity") == null ? 1.0 : element.getPropertyValueDouble("imageopacity");
            opacitySlider.setValue((int) Math.round(opacity * 100));
        }
        // The fields copy the slider, not the stamp, so with no stamp they keep the last values
        // shown.
        rotationField.setValue(Integer.valueOf(rotationSlider.getValue()));
        opacityField.setValue(Integer.valueOf(opacitySlider.getValue()));
        // addButton is not in this list, so it stays enabled whether or not a stamp is selected.
        for (Component c : new Component[] { colorButton, mirrorButton, flipButton, rotateLeftButton, rotateRightButton,
                editButton, resetButton, removeButton, rotationSlider, opacitySlider, rotationField, opacityField })
            c.setEnabled(enabled);
        updating = false;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == rotationField) {
            sync(rotationField, rotationSlider);
            return;
        }
        if (source == opacityField) {
            sync(opacityField, opacitySlider);
            return;
        }
        PageObject item = selectedElement;
        if (item == null)
            return;
        if (source == rotateLeftButton || source == rotateRightButton) {
            int oldAngle = rotationSlider.getValue();
            // The undo edit records the angle from before the turn, so it is posted before
            // setRotation changes it.
            AppContext.getUndoSupport().postEdit(new Undo_Rotation(item, oldAngle));
            int angle = oldAngle + (source == rotateLeftButton ? -90 : 90);
            // Keeps the angle within -180 to 180: 120 + 90 = 210 becomes -150, and -150 - 90 =
            // -240 becomes 120; 180 and -180 themselves stay as they are.
            if (angle < -180)
                angle += 360;
            else if (angle > 180)
                angle -= 360;
            item.setRotation(angle);
            // Reloads the slider and fields from the rotated stamp.
            setSelectedElement(item);
        } else if (source == mirrorButton || source == flipButton) {
            String property = source == mirrorButton ? "mirror" : "flip";
            // The edit stores the property's current value, captured before the toggle on the next
            // line.
            AppContext.getUndoSupport().postEdit(new Undo_PropertyEdit(item,
                    source == mirrorButton ? "Horizontal Flip" : "Vertical Flip", property, item.getPropertyValueBoolean(property)));
            item.setPropertyValueBoolean(property, !item.getPropertyValueBoolean(property));
        } else {
            // Any other button returns here, so the redraw below runs only after a rotate, mirror
            // or flip.
            return;
        }
        item.getParentComponent().redraw = true;
        AppContext.repaintAll();
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        JFormattedTextField field = (JFormattedTextField) e.getSource();
        try {
            field.commitEdit();
            // Reached only when commitEdit parses the text; any field other than rotationField is
            // treated as the opacity field.
            sync(field, field == rotationField ? rotationSlider : opacitySlider);
        } catch (ParseException exc) {
            // An unreadable entry leaves the slider as it is.
        }
        // Focus returns to the main component only when it moves to a component that is not a
        // formatted field; with no opposite component, nothing is requested.
        Component opposite = e.getOppositeComponent();
        if (opposite != null && !(opposite instanceof JFormattedTextField))
            AppContext.instance.getMainComponent().requestFocus();
    }

    private static void sync(JFormattedTextField field, JSlider slider) {
        Number value = (Number) field.getValue();
        // A null value is ignored, and the slider is set only when its value differs.
        if (value != null && slider.getValue() != value.intValue())
            slider.setValue(value.intValue());
    }
}
