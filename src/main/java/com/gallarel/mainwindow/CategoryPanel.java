/*
 * Builds a collapsed task pane that holds a single-selection tree of background category
 * directories and keeps the tree in step with project events. The tree is hidden until a project
 * is opened or created, and hidden again on close. Categories reload when the pane finishes
 * expanding. They also reload after the content is laid out again on open or new while the pane is
 * already expanded. A reload does nothing without a project. Selecting a tree node that maps to a
 * file sends an "Open" action through onAction to the action listener, if one is set.
 */
package com.gallarel.mainwindow;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.framework.gallery.BackgroundProvider;
import com.gallarel.framework.gallery.SubdirectoryFilter;
import com.gallarel.renderers.CategoryCellRenderer;
import com.gallarel.util.ExtensionFilter;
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

/**
 * Panel with a collapsible task pane holding the category tree.
 */
public final class CategoryPanel extends BackgroundProvider implements ProjectListener {
    /**
     * The task pane for categories and procedures.
     */
    protected JXTaskPane taskPane;
    
    /**
     * Create a category panel for a specific app.
     * @param appFrame The app which to be contained.
     */
    public CategoryPanel(Application appFrame) {
        super(appFrame);
    }
    
    /**
     * Makes the pane, its content and the two containers above the content non-opaque so the panel
     * background shows through. Project events are registered only after taskPane is assigned,
     * because projectAction reads it.
     */
    @Override
    protected final JComponent createTaskPane() {
        taskPane = new JXTaskPane();
        taskPane.setOpaque(false);
        taskPane.setTitle("Select Category");
        // Starts collapsed, so categories first load when the pane is expanded.
        taskPane.setCollapsed(true);

        JComponent con = (JComponent) taskPane.getContentPane();
        con.setOpaque(false);
        ((JComponent) con.getParent()).setOpaque(false);
        ((JComponent) ((JComponent) con.getParent()).getParent()).setOpaque(false);

        con.setLayout(new BorderLayout());
        con.setBorder(BorderFactory.createEmptyBorder());        
        
        ((AppFrame) app).addProjectListener(this);

        // add expansion listeners
        taskPane.addPropertyChangeListener("animationState", new ExpansionListener(this));
        
        // The tree root is the background directory inside the components directory; both names
        // are read from messages.
        rootDir = new File(Messages.get("ComponentsDir") + File.separator + Messages.get("BackgroundDir"));
        directoryFilter = new SubdirectoryFilter(this);
        tree = new JTree(new DefaultTreeModel(createRootNode()));
        
        tree.setShowsRootHandles(true);
        // With the root hidden and root handles shown, each top-level entry gets its own expand
        // handle.
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionOpener(this));
        ((DefaultTreeCellRenderer) tree.getCellRenderer()).setClosedIcon(null);
        ((DefaultTreeCellRenderer) tree.getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer) tree.getCellRenderer()).setLeafIcon(null);
        tree.setVisible(false);
        
        JScrollPane treeScroll = new JScrollPane(tree);
        
        treeScroll.setBorder(BorderFactory.createMatteBorder(0,1,1,1,UIManager.getColor("TaskPane.borderColor")));
            
        // Width follows the tree's preferred width while height is fixed at 250, so a longer tree
        // scrolls inside the pane.
        Dimension browserSize = tree.getPreferredSize();
        browserSize.height = 250;
        treeScroll.setPreferredSize(browserSize);
        con.add(treeScroll, BorderLayout.CENTER);
        
        // create a wrapper panel to host the task pane
        JPanel p = new JPanel(new GridBagLayout());
        p.setOpaque(false);
        // Horizontal fill with weight 1 stretches the task pane across the wrapper's full width.
        GridBagConstraints control_gbc = new GridBagConstraints();
        control_gbc.fill = GridBagConstraints.HORIZONTAL;
        control_gbc.weightx = 1.0;
        p.add(taskPane, control_gbc);
        
        return p;
    }
    
    @Override
    protected final void onFilterChanged(ExtensionFilter filter) {
    }
    
    public final void projectAction(ProjectEvent event) {
        switch (event.getEvent()) {
            case OPENED:
                if (tree != null) tree.setVisible(true);
                // Queued with invokeLater so layout and reload run after the current event; a
                // collapsed pane reloads on its next expansion instead.
                if (!taskPane.isCollapsed()) SwingUtilities.invokeLater(new RevalidateContentTask(this));
                break;
            case CLOSED:
                if (tree != null) tree.setVisible(false);
                break;
            case NEW:
                if (tree != null) tree.setVisible(true);
                if (!taskPane.isCollapsed()) SwingUtilities.invokeLater(new RevalidateContentTask(this));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected final void reloadCategories() {
        // Without an open project there is nothing to load, so the call returns without changing
        // the tree.
        if (app.getProjectContext().project != null)
            openDirectory(new File(Preferences.getInstance().currentPath));
    }
    
    @Override
    protected final void onAction(ActionEvent e) {
        if (actionListener != null) actionListener.actionPerformed(e);
    }
    
    /**
     * Stacks a 3-pixel gap, the header, a 4-pixel gap and the task pane, then builds the list
     * component. Because createTaskPane runs here, the tree and the project listener exist once
     * the controls are made.
     */
    @Override
    protected final JComponent createControls() {
        Box control_vbox;
        (control_vbox = Box.createVerticalBox()).add(Box.createVerticalStrut(3));
        control_vbox.add(createHeader());
        control_vbox.add(Box.createVerticalStrut(4));
        control_vbox.add(createTaskPane());
        listComponent = createListComponent();
        return control_vbox;
    }
    
    @Override
    protected final JComponent createListRenderer(JList list) {
        list.setCellRenderer(new CategoryCellRenderer());
        return StyleFactory.createScrollPane(list);
    }
}
