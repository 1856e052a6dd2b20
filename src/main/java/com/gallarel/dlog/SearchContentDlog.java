/*
 * Lets the user search the component folders for image and SVG files whose relative path contains
 * the typed text, preview them, and add the chosen ones to the project. Typing in the search field
 * or toggling a type checkbox starts a background worker that runs performSearch. performSearch
 * walks the chosen folders with collectImages, filters and sorts the matches, then fills the
 * one-column table on the event thread and starts a ThumbnailLoaderThread that fills in each row's
 * icon. Selecting rows fills selectedPaths and enables Insert/OK. addSelectedImages then sends
 * each path to the add action for its type folder. The cancelled flag, thumbnailThread, searchText
 * and selectedPaths are shared between these threads and handlers.
 */
package com.gallarel.dlog;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.SearchAnimation;
import com.gallarel.model.LineObject;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddEmbellishmentAction;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.actions.AddStampAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SearchField;
import com.gallarel.util.SwingWorker;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Dialog for searching content files and adding the selected ones
 * to the project.
 */
public class SearchContentDlog extends JDialog implements ActionListener, ItemListener, ListSelectionListener {
    // main panel components
    private JCheckBox embellishCheck;
    /**
     * Each type checkbox adds its folder to the set that performSearch scans, and itemStateChanged
     * reruns the search when one is toggled.
     */
    private JCheckBox stampCheck;
    private JCheckBox shapeCheck;
    private JCheckBox backgroundCheck;
    /**
     * Holds one FileImageTracker per row in its single column. The rows are rebuilt by each
     * search, and icons are filled in later by the loader thread.
     */
    private JTable imageTable;
    /**
     * The value is read through getQuantity, and only embellishment adds use it.
     */
    private JSpinner quantitySpinner;
    private JButton closeButton;
    private JButton okButton;
    private JButton insertButton;
    private JScrollPane previewScroll;
    private SearchField searchField;
    private SearchAnimation searchAnimation;
    /**
     * Lower-cased search text, written by the search worker just before it calls performSearch.
     * When it is null or empty, performSearch matches nothing, so the table is emptied.
     */
    private String searchText = null;
    /**
     * Always the loader started by the latest search. Each loader compares itself with this field
     * and stops once a newer one replaces it, so it is volatile to make the change visible across
     * threads.
     */
    private volatile ThumbnailLoaderThread thumbnailThread;
    /**
     * Absolute paths of the selected rows, rebuilt by valueChanged on every selection change and
     * read later by the add worker in addSelectedImages.
     */
    ArrayList<String> selectedPaths;
    /**
     * Installed as the glass pane and shown with a message while selected content is being added.
     */
    InfiniteProgressPanel progressPanel;
    /**
     * The search worker currently running. A new search interrupts it before replacing it, and its
     * finished step sets the field back to null.
     */
    private SwingWorker searchWorker;
    /**
     * Stop flag shared with the loader thread. Close, OK and performSearch set it; each new loader
     * clears it at start.
     */
    private boolean cancelled = false;
    
    /**
     * Extensions are tested with indexOf on this comma list, so an extension passes when it
     * appears anywhere in the string. For example "png" is found at index 0, while "gif" gives -1
     * and is rejected.
     */
    final static public String AutoImageTypes = "png,jpg,jpeg,svg,svg";

    /**
     * Shared logger, used by the loader thread and the add worker.
     */
    static Logger log = Logger.getLogger(SearchContentDlog.class);

    /**
     * Injected in the constructor before the button row is built. When false, the OK button is
     * left out of the layout, but it is still set as the root pane's default button.
     */
    @InjectedResource(key="EmbellishmentsDialog.showOKButton")
    private boolean showOkButton;

    /**
     * Walks every cell of the table row by row and loads a 60-pixel icon into each
     * FileImageTracker. It marks unloadable entries as bad and fires a row update so the renderer
     * repaints that row.
     */
    final class ThumbnailLoaderThread extends Thread {
    	private SearchContentDlog dialog;
    	
    	ThumbnailLoaderThread(){
    		this.dialog = SearchContentDlog.this;
		}

