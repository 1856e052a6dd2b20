package com.gallarel.mainwindow;

import javax.swing.JComponent;

final class RevalidateContentLaterTask implements Runnable {
    private CategoryPanel panel;
    
    RevalidateContentLaterTask(CategoryPanel p) {
        panel = p;
    }
    
    /**
     * Queued from documentChanged on OPENED while the pane is expanded. Lays out the content
     * again, then reloads categories.
     */
    public final void run() {
        JComponent content = (JComponent) panel.taskPane.getContentPane();
        content.invalidate();
        content.revalidate();
        panel.reloadCategories();
    }
}
