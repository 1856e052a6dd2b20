/*
 * Turns the editor's shape controls on when the watched item becomes selected and off when it
 * becomes deselected.
 */
package com.gallarel.textart.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ArcToggleListener implements ItemListener {
    private TextArtEditorPanel editor;

    /**
     * Holds the editor whose shape controls are switched.
     */
    ArcToggleListener(TextArtEditorPanel editor) {
        this.editor = editor;
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            editor.enableShapeControls(true);
        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            editor.enableShapeControls(false);
        }
    }
}
