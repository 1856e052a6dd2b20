package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Applies the line spacing spinner to every paragraph of the text art document and lays the text
 * out again.
 */
final class LineSpacingListener implements ChangeListener {
    private final TextArtControls controls;

    LineSpacingListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void stateChanged(final ChangeEvent e) {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final float spacing = ((Float) controls.lineSpacingSpinner.getValue()).floatValue();
        final DefaultStyledDocument doc = controls.target.getDocument();
        final SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setLineSpacing(set, spacing);
        doc.setParagraphAttributes(0, doc.getLength(), set, false);
        controls.target.setDocument(doc);
        controls.target.refreshLayout(false);
        controls.target.getParentComponent().redraw = true;
        controls.host.setCommandStates();
        controls.host.getCanvas().refresh();
    }
}
