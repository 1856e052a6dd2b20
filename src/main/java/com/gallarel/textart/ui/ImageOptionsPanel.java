/*
 * Builds the image editing controls as a nine-row grid: top buttons, a tool row, zoom and rotate
 * pairs, effect and shape, the rotation field and slider, the opacity field and slider, and an
 * edit row. Most buttons send their clicks to the shared ActionHandler instance, each with its own
 * action command string. Rotate Left and Right, the two numeric fields and the listeners built
 * with this report back to the panel itself. Each lower row is a sub-panel with gridwidth 3, so it
 * spans the three columns of the top row. bindModel refreshes both sliders' labels on every bind
 * before the base class takes the page.
 */
package com.gallarel.textart.ui;

import com.bric.plaf.ZoomIconUIEffect;
import com.gallarel.framework.ActionHandler;
import com.gallarel.framework.embellish.BaseEditorPanel;
import com.gallarel.framework.embellish.ShortcutKeyListener;
import com.gallarel.framework.gallery.TickSlider;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.model.Page;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.apache.log4j.Logger;

public class ImageOptionsPanel
  extends BaseEditorPanel
{
	static { Logger.getLogger(ImageOptionsPanel.class); }

  @Override
  protected final void buildControls()
  {
    GridBagConstraints gbc, gbc2;

    setLayout(new GridBagLayout());
    setOpaque(false);
    
    // One key listener, bound to this panel, is shared by the rotate and opacity fields.
    ShortcutKeyListener keyNavigator = new ShortcutKeyListener(this);

    // One handler receives the events of most buttons below; each button sets an action command
    // string that travels with its events.
    final ActionHandler actionHandler = ActionHandler.instance;

    // Add image button

    addImageButton = StyleFactory.getInstance().createStyledButton("Add",
        new ImageIcon(getClass().getResource("/images/ccControls/addimage1.png")),
        labelFont, textColor);
    addImageButton.addActionListener(actionHandler);
    addImageButton.setActionCommand("New Image");
    addImageButton.addActionListener(ZoomIconUIEffect.actionListener);
    gbc = new GridBagConstraints();
    // Add keeps weightx 0, so its column stays at natural width while the Mat and Shadow columns
    // share the spare width.
    gbc.insets = new Insets(5,0,0,0);
    add(addImageButton, gbc);
    
    // matte 
    
    matteButton = StyleFactory.getInstance().createStyledButton("Mat", 
    		new ImageIcon(getClass().getResource("/images/ccControls/mat1.png")),
            labelFont, textColor);
    matteButton.addActionListener(actionHandler);
    matteButton.setActionCommand("Matte");
    matteButton.addActionListener(ZoomIconUIEffect.actionListener);
	gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.SOUTHEAST;
	gbc.insets = new Insets(5,0,0,0);
	// Spare width splits 80/20 between the Mat and Shadow columns; for example, 100 spare pixels
	// give 80 and 20. The SOUTHEAST and SOUTHWEST anchors then pull the two buttons together at
	// their shared column edge.
	gbc.weightx = 0.8f;
	add(matteButton, gbc);
	
	// drop shadow button

    shadowButton = StyleFactory.getInstance().createStyledButton("Shadow", 
    		new ImageIcon(getClass().getResource("/images/ccControls/dropshadow1.png")),
            labelFont, textColor);
    shadowButton.addActionListener(actionHandler);
    shadowButton.setActionCommand("Shadow");
    shadowButton.addActionListener(ZoomIconUIEffect.actionListener);
	gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.SOUTHWEST;
	gbc.insets = new Insets(5,0,0,0);
	gbc.weightx = 0.2f;
	add(shadowButton, gbc);

	// match the sizes
	UiUtils.equalizePreferredSize(new JButton[] { matteButton, shadowButton });
		  
    // second row
	{
      JPanel toolRow = new JPanel(new GridBagLayout());
      toolRow.setOpaque(false);
	  gbc2 = new GridBagConstraints();
	  gbc2.gridy = 1;
	  // Spans all three top-row columns, and every later row panel does the same, so each row runs
	  // the full width.
	  gbc2.gridwidth = 3;
	  gbc2.fill = GridBagConstraints.HORIZONTAL;
      gbc2.weightx = 1;
      gbc2.insets = new Insets(5,0,0,0);
      add(toolRow, gbc2);
      
      boxButton = StyleFactory.getInstance().createStyledButton("Box", 
      		new ImageIcon(getClass().getResource("/images/ccControls/addimagebox1.png")),
              labelFont, textColor);
	  // Box sets no action command; its clicks go to a RefreshActionListener bound to this panel.
	  boxButton.addActionListener(new RefreshActionListener(this));
      boxButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
	  toolRow.add(boxButton, gbc2);

      cropButton = StyleFactory.getInstance().createStyledButton("Crop", 
      		new ImageIcon(getClass().getResource("/images/ccControls/crop1.png")),
              labelFont, textColor);
      cropButton.addActionListener(actionHandler);
      cropButton.setActionCommand("Crop");
      cropButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
	  toolRow.add(cropButton, gbc2);

      nudgeButton = StyleFactory.getInstance().createStyledButton("Nudge", 
      		new ImageIcon(getClass().getResource("/images/ccControls/nudgeimage1.png")),
              labelFont, textColor);
      // Nudge listens for mouse events through HandleMouseListener rather than action events, and
      // it gets no zoom icon effect.
      nudgeButton.addMouseListener(new HandleMouseListener(this));
      gbc2 = new GridBagConstraints();
	  toolRow.add(nudgeButton, gbc2);

      redEyeButton = StyleFactory.getInstance().createStyledButton("Red Eye", 
      		new ImageIcon(getClass().getResource("/images/ccControls/redeye1.png")),
              labelFont, textColor);
      redEyeButton.addActionListener(actionHandler);
      redEyeButton.setActionCommand("Redeye");
      redEyeButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
	  toolRow.add(redEyeButton, gbc2);
	  
	  // Red Eye is left out of the size matching and keeps its own preferred size.
	  UiUtils.equalizePreferredSize(new JButton[] { boxButton, cropButton, nudgeButton });
	}
    
	// zoom & rotate
	{
	  JPanel zoomRotatePanel = new JPanel(new GridBagLayout());
	  zoomRotatePanel.setOpaque(false);
	  gbc2 = new GridBagConstraints();
	  gbc2.gridy = 2;
	  gbc2.gridwidth = 3;
	  gbc2.fill = GridBagConstraints.HORIZONTAL;
	  gbc2.weightx = 1;
	  gbc2.insets = new Insets(5,0,0,0);
	  add(zoomRotatePanel, gbc2);

      JLabel zoomLabel = new JLabel("Zoom");
      zoomLabel.setHorizontalAlignment(JLabel.CENTER);
      zoomLabel.setVerticalAlignment(JLabel.BOTTOM);
      zoomLabel.setFont(labelFont);
      zoomLabel.setForeground(textColor);
      gbc2 = new GridBagConstraints();
      // Each label spans two columns, so it centres over its pair of buttons in row 1: Zoom over
      // In and Out, and Rotate over the two 90° buttons.
      gbc2.gridwidth = 2;
      zoomRotatePanel.add(zoomLabel, gbc2);

      JLabel rotateLabel = new JLabel("Rotate");
      rotateLabel.setHorizontalAlignment(JLabel.CENTER);
      rotateLabel.setVerticalAlignment(JLabel.BOTTOM);
      rotateLabel.setFont(labelFont);
      rotateLabel.setForeground(textColor);
      gbc2 = new GridBagConstraints();
      gbc2.gridwidth = 2;
      zoomRotatePanel.add(rotateLabel, gbc2);

      zoomInButton = StyleFactory.getInstance().createStyledButton("In", 
    		  new ImageIcon(getClass().getResource("/images/ccControls/zoomin1.png")),
              labelFont, textColor);
      zoomInButton.addActionListener(actionHandler);
      zoomInButton.setActionCommand("Zoom In");
      // Client property read by the macOS Aqua look and feel to draw In and Out as one segmented
      // control, as its first and last segments; the rotate pair uses the same property.
      zoomInButton.putClientProperty("JButton.segmentHorizontalPosition","first");
      zoomInButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 1;
      zoomRotatePanel.add(zoomInButton, gbc2);

      zoomOutButton = StyleFactory.getInstance().createStyledButton("Out", 
    		  new ImageIcon(getClass().getResource("/images/ccControls/zoomout1.png")),
              labelFont, textColor);      
      zoomOutButton.addActionListener(actionHandler);
      zoomOutButton.setActionCommand("Zoom Out");
      zoomOutButton.putClientProperty("JButton.segmentHorizontalPosition","last");
      zoomOutButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 1;
      zoomRotatePanel.add(zoomOutButton, gbc2);
      
      UiUtils.equalizePreferredSize(new JButton[] { zoomInButton, zoomOutButton });
      
      rotateLeftButton = StyleFactory.getInstance().createStyledButton("90\u00B0 Left", 
    		  new ImageIcon(getClass().getResource("/images/ccControls/rotateleft1.png")),
              labelFont, textColor);
      // The rotate buttons report to this panel rather than the shared handler, with the commands
      // Rotate Left and Rotate Right.
      rotateLeftButton.addActionListener(this);
      rotateLeftButton.setActionCommand("Rotate Left");
      rotateLeftButton.putClientProperty("JButton.segmentHorizontalPosition","first");
      rotateLeftButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 1;
      zoomRotatePanel.add(rotateLeftButton, gbc2);

      rotateRightButton = StyleFactory.getInstance().createStyledButton("90\u00B0 Right", 
    		  new ImageIcon(getClass().getResource("/images/ccControls/rotateright1.png")),
              labelFont, textColor);
      rotateRightButton.addActionListener(this);
      rotateRightButton.setActionCommand("Rotate Right");
      rotateRightButton.putClientProperty("JButton.segmentHorizontalPosition","last");
      rotateRightButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 1;
      zoomRotatePanel.add(rotateRightButton, gbc2);
      
      UiUtils.equalizePreferredSize(new JButton[] { rotateLeftButton, rotateRightButton });	  
	}

	  // effect/shape
	  {
      JPanel effectShapePanel = new JPanel(new GridBagLayout());
      effectShapePanel.setOpaque(false);
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 3;
      gbc2.gridwidth = 3;
      gbc2.fill = GridBagConstraints.HORIZONTAL;
      gbc2.weightx = 1;
      gbc2.insets = new Insets(5,0,0,0);
      add(effectShapePanel, gbc2);
      
      // choose effect

      effectButton = StyleFactory.getInstance().createStyledButton("Effect", 
      		new ImageIcon(getClass().getResource("/images/ccControls/photoeffect1.png")),
              labelFont, textColor);
      effectButton.addActionListener(actionHandler);
      effectButton.setActionCommand("Choose Effect");
      effectButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
      gbc2.anchor = GridBagConstraints.EAST;
      // A ten-pixel right inset keeps a gap between Effect and Shape.
      gbc2.insets = new Insets(0,0,0,10);
      effectShapePanel.add(effectButton, gbc2);

      // choose shape
      
      shapeButton = StyleFactory.getInstance().createStyledButton("Shape", 
    		  new ImageIcon(getClass().getResource("/images/ccControls/photoshape1.png")),
              labelFont, textColor);
      shapeButton.addActionListener(actionHandler);
      shapeButton.setActionCommand("Choose Shape");
      shapeButton.addActionListener(ZoomIconUIEffect.actionListener);

      gbc2 = new GridBagConstraints();
      gbc2.anchor = GridBagConstraints.WEST;
      effectShapePanel.add(shapeButton, gbc2);
      
      
      UiUtils.equalizePreferredSize(new JButton[] { effectButton, shapeButton });
	  }

    // rotate

    JLabel rotateFieldLabel = new JLabel("Rotate");
    rotateFieldLabel.setHorizontalAlignment(JLabel.CENTER);
    rotateFieldLabel.setFont(labelFont);
    rotateFieldLabel.setForeground(textColor);

    // One integer format serves both the rotate and opacity fields; three integer digits are
    // enough to show -180 to 180 and 0 to 100 in full.
    NumberFormat format = NumberFormat.getIntegerInstance();
    format.setMaximumIntegerDigits(3);

    // Formatted field holding an Integer, set below; focus changes and Enter are reported to this
    // panel through the focus and action listeners.
    rotateField = new JFormattedTextField(format);

    {
      rotateField
          .setBorder(BorderFactory
              .createCompoundBorder(BorderFactory.createLineBorder(textColor,1),
                  BorderFactory.createEmptyBorder(2,2,2,2)));
      
      rotateField.setHorizontalAlignment(JFormattedTextField.CENTER);
      rotateField.setValue(new Integer(0));
      rotateField.setFont(labelFont);
      rotateField.setForeground(textColor);
      rotateField.addFocusListener(this);
      rotateField.addActionListener(this);
      rotateField.addKeyListener(keyNavigator);
      Dimension d = rotateField.getPreferredSize();
      // Keeps the natural height but narrows the field to 30 pixels; the two numeric fields are
      // equalized later.
      d.width = 30;
      rotateField.setPreferredSize(d);
      
      JPanel rotateInputPanel = new JPanel(new GridBagLayout());
      rotateInputPanel.setOpaque(false);
      gbc2 = new GridBagConstraints();
      gbc2.weightx = 1;
      gbc2.fill = GridBagConstraints.HORIZONTAL;
      rotateInputPanel.add(rotateFieldLabel, gbc2);
      gbc2 = new GridBagConstraints();
      // Label and field share cell (0,0). The label fills the cell horizontally with centred text,
      // and the field is anchored EAST, so the field sits over the right end of the label's row.
      gbc2.gridx = 0;
      gbc2.gridy = 0;
      gbc2.anchor = GridBagConstraints.EAST;
      rotateInputPanel.add(rotateField, gbc2);
      
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 4;
      gbc2.anchor = GridBagConstraints.EAST;
      gbc2.fill = GridBagConstraints.HORIZONTAL;
      gbc2.weightx = 1;
      gbc2.gridwidth = 3;
      gbc2.insets = new Insets(5,0,0,0);
      add(rotateInputPanel, gbc2);
    }

    // On Windows a TickSlider is used in place of a plain JSlider, and both are configured the
    // same way below.
    rotationSlider = (UiUtils.isWindows()) ? new TickSlider() : new JSlider();

    // With the range set below, -180 to 180, major ticks every 45 degrees fall at -180, -135,
    // through 180, which is nine marks; minor ticks fall every 15 degrees.
    rotationSlider.setMajorTickSpacing(45);
    rotationSlider.setMinorTickSpacing(15);
    rotationSlider.setSnapToTicks(false);
    // For a plain JSlider, 0 is set while the default 0 to 100 range applies, and it stays 0 once
    // the range becomes -180 to 180, since 0 lies inside both.
    rotationSlider.setValue(0);
    rotationSlider.setMaximum(180);
    rotationSlider.setMinimum(-180);
    rotationSlider.setPaintTicks(true);
    rotationSlider.setPaintLabels(true);
    rotationSlider.setOpaque(false);
    rotationSlider.setFocusable(false);
    // Applies labelFont to the slider's labels; this slider passes 90 and the opacity slider
    // passes 20.
    StyleFactory.getInstance().setSliderLabels(rotationSlider, labelFont, 90);

    // Slider moves reach this panel through a PhotoRotationSliderListener bound to it.
    rotationSlider.addChangeListener(new PhotoRotationSliderListener(this));
    gbc2 = new GridBagConstraints();
    gbc2.gridy = 5;
    gbc2.anchor = GridBagConstraints.WEST;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.gridwidth = 3;
    add(rotationSlider, gbc2);

    // opacity

    JLabel opacityLabel = new JLabel("Opacity");
    opacityLabel.setHorizontalAlignment(JLabel.CENTER);
    opacityLabel.setFont(labelFont);
    opacityLabel.setForeground(textColor);

    opacityField = new JFormattedTextField(format);
    
    {
      opacityField
          .setBorder(BorderFactory
              .createCompoundBorder(BorderFactory.createLineBorder(textColor,1),
                  BorderFactory.createEmptyBorder(2,2,2,2)));
      opacityField.setHorizontalAlignment(JFormattedTextField.CENTER);
      // Opacity starts at 100, the same as the slider's starting value set below.
      opacityField.setValue(new Integer(100));
      opacityField.setFont(labelFont);      
      opacityField.setForeground(textColor);
      opacityField.addFocusListener(this);
      opacityField.addActionListener(this);
      opacityField.addKeyListener(keyNavigator);

      JPanel opacityInputPanel = new JPanel(new GridBagLayout());
      opacityInputPanel.setOpaque(false);
      gbc2 = new GridBagConstraints();
      gbc2.weightx = 1;
      gbc2.fill = GridBagConstraints.HORIZONTAL;
      opacityInputPanel.add(opacityLabel, gbc2);
      gbc2 = new GridBagConstraints();
      gbc2.gridx = 0;
      gbc2.gridy = 0;
      gbc2.anchor = GridBagConstraints.EAST;
      opacityInputPanel.add(opacityField, gbc2);
      gbc2 = new GridBagConstraints();
      gbc2.gridy = 6;
      gbc2.anchor = GridBagConstraints.EAST;
      gbc2.fill = GridBagConstraints.HORIZONTAL;
      gbc2.weightx = 1;
      gbc2.gridwidth = 3;
      add(opacityInputPanel, gbc2);
    }

    // No minimum or maximum is set, so the slider keeps the range from its constructor; for a
    // plain JSlider that is 0 to 100, which holds the starting value of 100.
    opacitySlider = (UiUtils.isWindows()) ? new TickSlider() : new JSlider();
    opacitySlider.setOpaque(false);
    opacitySlider.setValue(100);
    // Major ticks every 10 and minor ticks every 5; on a 0 to 100 range that gives 11 major marks.
    opacitySlider.setMajorTickSpacing(10);
    opacitySlider.setMinorTickSpacing(5);
    opacitySlider.setSnapToTicks(false);
    opacitySlider.setPaintLabels(true);
    opacitySlider.setPaintTicks(true);
    opacitySlider.setFocusable(false);
    
    StyleFactory.getInstance().setSliderLabels(opacitySlider, labelFont, 20);
    
    opacitySlider.addChangeListener(new FloatSliderListener(this));
    gbc2 = new GridBagConstraints();
    gbc2.gridy = 7;
    gbc2.anchor = GridBagConstraints.WEST;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.gridwidth = 3;
    add(opacitySlider, gbc2);
    
    // Must run after both fields exist; the 30-pixel width set on rotateField earlier takes part
    // in this matching.
    UiUtils.equalizePreferredSize(new JFormattedTextField[] { rotateField, opacityField });
    
    { 
      JPanel editRow = new JPanel(new GridBagLayout());
      editRow.setOpaque(false);
      gbc2 = new GridBagConstraints();
      // Row 8, the last row; its 5-pixel bottom inset leaves space under the edit buttons.
      gbc2.gridy = 8;
	  gbc2.fill = GridBagConstraints.HORIZONTAL;
	  gbc2.gridwidth = 3;
	  gbc2.weightx = 1;
	  gbc2.insets = new Insets(0,0,5,0);
	  add(editRow, gbc2);
      
      editButton = StyleFactory.getInstance().createStyledButton("Edit", 
      		new ImageIcon(getClass().getResource("/images/ccControls/edit1.png")),
              labelFont, textColor);
      editButton.addActionListener(actionHandler);
      editButton.setActionCommand("Edit");
      editButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
	  // EAST on Edit and WEST on Remove, each with weightx 1, squeeze the three buttons together
	  // in the centre, with Replace between them.
	  gbc2.anchor = GridBagConstraints.EAST;
	  gbc2.weightx = 1;
      editRow.add(editButton, gbc2);

      replaceButton = StyleFactory.getInstance().createStyledButton("Replace", 
      		new ImageIcon(getClass().getResource("/images/ccControls/reset1.png")),
              labelFont, textColor);
      replaceButton.addActionListener(actionHandler);
      replaceButton.setActionCommand("Replace");
      replaceButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
	  editRow.add(replaceButton, gbc2);

      removeButton = StyleFactory.getInstance().createStyledButton("Remove", 
      		new ImageIcon(getClass().getResource("/images/ccControls/remove1.png")),
              labelFont, textColor);
      removeButton.addActionListener(actionHandler);
      removeButton.setActionCommand("Remove");
      removeButton.addActionListener(ZoomIconUIEffect.actionListener);
      gbc2 = new GridBagConstraints();
      gbc2.anchor = GridBagConstraints.WEST;
	  gbc2.weightx = 1;
      editRow.add(removeButton, gbc2);
          
      UiUtils.equalizePreferredSize(new JButton[] { editButton, replaceButton, removeButton });
	}

    // The combo box items come from the ShapeTypes message, split as comma-separated values.
    String shapeNames[] = UiUtils.splitCsv(Messages.get("ShapeTypes"));
    shapeComboBox = new JComboBox(shapeNames);
  }

  @Override
  public final void bindModel(Page model)
  {
    // Both sliders' labels are refreshed on every bind, before the base class binds the page.
    StyleFactory.refreshSliderLabels(opacitySlider);
    StyleFactory.refreshSliderLabels(rotationSlider);

    super.bindModel(model);
  }

}
