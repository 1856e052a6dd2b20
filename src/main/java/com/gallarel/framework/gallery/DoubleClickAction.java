package com.gallarel.framework.gallery;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddEmbellishmentAction;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.util.ThumbnailEntry;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Adds the double-clicked thumbnail's image to the selected page, as dropping it does: a photo
 * gallery's entry as a photo, an embellishment gallery's as an embellishment (as Insert > Add
 * embellishment adds it). The main component shows the wait cursor meanwhile. A thumbnail that
 * could not be read is not added.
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
            if (list instanceof ViewerPanel)
                ((AddImageAction) ActionFactory.getAction(AddImageAction.class)).addImageObject(null, ((ThumbnailEntry) value).getPath());
            else
                ((AddEmbellishmentAction) ActionFactory.getAction(AddEmbellishmentAction.class)).addEmbellishObject(new String[] {((ThumbnailEntry) value).getPath()}, 1);
        } finally {
            mainComponent.setCursor(Cursor.getDefaultCursor());
        }
    }
}
