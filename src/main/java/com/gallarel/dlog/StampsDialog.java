/*
 * Runs a dialog for picking stamp images. A category tree, built from the folders under a stamps
 * root plus a Favorites node and user-made categories, drives a one-column table of image files; a
 * background thread then fills in each row's thumbnail. Selecting a node, toggling the checkbox or
 * running a search goes through valueChanged, which refills the table and restarts
 * ThumbnailUpdater. Selecting rows fills selectedPaths, which getPath hands to addSelectedStamps
 * and the favorite handlers. Favorites live in Prefs under favoriteStamps and user categories in
 * Settings under UserStamp.Folders and UserStamp.<name>, both newest first and capped at 40
 * entries.
 */
package com.gallarel.dlog;

import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.SearchAnimation;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddStampAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SearchField;
import com.gallarel.util.Settings;
import com.gallarel.util.SwingWorker;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/* STAMPSDIALOG - Shows stamps in a thumbnail preview and allows for multiple photos to be selected. */
public class StampsDialog extends JDialog implements ActionListener, FileFilter, ListSelectionListener, TreeSelectionListener {

	/**
	 * Package-private so the drop, drag and renderer inner classes reach it through their dialog
	 * reference. Its model has a null root until the constructor's background thread installs the
	 * built tree.
	 */
	JTree                 categoryTree;
	/**
	 * Holds the tree's scroll pane. StampDropListener repaints it to wipe the highlight rectangle
	 * it draws over a target node.
	 */
	private JPanel categoryPanel;

	/**
	 * Each row holds one FileImageTracker in column 0. valueChanged lays out the rows and
	 * ThumbnailUpdater later sets each tracker's image.
	 */
	private JTable        stampTable;
	/**
	 * Starts at 1 within the range 1 to 10. setVisible puts it back to 1 each time the dialog is
	 * shown, and getQuantity reads it.
	 */
	private JSpinner      quantitySpinner;

   private JButton       closeButton, okButton, addButton, browseButton, favoriteButton;
   private JScrollPane   previewScroll;
   private SearchField   searchField;
   private SearchAnimation searchAnimation;
   private JCheckBox searchSelectedOnly;
   /**
    * Lower-cased search term written by the search worker. When it is null or empty, valueChanged
    * shows only the selected category, unfiltered.
    */
   private String searchText = null;
   private JButton addCategoryButton, removeCategoryButton;
   private Box spinnerBox,searchBox;

   /**
    * Volatile because each ThumbnailUpdater compares this field with itself from its own thread.
    * Once valueChanged stores a new updater here, the old one sees it has been replaced and stops
    * at its next check.
    */
   private volatile ThumbnailUpdater thumbnailThread;
   /**
    * Folder whose subfolders become the tree's categories. buildTree reads it, so a change only
    * shows after the tree is rebuilt.
    */
   private File stampsRoot;
   /**
    * Rebuilt from the table selection on every settled selection change, in ascending row order.
    * getPath copies it out.
    */
   private ArrayList<String> selectedPaths; // multiple selections

   /**
    * Used by populateCategory to count a folder's images and subfolders when deciding whether to
    * keep it.
    */
   private ImageFileFilter imageFilter;
   /**
    * Glass-pane busy indicator shown while the tree is built and while stamps are being added.
    */
   InfiniteProgressPanel progressPanel;

   /**
    * Its user object is the list of favorite files. addAsFavorite and removeFromFavorite edit that
    * list in place, so the next valueChanged on this node shows the change.
    */
   private CategoryNode favoritesNode;
   /**
    * Null until the first buildTree outside splatter mode. The tree renderer, the drop listener
    * and the delete-button logic all match nodes against it by label.
    */
   private ArrayList<CategoryNode> userCategories;
   /**
    * Non-null only while a search is running; finished sets it back to null.
    */
   private SwingWorker searchWorker;

   /**
    * In splatter mode the root is the Splatters folder, and Favorites, user categories and the
    * search controls are left out.
    */
   private boolean forSplatter=false;
   /**
    * Set by whatever replaces or stops the thumbnail thread. An updater resets it to false when it
    * starts, so stopping an older updater also relies on the thread identity check.
    */
   private boolean cancelThumbnails = false;

	/**
	 * Extensions are tested with indexOf against this comma list. A lowercased extension therefore
	 * counts when it occurs in the string, as "png" does at index 0.
	 */
	public final static String AutoImageTypes = "png,svg";
	
	static Logger LOG = Logger.getLogger(StampsDialog.class);
	/**
	 * Filled by ResourceInjector. Only initComponents_old reads it, to decide whether okButton
	 * joins its button row.
	 */
	@InjectedResource(key = "EmbellishmentsDialog.showOKButton")
	private boolean showOKButton;

	/**
	 * Constructor
	 */
	public StampsDialog() {
		// Uses a fresh Frame as owner, the AppName resource as title, and makes the dialog modal.
		this(new Frame(), Res.get("AppName"), true);
	}

	/**
	 * Constructor
	 *
	 * @param parent Frame
	 * @param title String
	 * @param modal boolean
	 */
	public StampsDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);

		// The default root is ComponentsDir/StampsDir. setForSplatter and the Shift shortcut in
		// initComponents_old can replace it before buildTree runs again.
		stampsRoot = new File(Res.get("ComponentsDir")+File.separator+Res.get("StampsDir"));
		imageFilter = new ImageFileFilter();
		selectedPaths = new ArrayList<String>(2);

		// Any exception while building the UI is logged and construction carries on.
		try {
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			initComponents();
			// The root pane clicks a default button only while it shows; initComponents binds Enter
			// in the stamp table to okButton, which its layout does not show.
			getRootPane().setDefaultButton(okButton);
		} catch (Exception t) {
			ErrorHandler.logError(t);
		}
      
      // The tree is built off the event thread because populateCategory walks the whole folder
      // hierarchy. The progress panel starts on the event thread first, and the model swap is
      // posted back to it.
      SwingUtilities.invokeLater(new Runnable() {
         public final void run() {
            progressPanel.start();
            (new Thread(new Runnable() {
               public final void run() {
                  final TreeNode root = buildTree();
                  SwingUtilities.invokeLater(new Runnable() {
                     public final void run() {
                        // Once the model is installed, the folder remembered in Prefs.stampsDir is
                        // reselected. That fires valueChanged and fills the table.
                        categoryTree.setModel(new DefaultTreeModel(root));
                        String dir = Prefs.getInstance().stampsDir;
                        if (dir != null) {
                           File dirFile = new File(dir);
                           selectTreePath(dirFile);
                        }
                     }
                  });
                  try {
                     //Wait for a moment - draw a progress indicator as well
                     Thread.sleep(500);
                  } catch (InterruptedException localInterruptedException) {}
                  
                  // Stopping comes after the 500 ms pause, so the indicator stays up at least that
                  // long after the tree is built, even for a small tree.
                  progressPanel.stop();
               }
            })).start();
         }
      });
	}

/**
 * initComponents
 */
