package com.gallarel.slideshow;

import com.gallarel.dlog.ProgressDialogHost;

import quicktime.std.movies.Movie;

/**
 * Moves the builder's progress bar while QuickTime flattens or converts a movie: from where the
 * bar stands when the operation opens up to total. Returns QuickTime's user-cancelled error once
 * the user cancels, which stops the operation.
 */
public class MovieProgress implements quicktime.std.movies.MovieProgress {

    /**
     * QuickTime's progress messages and its user-cancelled error.
     */
    private static final int MOVIE_PROGRESS_OPEN = 0;
    private static final int MOVIE_PROGRESS_UPDATE_PERCENT = 1;
    private static final int USER_CANCELED_ERR = -128;

    /**
     * The progress value reached when the operation is done.
     */
    public int total;
    private SlideshowBuilder builder;
    private int start;

    public MovieProgress(SlideshowBuilder builder) {
        this.builder = builder;
    }

    public int execute(Movie movie, int message, int what, float percentDone) {
        ProgressDialogHost monitor = builder.progressMonitor;
        if (monitor == null)
            return 0;
        if (monitor.isCancelled())
            return USER_CANCELED_ERR;
        if (message == MOVIE_PROGRESS_OPEN) {
            start = monitor.getProgress();
        } else if (message == MOVIE_PROGRESS_UPDATE_PERCENT) {
            monitor.setProgress(start + Math.round((total - start) * percentDone));
        }
        return 0;
    }
}
