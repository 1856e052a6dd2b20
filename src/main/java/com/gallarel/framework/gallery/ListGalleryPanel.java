package com.gallarel.framework.gallery;

import com.gallarel.framework.Application;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A gallery showing a list of icons: the text art gallery, whose list a subclass may wrap its
 * own way (createList).
 */
public class ListGalleryPanel extends TextArtGalleryPanel {

    public ListGalleryPanel(Application application) {
        super(application);
    }

    @Override
    protected JComponent createListPane(JList list) {
        return createList(list);
    }

    /** Wraps the list for showing; by default as the text art gallery does. */
    protected JComponent createList(JList list) {
        return super.createListPane(list);
    }
}
