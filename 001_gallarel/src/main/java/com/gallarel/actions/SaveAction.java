package com.gallarel.actions;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.ProjectContext;
import com.gallarel.model.MediaItem;
import com.gallarel.model.ModelUtil;
import com.gallarel.model.Page;
import com.gallarel.model.PhotoItem;
import com.gallarel.framework.gallery.Selection;
import com.gallarel.util.FileNames;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;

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
        // The true argument makes the shortcut fire on key release, not on key press.
        putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true));
        putValue(SHORT_DESCRIPTION, Messages.get("TT_saveProject"));
        putValue(LARGE_ICON_KEY, largeIcon);
        putValue(SMALL_ICON, smallIcon);
    }

    @Override
    public final int execute()
    {
        Application app = AppContext.app;
        ProjectContext project = app.getProject();

        // Saving does nothing while the application is busy.
        if ( app.isBusy() ) {
        	return 0;
        }

        long freeKB, freeBytes;
        // A project that has never been saved has no file yet, so free space is measured on its
        // folder.
        if (project.projectFile.exists()) {
            freeBytes = FileNames.getFreeSpace(project.projectFile);
        } else {
            freeBytes = FileNames.getFreeSpace(project.projectFile.getParentFile());
        }
        freeKB = freeBytes/1024L;
        // Below 500 KB free, the save is refused with a warning. For example, 400,000 bytes free
        // gives 390 KB.
        if (freeKB < 500) {
            JOptionPane.showMessageDialog(null,
                MessageFormat.format(Messages.get("NoFreeSpaceWarning"), Messages.get("AppName")));
        	return 0;
        }

        // The project's folder must be writable, or the save stops with a locked-file message.
        if (!project.projectFile.getParentFile().canWrite()) {
            JOptionPane.showMessageDialog(app.getFrame(),
                Messages.get("ProjFileLocked"), MessageFormat.format(Messages.get("PBErrorTitle"), Messages.get("AppName")),
                JOptionPane.PLAIN_MESSAGE);
            return 0;
        }

        // The editor selection is cleared and the actions refreshed before the document is
        // written.
        app.getPageEditor().setSelectedItem((MediaItem)null);
        app.updateActions();

        // The saved document carries the builder version and never the MBLite property.
        project.document.setProperty("version", Messages.get("BuilderVersion"));
        project.document.removeProperty("MBLite");

        // Discard the current edits of the selected page.
        Selection selection = app.getPageGallery().getSelection();
        Page page;
        if (selection != null && (page = selection.getPage()).modified) {
            page.discardEdits();
            page.modified = false;
        }       
        app.getProjectManager().writeSettings(project.document);

        try {
            
            app.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            String restoreDir = null;
            // Before the existing file is overwritten, a copy goes to the backup Restore folder,
            // so the previous save can be restored.
            if (project.projectFile.exists()) {
                restoreDir = project.document.folders.getBackupDir() + File.separator + "Restore";
                if (restoreDir != null) {
                    FileNames.copyToDirectory(project.projectFile, restoreDir);
                }
            }
            project.modified = false;
            
            ModelUtil.save(project.document, project.projectFile, false);

            // Save the list of non-page media items
            project.document.folders.setMediaItems(project.mediaItems);

            // This purges the edit history
            app.getUndoManager().discardAllEdits();

            // Update modified flag
            app.updateModified();

            // A copy of the project file left in the temp folder is deleted after the save.
            String tempDirPath = project.document.folders.getTempDir();
            File tempProjectPath;
            tempProjectPath = new File(tempDirPath, project.projectFile.getName());
            if ( tempProjectPath.exists()) {
                tempProjectPath.delete();
            }

            app.getSizeMonitor().reset();

            app.getFrame().setCursor(Cursor.getDefaultCursor());
            
            app.saveCompleted();   
            
            // Media items whose file no longer exists are dropped from the list. Temporary photos
            // are looked up in the temp folder and all others in the objects folder. After a
            // removal, i steps back so the next item is not skipped.
            if ( !project.mediaItems.isEmpty() ) {
            	 MediaItem item;
            	 for (int i=0; i < project.mediaItems.size(); i++) {
            		item = (MediaItem) project.mediaItems.get(i);
            		String fileName = item.getAttribute("fileName");
            		if (fileName != null) {
            	        File mediaPath;
            	        if (item instanceof PhotoItem && item.temporary) {
            	            mediaPath = new File(project.document.folders.getTempDir(), fileName);
            	        } else {
            	            mediaPath = new File(project.document.folders.getObjectsDir(), fileName);
            	        }
            		    if (mediaPath.exists() == false) {
            		    	project.mediaItems.remove(i);
            		    	i--;
            		    }
            		}
            	 }
            }
            
            int numFiles = app.getSizeMonitor().getSize();
            // Above the critical size and below the maximum gives a warning. Above the maximum
            // gives an error. A count equal to either limit shows nothing.
            if ( numFiles > app.getSizeMonitor().getCriticalSize() && numFiles < app.getSizeMonitor().getMaximumSize() )
            	JOptionPane.showMessageDialog(app.getFrame(), "You have reached a critical size limit.", "Warning", JOptionPane.WARNING_MESSAGE);
            else if ( numFiles > app.getSizeMonitor().getMaximumSize() )
            	JOptionPane.showMessageDialog(app.getFrame(), "You have reached the maximum size limit.", "Warning", JOptionPane.ERROR_MESSAGE);            	
            
        } catch (Exception ex) {
            // Any failure during the save is reported, and the view and editor are still refreshed
            // below.
            ErrorReporter.report(ex, app.getFrame());
        }
        app.refreshView();

        app.getPageEditor().refresh();

        return 0;
    }

}
