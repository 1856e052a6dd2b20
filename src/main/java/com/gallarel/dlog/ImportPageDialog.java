/*
 * Lets the user choose another project file, shows its sections and pages in a tree, previews the
 * selected page and lists its objects. It then copies either the chosen objects into the page on
 * the main canvas, or the chosen pages into the component selected in the main project tree.
 * setProjectForImport loads the source project and fills the tree. tree_valueChanged follows each
 * tree selection to refresh the preview, the object list and whether import is enabled. The Import
 * button works out a scale factor and optional page-id conflicts, then starts runThisProcess
 * through the wait dialog, which calls copyPageObject for objects or importNode for pages. The
 * fields sourceProject, sourceProjUtils, pageObjects, scale and hasPageLinks carry state between
 * these steps.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.PageListInterface;
import com.gallarel.framework.ProjTreeInterface;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.CalendarObject;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.PaintObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.SpannerObject;
import com.gallarel.model.StampObject;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.JDOMException;

/**
 * ImportPageDialog imports pages, or single objects of a page, from another
 * project into the current project.
 */
public class ImportPageDialog extends JDialog implements RunProcess
{

	// user interface objects
	private JLabel messageLabel = new JLabel();
	private JTextField pathField = new JTextField();
	private JButton browseButton = new JButton();
	private JButton closeButton = new JButton();
	private JButton importButton = new JButton();
	private JTree pageTree = new JTree();
	/**
	 * Shows one row per non-background object of the previewed page. Row i stands for
	 * pageObjects.get(i), and both the selection listener and runThisProcess rely on that
	 * alignment.
	 */
	private JList objectList;

	/**
	 * Filled by tree_valueChanged in the same order as the rows of objectList, and null until a
	 * page is first previewed.
	 */
	private ArrayList<PageObject> pageObjects;


	// public variables
	public boolean success = false;
	/**
	 * Folder of the last project that loaded, passed to the file chooser as its start folder; null
	 * until a project loads.
	 */
	public String currDir=null;

	// private variables
	private DefaultMutableTreeNode rootNode;
	/**
	 * Utilities of the project being imported into, used to copy the files that imported objects
	 * and pages refer to.
	 */
	private ProjectUtils currentProjUtils;
	private MainDialog mainDialog;
	private File projectFile;
	/**
	 * Project loaded from the chosen file. The Import button reads its size properties, so a
	 * project must be loaded before Import is pressed; Import stays disabled until the tree has an
	 * importable selection.
	 */
	private Project sourceProject;
	private ProjectUtils sourceProjUtils; 
	/**
	 * Shows the stored page image of the selected tree node; its page field also tells
	 * tree_valueChanged whether a page is selected.
	 */
	private PreviewCanvas previewCanvas = new PreviewCanvas();
	/**
	 * Preview of a single selected object, shown in place of the insertion radios while a list row
	 * is selected.
	 */
	private ImageComponent previewImage = new ImageComponent();
	private JLabel importAtLabel;
	private JRadioButton atEndRadio = new JRadioButton();
	private JRadioButton afterPageRadio = new JRadioButton();
	/**
	 * Built with this dialog as its process; the Import button starts it with doProcessWithDialog.
	 */
	private RunProcessWithWaitDialog waitDialog;
	/**
	 * Factor applied to object boundaries during import. Each Import press resets it to 1, and it
	 * drops below 1 only when the source shape differs and the user agrees to go on.
	 */
	private float scale = 1.0f;
	/**
	 * Set by importNode when an imported page holds a link to a page, and checked after the run to
	 * warn the user.
	 */
	private boolean hasPageLinks;


