package com.gallarel.framework.ui;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.LineObject;
import com.gallarel.model.ShapeObject;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.ui.dnd.GhostGlassPane;
import com.gallarel.ui.dnd.TravelBackToOrigin;
import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class ShapesGallery extends GalleryPanel {

    /** storyboard shape types in ArrayList<JLabel>*/
    private ArrayList<JLabel> shapeLabels;
    JList shapeList;
    DefaultListModel listModel;
    private Point dragOrigin = null;
    protected JTree eTree;
    protected File shapesRoot;

    @InjectedResource(key = "ShapesGallery.iconBackground")
    protected Color iconBackground;

    @InjectedResource(key = "ShapesGallery.iconForeground")
    protected Color iconForeground;


    /**
     * Create the ShapesGallery instance with the default title and an empty size.
     *
     * @param dialog the instance of the MainDialog implementation
     */
    public ShapesGallery(MainDialog dialog) {
        // Uses an empty tabbed pane name, a zero size and an empty icon name.
        this(dialog, Res.get("ShapesGallery.title"),
                    false,
                    "",
                    new Dimension(0, 0),
                    "");
    }


    /**
     * Create the ShapesGallery instance which is a GalleryPanel.
     *
     * @param dialog        the instance of the MainDialog implementation
     * @param galleryTitle  the title of this gallery
     * @param isVertical    the layout flag passed on to the GalleryPanel
     * @param tabbedPane    the tabbed pane name passed on to the GalleryPanel
     * @param galleryDimension  the size (in pixels) for this gallery
     * @param iconName      the name of the gallery's icon image
     */
    public ShapesGallery(MainDialog dialog, String galleryTitle, boolean isVertical, String tabbedPane, Dimension galleryDimension, String iconName) {

        super(dialog, galleryTitle, isVertical, tabbedPane, galleryDimension, iconName);
    }


    /**
     * Accepts directories only, like DirectoriesOnlyFilter.
     */
    public boolean accept(File f) {

        if (f.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The shape chooser requires a MouseListener.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initComponents() {

        super.initComponents();

        // need to call buildShapesList
        buildShapesList();

        // Labels are built above, but the model stays empty until a project event calls
        // showShapes.
        listModel = new DefaultListModel();

        shapeList = new JList(listModel);
        shapeList.setOpaque(false);
        shapeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        shapeList.setFocusable(false);
        shapeList.addMouseListener(new ShapeDoubleClickListener());

        // Create the center scrolling list
        contents.add(createListPane(shapeList), BorderLayout.CENTER);

        // add list gallery listener
        ((AppFrame)app).addProjectListener(new ProjectEventHandler());

        // Dragging starts from the shape list
        DragSource dragSource = DragSource.getDefaultDragSource();
        // Listeners go on the shared default DragSource, so they hear drags started anywhere in
        // the application; they act only while DragAndDropLock names shapeList as the started
        // component.
        dragSource.createDefaultDragGestureRecognizer(shapeList,
                DnDConstants.ACTION_COPY, new ShapeDragGestureListener());

        // Follows the end of the drag to hide or return the ghost image
        dragSource.addDragSourceListener(new ShapeDragSourceListener());

        dragSource.addDragSourceMotionListener(new ShapeDragMotionListener());

        // Instantiate the OpenCategoryAction
        openAction = new OpenCategoryAction();

    }


    /**
     * Load the standard shapes from the list of shape types.
     */
    protected void buildShapesList() {

        // The old list is emptied before it is replaced with a new one.
        if (shapeLabels != null) {
            shapeLabels.clear();
        }

        shapeLabels = new ArrayList<>();

        String shapeTypes = Res.get("ShapeTypes");
        String[] shapeTypesList = Utility.toArray(shapeTypes);
        Object[] shapeList;
        Object[] customShapes = getUserDefinedShapes();

        // By default only the SVG names from the components shapes folder are listed. The resource
        // shape types are merged in only for the original shapes path with EnableStandardShapes
        // on.
        shapeList = customShapes;
        boolean isOriginalShapes = isOriginalShapesPath(Prefs.getInstance().shapesDir);

        // hide shapeTypes based on prefs value for the auxiliary shape path
        if (isOriginalShapes && FeatureMap.getInstance().get("EnableStandardShapes")) {

            // get the length of both arrays
            shapeList = new String[shapeTypesList.length + customShapes.length];

            // copy the shape types into shapeList
            System.arraycopy(shapeTypesList, 0, shapeList, 0, shapeTypesList.length);

            // Custom names follow the shape types, starting at this index.
            int pos = shapeTypesList.length;

            // Copy each element from the customShapes to the
            // shape array, starting after the shapeTypesList array.
            for (int i = pos; i < shapeList.length; i++) {
                shapeList[i] = customShapes[i - pos];
            }

            // When the merged list starts with Square/Rectangle, the first two entries stay in
            // place and only the rest is sorted. Otherwise the whole list is sorted by natural
            // String order, which is case-sensitive.
            if (shapeList[0].equals("Square/Rectangle")) {
                // sort [2 .. length-1] to alphabetical order
                Arrays.sort(shapeList, 2, shapeList.length);
            } else {  // sort whole array to alphabetical order
                Arrays.sort(shapeList);
            }
        }

        ImageIcon shapeIcon;
        JLabel l;

        for (int i = 0; i < shapeList.length; i++) {
            shapeIcon = createShapeIcon((String) shapeList[i]);
            // A name whose SVG file exists but cannot be loaded gets a null icon and is left out
            // of the list.
            if (shapeIcon != null) {
                l = new JLabel((String) shapeList[i], shapeIcon, SwingConstants.CENTER);
                shapeLabels.add(l);
            }
        }
    }


    protected boolean isOriginalShapesPath(String shapesDir) {
        // Matching the separator plus the folder name means a folder that merely ends in the same
        // letters does not count. A shapesDir that ends in a separator does not match either.
        return shapesDir.endsWith(File.separator + Res.get("ShapesDir"));
    }


    /**
     * Always reads the components shapes folder, whatever shapesDir holds in Prefs. Names come
     * back without their extension, in listFiles order.
     */
    protected Object[] getUserDefinedShapes() {

        ArrayList<String> shapew = new ArrayList<>();
        String shapesPath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
        File defFiles = new File(shapesPath);
        File[] allFiles;
        String fName;
        // did the directory get created okay?
        if (defFiles.exists()) {
            allFiles = defFiles.listFiles();

            for (int i = 0; i < allFiles.length; i++) {
                fName = allFiles[i].getName();
                if (fName.toLowerCase().endsWith(".svg")) {
                    shapew.add(FileUtils.getFileNameExtensionRemoved(allFiles[i].getName()));
                }
            }
        }
        return shapew.toArray();
    }


    /**
     * Creates an icon from an SVG shape file.
     * @param   f  file to icon
     * @return ImageIcon the shape icon, or null if the file could not be read
     */
    protected ImageIcon createShapeIcon(File f) {
        ImageIcon shapeIcon = null;

        // A new SVGUniverse per call means no diagram is kept or shared between icons.
        SVGUniverse universe = new SVGUniverse();  // holder for one or more diagrams
        SVGDiagram diagram = universe.getDiagram(f.toURI());

        if (diagram != null) {

            diagram.setIgnoringClipHeuristic(true);

            SVGRoot svgRoot = diagram.getRoot();

            Area shapeArea;
            Rectangle r;

            shapeArea = new Area(svgRoot.getShape());

            // The longer side is scaled to 110, so a 220 by 100 shape becomes 110 by 50; smaller
            // shapes are not enlarged.
            r = shapeArea.getBounds();

            // shapes larger than the icon are scaled down
            if (r.width > 110 || r.height > 110) { // fit into box
                double mag;  // scale and center
                if (r.width > r.height) {
                    mag = 110 / (double)r.width;
                } else {
                    mag = 110 / (double)r.height;
                }
                shapeArea.transform(AffineTransform.getScaleInstance(mag, mag));
            }

            // center the shape in a bounding box, translate
            float w = 114, h = 114;
            r = shapeArea.getBounds();
            // The offset brings the bounds to the origin and adds half the spare room in the 114
            // pixel square, so a 110 by 50 shape at the origin moves by 2 and 32.
            shapeArea.transform(AffineTransform.getTranslateInstance((w - r.width) / 2 - r.x, (h - r.height) / 2 - r.y));

            // create a BufferedImage with a premultiplied ARGB pixel format.
            BufferedImage bufferedImage = new BufferedImage(114, 114, BufferedImage.TYPE_INT_ARGB_PRE);

            // Get Graphics2D from the image and turn on antialiasing while drawing
            Graphics2D g2D = bufferedImage.createGraphics();
            RenderingHints rh = g2D.getRenderingHints();
            g2D.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

            // Unlike the default-shape icon, this one is opaque, with iconBackground filled behind
            // the shape.
            g2D.setColor(iconBackground);
            g2D.fillRect(0, 0, 114, 114);
            g2D.setColor(iconForeground);
            g2D.fill(shapeArea);
            g2D.setRenderingHints(rh);

            // bufferedImage now contains the shape. Convert to an ImageIcon.
            shapeIcon = new ImageIcon(bufferedImage);

            // release graphics
            g2D.dispose();

        }

        // The icon wraps the BufferedImage directly; the drag gesture listener casts getImage()
        // back to BufferedImage to draw the ghost.
        return shapeIcon;
    }


    /**
     * Creates an icon for a named shape, from its SVG file if present, else from a default shape.
     * @param name  shape to create an icon from
     * @return ImageIcon the shape icon
     */
    protected ImageIcon createShapeIcon(String name) {
        ImageIcon shapeIcon;

        BufferedImage bufferedImage;
        String shapesPath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
        File shapeFile = new File(shapesPath, name + ".svg");
        // The name may resolve through a shortcut to a file elsewhere.
        shapeFile = FileUtils.checkAndResolveShortcut(shapeFile.getPath());
        // This branch never returns null; only an unreadable SVG file yields no icon.
        if (shapeFile.exists()) {  // try to read it from the system
            shapeIcon = createShapeIcon(shapeFile);
        } else {  // draw the icon from a default shape object

            ShapeObject so;
            if (name.equalsIgnoreCase("line")) {
                so = new LineObject(null);
            } else {
                so = new ShapeObject(null);
            }

            so.setDefaultShape(name);

            int shape = so.getPropertyValueInt("type");

            // These overrides are sized for the 110 pixel boundary set below.
            if (shape == 7) {   // special shapes need additional property reset
                so.setPropertyValueInt("cornerRounding", 40);
            } else if (shape == 12) { // set frame width relative to 110 size used for this drawing
                so.setPropertyValueInt("frameWidth", 15);
            }

            // The boundary matches the 110 by 110 image, so the shape fills the icon without
            // scaling.
            so.setBoundary(new Rectangle(0, 0, 110, 110));

            Shape s = so.getShape();
            Area shapeArea = new Area(s);

            // create a BufferedImage with an ABGR pixel format.
            bufferedImage = new BufferedImage(110, 110, BufferedImage.TYPE_4BYTE_ABGR);

            // Get Graphics2D from the image and turn on antialiasing while drawing
            Graphics2D g2D = bufferedImage.createGraphics();
            RenderingHints rh = g2D.getRenderingHints();
            g2D.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));

            // No background fill, so everything outside the shape stays transparent.
            g2D.setColor(iconForeground);
            g2D.fill(shapeArea);
            g2D.setRenderingHints(rh);

            // release graphics
            g2D.dispose();

            // bufferedImage now contains a icon. Convert to an ImageIcon.
            shapeIcon = new ImageIcon(bufferedImage);
        }

        // Same rule as the SVG branch: the drag ghost needs a BufferedImage behind every icon.
        return shapeIcon;
    }


    protected TreeNode getShapesRoot() {

        // Sets the shapesRoot field that addOriginalsNode and getSelectedCategory read, so it must
        // be assigned before addOriginalsNode runs.
        shapesRoot = new File(Utility.getComponentsDir() + File.separator + Res.get("ShapesDir"));

        ArrayList<File> rootFileList = new ArrayList<>();
        rootFileList.add(shapesRoot);

        ShapesNode root = new ShapesNode(shapesRoot.getName(), rootFileList);

        // build shape directory tree depth first
        addChildDirectories(root, shapesRoot);

        List<File> files = new ArrayList<>(Arrays.asList(shapesRoot.listFiles()));

        String shapesPath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator;
        // The writable Users folder gets its own node only when the components shapes folder has
        // no Users entry of its own.
        File writableUsersPath = new File(shapesPath, "Users");

        // add node for writable Users shapes dir if found
        if (files.indexOf(writableUsersPath) < 0) { // previously not added as special readonly shapes dir

            shapesPath = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator + "Users";
            File userShapesPath = new File(shapesPath);
            if (userShapesPath.exists()) {
                ArrayList<File> rootUserFileList = new ArrayList<>();
                rootUserFileList.add(userShapesPath);
                root.add(new ShapesNode("Users", rootUserFileList));
            }
        }

        // Added last, so Originals follows the folder nodes and Users.
        addOriginalsNode(root);  // pick up any shape changed or added since installation

        return root;
    }


    private void addOriginalsNode(ShapesNode root) {
        String shapesTypeString = Res.get("ShapeTypes");
        String[] shapeTypesList = Utility.toArray(shapesTypeString);

        String[] standardTypes = new String[] {"Square/Rectangle", "Circle/Oval"};
        // Holds shape type names as Strings and root SVG files as Files; getSelectedCategory
        // depends on the type of the first entry.
        List<Object> fileList = new ArrayList<>();

        if (FeatureMap.getInstance().get("EnableStandardShapes")) {
            // add the shape types other than the two standard ones; those go first later
            String[] stTypes = new String[2];
            // Sort a copy, because binarySearch needs sorted input; standardTypes keeps its order
            // for the insertion at the front below.
            System.arraycopy(standardTypes, 0, stTypes, 0, 2);
            Arrays.sort(stTypes);

            int indx;
            for (int i = 0; i < shapeTypesList.length; i++) {
                indx = Arrays.binarySearch(stTypes, shapeTypesList[i]);
                if (indx < 0) { // not matched
                    fileList.add(shapeTypesList[i]);
                }
            }
        }

        File[] list;
        // get any file in the root shapes folder
        if ((list = this.shapesRoot.listFiles()) != null) {
            for (int i = 0; i < list.length; i++) {
                // This suffix test is case-sensitive, unlike getUserDefinedShapes, which
                // lowercases names before matching ".svg".
                if (list[i].isFile() && list[i].getName().endsWith("svg")) fileList.add(list[i]);
            }
        }

        if (FeatureMap.getInstance().get("EnableStandardShapes")) {
            int i = 0;
            for (String stand : standardTypes) {
                // Inserting at 0 and then 1 keeps Square/Rectangle first and Circle/Oval second,
                // ahead of the other types and the files.
                fileList.add(i++, stand);
            }
        }

        root.add(new ShapesNode("Originals", fileList));
    }


    /**
     * Recursively look for child shape directories (depth first).
     *
     * @param parent a ShapesNode containing the partial tree
     * @param file other partial tree directory
     */
    @SuppressWarnings("unchecked")
    private void addChildDirectories(ShapesNode parent, File file) {
        ArrayList<File> fileList;

        if (file != null && file.exists()) {

            DirectoriesOnlyFilter directoriesOnlyFilter = new DirectoriesOnlyFilter();
            List<File> list = new ArrayList<>(Arrays.asList(file.listFiles(directoriesOnlyFilter)));

            for (File subFile : list) {

                // don't add empty directories
                if (subFile.listFiles().length > 0) {

                    // A folder whose name matches an existing child label, ignoring case, is
                    // merged into that node. The node's user object list gains the extra File, and
                    // the folder's subfolders are merged in turn. Empty folders get no node.
                    if (!parent.contains(subFile)) {

                        // RetiredFiles folders are never shown.
                        if (!subFile.getName().equals("RetiredFiles")) {
                            fileList = new ArrayList<>();
                            fileList.add(subFile);

                            ShapesNode node = new ShapesNode(subFile.getName(), fileList);
                            addChildDirectories(node, subFile);
                            parent.add(node);
                        }

                    } else {  // add the duplicate file to current filelist

                        ShapesNode node = parent.getChildByName(subFile.getName());
                        // Every ShapesNode built here holds an ArrayList<File> as its user object.
                        fileList = (ArrayList<File>) node.getUserObject();
                        fileList.add(subFile);
                        addChildDirectories(node, subFile);
                    }
                }
            }
        }
    }


    protected JComponent createListPane(JList list) {

        list.setCellRenderer(new ShapesListCellRenderer());
        // The prototype is the renderer itself, which has no icon yet, so the no-icon branch of
        // getPreferredSize fixes one size for every cell. With the 3,3,5,3 empty border that is
        // 134 by 156 pixels.
        list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(list, null, 0, false, false));

        ArrowScrollPane arrowScrollPane = new ArrowScrollPane(list, SwingConstants.VERTICAL);
        arrowScrollPane.setOpaque(false);

        return arrowScrollPane;
    }


    /**
     * Show the elements (usually icons) of a gallery.
     */
    protected void showShapes() {
        // Appends to the model, so callers must clear it first or duplicates appear.
        for (JLabel l : shapeLabels) {
            listModel.addElement(l);
        }
    }


    /**
     * Clear the Shape List, removing all of its elements.
     */
    protected void clearShapes() {
        // clear the contents of the gallery
        ((DefaultListModel)shapeList.getModel()).clear();
    }


    /**
     * @return the selected category folder as a File object
     */
    protected File getSelectedCategory() {

        TreePath path;
        ShapesNode node;
        List<?> fileList;
        Object obj;
        File selectedCategory = null;

        if ((path = eTree.getSelectionPath()) != null) {

            node = (ShapesNode)path.getLastPathComponent();
            fileList = (List<?>)node.getUserObject();

            // In the Originals node the first entry is a standard shape name rather than a File,
            // so that category maps to shapesRoot.
            if ((obj = fileList.get(0)) != null && obj instanceof File) {
                selectedCategory = (File)fileList.get(0);
            } else { // the root directory

                selectedCategory = this.shapesRoot;
            }
        }

        return selectedCategory;
    }


    /**
     * Sets the selected category folder.
     * The File object is used to set the JTree's TreePath.
     *
     * @param folder the folder to which to select
     */
    protected void setSelectedCategory(File folder) {

        TreePath path;
        String dirPath = folder.getAbsolutePath();

        // Splits on either slash so both Windows and Unix style paths work.
        String[] nameArray = dirPath.split("\\\\|/");

        // trim the path to start at the shapes directory
        ArrayList<String> list = new ArrayList<>();

        // Walks back from the leaf to the nearest folder named like the shapes directory.
        // ".../<ShapesDir>/Animals/Farm" yields <ShapesDir>, Animals, Farm, matching the tree from
        // its root label. With no such folder the whole path is kept.
        for (int i = nameArray.length - 1; i >= 0; i--) {

            list.add(nameArray[i]);
            if (nameArray[i].contentEquals(Res.get("ShapesDir"))) break;

        }

        Collections.reverse(list);

        String[] reversedPath = new String[list.size()];
        reversedPath = list.toArray(reversedPath);

        // The selection is left unchanged when no tree path matches.
        if ((path = Utility.findTreePathByName(eTree, reversedPath)) != null) {
            eTree.setSelectionPath(path);
        }
    }


    /**
     * The gallery node object in the JTree.
     */
    public class ShapesNode extends DefaultMutableTreeNode {

        private String label; // name of the folder

        /**
         * Construct gallery tree node object.
         *
         * @param label JTree text label
         * @param userObject the object contained in the tree node
         */
        public ShapesNode(String label, Object userObject) {

            super(userObject);

            // rename shape directory if possible
            this.label = label;
            // The substituted label is also what getChildByName and contains compare against.
            if (FeatureMap.getInstance().get("ShowPurchasedNameSubstitution") && label.contentEquals("1-Designer Shapes")) {
                this.label = "Purchased";
            }
        }


        public String toString() {
            return label;
        }


        /**
         * Return the child node by name or null if absent.
         *
         * @param name the specified name
         * @return the child node
         */
        public ShapesNode getChildByName(String name) {

            ShapesNode node = null;

            if (this.getChildCount() > 0) {

                String nodeName;
                for (Object child : this.children) {

                    ShapesNode childNode = (ShapesNode)child;
                    nodeName = childNode.toString();

                    // Case-insensitive; the first matching child wins.
                    if (nodeName.compareToIgnoreCase(name) == 0) {
                        node = childNode;
                        break;
                    }
                }
            }
            return node;
        }


        public boolean contains(File fileName) {

            boolean nodeFound = false;
            if (this.getChildCount() > 0) {

                String cntName;
                for (Object child : this.children) {

                    ShapesNode file = (ShapesNode)child;
                    cntName = file.toString();
                    if (cntName.compareToIgnoreCase(fileName.getName()) == 0) {
                        nodeFound = true;
                        break;
                    }
                }
            }
            return nodeFound;
        }

    }


    public class ShapesListCellRenderer extends DefaultListCellRenderer {

        private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 5, 3);
        private final Border highlightBorder
                = new CompoundBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0),
                BorderFactory.createLineBorder(Color.WHITE, 3));

        @InjectedResource(key = "ShapesListCellRenderer.textColor")
        private Color textColor;

        public ShapesListCellRenderer() {

            // Injection must come before setForeground, which reads textColor.
            ResourceInjector.get().inject(new Object[]{this});
            setHorizontalAlignment(CENTER);
            setForeground(textColor);
        }


        /**
         * Overriding this method to replace any standard ListCell border with a white line border when
         * selected, and setting the text position to be above the icon.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            if (value != null && value instanceof JLabel) {
                JLabel l = (JLabel)value;
                setText(l.getText());
                setHorizontalTextPosition(CENTER);
                setVerticalTextPosition(TOP);
                setHorizontalAlignment(CENTER);
                setToolTipText(l.getText());
                setIcon(l.getIcon());
            }

            // Applied for every value, including ones that are not labels.
            setBorder(isSelected ? highlightBorder : emptyBorder);

            return this;
        }


        /**
         * Not opaque, so whatever lies behind the list shows through the cells.
         */
        @Override
        public boolean isOpaque() {
            return false;
        }


        /**
         * Pinned to the preferred size so layouts cannot stretch or shrink the cell.
         */
        @Override
        public Dimension getMaximumSize() {
            return this.getPreferredSize();
        }


        @Override
        public Dimension getMinimumSize() {
            return this.getPreferredSize();
        }


        @Override
        public Dimension getPreferredSize() {

            Insets insets = this.getInsets();

            if (this.getIcon() == null) {
                // 128 / 0.866 = 147.8, rounded to 148, so an iconless cell is 128 plus insets wide
                // and 148 plus insets high.
                int shapeSize = Math.round( 128 / 0.866f);
                return new Dimension(128 + insets.left + insets.right,
                        shapeSize + insets.top + insets.bottom);
            } else {
                // The 20 extra pixels make room for the text drawn above the icon; a 114 pixel SVG
                // icon with the empty border gives 120 by 142.
                return new Dimension(this.getIcon().getIconWidth() + insets.left + insets.right,
                        this.getIcon().getIconHeight() + insets.top + insets.bottom + 20);
            }
        }

    }


    public class DirectoriesOnlyFilter implements FileFilter {
        /**
         * Tests whether or not the specified file is a directory; the file
         * will be accepted as a result.
         *
         * @param file the file to test as directory
         * @return boolean true iff file is a directory
         */
        public boolean accept(File file) {

            if (file.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }
    }


    final class ProjectEventHandler implements ProjectListener {

        private ShapesGallery gallery;

        private ProjectEventHandler() { this.gallery = ShapesGallery.this; }

        /**
         * The ProjectEvent handler for the shapes gallery.
         *
         * @param e the ProjectEvent event
         */
        public final void projectAction(ProjectEvent e) {
            // Other events are ignored. OPENED and NEW only show the labels and rely on CLOSED
            // having cleared the model.
            switch (e.getEvent()) {
                case OPENED:
                    gallery.showShapes();
                    break;
                case CLOSED:
                    gallery.clearShapes();
                    break;
                case NEW:  // new project
                    gallery.showShapes();
                    break;
                case SHAPE_ADDED:  // shape added to Users folder
                    // Clear before rebuilding, or showShapes would append a second copy.
                    gallery.clearShapes();
                    gallery.buildShapesList();
                    gallery.showShapes();
                    break;
            }
        }
    }  // end of ProjectEventHandler class


    final class ShapeDragGestureListener implements DragGestureListener {
        private ShapesGallery gallery;

        private ShapeDragGestureListener() {
            this.gallery = ShapesGallery.this;
        }

        /**
         * Called when drag is "recognized", i.e., when DragSource detects a drag-initiating gesture.
         *
         * @param event a DragGestureEvent object representing the event that caused the DragSource to
         *              initiate the transfer
         */
        public final void dragGestureRecognized(DragGestureEvent event) {

            JLabel item = (JLabel)gallery.shapeList.getSelectedValue();
            if (item != null) {

                // Another drag already holds the lock. Clearing the started marker keeps this
                // gallery's listeners out of that drag.
                if (DragAndDropLock.isLocked()) {
                    DragAndDropLock.setDragAndDropStarted(false);
                    return;
                }
                // Lock first, then mark shapeList as the started component so the source and
                // motion listeners take part.
                DragAndDropLock.setLocked(true);
                DragAndDropLock.setDragAndDropStarted(gallery.shapeList);

                ShapeTransferable transferable = new ShapeTransferable(item.getText());
                // ACTION_COPY with the shape name as data; the list item itself is never moved.
                event.startDrag(Cursor.getDefaultCursor(), transferable);

                GhostGlassPane pane = new GhostGlassPane();
                // Assumes the list sits in a JFrame. The glass pane set here is the one the drop
                // and motion listeners cast to GhostGlassPane.
                JFrame frame = (JFrame)SwingUtilities.windowForComponent(gallery.shapeList);
                frame.setGlassPane(pane);
                pane.setVisible(true);
                Point point = event.getDragOrigin();
                gallery.dragOrigin = (Point)point.clone();

                // dragOrigin is converted in place from list to screen to glass-pane coordinates;
                // TravelBackToOrigin later receives it in pane coordinates.
                SwingUtilities.convertPointToScreen(gallery.dragOrigin, gallery.shapeList);
                point = gallery.dragOrigin;
                SwingUtilities.convertPointFromScreen(point, pane);
                gallery.dragOrigin = point;
                pane.setPoint(point);

                BufferedImage image = null;
                ImageIcon icon = (ImageIcon)item.getIcon();

                if (icon != null) {
                    // This cast holds only because every icon in shapeLabels is an ImageIcon built
                    // directly from a BufferedImage in createShapeIcon.
                    image = (BufferedImage)icon.getImage();
                }

                if (image == null) {
                    return;
                }

                pane.setImage(image, image.getWidth());
                pane.setVisible(true);
                pane.repaint();
            }
        }  // dragGestureRecognized
    }


    final class ShapeDragSourceListener implements DragSourceListener {
        private ShapesGallery gallery;

        private ShapeDragSourceListener() {this.gallery = ShapesGallery.this; }

        /**
         * Called as the hotspot enters a platform dependent drop site.
         * This method is invoked when all the following conditions are true:
         * <UL>
         *   <li>The cursor's hotspot enters a platform dependent drop site.
         *   <li>The drop site is compatible with the drag source.
         *   <li>The drag source has invoked startDrag().
         * </UL>
         *
         * @param event the DragSourceDragEvent
         */
        public final void dragEnter(DragSourceDragEvent event) {
        }


        /**
         * Called when the user has modified the drop gesture.
         *
         * @param event the DragSourceDragEvent
         */
        public final void dropActionChanged(DragSourceDragEvent event) {
        }


        /**
         * Called as the cursor's hotspot moves over a platform-dependent drop site.
         *
         * @param event the DragSourceDragEvent
         */
        public final void dragOver(DragSourceDragEvent event) {
        }


        /**
         * Called when the hotspot leaves a platform dependent drop site.
         *
         * @param event the DragSourceEvent
         */
        public final void dragExit(DragSourceEvent event) {
        }


        /**
         * Called as the drag ends, either via a drop or when the drop is cancelled.
         *
         * @param event the DragSourceDropEvent
         */
        public final void dragDropEnd(DragSourceDropEvent event) {

            // Ignores drags started by other components, since the default DragSource is shared.
            if (!DragAndDropLock.isDragAndDropStarted(gallery.shapeList)) return;

            // Clear the marker first so any late motion events are ignored.
            DragAndDropLock.setDragAndDropStarted(null);

            Point p;
            GhostGlassPane glassPane = (GhostGlassPane)SwingUtilities.getRootPane(gallery.shapeList).getGlassPane();
            p = event.getLocation();

            p = (Point)p.clone();
            // getLocation is in screen coordinates; a copy is converted to the glass pane's.
            SwingUtilities.convertPointFromScreen(p, glassPane);

            // On failure the ghost travels back every 16 ms, about 62 frames a second. The lock is
            // not released in this branch.
            if (!event.getDropSuccess()) {
                // animate the ghost image back to where the drag started
                Timer timer = new Timer(16, new TravelBackToOrigin(glassPane, p, gallery.dragOrigin));
                timer.start();

            } else {
                glassPane.setPoint(p);
                // Repaint the old area before the image is cleared so the ghost leaves no trace.
                glassPane.repaint(glassPane.getRepaintRect());
                glassPane.setImage(null);
                glassPane.setVisible(false);
                // Only a successful drop releases the lock here.
                DragAndDropLock.setLocked(false);
            }
        }

    }


    final class ShapeDragMotionListener implements DragSourceMotionListener {
        private ShapesGallery gallery;

        private ShapeDragMotionListener() {this.gallery = ShapesGallery.this; }

        /**
         * Called as the mouse moves during the drag operation; moves the ghost image.
         *
         * @param event the DragSourceDragEvent
         */
        public final void dragMouseMoved(DragSourceDragEvent event) {

            if (!DragAndDropLock.isDragAndDropStarted(gallery.shapeList)) return;

            Point p;
            GhostGlassPane glassPane = (GhostGlassPane)SwingUtilities.getRootPane(gallery.shapeList).getGlassPane();

            p = event.getLocation();
            p = (Point)p.clone();
            SwingUtilities.convertPointFromScreen(p, glassPane);
            glassPane.setPoint(p);
            glassPane.repaint(glassPane.getRepaintRect());
        }
    }


    /**
     * The data transferred when DnD occurs. A string from the list.
     */
    final class ShapeTransferable implements Transferable {
        private String text;

        ShapeTransferable(String text) {
            this.text = text;
        }


        /**
         * Returns the data in the requested data flavor, if available.
         *
         * @param flavor the requested DataFlavor for the data
         * @return the data in flavor
         */
        public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            // The payload is the shape name, the label text of the dragged item.
            return text;
        }


        /**
         * Returns an array of DataFlavor objects indicating the flavors the data can be provided in.
         *
         * @return an array of data flavors in which this data can be transferred
         */
        public final DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{CanvasObjectFlavors.shapeFlavor};
        }

        /**
         * Returns whether or not the specified data flavor is supported for this object.
         * @param flavor the requested flavor for the data
         * @return boolean true if flavor supported for this object
         */
        public final boolean isDataFlavorSupported(DataFlavor flavor) {

            if (CanvasObjectFlavors.shapeFlavor.equals(flavor)) {  // only accept our data
                return true;
            }
            return false;
        }
    }


    final class ShapeDoubleClickListener extends MouseAdapter {
        /**
         * put the selected shape on all the pages
         */
        public final void mouseClicked(MouseEvent event) {
            // Exactly two clicks are required, so a triple click does not repeat the change.
            if (event.getClickCount() == 2) {
                // The frame is read on the event thread before the worker starts.
                final JFrame frame = app.getFrame();
                // Changing every page runs off the event thread, and nothing happens without an
                // open project.
                new Thread() {
                    public void run() {
                        // change the shape on the rest of the pages
                        if (app.getCurrentProjectName() != null) {
                            app.getCommander().changeAllShapes(frame, (JList)event.getSource());
                        }
                    }
                }.start();
            }
        }
    }


    final class OpenCategoryAction extends AbstractAction {

        private ShapesGallery gallery;

        OpenCategoryAction() {
            this.gallery = ShapesGallery.this;
        }


        public final void actionPerformed(ActionEvent e) {
            // The folder selected...
            File folder = gallery.getSelectedCategory();
            // The new folder is saved to Prefs before the rebuild, because buildShapesList reads
            // shapesDir to decide whether standard types are included.
            if (folder != null) {
                // update Prefs
                Prefs.getInstance().shapesDir = folder.getAbsolutePath();
                Prefs.getInstance().setProperty("shapesDir", Prefs.getInstance().shapesDir);
                // Clear, rebuild, then show, in that order, as for SHAPE_ADDED.
                gallery.clearShapes();  // removes list items
                gallery.buildShapesList();
                gallery.showShapes();
            }
        }
    }  // end of OpenCategoryAction
}
