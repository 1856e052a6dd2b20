/*
 * Searches a user-chosen folder tree for folders that hold projects and lists where they were
 * found. doAction resets the folder counter and shows a wait message. It then starts a worker
 * whose background step runs searchFolder. Its UI step hides the wait pane and, if anything was
 * found, shows the parent folders along with the number of directories searched. foundFolders and
 * foldersSearched are shared between the recursive search and the UI step.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FindAlbumsAction 
		extends ApplicationAction
{
	/**
	 * Holds the parent folders of found projects. It is filled by searchFolder and emptied after
	 * the results are shown.
	 */
	ArrayList<File> foundFolders = new ArrayList<>();
	/**
	 * Counts every directory visited by searchFolder. It is reset before each search and shown in
	 * the wait text and the result title.
	 */
	long foldersSearched = 0;
	
	public FindAlbumsAction()
	{
		this(Res.get("Item_FindAlbums"));
	}
	
	public FindAlbumsAction(String text)
	{
		super(text);
	}

	@Override
	public int doAction()
	{
		JFrame mdlg = Builder.mainDialog.getFrame();
		JFileChooser chooser = new JFileChooser();
	
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	
		chooser.setDialogTitle("Choose location to begin search...");
		chooser.setFileHidingEnabled(true);
		chooser.setApproveButtonText(Res.get("SelectFolder"));
		if (chooser.showOpenDialog(mdlg) == JFileChooser.APPROVE_OPTION)
		{
			final File selectedFile = chooser.getSelectedFile();
			SwingWorkerVariant worker = new SwingWorkerVariant(
					Builder.mainDialog.getFrame())
			{
				private File startFolder = selectedFile;
				private FindAlbumsAction action = FindAlbumsAction.this;
				
				protected final void doNonUILogic() throws RuntimeException
	            {
					action.searchFolder(startFolder);
	            }
				protected final void doUIUpdateLogic() throws RuntimeException
				{
					Builder.mainDialog.showWaitMessage(false, null, null);
					// The wait pane is also shrunk to zero size after being hidden.
					Builder.mainDialog.getWaitPane().setSize(0,0);
					logger.debug(action.foldersSearched + " folders searched.");
					
					// When nothing is found, no message is shown, and the count appears only in
					// the debug log.
					if(action.foundFolders.size() > 0)
					{
						logger.debug("Found " + action.foundFolders.size() + " folders with " + 
								Res.get("Common.project") + "s.");
						String msg = "Projects were found in the following locations:";
						for(File folder : action.foundFolders)
						{
							msg = msg + "\n" + folder.getAbsolutePath();
						}
						action.foundFolders.clear();

						JOptionPane.showMessageDialog(
								Builder.mainDialog.getFrame(), 
								msg, 
								action.foldersSearched + " directories searched",
								JOptionPane.INFORMATION_MESSAGE
						);
					}
				}
			};

			MainDialog dlg = Builder.mainDialog;
	        dlg.showWaitMessage(true, "Searching for " + Res.get("Common.project") + "s, please wait.", worker.getThread());
			// The counter is reset before the worker starts, so the background search never sees
			// the previous run's total.
			foldersSearched = 0;
			worker.start();
		}		
		return 0;
	}
	/**
	 * A depth-first walk of dir. Each subdirectory visited raises foldersSearched. As soon as one
	 * child is a project folder, dir is recorded and the method returns, so the remaining siblings
	 * and the project folder itself are not searched. For example, if A holds project B and plain
	 * folder C, A is added, and C is searched only if listFiles lists it before B. listFiles
	 * returns null for an unreadable folder, and that branch is skipped.
	 */
	final void searchFolder(File dir)
	{
		Builder.mainDialog.getWaitPane().setText("Searching for " + Res.get("Common.project") + "s, please wait. (" + foldersSearched + ")");
		File[] subdirs = dir.listFiles();
		if (subdirs != null)
		{
			for(File folder : subdirs)
			{
				if(folder.isDirectory() && folder.exists())
				{	
					foldersSearched++;
					if(ProjectUtils.isProjectFolder(folder))
					{
						this.foundFolders.add(dir); //Add the parent, not the project
						return;
					}
					else
					{
						//Recursively search each folder
						searchFolder(folder);
					}
				}
			}
		}
	}
}
