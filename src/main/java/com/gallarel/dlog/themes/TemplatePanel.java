/*
 * Builds a Swing panel that lists template project folders in a sortable table and shows a preview
 * image of the selected one. buildThemeTree clears the static table model, walks a themes folder
 * through addThemes, filters by the projectType and projectSize held in settingsMap, sorts the
 * rows by name and selects the first row. The selection listener then resizes and loads the
 * preview and enables the Create button. Header clicks re-sort the rows through ColumnComparator,
 * and Create writes orientation, size and theme into settingsMap before handing the map to
 * ThemeWizardAction. The constructor only builds the widgets, so rows appear once buildThemeTree
 * runs.
 */
package com.gallarel.dlog.themes;

import com.gallarel.framework.Builder;
import com.gallarel.framework.LookAndFeelInterface;
import com.gallarel.model.ProjectUtils;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.ThemeWizardAction;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileComparator;
import com.gallarel.util.ImageComponent;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXPanel;
import org.jdom.JDOMException;

/**
 * Panel listing the available templates, with a preview of the selected one.
 */
public class TemplatePanel extends JXPanel {

    /**
     * Static, so every TemplatePanel instance and its table share one set of rows; buildThemeTree
     * empties it before refilling it.
     */
    protected static ThemeTableModel themeTableModel = new ThemeTableModel();

    protected JTable themeTable;

    protected ImageComponent pagePreview;

    protected final int lastColumn = 5;

    /**
     * Passed in by the caller and used both ways: addThemes reads the "projectType", "projectSize"
     * and "themeSubFolder" filters from it, and the Create button writes "orientation",
     * "projectSize" and "theme" into it.
     */
    protected Map<String, Object> settingsMap;

    protected final Font titleFont = Font.decode("Arial-PLAIN-20");
    protected final Font infoFont = Font.decode("Arial-PLAIN-12");
    protected final Color fontColor = new Color(87, 87, 87);
    
    /**
     * True only while buildThemeTree is rebuilding the rows, so ThemeSelectionListener ignores the
     * selection events fired along the way.
     */
    protected boolean buildingList = false;

    /**
     * Enabled by the selection listener when a row with a preview is chosen, and disabled whenever
     * the list is empty or nothing is selected.
     */
    protected JButton createBtn;

    protected static Logger logger = Logger.getLogger(TemplatePanel.class);

