package com.gallarel.mainwindow;

import com.gallarel.mainwindow.actions.OpenAction;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.FromScratchAction;
import com.gallarel.ui.actions.ThemeWizardAction;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The starting points shown while no album is open: make a new album, open one, or open one of
 * the recent albums. It stays up until an album opens, when the main window closes it.
 */
@SuppressWarnings("serial")
final class WelcomeScreen extends JDialog {

    private MainWindow window;

    /**
     * @param window   the main window that owns the dialog and closes it
     * @param listener receives a recent album's path as the command when its button is pressed
     */
    WelcomeScreen(MainWindow window, ActionListener listener) {
        super(window, Messages.getString("AppName"), false);
        this.window = window;

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel title = new JLabel(Messages.getString("AppName"), SwingConstants.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 16.0F));
        panel.add(title, BorderLayout.NORTH);

        JPanel tasks = new JPanel(new GridLayout(0, 1, 0, 4));
        // New goes on to the new album dialog; the New action itself would only show this
        // dialog again.
        JButton newButton = new JButton(ActionFactory.get(FromScratchAction.class));
        newButton.setText(Messages.getString("Item_New"));
        tasks.add(newButton);
        // A new album from a theme: its type and size come from the theme.
        tasks.add(new JButton(ActionFactory.get(ThemeWizardAction.class)));
        tasks.add(new JButton(ActionFactory.get(OpenAction.class)));
        panel.add(tasks, BorderLayout.CENTER);

        // The recent albums, as the File menu lists them: at most nine, those whose file exists.
        JPanel recent = new JPanel(new GridLayout(0, 1, 0, 2));
        recent.setBorder(BorderFactory.createTitledBorder(Messages.getString("Item_Recent")));
        int recentCount = 0;
        String recentPath = Preferences.getInstance().get("Recent");
        while (recentPath != null && recentPath.length() > 0 && recentCount < 9) {
            File file = new File(recentPath);
            if (file.exists()) {
                JButton button = new JButton(FileNames.toDisplayName(file.getName()));
                button.setActionCommand(recentPath);
                button.addActionListener(listener);
                recent.add(button);
                recentCount++;
            }
            recentPath = Preferences.getInstance().next("Recent", recentPath);
        }
        if (recentCount > 0) {
            panel.add(recent, BorderLayout.SOUTH);
        }

        setContentPane(panel);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
    }

    /**
     * Shows the starting points over the main window; the window keeps the dialog to close it.
     */
    final void display() {
        window.dialog = this;
        setLocationRelativeTo(window);
        setVisible(true);
    }
}
