/*
 * Shows a dialog for browsing image files sorted into a category tree and adding the chosen ones
 * to the main document. The tree is built from folders on disk, plus a favorites list and
 * user-made categories. The constructor builds the widgets, then a background thread builds the
 * tree model from rootDir and selects the last used folder. Choosing a tree node, running a search
 * or toggling the checkbox refills a one-column table of FileImageTracker cells and starts a
 * ThumbnailThread that loads scaled icons row by row; each refill stops the previous loader
 * through the shared stopLoading flag. Table selection fills selectedPaths, which the add,
 * favorite and drag paths read. Favorites and user categories are stored as string arrays in Prefs
 * and Settings, and the matching tree nodes' file lists are updated in place.
 */
package com.gallarel.dlog;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.SearchAnimation;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddEmbellishmentAction;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ReadImageMetadata;
import com.gallarel.util.Res;
import com.gallarel.util.SearchField;
import com.gallarel.util.Settings;
import com.gallarel.util.SwingWorker;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.UsableFileFilter;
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
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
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
 * A dialog for choosing and adding embellishments.
 */
public class EmbellishmentsDialog extends JDialog implements ActionListener, FileFilter, ListSelectionListener, TreeSelectionListener {
	/**
	 * Each node is a CategoryNode whose user object is a list of File entries, either folders or
	 * single image files, which valueChanged expands into table rows.
	 */
	JTree tree;	
	private JPanel treePanel;
	/**
	 * One column; each cell holds a FileImageTracker that ImageCellRenderer draws as file name
	 * plus thumbnail once the loader has set its image.
	 */
	JTable imageTable;
	/**
	 * Number of copies passed to the add action; bounded 1..10 by its model and reset to 1 each
	 * time the dialog is shown.
	 */
	private JSpinner quantitySpinner;	
	private JButton closeButton, okButton, addButton, browseButton, favoriteButton;
	JScrollPane previewScroll;
	/**
	 * Pressing Enter here sends an event whose source is this field, which actionPerformed checks
	 * before any command comparison.
	 */
	private SearchField searchField;
	/**
	 * When ticked and a node is selected, a search is limited to that node; otherwise a non-empty
	 * search runs from the root.
	 */
	private JCheckBox searchCategoryOnly;
	/**
	 * Lower-cased search text set by the search worker. Null or empty means no filter. Any other
	 * value makes valueChanged filter rows by path and, with the metadata feature on, hands off to
	 * searchMetadata.
	 */
	private String searchText = null;
	private JButton createCategoryButton;
	private JButton deleteCategoryButton;
	/**
	 * The loader started by the latest table fill. The running thread compares itself with this
	 * field on every row, so replacing it ends the older loop at its next row.
	 */
	ThumbnailThread thumbnailThread;
	/**
	 * Top folder scanned by buildRootNode, taken from two resource names joined by the platform
	 * separator; the keyboard handler in initComponents_old can point it at another folder.
	 */
	File rootDir;
	/**
	 * Absolute paths of the selected table rows in row order, rebuilt on every table selection
	 * change; browse replaces them with the single chosen file.
	 */
	private ArrayList<String> selectedPaths;
	/**
	 * Used only for the per-folder check in populateCategory: a folder becomes a node only if this
	 * filter accepts at least one entry in it.
	 */
	private ImageFileFilter imageFilter;
	/**
	 * Glass pane covering the dialog while the tree loads and while embellishments are added;
	 * started on the EDT before background work begins.
	 */
	InfiniteProgressPanel progressPanel;
	/**
	 * Created by addFavoritesNode on each tree build; addAsFavorite and removeFromFavorite change
	 * its file list in place so the tree shows the change without a rebuild.
	 */
	private CategoryNode favoritesNode;
	/**
	 * Nodes loaded from Settings. They are matched by label to enable the delete button, to accept
	 * drops and to pick the renderer colour, so two nodes with the same label are treated alike.
	 */
	private ArrayList<CategoryNode> userCategories;	
	/**
	 * Reader for the current metadata search; each new reader stops the old one first, and the
	 * poll timer always reads this field, so it follows the newest reader.
	 */
	protected ReadImageMetadata metaReader = null;
	/**
	 * Created on the first metadata search to poll every 100 ms, restarted by later searches, and
	 * stopped when the dialog is hidden.
	 */
	Timer searchTimer;
	/**
	 * Set true when a metadata search starts and false just before the timer copies the final
	 * results; that copy loop stops early if another search sets it true again.
	 */
	boolean searchInProgress;
	SearchAnimation searchAnimation; // search animation img
	/**
	 * Count of metadata results already moved into the table while the search runs; it is also the
	 * index of the next result to show.
	 */
	int foundCount = 0;
	/**
	 * The search-text worker; a new search interrupts it if it is still alive, and it clears this
	 * field when it finishes.
	 */
	private SwingWorker searchWorker;
	/**
	 * Stop flag shared with ThumbnailThread; callers set it and interrupt the thread, and each new
	 * thread clears it when it starts.
	 */
	private boolean stopLoading = false;

	/**
	 * Accepted extensions. The code checks them with indexOf against this whole string rather than
	 * by splitting it, so an extension passes when its text appears anywhere in this list.
	 */
	public static final String AutoImageTypes = "jpeg,jpg,gif,png,svg,svgz";
	static Logger logger = Logger.getLogger(EmbellishmentsDialog.class);
	/**
	 * Injected by ResourceInjector at the start of initComponents; only initComponents_old reads
	 * it, to decide whether the OK button is placed.
	 */
	@InjectedResource(key="EmbellishmentsDialog.showOKButton")
	private boolean showOKButton;
	/**
	 * Injected colour and font (next field) are applied to labels and buttons below, so injection
	 * must happen before any of those widgets are built.
	 */
	@InjectedResource(key="EmbellishmentsDialog.textColor")
	private Color textColor;
	@InjectedResource(key="EmbellishmentsDialog.font")
	private Font font;

	/**
	 * Creates the dialog with a new parent frame.
	 */
	public EmbellishmentsDialog(){
		// A fresh Frame serves as owner, the title comes from the AppName resource, and the dialog
		// is modal.
		this(new Frame(), Res.get("AppName"), true);
	}
	
	/**
	 * Creates new form EmbellishmentsDialog
	 */
	public EmbellishmentsDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		// Built by joining the components directory resource and the embellishments directory
		// resource with the platform separator.
		rootDir = new File(Res.get("ComponentsDir")+File.separator+Res.get("EmbellishmentsDir"));
		imageFilter = new ImageFileFilter();
		selectedPaths = new ArrayList<String>(2);
		// Any exception while building the UI is passed to ErrorHandler instead of escaping, so
		// construction finishes even if some widgets were not created.
		try {
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			initComponents();
			getRootPane().setDefaultButton(okButton);
		} catch (final Exception ex) {
			ErrorHandler.handleError(ex);
		}

