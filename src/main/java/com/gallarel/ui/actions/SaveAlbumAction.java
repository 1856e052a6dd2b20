package com.gallarel.ui.actions;

import com.gallarel.dlog.NameAlbumDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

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
 * Saves the open project to its zip file. On the first save of a new project it first asks for a
 * name and location, and may rename or move the album before writing.
 */
public class SaveAlbumAction extends ApplicationAction
{
	@InjectedResource(key="TB_save")
	private ImageIcon saveToolbarIcon;
	@InjectedResource(key="TB_savePressed")
	private ImageIcon savePressedToolbarIcon;
	@InjectedResource(key="TB_saveRollover")
	private ImageIcon saveRolloverToolbarIcon;
	@InjectedResource(key="MB_save")
	private ImageIcon saveMenuIcon;
	
	public SaveAlbumAction()
	{
		this(Res.get("Item_Save"));
	}

	public SaveAlbumAction(String label)
	{
		super(label);
		ResourceInjector resInj = ResourceInjector.get("images");
		resInj.inject(this);
        // Fill in the menu item accelerator, tooltip and icons.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));

        putValue(SHORT_DESCRIPTION, Res.get("TT_saveProject"));
        putValue(LARGE_ICON_KEY, saveToolbarIcon);
        putValue(SMALL_ICON, saveMenuIcon);
        putValue("PressedIconKey", savePressedToolbarIcon);
        putValue("RolloverIconKey", saveRolloverToolbarIcon);
	}
	
