/*
 * Renames the open project by renaming both its project file and its enclosing folder, after a
 * confirmation and a name prompt that repeats until the name is free and short enough. On success
 * it repoints the ProjectContext, the project's file name and utilities, the "project" preference,
 * the first recent-menu entry and the window title; if the folder rename fails it renames the file
 * back. execute returns YES_OPTION whether the rename succeeded, failed or was cancelled.
 */
package com.gallarel.actions;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.framework.ProjectContext;
import com.gallarel.util.EnterKeyListener;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Action class that handles renaming a project.
 *
**/

public class RenameProjectAction extends AbstractAppAction
{
	/**
	 * Set by findNameField from the option pane's component tree; it keeps its value between
	 * calls.
	 */
	private JTextField nameField;
	private Application mainWindow;
	
	public RenameProjectAction()
	{
		this(Messages.get("Item_RenameAlbum"));
	}
	
	private RenameProjectAction(String name)
	{
		super(name);
	}

	private static void showRenameFailure(Frame frame, String projectName, String newName)
	{
		// {0} is the old name, {1} the new one and {2} the support text.
		String msg = "<html>Unable to rename the \"{0}\" " + Messages.get("Common.project") + " to \"{1}\".<br>";
		msg += "Please try to rename your " + Messages.get("Common.project") + " again.<br><br>If this "
			+ "problem persists, {2}</html>";
		msg = java.text.MessageFormat.format(msg, projectName, newName, Messages.get("ContactTechSupport"));

		JOptionPane.showMessageDialog(frame, msg, "Unable to Rename" + Messages.get("Common.Project"),
			JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Walks the tree depth first; a JTextField is matched before the Container test, so its own
	 * children are never searched. The break ends only the current level, so outer loops keep
	 * scanning after a deeper match.
	 */
	private void findNameField(Container container)
	{
		int componentCount = container.getComponentCount();
		Component component[] = container.getComponents();

	   for (int index = 0; index < componentCount; index++)  // look for the JTextField
		{
			logger.debug("Next component: " + component[index]);

			if (component[index] instanceof JTextField)
			{
				logger.debug("Found text field");
				nameField = (JTextField) component[index];
				break;
			}
			else if (component[index] instanceof Container)
			{
				findNameField((Container) component[index]);
			}
		}
	}


	@Override
	public final int execute()
	{
		mainWindow = AppContext.instance;
		ProjectContext pc = mainWindow.getProjectContext();

		// Needs a saved project: projectFile must be non-null here.
		String projectName = FileNames.stripExtension(pc.projectFile.getName());
		String msg = Messages.get("MsgVerifyRename");

		// Ask a verification question before letting users rename the project.
		int response = JOptionPane.showConfirmDialog(mainWindow.getFrame(), msg,
			"Confirm Rename Request", JOptionPane.YES_NO_OPTION);

		if (response == JOptionPane.YES_OPTION)
		{
			//
			// Get the new name from users.
			//

			boolean checkAgain = true;
			String newName = null;
			File oldFile = null;
			File projectDir = null;
			File newProjectDir = null;

			while (checkAgain)
			{
				String message = java.text.MessageFormat.format("Enter the new name for the \"{0}\" " +
					Messages.get("Common.project") + ":", projectName);

				// Create the JOptionPane and tell it to handle all the work of getting a String.
				JOptionPane p = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				p.setWantsInput(true);

				// Now, look for the text field.
				findNameField((Container) p);

				// An Enter key listener is added to the found field each time the prompt is
				// rebuilt.
				if (nameField != null)
					nameField.addKeyListener(new EnterKeyListener(nameField));

				// Create the dialog and run it
				JDialog d = p.createDialog(mainWindow.getFrame(), "New " + Messages.get("Common.Project") + " Name");
				d.setVisible(true);

				// Get the return value.
				Object o = p.getValue();

				// Make sure the user did not cancel the dialog.
				if (o != null)
				{
					// The pane's value is the chosen option as an Integer; any choice but OK, a
					// closed dialog, or an empty name ends the action with nothing renamed.
					if (Integer.valueOf(o.toString()).intValue() == JOptionPane.OK_OPTION)
						newName = (String) p.getInputValue();
					else
						return JOptionPane.YES_OPTION;
				}
				else
					return JOptionPane.YES_OPTION;

				// And make sure nothing went wrong before continue our rename operation.
				if (newName == null || newName.equals(""))
					return JOptionPane.YES_OPTION;
				else
				{
					//
					// Now, check to see if the user enters an existing project name
					// for renaming the current project. If yes, show an warning message
					// notifying the user an existing project exist with the new name.
					//

					oldFile = pc.projectFile;
					projectDir = oldFile.getParentFile();

					logger.debug("Project folder: " + projectDir);
					// The new folder is a sibling of the project folder, e.g. /work/Trip with
					// "Beach" gives /work/Beach.
					newProjectDir = new File(projectDir.getParentFile(), newName);
					logger.debug("Checking if new project folder exists: " + newProjectDir);

					if (newProjectDir.exists())
					{
						msg = Messages.get("Common.ProjectArticle") + " " + Messages.get("Common.project") +
							" with the name \"{0}\" already exists. Please choose another name.";
						msg = java.text.MessageFormat.format(msg, newName);

						JOptionPane.showMessageDialog(mainWindow.getFrame(), msg,
							Messages.get("Common.Project") + " Name Already Exists", JOptionPane.WARNING_MESSAGE);
					}
					else if (newName.length() >= 28)
					{
						// Reached when the name has 28 or more characters, so 27 is the longest
						// name accepted.
						msg = "The " + Messages.get("Common.project") + " name can be no more than 27 characters. " +
							"Please choose another name.";

						JOptionPane.showMessageDialog(mainWindow.getFrame(), msg,
							Messages.get("Common.Project") + " Name Too long", JOptionPane.WARNING_MESSAGE);
					}
					else
						checkAgain = false;
				}
			}

			// The file is renamed inside the old folder first, then the folder: /work/Trip/Trip
			// plus extension becomes /work/Trip/Beach plus extension, and after the folder rename
			// /work/Beach/Beach plus extension.
			File newFile = new File(projectDir, newName + Messages.get("project_ext"));
			logger.debug("Renaming " + oldFile + " to:\n" + newFile);
			// A separate copy of the old path, used to rename the file back.
			File savedOldFile = new File(oldFile.getAbsolutePath());

			if (oldFile.renameTo(newFile))
			{
				logger.debug("Renaming project folder to: " + newProjectDir);

				// If the folder rename fails, the file rename is undone and the user is told.
				if (projectDir.renameTo(newProjectDir))
				{
					File tempFile = new File(newProjectDir, newFile.getName());
					pc.projectFile = tempFile;

					pc.project.setProjectFileName(tempFile.getAbsolutePath());
					// Project utilities are rebuilt for the new path and handed to the commander,
					// so both hold the same instance.
					pc.project.resetProjUtils();
					((AppCommander) pc).setProjectUtils(pc.project.projUtils);
					Preferences.get().set("project", tempFile.getAbsolutePath());

					JMenu recentMenu = mainWindow.getRecentMenu();

					// Only the first recent entry is checked, and it is updated only when its
					// label equals the old name.
					Component component = recentMenu.getMenuComponent(0);
					if (component instanceof JMenuItem)
					{
						JMenuItem menuItem = (JMenuItem) component;
						if (menuItem.getText().equals(projectName))
						{
							menuItem.setText(newName);
							menuItem.setActionCommand(tempFile.getAbsolutePath());
							Preferences.get().set("Recent", tempFile.getAbsolutePath());
						}
					}

					String title = java.text.MessageFormat.format(Messages.get("MainWindowName"),
						Messages.get("AppName"), Messages.get("BuilderVersion"));

					// The window title gets the new name appended.
					mainWindow.getFrame().setTitle(title + " - " + newName);
				}
				else // rename the project file back
				{
					logger.debug("Renaming back to: " + savedOldFile);
					newFile.renameTo(savedOldFile);
					showRenameFailure(mainWindow.getFrame(), projectName, newName);
				}
			}
			else
				showRenameFailure(mainWindow.getFrame(), projectName, newName);
		}

		return JOptionPane.YES_OPTION;
	}

}
