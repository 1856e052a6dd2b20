package com.gallarel.dlog;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.SearchAnimation;
import com.gallarel.model.LineObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.undo.Undo_PropertyEdit;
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
import java.awt.RenderingHints;
import java.awt.Shape;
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
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Shape Chooser.
 *
 */
@SuppressWarnings("serial")
public class ShapesDialog extends JDialog implements ActionListener, FileFilter, ListSelectionListener, TreeSelectionListener {
    JTree categoryTree; // Provides folder tree control for viewing the shape directories
    private JPanel categoryPanel; // Categories panel
    private JTable shapeTable; // Table for displaying shape previews
    private JSpinner quantitySpinner; // How many instances of the shape to place
    private JButton closeButton, okButton, applyButton, browseButton, favoriteButton, editButton;
    private JScrollPane previewScroll;
    private SearchField searchField;
    private SearchAnimation searchAnimation;
    private JCheckBox onlySelectedCategoryCheck;
    private String searchText = null;
    private JButton createCategoryButton;
    private JButton deleteCategoryButton;

    ThumbnailLoader thumbnailThread; // Background thread loading the thumbnails
    File shapesDir;
    ArrayList<String> selectedFilePaths;
    private SvgFileFilter svgFileFilter;
    InfiniteProgressPanel progressPanel;
    private CategoryNode originalsNode;
    private ArrayList<CategoryNode> userFolderNodes;
    private SwingWorker searchWorker;

    ShapeObject shapeObject = null; // If task is only to update a shape that is part of a scene object
    private boolean embeddedMode = false;
    public boolean shapeAdded = false;

    boolean thumbnailStopped = false;
    public static final String AutoImageTypes = "svg";
    static Logger log = Logger.getLogger(ShapesDialog.class);

    @InjectedResource(key = "EmbellishmentsDialog.showOKButton")
    private boolean showOKButton;

    public ShapesDialog(ShapeObject shapeObject) {
        this();
        this.shapeObject = shapeObject;
        // Replacing a shape uses only one selection, so multiple selection is turned off and
        // editing hidden.
        shapeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        editButton.setVisible(false);

    }

    public ShapesDialog(JDialog owner) {
        super(owner, Res.get("AppName"), true);
        initialize();
        // Embedded mode is set after initialize. The loading started there does not read it, so
        // the order is harmless.
        embeddedMode = true;
        shapeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        editButton.setVisible(false);

    }

    public ShapesDialog() {
        // A new hidden Frame serves as owner when none is given.
        this(new Frame(), Res.get("AppName"), true);
    }

