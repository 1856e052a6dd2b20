package com.gallarel.ui.actions;

import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.util.FileUtils;
import com.gallarel.util.InvalidCharacterKeyAdapter;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Action to rename the project/album.
 *
 */
public class RenameAlbumAction extends ApplicationAction {

	/** Main GUI **/
    private MainDialog mainDialog;

    /** Text field in GUI to capture new name **/
    private JTextField nameField;

    public RenameAlbumAction() {
        this(Res.get("Item_RenameAlbum"));
    }

    /**
     * Creates the action with the given name.
     * @param name
     */
    public RenameAlbumAction(String name) {
        super(name);
    }

    /**
     * Shows an error dialog when the project could not be renamed.
     * @param frame
     * @param oldName
     * @param newName
     */
    private static void showRenameError(Frame frame,
            String oldName,
            String newName){

        // The localized strings are joined into the MessageFormat pattern, so an apostrophe or
        // brace inside them is read as pattern syntax. {0} is the old name and {1} the new name;
        // the new name may carry the bundle suffix.
        JOptionPane.showMessageDialog(frame,
                MessageFormat.format(
                        "<html>Unable to rename the \"{0}\" "
                        + Res.get("Common.project")
                        + " to \"{1}\".<br>"
                        + "Please try to rename your "
                        + Res.get("Common.project")
                        + " again.<br><br>"
                        + "If this problem persists, {2}"
                        + "</html>",
                        oldName, newName, Res.get("ContactTechSupport")),
                "Unable to Rename "+Res.get("Common.Project"),
                JOptionPane.ERROR_MESSAGE);

    }

