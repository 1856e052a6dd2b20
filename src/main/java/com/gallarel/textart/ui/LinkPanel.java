/*
 * Builds the link controls as one GridBagLayout grid. Row 0 holds the "link to" label, row 1 three
 * link-type buttons, and row 2 a nested panel with two more type buttons. Rows 3 and 4 hold the
 * link label and field, and row 5 a nested panel with edit and remove. All five type buttons share
 * AddLinkAction and are told apart only by their action command. The panel listens to edit and
 * remove itself. linkLabel and linkField are styled here but not created, so both must already be
 * non-null when buildControls runs.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.gallery.embellish.AbstractLinkPanel;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddLinkAction;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Link controls: link type buttons, link field, and edit and remove buttons.
 */
public class LinkPanel extends AbstractLinkPanel {
  
   static {
      Logger.getLogger(LinkPanel.class);
   }

   @Override
   protected final void buildControls() {

      // No component sets gridx, so each add goes into the next free column of its row. Rows come
      // from gridy, or row 0 when gridy is left unset.
      this.setLayout(new GridBagLayout());
      this.setOpaque(false);
      GridBagConstraints gbc;

      JLabel linkToLabel = new JLabel(Messages.getString("mixpanel.links.label.linkto"));
      linkToLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // Bottom alignment keeps the label's text next to the buttons below it.
      linkToLabel.setVerticalAlignment(SwingConstants.BOTTOM);
      linkToLabel.setFont(this.controlFont);
      linkToLabel.setForeground(this.foregroundColor);
      gbc = new GridBagConstraints();
      // A span of 3 covers the three columns made by row 1's buttons, so the label centres over
      // the whole group.
      gbc.gridwidth = 3;
      // Only a top gap of 5 pixels is set. The link label in row 3 uses the same gap.
      gbc.insets = new Insets(5, 0, 0, 0);
      this.add(linkToLabel, gbc);

      // Text and icon start empty because setAction below replaces them; the real icon and text
      // are set after it.
      this.linkVideoButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      this.linkVideoButton.setAction(ActionFactory.getAction(AddLinkAction.class));
      // The command numbers are 5, 3, 4, 1 and 2 for the video, audio, rich text, website and page
      // buttons. Changing one changes what AddLinkAction receives from that button.
      this.linkVideoButton.setActionCommand(String.valueOf(5));
      // The image must be on the classpath. If it is missing, getResource returns null and the
      // ImageIcon constructor throws.
      this.linkVideoButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/linkvideo1.png")));
      this.linkVideoButton.setText(Messages.getString("MovieLinkOption"));
      // Each of the seven buttons in this panel gets the shared ZoomIconUIEffect listener in
      // addition to its own handler.
      this.linkVideoButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      // EAST and WEST with weight 1 on the outer cells keep the three buttons grouped in the
      // centre.
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1.0D;
      this.add(this.linkVideoButton, gbc);
      this.linkAudioButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      this.linkAudioButton.setAction(ActionFactory.getAction(AddLinkAction.class));
      // All three type buttons get their action from AddLinkAction and differ only in action
      // command. setAction also resets the command, so setActionCommand must come after it.
      this.linkAudioButton.setActionCommand(String.valueOf(3));
      this.linkAudioButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/linkaudio1.png")));
      this.linkAudioButton.setText(Messages.getString("AudioLinkOption"));
      this.linkAudioButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      // The middle cell has the default CENTER anchor and zero weight, so all extra width goes to
      // the two outer cells.
      this.add(this.linkAudioButton, gbc);
      this.linkRichTextButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      this.linkRichTextButton.setAction(ActionFactory.getAction(AddLinkAction.class));
      this.linkRichTextButton.setActionCommand(String.valueOf(4));
      this.linkRichTextButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/linkfile1.png")));
      this.linkRichTextButton.setText(Messages.getString("RichTextOption"));
      this.linkRichTextButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0D;
      this.add(this.linkRichTextButton, gbc);
      // A nested grid lets two buttons centre under the three above instead of sharing their
      // columns.
      JPanel linkTypePanel = new JPanel(new GridBagLayout());
      linkTypePanel.setOpaque(false);
      gbc = new GridBagConstraints();
      gbc.gridy = 2;
      // It spans the 3 columns and fills horizontally, so the inner EAST and WEST weights can
      // spread over the full width and centre the pair.
      gbc.gridwidth = 3;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0D;
      this.add(linkTypePanel, gbc);
      this.linkWebsiteButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      this.linkWebsiteButton.setAction(ActionFactory.getAction(AddLinkAction.class));
      this.linkWebsiteButton.setActionCommand(String.valueOf(1));
      this.linkWebsiteButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/linkwebsite1.png")));
      this.linkWebsiteButton.setText(Messages.getString("WebSiteOption"));
      this.linkWebsiteButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1.0D;
      // Inside linkTypePanel the website button takes column 0 and the page button column 1, the
      // next free column.
      linkTypePanel.add(this.linkWebsiteButton, gbc);
      this.linkPageButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      this.linkPageButton.setAction(ActionFactory.getAction(AddLinkAction.class));
      this.linkPageButton.setActionCommand(String.valueOf(2));
      this.linkPageButton.setIcon(new ImageIcon(this.getClass().getResource("/images/ccControls/linkpage1.png")));
      this.linkPageButton.setText(Messages.getString("CCLinksEdit.page.label"));
      this.linkPageButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0D;
      linkTypePanel.add(this.linkPageButton, gbc);
      // Called after all texts and icons are set. The five type buttons get one size across both
      // rows.
      UiUtils.equalizePreferredSize(new JButton[]{this.linkVideoButton, this.linkAudioButton, this.linkRichTextButton, this.linkWebsiteButton, this.linkPageButton});

      // Row 3 repeats the centred, 3-column, 5-pixel-top-gap placement of the row 0 label.
      this.linkLabel.setText(Messages.getString("mixpanel.links.label.link"));
      this.linkLabel.setFont(this.controlFont);
      this.linkLabel.setForeground(this.foregroundColor);
      this.linkLabel.setHorizontalAlignment(SwingConstants.CENTER);
      gbc = new GridBagConstraints();
      gbc.gridy = 3;
      gbc.gridwidth = 3;
      gbc.insets = new Insets(5, 0, 0, 0);
      this.add(this.linkLabel, gbc);

      this.linkField.setFont(this.controlFont);
      this.linkField.setHorizontalAlignment(SwingConstants.CENTER);
      this.linkField.setBorder(BorderFactory.createLineBorder(this.foregroundColor, 1));
      this.linkField.setForeground(this.foregroundColor);
      Dimension fieldSize;
      (fieldSize = this.linkField.getPreferredSize()).height = 24;
      this.linkField.setPreferredSize(fieldSize);
      gbc = new GridBagConstraints();
      gbc.gridy = 4;
      gbc.gridwidth = 3;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      // The 5-pixel bottom gap separates the field from the button row. Row 5 uses the same gap
      // below the buttons.
      gbc.insets = new Insets(0, 0, 5, 0);
      this.add(this.linkField, gbc);
      JPanel buttonPanel = new JPanel(new GridBagLayout());
      buttonPanel.setOpaque(false);
      gbc = new GridBagConstraints();
      gbc.gridy = 5;
      gbc.gridwidth = 3;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, 5, 0);
      // Like linkTypePanel, this nested grid lets its two buttons centre across the full width
      // without sharing columns with the type buttons.
      this.add(buttonPanel, gbc);
      this.editButton = StyleFactory.getInstance().createStyledButton(Messages.getString("Edit"), new ImageIcon(this.getClass().getResource("/images/ccControls/edit1.png")), this.controlFont, this.foregroundColor);
      // Edit and remove are both handled by this panel as its action listener.
      this.editButton.addActionListener(this);
      this.editButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1.0D;
      buttonPanel.add(this.editButton, gbc);
      this.removeButton = StyleFactory.getInstance().createStyledButton(Messages.getString("Remove"), new ImageIcon(this.getClass().getResource("/images/ccControls/remove1.png")), this.controlFont, this.foregroundColor);
      this.removeButton.addActionListener(this);
      this.removeButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0D;
      buttonPanel.add(this.removeButton, gbc);
      // Edit and remove are sized only against each other, so they need not match the five type
      // buttons. This runs after both texts and icons are set.
      UiUtils.equalizePreferredSize(new JButton[]{this.editButton, this.removeButton});

   }
}