	@Override
	public int doAction()
	{
		// Does nothing while repeatKeyEvent is set. Every path returns 0 except a cancelled naming
		// dialog, which returns 2.
		if (repeatKeyEvent == false)
		{
			MainDialog mainDialog = Builder.mainDialog;
			AppCommander componentCommander = mainDialog.getCommander();
			// Nothing is saved while the preview is open
			if (mainDialog.isPreviewOpen()) return 0;

			// Only proceed if we have more than 500K free in the project folder.
			long freeSpace;			
			// A project that has never been saved has no file yet, so free space is measured on
			// its parent folder instead.
			if (componentCommander.projectFile.exists() == true)
			{
				freeSpace = FileUtils.getDiskFreeSpace(componentCommander.projectFile);
			}
			else
			{
				freeSpace = FileUtils.getDiskFreeSpace(componentCommander.projectFile.getParentFile());
			}
			// Integer division truncates, so 511,999 bytes gives 499 KB and the save is refused,
			// while 512,000 bytes gives 500 and passes.
			long freeSpaceKb = freeSpace/1024;
			if (freeSpaceKb < 500)
			{
				JOptionPane.showMessageDialog(null,MessageFormat.format(Res.get("NoFreeSpaceWarning"), Res.get("AppName")));
				return 0;
			}
			
			// Only proceed if the project folder is writable.
			if (componentCommander.projectFile.getParentFile().canWrite() == false)
			{
				JOptionPane.showMessageDialog(mainDialog.getFrame(),Res.get("ProjFileLocked"),MessageFormat.format(Res.get("PBErrorTitle"), Res.get("AppName")),JOptionPane.PLAIN_MESSAGE);
	        	return 0;
			}


			mainDialog.getCanvas().setSelectedObject(null); // to force any edited text object to stop editing
			mainDialog.setToolbarsForSelection();
			// The version is stamped before any save path below, including the nested save inside
			// saveAlbumAs.
			componentCommander.project.setPropertyValue("version",Res.get("BuilderVersion"));
			componentCommander.project.removeProperty("MBLite");

			// Check if the user should be presented with a "name the project" dialog
			boolean nameIt = componentCommander.project.getPropertyValueBoolean("newProject");
			if (nameIt == true)
			{
				// The project name is the folder holding the project file, and the location is
				// that folder's parent. For example, a file in /x/Trip gives name Trip and
				// location /x.
				String projName = componentCommander.projectFile.getAbsoluteFile().getParentFile().getName();
				String projLoc = componentCommander.projectFile.getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath();
				NameAlbumDialog dlog = new NameAlbumDialog(mainDialog.getFrame(),projLoc,projName);
				dlog.setLocationRelativeTo(mainDialog.getFrame());
				dlog.setVisible(true);
				// Cancelling returns before "newProject" is removed, so the dialog appears again
				// on the next save.
				if (dlog.success == false)
				{
					dlog.dispose();
					return 2;
				}

				String newName = dlog.getProjectName();
				String newLoc = dlog.getProjectLocation();
				// The comparisons ignore case, so changing only the letter case of the name or
				// location does nothing.
				if (projName.compareToIgnoreCase(newName) != 0 || projLoc.compareToIgnoreCase(newLoc) != 0)
				{
					if (projLoc.compareToIgnoreCase(newLoc) == 0) // not moving, simple rename
					{
						RenameAlbumAction renameA = (RenameAlbumAction)ActionFactory.getAction(RenameAlbumAction.class);
						renameA.renameAlbum(newName);
					}
					else if (projName.compareToIgnoreCase(newName) == 0) // no rename, just move
					{
						saveAlbumAs(newLoc);
					}
					else // move and rename
					{
						// The move happens first, so the rename then acts on the album at its new
						// location.
						saveAlbumAs(newLoc);
						RenameAlbumAction renameA = (RenameAlbumAction)ActionFactory.getAction(RenameAlbumAction.class);
						renameA.renameAlbum(newName);
					}
					componentCommander.project.setPropertyValue("title", newName);
				}
				dlog.dispose();
			}
			// Cleared whether or not anything was renamed, so the naming dialog is shown at most
			// once per project.
			componentCommander.project.removeProperty("newProject");
			
			// Make sure that visible objects that need redrawing are flagged
			ProjTreeNode selNode = mainDialog.getProjTree().getSelectedNode();
			if (selNode != null)
			{
				ProjectComponent projComp = selNode.getNodeComponent();
				if (projComp.redraw == true)
				{
					projComp.setAllSubComponentsToRedraw();
					projComp.redraw = false;
				}
			}
			mainDialog.getPageTable().redrawAllChangedPageImages(componentCommander.project);
			
			// Guides are stored as a comma-separated list, so {10, 250} becomes "10,250". An empty
			// or null array removes the property, and a missing ruler leaves it as it was.
			Ruler rulerH = mainDialog.getRuler(0);
			if (rulerH != null)
			{
				int [] horizGuides = rulerH.getPageGuides();
				if (horizGuides != null)
				{
					StringBuilder strGuides = new StringBuilder();
					for (int i = 0; i < horizGuides.length; i++)
					{
						if (strGuides.length() > 0) strGuides.append(',');
						strGuides.append(horizGuides[i]);
					}
					if (strGuides.length() > 0)
					{
						componentCommander.project.setPropertyValue("projectGuidesH", strGuides.toString());
					}
					else
					{
						componentCommander.project.removeProperty("projectGuidesH");
					}
				}
				else
				{
					componentCommander.project.removeProperty("projectGuidesH");
				}
			}
			Ruler rulerV = mainDialog.getRuler(1);
			if (rulerV != null)
			{
				int [] vertGuides = rulerV.getPageGuides();
				if (vertGuides != null)
				{
					StringBuilder strGuides = new StringBuilder();
					for (int i = 0; i < vertGuides.length; i++)
					{
						if (strGuides.length() > 0) strGuides.append(',');
						strGuides.append(vertGuides[i]);
					}
					if (strGuides.length() > 0)
					{
						componentCommander.project.setPropertyValue("projectGuidesV", strGuides.toString());
					}
					else
					{
						componentCommander.project.removeProperty("projectGuidesV");
					}
				}
				else
				{
					componentCommander.project.removeProperty("projectGuidesV");
				}
			}
			
			// Do the actual work of saving here, in earnest
			try
			{
				mainDialog.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				File projFile = componentCommander.projectFile;
				// Copy the last saved version to the restore section before saving the current version
				if (projFile.exists() == true)
				{
					// The previously saved file is copied into the Restore folder before it is
					// overwritten.
					String restoreFolder = componentCommander.project.projUtils.getProjectMainFolder() + File.separator + "Restore";
					if (restoreFolder != null)
					{
						FileUtils.createBackupOfProjectFile(projFile, restoreFolder);
					}
				}
				
				ProjectUtils.saveProjectToZipFile(componentCommander.project,componentCommander.projectFile,false);
				componentCommander.projectDirty = false;
				// Delete any page object files that are no longer in use
				componentCommander.project.projUtils.deleteUnusedPageObjectFiles(componentCommander.clip);				
				// Undo history does not survive a save.
				mainDialog.getUndoManager().discardAllEdits();
				mainDialog.refreshUndoRedo();
				// Delete the temp file for this project if it exists
				String tempFolder = componentCommander.project.projUtils.getProjectTempFolder();
				File tempProject = new File(tempFolder,componentCommander.projectFile.getName());
				if (tempProject.exists()) tempProject.delete();
				mainDialog.getFillGauge().calcProjectSize();
				mainDialog.getFrame().setCursor(Cursor.getDefaultCursor());
				mainDialog.saveDefaults();
				// Check all page objects in the clip board are actually present in the sources directory.
				if (componentCommander.clip.isEmpty() == false)
				{
					// After a removal, i-- makes the loop revisit the entry that shifted into slot
					// i. Entries without a "fileName" are kept.
					for (int i = 0; i < componentCommander.clip.size(); i++)
					{
						PageObject pageObj = componentCommander.clip.get(i);
						String objectFile = pageObj.getPropertyValue("fileName");
						File objFile;
						if (objectFile != null)
						{
							// A modified TextObject is stored in the temp folder
							if (pageObj instanceof TextObject && pageObj.modified == true)
							{
								objFile = new File(componentCommander.project.projUtils.getProjectTempFolder(), objectFile);
							}
							else
							{
								objFile = new File(componentCommander.project.projUtils.getProjectObjectFolder(), objectFile);								
							}
							// On the clipboard but no file to paste from.
							if (objFile.exists() == false)
							{
								componentCommander.clip.remove(i);
								i--;
							}
						}
					}
				}				
				// Check the gauge now after all data saved and checked
				int gaugeLevel = mainDialog.getFillGauge().getGaugeLevel();
				// A level from critical up to below restrict gets the warning, and a level at or
				// above restrict gets the error.
				if (gaugeLevel >= mainDialog.getFillGauge().getCriticalLevel()
					  && gaugeLevel < mainDialog.getFillGauge().getRestrictLevel())
				{
					JOptionPane.showMessageDialog(mainDialog.getFrame(),"You have reached a critical size limit.","Warning",JOptionPane.WARNING_MESSAGE);
				}
				else if (gaugeLevel >= mainDialog.getFillGauge().getRestrictLevel())
				{
					JOptionPane.showMessageDialog(mainDialog.getFrame(),"You have reached the maximum size limit.","Warning",JOptionPane.ERROR_MESSAGE);
				}
			}
			catch (Exception ex)
			{
				mainDialog.getFrame().setCursor(Cursor.getDefaultCursor());
				ErrorHandler.handleError(ex,mainDialog.getFrame());
			}
			// Runs even after an exception, so the command states and canvas stay current.
			mainDialog.setCommandStates();
			mainDialog.getCanvas().render();
		}
			
		return 0;
	}
	
