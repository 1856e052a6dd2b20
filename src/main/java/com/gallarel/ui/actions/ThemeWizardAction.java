package com.gallarel.ui.actions;

import com.gallarel.dlog.themes.OptionsPanel;
import com.gallarel.dlog.themes.ProjNamePanel;
import com.gallarel.dlog.themes.ThemePanel;
import com.gallarel.util.Res;

import java.util.Map;

import javax.swing.JDialog;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Starts a new album from a theme. The theme wizard asks for the theme, the photo options and the
 * album's name and place; a theme chosen in a template list comes in through finished as well.
 * The chosen settings (theme, orientation, project size, name and location) then go to the new
 * album steps, which build the album.
 */
@SuppressWarnings("serial")
public class ThemeWizardAction extends ApplicationAction implements WizardResultReceiver {

    private JDialog dialog;
    private Map settings;

    public ThemeWizardAction() {
        super(Res.get("Item_Theme"));
    }

    @Override
    public int doAction() {
        // The theme list is read from the themes folder before the wizard shows it.
        ThemePanel themePanel = new ThemePanel();
        themePanel.buildThemeTree(null);
        Wizard wizard = WizardPage.createWizard((String) getValue(NAME),
                new WizardPage[] { themePanel, new OptionsPanel(), new ProjNamePanel() });
        dialog = BookWizardAction.createDialog(wizard, this);
        // finished or cancelled hides the dialog, and settings then tells which one ran.
        dialog.setVisible(true);
        dialog.dispose();
        dialog = null;
        if (settings != null) {
            createAlbum();
        }
        return 0;
    }

    public void finished(Object result) {
        settings = (Map) result;
        // Without the wizard dialog the settings came from a template list, and the album is
        // made at once.
        if (dialog != null) {
            dialog.setVisible(false);
        } else {
            createAlbum();
        }
    }

    public void cancelled(Map result) {
        settings = null;
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    private void createAlbum() {
        FromScratchAction fromScratch = (FromScratchAction) ActionFactory.getAction(FromScratchAction.class);
        fromScratch.putValue(FromScratchAction.PROJECT_SETTINGS, settings);
        settings = null;
        fromScratch.doAction();
    }
}
