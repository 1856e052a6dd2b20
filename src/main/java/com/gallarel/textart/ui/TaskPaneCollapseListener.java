/*
 * Records in the preferences whether each task pane is expanded or collapsed, storing the text
 * false or true under a key built from the pane's title.
 */
package com.gallarel.textart.ui;

import com.gallarel.util.Preferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jdesktop.swingx.JXTaskPane;

final class TaskPaneCollapseListener implements PropertyChangeListener {
    TaskPaneCollapseListener(TextArtEditorPanel editor) {
    }

    public final void propertyChange(PropertyChangeEvent e) {
        final JXTaskPane pane = (JXTaskPane) e.getSource();
        // Panes with the same title share one preference key.
        String title = pane.getTitle();
        if (e.getNewValue() == "expanded") {
            Preferences.getInstance().set("TextArt.collapse." + title, Boolean.FALSE.toString());
        }
        if (e.getNewValue() == "collapsed") {
            Preferences.getInstance().set("TextArt.collapse." + title, Boolean.TRUE.toString());
        }
    }
}