protected void initComponents() {
    // Fills the @InjectedResource fields, such as showOKButton, from the resource settings.
    ResourceInjector.get().inject(this);
    progressPanel = new InfiniteProgressPanel(Res.get("dialog.Stamps.WaitMsg"), 14);
    // The progress panel becomes the glass pane, so start and stop cover the whole dialog.
    setGlassPane(progressPanel);

    // preview table keep light background color constant
    Color lightBack = new Color(230, 230, 230);

    //WestPanel
    JPanel westPanel = new JPanel(null);
    // westPanel fills the content centre as a vertical box. Rows are added top to bottom: the
    // search row, tree beside preview, the category and favorite buttons, then Close and Add.
    getContentPane().add(westPanel,BorderLayout.CENTER);
    westPanel.setLayout(new BoxLayout(westPanel,BoxLayout.Y_AXIS));


	// search text box
	JLabel searchLabel = new JLabel("Search:");
	searchLabel.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Search-up.png")));

	searchField = new SearchField();
	searchField.setPreferredSize(new Dimension(200, 30));
	searchField.addActionListener(this);
	// The searchBox field holds the search field and its animation; setForSplatter hides only this
	// inner box.
	searchBox = Box.createHorizontalBox();
	searchBox.add(searchField);
	searchAnimation = new SearchAnimation();
	searchBox.add(Box.createHorizontalStrut(4));
	searchBox.add(searchAnimation);
	searchBox.add(Box.createHorizontalStrut(2));


	searchSelectedOnly = new JCheckBox("Search Selected Category Only:");
	searchSelectedOnly.setHorizontalTextPosition(SwingConstants.LEADING);
	searchSelectedOnly.setFocusable(false);
	// Toggling the checkbox refilters at once with the current search text, through the same
	// valueChanged path that a tree click uses.
	searchSelectedOnly.addItemListener(new ItemListener() {
		public final void itemStateChanged(ItemEvent e) { valueChanged((TreeSelectionEvent)null); }
	});
	// This local Box shadows the searchBox field. this.searchBox below refers to the inner box
	// built above, nested here between the label and the checkbox.
	Box searchBox = Box.createHorizontalBox();
	searchBox.add(Box.createHorizontalStrut(4));
	searchBox.add(searchLabel);
	searchBox.add(this.searchBox);      // edit box for search pane
	searchBox.add(searchSelectedOnly);
	searchBox.setBorder(BorderFactory.createMatteBorder(0,0,4,0,Color.WHITE));
	westPanel.add(Box.createVerticalStrut(2));
	westPanel.add(searchBox);



    Box treePanelBox = Box.createHorizontalBox();

    // category tree panel
    categoryTree = new JTree(new DefaultTreeModel(null));
    // The root stays hidden so the top level shows the stamp folders, Favorites and user
    // categories directly. Single selection keeps getLastSelectedPathComponent unambiguous for
    // valueChanged.
    categoryTree.setShowsRootHandles(true);
    categoryTree.setRootVisible(false);
    categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    categoryTree.addTreeSelectionListener(this);
    categoryTree.setCellRenderer(new StampTreeCellRenderer());
    ((DefaultTreeCellRenderer)categoryTree.getCellRenderer()).setClosedIcon(null);
    ((DefaultTreeCellRenderer)categoryTree.getCellRenderer()).setOpenIcon(null);
    ((DefaultTreeCellRenderer)categoryTree.getCellRenderer()).setLeafIcon(null);
    // The drop target lets stamps dragged from the table land on Favorites or a user category;
    // StampDropListener decides which nodes accept.
    new DropTarget(categoryTree, new StampDropListener());

    JScrollPane categoryScroll = new JScrollPane(categoryTree);
    categoryScroll.setPreferredSize(new Dimension(250, 400));

    categoryPanel = new JPanel(new BorderLayout());
    categoryPanel.add(categoryScroll, BorderLayout.CENTER);

    TitledBorder categoryBorder = BorderFactory.createTitledBorder(
    		BorderFactory.createEmptyBorder(),
            Res.get("dialog.Stamps.CatLabel"),
            TitledBorder.LEFT, TitledBorder.TOP);
    categoryPanel.setBorder(categoryBorder);
    // Clicking empty space below the rows clears the selection. That runs valueChanged with no
    // node, which empties the table unless a search is active.
    categoryTree.addMouseListener(new MouseAdapter() {
    	public final void mouseClicked(MouseEvent event) {
    		int row = categoryTree.getRowForLocation(event.getX(), event.getY());
    		if (row == -1) { categoryTree.getSelectionModel().clearSelection(); }
    	}
    });
    treePanelBox.add(categoryPanel);


    // preview table
    stampTable = new JTable(new IconTableModel());
    // IconTableModel reports ImageIcon as its column class, so the table uses the
    // ThumbnailCellRenderer registered for that class below. The model starts with one column and
    // no rows.
    stampTable.setShowGrid(false);
    stampTable.setIntercellSpacing(new Dimension(2, 2));
    stampTable.setTableHeader(null);    // remove column header
    stampTable.setRowHeight(70);  // row height for icon plus label

    ((DefaultTableModel)stampTable.getModel()).setColumnCount(1);
    ((DefaultTableModel)stampTable.getModel()).setRowCount(0);

    // Several rows can be selected; valueChanged(ListSelectionEvent) turns them into selectedPaths
    // and enables Add, OK and the favorite button.
    stampTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    stampTable.setDefaultRenderer(ImageIcon.class, new ThumbnailCellRenderer());
    stampTable.getSelectionModel().addListSelectionListener(this);
    stampTable.setBackground(lightBack);

    // sets dragging
    DragSource source = DragSource.getDefaultDragSource();
    // Drags copy rather than move; ThumbnailDragListener wraps the dragged stamp as a one-file
    // list.
    source.createDefaultDragGestureRecognizer(stampTable, DnDConstants.ACTION_COPY,
        new ThumbnailDragListener());

    // A double click adds the selected stamps and leaves the dialog open, the same as pressing
    // Add.
    stampTable.addMouseListener(new MouseAdapter() {
    	public final void mouseClicked(MouseEvent event) {
    		if (event.getClickCount() == 2) {  // double click
    			addSelectedStamps();
    		}
    	}
    });
    previewScroll = new JScrollPane(stampTable);
    previewScroll.getViewport().setBackground(lightBack);
    previewScroll.setPreferredSize(new Dimension(250, 0));

    //Add a panel for the stamps preview since we are mixing BoxLayout and BorderLayout
    JPanel previewPanel = new JPanel(new BorderLayout());
    previewPanel.add(previewScroll, BorderLayout.CENTER);

 //We need titled border for preview pane
    TitledBorder previewBorder = BorderFactory.createTitledBorder(
    		BorderFactory.createEmptyBorder(),
            Res.get("Preview"),
            TitledBorder.LEFT, TitledBorder.TOP);
    previewPanel.setBorder(previewBorder);

    treePanelBox.add(previewPanel);
    westPanel.add(Box.createVerticalStrut(2));

    westPanel.add(treePanelBox);


	// Add/Remove user categories
	addCategoryButton = new JButton("Create Category");
	// A plain 16-point font in the button's family, reused for every button in this layout.
	Font optFont = new Font(addCategoryButton.getFont().getFamily(), Font.PLAIN, 16);
	addCategoryButton.setFont(optFont);
	addCategoryButton.setBorderPainted(false);
	addCategoryButton.setContentAreaFilled(false);
	addCategoryButton.setMargin(new Insets(0, 0, 0, 0));
	addCategoryButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-up.png")));
	addCategoryButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-down.png")));
	addCategoryButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-over.png")));
	addCategoryButton.setFocusable(false);
	addCategoryButton.setActionCommand("AddCategory");
	addCategoryButton.setToolTipText(Res.get("dialog.Stamps.AddFolderTT"));
	addCategoryButton.addActionListener(this);

	removeCategoryButton = new JButton("Delete Category");
	removeCategoryButton.setFont(optFont);
	removeCategoryButton.setBorderPainted(false);
	removeCategoryButton.setContentAreaFilled(false);
	removeCategoryButton.setMargin(new Insets(0, 0, 0, 0));
	removeCategoryButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-up.png")));
	removeCategoryButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-down.png")));
	removeCategoryButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-over.png")));
	removeCategoryButton.setFocusable(false);
	removeCategoryButton.setActionCommand("RemoveCategory");
	removeCategoryButton.setToolTipText(Res.get("dialog.Stamps.RemoveFolderTT"));
	removeCategoryButton.addActionListener(this);
	// Stays disabled until valueChanged finds that the selected node's label matches a user
	// category.
	removeCategoryButton.setEnabled(false);

	// Add/Remove selected stamps to/from favorites
	favoriteButton = new JButton(Res.get("dialog.chooser.removeFavorite"));
	// The button's text decides whether actionPerformed adds or removes favorites. valueChanged
	// resets the text and icons whenever a node is shown.
	favoriteButton.setFont(optFont);
	favoriteButton.setBorderPainted(false);
	favoriteButton.setContentAreaFilled(false);
	favoriteButton.setMargin(new Insets(0, 0, 0, 0));
	favoriteButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-up.png")));
	favoriteButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-down.png")));
	favoriteButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-over.png")));
	favoriteButton.setEnabled(false);
	favoriteButton.addActionListener(this);
	favoriteButton.setFocusable(false);

	Box invisBox = Box.createHorizontalBox();
	invisBox.add(addCategoryButton);
	invisBox.add(Box.createHorizontalStrut(2));
	invisBox.add(removeCategoryButton);
	invisBox.add(Box.createHorizontalStrut(5));
	invisBox.add(favoriteButton);
	invisBox.add(Box.createHorizontalGlue());
	invisBox.setBorder(BorderFactory.createMatteBorder(4,0,4,0,Color.WHITE));
	westPanel.add(invisBox);

	Box southBox = Box.createHorizontalBox();
	// Create Dialog buttons
	closeButton = new JButton(Res.get("Close"));
	// No action command is set, so it defaults to the Close text; actionPerformed matches on
	// closeButton.getActionCommand().
	closeButton.setFont(optFont);
	closeButton.setForeground(Color.WHITE);
	closeButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-up.png")));
	closeButton.setBorderPainted(false);
	closeButton.setContentAreaFilled(false);
	closeButton.setFocusable(false);
	closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
	closeButton.setMargin(new Insets(0, 0, 0, 0));
	closeButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-down.png")));
    closeButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-over.png")));
	closeButton.addActionListener(this);


	// The label comes from the Add resource, but the action command is the Apply text, which
	// actionPerformed matches to add stamps without closing.
	addButton = new JButton(Res.get("Add"));
	addButton.setEnabled(false);
	addButton.setFont(optFont);
	addButton.setForeground(Color.WHITE);
	addButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-up.png")));
	addButton.setBorderPainted(false);
	addButton.setContentAreaFilled(false);
	addButton.setFocusable(false);
	addButton.setHorizontalTextPosition(SwingConstants.CENTER);
	addButton.setMargin(new Insets(0, 0, 0, 0));
	addButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-down.png")));
    addButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-over.png")));
	addButton.setActionCommand(Res.get("Apply"));
	addButton.addActionListener(this);

	southBox.add(Box.createHorizontalGlue());
	southBox.add(closeButton);
	southBox.add(Box.createHorizontalStrut(5));
	southBox.add(addButton);

	westPanel.add(southBox);


    // old OK button, not shown in this layout
    okButton = new JButton(Res.get("OK"));
    // Its default action command is its OK text, which actionPerformed matches to add the stamps
    // and then hide the dialog. It is enabled together with Add on each selection.
    okButton.setEnabled(false);
    okButton.addActionListener(this);

    // spinner
    spinnerBox = Box.createHorizontalBox();
    // Model: initial value 1, minimum 1, maximum 10, step 1.
    quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

	// actions
	Action closeAction = new AbstractAction() {
		  // Escape anywhere in the dialog clicks Close, which stops thumbnail loading and hides
		  // the dialog.
		  public final void actionPerformed(ActionEvent e) { closeButton.doClick(); }
	};
    this.getRootPane().getActionMap().put("close", closeAction);
    InputMap inputMap;
    inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
	// The hidden OK button is never showing, so the root pane does not click it as the default
	// button. Enter in the stamp table, which would move to the next row, clicks it instead.
	Action okAction = new AbstractAction() {
		  public final void actionPerformed(ActionEvent e) { okButton.doClick(); }
	};
    stampTable.getActionMap().put("ok", okAction);
    stampTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");

    // Packing sizes the dialog from the preferred sizes set above, and it is then centred on its
    // owner.
    pack();
    setLocationRelativeTo(getOwner());
}

