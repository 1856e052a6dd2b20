/*
 * Builds the background controls in one GridBagLayout: a three-by-two segmented grid of source
 * buttons (color, paper, quick mix, texture, store, custom), an opacity row that pairs a numeric
 * field with a slider, and Apply to all and Remove buttons stacked below. Each button listener and
 * the slider listener receives this panel, so they act through its inherited state. The label,
 * font and color fields are inherited and must be set before buildControls runs. bind refreshes
 * the slider's labels and then lets the superclass load the page.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.framework.gallery.embellish.AbstractBackgroundPanel;
import com.gallarel.framework.embellish.ShortcutKeyListener;
import com.gallarel.model.Page;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.BackgroundColorAction;
import com.gallarel.ui.actions.BackgroundPictureAction;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class BackgroundPanel extends AbstractBackgroundPanel {
   
   static {
      Logger.getLogger(BackgroundPanel.class);
   }

   @Override
   protected final void buildControls() {

      setLayout(new GridBagLayout());
      setOpaque(false);
      // Created with no text or icon because setAction copies the action's own properties onto the
      // button; the large icon and the localized text are set afterwards so they replace what the
      // action supplied.
      this.colorButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      BackgroundColorAction colorAction = (BackgroundColorAction)ActionFactory.getAction(BackgroundColorAction.class);
      this.colorButton.setAction(colorAction);
      this.colorButton.setIcon((Icon)colorAction.getValue("SwingLargeIconKey"));
      this.colorButton.setText(Messages.getString("Color"));
      // These client properties tell a look-and-feel that supports segmented buttons where this
      // button sits (first, middle or last across; top or bottom down), so the six buttons read as
      // one group.
      this.colorButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
      this.colorButton.putClientProperty("JButton.segmentVerticalPosition", "top");
      // Every button in the grid, and Remove, also gets the shared listener from ZoomIconUIEffect
      // in addition to its own handler.
      this.colorButton.addActionListener(ZoomIconUIEffect.actionListener);
      // A 5-pixel top gap only; first-row cells and the opacity panel use it, while second-row
      // cells have none, so the two button rows touch.
      Insets insets = new Insets(5, 0, 0, 0);
      GridBagConstraints gbc;

      // A cell with no gridx or gridy goes into the next column of row 0. The two outer columns
      // take all spare width (weightx 1) and hug the centre with EAST and WEST anchors, so the
      // group stays centred.
      gbc = new GridBagConstraints();
      gbc.insets = insets;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1.0D;
      add(this.colorButton, gbc);
      // The icon path is resolved on the classpath, so the image must be bundled under
      // /images/ccControls.
      this.paperButton = StyleFactory.getInstance().createStyledButton(Messages.getString("Dir_Paper"), new ImageIcon(this.getClass().getResource("/images/ccControls/bkgpaper1.png")), this.controlFont, this.foregroundColor);
      this.paperButton.putClientProperty("JButton.segmentHorizontalPosition", "middle");
      this.paperButton.putClientProperty("JButton.segmentVerticalPosition", "top");
      this.paperButton.setActionCommand(Messages.getString("Dir_Paper"));
      this.paperButton.addActionListener(new PaperDirButtonListener(this));
      this.paperButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.insets = insets;
      add(this.paperButton, gbc);
      // The visible text is the fixed word Template, while the action command set below is the
      // localized QuickMix string.
      this.quickMixButton = StyleFactory.getInstance().createStyledButton("Template", new ImageIcon(this.getClass().getResource("/images/ccControls/bkgquickmix1.png")), this.controlFont, this.foregroundColor);
      this.quickMixButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
      this.quickMixButton.putClientProperty("JButton.segmentVerticalPosition", "top");
      this.quickMixButton.setActionCommand(Messages.getString("QuickMix"));
      this.quickMixButton.addActionListener(new QuickMixDirButtonListener(this));
      this.quickMixButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.insets = insets;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0D;
      add(this.quickMixButton, gbc);
      this.textureButton = StyleFactory.getInstance().createStyledButton(Messages.getString("Dir_Texture"), new ImageIcon(this.getClass().getResource("/images/ccControls/bkgtexture1.png")), this.controlFont, this.foregroundColor);
      this.textureButton.putClientProperty("JButton.segmentHorizontalPosition", "first");
      this.textureButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
      this.textureButton.setActionCommand(Messages.getString("Dir_Texture"));
      this.textureButton.addActionListener(new TextureDirButtonListener(this));
      this.textureButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      // gridy 1 with the default gridx places this button and the next two left to right on the
      // second row, with the same anchors and weights as the first row.
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 1.0D;
      add(this.textureButton, gbc);
      this.storeButton = StyleFactory.getInstance().createStyledButton(Messages.getString("Dir_Store"), new ImageIcon(this.getClass().getResource("/images/ccControls/bkgshop1.png")), this.controlFont, this.foregroundColor);
      this.storeButton.putClientProperty("JButton.segmentHorizontalPosition", "middle");
      this.storeButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
      // No action command is set here, so Swing reports the button's text as its command.
      this.storeButton.addActionListener(new StoreButtonListener(this));
      this.storeButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      add(this.storeButton, gbc);
      this.customButton = StyleFactory.getInstance().createStyledButton("", null, this.controlFont, this.foregroundColor);
      // Same pattern as the color button: the picture action is attached first, then its large
      // icon and the Dir_Custom text replace the defaults.
      BackgroundPictureAction customAction = (BackgroundPictureAction)ActionFactory.getAction(BackgroundPictureAction.class);
      this.customButton.setAction(customAction);
      this.customButton.setIcon((Icon)customAction.getValue("SwingLargeIconKey"));
      this.customButton.setText(Messages.getString("Dir_Custom"));
      this.customButton.putClientProperty("JButton.segmentHorizontalPosition", "last");
      this.customButton.putClientProperty("JButton.segmentVerticalPosition", "bottom");
      this.customButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.weightx = 1.0D;
      add(this.customButton, gbc);
      UiUtils.equalizePreferredSize(new JButton[]{this.colorButton, this.paperButton, this.quickMixButton, this.textureButton, this.storeButton, this.customButton});

      // The label is an inherited field that this method only configures; it is not created here.
      this.opacityLabel.setText(Messages.getString("Opacity"));
      this.opacityLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.opacityLabel.setFont(this.controlFont);
      this.opacityLabel.setForeground(this.foregroundColor);
      NumberFormat integerFormat;
      (integerFormat = NumberFormat.getIntegerInstance()).setMaximumIntegerDigits(3);
      this.opacityField = new JFormattedTextField(integerFormat);
      this.opacityField.setColumns(3);
      this.opacityField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.foregroundColor, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
      this.opacityField.setHorizontalAlignment(SwingConstants.CENTER);
      this.opacityField.setValue(new Integer(100));
      this.opacityField.setFont(this.controlFont);
      this.opacityField.setForeground(this.foregroundColor);
      // The panel itself handles focus and Enter on the field, and a ShortcutKeyListener built on
      // the panel also receives its key events.
      this.opacityField.addFocusListener(this);
      this.opacityField.addActionListener(this);
      this.opacityField.addKeyListener(new ShortcutKeyListener(this));
      // A plain JSlider runs from 0 to 100 by default, so major ticks every 10 and minor ticks
      // every 5 give 11 labelled marks (0, 10 … 100), and the start value 100 is the rightmost
      // position.
      this.opacitySlider = UiUtils.useTickSlider() ? new TickSlider() : new JSlider();
      this.opacitySlider.setMajorTickSpacing(10);
      this.opacitySlider.setMinorTickSpacing(5);
      this.opacitySlider.setValue(100);
      this.opacitySlider.setPaintLabels(true);
      this.opacitySlider.setPaintTicks(true);
      this.opacitySlider.setOpaque(false);
      // Not focusable, so clicking the slider leaves keyboard focus where it was.
      this.opacitySlider.setFocusable(false);
      this.opacitySlider.setBounds(0, this.opacityLabel.getY() + this.opacityLabel.getHeight() + 4, 194, 45);
      // Snapping is off, so a release can leave any integer such as 37, not only multiples of 5.
      this.opacitySlider.setSnapToTicks(false);
      StyleFactory.getInstance().setSliderLabels(this.opacitySlider, this.controlFont, 20);
      this.opacitySlider.addChangeListener(new BackgroundOpacitySliderListener(this));
      JPanel opacityPanel = new JPanel(new GridBagLayout());
      opacityPanel.setOpaque(false);
      gbc = new GridBagConstraints();
      gbc.weightx = 1.0D;
      // HORIZONTAL fill: the label takes the full width, and the field sits over its right end.
      gbc.fill = GridBagConstraints.HORIZONTAL;
      opacityPanel.add(this.opacityLabel, gbc);
      // The field shares the label's cell, aligned to its right edge
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.EAST;
      opacityPanel.add(this.opacityField, gbc);
      // Row 1 of the inner panel: the slider spans two columns and stretches to the panel's width
      // under the label and field.
      gbc = new GridBagConstraints();
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0D;
      gbc.anchor = GridBagConstraints.EAST;
      opacityPanel.add(this.opacitySlider, gbc);
      // The opacity panel fills row 2 of the outer grid across all three button columns, with the
      // same top gap as row 0.
      gbc = new GridBagConstraints();
      gbc.gridy = 2;
      gbc.gridwidth = 3;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1.0D;
      gbc.insets = insets;
      add(opacityPanel, gbc);

      this.applyToAllButton = StyleFactory.getInstance().createStyledButton(Messages.getString("ApplyBkgndToAll"), null, this.controlFont, this.foregroundColor);
      this.applyToAllButton.addActionListener(new ApplyToAllListener(this));
      // Rows 3 and 4 each span the three columns with the default CENTER anchor, so Apply to all
      // and Remove sit centred under the grid.
      gbc = new GridBagConstraints();
      gbc.gridy = 3;
      gbc.gridwidth = 3;
      add(this.applyToAllButton, gbc);

      this.removeButton = StyleFactory.getInstance().createStyledButton(Messages.getString("Remove"), new ImageIcon(this.getClass().getResource("/images/ccControls/remove1.png")), this.controlFont, this.foregroundColor);
      this.removeButton.addActionListener(new RemoveBackgroundListener(this));
      this.removeButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc = new GridBagConstraints();
      gbc.gridy = 4;
      gbc.gridwidth = 3;
      add(this.removeButton, gbc);
      
   }

   /**
    * Refreshes the opacity slider's labels before the inherited bind loads the page into the
    * controls.
    */
   @Override
   public final void bind(Page page) {
      StyleFactory.refreshSliderLabels(this.opacitySlider);
      super.bind(page);
   }
}
