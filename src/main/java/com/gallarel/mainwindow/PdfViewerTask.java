/*
 * Loads a PDF file into a Viewer and builds a frame for it in the background step, then shows the
 * frame in onComplete. The frame lives in the owning handler's frame field, which
 * ViewerWindowCloser clears on close. Any exception while building is reported and ends the step
 * at that point.
 */
package com.gallarel.mainwindow;

import com.adobe.acrobat.Viewer;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Background task that loads the user guide PDF into a viewer frame and shows it.
 */
final class PdfViewerTask extends BackgroundTask {
    Viewer viewer;
    private File file;
    final MainMenuHandler owner;

    PdfViewerTask(MainMenuHandler h, Component parent, File f) {
        super(parent);
        owner = h;
        file = f;
    }
    
    @Override
    protected final void runInBackground() {
        try {
            viewer = new Viewer(false);

            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(file));
            viewer.setDocumentInputStream(in);
            
            owner.frame = new JFrame(Messages.get("AppName") + " " + Messages.get("Item_UserGuide"));
            owner.frame.setIconImage(UiUtils.loadImage("iconforpc"));
            owner.frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            owner.frame.addWindowListener(new ViewerWindowCloser(this));
            
            owner.frame.add(viewer, BorderLayout.CENTER);
            viewer.activate();
            
            Dimension size = owner.frame.getContentPane().getPreferredSize();
            // Grows the content's preferred size by 250 in width and 620 in height beyond what the
            // viewer asks for; pack then sizes the frame from it.
            size.height += 620;
            size.width += 250;
            owner.frame.getContentPane().setPreferredSize(size);
            
            owner.frame.pack();
            owner.frame.setLocationRelativeTo(owner.appContext.getFrame());
        } catch (Exception fnf) {
            ErrorReporter.report(fnf);
        }
    }
    
    @Override
    protected final void onComplete() {
        // Null for instance when the background step failed before a frame was created, in which
        // case nothing is shown.
        if (owner.frame == null) {
            return;
        }
        owner.frame.setVisible(true);
        try {
            // The bookmark and fit-width commands run only once the frame is visible; if either
            // fails, it is reported and the help frame step still runs.
            viewer.execMenuItem("ToggleBookmarks");
            viewer.execMenuItem("FitWidth");
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        
        owner.showHelpFrame();
    }
}
