package com.gallarel.mainwindow;

import com.gallarel.framework.Theme;

import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.plaf.ButtonUI;

/**
 * Gives the main window its current theme, and the shine effect and button making of
 * StyleFactory that the toolbar uses.
 */
public final class Themes {

    /** Adds the mouse over shine to a button; the one StyleFactory listener. */
    public static final MouseListener rolloverListener = StyleFactory.hoverListener;

    private static Theme theme;

    private Themes() {
    }

    /**
     * The current theme, made on first use.
     */
    public static synchronized Theme getTheme() {
        if (theme == null) {
            theme = new Theme();
        }
        return theme;
    }

    /**
     * A styled button with the given UI, as StyleFactory.createButtonWithUi makes it.
     */
    public static JButton createButton(String name, ButtonUI ui) {
        return StyleFactory.createButtonWithUi(name, ui);
    }
}
