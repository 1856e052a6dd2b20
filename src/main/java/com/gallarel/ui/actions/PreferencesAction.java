/*
 * Opens the preferences dialog over the main frame, saves its settings only when the dialog
 * reports success, and then disposes of it.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.PreferencesDialog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Res;

/**
 * Shows the preferences dialog.
 */
@SuppressWarnings("serial")
public class PreferencesAction extends ApplicationAction {

    public PreferencesAction() {
        super(Res.get("Preferences"));
    }

    @Override
    public int doAction() {
        MainDialog mainDialog = Builder.mainDialog;
        PreferencesDialog dialog = new PreferencesDialog(mainDialog.getFrame(), Res.get("Preferences"), true);
        dialog.setLocationRelativeTo(mainDialog.getFrame());
        dialog.setVisible(true);
        // success is read only after setVisible returns; when it is false nothing is saved, but
        // the dialog is still disposed.
        if (dialog.success)
            dialog.savePreferences();
        dialog.dispose();
        return 0;
    }
}
