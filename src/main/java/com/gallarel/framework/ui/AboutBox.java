/*
 * Builds a modeless dialog that shows the program's name in bold 18 point type, with a version
 * line under it and a centred close button. The close button disposes the dialog.
 */
package com.gallarel.framework.ui;

import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The about box: the program's name, its version and build number, and a button that closes it.
 */
public class AboutBox extends JDialog {

    public AboutBox(Frame owner) {
        // The last argument, false, makes the dialog modeless, so the owner frame stays usable
        // while it is open.
        super(owner, Res.get("AppName"), false);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 30, 15, 30));
        JLabel name = new JLabel(Res.get("AppName"), SwingConstants.CENTER);
        name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
        panel.add(name, BorderLayout.NORTH);
        // MessageFormat joins the two resources with a dot; a version of "2.4" and a build of
        // "117" show as "2.4.117".
        panel.add(new JLabel(MessageFormat.format("{0}.{1}", Res.get("BuilderVersion"), Res.get("build.number")),
                SwingConstants.CENTER), BorderLayout.CENTER);
        JButton close = new JButton(Res.get("Close"));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        Box buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        buttons.add(close);
        buttons.add(Box.createHorizontalGlue());
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // As the default button, close also answers the Enter key.
        getRootPane().setDefaultButton(close);
        setResizable(false);
        // pack sets the final size before setLocationRelativeTo, so the dialog is centred on the
        // owner at its real size.
        pack();
        setLocationRelativeTo(owner);
    }
}