/**
 * Builds the same controls in a GridBag layout under a header panel. The category panel, with
 * small + and - buttons, spans four rows in column 0. Column 1 holds, top to bottom, the preview,
 * a row with the favorite button, the search box and the checkbox. Close, Apply and optionally OK
 * run along the bottom. It also adds a tree key shortcut for choosing a different stamps root.
 */
protected void initComponents_old() {
    ResourceInjector.get().inject(this);
    progressPanel = new InfiniteProgressPanel(Res.get("dialog.Stamps.WaitMsg"), 14);
    setGlassPane(progressPanel);

    Color lightBack = new Color(230, 230, 230);    // preview table keep light background color constant
    DialogHeaderPanel headerPanel = new DialogHeaderPanel(
            Res.get("ChooseStamps"),
            Res.get("dialog.Stamps.Header"),
            new ImageIcon(getClass().getResource("/images/dlg/stamps.png")));
    // The header is widened to 550 when its preferred width is 500 or less.
    if (headerPanel.getPreferredSize().width <= 500)
        headerPanel.setPreferredSize(new Dimension(550, headerPanel.getPreferredSize().height));
    getContentPane().add(headerPanel, java.awt.BorderLayout.NORTH);

    JPanel panel = new JPanel(new GridBagLayout());

    // category tree panel
    categoryTree = new JTree(new DefaultTreeModel(null));
    categoryTree.setShowsRootHandles(true);
    categoryTree.setRootVisible(false);
    categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    categoryTree.addTreeSelectionListener(this);
    categoryTree.setCellRenderer(new StampTreeCellRenderer());
    ((DefaultTreeCellRenderer)categoryTree.getCellRenderer()).setClosedIcon(null);
    ((DefaultTreeCellRenderer)categoryTree.getCellRenderer()).setOpenIcon(null);
    ((DefaultTreeCellRenderer)categoryTree.getCellRenderer()).setLeafIcon(null);
    new DropTarget(categoryTree, new StampDropListener());

    // Casts the main dialog to AppFrame to take the look-and-feel button insets for the 22-pixel +
    // and - buttons.
    AppFrame appFrame = (AppFrame)Builder.mainDialog;
    Insets borderSize = appFrame.getLookAndFeel().getButtonInsets();

    addCategoryButton = new JButton("+");
    addCategoryButton.setFocusable(false);
    addCategoryButton.setMargin(borderSize);
    addCategoryButton.setPreferredSize(new Dimension(22, 22));
    addCategoryButton.setActionCommand("AddCategory");
    addCategoryButton.setToolTipText(Res.get("dialog.Stamps.AddFolderTT"));
    addCategoryButton.addActionListener(this);

    removeCategoryButton = new JButton("-");
    removeCategoryButton.setFocusable(false);
    removeCategoryButton.setMargin(borderSize);
    removeCategoryButton.setPreferredSize(new Dimension(22, 22));
    removeCategoryButton.setActionCommand("RemoveCategory");
    removeCategoryButton.setToolTipText(Res.get("dialog.Stamps.RemoveFolderTT"));
    removeCategoryButton.addActionListener(this);
    removeCategoryButton.setEnabled(false);

    Box b = Box.createHorizontalBox();
    b.add(addCategoryButton);
    b.add(removeCategoryButton);
    b.add(Box.createHorizontalGlue());

    JScrollPane categoryScroll = new JScrollPane(categoryTree);
    categoryScroll.setPreferredSize(new Dimension(180, 400));

    categoryPanel = new JPanel(new BorderLayout());
    categoryPanel.add(categoryScroll, BorderLayout.CENTER);
    categoryPanel.add(b, BorderLayout.SOUTH);

    TitledBorder categoryBorder = BorderFactory.createTitledBorder(
            BorderFactory.createEmptyBorder(),
            Res.get("dialog.Stamps.CatLabel"),
            TitledBorder.LEFT, TitledBorder.TOP);
    categoryPanel.setBorder(categoryBorder);
    categoryTree.addMouseListener(new MouseAdapter() {
        public final void mouseClicked(MouseEvent event) {
            int row = categoryTree.getRowForLocation(event.getX(), event.getY());
            if (row == -1) { categoryTree.getSelectionModel().clearSelection(); }
        }
    });
    // The category cell spans four rows. Its weightx of 0.4 against the preview's 0.6 splits extra
    // width 40 to 60.
    GridBagConstraints c = new GridBagConstraints();
    c.gridheight = 4;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHEAST;
    c.weightx = 0.4;
    c.weighty = 0.5;
    c.insets = new Insets(10, 10, 0, 0);
    panel.add(categoryPanel, c);

    // preview table
    stampTable = new JTable(new IconTableModel());
    stampTable.setShowGrid(false);
    stampTable.setIntercellSpacing(new Dimension(2, 2));
    stampTable.setTableHeader(null);    // remove column header
    stampTable.setRowHeight(70);  // row height for icon plus label

    ((DefaultTableModel)stampTable.getModel()).setColumnCount(1);
    ((DefaultTableModel)stampTable.getModel()).setRowCount(0);

    stampTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    stampTable.setDefaultRenderer(ImageIcon.class, new ThumbnailCellRenderer());
    stampTable.getSelectionModel().addListSelectionListener(this);
    stampTable.setBackground(lightBack);

    // sets dragging
    DragSource source = DragSource.getDefaultDragSource();
    source.createDefaultDragGestureRecognizer(stampTable, DnDConstants.ACTION_COPY,
            new ThumbnailDragListener());

    stampTable.addMouseListener(new MouseAdapter() {
        public final void mouseClicked(MouseEvent event) {
            if (event.getClickCount() == 2) {  // double click
                addSelectedStamps();
            }
        }
    });
    previewScroll = new JScrollPane(stampTable);
    previewScroll.getViewport().setBackground(lightBack);
    previewScroll.setPreferredSize(new Dimension(220, 0));

    JPanel panel2 = new JPanel(new BorderLayout());
    panel2.add(previewScroll, BorderLayout.CENTER);

    TitledBorder previewBorder = BorderFactory.createTitledBorder(
            BorderFactory.createEmptyBorder(),
            Res.get("Preview"),
            TitledBorder.LEFT, TitledBorder.TOP);
    panel2.setBorder(previewBorder);

    c = new GridBagConstraints();
    c.fill = java.awt.GridBagConstraints.BOTH;
    c.anchor = java.awt.GridBagConstraints.NORTHWEST;
    c.weightx = 0.6;
    c.weighty = 0.5;
    c.insets = new Insets(10, 0, 10, 10);
    panel.add(panel2, c);

    // search selected only
    searchSelectedOnly = new JCheckBox("Search selected category only");
    searchSelectedOnly.setFocusable(false);
    searchSelectedOnly.addItemListener(new ItemListener() {
        public final void itemStateChanged(ItemEvent e) { valueChanged((TreeSelectionEvent)null); }
    });
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 3;
    c.fill = java.awt.GridBagConstraints.NONE;
    c.anchor = java.awt.GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 10, 10);
    panel.add(searchSelectedOnly, c);

    // Create bottom buttons
    Box buttonBox = Box.createHorizontalBox();
    // browseButton gets a listener but is not added to any box here.
    browseButton = new JButton("Browse other...");
    browseButton.addActionListener(this);
    browseButton.setFocusable(false);

    favoriteButton = new JButton(Res.get("dialog.chooser.addFavorite"));
    favoriteButton.setEnabled(false);
    favoriteButton.addActionListener(this);
    favoriteButton.setFocusable(false);
    favoriteButton.setPreferredSize(new Dimension(184, 29));
    favoriteButton.setMinimumSize(new Dimension(184, 29));

    buttonBox.add(Box.createHorizontalGlue());

    closeButton = new JButton(Res.get("Close"));
    closeButton.addActionListener(this);

    // Here both the label and the default action command are the Apply text, so actionPerformed's
    // Apply branch handles it.
    addButton = new JButton(Res.get("Apply"));
    addButton.setEnabled(false);
    addButton.addActionListener(this);

    okButton = new JButton(Res.get("OK"));
    okButton.setEnabled(false);
    okButton.addActionListener(this);

    // Gives Close, Apply and OK one common size whether or not OK is shown.
    Utility.equalSizes(new JButton[] {closeButton, addButton, okButton});
    buttonBox.add(closeButton);
    buttonBox.add(Box.createHorizontalStrut(5));
    buttonBox.add(addButton);
    if (showOKButton) {
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(okButton);
    }

    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    c.gridwidth = 2;
    c.fill = java.awt.GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(10, 10, 10, 10);
    panel.add(buttonBox, c);

    spinnerBox = Box.createHorizontalBox();
    quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

    searchField = new SearchField();
    searchField.addActionListener(this);
    searchBox = Box.createHorizontalBox();
    searchBox.add(searchField);
    searchAnimation = new SearchAnimation();
    searchBox.add(Box.createHorizontalStrut(4));
    searchBox.add(searchAnimation);
    searchBox.add(Box.createHorizontalStrut(2));

    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 2;
    c.fill = java.awt.GridBagConstraints.HORIZONTAL;
    c.anchor = java.awt.GridBagConstraints.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    panel.add(searchBox, c);

    spinnerBox.add(Box.createHorizontalGlue());
    spinnerBox.add(favoriteButton);

    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 1;
    c.fill = java.awt.GridBagConstraints.HORIZONTAL;
    c.anchor = java.awt.GridBagConstraints.WEST;
    c.insets = new Insets(0, 5, 0, 10);
    panel.add(spinnerBox, c);


    getContentPane().add(panel, java.awt.BorderLayout.CENTER);
    Action closeAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            closeButton.doClick();
     }};
    this.getRootPane().getActionMap().put("close", closeAction);
    InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");

    pack();
    setLocationRelativeTo(getOwner());

    // The shortcut is the platform menu-shortcut key plus Shift plus O, released while the tree
    // has focus. Masking with getMenuShortcutKeyMask keeps only that modifier, so the test also
    // passes on platforms where it is Command.
    categoryTree.addKeyListener(new KeyAdapter() {
        public final void keyReleased(KeyEvent event) {
            int keyCode = event.getKeyCode();
            int modifiers = event.getModifiers();
            Toolkit toolKit = Toolkit.getDefaultToolkit();
            modifiers &= toolKit.getMenuShortcutKeyMask();
            if (keyCode == KeyEvent.VK_O && modifiers != 0 &&
                    (event.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                File stampDir = new File(Res.get("ComponentsDir") +
                        File.separator + Res.get("StampsDir"));
                JFileChooser fc = new JFileChooser(stampDir.getAbsolutePath());
                fc.setMultiSelectionEnabled(false);
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fc.setDialogTitle(Res.get("dialog.Stamps.ChooseDir"));
                fc.setFileHidingEnabled(true);
                fc.setApproveButtonText(Res.get("SelectFolder"));
                int state = fc.showOpenDialog(StampsDialog.this);
                if (state == JFileChooser.APPROVE_OPTION) {
                    File dir = fc.getSelectedFile();
                    // The chosen folder is used only when its own name equals StampsDir and its
                    // parent's name equals ComponentsDir. The tree is then rebuilt from it right
                    // away.
                    if (dir.getName().equals(Res.get("StampsDir")) &&
                        dir.getParentFile().getName().equals(Res.get("ComponentsDir"))) {
                        stampsRoot = dir;
                        categoryTree.setModel(new DefaultTreeModel(buildTree()));
                    }
                }
            }
        }
    });
}

	/** We special handle Splatters from this dialog */
	public void setForSplatter(boolean b) {
		// Switches the root between ComponentsDir/Splatters and the stamps folder and rebuilds the
		// tree at once; buildTree skips Favorites and user categories in splatter mode. The
		// category buttons, spinner box, search box and checkbox are hidden for splatters. The
		// search is cleared so valueChanged does not filter the new tree with old text.
		forSplatter = b;
		if(forSplatter) {
			stampsRoot = new File(Res.get("ComponentsDir") + File.separator + "Splatters");
		} else {
			stampsRoot = new File(Res.get("ComponentsDir")+File.separator+Res.get("StampsDir"));
		}
		categoryTree.setModel(new DefaultTreeModel(buildTree()));
		addCategoryButton.setVisible(!forSplatter);
		removeCategoryButton.setVisible(!forSplatter);
		spinnerBox.setVisible(!forSplatter);
		searchBox.setVisible(!forSplatter);
		searchSelectedOnly.setVisible(!forSplatter);

		searchField.clear();
		searchField.setText("");
		searchText = null;
	}


	// add stamp after a progress indicator is shown
	private void addSelectedStamps() {
		// Posting to the event queue lets the progress text and panel show before the worker
		// starts. The text names the first selected stamp without its extension.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				progressPanel.setText(Utility.buildString(Res.get("dialog.Stamps.AddingMsg"),
						FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(getPath()[0]))));
				progressPanel.start();
				SwingWorkerVariant worker = new SwingWorkerVariant(Builder.mainDialog.getFrame()) {
					protected final void doNonUILogic() {
                        // Remembers the category for next time by joining the tree path labels
                        // with separators under ComponentsDir. The root label is the stamps root's
                        // folder name, so a root S with child a gives ComponentsDir/S/a/, which
                        // setVisible and the constructor later pass to selectTreePath.
                        TreePath treePath = categoryTree.getSelectionPath();
                        if (treePath != null) {
                            Object[] po = treePath.getPath();
                            StringBuilder sb = new StringBuilder();
                            for (Object o : po) {
                                sb.append(o.toString());
                                sb.append(File.separator);
                            }
                            String path = sb.toString();
                            Prefs prefs = Prefs.getInstance();
                            prefs.stampsDir =
                                new File(Res.get("ComponentsDir"), path).getAbsolutePath();
                        }
                        // Every selected path goes to AddStampAction. The STAMP_ADDED event that
                        // follows carries only the first one.
                        AddStampAction action = (AddStampAction)
                                ActionFactory.getAction(AddStampAction.class);
                        action.addStampObject(null, getPath());
                        // notify photoLayout about the new state
						((AppFrame)Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.STAMP_ADDED, getPath()[0], null);
					}

                    // The panel is stopped only if it is still showing.
                    protected final void doUIUpdateLogic() {
                        if (progressPanel.isVisible()) {
                            progressPanel.stop();
                        }
                    }
				};
				worker.start();
			}
		});
	}

	/**
	 * The root node's user object is a one-element list holding stampsRoot, which valueChanged
	 * scans when searching everything. Folder categories come first; outside splatter mode the
	 * Favorites node and then the user categories follow in that order. It is called from the
	 * constructor's background thread and from setForSplatter.
	 */
	final TreeNode buildTree() {
		// root of the tree
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(stampsRoot);
		CategoryNode root = new CategoryNode(stampsRoot.getName(), list);
		populateCategory(root, stampsRoot); //from the root lets build branches of the tree

		if(!forSplatter) {
			addFavoritesNode(root); //User selected favorites.
			loadUserCategories(root);
		}
		return root;
	}

	// build tree nodes for categories
	private void populateCategory(CategoryNode parent, File file) {
		// A missing root adds no children, leaving an empty tree.
		if (file == null || !file.exists()) {
			return;
		}

		// Because accept admits only directories, this lists just the subfolders.
		ArrayList<File> files = new ArrayList<File>(Arrays.asList(file.listFiles(this)) );
		for (File f : files) {
			// use ImageFileFilter to prune empty image folders
			if (f.listFiles(imageFilter).length <= 0) {
				// imageFilter also passes subfolders, so a folder holding only subfolders is kept
				// even if none of them has images.
				continue;
			}

			// Children are matched to folders by name, ignoring case. A folder whose name matches
			// an existing child is appended to that node's file list instead of becoming a new
			// node, and valueChanged then collects images from both. For example, sibling folders
			// Flowers and flowers share one node.
			if (!parent.hasChild(f)) {
				ArrayList<Object> list = new ArrayList<Object>();
				list.add(f);
				CategoryNode node = new CategoryNode(f.getName(), list);
				populateCategory(node, f); // recursive into sub folders
				parent.add(node);
			} else {
				CategoryNode node = parent.findChild(f.getName());
				ArrayList<Object> list = (ArrayList<Object>)node.getUserObject();
				list.add(f);
				populateCategory(node, f);
			}
		}
	}

