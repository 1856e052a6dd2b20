package com.gallarel.framework.gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The temporary files made while a project is open. They are deleted when the project closes.
 */
public final class TempFiles {

    private static Logger logger = Logger.getLogger(TempFiles.class);

    private static final List<File> files = new ArrayList<File>();

    private TempFiles() {
    }

    /** Notes a temporary file, to be deleted by the next cleanup. */
    public static synchronized void register(File file) {
        files.add(file);
    }

    /** Deletes every file noted since the last cleanup. */
    public static synchronized void cleanup() {
        for (File f : files) {
            if (f.exists() && !f.delete()) {
                logger.debug("Could not delete temporary file " + f);
            }
        }
        files.clear();
    }
}
