/*
 * A modal dialog that lists background images (jpg and png) from a folder tree under the
 * configured background directory, previews the chosen one and reports how the user closed it. The
 * constructor builds the form in jbInit, which fills the tree through getBackgroundRoots and the
 * recursive addNodeChildren, and then restoreSelection reopens the last choice stored in Prefs.
 * Picking a tree row runs valueChanged, which records and persists the path through
 * getSelectedBackground and shows a cached thumbnail through bkgndsListSelected. After the dialog
 * hides, callers read succeeded, addAsPhoto, addCustomPhoto and getSelectedBackground. Typing a
 * search rebuilds the tree with a lowercase filter, and the shared scanning flag lets a newer
 * search stop a scan that is still running.
 */
package com.gallarel.dlog;

import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SearchField;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Listens to the search field through actionPerformed and to the tree's selection through
 * valueChanged.
 */
public class BackgroundChooser extends FadeDialog implements
		ActionListener, TreeSelectionListener {

	/**
	 * Its bounds set the pixel size of any thumbnail generated in bkgndsListSelected.
	 */
	protected ImageComponent previewPanel = new ImageComponent();

	protected JButton okBtn = new JButton();

	/**
	 * Package-private because ShapeMenuListener compares the event source with this button to
	 * decide whether to show its shape popup.
	 */
	JButton addAsPhotoBtn = new JButton();

	private JButton importBtn = new JButton();

	protected DialogHeaderPanel header;

	protected JLabel msgLabel = new JLabel();

	protected SearchField searchField = new SearchField();

	/**
	 * Lowercase search text; null or empty means addNodeChildren keeps every image file.
	 */
	private String filter = null;

	/**
	 * folder is the subfolder under the background directory, or null for the whole directory; it
	 * also picks the header icon and the Prefs key for the last selection.
	 */
	protected String folder, title;

	/**
	 * Set only by the OK and import buttons; cancelling or closing the window leaves it false.
	 */
	protected boolean success = false;

	/**
	 * Set only when the shape feature is off, since the shape popup path never touches it.
	 */
	private boolean addAsPhoto = false;

	protected boolean addCustomPhoto = false;

	private String selectedBackground;

	protected JTree backgroundsTree;

	/**
	 * The pending tree rebuild posted by a search; its run sets this back to null when it
	 * finishes.
	 */
	private Thread filterThread = null;

	/**
	 * Cleared to make addNodeChildren stop early; each rebuild sets it to true again before
	 * scanning.
	 */
	private boolean scanning = true;

	public static Logger logger = Logger.getLogger(BackgroundChooser.class);

	/**
	 * restoreSelection runs after jbInit because it works on the rows of the tree that jbInit
	 * builds; errors while building are passed to ErrorHandler rather than thrown.
	 */
	public BackgroundChooser(Frame frame, String folder, String title) {
		super(frame, Res.get("AppName"), true);
		try {
			this.folder = folder;
			this.title = title;
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			jbInit();
		} catch (Throwable t) {
			ErrorHandler.handleError(t);
		}

		// Restore selection if available.
		restoreSelection();
	}

	protected void jbInit() throws Exception {
		JPanel backgroundPanel = new JPanel();

		JLabel previewLabel = new JLabel();

		JButton cancelBtn = new JButton();

		// With no folder the header falls back to the paper folder name; the icon is then loaded
		// from "/images/dlg/" plus the lowercased name plus ".png", so a folder "Frames" needs
		// "/images/dlg/frames.png".
		String headerFolder = folder;
		if (headerFolder == null || headerFolder.length() == 0)
			headerFolder = Res.get("Dir_Paper");

		header = new DialogHeaderPanel(Utility.buildString(Res
				.get("BkgndHeaderTitle"), title), Res.get("BkgndHeaderMsg"),
				new ImageIcon(getClass().getResource(
						"/images/dlg/" + headerFolder.toLowerCase() + ".png")));

		// Add the panels to the dialog.
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(backgroundPanel);

		// Intialize form components.
		backgroundPanel.setLayout(new GridBagLayout());

		msgLabel.setText(Utility.buildString(Res.get("BkgndMsg"), title));

		// The root is hidden and root handles are shown, so the top-level folders and files of the
		// scanned directory appear as the first rows.
		backgroundsTree = new JTree(new DefaultTreeModel(getBackgroundRoots()));
		backgroundsTree.setShowsRootHandles(true);
		backgroundsTree.setRootVisible(false);
		backgroundsTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		backgroundsTree.addTreeSelectionListener(this);
		((DefaultTreeCellRenderer) backgroundsTree.getCellRenderer())
				.setClosedIcon(null);
		((DefaultTreeCellRenderer) backgroundsTree.getCellRenderer())
				.setOpenIcon(null);
		((DefaultTreeCellRenderer) backgroundsTree.getCellRenderer())
				.setLeafIcon(null);
		JScrollPane fileScroller = new JScrollPane(backgroundsTree);
		fileScroller.setPreferredSize(new Dimension(250, 300));

		// Format the preview panels.
		Font f = previewLabel.getFont();
		previewLabel.setFont(new java.awt.Font(f.getName(), f.getStyle(), 12));
		previewLabel.setForeground(Color.darkGray);
		previewLabel.setText(Res.get("Preview"));

		previewPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray,
				1));
		// A null layout, since the preview paints its image itself and holds no child components.
		previewPanel.setLayout(null);
		previewPanel.setBackground(Color.white);

		Box searchPanel = Box.createHorizontalBox();
		searchField.addActionListener(this);
		searchPanel.add(searchField);
		searchPanel.add(Box.createHorizontalStrut(2));

		cancelBtn.setText(Res.get("Cancel"));
		cancelBtn.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				BackgroundChooser.this.setVisible(false);
			}
		});

		okBtn.setText(Res.get("OK"));
		okBtn.setEnabled(false);
		okBtn.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				BackgroundChooser.this.success = true;
				BackgroundChooser.this.setVisible(false);
			}
		});

		addAsPhotoBtn.setText(Res.get("AddAsPagePhotoBtn"));
		addAsPhotoBtn.setEnabled(false);
		addAsPhotoBtn.setToolTipText(Res.get("AddBkgndAsPhoto_TT"));
		// With the AddBkgndAsShape feature the button opens a popup of shapes handled by
		// ShapeMenuListener; without it the button closes the dialog with addAsPhoto set.
		if (FeatureMap.getInstance().get("AddBkgndAsShape")) {
			BackgroundChooser chooser = BackgroundChooser.this;
			AddShapeAction shapeAction = (AddShapeAction) ActionFactory
					.getAction(AddShapeAction.class);
			JPopupMenu popup = new JPopupMenu();
			ShapeMenuListener shapeMenuListener = new ShapeMenuListener(chooser, popup,
					shapeAction);
			shapeAction.addPopupMenuShapes(popup, shapeMenuListener);
			addAsPhotoBtn.addActionListener(shapeMenuListener);
		} else {
			addAsPhotoBtn.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					BackgroundChooser.this.addAsPhoto = true;
					BackgroundChooser.this.setVisible(false);
				}
			});
		}

		importBtn.setText("Import your own...");
		importBtn.setEnabled(true);
		importBtn.setToolTipText("Set your own photo as the background");
		// Sets both success and addCustomPhoto, so callers must check addCustomPhoto before
		// treating the result as a chosen background.
		importBtn.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				BackgroundChooser.this.success = true;
				BackgroundChooser.this.addCustomPhoto = true;
				BackgroundChooser.this.setVisible(false);
			}
		});

		new SetDialogDefault(this, okBtn);

		// The height keeps the project aspect ratio; an aspect ratio of 1.5 gives 174 / 1.5 = 116.
		int previewWidth = 174;
		int previewHeight = (int) Math.round((double) previewWidth
				/ ProjectDefines.getAspectRatio());

		// Add components to panel.
		Box btnPanel = Box.createHorizontalBox();
		btnPanel.add(addAsPhotoBtn);
		btnPanel.add(importBtn);
		btnPanel.add(Box.createGlue());
		btnPanel.add(cancelBtn);
		btnPanel.add(Box.createHorizontalStrut(10));
		btnPanel.add(okBtn);
		backgroundPanel.add(msgLabel, new GridBagConstraints(0, 0, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		backgroundPanel.add(fileScroller, new GridBagConstraints(0, 1, 1, 3,
				1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
		backgroundPanel.add(previewLabel, new GridBagConstraints(1, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(20, 0, 0, 10), 0, 0));
		// The preview size goes in as internal padding, so the panel is at least about 174 by the
		// derived height plus its border.
		backgroundPanel.add(previewPanel, new GridBagConstraints(1, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(1, 0, 0, 10),
				previewWidth, previewHeight));
		backgroundPanel.add(searchPanel, new GridBagConstraints(1, 3, 1, 1,
				0.0, 0.0, GridBagConstraints.SOUTH,
				GridBagConstraints.HORIZONTAL, new Insets(1, 0, 0, 10), 0, 0));
		backgroundPanel.add(btnPanel, new GridBagConstraints(0, 4, 2, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		pack();
		setLocationRelativeTo(getOwner());
		setResizable(false);
		// Runs after pack so the cancel button already has a real size; OK gets the same preferred
		// size on the next layout.
		okBtn.setPreferredSize(cancelBtn.getSize());
	}

	public boolean succeeded() {
		return success;
	}

	public boolean addAsPhoto() {
		return addAsPhoto;
	}

	public boolean addCustomPhoto() {
		return addCustomPhoto;
	}

	/**
	 * Any source other than the search field clears the filter. For a search it stores the
	 * lowercase text, stops a pending rebuild by clearing scanning, and posts a new rebuild with
	 * invokeLater, so the model's root is replaced on the event thread.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == searchField) {
			filter = searchField.getText().toLowerCase();
			if (filterThread != null) {
				logger
						.debug("Interrupting thread for filter: " + filter);
				scanning = false;
				filterThread.interrupt();
				try {
					filterThread.join();
				} catch (InterruptedException ex) {
				}
			}

			filterThread = new Thread() {
				public final void run() {
					scanning = true;
					((DefaultTreeModel) backgroundsTree.getModel())
							.setRoot(getBackgroundRoots());
					filterThread = null;
				}
			};

			SwingUtilities.invokeLater(filterThread);
		} else
			filter = null;
	}

	/**
	 * A null lead path clears the choice and disables the buttons; rows whose user object is not a
	 * File are ignored. A folder row still passes through getSelectedBackground, which returns
	 * null for directories, so OK is disabled again.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null) {
			selectedBackground = null;
			bkgndsListSelected(null);
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		if (node != null && node.getUserObject() instanceof File)
			bkgndsListSelected(getSelectedBackground((File) node
					.getUserObject()));
	}

	/**
	 * A null title or message keeps the current header text; customPhoto shows the import button
	 * and hides the add-as-photo button, so exactly one of the two is visible.
	 */
	public void setChooserOptions(String title, String message,
			boolean customPhoto) {
		if (title != null)
			header.setTitle(title);
		if (message != null)
			header.setMessage(message);
		addAsPhotoBtn.setVisible(!customPhoto);
		importBtn.setVisible(customPhoto);
	}

	/**
	 * Builds the path as ComponentsDir, BackgroundDir and folder joined by separators, for example
	 * "c/bg/Paper" for folder "Paper". When folder is null the path ends with a separator and the
	 * whole background directory is scanned.
	 */
	protected TreeNode getBackgroundRoots() {

		// Set cursor to wait during selection.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		String basePath = Res.get("ComponentsDir") + File.separator
				+ Res.get("BackgroundDir") + File.separator;

		if (folder != null)
			// Add the subfolder if available.
			basePath += folder;
		BackgroundNode backgroundRoot = new BackgroundNode(new File(basePath));
		addNodeChildren(backgroundRoot);

		// Add quick mix to basic folder if desired.
		if (folder != null
				&& folder.equals(Res.get("Backgrounds.Legacy.CombineDirWith"))) {
			String quickMixPath = Res.get("ComponentsDir") + File.separator
					+ Res.get("BackgroundDir") + File.separator
					+ Res.get("Dir_QuickMix");

			File quickMixDir = new File(quickMixPath);
			if (quickMixDir.exists()) {
				backgroundRoot.setUserObject(quickMixDir);
				addNodeChildren(backgroundRoot);
			}
		}

		// Clear wait cursor from component.
		setCursor(Cursor.getDefaultCursor());

		return backgroundRoot;
	}

	/**
	 * Recursive: each subfolder is scanned first and added to node right away only if it ended up
	 * with children, so empty folders and folders with no matching files are dropped. Files are
	 * collected and added after the loop, so a folder lists its subfolders before its files, in
	 * listFiles order.
	 */
	protected void addNodeChildren(BackgroundNode node) {
		logger.debug("Checking if node "
				+ node.toString() + " is a directory...");
		// Add the contents of the directory.
		File currDir = (File) node.getUserObject();
		if (currDir.isDirectory() && scanning) {
			logger.debug("It is. Checking if it has children...");

			// Work through the list of files.
			ArrayList dirContents = new ArrayList(Arrays.asList(currDir
					.listFiles(new UsableFileFilter(Utility.toArray("jpg,png"),
							Res.get("BackgroundChooser.BackgroundFiles")))));

			Iterator dirIter = dirContents.iterator();
			List children = new ArrayList();
			while (dirIter.hasNext() && scanning) {
				File dirObj = (File) dirIter.next();

				if (dirObj.isDirectory()) {
					// Add the child node immediately.
					BackgroundNode childNode = new BackgroundNode(dirObj);
					addNodeChildren(childNode);
					if (childNode.getChildCount() > 0)
						node.add(childNode);
				} else {
					String fullPath = dirObj.getPath();
					// The filter tests the path relative to the background directory: for
					// "c/bg/Paper/Blue.jpg" with BackgroundDir "bg" this yields "Paper/Blue.jpg",
					// so a search such as "paper" also matches every file in that folder.
					String path = fullPath.substring(fullPath
							.indexOf(Res.get("BackgroundDir"))
							+ Res.get("BackgroundDir").length() + 1);

					String testPath = path.toLowerCase();
					if (filter == null || filter.length() == 0
							|| testPath.contains(filter)) {
						logger
								.debug("Adding child "
										+ dirObj.getName());
						children.add(new BackgroundNode(dirObj));
					}
				}

				// If the search text changed since this scan began, scanning is cleared, which
				// ends the loops at every level and skips adding the files collected so far.
				if (filter != null && !filter.equalsIgnoreCase(searchField.getText())) {
					scanning = false;
					logger
					.debug("Altering course " + searchField.getText() + ", " + scanning);
				}

			}

			Iterator cIter = children.iterator();
			while (cIter.hasNext() && scanning) {
				node.add((BackgroundNode) cIter.next());
			}
		}
	}

	public String getSelectedBackground() {
		return selectedBackground;
	}

	/**
	 * Stores the file's path, or null for a directory or null input, and saves it under
	 * "background_" plus folder, or "background_all" when folder is null; restoreSelection reads
	 * the same keys.
	 */
	protected String getSelectedBackground(File currFile) {
		// Check the selected file for valid values.
		if (currFile != null && currFile.isFile()) {
			// If so, get the path.
			selectedBackground = currFile.getPath();
			logger.debug("Background Path: "
					+ selectedBackground);
		} else
			selectedBackground = null;

		if (folder != null)
			Prefs.getInstance().setProperty("background_" + folder,
					selectedBackground);
		else
			Prefs
					.getInstance()
					.setProperty("background_all", selectedBackground);

		return selectedBackground;
	}

	/**
	 * A null or empty path clears the preview and disables OK and add-as-photo. Otherwise the
	 * preview uses a cached "<path>.thumb" file, so "Blue.jpg" uses "Blue.jpg.thumb"; if none
	 * exists one is generated at the preview's current size and saved.
	 */
	public void bkgndsListSelected(String path) {
		if (path != null && path.length() != 0) {
			// Set cursor to wait during selection.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Store the preview rendering for quicker painting later.
			File thumbnailFile = new File(path + ".thumb");
			// An existing thumbnail is used whatever its size; if generation fails or returns
			// null, the full image path is shown.
			if (thumbnailFile.exists())
				path = thumbnailFile.getPath();
			else {
				// Create a thumbnail sized to the preview panel and cache it.
				Rectangle bounds = previewPanel.getBounds();
				try {
					BufferedImage thumbnailImage = ImageToolKit.getThumbnail(
							path, bounds.width, bounds.height);
					if (thumbnailImage != null) {
						ImageToolKit.saveThumbnail(thumbnailFile.getPath(),
								thumbnailImage);
						path = thumbnailFile.getPath();
					}
				} catch (Exception fileEx) {
					ErrorHandler.logError(fileEx);
				}
			}
			// Add the image to the component.
			logger.debug("Setting preview panel path: "
					+ path);
			try {
				previewPanel.setImageFilePath(path);
				previewPanel.repaint();
			} catch (Throwable t) {
				ErrorHandler
						.handleError(t, Res
								.get("BackgroundChooser.ErrorPreviewImage"));
			}

			// Enable the OK button.
			okBtn.setEnabled(true);
			addAsPhotoBtn.setEnabled(true);

			// Clear wait cursor from component.
			setCursor(Cursor.getDefaultCursor());
		} else {
			// Cleared directly instead of through setImageFilePath, then repainted to show an
			// empty preview.
			previewPanel.imagePath = null;
			previewPanel.repaint();

			// Disable the OK button.
			okBtn.setEnabled(false);
			addAsPhotoBtn.setEnabled(false);
		}
	}

	/**
	 * The stored path is split at each separator: every leading segment is expanded by name and
	 * the last one is selected, so "Paper/Blue.jpg" expands "Paper" and then selects "Blue.jpg".
	 * Segments with no matching visible row are skipped.
	 */
	private void restoreSelection() {

		String selection = null;
		if (this.folder != null)
			selection = Prefs.getInstance().getProperty(
					"background_" + this.folder);
		else
			selection = Prefs.getInstance().getProperty("background_all");

		if (selection != null) {
			String parent = folder;
			String fileName = FileUtils.normalizePath(selection);

			logger.debug("Finding background: " + fileName);
			while (fileName.indexOf(File.separator) > 0) {
				String dirName = fileName.substring(0, fileName
						.indexOf(File.separator));
				fileName = fileName.substring(dirName.length() + 1);
				logger.debug("Expand node: " + dirName);
				expandNode(dirName);
			}

			logger.debug("Find and select: " + fileName);
			selectNode(fileName);
		}
	}

	/**
	 * Compares against File names, extension included, on the rows visible now, and expands only
	 * the first match; the row count is read again on each call, so rows revealed by an earlier
	 * expansion are found.
	 */
	private void expandNode(String dirName) {
		int rows = backgroundsTree.getRowCount();
		for (int ii = 0; ii < rows; ii++) {
			TreePath tp = backgroundsTree.getPathForRow(ii);
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp
					.getLastPathComponent();
			if (tn != null && tn.getUserObject() instanceof File) {
				File nodeFile = (File) tn.getUserObject();
				if (nodeFile.getName().equalsIgnoreCase(dirName)) {
					backgroundsTree.expandRow(ii);
					return;
				}
			}
		}
	}

	/**
	 * Matches a File name including its extension, or a String user object, case-insensitively.
	 * Setting the selection fires valueChanged, which loads the preview and writes the choice back
	 * to Prefs.
	 */
	private void selectNode(String fileName) {
		int rows = backgroundsTree.getRowCount();
		for (int ii = 0; ii < rows; ii++) {
			TreePath tp = backgroundsTree.getPathForRow(ii);
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp
					.getLastPathComponent();
			if (tn != null) {
				if (tn.getUserObject() instanceof File) {
					File nodeFile = (File) tn.getUserObject();
					if (nodeFile.getName().equalsIgnoreCase(fileName)) {
						backgroundsTree.setSelectionRow(ii);
						backgroundsTree.scrollRowToVisible(ii);
						return;
					}
				} else if (tn.getUserObject() instanceof String) {
					String nodeName = (String)tn.getUserObject();
					if (nodeName.equalsIgnoreCase(fileName)) {
						backgroundsTree.setSelectionRow(ii);
						backgroundsTree.scrollRowToVisible(ii);
						return;
					}
					
				}
			}
		}
	}

	/**
	 * Displays the file name without its extension. compare uses that name, ignoring case,
	 * while equals compares the underlying files.
	 */
	public class BackgroundNode extends DefaultMutableTreeNode implements
			Comparator<BackgroundNode> {

		public BackgroundNode(File fileObject) {
			super(fileObject);
		}

		/**
		 * This text is the label the tree shows for each row.
		 */
		public String toString() {
			File nodeFile = (File) getUserObject();
			return FileUtils.getFileNameExtensionRemoved(nodeFile.getName());
		}

		/**
		 * Orders nodes by label ignoring case, so "blue" and "Blue" compare as equal.
		 */
		public int compare(BackgroundNode nodeA, BackgroundNode nodeB) {
			return nodeA.toString().compareToIgnoreCase(nodeB.toString());
		}

		/**
		 * Two nodes are equal when they hold equal File objects, whatever their labels or
		 * positions in the tree.
		 */
		public boolean equals(Object node) {
			return node instanceof BackgroundNode && getUserObject().equals(
					((DefaultMutableTreeNode) node).getUserObject());
		}

		/**
		 * Hashes the File, consistent with equals.
		 */
		public int hashCode() {
			return getUserObject().hashCode();
		}
	}

}
