/*
 * A window listing the photos of one folder, with a header that shows the folder name and photo
 * count. A vertical preview list sits beside it, and a loading overlay shows while directories are
 * scanned. buildUi builds everything on top of the base window's panels. A listener on the
 * thumbnail list's model refreshes the header whenever rows are added or removed, and
 * restoreSelection starts from the preferred default folder, either in the popup chooser or
 * through a new scan.
 */
package com.gallarel.framework.gallery;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.util.ExtensionFilter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.fuse.ResourceLoader;

public class PhotoGalleryDialog extends BaseWindow {

    protected ViewerPanel thumbnailList;

    /**
     * Vertical list on the right that shows the photos and gives a message when there are none.
     */
    ViewerPanel previewList;
    public JFileChooser fileChooser;
    /** The popup's folder chooser, which DirectoryScanner builds. */
    JFileChooser popupChooser;

    private JLabel folderLabel;
    /**
     * Shown in countLabel after a leading space.
     */
    private int photoCount = 0;
    private JLabel countLabel;
    /**
     * One filter instance given to both lists.
     */
    private ExtensionFilter imageFilter;
    protected ProgressOverlay loadingPanel;
    protected JScrollPane scrollPane;

    @InjectedResource(key="PhotoPanel.selectionColor")
    protected Color selectionColor;

    @InjectedResource(key="PhotoPanel.countColor")
    protected Color countColor;

    public PhotoGalleryDialog(Application app, String name) {

        super(app, name, true,

                Messages.get("PhotoGallery.popup.title"),
                new Dimension(668, 500),

                Messages.get("PhotoGallery.popup.tooltip"));

        // Needs folderLabel, which buildUi creates, so buildUi must have run during the super
        // call.
        setFolderName("");
    }

    @Override
    public Dimension getPreferredSize() {

        // The window's size is taken from the thumbnail list's prototype cell, which must be a
        // Component.
        Component c = (Component) thumbnailList.getPrototypeCellValue();
        return c.getPreferredSize();
    }

    public final String getFolderName() {
        // Returns the formatted label text, not the bare name passed to setFolderName.
        return folderLabel.getText();
    }

    public final void setFolderName(String n) {

        // Stores the bare name and shows it through the "PhotoGallery.folder" resource, with the
        // name as its argument.
        folderName = n;
        folderLabel.setText(UiUtils.formatResource(
                        "PhotoGallery.folder", new Object[] {folderName}));
    }

    public final void setPhotoCount(int photoCount) {

        this.photoCount = photoCount;
        // The leading space separates the number from the caption, so 12 shows as " 12".
        countLabel.setText(" " + String.valueOf(this.photoCount));
    }

    private void showFolder() {
        // Reads the folder and the row count straight from the thumbnail list, so after three
        // photos are added the header shows 3.
        setFolderName(thumbnailList.folderName);
        setPhotoCount(thumbnailList.getModel().getSize());
    }

    @Override
    protected final void buildUi() {

        // Runs first, because listPanel, centerPanel and frame used below come from the base
        // window.
        super.buildUi();

        // prepare the folder name label
        folderLabel = new JLabel();
        folderLabel.setIconTextGap(0);
        folderLabel.setFont(folderLabel.getFont().deriveFont(Font.BOLD));
        folderLabel.setForeground(selectionColor);

        countLabel = new JLabel(" " + String.valueOf(photoCount));
        countLabel.setForeground(countColor);

        Box box = Box.createHorizontalBox();
        JLabel l = new JLabel(Messages.get("PhotoGallery.count"));
        l.setForeground(countColor);
        box.add(l);
        box.add(countLabel);

        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
        labelPanel.setOpaque(false);

        labelPanel.add(folderLabel, BorderLayout.NORTH);
        labelPanel.add(box, BorderLayout.SOUTH);
        listPanel.add(labelPanel, BorderLayout.NORTH);

        // prepare the left side with the list of things to show
        imageFilter = new ExtensionFilter(UiUtils.splitCsv(
            "jpeg,jpg,gif,tif,tiff,pct,pict,pic,psd,bmp,png,jp2,qtif,qti," +
            "dib,jpe,pntg,pnt,mac,tga,targa"));

        thumbnailList = new ViewerPanel(this);
        thumbnailList.setOpaque(false);
        thumbnailList.setFilter(imageFilter);
        // The header follows the list: the folder the loader reads and the photos it found.
        thumbnailList.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                showFolder();
            }

