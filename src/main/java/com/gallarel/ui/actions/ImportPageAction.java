/*
 * Opens the import-page dialog for the current project, starting in the last import folder or the
 * default project location, and keeps the folder the dialog ends in. The canvas selection is
 * cleared before the dialog and the canvas is rendered again after it, whatever the outcome; only
 * success marks the project dirty.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.ImportPageDialog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

// Action of importing a single page into an existing project
public class ImportPageAction extends ApplicationAction
{
    public ImportPageAction()
    {
        this(Res.get("Item_ImportPage"));
    }

    public ImportPageAction(String title)
    {
        super(title);

        // Icons must be injected before they are registered below.
        ResourceInjector.get("images").inject(new Object[] {this});
        putValue("ShortDescription", Res.get("TT_ImportPage"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("SmallIcon", menuIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);
    }

    @Override
    public int doAction()
    {

        if ( Prefs.getInstance().importDir == null )
            Prefs.getInstance().importDir = ProjectUtils.getDefaultProjectLocation();

        MainDialog dialog = Builder.mainDialog;
        ImportPageDialog importFileDialog = new ImportPageDialog(dialog.getFrame(), dialog.getCommander().project.projUtils, dialog);
        dialog.getCanvas().setSelectedObject(null);
        importFileDialog.setLocationRelativeTo(dialog.getFrame());


        importFileDialog.currDir = Prefs.getInstance().importDir;
        importFileDialog.setVisible(true);
        // currDir is read back after setVisible, so a folder change is kept even when the dialog
        // is cancelled.
        Prefs.getInstance().importDir = importFileDialog.currDir;

        if(importFileDialog.success)
            dialog.getCommander().projectDirty = true;

        dialog.getCanvas().render();

        return 0;
    }

    
    @InjectedResource(key="TB_ImportPage")
    private ImageIcon largeIcon;

    @InjectedResource(key="TB_ImportPagePressed")
    private ImageIcon pressedIcon;

    @InjectedResource(key="TB_ImportPageRollover")
    private ImageIcon rolloverIcon;

    @InjectedResource(key="MB_ImportPage")
    private ImageIcon menuIcon;
    
}
