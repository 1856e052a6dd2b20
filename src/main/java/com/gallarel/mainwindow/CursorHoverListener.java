package com.gallarel.mainwindow;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The {@link CursorHoverListener} is a mouse event listener that shows a hand cursor while
 * the mouse is over a {@link GradientPanel} and expands the music pane when it is clicked.
 *
 */
final class CursorHoverListener extends MouseAdapter {

    private GradientPanel panel;
    
    /**
     * Constructor
     * 
     * @param p_panel   the GradientPanel using this mouse listener 
     */
    CursorHoverListener(GradientPanel p_panel) {
        panel = p_panel;
    }

    /**
     * Event handler for <code>mouseEntered</code> changes the Cursor to a hand cursor.
     */
    @Override
    public final void mouseEntered(MouseEvent p_event) {
        // The hand cursor shows that the panel reacts to clicks. mouseExited puts the default
        // cursor back, so the hand does not stay after the mouse leaves.
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    /**
     * Event handler for <code>mouseExited</code> restores the Cursor to the Arrow Cursor.
     */
    @Override
    public final void mouseExited(MouseEvent p_event) {
        panel.setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Expands the music pane of the edit panel when an album is open.
     */
    @Override
    public final void mouseClicked(MouseEvent p_event) {
        Application application = AppContext.instance;
        // Only acts while an album is open. The edit panel is cast to AlbumEditPanel, so this
        // listener only fits an application whose edit panel is of that type.
        if (application.getProjectContext().project != null) {
        	AlbumEditPanel editPanel = (AlbumEditPanel) (((AppFrame) application).getAlbumEditPanel());
        	editPanel.expandMusicPane();
        }
    }
    
}
