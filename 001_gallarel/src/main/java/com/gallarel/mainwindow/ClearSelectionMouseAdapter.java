package com.gallarel.mainwindow;

import com.gallarel.model.MediaItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ClearSelectionMouseAdapter extends MouseAdapter {
    private MainWindow owner;
    
    ClearSelectionMouseAdapter(MainWindow w) {
        owner = w;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Any press clears the selection. The null is cast to MediaItem to pick that select
        // overload. The selection is then updated before the window refreshes.
        owner.selection.select((MediaItem) null);
        owner.selection.update();
        owner.refresh();
    }
}