    public TemplatePanel(Map<String, Object> settingsMap) {
        super(new BorderLayout());

        this.settingsMap = settingsMap;

        try
        {
            final TemplatePanel self = this;
            LookAndFeelInterface laf = Builder.mainDialog.getLookAndFeel();
            setBackgroundPainter(laf.getBackgroundPainter());
            setBorder(BorderFactory.createLineBorder(Color.WHITE, 5));

            // The table is backed by the shared static model, so any rows already loaded by
            // another instance show up here as well.
            final ThemeTableModel tm = self.themeTableModel;
            self.themeTable = new JTable(tm);
            themeTable.setName("theme");
            themeTable.setIntercellSpacing(new Dimension(0, 0));
            themeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // This listener is what loads the preview and toggles the Create button; the table
            // itself does nothing else on selection.
            themeTable.getSelectionModel().addListSelectionListener(self.new ThemeSelectionListener());

            // The left-aligned renderer draws string cells flush left with the new-project icon,
            // while the other renderer centres strings without an icon; Integer cells are centred
            // by both.
            final ThemeCellRenderer leftRndr = self.new ThemeCellRenderer(true);
            final ThemeCellRenderer rightRndr = self.new ThemeCellRenderer(false);

            self.themeTable.getColumnModel().getColumn(0).setCellRenderer(leftRndr);
            self.themeTable.getColumnModel().getColumn(1).setCellRenderer(rightRndr);
            self.themeTable.getColumnModel().getColumn(2).setCellRenderer(rightRndr);
            self.themeTable.getColumnModel().getColumn(3).setCellRenderer(leftRndr);
            // Column 5 keeps the default renderer; it holds the project folder File and is shrunk
            // to zero width by setColumnLayout.
            self.themeTable.getColumnModel().getColumn(4).setCellRenderer(leftRndr);

            self.themeTable.setShowGrid(false);
            self.themeTable.setRowHeight(20);
            self.themeTable.setOpaque(false);
            // With automatic column creation off, the structure-changed event fired by sortThemes
            // leaves this column model, with its renderers and widths, in place instead of
            // rebuilding default columns.
            self.themeTable.setAutoCreateColumnsFromModel(false);

            final JTableHeader jth = self.themeTable.getTableHeader();
            jth.setReorderingAllowed(false);
            // Header cells share one renderer that paints the title font, grey text and white
            // matte borders, which draw the lines between and under the headings.
            jth.setDefaultRenderer(new DefaultTableCellRenderer()
            {
                private final Border insetBorder = BorderFactory.createMatteBorder(0, 5, 5, 0, Color.WHITE);
                private final Border bottomBorder = BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE);

                private final Color headerBackground = new Color(240, 240, 240);
                private final Color clearHeaderBackground = new Color(240, 240, 240, 0);

                public final Component getTableCellRendererComponent(JTable table, Object value
                    , boolean isSelected, boolean hasFocus, int row, int column)
                {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    // Column 0 gets only the bottom white line, and every later column also gets a
                    // 5-pixel white line on its left, which separates it from the previous
                    // heading.
                    this.setBorder(column == 0 ? bottomBorder : insetBorder);
                    // On macOS the header gets a solid light grey; elsewhere it uses the same grey
                    // with zero alpha, so the panel's painted background shows through.
                    this.setBackground(Utility.isMacOS() ? headerBackground : clearHeaderBackground);
                    this.setFont(titleFont);
                    this.setHorizontalAlignment(JLabel.CENTER);
                    this.setForeground(self.fontColor);

                    return this;
                }
            });

            self.themeTable.setPreferredScrollableViewportSize(new Dimension(610, 450));

            // Preferred widths are set after the renderers, on the same column model; the five
            // visible columns add up to 521 pixels inside the 610-pixel viewport.
            self.setColumnLayout();

            // One handler serves both listener kinds: clicks sort the rows, and mouse motion swaps
            // the header tooltip.
            TableHeaderMouseHandler mh = self.new TableHeaderMouseHandler();
            jth.addMouseListener(mh);
            jth.addMouseMotionListener(mh);

            // Shortcut+Shift+O lets the user pick another themes folder to list
            self.themeTable.addKeyListener(new KeyAdapter()
            {
                public final void keyReleased(KeyEvent e)
                {
                    int c = e.getKeyCode();
                    int modifiers = e.getModifiers();
                    int shortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

                    // The menu shortcut key (Ctrl or Command, depending on the platform) and Shift
                    // must both be held when O is released.
                    if (c == KeyEvent.VK_O && (modifiers & shortcutKey) != 0
                            && (modifiers & KeyEvent.SHIFT_MASK) != 0)
                    {
                        File startDir = new File(Res.get("ComponentsDir") + File.separator + Res.get("ThemesDir"));
                        JFileChooser od = new JFileChooser(startDir.getAbsolutePath());
                        od.setMultiSelectionEnabled(false);
                        od.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        od.setDialogTitle("Choose Template Folder...");
                        od.setFileHidingEnabled(true);
                        od.setApproveButtonText(Res.get("SelectFolder"));
                        if (od.showOpenDialog(self) == JFileChooser.APPROVE_OPTION)
                        {
                            File selected = od.getSelectedFile();
                            // The chosen folder is accepted only if its name matches the ThemesDir
                            // resource and its parent's name matches ComponentsDir; any other
                            // choice is silently ignored.
                            if (selected.getName().equals(Res.get("ThemesDir")) && 
                                    selected.getParentFile().getName().equals(Res.get("ComponentsDir")))
                            {
                                // Because the path passed here is not null, buildThemeTree appends
                                // the themeSubFolder setting to it, if one is set.
                                buildThemeTree(selected.getAbsolutePath());
                            }

                        }
                    }
                }
            });

            JScrollPane scrollPane = new JScrollPane(self.themeTable);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setRequestFocusEnabled(false);
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setBorder(BorderFactory.createEmptyBorder());

            // Let's make the headers pretty
            final JPanel cornerPanel = new JPanel();
            cornerPanel.setOpaque(false);
            cornerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE));
            // The corner panel carries the white bottom line across the space above the vertical
            // scrollbar, so the header underline runs the full width.
            scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerPanel);

            self.add(scrollPane, BorderLayout.CENTER);

            // Show the page preview here
            final JPanel eastPanel = new JPanel(new GridBagLayout());
            eastPanel.setOpaque(false);
            eastPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, Color.WHITE));

            final JLabel title = new JLabel("Preview");
            title.setFont(titleFont);
            title.setForeground(fontColor);
            title.setHorizontalAlignment(SwingConstants.CENTER);
            title.setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, Color.WHITE));

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTH;
            eastPanel.add(title, gridBagConstraints);

            self.pagePreview = new ImageComponent();
            // The preview lives in a null-layout holder, so no layout manager resets its size;
            // setOrientation later changes its width to match the page shape while the height
            // stays 264.
            self.pagePreview.setBounds(new Rectangle(0, 0, 352, 264));
            self.pagePreview.setLayout(null);
            self.pagePreview.setFitInFlag(true);
            self.pagePreview.setOpaque(false);

            final JPanel ipc = new JPanel();
            ipc.setOpaque(false);
            ipc.setLayout(null);
            ipc.add(self.pagePreview);
            // The holder reserves the full 352x264 area in the grid, whatever size the preview
            // itself is given.
            ipc.setPreferredSize(new Dimension(352, 264));

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = 1;
            gridBagConstraints.weighty = 1;
            eastPanel.add(ipc, gridBagConstraints);

            // The button is kept in createBtn as well, so that buildThemeTree, setMainButtonText
            // and the selection listener can reach it.
            final JButton mainButton = createBtn = laf.createButton(null, true, "DLG_orangeButton",
                    "DLG_orangeButtonPressed", "DLG_orangeButtonRollover");
            mainButton.setHorizontalTextPosition(SwingConstants.CENTER);
            mainButton.setText("Create");
            mainButton.setForeground(Color.WHITE);
            mainButton.setFont(titleFont);
            mainButton.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    int index = themeTable.getSelectedRow();
                    if (index >= 0)
                    {
                        // Column 5 holds the project folder File that addThemes stored with the
                        // row.
                        File theme = (File)(themeTable.getModel().getValueAt(index, 5));

                        int ori = getOrientation(index);
                        // Orientation is written before the size check, so if the size cannot be
                        // read the map already holds the new orientation even though the wizard is
                        // not finished.
                        settingsMap.put("orientation", ori);

                        Dimension sz = getProjectSize(theme);
                        // getProjectSize returns null when the project file cannot be parsed or
                        // read; the click then ends without calling the wizard action.
                        if (sz == null)
                        {
                            return;
                        }

                        settingsMap.put("projectSize", sz);
                        settingsMap.put("theme", theme);
                    }
                    // Reached also when no row is selected, in which case the wizard receives
                    // settingsMap without any new theme entries.
                    ThemeWizardAction action = (ThemeWizardAction)ActionFactory.getAction(ThemeWizardAction.class);
                    action.finished(settingsMap);
                }
            });

            final Box bottom = Box.createHorizontalBox();
            bottom.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 0, 0, 0,
                    Color.WHITE), BorderFactory.createEmptyBorder(2, 0, 2, 0)));
            bottom.add(Box.createHorizontalGlue());
            bottom.add(mainButton);
            bottom.add(Box.createHorizontalGlue());

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints.gridy = 2;
            eastPanel.add(bottom, gridBagConstraints);

            self.add(eastPanel, BorderLayout.EAST);
        }
        catch (Exception ex)
        {
            // Any failure while building the widgets is passed to the handler, and the panel keeps
            // whatever parts were added before the failure.
            ErrorHandler.handleError(ex);
        }
    }

    /**
     * Refills the table from a themes folder: a null path means the default
     * ComponentsDir/ThemesDir location, and any other path gets the themeSubFolder setting
     * appended. It then sorts by name and either selects the first row or clears the preview and
     * disables Create.
     */
    public void buildThemeTree(String path)
    {
        // This will cause the row select handler to bail
        buildingList = true;

        ThemeTableModel tm = (ThemeTableModel)themeTable.getModel();
        // Removing every row fires selection events; buildingList is already true, so the listener
        // ignores them.
        tm.setRowCount(0);
        File folder;

        if (path == null)
        {
            // Only this default path skips the themeSubFolder setting; an explicit path, such as
            // the one chosen through Shift+Shortcut+O, gets the subfolder appended.
            path = Res.get("ComponentsDir") + File.separator + Res.get("ThemesDir");
        }
        else
        {
            String sub = (String)settingsMap.get("themeSubFolder");
            if (sub != null)
            {
                path += File.separator.concat(sub);
            }
        }

        ArrayList<Object[]> themes = new ArrayList<Object[]>();
        folder = new File(path);
        // A missing, non-directory or unreadable folder leaves the list empty, which lands in the
        // empty-table branch below.
        if (folder.exists() && folder.isDirectory() && folder.canRead())
        {
            addThemes(folder, themes);
        }

        for (Object[] o : themes)
        {
            tm.addRow(o);
        }

        // Sorting by name ascending happens before the flag is cleared, so the rows are in final
        // order when the first one is selected.
        sortThemes(0, true);
        // Cleared before selecting row 0, so that this selection does reach the listener and loads
        // the preview.
        buildingList = false;
        if (themeTable.getRowCount() > 0)
        {
            themeTable.setRowSelectionInterval(0, 0);
        }
        else
        {
            // With no rows there is no selection event to clear the preview, so it is cleared here
            // directly.
            pagePreview.imagePath = null;
            pagePreview.repaint();
            createBtn.setEnabled(false);
        }
    }

    /**
     * Selects and scrolls to the row whose name matches the last path element of value. It does
     * this only when value names a project folder (one holding <name>.st1). The first match wins,
     * and a null, non-project or unlisted value leaves the current selection unchanged.
     */
    public void setselectedTheme(String value)
    {
        File testVal = (value != null) ? new File(value) : null;
        if (value != null && isProject(testVal))
        {
            String sel = testVal.getName();

            int len = themeTable.getRowCount();
            ThemeTableModel tm = (ThemeTableModel)themeTable.getModel();

            boolean found = false;
            for (int i = 0; !found && i < len; i++)
            {
                if (sel.equals((String)tm.getValueAt(i, 0)))
                {
                    themeTable.setRowSelectionInterval(i, i);

                    Rectangle cellRect = themeTable.getCellRect(i, 0, false);

                    themeTable.scrollRectToVisible(cellRect);
                    found = true;
                }
            }
        }

    }

    /**
     * Depth-first walk of folder in FileComparator order. A directory that holds its own .st1 file
     * becomes one row and is not searched further, and any other directory is searched
     * recursively. Plain files are skipped, and projects that are unreadable or fail the type or
     * size filter are dropped.
     */
    private void addThemes(File folder, ArrayList<Object[]> themes)
    {
        if (folder.isDirectory())
        {
            File[] tfiles = folder.listFiles();
            if (tfiles != null && tfiles.length > 0)
            {
                Arrays.sort(tfiles, FileComparator.INSTANCE);
                for (File tfile : tfiles)
                {
                    String name = tfile.getName();

                    if (tfile.isDirectory())
                    {
                        // A project folder becomes a single row; its subfolders are never scanned
                        // for more projects.
                        if (isProject(tfile))
                        {
                            ArrayList<String> tags = new ArrayList<String>();
                            tags.add("imageCount");
                            tags.add("projectSize");
                            tags.add("projectType");
                            Map szdata = readProjectData(tfile, tags);
                            if (szdata == null)
                            {
                                continue;  // this project file can't be read.
                            }

                            // The type filter applies only when settingsMap holds a ProjectType
                            // other than CUSTOM; a project with no projectType entry always
                            // passes.
                            Object val = settingsMap.get("projectType");
                            if (val != null && val instanceof ProjectDefines.ProjectType)
                            {
                                ProjectDefines.ProjectType wantPt = (ProjectDefines.ProjectType)val;
                                if (wantPt != ProjectDefines.ProjectType.CUSTOM)
                                {
                                    val = szdata.get("projectType");
                                    if (val != null)
                                    {
                                        // The stored string must be a ProjectType constant name,
                                        // otherwise valueOf throws IllegalArgumentException.
                                        ProjectDefines.ProjectType hasPt = ProjectDefines.ProjectType.valueOf((String)val);
                                        boolean match = false;

                                        // A project of one of the five listed types must equal the
                                        // wanted type, and any other type matches everything. For
                                        // example, wanting BOOK rejects a CARD project but keeps a
                                        // CUSTOM one.
                                        switch (hasPt)
                                        {
                                            case BOOK:
                                            case CARD:
                                            case POSTCARD:
                                            case CALENDAR:
                                            case CDDVD:
                                                match = hasPt.equals(wantPt);
                                                break;
                                            default:
                                                match = true;
                                                break;
                                        }

                                        if (!match)
                                        {
                                            continue;  // this project doesn't meet the required project type.
                                        }
                                    }
                                }
                            }

                            // Both keys must hold numeric strings, otherwise parseInt throws
                            // NumberFormatException.
                            int pw = Integer.parseInt((String)szdata.get("maxOutputWidth"));
                            int ph = Integer.parseInt((String)szdata.get("maxOutputHeight"));

                            // The size filter requires an exact match: wanting 2550x3300 keeps
                            // only projects whose maximum output is exactly 2550 wide and 3300
                            // high.
                            val = settingsMap.get("projectSize");
                            if (val != null && val instanceof Dimension)
                            {
                                Dimension wantSz = new Dimension(pw, ph);
                                if (!wantSz.equals(val))
                                {
                                    continue;  // this project doesn't meet the required project size.
                                }
                            }

                            // The text is built in inches from the 300-per-inch values; for
                            // example 2550 by 3300 becomes "8&frac12; x 11".
                            String stmp = formatInches(pw);
                            stmp = stmp.concat(" x ");
                            stmp = stmp.concat(formatInches(ph));

                            int pgcnt = 0;
                            // A missing pageCount or imageCount shows as 0 instead of leaving the
                            // cell empty.
                            val = szdata.get("pageCount");
                            if (val != null)
                            {
                                pgcnt = (Integer)val;
                            }

                            int imgcnt = 0;
                            val = szdata.get("imageCount");
                            if (val != null)
                            {
                                imgcnt = (Integer)val;
                            }

                            // Wrapping the text in html makes the label render the fraction
                            // entities as ¼ and ½ characters.
                            stmp = "<html>".concat(stmp).concat("</html>");

                            // Row layout: name, size text, category (the parent folder's name),
                            // page count, image count, and the hidden project folder in column 5.
                            Object[] rdata = {name, stmp, tfile.getParentFile().getName(), pgcnt, imgcnt, tfile};
                            themes.add(rdata);
                        }
                        else
                        {
                            addThemes(tfile, themes);
                        }
                    }
                }
            }
        }
    }

    /**
     * A folder counts as a project when it contains a file named after the folder with the .st1
     * extension, for example Wedding/Wedding.st1.
     */
    private static boolean isProject(File tfile)
    {
        boolean isProject = false;
        File file = new File(tfile, tfile.getName() + ".st1");
        if (file.exists())
        {
            isProject = true;
        }
        return isProject;
    }

    public void setMainButtonText(String txt)
    {
        createBtn.setText(txt);
    }

    /**
     * Converts a dimension at 300 per inch into label text. Three sizes map to HTML fraction
     * entities, and every other value is divided by 300 with the remainder dropped.
     */
    private static String formatInches(int pts)
    {
        String formatted;
        switch (pts)
        {
            case 1275:  // 4.25
                formatted = "4&frac14;";
                break;

            case 1650:  // 5.50
                formatted = "5&frac12;";
                break;

            case 2550:  // 8.50

                formatted = "8&frac12;";
                break;

            default:        // whole inches at 300 per inch
                // Integer division truncates, so 3300 gives "11" and 3450 also gives "11".
                formatted = String.valueOf(pts / 300);
        }
        return formatted;
    }

    // Utilities
    private static Map<String, Object> readProjectData(File projectFolder, List<String> elementNames)
    {
        // Stays null when the project file cannot be parsed or read, and callers treat null as an
        // unreadable project and skip it.
        Map<String, Object> map = null;

        File file = new File(projectFolder, projectFolder.getName() + ".st1");
        try
        {
            // The .st1 file read here is the same one isProject checks for.
            map = ProjectUtils.getProjectData(file, elementNames);
        }
        catch (JDOMException e)
        {
            // ignored; the map stays null
        }
        catch (IOException e)
        {
            // ignored; the map stays null
        }

        File objects = new File(projectFolder, "objects");
        File data = new File(objects, "data.txt");
        if (data.exists())
        {
            data.delete();
        }

        return map;
    }

    /**
     * Sets preferred widths for the five visible columns; any later column, which here is the File
     * column 5, is pinned to zero width so it is hidden while its value stays reachable through
     * the model.
     */
    protected void setColumnLayout()
    {
        int colCount = themeTable.getModel().getColumnCount();

        for (int col = 0; col < colCount; col++)
        {
            TableColumn ajc = themeTable.getColumnModel().getColumn(col);
            switch (col)
            {
                case 0:
                    ajc.setPreferredWidth(190);
                    break;

                case 1:
                    ajc.setPreferredWidth(75);
                    break;

                case 2:
                    ajc.setPreferredWidth(150);
                    break;

                case 3:
                    ajc.setPreferredWidth(50);
                    break;

                case 4:
                    ajc.setPreferredWidth(56);
                    break;

                default:
                    ajc.setPreferredWidth(0);
                    ajc.setMinWidth(0);
                    ajc.setMaxWidth(0);
                    break;
            }
        }
    }

    /**
     * Sorts the model's rows in place by one column. Ascending is true for a plain header click
     * and false for a Shift-click, and an empty table is left untouched.
     */
    private void sortThemes(int col, boolean ascending)
    {
        ThemeTableModel tm = (ThemeTableModel)themeTable.getModel();
        if (tm.getRowCount() > 0)
        {
            // Each element of the data vector is one row Vector, which is why ColumnComparator
            // casts its arguments to Vector.
            Collections.sort(tm.getDataVector(), new ColumnComparator(col, ascending));
            // The rows were reordered behind the model's back, so this event makes the table
            // redraw all of them.
            tm.fireTableStructureChanged();
        }
    }

    /**
     * Maps the category text in column 2 to an orientation. It is square or portrait when the text
     * equals the Dir_Square or Dir_Portrait resource, and landscape for anything else.
     */
    protected int getOrientation(int row)
    {
        String orientationStr = (String)themeTable.getModel().getValueAt(row, 2);
        int ori = ProjectDefines.LANDSCAPE;
        if (orientationStr.equals(Res.get("Dir_Square")))
        {
            ori = ProjectDefines.SQUARE;
        }
        else if (orientationStr.equals(Res.get("Dir_Portrait")))
        {
            ori = ProjectDefines.PORTRAIT;
        }
        return ori;
    }

    /**
     * Resizes the preview to the selected row's page shape while keeping its current height; it
     * does nothing when no row is selected.
     */
    protected void setOrientation()
    {
        int index = themeTable.getSelectedRow();
        if (index >= 0)
        {

            int ori = getOrientation(index);

            // With the height at 264, a square page gives 264x264, portrait gives round(198.0) =
            // 198 wide, and landscape gives round(351.12) = 351 wide.
            int h = pagePreview.getHeight();

            if (ori == ProjectDefines.SQUARE)
            {
                pagePreview.setSize(h, h);
            }
            else if (ori == ProjectDefines.PORTRAIT)
            {
                pagePreview.setSize(Math.round(h * .75f), h);
            }
            else
            {
                pagePreview.setSize(Math.round(h * 1.33f), h);
            }
        }
    }

    /**
     * Reads only the maximum output width and height from the project's .st1 file and returns null
     * when the file cannot be read, which makes the Create button give up.
     */
    protected Dimension getProjectSize(File theme)
    {
        ArrayList<String> tags = new ArrayList<String>();
        tags.add("projectSize");
        Map szdata = readProjectData(theme, tags);
        if (szdata == null)
        {
            return null;
        }

        int w = Integer.parseInt((String)szdata.get("maxOutputWidth"));
        int h = Integer.parseInt((String)szdata.get("maxOutputHeight"));

        return new Dimension(w, h);
    }

    /**
     * Draws the body cells on a transparent background over the non-opaque table, using the small
     * info font and grey text. Selected rows take the table's selection colours instead.
     */
    final class ThemeCellRenderer extends DefaultTableCellRenderer
    {
        private final Border paddedBorder = BorderFactory.createMatteBorder(0, 5, 0, 0, Color.white);
        private final Border emptyBorder = BorderFactory.createEmptyBorder();

        private final ImageIcon newProjectIcon =
                new ImageIcon(this.getClass().getResource("/images/dlg/newproject.png"));

        private final boolean leftAligned;

        /**
         * Zero alpha lets the panel's background painter show through unselected rows.
         */
        private final Color transparentBackground = new Color(255, 255, 255, 0);
        private TemplatePanel owner;

        public ThemeCellRenderer(boolean leftAlign)
        {
            owner = TemplatePanel.this;
            leftAligned = leftAlign;
        }

        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected
                , boolean hasFocus, int row, int column)
        {
            // Null cells fall back to plain default rendering, without this renderer's borders or
            // fonts.
            if (value == null)
            {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            this.setText(value.toString());
            // Integer cells (page and image counts) are centred without an icon whichever renderer
            // draws them, so columns 3 and 4 look the same as the centred columns.
            if (value instanceof Integer)
            {
                this.setHorizontalAlignment(JLabel.CENTER);
                this.setIcon(null);
                this.setBorder(paddedBorder);
            }
            else
            {
                // Only the left-aligned renderer, used on the name column, shows the icon and
                // drops the padding border.
                this.setHorizontalAlignment(leftAligned ? JLabel.LEFT : JLabel.CENTER);
                this.setIcon(leftAligned ? newProjectIcon : null);
                this.setBorder(leftAligned ? emptyBorder : paddedBorder);
            }

            if (isSelected)
            {
                this.setForeground(table.getSelectionForeground());
                this.setBackground(table.getSelectionBackground());
            }
            else
            {
                this.setForeground(owner.fontColor);
                this.setBackground(this.transparentBackground);
            }

            this.setFont(infoFont);
            return this;
        }
    }

    /**
     * Orders table rows by one column. Empty strings count as null, and null cells sort after all
     * others in both directions. Strings compare case-insensitively, other Comparable values use
     * their natural order, and anything else compares by toString.
     */
    final class ColumnComparator implements Comparator<Object>
    {
        private final int columnIndex;
        private final boolean ascending;

        ColumnComparator(int col, boolean asc)
        {
            this.columnIndex = col;
            this.ascending = asc;
        }

        public final int compare(Object o1, Object o2)
        {
            Vector v1 = (Vector)o1;
            Vector v2 = (Vector)o2;
            Object n1 = v1.get(columnIndex);
            Object n2 = v2.get(columnIndex);

            // Treating "" as null keeps blank cells at the bottom instead of sorting them first.
            if (n1 instanceof String)
            {
                if (((String)n1).length() == 0)
                {
                    n1 = null;
                }
            }
            if (n2 instanceof String)
            {
                if (((String)n2).length() == 0)
                {
                    n2 = null;
                }
            }
            if (n1 == null && n2 == null)
            {
                return 0;
            }
            else if (n1 == null)  // If only one is null, it comes last.
            {
                return 1;
            }
            else if (n2 == null)
            {
                return -1;
            }
            else if (n1 instanceof String)
            {
                if (ascending)
                {
                    return ((String)n1).compareToIgnoreCase((String)n2);
                }
                else
                {
                    return ((String)n2).compareToIgnoreCase((String)n1);
                }
            }
            else if (n1 instanceof Comparable)
            {
                if (ascending)
                {
                    return ((Comparable)n1).compareTo(n2);
                }
                else
                {
                    return ((Comparable)n2).compareTo(n1);
                }
            }
            else
            {
                if (ascending)
                {
                    return n1.toString().compareTo(n2.toString());
                }
                else
                {
                    return n2.toString().compareTo(n1.toString());
                }
            }
        }
    }

    /**
     * Handles clicks and mouse motion on the table header: a click sorts by the clicked column,
     * and hovering shows a tooltip naming that column.
     */
    public class TableHeaderMouseHandler extends MouseAdapter
    {
        private Map<Integer, String> tooltips;
        private int hoverColumn = -1;
        private TemplatePanel owner;

        public TableHeaderMouseHandler()
        {
            owner = TemplatePanel.this;
            tooltips = new HashMap<Integer, String>();
            // Keys are model column indexes; the hidden column 5 has no entry.
            tooltips.put(0, "Click here to sort by template name");
            tooltips.put(1, "Click here to sort by size");
            tooltips.put(2, "Click here to sort by category");
            tooltips.put(3, "Click here to sort by number of pages");
            tooltips.put(4, "Click here to sort by number of images");
        }

        public void mouseClicked(MouseEvent me)
        {
            int c;
            if ((c = getModelColumn(me)) != -1)
            {
                // A plain click sorts ascending, and a click with Shift held sorts descending.
                owner.sortThemes(c, !me.isShiftDown());
            }
        }

        public void mouseExited(MouseEvent me)
        {
            // Resetting the hover column makes the next mouse move over any heading set its
            // tooltip again.
            this.hoverColumn = -1;
        }

        public void mouseMoved(MouseEvent me)
        {
            int c = getModelColumn(me);
            // The tooltip is changed only when the pointer crosses into another column; a missing
            // map entry yields null, which removes the tooltip.
            if (c != this.hoverColumn)
            {
                JTableHeader jth;
                (jth = (JTableHeader)me.getSource()).setToolTipText(tooltips.get(c));
                this.hoverColumn = c;
            }
        }

        /**
         * Converts the mouse x position to a view column and then to the model column, so the sort
         * key stays correct even if the view order ever differs from the model.
         */
        private int getModelColumn(MouseEvent me)
        {
            JTableHeader jth;
            TableColumnModel tcm;
            int vc = (tcm = (jth = (JTableHeader)me.getSource()).getColumnModel()).getColumnIndexAtX(me.getX());
            int mc;
            return mc = tcm.getColumn(vc).getModelIndex();
        }
    }

    /**
     * Reacts to a settled row selection: it resizes and reloads the preview for the chosen project
     * and enables Create, or clears the preview and disables Create when nothing is selected.
     */
    final class ThemeSelectionListener implements ListSelectionListener
    {
        private TemplatePanel owner;

        private ThemeSelectionListener()
        {
            owner = TemplatePanel.this;
        }

        public final void valueChanged(ListSelectionEvent e)
        {
            // Events fired while buildThemeTree is clearing and adding rows are dropped, so no
            // preview is loaded for intermediate states.
            if (buildingList)
            {
                return;
            }

            // Waits for the final event of a drag or keyboard selection change, so the preview
            // loads once per settled choice.
            if (!e.getValueIsAdjusting())
            {
                int selectedRow = owner.themeTable.getSelectedRow();
                if (selectedRow >= 0)
                {
                    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The preview is resized to the page shape before its image is set, so the
                    // image is fitted into the new bounds.
                    setOrientation();

                    File theme = (File)(owner.themeTable.getModel().getValueAt(selectedRow, 5));

                    try
                    {
                        // Prefers <name>.jpg and falls back to the .png path without checking that
                        // the .png exists.
                        File image = new File(theme, theme.getName() + ".jpg");
                        if (!image.exists())
                        {
                            image = new File(theme, theme.getName() + ".png");
                        }
                        owner.pagePreview.setImageFilePath(image.getAbsolutePath());
                        owner.pagePreview.repaint();
                        owner.createBtn.setEnabled(true);
                    }
                    catch (Exception ex)
                    {
                        ErrorHandler.handleError(ex, "Error, unable to load preview image.");
                    }

                    owner.setCursor(Cursor.getDefaultCursor());
                }
                else
                {
                    // No selected row clears the preview image and disables Create.
                    owner.pagePreview.imagePath = null;
                    owner.pagePreview.repaint();
                    owner.createBtn.setEnabled(false);
                }
            }
        }
    }

}
