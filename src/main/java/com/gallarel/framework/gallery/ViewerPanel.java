package com.gallarel.framework.gallery;

/**
 * The photo gallery's thumbnail list: a DragSourcePanel that reloads its folder on a thread of
 * its own (ReloadThread), waiting for a reload still running to stop first.
 */
public class ViewerPanel extends DragSourcePanel {

    ReloadWorker reloadWorker;
    /** Told which file to select once a reload has started, when set. */
    UpdateListener updateListener;
    String pendingSelection;

    public ViewerPanel(BaseWindow gallery) {
        super(gallery);
        // The gallery sizes itself from this prototype cell, as the other gallery lists do.
        setPrototypeCellValue(getCellRenderer().getListCellRendererComponent(this, null, 0, false, false));
    }

    public ViewerPanel(BaseWindow gallery, boolean enableDrag, boolean enableDoubleClick, boolean selectable) {
        super(gallery, enableDrag, enableDoubleClick, selectable);
    }

    public void setEmptyMessage(String message) {
        setMessage(message);
    }

    /** Shows the photos of the folder of the given path (the default folder for null). */
    public void reload(String path) {
        pendingSelection = path;
        new ReloadThread(this, path).start();
    }

    /** Follows the reloads of a ViewerPanel. */
    public interface UpdateListener {
        void update(String selection);
    }
}
