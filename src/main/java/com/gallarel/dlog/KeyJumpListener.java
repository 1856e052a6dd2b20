/*
 * Key listener for a formatted text field that moves keyboard focus forward once the field is
 * full: when the text holds 15 non-space characters and the caret sits at position 15, focus
 * advances twice. Navigation keys are ignored, and Delete disables the given button and pulls the
 * caret back over a selection before the check runs.
 */
package com.gallarel.dlog;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

/**
 * Focus on to next field.
 *
 */
public class KeyJumpListener extends KeyAdapter {
    private AbstractButton button;

    public KeyJumpListener(AbstractButton button) {
        this.button = button;
    }

    public void keyReleased(KeyEvent keyEvent) {
        JFormattedTextField f = (JFormattedTextField)keyEvent.getSource();

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_KP_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_KP_RIGHT:
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_TAB:
            case KeyEvent.VK_END:
                return;
            // With no selection Delete stops here. Otherwise the caret moves back by the selection
            // length, floored at 0 (caret 10 with a 4-character selection goes to 6), and control
            // falls through to the length check.
            case KeyEvent.VK_DELETE:
                button.setEnabled(false);
                int nCaretPos = f.getCaretPosition();
                int nMark = f.getSelectionStart();
                int nStartPos = nMark;
                int nEndPos = f.getSelectionEnd();
                int nSelLen = nEndPos - nStartPos;
                if (nSelLen <= 0) {
                    return;
                }
                nCaretPos -= nSelLen;
                if (nCaretPos < 0) {
                    nCaretPos = 0;
                }
                f.setCaretPosition(nCaretPos);
        }

        // Spaces are dropped from the length but still count in the caret position, so text
        // containing spaces must still leave the caret at 15.
        if (removeSpaces(f.getText()).length() == 15) {
            if (f.getCaretPosition() == 15) {
                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                        focusManager.focusNextComponent();
                        // The second focus move is queued from inside the first so it runs after
                        // the first focus change has been processed.
                        SwingUtilities.invokeLater(new Runnable() {
                            public final void run() {
                                KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                                focusManager.focusNextComponent();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Joins the space-separated tokens, e.g. "12 34 5" gives "12345"; an empty or all-space string
     * gives an empty result.
     */
    public String removeSpaces(String src) {
        StringTokenizer tok = new StringTokenizer(src, " ", false);
        String res = "";
        while (tok.hasMoreElements()) {
            res += tok.nextElement();
        }
        return res;
    }
}