    public ShapesDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        initialize();
    }

    private void initialize() {
        shapesDir = new File(Utility.getComponentsDir() + File.separator + Res.get("ShapesDir"));
        svgFileFilter = new SvgFileFilter();
        selectedFilePaths = new ArrayList<>(2);

        try {
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            initComponents();
            // The default button is okButton, which the new layout never adds to the dialog.
            getRootPane().setDefaultButton(okButton);
        } catch (Exception ex) {
            ErrorHandler.handleError(ex);
        }
        // Load the folder tree in separate thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                progressPanel.start();

                // Load the folder tree in separate thread
                Thread t = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        List<File> rootDirs = new ArrayList<>();
                        rootDirs.add(shapesDir);
                        CategoryNode root = new CategoryNode(shapesDir.getName(), rootDirs);
                        loadFolderTree(root, shapesDir);
                        // Root children appear in this order: folders from disk, then Originals,
                        // then the user categories.
                        addOriginalsFolder(root);
                        // User folders must be loaded before the model is set. The cell renderer
                        // walks userFolderNodes while painting, and the list is null until this
                        // call creates it.
                        loadUserFolders(root);
                        // The tree stays empty until this model is set. setVisible checks for a
                        // null root to tell whether loading has finished.
                        categoryTree.setModel(new DefaultTreeModel(root));

                        // Select the preferred folder
                        String dir = Prefs.getInstance().shapesDir;
                        // With no stored folder the tree opens with nothing selected and the table
                        // stays empty.
                        if (dir != null) {
                            File dirFile = new File(Prefs.getInstance().shapesDir);
                            selectTreePathFor(dirFile);
                        }
                        try {
                            // The pause keeps the wait panel up for half a second after the tree
                            // is built and the preferred folder is selected.
                            Thread.sleep(500L);
                        } catch (InterruptedException ex) {
                        }
                        progressPanel.stop();
                    }
                });
                t.start();

            }
        });
    }

    // Layout the dialog
    protected void initComponents() {
		
		ResourceInjector.get().inject(this);  
		
		progressPanel = new InfiniteProgressPanel(Res.get("dialog.Shapes.WaitMsg"), 14);
        setGlassPane(progressPanel);

        final Color previewBackground = new Color(230, 230, 230);

        JPanel background = new JPanel(null);
        getContentPane().add(background, BorderLayout.CENTER);
        background.setLayout(new BoxLayout(background, BoxLayout.Y_AXIS));


        // Setup the search box
        JLabel searchLabel = new JLabel("Search:");
        searchLabel.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Search-up.png")));
        searchField = new SearchField();
        searchField.setPreferredSize(new Dimension(200, 30));
        searchField.addActionListener(this);
        Box searchBox = Box.createHorizontalBox();

        searchBox.add(searchField);
        searchAnimation = new SearchAnimation();
        searchBox.add(Box.createHorizontalStrut(4));
        searchBox.add(searchAnimation);
        searchBox.add(Box.createHorizontalStrut(2));

        onlySelectedCategoryCheck = new JCheckBox("Search Selected Category Only:");
        onlySelectedCategoryCheck.setHorizontalTextPosition(SwingConstants.LEADING);
        onlySelectedCategoryCheck.setFocusable(false);
        onlySelectedCategoryCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                valueChanged((TreeSelectionEvent) null);
            }
        });

        // pack the search label, search box and check into one row
        Box searchRow = Box.createHorizontalBox();
        searchRow.add(Box.createHorizontalStrut(4));
        searchRow.add(searchLabel);
        searchRow.add(searchBox);
        searchRow.add(onlySelectedCategoryCheck);
        searchRow.setBorder(BorderFactory.createMatteBorder(0, 0, 4, 0, Color.WHITE));
        background.add(Box.createVerticalStrut(2));
        background.add(searchRow);


        // Add the category list
        Box categoryBox = Box.createHorizontalBox();
        categoryTree = new JTree(new DefaultTreeModel(null));
        categoryTree.setShowsRootHandles(true);
        categoryTree.setRootVisible(false);
        categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        categoryTree.addTreeSelectionListener(this);
        categoryTree.setCellRenderer(new CategoryCellRenderer());
        
        ((DefaultTreeCellRenderer) categoryTree.getCellRenderer()).setClosedIcon(null);
        ((DefaultTreeCellRenderer) categoryTree.getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer) categoryTree.getCellRenderer()).setLeafIcon(null);

        // Setup a drop listener
        new DropTarget(categoryTree, new ShapeDropListener());

        
        JScrollPane categoryScroll = new JScrollPane(categoryTree);
        categoryScroll.setPreferredSize(new Dimension(250, 400));
 

        // The categories panel holds the tree
        categoryPanel = new JPanel(new BorderLayout());
        categoryPanel.add(categoryScroll, BorderLayout.CENTER);
        categoryPanel.setBorder(BorderFactory.createTitledBorder(
  				   BorderFactory.createEmptyBorder(),Res.get("dialog.Shapes.CatLabel"),
  				   TitledBorder.LEFT,
  				   TitledBorder.TOP));
        categoryTree.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                if (categoryTree.getRowForLocation(me.getX(), me.getY()) == -1) {
                    categoryTree.getSelectionModel().clearSelection();
                }
            }
        });

        categoryBox.add(categoryPanel);


        //=============================================================
        // Shape preview thumbnail pane is added to the dialog.
        shapeTable = new JTable(new ShapeTableModel());
        shapeTable.setShowGrid(false);
        shapeTable.setIntercellSpacing(new Dimension(2, 2));
        shapeTable.setTableHeader(null);

        shapeTable.setRowHeight(70);
        ((DefaultTableModel) shapeTable.getModel()).setColumnCount(1);
        ((DefaultTableModel) shapeTable.getModel()).setRowCount(0);
        shapeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        shapeTable.setDefaultRenderer(ImageIcon.class, new PreviewCellRenderer());
        shapeTable.getSelectionModel().addListSelectionListener(this);
        shapeTable.setBackground(previewBackground);
        // Add drag listener support
        DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(shapeTable, DnDConstants.ACTION_COPY, new ShapeDragListener());

        shapeTable.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2) {
                    addSelectedShapes();
                }
            }
        });

        previewScroll = new JScrollPane(shapeTable);
        previewScroll.getViewport().setBackground(previewBackground);
        previewScroll.setPreferredSize(new Dimension(250, 0));
        JPanel table = new JPanel(new BorderLayout());
        table.add(previewScroll, BorderLayout.CENTER);
        table.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                Res.get("Preview"),
                TitledBorder.LEFT,
                TitledBorder.TOP));
        categoryBox.add(table);


        background.add(Box.createVerticalStrut(2));
        background.add(categoryBox);

        
        // Bottom of Dialog 
        createCategoryButton = new JButton("Create Category");
        Font commonFont = new Font(createCategoryButton.getFont().getFamily(), Font.PLAIN, 16);
        createCategoryButton.setFont(commonFont);
        createCategoryButton.setBorderPainted(false);
        createCategoryButton.setContentAreaFilled(false);
        createCategoryButton.setMargin(new Insets(0, 0, 0, 0));
        createCategoryButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-up.png")));
        createCategoryButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-down.png")));
        createCategoryButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-over.png")));
        createCategoryButton.setFocusable(false);
        createCategoryButton.setActionCommand("AddCategory");
        createCategoryButton.setToolTipText(Res.get("dialog.Shapes.AddFolderTT")); // Add a folder
        createCategoryButton.addActionListener(this);
 
        deleteCategoryButton = new JButton("Delete Category");
        deleteCategoryButton.setFont(commonFont);
        deleteCategoryButton.setBorderPainted(false);
        deleteCategoryButton.setContentAreaFilled(false);
        deleteCategoryButton.setMargin(new Insets(0, 0, 0, 0));
        deleteCategoryButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-up.png")));
        deleteCategoryButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-down.png")));
        deleteCategoryButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Remove-over.png")));
        deleteCategoryButton.setFocusable(false);
        deleteCategoryButton.setActionCommand("RemoveCategory");
        deleteCategoryButton.setToolTipText(Res.get("dialog.Shapes.RemoveFolderTT")); // Remove this folder
        deleteCategoryButton.addActionListener(this);
        deleteCategoryButton.setEnabled(false);

        favoriteButton = new JButton(Res.get("dialog.chooser.removeFavorite"));
        favoriteButton.setFont(commonFont);
        favoriteButton.setBorderPainted(false);
        favoriteButton.setContentAreaFilled(false);
        favoriteButton.setMargin(new Insets(0, 0, 0, 0));
        favoriteButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-up.png")));
        favoriteButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-down.png")));
        favoriteButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-over.png")));
        favoriteButton.setEnabled(false);
        favoriteButton.addActionListener(this);
        favoriteButton.setFocusable(false);

        // place the create and delete buttons in a horizontal box
        Box folderOptionsRow = Box.createHorizontalBox();
        folderOptionsRow.add(createCategoryButton);
        folderOptionsRow.add(Box.createHorizontalStrut(2));
        folderOptionsRow.add(deleteCategoryButton);
        folderOptionsRow.add(Box.createHorizontalStrut(5));
        // Reserve the width of the favorites button, which is not shown
        folderOptionsRow.add(Box.createHorizontalStrut(favoriteButton.getPreferredSize().width));
        folderOptionsRow.add(Box.createHorizontalGlue());
        folderOptionsRow.setBorder(BorderFactory.createMatteBorder(4, 0, 4, 0, Color.WHITE));
        background.add(folderOptionsRow);

        // The bottom row holds the edit, close and add buttons
        Box buttonRow = Box.createHorizontalBox();

        closeButton = new JButton(Res.get("Close"));
        closeButton.setFont(commonFont);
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

        applyButton = new JButton(Res.get("Add")); // Add
        applyButton.setEnabled(false);
        applyButton.setFont(commonFont);
        applyButton.setForeground(Color.WHITE);
        applyButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-up.png")));
        applyButton.setBorderPainted(false);
        applyButton.setContentAreaFilled(false);
        applyButton.setFocusable(false);
        applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        applyButton.setMargin(new Insets(0, 0, 0, 0));
        applyButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-down.png")));
        applyButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Orange-over.png")));
        // The Add button's command is set to the "Apply" resource text, so actionPerformed treats
        // it as Apply even though its label reads Add.
        applyButton.setActionCommand(Res.get("Apply"));
        applyButton.addActionListener(this);

        editButton = new JButton("Edit...");
        editButton.setEnabled(false);
        editButton.setFont(commonFont);
        editButton.setForeground(Color.WHITE);
        editButton.setIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-up.png")));
        editButton.setBorderPainted(false);
        editButton.setContentAreaFilled(false);
        editButton.setFocusable(false);
        editButton.setHorizontalTextPosition(SwingConstants.CENTER);
        editButton.setMargin(new Insets(0, 0, 0, 0));
        editButton.setPressedIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-down.png")));
        editButton.setRolloverIcon(new ImageIcon(getClass().getResource("/images/dlg/Blue-over.png")));
        editButton.addActionListener(this);

        if (FeatureMap.getInstance().get("AllowShapeEditor"))
        {
            buttonRow.add(editButton); // put this further to left
        }
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.add(closeButton);
        buttonRow.add(Box.createHorizontalStrut(5));
        buttonRow.add(applyButton);

        background.add(buttonRow);


        // The OK button and the quantity spinner are created but not shown
        okButton = new JButton(Res.get("OK"));

        // Created so getQuantity and the OK branch have components, though neither is laid out
        // here.
        quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));

        // Cancel
        AbstractAction escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Escape goes through the Close button, so it also stops the thumbnail loader
                // before hiding.
                closeButton.doClick();
            }
        };
        getRootPane().getActionMap().put("close", escapeAction);
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");

        pack();

        setLocationRelativeTo(getOwner());

    }

    // OLD layout
    // Layout the dialog
    protected void initComponents_old() {
        ResourceInjector.get().inject(this);
        // Add the infinite progress panel
        progressPanel = new InfiniteProgressPanel(Res.get("dialog.Shapes.WaitMsg"), 14);
        setGlassPane(progressPanel);

        final Color previewBackground = new Color(230, 230, 230);

        //=============================================================
        // Create header panel with a minimum width
        DialogHeaderPanel headerPanel = new DialogHeaderPanel(
                Res.get("ChooseShapes"),
                Res.get("dialog.Shapes.Header"),
                new ImageIcon(getClass().getResource("/images/dlg/shapes.png")));
        // The header gets a width of 550 when it would be 500 or narrower.
        if (headerPanel.getPreferredSize().width <= 500) {
            Dimension pref = headerPanel.getPreferredSize();
            headerPanel.setPreferredSize(new Dimension(550, pref.height));
        }
        getContentPane().add(headerPanel, BorderLayout.NORTH);

        JPanel background = new JPanel(new GridBagLayout());

        //=============================================================
        // Create the shape categories tree pane
        categoryTree = new JTree(new DefaultTreeModel(null));
        categoryTree.setShowsRootHandles(true);
        categoryTree.setRootVisible(false);
        categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        categoryTree.addTreeSelectionListener(this);
        categoryTree.setCellRenderer(new CategoryCellRenderer());
        

        ((DefaultTreeCellRenderer) categoryTree.getCellRenderer()).setClosedIcon(null);
        ((DefaultTreeCellRenderer) categoryTree.getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer) categoryTree.getCellRenderer()).setLeafIcon(null);

        // Setup a drop listener
        new DropTarget(categoryTree, new ShapeDropListener());

        // Create the buttons
        AppFrame mainWin = (AppFrame) Builder.mainDialog;
        Insets margin = mainWin.getLookAndFeel().getButtonInsets();
        createCategoryButton = new JButton("+");
        createCategoryButton.setFocusable(false);
        createCategoryButton.setMargin(margin);
        createCategoryButton.setPreferredSize(new Dimension(22, 22));
        createCategoryButton.setActionCommand("AddCategory");
        createCategoryButton.setToolTipText(Res.get("dialog.Shapes.AddFolderTT")); // Add a folder
        createCategoryButton.addActionListener(this);
        deleteCategoryButton = new JButton("-");
        deleteCategoryButton.setFocusable(false);
        deleteCategoryButton.setMargin(margin);
        deleteCategoryButton.setPreferredSize(new Dimension(22, 22));
        deleteCategoryButton.setActionCommand("RemoveCategory");
        deleteCategoryButton.setToolTipText(Res.get("dialog.Shapes.RemoveFolderTT"));// Remove this folder
        deleteCategoryButton.addActionListener(this);
        deleteCategoryButton.setEnabled(false);
        Box toolBox = Box.createHorizontalBox();
        toolBox.add(createCategoryButton);
        toolBox.add(deleteCategoryButton);
        toolBox.add(Box.createHorizontalGlue());

        // Add the tree and tool pane
        JScrollPane categoryScroll = new JScrollPane(categoryTree);
        categoryScroll.setPreferredSize(new Dimension(180, 400));

        // Pack the category tree and buttons as a panel
        categoryPanel = new JPanel(new BorderLayout());
        categoryPanel.add(categoryScroll, BorderLayout.CENTER);
        categoryPanel.add(toolBox, BorderLayout.SOUTH);
        categoryPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                Res.get("dialog.Shapes.CatLabel"), // Categories
                TitledBorder.LEFT,
                TitledBorder.TOP));

        // When the user clicks on an empty spot in the tree, we want to clear the selection.
        categoryTree.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                if (categoryTree.getRowForLocation(me.getX(), me.getY()) == -1) {
                    categoryTree.getSelectionModel().clearSelection();
                }
            }
        });

        // Add the category tree
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 0.4;
        gbc.weighty = 0.5;
        gbc.insets = new Insets(10, 10, 0, 0);
        background.add(categoryPanel, gbc);

        //=============================================================
        // Shape preview thumbnail pane is added to the dialog.
        shapeTable = new JTable(new ShapeTableModel());
        shapeTable.setShowGrid(false);
        shapeTable.setIntercellSpacing(new Dimension(2, 2));
        shapeTable.setTableHeader(null);

        shapeTable.setRowHeight(70);
        ((DefaultTableModel) shapeTable.getModel()).setColumnCount(1);
        ((DefaultTableModel) shapeTable.getModel()).setRowCount(0);
        shapeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        shapeTable.setDefaultRenderer(ImageIcon.class, new PreviewCellRenderer());
        shapeTable.getSelectionModel().addListSelectionListener(this);
        shapeTable.setBackground(previewBackground);
        // Add drag listener support
        DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(shapeTable, DnDConstants.ACTION_COPY, new ShapeDragListener());

        shapeTable.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent me) {
                if (me.getClickCount() == 2) {
                    shapeAdded = true;
                    addSelectedShapes();
                }
            }
        });

        previewScroll = new JScrollPane(shapeTable);
        previewScroll.getViewport().setBackground(previewBackground);
        previewScroll.setPreferredSize(new Dimension(220, 0));
        JPanel table = new JPanel(new BorderLayout());
        table.add(previewScroll, BorderLayout.CENTER);
        table.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                Res.get("Preview"),
                TitledBorder.LEFT,
                TitledBorder.TOP));

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.6;
        gbc.weighty = 0.5;
        gbc.insets = new Insets(10, 0, 10, 10);
        background.add(table, gbc);

        //=============================================================
        // Create the option checkboxes

        onlySelectedCategoryCheck = new JCheckBox("Search selected category only");
        onlySelectedCategoryCheck.setFocusable(false);
        onlySelectedCategoryCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                valueChanged((TreeSelectionEvent) null);
            }
        });

        // Add the check
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 10, 10, 10);
        background.add(onlySelectedCategoryCheck, gbc);

        //=============================================================
        // Add the dialog buttons
        Box buttons = Box.createHorizontalBox();

        browseButton = new JButton("Browse other..."); // Browse other button...
        browseButton.addActionListener(this);
        browseButton.setFocusable(false);
        favoriteButton = new JButton(Res.get("dialog.chooser.addFavorite"));
        favoriteButton.setEnabled(false);
        favoriteButton.addActionListener(this);
        favoriteButton.setFocusable(false); // Add to favorites
        favoriteButton.setPreferredSize(new Dimension(184, 29));
        favoriteButton.setMinimumSize(new Dimension(184, 29));

        closeButton = new JButton(Res.get("Close"));
        closeButton.addActionListener(this);
        applyButton = new JButton(Res.get("Apply"));
        applyButton.setEnabled(false);
        applyButton.addActionListener(this);
        okButton = new JButton(Res.get("OK"));
        okButton.setEnabled(false);
        okButton.addActionListener(this);
        editButton = new JButton("Edit Shape...");
        editButton.setEnabled(false);
        editButton.addActionListener(this);

        Utility.equalSizes(new JButton[]{closeButton, applyButton, okButton});

        if (FeatureMap.getInstance().get("AllowShapeEditor"))
        {
            buttons.add(editButton); // put this further to left
        }
        buttons.add(Box.createHorizontalGlue());
        buttons.add(closeButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(applyButton);
        if (showOKButton) {
            buttons.add(Box.createHorizontalStrut(5));
            buttons.add(okButton);
        }

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10, 10, 10, 10);
        background.add(buttons, gbc);


        //=============================================================
        // Add the option box for quantity, search
        Box options = Box.createHorizontalBox();

        // set the quantity spinners
        JLabel label;
        label = new JLabel(Res.get("Quantity"));
        options.add(label);
        options.add(Box.createHorizontalStrut(4));
        quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
        quantitySpinner.setMaximumSize(new Dimension(56, 23));
        options.add(quantitySpinner);

        // Add the search box
        searchField = new SearchField();
        searchField.addActionListener(this);
        Box searchBox = Box.createHorizontalBox();


        searchBox.add(searchField);
        searchAnimation = new SearchAnimation();
        searchBox.add(Box.createHorizontalStrut(4));
        searchBox.add(searchAnimation);
        searchBox.add(Box.createHorizontalStrut(2));

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 0, 0, 10);
        background.add(searchBox, gbc);

        options.add(Box.createHorizontalGlue());
        options.add(favoriteButton);

        // The options box is not added to the dialog
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 0, 10);

        getContentPane().add(background, BorderLayout.CENTER);

        AbstractAction escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                closeButton.doClick();
            }
        };
        getRootPane().getActionMap().put("close", escapeAction);
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");

        pack();
        setLocationRelativeTo(getOwner());

        //=============================================================
        // Shortcut + Shift + O lets the user choose another shapes folder
        categoryTree.addKeyListener(new KeyAdapter() {
            @Override
            public final void keyReleased(KeyEvent ke) {
                int keyCode = ke.getKeyCode();
                int modifiers = ke.getModifiers();
                int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                // The shortcut needs the platform menu key and Shift together with O.
                if ((keyCode == KeyEvent.VK_O) && ((modifiers & mask) != 0) && ((modifiers & KeyEvent.SHIFT_MASK) != 0)) {
                    File rootDir = new File(Utility.getComponentsDir() + File.separator + Res.get("ShapesDir"));
                    JFileChooser chooser = new JFileChooser(rootDir.getAbsolutePath());
                    chooser.setMultiSelectionEnabled(false); // only allow 1 folder
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // shapes
                    chooser.setDialogTitle(Res.get("dialog.Shapes.ChooseDir"));
                    chooser.setFileHidingEnabled(true);
                    chooser.setApproveButtonText(Res.get("SelectFolder"));

                    // Refresh the tree
                    if (chooser.showOpenDialog(ShapesDialog.this) == JFileChooser.APPROVE_OPTION) {
                        // Validate the directory that was selected
                        File validateDir = chooser.getSelectedFile();

                        // The directory must be the shapes folder
                        if (!validateDir.getName().equals(Res.get("ShapesDir")) || !validateDir.getParentFile().getName().equals(Utility.getComponentsDir())) {
                            // The chosen folder must carry the shapes folder name, and its
                            // parent's name must equal Utility.getComponentsDir(). Any other
                            // choice leaves the tree unchanged.
                            return; // invalid folder tree
                        }
                        // The tree is rebuilt from the new folder in the same order as in
                        // initialize.
                        shapesDir = validateDir;

                        // Refresh the category tree
                        List<File> rootDirs = new ArrayList<>();
                        rootDirs.add(shapesDir);
                        CategoryNode root = new CategoryNode(shapesDir.getName(), rootDirs);
                        loadFolderTree(root, shapesDir);
                        addOriginalsFolder(root);
                        loadUserFolders(root);
                        categoryTree.setModel(new DefaultTreeModel(root));
                    }
                }
            }
        });
    }

    //=============================================================
    /*
     *  Adds the selected shapes to the project, or replaces the shape of the
     *  shape object given to the constructor
     *  
     */
    private void addSelectedShapes() {
        // If embedded inside another dialog
        if (embeddedMode) {
            // In embedded mode nothing is added. The dialog just stops the loader and hides,
            // leaving the selection in selectedFilePaths for getPath and getSelectedShapeName.
            if (thumbnailThread != null) {
                thumbnailStopped = true;
                thumbnailThread.interrupt();
            }
            setVisible(false);
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                // Show waiting spinner
                progressPanel.setText(Utility.buildString(Res.get("dialog.Shapes.AddingMsg"),
                        FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(getPath()[0]))));
                // The wait text names the first selected shape, so this requires at least one
                // selected path.
                progressPanel.start();

                new SwingWorkerVariant(Builder.mainDialog.getFrame()) {
                    protected void doNonUILogic() {
                        // Each path loses its extension and everything up to the shapes folder
                        // prefix. Built-in names contain no prefix and pass through unchanged.
                        String shapeDir = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
                        ArrayList<String> names = new ArrayList<String>(selectedFilePaths.size());
                        for (final Iterator it = selectedFilePaths.iterator(); it.hasNext();) {
                            final String path = (String) it.next();
                            String name = FileUtils.getFileNameExtensionRemoved(path);
                            int index = name.indexOf(shapeDir);
                            if (index >= 0) {
                                name = name.substring(index + shapeDir.length());
                            }
                            names.add(name);
                        }

                        // Store the last used shapes folder in the preferences (for next open)
                        TreePath tp = categoryTree.getSelectionPath();
                        // The selected tree path is joined from the root down with separators and
                        // stored under the components folder. The next open can then reselect the
                        // same category.
                        if (tp != null) {
                            Object[] nodeObjects = tp.getPath();
                            StringBuilder buffer = new StringBuilder();
                            for (int i = 0, c = nodeObjects.length; i < c; i++) {
                                buffer.append(nodeObjects[i].toString()).append(File.separator);
                            }
                            Prefs.getInstance().shapesDir = new File(Utility.getComponentsDir(), buffer.toString()).getAbsolutePath();
                        }

                        // If a ShapeObject was passed in to the constructor, we're updating and not adding
                        if (shapeObject != null) {
                            // Get the component model
                            ProjectComponent component = shapeObject.getParentComponent();
                            MainDialog md = Builder.mainDialog;

                            // Snapshot its properties
                            String shapeName = shapeObject.getPropertyValue("customShapeName");
                            // Rotation, colours and outline are read before setDefaultShape and
                            // written back after it, so the new shape keeps the look of the old
                            // one.
                            int rotation = shapeObject.getPropertyValueInt("rotation");
                            int fillColor = shapeObject.getPropertyValueInt("fillColor");
                            int outlineColor = shapeObject.getPropertyValueInt("outlineColor");
                            int outlineThickness = shapeObject.getPropertyValueInt("outlineThickness");
                            Rectangle rect = shapeObject.getBoundary();

                            // Undo
                            Undo_PropertyEdit pe = new Undo_PropertyEdit(shapeObject, "Shape Change", "customShapeName", shapeName);
                            // The undo record holds the old shape name and width, taken before the
                            // shape is changed.
                            pe.addElement("width", rect.width);
                            md.getUndoSupport().postEdit(pe);

                            // Apply the new shape
                            String shapePath = names.get(0);
                            // Only the first selected name is used when replacing, which is why
                            // the constructor taking a ShapeObject switches the table to single
                            // selection.
                            shapeObject.setDefaultShape(shapePath);

                            // Reset the values
                            shapeObject.setPropertyValueInt("rotation", rotation);
                            shapeObject.setPropertyValueInt("fillColor", fillColor);
                            shapeObject.setPropertyValueInt("outlineColor", outlineColor);
                            shapeObject.setPropertyValueInt("outlineThickness", outlineThickness);
                            // Recompute the width as a scalar using the old boundary * the new shape size
                            int shapeWidth = shapeObject.getPropertyValueInt("width");
                            int shapeHeight = shapeObject.getPropertyValueInt("height");
                            // The old boundary height is kept and the width follows the new
                            // shape's own aspect ratio. For example, an old height of 100 with a
                            // new shape sized 30 by 60 gives a ratio of 1.667 and a new width of
                            // 50. A stored height of zero would make the ratio infinite.
                            float heightRatio = (float) rect.height / (float) shapeHeight;
                            int newWidth = Math.round((float) shapeWidth * heightRatio);

                            // Reset the rectangle
                            shapeObject.adjustRect(rect.x, rect.y, newWidth, rect.height);
                            shapeObject.setInitFlag(false);
                            component.redraw = true;

                            // Render the component
                            md.setProjectDirty();
                            md.getCanvas().render(component);

                            // Close the dialog after the update
                            if (thumbnailThread != null) {
                                thumbnailStopped = true;
                                thumbnailThread.interrupt();
                            }
                            // Replacing a shape closes the dialog itself. Apply in this mode
                            // therefore never leaves the dialog open.
                            ShapesDialog.this.setVisible(false);
                            return;
                        }

                        // Without a shape to replace, all selected names are added in one call,
                        // and the project event carries only the first name.
                        AddShapeAction action = (AddShapeAction) ActionFactory.getAction(AddShapeAction.class);
                        String[] tmp = new String[names.size()];
                        action.doNewShape(names.toArray(tmp));

                        // Fire the project event and let listeners wrap-up
                        ((AppFrame) Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.SHAPE_ADDED, names.get(0), null);
                    }

                    protected void doUIUpdateLogic() {
                        // Clear the wait spinner
                        if (progressPanel.isVisible()) {
                            // The spinner is stopped only if it is still showing. Replace mode has
                            // already hidden the dialog by this point.
                            progressPanel.stop();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Gets the names of the selected shape
     *
     */
    public String getSelectedShapeName() {
        String shapeDir = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
        String name;
        if (selectedFilePaths.isEmpty()) {
            return null;
        }
        name = selectedFilePaths.get(0);

        // Remove the parent folders and the extension
        name = FileUtils.getFileNameExtensionRemoved(name);
        int index = name.indexOf(shapeDir);
        if (index >= 0) {
            name = name.substring(index + shapeDir.length());
        }

        return name;
    }

    public void setApplyButtonText(String text) {
        applyButton.setText(text);
    }

    /**
     * Build a tree from the specified directory, excluding all folders that do
     * not report at least one file.
     *
     *
     */
    private void loadFolderTree(CategoryNode rootNode, File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Get the children files of this directory
        File[] tmp;

        // Add the writable "Users" folder when the shapes folder has none of its own
        List<File> files = new ArrayList<File>(Arrays.asList(dir.listFiles(this)));
        // The writable Users folder is added as a category only under the shapes folder, and only
        // when that folder has no Users folder of its own.
        if (dir.equals(shapesDir)) {
            boolean skip = false;
            for (File f : files) {
                if (f.getName().contentEquals("Users")) {
                    skip = true;
                }
            }
            File userDir = new File(Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator + "Users");
            if (!skip && userDir.exists()) {
                files.add(userDir);
            }
        }

        for (File file : files) {
            // Detect if this folder has files that we can use
            tmp = file.listFiles(svgFileFilter);
            // A folder is kept only when it can be listed and has at least one entry. A folder
            // named Users is kept even when empty.
            if (tmp == null || (tmp.length <= 0 && !file.getName().contentEquals("Users"))) {
                continue;
            }
            // If the root node does not have this child node, add it
            if (!rootNode.hasChildNamed(file)) {
                // RetiredFiles is left out only when it would become a new node.
                if (file.getName().equals("RetiredFiles")) {
                    continue; // skip this specific folder
                }
                List<File> rootDirs = new ArrayList<File>();
                rootDirs.add(file);
                CategoryNode folderNode = new CategoryNode(file.getName(), rootDirs);
                loadFolderTree(folderNode, file);
                rootNode.add(folderNode); // add this new node to the parent node menu
            } else { // else, reuse the existing menu item
                // A folder whose name matches an existing child, ignoring case, is merged into
                // that node. Its File is appended to the node's list, and its subfolders are
                // loaded into the same node.
                CategoryNode folderNode = rootNode.findChildByName(file.getName());
                ArrayList children = (ArrayList) folderNode.getUserObject();
                children.add(file);
                loadFolderTree(folderNode, file);
            }
        }
    }

    /**
     * Implementation of required FileFilter method.
     *
     * @param pathName File to test
     * @return true if the name represents a directory
     */
    @Override
    public boolean accept(File pathName) {
        // Used by loadFolderTree through listFiles(this), so only subfolders become category
        // candidates.
        if (pathName.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Perform operations on this dialog, when an button is enabled. Upon
     * pressing the 'Apply' button, add the shapes, but don't close the dialog.
     * Upon pressing 'OK' add the shapes, and close the dialog. Upon pressing
     * 'Close' close the dialog.
     *
     * @param ae Action event to handle
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Buttons are told apart by action command, which defaults to the button text. The order
        // of these tests decides which branch wins when two buttons share a text.
        if (ae.getActionCommand().equals(closeButton.getActionCommand())) {
            if (thumbnailThread != null) {
                thumbnailStopped = true;
                thumbnailThread.interrupt();
            }
            setVisible(false);
            return;
        } else if (ae.getActionCommand().equals(Res.get("OK"))) {
            shapeAdded = true;
            addSelectedShapes();
            if (thumbnailThread != null) {
                thumbnailStopped = true;
                thumbnailThread.interrupt();
            }
            setVisible(false);
            return;
        } else if (ae.getActionCommand().equals(Res.get("Apply"))) {
            shapeAdded = true;
            addSelectedShapes();
            return;
        } else if (ae.getSource() == searchField) {
            // First interrupt any previous search
            if (searchWorker != null && searchWorker.isAlive()) {
                // An older search still running is interrupted before a new one starts, so only
                // the latest text drives the table.
                searchWorker.interrupt();
            }

            // Start the search animation
            searchAnimation.start();
            searchWorker = new SwingWorker() {
                @Override
                public final Object construct() {
                    // The search text is lowercased here and matched against lowercased names, so
                    // the search ignores case.
                    searchText = searchField.getText().toLowerCase();
                    return 0;
                }

                @Override
                public final void finished() {
                    // The table and its thumbnail loader are refilled on the event thread, which
                    // paints and reads them.
                    valueChanged((TreeSelectionEvent) null);
                    searchAnimation.stop();
                    // Clearing the field lets the next search skip the interrupt check.
                    searchWorker = null;
                }
            };
            searchWorker.start();
            return;
        } else if (ae.getSource() == favoriteButton) {
            // The favorites button has no action here
            return;
        } else if (ae.getSource() == editButton) {
            // Get the full path to this resource
            int ind = 0;
            // Editing starts from the first selected path, stripped of its extension and of the
            // shapes folder prefix as in addSelectedShapes.
            String fn = FileUtils.getFileNameExtensionRemoved(getPath()[ind]); // removes extension
            String toolElement = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
            int index = fn.indexOf(toolElement);
            if (index >= 0) {
                fn = fn.substring(index + toolElement.length());
            }

            // Create a shape object that isn't part of a component
            String fileName = fn;
            ShapeObject o = null;

            // the line object can't be edited
            if (!fileName.equals("Line")) {
                // The editor gets a standalone 200 by 200 shape that belongs to no component.
                o = new ShapeObject(null);
                o.setDefaultShape(fileName);
                Rectangle r = new Rectangle(0, 0, 200, 200);
                o.setBoundary(r);
            }

            // Launch the editor
            final ShapeObject shapeObj = o;
            if (o != null) {
                // Open the shape editor
                ShapeEditDialog tree = new ShapeEditDialog(shapeObj);
                tree.setLocationRelativeTo(Builder.mainDialog.getCanvas());

                // This dialog is hidden while the modal editor is open, and is not shown again
                // afterwards.
                setVisible(false);
                tree.setVisible(true);
                tree.dispose();
            }
            return;
        } else if (ae.getActionCommand().equals("AddCategory")) {
            addCategory();
            return;
        } else if (ae.getActionCommand().equals("RemoveCategory")) {
            removeCategory();
            return;
        }

        // Any action that matches none of the branches above clears the search and reloads the
        // table for the selected category.
        searchText = null;
        valueChanged((TreeSelectionEvent) null);
    }

    /**
     * Handle a selection from the category tree and display all the shapes in
     * that category on the right pane.
     *
     * @param tse The tree selection event - Ignored
     */
    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        // Get the selected category
        ShapesDialog.CategoryNode node = (ShapesDialog.CategoryNode) categoryTree.getLastSelectedPathComponent();
        // Without "selected category only", or with no selection, a non-empty search runs over the
        // whole tree from the root.
        if (node == null || !onlySelectedCategoryCheck.isSelected()) {
            if (searchText != null && searchText.length() > 0) {
                node = (ShapesDialog.CategoryNode) categoryTree.getModel().getRoot();
            }
        }
        // With no selection and no search text there is nothing to list, so the table is emptied.
        if (node == null) {
            ((DefaultTableModel) shapeTable.getModel()).setRowCount(0);
            return;
        }

        // Set the text of the add/remove favorites button
        if (node.folderName.equals("Favorites")) {
            favoriteButton.setText(Res.get("dialog.chooser.removeFavorite"));
        } else {
            favoriteButton.setText(Res.get("dialog.chooser.addFavorite"));
        }
        // Enable/Disable the delete folder button
        boolean enable = false;
        if (userFolderNodes != null) {
            // The delete button is enabled only when the selected node's name equals a user
            // category name.
            for (ShapesDialog.CategoryNode childNode : userFolderNodes) {
                if (node.toString().contentEquals(childNode.folderName)) {
                    enable = true;
                }
            }
        }
        deleteCategoryButton.setEnabled(enable);

        // Collect the files from the directory, and add them to the table
        int row = 0;
        ((DefaultTableModel) shapeTable.getModel()).setRowCount(0);
        // A loader still filling thumbnails for the previous list is stopped before the rows are
        // replaced.
        if (thumbnailThread != null) { // Stop previous thumb thread
            thumbnailStopped = true;
            thumbnailThread.interrupt();
        }
        Iterator it = ((List) node.getUserObject()).iterator();
        // The root's user object only holds the shapes folder, so its child category nodes are
        // walked instead. This lets each category's own file lists and built-in names be
        // collected.
        if (node.isRoot()) {
            ArrayList arrayList = new ArrayList(node.getChildCount());
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                arrayList.add(e.nextElement());
            }
            it = arrayList.iterator();
        }
        // Collect the tracker objects from the disk
        List<FileImageTracker> list = new ArrayList<FileImageTracker>();
        while (it.hasNext()) {
            // Collect the file or directory (relative to shapes root dir)
            // Tree may also contain built-in shape names
            collectTrackers(it.next(), list);
        }

        // Sort the trackers that are to be displayed in the table
        FileImageTracker[] trackers = list.toArray(new FileImageTracker[list.size()]);
        // Every search result, and every category other than Originals, is fully sorted. Only
        // unsearched Originals keeps its first two entries in place.
        if (searchText != null && searchText.length() > 0 || !node.folderName.contentEquals("Originals")) {
            Arrays.sort(trackers);
        } else {
            // In the Originals category with no search, index 0 and 1 stay out of the sort when
            // standard shapes are enabled. addOriginalsFolder inserts the two basic shapes there
            // only then, so they keep leading the table while the rest is sorted.
            Arrays.sort(trackers, FeatureMap.getInstance().get("EnableStandardShapes") ? 2 : 0, trackers.length); // the first two originals stay at the top
        }

        // Match files against the option criteria and display
        List<FileImageTracker> trackerList = Arrays.asList(trackers);
        for (Iterator<FileImageTracker> trackerIterator = trackerList.iterator(); trackerIterator.hasNext();) {

            // Get the next tracker from the sorted list
            FileImageTracker tracker = trackerIterator.next();
            String name = tracker.getPath();

            // Match against the path below the shapes folder
            int index;
            // Only the part of the path after the shapes folder name and one separator is matched.
            // This lets a search hit subfolder names but not the folders above the shapes folder.
            if ((index = name.indexOf(Res.get("ShapesDir"))) >= 0) {
                name = name.substring(index + (Res.get("ShapesDir")).length() + 1);
            }
            // Filter out any shape that doesn't match the given string
            name = name.toLowerCase();
            // A row is skipped only when there is search text and the lowercased name lacks it.
            if (searchText != null && searchText.length() != 0 && !name.contains(searchText)) {
                continue;
            }

            // Add the table row
            if (row >= shapeTable.getRowCount()) {
                ((DefaultTableModel) shapeTable.getModel()).setRowCount(row + 1);
            }
            // Rows are added one at a time as matches are found, so the row count always equals
            // the number of shown shapes.
            shapeTable.setValueAt(tracker, row++, 0);
        }

        // Reset the viewport in case we were scrolled down a bunch
        previewScroll.getViewport().setViewPosition(new Point(0, 0));

        // Start background thread to update preview images in table
        thumbnailThread = new ThumbnailLoader();
        thumbnailThread.start();
    }

    /**
     * Notifies when preview images are selected. Allows the apply and OK
     * buttons to become enabled (if required).
     *
     *
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Only the final selection is handled, not each step while the mouse is dragged.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Whether the edit button can be enabled
        boolean selected = false;

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // The list is rebuilt from scratch on every change, so it always matches the table
        // selection in row order.
        selectedFilePaths.clear();
        if (lsm.isSelectionEmpty()) {
            okButton.setEnabled(false);
            applyButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            selected = false;
        } else {
            int minIndex = lsm.getMinSelectionIndex();
            int maxIndex = lsm.getMaxSelectionIndex();
            // Gaps inside the min and max range are checked with isSelectedIndex, so
            // multi-interval selections keep only the rows that are really selected.
            for (int i = minIndex; i <= maxIndex; i++) {
                if (lsm.isSelectedIndex(i)) {
                    FileImageTracker tracker = (FileImageTracker) shapeTable.getValueAt(i, 0);
                    selectedFilePaths.add(tracker.getPath());
                }
            }
            okButton.setEnabled(true);
            applyButton.setEnabled(true);
            favoriteButton.setEnabled(true);
            // Editing is offered only for exactly one selected shape, only when
            // ShapeEditDialog.canEditShapes() allows it, and never for "line" in any case.
            if (selectedFilePaths.size() > 1) {
                selected = false;
            } else if (ShapeEditDialog.canEditShapes() && selectedFilePaths.get(0) != null && !selectedFilePaths.get(0).equalsIgnoreCase("line")) {
                // Only a single shape other than "Line" can be edited
                selected = true;
            }
        }

        editButton.setEnabled(selected);
    }

    private void collectTrackers(Object nodeValue, List<FileImageTracker> accumulator) {
        if (nodeValue instanceof ShapesDialog.CategoryNode) {
            Object categoryUserObject = ((ShapesDialog.CategoryNode) nodeValue).getUserObject();
            collectTrackers(categoryUserObject, accumulator);
        } else if (nodeValue instanceof ArrayList) { // User object for nodes are an array of file pointers
            for (int i = 0, c = ((ArrayList) nodeValue).size(); i < c; i++) {
                Object that = ((ArrayList) nodeValue).get(i);
                collectTrackers(that, accumulator);
            }
        } else if (nodeValue instanceof File) {
            File file = (File) nodeValue;
            log.debug("found: " + file);
            // Don't collect the folder name
            if (!file.isFile()) { // Add the files in this folder to the list and don't show the files as directories!
                // A folder contributes every matching file below it, including those in
                // subfolders. The folder itself is never shown as a row.
                collectFolderFiles(file, accumulator, true);
                return;
            }

            // Make sure the extension of the file matches
            String ext = FileUtils.getExtensionOnly(file.getName().toLowerCase());
            // A file counts as a shape only when its extension occurs in AutoImageTypes and its
            // name does not start with a dot.
            if (ext.length() > 0 && AutoImageTypes.indexOf(ext) >= 0 && !file.getName().startsWith(".")) {
                accumulator.add(new FileImageTracker(file.getAbsolutePath()));
            }
        } else if (nodeValue instanceof String) { // Built-in shape names
            // Strings in a node's list are built-in shape names. They are tracked by name and
            // drawn by createShapeIcon from a ShapeObject.
            accumulator.add(new FileImageTracker((String) nodeValue));
        }
    }

    private void collectFolderFiles(File folder, List<FileImageTracker> trackerList, boolean recurseSubFolders) {
        // Files lying directly in the shapes folder or in RetiredFiles are not listed here, though
        // their subfolders are still walked. The files directly in the shapes folder appear under
        // Originals instead.
        boolean skip = folder.getName().equals(Res.get("ShapesDir")) || folder.getName().equals("RetiredFiles");
        File[] files = folder.listFiles();

        // Get any files that are in the Users directory and add them to this list
        if (folder.getName().contentEquals("Users")) {
            // Get the write-able directory for the 'Users' folder
            String userDirName = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator + "Users";
            File userDir = new File(userDirName);
            // A Users folder also shows the files of the writable Users folder, unless the two are
            // the same folder.
            if (userDir.exists() && !userDir.equals(folder)) {
                File[] userFiles = userDir.listFiles();
                if (userFiles.length > 0) {
                    files = FileUtils.mergeFileArrays(files, userFiles);
                }
            }
        }

        // Get the list of files that are in this folder
        String ext,
                name;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Make sure the extension of the file matches
                name = files[i].getName();
                ext = FileUtils.getExtensionOnly(name.toLowerCase());
                if (ext.length() > 0 && AutoImageTypes.indexOf(ext) >= 0 && !files[i].getName().startsWith(".")) {
                    if (!skip) {
                        trackerList.add(new FileImageTracker(files[i].getAbsolutePath()));
                    }
                }
                // Recurse through the directory
                if (recurseSubFolders && files[i].isDirectory()) {
                    collectFolderFiles(files[i], trackerList, recurseSubFolders);
                }
            }
        }
    }

    final class CategoryCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Construct a renderer that paints the user categories in gray.
         */
        CategoryCellRenderer() {
            super();
        }

        /**
         * Turn the gray color on if this is the name of a user folder.
         *
         * @param tree Tree to paint
         * @param value Current node value
         * @param sel Current selection value
         * @param expanded Is the tree expanded at node level
         * @param leaf Is the node a leaf
         * @param row Current row
         * @param hasFocus Has the focus
         * @return Component for rendering
         */
        @Override
        public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // The same name test as the delete button greys user categories. A disk folder sharing
            // a user category's name is greyed too.
            for (final CategoryNode childNode : userFolderNodes) {
                if (node.toString().contentEquals(childNode.folderName)) {
                    this.setForeground(new Color(0x696969));
                }
            }
            return this;
        }
    }

    //=============================================================
    // Handle drop events
    final class ShapeDropListener implements DropTargetListener {
        private Color selectionColor;
        private Stroke selectionStroke;

        // Constructor
        public ShapeDropListener() {
            selectionColor = UIManager.getColor("List.selectionBackground");
            selectionStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        }

        /**
         * The drop has been completed, so accept it.
         *
         * @param evt The event describing the drop
         */
        public final void drop(DropTargetDropEvent evt) {
            try {
                // Get the transfer from the drop
                Transferable tr = evt.getTransferable();

                // Recognize this as a drag and drop operation
                if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // The drop is accepted as a copy before its data is read and the category
                    // checked. A drop on Favorites is therefore accepted but adds nothing.
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    // Get the data from the drop action
                    List transferedObject = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                    evt.dropComplete(true);

                    Point dropPoint = evt.getLocation();

                    // The closest row is used, so a drop below the last row goes to the last
                    // category.
                    TreePath targetPath = categoryTree.getClosestPathForLocation(dropPoint.x, dropPoint.y);
                    String path = targetPath.getLastPathComponent().toString(); // this is the new category name...


                    // Each dropped file is stored as the newest entry of the target category.
                    for (File file : (List<File>) transferedObject) {
                        // Files are not added to the 'Favorites' folder
                        if (!path.equals("Favorites")) {
                            addToUserCategory(path, file.getPath());
                        }
                    }
                } else {
                    evt.rejectDrop();
                }
            } catch (IOException io) {
                io.printStackTrace();
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            }
            categoryPanel.repaint();
        }

        /**
         * Drag has entered the valid space.
         *
         * @param evt The event describing the drag enter
         */
        public final void dragEnter(DropTargetDragEvent evt) {
        }

        /**
         * Drag has exited the valid space.
         *
         * @param evt The event describing the drag exit
         */
        public final void dragExit(DropTargetEvent evt) {
        }

        /**
         * Drop can be accepted on the Favorites folder or a user folder.
         *
         * @param evt The event describing the drag
         */
        public final void dragOver(DropTargetDragEvent evt) {
            Point dropPoint = evt.getLocation();

            TreePath targetPath = categoryTree.getClosestPathForLocation(dropPoint.x, dropPoint.y);
            Rectangle r = categoryTree.getPathBounds(targetPath);

            // The frame is drawn on the dialog's graphics, so the row bounds are converted from
            // tree to dialog coordinates.
            r = SwingUtilities.convertRectangle(categoryTree, r, ShapesDialog.this);

            Object obj = targetPath.getLastPathComponent();
            boolean isUserFolder = false;
            for (final CategoryNode childNode : userFolderNodes) {
                if (obj.toString().contentEquals(childNode.folderName)) {
                    isUserFolder = true;
                }
            }

            // The graphics are taken fresh on each drag event. paintImmediately below wipes the
            // previous frame before the new one is drawn.
            Graphics2D g2d = (Graphics2D) getGraphics();
            // Only Favorites and user categories accept a drop. Over any other node the tree is
            // repainted to clear an old frame, and the drag is refused.
            if (!obj.toString().equals("Favorites") && !isUserFolder) {
                categoryTree.repaint();
                evt.rejectDrag();
                return;
            }
            //=============================================================

            categoryPanel.paintImmediately(categoryPanel.getBounds());

            // Draw a frame around the target folder
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(selectionStroke);
            g2d.setColor(selectionColor);
            g2d.drawRect(r.x, r.y, r.width, r.height);

            g2d.setStroke(oldStroke);
            evt.acceptDrag(evt.getDropAction());
        }

        /**
         * Notification of a drop action change.
         *
         * @param evt The event describing the drop action change
         */
        public final void dropActionChanged(DropTargetDragEvent evt) {
        }
    }

    final class TrackerTransferable implements Transferable {
        private FileImageTracker tracker;

        // Constructor
        TrackerTransferable(FileImageTracker it) {
            tracker = it;
        }

        public final Object getTransferData(DataFlavor df) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(df)) {
                throw new UnsupportedFlavorException(df);
            }
            ArrayList<File> aList = new ArrayList<File>();
            // The data is a one-element file list built from the tracker path. A built-in shape
            // gives a File holding only its name.
            aList.add(new File(tracker.getPath()));
            return aList;
        }

        public final DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.javaFileListFlavor};
        }

        public final boolean isDataFlavorSupported(DataFlavor df) {
            if (DataFlavor.javaFileListFlavor.equals(df)) {
                return true;
            }
            return false;
        }
    }

    final class ShapeDragListener implements DragGestureListener {
        private ShapeDragListener() {
        }

        public final void dragGestureRecognized(DragGestureEvent dge) {
            int[] selected = shapeTable.getSelectedRows();

            // Get the file path that was selected
            FileImageTracker it = (FileImageTracker) shapeTable.getValueAt(selected[0], 0); // 0 is first column
            // Only the first selected row is dragged, even when several rows are selected.
            if (it == null) {
                return;
            }
            // Don't allow a bad image to be dragged
            if (it.isBad()) {
                return;
            }

            // Calculate the origin
            Rectangle cellRect = shapeTable.getCellRect(selected[0], 0, false);
            Point origin = dge.getDragOrigin();
            // The offset places the image so the cell's top left corner stays where it was. For
            // example, with the cell at (0, 140) and the press at (20, 150), the offset is (-20,
            // -10).
            origin = new Point(-(origin.x - cellRect.x), -(origin.y - cellRect.y));

            // Get the image of the dragged shape
            ImageIcon imgIcon = it.getImage();
            BufferedImage image = null;
            if (imgIcon != null) {
                image = (BufferedImage) imgIcon.getImage();
            }
            // A row whose thumbnail has not been loaded yet has no image and cannot be dragged.
            if (image == null) {
                return;
            }

            // Start the drag action with the Chooser Transferable object
            dge.startDrag(Cursor.getDefaultCursor(), image, origin, new TrackerTransferable(it), null);
        }
    }

    //=============================================================
    // For tree...
    final class CategoryNode extends DefaultMutableTreeNode {
        private String folderName;

        public CategoryNode(String name, Object userObject) {
            super(userObject);
            folderName = name;
            // The display name replaces the folder name under this feature flag. toString, and
            // every lookup by name, then use the replaced text.
            if (FeatureMap.getInstance().get("ShowPurchasedNameSubstitution") && name.contentEquals("1-Designer Shapes")) {
                folderName = "Purchased";
            }

        }

        public final String toString() {
            return folderName;
        }

        public final CategoryNode findChildByName(String name) {
            CategoryNode found = null;
            if (getChildCount() > 0) {
                for (Iterator it = children.iterator(); it.hasNext();) {
                    CategoryNode node = (CategoryNode) it.next();
                    String s = node.toString();
                    // Child lookups compare display names ignoring case, so "Arrows" and "arrows"
                    // count as the same category.
                    if (s.compareToIgnoreCase(name) == 0) {
                        found = node;
                        break;
                    }
                }
            }
            return found;
        }

        public final boolean hasChildNamed(File file) {
            boolean found = false;
            if (getChildCount() > 0) {
                for (Iterator it = children.iterator(); it.hasNext();) {
                    CategoryNode node = (CategoryNode) it.next();
                    String s = node.toString();
                    if (s.compareToIgnoreCase(file.getName()) == 0) {
                        found = true;
                        break;
                    }
                }
            }
            return found;
        }
    }

    static final class SvgFileFilter implements FilenameFilter {
        /**
         * Select only image files extensions we recognize as images.
         *
         */
        SvgFileFilter() {
        }

        /**
         * Returns a boolean indicating whether or not the specified File or
         * directory should be included in a file list.
         *
         * @param dir File representing the directory in which the file resides
         * @param name Name of file to possibly add to the list
         * @return false if the file should not be accepted, otherwise, true.
         */
        public final boolean accept(File dir, String name) {
            // The extension test is reached only when dir is not a directory.
            if (dir.isDirectory()) {
                return true;
            }
            String ext = FileUtils.getExtensionOnly(dir.getName().toLowerCase());
            if (ext.length() > 0 && AutoImageTypes.indexOf(ext) >= 0) {
                return true;
            }
            return false;
        }
    }

    public String[] getPath() {
        return selectedFilePaths.toArray(new String[selectedFilePaths.size()]);
    }

    /**
     * Return how many times to add this shape to the project.
     *
     * @return Shape quantity
     */
    public int getQuantity() {
        // The spinner allows 1 to 10. It is never added to the new layout, so it stays at 1 unless
        // set in code.
        return ((SpinnerNumberModel) quantitySpinner.getModel()).getNumber().intValue();
    }

    /**
     * Set this object visible or invisible.
     *
     * @param show True for visible, false for invisible
     *
     */
    @Override
    public void setVisible(boolean show) {
        // Before the tree has loaded, the table is refreshed from the current selection instead.
        if (show) {
            // Only go to the tree path for the selected file if the tree has been loaded
            if (categoryTree.getModel().getRoot() != null) {
                // When the tree has loaded, the stored folder is checked with
                // FileUtils.validateImageDir and then selected.
                File dir = new File(Prefs.getInstance().shapesDir);
                dir = FileUtils.validateImageDir(dir);
                selectTreePathFor(dir);
            } else {
                // Cause the preview list to be displayed with the current selection
                valueChanged(new TreeSelectionEvent(categoryTree, categoryTree.getSelectionPath(), true, null, null));
            }


            // Reset the count on open
            if (getQuantity() != 1) {
                // The quantity goes back to 1 each time the dialog is shown.
                quantitySpinner.setValue(new Integer(1));
            }
        }
        super.setVisible(show);
    }

    private void selectTreePathFor(File dir) {
        String filePath = dir.getAbsolutePath();
        String[] tmp = filePath.split("\\\\|/");// works for windows and unix
        ArrayList<String> al = new ArrayList<String>();
        // The path is walked from its end back to the shapes folder, skipping the SVG file name.
        // For example, <ShapesDir>/Arrows/Left.svg collects Arrows, then <ShapesDir>, and is
        // reversed to [<ShapesDir>, Arrows], which matches the tree path from the root.
        for (int i = tmp.length - 1; i >= 0; i--) {
            // Filter out any file parts (skips the file name because of extension)
            if (!tmp[i].toLowerCase().endsWith(".svg")) {
                al.add(tmp[i]);
            }
            if (tmp[i].contentEquals(Res.get("ShapesDir"))) {
                if (al.size() == 1) {
                    // When the path is the shapes folder itself, only its name has been collected.
                    // Originals is inserted before it, so after the reversal the path is
                    // [<ShapesDir>, Originals], because files lying directly in the shapes folder
                    // are listed under Originals.
                    al.add(al.size() - 1, "Originals");
                }
                break; // we don't need the drive or file location here
            }
        }
        Collections.reverse(al);
        log.debug(al);

        // Select the correct registered tree path
        TreePath tp = Utility.findTreePathByName(categoryTree, al.toArray(new String[0]));
        if (tp != null) {
            categoryTree.setSelectionPath(tp);
        }
    }

    protected ImageIcon createShapeIcon(String path) {
        File file = FileUtils.checkAndResolveShortcut(path);
        if (file.exists()) { // exists as a file
            ImageIcon icon = null;
            SVGUniverse universe = new SVGUniverse();
            SVGDiagram diagram = universe.getDiagram(file.toURI());
            if (diagram != null) {
                diagram.setIgnoringClipHeuristic(true);
                SVGRoot root = diagram.getRoot();
                Area area = new Area(root.getShape());
                Rectangle nativeBounds = area.getBounds();
                // Only shapes larger than 60 pixels on either side are shrunk. The longer side
                // sets the scale, so the aspect ratio is kept and smaller shapes are never
                // enlarged.
                if (nativeBounds.width > 60 || nativeBounds.height > 60) {
                    double scale;
                    if (nativeBounds.width > nativeBounds.height) {
                        scale = 60.0 / nativeBounds.width;
                    } else {
                        scale = 60.0 / nativeBounds.height;
                    }
                    area.transform(AffineTransform.getScaleInstance(scale, scale));
                }
                nativeBounds = area.getBounds();
                // After scaling, the area is moved so its bounds sit centred in the 60 by 60
                // image. For example, bounds of 120 by 80 at (10, 5) are scaled by 0.5 to 60 by 40
                // at (5, 2). They are then shifted by (-5, 8) to (0, 10), leaving 10 pixels above
                // and below.
                area.transform(AffineTransform.getTranslateInstance(-nativeBounds.x + (60 - nativeBounds.width) / 2.0F, -nativeBounds.y + (60 - nativeBounds.height) / 2.0F));
                BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = image.createGraphics();
                RenderingHints rh;
                rh = g2d.getRenderingHints();
                g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

                g2d.setColor(Color.LIGHT_GRAY);
                g2d.fill(area);
                g2d.setRenderingHints(rh);

                icon = new ImageIcon(image);
            }
            return icon;
        }


        // Built-in shapes: "Line" needs a line object
        ShapeObject o;
        // A built-in name, rather than a file, ends up here. "Line", in any case, needs a
        // LineObject rather than a ShapeObject.
        if (path.equalsIgnoreCase("line")) {
            o = new LineObject(null);
        } else {
            o = new ShapeObject(null);
        }
        o.setDefaultShape(path);
        int type = o.getPropertyValueInt("type");
        // These two shape types get a fixed property value before the preview is drawn. Every
        // other type is drawn with its defaults.
        if (type == 7) {
            o.setPropertyValueInt("cornerRounding", 10);
        } else if (type == 12)
        {
            o.setPropertyValueInt("frameWidth", 4);
        }

        // Set the bounds to the 60 x 60 preview size
        Rectangle r = new Rectangle(0, 0, 60, 60);
        o.setBoundary(r);

        // Create a shape from the path or the path + aspect ratios
        Shape shape = o.getShape();

        // Fill the shape
        Area area = new Area(shape);
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = img.createGraphics();
        RenderingHints rh;
        rh = g2d.getRenderingHints();
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2d.setColor(Color.LIGHT_GRAY);
        g2d.fill(area);
        g2d.setRenderingHints(rh);

        return new ImageIcon(img);
    }

    //=============================================================
    // Handle the table background loading of images
    final class ThumbnailLoader extends Thread {
        /**
         * Updates the thumbnail images displayed in the table
         *
         */
        ThumbnailLoader() {
            super();
        }

        @Override
        public final void run() {
            log.debug("UpdateThumbnailThread is running...");
            try {
                // Rows and columns are counted once at the start. A table that shrinks meanwhile
                // is handled by the catches below.
                int cols = shapeTable.getColumnCount();
                int rows = shapeTable.getRowCount();
                // The flag is reset when each loader starts. The loop tests it before every cell,
                // so setting it from the UI ends the run at the next cell.
                thumbnailStopped = false;

                // Iterate through the data
                for (int i = 0; i < rows && !thumbnailStopped; i++) {
                    for (int col = 0; col < cols && !thumbnailStopped; col++) {
                        Object obj = null;
                        try {
                            // A failed read that follows a shrink in the row count ends the loop.
                            // Other failures are only logged, and the next cell is tried.
                            obj = shapeTable.getValueAt(i, col);
                        } catch (Throwable t) {
                            // If the number of rows has shrunk since this thread
                            // started running, just end the thread
                            if (shapeTable.getRowCount() < rows) {
                                thumbnailStopped = true;
                            }
                            ErrorHandler.logError(t);
                        }
                        if ((obj != null) && (obj instanceof FileImageTracker)) {
                            FileImageTracker tracker = (FileImageTracker) obj;
                            if (log.isDebugEnabled()) {
                                log.debug("Loading image: " + tracker.getPath());
                            }
                            try {
                                // Add the preview image
                                tracker.setImage(createShapeIcon(tracker.getPath()));
                                // A shape that yields no icon is marked bad and unselected. The
                                // drag listener then refuses to drag it.
                                if (tracker.getImage() == null) {
                                    tracker.setAsBad(true);
                                    tracker.setSelected(false);
                                }
                                ((AbstractTableModel) shapeTable.getModel()).fireTableRowsUpdated(i, i);
                            } catch (OutOfMemoryError t) {
                                tracker.setAsBad(true);
                                tracker.setSelected(false);
                                ((AbstractTableModel) shapeTable.getModel()).fireTableRowsUpdated(i, i);
                                ErrorHandler.handleError(t, Res.get("dialog.Shapes.TooBigErr"));
                            }
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // If count is incorrect due to threading this error will happen
            }
            log.debug("UpdateThumbnailThread has ended.");
        }
    }

    final class PreviewCellRenderer extends DefaultTableCellRenderer {
        /**
         * Construct a customized renderer for the preview table.
         *
         */
        PreviewCellRenderer() {
        }

        /**
         * Override part of the default cell rendering to adjust value before
         * display.
         *
         * @param value Current node value
         */
        public final void setValue(Object value) {
            String fileName;
            if ((value == null) || !(value instanceof FileImageTracker)) {
                setIcon(null);
            } else {
                FileImageTracker tracker = (FileImageTracker) value;
                fileName = tracker.getPath();
                // SVG paths are shown by file name only. Any other value, such as a built-in name,
                // only loses its extension.
                if (fileName.endsWith("svg")) {
                    fileName = FileUtils.getFileNameFromPath(fileName);
                }

                fileName = FileUtils.getFileNameExtensionRemoved(fileName);
                setHorizontalAlignment(JLabel.LEFT);
                this.setText(fileName);

                if (tracker.getImage() == null) {
                    setIcon(null);
                } else {
                    setIcon(tracker.getImage());
                }
            }
        }
    }

    final class ShapeTableModel extends DefaultTableModel {
        /**
         * Construct a customized table model to house the shape previews.
         *
         */
        ShapeTableModel() {
        }

        /**
         * Make all the columns in the editor table uneditable.
         *
         * @param row Row index
         * @param col Column index
         * @return always false
         */
        public final boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Make all the table cells hold ImageIcon objects, so the renderer
         * knows what to do with them.
         *
         * @param col Column index
         * @return ImageIcon class
         */
        public final Class<?> getColumnClass(int col) {
            // Reporting ImageIcon routes every cell to PreviewCellRenderer, even though the cells
            // hold FileImageTracker objects.
            return ImageIcon.class;
        }
    }

    public void addToUserCategory(String path, String toFilePath) {
        log.debug("Adding: " + toFilePath + " to user folder: " + path);
        // Load the preferences array for each category from the preferences system
        String[] names = Settings.getInstance().getPropertyArray("UserShape." + path);
        if (names != null) {
            // Don't add a duplicates
            List<String> list = Arrays.asList(names);
            // A path already in the category is ignored, so dropping the same file twice neither
            // reorders nor duplicates it.
            if (list.contains(toFilePath)) {
                return;
            }
            // Add the image to the list, keeping at most 40 entries
            if (names.length < 40) {
                // The array grows by one only below 40 entries, which caps the stored list at 40.
                String[] tmp = new String[names.length + 1];
                for (int i = names.length - 1; i >= 0; i--) {
                    tmp[i] = names[i];
                }
                names = tmp;
            }
            // Push the previous list down one slot
            for (int i = names.length - 1; i > 0; i--) {
                names[i] = names[i - 1];
            }
        }

        if (names == null) {
            names = new String[]{null};
        }
        // The new path always goes to slot 0. For example, [a, b, c] grows to [a, b, c, null], is
        // shifted to [a, a, b, c] and becomes [new, a, b, c]. At 40 entries the array does not
        // grow, so the last entry is pushed off.
        names[0] = toFilePath;
        Settings.getInstance().setPropertyArray("UserShape." + path, names);

        // Add the path to the user list
        CategoryNode rootNode = (CategoryNode) categoryTree.getModel().getRoot();
        CategoryNode catNode = rootNode.findChildByName(path);
        // This assumes a root child with the category name exists. The drop listener passes the
        // name of a node from the tree, so a match is expected.
        ArrayList<File> children = (ArrayList<File>) catNode.getUserObject();
        children.add(0, new File(toFilePath));

        // Keep at most 40 files
        if (children.size() > 40) {
            // The in-memory list mirrors the stored one: newest first, at most 40 files, with
            // index 40 dropped.
            children.remove(40);
        }

    }

    /**
     * Creates a category the user can add files to. This category will survive
     * between runs of the application.
     */
    private void addCategory() {
        String catName = JOptionPane.showInputDialog(this,
                Res.get("dialog.Shapes.AddFolderMsg"),
                Res.get("dialog.Shapes.AddFolderTitle"),
                JOptionPane.PLAIN_MESSAGE);
        // Don't add empty name
        if (catName == null || catName.trim().length() <= 0) {
            return;
        }

        // Don't add a duplicate name
        CategoryNode rootNode = (CategoryNode) categoryTree.getModel().getRoot();
        CategoryNode catNode = rootNode.findChildByName(catName);
        // A name matching any root category, ignoring case, is refused, not only user categories.
        if (catNode != null) {
            return;
        }

        // Load the array from the settings and add the new category name
        String[] names = Settings.getInstance().getPropertyArray("UserShape.Folders");
        if (names == null) {
            names = new String[1];
        } else {
            // The stored list grows by one, and the new name goes into the last slot.
            String[] tmp = new String[names.length + 1];
            for (int i = names.length - 1; i >= 0; i--) {
                tmp[i] = names[i];
            }
            names = tmp;
        }
        // Add the new category to the end
        names[names.length - 1] = catName;

        // Write the new category to the preferences
        Settings.getInstance().setPropertyArray("UserShape.Folders", names);

        // Add the new node to the base tree
        catNode = new CategoryNode(catName, new ArrayList());
        userFolderNodes.add(catNode);
        ((DefaultTreeModel) categoryTree.getModel()).insertNodeInto(catNode, rootNode, rootNode.getChildCount());
    }

    /**
     * Removes a category the user has added files to. This category will be
     * permanently removed from the user preferences.
     */
    private void removeCategory() {
        TreePath tp = categoryTree.getSelectionPath();
        if (tp != null) {
            // Mark the current tree node for deletion
            CategoryNode destNode = (CategoryNode) tp.getLastPathComponent();

            // Look for the user folder matching the selected node
            for (CategoryNode childNode : userFolderNodes) {
                // Only a selected node whose name equals a user category is removed. The
                // category's file list and its entry in UserShape.Folders are removed with it.
                if (destNode.toString().contentEquals(childNode.folderName)) {
                    // Remove the node from the category tree
                    ((DefaultTreeModel) categoryTree.getModel()).removeNodeFromParent(destNode);

                    // Remove the entry for this directory from the settings
                    Settings.getInstance().removeProperty("UserShape." + childNode.folderName);

                    // Remove the folder from the list of all user folders
                    String[] names = Settings.getInstance().getPropertyArray("UserShape.Folders");
                    String[] tmp = new String[names.length - 1];
                    for (int i = 0, index = 0, c = names.length; i < c; i++) {
                        if (!names[i].equals(childNode.folderName)) {
                            tmp[index++] = names[i];
                        }
                    }
                    // When the last user category is deleted, the folder list setting is removed
                    // rather than stored empty.
                    if (tmp.length > 0) {
                        Settings.getInstance().setPropertyArray("UserShape.Folders", tmp);
                    } else {
                        Settings.getInstance().removeProperty("UserShape.Folders");
                    }
                }
            }
        }
    }

    void loadUserFolders(CategoryNode rootNode) {
        CategoryNode catNode;
        // The list is cleared rather than replaced, so earlier references to it see the reloaded
        // categories.
        if (userFolderNodes == null) {
            userFolderNodes = new ArrayList<CategoryNode>();
        } else {
            userFolderNodes.clear();
        }

        // Get the list of all user folders and load them in
        String[] names = Settings.getInstance().getPropertyArray("UserShape.Folders");
        if (names != null) {
            // Load each folder
            for (String propName : names) {
                // Load the set of files in each user folder
                String[] fileList = Settings.getInstance().getPropertyArray("UserShape." + propName);
                if (fileList != null) {
                    // Keep the files that still exist
                    List<File> files = new ArrayList<File>();
                    for (String filePath : fileList) {
                        File favFile = new File(filePath);
                        // Stored paths whose files no longer exist are left out of the tree, but
                        // stay in the settings.
                        if (favFile.exists()) {
                            files.add(favFile);
                        }
                    }
                    // Create a new category from the named folder using the set of files
                    catNode = new CategoryNode(propName, files);
                    userFolderNodes.add(catNode);
                    rootNode.add(catNode);
                } else  // create an empty menu item for an empty folder
                {
                    // A category with no stored file list still gets a node with an empty list, so
                    // it shows up and can take drops.
                    ArrayList emptyList = new ArrayList();
                    catNode = new CategoryNode(propName, emptyList);
                    userFolderNodes.add(catNode);
                    rootNode.add(catNode);
                }
            }
        }
    }

    /**
     * Create a folder item for the Original files so we can carry out the
     * expand and collapse operations.
     *
     * @param root Base root menu that will hold the new folder
     */
    private void addOriginalsFolder(CategoryNode root) {
        // Create the category node from the original files
        String[] standards = Utility.toArray(Res.get("ShapeTypes"));
        // These two names are left out of the standard list and added again at the top, so each
        // appears exactly once.
        String[] basics = new String[]{"Square/Rectangle", "Circle/Oval"};
        List<Object> part = new ArrayList<Object>();

        // Add the standard types other than the basic ones
        if (FeatureMap.getInstance().get("EnableStandardShapes")) {
            // Search the standard list for the items in our basis list
            String[] tmp = new String[2];
            System.arraycopy(basics, 0, tmp, 0, 2);
            // binarySearch needs a sorted array, so a sorted copy of basics is searched. The
            // basics array itself keeps its display order for the inserts below.
            Arrays.sort(tmp);
            for (int i = 0; i < standards.length; i++) {
                if (Arrays.binarySearch(tmp, standards[i]) < 0) {
                    part.add(standards[i]);
                }
            }
        }

        // Get the shape files and add any of the SVG files
        File[] files = shapesDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!(files[i].isFile() && files[i].getName().endsWith("svg"))) {
                    continue;
                }
                part.add(files[i]);
            }
        }

        // If required, add the basic types at the top
        if (FeatureMap.getInstance().get("EnableStandardShapes")) {
            // The basic types are inserted at positions 0 and 1 after all other entries are
            // collected. This places them ahead of the standard names and the SVG files, in the
            // order given by basics.
            for (int i = 0; i < 2; i++) {
                part.add(i, basics[i]);
            }
        }

        originalsNode = new ShapesDialog.CategoryNode("Originals", part);
        root.add(originalsNode);
    }
}
