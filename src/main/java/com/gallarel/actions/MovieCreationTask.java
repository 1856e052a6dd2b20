/*
 * Builds and exports a slideshow movie for MovieExportAction while a progress dialog is shown.
 * build does the work: it syncs the project's slide duration with the chosen wait time, picks an
 * export format from the option flags, renders the movie and exports it to the chosen folder.
 * finish then reports success and closes the dialog. The two share progressDialog, succeeded and
 * cancelled, so finish depends on build having created the dialog.
 */
package com.gallarel.actions;

import com.gallarel.dlog.ProgressDialog;
import com.gallarel.dlog.ProgressMessage;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.ProjectContext;
import com.gallarel.slideshow.SlideshowBuilder;
import com.gallarel.util.BackgroundTask;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import quicktime.QTException;

final class MovieCreationTask extends BackgroundTask {
    /**
     * Option map from the export dialog: radio-button flags and the output folder.
     */
    private Map options;
    
    /** Indicates that movie was created successfully. */
    private boolean           succeeded;
    
    /**
     * Created in build and hidden and disposed in finish.
     */
    ProgressDialog     progressDialog;
    /**
     * Checked after rendering; when set, build returns before exporting and finish shows no
     * success message.
     */
    boolean            cancelled;
    /**
     * Supplies the header and success icons and the export settings holding the wait time and the
     * folder named in the success message.
     */
    private MovieExportAction owner;

    public MovieCreationTask(MovieExportAction owner, Component parent, Map options) {
        super(parent);
        this.owner = owner;
        this.options = options;                     
    }

    @Override
    protected final void build() {
        ProjectContext project = AppContext.instance.getProject();
        ProgressMessage message = new ProgressMessage(Messages.get("MakeMovie.Header.Title"), 
                MessageFormat.format(Messages.get("MakeMovie.Header.Working"), Messages.get("AppName")), owner.headerIcon);
        progressDialog = new ProgressDialog(AppContext.instance.getFrame(), Messages.get("AppName"), message, false);
        // Component and cancel listeners receive this task so they can act on its shared state.
        progressDialog.addComponentListener(new ProgressDialogListener(this));
        progressDialog.addCancelListener(new ProgressCancelListener(this));
        // The dialog is shown later on the Swing event thread, not during this call.
        SwingUtilities.invokeLater(new ProgressDialogShower(this));
        try {
            String waitMovieCombo = (String) owner.exportSettings.get("waitMovieCombo");
            // The wait time is the text before the first space; "5 seconds" gives 5, or 5000 ms.
            // Text with no space makes substring throw, which the catch below reports.
            String waitMovieStr = waitMovieCombo.substring(0, waitMovieCombo.indexOf(' '));
            int waitMovieSec = Integer.valueOf(waitMovieStr).intValue();
            int waitMovieMillis = waitMovieSec * 1000;
            int curWaitPageMillis = 5000;
            // Without a stored slide duration, 5000 ms is assumed; only a different value is
            // written back and marks the project dirty.
            if (project.project.getPropertyValue("preview.SlideDuration") != null) {
                curWaitPageMillis = project.project.getPropertyValueInt("preview.SlideDuration");
            }
            if (waitMovieMillis != curWaitPageMillis) {
                project.project.setPropertyValueInt("preview.SlideDuration", waitMovieMillis);
                AppContext.instance.setProjectDirty();
            }
            
            // Output Type
            ExportFormat outputType = ExportFormat.DV;
            // DV is the default; each flag is checked in turn, so if several are TRUE the last one
            // checked (iPod) wins.
            Object bool; 
            bool = options.get("movieHighRadio"); 
            if (bool != null && bool.equals(Boolean.TRUE)) {
                outputType = ExportFormat.DV;
            }
            bool = options.get("movieMediumRadio"); 
            if (bool != null && bool.equals(Boolean.TRUE)) {
                outputType = ExportFormat.COMPUTER;
            }
            bool = options.get("movieWebRadio"); 
            if (bool != null && bool.equals(Boolean.TRUE)) {
                outputType = ExportFormat.WEB;
            }
            bool = options.get("movieiPodRadio"); 
            if (bool != null && bool.equals(Boolean.TRUE)) {
                outputType = ExportFormat.IPOD;
            }
        
            SlideshowBuilder builder = new SlideshowBuilder(project.project, progressDialog);
            builder.renderMovie(60, 70);

            // A cancel during rendering ends the task before export, and succeeded stays false.
            if (cancelled) {
                return;
            }

            File movie = builder.getOutputFile();
            // A null output file skips the export, so no success message is shown.
            if (movie != null) {  
                builder.exportMovie(movie, ((File) options.get("OutputDir")).getAbsolutePath(), outputType, 100);
                progressDialog.setMaximum(100);
                progressDialog.setValue(100);
                AbstractAppAction.logger.debug("Done building movie");
                succeeded = true;
            }
        } catch (QTException ex) {
            // Those two QuickTime error codes are not reported; any other QTException is.
            if (ex.errorCode() != -128 && ex.errorCode() != -2019) {
                ErrorReporter.report(ex);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, Messages.get("MovieCreationError"));
        }
    }

    @Override
    public final void finish() {
        if (!cancelled && succeeded) {
            File movieFolder = (File) owner.exportSettings.get("OutputDir");
            JOptionPane.showMessageDialog(progressDialog, Messages.get("MovieSuccess") + 
                "\n" + movieFolder.getAbsolutePath(), Messages.get("MovieSuccessTitle"),
                JOptionPane.INFORMATION_MESSAGE, owner.successIcon);
        }
        progressDialog.setVisible(false);
        progressDialog.dispose();
    }
}
