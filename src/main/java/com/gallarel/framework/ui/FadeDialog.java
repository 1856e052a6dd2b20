package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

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
            // FadePanel hands the focus back to the main frame when it hides, so a fade needs
            // one: over the main frame itself, or over a visible dialog.
            if (Builder.mainDialog != null && owner != null && owner.isShowing()) {
                if (owner instanceof JDialog)
                    fadePanel = new FadePanel((JDialog) owner);
                else if (owner == Builder.mainDialog.getFrame())
                    fadePanel = new FadePanel();
                if (fadePanel != null) {
                    fadePanel.ignoreEscape(true);
                    fadePanel.setVisible(true);
                }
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