		// Tree loading is deferred: invokeLater starts the glass pane on the EDT, then a separate
		// thread builds the model, because populateCategory walks the whole folder tree on disk.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run(){
				progressPanel.start(); // guarantees EDT for ProgressMonitor safety
				final Thread t = new Thread(new Runnable(){
					public final void run(){
						tree.setModel(new DefaultTreeModel(buildRootNode()));
						// The saved preference folder is checked by validateImageDir and then
						// mapped to a tree path by folder names, so the last used category opens
						// already selected.
						File selectPath = FileUtils.validateImageDir(new File(Prefs.getInstance().embellishmentsDir));
						selectPath(selectPath);
						// The half-second pause keeps the wait panel visible for a moment after
						// the selection is set; an interrupt just cuts the pause short.
						try {Thread.sleep(500);} catch(InterruptedException ignore) {}
						progressPanel.stop();
					}
				});
				t.start();
			}
		});
		
		}
	
	/**
	 * Builds the current layout as four stacked rows in a vertical BoxLayout inside the content
	 * pane's centre: search, tree beside preview, category and quantity controls, and the bottom
	 * buttons. Injection runs first because textColor and font are used throughout.
	 */
	protected void initComponents() {
		ResourceInjector.get().inject(this);
		
		// Installed as the glass pane so that start() covers the whole dialog and blocks it while
		// loading.
		progressPanel = new InfiniteProgressPanel(Res.get("dialog.Embell.WaitMsg"), 14);
		setGlassPane(progressPanel);
		
		// set white border around dialog
		JPanel mainPnl = ((JPanel)getContentPane());
		mainPnl.setBorder(BorderFactory.createLineBorder(Color.WHITE, 5));
		
		Color bgColor = new Color(230, 230, 230);
		
		// center
		JPanel centerComp = new JPanel(null);
		getContentPane().add(centerComp, BorderLayout.CENTER);
		
		centerComp.setLayout(new BoxLayout(centerComp, BoxLayout.Y_AXIS));
		
		// ======= search panel ============
		Box boxSearch = Box.createHorizontalBox();
		JLabel jlSearch = new JLabel("Search:");
		jlSearch.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Search-up.png")));
		
		jlSearch.setForeground(textColor);
		jlSearch.setFont(font);
		
		searchField = new SearchField();
		searchField.setPreferredSize(new Dimension(200, 30));
		searchField.addActionListener(this);
		
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.add(searchField);
		
		searchAnimation = new SearchAnimation();
		horizontalBox.add(Box.createHorizontalStrut(4));
		horizontalBox.add(searchAnimation);
		horizontalBox.add(Box.createHorizontalStrut(2));

		searchCategoryOnly =
				new JCheckBox("Search Selected Category Only:");
		searchCategoryOnly.setHorizontalTextPosition(SwingConstants.LEADING);
		searchCategoryOnly.setFocusable(false);
		// Toggling the checkbox refills the table right away; valueChanged ignores its event
		// argument, so null is passed.
		searchCategoryOnly.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						valueChanged((TreeSelectionEvent) null);
					}
		});
		
		searchCategoryOnly.setForeground(textColor);
		searchCategoryOnly.setFont(font);

		boxSearch.add(jlSearch);
		boxSearch.add(Box.createHorizontalStrut(5));
		boxSearch.add(horizontalBox);
		boxSearch.add(searchCategoryOnly);
		
		// The white matte edges line up with the five-pixel white border on the content pane,
		// giving white gaps between the rows.
		boxSearch.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE),
						BorderFactory.createEmptyBorder(5, 10, 5, 10)
				));
		centerComp.add(boxSearch);
		
		// ======= tree ===================
		Box treeBox = Box.createHorizontalBox();
		treeBox.setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE));
		
		JLabel categoryTitleLabel = new JLabel(Res.get("dialog.Embell.CatLabel"));
		categoryTitleLabel.setForeground(textColor);
		categoryTitleLabel.setFont(font);
		categoryTitleLabel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 5, 5, Color.WHITE),
				BorderFactory.createEmptyBorder(5, 10, 5, 0)
		));
		
		// The model starts with a null root until the background thread sets the real one;
		// setVisible checks for that null root to decide how to refresh.
		tree = new JTree(new DefaultTreeModel(null));
		tree.setShowsRootHandles(true);
		// Hiding the root makes its children (folder categories, legacy folder, favorites, user
		// categories) the top rows.
		tree.setRootVisible(false); // hide root
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		// CategoryCellRenderer extends DefaultTreeCellRenderer, so the casts below hold; clearing
		// all three icons leaves text-only rows.
		tree.setCellRenderer(new CategoryCellRenderer());
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setClosedIcon(null);
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setOpenIcon(null);
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setLeafIcon(null);

		// Constructing the DropTarget registers it with the tree, so the local variable is not
		// read again.
		DropTarget treeDrop = new DropTarget(tree, new CategoryDropListener());		
		
		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setPreferredSize(new Dimension(250, 400));
		treeScroll.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 0, 5, Color.WHITE),
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 10, 10, 10),
						treeScroll.getBorder()
		)));
		treePanel = new JPanel(new BorderLayout());
		treePanel.add(categoryTitleLabel, BorderLayout.NORTH);
		treePanel.add(treeScroll, BorderLayout.CENTER);
		
		// Clicking below the last row clears the selection; the resulting tree event empties the
		// table unless search text is set.
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = tree.getRowForLocation(e.getX(), e.getY());
				if (row == -1)
					tree.getSelectionModel().clearSelection();
			}
		});
		
		treeBox.add(treePanel);
		
		// ========= Preview ==========
		imageTable = new JTable(new ImageTableModel());
		imageTable.setShowGrid(false);
		imageTable.setIntercellSpacing(new Dimension(2, 2));
		imageTable.setTableHeader(null);
		// A row height of 70 leaves room for the thumbnail icons the loader sets.
		imageTable.setRowHeight(70);
		((DefaultTableModel)imageTable.getModel()).setColumnCount(1);
		((DefaultTableModel)imageTable.getModel()).setRowCount(0);
		imageTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The renderer is keyed by ImageIcon because the model reports that class for every
		// column, even though cells actually hold FileImageTracker objects.
		imageTable.setDefaultRenderer(ImageIcon.class, new ImageCellRenderer());
		imageTable.getSelectionModel().addListSelectionListener(this);
		
		// dragging
		imageTable.setBackground(bgColor);
		// Dragging from the table starts a copy drag handled by DragGestureHandler; only the first
		// selected row is dragged.
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(imageTable,
				DnDConstants.ACTION_COPY, new DragGestureHandler());
		imageTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				// The first click of a double click has already selected the row, so selectedPaths
				// is filled before addSelectedImages reads it.
				if (mouseEvent.getClickCount() == 2) {
					// add the selected embellishment
					addSelectedImages();
				}
			}
		});

		JLabel previewTitleLabel = new JLabel(Res.get("Preview"));
		previewTitleLabel.setForeground(textColor);
		previewTitleLabel.setFont(font);
		previewTitleLabel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE),
				BorderFactory.createEmptyBorder(5, 10, 5, 0)
		));

		previewScroll = new JScrollPane(imageTable);
		previewScroll.getViewport().setBackground(bgColor);
		// The zero preferred height lets the row's height follow the tree scroll pane's preferred
		// 400 pixels.
		previewScroll.setPreferredSize(new Dimension(250, 0));
		previewScroll.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				previewScroll.getBorder()));
		
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(previewTitleLabel, BorderLayout.NORTH);
		previewPanel.add(previewScroll, BorderLayout.CENTER);			
		treeBox.add(previewPanel);
		centerComp.add(treeBox);
		
		// ========addPnl ===========
		this.createCategoryButton = new JButton("Create Category");
		createCategoryButton.setFont(font);
		createCategoryButton.setForeground(textColor);
		createCategoryButton.setBorderPainted(false);
		createCategoryButton.setContentAreaFilled(false);
		createCategoryButton.setMargin(new Insets(0, 0, 0, 0));
		createCategoryButton.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-up.png")));
		createCategoryButton.setPressedIcon(
				new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-down.png")));
		createCategoryButton.setRolloverIcon(
				new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomIn-over.png")));
		createCategoryButton.setFocusable(false);
		// actionPerformed matches this command string, and RemoveCategory on the delete button,
		// rather than the button itself.
		createCategoryButton.setActionCommand("AddCategory");
		createCategoryButton.setToolTipText(Res.get("dialog.Embell.AddFolderTT"));
		createCategoryButton.addActionListener(this);
		
		this.deleteCategoryButton = new JButton("Delete Category");
		deleteCategoryButton.setFont(font);
		deleteCategoryButton.setForeground(textColor);
		deleteCategoryButton.setBorderPainted(false);
		deleteCategoryButton.setContentAreaFilled(false);
		deleteCategoryButton.setMargin(new Insets(0, 0, 0, 0));
		deleteCategoryButton.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Remove-up.png")));
		deleteCategoryButton.setPressedIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Remove-down.png")));
		deleteCategoryButton.setRolloverIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Remove-over.png")));
		deleteCategoryButton.setFocusable(false);
		deleteCategoryButton.setActionCommand("RemoveCategory");
		deleteCategoryButton.setToolTipText(Res.get("dialog.Embell.RemoveFolderTT"));
		deleteCategoryButton.addActionListener(this);
		// Stays disabled until valueChanged finds that the selected node is a user category.
		deleteCategoryButton.setEnabled(false);
		
		// The label is rewritten by valueChanged for each selected node, and actionPerformed
		// compares this label with the addFavorite resource to decide between adding and removing.
		this.favoriteButton = new JButton(Res.get("dialog.chooser.removeFavorite"));
		favoriteButton.setFont(font);
		favoriteButton.setForeground(textColor);
		favoriteButton.setBorderPainted(false);
		favoriteButton.setContentAreaFilled(false);
		favoriteButton.setMargin(new Insets(0, 0, 0, 0));
		favoriteButton.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-up.png")));
		favoriteButton.setPressedIcon(
				new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-down.png")));
		favoriteButton.setRolloverIcon(
				new ImageIcon(getClass().getResource("/images/dlg/PhotoZoomGreen-over.png")));
		
		// Enabled only while the table has a selection; the table selection listener toggles it
		// together with the add and OK buttons.
		favoriteButton.setEnabled(false);
		favoriteButton.addActionListener(this);
		favoriteButton.setFocusable(false);
		
		JLabel lblQuantityLabel = new JLabel(Res.get("Quantity"));
		lblQuantityLabel.setFont(font);
		lblQuantityLabel.setForeground(textColor);
		// Starts at 1 with range 1 to 10 and step 1.
		quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
		quantitySpinner.setMaximumSize(new Dimension(56, 23));

		Box buttonsBox = Box.createHorizontalBox();
		buttonsBox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE),
				BorderFactory.createEmptyBorder(5, 10, 5, 10)));
		buttonsBox.add(createCategoryButton);
		buttonsBox.add(Box.createHorizontalStrut(2));
		buttonsBox.add(deleteCategoryButton);
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(favoriteButton);
		buttonsBox.add(Box.createHorizontalStrut(5));
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(lblQuantityLabel);
		buttonsBox.add(quantitySpinner);
		
		centerComp.add(buttonsBox);
		
		// ============ bottom panel =====================
		Box newBottomPanel = Box.createHorizontalBox();
		newBottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		
		// The button's action command defaults to its text, which actionPerformed compares to spot
		// a close request.
		closeButton = new JButton(Res.get("Close"));		
		closeButton.setFont(font);
		closeButton.setForeground(Color.WHITE);
		closeButton.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Blue-up.png")));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);		
		closeButton.setFocusable(false);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		closeButton.setPressedIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Blue-down.png")));
		closeButton.setRolloverIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Blue-over.png")));
		closeButton.addActionListener(this);
		
		// The label reads Add, but the action command is set below to the Apply resource so that
		// actionPerformed's Apply branch handles it.
		addButton = new JButton(Res.get("Add")); // Apply
		addButton.setEnabled(false);
		addButton.setFont(font);
		addButton.setForeground(Color.WHITE);
		addButton.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Orange-up.png")));
		addButton.setBorderPainted(false);
		addButton.setContentAreaFilled(false);		
		addButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addButton.setMargin(new Insets(0, 0, 0, 0));
		addButton.setPressedIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Orange-down.png")));
		addButton.setRolloverIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Orange-over.png")));
		addButton.setActionCommand(Res.get("Apply"));
		addButton.addActionListener(this);
		
		browseButton = new JButton(Res.get("EmbellishmentsDialog.BrowseOther"));
		browseButton.setFont(font);
		browseButton.setForeground(Color.WHITE);
		browseButton.setIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Blue-up.png")));
		browseButton.setBorderPainted(false);
		browseButton.setContentAreaFilled(false);		
		browseButton.setFocusable(false);
		browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		browseButton.setPressedIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Blue-down.png")));
		browseButton.setRolloverIcon(
				new ImageIcon(getClass().getResource("/images/dlg/Blue-over.png")));
		browseButton.addActionListener(this);
		
		newBottomPanel.add(browseButton);
		
		newBottomPanel.add(Box.createHorizontalGlue());
		newBottomPanel.add(closeButton);
		newBottomPanel.add(Box.createHorizontalStrut(5));
		newBottomPanel.add(addButton);

		centerComp.add(newBottomPanel);
		
		// OK button is kept as the default button but not shown
		okButton = new JButton(Res.get("OK"));
		
		// Close on ESC.
	    AbstractAction escape = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { closeButton.doClick(); }
	    };
	    getRootPane().getActionMap().put("close", escape);
	    InputMap iMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "close");
	    
		// Packing after all rows are added gives the dialog its preferred size before it is
		// centred over its owner.
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	/**
	 * Alternative GridBag layout with a header panel, titled borders, small plus and minus
	 * category buttons, an OK button placed only when showOKButton is set, and a Shift plus
	 * menu-shortcut plus O key handler on the tree that lets the user pick a different
	 * embellishments folder.
	 */
	protected void initComponents_old() {
		ResourceInjector.get().inject(this);
		
		progressPanel = new InfiniteProgressPanel(Res.get("dialog.Embell.WaitMsg"), 14);
		setGlassPane(progressPanel);
		
		Color bgColor = new Color(230, 230, 230);
		
		DialogHeaderPanel headerBar = new DialogHeaderPanel(
				Res.get("ChooseEmbellishments"),
				Res.get("dialog.Embell.Header"),
				new ImageIcon(getClass().getResource("/images/dlg/embellishments.png")));
		// A header whose preferred width is 500 or less is widened to 550, keeping its height.
		if (headerBar.getPreferredSize().width <= 500) {
			headerBar.setPreferredSize(new Dimension(550, headerBar.getPreferredSize().height));
		}
		getContentPane().add(headerBar, BorderLayout.NORTH);
		
		JPanel centerComp = new JPanel(new GridBagLayout());
		
		// left side
		tree = new JTree(new DefaultTreeModel(null));
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false); // hide root
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		tree.setCellRenderer(new CategoryCellRenderer());
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setClosedIcon(null);
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setOpenIcon(null);
		((DefaultTreeCellRenderer) tree.getCellRenderer()).setLeafIcon(null);

		DropTarget treeDrop = new DropTarget(tree, new CategoryDropListener());		
		
		// Button insets come from the main frame's look and feel; the cast requires
		// Builder.mainDialog to be an AppFrame.
		AppFrame mainDialog  = (AppFrame) Builder.mainDialog;
		Insets insets = mainDialog.getLookAndFeel().getButtonInsets();		
		this.createCategoryButton = new JButton("+");
		createCategoryButton.setFocusable(false);
		createCategoryButton.setMargin(insets);
		createCategoryButton.setPreferredSize(new Dimension(22, 22));
		createCategoryButton.setActionCommand("AddCategory");
		createCategoryButton.setToolTipText(Res.get("dialog.Embell.AddFolderTT"));
		createCategoryButton.addActionListener(this);
		
		this.deleteCategoryButton = new JButton("-");
		deleteCategoryButton.setFocusable(false);
		deleteCategoryButton.setMargin(insets);
		deleteCategoryButton.setPreferredSize(new Dimension(22, 22));
		deleteCategoryButton.setActionCommand("RemoveCategory");
		deleteCategoryButton.setToolTipText(Res.get("dialog.Embell.RemoveFolderTT"));
		deleteCategoryButton.addActionListener(this);
		deleteCategoryButton.setEnabled(false);
		Box buttonsBox = Box.createHorizontalBox();
		buttonsBox.add(createCategoryButton);
		buttonsBox.add(deleteCategoryButton);
		buttonsBox.add(Box.createHorizontalGlue());
		
		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setPreferredSize(new Dimension(180, 400));
		treePanel = new JPanel(new BorderLayout());
		treePanel.add(treeScroll, BorderLayout.CENTER);
		treePanel.add(buttonsBox, BorderLayout.SOUTH);
		treePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(),
				Res.get("dialog.Embell.CatLabel"),
				TitledBorder.LEFT,
				TitledBorder.TOP));
		
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = tree.getRowForLocation(e.getX(), e.getY());
				if (row == -1)
					tree.getSelectionModel().clearSelection();
			}
		});
		
		// The tree spans four grid rows with horizontal weight 0.4 against the preview's 0.6, so
		// the preview gets most of the extra width.
		centerComp.add(treePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 4, 0.4, 0.5, 
				GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
				new Insets(10,10,0,0), 0, 0));
		
		// right side
		imageTable = new JTable(new ImageTableModel());
		imageTable.setShowGrid(false);
		imageTable.setIntercellSpacing(new Dimension(2, 2));
		imageTable.setTableHeader(null);
		imageTable.setRowHeight(70);
		((DefaultTableModel)imageTable.getModel()).setColumnCount(1);
		((DefaultTableModel)imageTable.getModel()).setRowCount(0);
		imageTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		imageTable.setDefaultRenderer(ImageIcon.class, new ImageCellRenderer());
		imageTable.getSelectionModel().addListSelectionListener(this);
		
		// dragging
		imageTable.setBackground(bgColor);
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(imageTable,
				DnDConstants.ACTION_COPY, new DragGestureHandler());
		imageTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent mouseEvent) {
				if (mouseEvent.getClickCount() == 2) {
					// add the selected embellishment
					addSelectedImages();
				}
			}
		});

		previewScroll = new JScrollPane(imageTable);
		previewScroll.getViewport().setBackground(bgColor);
		previewScroll.setPreferredSize(new Dimension(220, 0));
		
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(previewScroll, BorderLayout.CENTER);
		previewPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(),
				Res.get("Preview"),
				TitledBorder.LEFT,
				TitledBorder.TOP));
		
		centerComp.add(previewPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.6, 0.5, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10,0,10,10), 0, 0));
		
		searchCategoryOnly = new JCheckBox(Res.get("EmbellishmentsDialog.SearchSelectedCatOnly"));
		searchCategoryOnly.setFocusable(false);
		searchCategoryOnly.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						valueChanged((TreeSelectionEvent) null);
					}
		});
		// The right column stacks the preview, the quantity and favorite row (grid row 1), search
		// (row 2) and this checkbox (row 3); the button box fills row 4 across both columns.
		centerComp.add(searchCategoryOnly, new GridBagConstraints(1, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0,10,10,10), 0, 0));
		
		// buttons
		Box buttonBox = Box.createHorizontalBox();	
		this.browseButton = new JButton(Res.get("EmbellishmentsDialog.BrowseOther"));
		browseButton.addActionListener(this);
		browseButton.setFocusable(false);
		buttonBox.add(browseButton);
		
		favoriteButton = new JButton(Res.get("dialog.chooser.addFavorite"));
		favoriteButton.setEnabled(false);
		favoriteButton.addActionListener(this);
		favoriteButton.setFocusable(false);
		favoriteButton.setPreferredSize(new Dimension(184, 29));
		favoriteButton.setMinimumSize(new Dimension(184, 29));

		buttonBox.add(Box.createHorizontalGlue());
		
		closeButton = new JButton(Res.get("Close"));
		closeButton.addActionListener(this);
		
		addButton = new JButton(Res.get("Apply"));
		addButton.setEnabled(false);
		addButton.addActionListener(this);
		
		// Here OK is enabled by table selection and wired to actionPerformed, but it is placed
		// only when the injected flag is true.
		okButton = new JButton(Res.get("OK"));
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		
		Utility.equalSizes(new JButton[] {closeButton, addButton, okButton}); 
		buttonBox.add(closeButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(addButton);
		if (showOKButton) {
			buttonBox.add(Box.createHorizontalStrut(5));
			buttonBox.add(okButton);
		}

		centerComp.add(buttonBox, 
				new GridBagConstraints(0, 4, 2, 1, 0, 0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 
				new Insets(10,10,10,10), 0, 0));
		
		// quantity box
		Box qtyBox = Box.createHorizontalBox();
		qtyBox.add(new JLabel(Res.get("Quantity")));
		qtyBox.add(Box.createHorizontalStrut(4));
		quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
		quantitySpinner.setMaximumSize(new Dimension(56, 23));
		qtyBox.add(quantitySpinner);
		
		// Search box
		Box searchBox = Box.createHorizontalBox();
		searchField = new SearchField();
		searchField.addActionListener(this);
		searchBox.add(searchField);
		
		searchAnimation = new SearchAnimation(); // search animation
		searchBox.add(Box.createHorizontalStrut(4));
		searchBox.add(searchAnimation);
		searchBox.add(Box.createHorizontalStrut(2));
		
		centerComp.add(searchBox,
			new GridBagConstraints(1, 2, 1, 1, 0, 0, 
			GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, 
			new Insets(10,0,0,10), 0, 0));
		
		qtyBox.add(Box.createHorizontalGlue());
		qtyBox.add(favoriteButton);
		centerComp.add(qtyBox,
				new GridBagConstraints(1, 1, 1, 1, 0, 0, 
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 
				new Insets(0,5,0,10), 0, 0));

		getContentPane().add(centerComp, BorderLayout.CENTER);
		
		// Close on ESC.
	    AbstractAction escape = new AbstractAction() {
			public void actionPerformed(ActionEvent e) { 
				closeButton.doClick();
			} 
	    };
	    getRootPane().getActionMap().put("close", escape);
	    InputMap iMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
	    iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0), "close");
		
		pack();
		setLocationRelativeTo(getOwner());

		// update path
		tree.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent keyEvent) {
				int keyCode = keyEvent.getKeyCode();
				int mod = keyEvent.getModifiers();
				int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
				if (keyCode == KeyEvent.VK_O && (mod & menuMask) != 0
						&& (mod & KeyEvent.SHIFT_MASK) != 0) {
					
					// show a file chooser to select the embellishments folder
					File startupDir = new File(
							Res.get("ComponentsDir")
							+File.separator
							+Res.get("EmbellishmentsDir"));
							
					JFileChooser chooser = new JFileChooser(startupDir.getAbsolutePath());
					chooser.setMultiSelectionEnabled(false);
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					chooser.setDialogTitle(Res.get("dialog.Embell.ChooseDir"));
					chooser.setFileHidingEnabled(true);
					chooser.setApproveButtonText(Res.get("SelectFolder"));

					int returnVal = chooser.showOpenDialog(EmbellishmentsDialog.this);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File selectedDirectory = chooser.getSelectedFile();
						// The chosen folder is accepted only if it is named after the
						// embellishments or legacy resource and its parent is named after the
						// components resource; anything else returns with no message.
						if (!selectedDirectory.getName().equals(Res.get("EmbellishmentsDir"))
								&& !selectedDirectory.getName().equals(Res.get("Embellishments.legacydir")))
							return;
						// check for the user's selection
						if (!selectedDirectory.getParentFile().getName()
								.equals(Res.get("ComponentsDir")))
							return;							
						
						// update rootDir for the new Embellishments dir
						rootDir = selectedDirectory;							
						
						// reload the tree
						tree.setModel(new DefaultTreeModel(buildRootNode()));
					}
				}
			}
		});
	}
	
	/**
	 * Adds every selected path at the chosen quantity. The EDT part returns if nothing is
	 * selected, shows the first file's name without extension (for example rose.png gives rose),
	 * starts the glass pane, and hands the add to a worker. The worker's non-UI step calls
	 * AddEmbellishmentAction and saves the first path as the preferred folder when it contains the
	 * embellishments directory name, so the next showing reselects it. The UI step stops the
	 * panel.
	 */
	private void addSelectedImages() {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run(){
				if (getPath().length == 0)
					return;
				// show a progress while adding
				progressPanel.setText(Utility.buildString(
						Res.get("dialog.Embell.AddingMsg"), 
						FileUtils.getFileNameExtensionRemoved(
								FileUtils.getFileNameFromPath(getPath()[0]))));
				progressPanel.start(); // guarantees EDT for monitor safety
				// add the embellishments in a worker thread
				final SwingWorkerVariant sw = new SwingWorkerVariant(Builder.mainDialog.getFrame()) {
					protected void doNonUILogic() {
						AddEmbellishmentAction addAction = (AddEmbellishmentAction) ActionFactory.getAction(AddEmbellishmentAction.class);
						addAction.addEmbellishObject(getPath(), getQuantity());
						if (getPath()[0].contains(Res.get("EmbellishmentsDir"))) {
							// save as EmbellishmentsDir for next usage
							Prefs.getInstance().embellishmentsDir = getPath()[0];
						}
					}
					
					protected void doUIUpdateLogic() {
						if (progressPanel.isVisible()) {
							progressPanel.stop();
						}
					}
				};
				sw.start();
			} // end run on swing thread
	   }); // end runnable 	
	}
	
	/**
	 * Recursively mirrors the folder tree under dir into child nodes. Only subdirectories are
	 * listed (this class's accept), and a subfolder gets a node only if imageFilter accepts some
	 * entry in it, so folders with no images and no subfolders are left out. A child whose label
	 * already matches the folder name, ignoring case, is reused and the folder is added to its
	 * list. For example, Flowers and flowers in one directory become one node listing both
	 * folders.
	 */
	final void populateCategory(
			CategoryNode catNode, File dir) {
		if (dir == null || !dir.exists())
			return;

		ArrayList<File> subFolders = new ArrayList<File>(
				Arrays.asList(dir.listFiles(this)));
		Iterator<File> subI = subFolders.iterator(); 

		while (subI.hasNext()) {
			File subFolder = (File) subI.next();
			File[] files = subFolder.listFiles(imageFilter);
			if (files.length > 0) {
				if (!catNode.hasChildNamed(subFolder)) {
					// new category folder found
					ArrayList<File> folderContents = new ArrayList<File>();
					folderContents.add(subFolder);
					CategoryNode newFolderNode
							= new CategoryNode(subFolder.getName(), folderContents);
					// recurse for this node
					populateCategory(newFolderNode, subFolder);
					// add to category tree
					catNode.add(newFolderNode);
				} else {
					CategoryNode existingNode = catNode.findChild(subFolder.getName());
					// add the directory to the existing child
					ArrayList<File> folderContents = (ArrayList)existingNode.getUserObject();
					folderContents.add(subFolder);
					// node exists already just recurse more
					populateCategory(existingNode, subFolder);
				}
			}
		}
	}
	
	/**
	 * Used by populateCategory through listFiles(this): returns true for directories only, so
	 * plain files never become category nodes.
	 */
	public boolean accept(File path) {
		// scan for subfolders
		if (path.isDirectory())
			return true;
		return false;
	}
	
	/**
	 * Dispatch order matters. Close, OK and Apply are matched by action command and guarded so the
	 * search field's event never matches them. Search, browse and favorite are matched by source;
	 * the category commands by string. Any other event clears the search and refills the table.
	 * Close and OK set stopLoading and interrupt the loader before hiding.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != searchField && e.getActionCommand().equals(closeButton.getActionCommand())) {
			if (thumbnailThread != null) {
				stopLoading = true;
				thumbnailThread.interrupt();
			}
			setVisible(false);
			return;
		}
		// The OK button's command defaults to its text, so this compares against the same OK
		// resource.
		if (e.getSource() != searchField && e.getActionCommand().equals(Res.get("OK"))) {
			addSelectedImages();
			if (thumbnailThread != null) {
				stopLoading = true;
				thumbnailThread.interrupt();
			}
			setVisible(false);
			return;
		}
		if (e.getSource() != searchField && e.getActionCommand().equals(Res.get("Apply"))) {
			addSelectedImages();
			return;
		}
		if (e.getSource() == searchField) {
			 // A still-running search worker is interrupted before a new one starts; the animation
			 // runs until the new worker's finished step.
			 if( searchWorker != null && searchWorker.isAlive() )
                searchWorker.interrupt();
	         
			 searchAnimation.start(); // starts the search animation
			 
	         // construct only stores the lower-cased text, and finished then refills the table,
	         // which may start a metadata search that starts the animation again.
	         searchWorker = new SwingWorker() {
	            public Object construct() {
	            	searchText = searchField.getText().toLowerCase();
	            	return 0;
	            }
	            
	            public void finished() {
	            	valueChanged((TreeSelectionEvent) null);
	                searchAnimation.stop();
	                
	                searchWorker = null;
	            }
	         }; //end new swingworker
	         
	         searchWorker.start();
			
			return;
		}
		// The chosen file replaces the table selection and is added at once with the current
		// quantity; cancelling the chooser returns null and does nothing.
		if (e.getSource() == browseButton) {
			AddImageAction addImageAction = (AddImageAction) ActionFactory.getAction(AddImageAction.class);
			File f = addImageAction.choosePhoto(new UsableFileFilter(Utility.toArray(AutoImageTypes), Res.get("AllImageFormats")));
			if (f != null) {
				imageTable.clearSelection();
				selectedPaths.clear();
				selectedPaths.add(f.getAbsolutePath());
				addSelectedImages();
			}
			return;
		}
		if (e.getSource() == favoriteButton) {
			// Every selected path is added or removed depending on the button's current label,
			// which valueChanged set from the selected node.
			String[] paths = getPath();
			for (String path : paths) {
				if (path == null)
					continue;
				// update favorites
				if (favoriteButton.getText().equals(Res.get("dialog.chooser.addFavorite")))
					addAsFavorite(path);
				else
					removeFromFavorite(path);
			}
			return;
		}
		if (e.getActionCommand().equals("AddCategory")) {
			String newCategory =
					JOptionPane.showInputDialog(this,
							Res.get("dialog.Embell.AddFolderMsg"),
							Res.get("dialog.Embell.AddFolderTitle"),
							JOptionPane.PLAIN_MESSAGE);
			// Cancelling the prompt gives null; a blank name also aborts.
			if (newCategory == null || newCategory.trim().length() <= 0)
				return;

			CategoryNode rootNode = (CategoryNode)tree.getModel().getRoot();
			CategoryNode addNode;
			// A top-level node with the same name, ignoring case, leaves everything unchanged.
			// Otherwise the name is appended to the UserEmb.Folders array, for example Cards
			// becomes Cards, Party, and a node with an empty file list is inserted as the last
			// child of the root.
			if ((addNode = rootNode.findChild(newCategory)) == null) {
				addNode = new CategoryNode(newCategory, new ArrayList<File>());
				// add new category to user categories
				String[] folderList = Settings.getInstance().getPropertyArray(
						"UserEmb.Folders");
				if (folderList == null) {
					folderList = new String[1];					
				} else {
					String[] newFolderList = new String[folderList.length+1];
					// copy existing values
					for (int ii = folderList.length-1; ii >= 0; ii--)
						newFolderList[ii] = folderList[ii];
					folderList = newFolderList;
				}
				// add new user category
				folderList[folderList.length-1] = newCategory;
				Settings.getInstance().setPropertyArray(
						"UserEmb.Folders", folderList);
				
				userCategories.add(addNode);
				// add to the tree
				((DefaultTreeModel)tree.getModel()).insertNodeInto(
						addNode, rootNode, rootNode.getChildCount());
			}
			return;
		}
		if (e.getActionCommand().equals("RemoveCategory")) {
			removeUserCategory();
			return;
		}
		
		// Reached by any other event, for example the search field's clear action, if it sends
		// one: the search text is dropped and the table shows the plain node contents again.
		searchText = null;
		valueChanged((TreeSelectionEvent) null);
	}
	
	/**
	 * Refills the table for the selected node; the event argument is never read, so callers pass
	 * null. With the metadata feature on and search text set, searchMetadata does the work
	 * instead. Otherwise the node is the selection, or the root when search text is set and either
	 * nothing is selected or the checkbox is off. Rows are filtered by path text and sorted, and a
	 * fresh ThumbnailThread loads their icons.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (FeatureMap.getInstance().get("SearchImageMetadata")) {
			if (searchText != null && searchText.length() > 0) {
				searchMetadata(); // find the tag(s) in the search box
				return; // exit after complete
			}
		}
		
		CategoryNode selectedNode = (CategoryNode) tree.getLastSelectedPathComponent();
		if (selectedNode == null || !searchCategoryOnly.isSelected()) {
			if (!(searchText == null || searchText.length() <= 0))
				selectedNode  = (CategoryNode)tree.getModel().getRoot(); // root
	    }
		
		if (selectedNode != null) {		
			// file list
			if (selectedNode.label.equals("Favorites")) {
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
			
			// check if a user category is selected
			boolean isUserCat = false;
			// A node counts as a user category when its label equals the label of any user
			// category node; only then can it be deleted.
			if (userCategories != null) {
				Iterator i = userCategories.iterator();
				while (i.hasNext()) {
					CategoryNode testNode = (CategoryNode) i.next();
					if (!(selectedNode.toString().contentEquals(testNode.label)))
						continue;
					isUserCat = true;
				}
			}
			deleteCategoryButton.setEnabled(isUserCat);
			
			int row = 0;
			((DefaultTableModel)imageTable.getModel()).setRowCount(0);
			if (thumbnailThread != null) {
				stopLoading = true;
				thumbnailThread.interrupt();
			}
			
			// populate the table
			List<FileImageTracker> filesToAdd = new ArrayList<FileImageTracker>();
			// Files listed directly in the node (favorites, user categories) are checked by
			// extension and skipped if hidden dotfiles; folder entries are scanned recursively, so
			// a parent category shows the images of every subfolder.
			Iterator i = ((ArrayList)selectedNode.getUserObject()).iterator();
			while (i.hasNext()) {
				File f = (File)i.next();
				logger.debug("found: "+f);
				if (f.isFile()) {
					String extOnly = FileUtils.getExtensionOnly(
							f.getName().toLowerCase());
					// check acceptable filters
					if (extOnly.length() > 0
							&& AutoImageTypes.indexOf(extOnly) >= 0
							&& !f.getName().startsWith("."))
						filesToAdd.add(new FileImageTracker(f.getAbsolutePath()));
				} else {
					collectImages(f, filesToAdd, true);
				}
			}
			// sort the list
			FileImageTracker[] fList = 
					filesToAdd.toArray(new FileImageTracker[filesToAdd.size()]);
			// Sorting uses FileImageTracker's own ordering, so rows follow that order and not the
			// folder scan order.
			Arrays.sort(fList);
			Iterator listI = Arrays.asList(fList).iterator();
			while (listI.hasNext()) {
				FileImageTracker tr = (FileImageTracker)listI.next();
				// add these images to the Table
				String tempPath = tr.getPath().substring(
						(tr.getPath().indexOf(
								Res.get("EmbellishmentsDir"))+
								Res.get("EmbellishmentsDir").length()+1));
				// Search filter
				String tempPathLower = tempPath.toLowerCase();
				
				if (searchText == null || searchText.length() == 0
						|| tempPathLower.contains(searchText)) {
					// The row count grows only as rows pass the filter, so filtered-out files
					// leave no gaps.
					if (row >= imageTable.getRowCount())
						((DefaultTableModel)imageTable.getModel()).setRowCount(row+1);
					imageTable.setValueAt(tr, row++, 0);
				}
			}
			// The preview scrolls back to the top so the new list starts at its first row.
			previewScroll.getViewport().setViewPosition(new Point(0,0));
			thumbnailThread = new ThumbnailThread();
			thumbnailThread.start();
		} else {
			((DefaultTableModel)imageTable.getModel()).setRowCount(0);
		}
	}
	
	/**
	 * Rebuilds selectedPaths from the final selection only, skipping adjusting events. Selected
	 * indices are scanned from min to max, so paths come out in table order. The OK, add and
	 * favorite buttons are enabled exactly when the selection is not empty.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		selectedPaths.clear();
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (lsm.isSelectionEmpty()) {
			// show disabled
			okButton.setEnabled(false);
			addButton.setEnabled(false);
			favoriteButton.setEnabled(false);
		} else {
			int minIndex = lsm.getMinSelectionIndex();
			int maxIndex = lsm.getMaxSelectionIndex();
			for (int i = minIndex; i <= maxIndex; i++) {
				if (lsm.isSelectedIndex(i)) {
					FileImageTracker ft = 
							(FileImageTracker)imageTable.getValueAt(i, 0);
					selectedPaths.add(ft.getPath());
				}
			}
			okButton.setEnabled(true);
			addButton.setEnabled(true);
			favoriteButton.setEnabled(true);
		}
	}
	
	// show specified tag details
	public void searchMetadata() {
		// The node is chosen as in valueChanged: the selection, or the root when search text is
		// set and nothing is selected or the checkbox is off.
		CategoryNode selectedNode = (CategoryNode) tree.getLastSelectedPathComponent();
		if (selectedNode == null || !searchCategoryOnly.isSelected()) {
			if (!(searchText == null || searchText.length() <= 0))
				selectedNode  = (CategoryNode)tree.getModel().getRoot(); // root
	    }
		
		if (selectedNode != null) {
			List<FileImageTracker> filesToAdd = new ArrayList<FileImageTracker>();			
			
			// file list
			if (selectedNode.label.equals("Favorites")) {
				favoriteButton.setText(Res.get("dialog.chooser.removeFavorite"));
			} else {				
				favoriteButton.setText(Res.get("dialog.chooser.addFavorite"));		
			}					
			
			// Marking the search as running and resetting foundCount lets the poll timer restart
			// from the first row of the emptied table.
			searchInProgress = true;
			((DefaultTableModel)imageTable.getModel()).setRowCount(0);
			foundCount = 0;
			if (thumbnailThread != null) {
				stopLoading = true;
				thumbnailThread.interrupt();
			}			
			
			// populate the table
			Iterator i = ((ArrayList)selectedNode.getUserObject()).iterator();
			while (i.hasNext()) {
				File f = (File)i.next();
				// The search text is split into tags once per entry; no reader starts when it
				// gives no tags.
				String[] tags = Utility.toArray(searchText);
				if (tags != null && tags.length > 0) {					
					if (metaReader == null) {
						// Every reader writes into the same filesToAdd list; the previous reader
						// is stopped before being replaced, so only the newest one stays in
						// metaReader.
						metaReader = new ReadImageMetadata(filesToAdd, tags, f);
					} else {
						metaReader.stopSearching();
						metaReader = new ReadImageMetadata(filesToAdd, tags, f);
					}
					metaReader.startSearching();			
					
					if (this.searchTimer == null){
						// Every 100 ms while the reader is still searching, one new result at
						// index foundCount is put into the table and its thumbnail is loaded on
						// the spot. For example, three hits found by the third tick fill rows 0 to
						// 2. Once the reader stops, the timer and animation stop, the table is
						// refilled from the full result list, and a ThumbnailThread loads the
						// icons.
						this.searchTimer = new Timer(100, new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								if( !metaReader.stillSearching() ) {
									// stop timer and exit
									searchTimer.stop();
									searchAnimation.stop();
									if (metaReader != null) {
										// update the found value							
										List<FileImageTracker> entireFileList = metaReader.getCurrentFoundFiles();
										int row = 0;
										// populate the table
										searchInProgress = false;
										Iterator i = entireFileList.iterator();
										// The copy stops early if another search has set
										// searchInProgress again since it was cleared just above.
										while (!searchInProgress && i.hasNext()) {
											FileImageTracker tr = (FileImageTracker)i.next();
											// add these images to the Table
											if (row >= imageTable.getRowCount())
												((DefaultTableModel)imageTable.getModel()).setRowCount(row+1);
											imageTable.setValueAt(tr, row++, 0);
										}							
										previewScroll.getViewport().setViewPosition(new Point(0,0));
										thumbnailThread = new ThumbnailThread();
										thumbnailThread.start();
									}									
									return;
								}
								
								if (metaReader != null) {
									// update the found value							
									List<FileImageTracker> entireFileList = metaReader.getCurrentFoundFiles();										
									int totalS = entireFileList.size();
									// update table value one by one
									if ((totalS > 0) && totalS > foundCount) {										
										FileImageTracker tr = entireFileList.get(foundCount);
										if (foundCount >= imageTable.getRowCount())
											((DefaultTableModel)imageTable.getModel()).setRowCount(foundCount+1);
										imageTable.setValueAt(tr, foundCount, 0);								
										
										try {
											ImageIcon image = getScaledImage(tr.getPath());							
											tr.setImage(image);
											if (tr.getImage() == null) {
												tr.setAsBad(true);
												tr.setSelected(false);
											}
											((AbstractTableModel)imageTable.getModel()).fireTableRowsUpdated(foundCount, foundCount);
										}
										catch (OutOfMemoryError err) {
											tr.setAsBad(true); // too large
											tr.setSelected(false); // reset back
											((AbstractTableModel)imageTable.getModel()).fireTableRowsUpdated(foundCount, foundCount);
											// File too large -- tell the user to scale down
											ErrorHandler.handleError(err, 
													Res.get("dialog.Embell.TooBigErr"));
										}
											
										foundCount++; // increase it									
									}
								} // end if meta reader
							}
						}); // end actionPerformed

						searchAnimation.start();
						searchTimer.start();
					} else {
						// started the timer task already
						searchAnimation.start();
						// Later searches reuse the existing timer; restart resets its delay, and
						// its listener reads the current metaReader field.
						searchTimer.restart();
					}
				} // end tags
			}
		} else {
			((DefaultTableModel)imageTable.getModel()).setRowCount(0);
		}
	}
	
	/**
	 * Adds every entry in parentDir whose lower-cased extension is in AutoImageTypes and whose
	 * name does not start with a dot, recursing into subfolders when collect is true. A null
	 * listing, as for a non-directory or an unreadable folder, just returns. Results are appended
	 * unsorted; the caller sorts them.
	 */
	private void collectImages(
			File parentDir, List<FileImageTracker> filesToAdd, boolean collect) {
		File[] list = parentDir.listFiles();
		if (list == null) return;
		for (int i = 0;  i < list.length; i++) {
			// collect image
			String extOnly = FileUtils.getExtensionOnly(
					list[i].getName().toLowerCase());
			// check acceptable filters
			if (extOnly.length() > 0
					&& AutoImageTypes.indexOf(extOnly) >= 0
					&& !list[i].getName().startsWith("."))
				filesToAdd.add(new FileImageTracker(list[i].getAbsolutePath()));
			
			// recurse sub-directories
			if (collect && list[i].isDirectory()) {
				collectImages(list[i], filesToAdd, collect);
			}
		}
	}
	
	/**
	 * Builds the Favorites node from the favoriteEmbellishments preference, keeping only paths
	 * that still exist. Its list holds files rather than folders, so valueChanged adds them
	 * directly.
	 */
	private void addFavoritesNode(CategoryNode parent) {
		List<File> folderContents = new ArrayList<File>();
		String[] favoritesList = Prefs.getInstance().getPropertyArray(
				"favoriteEmbellishments");
		if (favoritesList != null) {
			for (int ii = 0; ii < favoritesList.length; ii++) {
				File f = new File(favoritesList[ii]);
				if (f.exists())
					folderContents.add(f);
			}
		}
		favoritesNode = new CategoryNode(Res.get(
				"EmbellishmentsDialog.Favorites"), folderContents);
		parent.add(favoritesNode);
	}
	
	/**
	 * Clears and reloads the user categories. For each name in UserEmb.Folders the UserEmb.name
	 * array gives its files, and missing files are dropped. For example, Party listing a.png and a
	 * missing b.png gives a Party node with only a.png. A name with no array still gets an empty
	 * node, so categories created but not yet filled still show.
	 */
	final void loadUserCategories(CategoryNode parent) {
		if (userCategories == null) {
			userCategories = new ArrayList<CategoryNode>();
		} else {
			userCategories.clear();
		}
		// read names of categories out ...
		String[] userCategoryFolders = Settings.getInstance().getPropertyArray("UserEmb.Folders");
		if (userCategoryFolders != null) {
			for (String userCat : userCategoryFolders) {
				String[] folders = Settings.getInstance().getPropertyArray("UserEmb."+userCat);
				if (folders != null) {
					List<File> folderContents = new ArrayList<File>();
					for (String path : folders) {
						File f = new File(path);
						if (f.exists())
							folderContents.add(f);
					}
					CategoryNode userCategory = new CategoryNode(userCat, folderContents);
					userCategories.add(userCategory);
					parent.add(userCategory);
				} else {
					// empty folder
					List<File> folderContents = new ArrayList<File>();
					CategoryNode userCategory = new CategoryNode(userCat, folderContents);
					userCategories.add(userCategory);
					parent.add(userCategory);
				}
			}
		}			
	}
	
	/**
	 * Deletes the selected node if its label matches a user category. The node is removed from the
	 * tree and the list, its UserEmb.label key is removed, and UserEmb.Folders is rewritten
	 * without the name, for example Cards, Party becomes Cards. When no names remain the key is
	 * removed entirely.
	 */
	private void removeUserCategory() {
		TreePath tp = tree.getSelectionPath();
		if (tp == null)
			return;
		
		CategoryNode selectedNode = (CategoryNode)tp.getLastPathComponent();
		Iterator<CategoryNode> i = userCategories.iterator();
		while (i.hasNext()) {
			CategoryNode testNode = (CategoryNode)i.next();
			if (!(selectedNode.toString().contentEquals(testNode.label)))
				continue;
			// remove user categories folder
			((DefaultTreeModel)tree.getModel()).removeNodeFromParent(selectedNode);
			i.remove();
			Settings.getInstance().removeProperty("UserEmb."+testNode.label);
			// read names of categories out ...
			String[] userCategoryFolders =
					Settings.getInstance().getPropertyArray("UserEmb.Folders");
			String[] newFolderList = new String[userCategoryFolders.length-1];
			int newCount = 0;
			for (int ii = 0; ii < userCategoryFolders.length; ii++) {
				if (userCategoryFolders[ii].equals(testNode.label)) {
					continue;
				} else {
					newFolderList[newCount++] = userCategoryFolders[ii];
				}
			}
			if (newFolderList.length > 0) {
				Settings.getInstance().setPropertyArray("UserEmb.Folders", newFolderList);
			} else {
				Settings.getInstance().removeProperty("UserEmb.Folders");
			}
		}
	}
	
	/**
	 * Puts path at the front of the favorites preference, newest first, and returns at once if it
	 * is already there. Below 40 entries the array grows by one before shifting. At 40 the shift
	 * overwrites the last entry, so the oldest is dropped. For example, a, b plus c gives c, a, b.
	 * The Favorites node's list gets the same file at index 0 and is cut back to 40.
	 */
	public void addAsFavorite(String path) {
		logger.debug("adding: "+path+" to favorites");
		
		String[] favoritesList = Prefs.getInstance().getPropertyArray(
				"favoriteEmbellishments");
		
		if (favoritesList != null) {	
			List<String> favoriteList = Arrays.asList(favoritesList);
			if (favoriteList.contains(path))
				return;
			// add to front of list for listing purposes later
			if (favoritesList.length < 40) {
				String[] newFolderList = new String[favoritesList.length+1];
				// copy existing values
				for (int ii = favoritesList.length-1; ii >= 0; ii--)
					newFolderList[ii] = favoritesList[ii];
				favoritesList = newFolderList;
			}
			for (int ii = favoritesList.length-1; ii > 0; ii--)
				favoritesList[ii] = favoritesList[ii-1]; // shift
		}
		
		if (favoritesList == null) {
			favoritesList = new String[1];
		}
		
		favoritesList[0] = path; // add first in list
		// add new favorite
		Prefs.getInstance().setPropertyArray("favoriteEmbellishments", favoritesList);
		// add to Favorites list
		List<File> fileList = (ArrayList)favoritesNode.getUserObject();
		fileList.add(0, new File(path));
		// remove oldest
		if (fileList.size() > 40)
			fileList.remove(40);
	}
	
	/**
	 * Rewrites the favorites preference without every entry equal to path and removes the key when
	 * nothing is left. The file is also removed from the Favorites node's list, which compares
	 * File objects by path, and the table row returned by getSelectedRow is deleted so the current
	 * view updates without a refill.
	 */
	public void removeFromFavorite(String path) {
		logger.debug("removing: "+path+" from favorites");
		
		String[] favoritesList = Prefs.getInstance().getPropertyArray(
				"favoriteEmbellishments");
		
		String[] newFolderList = new String[favoritesList.length-1];
		// copy existing values
		int numberAdded = 0;
		for (int ii = 0; ii < favoritesList.length; ii++) {
			if (!favoritesList[ii].equals(path))
				newFolderList[numberAdded++] = favoritesList[ii];
		}
		if (newFolderList.length > 0) {
			// remove favorite
			Prefs.getInstance().setPropertyArray("favoriteEmbellishments", newFolderList);
		} else {
			Prefs.getInstance().removeProperty("favoriteEmbellishments");
		}
		// remove from favorites list
		List<File> fileList = (ArrayList)favoritesNode.getUserObject();		
		fileList.remove(new File(path));
		
		// refresh layout
		int cursel = imageTable.getSelectedRow();
		((DefaultTableModel)imageTable.getModel()).removeRow(cursel);
	}
	
	/**
	 * Like addAsFavorite, but for the UserEmb.category array: duplicates return early, the newest
	 * path goes first, the list is capped at 40, and the node found by name (ignoring case) under
	 * the root gets the file at index 0.
	 */
	public void addToUserCategory(String category, String path) {
		logger.debug("Adding: "+path+" to user folder: "+category);
		
		String[] folderList = Settings.getInstance().getPropertyArray(
				"UserEmb."+category);		
		if (folderList != null) {
			List<String> folderListL = Arrays.asList(folderList);
			if (folderListL.contains(path))
				return;
			// add to front of list for listing purposes later
			if (folderList.length < 40) {
				String[] newFolderList = new String[folderList.length+1];
				// copy existing values
				for (int ii = folderList.length-1; ii >= 0; ii--)
					newFolderList[ii] = folderList[ii];
				folderList = newFolderList;
			}
			for (int ii = folderList.length-1; ii > 0; ii--)
				folderList[ii] = folderList[ii-1]; // shift
		}
		
		if (folderList == null) {
			folderList = new String[1];
		}

		// add user category item
		folderList[0] = path;
		Settings.getInstance().setPropertyArray("UserEmb."+category, folderList);
		
		CategoryNode rootNode = (CategoryNode)tree.getModel().getRoot();
		CategoryNode addNode = rootNode.findChild(category);
		// add to list
		List<File> fileList = (ArrayList)addNode.getUserObject();
		fileList.add(0, new File(path));
		// remove oldest
		if (fileList.size() > 40)
			fileList.remove(40);
	}
	
	// results related functions
	
	public String[] getPath() {
		// Returns a new array each call, in table row order; it is empty when nothing is selected.
		return selectedPaths.toArray(new String[selectedPaths.size()]);
	}

	public int getQuantity() { 
		// Reads the spinner's current number, which its model keeps between 1 and 10.
		return ((SpinnerNumberModel)quantitySpinner.getModel()).getNumber().intValue();
	}
	
	public void setVisible(boolean visible) {
		// Showing reselects the saved folder once the tree model has a root, or refreshes the
		// table while loading is still under way, and always resets the quantity to 1. Hiding
		// stops the metadata poll and the animation; stopping the thumbnail loader is left to the
		// close and OK paths.
		if (visible) {
			// update path
			if (tree.getModel().getRoot() != null) {
				// reset image path to most recently used embellishmentsDir 
				File selectPath = FileUtils.validateImageDir(new File(Prefs.getInstance().embellishmentsDir));
				selectPath(selectPath);
			} else {
				// update path to Embellishments
				valueChanged(new TreeSelectionEvent(tree, tree.getSelectionPath(), true, null, null));
			}
			if (getQuantity() != 1)
				quantitySpinner.setValue(Integer.valueOf(1));
		} else {
			if (searchTimer != null)
				searchTimer.stop();			
			
			if (searchAnimation != null)
				searchAnimation.stop();
		}
		super.setVisible(visible);
	}	
	
	/**
	 * Turns a folder into a tree selection by names. The absolute path is split on either slash.
	 * Names are collected from the end back to the first one equal to the embellishments directory
	 * name, then reversed. For example, …/Components/Embellishments/Flowers/Roses gives
	 * Embellishments, Flowers, Roses, which starts at the root's label. If no tree path matches,
	 * the selection stays as it was.
	 */
	private void selectPath(File selectPath) {
		String basePath = selectPath.getAbsolutePath();
		String[] baseNames = basePath.split("\\\\|/");
		ArrayList<String> selectPaths = new ArrayList<String>(); // descending

		// split the path and insert paths in TreeSelection
		int ii = baseNames.length-1;
		while (ii >= 0) {
			selectPaths.add(baseNames[ii]);
			if (baseNames[ii].contentEquals(Res.get("EmbellishmentsDir")))
				break;
			ii--;
		}
		Collections.reverse(selectPaths); // ascending
		logger.debug(selectPaths);
		// find the TreePath from name list
		TreePath tp =
				Utility.findTreePathByName(tree, selectPaths.toArray(new String[0]));
		// update selection
		if (tp != null) {
			tree.setSelectionPath(tp);
		}
	}

	/**
	 *  Handles getting a copy of a scaled image from storage
	 *  or creating one if it doesn't exist.
	 *
	 *@param  path  name of image to fetch
	 *@return      a scaled copy of the image if found, null otherwise
	 */
	public ImageIcon getScaledImage(String path) {
		// A thumbnail is cached in a .thumb file next to the image. Without one, a thumbnail is
		// made with arguments 80 and 60 and saved, and a save failure is only logged. With one,
		// the cached image is loaded and capped at 60 pixels in each dimension before being
		// wrapped. Read or decode errors show a message naming the file and leave the result null.
		BufferedImage img = null;
		ImageIcon scaledImg = null;
		try {
			// Now check for saved thumbnail, loading and returning instantly
			File imgFile = new File(path+".thumb");
			if (!imgFile.exists()) {
				// create a scaled down thumbnail
				img = ImageToolKit.getThumbnail(path, 80, 60);
				if (img != null)
					scaledImg = new ImageIcon(img);
				// save thumbnail for reference
				try {
					ImageToolKit.saveThumbnail(imgFile.getAbsolutePath(), img);
				} catch (IOException ioe) {
					ErrorHandler.logError(ioe);
				}
			} else { // load thumbnails from .thumb file
				img = ImageToolKit.loadImage(imgFile.toURI().toURL());

				// scale image to available preview width and height
				img = ImageToolKit.scaleImage(img, Math.min(img.getWidth(), 60),
						Math.min(img.getHeight(), 60), true);
				// create image icon
				scaledImg = new ImageIcon(img);
				img.flush();
			}
		} catch (IIOException iioe) {
			ErrorHandler.handleError(iioe,
					Utility.buildString(Res.get("dialog.Embell.UnsupportedErr"), 
							FileUtils.getFileNameFromPath(path)), this);
		} catch (IOException ioe) {
			// some sort of filesystem error reading the file.
			ErrorHandler.handleError(ioe);
		} catch (NullPointerException ne) {
			// Cause could be an improperly formed image.
			ErrorHandler.handleError(ne, Utility.buildString(Res.get("dialog.Embell.BadImageErr"), 
									FileUtils.getFileNameFromPath(path)),	this);
		} catch (Throwable t) {
			// A more exhaustive error handler.
			ErrorHandler.handleError(t, Utility.buildString(Res.get("dialog.Embell.CantLoadErr"), 
							FileUtils.getFileNameFromPath(path)), this);
		}

		return scaledImg;
	}
	
	/**
	 * The root's list holds rootDir, so choosing the root during a search scans everything under
	 * it. Folder categories come first, then the legacy folder as its own subtree (when it exists
	 * and is not rootDir itself), then Favorites, then the user categories, which gives their
	 * order in the tree.
	 */
	private TreeNode buildRootNode() {
		List<File> childs = new ArrayList<File>();
		childs.add(rootDir);
		CategoryNode root = new CategoryNode(rootDir.getName(), childs);		
		populateCategory(root, rootDir);
		// add legacy embellishments if any
		File legacyDir;
		if (!rootDir.getName().equals(Res.get("Embellishments.legacydir"))
				&& (legacyDir = new File(Res.get("ComponentsDir")+File.separator
						+ Res.get("Embellishments.legacydir"))).exists()) {
			childs = new ArrayList<File>();
			childs.add(legacyDir);
			CategoryNode legacy = new CategoryNode(legacyDir.getName(), childs);
			populateCategory(legacy, legacyDir);
			root.add(legacy);
		}
		// add Favorites now ...
		addFavoritesNode(root);
		// user category list
		loadUserCategories(root);
		return root;
	}

	// category node (folder)
	// Pattern: JTree/TreeModel: the different folders in the tree
	final class CategoryNode extends DefaultMutableTreeNode {
		/**
		 * Shown text and the key for every name match in this class; it may differ from the folder
		 * name because of the substitution in the constructor.
		 */
		private String label;

		public CategoryNode(String label, Object imageFiles) {
			// The user object is the list of folders or files this category covers, which
			// valueChanged and the favorite and user-category methods read and change.
			super(imageFiles);
			this.label = label;
			if (FeatureMap.getInstance().get("ShowPurchasedNameSubstitution")
					&& label.contentEquals("1-Designer Embellishments")) { // maps to Purchased
				this.label = "Purchased";
			}
		}
		   
		/**
		 * JTree displays this, and findChild, hasChildNamed and the user-category checks compare
		 * against it.
		 */
		public final String toString() {
			return label;
		}
		
		// matching
		public final CategoryNode findChild(String name) {
			// Returns the first child whose label equals name ignoring case, or null when there is
			// none; the cast requires every child to be a CategoryNode.
			CategoryNode found = null;
			if (this.getChildCount() > 0) {
				Iterator iter = this.children.iterator();
				while (iter.hasNext()) {
					CategoryNode child = (CategoryNode) iter.next();
					if (child.toString().compareToIgnoreCase(name) == 0) {
						found = child;
						break;
					}
				}
			}
			return found;
		}
		
		public final boolean hasChildNamed(File fileRef) {
			// Same match as findChild but on the file's name, used by populateCategory to merge
			// folders into an existing node.
			boolean childNamed = false;
			if (this.getChildCount() > 0) {
				Iterator iter = this.children.iterator();
				while (iter.hasNext()) {
					CategoryNode child = (CategoryNode) iter.next();
					if (child.toString().compareToIgnoreCase(fileRef.getName()) == 0) {
						childNamed = true;
						break;
					}
				}
			}
			return childNamed;
		}
	}
	
	// Editing Table Model
	// Pattern: JTable/TableModel: the list of files and directories
	final class ImageTableModel extends DefaultTableModel {
		/**
		 * Cells cannot be edited, so a double click reaches the table's mouse listener instead of
		 * opening an editor.
		 */
		public final boolean isCellEditable(int row, int col) {
			return false;
		}
		/**
		 * Reporting ImageIcon for every column makes the table use the ImageIcon renderer for the
		 * FileImageTracker cells.
		 */
		public final Class<?> getColumnClass(int columnIndex) {
			return ImageIcon.class;
		}
	}

	final class ImageFileFilter implements FilenameFilter {
		/**
		 * Accepts subdirectories and any name whose lower-cased extension is in AutoImageTypes;
		 * unlike collectImages, it does not skip dotfiles.
		 */
		public final boolean accept(File dir, String name) {
			File file = new File(dir, name);
			if (file.isDirectory())
				return true; // sub-directories allowed
			String extOnly = FileUtils.getExtensionOnly(
					name.toLowerCase());
			if (extOnly.length() > 0
					&& AutoImageTypes.indexOf(extOnly) >= 0)
				return true;
			return false;
		}
	}

	final class DragGestureHandler implements DragGestureListener {
		private EmbellishmentsDialog owner = EmbellishmentsDialog.this;
		
		/**
		 * Drags only the first selected row. Rows marked bad, or whose thumbnail has not loaded
		 * yet, give no drag. The offset places the thumbnail's top-left at the cell's corner: a
		 * drag origin of (30, 100) on a cell at (0, 70) gives (-30, -30). The transferable carries
		 * only that one file.
		 */
		public final void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
			int[] row = owner.imageTable.getSelectedRows();
			FileImageTracker src = (FileImageTracker)owner.imageTable.getValueAt(row[0], 0);
			if (src != null) {
				if (src.isBad())
					return; // cant drag error images
				// show a thumbnail as the drag image and set the data
				Rectangle cellRect = owner.imageTable.getCellRect(row[0], 0, false);
				Point dragOffset = dragGestureEvent.getDragOrigin();
				Point p = new Point(-(dragOffset.x-cellRect.x),-(dragOffset.y-cellRect.y));
				BufferedImage snap = null;
				ImageIcon siv = src.getImage();
				if (siv != null)
					snap = (BufferedImage)siv.getImage();
				if (snap == null)
					return; // exit since not ready for drag
				dragGestureEvent.startDrag(Cursor.getDefaultCursor(), snap, p,
						owner.new FileTransferable(src), null);
			}
		}
	}

	final class FileTransferable implements Transferable {
		private FileImageTracker tracker;
		
		/**
		 * Wraps one tracker; the transfer gives a new one-item list holding its path as a File.
		 */
		FileTransferable(FileImageTracker o) {
			tracker = o;
		}
		
		public final Object getTransferData(DataFlavor df)
				throws UnsupportedFlavorException {
			if (isDataFlavorSupported(df)) {
				List<File> list = new ArrayList<File>();
				list.add(new File(tracker.getPath()));
				return list;
			} else {
				throw new UnsupportedFlavorException(df);
			}
		}
		public final DataFlavor[] getTransferDataFlavors() {
			// Only the Java file-list flavor is offered, which is the flavor CategoryDropListener
			// asks for.
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}
		public final boolean isDataFlavorSupported(DataFlavor df) {
			if (DataFlavor.javaFileListFlavor.equals(df)) {
				return true;
			}
			return false;
		}
	}

	final class CategoryDropListener implements DropTargetListener {
		private Color selectionColor;
		private Stroke outlineStroke;
		private EmbellishmentsDialog owner = EmbellishmentsDialog.this;
		
		public CategoryDropListener() {
			// The outline uses the look and feel's list selection colour and a 2-pixel stroke, set
			// once per listener.
			selectionColor = UIManager.getColor("List.selectionBackground");
			outlineStroke = new BasicStroke(
					2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
		}

		/**
		 * Accepts a file-list drop as a copy and marks it complete before processing. The target
		 * is the tree row closest to the drop point: the Favorites node sends each file to
		 * addAsFavorite, and any other node to addToUserCategory under that label. Other flavors
		 * are rejected, and the tree panel is repainted afterwards to erase the highlight.
		 */
		public final void drop(DropTargetDropEvent dropTargetDropEvent) {
			try {
				Transferable tr = dropTargetDropEvent.getTransferable();
				if (dropTargetDropEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					List<File> files = (List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor);
					dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);
					dropTargetDropEvent.dropComplete(true);
					// process the files
					Point dropPoint = dropTargetDropEvent.getLocation();
					TreePath dropPath = owner.tree.getClosestPathForLocation(dropPoint.x, dropPoint.y);
					String toCategory = dropPath.getLastPathComponent().toString();
					Iterator<File> fileI = files.iterator();
					while (fileI.hasNext()) {
						File nextFile = (File)fileI.next();
						if (toCategory.equals("Favorites"))
							owner.addAsFavorite(nextFile.getPath());
						else 
							owner.addToUserCategory(toCategory, nextFile.getPath());
					}
				} else {
					dropTargetDropEvent.rejectDrop();
				}
			} catch (IOException io) {
				ErrorHandler.handleError(io);
			} catch (UnsupportedFlavorException ufe) {
				ErrorHandler.handleError(ufe);
			}
			// repaint to default
			owner.treePanel.repaint();
		}
		public final void dragEnter(DropTargetDragEvent t) {}
		public final void dragExit(DropTargetEvent t) {}
		/**
		 * While dragging, the row nearest the pointer is checked. Only Favorites or a user
		 * category is accepted, and it is outlined by drawing straight onto the dialog's graphics,
		 * after converting its bounds from tree to dialog coordinates. The panel is painted right
		 * away first so the previous outline disappears. Any other row repaints the tree and
		 * rejects the drag.
		 */
		public final void dragOver(DropTargetDragEvent dropTargetDragEvent) {
			// show drop target highlighted
			Point dragPoint = dropTargetDragEvent.getLocation();
			TreePath dragPath = owner.tree.getClosestPathForLocation(
					dragPoint.x, dragPoint.y);
			Rectangle dragNodeBounds = owner.tree.getPathBounds(dragPath);
			Rectangle convertedDragRect = SwingUtilities.convertRectangle(
					owner.tree, dragNodeBounds, owner);
			// allow drop only on Favorites and user categories
			boolean isUserCategory = false;
			Object toDrop = dragPath.getLastPathComponent();
			Iterator<CategoryNode> nodes = owner.userCategories.iterator();
			while (nodes.hasNext()) {
				CategoryNode testUser = (CategoryNode) nodes.next();
				if (!toDrop.toString().contentEquals(testUser.label))
					continue;
				isUserCategory = true;
			}
			// overlay drop area
			Graphics2D g2 = (Graphics2D)owner.getGraphics();
			if (!(toDrop.toString().equals("Favorites")
					|| isUserCategory)) {
				// ignore the drag event and repaint
				owner.tree.repaint();
				g2.dispose();
				dropTargetDragEvent.rejectDrag();
				return; // exit this block
			}
			// refresh before drawing selection area
			owner.treePanel.paintImmediately(owner.treePanel.getBounds());
			Stroke previousStroke = g2.getStroke();
			g2.setStroke(outlineStroke);
			g2.setColor(selectionColor);
			g2.drawRect(convertedDragRect.x, convertedDragRect.y,
					convertedDragRect.width, convertedDragRect.height);
			g2.setStroke(previousStroke);
			g2.dispose();
			dropTargetDragEvent.acceptDrag(dropTargetDragEvent.getDropAction());
		}
		public final void dropActionChanged(DropTargetDragEvent t) {}
	}

	final class CategoryCellRenderer extends DefaultTreeCellRenderer {
		private EmbellishmentsDialog owner = EmbellishmentsDialog.this;
		CategoryCellRenderer() {super();}
		/**
		 * User category rows, matched by label, are drawn in gray; other rows keep the default
		 * renderer's colours.
		 */
		public final Component getTreeCellRendererComponent(
				JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(
					tree, value, selected, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Iterator<CategoryNode> nodes = owner.userCategories.iterator();
			while (nodes.hasNext()) {
				CategoryNode testUser = (CategoryNode) nodes.next();
				if (!node.toString().contentEquals(testUser.label))
					continue;
				// set different color for user categories
				setForeground(new Color(105, 105, 105));
			}
			return this;
		}
	}

	final class ImageCellRenderer extends DefaultTableCellRenderer {
		private EmbellishmentsDialog owner = EmbellishmentsDialog.this;
		private ImageCellRenderer() { super(); }
		/**
		 * Shows the file name without path or extension, left aligned, and the thumbnail once one
		 * is set. Trackers without an image, and any non-tracker value, show no icon.
		 */
		public final void setValue(Object value) {
			String path = null;
			if (value != null && (value instanceof FileImageTracker)) {
				FileImageTracker tracker = (FileImageTracker)value;
				path = tracker.getPath();
				String file = FileUtils.getFileNameFromPath(path);				
				String fileName = FileUtils.getFileNameExtensionRemoved(file); 
				this.setHorizontalAlignment(LEFT);
				setText(fileName);
				if (tracker.getImage() == null) { // case of errors that person can skip over
					setIcon(null);
				} else {
					setIcon(tracker.getImage());
				}
			} else {
				setIcon(null);
			}
		}
	}

	final class ThumbnailThread extends Thread {
		private EmbellishmentsDialog owner = EmbellishmentsDialog.this;
		
		/**
		 * Walks the table once, loading each cell's thumbnail through getScaledImage and redrawing
		 * its row. Row and column counts are read once at the start. A table that shrinks during
		 * the walk is handled by the catch inside the loop and by the outer
		 * IndexOutOfBoundsException catch, which ends the thread quietly.
		 */
		public final void run() {
			logger.debug("UpdateThumbnailThread is running...");
			try {
				int columns = owner.imageTable.getColumnCount();
				int rows = owner.imageTable.getRowCount();
				owner.stopLoading = false;
				// The loops test the stopLoading flag and whether this is still the current
				// thumbnail thread, never the thread's interrupt status.
				// Callers set the flag and then interrupt. Clearing the flag at start means each
				// new thread loads even though the previous one was stopped through the same
				// field.
				for (int row = 0; row < rows && !stopLoading && owner.thumbnailThread == this; row++) {
					for (int column = 0; column < columns && !owner.stopLoading; column++) {
						Object ft = null;
						try {
							// If reading a cell fails after the table has shrunk, the flag is set
							// so both loops end; any other failure is logged and the walk goes on.
							ft = owner.imageTable.getValueAt(row, column);
						} catch (Throwable tt) {
							// Catch any exception and try to continue loading.
							if (owner.imageTable.getRowCount() < rows) // break loop
								owner.stopLoading = true;
							ErrorHandler.logError(tt);
						}
						if ((ft != null) && (ft instanceof FileImageTracker)) {
							FileImageTracker tracker = (FileImageTracker)ft;
							if (logger.isDebugEnabled())
								logger.debug("Loading image: "+tracker.getPath());								
							try {
								ImageIcon image = owner.getScaledImage(tracker.getPath());
								tracker.setImage(image);
								// A null icon means getScaledImage failed; the tracker is marked
								// bad so it cannot be dragged, and it is unselected.
								if (tracker.getImage() == null) {
									tracker.setAsBad(true); // case of errors
									tracker.setSelected(false); // reset back
								}
								((AbstractTableModel)owner.imageTable.getModel()).fireTableRowsUpdated(row, row);
							}
							catch (OutOfMemoryError err) {
								tracker.setAsBad(true); // too large
								tracker.setSelected(false); // reset back
								((AbstractTableModel)owner.imageTable.getModel()).fireTableRowsUpdated(row, row);
								// File too large -- tell the user to scale down
								ErrorHandler.handleError(err, 
										Res.get("dialog.Embell.TooBigErr"));								
							}
						}
					}
				}
			} catch(IndexOutOfBoundsException ioobe) {
			}
			logger.debug("UpdateThumbnailThread has ended.");
			return;
		}
	}
}