    private static boolean isSameFile(File a, File b) {
        try {
            return Files.isSameFile(a.toPath(), b.toPath());
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Recursive method to find JTextField inside an option pane.
     * @param container Container to check for text field.
     */
    private void findTextField(Container container) {

		// Walks the component tree depth first and stores a JTextField it meets in nameField. When
		// none is found, nameField keeps whatever an earlier call stored.
		int componentCount = container.getComponentCount();
		
		Component [] comps = container.getComponents();
		
		for ( int i = 0; i < componentCount; i++) {
			logger.debug("Next component: " + comps[i]);
			if ( comps[i] instanceof JTextField ) {
				logger.debug("Found text field");
				// Found the text field, so set name field to it
				nameField = (JTextField)comps[i];
				break;
			}
			else if ( comps[i] instanceof Container ) {
				// The break above ends only the loop of that level. After this call returns, the
				// remaining siblings are still scanned, so a later text field can replace the one
				// already found.
				findTextField((Container)comps[i]);
			}
		}
    }
    
    @Override
    public int doAction () {

        mainDialog = Builder.mainDialog;

        AppCommander commander = mainDialog.getCommander();
    
    	// If there is an existing project, get the last component of the 
    	// project file's path. 
        String currName = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName());
        
        // In case it is a bundle, need to remove the bundle file extension again
        if (currName.endsWith(Res.get("supported.bundle_ext"))) {
        	// A bundle name carries two extensions, so a second strip is needed to get the bare
        	// name shown to the user.
        	currName = FileUtils.getFileNameExtensionRemoved(currName);
        }
		
        // bring up confirmation dialog
        int returnVal = JOptionPane.showConfirmDialog(mainDialog.getFrame(),
                Res.get("MsgVerifyRename"),
                "Confirm Rename Request",
                JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the box, falls through to return 0 with
        // nothing changed.
        if (returnVal == JOptionPane.YES_OPTION) { // yes

            int nameSize = -1;
            String newName = null;
            boolean ok = false;
            // Stays empty except on macOS with the ProjectBundleExtensions feature on.
            String suffix = "";
                       
            // If running on OSX and we are allowing project bundles, append
        	// bundle extension to project name.
            if (Utility.isMacOS() && FeatureMap.getInstance().get("ProjectBundleExtensions")) {
            	suffix = Res.get("supported.bundle_ext");
            }
            
            // Loop until user enters a valid name
            while (!ok) {
                // bring up dialog to accept new name
                JOptionPane dialog = new JOptionPane(
                        MessageFormat.format(
                                "Enter the new name for the \"{0}\" " + Res.get("Common.project") + ":", currName),
                        JOptionPane.INFORMATION_MESSAGE,
                        JOptionPane.OK_CANCEL_OPTION);
                // The pane creates its input text field only when input is wanted, so this must
                // run before findTextField.
                dialog.setWantsInput(true);
                
                // Find the text field in the option pane
				findTextField(dialog);
				
				// The filter goes on the field of this pass's pane, because each pass builds a new
				// pane.
				if (nameField != null) {
				   nameField.addKeyListener(
							new InvalidCharacterKeyAdapter(nameField));
				}
				
                // get a dialog object centered in the parent window
                JDialog optionsDialog = dialog.createDialog(mainDialog.getFrame(),
                		"New " + Res.get("Common.Project") + " Name");

                // show the dialog
                optionsDialog.setVisible(true);

                // check if canceled
                Object value = dialog.getValue();

                // Anything other than 0 (OK) means the dialog was canceled or closed
                if (value == null || Integer.valueOf(value.toString()).intValue() != 0) {
                    // Cancel and close end the whole action; there is no re-prompt.
                    return 0;
                }

                // get the new name
                newName = ((String) dialog.getInputValue()).trim();

                // check if null or empty
                if (newName == null || newName.equals("")) {
                    // An all-blank entry also ends the action silently instead of asking again.
                    return 0;
                }

                // check if project folder already exists with new name
            	File projectFolder = commander.projectFile.getParentFile();
            	logger.debug("Project folder: " + projectFolder);
            	File parentFolder = projectFolder.getParentFile();
            	// The target is a sibling of the current project folder, with the suffix added. It
            	// is the same path renameAlbum later renames the folder to.
            	File newProjectFolder = new File(parentFolder, newName + suffix);
            	logger.debug("Checking if new project folder exists: " + newProjectFolder);
            	// An existing folder leaves ok false, so the prompt repeats.
            	if (newProjectFolder.exists()) {
                    JOptionPane.showMessageDialog(mainDialog.getFrame(),
                            MessageFormat.format(Res.get("Common.ProjectArticle")
                            		+ " " + Res.get("Common.project") + " with the name \"{0}\" already exists. "
                                    + "Please choose another name.", newName),
                            Res.get("Common.Project") + " Name Already Exists",
                            JOptionPane.WARNING_MESSAGE);
            	}
            	
                else {
                    // check if name is a valid length 
                    nameSize = newName.length ();
                    // The limit counts the trimmed name without the suffix: 27 characters pass, 28
                    // re-prompt.
                    if (nameSize >= 28) {
                        JOptionPane.showMessageDialog(mainDialog.getFrame(),
                                "The "
                                + Res.get("Common.project")
                                + " name can be no more than 27 characters. "
                                + "Please choose another name.",
                                Res.get("Common.Project") + " Name Too long",
                                JOptionPane.WARNING_MESSAGE);
                    }
                    else {
                    	// Ok, valid name so set flag to proceed
                        ok = true;
                    }
                }
            }
            
            // The suffix is appended here, so both the new folder and the new project file name
            // carry it.
            renameAlbum(newName + suffix);
        }
        
        return 0;
    }

    /**
     * RenameAlbum           
     * 
     * @param newName - New name for the project.
     * 
     * @return - always 0
     */     
    public int renameAlbum (String newName) {
    
        mainDialog = Builder.mainDialog;
        AppCommander commander = mainDialog.getCommander();
       
        // Get parent folder of project.
        File projectFolder = commander.projectFile.getParentFile();
        File parentFolder = projectFolder.getParentFile();
        // newName already includes any bundle suffix.
        File newProjectFolder = new File(parentFolder, newName);
        
    	// Need to remove bundle extension?
        String currName = FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName());
        
        // In case it is a bundle, need to remove the bundle file extension again
        if (currName.endsWith(Res.get("supported.bundle_ext"))) {
        	currName = FileUtils.getFileNameExtensionRemoved(currName);
        }

        // Rename files.
        File newProjectFile = renameAlbumFiles(commander.projectFile, newName);
        
        // On failure, renameAlbumFiles has already reported the error. No commander, project or
        // preference state has been touched yet.
        if ( newProjectFile == null ) {
           	// Renaming of project files failed so just return from here.
        	return 0;
        }

        // Files renamed successfully, so build the path of the new project file.
        newProjectFile = new File(newProjectFolder, newProjectFile.getName());
    	// Order matters. The file name is set before resetProjUtils, and the commander takes
    	// project.projUtils only after that reset.
    	commander.projectFile = newProjectFile;
    	
    	// Update the project file and resetProjUtils
        commander.project.setProjectFileName(newProjectFile.getAbsolutePath());
        // The album takes the new name and title, as Save as names it after its file.
        commander.project.setName(FileUtils.getFileNameExtensionRemoved(newProjectFile.getName()));
        commander.project.setPropertyValue("title", commander.project.getName());
        mainDialog.setProjectDirty();
        commander.project.resetProjUtils();
        commander.setProjectUtils(commander.project.projUtils);
        // Stores the absolute path of the file inside the renamed folder.
        Prefs.getInstance().setProperty("project",
        		newProjectFile.getAbsolutePath());
        
        // Display the name without the bundle extension
        if (newName.endsWith(Res.get("supported.bundle_ext"))) {
        	newName = FileUtils.getFileNameExtensionRemoved(newName);
        }
        
        // in Recent menu, replace old name item with new 
        // edit the Recent menu item
        JMenu menu = mainDialog.getRecentMenu();
        // Only the first Recent entry is examined. It is changed only when its text equals the old
        // bare name.
        Component menuItem = menu.getMenuComponent(0);
        if (menuItem instanceof JMenuItem) {
        	JMenuItem item = (JMenuItem)menuItem;
        	
	        if (item.getText().equals(currName)) {
	            item.setText(newName);
	            item.setActionCommand(newProjectFile.getAbsolutePath());
	            // The Recent preference is rewritten only when that first menu entry matched.
	            Prefs.getInstance().setProperty("Recent",
	            		newProjectFile.getAbsolutePath());
	        }
        }

        // change the framework window title to the new name
        mainDialog.getFrame().setTitle(MessageFormat.format(
                Res.get("MainWindowName"),
                Res.get("AppName"),
                Res.get("BuilderVersion")) + " - " + newName);
        
        return 0;
    }

    /**
     * Renames the files for the project including the project file.
     * @param oldProjectFile - Original full path to the project file.  
     * @param newName - New name for the project files.
     * @return Project file with new name, or null if renaming failed
     */
    public File renameAlbumFiles(File oldProjectFile, String newName) {
    	File newProjectFile = null;
    	
        File projFolder = oldProjectFile.getParentFile();
    	// The file stays in the old folder for now. With newName "Trip", it becomes "Trip" +
    	// project_ext.
    	newProjectFile = new File(projFolder, newName + Res.get("project_ext"));

    	logger.debug("Renaming " + oldProjectFile + " to:\n" + newProjectFile);
        // Absolute copy of the old path, used to undo the file rename if the folder rename fails.
        File originalPath = new File(oldProjectFile.getAbsolutePath());
        // A different file already holding the new name stops the rename.
        if (newProjectFile.exists() && !isSameFile(newProjectFile, oldProjectFile)) {
        	JOptionPane.showMessageDialog(mainDialog.getFrame(), "Project file already exists!", "ProjectFile", JOptionPane.ERROR_MESSAGE);
        	return null;
        }
    	
        // The file is renamed before its folder, so both steps can use paths under the old folder.
        boolean success = oldProjectFile.renameTo(newProjectFile);
        if ( !success ) {
            String oldName = FileUtils.getFileNameExtensionRemoved(oldProjectFile.getName());
            showRenameError(mainDialog.getFrame(), oldName, newName);
        	return null;
        }

        File projectFolder = oldProjectFile.getParentFile();
        File parentFolder = projectFolder.getParentFile();
    	File newProjectFolder = new File(parentFolder, newName);
    	logger.debug("Renaming project folder to: " + newProjectFolder);
    	if (newProjectFolder.exists()) {
    		// This is also only a warning; the folder rename below still runs.
    		JOptionPane.showMessageDialog(mainDialog.getFrame(), "Project dir already exists!", "ProjectDirectory", JOptionPane.ERROR_MESSAGE);
    	}
        success = projectFolder.renameTo(newProjectFolder);
        if ( !success ) {
        	// If error renaming project folder, then rename the project files back
        	
        	logger.debug("Renaming back to: " + originalPath);
        	// Rolls the file name back so the file matches the unchanged folder again.
        	newProjectFile.renameTo(originalPath);
            String oldName = FileUtils.getFileNameExtensionRemoved(oldProjectFile.getName());
            showRenameError(mainDialog.getFrame(), oldName, newName);
        	return null;
        }
        
        // newProjectFile still points into the old folder, so it is rebuilt under the renamed one.
        newProjectFile = new File(newProjectFolder, newProjectFile.getName());
        
        return newProjectFile;
    }
}