		@Override
		public void run() {
            log.debug("UpdateThumbnailThread is running...");
            
            try {
                // Row and column counts are taken once at start. A newer search can shrink the
                // table underneath, which is why cell reads are guarded and
                // IndexOutOfBoundsException is caught around the whole walk.
                int colCount = dialog.imageTable.getColumnCount();
                int rowCount = dialog.imageTable.getRowCount();
                
                // The cancelled flag is shared with the dialog. A new loader clears it here, after
                // performSearch set it to stop the previous loader. Each loader also stops once it
                // is no longer the dialog's current loader.
                dialog.cancelled = false;
                // Both loops stop as soon as the dialog cancels or a newer loader replaces this
                // one, so only one loader keeps loading icons.
                for (int r=0; r<rowCount && dialog.cancelled == false && dialog.thumbnailThread == this; r++) {
                    for (int c=0; c<colCount && dialog.cancelled == false && dialog.thumbnailThread == this; c++) {
                        Object obj = null;
                        try {
                           obj = dialog.imageTable.getValueAt(r, c);
                        } catch (Throwable e) {
                            // A failed read ends this loader only when the table has shrunk and
                            // this is still the current loader. Otherwise the error is just logged
                            // and the walk goes on to the next cell.
                            if (dialog.imageTable.getRowCount() < rowCount && dialog.thumbnailThread == this)
                                dialog.cancelled = true;
                            
                            ErrorHandler.logError(e);
                        }
                        
                        if (obj != null && obj instanceof FileImageTracker) {
                            FileImageTracker tracker = (FileImageTracker)obj;
                            if (log.isDebugEnabled())
                                log.debug("Loading image: " + tracker.getPath());
                            
                            try {
                            	String path = tracker.getPath();
                            	// The check is on the lower-cased path suffix, so ".SVG" files are
                            	// also drawn as vector shapes. All other files go through the
                            	// cached-thumbnail path.
                            	if (path.toLowerCase().endsWith("svg"))
                                    tracker.setImage(dialog.createShapeIcon(tracker.getPath()));
                            	else
                            		tracker.setImage(dialog.getScaledImage(tracker.getPath()));
	                            // Both icon builders return null on failure. Marking the tracker
	                            // bad and unselected keeps the row in the table without an icon.
	                            if (tracker.getImage() == null) {
	                                tracker.setAsBad(true);
	                                tracker.setSelected(false);
	                            }
	                            // Tells the table that only this row changed, so the renderer
	                            // redraws it with the new icon.
	                            AbstractTableModel mdl = (AbstractTableModel)dialog.imageTable.getModel();
	                            mdl.fireTableRowsUpdated(r, r);
                            } catch (OutOfMemoryError e) {
                                // on out of memory, make sure to unselected tracker
                                tracker.setAsBad(true);
                                // An image too large to decode gets the same treatment as a null
                                // image before the user is told. The loop then continues with the
                                // next cell.
                                tracker.setSelected(false);
                                AbstractTableModel mdl = (AbstractTableModel)dialog.imageTable.getModel();
                                mdl.fireTableRowsUpdated(r, r);
                                
                                ErrorHandler.handleError(e, Res.get("dialog.Content.TooBigErr"));
                            }
                        }
                    }
                }
             } catch (IndexOutOfBoundsException e) {
                 // ignore could occur if table rows are removed while processing
            }
            log.debug("UpdateThumbnailThread has ended.");
		}   	
    }    
    
    // cell renderer for image table cells
    final class TrackerCellRenderer extends DefaultTableCellRenderer {
        /**
         * Renders a FileImageTracker cell as its bare file name, with its folder as the tooltip
         * and its thumbnail, if one is loaded, as the icon.
         */
        private SearchContentDlog dialog;
        
        private TrackerCellRenderer(){
        	this.dialog = SearchContentDlog.this;
        }
        
        /**
         * For a path ending in <ComponentsDir>/Stamps/Flowers/rose.png, the prefix is cut to
         * "Stamps/Flowers/rose.png". Because "png" is in the image list, the name becomes
         * "rose.png", the text becomes "rose", and the tooltip becomes "Stamps/Flowers".
         */
        @Override
        public void setValue(Object value) {
            if (value != null && value instanceof FileImageTracker) {
                FileImageTracker tracker = (FileImageTracker)value;
            	String path = tracker.getPath();
                
                // Strip off the path containing the ComponentsDir from the begining
                // on the name.
                int pos = path.indexOf(Res.get("ComponentsDir"));
                // The +1 also drops the separator that follows the components folder name.
                if (pos >= 0) {
                    path = path.substring(pos+Res.get("ComponentsDir").length()+1);
                }
                
                String extension = FileUtils.getExtensionOnly(path.toLowerCase());
                String tooltip = path;
                
                // only strip off the path if this item is identified as an Image
                if (extension.length() > 0 && AutoImageTypes.indexOf(extension) >= 0)
                    tooltip = FileUtils.getFileNameFromPath(tooltip);
                String text = FileUtils.getFileNameExtensionRemoved(tooltip);
                
                // Keeps everything before the file name, less the separator in front of it, so the
                // tooltip shows only the folder.
                setToolTipText(path.substring(0, path.lastIndexOf(tooltip)-1));
                setHorizontalAlignment(SwingConstants.LEFT);
                setText(text);
                if (tracker.getImage() == null)
                    setIcon(null);
                else
                    setIcon(tracker.getImage());
            } else {
                // remove all content from cell
                setIcon(null);
            }
        }
    }


    /**
     * Uses a new, unparented Frame as owner and opens the dialog modal with the standard title.
     */
    public SearchContentDlog() {
        this(new Frame(), Res.get("ChooseContent"), true);
    }
    
    /**
     * Create new search content dialog
     * 
     * @param owner Dialog's owner
     * @param title Dialog's title
     * @param modal Modal flag
     */
    public SearchContentDlog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        // Created before the try block so that getPath and valueChanged work even if building the
        // UI fails.
        selectedPaths = new ArrayList<String>(2);
        
