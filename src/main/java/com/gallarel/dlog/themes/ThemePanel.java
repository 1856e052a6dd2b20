/*
 * Lists the theme folders found on disk in a sortable table and previews the selected theme as a
 * wizard page. buildThemeTree walks the themes folder with recursivelyAddFolder, which reads each
 * theme's project data through getThemeData, filters it against the wizard's requested project
 * type and size, and adds one row per theme via addSizeRow. Selecting a row makes valueChanged
 * resize the preview with setOrientation and load the theme's image and HTML description. All
 * panels share one static table model, which buildThemeTree clears and refills. valueFrom then
 * hands the chosen folder, orientation and size back as wizard data.
 */
package com.gallarel.dlog.themes;

import com.gallarel.dlog.wizard.SRWizardPage;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.WebApp;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileComparator;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.ProjectDefines.ProjectType;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

public class ThemePanel extends SRWizardPage implements ListSelectionListener {

    /**
     * Static, so every ThemePanel shares these rows, and each buildThemeTree call replaces the
     * rows for all of them.
     */
    protected static ThemeTableModel themeTableModel = new ThemeTableModel();

    protected JTable themeTable;

    protected ImageComponent pagePreview = new ImageComponent();

    protected JEditorPane htmlPane = new JEditorPane();

    protected JCheckBox customCheck = new JCheckBox();

    private JRadioButton insertAtEndButton = new JRadioButton();

    private JRadioButton insertAfterButton = new JRadioButton();

    private Box insertRadioBox = Box.createVerticalBox();

    /**
     * Model index of the hidden column holding each row's theme folder File; setColumnLayout gives
     * it zero width, and valueChanged and valueFrom read the folder from it.
     */
    protected final int lastColumn = 5;

    protected static Logger logger = Logger.getLogger(ThemePanel.class);

    /**
     * Any exception during setup goes to ErrorHandler instead of out of the constructor, so the
     * page can still be built partly.
     */
    public ThemePanel() {
        super(false, true);
        try {
            setWizardPageBackgroundColor(Color.WHITE);
            jbInit();
        } catch (Exception e) {
            ErrorHandler.handleError(e);
        }
    }

    protected void jbInit() throws Exception {
        // With no layout manager, every child is placed by the setBounds calls below, and the
        // preferred size frames them all.
        this.setLayout(null);
        this.setPreferredSize(new Dimension(525, 430));
        CellRenderer cellRenderer = new CellRenderer();
        themeTable = new JTable(themeTableModel);
        themeTable.setName("theme");
        themeTable.setIntercellSpacing(new Dimension(0, 0));
        themeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        themeTable.getSelectionModel().addListSelectionListener(this);
        TableColumnModel tcModel = themeTable.getColumnModel();
        // Only the name, pages and images columns use the icon-aware renderer; the others keep the
        // defaults.
        tcModel.getColumn(0).setCellRenderer(cellRenderer);
        tcModel.getColumn(3).setCellRenderer(cellRenderer);
        tcModel.getColumn(4).setCellRenderer(cellRenderer);
        themeTable.setShowGrid(false);
        themeTable.setRowHeight(20);
        // With auto-create off, the fireTableStructureChanged that sortAllRowsBy sends does not
        // rebuild the columns, so these renderers and the widths from setColumnLayout survive each
        // sort.
        themeTable.setAutoCreateColumnsFromModel(false);
        setColumnLayout();
        JTableHeader header = themeTable.getTableHeader();
        header.addMouseListener(new MouseHandler());
        Border border = BorderFactory.createLineBorder(Color.lightGray, 2);
        pagePreview.setBorder(border);
        pagePreview.setBounds(new Rectangle(268, 221, 248, 186));
        pagePreview.setLayout(null);
        pagePreview.setFitInFlag(true);
        htmlPane.setContentType("text/html");
        htmlPane.setOpaque(false);
        htmlPane.setEditable(false);
        htmlPane.setBounds(18, 222, 240, 100);
        // Activated links in a theme's HTML description open in a browser through WebApp; other
        // hyperlink events are ignored.
        htmlPane.addHyperlinkListener(new HyperlinkListener() {
            public final void hyperlinkUpdate(HyperlinkEvent event) {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if (event.getURL() != null) {
                        WebApp.launchWebPage(event.getURL().toString());
                    }
                }
            }
        });

