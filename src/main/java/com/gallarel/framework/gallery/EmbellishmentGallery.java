/*
 * A BaseWindow that offers embellishment images: a category label and a drag-source thumbnail list
 * in the main content, plus a popup with a folder tree and a preview list. buildContent fixes the
 * root folder, the filters and the shared image-extension filter, then calls buildTree, which
 * builds the tree from subfolders that contain accepted files. Each tree node holds a list of
 * Files, which getSelectedFile reads and selectFile matches by path names. restoreSelection
 * reselects the folder stored as the last path in Preferences.
 */
package com.gallarel.framework.gallery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.fuse.InjectedResource;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.imaging.ThumbnailCellRenderer;
import com.gallarel.util.ContentFilter;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

/**
 * The embellishments the user can select from.
 * 
 */
public class EmbellishmentGallery
        extends
            BaseWindow {

    /**
     * Main thumbnail list; it uses the same ExtensionFilter as folderList.
     */
    protected DragSourcePanel		  thumbnails;
	protected DragSourcePanel		  folderList;
	private JLabel				   categoryLabel;
	public JTree					 tree;

    /**
     * Base folder of the tree: ComponentsDir joined with EmbellishmentsDir, both read from the
     * message resources.
     */
    protected File					    root;
    protected DirectoryFilter directoryFilter;
    private ContentFilter	   fileFilter;
    protected com.gallarel.util.ExtensionFilter					   chooser;

	@InjectedResource(key = "PhotoPanel.selectionColor")
	protected Color				   selectionColor;

	/**
	 * Create an embellishment gallery.
	 * 
	 * @param app
	 *            the application context
	 */
	public EmbellishmentGallery(Application app) {
        // The popup is sized 668 by 500.
        super(app, com.gallarel.util.Messages.getString("EmbellishmentGallery.title"), true, com.gallarel.util.Messages.getString("EmbellishmentGallery.popup.title"), new Dimension(668, 500), com.gallarel.util.Messages.getString("EmbellishmentGallery.popup.tooltip"));
		// setCategory writes to categoryLabel, which buildContent creates, so that label must
		// already exist at this point.
		setCategory("");
	}

	// -----------------------------------------------------------------
	@Override
	protected final void buildContent() {
		super.buildContent();

		EmbellishmentGallery g = this;

        // Root is a path built from two message strings, so its location depends on the resources
        // and the working directory.
        root = new File(com.gallarel.util.Messages.getString("ComponentsDir") + File.separator + com.gallarel.util.Messages.getString("EmbellishmentsDir"));
        g.directoryFilter = new DirectoryFilter(g);
        g.fileFilter = new ContentFilter();

        g.categoryLabel = new JLabel(com.gallarel.util.Messages.getString("EmbellishmentGallery.category"));
		g.categoryLabel.setIconTextGap(0);
		g.categoryLabel.setFont(g.categoryLabel.getFont().deriveFont(Font.BOLD));
		g.categoryLabel.setForeground(g.selectionColor);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
		panel.setOpaque(false);
		panel.add(g.categoryLabel, BorderLayout.NORTH);

		g.contentPanel.add(panel, BorderLayout.NORTH);

        // Restricts both lists to jpeg, jpg, gif and png; buildTree receives the same instance for
        // the preview list.
        chooser = new ExtensionFilter(com.gallarel.util.UiUtils.splitCsv("jpeg,jpg,gif,png"));

		g.thumbnails = new DragSourcePanel(g);
        g.thumbnails.setFilter(chooser);
		g.thumbnails.setOpaque(false);

		contentPanel.add(createThumbnailView(g.thumbnails), BorderLayout.CENTER);

        // Runs after chooser is set, because the preview list is given the same filter.
        buildTree(chooser);

        ((AppFrame) owner).addProjectListener(new EmbellishmentFrameListener(g));
        g.handler = new EmbellishmentGalleryHandler(g);
	}

	// -----------------------------------------------------------------
	protected JComponent createThumbnailView(JList t) {
		t.setCellRenderer(new ThumbnailCellRenderer());
		((DragSourcePanel) t).setCellSize(new Dimension(128, 128));

		// The thumbnail list is shown in a ScrollPane.
		ScrollPane scroll = new ScrollPane(t, SwingConstants.VERTICAL);
		scroll.setOpaque(false);

		return scroll;

	}

	// -----------------------------------------------------------------
	protected void buildTree(com.gallarel.util.ExtensionFilter chooser) {

		// The root node is built right away by scanning the folder tree on disk, so a large folder
		// slows this call.
		tree = new JTree(new DefaultTreeModel(createRootNode()));
		tree.setShowsRootHandles(true);
		// The root is hidden, so the top-level subfolders appear as the first visible rows.
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.addTreeSelectionListener(new CategorySelectionListener(this));

		((DefaultTreeCellRenderer) tree.getCellRenderer()).setClosedIcon(null);
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setOpenIcon(null);
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setLeafIcon(null);

		JScrollPane scroll = new JScrollPane(tree);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
        scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), com.gallarel.util.Messages.getString("EmbellishmentGallery.popup.chooser.label"), TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont("TitledBorder.font"), borderTitleColor), scroll.getBorder()));

		JPanel treePanel = new JPanel(new BorderLayout());

		treePanel.setOpaque(false);
		treePanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		treePanel.add(scroll, BorderLayout.CENTER);

		// Preview pane
		folderList = new DragSourcePanel(null, false, false, false);
		folderList.setOpaque(false);
		folderList.setLayoutOrientation(JList.VERTICAL);
		// Sizes every preview cell from the renderer's component for a null entry, the same
		// technique BackgroundList uses.
		folderList.setPrototypeCellValue(folderList.getCellRenderer().getListCellRendererComponent(folderList, null, 0, false, false));
		folderList.setFilter(chooser);
        folderList.setMessage(com.gallarel.util.Messages.getString("EmbellishmentGallery.popup.msg.noembellishments"));

		JScrollPane previewScroll = new JScrollPane(folderList);
		previewScroll.setOpaque(false);
		previewScroll.getViewport().setOpaque(false);
        previewScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), com.gallarel.util.Messages.getString("EmbellishmentGallery.popup.preview.label"), TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont("TitledBorder.font"), borderTitleColor), previewScroll.getBorder()));
		previewScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), previewScroll.getBorder()));

		DefaultListCellRenderer r = (DefaultListCellRenderer) folderList.getCellRenderer();

		Dimension d = r.getPreferredSize();

		// The preview width is the renderer width plus a scroll bar plus 20 pixels, for example
		// 128 + 16 + 20 = 164. The height is taken straight from the renderer.
		previewScroll.setPreferredSize(new Dimension(d.width + UIManager.getInt("ScrollBar.width") + 20, d.height));

		treePanel.add(previewScroll, BorderLayout.EAST);

		popupPanel.add(treePanel, BorderLayout.CENTER);
	}

	// -----------------------------------------------------------------
	public final File getSelectedFile() {
		File f = null;

		TreePath path = tree.getSelectionPath();
		if (path != null) {
            TreeFolderNode node = (TreeFolderNode) path.getLastPathComponent();
			@SuppressWarnings("unchecked")
			// This is set by TreeFolderNode to be a list of File objects.
			List<File> list = (List<File>) node.getUserObject();
			// Returns the first directory in the node's list, which is the first one populateNode
			// added when several folders share a name.
			f = list.get(0);
		}

		return f;
	}

	// -----------------------------------------------------------------
	protected final void selectFile(File f) {
		String path = f.getAbsolutePath();
        // Splits on either slash, so Windows and Unix paths both work.
        String[] components = path.split("\\\\|/");
		ArrayList<String> c = new ArrayList<String>();
		// Walks back from the file name and stops after the first component equal to
		// EmbellishmentsDir. For example, ".../Components/Embellishments/Frames/Gold" gives Gold,
		// Frames, Embellishments, reversed to [Embellishments, Frames, Gold]. If no component
		// matches, every component is kept.
		for (int i = components.length - 1; i >= 0; i--) {
			c.add(components[i]);

            if (components[i].contentEquals(com.gallarel.util.Messages.getString("EmbellishmentsDir"))) {
				break;
			}
		}
		Collections.reverse(c);

		String[] names = c.toArray(new String[0]);

		TreePath treePath = UiUtils.findTreePath(tree, names);
		// When no node matches, the current selection is left unchanged.
		if (treePath != null) {
			tree.setSelectionPath(treePath);
		}
	}

	// -----------------------------------------------------------------
	protected final TreeNode createRootNode() {
		ArrayList<File> list = new ArrayList<File>();
		list.add(root);
        // The root node's user object is a list holding only the root folder.
        TreeFolderNode treeRootNode = new TreeFolderNode(this, root.getName(), list);
		populateNode(treeRootNode, root);
		return treeRootNode;
	}

	// -----------------------------------------------------------------
    private void populateNode(TreeFolderNode node, File f) {
		if (f != null && f.exists()) {
			// Each child accepted by directoryFilter is considered; nodes are added in the order
			// listFiles returns.
			List<File> list = new ArrayList<File>(Arrays.asList(f.listFiles(directoryFilter)));

			for (File child : list) {

				// Only directories with entries accepted by the file filter
				// get a node.
				File[] files = child.listFiles(fileFilter);

				// A folder with no files accepted by fileFilter gets no node and is not searched
				// further, even when its subfolders hold content.
				if (files.length > 0) {

					// Nodes are keyed by folder name: a same-named folder joins the existing
					// node's file list and its contents are merged into that node.
					if (node.hasChildNamed(child)) {
						// a node for that directory already exists.
						// Get the underlying list of files and add the new file
						// to it.
                        TreeFolderNode treeNode = node.findChild(child.getName());
						@SuppressWarnings("unchecked")
						List<File> existingChildFiles = (List<File>) treeNode.getUserObject();
						existingChildFiles.add(child);
						populateNode(treeNode, child);
					}

					else {
						// The directory does not yet exist in the tree. Create
						// a new entry.
						List<File> l = new ArrayList<File>();
						l.add(child);
                        TreeFolderNode treeNode = new TreeFolderNode(this, child.getName(), l);
						populateNode(treeNode, child);
						node.add(treeNode);
					}
				}
			}
		}
	}


	public final String getCategory() {
		// Returns the label's formatted text, not the raw string passed to setCategory.
		return categoryLabel.getText();
	}

	// -----------------------------------------------------------------
	public final void setCategory(String s) {
		category = s;
		// The label shows the category formatted through the "EmbellishmentGallery.category"
		// resource pattern.
		categoryLabel.setText(com.gallarel.util.UiUtils.formatResource("EmbellishmentGallery.category", new Object[]{category}));

	}

	@Override
	protected void restoreSelection() {
		// The stored path is normalised before it is split into names for the tree lookup.
		File f = FileNames.normalize(new File(Preferences.getInstance().lastPath));
		selectFile(f);
	}
}
