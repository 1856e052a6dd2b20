package com.gallarel.framework.gallery;

import com.gallarel.actions.AddEmbellishmentAction;
import com.gallarel.util.ThumbnailEntry;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Adds the double-clicked thumbnail's image to the selected page, the main component showing
 * the wait cursor meanwhile. A thumbnail that could not be read is not added.
 */
final class DoubleClickAction {

    private final DoubleClickAdapter adapter;
    private final Component mainComponent;
    private final MouseEvent event;

    DoubleClickAction(DoubleClickAdapter adapter, Component mainComponent, MouseEvent event) {
        this.adapter = adapter;
        this.mainComponent = mainComponent;
        this.event = event;
    }

    void execute() {
        DragSourcePanel list = adapter.owner;
        int index = list.locationToIndex(event.getPoint());
        Object value = index >= 0 ? list.model.getElementAt(index) : null;
        if (!(value instanceof ThumbnailEntry) || ((ThumbnailEntry) value).isBroken())
            return;
        mainComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            AddEmbellishmentAction.addEmbellishments(((ThumbnailEntry) value).getPath(), 1, null);
        } finally {
            mainComponent.setCursor(Cursor.getDefaultCursor());
        }
    }
}