	/**
	 * Public constructor
	 *
	 * @param frame a parent frame for this dialog.
	 */
	public ImportPageDialog(Frame frame, ProjectUtils currentProjUtils, MainDialog mainDialog)
	{
		// Builds the layout: the path row on top, the page tree on the left, the preview and
		// insertion radios on the right, and the buttons at the bottom. When the feature is on,
		// the object list goes in the centre. An exception while building is only printed, which
		// can leave the dialog partly built.
		super(frame);
		this.currentProjUtils = currentProjUtils;
		this.mainDialog = mainDialog;
		try
		{
			// Lets the anonymous listeners reach the dialog itself instead of their own instance.
			final ImportPageDialog thisDialog = this;
			JPanel topPanel = new JPanel();
			JPanel buttonPanel = new JPanel();
			JLabel treeLabel = new JLabel();
			JScrollPane treeScrollPane = new JScrollPane();
			JPanel leftPanel = new JPanel();
			JPanel bottomPanel = new JPanel(new BorderLayout());
			DialogHeaderPanel headerPanel = new DialogHeaderPanel(Res.get("ImportPageTitle"), Res.get("ImportPageHeader"),
					new ImageIcon(getClass().getResource("/images/dlg/album.png")));
			GridBagLayout mainGridBagLayout = new GridBagLayout();
			GridBagLayout buttonGridBagLayout = new GridBagLayout();
			GridBagLayout treeGridBagLayout = new GridBagLayout();

			thisDialog.setModal(true);
			thisDialog.setTitle(Res.get("ImportPageTitle"));
			waitDialog = new RunProcessWithWaitDialog(this, Res.get("ImportPagesMsg"), Res.get("ImportPageTitle"));
			topPanel.setLayout(mainGridBagLayout);
			leftPanel.setLayout(treeGridBagLayout);
			buttonPanel.setLayout(buttonGridBagLayout);
			messageLabel.setRequestFocusEnabled(false);
			messageLabel.setText(Res.get("SelectProjectMsg"));
			pathField.setEditable(false);
			ImageIcon projectIcon = new ImageIcon(getClass().getResource("/images/dlg/open.gif"));
			browseButton.setIcon(projectIcon);
			// choose the project to import from
			browseButton.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					FileImagePreviewDialog dialog = new FileImagePreviewDialog(Builder.mainDialog.getFrame(),
							Res.format("ImportPageDialog.ImportFromOther", Res.get("Common.Project")),
							currDir, Res.get("supported.project_ext"));
					dialog.setVisible(true);
					if (dialog.succeeded())
					{
						// A cancelled chooser leaves the current source project and tree
						// unchanged.
						setProjectForImport(new File(dialog.getFileName()));
					}
				}
			});

			treeLabel.setText(Res.get("SelectImportPageMsg"));
			JPanel previewPanel = new JPanel();
			previewPanel.setPreferredSize(new Dimension(200, 210));
			previewPanel.setMinimumSize(new Dimension(100, 200));
			previewPanel.setLayout(null);
			JLabel previewLabel = new JLabel();
			previewLabel.setForeground(Color.darkGray);
			previewLabel.setText(Res.get("Preview"));
			previewLabel.setBounds(new Rectangle(0, 30, 130, 20));

			// The preview width for a height of 127 follows the current project's shape: 165 by
			// default, 127 when square and 95 when the ratio is below 1. setProjectForImport later
			// resizes the preview to the source project's shape.
			int previewImageWidth = 165;
			if(ProjectDefines.getAspectRatio()==1) {
				previewImageWidth = 127;
			} else if(ProjectDefines.getAspectRatio()<1) {
				previewImageWidth = 95;
			}
			previewCanvas.setBounds(new Rectangle(0, 50, previewImageWidth, 127));
			previewCanvas.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
			previewCanvas.setLayout(null);
			
			importAtLabel = new JLabel(Res.get("ImportPagesAt"));
			importAtLabel.setBounds(0, 226, 130, 20);
			atEndRadio.setText(Res.get("ImportAtEndRB"));
			atEndRadio.setBounds(10, 248, 150, 20);
			// The radios start disabled. tree_valueChanged enables them only while the tree holds
			// an importable selection.
			atEndRadio.setSelected(true);
			atEndRadio.setEnabled(false);
			afterPageRadio.setText(Res.get("ImportAfterPageRB"));
			afterPageRadio.setBounds(10, 270, 150, 20);
			afterPageRadio.setEnabled(false);
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(atEndRadio);
			buttonGroup.add(afterPageRadio);
			
			previewImage.setBounds(new Rectangle(0, 190, 127, 127));
			previewImage.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
			previewImage.setLayout(null);
			previewImage.setBackground(Color.WHITE);
			previewImage.setFitInFlag(true);
			// Hidden until a row of the object list is selected.
			previewImage.setVisible(false);
			
			treeScrollPane.getViewport().add(pageTree, null);
			treeScrollPane.setPreferredSize(new Dimension(10, 295));
			pageTree.setRootVisible(false);
			pageTree.setShowsRootHandles(true);
			pageTree.setCellRenderer(new TreeCellRenderer());
			pageTree.setEditable(false);
			// Several pages may be selected at once, and runThisProcess imports each selected page
			// leaf.
			pageTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			pageTree.addTreeSelectionListener(new TreeSelectionListener()
			{
				@Override
				public void valueChanged(TreeSelectionEvent e)
				{
					tree_valueChanged(e);
				}
			});
			// Removes the sample nodes a default JTree is created with, so the tree stays empty
			// until a project loads.
			rootNode = (DefaultMutableTreeNode) pageTree.getModel().getRoot();
			rootNode.removeAllChildren();
			((DefaultTreeModel) pageTree.getModel()).nodeStructureChanged(rootNode);
			closeButton.setText(Res.get("Close"));
			closeButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Closing drops the wait dialog and the loaded preview image before the dialog
					// is disposed.
					thisDialog.waitDialog.dispose();
					previewCanvas.cleanUp();
					thisDialog.setVisible(false);
					thisDialog.dispose();
				}
			});
			importButton.setText(Res.get("Import"));
			// Stays disabled until tree_valueChanged finds an importable page.
			importButton.setEnabled(false);
			importButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{		
					//Scale object if size is different
					double previewRatio = ProjectDefines.getAspectRatio();
					// Default source ratio, used when the source has no explicit output size and
					// no square or portrait flag.
					double projectRatio = 3300.0/2550.0;
					boolean proceed = true;
					
					// Same precedence as setProjectForImport: the explicit output size first, then
					// square, then portrait.
					if(sourceProject.getPropertyValue("maxOutputWidth")!=null) {
						int maxWidth = sourceProject.getPropertyValueInt("maxOutputWidth");
						int maxHeight = sourceProject.getPropertyValueInt("maxOutputHeight");
						projectRatio = (double)maxWidth/(double)maxHeight;
					} else if(sourceProject.getPropertyValueBoolean("square")) {
						projectRatio = 1.0f;
					} else if(sourceProject.getPropertyValueBoolean("portrait")) {
						projectRatio = 2550.0/3300.0;
					}
					
					hasPageLinks = false;
					scale = 1.0f;
					// The doubles are compared exactly, so any difference from the current aspect
					// ratio prompts. The prompt only comes up for page import. With a list row
					// selected, no prompt appears and scale stays at 1.
					if((projectRatio!=previewRatio) && (objectList.getSelectedIndex() < 0)) {
						MsgDlgWithCheckBox dialog = new MsgDlgWithCheckBox(thisDialog, Res.get("ImportDifferentShapeMsg"), "importDifferentShapeKey");
						proceed = dialog.ok;
						if (proceed) {
							int originalWidth = sourceProject.getPropertyValueInt("canvasWidth");
							// Current canvas width over source canvas width, capped at 1 so that
							// objects only shrink. For example, a source canvas twice as wide as
							// the current one gives 0.5, and a narrower one gives 1.
							scale = (float)ProjectDefines.CanvasWidth/(float)originalWidth;
							if(scale>1.0f) {
								scale = 1.0f;
							}
						}
					}
					
					if (proceed) {

	                    // ctrl-click checks the selected pages for ids already used in the current project
	                    boolean pageIDMatch = false;
	                    if (Builder.mainDialog.isControlPressed()) {
	                        Map pageIDTable = mainDialog.getCommander().project.getPageIdTable();
	                        TreePath[] paths = pageTree.getSelectionPaths();
	                        for (int i = 0; i < paths.length; i++) {
	                            TreePath path = paths[i];
	                            if (path != null) {
	                                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
	                                // Only page leaves are checked. The String test skips nodes
	                                // already imported, because importNode replaces their user
	                                // object with the page name.
	                                if (!node.getAllowsChildren()) {
	                                    if (!(node.getUserObject() instanceof String)) {
	                                        Page page = (Page) node.getUserObject();
	                                        String id = (String) page.getPropertyValue("id");
	                                        // The loop stops at the first selected page whose id
	                                        // is already in use.
	                                        if (pageIDTable.containsKey(id) == false) {
	                                            continue;
	                                        } else {
	                                            pageIDMatch = true;
	                                            break;
	                                        }
	                                    }
	                                }
	                            }
	                        }
	                        
	                        // Declining the warning returns before anything is imported. If the
	                        // user goes on, importNode still gives each colliding page a fresh
	                        // unique id.
	                        if (pageIDMatch == true) {
	                            String msg = Res.get("ImportPageDialog.ConflictingPageIDWarning");
	                            String title = Res.get("ImportPageDialog.PageIDConflicts");
	                            int value = JOptionPane.showConfirmDialog(thisDialog, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	                            if (value != JOptionPane.YES_OPTION) {
	                                return;
	                            }
	                        } else {
	                            String msg = Res.get("ImportPageDialog.NoConflictingIDProceed");
	                            JOptionPane.showMessageDialog(thisDialog, msg);
	                        }
	                    }
	                    
						// with objects selected in the list only those objects are imported, otherwise the selected pages
						if(objectList.getSelectedIndex()>=0) {
							waitDialog.setMessage("Importing page objects... Please wait.", "Import Objects");
						} else {
							waitDialog.setMessage(Res.get("ImportPagesMsg"), Res.get("ImportPageTitle"));
						}
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						waitDialog.doProcessWithDialog();
						// Refreshes with the imported nodes now holding a String, so the preview
						// clears and Import becomes disabled for those pages.
						tree_valueChanged(null);
						setCursor(Cursor.getDefaultCursor());
						// Set after each completed run and never reset, so it stays true even if a
						// later press is cancelled.
						success = true;
						mainDialog.getProjTree().setSelectNewNodes(true);
						if(hasPageLinks) {
							JOptionPane.showMessageDialog(thisDialog, Res.get("ImportPageLinkWarning"), Res.get("ImportPageLink"), JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			});
			new SetDialogDefault(thisDialog, importButton);
			bottomPanel.add(topPanel, BorderLayout.NORTH);
			bottomPanel.add(leftPanel, BorderLayout.WEST);
			bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
			bottomPanel.add(previewPanel, BorderLayout.EAST);
			getContentPane().add(bottomPanel, java.awt.BorderLayout.CENTER);
			previewPanel.add(previewLabel, null);
			previewPanel.add(previewCanvas, null);

			previewPanel.add(importAtLabel);
			previewPanel.add(atEndRadio);
			previewPanel.add(afterPageRadio);
			previewPanel.add(previewImage);
			
			// Created after the Import listener that reads it was registered. That listener only
			// runs on a click, after construction has finished.
			objectList = new JList(new DefaultListModel());
			JScrollPane objectListScrollPane = new JScrollPane();
			objectListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			objectListScrollPane.getViewport().add(objectList);
			JPanel objectListPanel = new JPanel(new BorderLayout());
			objectListPanel.setPreferredSize(new Dimension(250, 300));
			objectListPanel.setMinimumSize(new Dimension(200, 300));
			objectListPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(4,0,4,10), "Select the objects to import:", TitledBorder.LEFT, TitledBorder.TOP));
			objectListPanel.add(objectListScrollPane, BorderLayout.CENTER);
			objectList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			objectList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Any selected row swaps the right panel from the page insertion radios to the
					// object preview.
					boolean enable = objectList.getSelectedIndex()>=0;
					atEndRadio.setVisible(!enable);
					afterPageRadio.setVisible(!enable);
					importAtLabel.setVisible(!enable);
					previewImage.setVisible(enable);
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						// getSelectedIndex gives the lowest selected row, so with several rows
						// selected only the first one is previewed.
						int index = objectList.getSelectedIndex();
						if(index>=0) {
							PageObject pageObject = pageObjects.get(index);
							// The object is initialised against the main canvas before its
							// boundary is read or it is drawn.
							pageObject.init(Builder.mainDialog.getCanvas());
							if(pageObject instanceof LinkObject) {
								previewImage.setImageFilePath(null);
							} else {
								Rectangle rect = pageObject.getBoundary();
								// Draws the object into an image the size of its boundary.
								// Translating by the negative origin puts the boundary's top-left
								// corner at the image origin, so an object at (300, 200) draws at
								// (0, 0). A zero-sized boundary makes BufferedImage throw, and the
								// catch below reports it.
								BufferedImage image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
								Graphics2D g = image.createGraphics();
								g.translate(-rect.x, -rect.y);
								pageObject.draw(g);
								g.translate(-rect.x, -rect.y);
								previewImage.imagePath = "something";
								previewImage.image = image;
								previewImage.imageSize = new Dimension(rect.width, rect.height);
							}
						}
					} catch(Throwable ex) {
						ErrorHandler.handleError(ex, thisDialog);
					}
					previewImage.repaint();
					setCursor(Cursor.getDefaultCursor());
				}
			});
			// The object list is placed in the dialog only when this feature is on. It is built
			// and read either way, so with the feature off no row can be selected and only pages
			// are imported.
			if(FeatureMap.getInstance().get("AllowPageObjectImport")) {
				bottomPanel.add(objectListPanel, BorderLayout.CENTER);
			}

			topPanel.add(messageLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 10, 6));
			topPanel.add(pathField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 8, 0), 100, 5));
			topPanel.add(browseButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 8, 10), 1, 3));
			leftPanel.add(treeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 6, 10), 10, 0));
			leftPanel.add(treeScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 8, 10), 100, 0));
			buttonPanel.add(closeButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 100, 10, 0), 6, 0));
			buttonPanel.add(importButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 10, 10), 6, 0));

			// Sizes the dialog to the preferred sizes of its panels.
			pack();

		}
		catch (Exception e)
		{
			// A failure while building is printed and not shown to the user.
			e.printStackTrace();
		}
	}

	/**
	 * @param file the project file to import from
	 */
	public void setProjectForImport(File file) {
		// Resolves the project file for the chosen path, loads it and fills the page tree. If the
		// resolved file does not exist or is not a plain file, nothing else happens beyond
		// possibly hiding the path row.
		this.projectFile = ProjectUtils.getProjectPath(file);
		// For a file under the themes folder of the components folder, the path row and Browse
		// button are hidden, so the user cannot switch to another project.
		if(file.getPath().contains(Res.get("ComponentsDir") + File.separator+ Res.get("ThemesDir"))) {
			messageLabel.setVisible(false);
			pathField.setVisible(false);
			browseButton.setVisible(false);
		}
		if(projectFile.exists() && projectFile.isFile())
		{
			// currDir is updated only once the chosen file resolves to an existing project file.
			this.currDir = file.getParentFile().getPath();
			pathField.setText(file.getPath());
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// load project from source folder
			try
			{
				sourceProject = ProjectUtils.createProjectFromZipFile(projectFile);
				sourceProjUtils = sourceProject.projUtils;

				// Defaults to INCHES_11 by INCHES_8_5 with a preview 165 wide, unless a property
				// below says otherwise.
				int sourceWidth = ProjectDefines.INCHES_11;
				int sourceHeight = ProjectDefines.INCHES_8_5;
				int previewImageWidth = 165;
				if(sourceProject.getPropertyValue("maxOutputWidth")!=null) {
					sourceWidth = sourceProject.getPropertyValueInt("maxOutputWidth");
					sourceHeight = sourceProject.getPropertyValueInt("maxOutputHeight");
					double aspect = (double)sourceWidth/(double)sourceHeight;
					// Keeps the source aspect at a height of 127. For example, an output size of
					// 3000 by 2000 gives round(127 × 1.5) = 191.
					previewImageWidth = (int) Math.round(127.0*aspect);
				} else if(sourceProject.getPropertyValueBoolean("square")) {
					sourceWidth = ProjectDefines.INCHES_12;
					sourceHeight = ProjectDefines.INCHES_12;
					previewImageWidth = 127;
				} else if(sourceProject.getPropertyValueBoolean("portrait")) {
					sourceWidth = ProjectDefines.INCHES_8_5;
					sourceHeight = ProjectDefines.INCHES_11;
					previewImageWidth = 95;
				}
				
				boolean allowImportAllSizes = FeatureMap.getInstance().get("EnableAllSizeImport");
				Dimension currDim = ProjectDefines.getMaxPrintSize();
				// Without the all-sizes feature, a source whose width and its height both differ
				// from the current maximum print size is refused. The tree and preview are then
				// cleared.
				if(!allowImportAllSizes && sourceWidth != currDim.width && sourceHeight != currDim.height) {
					JOptionPane.showMessageDialog(this, Res.get("ImportAlbumSizesDiffer"), Res.get("AppName"), JOptionPane.ERROR_MESSAGE);
					pathField.setText("");

					rootNode.removeAllChildren();
					((DefaultTreeModel) pageTree.getModel()).nodeStructureChanged(rootNode);
					previewCanvas.setPage(null);
					previewCanvas.invalidate();
					previewCanvas.repaint();
					setCursor(Cursor.getDefaultCursor());
					return;
				}
				
				// A source whose main project folder is missing is refused with an error and an
				// empty path field.
				if(!sourceProjUtils.checkMainProjectFolderExists()) {
					JOptionPane.showMessageDialog(this, Res.get("NoProjectFolderWarn"), Res.get("AppName"), JOptionPane.ERROR_MESSAGE);
					pathField.setText("");
					setCursor(Cursor.getDefaultCursor());
					return;
				}
				previewCanvas.setBounds(new Rectangle(0, 50, previewImageWidth, 127));
				rootNode.removeAllChildren();
				addTreeNodes(sourceProject, rootNode);
				((DefaultTreeModel) pageTree.getModel()).nodeStructureChanged(rootNode);
				// The root is hidden, so row 0 is the first top-level node of the source project.
				pageTree.expandRow(0);
				// Any earlier selection is gone with the rebuilt tree, so the preview starts
				// blank.
				previewCanvas.setPage(null);
				previewCanvas.invalidate();
				previewCanvas.repaint();
			}
			catch (JDOMException ex)
			{
				// For a JDOM failure, the cause is printed when there is one; the user sees the
				// error through loadFailed either way.
				if (ex.getCause() != null)
				{
					ex.getCause().printStackTrace();
				}
				else
				{
					ex.printStackTrace();
				}
				loadFailed(ex);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				loadFailed(ex);
			}
			setCursor(Cursor.getDefaultCursor());
		}
	}
	/**
	 * Reports an album that failed to load, and clears its path, its page tree and the preview.
	 */
	private void loadFailed(Exception ex) {
		ErrorHandler.handleError(ex, this);
		pathField.setText("");
		rootNode.removeAllChildren();
		((DefaultTreeModel) pageTree.getModel()).nodeStructureChanged(rootNode);
		previewCanvas.setPage(null);
		previewCanvas.repaint();
	}
	/**
	 * Updates the preview, the object list and the import controls for the
	 * current tree selection.
	 *
	 * @param e a tree selection event.
	 */
	protected void tree_valueChanged(TreeSelectionEvent e)
	{
		// Reads only the first selected path, so with several pages selected the preview shows one
		// of them. The event argument is never read, which lets the Import button call this method
		// with null.
		boolean canImport = false;
		TreePath selPath = pageTree.getSelectionPath();
		if (selPath != null)
		{
			DefaultMutableTreeNode selectedNode =
					(DefaultMutableTreeNode) selPath.getLastPathComponent();
			if (selPath != null)
			{
				// A String user object marks a page that has already been imported, since
				// importNode swaps the page for its name. Such a node cannot be imported again.
				canImport = !(selectedNode.getUserObject() instanceof String);
			}
			if (canImport && selPath != null)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Both sections and pages reach this cast; sections are turned back to
				// non-importable further down.
				ProjectComponent page = (ProjectComponent) selectedNode.getUserObject();
				previewCanvas.setPage(page);
				setCursor(Cursor.getDefaultCursor());
			}
			else
			{
				previewCanvas.setPage(null);
			}
			previewCanvas.invalidate();
			previewCanvas.repaint();
			
			ImportPageDialog dialog = this;
			// The page is read back from the preview canvas, so it is null exactly when the
			// selection is not importable.
			ProjectComponent previewPage = dialog.previewCanvas.page;
			if(previewPage == null) {
				if(dialog.pageObjects!=null) {
					dialog.pageObjects.clear();
				}
				DefaultListModel model = (DefaultListModel) dialog.objectList.getModel();
				model.clear();
			} else {
				List pageObjects = previewPage.getPageObjects();
				ArrayList<String> listElements = new ArrayList<String>();
				if(dialog.pageObjects!=null) {
					dialog.pageObjects.clear();
				} else {
					dialog.pageObjects = new ArrayList<PageObject>();
				}
				DefaultListModel model = (DefaultListModel) dialog.objectList.getModel();
				model.clear();
				int index = 1;
				// Walks the page's objects from last to first. Backgrounds are skipped and get no
				// number, so row numbers stay 1-based with no gaps. For example, [background,
				// photo, text] lists as 1. TEXT and 2. PHOTO.
				for(int i=pageObjects.size()-1; i>=0; i--) {
					PageObject pageObject = (PageObject) pageObjects.get(i);
					if(pageObject instanceof BackgroundObject) {
						continue;
					}
					// Added in the same order as the rows, which keeps list index and pageObjects
					// index aligned.
					dialog.pageObjects.add(pageObject);
					// Groups are matched before any other type, so a group gets a single row
					// whatever it contains.
					if(pageObject instanceof GroupObject) {
						listElements.add(index + ". GROUPED OBJECTS");
					} else if (pageObject instanceof ShapeObject) {
						String fileNameStr = "";
						int shapeType = pageObject.getPropertyValueInt("type");
						// User-defined shapes show their shape file name without folder or
						// extension.
						if(shapeType == ShapeObject.userDefinedType) {
							String originalFileStr = pageObject.getPropertyValue("customShapeName");
							originalFileStr = FileUtils.getFileNameFromPath(originalFileStr);
							originalFileStr = FileUtils.getFileNameExtensionRemoved(originalFileStr);
							fileNameStr = ": " + originalFileStr;
						}
						// Objects that reach this branch as shapes are labelled LINE when they are
						// LineObjects and PUNCH otherwise.
						if (pageObject instanceof LineObject) {
							listElements.add(index + ". LINE" + fileNameStr);
						} else {
							listElements.add(index + ". PUNCH" + fileNameStr);
						}
					} else if (pageObject instanceof StampObject) {
						String fileNameStr = "";
						if(pageObject.getPropertyValue("originalFile")!=null) {
							String originalFileStr = pageObject.getPropertyValue("originalFile");
							originalFileStr = FileUtils.getFileNameFromPath(originalFileStr);
							originalFileStr = FileUtils.getFileNameExtensionRemoved(originalFileStr);
							fileNameStr = ": " +originalFileStr;
						}
						listElements.add(index + ". STAMP" + fileNameStr);
					} else if (pageObject instanceof PaintObject) {
						listElements.add(index + ". PAINT");
					} else if (pageObject instanceof ImageObject) {
						String fileNameStr = "";
						if(pageObject.getPropertyValue("originalFile")!=null) {
							String originalFileStr = pageObject.getPropertyValue("originalFile");
							originalFileStr = FileUtils.getFileNameFromPath(originalFileStr);
							fileNameStr = ": " +originalFileStr;
						}
						listElements.add(index + ". PHOTO" + fileNameStr);
					} else if (pageObject instanceof EmbellishObject) {
						String fileNameStr = "";
						if(pageObject.getPropertyValue("originalFile")!=null) {
							String originalFileStr = pageObject.getPropertyValue("originalFile");
							originalFileStr = FileUtils.getFileNameFromPath(originalFileStr);
							originalFileStr = FileUtils.getFileNameExtensionRemoved(originalFileStr);
							fileNameStr = ": " +originalFileStr;
						}
						listElements.add(index + ". EMBELLISHMENT" + fileNameStr);
					} else if (pageObject instanceof CalendarObject) {
						listElements.add(index + ". CALENDAR");
					} else if (pageObject instanceof TextObject) {
						listElements.add(index + ". TEXT");
					} else if (pageObject instanceof LinkObject) {
						// The label is the original file name when there is one, otherwise the
						// link target. For a page link, the target id is looked up in the source
						// project and replaced by that page's name, and the raw id stays if no
						// page matches.
						String fileNameStr;
						if(pageObject.getPropertyValue("originalFile")!=null) {
							fileNameStr = pageObject.getPropertyValue("originalFile");
							fileNameStr = FileUtils.getFileNameFromPath(fileNameStr);
						} else {
							fileNameStr = pageObject.getPropertyValue("link");
							int type = pageObject.getPropertyValueInt("type");
							if(type == LinkObject.pageType) {
								Project project = ProjectUtils.getCurrentProject(previewPage);
								ProjectComponent p = Utility.getPageFromID(project, fileNameStr);
								if(p!=null) {
									fileNameStr = p.getName();
								}
							}
						}
						listElements.add(index + ". LINK TO: " +fileNameStr);
					} else if (pageObject instanceof SpannerObject) {
						listElements.add(index + ". SPANNER");
					} else {
						String fileNameStr = "";
						if(pageObject.getPropertyValue("originalFile")!=null) {
							String originalFileStr = pageObject.getPropertyValue("originalFile");
							originalFileStr = FileUtils.getFileNameFromPath(originalFileStr);
							originalFileStr = FileUtils.getFileNameExtensionRemoved(originalFileStr);
							fileNameStr = ": " +originalFileStr;
						}
						listElements.add(index + ". " + pageObject.getClass().getSimpleName() + fileNameStr);
					}
					index++;
				}
				for(String s: listElements) {
					model.addElement(s);
				}
			}

			// Import stays disabled when a section is selected in the source tree, or when the
			// main project tree's selected node is the project itself. Pages are therefore only
			// ever inserted under a component below the project.
			if(canImport) {
				ProjTreeInterface projectTree = mainDialog.getProjTree();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) projectTree.getJTree().getSelectionPath().getLastPathComponent();
				ProjectComponent destNode = ((ProjTreeNode) node.getUserObject()).getNodeComponent();
				if (selectedNode.getUserObject() instanceof Category) {
					canImport = false;
				} else if (destNode instanceof Project) {
					canImport = false;
				}
			}
		}
		// The radios follow the Import button, so they are only usable while an import is
		// possible.
		importButton.setEnabled(canImport);
		atEndRadio.setEnabled(canImport);
		afterPageRadio.setEnabled(canImport);
	}

	/**
	 * Performs the import operation: the selected objects into the current
	 * page, or else the selected pages into the current project.
	 */
	@Override
	public void runThisProcess()
	{
		// Object import is chosen whenever a list row is selected, even if several pages are also
		// selected in the tree.
		if(objectList.getSelectedIndex()>=0) {
			ProjectCanvas canvas = mainDialog.getCanvas();
			// Objects go into the component currently rendered on the main canvas.
			ProjectComponent toPage = canvas.getCurrentRendering();
			int[] indices = objectList.getSelectedIndices();
			for(int index : indices) {
				PageObject pageObject = (PageObject) pageObjects.get(index);
				// Spanner objects are never imported through the object list.
				if(pageObject instanceof SpannerObject) {
					continue;
				}
				if(scale != 1.0f) {
					scalePageObject(pageObject);
				}
				// Copies the files the object refers to from the source project, with group
				// members handled by importGroupFiles, before the object itself is copied.
				currentProjUtils.importFiles(pageObject, sourceProject);
				if (pageObject instanceof GroupObject) {
					currentProjUtils.importGroupFiles((GroupObject) pageObject, sourceProject);
				}
				PageObject newPageObject = copyPageObject(pageObject, toPage);
				if (newPageObject != null) {
					toPage.addPageObject(newPageObject);
					// The copy is added first, then loses any spannerId property before it is
					// initialised.
					newPageObject.removeProperty("spannerId");
					try {
						newPageObject.init(canvas);
					} catch(Throwable t) {
						ErrorHandler.handleError(t, "An error ocurred while adding object(s) to the page.");
						break;
					}
					toPage.redraw = true;
				}	
				mainDialog.setProjectDirty();			
			}
			// The canvas is rendered once, after all selected objects have been handled.
			canvas.render();
		} else {
			TreePath[] paths = pageTree.getSelectionPaths();
			// Going after the selected page, the paths are walked from last to first and each one
			// is inserted at the same index. The first selected page therefore ends up next to the
			// selected page, and the selection order is kept as long as the page list selection
			// stays where it is.
			if(afterPageRadio.isSelected()) {
				for(int i=paths.length-1; i>=0; i--) {

					TreePath path = paths[i];
					if (path != null)
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
						if (!node.getAllowsChildren())
						{
							if (!(node.getUserObject() instanceof String))
							{
								// The destination is read again from the main project tree for
								// each page.
								ProjTreeInterface projectTree = mainDialog.getProjTree();
								ProjectComponent destComponent = projectTree.getSelectedNode().getNodeComponent();
								// Disabled ancestors of the destination are enabled before the
								// page is inserted.
								enableHierarchy(destComponent);
								importNode(destComponent, node);
							}
						}
					}
				}
			} else {
				// At the end, pages are handled in selection order, and each one lands after the
				// page inserted before it.
				for(int i=0; i<paths.length; i++) {
					TreePath path = paths[i];
					if (path != null)
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
						if (!node.getAllowsChildren())
						{
							if (!(node.getUserObject() instanceof String))
							{
								ProjTreeInterface projectTree = mainDialog.getProjTree();
								ProjectComponent destComponent = projectTree.getSelectedNode().getNodeComponent();
								enableHierarchy(destComponent);
								importNode(destComponent, node);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Enables the component and each ancestor that has a parent. The topmost component, whose
	 * parent is null, is left as it is, and a null component changes nothing.
	 */
	public void enableHierarchy(ProjectComponent component) {
		//Make sure all parent components are enabled via component hierarchy
		while(component!=null && component.getParent()!=null) {
			component.setEnabled(true);
			component = component.getParent();
		}
	}
	
	/**
	 * Creates a new object of the same runtime class through its public constructor that takes a
	 * ProjectComponent, then copies the properties. If creation fails, the error is reported and
	 * null is returned. Group members are copied recursively with the same parent as the group.
	 */
	private PageObject copyPageObject(PageObject pageObject, ProjectComponent parent) {
		PageObject newPageObject = null;
		try {
			Constructor pageObjectConstructor = pageObject.getClass().getConstructor(new Class[] {ProjectComponent.class});
			newPageObject = (PageObject) pageObjectConstructor.newInstance(new Object[] {parent});
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
		if(newPageObject != null) {
			pageObject.copyPropertiesTo(newPageObject);
			String id = pageObject.getPropertyValue("id");
			// The locked state is carried over only for objects that have an id.
			if(id != null) {
				newPageObject.setLocked(pageObject.isLocked());
			}
			if(pageObject instanceof GroupObject) {
				GroupObject originalGroup = (GroupObject) pageObject;
				List childObjects = originalGroup.getGroupObjects();
				Object[] objs = childObjects.toArray();
				for (int j = 0; j < objs.length; j++) {
					PageObject childObject = (PageObject) objs[j];
					PageObject newChild = copyPageObject(childObject, parent);
					((GroupObject)newPageObject).getGroupObjects().add(newChild);
				}
			}
		}
		return newPageObject;
	}
	
	/**
	 * Imports the page of a tree node into the given component.
	 *
	 * @param destNode the component receiving the page
	 * @param importNode the tree node holding the page to import
	 */
	public void importNode(ProjectComponent destNode, DefaultMutableTreeNode importNode)
	{
		// The ClassCastException catch covers a node whose user object is already a String. It
		// prints a message and imports nothing.
		try {
			if (!importNode.getAllowsChildren())
			{
				Page page = (Page) importNode.getUserObject();
				// Replacing the user object with the page name keeps the same Page instance from
				// being imported twice. The tree then draws that node with the disabled page icon.
				importNode.setUserObject(page.getName());

				// add the page to the page table
				PageListInterface pageList = mainDialog.getPageTable();

				page.setEnabled(true);
				page.redraw = true;
				// The source Page object itself is moved under the destination, not copied.
				page.setParent(destNode);
				// add the object to the page id table
				String id = (String) page.getPropertyValue("id");
				// A duplicate id is replaced with a fresh unique one before it is registered, so
				// every imported page ends up with its own id.
				Map pageIDTable = mainDialog.getCommander().project.getPageIdTable();
				if (pageIDTable.containsKey(id)) {
					id = mainDialog.getCommander().project.generateUniquePageId();
					page.setPropertyValue("id", id);
				}
				mainDialog.getCommander().project.addToPageIdTable(id);

				boolean coverPageSupport = FeatureMap.getInstance().get("EnableCoverPageSupport");
				// Only a scale below 1 changes the page's objects; see scalePageObject.
				if(scale!=1.0f) {
					scalePageObjects(page);
				}
				// look for links to other pages, also inside groups
				boolean pageLinks = false;
				for (Object obj : page.getPageObjects()) {
					PageObject pageObject = (PageObject) obj;
					// Non-link objects only matter when they are groups. The first page link
					// found, whether direct or nested, ends the search.
					if (!LinkObject.class.isInstance(pageObject)) {
						if (GroupObject.class.isInstance(pageObject) && checkForGroupedPageLinks((GroupObject) pageObject)) {
							pageLinks = true;
							break;
						}
						continue;
					}
					if (pageObject.getPropertyValueInt("type") == LinkObject.pageType) {
						pageLinks = true;
						break;
					}
				}
				if (pageLinks) {
					hasPageLinks = true;
				}
				// Files used by the page's objects are copied from the source project before the
				// page is placed in the list.
				currentProjUtils.importPageObjectFilesToProject(page, sourceProject);
				int size = pageList.getJList().getModel().getSize();
				if(afterPageRadio.isSelected()) {
					int selectedIndex = pageList.getJList().getSelectedIndex();
					// With cover page support the last row stays last. In a 10-row list with row 9
					// selected, the page goes to 9, not 10; a single row is the front cover and the
					// page goes after it. With no selection, -1 gives index 0.
					int addIndex = (coverPageSupport && size>1 && selectedIndex==(size-1)) ? selectedIndex : selectedIndex+1;
					destNode.insertSubComponent(page, addIndex);
					pageList.insertPageInTable(page, addIndex);
				} else {
					// With cover page support "at end" means just before the last row, e.g. index
					// 9 of 10; a single row is the front cover, and an empty section takes index 0.
					int addIndex = (coverPageSupport && size>1) ? size-1 : size;
					destNode.insertSubComponent(page, addIndex);
					pageList.insertPageInTable(page, addIndex);
				}

				// Marked dirty for each imported page.
				mainDialog.setProjectDirty();
			}
		}
		catch (ClassCastException ex) {
			System.err.println(Res.get("ImportPageDialog.ImportedAlready"));
		}
	}

	public void scalePageObjects(ProjectComponent page) {
		// Applies scalePageObject to every top-level object; backgrounds are skipped inside it.
		List pageObjects = page.getPageObjects();
		for(Iterator it=pageObjects.iterator(); it.hasNext();) {
			PageObject pageObject = (PageObject) it.next();
			scalePageObject(pageObject);
		}
	}
	
	public void scalePageObject(PageObject pageObject) {
		// Multiplies the boundary's origin and size by scale and rounds each value. At 0.5, a
		// boundary (101, 40, 300, 201) becomes (51, 20, 150, 101). Backgrounds and groups are left
		// unchanged, and scalePageObjects does not descend into groups.
		if(!BackgroundObject.class.isInstance(pageObject)) {
			if(!GroupObject.class.isInstance(pageObject)) {
				Rectangle rect = pageObject.getBoundary();
				rect.x = Math.round(rect.x * scale);
				rect.y = Math.round(rect.y * scale);
				rect.width = Math.round(rect.width * scale);
				rect.height = Math.round(rect.height * scale);
				pageObject.setBoundary(rect);
			}
		}
	}
	
	public boolean checkForGroupedPageLinks(GroupObject group) {
		// Searches the group's members depth-first and stops at the first link of the page type.
		boolean isPageLink = false;
		List childObjects = group.getGroupObjects();
		
		Object [] childObjs = childObjects.toArray();
		for(int i=0; i<childObjs.length && !isPageLink; i++) {
			PageObject pageObject = (PageObject) childObjs[i];
			if (pageObject instanceof LinkObject) {
				int linkType = pageObject.getPropertyValueInt("type");
				if (linkType == LinkObject.pageType) {
					isPageLink = true;
				}
			} else {
				if (pageObject instanceof GroupObject) {
					isPageLink = checkForGroupedPageLinks((GroupObject) pageObject);
				}
			}
		}
		
		return isPageLink;
	}
	
	private void addTreeNodes(ProjectComponent parent, DefaultMutableTreeNode parentNode)
	{
		// Mirrors the component hierarchy. Categories become branch nodes and are recursed into,
		// pages become leaves holding their Page, and other sub-components are left out.
		List children = parent.getSubComponents();
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			ProjectComponent child = (ProjectComponent) it.next();
			if (child instanceof Category)
			{
				Category childCategory = (Category) child;
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(childCategory.getName());
				node.setAllowsChildren(true);
				node.setUserObject(childCategory);
				parentNode.add(node);
				addTreeNodes(childCategory, node);
			}
			else if (child instanceof Page)
			{
				Page childPage = (Page) child;
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(childPage.getName());
				node.setAllowsChildren(false);
				node.setUserObject(childPage);
				parentNode.add(node);
			}
		}
	}

	private boolean isEnabledUpToRoot(DefaultMutableTreeNode node) {
		
		// Checks each ancestor node holding a ProjectComponent and returns false at the first
		// disabled one. The node's own component is not checked, and ancestors with other user
		// objects, such as the hidden root, count as enabled.
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		boolean enabled = true;
		if(parent!=null) {
			Object object = parent.getUserObject();
			if(object instanceof ProjectComponent) {
				enabled = ((ProjectComponent)object).isEnabled();
			}
			if(enabled) {
				enabled = isEnabledUpToRoot(parent);
			}
		}
		return enabled;
	}
	
	public class TreeCellRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * Page and section icons, each with a greyed copy for disabled entries.
		 */
		private ImageIcon pageIcon = new ImageIcon(getClass().getResource("/images/page.png"));
		private ImageIcon disabledPageIcon = new ImageIcon(GrayFilter.createDisabledImage(pageIcon.getImage()));
		private ImageIcon sectionIcon = new ImageIcon(getClass().getResource("/images/section.png"));
		private ImageIcon disabledSectionIcon = new ImageIcon(GrayFilter.createDisabledImage(sectionIcon.getImage()));
		private ImportPageDialog outerDialog;

		public TreeCellRenderer()
		{
			super();
			this.outerDialog = ImportPageDialog.this;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row,
				boolean hasFocus)
		{
			// The default renderer sets the label text from the node first; only the icon and
			// enabled state are changed below.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			ProjectComponent component = null;
			Object userObject = node.getUserObject();

			if (userObject instanceof String)
			{
				// A String user object is a page already imported, so its label is drawn disabled.
				setEnabled(false);
			}
			else
			{
				component = (ProjectComponent) userObject;
			}

			// Page leaves use page icons and everything else uses section icons. A page shows as
			// disabled when it is already imported, disabled itself, or under a disabled section.
			if (leaf && !node.getAllowsChildren())
			{
				if(component==null || !component.isEnabled()) {
					setIcon(disabledPageIcon);
				} else {
					if(outerDialog.isEnabledUpToRoot(node)) {
						setIcon(pageIcon);
					} else {
						setIcon(disabledPageIcon);
					}
				}
			}
			else
			{
				if(component == null || !component.isEnabled() || !outerDialog.isEnabledUpToRoot(node)) {
					setIcon(disabledSectionIcon);
				} else {
					setIcon(sectionIcon);
				}
			}

			return this;
		}
	}

	public class PreviewCanvas extends JPanel
	{

		/**
		 * The component being previewed, or null. Left package-visible so tree_valueChanged can
		 * read it back.
		 */
		ProjectComponent page;
		private Image pageImage;
		private ImportPageDialog owner;

		public PreviewCanvas()
		{
			super();
			this.owner = ImportPageDialog.this;
		}

		/**
		 * Loads the image file named by the page's pageimage property from the source project's
		 * object folder. A MediaTracker blocks until loading ends, so the next paint has the
		 * pixels. A missing property or file leaves the canvas blank.
		 */
		public void setPage(ProjectComponent thePage)
		{
			this.page = thePage;
			pageImage = null;
			if (this.page != null)
			{
				String imageName = (String) this.page.getPropertyValue("pageimage");
				if (imageName != null)
				{
					String objectPath = owner.sourceProjUtils.getProjectObjectFolder();
					File imageFile = new File(objectPath, imageName);
					if (imageFile.exists())
					{
						pageImage = Toolkit.getDefaultToolkit().getImage(imageFile.getAbsolutePath());
						MediaTracker mt = new MediaTracker(this);
						mt.addImage(pageImage, 0);
						try
						{
							// An interruption just ends the wait, and whatever has loaded so far
							// is painted.
							mt.waitForID(0);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
			}
		}

		@Override
		public void paintComponent(Graphics g)
		{
			// Clears to white, then stretches the page image to the canvas size without keeping
			// its aspect.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (pageImage != null)
			{
				g.drawImage(pageImage, 0, 0, getWidth(), getHeight(), null);
			}
		}

		/**
		 * Drops the loaded image when the dialog closes.
		 */
		public void cleanUp() {
			pageImage = null;
		}
	}
}
