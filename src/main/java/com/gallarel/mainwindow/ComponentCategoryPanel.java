/*
 * Gallery panel whose category folders sit in a collapsible task pane above the thumbnail list.
 * createContent stacks the header and the task pane. createTaskPaneContent builds the folder tree
 * under the components and embellishments directories and registers the panel as a project
 * listener. Selecting a folder fires an "Open" action through CategoryTreeListener and onAction.
 * Expanding the pane selects the last used folder through ExpandedStateListener. Project events
 * show or hide the tree, and they queue a TaskPaneRevalidator when the pane is already expanded.
 */
package com.gallarel.mainwindow;

import com.gallarel.framework.gallery.DirectoryFilter;
import com.gallarel.framework.gallery.DragSourcePanel;
import com.gallarel.framework.gallery.EmbellishmentGallery;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.imaging.ThumbnailCellRenderer;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTaskPane;

@SuppressWarnings("serial")
public final class ComponentCategoryPanel
	extends EmbellishmentGallery
	implements ProjectListener
{
	protected JXTaskPane taskPane;
	
	public ComponentCategoryPanel(Application app) {
		super(app);
	}
	
	/**
	 * Builds the collapsed task pane and the hidden category tree, and returns them in a wrapper
	 * that stretches them across the available width.
	 */
	protected final JComponent createTaskPaneContent() {
		taskPane = new JXTaskPane();
		taskPane.setOpaque(false);
		taskPane.setTitle("Select Category");
		taskPane.setCollapsed(true);
		
		JComponent content = (JComponent) taskPane.getContentPane();
		// The content pane and its two ancestors are made non-opaque so the gallery background
		// shows through the task pane.
		content.setOpaque(false);
		((JComponent) content.getParent()).setOpaque(false);
		((JComponent) ((JComponent) content.getParent()).getParent()).setOpaque(false);
		content.setLayout(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder());
		((AppFrame) app).addProjectListener(this);
		taskPane.addPropertyChangeListener("animationState", new ExpandedStateListener(this));
		
		// The tree root is the embellishments folder inside the components folder, with both names
		// read from Messages.
		root = new File(Messages.get("ComponentsDir") + File.separator + Messages.get("EmbellishmentsDir"));
		directoryFilter = new DirectoryFilter(this);
		tree = new JTree(new DefaultTreeModel(createRootNode()));
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new CategoryTreeListener(this));
		DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
		cellRenderer.setClosedIcon(null);
		cellRenderer.setOpenIcon(null);
		cellRenderer.setLeafIcon(null);
		// The tree stays hidden until a project is opened or created.
		tree.setVisible(false);
		
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, UIManager.getColor("TaskPane.borderColor")));
		Dimension d = tree.getPreferredSize();
		// The scroll pane keeps the tree's preferred width but gets a fixed height of 250 pixels.
		d.height = 250;
		scrollPane.setPreferredSize(d);		
		content.add(scrollPane, BorderLayout.CENTER);
		
		JPanel wrapper = new JPanel(new GridBagLayout());
		wrapper.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		// Horizontal fill with weightx 1.0 lets the task pane take the wrapper's full width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		wrapper.add(taskPane, c);
		
		return wrapper;
	}
	
	protected final void buildTree(ExtensionFilter customFilter) {}
	
    /**
     * OPENED and NEW show the tree and CLOSED hides it; any other event type falls through the
     * switch with no effect.
     */
    public final void projectAction(ProjectEvent event) {
        switch (event.getEvent()) {
            case OPENED:
            	if (tree != null) {
            		tree.setVisible(true);
            	}
            	
            	if (taskPane.isCollapsed() == false) {
            		// When the pane is already open, its layout refresh and folder selection are
            		// queued on the event thread.
            		SwingUtilities.invokeLater(new TaskPaneRevalidator(this));
            	}
            	
                break;
            case CLOSED:
            	if (tree != null) {
            		tree.setVisible(false);
            	}
            	
                break;
            case NEW:
            	if (tree != null) {
            		tree.setVisible(true);
            	}
            	
            	if (taskPane.isCollapsed() == false) {
            		SwingUtilities.invokeLater(new TaskPaneRevalidator(this));
            	}
            	
                break;
        }
    }
	
	/**
	 * Does nothing while no project is open; otherwise it selects the normalized path of the last
	 * folder stored in Preferences.
	 */
	protected final void selectCurrentFolder() {
		if (app.getProjectContext().project != null) {
			File currentFolder = new File(Preferences.getInstance().lastFolder);
			selectFile(FileNames.normalize(currentFolder));
		}
	}
	
	/**
	 * Events are dropped when no listener is set.
	 */
	protected final void onAction(ActionEvent e) {
		if (listener != null) {
			listener.actionPerformed(e);
		}
	}
	
	protected final JComponent createContent() {
		Box content = Box.createVerticalBox();
		content.add(Box.createVerticalStrut(3));
		content.add(createHeader());
		content.add(Box.createVerticalStrut(4));
		content.add(createTaskPaneContent());
		// bottomPanel is created and kept in its field, but it is not added to this box.
		bottomPanel = createBottomPanel();

		return content;
	}
	
	/**
	 * Shows thumbnails in 128x128 cells; the list passed in must be a DragSourcePanel, or the cast
	 * throws.
	 */
	protected final JComponent createListPane(JList list) {
		list.setCellRenderer(new ThumbnailCellRenderer());
		((DragSourcePanel) list).setCellSize(new Dimension(128, 128));
		return StyleFactory.getInstance().createScrollPane(list);
	}
}
