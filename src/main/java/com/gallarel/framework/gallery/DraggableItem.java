package com.gallarel.framework.gallery;

import com.gallarel.framework.Application;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A gallery whose icons can be dragged onto the page: the text art gallery, with the list
 * wrapped by createListRenderer and the controls above it made by createControls. It empties
 * when the album closes and fills again when one opens.
 */
public class DraggableItem extends TextArtGalleryPanel {

    public DraggableItem(Application application) {
        super(application);
    }

    @Override
    protected JComponent createListPane(JList list) {
        return createListRenderer(list);
    }

    /** Wraps the list for showing; by default as the text art gallery does. */
    protected JComponent createListRenderer(JList list) {
        return super.createListPane(list);
    }

    @Override
    protected JComponent createContent() {
        return createControls();
    }

    /** The controls above the list, or null for none. */
    protected JComponent createControls() {
        return null;
    }

    void handleOpened() {
        clearList();
        loadIcons();
    }

    void handleClosed() {
        clearList();
    }
}
