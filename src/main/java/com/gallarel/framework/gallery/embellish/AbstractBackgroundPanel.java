package com.gallarel.framework.gallery.embellish;

import com.gallarel.dlog.BackgroundsDialog;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.ProjectContext;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.BackgroundAction;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * The base of the page background tools: the source buttons, the opacity slider and field, and
 * the apply-to-all and remove buttons, which a subclass lays out in buildControls. bind shows the
 * bound page's background; the opacity field hands a typed value to the slider. A source
 * button opens the backgrounds dialog on its folder (changeDirectory).
 */
public abstract class AbstractBackgroundPanel extends JPanel implements ActionListener, FocusListener {

    protected JButton colorButton;
    protected JButton customButton;
    protected JButton paperButton;
    protected JButton quickMixButton;
    protected JButton textureButton;
    protected JButton storeButton;
    protected JButton applyToAllButton;
    protected JButton removeButton;
    protected JSlider opacitySlider;
    public JFormattedTextField opacityField;
    protected JLabel opacityLabel = new JLabel();
    /** True while the controls are being set from the model, so their listeners do nothing. */
    public boolean updating = false;
    protected Page page;

    @InjectedResource(key = "CCEmbellishEdit.panelTextColor")
    protected Color foregroundColor;
    @InjectedResource(key = "CCEmbellishEdit.labelFont")
    protected Font controlFont;

    public AbstractBackgroundPanel() {
        ResourceInjector.get().inject(true, this);
        try {
            buildControls();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract void buildControls();

    /** Shows the page's background: its opacity, and whether it can be removed. */
    public void bind(Page page) {
        this.page = page;
        BackgroundObject background = page != null ? page.getBackgroundObject() : null;
        updating = true;
        int opacity = 100;
        String value = background != null ? background.getPropertyValue("imageopacity") : null;
        if (value != null)
            opacity = (int) Math.round(Double.parseDouble(value) * 100);
        opacitySlider.setValue(opacity);
        opacityField.setValue(Integer.valueOf(opacitySlider.getValue()));
        boolean has = background != null;
        opacitySlider.setEnabled(has);
        opacityField.setEnabled(has);
        removeButton.setEnabled(has);
        applyToAllButton.setEnabled(has);
        updating = false;
    }

    /** Puts a copy of the bound page's background on every other page of the album. */
    public void applyToAll() {
        ProjectContext context = AppContext.getProjectContext();
        BackgroundObject source = page != null ? page.getBackgroundObject() : null;
        if (source == null || context == null || context.project == null)
            return;
        applyTo(context.project, source);
        context.projectDirty = true;
        AppContext.repaintAll();
    }

    private void applyTo(ProjectComponent component, BackgroundObject source) {
        for (ProjectComponent child : component.subComponents) {
            if (child instanceof Page && child != page) {
                BackgroundObject old = child.getBackgroundObject();
                if (old != null)
                    child.removePageObject(old);
                BackgroundObject copy = new BackgroundObject(child);
                source.copyPropertiesTo(copy);
                child.insertPageObject(copy, 0);
            }
            applyTo(child, source);
        }
    }

    /**
     * Opens the backgrounds dialog on the named folder; the background chosen there goes on the
     * current page (or is added as a photo when the dialog says so).
     */
    public void changeDirectory(ActionEvent e, String folderName) {
        BackgroundsDialog dialog = new BackgroundsDialog(AppContext.getMainFrame(), folderName, e.getActionCommand());
        dialog.setVisible(true);
        if (dialog.succeeded() || dialog.addAsPhoto()) {
            ((BackgroundAction) ActionFactory.getAction(BackgroundAction.class)).setBackground(
                    dialog.getSelectedBackground(), dialog.addAsPhoto(), null);
        }
        dialog.dispose();
    }

    /** Renders the pages and their backgrounds again. */
    public static void reset() {
        AppContext.repaintAll();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == opacityField)
            syncOpacityFromField();
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        try {
            opacityField.commitEdit();
            syncOpacityFromField();
        } catch (ParseException exc) {
            // An unreadable entry leaves the slider as it is.
        }
        Component opposite = e.getOppositeComponent();
        if (opposite != null && !(opposite instanceof JFormattedTextField))
            AppContext.instance.getMainComponent().requestFocus();
    }

    private void syncOpacityFromField() {
        Number value = (Number) opacityField.getValue();
        if (value != null && opacitySlider.getValue() != value.intValue())
            opacitySlider.setValue(value.intValue());
    }
}