/**
 * As a FileFilter the dialog admits directories only; populateCategory relies on this to walk
 * subfolders.
 */
public boolean accept(File file) {
	if (file.isDirectory()) {
		// accept all subfolders for condition to be true
		return true;
	}
	return false;
}

	/** Processes events, including clicking of buttons */
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by text, in order. Closing flags and interrupts the thumbnail
		// updater before hiding, so it stops at its next row check.
		if (e.getActionCommand().equals(closeButton.getActionCommand())) {
			if (thumbnailThread != null) {
				cancelThumbnails = true;
				thumbnailThread.interrupt();
			}

			setVisible(false);
		} else if (e.getActionCommand().equals(Res.get("OK"))) {
			// add current stamps and close the dialog
			addSelectedStamps();
			// addSelectedStamps only posts its work, so the dialog hides first and the stamps are
			// added afterwards from the same selectedPaths.
			if (thumbnailThread != null) {
				cancelThumbnails = true;
				thumbnailThread.interrupt();
			}

			setVisible(false);
		} else if (e.getActionCommand().equals(Res.get("Apply"))) {
			// Apply adds the selected stamps and keeps the dialog open for more picks.
			addSelectedStamps();  // add current stamps
		} else if (e.getSource() == searchField) {
			// A search still running is interrupted before a new one starts. The filter itself
			// runs in valueChanged once the worker finishes.
			if (searchWorker != null && searchWorker.isAlive()) {
				searchWorker.interrupt();
			}
			searchAnimation.start();
			// construct only lowercases the field text into searchText. finished then refilters
			// through valueChanged, stops the animation and clears the worker reference.
			searchWorker =
				new SwingWorker() {
					public final Object construct() {
						searchText = searchField.getText().toLowerCase();
						return 0;
					}

					public final void finished() {
						valueChanged((TreeSelectionEvent)null); // search all
						searchAnimation.stop();
						searchWorker = null;
					}
				};
			searchWorker.start();
		} else if (e.getSource() == favoriteButton) {
			// Each selected path is added or removed, with the button's current text choosing the
			// direction.
			for (String path : getPath()) {
				if (path != null) {
					if (favoriteButton.getText().equals(Res.get("dialog.chooser.addFavorite"))) {
						addAsFavorite(path);
					} else {
						removeFromFavorite(path);
					}
				}
			}
		} else if (e.getActionCommand().equals("AddCategory")) {
			// Cancelled or blank input is ignored. findChild matches ignoring case, so a name
			// equal to an existing top-level node, such as a stamp folder or Favorites, adds
			// nothing.
			String category = JOptionPane.showInputDialog(this,
					Res.get("dialog.Stamps.AddFolderMsg"),
					Res.get("dialog.Stamps.AddFolderTitle"),
					JOptionPane.PLAIN_MESSAGE);
			if (category != null && category.trim().length() > 0) {
				CategoryNode root = (CategoryNode)categoryTree.getModel().getRoot();
				CategoryNode node = root.findChild(category);
				if (node == null)  {
					// Appends the name to UserStamp.Folders: a missing array becomes a single
					// slot, otherwise the array is copied one longer, so [A, B] becomes [A, B, C].
					String[] dirs = Settings.getInstance().getPropertyArray("UserStamp.Folders");
					if (dirs == null) {
						dirs = new String[1];
					} else {
						String[] array = new String[dirs.length + 1];
						for (int i = array.length - 2; i >= 0; i--) {  // copy existing entries, leaving the last slot free
							array[i] = dirs[i];
						}
						dirs = array;
					}
					dirs[dirs.length - 1] = category;
					Settings.getInstance().setPropertyArray("UserStamp.Folders", dirs);
					// The new node starts with an empty file list and is inserted at the end
					// through the model so the tree shows it at once. Registering it in
					// userCategories enables delete, drops and the grey label.
					ArrayList<File> list = new ArrayList<File>();
					node = new CategoryNode(category, list);
					userCategories.add(node);

					((DefaultTreeModel)categoryTree.getModel()).insertNodeInto(node, root, root.getChildCount());
				}
			}
		} else if (e.getActionCommand().equals("RemoveCategory")) {
			removeSelectedCategory();
		} else {
			// Any other command reaches here, clearing the search and showing the selected
			// category unfiltered.
			searchText = null;
			valueChanged((TreeSelectionEvent)null); // search all
		}
	}

	/** Fills the table with available stamps */
	public void valueChanged(TreeSelectionEvent event) {

		// The event argument is ignored and the current tree selection is read instead, which is
		// why the checkbox, the search and setVisible can call this with null or a made-up event.
		CategoryNode node = (CategoryNode)categoryTree.getLastSelectedPathComponent();
		// Node choice: with no search text, the selected node, where none clears the table. With
		// search text, a selected node and the checkbox on, that node. Otherwise the root, whose
		// list holds the whole stamps root. Example: text "cat", checkbox off and Animals selected
		// gives the root.
		if ((node == null || !searchSelectedOnly.isSelected()) && (searchText == null || searchText.length() <= 0)) {
			// no search text: keep the selected category
		} else if (node != null && searchSelectedOnly.isSelected()) {
			// search current category only
		} else {
			node = (CategoryNode)categoryTree.getModel().getRoot();  // search all
		}

		if (node != null) {
			// Only the node labelled Favorites switches the button to remove mode; every other
			// node switches it to add mode.
			if (node.label.equals("Favorites")) {
				favoriteButton.setText(Res.get("dialog.chooser.removeFavorite"));
				favoriteButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/RemoveFavorites-up.png")));
				favoriteButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/RemoveFavorites-down.png")));
				favoriteButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/RemoveFavorites-over.png")));
			} else {
				favoriteButton.setText(Res.get("dialog.chooser.addFavorite"));
				favoriteButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-up.png")));
				favoriteButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-down.png")));
				favoriteButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-over.png")));
			}

			//Enable delete categories
			boolean enableDelete = false;
			// Delete is enabled only when the shown node's label equals a user category's label.
			if(userCategories != null) {
				for (CategoryNode n : userCategories) {
					if (node.toString().contentEquals(n.label)) {
						enableDelete = true;
					}
				}
			}
			removeCategoryButton.setEnabled(enableDelete);

			// Rows are cleared and any running updater is told to stop before new trackers go in,
			// so it does not load images into rows being replaced.
			int rowIndex = 0;

			((DefaultTableModel)stampTable.getModel()).setRowCount(rowIndex);
			if (thumbnailThread != null) {
				cancelThumbnails = true;
				thumbnailThread.interrupt();
			}

			// Favorites and user categories list image files, which are checked one at a time
			// against AutoImageTypes. Folder nodes are scanned recursively by collectImages. Both
			// paths skip names starting with a dot.
			List<FileImageTracker> list = new ArrayList<FileImageTracker>();

			for (Object obj : (List<?>)node.getUserObject()) {
				File folder = (File)obj;
				LOG.debug("found: " + folder);
				if(folder.isFile()) {
					String ext = FileUtils.getExtensionOnly(folder.getName().toLowerCase());
					if(ext.length()>0 && AutoImageTypes.indexOf(ext) >=0 && !folder.getName().startsWith(".")) {
						list.add(new FileImageTracker(folder.getAbsolutePath()));
					}
					continue;
				}
				collectImages(folder, list, true); // also include sub folders in the search
			}

			FileImageTracker trackers[] = list.toArray(new FileImageTracker[list.size()]);
			// Trackers are ordered by FileImageTracker's own ordering before they are placed in
			// rows.
			Arrays.sort(trackers);

			for (FileImageTracker t : Arrays.asList(trackers)) {
				String path = t.getPath();
				// Search matches the part of the path after the StampsDir name and one separator.
				// With StampsDir S, /c/S/a/cat.png gives a/cat.png, so a term can also hit a
				// subfolder name.
				String fileName = path.substring(path.indexOf(Res.get("StampsDir")) + Res.get("StampsDir").length() + 1);
				String lowerCaseName = fileName.toLowerCase();

				// Rows grow one at a time as matches are placed, so the row count ends equal to
				// the number of matches.
				if (searchText == null || searchText.length() == 0 || lowerCaseName.contains(searchText)) {
					if (rowIndex >= stampTable.getRowCount()) {
						((DefaultTableModel)stampTable.getModel()).setRowCount(rowIndex + 1);
					}
					stampTable.setValueAt(t, rowIndex, 0);
					rowIndex++;
				}
			}

			// The view scrolls back to the top, and a fresh updater loads thumbnails in row order.
			previewScroll.getViewport().setViewPosition(new Point(0, 0));
			thumbnailThread = new ThumbnailUpdater();
			thumbnailThread.start();
		} else {
			// clear the rows when no directory
			((DefaultTableModel)stampTable.getModel()).setRowCount(0);
		}
	}

	/** Enables Ok button when user selects one or more stamps */
	public void valueChanged(ListSelectionEvent event) {
		// Intermediate events during a mouse drag are skipped; the list is rebuilt once the
		// selection settles.
		if (event.getValueIsAdjusting()) {
			return;
		}

		// Cleared first, so an empty selection leaves getPath returning an empty array.
		selectedPaths.clear();

		ListSelectionModel lsm = (ListSelectionModel)event.getSource();
		if (lsm.isSelectionEmpty()) {
			okButton.setEnabled(false);
			addButton.setEnabled(false);
			favoriteButton.setEnabled(false);
			return;
		}

		// Only the span from the lowest to the highest selected index is scanned, keeping the rows
		// that are selected. With rows 2 and 5 selected it checks 2 through 5 and adds rows 2 and
		// 5.
		int minRow = lsm.getMinSelectionIndex();
		int maxRow = lsm.getMaxSelectionIndex();
		for (int row = minRow; row <= maxRow; ++row) {
			if (lsm.isSelectedIndex(row)) {
				FileImageTracker tracker = (FileImageTracker)stampTable.getValueAt(row, 0);
				selectedPaths.add(tracker.getPath()); // get image path
			}
		}

		okButton.setEnabled(!selectedPaths.isEmpty());
		addButton.setEnabled(okButton.isEnabled());
		favoriteButton.setEnabled(okButton.isEnabled());
	}

	/**
	 * Adds a tracker for each file whose lowercased extension is found in AutoImageTypes and whose
	 * name has no leading dot, recursing into subfolders when readSubFolders is true. A null
	 * listing, as for an unreadable folder, adds nothing.
	 */
	private void collectImages(File folder, List<FileImageTracker> trackers, boolean readSubFolders) {
		File files[] = folder.listFiles();
		if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String ext = FileUtils.getExtensionOnly(files[i].getName().toLowerCase());
                if (ext.length() > 0 && AutoImageTypes.indexOf(ext) >= 0 && !files[i].getName().startsWith(".")) {
                    trackers.add(new FileImageTracker(files[i].getAbsolutePath()));
                }
                if (readSubFolders && files[i].isDirectory()) {
                    // recurse into sub folders
                    collectImages(files[i], trackers, readSubFolders);
                }
            }
        }
	}

	/**
	 * The node lists the stored favorite paths that still exist on disk, in stored order, newest
	 * first. Missing files are left out of the node but stay in Prefs.
	 */
	private void addFavoritesNode(CategoryNode root) {
		List<File> list = new ArrayList<File>();
		String paths[] = Prefs.getInstance().getPropertyArray("favoriteStamps");
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				File f = new File(paths[i]);
				if (f.exists()) {
					list.add(f);
				}
			}
		}
		favoritesNode = new CategoryNode("Favorites", list);
		root.add(favoritesNode);
	}

	/**
	 * Rebuilds userCategories from Settings. Each name in UserStamp.Folders becomes a node under
	 * the root whose list holds the existing files from UserStamp.<name>, or an empty list when
	 * that key is absent. An existing list is cleared rather than replaced.
	 */
	private void loadUserCategories(CategoryNode root) {
		if(userCategories == null) {
			userCategories = new ArrayList<CategoryNode>();
		} else {
			userCategories.clear();
		}

		//Load user categories from settings.
		String[] dirs = Settings.getInstance().getPropertyArray("UserStamp.Folders");
		if (dirs != null) {
			for(String dir : dirs) {
				String[] files = Settings.getInstance().getPropertyArray("UserStamp."+dir);
				if(files != null) {
					List<File> list = new ArrayList<File>();
					for(String filePath : files) {
						File f = new File(filePath);
						if(f.exists()) {
							list.add(f);
						}
					}
					CategoryNode node = new CategoryNode(dir, list);
					userCategories.add(node);

					root.add(node);
				} else {
					ArrayList<File> list = new ArrayList<File>();
					CategoryNode node = new CategoryNode(dir, list);
					userCategories.add(node);
					root.add(node);
				}
			}
		}
	}

	/**
	 * Only a selected node whose label matches a user category is removed. It leaves the tree
	 * model, its UserStamp.<label> key is deleted, and the label is dropped from
	 * UserStamp.Folders, with that key removed once no names remain.
	 */
	private void removeSelectedCategory() {
		TreePath treePath = categoryTree.getSelectionPath();
		if (treePath != null) {
			CategoryNode node = (CategoryNode)treePath.getLastPathComponent();
			for (CategoryNode n : userCategories) {
				if (node.toString().contentEquals(n.label)) {
					((DefaultTreeModel)categoryTree.getModel()).removeNodeFromParent(node);
					Settings.getInstance().removeProperty("UserStamp." + n.label);

					//Remove category folder from the list
					String[] dirs = Settings.getInstance().getPropertyArray("UserStamp.Folders");
					// The new array is one shorter than the stored one: [A, B, C] without B gives
					// [A, C].
					String[] array = new String[dirs.length - 1];
					int index = 0;
					for (int i = 0; i < dirs.length; i++) {
						if (!dirs[i].equals(n.label)) {
							array[index++] = dirs[i];
						}
					}
					if (array.length > 0) {
						Settings.getInstance().setPropertyArray("UserStamp.Folders", array);
					} else {
						Settings.getInstance().removeProperty("UserStamp.Folders");
					}
				}
			}
		}
	}

	/**
	 * Keeps favoriteStamps newest first and at most 40 long, ignoring a path that is already
	 * stored. Below 40 entries the array grows by one before everything shifts down a slot; at 40
	 * it does not grow, so the shift drops the oldest. Example: [A, B] plus C gives [C, A, B].
	 */
	public void addAsFavorite(String path) {
		LOG.debug("adding: " + path + " to favorites");
		String[] paths = Prefs.getInstance().getPropertyArray("favoriteStamps");
		if (paths != null) {
			List<String> list = Arrays.asList(paths);
			if (list.contains(path)) {
				return;
			}
			if (paths.length < 40) {  // add new space if less than 40
				String[] array = new String[paths.length + 1];
				for (int i = paths.length - 1; i >= 0; i--) {  // copy existing entries
					array[i] = paths[i];
				}
				paths = array;
			}
			for (int i = paths.length - 1; i > 0; i--) {  // push down to make space for index 0
				paths[i] = paths[i - 1];
			}
		}
		if (paths == null) {
			paths = new String[1];
		}
		paths[0] = path;
		Prefs.getInstance().setPropertyArray("favoriteStamps", paths);

		// add to tree
		List<File> list = (ArrayList<File>)favoritesNode.getUserObject();
		// The node list gets the same front insertion and 40-entry cap; the table only shows it
		// after the next valueChanged.
		list.add(0, new File(path));

		if (list.size() > 40) {
			list.remove(40);  // trim to 40
		}
	}

	/**
	 * Drops the path from favoriteStamps, deleting the key once empty, and from the Favorites node
	 * list by File equality.
	 */
	public void removeFromFavorite(String path) {
		LOG.debug("removing: " + path + " from favorites");
		String[] paths = Prefs.getInstance().getPropertyArray("favoriteStamps");
		String[] array = new String[paths.length - 1];
		int index = 0;
		for (int i = 0; i < paths.length; i++) {
			if (!paths[i].equals(path)) {
				array[index++] = paths[i];
			}
		}
		if (array.length > 0) {
			Prefs.getInstance().setPropertyArray("favoriteStamps", array);
		} else {
			Prefs.getInstance().removeProperty("favoriteStamps");
		}

		// remove from tree
		List<File> list = (ArrayList<File>)favoritesNode.getUserObject();
		// Removing from the list by File equality needs the same path string that was stored.
		list.remove(new File(path));

		// remove from preview since we assume removing from favorites is something specific
		int row = stampTable.getSelectedRow();
		((DefaultTableModel)stampTable.getModel()).removeRow(row);

	}

	/**
	 * Applies the same newest-first, 40-entry bookkeeping as addAsFavorite to the
	 * UserStamp.<category> setting and to the list of the top-level node found by name, ignoring
	 * case.
	 */
	public void addToUserCategory(String category, String path) {
		LOG.debug("Adding: " + path + " to user folder: " + category);
		String[] paths = Settings.getInstance().getPropertyArray("UserStamp." + category);
		if (paths != null) {
			List<String> list = Arrays.asList(paths);
			if (list.contains(path)) {
				return;
			}
			if (paths.length < 40) {  // add new space if less than 40
				String[] array = new String[paths.length + 1];
				for (int i = paths.length - 1; i >= 0; i--) {  // copy existing entries
					array[i] = paths[i];
				}
				paths = array;
			}
			for (int i = paths.length - 1; i > 0; i--) {  // push down to make space for index 0
				paths[i] = paths[i - 1];
			}
		}
		if (paths == null) {
			paths = new String[1];
		}
		paths[0] = path;
		Settings.getInstance().setPropertyArray("UserStamp." + category, paths);

		// add to tree
		CategoryNode root = (CategoryNode)categoryTree.getModel().getRoot();
		CategoryNode node = root.findChild(category);

		List<File> list = (ArrayList<File>)node.getUserObject();
		list.add(0, new File(path));

		if (list.size() > 40) {
			list.remove(40);  // trim to 40
		}
	}


