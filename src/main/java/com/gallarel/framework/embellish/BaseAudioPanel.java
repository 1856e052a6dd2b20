package com.gallarel.framework.embellish;

import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddMusicAction;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Base panel of the music and narration controls of the bound page. Subclasses lay the controls
 * out in buildControls, after resources are injected; every control reports to this panel.
 */
public abstract class BaseAudioPanel extends JPanel implements ActionListener {

    protected JButton addMusicButton;
    protected JButton removeMusicButton;
    protected JCheckBox loopCheckBox = new JCheckBox();
    protected JCheckBox muteCheckBox = new JCheckBox();
    protected JTextField musicField = new JTextField();

    protected JButton addNarrationButton;
    protected JButton removeNarrationButton;
    protected JCheckBox fadeCheckBox = new JCheckBox();
    protected JCheckBox muteNarrationCheckBox = new JCheckBox();
    protected JTextField narrationField = new JTextField();

    /** The bound page; null when there is none. */
    protected Page page;

    @InjectedResource(key = "CCMusicEdit.panelTextColor")
    protected Color textColor;
    @InjectedResource(key = "CCMusicEdit.labelFont")
    protected Font labelFont;

    public BaseAudioPanel() {
        // Resources are injected before buildControls so the colour and font are set during
        // layout. A failure there is reported, so the panel is still constructed.
        ResourceInjector.get().inject(true, this);
        try {
            buildControls();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract void buildControls();

    /**
     * Shows the music and narration of the page. No page or a locked page disables every
     * control; a music name the page inherits and does not hold itself is shown grey and cannot
     * be removed.
     */
    public void bindModel(Page model) {
        page = model;
        boolean enabled = model != null && !model.isLocked();

        addMusicButton.setEnabled(enabled);
        muteCheckBox.setEnabled(enabled);
        loopCheckBox.setEnabled(enabled);
        removeMusicButton.setEnabled(false);
        addNarrationButton.setEnabled(enabled);
        fadeCheckBox.setEnabled(enabled);
        muteNarrationCheckBox.setEnabled(enabled);
        removeNarrationButton.setEnabled(false);
        musicField.setText("");
        narrationField.setText("");

        if (model == null)
            return;
        String mp3 = model.getBackgroundSoundName();
        boolean inherited = mp3 != null && model.getPropertyValue("backgroundSoundName") == null;
        musicField.setForeground(inherited ? Color.GRAY : textColor);
        removeMusicButton.setEnabled(enabled && !inherited && mp3 != null);
        musicField.setText(mp3);
        muteCheckBox.setSelected(model.getPropertyValueBoolean("muteMusic"));
        loopCheckBox.setSelected(model.getBackgroundSoundLoop());

        String narration = model.getPropertyValue("originalFile");
        if (narration != null) {
            removeNarrationButton.setEnabled(enabled);
            narrationField.setText(narration);
        }
        muteNarrationCheckBox.setSelected(model.getPropertyValueBoolean("narrationOff"));
        Double fadeLevel = model.getPropertyValueDouble("fadeBkgndAudio");
        fadeCheckBox.setSelected(fadeLevel > 0.0);
    }

    /**
     * Add buttons open their dialog; the other controls change the bound page and mark the
     * project changed. The page is shown again after every event. The controls are disabled while
     * no page is bound.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == addMusicButton) {
            ActionFactory.getAction(AddMusicAction.class).doAction();
            bindModel(page);
            return;
        } else if (source == addNarrationButton) {
            Builder.mainDialog.getCommander().doPageProperties();
            bindModel(page);
            return;
        } else if (source == removeMusicButton) {
            // The sound and its name are removed together.
            page.removeProperty("backgroundSound");
            page.removeProperty("backgroundSoundName");
        } else if (source == loopCheckBox) {
            page.setPropertyValueBoolean("loop", loopCheckBox.isSelected());
        } else if (source == muteCheckBox) {
            if (muteCheckBox.isSelected())
                page.setPropertyValueBoolean("muteMusic", true);
            else
                page.removeProperty("muteMusic");
        } else if (source == removeNarrationButton) {
            page.removeProperty("pageNarration");
            page.removeProperty("originalFile");
            // The fade setting goes with the narration it applies to.
            page.removeProperty("fadeBkgndAudio");
        } else if (source == fadeCheckBox) {
            // 30% of the music level while narration plays; unchecking removes the setting.
            if (fadeCheckBox.isSelected())
                page.setPropertyValueDouble("fadeBkgndAudio", 0.3);
            else
                page.removeProperty("fadeBkgndAudio");
        } else if (source == muteNarrationCheckBox) {
            if (muteNarrationCheckBox.isSelected())
                page.setPropertyValueBoolean("narrationOff", true);
            else
                page.removeProperty("narrationOff");
        }
        Builder.mainDialog.setProjectDirty();
        bindModel(page);
    }
}
