/*
 * Background thread that fills an image chooser's two-column thumbnail table from one folder and
 * then loads each thumbnail. The folder listing is taken when the loader is built. run first
 * places a ThumbnailItem for each file whose extension the chooser's current filter accepts, then
 * walks the table cell by cell loading 80x60 icons and marking failures. Every change to the table
 * or view goes through UiUtils.invokeAndWait, and cancel sets a flag that both passes check.
 */
package com.gallarel.dlog;

import com.gallarel.framework.context.AppContext;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.OptionalMessageDialog;
import com.gallarel.util.ThumbnailItem;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.UiUtils;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public final class ThumbnailLoader extends Thread {
    /**
     * Written by cancel from another thread and read by the worker loops, hence volatile.
     */
    private volatile boolean cancelled;
    private String[] fileNames;
    private File folder;
    private ImageFileDialog chooser;

    public ThumbnailLoader(ImageFileDialog chooser, File f) {
        this.chooser = chooser;
        this.folder = f;
        // File.list returns null if the folder is not a directory or cannot be read; run then only
        // clears the table.
        this.fileNames = this.folder.list();
        this.cancelled = false;
    }

    @Override
    public final void run() {
        // Cursor of the next free cell; cells fill left to right, two per row.
        int row = 0;
        int column = 0;
        if (this.fileNames != null) {
            // Old rows are removed before any new item is placed.
            UiUtils.invokeAndWait(new Runnable() { public void run() { ((DefaultTableModel) chooser.thumbnailTable.getModel()).setRowCount(0); } });
            ImageFileDialog.log.debug("number of files in folder " + this.fileNames.length);
            File file;
            ThumbnailItem item;
            Object value;
            if (this.fileNames != null) {
                // First pass: fill the two-column table with the matching files
                for (int i = 0; i < this.fileNames.length && !this.cancelled; ++i) {
                    // A file is listed only if its lowercase extension is in the current filter's
                    // set and its name does not start with a dot. The active filter must be an
                    // UsableFileFilter.
                    String extension = FileNames.extension(this.fileNames[i].toLowerCase());
                    Set extensions = ((UsableFileFilter) this.chooser.fileChooser.getFileFilter()).getExtensions();
                    if (extension.length() > 0
                            && extensions.contains(extension) && !this.fileNames[i].startsWith(".")
                            ) {
                        // The table grows one row at a time: the third matching file, at row 1
                        // column 0, raises the row count to 2.
                        if (row >= this.chooser.thumbnailTable.getRowCount()) {
                            final int rows = row + 1;
                            UiUtils.invokeAndWait(new Runnable() { public void run() { ((DefaultTableModel) chooser.thumbnailTable.getModel()).setRowCount(rows); } });
                        }

                        file = new File(this.folder, this.fileNames[i]);
                        item = new ThumbnailItem(file.getAbsolutePath());
                        if (this.folder.isFile() && this.folder.equals(file)) {
                            item.setSelected(true);
                        }

                        final ThumbnailItem cell = item;
                        // column is post-incremented, so after the second cell of a row it reaches
                        // 2 and wraps to the next row.
                        final int cellRow = row, cellColumn = column++;
                        UiUtils.invokeAndWait(new Runnable() { public void run() { chooser.thumbnailTable.setValueAt(cell, cellRow, cellColumn); } });
                        if (column >= 2) {
                            column = 0;
                            ++row;
                        }
                    }
                }
            }

            // Scrolls back to the top before loading starts, also after a cancel.
            UiUtils.invokeAndWait(new Runnable() { public void run() { chooser.thumbnailScrollPane.getViewport().setViewPosition(new Point(0, 0)); } });
            if (!this.cancelled) {
                // Second pass: load the thumbnail images
                int columnCount = this.chooser.thumbnailTable.getColumnCount();
                int rowCount = this.chooser.thumbnailTable.getRowCount();
                long startTime = System.currentTimeMillis();

                for (int r = 0; r < rowCount && !this.cancelled; ++r) {
                    for (int c = 0; c < columnCount && !this.cancelled; ++c) {
                        value = null;

                        // A failed cell read is reported and that cell skipped.
                        try {
                            value = this.chooser.thumbnailTable.getValueAt(r, c);
                        } catch (Throwable t) {
                            ErrorReporter.report(t);
                        }

                        if (value != null && value instanceof ThumbnailItem) {
                            item = (ThumbnailItem) value;

                            try {
                                // ImageLoader.load is asked for an 80x60 icon in the app's
                                // thumbnail mode; a null result counts as a failure.
                                item.setIcon(ImageLoader.load(item.getPath(), 80, 60, AppContext.getThumbnailMode()));
                                if (item.getIcon() == null) {
                                    item.setFailed(true);
                                    item.setSelected(false);
                                    UiUtils.invokeAndWait(new Runnable() { public void run() { chooser.updateView(); } });
                                }

                                // Firing an update for row r lets the cell renderer show the new
                                // icon in place of the owner's default icon.
                                final int updated = r;
                                UiUtils.invokeAndWait(new Runnable() { public void run() { ((AbstractTableModel) chooser.thumbnailTable.getModel()).fireTableRowsUpdated(updated, updated); } });
                            } catch (OutOfMemoryError e) {
                                markRowUpdated(item, r);
                                new OptionalMessageDialog(this.chooser, Messages
                                        .get("ThumbnailChooser.OutOfMemoryMsg") + e.toString(),
                                        "thumbnailShowOutOfMemory");
                            } catch (IOException e) {
                                markRowUpdated(item, r);
                                new OptionalMessageDialog(this.chooser, Messages
                                        .get("ThumbnailChooser.ErrorLoadingPicture") + FileNames
                                        .fileName(item.getPath()) + "<br><br>" + e.toString(),
                                        "thumbnailShowIOError");
                            } catch (Throwable t) {
                                markRowUpdated(item, r);
                            }
                        }

                        // Row count is re-read after each cell, so rows added or removed during
                        // loading change where the loop ends.
                        rowCount = this.chooser.thumbnailTable.getRowCount();
                    }
                }

                long endTime = System.currentTimeMillis();
                if (ImageFileDialog.log.isDebugEnabled()) {
                    // Average per cell, e.g. 2000 ms over 2 columns by 10 rows gives 100 ms; the
                    // check avoids dividing by zero for an empty table.
                    if (columnCount * rowCount > 0) {
                        ImageFileDialog.log.debug("Thumbnail process took [" + (endTime - startTime) + "] ms total, "
                                + (int) ((endTime - startTime) / (columnCount * rowCount)) + " average ms");
                    } else {
                        ImageFileDialog.log.debug("Thumbnail process took [" + (endTime - startTime) + "] ms total");
                    }
                }
            }
        } else {
            UiUtils.invokeAndWait(new Runnable() { public void run() { ((DefaultTableModel) chooser.thumbnailTable.getModel()).setRowCount(0); } });
        }

        // Runs in every path, after cancellation as well, so the chooser view is refreshed once
        // loading stops.
        UiUtils.invokeAndWait(new Runnable() { public void run() { chooser.updateView(); } });
    }

    /**
     * Does not interrupt the thread; a load already in progress finishes before the loops see the
     * flag.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * Marks the item failed and unselected and repaints row r; every catch branch uses it.
     */
    private void markRowUpdated(ThumbnailItem e, int r) {
        e.setFailed(true);
        e.setSelected(false);
        UiUtils.invokeAndWait(new Runnable() { public void run() { ((AbstractTableModel) chooser.thumbnailTable.getModel()).fireTableRowsUpdated(r, r); } });
    }
}
