/*
 * Handles a project flagged newProject that has no unsaved edits: it asks whether to save it, and
 * deletes its parent directory when the user declines or the save action returns 2. The question
 * is shown on the event dispatch thread, directly or through invokeAndWait. Deletion runs in a
 * background worker through DeleteAlbumAction. deleteNewProject is also called directly by
 * CloseAlbumAction.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLabel;

/**
 * Offers to save a new, unchanged project and deletes it otherwise
 *
 */
public class CleanupNewProjectAction extends ApplicationAction {

	/**
	 * Kept in a field so the anonymous Runnable can assign it; reset to 0 at the start of each
	 * doAction.
	 */
	private int userChoice;
	private final MainDialog mainDialog;
	private final AppCommander commander;

	
	public CleanupNewProjectAction() {
		super("Cleanup New Project");
		// The main dialog and its commander are captured once, when the action is constructed.
		mainDialog = Builder.mainDialog;
		commander = mainDialog.getCommander();
	}
	
	/*
	 * For a new, unchanged project ask the user whether to save it.
	 * The project directory is deleted when the user declines or
	 * when saving returns 2.
	 */
	public int doAction() {
		
		
		userChoice = 0;
		
		if (commander.project != null) {
						
			if (commander.project.getPropertyValueBoolean("newProject") && !commander.projectDirty) {
				final JXLabel label = Utility.getWrappedLabel(Res.get("SaveNewProject"), 350);
				// The confirm dialog must run on the event dispatch thread; from any other thread,
				// invokeAndWait blocks the caller until the user answers.
				if (SwingUtilities.isEventDispatchThread()) {
					userChoice = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
							label, FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName()),
							JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);					
				}
				else {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public final void run() {
								userChoice = JOptionPane.showConfirmDialog(mainDialog.getFrame(), 
										label, FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName()),
										JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);					
							}
						});									
					
					} catch (InterruptedException e) {
						// If the wait is interrupted or the dialog throws, userChoice stays 0,
						// which equals JOptionPane.YES_OPTION, so the save path below runs.
						logger.debug(e);
					} catch (InvocationTargetException e) {
						logger.debug(e);
					}
				}
				if (userChoice == JOptionPane.YES_OPTION) {
					SaveAlbumAction action = (SaveAlbumAction) ActionFactory.getAction(SaveAlbumAction.class);
					int result = action.doAction();
					// A save result of 2 also leads to deleting the project directory.
					if (result == 2)
						deleteNewProject(commander.projectFile.getParentFile());
				}
				else 
					deleteNewProject(commander.projectFile.getParentFile());
			}
		}
		// Returns the JOptionPane answer, or 0 when no question was asked.
		return userChoice;
	}

	public void deleteNewProject(File dir) {
		// Deletion runs on the worker's background thread, owned by the main frame.
		DeleteProjectWorker worker = new DeleteProjectWorker(mainDialog.getFrame(), dir);
		worker.start();		
	}
	
	/**
	 * Background worker that deletes one project directory and has no UI step afterwards.
	 */
	public class DeleteProjectWorker extends SwingWorkerVariant {
		private final File projectDir;

		public DeleteProjectWorker(Component owner, File dir) {
			super(owner);
			projectDir = dir;
		}		

		protected void doNonUILogic() throws RuntimeException {
			DeleteAlbumAction action = (DeleteAlbumAction) ActionFactory.getAction(DeleteAlbumAction.class);
			action.deleteAlbum(projectDir);
		}
		
		/**
		 * Nothing to update once the directory is deleted.
		 */
		protected void doUIUpdateLogic() throws RuntimeException {
		}
	}
}