        JScrollPane sp = new JScrollPane(themeTable);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sp.setRequestFocusEnabled(false);
        sp.setBounds(new Rectangle(4, 10, 511, 202));
        if (Utility.isWindowsOS())
            sp.getViewport().setBackground(Color.WHITE);
        
        customCheck.setText(Res.get("Mix_CustomBtn"));
        customCheck.setName("custom");
        customCheck.setToolTipText(Res.get("Mix_CustomBtnTT"));
        customCheck.setBounds(38, 322, 220, 26);
        customCheck.setSelected(true);
        customCheck.setOpaque(false);
        
        ButtonGroup group = new ButtonGroup();
        group.add(insertAfterButton);
        group.add(insertAtEndButton);
        insertAfterButton.setText("Insert after the current Page");
        insertAfterButton.setName("insertAfter");
        insertAfterButton.setToolTipText("Insert new pages after the currently selected page");
        insertAfterButton.setSelected(true);
        insertAfterButton.setOpaque(false);
        insertAtEndButton.setText("Insert after the last Page");
        insertAtEndButton.setName("insertAtEnd");
        insertAtEndButton.setToolTipText("Insert new pages after the last page");
        insertAtEndButton.setOpaque(false);
        insertRadioBox.setBounds(new Rectangle(38, 358, 220, 44));
        insertRadioBox.add(insertAfterButton);
        insertRadioBox.add(insertAtEndButton);
        insertRadioBox.add(Box.createVerticalGlue());
        this.add(sp);
        this.add(pagePreview);
        this.add(htmlPane);
        this.add(customCheck);
        this.add(insertRadioBox);
        // Hidden until a caller invokes showInsertAtRadios; insertAfterButton starts selected, so
        // that choice is the default.
        insertRadioBox.setVisible(false);
        
