package com.gallarel.framework.embellish;

import com.gallarel.framework.ActionRegistry;
import com.gallarel.util.ErrorReporter;

import java.awt.Rectangle;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Copies the text typed in the text area of the text art controls into the document of the
 * edited object, keeping the attributes of its first character, and fits the object's bounds to
 * the new lines.
 */
final class DocumentChangeListener implements DocumentListener {
    private final TextArtControls controls;

    DocumentChangeListener(final TextArtControls controls) {
        this.controls = controls;
    }

    public void insertUpdate(final DocumentEvent e) {
        applyText();
    }

    public void removeUpdate(final DocumentEvent e) {
        applyText();
    }

    public void changedUpdate(final DocumentEvent e) {
        applyText();
    }

    private void applyText() {
        if (ActionRegistry.instance.isUpdating()) {
            // If the control state is being updated then don't alter the model.
            return;
        }
        final String text = controls.textArea.getText();
        if (text.length() == 0) {
            // Typing over the whole text removes it before the new text comes in; an empty text
            // cannot be measured, so the object keeps its words until then.
            return;
        }
        final DefaultStyledDocument doc = controls.target.getDocument();
        try {
            final AttributeSet set = doc.getCharacterElement(0).getAttributes().copyAttributes();
            doc.replace(0, doc.getLength(), text, set);
        } catch (final BadLocationException e) {
            ErrorReporter.report(e);
        }
        controls.target.setDocument(doc);
        // "\r\n" is tried first, so a Windows line break counts once.
        final Rectangle rect = controls.target.getTextScaledBounds(text.split("\r\n|\r|\n"));
        controls.target.setObjectRect(rect);
        controls.target.getParentComponent().redraw = true;
        controls.host.setProjectDirty();
        controls.host.getCanvas().refresh();
    }
}
