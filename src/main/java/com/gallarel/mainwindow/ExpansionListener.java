/*
 * Reloads the panel's categories when the task pane's animationState property changes to the
 * expanded state; other states are ignored.
 */
package com.gallarel.mainwindow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ExpansionListener implements PropertyChangeListener {
    private CategoryPanel panel;

    ExpansionListener(CategoryPanel p) {
        panel = p;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if (e.getNewValue() == "expanded") { // compared by identity with the state string
            panel.reloadCategories();
        }
    }
}
