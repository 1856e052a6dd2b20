/*
 * Modal, fixed-size dialog that asks whether to compress video whose rate is too high. It is laid
 * out with absolute positions and listens to its own buttons. It reports the choice by setting the
 * public cancelled and compress flags and hiding itself, so the code that showed it reads those
 * flags once the modal call returns. Call showVideoRate before showing it to fill the info pane
 * and prepare the More Info text.
 */
package com.gallarel.dlog;

import com.gallarel.io.DocumentOpener;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class VideoRateDialog extends JDialog implements ActionListener {
    private JEditorPane infoPane;
    private JButton moreInfoButton;
    private String rateMessage;
    private JButton dontCompressButton;
    private JButton compressButton;
    private JButton cancelButton;
    private JButton printButton;
    private JLabel compressLabel;
    private JLabel noCompressLabel;
    /**
     * Both start false; Compress sets only compress, Cancel sets only cancelled, and Don't
     * Compress sets both.
     */
    public boolean cancelled;
    public boolean compress;

    public VideoRateDialog() {
        this(null, Messages.get("VideoRateDialogTitle"));
    }

    /**
     * Components are created before layout so the default button and listeners can be wired to
     * them; any exception thrown while laying out is printed and the constructor still returns.
     */
    public VideoRateDialog(Frame parent, String title) {
        super(parent, title, true);
        this.infoPane = new JEditorPane();
        this.moreInfoButton = new JButton();
        this.dontCompressButton = new JButton();
        this.compressButton = new JButton();
        this.cancelButton = new JButton();
        this.printButton = new JButton();
        this.cancelled = false;
        this.compress = false;

        try {
            VideoRateDialog self = this;
            setModal(true);
            self.setResizable(false);
            self.setSize(new Dimension(480, 272));
            // With a null layout every component below is placed with setBounds inside the 480x272
            // window, so moving one means checking its neighbours' coordinates.
            self.getContentPane().setLayout(null);
            // Enter activates Compress.
            self.getRootPane().setDefaultButton(self.compressButton);
            Color bg = self.getBackground();
            JLabel label = new JLabel(Messages.get("VideoRateDialog.VideoHigh"));
            Font font = label.getFont();
            label.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
            label.setBounds(20, 14, 440, 20);
            // Matching the dialog background and disabling editing makes the HTML pane read like a
            // label.
            self.infoPane.setBackground(bg);
            self.infoPane.setBounds(20, 34, 440, 100);
            self.infoPane.setEditable(false);
            self.infoPane.setContentType("text/html");
            self.moreInfoButton.setText(Messages.get("MoreVideoInfo"));
            self.moreInfoButton.setBounds(10, 205, 100, 26);
            self.moreInfoButton.addActionListener(self);
            self.compressButton.setBounds(10, 140, 110, 26);
            self.compressButton.setText(Messages.get("Compress"));
            self.compressButton.addActionListener(self);
            self.compressButton.setDefaultCapable(true);
            self.compressLabel = new JLabel(Messages.get("CompressText"));
            self.compressLabel.setBounds(130, 140, 310, 26);
            self.dontCompressButton.setBounds(10, 170, 150, 26);
            self.dontCompressButton.setText(Messages.get("DontCompress"));
            self.dontCompressButton.addActionListener(self);
            self.noCompressLabel = new JLabel(Messages.get("NoCompressText"));
            self.noCompressLabel.setBounds(170, 170, 270, 26);
            self.printButton.setBounds(120, 205, 80, 26);
            self.printButton.setText(Messages.get("Print"));
            self.printButton.addActionListener(self);
            self.cancelButton.setBounds(210, 205, 90, 26);
            self.cancelButton.setText(Messages.get("Cancel"));
            self.cancelButton.addActionListener(self);
            self.getContentPane().add(label, null);
            self.getContentPane().add(self.infoPane, null);
            self.getContentPane().add(self.moreInfoButton);
            self.getContentPane().add(self.compressButton, null);
            self.getContentPane().add(self.compressLabel, null);
            self.getContentPane().add(self.dontCompressButton, null);
            self.getContentPane().add(self.noCompressLabel, null);
            self.getContentPane().add(self.cancelButton, null);
            self.getContentPane().add(self.printButton, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the rate times eight in the More Info text, so 1.5 becomes "12.0", while the pane
     * itself always shows the fixed NewVideoRateMsg text.
     */
    public final void showVideoRate(float vRate) {
        this.rateMessage = UiUtils.formatOne(Messages.get("VideoRateMsg"), String.valueOf(vRate * 8.0F));
        this.infoPane.setText(Messages.get("NewVideoRateMsg"));
    }

    /**
     * Buttons are told apart by event source; the three choice buttons hide the modal dialog,
     * which returns control to the caller, while Print and More Info leave it open.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.compressButton) {
            VideoRateDialog self = this;
            this.compress = true;
            self.setVisible(false);
        } else if (e.getSource() == this.cancelButton) {
            VideoRateDialog self = this;
            this.cancelled = true;
            self.setVisible(false);
        } else if (e.getSource() == this.printButton) {
            this.openVideoSettings();
        } else if (e.getSource() == this.dontCompressButton) {
            VideoRateDialog self = this;
            this.compress = true;
            self.cancelled = true;
            self.setVisible(false);
        } else if (e.getSource() == this.moreInfoButton) {
            // Shows the text prepared by showVideoRate; the field is null if that was never
            // called.
            JOptionPane.showMessageDialog(this, this.rateMessage);
        }

    }

    /**
     * Opens the video settings document from the configured docs folder; if the file is absent
     * nothing happens.
     */
    void openVideoSettings() {
        File f;
        if ((f = new File(Messages.get("DocsDir") + File.separator + Messages.get("VideoSettingFile")))
                .exists()) {
            DocumentOpener.open(f.getAbsolutePath());
        }
    }
}
