package com.gallarel.mainwindow;

import com.gallarel.model.PageObject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ClearSelectionMouseAdapter extends MouseAdapter {
    private MainWindow owner;
    
    ClearSelectionMouseAdapter(MainWindow w) {
        owner = w;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Any press clears the canvas selection. The edit panel is then updated to it before the
        // window refreshes.
        owner.getCanvas().setSelectedObject((PageObject) null);
        owner.setToolbarsForSelection();
        owner.refresh();
    }
}
