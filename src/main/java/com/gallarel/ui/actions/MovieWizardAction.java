package com.gallarel.ui.actions;

import com.gallarel.actions.MovieExportAction;

/**
 * The movie share action, with the output kinds a movie export can write.
 */
@SuppressWarnings("serial")
public class MovieWizardAction extends MovieExportAction {

    public enum MOVIE_TYPE {
        DV, HD, WEB, IPOD
    }
}
