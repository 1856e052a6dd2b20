/*
 * Runs a modal dialog for choosing background images. On the left is a tree of categories built
 * from the sub folders of a backgrounds directory, plus user categories kept in settings; on the
 * right is a one-column table of image entries for the selected category. The constructor builds
 * the layout, walks the folders on a worker thread, then installs the tree model on the event
 * thread. A tree selection refills the table through valueChanged(TreeSelectionEvent) and starts a
 * ThumbnailThread, while a table selection fills selectedFiles and enables the buttons. Callers
 * show the dialog, then read succeeded(), addAsPhoto() and getSelectedBackground(); dragging rows
 * onto user categories records their paths in settings.
 */
package com.gallarel.dlog;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ShapeEditor;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.SearchAnimation;
import com.gallarel.model.PageObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.actions.BackgroundPictureAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.SearchField;
import com.gallarel.util.SwingWorker;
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
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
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

/**
 * Dialog for browsing background images by category.
 */
public class BackgroundsDialog extends JDialog implements ActionListener, FileFilter, ListSelectionListener, TreeSelectionListener {
    /**
     * Starts with an empty model; the constructor's loader installs a model whose hidden root is a
     * CategoryNode, and every node in it is a CategoryNode, which the casts elsewhere rely on.
     */
    JTree tree;
    /**
     * Holds the category label and the tree's scroll pane; DropHandler repaints it to erase the
     * outline it draws over the tree during a drag.
     */
    private JPanel panel;
    private JTable table;
    private JButton closeButton;
    private JButton addButton;
    private JButton favoriteButton;
    private JButton browseButton;
    private JButton addAsPageButton;
    private JScrollPane tableScroll;
    private SearchField searchField;
    private SearchAnimation searchAnimation;
    private JCheckBox searchSelectedOnlyBox;
    /**
     * The lower-cased search query; null or empty means no filtering. The search worker sets it,
     * and the fallback branch of actionPerformed clears it.
     */
    private String searchText = null;
    
    protected DialogHeaderPanel header;
    private JButton addCategoryButton;
    private JButton deleteCategoryButton;

    /**
     * The pass that is currently filling thumbnails. A running pass stops itself once this field
     * points to a newer thread.
     */
    private ThumbnailThread thumbnailThread;
    /**
     * Always null here, so the startup selection reads the "background_all" preference rather than
     * a per-directory key.
     */
    private final String initialDir;
    /**
     * The root folder whose sub folders become categories. It is package-visible and can be
     * reassigned by the folder-choosing key handler in initComponents_old.
     */
    File backgroundsDir;
    private final String title;
    /**
     * Paths of the selected table rows in ascending row order, rebuilt on each settled selection
     * change; getSelectedBackground returns element zero.
     */
    private ArrayList<String> selectedFiles;
    private ImageFileFilter fileFilter;
    /**
     * Glass pane shown while the category tree is being built.
     */
    InfiniteProgressPanel progressPanel;
    
    /** User-created categories */
    private ArrayList<CategoryNode> categories;
    
    /**
     * Non-null only while a search is pending; finished() resets it.
     */
    private SwingWorker searchWorker;
    
    /** Operation status flag */
    public boolean success = false;
    /**Indicates the image is not to be added as background, but rather as a real photo*/
    private boolean addAsPhoto = false;
	/**
	 * Shared between the event thread and ThumbnailThread; writing true asks the running pass to
	 * stop at its next row or cell.
	 */
	private boolean stopThumbnails = false;
	
	/**
	 * Extensions are tested with String.contains on this comma-joined text, so "jpg" and "png"
	 * pass while "gif" or "bmp" do not.
	 */
	public static final String AutoImageTypes = "jpg,png";

	/**
	 * Both fields are filled by ResourceInjector in initComponents and stay null until that call.
	 */
	@InjectedResource(key="EmbellishmentsDialog.textColor") private Color textColor;
	@InjectedResource(key="EmbellishmentsDialog.font")		private Font font;
	
	static Logger logger = Logger.getLogger(BackgroundsDialog.class);

    
    /** Creates the dialog and loads the category tree in the background. */
    public BackgroundsDialog(Frame parent, String target, String title) {
    	// The true argument makes the dialog modal, so showing it blocks the caller until it is
    	// hidden.
    	super(parent, title, true);
    	
    	initialDir = null;
    	this.title = title;
    	// The folder path is built from two resource entries joined with the platform separator.
    	backgroundsDir = new File(Res.get("ComponentsDir") + File.separator  + Res.get("BackgroundDir"));
    	this.fileFilter = new ImageFileFilter();
    	selectedFiles = new ArrayList<String>(2);
        
        // A failure while building the UI is reported through ErrorHandler, and construction
        // continues with whatever components were created.
        try {
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            
            initComponents();
            // Pressing Enter in the dialog clicks the Add button.
            getRootPane().setDefaultButton(addButton);
        }
        catch (Exception e) {
            ErrorHandler.handleError(e);
        }
        
        
        // Deferred to the event thread so the glass pane starts after the constructor returns; the
        // folder walk itself then runs on a separate plain thread so the dialog stays responsive.
        SwingUtilities.invokeLater(new Runnable() {
        	public final void run () {
        		progressPanel.start();        		
        				
        		(new Thread(new Runnable() {
        			public final void run() {
    	            
    	            //Traverse dirs (this is run in a separate thread)
    	            ArrayList<File> fileEntries = new ArrayList<File>();
    	            // The root's user object lists the backgrounds folder itself, so selecting the
    	            // root, which a search without a selection does, collects every image below
    	            // it.
    	            fileEntries.add(backgroundsDir);
    	            
    	            CategoryNode rootNode = new CategoryNode(backgroundsDir.getName(), fileEntries);
    	            populateCategories(rootNode, backgroundsDir);
    	            // The tree, the category list and the selection are set on the event thread, which
    	            // renders and reads them.
    	            SwingUtilities.invokeLater(new Runnable() {
    	            	public final void run() {
    	            		// User categories are appended to the root before the model is
    	            		// installed, so they appear after the folder categories and the
    	            		// categories list is ready before the renderer first reads it.
    	            		loadCategories(rootNode);
    	            		tree.setModel(new DefaultTreeModel(rootNode));
    	            
    	            		File targetDir = null;
    	            
    	            		// Picks the remembered folder: a per-directory key when initialDir is
    	            		// set, otherwise "background_all", which getSelectedBackground writes.
    	            		if (initialDir != null) {
    	            			String path;
    	            			if ((path = Prefs.getInstance().getProperty("background_" + initialDir)) != null) {
    	            				targetDir = new File(path);
    	            			}
    	            		}
    	            		else {
    	            			String path;
    	            			if ((path = Prefs.getInstance().getProperty("background_all")) != null) {
    	            				targetDir = new File(path);
    	            			}
    	            		}
    	            
    	            		// Falls back to the backgrounds folder stored in Prefs when no path
    	            		// was remembered or it no longer exists.
    	            		if (targetDir == null || !targetDir.exists()) targetDir = new File(Prefs.getInstance().backgroundsDir);
    	            
    	            		if (targetDir.exists()) {
   	            				// Selecting a path fires valueChanged, which fills the table and
   	            				// starts the thumbnail pass.
   	            				selectPath(targetDir);
    	            		}
    	            	}
    	            });
    	            
    	            try {
    	            	// Waits half a second after handing the tree setup to the event thread
    	            	// before hiding the progress panel; an interrupt only shortens the wait.
    	            	Thread.sleep(500);
    	            }
    	            catch (InterruptedException e) {}
    	            
    	            progressPanel.stop();
        			}
        		})).start();        		        
            
        	}
        });
    }
    
    


