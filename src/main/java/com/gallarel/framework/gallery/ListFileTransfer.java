package com.gallarel.framework.gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a background list hands over when an item is dragged out of it: the item's file, or for a
 * folder the images in it (and in its subfolders when recursive) that the list's chooser accepts.
 */
public final class ListFileTransfer {

    private final List<File> files = new ArrayList<File>();

    ListFileTransfer(BackgroundList list, File file, boolean recursive) {
        if (file.isDirectory())
            collect(list, file, recursive);
        else
            files.add(file);
    }

    private void collect(BackgroundList list, File dir, boolean recursive) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File f : children) {
            if (f.isDirectory()) {
                if (recursive)
                    collect(list, f, true);
            } else if (list.chooser == null || list.chooser.accept(f)) {
                files.add(f);
            }
        }
    }

    public List<File> getFiles() {
        return files;
    }
}