        try {
            // Closing the window only hides it. The dialog and its last search results stay in
            // place and can be shown again.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            final SearchContentDlog dialog = this;
            
            // use resource injector to get string/image values as well as settings
            ResourceInjector.get().inject(dialog);
            
            // add progress dialog for when content is added to project
            dialog.progressPanel = new InfiniteProgressPanel(Res.get("dialog.Content.WaitMsg"), 14);
            // The progress panel covers the dialog as its glass pane, so it overlays the whole
            // content while items are added.
            dialog.setGlassPane(dialog.progressPanel);

            // create header panel
            Color back = new Color(230, 230, 230);
            DialogHeaderPanel headerPanel = new DialogHeaderPanel(Res.get("ChooseContent"), Res.get("dialog.Content.Header"),
                    new ImageIcon(dialog.getClass().getResource("/images/ControlPanel/globalsearch.png")));
            int headerWidth = headerPanel.getPreferredSize().width;
            // Narrow headers are widened to 550 pixels and given 20 extra pixels of height. For
            // example, a 480-wide header becomes 550 wide.
            if (headerWidth <= 500) {
                headerPanel.setPreferredSize(new Dimension(550, headerPanel.getPreferredSize().height+20));
            }

            // create main panel
            JPanel mainPanel = new JPanel(new GridBagLayout());

            // create options panel
            JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), Res.get("Search"), TitledBorder.LEFT, TitledBorder.TOP);
            radioPanel.setBorder(border);

                // create object type panel
                JPanel objectsPanel = new JPanel();
                objectsPanel.setPreferredSize(new Dimension(180, 360));
                objectsPanel.setLayout(new BoxLayout(objectsPanel, BoxLayout.Y_AXIS));
                objectsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 10, 0, 0)));
                radioPanel.add(objectsPanel);
            
                objectsPanel.add(Box.createVerticalStrut(20));
        	// Every type checkbox starts selected and takes no keyboard focus, so typing stays in
        	// the search field. All of them report to itemStateChanged.
        	embellishCheck = new JCheckBox(Res.get("EmbellishObs"));
        	embellishCheck.setFocusable(false);
        	embellishCheck.setSelected(true);
                embellishCheck.addItemListener(dialog);
                objectsPanel.add(embellishCheck);
            
                objectsPanel.add(Box.createVerticalStrut(20));
        	stampCheck = new JCheckBox(Res.get("StampObs"));
        	stampCheck.setFocusable(false);
        	stampCheck.setSelected(true);
                stampCheck.addItemListener(dialog);
                objectsPanel.add(stampCheck);
            
                objectsPanel.add(Box.createVerticalStrut(20));
        	shapeCheck = new JCheckBox(Res.get("ShapeObs"));
        	shapeCheck.setFocusable(false);
        	shapeCheck.setSelected(true);
                shapeCheck.addItemListener(dialog);
                objectsPanel.add(shapeCheck);
            
                objectsPanel.add(Box.createVerticalStrut(20));
        	backgroundCheck = new JCheckBox(Res.get("BackgroundObjs"));
        	backgroundCheck.setFocusable(false);
        	backgroundCheck.setSelected(true);
                backgroundCheck.addItemListener(dialog);
                objectsPanel.add(backgroundCheck);
                
                objectsPanel.add(Box.createVerticalGlue());

                // The options column spans four grid rows and fills them, so the checkbox panel
                // sits beside the preview and search rows.
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.gridheight = 4;
                constraints.fill = GridBagConstraints.BOTH;
                constraints.anchor = GridBagConstraints.NORTHEAST;
                constraints.weighty = 0.5d;
                constraints.insets = new Insets(10, 10, 0, 0);
                mainPanel.add(radioPanel, constraints);

            // create list of images found
            imageTable = new JTable(new ImageTableModel());
            imageTable.setShowGrid(false);
            imageTable.setIntercellSpacing(new Dimension(2, 2));
            imageTable.setTableHeader(null);
            imageTable.setRowHeight(70);
            
            // set properties to allow multiple selection
            ((DefaultTableModel)imageTable.getModel()).setColumnCount(1);
            ((DefaultTableModel)imageTable.getModel()).setRowCount(0);
            imageTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // ImageTableModel reports ImageIcon as the class of every column, so this renderer
            // draws every cell even though the cells hold FileImageTracker values.
            imageTable.setDefaultRenderer(ImageIcon.class, this.new TrackerCellRenderer());
            imageTable.getSelectionModel().addListSelectionListener(dialog);
            imageTable.setBackground(back);
            // A double-click adds the current selection at once, as Insert does, without closing
            // the dialog.
            imageTable.addMouseListener(new MouseAdapter() {
                public final void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        addSelectedImages();
                    }
                }
            });            
            previewScroll = new JScrollPane(imageTable);
            previewScroll.getViewport().setBackground(back);
            // Only the width is fixed. The height comes from the grid bag's vertical weight.
            previewScroll.setPreferredSize(new Dimension(220, 0));
            
            // create panel for image table
            JPanel previewPanel = new JPanel(new BorderLayout());
            previewPanel.add(previewScroll, BorderLayout.CENTER);
            TitledBorder previewBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), Res.get("Preview"), TitledBorder.LEFT, TitledBorder.TOP);
            previewPanel.setBorder(previewBorder);
            // The preview takes most of the extra width and sits to the right of the options
            // panel.
            GridBagConstraints prevConstraints = new GridBagConstraints();
            prevConstraints.fill = GridBagConstraints.BOTH;
            prevConstraints.anchor = GridBagConstraints.NORTHWEST;
            prevConstraints.weightx = 0.6d;
            prevConstraints.weighty = 0.5d;
            prevConstraints.insets = new Insets(10, 0, 10, 10);
            mainPanel.add(previewPanel, prevConstraints);
  
            // bottom buttons
            Box buttonBox = Box.createHorizontalBox();
            closeButton = new JButton(Res.get("Close"));
            closeButton.addActionListener(dialog);
            
            // Like OK, this stays disabled until valueChanged sees a non-empty selection.
            insertButton = new JButton("Insert");
            insertButton.setEnabled(false);
            insertButton.addActionListener(dialog);
            
            okButton = new JButton(Res.get("OK"));
            okButton.setEnabled(false);
            okButton.addActionListener(dialog);
            
            buttonBox.add(Box.createHorizontalGlue());
            buttonBox.add(closeButton);
            buttonBox.add(Box.createHorizontalStrut(5));
            buttonBox.add(insertButton);
            if (this.showOkButton) { 
                buttonBox.add(Box.createHorizontalStrut(5));
                buttonBox.add(okButton);
            }
            // The button row sits in grid row 4, under both columns, and stretches across them.
            GridBagConstraints buttonConstraints = new GridBagConstraints();
            buttonConstraints.gridx = 0;
            buttonConstraints.gridy = 4;
            buttonConstraints.gridwidth = 2;
            buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
            buttonConstraints.insets = new Insets(10, 10, 10, 10);
            mainPanel.add(buttonBox, buttonConstraints);
            
            // add panel for quantity of insertions
            Box quantityBox = Box.createHorizontalBox();
            quantityBox.add(new JLabel(Res.get("Quantity")));
            quantityBox.add(Box.createHorizontalStrut(4));
            // Starts at 1 and allows 1 to 10 copies. setVisible resets it to 1 each time the
            // dialog is shown.
            quantitySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
            quantitySpinner.setMaximumSize(new Dimension(56, 23));
            quantityBox.add(quantitySpinner);
            
			// add panel for search field
            searchField = new SearchField(Res.get("Search"), 500, 2);
            // Entering text fires actionPerformed with the search field as source, which starts a
            // new search worker.
            searchField.addActionListener(this);
            Box searchFieldBox = Box.createHorizontalBox();
            searchFieldBox.add(searchField);
            searchAnimation = new SearchAnimation();
            searchFieldBox.add(Box.createHorizontalStrut(4));
            searchFieldBox.add(searchAnimation);
            searchFieldBox.add(Box.createHorizontalStrut(2));
            // Puts the search box in column 1, row 2, under the preview panel.
            GridBagConstraints labelConstraints = new GridBagConstraints();
            labelConstraints.gridx = 1;
            labelConstraints.gridy = 2;
            labelConstraints.fill = GridBagConstraints.HORIZONTAL;
            labelConstraints.anchor = GridBagConstraints.WEST;
            labelConstraints.insets = new Insets(10, 4, 0, 10);
            mainPanel.add(searchFieldBox, labelConstraints);
            
            // add main panel to the dialog
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // Escape clicks the Close button, so it also stops the loader thread before hiding the
            // dialog.
            Action escapeAction = new AbstractAction() {
               public final void actionPerformed(ActionEvent e) {
                  dialog.closeButton.doClick();
               }
            };
            getRootPane().getActionMap().put("close", escapeAction);
            InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
            
            // size the dialog
            dialog.pack();
            
            // fix the location of the dialog
            dialog.setLocationRelativeTo(dialog.getOwner());
            
            // set the OK button as the default button
            getRootPane().setDefaultButton(okButton);
        } catch (Exception e) {
            // An exception while building the UI is reported, and the dialog may be left only
            // partly built.
            ErrorHandler.handleError(e);
        }
        
        // Queued so that focus is requested after construction finishes on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                searchField.requestFocus();
            }
        });
}
   
    /**
     * Shows the progress panel named after the first selected file, then runs a worker that adds
     * every selected path. Runs later on the event thread, so paths[0] assumes the selection is
     * still non-empty at that point.
     */
    private void addSelectedImages(){
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                String[] paths = getPath();
                String filename = FileUtils.getFileNameFromPath(paths[0]);
                filename = FileUtils.getFileNameExtensionRemoved(filename);
                progressPanel.setText(Utility.buildString(Res.get("dialog.Content.AddingMsg"), filename));
                progressPanel.start();
                // The worker's non-UI step does all the adds. Its UI step then only takes down the
                // progress panel.
                SwingWorkerVariant worker = new SwingWorkerVariant(Builder.mainDialog.getFrame()) {
                    protected final void doNonUILogic() {
                        // Each prefix ends with a separator, so a startsWith test below matches
                        // whole folder names only.
                        String compPath = Utility.getComponentsDir() + File.separator;
                        String writablePath = Utility.getWritableComponentsDir() + File.separator;
                        String embellPath = Res.get("EmbellishmentsDir") + File.separator;
                        String stampPath = Res.get("StampsDir") + File.separator;
                        String shapePath = Res.get("ShapesDir") + File.separator;
                        String backgroundPath = Res.get("BackgroundDir") + File.separator;
                        
                        // need to remove the default folder path, if found
                        int idx;
                        // Remove the components folder prefix so each path starts with its type
                        // folder, which the startsWith tests below depend on. For example,
                        // "/app/C/Stamps/x.png" with compPath "/app/C/" becomes "Stamps/x.png".
                        // Paths under the writable components folder are stripped the same way;
                        // other paths are kept as they are.
                        ArrayList<String>paths = new ArrayList<String>(selectedPaths.size());
                        for (String path : selectedPaths) {
                            String item = path;
                            if ((idx = item.indexOf(compPath)) >= 0)
                                item = item.substring(idx+compPath.length());
                            else if ((idx = item.indexOf(writablePath)) >= 0)
                                item = item.substring(idx+writablePath.length());
                            paths.add(item);
                        }
                        
                        // start adding each path
                        for (String path : paths) {
                            log.debug("Adding: " + path);
                            progressPanel.setText(Utility.buildString(Res.get("dialog.Content.AddingMsg"), FileUtils.getFileNameExtensionRemoved(FileUtils.getFileNameFromPath(path))));

                            // determine object type to create
                            if (path.startsWith(embellPath)) {
                                AddEmbellishmentAction action = (AddEmbellishmentAction)ActionFactory.getAction(AddEmbellishmentAction.class);
                                String[] newPaths = new String[1];
                                // The absolute path is rebuilt from the read-only components
                                // folder, not from the path as it was selected.
                                newPaths[0] = compPath + path;
                                // Only embellishments use the quantity spinner. Stamps, shapes and
                                // backgrounds are added once per selected path.
                                action.addEmbellishObject(newPaths, getQuantity());
                            } else if (path.startsWith(stampPath)) {
                                AddStampAction action = (AddStampAction)ActionFactory.getAction(AddStampAction.class);
                                action.addStampObject(null, new String[] {compPath + path});
                            } else if (path.startsWith(shapePath)) {
                                // Shapes are added by name, not by file. For example,
                                // "Shapes/star.svg" becomes "star", which is passed to the shape
                                // action.
                                if ((idx = path.indexOf(shapePath)) >= 0)
                                    path = path.substring(idx+shapePath.length());
                                String shape = FileUtils.getFileNameExtensionRemoved(path);
                                AddShapeAction action = (AddShapeAction)ActionFactory.getAction(AddShapeAction.class);
                                action.doNewShape(new String[] {shape}, null);
                            } else if (path.startsWith(backgroundPath)) {
                            	String fullPath = compPath + path;
                                
                            	// A square of about three scaled inches at 300 per inch, centred
                            	// horizontally on the canvas and against a height of 600. For
                            	// example, a factor of 0.5 gives size 450, so y = (600-450)/2 =
                            	// 75.
                            	int size = Math.round(3f * ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300f);
                            	int x=(ProjectDefines.CanvasWidth-size)/2;
                            	int y=(600-size)/2;
                            	
                            	Rectangle boundary = new Rectangle(x, y, size, size);
                            	Dimension dim = null;
                            	try {
                                	// If the image size cannot be read, dim stays null and the
                                	// background is added without a crop.
                                	dim = ImageToolKit.getImageSize(fullPath);
                            	} catch (Exception e) {
                            		// ignore	
                            	}

                                AddImageAction action = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
                                // The crop rectangle is computed in a 900-unit space from the
                                // image width. For example, a 1500-wide image gives scale 5,
                                // visible 180 and targetSize 540, so the crop is 540 square at
                                // (180, 180).
                                if (dim != null && FeatureMap.getInstance().get("CropBackgroundOnAdd")) {
                                    double scale = dim.getWidth() / 300.0d;
                                    double visible = 900 / scale;
                                    double targetScale = 3f;
                                    int targetSize = (int)Math.round(visible * targetScale);
                                    int targetX = (900 - targetSize)/2;
                                    int targetY = (900 - targetSize)/2;

                                    Rectangle cropBoundary = new Rectangle(targetX, targetY, targetSize, targetSize);
                                    action.addImageObject(boundary, fullPath, cropBoundary);
                                }
                                else
                                    action.addImageObject(boundary, fullPath);
                                
                                ((AppFrame)Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.BACKGROUND_CHANGED, fullPath, null);
                            }
                        }
                    }
                    // Runs after all adds have finished. It stops the panel only if it is still
                    // showing.
                    protected final void doUIUpdateLogic() {
                    	if (progressPanel.isVisible())
                    		progressPanel.stop();
                    }
                };
                worker.start();
            }
        });
   }
   
   /**
     * Handles the dialog's buttons and the search field.
     */
    public void actionPerformed(ActionEvent evt) {
        // Close is recognised by the button's action command, while OK is recognised by its
        // resource text. Both stop the loader by setting the flag and interrupting, then hide the
        // dialog.
        if(evt.getActionCommand().equals(closeButton.getActionCommand())) {
        	// shutdown thumbnail loader thread now
        	if (thumbnailThread != null) {
       		 	// make sure to set cancelled flag to end on loop that first gets thread
        		// item to load/test
            	cancelled = true;
            	thumbnailThread.interrupt();
            }
            setVisible(false);
        } else if(evt.getActionCommand().equals(Res.get("OK"))) {
        	// addSelectedImages queues its work on the event thread, so the adds start after this
        	// handler returns and the dialog has been hidden.
        	addSelectedImages();
        	
            // shutdown thumbnail loader thread now
        	if (thumbnailThread != null) {
       		 	// make sure to set cancelled flag to end on loop that first gets thread
        		// item to load/test
            	cancelled = true;
            	thumbnailThread.interrupt();
            }
            setVisible(false);
        } else if (evt.getSource() == insertButton) {
        	// Insert adds the selection and leaves the dialog open, so more items can be added.
        	addSelectedImages();
        } else if (evt.getSource() == searchField) {
            // interrupt any search still running
            if (searchWorker != null && searchWorker.isAlive()) {
                // Interrupting only signals the old worker. Its performSearch may still finish and
                // queue its own table fill before the new search does.
                searchWorker.interrupt();
            }
            searchAnimation.start();
            searchWorker = new SwingWorker() {
                public final Object construct() {
                    // Read on the worker thread, lower-cased to match the lower-cased paths in
                    // performSearch.
                    searchText = searchField.getText().toLowerCase();
                    performSearch();
                    return 0;
                }
                public final void finished() {
                    searchAnimation.stop();
                    searchWorker = null;
                }
            };
            
            searchWorker.start();
        } else {
        	// Any other command clears the search text, so the next performSearch call matches
        	// nothing.
        	searchText = null;
        }
    }



    /**
     * Runs on a search worker thread. It builds the folder list from the checkboxes, stops the
     * current loader, and collects every image under those folders. It keeps sorted matches and
     * then replaces the table's contents on the event thread.
     */
    public void performSearch() {
    	ArrayList<File> searchPaths = new ArrayList<File>();
    	
    	// build list of search path based on selected options
    	if (embellishCheck.isSelected())
    		searchPaths.add(new File(Utility.getComponentsDir()+File.separator+Res.get("EmbellishmentsDir")));
    	if (stampCheck.isSelected())
    		searchPaths.add(new File(Utility.getComponentsDir()+File.separator+Res.get("StampsDir")));
    	if (shapeCheck.isSelected()) {
    		searchPaths.add(new File(Utility.getComponentsDir()+File.separator+Res.get("ShapesDir")));
    		// Shapes are searched in both the read-only and the writable components folders. The
    		// other types are searched only in the read-only folder.
    		searchPaths.add(new File(Utility.getWritableComponentsDir()+File.separator+Res.get("ShapesDir")));
    	}
    	if (backgroundCheck.isSelected()) {
    		searchPaths.add(new File(Utility.getComponentsDir()+File.separator+Res.get("BackgroundDir")));
    	}
    	    	
        final List<FileImageTracker> matches = new ArrayList<FileImageTracker>();
        // The old loader is told to stop before the table is rebuilt, so it does not keep loading
        // icons into rows that are about to be replaced.
        if (thumbnailThread != null) {
        	 // make sure to set cancelled flag to end on loop that first gets thread
        	// item to load/test
        	cancelled = true;
        	thumbnailThread.interrupt();
        }
        
    	Iterator<File> pathsIter = searchPaths.iterator();
        List<FileImageTracker> trackersList = new ArrayList<FileImageTracker>();
        
    	while (pathsIter.hasNext())
    		collectImages(pathsIter.next(), trackersList, true);
    	
    	FileImageTracker[] files = trackersList.toArray(new FileImageTracker[trackersList.size()]);
    	// Sorted by FileImageTracker's natural ordering, which is the order rows appear in the
    	// table.
    	Arrays.sort(files);
        Iterator<FileImageTracker> iter = Arrays.asList(files).iterator();
        while (iter.hasNext()) {
            FileImageTracker tracker = iter.next();
            String path = tracker.getPath();
            
            // Strip off the path containing the ComponentsDir from the beginning
            // on the name.
            int pos = path.indexOf(Res.get("ComponentsDir"));
            if (pos >= 0) {
                path = path.substring(pos+Res.get("ComponentsDir").length()+1);
                
                // also strip off the first folder if found at the beginning
                pos = path.indexOf(File.separatorChar);
                if (pos >= 0)
                    path = path.substring(pos+1);
            }
            
            // compare the lower case path name to the search text
            String tmpPath = path.toLowerCase();
            // A null or empty search text rejects every file, so an empty search leaves the table
            // empty.
            if (searchText == null || searchText.length() <= 0 || tmpPath.contains(searchText) == false)
            	continue;
            	
            // add name to table
            matches.add(tracker);
        }
        
        // The table is filled and the loader started on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            // The row count is first set to zero, then grown by one for each match before its
            // value is set. This keeps the row count equal to the number of matches.
            public final void run() {
                int rowIndex = 0;
                ((DefaultTableModel)imageTable.getModel()).setRowCount(rowIndex);
                for (FileImageTracker tracker : matches) {
                    if (rowIndex >= imageTable.getRowCount())
                        ((DefaultTableModel)imageTable.getModel()).setRowCount(rowIndex + 1);
                    imageTable.setValueAt(tracker, rowIndex, 0);
                    rowIndex++; // prepare for next row
                }
                
                // reset scroll bar back to the top of previous view
                previewScroll.getViewport().setViewPosition(new Point(0,0));
                
                // start thumbnail thread to load thumbnails
                thumbnailThread =new ThumbnailLoaderThread();
                // Started only after the table is filled, because the loader reads the row count
                // once at start. The new loader clears the cancelled flag that was set above.
                thumbnailThread.start();
            }
        });
    }
    
    /**
     * This method is called as the cursor moves within the list.
     *
     * @param e
     */
    public void valueChanged(ListSelectionEvent e) {
        // Only the final event of a drag or keyboard change rebuilds the selection.
        if (e.getValueIsAdjusting()) {
            return; // skip adjusting events
        }
        
        // refresh list
        selectedPaths.clear();
        
        // Get the currently selected items and display the selections
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty()) {
        	okButton.setEnabled(false);
        	insertButton.setEnabled(false);
        	return;
        }
       
        // Find out which indexes are selected.
        int minIndex = lsm.getMinSelectionIndex();
        int maxIndex = lsm.getMaxSelectionIndex();
        // With multiple-interval selection there can be gaps, so each index between the lowest and
        // highest selected is checked. For example, rows 1 and 4 selected gives two paths.
        for (int i = minIndex; i <= maxIndex; i++) {
        	if (lsm.isSelectedIndex(i)) {
        		FileImageTracker tracker = (FileImageTracker)imageTable.getValueAt(i, 0);
        		selectedPaths.add(tracker.getPath());
        	}
        }
        okButton.setEnabled(true);
        insertButton.setEnabled(true);
    }


    /**
     * Reruns the search in a new worker when any type checkbox is checked or unchecked.
     * performSearch runs only if the field holds non-blank text, so with an empty field the table
     * is left as it is.
     */
    public void itemStateChanged(ItemEvent evt) {
    	
      Object source = evt.getSource();
      if (source instanceof JCheckBox) {
          
            // interrupt any search still running
            if (searchWorker != null && searchWorker.isAlive()) {
                searchWorker.interrupt();
            }
            searchAnimation.start();
            searchWorker = new SwingWorker() {
                public final Object construct() {
                    searchText = searchField.getText().toLowerCase();
                    
                    // only search if something was entered in
                    if (searchText != null && searchText.trim().length() > 0) {
                        performSearch();
                    }
                    
                    return 0;
                }
                public final void finished() {
                    searchAnimation.stop();
                    searchWorker = null;
                }
            };
            
            searchWorker.start();
        }
    }	

    /**
     * Walks the folder depth-first and adds one tracker per file whose extension is in
     * AutoImageTypes and whose name does not start with a dot. Cached ".thumb" files fail the
     * extension test. When listFiles returns null, as for a missing folder, nothing is added.
     */
    private void collectImages(File path, List<FileImageTracker> images, boolean recursive) {
        // if folder is named RetiredFiles then skip it
        boolean skip = path.getName().equals("RetiredFiles");
        File files[] = path.listFiles();
        if (files != null) {
            for (int cntr=0; cntr < files.length; cntr++) {
                String ext = FileUtils.getExtensionOnly(files[cntr].getName().toLowerCase());
                
                // only add image files that are not hidden
                if (ext.length() > 0 &&  AutoImageTypes.indexOf(ext) >= 0 && files[cntr].getName().startsWith(".") == false && !skip) {
                    // add an image to the list
                    images.add(new FileImageTracker(files[cntr].getAbsolutePath()));
                }
                
                if (recursive && files[cntr].isDirectory())
                    collectImages(files[cntr], images, recursive);
            }
        }
    }
    
    /**
     * Returns selected paths.
     *
     * @return Selected file paths.
     */
    public String[] getPath() {
        // Returns a new array, so later selection changes do not alter what the caller holds.
        return selectedPaths.toArray(new String[selectedPaths.size()]);
    }
    
    /**
     * Return number of desired objects.
     *
     * @return number of Objects
     */
    public int getQuantity() {
        // Reads the spinner model's current number, which stays between 1 and 10.
        return ((SpinnerNumberModel)quantitySpinner.getModel()).getNumber().intValue();
    }
    
    /**
     * Resetting before the dialog becomes visible means each opening starts with a quantity of 1.
     */
    public void setVisible(boolean show) {
        // whenever it is shown, reset to 1 object added
        if (show && getQuantity() != 1)
            quantitySpinner.setValue(new Integer(1));
        
        super.setVisible(show);
    }    

    /**
     * Builds a 60x60 light-grey silhouette. A name with no file behind it is drawn as a built-in
     * shape. An existing file is read as SVG, scaled down to fit and centred. Returns null if the
     * SVG diagram cannot be loaded.
     */
    protected ImageIcon createShapeIcon(String file) {
        final int SIZE = 60;
        
        File fle = new File(file);
        ImageIcon image = null;
        if (fle.exists()== false) {
            // if file not found then this is a predefined shape so render it manually
            ShapeObject obj;
            // "line" needs the LineObject subclass. Every other name is drawn by a plain
            // ShapeObject configured through setDefaultShape.
            if (file.equalsIgnoreCase("line"))
                obj = new LineObject(null);
            else
                obj = new ShapeObject(null);
            obj.setDefaultShape(file);
            
            // get shape type and apply
            int type = obj.getPropertyValueInt("type");
            // Types 7 and 12 get a property set before the boundary is applied, so their outline
            // is computed with it.
            if (type == 7)
                obj.setPropertyValueInt("cornerRounding", 10);
            else if (type == 12)
                obj.setPropertyValueInt("frameWidth", 4);
            obj.setBoundary(new Rectangle(0, 0, SIZE, SIZE));
            Shape shp = obj.getShape();
            
            // now render 
            Area area = new Area(shp);
            
            BufferedImage bImage = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g = bImage.createGraphics();
            RenderingHints hints = g.getRenderingHints();
            // The original hints are saved and restored around the antialiased fill.
            g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
            g.setColor(Color.LIGHT_GRAY);
            g.fill(area);
            g.setRenderingHints(hints);
            image = new ImageIcon(bImage);
        } else {
        	// if fle found then it is a shape to lets load it using kitfox svg
            SVGUniverse svgUniverse = new SVGUniverse();
            URI svgPath = fle.toURI();
            SVGDiagram diagram = svgUniverse.getDiagram(svgPath);
            if (diagram != null) {
                // The diagram is read with kitfox SVG, and the root element's combined outline is
                // used as a single filled shape.
                diagram.setIgnoringClipHeuristic(true);
                SVGRoot svgRoot = diagram.getRoot();
                
                // get shape to render for item
                Shape shp = svgRoot.getShape();
                Area area = new Area(shp);

                // now render 
                Rectangle rect = area.getBounds();
                // Only oversized shapes are shrunk, keeping the aspect ratio. For example, bounds
                // of 120x60 give scale 0.5, so the shape becomes 60x30. Smaller shapes keep their
                // size.
                if (rect.width > SIZE || rect.height > SIZE) {
                    // scale to SIZE
                    double scale;
                    if (rect.width > rect.height)
                        scale = (double)SIZE / (double)rect.width;
                    else
                        scale = (double)SIZE / (double)rect.height;
                    AffineTransform scaler = AffineTransform.getScaleInstance(scale, scale);
                    area.transform(scaler);
                }
                
                // center shape in image
                rect = area.getBounds();
                // Moves the bounds' corner to the origin, then offsets it by half the spare room.
                // A 60x30 shape is therefore shifted down 15 pixels to be centred.
                AffineTransform scaler = AffineTransform.getTranslateInstance(-rect.x + ((double)(SIZE - rect.width)/2), -rect.y + ((double)(SIZE - rect.height)/2));
                area.transform(scaler);                
                
                // create image
                BufferedImage bImage = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = bImage.createGraphics();
                RenderingHints hints = g.getRenderingHints();
                g.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
                g.setColor(Color.LIGHT_GRAY);
                g.fill(area);
                g.setRenderingHints(hints);
                image = new ImageIcon(bImage);
            }
        }
        return image;
    }
        
    /**
     * Create image shown for file.
     */
    public ImageIcon getScaledImage(String file) {
        ImageIcon image = null;
        try {
        	// if no saved thumbnail of the file exists then generate one
        	// and save it, otherwise load the saved thumbnail.
        	File thumbFile = new File(file+".thumb");
        	if (thumbFile.exists() == false) {
	            int imageBox = 80;
	            int imageSize = 60;
	            
	            // save the scaled image to a file so it can be loaded next time
	            BufferedImage scaled = ImageToolKit.getThumbnail(file, imageBox, imageSize);
	            if (scaled != null)
	                image = new ImageIcon(scaled);
	            // A failed save is only logged. The icon already built is still returned, and the
	            // thumbnail is built again on the next search.
	            try {
	                ImageToolKit.saveThumbnail(thumbFile.getAbsolutePath(), scaled);
	            } catch (IOException e) {
	                // no matter just dont save the item, exception will be logged and ignored
	                ErrorHandler.logError(e);
	            }
        	} else {
        		BufferedImage scaled = ImageToolKit.loadImage(thumbFile.getAbsolutePath(), BufferedImage.TYPE_INT_ARGB, false);
        		// A cached thumbnail is rescaled to 60x60 before display.
        		scaled = ImageToolKit.scaleImage(scaled, 60, 60, true);
        		image = new ImageIcon(scaled);
        		scaled.flush();
        	}
        } catch (Throwable e) {
            // just ignore any exception and return a null image if exception occurred
            ErrorHandler.logError(e);
        }
        return image;
    }

    /**
     * Cells cannot be edited, so a double-click goes to the add handler. Every column reports
     * ImageIcon so the renderer registered for that class is used.
     */
    final class ImageTableModel extends DefaultTableModel {
        public final boolean isCellEditable(int row, int col) {
            return false;
        }
        public final Class<?> getColumnClass(int column) {
            return ImageIcon.class;
        }
    }
}
