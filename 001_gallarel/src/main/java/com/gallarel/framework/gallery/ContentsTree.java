package com.gallarel.framework.gallery;

/**
 * The main window's tree of the album's contents: NavigationTree under the name the main window
 * uses.
 */
public class ContentsTree extends NavigationTree {

    public ContentsTree() {
        super();
    }
}
