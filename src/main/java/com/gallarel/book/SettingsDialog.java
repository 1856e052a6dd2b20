/*
 * A black, fixed-size modal dialog in which the user picks a slide interval in whole seconds and
 * whether page narration and movies play on their own. Callers load the current values with
 * setViewerSettings, call showDialog, then check the public ok flag before reading the getters.
 * Values cross the boundary in milliseconds, while the spinner holds seconds. Only the OK button's
 * listener in this class sets ok to true, and showDialog resets it first, so a caller can tell an
 * OK from any other way the dialog was left.
 */
package com.gallarel.book;

import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

public class SettingsDialog extends JDialog {
   private JButton okButton;
   private JSpinner durationSpinner;
   private JCheckBox narrationCheck;
   private JCheckBox moviesCheck;
   /**
    * True only after OK was pressed during the latest showDialog.
    */
   public boolean ok;

   public SettingsDialog(Frame frame, String title, boolean modal) {
      super(frame, title, modal);
      this.okButton = new JButton();
      this.narrationCheck = new JCheckBox();
      this.moviesCheck = new JCheckBox();
      this.ok = false;

      try {
         SettingsDialog dialog = this;
         this.getContentPane().setBackground(Color.black);
         this.setForeground(Color.white);
         // Forces modal whatever the constructor's modal argument, so showDialog blocks until the
         // dialog is hidden.
         this.setModal(true);
         this.setResizable(false);
         // Null layout: every child is placed by pixel bounds, so this size and the bounds below
         // must change together.
         this.setSize(new Dimension(482, 276));
         this.getContentPane().setLayout(null);
         new SetDialogDefault(this, this.okButton);
         JPanel settingsPanel = new JPanel();
         JLabel titleLabel = new JLabel();
         CompoundBorder border = BorderFactory.createCompoundBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
         settingsPanel.setBackground(Color.black);
         settingsPanel.setBorder(border);
         settingsPanel.setBounds(new Rectangle(20, 50, 437, 125));
         settingsPanel.setLayout(null);
         titleLabel.setBackground(Color.black);
         titleLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
         titleLabel.setForeground(Color.white);
         titleLabel.setText(Res.get("PreviewSettingsTitle"));
         titleLabel.setBounds(new Rectangle(20, 20, 165, 24));
         this.okButton.setText(Res.get("OK"));
         this.okButton.setFocusable(false);
         this.okButton.setBounds(new Rectangle(389, 193, 80, 28));
         this.okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent event) {
               // ok is set before hiding, because hiding the modal dialog hands control back to
               // showDialog's caller, who reads ok next.
               dialog.ok = true;
               dialog.setVisible(false);
            }
         });
         JLabel intervalLabel = new JLabel();
         intervalLabel.setBackground(Color.white);
         intervalLabel.setFont(new Font("Dialog", Font.BOLD, 14));
         intervalLabel.setForeground(Color.white);
         intervalLabel.setText(Res.get("SelectInterval"));
         intervalLabel.setBounds(new Rectangle(54, 14, 150, 22));
         // Seconds from 2 to 10 in steps of 1, starting at 5, so getDuration yields 2000 to 10000
         // ms.
         this.durationSpinner = new JSpinner(new SpinnerNumberModel(5, 2, 10, 1));
         this.durationSpinner.setBounds(new Rectangle(225, 15, 49, 24));
         this.narrationCheck.setBackground(Color.black);
         this.narrationCheck.setFont(new Font("Dialog", Font.BOLD, 14));
         this.narrationCheck.setForeground(Color.white);
         this.narrationCheck.setText(Res.get("SettingsDialog.AutoPlayPageNarration"));
         this.narrationCheck.setBounds(new Rectangle(54, 52, 300, 22));
         // Both checkboxes start selected until setViewerSettings changes them.
         this.narrationCheck.setSelected(true);
         this.narrationCheck.setFocusable(false);
         this.moviesCheck.setBackground(Color.black);
         this.moviesCheck.setFont(new Font("Dialog", Font.BOLD, 14));
         this.moviesCheck.setForeground(Color.white);
         this.moviesCheck.setText(Res.get("SettingsDialog.AutoPlayMovies"));
         this.moviesCheck.setBounds(new Rectangle(54, 84, 300, 22));
         this.moviesCheck.setSelected(true);
         this.moviesCheck.setFocusable(false);
         settingsPanel.add(this.durationSpinner, null);
         settingsPanel.add(intervalLabel, null);
         settingsPanel.add(this.narrationCheck, null);
         settingsPanel.add(this.moviesCheck, null);
         this.getContentPane().add(this.okButton, null);
         this.getContentPane().add(titleLabel, null);
         this.getContentPane().add(settingsPanel, null);
         // pack keeps the 482x276 size, since getPreferredSize returns the current size.
         this.pack();
      } catch (Exception e) {
         ErrorHandler.handleError(e);
      }

   }

   /**
    * The false modal argument has no effect, because the main constructor calls setModal(true).
    */
   public SettingsDialog(Frame frame) {
      this(frame, "", false);
   }

   @Override
   public Dimension getPreferredSize() {
      return this.getSize();
   }

   /**
    * Resetting ok keeps an earlier OK from counting for this showing.
    */
   public void showDialog() {
      this.ok = false;
      super.setVisible(true);
   }

   public void setViewerSettings(int durationMillis, boolean autoNarration, boolean autoMovies) {
      // Milliseconds to seconds by integer division, so 7500 becomes 7.
      this.durationSpinner.setValue(new Integer(durationMillis / 1000));
      this.narrationCheck.setSelected(autoNarration);
      this.moviesCheck.setSelected(autoMovies);
   }

   /**
    * The getters and setViewerSettings must not be called after this.
    */
   public void clean() {
      this.narrationCheck = null;
      this.moviesCheck = null;
      this.durationSpinner = null;
   }

   public boolean isAutoPageNaration() {
      return this.narrationCheck.isSelected();
   }

   public boolean isAutoMovies() {
      return this.moviesCheck.isSelected();
   }

   public int getDuration() {
      // Seconds back to milliseconds, so 7 becomes 7000.
      return (Integer)this.durationSpinner.getValue() * 1000;
   }
}