/**
 * Returns paths of selected stamps
 * Should only be called when Ok button is enabled
 *
 * @return String[]
 */
public String[] getPath() {
	// Returns a new array in the order of selectedPaths, ascending table rows.
	return selectedPaths.toArray(new String[selectedPaths.size()]);
}

/**
 * Returns the quantity images ordered by adding the selected stamps
 * The value is reset to one whenever the dialog is shown.
 *
 * @return int
 */
public int getQuantity() {
	// Reads the spinner's current number as an int.
	return ((SpinnerNumberModel)quantitySpinner.getModel()).getNumber().intValue();
}

/** Sets visibility of the dialog */
public void setVisible(boolean visible) {
	// Showing the dialog reselects the remembered category after FileUtils.validateImageDir
	// substitutes a default for a missing folder. Before the tree has a root, it runs valueChanged
	// instead, which finds no node and empties the table. The quantity goes back to 1 on every
	// showing.
	if (visible) {
		if (categoryTree.getModel().getRoot() != null) {
			if (Prefs.getInstance().stampsDir != null) {
				File dir = new File(Prefs.getInstance().stampsDir);
				dir = FileUtils.validateImageDir(dir);    // use default when not found
				selectTreePath(dir);  // select tree path only
			}
		} else {
			// root is null at start up
			valueChanged(new TreeSelectionEvent(categoryTree,
					categoryTree.getSelectionPath(), true, null, null));
		}
		if (getQuantity() != 1) {
			quantitySpinner.setValue(new Integer(1));
		}
	}
	super.setVisible(visible);
}

