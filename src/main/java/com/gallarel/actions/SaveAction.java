/*
 * Saves the open project to its zip file, then tidies up after the save. It returns early when the
 * book preview is open, when free disk space is below 500 KB, or when the project folder can't be
 * written. Before saving it clears the selection, stamps the version, redraws changed page images
 * and writes ruler guides. The steps run in this order: copy the existing file to a Restore
 * folder, save, clear the dirty flag, delete unused object files, discard undo history and remove
 * the temp copy. It then prunes the clipboard and warns about project size. refresh and render run
 * whether or not the save threw.
 */
package com.gallarel.actions;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ProjectContext;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.util.FileNames;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Action for saving the project.
 *   (Icon images are installed by this class)
 */
public class SaveAction extends AbstractAppAction
{
    /**
     * Filled by the resource injector in the constructor before being set as action values.
     */
    @InjectedResource(key = "TB_save")
    private ImageIcon largeIcon;
    @InjectedResource(key = "MB_save")
    private ImageIcon smallIcon;

    public SaveAction()
    {
        this(Messages.get("Item_Save"));
    }

    private SaveAction(String s)
    {
        super(s);
        ResourceInjector.get("images").inject(new Object[]{this});
        // The last argument makes the shortcut fire on key release rather than on key press.
        putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true));
        putValue(SHORT_DESCRIPTION, Messages.get("TT_saveProject"));
        putValue(LARGE_ICON_KEY, largeIcon);
        putValue(SMALL_ICON, smallIcon);
    }

    @Override
    public final int execute()
    {
        Application app = AppContext.instance;
        ProjectContext project = app.getProject();
        MainDialog main = (MainDialog) app;

        // Saving does nothing while the book preview is open.
        if ( app.isPreviewOpen() ) {
        	return 0;
        }

        long freeKB, freeBytes;
        // For a project not yet saved, free space is measured on its parent folder.
        if (project.projectFile.exists()) {
            freeBytes = FileNames.getFreeSpace(project.projectFile);
        } else {
            freeBytes = FileNames.getFreeSpace(project.projectFile.getParentFile());
        }
        // Bytes are converted to whole KB; 400,000 bytes gives 390 KB, which is below 500 and
        // stops the save.
        freeKB = freeBytes/1024L;
        if (freeKB < 500) {
            JOptionPane.showMessageDialog(null,
                MessageFormat.format(Messages.get("NoFreeSpaceWarning"), Messages.get("AppName")));
        	return 0;
        }

        // Saving needs write access to the folder, because the backup and the zip file are written
        // there.
        if (!project.projectFile.getParentFile().canWrite()) {
            JOptionPane.showMessageDialog(app.getFrame(),
                Messages.get("ProjFileLocked"), MessageFormat.format(Messages.get("PBErrorTitle"), Messages.get("AppName")),
                JOptionPane.PLAIN_MESSAGE);
            return 0;
        }

        // Clearing the selection and refreshing command states come before the model is written.
        app.getCanvas().setSelectedObject(null);
        app.setCommandStates();

        // The version property is set to the current builder version and the MBLite property is
        // removed before saving.
        project.project.setPropertyValue("version", Messages.get("BuilderVersion"));
        project.project.removeProperty("MBLite");

        // The objects of the selected page are flagged for redrawing if the page changed.
        ProjTreeNode selection = main.getProjTree().getSelectedNode();
        ProjectComponent page;
        // The assignment inside the condition loads the page only when a node is selected; its
        // redraw flag is then cleared.
        if (selection != null && (page = selection.getNodeComponent()).redraw) {
            page.setAllSubComponentsToRedraw();
            page.redraw = false;
        }       
        main.getPageTable().redrawAllChangedPageImages(project.project);
        // Ruler guides are written into the document before saving, so they are stored in the zip
        // file.
        writeSettings(main, project.project);

        try {
            
            // A wait cursor is shown during the save; both the normal path and the catch reset it.
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            String restoreDir = null;
            // The file being replaced is first copied into the Restore subfolder of the project's
            // main folder.
            if (project.projectFile.exists()) {
                restoreDir = project.project.projUtils.getProjectMainFolder() + File.separator + "Restore";
                if (restoreDir != null) {
                    FileNames.copyToDirectory(project.projectFile, restoreDir);
                }
            }
            
            ProjectUtils.saveProjectToZipFile(project.project, project.projectFile, false);
            // The dirty flag is cleared only after the zip file was written without an exception.
            project.projectDirty = false;

            // Delete the object files that neither the pages nor the clipboard use
            project.project.projUtils.deleteUnusedPageObjectFiles(((AppCommander) project).clip);

            // This purges the edit history
            app.getUndoManager().discardAllEdits();

            // Update modified flag
            app.setCommandStates();
            main.refreshUndoRedo();

            String tempDirPath = project.project.projUtils.getProjectTempFolder();
            File tempProjectPath;
            // A copy of the project file with the same name in the temp folder is removed after
            // the save.
            tempProjectPath = new File(tempDirPath, project.projectFile.getName());
            if ( tempProjectPath.exists()) {
                tempProjectPath.delete();
            }

            // The fill gauge is recalculated here, and its level is read later for the size
            // warnings.
            main.getFillGauge().calcProjectSize();

            app.getFrame().setCursor(Cursor.getDefaultCursor());
            
            main.saveDefaults();   
            
            // Clipboard objects whose file no longer exists are dropped from the list. Modified
            // photos are looked up in the temp folder and all others in the objects folder. After
            // a removal, i steps back so the next item is not skipped.
            List<PageObject> mediaItems = ((AppCommander) project).clip;
            if ( !mediaItems.isEmpty() ) {
            	 PageObject item;
            	 for (int i=0; i < mediaItems.size(); i++) {
            		item = mediaItems.get(i);
            		String fileName = item.getPropertyValue("fileName");
            		if (fileName != null) {
            	        File mediaPath;
            	        if (item instanceof ImageObject && item.modified) {
            	            mediaPath = new File(project.project.projUtils.getProjectTempFolder(), fileName);
            	        } else {
            	            mediaPath = new File(project.project.projUtils.getProjectObjectFolder(), fileName);
            	        }
            		    if (mediaPath.exists() == false) {
            		    	mediaItems.remove(i);
            		    	i--;
            		    }
            		}
            	 }
            }
            
            int numFiles = main.getFillGauge().getGaugeLevel();
            // From the critical size up to below the maximum gives a warning. At or above the
            // maximum gives an error.
            if ( numFiles >= main.getFillGauge().getCriticalLevel() && numFiles < main.getFillGauge().getRestrictLevel() )
            	JOptionPane.showMessageDialog(app.getFrame(), "You have reached a critical size limit.", "Warning", JOptionPane.WARNING_MESSAGE);
            else if ( numFiles >= main.getFillGauge().getRestrictLevel() )
            	JOptionPane.showMessageDialog(app.getFrame(), "You have reached the maximum size limit.", "Warning", JOptionPane.ERROR_MESSAGE);            	
            
        } catch (Exception ex) {
            // Any failure during the save or cleanup restores the cursor and reports it; the steps
            // after the failing one are skipped.
            app.getFrame().setCursor(Cursor.getDefaultCursor());
            ErrorReporter.report(ex, app.getFrame());
        }
        // Refresh and render run after a successful or failed save alike.
        app.refresh();

        app.getCanvas().render();

        return 0;
    }

    /**
     * Stores the guides of both rulers in the document as comma-separated lists, so {10, 250}
     * becomes "10,250". An empty list removes the property; a missing ruler leaves it as it was.
     */
    private static void writeSettings(MainDialog main, Project document)
    {
        String[] keys = { "projectGuidesH", "projectGuidesV" };
        for (int r = 0; r < keys.length; r++) {
            // Index 0 is stored as projectGuidesH and index 1 as projectGuidesV.
            Ruler ruler = main.getRuler(r);
            if (ruler == null) continue;
            int[] guides = ruler.getPageGuides();
            StringBuilder text = new StringBuilder();
            // A null guides array gives empty text and so removes the property.
            for (int i = 0; guides != null && i < guides.length; i++) {
                if (text.length() > 0) text.append(',');
                text.append(guides[i]);
            }
            if (text.length() > 0) document.setPropertyValue(keys[r], text.toString());
            else document.removeProperty(keys[r]);
        }
    }

}
