/*
 * On window closing, deactivates the task's viewer if one exists and clears the handler's frame
 * field so it no longer holds the closed frame.
 */
package com.gallarel.mainwindow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ViewerWindowCloser extends WindowAdapter {
    private PdfViewerTask owner;

    ViewerWindowCloser(PdfViewerTask pdfViewerTask) {
        super();
        owner = pdfViewerTask;
    }
    
    @Override
    public final void windowClosing(WindowEvent e) {
        if (owner.viewer != null)
            owner.viewer.deactivate();
        owner.owner.frame = null;
    }
}