/**
 * Turns an absolute folder path into tree labels. Splitting /c/S/a/b with StampsDir S gives "", c,
 * S, a, b; walking back collects b, a, S and stops, and reversing gives S, a, b.
 * Utility.findTreePathByName matches these from the root label. A path with no match leaves the
 * selection unchanged.
 */
private void selectTreePath(File dir) {
    String dirPath = dir.getAbsolutePath();
    String tokens[] = dirPath.split("\\\\|/");  // default tree delimiter
    ArrayList<String> texts = new ArrayList<String>();
    // need to go backwards to exclude parent folders above StampsDir
    for (int i = tokens.length - 1; i >= 0; i--) {
        texts.add(tokens[i]);
        if (tokens[i].contentEquals(Res.get("StampsDir"))) {
            break;
        }
    }
    Collections.reverse(texts);
    LOG.debug(texts);
    TreePath treePath = Utility.findTreePathByName(categoryTree, texts.toArray(new String[0]));
    if (treePath != null) {
        categoryTree.setSelectionPath(treePath);
    }

    // In splatter mode the first visible row is selected afterwards, whatever was found.
    if(forSplatter) {
    	//always select root
    	categoryTree.setSelectionRow(0);
    }
}

/**
 * Returns a thumbnail icon of the specified image path
 *
 * @param path String
 * @return ImageIcon */