	/**
	 * Copies the project folder into albumAsLocation under the same folder name, saves it there,
	 * then deletes the old folder. On any exception it reports the error and closes the album
	 * without saving.
	 */
	private static void saveAlbumAs(String albumAsLocation)
	{

		MainDialog mainDialog = Builder.mainDialog;
		AppCommander componentCommander = mainDialog.getCommander();
		try
		{
			Project proj = componentCommander.getProject();
			ProjectUtils projUtils = proj.projUtils;
			File oldProjFile = componentCommander.projectFile;
			File oldFolder = oldProjFile.getParentFile();
			File newFolder = new File(albumAsLocation,oldFolder.getName());
			newFolder.mkdirs();
			File newProjFile = new File(newFolder,newFolder.getName() + Res.get("project_ext"));
			String oldProjFolder = projUtils.getProjectMainFolder();
			// The new file name must be set before the utils are rebuilt, so that the new
			// ProjectUtils resolves folders at the new location. The old utils are kept to clean
			// up the old temp files.
			proj.setProjectFileName(newProjFile.getAbsolutePath());
			// Replace the ProjectUtils for the new location, keeping the old one for cleanup
			ProjectUtils oldProjUtils = projUtils;
			proj.resetProjUtils();
			projUtils = new ProjectUtils(proj);
			componentCommander.setProjectUtils(projUtils);
			
			// Copy the project folder recursively.
			String newProjFolder = projUtils.getProjectMainFolder();
			FileUtils.copyDirectoryStructure(oldProjFolder,newProjFolder);
			// At this point, we want no project files:
			File oldFile = new File(newProjFolder,oldProjFile.getName());
			// The project file copied over from the old folder is removed. The nested save below
			// writes the new one.
			if (oldFile.exists()) oldFile.delete();

			componentCommander.projectFile = newProjFile;
			
			// Save the project at its new location.
			mainDialog.getFillGauge().setGaugeProject(proj, newProjFile);
			// Must be cleared before the nested doAction, otherwise that call would open the
			// naming dialog again and call back into this method.
			componentCommander.project.removeProperty("newProject");
			SaveAlbumAction saveA =
				(SaveAlbumAction)ActionFactory.getAction(SaveAlbumAction.class);
			componentCommander.projectDirty = true;
			saveA.doAction();
			// A save that did not complete at the new location leaves the album in its old folder.
			if (componentCommander.projectDirty)
			{
				JOptionPane.showMessageDialog(mainDialog.getFrame(),Res.get("SaveAsError"),Res.get("Save"),JOptionPane.INFORMATION_MESSAGE);
				proj.setProjectFileName(oldProjFile.getAbsolutePath());
				proj.resetProjUtils();
				componentCommander.setProjectUtils(proj.projUtils);
				componentCommander.projectFile = oldProjFile;
				mainDialog.getFillGauge().setGaugeProject(proj, oldProjFile);
				return;
			}

	        // Delete the temp folder in the old location.
			oldProjUtils.deleteTempFiles();
			// The lock file is removed before the old folder is deleted.
			oldFile = new File(oldProjFolder,Res.get("ProjLockFile"));
			if(oldFile.exists()) oldFile.delete();
			
			// Delete the folder
			FileUtils.deleteDirectoryStructure(oldFolder);
			oldFolder.delete();
			mainDialog.getStatusArea().setText(newProjFile.getName());
			
			Prefs.getInstance().addProperty_Reorder("Recent", newProjFile.getPath());
			mainDialog.getFileMenu().removeAll();
			mainDialog.addFileMenuItems();
			String title = MessageFormat.format(Res.get("MainWindowName"),Res.get("AppName"),Res.get("BuilderVersion"));
			title = title + " - " + FileUtils.getFileNameExtensionRemoved(newProjFile.getName());
			mainDialog.getFrame().setTitle(title);
		}
		catch(Exception ex)
		{
			ErrorHandler.handleError(ex);
			JOptionPane.showMessageDialog(mainDialog.getFrame(),Res.get("SaveAsError"),Res.get("Save"),JOptionPane.INFORMATION_MESSAGE);

			// On failure, close the album without saving
			componentCommander.projectDirty = false;
			CloseAlbumAction closeAction =
				(CloseAlbumAction)ActionFactory.getAction(CloseAlbumAction.class);
			closeAction.doAction();
		}
		
	}

}
