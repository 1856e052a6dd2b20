package com.gallarel.framework.gallery.panel;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Builder;
import com.gallarel.framework.StyleEditor;
import com.gallarel.model.PageObject;
import com.gallarel.model.Page;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JToggleButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The base of the text style tools: the font, size, spacing, style and alignment controls, the
 * colour buttons and the rotation and opacity sliders with their fields, which a subclass lays
 * out in buildLayout. setModel binds the page; setSelectedElement shows a selected text's
 * rotation and opacity. A value typed into the rotation or opacity field goes to its slider; the
 * black and white buttons colour the selected text.
 */
public abstract class BaseStylePanel extends JPanel implements ActionListener, FocusListener {

    public JComboBox fontComboBox;
    protected JComboBox sizeComboBox;
    public JSpinner fontSizeSpinner;
    /** Whether fontSizeSpinner holds Float sizes (else Integer). */
    public boolean fractionalSizes = false;
    protected JSpinner spacingSpinner;
    /** Whether the spacing is given in tenths (-3.0 to 3.0) rather than whole steps. */
    protected boolean useDecimalSpacing = false;
    protected JToggleButton boldButton;
    protected JToggleButton italicButton;
    protected JToggleButton underlineButton;
    protected JToggleButton alignLeftButton;
    protected JToggleButton alignCenterButton;
    protected JToggleButton alignRightButton;
    protected ButtonGroup alignmentGroup;
    protected JButton addButton;
    protected JButton editButton;
    protected JButton removeButton;
    protected JButton shapeButton;
    protected JButton shadowButton;
    protected JButton whiteButton;
    protected JButton blackButton;
    protected JButton changeColorButton;
    protected JButton matchColorButton;
    protected JSlider rotateSlider;
    protected JSlider opacitySlider;
    protected JFormattedTextField rotateField;
    /** The rotation field, as the slider listeners name it. */
    public JFormattedTextField rotationField;
    public JFormattedTextField opacityField;
    protected Color textColor;
    /** The text the controls edit, or null. */
    public PageObject selectedElement;
    public boolean updating = false;
    protected Page page;

    @InjectedResource(key = "CCEmbellishEdit.panelTextColor")
    protected Color foregroundColor;
    @InjectedResource(key = "CCEmbellishEdit.labelFont")
    protected Font labelFont;

    public BaseStylePanel() {
        ResourceInjector.get().inject(true, this);
        try {
            buildLayout();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        rotationField = rotateField;
    }

    protected abstract void buildLayout();

    /** Binds the page whose texts the controls edit; nothing is selected on it yet. */
    public void setModel(Page model) {
        page = model;
        setSelectedElement(null);
    }

    /** Shows a selected text's rotation and opacity, and enables the controls for it (edit and remove too). */
    public void setSelectedElement(PageObject element) {
        selectedElement = element;
        boolean enabled = element != null;
        updating = true;
        if (enabled) {
            rotateSlider.setValue(element.getPropertyValueInt("rotation"));
            double opacity = element.getPropertyValue("imageopacity") == null ? 1.0 : element.getPropertyValueDouble("imageopacity");
            opacitySlider.setValue((int) Math.round(opacity * 100));
        }
        rotateField.setValue(Integer.valueOf(rotateSlider.getValue()));
        opacityField.setValue(Integer.valueOf(opacitySlider.getValue()));
        rotateSlider.setEnabled(enabled);
        rotateField.setEnabled(enabled);
        opacitySlider.setEnabled(enabled);
        opacityField.setEnabled(enabled);
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        updating = false;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == rotateField)
            sync(rotateField, rotateSlider);
        else if (e.getSource() == opacityField)
            sync(opacityField, opacitySlider);
        else if (selectedElement != null && (e.getSource() == blackButton || e.getSource() == whiteButton)) {
            StyleEditor.INSTANCE.setTextColor(textColor = e.getSource() == blackButton ? Color.BLACK : Color.WHITE);
            Builder.mainDialog.getCanvas().render();
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        JFormattedTextField field = (JFormattedTextField) e.getSource();
        try {
            field.commitEdit();
            sync(field, field == rotateField ? rotateSlider : opacitySlider);
        } catch (ParseException exc) {
            // An unreadable entry leaves the slider as it is.
        }
        Component opposite = e.getOppositeComponent();
        if (opposite != null && !(opposite instanceof JFormattedTextField))
            AppContext.instance.getMainComponent().requestFocus();
    }

    private static void sync(JFormattedTextField field, JSlider slider) {
        Number value = (Number) field.getValue();
        if (value != null && slider.getValue() != value.intValue())
            slider.setValue(value.intValue());
    }
}