public ImageIcon getScaledImage(String path) {
	// Thumbnails are cached beside each image as path.thumb. On a miss it builds an 80 by 60
	// thumbnail, returns it as the icon and saves it; on a hit it loads the saved file and scales
	// it to 60 by 60. Failures go to ErrorHandler, most with a message naming the file, and leave
	// the result null, which ThumbnailUpdater treats as a bad image.
	ImageIcon icon = null;
	try {
		// use default scaled file name
		File thumbFile = new File(path + ".thumb");
		if (!thumbFile.exists()) {
			// create a new thumbnail
			BufferedImage bim = ImageToolKit.getThumbnail(path, 80, 60);  // returns scaled
			if (bim != null) {
				icon = new ImageIcon(bim);
			}

			// save the thumbnail
			try {
				ImageToolKit.saveThumbnail(thumbFile.getAbsolutePath(), bim);
			} catch (IOException e) {
				ErrorHandler.logError(e);
			}
		} else {
			// read the saved thumbnail and scale it down to fit 60x60
			BufferedImage bim = ImageToolKit.loadImage(thumbFile.toURI().toURL());
			// The scaled copy is flushed after being wrapped in the icon, releasing its cached
			// resources.
			BufferedImage scaled = ImageToolKit.scaleImage(bim, 60, 60, true);
			icon = new ImageIcon(scaled);
			scaled.flush();
		}
	} catch (IIOException iioe) {
		ErrorHandler.handleError(iioe, Utility.buildString(
				Res.get("dialog.Stamps.UnsupportedErr"),
				FileUtils.getFileNameFromPath(path)), this);
	} catch (IOException ioe) {
		ErrorHandler.handleError(ioe);
	} catch (NullPointerException nullEx) {
		ErrorHandler.handleError(nullEx, Utility.buildString(
				Res.get("dialog.Stamps.BadImageErr"),
				FileUtils.getFileNameFromPath(path)), this);
	} catch (Throwable ex) {
		ErrorHandler.handleError(ex, Utility.buildString(
				Res.get("dialog.Stamps.CantLoadErr"),
				FileUtils.getFileNameFromPath(path)), this);
	}
	return icon;
}



/**
 * A tree node whose display label is kept apart from its user object, a list of the files or
 * folders the category covers. toString returns the label, so JTree rendering, path building and
 * every lookup by name use it.
 */
final class CategoryNode extends DefaultMutableTreeNode {

   private String label;

   public CategoryNode(String label, Object userObject) {
      super(userObject);
      this.label = label;
      // When the ShowPurchasedNameSubstitution feature is on, one specific folder label is shown
      // as Purchased.
      if (FeatureMap.getInstance().get("ShowPurchasedNameSubstitution") &&
    		  label.contentEquals("1-Designer Imprints")) {
    	  this.label = "Purchased";// change name at run time
      }
   }

   public final String toString() {
      return label;
   }

   /**
    * Returns the first direct child whose label equals the given text ignoring case, or null,
    * scanning DefaultMutableTreeNode's children vector.
    */
   public final CategoryNode findChild(String label) {
      CategoryNode found = null;
      if (getChildCount() > 0) {
         Iterator<?> iter = children.iterator();
         while (iter.hasNext()) {
            CategoryNode node = (CategoryNode)iter.next();
            if (node.toString().compareToIgnoreCase(label) == 0) {
               found = node;
               break;
            }
         }
      }
      return found;
   }

   /**
    * True when some direct child's label equals the file's name ignoring case; populateCategory
    * uses it to merge same-named folders.
    */
   public final boolean hasChild(File child) {
      boolean found = false;
      if (getChildCount() > 0) {
         Iterator<?> iter = children.iterator();
         while (iter.hasNext()) {
            String label = ((CategoryNode)iter.next()).toString();
            if (label.compareToIgnoreCase(child.getName()) == 0) {
               found = true;
               break;
            }
         }
      }
      return found;
   }
}

/**
 * Accepts file lists dropped on the tree. dragOver highlights and accepts only Favorites or a user
 * category, and drop adds every file to the node nearest the drop point.
 */
final class StampDropListener implements DropTargetListener {
	private Color selectionColor;
	private Stroke selectionStroke;

	private StampsDialog dialog;  // inner class refers to outer dialog

	/**
	 * The highlight uses the look and feel's list selection colour and a 2-pixel round-capped
	 * stroke.
	 */
	public StampDropListener() {
		dialog = StampsDialog.this;
		selectionColor = UIManager.getColor("List.selectionBackground");
		selectionStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
	}

	public final void drop(DropTargetDropEvent event) {
		try {
			Transferable transferable = event.getTransferable();
			if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				//data in DataFlavor.javaFileListFlavor form
				List<File> list = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
				event.acceptDrop(DnDConstants.ACTION_COPY); //we accept a copy of the data
				event.dropComplete(true); //true: the drop was successful
				Point point = event.getLocation();
				// The closest row to the point is used, not the row under it, so a drop below the
				// last row lands on the last node.
				TreePath treePath = dialog.categoryTree.getClosestPathForLocation(point.x, point.y);
				String category = treePath.getLastPathComponent().toString();
				for (File f : list) {
					// The label Favorites goes to addAsFavorite; any other label is passed as a
					// user category name.
					if (category.equals("Favorites")) {
						dialog.addAsFavorite(f.getPath());
					} else {
						dialog.addToUserCategory(category, f.getPath());
					}
				}
			} else {
				event.rejectDrop(); //flavor not recognized, we reject the drop
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (UnsupportedFlavorException ufException) {
			ufException.printStackTrace();
		}
		// Repainting wipes the highlight rectangle drawn during dragOver.
		dialog.categoryPanel.repaint();
	}

	public final void dragEnter(DropTargetDragEvent event) {
		// do nothing
	}

	public final void dragExit(DropTargetEvent event) {
		// do nothing
	}

	/**
	 * Runs repeatedly as the drag moves over the tree. The node's bounds are converted from tree
	 * to dialog coordinates because the frame is drawn with the dialog's own Graphics.
	 */
	public final void dragOver(DropTargetDragEvent event) {
		boolean found = false;
		Point point = event.getLocation();
		TreePath treePath = dialog.categoryTree.getClosestPathForLocation(point.x, point.y);
		Rectangle rect = dialog.categoryTree.getPathBounds(treePath);
		Rectangle nameRect = SwingUtilities.convertRectangle(dialog.categoryTree, rect, dialog);
		Object obj = treePath.getLastPathComponent();
		for (CategoryNode n : dialog.userCategories) {
			if (obj.toString().contentEquals(n.label)) {
				found = true;
			}
		}

		Graphics2D g2 = (Graphics2D)dialog.getGraphics();
		// Nodes other than Favorites and user categories repaint the tree to drop any old frame
		// and refuse the drag.
		if (!obj.toString().equals("Favorites") && !found) {
			dialog.categoryTree.repaint();
			event.rejectDrag();
			g2.dispose();
			return;
		}

		// repaint category panel
		dialog.categoryPanel.paintImmediately(dialog.categoryPanel.getBounds());

		// Draw rectangle border
		Stroke savedStroke = g2.getStroke();
		g2.setStroke(selectionStroke);
		g2.setColor(selectionColor);
		g2.drawRect(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
		g2.setStroke(savedStroke);
		g2.dispose();

		// accept drops on favorites and user categories
		event.acceptDrag(event.getDropAction());
	}

	public final void dropActionChanged(DropTargetDragEvent arg0) {

	}

}



/**
 * Offers one stamp as a one-file list under the platform file-list flavor, the only flavor
 * StampDropListener accepts.
 */
final class TrackerTransferable implements Transferable {

	 private FileImageTracker tracker;

	 TrackerTransferable(FileImageTracker tracker) {
	    this.tracker = tracker;
	 }

	 /**
	  * Any other flavor throws UnsupportedFlavorException. Each call builds a new list from the
	  * tracker's path.
	  */
	 public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
	    if (!isDataFlavorSupported(flavor)) {
	       throw new UnsupportedFlavorException(flavor);
	    }
	    List<File> list = new ArrayList<File>();
	    list.add(new File(tracker.getPath())); // add image path
	    return list;
	 }

	 public final DataFlavor[] getTransferDataFlavors() {
	    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
	 }

	 public final boolean isDataFlavorSupported(DataFlavor flavor) {
	    if (DataFlavor.javaFileListFlavor.equals(flavor)) { return true; }
	    return false;
	 }
}

final class ThumbnailDragListener implements DragGestureListener {
	 private StampsDialog dialog;  // inner class refers to outer dialog

