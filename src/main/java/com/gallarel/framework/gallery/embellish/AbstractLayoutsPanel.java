package com.gallarel.framework.gallery.embellish;

import com.gallarel.model.Page;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * The base of the layout tools: the photo box button and a list of the photos of the default
 * folder, which a subclass lays out in buildControls. Binding a page lists the photos again;
 * choosing one enables the button.
 */
public abstract class AbstractLayoutsPanel extends JPanel {

    private static final String[] PHOTO_TYPES = { "jpg", "jpeg", "gif", "png", "bmp", "tif", "tiff" };

    protected JButton photoBoxButton;
    protected JList photoList;
    protected JScrollPane photoScrollPane = new JScrollPane();
    /** The photo files, in the order of the list rows. */
    public final List<File> files = new ArrayList<File>();
    protected Page page;

    public AbstractLayoutsPanel() {
        try {
            buildControls();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract void buildControls();

    /** Binds the page the photo boxes go on, and lists the photos of the default folder again. */
    public void bind(Page page) {
        this.page = page;
        files.clear();
        DefaultListModel model = new DefaultListModel();
        File[] list = FileNames.asFolder(new File(Preferences.getInstance().defaultFolder)).listFiles();
        if (list != null) {
            for (File f : list) {
                String name = f.getName().toLowerCase();
                for (String type : PHOTO_TYPES) {
                    if (f.isFile() && name.endsWith("." + type)) {
                        files.add(f);
                        model.addElement(f.getName());
                        break;
                    }
                }
            }
        }
        photoList.setModel(model);
        photoBoxButton.setEnabled(page != null);
    }

    /** A photo chosen in the list enables the photo box button. */
    public void onSelectionChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting())
            photoBoxButton.setEnabled(page != null);
    }

    /** Runs the photo box button, as a click on it does. */
    public void performButtonAction() {
        photoBoxButton.doClick();
    }
}
