package com.gallarel.framework.ui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A dialog that darkens its owner window with a FadePanel while it is shown. Each constructor
 * calls initDialog, which subclasses extend to build their contents.
 */
public class FadeDialog extends JDialog {

    private FadePanel fadePanel;

    public FadeDialog(Frame owner) {
        super(owner);
        initDialog();
    }

    public FadeDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initDialog();
    }

    public FadeDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initDialog();
    }

    public FadeDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        initDialog();
    }

    public FadeDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initDialog();
    }

    /** Centres the dialog over its owner; callers may place it elsewhere afterwards. */
    protected void initDialog() {
        setLocationRelativeTo(getOwner());
    }

    public void setVisible(boolean visible) {
        if (visible && !isVisible()) {
            Window owner = getOwner();
            // Only a visible Swing owner has a layered pane to darken.
            if (owner != null && owner.isShowing() && (owner instanceof JFrame || owner instanceof JDialog)) {
                // A frame owner is taken to be the main frame, which FadePanel covers by default.
                fadePanel = owner instanceof JDialog ? new FadePanel((JDialog) owner) : new FadePanel();
                fadePanel.ignoreEscape(true);
                fadePanel.setVisible(true);
            }
        } else if (!visible) {
            hideFade();
        }
        super.setVisible(visible);
    }

    public void dispose() {
        hideFade();
        super.dispose();
    }

    private void hideFade() {
        if (fadePanel != null) {
            FadePanel panel = fadePanel;
            fadePanel = null;
            panel.setVisible(false);
        }
    }
}