	 private ThumbnailDragListener() {
	    dialog = StampsDialog.this;
	 }

	 /** Used to initiate dragging from photo component */
	 public final void dragGestureRecognized(DragGestureEvent event) {
	    // Drags the first selected row's stamp, and only once its thumbnail has loaded and it is
	    // not marked bad.
	    int[] rows = dialog.stampTable.getSelectedRows();
	    FileImageTracker tracker = (FileImageTracker)dialog.stampTable.getValueAt(rows[0], 0);  // current active target
	    if (tracker == null) {
	       return;
	    }

	    if (tracker.isBad()) {
	       return;
	    }

	    Rectangle cell = dialog.stampTable.getCellRect(rows[0], 0, false);
	    Point location = event.getDragOrigin();
	    // The hot spot is minus the cursor's offset within the cell, so the drag image keeps the
	    // cell's position under the pointer. A cell at (0, 140) with origin (30, 150) gives (-30,
	    // -10).
	    Point hotSpot = new Point(-(location.x - cell.x), -(location.y - cell.y));
	    BufferedImage image = null;
	    ImageIcon icon = tracker.getImage();
	    if (icon != null) {
	    	image = (BufferedImage)icon.getImage();
	    }
	    if (image == null) {
	    	return;  // cannot drag
	    }
	    // Initiate dragging if cell correspondes to image
	    // Use default system cursor for nice effect
	    event.startDrag(Cursor.getDefaultCursor(), image, hotSpot, new TrackerTransferable(tracker), null);
	 }
}

/**
 * Cells cannot be edited, and every column reports ImageIcon so ThumbnailCellRenderer draws it.
 */
final class IconTableModel extends DefaultTableModel {
	private IconTableModel() {}

	public final boolean isCellEditable(int row, int col) {return false; }

	// prevent scale for cell image
	public final Class<?> getColumnClass(int column) {
	   return ImageIcon.class;
	}
}

/**
 * Passes subfolders and files whose lowercased extension is found in AutoImageTypes;
 * populateCategory counts its matches to prune folders.
 */
final class ImageFileFilter implements FilenameFilter {
	 private ImageFileFilter() {}

	 // find images in a folder
	 public final boolean accept(File dir, String name) {
	    File file = new File(dir, name);
	    if (file.isDirectory()) { return true; }
	    String ext = FileUtils.getExtensionOnly(file.getName().toLowerCase());
	    if (ext.length() > 0 && AutoImageTypes.indexOf(ext) >= 0) {  // support png or svg for auto populate
	      return true;
	    }
	    return false;
	 }
}

final class ThumbnailCellRenderer extends DefaultTableCellRenderer {
	private StampsDialog dialog;  // inner class refers to outer dialog

	 private ThumbnailCellRenderer() {
	    dialog = StampsDialog.this;
	 }

	 /**
	  * Shows the file name without its extension, left aligned, with the tracker's image once
	  * ThumbnailUpdater has set it. There is no icon before that or for a non-tracker value.
	  */
	 public final void setValue(Object value) {
	    // this value is one of the FileImageTracker object
	    if (value != null && value instanceof FileImageTracker) {
	       FileImageTracker tracker = (FileImageTracker)value;
	       String fullPath = tracker.getPath();
	       String filename = FileUtils.getFileNameFromPath(fullPath);
	       String labelText = FileUtils.getFileNameExtensionRemoved(filename);
	       setHorizontalAlignment(SwingConstants.LEFT);  // fixed alignment
	       setText(labelText);
	       // set image
	       if (tracker.getImage() == null) {
	          setIcon(null);
	       } else {
	          setIcon(tracker.getImage());
	       }
	    } else {
	       setIcon(null);
	    }
	 }
 }

final class StampTreeCellRenderer extends DefaultTreeCellRenderer {
	private StampsDialog dialog;  // inner class refers to outer dialog

	 StampTreeCellRenderer() {
	    dialog = StampsDialog.this;
	 }

	 /**
	  * Draws user category labels in grey (0x696969), matched by label. Before the first
	  * buildTree, userCategories is null and every label keeps the default colour.
	  */
	 public final Component getTreeCellRendererComponent(JTree tree, Object value,
	       boolean selected, boolean expanded, boolean leaf, int row,
	       boolean hasFocus) {
	    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

	    //Set text color for user project category nodes.
	    if (dialog.userCategories != null) {
	       DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
	       for (CategoryNode n : dialog.userCategories) {
	          if (node.toString().contentEquals(n.label)) {
	             setForeground(new Color(0x696969));
	          }
	       }
	    }
	    return this;
	 }
}

/**
 * Loads thumbnails row by row off the event thread. It stops as soon as cancelThumbnails is set or
 * the dialog's thumbnailThread no longer refers to this thread.
 */
final class ThumbnailUpdater extends Thread {

   private StampsDialog dialog;  // inner class refers to outer dialog

   private ThumbnailUpdater() {
      dialog = StampsDialog.this;
   }

   public final void run() {
      LOG.debug("UpdateThumbnailThread is running...");
      try {
         int colCount = dialog.stampTable.getColumnCount();
         int rowCount = dialog.stampTable.getRowCount();
         // Cleared on start so a flag left by an earlier stop does not end this run.
         dialog.cancelThumbnails = false;
         for (int row = 0; row < rowCount; row++) {
            if (dialog.cancelThumbnails || dialog.thumbnailThread != this) {
               break;
            }
            for (int col = 0; col < colCount; col++) {
               if (dialog.cancelThumbnails || dialog.thumbnailThread != this) {
                  break;
               }
               Object object = null;
               // The table can shrink while this runs. A failed read while this thread is still
               // current and the row count has dropped sets the cancel flag, ending the loop.
               try {
                  object = dialog.stampTable.getValueAt(row, col);
               } catch (Throwable ex) {
                  // sometimes the array gets changed to less than prior size then throws exception
                  if (dialog.stampTable.getRowCount() < rowCount && dialog.thumbnailThread == this) {
                     dialog.cancelThumbnails = true;
                  }
                  ErrorHandler.logError(ex);
               }
               if (object != null && object instanceof FileImageTracker) {
                  FileImageTracker tracker = (FileImageTracker)object;
                  if (LOG.isDebugEnabled()) {
                     LOG.debug("Loading image: " + tracker.getPath());
                  }

                  try {

                	 // A null icon marks the tracker bad and unselected, which keeps it out of
                	 // drags. The row-updated event makes the table repaint the new thumbnail.
                	 tracker.setImage(dialog.getScaledImage(tracker.getPath()));
                      if (tracker.getImage() == null) {
                         tracker.setAsBad(true);
                         tracker.setSelected(false);
                      }
                      ((AbstractTableModel)dialog.stampTable.getModel()).fireTableRowsUpdated(row, row);
                   } catch (OutOfMemoryError ex) {
                      // mark bad images when out of memory
                      tracker.setAsBad(true);
                      tracker.setSelected(false);
                      ((AbstractTableModel)dialog.stampTable.getModel()).fireTableRowsUpdated(row, row);
                      // A TooBigErr message is shown after marking the tracker bad, and loading
                      // goes on with the next row.
                      ErrorHandler.handleError(ex, Res.get("dialog.Stamps.TooBigErr"));
                    }
               }
            }
         }
      } catch (IndexOutOfBoundsException ex) {
         // ignored; the table rows can change while thumbnails load
      }
      // Reached whether the loop finished, was cancelled or hit an IndexOutOfBoundsException.
      LOG.debug("UpdateThumbnailThread has ended.");
   }
}

}
