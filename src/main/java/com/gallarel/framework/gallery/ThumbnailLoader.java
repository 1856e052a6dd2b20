/*
 * A worker thread that fills a DragSourcePanel with ThumbnailEntry items for one folder, then
 * loads each item's icon. It changes the model only through UiUtils.invokeAndWait, so each change
 * waits for its turn on the event thread and keeps its order. A first pass adds entries for the
 * accepted file names and scrolls the view to the top. A second pass calls list.loadThumbnail on
 * this thread and refreshes each row. cancel stops both passes at the next entry, and run always
 * clears list.loader when it finishes.
 */
package com.gallarel.framework.gallery;

import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.util.Set;

import javax.swing.JViewport;

import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.ThumbnailEntry;
import com.gallarel.util.UiUtils;

/**
 * Asynchronously load the background images in the gallery.
 * 
 */
final class ThumbnailLoader
        extends
            Thread {

    private File	   folder;
    private String	[]fileNames;
    private DragSourcePanel	list;
    /**
     * volatile so a cancel call from another thread is seen by the running loops.
     */
    private volatile boolean	   cancelled;

    // -----------------------------------------------------------------
    public ThumbnailLoader(DragSourcePanel list, String path) {
        super();
        this.list = list;
        folder = new File(path);
        if (!folder.isDirectory()) {
            // A file path is replaced by its parent folder, so passing an image path loads that
            // image's whole folder.
            folder = folder.getParentFile();
        }
        // File.list returns null when the path is not a readable directory; run then skips all
        // loading and only clears list.loader.
        fileNames = folder.list();
        cancelled = false;

        // the folder name labels the list
        list.folderName = folder.getName();
    }

    // -----------------------------------------------------------------
    @Override
    public final void run() {
        if (fileNames != null) {
            // Empties the list before any entries are added, and waits so no add can run ahead of
            // it.
            UiUtils.invokeAndWait(new Runnable() { public void run() { list.model.clear(); } });

            if (DragSourcePanel.LOG.isDebugEnabled()) {
                DragSourcePanel.LOG.debug("number of files in folder " + fileNames.length);
            }

            for (int i = 0; i < fileNames.length; i++) {
                if (cancelled) {
                    break;
                }
                // The name is lowercased first, so the filter's extensions are matched in lower
                // case.
                String s = FileNames.extension(fileNames[i].toLowerCase());

                Set acceptableFormats = null;
                if (list.filter != null) {
                    acceptableFormats = list.filter.getExtensions();
                }

                // Skips names without an extension and names starting with a dot.
                if (s.length() > 0 && !fileNames[i].startsWith(".")) {
                    File f = new File(folder, fileNames[i]);
                    ThumbnailEntry entry = new ThumbnailEntry(f.getAbsolutePath());

                    // With a filter, only listed extensions are added; with no filter, every file
                    // that passed the check above is added.
                    if (acceptableFormats != null && acceptableFormats.contains(s)) {
                        UiUtils.invokeAndWait(new Runnable() { public void run() { list.model.addElement(entry); } });
                    }

                    else if (acceptableFormats == null) {
                        UiUtils.invokeAndWait(new Runnable() { public void run() { list.model.addElement(entry); } });
                    }
                }
            }

            // Ensure that the first image appears in the viewport.
            Container p = list.getParent();
            // Scrolls back to the top only when the list sits in a viewport.
            if (p instanceof JViewport) {
                JViewport vp = (JViewport) p;
                UiUtils.invokeAndWait(new Runnable() { public void run() { vp.setViewPosition(new Point(0, 0)); } });
            }

            if (!cancelled) {

                long t1 = System.currentTimeMillis();
                // The size is read once; getElementAt is called from this thread, and any error it
                // throws is only logged, leaving that row skipped.
                int nElements = list.model.getSize();
                for (int i = 0; i < nElements; i++) {
                    if (cancelled) {
                        break;
                    }

                    Object x = null;

                    try {
                        x = list.model.getElementAt(i);
                    } catch (Throwable e) {
                        ErrorReporter.log(e);
                    }

                    if (x != null && x instanceof ThumbnailEntry) {
                        ThumbnailEntry entry = (ThumbnailEntry) x;
                        final int changed = i;
                        if (DragSourcePanel.LOG.isDebugEnabled()) {
                            DragSourcePanel.LOG.debug("Loading image: " + entry.getPath());
                        }
                        try {
                            // The image is loaded here on the worker thread; only the row refresh
                            // below runs on the event thread.
                            entry.setIcon(list.loadThumbnail(entry.getPath()));
                            // A null icon marks the entry broken and no longer loading, so the
                            // renderer can show it as failed.
                            if (entry.getIcon() == null) {
                                entry.setBroken(true);
                                entry.setLoading(false);
                            }
                            UiUtils.invokeAndWait(new Runnable() { public void run() { list.model.refreshElement(changed); } });
                        }

                        catch (OutOfMemoryError ome) {
                            entry.setBroken(true);
                            entry.setLoading(false);
                            UiUtils.invokeAndWait(new Runnable() { public void run() { list.model.refreshElement(changed); } });
                            ErrorReporter.report(ome, Messages.getString("dialog.Embell.TooBigErr"));
                        }
                    }
                }

                long t2 = System.currentTimeMillis();

                if (DragSourcePanel.LOG.isDebugEnabled()) {
                    DragSourcePanel.LOG.debug("Thumbnail process took [" + (t2 - t1) + "] ms total");
                }
            }
        }

        // Cleared on every exit path, including cancellation, so the list can tell that no loader
        // is running.
        list.loader = null;
    }

    // -----------------------------------------------------------------
    public final void cancel() {
        cancelled = true;
    }

}
