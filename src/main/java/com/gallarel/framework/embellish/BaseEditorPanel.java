package com.gallarel.framework.embellish;

import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Base panel of the photo editing controls. Subclasses lay the controls out in buildControls,
 * after resources are injected. The panel edits the selected, unlocked image of the bound page;
 * the rotate buttons and the two number fields report to it, and moving the sliders is left to
 * the subclass's slider listeners.
 */
public abstract class BaseEditorPanel extends JPanel implements ActionListener, FocusListener {

    protected JButton addImageButton;
    protected JButton matteButton;
    protected JButton shadowButton;
    protected JButton boxButton;
    protected JButton cropButton;
    protected JButton nudgeButton;
    protected JButton redEyeButton;
    protected JButton zoomInButton;
    protected JButton zoomOutButton;
    protected JButton rotateLeftButton;
    protected JButton rotateRightButton;
    protected JButton effectButton;
    protected JButton shapeButton;
    protected JButton editButton;
    protected JButton replaceButton;
    protected JButton removeButton;
    protected JSlider rotationSlider;
    protected JSlider opacitySlider;
    protected JComboBox shapeComboBox;
    public JFormattedTextField rotateField;
    public JFormattedTextField opacityField;

    /** The edited image; null when none is selected. */
    public ImageObject image;
    /** The bound page; null when there is none. */
    protected Page page;
    /** True while refresh pushes model values into the controls. */
    public boolean updating = false;

    @InjectedResource(key = "CCImageEdit.panelTextColor")
    protected Color textColor;
    @InjectedResource(key = "CCImageEdit.labelFont")
    protected Font labelFont;

    public BaseEditorPanel() {
        // Resources are injected before buildControls, so textColor and labelFont are set when
        // subclasses lay out. A failure there is reported, so the panel is still constructed.
        ResourceInjector.get().inject(true, this);
        try {
            buildControls();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract void buildControls();

    /**
     * Binds the panel to a page: its selected, unlocked image becomes the edited one, and the
     * controls follow it.
     */
    public void bindModel(Page model) {
        page = model;
        image = null;
        if (model != null) {
            for (PageObject object : model.getPageObjects()) {
                if (object instanceof ImageObject && object.isSelected() && !object.isLocked()) {
                    image = (ImageObject) object;
                }
            }
        }
        refresh();
    }

    /**
     * Enables the controls when an image is edited and shows its rotation and opacity. Adding an
     * image needs only a page.
     */
    public void refresh() {
        boolean enabled = image != null;
        addImageButton.setEnabled(page != null);
        matteButton.setEnabled(enabled);
        shadowButton.setEnabled(enabled);
        boxButton.setEnabled(enabled);
        cropButton.setEnabled(enabled);
        nudgeButton.setEnabled(enabled);
        redEyeButton.setEnabled(enabled);
        zoomInButton.setEnabled(enabled);
        zoomOutButton.setEnabled(enabled);
        rotateLeftButton.setEnabled(enabled);
        rotateRightButton.setEnabled(enabled);
        effectButton.setEnabled(enabled);
        shapeButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        replaceButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        rotateField.setEnabled(enabled);
        rotationSlider.setEnabled(enabled);
        opacityField.setEnabled(enabled);
        opacitySlider.setEnabled(enabled);
        if (!enabled)
            return;
        updating = true;
        int rotation = image.getPropertyValueInt("rotation");
        rotationSlider.setValue(rotation);
        rotateField.setValue(new Integer(rotation));
        // Opacity is stored as a fraction and shown as a percent: 0.75 becomes 75.
        opacitySlider.setValue((int) (image.opacity * 100));
        opacityField.setValue(new Integer(opacitySlider.getValue()));
        updating = false;
    }

    /**
     * Number fields move their slider; the rotate buttons turn the image a quarter, keeping the
     * angle within -180..180. The slider listeners then post the edit and change the image.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == rotateField) {
            syncSlider(rotateField, rotationSlider);
        } else if (source == opacityField) {
            syncSlider(opacityField, opacitySlider);
        } else if (source == rotateLeftButton) {
            // Example: -120 - 90 = -210, which becomes 150.
            int angle = rotationSlider.getValue() - 90;
            if (angle < -180)
                angle += 360;
            rotationSlider.setValue(angle);
        } else if (source == rotateRightButton) {
            // Example: 120 + 90 = 210, which becomes -150.
            int angle = rotationSlider.getValue() + 90;
            if (angle > 180)
                angle -= 360;
            rotationSlider.setValue(angle);
        }
    }

    public void focusGained(FocusEvent e) {
        SwingUtilities.invokeLater(new FocusGainedTask(this, e));
    }

    public void focusLost(FocusEvent e) {
        JFormattedTextField field = (JFormattedTextField) e.getSource();
        try {
            field.commitEdit();
            syncSlider(field, field == rotateField ? rotationSlider : opacitySlider);
        } catch (ParseException exc) {
            // Text that is no number leaves the value as it was.
        }
    }

    /**
     * Copies the committed field value to the slider only when they differ.
     */
    private static void syncSlider(JFormattedTextField field, JSlider slider) {
        int value = ((Number) field.getValue()).intValue();
        if (slider.getValue() != value)
            slider.setValue(value);
    }
}