	/**
	 * Builds the layout used by the constructor as a vertical stack: a search row, a row holding
	 * the category tree and the thumbnail table, a row of category buttons, and a bottom row of
	 * Browse, Add-as-page, Close and Add. It must run before any listener fires, because the
	 * handlers read the fields assigned here.
	 */
	protected void initComponents() {
		final Color defaultBackground;
    	defaultBackground = new Color(230, 230, 230);
    	final Color background = defaultBackground;
    	
    	// Injection comes first because textColor and font are applied to the labels and buttons
    	// created below.
    	ResourceInjector.get().inject(this);

    	progressPanel = new InfiniteProgressPanel(Res.get("dialog.Background.WaitMsg"), 14);
        setGlassPane(progressPanel);
        
    	
    	((JPanel)getContentPane()).setBorder(BorderFactory.createLineBorder(Color.WHITE, 5));
        
        // This local main panel shadows the field of the same name; the field, assigned further
        // down, holds only the category tree section.
        final JPanel panel = new JPanel(null);  //This is the main panel
        getContentPane().add(panel, BorderLayout.CENTER);
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        JLabel label = new JLabel("Search:");
        label.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Search-up.png")));
        label.setForeground(textColor);
        label.setFont(font);
        searchField = new SearchField();
        searchField.setPreferredSize(new Dimension(300,30));
        searchField.setMaximumSize(new Dimension(300,30));
        // Enter in the search field reaches actionPerformed with the field as source, which starts
        // a search worker.
        searchField.addActionListener(this);
        
        Box searchFieldBox = Box.createHorizontalBox();
        searchFieldBox.add(searchField);
        
        //add searching animation
        searchAnimation = new SearchAnimation();
        searchFieldBox.add(Box.createHorizontalStrut(4));
        searchFieldBox.add(searchAnimation);
        searchFieldBox.add(Box.createHorizontalStrut(2));

        searchSelectedOnlyBox = new JCheckBox("Search Selected Category Only:");
        searchSelectedOnlyBox.setHorizontalTextPosition(SwingConstants.LEADING);
        searchSelectedOnlyBox.setFocusable(false);
        // Toggling the box refilters at once: valueChanged ignores its event argument and reads
        // the tree selection and searchText directly.
        searchSelectedOnlyBox.addItemListener(new ItemListener() {
        	public final void itemStateChanged(ItemEvent e) {
        		
        		//refilter
        		valueChanged((TreeSelectionEvent)null);
        	}
        });
        searchSelectedOnlyBox.setForeground(textColor);
        searchSelectedOnlyBox.setFont(font);

        Box searchPanel = Box.createHorizontalBox();
        searchPanel.add(label);
        searchPanel.add(Box.createHorizontalStrut(5));
        searchPanel.add(searchFieldBox);
        searchPanel.add(searchSelectedOnlyBox);
        searchPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE), BorderFactory.createEmptyBorder(5,10,5,10)));
        
        panel.add(searchPanel);
        
        //create browse and preview row
        Box browseAndPreviewBox = Box.createHorizontalBox();
        browseAndPreviewBox.setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE));
        
        //create tree
        label = new JLabel(Res.get("dialog.Background.CatLabel"));
        label.setForeground(textColor);
        label.setFont(font);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 5, 5, Color.WHITE), BorderFactory.createEmptyBorder(5,10,5,0)));
        // Empty until the background loader installs the real model.
        tree = new JTree(new DefaultTreeModel((TreeNode)null));
        tree.setShowsRootHandles(true);
        // With the root hidden, its children, the top-level folders plus the user categories, show
        // as the first level.
        tree.setRootVisible(false);
        // Single selection is what lets valueChanged rely on getLastSelectedPathComponent.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        // The icons are cleared on the installed renderer, so categories show as text only.
        tree.setCellRenderer(new TreeCellRenderer());
        ((DefaultTreeCellRenderer)tree.getCellRenderer()).setClosedIcon(null);
        ((DefaultTreeCellRenderer)tree.getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer)tree.getCellRenderer()).setLeafIcon(null);
        
        //Set up drop features of the tree
        new DropTarget(tree, new DropHandler());
        
    	JScrollPane treeScroll = new JScrollPane(tree);
    	treeScroll.setPreferredSize(new Dimension(350, 300));
    	treeScroll.setBorder(BorderFactory.createCompoundBorder(
    			BorderFactory.createMatteBorder(0, 0, 0, 5, Color.WHITE), 
    			BorderFactory.createCompoundBorder(
    				BorderFactory.createEmptyBorder(10, 10, 10, 10), treeScroll.getBorder())));
    	this.panel = new JPanel(new BorderLayout());
    	this.panel.add(label, BorderLayout.NORTH);
    	this.panel.add(treeScroll, BorderLayout.CENTER);

        tree.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent event) {
            	//if empty selection area, deselect all nodes
            	int row = tree.getRowForLocation(event.getX(), event.getY());
            	if (row == -1) tree.getSelectionModel().clearSelection();
            }
        });
        browseAndPreviewBox.add(this.panel);

        
        //create thumbnail table
        table = new JTable(new ImageTableModel());
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(2,2));
        table.setTableHeader(null);
        table.setRowHeight(70);
        ((DefaultTableModel)table.getModel()).setColumnCount(1);
        ((DefaultTableModel)table.getModel()).setRowCount(0);
        // Several rows may be selected, which fills selectedFiles with more than one path and
        // disables the Add-as-page button.
        table.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
        
        table.setDefaultRenderer(ImageIcon.class, new ThumbnailCellRenderer());
        table.getSelectionModel().addListSelectionListener(this);
        table.setBackground(background);
   		
        
        //Drag and Drop feature
	    final DragSource source = DragSource.getDefaultDragSource();
        // Dragging from the table is handled by DragHandler, which offers the first selected row's
        // file as a copy.
        source.createDefaultDragGestureRecognizer(
                table, DnDConstants.ACTION_COPY, new DragHandler());        
        
        //mouseClick
        table.addMouseListener(new MouseAdapter() {
          
        	// A double click accepts the current selection the same way Add does, by setting
        	// success and hiding the dialog.
        	public final void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    success = true;
                    setVisible(false);
                }
            }
        });
        
        label = new JLabel(Res.get("Preview"));
        label.setForeground(textColor);
        label.setFont(font);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE), BorderFactory.createEmptyBorder(5,10,5,0)));
        this.tableScroll = new JScrollPane(table);
        this.tableScroll.getViewport().setBackground(background);
        // The zero height leaves the vertical size to the layout.
        this.tableScroll.setPreferredSize(new Dimension(350, 0));
        this.tableScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), this.tableScroll.getBorder()));

        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.add(label, BorderLayout.NORTH);
        previewPanel.add(this.tableScroll, BorderLayout.CENTER);
        
        browseAndPreviewBox.add(previewPanel);
        
        panel.add(browseAndPreviewBox);
        
        
        addCategoryButton = new JButton("Create Category");
        addCategoryButton.setFont(font);
        addCategoryButton.setForeground(textColor);
        addCategoryButton.setBorderPainted(false);
        addCategoryButton.setContentAreaFilled(false);
        addCategoryButton.setMargin(new Insets(0, 0, 0, 0));
        addCategoryButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-up.png")));
        addCategoryButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-down.png")));
        addCategoryButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-over.png")));
        addCategoryButton.setFocusable(false);
        // actionPerformed recognizes these buttons by their action command strings, not by source.
        addCategoryButton.setActionCommand("AddCategory");
        addCategoryButton.setToolTipText(Res.get("dialog.Background.AddFolderTT"));
        addCategoryButton.addActionListener(this);
        
        deleteCategoryButton = new JButton("Delete Category");
        deleteCategoryButton.setFont(font);
        deleteCategoryButton.setForeground(textColor);
        deleteCategoryButton.setBorderPainted(false);
        deleteCategoryButton.setContentAreaFilled(false);
        deleteCategoryButton.setMargin(new Insets(0, 0, 0, 0));
        deleteCategoryButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-up.png")));
        deleteCategoryButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-down.png")));
        deleteCategoryButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-over.png")));
        deleteCategoryButton.setFocusable(false);
        deleteCategoryButton.setActionCommand("RemoveCategory");
        deleteCategoryButton.setToolTipText(Res.get("dialog.Background.RemoveFolderTT"));
        deleteCategoryButton.addActionListener(this);
        // Stays disabled until valueChanged finds that the selected node is a user category.
        deleteCategoryButton.setEnabled(false);

        // In this layout the button is not placed in a container; only a strut of its preferred
        // width is, and the selection handlers still enable it and change its label.
        this.favoriteButton = new JButton(Res.get("dialog.chooser.removeFavorite"));
        this.favoriteButton.setFont(font);

        this.favoriteButton.setForeground(textColor);
        this.favoriteButton.setBorderPainted(false);
        this.favoriteButton.setContentAreaFilled(false);
        this.favoriteButton.setMargin(new Insets(0, 0, 0, 0));
        this.favoriteButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-up.png")));
        this.favoriteButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-down.png")));
        this.favoriteButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-over.png")));
        this.favoriteButton.setEnabled(false);
        this.favoriteButton.addActionListener(this);
        this.favoriteButton.setFocusable(false);
        
        final Box addRemoveBox = Box.createHorizontalBox();
        addRemoveBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE), BorderFactory.createEmptyBorder(5,10,5,10)));
        addRemoveBox.add(addCategoryButton);
        addRemoveBox.add(Box.createHorizontalStrut(2));
        addRemoveBox.add(deleteCategoryButton);
        addRemoveBox.add(Box.createHorizontalStrut(5));
        // Reserves the width of the favorite button so the category row keeps the same spacing.
        addRemoveBox.add(Box.createHorizontalStrut(this.favoriteButton.getPreferredSize().width));
        
        addRemoveBox.add(Box.createHorizontalGlue());

        panel.add(addRemoveBox);

        final Box lowerRow = Box.createHorizontalBox();
        lowerRow.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));  //top,left,bottom,right
        
        
        closeButton = new JButton(Res.get("Close"));
        closeButton.setFont(font);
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

        
    	// The button's text is also its action command, which actionPerformed compares against
    	// Res.get("Add").
    	addButton = new JButton(Res.get("Add"));
        addButton.setEnabled(false);
      	addButton.setFont(font);
        addButton.setForeground(Color.WHITE);
        addButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-up.png")));
        addButton.setBorderPainted(false);
        addButton.setContentAreaFilled(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-down.png")));
    	addButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-over.png")));
    	addButton.setToolTipText(Res.get("AddBkgndAsPhoto_TT"));
    	addButton.addActionListener(this);
        
        
        // The action's icons are cleared and its name is replaced, so the button shows the text
        // over the custom images set below.
        final BackgroundPictureAction browseAction = (BackgroundPictureAction) ActionFactory.getAction(BackgroundPictureAction.class);
        browseAction.putValue(Action.SMALL_ICON, null);
        browseAction.putValue(Action.LARGE_ICON_KEY, null);
        browseAction.putValue("Name", Res.get("EmbellishmentsDialog.BrowseOther"));

        // The button runs the action and this dialog as a second listener, and actionPerformed
        // hides the dialog on that click.
        this.browseButton = new JButton(browseAction);
        this.browseButton.setFocusable(false);

        this.browseButton.setEnabled(true);
        this.browseButton.setFont(font);
        this.browseButton.setForeground(Color.WHITE);
        this.browseButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-up.png")));
        this.browseButton.setBorderPainted(false);
        this.browseButton.setContentAreaFilled(false);
        this.browseButton.setFocusable(false);
        this.browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.browseButton.setMargin(new Insets(0, 0, 0, 0));
        this.browseButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-down.png")));
        this.browseButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-over.png")));
        this.browseButton.addActionListener(this);

        
        addAsPageButton = new JButton(Res.get("AddAsPagePhotoBtn"));
        addAsPageButton.setFocusable(false);

        this.addAsPageButton.setFont(font);
        this.addAsPageButton.setForeground(Color.WHITE);
        this.addAsPageButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Green-up.png")));
        this.addAsPageButton.setBorderPainted(false);
        this.addAsPageButton.setContentAreaFilled(false);
        this.addAsPageButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.addAsPageButton.setMargin(new Insets(0, 0, 0, 0));
        this.addAsPageButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Green-down.png")));
        this.addAsPageButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Green-over.png")));
        this.addAsPageButton.setToolTipText(Res.get("AddBkgndAsPhoto_TT"));
        this.addAsPageButton.setEnabled(false);
        
        // With the feature on, the button opens a popup of shapes; otherwise a click reaches
        // actionPerformed and marks the choice as a photo.
        if (FeatureMap.getInstance().get("AddBkgndAsShape")) {
        	attachShapeMenu();
        }
        else {
        	addAsPageButton.addActionListener(this);
        }
        
        lowerRow.add(browseButton);
        lowerRow.add(Box.createHorizontalStrut(5));
        lowerRow.add(addAsPageButton);
        lowerRow.add(Box.createHorizontalGlue());
        lowerRow.add(closeButton);
        lowerRow.add(Box.createHorizontalStrut(5));
        lowerRow.add(addButton);
        panel.add(lowerRow);
        
        // close on escape
        AbstractAction closeAction = new AbstractAction() {
            public final void actionPerformed(ActionEvent e) {
                closeButton.doClick();
            }
        };
        getRootPane().getActionMap().put("close", closeAction);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        
        // Pack first so the size is known before the dialog is centered over its owner.
        pack();
        
        setLocationRelativeTo(getOwner());
    }
    
    
    /**
     * Builds an alternative layout in a GridBagLayout: a header panel on top, the tree with +/-
     * buttons spanning the left column, the preview table, the search field and checkbox on the
     * right, and a button row below. It keeps single-row selection and adds a key handler that can
     * re-root the category tree.
     */
    protected void initComponents_old() {
    	final Color defaultBackground;
    	final Color background;

    	ResourceInjector.get().inject(this);

    	progressPanel = new InfiniteProgressPanel(Res.get("dialog.Background.WaitMsg"), 14);
        setGlassPane(progressPanel);
        
    	defaultBackground = new Color(230, 230, 230);
    	background = defaultBackground;
        
        
        String icon = Res.get("Dir_Paper");
        
        // Storing the header in the field lets setChooserOptions change its title and message
        // later.
        final DialogHeaderPanel headerPanel = this.header = new DialogHeaderPanel(
        		Utility.buildString(Res.get("BkgndHeaderTitle"), title), Res.get("BkgndHeaderMsg"), 
        		new ImageIcon(getClass().getResource("/images/dlg/" + icon.toLowerCase() + ".png")));
        // A header 500 pixels wide or less is widened to 550, keeping its height.
        if (headerPanel.getPreferredSize().width <= 500) {
            headerPanel.setPreferredSize(new Dimension(550, headerPanel.getPreferredSize().height));
        }
        getContentPane().add(headerPanel, BorderLayout.NORTH);
        
        final JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraint;
        
        //create tree
        tree = new JTree(new DefaultTreeModel((TreeNode)null));
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);
        tree.setCellRenderer(new TreeCellRenderer());
        ((DefaultTreeCellRenderer)tree.getCellRenderer()).setClosedIcon(null);
        ((DefaultTreeCellRenderer)tree.getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer)tree.getCellRenderer()).setLeafIcon(null);
        
        //Set up drop features of the tree
        new DropTarget(tree, new DropHandler());
        
        
        // The main window's look and feel supplies the margins for the small +/- buttons.
        AppFrame mainFrame = (AppFrame) Builder.mainDialog;
        Insets minInsets = mainFrame.getLookAndFeel().getButtonInsets();
        
        //Add Category (+) button
        addCategoryButton = new JButton("+");
        addCategoryButton.setFocusable(false);
        addCategoryButton.setMargin(minInsets);
        addCategoryButton.setPreferredSize(new Dimension(22,22));
        addCategoryButton.setActionCommand("AddCategory");
        addCategoryButton.setToolTipText(Res.get("dialog.Background.AddFolderTT"));
        addCategoryButton.addActionListener(this);
        
        //Remove Category (-) button
        deleteCategoryButton = new JButton("-");
        deleteCategoryButton.setFocusable(false);
        deleteCategoryButton.setMargin(minInsets);
        deleteCategoryButton.setPreferredSize(new Dimension(22,22));
        deleteCategoryButton.setActionCommand("RemoveCategory");
        deleteCategoryButton.setToolTipText(Res.get("dialog.Background.RemoveFolderTT"));
        deleteCategoryButton.addActionListener(this);
        deleteCategoryButton.setEnabled(false);
        
       
        Box addRemoveBox = Box.createHorizontalBox();
        addRemoveBox.add(addCategoryButton);
        addRemoveBox.add(deleteCategoryButton);
        addRemoveBox.add(Box.createHorizontalGlue());

        
        JScrollPane treeScroll = new JScrollPane(tree);
        treeScroll.setPreferredSize(new Dimension(180, 400));
        this.panel = new JPanel(new BorderLayout());
        this.panel.add(treeScroll, BorderLayout.CENTER);
        this.panel.add(addRemoveBox, BorderLayout.SOUTH);
        this.panel.setBorder(BorderFactory.createTitledBorder(
        		BorderFactory.createEmptyBorder(), Res.get("dialog.Background.CatLabel"),
        		TitledBorder.LEFT, TitledBorder.TOP));
        

        tree.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent event) {
            	//if empty selection area, deselect all nodes
            	int row = tree.getRowForLocation(event.getX(), event.getY());
            	if (row == -1) tree.getSelectionModel().clearSelection();
            }
        });
        constraint = new GridBagConstraints();
        // The tree section spans four grid rows, so the preview, search field and checkbox stack
        // to its right.
        constraint.gridheight = 4;
        constraint.fill = GridBagConstraints.BOTH;
        constraint.anchor = GridBagConstraints.NORTHEAST;
        constraint.weightx = 0.4;
        constraint.weighty = 0.5;

        constraint.insets = new Insets(10,10,0,0);
        panel.add(this.panel, constraint);
        
        
        //create thumbnail table
        table = new JTable(new ImageTableModel());
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(2,2));
        table.setTableHeader(null);
        table.setRowHeight(70);
        ((DefaultTableModel)table.getModel()).setColumnCount(1);
        ((DefaultTableModel)table.getModel()).setRowCount(0);
        // Only one row can be selected in this layout.
        table.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION); 
        
        table.setDefaultRenderer(ImageIcon.class, new ThumbnailCellRenderer());
        table.getSelectionModel().addListSelectionListener(this);
        
        table.setBackground(background);
   		
        
        //Drag and Drop feature
	    final DragSource source = DragSource.getDefaultDragSource();
        source.createDefaultDragGestureRecognizer(
                table, DnDConstants.ACTION_COPY, new DragHandler());
        
        
        //mouseClick
        table.addMouseListener(new MouseAdapter() {
          
        	public final void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    success = true;
                    setVisible(false);
                }
            }
        });
        
        	this.tableScroll = new JScrollPane(table);
        	this.tableScroll.getViewport().setBackground(background);
        	this.tableScroll.setPreferredSize(new Dimension(220, 0));
            
        	JPanel previewPanel = new JPanel(new BorderLayout());
            previewPanel.add(this.tableScroll, BorderLayout.CENTER);
            previewPanel.setBorder(BorderFactory.createTitledBorder(
            		BorderFactory.createEmptyBorder(), Res.get("Preview"),
            		TitledBorder.LEFT, TitledBorder.TOP));
            
            constraint = new GridBagConstraints();
            constraint.fill = GridBagConstraints.BOTH;
            constraint.anchor = GridBagConstraints.NORTHWEST;
            constraint.weightx = 0.6;
            constraint.weighty = 0.5;
            constraint.insets = new Insets(10,0, 10, 10);
            panel.add(previewPanel, constraint);
        
        
        //search option to the right of the tree panel
        searchSelectedOnlyBox = new JCheckBox("Search selected category only");
        searchSelectedOnlyBox.setFocusable(false);
        searchSelectedOnlyBox.addItemListener(new ItemListener() {
        	public final void itemStateChanged(ItemEvent e) {
        		
        		//refilter
        		valueChanged((TreeSelectionEvent)null);
        	}
        });
        constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 3;
        constraint.fill = GridBagConstraints.NONE;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.insets = new Insets(0,10,10,10);
        panel.add(searchSelectedOnlyBox, constraint);
        
        
        // button area
        final Box buttonBox = Box.createHorizontalBox();        
        
        this.favoriteButton = new JButton(Res.get("dialog.chooser.addFavorite"));
        this.favoriteButton.setEnabled(false);
        this.favoriteButton.addActionListener(this);
        this.favoriteButton.setFocusable(false);
        
        
        // Fixed width and height let the label switch between add and remove without resizing the
        // row.
        this.favoriteButton.setPreferredSize(new Dimension(184, 29));
        this.favoriteButton.setMinimumSize(new Dimension(184, 29));
       
        this.closeButton = new JButton(Res.get("Close"));
        this.closeButton.setFocusable(false);
        this.closeButton.addActionListener(this);
        
        this.addButton = new JButton(Res.get("OK"));
        this.addButton.setEnabled(false);
        this.addButton.addActionListener(this);
        
        
        final BackgroundPictureAction browseAction = (BackgroundPictureAction) ActionFactory.getAction(BackgroundPictureAction.class);
        browseAction.putValue(Action.SMALL_ICON, null);
        browseAction.putValue(Action.LARGE_ICON_KEY, null);
        browseAction.putValue("Name", Res.get("EmbellishmentsDialog.BrowseOther"));

        this.browseButton = new JButton(browseAction);
        this.browseButton.setFocusable(false);

        this.browseButton.setEnabled(true);
        this.browseButton.addActionListener(this);

        
        addAsPageButton = new JButton(Res.get("AddAsPagePhotoBtn"));
        addAsPageButton.setFocusable(false);

        this.addAsPageButton.setToolTipText(Res.get("AddBkgndAsPhoto_TT"));
        addAsPageButton.setEnabled(false);

        if (FeatureMap.getInstance().get("AddBkgndAsShape")) {
        	attachShapeMenu();
        }
        else {
        	addAsPageButton.addActionListener(this);
        }
        // Close and OK get the same size.
        Utility.equalSizes(new JButton[] {closeButton, addButton});
        
        buttonBox.add(browseButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(addAsPageButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(closeButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(addButton);
        constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = 4;
        constraint.gridwidth = 2;
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.insets = new Insets(10,10,10,10);
        panel.add(buttonBox, constraint);
        

        
        searchField = new SearchField();
        searchField.addActionListener(this);
        final Box searchFieldBox = Box.createHorizontalBox();
        searchFieldBox.add(searchField);
        
        //add searching animation
        searchAnimation = new SearchAnimation();
        searchFieldBox.add(Box.createHorizontalStrut(4));
        searchFieldBox.add(searchAnimation);
        searchFieldBox.add(Box.createHorizontalStrut(2));

        constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 2;
        constraint.fill = GridBagConstraints.HORIZONTAL;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.insets = new Insets(10,0,0,10);

        panel.add(searchFieldBox, constraint);
        

        //add all
        this.getContentPane().add(panel, BorderLayout.CENTER);
        
        // close on escape
        final AbstractAction closeAction = new AbstractAction() {
            public final void actionPerformed(final ActionEvent e) {
                closeButton.doClick();
            }
        };
        
        getRootPane().getActionMap().put("close", closeAction);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "close");

        pack();
        
        //Center over owner
        setLocationRelativeTo(getOwner());
        
        tree.addKeyListener(new KeyAdapter() {
        	/**Allow client to change the main background directory through ctrl+shift+o*/
        	public final void keyReleased(KeyEvent e) {
        		int keyCode = e.getKeyCode();
        		int mod = e.getModifiers();
        		int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        		
        		//Chose a new directory to change background
        		if (keyCode == KeyEvent.VK_O && (mod & menuMask) != 0 && (mod & KeyEvent.SHIFT_MASK) != 0) {
        			File currentDir = new File(Res.get("ComponentsDir") + File.separator  + Res.get("BackgroundDir"));
                	JFileChooser dlog = new JFileChooser(currentDir.getAbsolutePath());
                    dlog.setMultiSelectionEnabled(false);
                    dlog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    dlog.setDialogTitle(Res.get("dialog.Background.ChooseDir"));
                    dlog.setFileHidingEnabled(true);
                    dlog.setApproveButtonText(Res.get("SelectFolder"));
                    int result = dlog.showOpenDialog(BackgroundsDialog.this);

                    if (result == JFileChooser.APPROVE_OPTION) {
                    	File dir = dlog.getSelectedFile();
                    	
                    	// The chosen folder is used only if its name equals the BackgroundDir
                    	// resource and its parent's name equals ComponentsDir; any other choice is
                    	// ignored.
                    	if (!dir.getName().equals(Res.get("BackgroundDir")) || !dir.getParentFile().getName().equals(Res.get("ComponentsDir"))) return;
                    	
                    	backgroundsDir = dir;
                        
                        //Traverse dirs
        	            ArrayList<File> fileEntries = new ArrayList<File>();
        	            fileEntries.add(backgroundsDir);
        	            
        	            CategoryNode rootNode = new CategoryNode(backgroundsDir.getName(), fileEntries);
        	            // The rebuild runs on the event thread inside the key handler, so the
        	            // dialog waits for the folder walk to finish.
        	            populateCategories(rootNode, backgroundsDir);
        	            loadCategories(rootNode);
        	            tree.setModel(new DefaultTreeModel(rootNode));
                    }
        		}
        	}
        });
    }

    /**Builds the category nodes below the given node from the sub directories of dir*/
    private void populateCategories(final CategoryNode parentNode, final File dir) {
    	// A null or missing folder adds no children.
    	if (dir != null && dir.exists()) {
    		// listFiles(this) goes through accept below, so only sub directories are listed; a
    		// folder that cannot be read lists none.
    		File[] listed = dir.listFiles(this);
    		List<File> subdirs = new ArrayList<File>(Arrays.asList(listed != null ? listed : new File[0]));
    		
    		//the quick mix folder is listed first
    		File last;
    		// The quick-mix folder moves to the front only when at least two folders exist and it
    		// comes last in the order listFiles returned.
    		if (subdirs.size() > 1 && (last = subdirs.get(subdirs.size() - 1)).getName().equals(Res.get("Dir_QuickMix"))) {
    			subdirs.remove(subdirs.size() - 1);
    			subdirs.add(0, last);
    		}
    		
    		for (File subdir : subdirs) {
    			// A folder becomes a category only if ImageFileFilter accepts at least one direct
    			// entry, meaning a sub folder or a jpg or png file; a folder that cannot be read is
    			// left out.
    			File[] entries;
    			if ((entries = subdir.listFiles(fileFilter)) != null && entries.length > 0) {
    				// Names are compared ignoring case, so on a case-sensitive file system the
    				// folders "Nature" and "nature" become one category whose user object lists
    				// both.
    				if (!parentNode.hasChild(subdir)) {
    					ArrayList<File> fileEntries = new ArrayList<File>();
    					fileEntries.add(subdir);
    					CategoryNode node = new CategoryNode(subdir.getName(), fileEntries);
    					populateCategories(node, subdir);
    					parentNode.add(node);
    					continue;
    				}
    				
    				//a category with the same name exists, merge the folder into it
    				CategoryNode node = parentNode.findChild(subdir.getName());
    				((ArrayList<File>) node.getUserObject()).add(subdir);
    				populateCategories(node, subdir);
    			}
    		}
    	}
    }
    
    /**A filter that returns true for directories*/
    public boolean accept(final File pathname) {
    	// Serves as the FileFilter for listFiles(this) in populateCategories, which therefore sees
    	// only directories.
    	if (pathname.isDirectory()) return true;
		return false;
	}
    
    /**
     * Returns true if the add button was successfully pushed.
     */
    public boolean succeeded() {
        // True only after Add or a double click; Close, Escape and Browse leave it false.
        return success;
    }
    
    /**
     * Set by the Add-as-page button when the shape feature is off; that button does not set
     * success.
     */
    public boolean addAsPhoto() {
    	return this.addAsPhoto;
    }
    
    /**
     * Callback for button clicks
     */
    public void actionPerformed(ActionEvent e) {
    	// The order of the branches matters: Close and Browse are matched first, every recognized
    	// action returns, and only an unmatched event reaches the search reset at the end.
    	Object source = e.getSource();
    	
        // Close has no explicit action command, so its command is its text and the comparison uses
        // closeButton's own value. Browse also hides the dialog after its action has run.
        if (e.getActionCommand().equals(closeButton.getActionCommand()) || source == this.browseButton) {
        	if (thumbnailThread != null) {
    			stopThumbnails = true;
    			thumbnailThread.interrupt();
    		}
        	setVisible(false);
        	return;
        }
        else if (e.getActionCommand().equals(Res.get("Add"))) {
        	success = true;
    		if (thumbnailThread != null) {
    			stopThumbnails = true;
    			thumbnailThread.interrupt();
    		}
    		setVisible(false);
        	return;
        }
        else if (source == searchField) {
        	// A pending search is interrupted before a new one replaces it, and the animation runs
        	// until finished() is called.
        	if (searchWorker != null && searchWorker.isAlive()) searchWorker.interrupt();
        	searchAnimation.start();
        	searchWorker = new SwingWorker() {
        		
        		/**This takes the search text; finished refills the table on the event thread, which paints and reads it*/
        		public final Object construct() {
        			// The query is lower-cased because valueChanged compares it with lower-cased
        			// relative paths.
        			searchText = searchField.getText().toLowerCase();
                	return 0;
        		}
        		
        		public final void finished() {
        			valueChanged((TreeSelectionEvent)null);
        			searchAnimation.stop();
        			searchWorker = null;
        		}
        	};
        	searchWorker.start();
        	return;
        }
        
        else if (source == this.favoriteButton) {
        	// Clicks on the favorite button end here without any change.
        	return;
        }
        else if (source == this.addAsPageButton) {
        	// success stays false, so callers tell the two outcomes apart with succeeded() and
        	// addAsPhoto().
        	this.addAsPhoto = true;
    		setVisible(false);
        	return;
        }
        //if the user created a folder
        else if (e.getActionCommand().equals("AddCategory")) {
        	BackgroundsDialog owner = this;
        	String categoryName;
        	
        	// showInputDialog returns null on Cancel, which leaves everything unchanged.
        	if ((categoryName = JOptionPane.showInputDialog(this, 
    				Res.get("dialog.Background.AddFolderMsg"), Res.get("dialog.Background.AddFolderTitle"), JOptionPane.PLAIN_MESSAGE)) != null) {
    			
        		//if the user typed something
    			if (categoryName != null && categoryName.trim().length() > 0) {
    				CategoryNode root = (CategoryNode)owner.tree.getModel().getRoot();
        			
    				//if this node already exist
    				if (root.findChild(categoryName) != null) return;
    				
        			//add the node to the structure which will persist as user settings
        			String[] categories;
        			// The stored name list grows by one at its end: ["Trips","Family"] becomes
        			// ["Trips","Family","Pets"]. With no list stored, it starts as just the new
        			// name.
        			if ((categories = com.gallarel.util.Settings.getInstance().getPropertyArray("UserBackground.Folders")) == null) {
        				categories = new String[1];
        			}
        			else {
        				String[] files = new String[categories.length + 1]; 
        				for (int i = categories.length - 1; i >= 0; --i) {
        					files[i] = categories[i];
        				}
        				categories = files;
        			}
        			categories[categories.length - 1] = categoryName;
        			
        			com.gallarel.util.Settings.getInstance().setPropertyArray("UserBackground.Folders", categories);
        			
        			//create a renderable component, and add it
        			ArrayList<File> folderFiles = new ArrayList<File>();
        			// A new category has no folders or files until paths are dropped onto it, so
        			// selecting it shows an empty table.
        			CategoryNode category = new CategoryNode(categoryName, folderFiles);
        			// The new node joins the user list so that rendering, the delete button and
        			// drop acceptance treat it as a user category.
        			owner.categories.add(category);
        			((DefaultTreeModel)owner.tree.getModel()).insertNodeInto(category, root, root.getChildCount());
        		}
        	}
        	return;
        	
        }
        else if (e.getActionCommand().equals("RemoveCategory")) {
        	this.removeCategory();
        	return;
        }
        
        //any other action clears the search
        this.searchText = null;
        valueChanged((TreeSelectionEvent)null);
    }
    
  
    /**
     * Also called with a null event by the checkbox, the search worker and the fallback in
     * actionPerformed; the event is never read, only the current tree selection and searchText.
     */
    public void valueChanged(TreeSelectionEvent e) {
    	CategoryNode node = ((CategoryNode)tree.getLastSelectedPathComponent());
    	
    	// While a query is set, the search covers the whole tree unless a category is selected and
    	// the box is checked. For example, with "Nature" selected, query "sun" and the box clear,
    	// the root is searched.
    	if (node == null || !this.searchSelectedOnlyBox.isSelected()) {
    		if (this.searchText != null && this.searchText.length() > 0) node = ((CategoryNode)tree.getModel().getRoot());
    	}
    	
    	if (node != null) {
    		// Only a node whose display name is exactly "Favorites" gets the remove label.
    		if (node.name.equals("Favorites")) this.favoriteButton.setText(Res.get("dialog.chooser.removeFavorite"));
        	else this.favoriteButton.setText(Res.get("dialog.chooser.addFavorite"));
    		
    		boolean isUserCategory = false;
    		if (this.categories != null) {
    			Iterator<CategoryNode> i = this.categories.iterator();
    			while (i.hasNext()) {
    				CategoryNode category = i.next();
    				// The match is by name, so a folder category whose name equals a user
    				// category's name also enables deletion.
    				if (node.toString().contentEquals(category.name)) isUserCategory = true;
    			}
    		}
    		this.deleteCategoryButton.setEnabled(isUserCategory);
    		
    		//collect all the files together from the node hierarchy
    		int index = 0;
    		((DefaultTableModel)table.getModel()).setRowCount(0);
    		
    		// The previous pass is asked to stop before the rows it walks are replaced.
    		if (thumbnailThread != null) {
    			stopThumbnails = true;
    			thumbnailThread.interrupt();
    		}
    		
    		// The user object is the node's list of folders and files; collectImages walks each
    		// entry, descending into folders at every depth.
    		Iterator<Object> iter = ((List<Object>)node.getUserObject()).iterator();
    		
    		List<FileImageTracker> fileList = new ArrayList<FileImageTracker>();
    		
    		while (iter.hasNext()) {
    			collectImages(iter.next(), fileList);
    		}
    		
    		FileImageTracker[] trackers = fileList.toArray(new FileImageTracker[fileList.size()]);
			// The entries are sorted with FileImageTracker's own ordering before they are filtered
			// and listed.
			Arrays.sort(trackers);
			
			Iterator<FileImageTracker> iter2 = Arrays.asList(trackers).iterator();
    		
			while (iter2.hasNext()) {
				FileImageTracker tracker = iter2.next();
				String name = tracker.getPath();
				int offset;
				// The text searched is the path after the backgrounds folder, so folder names
				// match too: for ".../<BackgroundDir>/Nature/Sunset.jpg" it is
				// "nature/sunset.jpg", and "nat" or "sun" both find it.
				if ((offset = name.indexOf(Res.get("BackgroundDir"))) >= 0) {
					name = name.substring(offset + Res.get("BackgroundDir").length() + 1);    
				}
				
				name = name.toLowerCase();
				
				//if there is something to search for
				if (this.searchText != null && this.searchText.length() != 0) {
					//skip that which cant be found
					if (name.contains(this.searchText) == false) continue;
				}
						
    			// update table length
    			if (index >= table.getRowCount()) ((DefaultTableModel)table.getModel()).setRowCount(index + 1); //increment a row
    			table.setValueAt(tracker, index++, 0);
    		}

			// Scrolls back to the top so a new list starts at its first row.
			this.tableScroll.getViewport().setViewPosition(new Point(0, 0));
			
				// A fresh pass is started on every refill, even when no rows matched.
				thumbnailThread = new ThumbnailThread();
				thumbnailThread.start();
    	}
    	else ((DefaultTableModel)table.getModel()).setRowCount(0); // update table length
    }

  
    /**
     * Keeps selectedFiles and the button states in step with the table selection.
     */
    public void valueChanged(ListSelectionEvent e) {
    	
    	// Events sent during a mouse drag are skipped; only the settled selection is read.
    	if (e.getValueIsAdjusting()) return;
    	
    	selectedFiles.clear();
    	
    	ListSelectionModel m = (ListSelectionModel)e.getSource();
    	
    	// empty selection, disable the add buttons
    	if (m.isSelectionEmpty()) {
    		addButton.setEnabled(false);
    		favoriteButton.setEnabled(false);
    		this.addAsPageButton.setEnabled(false);
    	}
    	else {
    		// Get all selected items
            for (int i = m.getMinSelectionIndex(); i <= m.getMaxSelectionIndex(); i++) {
            	if (m.isSelectedIndex(i)) {
            		FileImageTracker tracker = (FileImageTracker)table.getValueAt(i, 0);
            		selectedFiles.add(tracker.getPath());
            	}
            }

            addButton.setEnabled(true);
            favoriteButton.setEnabled(true);
            
            // Adding as a page works with exactly one image, so it is disabled for several
            // selected rows.
            if (selectedFiles.size() > 1) {
            	this.addAsPageButton.setEnabled(false);
            }
            else {
            	this.addAsPageButton.setEnabled(selectedFiles.get(0) != null);
            }
        }
    }
  
    /**
     * The header exists only in the layout built by initComponents_old; with the default layout
     * the title and message are ignored and only the Add-as-page button's visibility changes.
     */
    public void setChooserOptions(final String title, final String message, final boolean dontAddAsPage) {
    	if (this.header != null) {
    		if (title != null) this.header.setTitle(title);
        	if (message != null) this.header.setMessage(message);
    	}
    	
    	this.addAsPageButton.setVisible(dontAddAsPage == false);
    }
    
    public void setBrowseOtherOption(final boolean dontBrowse) {
    	this.browseButton.setVisible(dontBrowse == false);
    }
    
    /**
     * A single listener serves the Add-as-page button and every popup item. A click on the button
     * opens the popup, and a click on an item creates that shape, hides the dialog, fills the
     * shape with the selected background and redraws the page's parent component.
     */
    private final void attachShapeMenu() {
    	final AddShapeAction addShape = (AddShapeAction) ActionFactory.getAction(AddShapeAction.class);
		final JPopupMenu menu = new JPopupMenu();
		
	    ActionListener actionListener = new ActionListener() {
			
			public final void actionPerformed(ActionEvent e) {
				JComponent source;
				if ((source = (JComponent) e.getSource()) == addAsPageButton) {
					Rectangle r = source.getBounds();
					// The popup opens in the parent's coordinates at the button's left edge, one
					// pixel above its bottom edge, so it sits just under the button.
					menu.show(source.getParent(), r.x, r.y + r.height - 1 );
					return;
				}
				// The menu item's action command is passed on as the shape name.
				PageObject page = addShape.doNewShape(new String[]{e.getActionCommand()});
				System.out.println("Added shape: " + e.getActionCommand());
				
				// When no page comes back, the dialog stays open and nothing is rendered.
				if (page != null) {
					setVisible(false);
					
					// getSelectedBackground also records the path as the last background, so the
					// next showing reselects its folder.
					ShapeEditor.INSTANCE.fillShapeFile(getSelectedBackground());
					Builder.mainDialog.getCanvas().render(page.getParentComponent());
				}
			}
	    };
	    
    	addShape.addPopupMenuShapes(menu, actionListener);
    	
    	this.addAsPageButton.addActionListener(actionListener);
    	
    }
    
    /**
     * Recurses by type: a CategoryNode goes to its user object, a list to each element, a folder
     * to all files below it, and a file is kept when its extension passes AutoImageTypes and its
     * name does not start with a dot. A String is added as a path without any check.
     */
    private final void collectImages(final Object node, List<FileImageTracker> files) {
    	if (node instanceof CategoryNode) {
			collectImages(((CategoryNode)node).getUserObject(), files);
		}
		else if (node instanceof ArrayList) {
			for (int j = 0, l = ((ArrayList<File>)node).size(); j < l; ++j) {
				collectImages(((ArrayList)node).get(j), files);
			}
		}
		else if (node instanceof File) {
			File dir = (File)node;
			
			//recursively check directories
			logger.debug("found: " + dir);
			// Anything that is not a regular file, including a missing path, is scanned as a
			// folder; a missing or unreadable folder lists nothing and adds nothing.
			if (dir.isFile() == false) collectImagesFrom(dir, files, true);
			else {
				
				// save file only if its extension was in the filter
				String ext;
				if ((ext = FileUtils.getExtensionOnly(
    					(dir.getName()).toLowerCase())).length() > 0) {
					
					// A name beginning with a dot is skipped even when its extension passes.
					if (BackgroundsDialog.AutoImageTypes.contains(ext) && dir.getName().startsWith(".") == false) {
						files.add(new FileImageTracker(dir.getAbsolutePath()));
					}
				}
			}
		}
		else if (node instanceof String) {
			files.add(new FileImageTracker((String) node));
		}
    }
    
	/**
	 * Adds every matching image file in the folder and, with checkSubdirs true, in every level
	 * below it; entries are visited in listFiles order and sorted later by the caller.
	 */
	private final void collectImagesFrom(final File parentDir, List<FileImageTracker> files, final boolean checkSubdirs) {
		File[] dirContent;
		// listFiles returns null for an unreadable folder, which adds nothing.
		if ((dirContent = parentDir.listFiles()) != null) {
			File[] array = dirContent;
			int index;
			int len = array.length;
			for (index = 0; index < len; index++) {
				File f = array[index];

				// save file only if its extension was in the filter
				String ext;
				if ((ext = FileUtils.getExtensionOnly(
						(f.getName()).toLowerCase())).length() > 0) {
					
					if (BackgroundsDialog.AutoImageTypes.contains(ext) && f.getName().startsWith(".") == false) {
						files.add(new FileImageTracker(f.getAbsolutePath()));
					}
				}
				
				// descend into directories if the flag was set
				if (checkSubdirs && f.isDirectory()) {
					collectImagesFrom(f, files, checkSubdirs);
				}
			}
		}
	}
    
    /**
     * Rebuilds the user-category list from settings and appends each category to the given root.
     * UserBackground.Folders holds the names, and UserBackground.<name> holds each category's
     * paths. For example, names ["Trips"] with paths ["a.jpg","gone.jpg"], where only the first
     * exists, give a Trips node holding one File.
     */
    private final void loadCategories(final CategoryNode rootNode) {
		if (this.categories == null) this.categories = new ArrayList<CategoryNode>();
		else this.categories.clear();
		
		//get the list of user categories stored in the settings
		String[] categories;
		if ((categories = com.gallarel.util.Settings.getInstance().getPropertyArray("UserBackground.Folders")) != null) {
			
			for (final String category : categories) {
				//load this category if it exists in settings
				String[] folders;
				// A name with no stored paths still becomes an empty category.
				if ((folders = com.gallarel.util.Settings.getInstance().getPropertyArray("UserBackground." + category)) != null) {
					
					List<File> folderFiles = new ArrayList<File>();
					
					for (final String folder : folders) {
						File dir;
						// Paths that no longer exist are left out of the node, while the stored
						// setting keeps them.
						if ((dir = new File(folder)).exists()) folderFiles.add(dir);
					}
					CategoryNode node = new CategoryNode(category, folderFiles);
					this.categories.add(node);
					rootNode.add(node);
				}
				else {
					List<File> folderFiles = new ArrayList<File>();
					CategoryNode node = new CategoryNode(category, folderFiles);
					this.categories.add(node);
					rootNode.add(node);
				}
			}
		}
	}
    
    /**
     * Deletes the selected node when its name matches a user category: it comes out of the tree,
     * the in-memory list and both settings entries. A folder category whose name matches no user
     * category is left in place.
     */
    private void removeCategory() {
    	TreePath selPath;
    	if ((selPath = this.tree.getSelectionPath()) != null) {
    		CategoryNode removeNode = (CategoryNode)selPath.getLastPathComponent();
    		
				Iterator<CategoryNode> i = this.categories.iterator();
    			while (i.hasNext()) {
    				CategoryNode category = i.next();
    				if (removeNode.toString().contentEquals(category.name)) {
    					
    					//delete this node with that name
    			        ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(removeNode);
    			        // Removal goes through the iterator so the loop over categories can
    			        // continue safely.
    			        i.remove();
    				
    					//delete the settings for the category (what each folder contains)
    					com.gallarel.util.Settings.getInstance().removeProperty("UserBackground." + category.name);
    					
    					//remove the category name from the list of category names
    					String[] oldCollection = com.gallarel.util.Settings.getInstance().getPropertyArray("UserBackground.Folders");
    						
    						// The new array is one entry shorter: ["Trips","Pets","Family"]
    						// without "Pets" becomes ["Trips","Family"]. This relies on the name
    						// appearing exactly once in the stored list.
    						String[] newCollection = new String[oldCollection.length - 1]; 
    						
    						int counter = 0;
    						for (final String entry : oldCollection) {
    							if (entry.equals(category.name) == false) newCollection[counter++] = entry;
    						}
    						
    						// When the last name goes, the key itself is removed, so a later add
    						// starts from a fresh one-element list.
    						if (newCollection.length > 0) {
    							com.gallarel.util.Settings.getInstance().setPropertyArray("UserBackground.Folders", newCollection);
    						}							
    						else com.gallarel.util.Settings.getInstance().removeProperty("UserBackground.Folders");
    				}
    			}
    	}
	}
    
    /**
     * Puts a path at the front of a user category, both in settings and in the tree node, and
     * keeps at most 40 entries. A path already stored returns early without touching the tree.
     */
    public void addToUserCategory(final String userNode, final String path) {
    	logger.debug("Adding: " + path + " to user folder: " + userNode);
    	
    	String[] list;
    	if ((list = com.gallarel.util.Settings.getInstance().getPropertyArray("UserBackground." + userNode)) != null) {
    		
    		//if this path is already in the list, just leave now
    		if (Arrays.asList(list).contains(path)) return;
    		
    		//grow the array while it is below the limit
    		if (list.length < 40) {
    			String[] grownList = new String[list.length + 1];
    			for (int i = list.length - 1; i >= 0; --i) {
    				grownList[i] = list[i];
    			}
    			list = grownList;	
    		}
    		
    		//node collection has something, so bump
    		for (int i = list.length - 1; i > 0; --i) {
				list[i] = list[i - 1];
			}
    	}
    	
    	//if no nodes yet
    	if (list == null) list = new String[] {path}; //start off with one
    	list[0] = path;
    	com.gallarel.util.Settings.getInstance().setPropertyArray("UserBackground." + userNode, list);
		
    	CategoryNode root = (CategoryNode)tree.getModel().getRoot();
    	// The category must already be a child of the root; the name lookup ignores case.
    	CategoryNode category = root.findChild(userNode);
    	
    	//update the file structure
		List<Object> nodes = (List<Object>)category.getUserObject();
		nodes.add(0, new File(path));
		
		// Index 40 is the 41st entry, so the node's list is trimmed to the same limit of 40 as the
		// settings.
		if (nodes.size() > 40) nodes.remove(40);
    }
    
    /** Returns the first selected file path and remembers it as the last background */
    public String getSelectedBackground() {
    	// Requires at least one selected row, because element zero of the list is read directly.
    	String imagePath = selectedFiles.get(0);
    	// The stored path is what setVisible and the constructor's loader use to reselect that
    	// image's folder next time.
    	Prefs.getInstance().setProperty("background_all", imagePath);
    	return imagePath;
    }
    
    @Override
    public void setVisible(boolean visible) {
    	// The selection is set before super.setVisible, because for this modal dialog that call
    	// blocks until the dialog is hidden.
    	if (visible) {
    		if (tree.getModel().getRoot() != null) {
    			String lastPath = Prefs.getInstance().getProperty("background_all");
    			File file = lastPath != null ? new File(lastPath) : null;
    			if (file == null || !file.exists()) file = new File(Prefs.getInstance().backgroundsDir);
    			// Reselects the folder of the last chosen background, or the Prefs backgrounds
    			// folder when that path is missing.
    			selectPath(FileUtils.validateImageDir(file));
    		}
    		else {
    			// Before the tree is loaded, this refresh shows whatever selection exists, and
    			// with none it leaves the table empty.
    			valueChanged(new TreeSelectionEvent(tree, tree.getSelectionPath(), true, null, null));
    		}
    	}
    	super.setVisible(visible);
    }
    
    /**Selects the tree category that matches the folders of the given path below the backgrounds folder*/
    private void selectPath(final File file) {
    	// The path is split on both backslash and slash so either separator style works.
    	String[] parts = file.getAbsolutePath().split("\\\\|/");
    	ArrayList<String> names = new ArrayList<String>();
    	String rootName = Res.get("BackgroundDir");
    	
    	//walk back from the end of the path up to the backgrounds folder, skipping image file names
    	for (int i = parts.length - 1; i >= 0; i--) {
    		String ext;
    		if ((ext = FileUtils.getExtensionOnly(parts[i].toLowerCase())).length() == 0
    				|| !BackgroundsDialog.AutoImageTypes.contains(ext)) {
    			names.add(parts[i]);
    		}
    		if (parts[i].contentEquals(rootName)) break;
    	}
    	Collections.reverse(names);
    	
    	int index;
    	if (FeatureMap.getInstance().get("ShowPurchasedNameSubstitution")
    			&& (index = names.indexOf(Res.get("Dir_QuickMix"))) >= 0) {
    		// Applies the same display-name substitution as CategoryNode, so the names match what
    		// the tree shows.
    		names.set(index, Res.get("QuickMix"));
    	}
    	logger.debug(names);
    	
    	TreePath path;
    	// When no matching tree path is found, the current selection is kept.
    	if ((path = Utility.findTreePathByName(tree, names.toArray(new String[0]))) != null) {
    		tree.setSelectionPath(path);
    	}
    }
    
    
    /**The table model that supports image rendering information*/
    final class ImageTableModel extends DefaultTableModel {
    	
    	/**
    	 * Cells are read-only, so a double click is seen by the table's mouse listener instead of
    	 * starting an editor.
    	 */
    	public final boolean isCellEditable(final int row, final int column) {
    		return false;
    	}
        
		/**
		 * Reporting ImageIcon for every column selects the ThumbnailCellRenderer registered for
		 * that class.
		 */
		public final Class<?> getColumnClass(int columnIndex) {
            return ImageIcon.class;
        }
    }
    
    
    //table renderer
    final class ThumbnailCellRenderer extends DefaultTableCellRenderer {
    	
    	private BackgroundsDialog owner;

    	private ThumbnailCellRenderer() {
    		super();
    		owner = BackgroundsDialog.this;
        }
    	
    	/**
    	 * Text is the file name without its extension, so "/x/Nature/Sunset.jpg" shows as
    	 * "Sunset". The icon is the tracker's thumbnail, or none until ThumbnailThread has loaded
    	 * it.
    	 */
    	public final void setValue(Object newValue) {
    		if (newValue != null && newValue instanceof FileImageTracker) {
    			//use the file name for image files
    			String path;
    			String ext;
    			if ((ext = FileUtils.getExtensionOnly(
    					(path = ((FileImageTracker)newValue).getPath()).toLowerCase())).length() > 0) {
    				// Only jpg or png paths are cut down to the file name; other paths keep their
    				// folders, and the extension removal below then applies to the full path.
    				if (BackgroundsDialog.AutoImageTypes.contains(ext)) path = FileUtils.getFileNameFromPath(path);
    			}

    			//set the alignment and text
    			path = FileUtils.getFileNameExtensionRemoved(path);
    			
    			this.setHorizontalAlignment(SwingConstants.LEFT);
    			this.setText(path);
    			
    			//set the icon
    			if (((FileImageTracker)newValue).getImage() == null) this.setIcon(null);
    			else this.setIcon(((FileImageTracker)newValue).getImage());
    		}
    		else this.setIcon(null);
    	}
    }
    
    /**Returns a thumbnail icon for the image, using a cached .thumb file when present*/
	public ImageIcon getScaledImage(final String filePath) {
		// Reuses a "<path>.thumb" file next to the image when one exists and scales it to fit 100
		// by 100. Otherwise it builds a 100 by 75 thumbnail and tries to save it there. It is
		// called from ThumbnailThread and returns null after any failure it reports.
		ImageIcon tableImage = null;
		// IIOException is a subclass of IOException, so its handler has to come first for the
		// unsupported-format message to be reachable.
		try {
    		//create a thumbnail file (cached)
    		File fileThumb;
    		if ((fileThumb = new File(filePath + ".thumb")).exists() == false) {
	    		
	    		//get a thumbnail of the file and cache it for later use
    			BufferedImage thumb;
				if ((thumb = ImageToolKit.getThumbnail(filePath, 
				    		100, 75)) != null) tableImage = new ImageIcon(thumb);
	    	
	    		//ignore thumbnail save error
	        	try {
	        		// A failure to write the cache file is only logged; the thumbnail built above
	        		// is still returned.
	        		ImageToolKit.saveThumbnail(fileThumb.getAbsolutePath(), thumb);
				} catch (IOException ex) {
					ErrorHandler.logError(ex);
				}
    		}
    		else {
    			BufferedImage image = ImageToolKit.loadImage(fileThumb.toURI().toURL()); //the cached thumbnail
		    	BufferedImage thumbnail = ImageToolKit.scaleImage(image, 100, 100, true);
    		
		    	tableImage = new ImageIcon(thumbnail);
		    	
		    	thumbnail.flush();
    		}

    	}
        catch (IIOException e) {
            ErrorHandler.handleError(e, 
            		Utility.buildString(Res.get("dialog.Background.UnsupportedErr"), FileUtils.getFileNameFromPath(filePath)), this);
        }
        catch (IOException e) {
            ErrorHandler.handleError(e);
        }
        catch (NullPointerException e) {
            ErrorHandler.handleError(e, 
            		Utility.buildString(Res.get("dialog.Background.BadImageErr"), FileUtils.getFileNameFromPath(filePath)), this);
        }
        catch (Exception e) {
        	ErrorHandler.handleError(e, 
            		Utility.buildString(Res.get("dialog.Background.CantLoadErr"), FileUtils.getFileNameFromPath(filePath)), this);
        }
    
		return tableImage;
	}
    
	/**The drag component of drag and drop*/
	final class DragHandler implements DragGestureListener {
		
		private BackgroundsDialog dialog;
		
	    private DragHandler() {
	      dialog = BackgroundsDialog.this;
	    }
	
	    // Service method for dragging request (call by the framework)	
	    public final void dragGestureRecognized(final DragGestureEvent event) {
	    	// The drag uses the first selected row, so the gesture has to start while at least one
	    	// row is selected.
	    	final int[] selection = this.dialog.table.getSelectedRows();
	    	
	    		FileImageTracker tracker = (FileImageTracker)this.dialog.table.getValueAt(selection[0], 0);
	    	
	    	if (tracker != null) {
	    		// Rows whose thumbnail failed to load cannot be dragged.
	    		if (tracker.isBad()) return;
	    		//offset of the drag image relative to the cell
	    		final Rectangle imageBounds = this.dialog.table.getCellRect(selection[0], 0, false);
			    final Point startDragOrigin = event.getDragOrigin();
			    // The drag image is shifted by the press point's offset within the cell, so it
			    // stays where the cell was drawn. A cell at (0,140) pressed at (30,160) gives an
			    // origin of (-30,-20).
			    final Point imageOrigin = new Point(-(startDragOrigin.x - imageBounds.x), -(startDragOrigin.y - imageBounds.y));

			    BufferedImage bufferedImage = null;
				
			    ImageIcon image;
				// getScaledImage always builds its icons from a BufferedImage, which is what this
				// cast relies on.
				if ((image = tracker.getImage()) != null) bufferedImage = (BufferedImage)image.getImage();
				// A row whose thumbnail has not been loaded yet offers no drag.
				if (bufferedImage == null) return;
				
			    event.startDrag(Cursor.getDefaultCursor(), bufferedImage, imageOrigin, new TrackerTransferable(tracker), null);
	    	} 
	    }
	}
	
	/**The drop component of drag and drop*/
	final class DropHandler implements DropTargetListener {

		private BackgroundsDialog dialog;
		
		private final Color selectionColor;
		private final Stroke stroke;
		
		
		/**
		 * The outline color follows the look and feel's list selection color.
		 */
		public DropHandler() {
			dialog = BackgroundsDialog.this;
			selectionColor = (Color) UIManager.getColor("List.selectionBackground");
			
			//rubber band draw stroke
			stroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		}
		
		
		public final void dragEnter(final DropTargetDragEvent e) {
		}

		/**
		 * Runs on every move during a drag. It accepts only over "Favorites" or a user category,
		 * found by name, and draws a thick outline around that tree row directly on the dialog's
		 * graphics.
		 */
		public final void dragOver(final DropTargetDragEvent e) {
			//find the tree row under the mouse
			Point point = e.getLocation();
			TreePath path = dialog.tree.getClosestPathForLocation(point.x, point.y);
			Rectangle itemRect = dialog.tree.getPathBounds(path);
			// The row's bounds are converted from tree to dialog coordinates because the outline
			// is drawn on the dialog's graphics.
			Rectangle itemRectTable = SwingUtilities.convertRectangle(dialog.tree, itemRect, dialog);
			boolean accepted = false;
			
			//accept drops only on Favorites or user categories
			Object o = path.getLastPathComponent();
			Iterator<CategoryNode> iter = dialog.categories.iterator();
			while (iter.hasNext()) {
				CategoryNode category = iter.next();
				if (o.toString().contentEquals(category.name)) accepted = true;
			}
			
			Graphics2D g = (Graphics2D)dialog.getGraphics();
			
			if (!o.toString().equals("Favorites") && accepted == false) {
				// Repainting the tree removes an outline left by a previously accepted row.
				dialog.tree.repaint();
				e.rejectDrag();
				return;
			}
			// Painting the panel at once erases the previous outline before the new one is drawn,
			// so only one row is highlighted.
			dialog.panel.paintImmediately(dialog.panel.getBounds());
					
		    Stroke activeStroke = g.getStroke();
		    g.setStroke(stroke);
		    g.setColor(selectionColor);
		   
			g.drawRect(itemRectTable.x, itemRectTable.y, itemRectTable.width, itemRectTable.height);
		    g.setStroke(activeStroke);
			
			e.acceptDrag(e.getDropAction());
		}
		
		
		/**
		 * Accepts file lists only. Each dropped file's path is added to the category under the
		 * pointer, except on "Favorites", where nothing is recorded.
		 */
		public final void drop(DropTargetDropEvent e) {
			
			try {
				Transferable transferable = e.getTransferable();
				if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

					e.acceptDrop(DnDConstants.ACTION_COPY);
					e.dropComplete(true);

					Point point = e.getLocation();
					TreePath path = dialog.tree.getClosestPathForLocation(point.x, point.y);
					// The category is identified by the node's display name, which
					// addToUserCategory looks up again ignoring case.
					String category = path.getLastPathComponent().toString();
					
					
					//add the file paths
					Iterator<File> fileIter = files.iterator();
					while (fileIter.hasNext()) {
						final File file = fileIter.next();
						
						if (!category.equals("Favorites")) {
							dialog.addToUserCategory(category, file.getPath());
						}
					}
						
				}
				else {
					// No Files
					e.rejectDrop();
				}
			}
			catch (IOException io) {
				ErrorHandler.logError(io);
			}
			catch (UnsupportedFlavorException ufe) {
				ErrorHandler.logError(ufe);
			}
			
			// Repainting the panel clears the outline drawn during the drag.
			this.dialog.panel.repaint();
			
		}

		public final void dragExit(DropTargetEvent e) {
		}

		public final void dropActionChanged(DropTargetDragEvent e) {
		}

	}
	
	/**Transfers the file of a tracker as a file list*/
	final class TrackerTransferable implements Transferable {
		private final FileImageTracker tracker;
		
		TrackerTransferable(final FileImageTracker t) {
			tracker = t;
		}
		
		/**
		 * Offers the tracker's file as a one-element file list, the same form DropHandler reads.
		 */
		public final Object getTransferData(final DataFlavor flavor)
		throws UnsupportedFlavorException {
			
			if (isDataFlavorSupported(flavor) == false) throw new UnsupportedFlavorException(flavor);

			final ArrayList<File> files = new ArrayList<File>();
			
			files.add(new File(tracker.getPath()));
			
			return files;
		}
	
		public final DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {DataFlavor.javaFileListFlavor};
		}
	
		public final boolean isDataFlavorSupported(final DataFlavor flavor) {
			// Only the Java file-list flavor is supported, so drop targets receive a list of File
			// objects.
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}
	}
	    
    
    final class ThumbnailThread extends Thread {
    	
    	private BackgroundsDialog dialog;
    	
        private ThumbnailThread() {
        	super();
        	dialog = BackgroundsDialog.this;
        }

        /**
         * Walks the table on its own thread and loads each tracker's thumbnail. A tracker with no
         * image is marked bad and deselected, and each processed row is announced so the renderer
         * repaints it.
         */
        public final void run() {
            logger.debug("UpdateThumbnailThread is running...");
            
            try {
            	int j;
            	// The counts are taken once, so a table that shrinks during the pass is caught by
            	// the exception handling below.
            	int columnCount = dialog.table.getColumnCount();
            	int rowCount = dialog.table.getRowCount();
            	// Each pass clears the shared stop flag when it begins. Setting the flag to true, or
            	// starting a newer pass, ends a running pass at its next row or cell.
            	dialog.stopThumbnails = false;
	            	for (j = 0; j < rowCount; j++) {
	            		if (dialog.stopThumbnails || dialog.thumbnailThread != this) break;
		            	for (int i = 0; i < columnCount; i++) {
		            		if (dialog.stopThumbnails || dialog.thumbnailThread != this) break;
		            		
		            		Object o = null;
		            		try {
		            			o = dialog.table.getValueAt(j, i);
		            		} catch (Throwable e) {
		            			// A read failure after the table has shrunk stops the pass.
		            			if (dialog.table.getRowCount() < rowCount) dialog.stopThumbnails = true;
		            			ErrorHandler.logError(e);
		            		}
		            		// Empty cells and values that are not trackers are skipped.
		            		if (o == null || ((o instanceof FileImageTracker) == false)) continue;
		            		
		            		//generate a thumbnail
		            		FileImageTracker tracker = (FileImageTracker)o;
		        			if (logger.isDebugEnabled()) logger.debug("Loading image: " + tracker.getPath());
		            		
		            		try {
		            			// Loading can mean reading the image and writing a cache file,
		            			// which is why it runs on this thread instead of the event thread.
		            			tracker.setImage(dialog.getScaledImage(tracker.getPath()));
		            			if (tracker.getImage() == null) {
		            				// Bad trackers are refused by DragHandler.
		            				tracker.setAsBad(true);
		            				tracker.setSelected(false);
		            			}
		            			((AbstractTableModel)dialog.table.getModel()).fireTableRowsUpdated(j, j);
		                	} catch (OutOfMemoryError e) {
		                		tracker.setAsBad(true);
		                		tracker.setSelected(false);
		                		((AbstractTableModel)dialog.table.getModel()).fireTableRowsUpdated(j, j);
		                		ErrorHandler.handleError(e, Res.get("dialog.Background.TooBigErr"));
		                	}
		             		
		            	}
	            	}
            } catch (IndexOutOfBoundsException e) {}
            
            logger.debug("UpdateThumbnailThread has ended.");
        }
    }
    
    /**Tree cell renderer that draws user-created categories in gray*/
	final class TreeCellRenderer extends DefaultTreeCellRenderer {
		
		private BackgroundsDialog owner;
		    

		TreeCellRenderer() {
			owner = BackgroundsDialog.this;
	    }
		

        @Override
        public final Component getTreeCellRendererComponent(final JTree iterated_tree, final Object value,
                        final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

        	// The default renderer sets the text, colors and selection state first; user
        	// categories then get a fixed foreground color, matched by name.
        	super.getTreeCellRendererComponent(iterated_tree, value, sel, expanded, leaf, row, hasFocus);

        	final DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

        	//user-created categories are drawn in gray
    	    Iterator<CategoryNode> iter = owner.categories.iterator();
			while (iter.hasNext()) {
				CategoryNode category = iter.next();
				if (node.toString().contentEquals(category.name)) setForeground(new Color(6908265));
			}
			
			return this;
		}
	}
    
    
    /**Accepts directories and image files*/
	final class ImageFileFilter implements FilenameFilter {

	    /**
	     * populateCategories uses this to count a folder as a category when it holds a sub folder
	     * or a jpg or png file directly; unlike collectImages, dot-prefixed names are accepted
	     * here.
	     */
	    public final boolean accept(final File dir, final String name) {
	    	File file = new File(dir, name);
	
	    	if (file.isDirectory()) return true;
	    	
	    	// accept file only if its extension was in the filter
			String ext;
			String path = file.getName();
			if ((ext = FileUtils.getExtensionOnly(
					(path).toLowerCase())).length() > 0) {
				
				if (BackgroundsDialog.AutoImageTypes.contains(ext)) {
					return true;
				}
			}
			return false;
	    }
	}
	
	/**A tree node for a category; the user object is the list of folders or files it contains*/
	final class CategoryNode extends DefaultMutableTreeNode {
		
		private String name;
		
		/**
		 * The user object is the list of files or folders the category shows. With the
		 * substitution feature on, a folder named after the Dir_QuickMix resource is displayed
		 * with the QuickMix resource text instead.
		 */
		public CategoryNode(final String name, final Object files) {
			super(files);
			this.name = name;
			if (FeatureMap.getInstance().get("ShowPurchasedNameSubstitution")
					&& name.contentEquals(Res.get("Dir_QuickMix"))) {
				this.name = Res.get("QuickMix");
			}
		}
		
		@Override
		public final String toString() {
			// The display name is used for rendering and for every name comparison in the dialog.
			return name;
		}
		
		/**Returns the first child whose name matches, ignoring case, or null*/
		public final CategoryNode findChild(final String childName) {
			// Every child is cast to CategoryNode, which holds as long as nodes are only ever
			// created from this class.
			CategoryNode found = null;
			if (getChildCount() > 0) {
				Iterator<?> iter = children.iterator();
				while (iter.hasNext()) {
					CategoryNode child = (CategoryNode) iter.next();
					if (child.toString().compareToIgnoreCase(childName) == 0) {
						found = child;
						break;
					}
				}
			}
			return found;
		}
		
		/**Returns true if a child has the name of the given folder, ignoring case*/
		public final boolean hasChild(final File dir) {
			// Compares the children's display names with the folder's real name, ignoring case.
			boolean found = false;
			if (getChildCount() > 0) {
				Iterator<?> iter = children.iterator();
				while (iter.hasNext()) {
					if (((CategoryNode) iter.next()).toString().compareToIgnoreCase(dir.getName()) == 0) {
						found = true;
						break;
					}
				}
			}
			return found;
		}
	}

}