        // Menu-shortcut plus Shift plus O lets the user reload the table from another themes
        // folder. The chosen folder is only accepted when it is named like the themes folder and
        // its parent is named like the components folder; any other choice is ignored.
        themeTable.addKeyListener(new KeyAdapter() {
            public final void keyReleased(KeyEvent e) {
                int keyCode = e.getKeyCode();
                int modifiers = e.getModifiers();
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                int menuKey = toolkit.getMenuShortcutKeyMask();
                if (keyCode == KeyEvent.VK_O && (modifiers & menuKey) != 0) {
                    if ((modifiers & KeyEvent.SHIFT_MASK) != 0) {
                        File parentFolder = new File(Res.get("ComponentsDir") + File.separator + Res.get("ThemesDir"));
                        JFileChooser fileChooser = new JFileChooser(parentFolder.getAbsolutePath());
                        fileChooser.setMultiSelectionEnabled(false);
                        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        fileChooser.setDialogTitle("Choose Template Folder...");
                        fileChooser.setFileHidingEnabled(true);
                        fileChooser.setApproveButtonText(Res.get("SelectFolder"));
                        int returnValue = fileChooser.showOpenDialog(ThemePanel.this);
                        if (returnValue == JFileChooser.APPROVE_OPTION) {
                            File file = fileChooser.getSelectedFile();
                            if (file.getName().equals(Res.get("ThemesDir"))
                                    && (file.getParentFile()).getName().equals(Res.get("ComponentsDir"))) {
                                buildThemeTree(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Preferred widths for the five visible columns; any further column, here the folder column,
     * is pinned to zero width so it stays hidden. Called again whenever the table gets a new
     * model.
     */
    protected void setColumnLayout() {
        int columnCount = themeTable.getModel().getColumnCount();
        for (int column = 0; column < columnCount; column++) {
            TableColumn col = (TableColumn) themeTable.getColumnModel().getColumn(column);
            switch (column) {
            case 0:
                col.setPreferredWidth(190);
                break;
            case 1:
                col.setPreferredWidth(150);
                break;
            case 2:
                col.setPreferredWidth(75);
                break;
            case 3:
                col.setPreferredWidth(40);
                break;
            case 4:
                col.setPreferredWidth(46);
                break;
            default:
                col.setPreferredWidth(0);
                col.setMinWidth(0);
                col.setMaxWidth(0);
            }
        }
    }

    /**
     * Counts the shared model's rows, so themes hidden by removeRowsNotOfType are still counted.
     */
    public int getThemeCount() {
        return themeTableModel.getRowCount();
    }

    /**
     * Selecting row 0 fires valueChanged, which shows that theme. With no rows, the HTML pane
     * shows the missing-themes message and the preview and checkbox are hidden.
     */
    public void initTableSelection() {
        if (themeTable.getRowCount() > 0)
            themeTable.setRowSelectionInterval(0, 0);
        else {
            htmlPane.setText(MessageFormat.format(Res.get("MissingThemes"), Res.get("AppName")));
            pagePreview.setVisible(false);
            customCheck.setVisible(false);
        }
    }

    /**
     * A null path means the default components/themes folder; for any other path, the
     * themeSubFolder wizard value, if set, is appended as a subfolder. The table is always cleared
     * first, so a missing or unreadable folder leaves it empty, and initTableSelection runs after
     * the sort so that row 0 is the first sorted theme.
     */
    public void buildThemeTree(String parentFolderPath) {
        DefaultTableModel tableModel = (DefaultTableModel) themeTable.getModel();
        tableModel.setRowCount(0);
        if (parentFolderPath == null) {
            parentFolderPath = Res.get("ComponentsDir") + File.separator + Res.get("ThemesDir");
        } else {
            String subFolder = (String) getWizardData("themeSubFolder");
            if (subFolder != null)
                parentFolderPath = (parentFolderPath.concat(File.separator.concat(subFolder)));
        }
        ArrayList<Object[]> rowList = new ArrayList<Object[]>();
        File themesFolder = new File(parentFolderPath);
        if (themesFolder.exists() && themesFolder.isDirectory() && themesFolder.canRead())
            recursivelyAddFolder(themesFolder, rowList);
        for (Object[] row : rowList)
            tableModel.addRow(row);
        sortAllRowsBy(0, true);
        initTableSelection();
    }

    /**
     * Reads the requested properties from the theme's .st1 project file, named after the folder. A
     * JDOMException or IOException is swallowed and gives null, which recursivelyAddFolder treats
     * as "skip this theme". Any objects/data.txt in the theme is deleted on each call.
     */
    public Map<String, Object> getThemeData(File themeFolder, List<String> list) {
        Map<String, Object> properties = null;
        File prjFile = new File(themeFolder, themeFolder.getName() + ".st1");
        try {
            properties = ProjectUtils.getProjectData(prjFile, list);
        } catch (JDOMException ex) {
        } catch (IOException ex) {
        }
        File objsFolder = new File(themeFolder, "objects");
        File textFile = new File(objsFolder, "data.txt");
        if (textFile.exists())
            textFile.delete();
        return properties;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Runs only once a selection change has settled, so one click loads the preview once.
        if (!e.getValueIsAdjusting()) {
            int selectedRow = themeTable.getSelectedRow();
            if (selectedRow >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The preview is resized for the theme's shape before its image is loaded.
                setOrientation();
                Object value = themeTable.getModel().getValueAt(selectedRow, lastColumn);
                File themeFolder = (File) value;
                try {
                    File previewFile = new File(themeFolder, themeFolder.getName() + ".jpg");
                    // A .jpg named after the folder is preferred; otherwise the .png path is used
                    // even if that file does not exist.
                    if (!previewFile.exists())
                        previewFile = new File(themeFolder, themeFolder.getName() + ".png");
                    pagePreview.setImageFilePath(previewFile.getAbsolutePath());
                    pagePreview.setVisible(true);
                    pagePreview.repaint();
                } catch (Throwable t) {
                    ErrorHandler.handleError(t, "Error, unable to load preview image.");
                }
                File prevFile = new File(themeFolder, themeFolder.getName() + ".html");
                if (!prevFile.exists())
                    prevFile = new File(themeFolder, themeFolder.getName() + ".htm");
                htmlPane.setVisible(true);
                customCheck.setVisible(true);
                if (prevFile.exists()) {
                    try {
                        Document document = htmlPane.getDocument();
                        // Clearing the stream description lets setPage load the page again even
                        // when the URL matches the one already shown.
                        document.putProperty(Document.StreamDescriptionProperty, null);
                        htmlPane.setPage(prevFile.toURI().toURL());
                    } catch (IOException ex) {
                        // When the description page cannot be read, the pane falls back to the
                        // same default text used for themes with no description page.
                        htmlPane.setText(Utility.formatRes("DefaultThemeInfo", themeFolder.getName(), Res.get("AppName")));
                    }
                } else {
                    String themeVersion = Utility.formatRes("DefaultThemeInfo", themeFolder.getName(), Res.get("AppName"));
                    htmlPane.setText(themeVersion);
                }
                setCursor(Cursor.getDefaultCursor());
            } else {
                // With no row selected, the description, checkbox and preview are hidden and the
                // preview's image path is dropped.
                htmlPane.setVisible(false);
                customCheck.setVisible(false);
                pagePreview.imagePath = null;
                pagePreview.setVisible(false);
                pagePreview.repaint();
            }
        }
    }

    /**
     * A subfolder holding a .st1 file named after itself is a theme and is not searched further;
     * any other subfolder is searched recursively. Siblings are visited in FileComparator order.
     */
    protected void recursivelyAddFolder(File folder, ArrayList<Object[]> rowList) {
        if (folder.isDirectory()) {
            File[] fAry = folder.listFiles();
            if (fAry != null && fAry.length > 0) {
                Arrays.sort(fAry, FileComparator.INSTANCE);
                for (int i = 0; i < fAry.length; i++) {
                    File file = fAry[i];
                    String fileName = file.getName();
                    if (file.isDirectory()) {
                        if (hasProjectFile(file)) {
                            List<String> list = new ArrayList<String>();
                            list.add("imageCount");
                            list.add("projectSize");
                            list.add("projectType");
                            Map<String, Object> themeProperties = getThemeData(file, list);
                            // Themes whose project data could not be read are left out.
                            if (themeProperties == null)
                                continue;
                            Object val = getWizardData("projectType");
                            // The type filter applies only when the wizard asked for a type other
                            // than CUSTOM and the theme declares a type. A theme of type BOOK,
                            // CARD, POSTCARD, CALENDAR or CDDVD must match the requested type;
                            // themes of any other type always pass. For example, a CARD theme is
                            // dropped when BOOK was requested.
                            if (val != null && val instanceof ProjectType) {
                                ProjectType requestedType = (ProjectType) val;
                                if (requestedType != ProjectType.CUSTOM) {
                                    val = themeProperties.get("projectType");
                                    if (val != null) {
                                        ProjectType type = ProjectType.valueOf((String) val);
                                        boolean addNow = true;
                                        switch (type) {
                                        case BOOK:
                                        case CARD:
                                        case POSTCARD:
                                        case CALENDAR:
                                        case CDDVD:
                                            addNow = type.equals(requestedType);
                                            break;
                                        }
                                        if (!addNow)
                                            continue;
                                    }
                                }
                            }
                            // Both output sizes must be numeric strings in the theme data;
                            // Integer.parseInt throws on a missing or non-numeric value.
                            int width = Integer.parseInt((String) themeProperties.get("maxOutputWidth"));
                            int height = Integer.parseInt((String) themeProperties.get("maxOutputHeight"));
                            // With no requested Dimension every theme is listed; otherwise only
                            // themes whose output size is exactly equal to it.
                            val = getWizardData("projectSize");
                            if (val == null || !(val instanceof Dimension)) {
                                addSizeRow(width, height, file, rowList, fileName, themeProperties);
                            } else {
                                Dimension requestedSize = (Dimension) val;
                                Dimension imageSize = new Dimension(width, height);
                                if (imageSize.equals(requestedSize)) {
                                    addSizeRow(width, height, file, rowList, fileName, themeProperties);
                                }
                            }
                        } else {
                            recursivelyAddFolder(file, rowList);
                        }
                    }
                }
            }
        }
    }

    private void addSizeRow(int width, int height, File themeFolder, ArrayList<Object[]> rowList,
            String fileName, Map<String, Object> themeProperties) {
        String sizeString = buildSizeString(width, height);
        // Missing page or image counts show as 0.
        Integer pages = 0;
        Object val = themeProperties.get("pageCount");
        if (val != null) {
            pages = (Integer)val;
        }
        Integer images = 0;
        val = themeProperties.get("imageCount");
        if (val != null) {
            images = (Integer)val;
        }
        
        // Row layout matching the columns: name, parent folder name (read as the shape), size
        // text, pages, images, theme folder.
        rowList.add(new Object[] { fileName, themeFolder.getParentFile().getName(), sizeString, pages, images, themeFolder });
    }
    
    /**
     * A folder counts as a theme only when it holds a .st1 file with the folder's own name.
     */
    private static boolean hasProjectFile(File folder) {
        File file = new File(folder, folder.getName() + ".st1");
        return file.exists();
    }

    public static String getDescription() {
        return Res.get("Mix_Theme");
    }

    protected String buildSizeString(int wd, int ht) {
        // The html wrapper lets the label render the fraction entities from getSizeValue; for
        // example 1275 by 1650 gives 4¼ x 5½.
        return "<html>" + getSizeValue(wd) + " x " + getSizeValue(ht) + "</html>";
    }

    /**
     * Converts a pixel value to whole inches at 300 per inch. Three values get a fraction entity,
     * e.g. 1275 / 300 = 4.25 gives "4&frac14;". Everything else is truncated, so 1950 gives "6".
     * The entities render because buildSizeString wraps the result in html.
     */
    protected String getSizeValue(int value) {
        String svalue = null;
        switch (value) {
        case 1275:
            svalue = "4&frac14;";
            break;
        case 1650:
            svalue = "5&frac12;";
            break;
        case 2550:
            svalue = "8&frac12;";
            break;
        default:
            svalue = String.valueOf(value / 300);
        }
        return svalue;
    }

    /**
     * Gets saved project's size for the specified theme.
     * 
     * @param themeFolder    The theme folder.
     * @return Dimension
     */
    protected Dimension getProjectSize(File themeFolder) {
        // Reads the theme's .st1 file again and returns its maximum output width and height as a
        // Dimension.
        List<String> list = new ArrayList<String>();
        list.add("projectSize");
        Map<String, Object> properties = getThemeData(themeFolder, list);
        int width = Integer.parseInt((String) properties.get("maxOutputWidth"));
        int height = Integer.parseInt((String) properties.get("maxOutputHeight"));
        return new Dimension(width, height);
    }

    // Orientation values: 0 = landscape, 1 = square, 2 = portrait
    protected int getOrientation(int selectedRow) {
        // Column 1 holds the theme's parent folder name; any name other than the square or
        // portrait folder name counts as landscape.
        int orientation = ProjectDefines.LANDSCAPE;
        TableModel tableModel = themeTable.getModel();
        Object value = tableModel.getValueAt(selectedRow, 1);
        String shape = (String) value;
        if (shape.equals(Res.get("Dir_Square")))
            orientation = ProjectDefines.SQUARE;
        else if (shape.equals(Res.get("Dir_Portrait")))
            orientation = ProjectDefines.PORTRAIT;
        return orientation;
    }

    protected void setOrientation() {
        int selectedRow = themeTable.getSelectedRow();
        if (selectedRow >= 0) {
            int orientation = getOrientation(selectedRow);
            // Height stays fixed and only the width changes; with the preview's 186-pixel height,
            // square gives 186, portrait round(186 × 0.75) = 140 and landscape round(186 × 1.33) =
            // 247. The left edge stays where it is.
            int height = pagePreview.getHeight();
            if (orientation == ProjectDefines.SQUARE)
                pagePreview.setSize(height, height);
            else if (orientation == ProjectDefines.PORTRAIT)
                pagePreview.setSize(Math.round(height * 0.75F), height);
            else
                pagePreview.setSize(Math.round(height * 1.33F), height);
        }
    }

    public void setselectedTheme(String themeFolderPath) {
        File themeFolder = themeFolderPath != null ? new File(themeFolderPath) : null;
        // Does nothing for a null path or a folder without its .st1 file. Rows are matched only by
        // folder name in column 0, so the first theme with that name is selected and scrolled into
        // view, even if it comes from another parent folder.
        if (themeFolderPath != null && hasProjectFile(themeFolder)) {
            String name = themeFolder.getName();
            int rowCount = themeTable.getRowCount();
            DefaultTableModel model = (DefaultTableModel) themeTable.getModel();
            boolean exists = false;
            for (int i = 0; !exists && i < rowCount; i++) {
                String temp = (String) model.getValueAt(i, 0);
                if (name.equals(temp)) {
                    themeTable.setRowSelectionInterval(i, i);
                    themeTable.scrollRectToVisible(themeTable.getCellRect(i, 0, false));
                    exists = true;
                }
            }
        }
    }

    public void removeRowsNotOfType(int type) {
        // The new model gets its own copy of the shared model's row list, so removing rows here
        // leaves the shared model, and getThemeCount, with all themes.
        ThemeTableModel newModel = new ThemeTableModel();
        newModel.setDataVector((Vector) themeTableModel.getDataVector().clone(), new Vector(Arrays.asList(ThemeTableModel.columnNames)));
        themeTable.setModel(newModel);
        // The new model comes with a new column set, so the widths and hidden folder column are
        // set again.
        setColumnLayout();
        int rowCount = themeTable.getRowCount();
        // Rows are removed from the bottom up so each removal leaves the indices still to be
        // checked unchanged. Type 0 keeps landscape, 1 square and 2 portrait; any other type keeps
        // every row.
        for (int i = rowCount - 1; i >= 0; i--) {
            String shape = (String) newModel.getValueAt(i, 1);
            if (type == 0 && !shape.equals(Res.get("Dir_Landscape")))
                newModel.removeRow(i);
            else if (type == 1 && !shape.equals(Res.get("Dir_Square")))
                newModel.removeRow(i);
            else if (type == 2 && !shape.equals(Res.get("Dir_Portrait")))
                newModel.removeRow(i);
        }
    }

    /**
     * Sorts the model's row vector in place and then sends a structure change so the table redraws
     * all rows; an empty model is left as it is.
     */
    public void sortAllRowsBy(int colIndex, boolean ascending) {
        DefaultTableModel model = (DefaultTableModel) themeTable.getModel();
        if (model.getRowCount() > 0) {
            Vector data = model.getDataVector();
            Collections.sort(data, new ColumnSorter(colIndex, ascending));
            model.fireTableStructureChanged();
        }
    }

    /**
     * Adding or removing the checkbox changes only its parent; its bounds from jbInit are kept, so
     * it reappears in the same spot.
     */
    public void setCustomButtonVisible(final boolean flag) {
        customCheck.setSelected(flag);
        if (!flag)
            remove(customCheck);
        else
            add(customCheck);
    }

    public void showInsertAtRadios() {
        insertRadioBox.setVisible(true);
    }

    /**
     * Orders rows by one model column. Empty strings count as null, and nulls always sort last in
     * either direction. Strings compare without case, other Comparable values by their natural
     * order, and anything else by toString. For example, ascending names "beta", "", "Alpha" sort
     * as "Alpha", "beta", "".
     */
    public class ColumnSorter implements Comparator<Object> {

        private int columnIndex;

        private boolean ascending;

        ColumnSorter(int index, boolean state) {
            this.columnIndex = index;
            this.ascending = state;
        }

        @SuppressWarnings("unchecked")
        public int compare(Object obj1, Object obj2) {
            Vector row1 = (Vector) obj1;
            Vector row2 = (Vector) obj2;
            Object val1 = row1.get(columnIndex);
            Object val2 = row2.get(columnIndex);
            if (val1 instanceof String && ((String) val1).length() == 0)
                val1 = null;
            if (val2 instanceof String && ((String) val2).length() == 0)
                val2 = null;
            if (val1 == null && val2 == null) {
                return 0;
            } else if (val1 == null) {
                return 1;
            } else if (val2 == null) {
                return -1;
            } else if (val1 instanceof String) {
                if (ascending) {
                    return ((String) val1).compareToIgnoreCase((String) val2);
                } else {
                    return ((String) val2).compareToIgnoreCase((String) val1);
                }
            } else if (val1 instanceof Comparable) {
                if (ascending) {
                    return ((Comparable) val1).compareTo(val2);
                } else {
                    return ((Comparable) val2).compareTo(val1);
                }
            } else {
                if (ascending) {
                    return val1.toString().compareTo(val2.toString());
                } else {
                    return val2.toString().compareTo(val1.toString());
                }
            }
        }
    }

    /**
     * A plain click on a header sorts ascending by that column; a Shift-click sorts descending.
     */
    public class MouseHandler extends MouseAdapter {

        private ThemePanel owner;

        protected MouseHandler() {
            super();
            this.owner = ThemePanel.this;
        }

        public void mouseClicked(MouseEvent e) {
            JTableHeader h = (JTableHeader) e.getSource();
            TableColumnModel columnModel = h.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int modelColumn = columnModel.getColumn(viewColumn).getModelIndex();
            if (modelColumn != -1) {
                owner.sortAllRowsBy(modelColumn, !e.isShiftDown());
            }
        }
    }

    /**
     * Integers, the page and image counts, are centred with no icon; any other value is drawn
     * left-aligned with the new-project icon. A null value gets the default rendering.
     */
    public class CellRenderer extends DefaultTableCellRenderer {

        /**
         * Loaded from the classpath once for each renderer instance; jbInit creates one renderer
         * and shares it among its columns.
         */
        private ImageIcon icon = new ImageIcon(getClass().getResource("/images/dlg/newproject.png"));

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean isFocus, int row, int column) {
            if (value == null) {
                return super.getTableCellRendererComponent(table, value, isSelected, isFocus, row, column);
            }
            setText(value.toString());
            if (value instanceof Integer) {
                setHorizontalAlignment(SwingConstants.CENTER);
                setIcon(null);
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
                setIcon(icon);
            }
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            setFont(table.getFont());
            return this;
        }
    }

    /**
     * An empty table, for example after every theme was filtered out, and a missing selection each
     * give their own message; null is returned only when a row is selected.
     */
    protected String validateContents(Component source, Object event) {
        if (themeTable.getRowCount() == 0)
            return Res.get("Mix_AllThemesFiltered");
        else if (themeTable.getSelectionModel().isSelectionEmpty())
            return Res.get("Mix_NoThemeMsg");
        return null;
    }

    /**
     * For the theme table, returns the selected theme folder, or null with no selection, and
     * stores that row's orientation and the theme's saved output size as wizard data; other
     * components go to the superclass.
     */
    protected Object valueFrom(Component source) {
        if (source instanceof JTable) {
            File themeFolder = null;
            JTable table = (JTable) source;
            int row = table.getSelectedRow();
            if (row >= 0) {
                themeFolder = (File) table.getModel().getValueAt(row, lastColumn);
                putWizardData("orientation", getOrientation(row));
                putWizardData("projectSize", getProjectSize(themeFolder));
            }
            return themeFolder;
        }
        return super.valueFrom(source);
    }
}
