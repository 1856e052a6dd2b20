package com.gallarel.textart.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogOpenListener implements ActionListener {
    private TextArtEditorPanel editor;

    DialogOpenListener(TextArtEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * Each action builds a new BackgroundActionTask from this listener, the editor and the
     * event.
     */
    public final void actionPerformed(ActionEvent e) {
        final BackgroundActionTask backgroundActionTask = new BackgroundActionTask(this, editor, e);
        backgroundActionTask.execute();
    }
}
