package com.gallarel.mainwindow;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.framework.gallery.PhotoGalleryDialog;
import com.gallarel.framework.gallery.ViewerPanel;
import com.gallarel.util.FileNames;
import com.gallarel.util.Preferences;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;

/**
 * Panel with a collapsible "Select Folder" task pane used to browse folders for
 * media to add to an album.
 *
 */
public final class DirectoryPanel extends PhotoGalleryDialog implements ProjectListener {
	
	protected JXTaskPane directoryTaskPane;	// Task pane that holds the directory list
	private JLabel infoLabel;				// Label used for informational messages
	protected JXPanel	directoryListPanel;	// Panel layer used to set the pattern painter
	
	 /**
     * Constructs a panel instance with the specified initialization parameters.
     */
    public DirectoryPanel(Application a, String s) {
        super(a, s);
        setFolderName("");
        // The folder chosen in the tree (DirectoryTreeListener makes it the chooser's current
        // folder) becomes the default folder, and the gallery shows its photos.
        actionListener = e -> {
            Preferences.getInstance().defaultFolder = fileChooser.getCurrentDirectory().getAbsolutePath();
            thumbnailList.reload(Preferences.getInstance().defaultFolder);
        };
	}

	@Override
	protected final JComponent createTaskPaneContent() {
		directoryTaskPane = new JXTaskPane();
		directoryTaskPane.setOpaque(false);
		directoryTaskPane.setTitle("Select Folder");
		directoryTaskPane.setCollapsed(true);
		JComponent jcomponent = (JComponent)directoryTaskPane.getContentPane();
		// Clearing opacity on the content pane and its two parents inside the task pane lets the
		// painted background show through.
		jcomponent.setOpaque(false);
		((JComponent) jcomponent.getParent()).setOpaque(false);
		((JComponent) ((JComponent) jcomponent.getParent()).getParent()).setOpaque(false);
		jcomponent.setLayout(new BorderLayout());
		jcomponent.setBorder(BorderFactory.createEmptyBorder());
		// Register as a listener for album state changes
		((AppFrame)application).addProjectListener(this);
		// The cast above requires the application to be an AppFrame. Each call of this method
		// registers one more state listener.
		directoryTaskPane.addPropertyChangeListener("animationState", 
				new DirectoryExpandedStateListener(this));
		// This placeholder stays until LayoutRefreshTask removes its panel and puts the file
		// chooser in its place.
		infoLabel = new JLabel("<html><center>The directory list will appear when an album is open.</center></html>");
		directoryListPanel = new JXPanel(new BorderLayout());
		directoryListPanel.setBackgroundPainter(StyleFactory.getInstance().createControlPanelPainter());
		directoryListPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, 
				UIManager.getColor("TaskPane.borderColor")));
		directoryListPanel.add(infoLabel, BorderLayout.CENTER);
		jcomponent.add(directoryListPanel, BorderLayout.CENTER);
		JPanel jpanel = new JPanel(new GridBagLayout());
		jpanel.setOpaque(false);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		// The task pane takes the full width at its preferred height.
		gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
		gridbagconstraints.weightx = 1.0D;
		jpanel.add(directoryTaskPane, gridbagconstraints); // Add the collapsible pane to the parent
		return jpanel;
	}

	/**
	 * Empties the gallery when the album closes: no folder and no photos.
	 */
	final void clearPhotos() {
		((DefaultListModel) thumbnailList.getModel()).clear();
		setFolderName("");
		setPhotoCount(0);
	}

	@Override
	protected final void onAction(ActionEvent actionevent) {
		// When no listener is set, the action is dropped.
		if (actionListener != null) {
			actionListener.actionPerformed(actionevent);
		}
	}
	
	@Override
	protected final void selectCurrentFolder() {
		// Selects the gallery's default folder (for a file, the folder that holds it). Before the
		// chooser exists, the chooser is built instead.
		File f = new File(Preferences.getInstance().defaultFolder);
		File file = FileNames.getDirectory(f);
		if (fileChooser != null) {
			fileChooser.setSelectedFile(file);
		}
		else {
			startFolderChooser();
		}  
	}
	
    protected final void startFolderChooser()
    {
        // The thread is created every time but started only when an album is open. Without an
        // album, the placeholder text stays.
        Thread ftaskthread = new FolderChooserThread(this);
        Application application = AppContext.instance;
        
        if(application.getProjectContext().project != null)
        {
            infoLabel.setText("<html><center>Building directory list. Please wait...</center></html>");
            ftaskthread.start();
        }
    }

	/**
	 * Handles album state change notifications by showing or hiding the
	 * <code>JFileChooser</code> when an album is opened, closed or created.
	 */
	public final void projectAction(ProjectEvent event)
	    {
	        // OPENED queues DialogRevalidator and returns when the pane is expanded. CLOSED
	        // only hides the chooser. NEW shows the chooser and, when the pane is expanded, queues
	        // DialogRevalidator.
	        switch(event.getEvent()) {
		        case OPENED:
		            if(fileChooser != null)
		                    fileChooser.setVisible(true);
		            if(!directoryTaskPane.isCollapsed()) {
		                SwingUtilities.invokeLater(new DialogRevalidator(this));
		                return;
		            }
		            break;
		        case CLOSED:
		            if(fileChooser != null) {
		                fileChooser.setVisible(false);
		                return;
		            }
		            break;
		        case NEW:
		            if(fileChooser != null)
		                   fileChooser.setVisible(true);
		            if(!directoryTaskPane.isCollapsed())
		                SwingUtilities.invokeLater(new DialogRevalidator(this));
		            break;
		        default:
		            break;
	        }
	    }
	
	/**
     * Creates the panel's content: a vertical <code>Box</code> with the header
     * component and the folder task pane, separated by struts.
     * 
     * @return A JComponent instance that wraps most of UI of the panel.
     */
    @Override
	protected final JComponent createContent() {
        // Struts of 3 and 4 pixels space the header and the task pane. The footer is created and
        // stored but not placed in this box.
        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(3));
        box.add(createHeader());
        box.add(Box.createVerticalStrut(4));
        box.add(createTaskPaneContent());
        footer = createFooter();
        return box;
    }
    
    @Override
	protected final JComponent wrapInScrollPane(ViewerPanel t) {
    	StyleFactory.getInstance();
        return StyleFactory.createScrollPane(t);
    }
}
