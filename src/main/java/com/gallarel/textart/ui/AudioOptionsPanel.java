/*
 * Builds the audio options view as two titled sub-panels stacked in one column, Music above
 * Narration, each holding an Add/Change button, Loop or Fade and Mute check boxes, a Remove button
 * and a text field. The controls, textColor and labelFont are not declared here, so they are
 * inherited from BaseAudioPanel. Every button and check box reports its clicks to this panel as an
 * ActionListener, and the buttons also feed ZoomIconUIEffect. The Narration block reuses a size
 * computed in the Music block, so the two blocks must stay in this order.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.embellish.BaseAudioPanel;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.util.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class AudioOptionsPanel
  extends BaseAudioPanel
{

  @Override
  protected final void buildControls()
  {
    setLayout(new GridBagLayout());
    setOpaque(false);
    // Single-pixel line border in the text colour, used by both text fields; the titled sub-panels
    // build their own line borders.
    final Border northBorder = BorderFactory.createLineBorder(textColor, 1);

    GridBagConstraints gbc;
    // Declared outside the two blocks so the narration block can reuse the size the music block
    // computes for its field.
    Dimension d;
    {
      JPanel musicPanel = new JPanel(new GridBagLayout());
      musicPanel.setOpaque(false);
      musicPanel.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(textColor), "Music",
          TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, labelFont));
      // Row 0 of the outer grid; weightx 1 with horizontal fill stretches the sub-panel across the
      // full width. The narration panel goes in row 1.
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.insets = new Insets(5,0,5,0);
      add(musicPanel, gbc);

      addMusicButton = StyleFactory.getInstance().createStyledButton("Add/Change",
          new ImageIcon(getClass().getResource("/images/ccControls/addmusic1.png")),
          labelFont, textColor);
      addMusicButton.addActionListener(this);
      addMusicButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      // Spans two rows so it sits beside both check boxes; weightx 1 with an EAST anchor pushes it
      // toward the check box column, and the Remove button mirrors this with a WEST anchor on the
      // other side.
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1;
  	  gbc.gridheight = 2;
      musicPanel.add(addMusicButton, gbc);

      loopCheckBox.setText("Loop");
      loopCheckBox.setFont(labelFont);
      loopCheckBox.setForeground(textColor);
      loopCheckBox.setOpaque(false);
      loopCheckBox.setFocusable(false);
      loopCheckBox.addActionListener(this);
      // Loop starts checked, while Mute and the narration check boxes start unchecked.
      loopCheckBox.setSelected(true);
      gbc = new GridBagConstraints();
      // The SOUTH anchor here and NORTH on Mute, each with weighty 1, press the two check boxes
      // together in the middle of the two-row span.
      gbc.anchor = GridBagConstraints.SOUTH;
      gbc.insets = new Insets(0,5,0,0);
      gbc.weighty = 1;
      musicPanel.add(loopCheckBox, gbc);

      muteCheckBox.setText("Mute");
      muteCheckBox.setFont(labelFont);
      muteCheckBox.setForeground(textColor);
      muteCheckBox.setOpaque(false);
      muteCheckBox.setFocusable(false);
      muteCheckBox.addActionListener(this);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.insets = new Insets(0,5,0,0);
      gbc.weighty = 1;
      musicPanel.add(muteCheckBox, gbc);

      removeMusicButton = StyleFactory.getInstance().createStyledButton(
          Messages.get("Remove"),
          new ImageIcon(getClass().getResource("/images/ccControls/remove1.png")),
          labelFont, textColor);
      removeMusicButton.addActionListener(this);
      removeMusicButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridheight = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0,5,0,0);
      gbc.weighty = 1;
      gbc.weightx = 1;
      musicPanel.add(removeMusicButton, gbc);

      musicField.setFont(new Font("SansSerif",Font.PLAIN,11));
      musicField.setHorizontalAlignment(JTextField.CENTER);
      musicField.setBorder(northBorder);
      // Keeps the field's natural width but fixes its height at 24 pixels.
      d = musicField.getPreferredSize();
      d.height = 24;
      musicField.setPreferredSize(d);
      
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      // Row 2 spanning three columns, so the field runs beneath the buttons and the check boxes.
      gbc.gridy = 2;
      gbc.insets = new Insets(5,0,2,0);
      gbc.gridwidth = 3;
      musicPanel.add(musicField, gbc);
    }

    {
      JPanel narrationPanel = new JPanel(new GridBagLayout());
      narrationPanel.setOpaque(false);
      narrationPanel.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(textColor), "Narration",
          TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, labelFont));
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      // No top inset, unlike the music panel's 5, because the music panel's bottom inset already
      // leaves the gap between the two.
      gbc.insets = new Insets(0,0,5,0);
      gbc.gridy = 1;
      add(narrationPanel, gbc);

      addNarrationButton = StyleFactory.getInstance().createStyledButton(
          "Add/Change",
          new ImageIcon(getClass().getResource("/images/ccControls/addnarration1.png")),
          labelFont, textColor);
      addNarrationButton.addActionListener(this);
      addNarrationButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1;
      gbc.gridheight = 2;
      narrationPanel.add(addNarrationButton, gbc);

      fadeCheckBox.setText("Fade");
      fadeCheckBox.setFont(labelFont);
      fadeCheckBox.setForeground(textColor);
      fadeCheckBox.setOpaque(false);
      fadeCheckBox.setFocusable(false);
      fadeCheckBox.addActionListener(this);
      // Fade is the only control in this panel that carries a tooltip.
      fadeCheckBox.setToolTipText("Fade the album music while narration plays");
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.SOUTH;
      gbc.insets = new Insets(0,5,0,0);
      gbc.weighty = 1;
      narrationPanel.add(fadeCheckBox, gbc);

      muteNarrationCheckBox.setText("Mute");
      muteNarrationCheckBox.setFont(labelFont);
      muteNarrationCheckBox.setForeground(textColor);
      muteNarrationCheckBox.setOpaque(false);
      muteNarrationCheckBox.setFocusable(false);
      muteNarrationCheckBox.addActionListener(this);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.insets = new Insets(0,5,0,0);
      gbc.weighty = 1;
      narrationPanel.add(muteNarrationCheckBox, gbc);

      removeNarrationButton = StyleFactory.getInstance().createStyledButton(
          Messages.get("Remove"),
          new ImageIcon(getClass().getResource("/images/ccControls/remove1.png")),
          labelFont, textColor);
      removeNarrationButton.addActionListener(this);
      removeNarrationButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridheight = 2;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0,5,0,0);
      gbc.weighty = 1;
      gbc.weightx = 1;
      narrationPanel.add(removeNarrationButton, gbc);

      narrationField.setFont(new Font("SansSerif",Font.PLAIN,11));
      narrationField.setHorizontalAlignment(JTextField.CENTER);
      narrationField.setBorder(northBorder);
      // Reuses d from the music block, so both fields get the same preferred size: height 24 and
      // the music field's natural width.
      narrationField.setPreferredSize(d);
      
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.gridy = 2;
      gbc.insets = new Insets(5,0,2,0);
      gbc.gridwidth = 3;
      narrationPanel.add(narrationField, gbc);
    }
  }

}
