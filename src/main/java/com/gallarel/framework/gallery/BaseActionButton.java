package com.gallarel.framework.gallery;

import com.gallarel.framework.Application;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button of the main window and the action it runs: the button is made by createButton, in
 * the style of the application's painter factory, and its clicks go to actionPerformed.
 */
public abstract class BaseActionButton implements ActionListener {

    protected final Application application;
    private final JButton button;

    protected BaseActionButton(Application application) {
        this.application = application;
        button = createButton();
        button.addActionListener(this);
    }

    protected JButton createButton() {
        return application.getPainterFactory().createButton("");
    }

    public JButton getButton() {
        return button;
    }
}