            public void intervalRemoved(ListDataEvent e) {
                showFolder();
            }

            // Changes within existing rows leave the size as it is, and the header is not
            // refreshed for them.
            public void contentsChanged(ListDataEvent e) {
            }
        });
        // A reload names its folder when it starts, an empty one too.
        thumbnailList.updateListener = selection -> showFolder();

        JComponent wrapper = wrapInScrollPane(thumbnailList);
        listPanel.add(wrapper, BorderLayout.CENTER);

        // prepare the right side with the preview pane, actual images
        previewList = new ViewerPanel(null, false, false, false);
        previewList.setLayoutOrientation(JList.VERTICAL);

        // The renderer's component for a null value at row 0 becomes the prototype, so every row
        // takes its size.
        Component c = previewList.getCellRenderer().
            getListCellRendererComponent(previewList, null, 0, false, false);

        previewList.setPrototypeCellValue(c);
        previewList.setFilter(imageFilter);
        previewList.setEmptyMessage(Messages.get("PhotoGallery.popup.msg.nophotos"));

        // The current scroll pane borders are saved. When a look-and-feel class name is
        // configured, they are replaced with plain ones so the JScrollPane built next picks them
        // up, and then restored so that later scroll panes are not affected.
        Border saveBorder =
            UIManager.getBorder("ScrollPane.border");
        Border saveVpBorder =
            UIManager.getBorder("ScrollPane.viewportBorder");

        ResourceLoader loader = ResourceInjector.get().getLoader();
        String lafClassName = loader.get("common.lafClassName");

        if (lafClassName != null) {

            UIManager.put("ScrollPane.border",
                BorderFactory.createEmptyBorder(2, 2, 2, 2));

            UIManager.put("ScrollPane.viewportBorder",
                BorderFactory.createEmptyBorder());
        }

        scrollPane = new JScrollPane(previewList);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                Messages.get("PhotoGallery.popup.preview.label"),
                TitledBorder.LEADING,
                TitledBorder.TOP,
                UIManager.getFont("TitledBorder.font"),
                labelColor),

            scrollPane.getBorder()));

        scrollPane.setBorder(
            BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(0, 0, 0, 0),
            scrollPane.getBorder()));

        // The renderer must be a DefaultListCellRenderer. The width adds room for the scroll bar
        // plus 20, so a 200-pixel cell with a 15-pixel bar gives 235.
        DefaultListCellRenderer r =
            (DefaultListCellRenderer) previewList.getCellRenderer();

        Dimension size = r.getPreferredSize();

        scrollPane.setPreferredSize(
            new Dimension(size.width +
                        UIManager.getInt("ScrollBar.width") + 20,
                        size.height));

        if (lafClassName != null) {

            UIManager.put("ScrollPane.border", saveBorder);
            UIManager.put("ScrollPane.viewportBorder", saveVpBorder);
        }

        loadingPanel = new ProgressOverlay(
                    "Building directory list. Please wait...",
                    14, 0f);
        
        // shown while the photo directories are being scanned
        centerPanel.add(loadingPanel, BorderLayout.CENTER);

        // register the selection listener with the frame
        ((AppFrame) frame).addProjectListener(new SelectionListener(this));

        handler = new ActionHandler(this);
    }

    /**
     * Wraps the list in the package's own vertical ScrollPane; subclasses can override this.
     */
    protected JComponent wrapInScrollPane(ViewerPanel comp) {

        JComponent wrapper = new ScrollPane(comp, SwingConstants.VERTICAL);
        wrapper.setOpaque(false);

        return wrapper;
    }

    protected void startDirectoryScan() {

        // Each call creates and starts a new scanner.
        DirectoryScanner scanner = new DirectoryScanner(this);
        scanner.start();
    }

    @Override
    protected void restoreSelection() {

        // The default folder from the preferences is passed through FileNames.asFolder before it
        // is used.
        File dir = new File(Preferences.instance().defaultFolder);
        dir = FileNames.asFolder(dir);

        // With the popup's chooser, the folder is just selected in it. Otherwise the loading
        // overlay is started before the scan, so it shows while directories are read.
        if (popupChooser != null) {
            popupChooser.setSelectedFile(dir);
        }
        else {

            loadingPanel.start();
            startDirectoryScan();
        }
    }
}
