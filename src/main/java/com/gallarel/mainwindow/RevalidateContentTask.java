package com.gallarel.mainwindow;

import javax.swing.JComponent;

final class RevalidateContentTask implements Runnable {
    private CategoryPanel panel;
    
    RevalidateContentTask(CategoryPanel p) {
        panel = p;
    }
    
    /**
     * Queued from documentChanged on OPENED and on NEW while the pane is expanded. Lays out the
     * content again, then reloads categories.
     */
    public final void run() {
        JComponent content = (JComponent) panel.taskPane.getContentPane();
        content.invalidate();
        content.revalidate();
        panel.reloadCategories();
    }
}
