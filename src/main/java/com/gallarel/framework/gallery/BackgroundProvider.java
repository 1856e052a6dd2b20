package com.gallarel.framework.gallery;

import com.gallarel.framework.Application;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A gallery of backgrounds: a tree of the background folders under rootDir (subclasses build it
 * in createControls) above a BackgroundList of the chosen folder's backgrounds. Choosing a folder
 * in the tree is an "Open" action, which by default shows the folder's backgrounds.
 */
public abstract class BackgroundProvider extends BaseWindow {

    protected File rootDir;
    protected FileFilter directoryFilter;
    public JTree tree;
    protected JComponent listComponent;
    protected BackgroundList list;
    private String key;

    protected BackgroundProvider(Application app) {
        super(app, "", false, "", new Dimension(0, 0), "");
        actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File f = getSelectedFile();
                if (f != null)
                    openDirectory(f);
            }
        };
    }

    protected abstract JComponent createTaskPane();

    protected abstract JComponent createControls();

    /** Wraps the background list for showing, as in a scroll pane. */
    protected abstract JComponent createListRenderer(JList list);

    /** Told the file filter the background list uses. */
    protected abstract void onFilterChanged(ExtensionFilter filter);

    /** Reads the background folders again. */
    protected abstract void reloadCategories();

    @Override
    protected JComponent createContent() {
        return createControls();
    }

    @Override
    protected void buildUi() {
        super.buildUi();
        if (listComponent != null)
            contents.add(listComponent, BorderLayout.CENTER);
    }

    /** Makes the background list, and the component that shows it. */
    protected JComponent createListComponent() {
        list = new BackgroundList(this);
        ExtensionFilter filter = new ExtensionFilter(UiUtils.splitCsv("jpeg,jpg,gif,png,bmp,tif,tiff"));
        list.setChooser(filter);
        onFilterChanged(filter);
        return createListRenderer(list);
    }

    /** The tree of the folders under rootDir that directoryFilter accepts. */
    protected TreeNode createRootNode() {
        TreeFolderNode root = new TreeFolderNode(this, rootDir.getName(), rootDir);
        addFolders(root, rootDir);
        return root;
    }

    private void addFolders(TreeFolderNode node, File dir) {
        File[] dirs = dir.listFiles(directoryFilter);
        if (dirs == null)
            return;
        for (File d : dirs) {
            TreeFolderNode child = new TreeFolderNode(this, d.getName(), d);
            addFolders(child, d);
            node.add(child);
        }
    }

    /** The folder chosen in the tree, or null. */
    public File getSelectedFile() {
        TreePath path = tree != null ? tree.getSelectionPath() : null;
        return path != null ? (File) ((TreeFolderNode) path.getLastPathComponent()).getUserObject() : null;
    }

    /** Shows the backgrounds of a folder. */
    public void openDirectory(File dir) {
        key = dir.getAbsolutePath();
        if (list != null) {
            list.key = key;
            list.reload();
        }
    }

    /** The folder whose backgrounds are shown, or null. */
    public String getKey() {
        return key;
    }

    /** Loads the backgrounds of the folder the key names into the list. */
    public void load(String key) {
        if (key != null && list != null)
            list.loadBackgrounds(key);
    }
}
