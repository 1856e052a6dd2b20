/*
 * Builds a Swing editor for a multi-stop gradient paint, with color stops on a slider over 0 to 1,
 * a color swatch, style and cycle choices and a live preview. The slider and the preview share one
 * thumb model, so stop edits reach the preview directly; the preview builds the paint, and
 * syncFromPreview copies it into setGradient. setGradient pushes a paint onto the controls, stores
 * it and fires a "gradient" property change, which is how outside code sees edits. The
 * updatingThumbs flag, set around slider callbacks, keeps setGradient from rebuilding the thumbs
 * being handled.
 */
package com.gallarel.util;

import com.gallarel.dlog.MMColorChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXMultiThumbSlider;
import org.jdesktop.swingx.color.GradientPreviewPanel;
import org.jdesktop.swingx.color.GradientThumbRenderer;
import org.jdesktop.swingx.color.GradientTrackRenderer;
import org.jdesktop.swingx.multislider.ThumbListener;

public class GradientChooser extends JPanel {

  /**
   * Holds the color stops. Its model is shared with previewPanel, and the constructor limits
   * positions to 0.0 through 1.0.
   */
  private JXMultiThumbSlider<Color> thumbSlider;
  private JButton deleteButton;
  private JButton addButton;
  /**
   * Acts as the swatch for the selected thumb: its background is that thumb's color, and the
   * "background" listener added in the constructor writes any change of it back to the thumb.
   */
  private JButton colorButton;
  /**
   * After construction its model holds GradientStyle constants, and both setGradient and
   * itemStateChanged compare the selection against them by identity.
   */
  private JComboBox styleCombo; // linear or radial
  /**
   * Draws the gradient from the shared thumb model plus its own radial, reflected, repeated and
   * reversed flags; its getGradient result is what syncFromPreview copies into this chooser.
   */
  private GradientPreviewPanel previewPanel;
  private JRadioButton noneRadio; // nothing special
  private JRadioButton reflectRadio; // reflect the gradient
  private JRadioButton repeatRadio; // repeat the gradient
  /**
   * Public so a caller can clear it directly, as GradientColorPanel.reset does; setGradient never
   * changes it.
   */
  public JCheckBox reversedCheck; // draw the gradient in reverse order
  
  // The actual gradient being worked on.
  private MultipleGradientPaint gradient;
  
  // true if we are updating the thumbs and don't want to respond to events from them
  private boolean updatingThumbs = false;

  // Our logger 
  static Logger logger = Logger.getLogger(GradientChooser.class);
  
  /**
   * Constructor. Create a gradient chooser.
   */
  public GradientChooser() {
    
    // create elements def
    this.thumbSlider = new JXMultiThumbSlider<Color>();
    this.previewPanel = new GradientPreviewPanel();    
    // Sharing the slider's model means every added, moved, recolored or removed thumb is seen by
    // the preview without copying.
    previewPanel.setMultiThumbModel(thumbSlider.getModel());
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    JPanel panel6 = new JPanel();
    JLabel label3 = new JLabel();
    this.colorButton = new JButton();
    this.addButton = new JButton();
    this.deleteButton = new JButton();
    JPanel panel3 = new JPanel();
    JPanel panel8 = new JPanel();
    JPanel panel9 = new JPanel();
    JLabel label1 = new JLabel();
    this.styleCombo = new JComboBox();
    JLabel label2 = new JLabel();
    this.noneRadio = new JRadioButton();
    this.reflectRadio = new JRadioButton();
    this.repeatRadio = new JRadioButton();
    this.reversedCheck = new JCheckBox();

    //======== panel1 ========
    {
      panel1.setLayout(new GridBagLayout());
      
      //======== panel2 ========
      {
        panel2.setLayout(new GridBagLayout());
        
        panel2.setBorder(BorderFactory.createTitledBorder(Res.get("Gradient.Color.Label")));
        
        // thumbSlider would be here
        {
          GridBagConstraints cons = new GridBagConstraints();
          cons.gridx = 0;
          cons.gridy = 0;
          // The slider spans both columns of row 0; the add/delete panel sits below it in column 0
          // and the swatch panel in column 1.
          cons.gridwidth = 2;
          cons.fill = GridBagConstraints.HORIZONTAL;
          cons.insets = new Insets(0, 5, 0, 5);
          panel2.add(this.thumbSlider, cons);
        }
        
      // panel4 (add/delete) would be here
        {
          JPanel panel4 = new JPanel();
          // One column with any number of rows and a 2-pixel vertical gap stacks the add and
          // delete buttons.
          panel4.setLayout(new GridLayout(0,1,0,2));
          
          this.addButton.setText(Res.get("Gradient.Color.Add"));
          addButton.setFocusable(false);
          panel4.add(addButton);
          
          deleteButton.setText(Res.get("Gradient.Color.Delete"));
          deleteButton.setFocusable(false);
          panel4.add(deleteButton);
          
          GridBagConstraints cons = new GridBagConstraints();
          cons.gridx = 0;
          cons.gridy = 1;
          cons.anchor = GridBagConstraints.NORTHWEST;
          cons.weightx = 1.0;
          cons.insets = new Insets(5, 5, 5, 5);
          panel2.add(panel4, cons);
        }
        
        // panel6 would be here
        {
          panel6.setLayout(new GridBagLayout());
          
          label3.setText(Res.get("Gradient.Color.Color"));
          {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = 0;
            cons.gridy = 0;
            cons.ipadx = 2;
            cons.ipady = 2;
            cons.anchor = GridBagConstraints.EAST;
            cons.insets = new Insets(4, 4, 4, 4);
            panel6.add(label3, cons);
          }
          
          // Stays disabled until a thumb is selected; onThumbUpdated enables it.
          colorButton.setEnabled(false);
          colorButton.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
          // A plain BasicButtonUI, opaque with content fill off, lets the button paint its
          // background as a flat color swatch rather than a themed button face.
          colorButton.setUI(new BasicButtonUI());
          colorButton.setContentAreaFilled(false);
          colorButton.setFocusable(false);
          colorButton.setOpaque(true);
          colorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
              // The wait cursor covers only the dialog's construction and is reset before the
              // dialog is shown.
              GradientChooser.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              MMColorChooser mydlg =
                new MMColorChooser(GradientChooser.this, Res.get("Gradient.ChooseAColor"),
                  colorButton.getBackground(), null);
              GradientChooser.this.setCursor(Cursor.getDefaultCursor());
              mydlg.setVisible(true); // show dialog
              // getColor is read as soon as setVisible returns; a null result leaves the swatch
              // and the thumb as they were.
              Color newColor = mydlg.getColor();
              if (newColor != null) {
                // When the color differs, this setBackground already triggers the "background"
                // listener; the next two calls also apply and announce a pick equal to the current
                // color, which fires no property change.
                colorButton.setBackground(newColor);
                applySelectedColor();
                GradientChooser.this.notifyGradientChanged();
              }
            }
          });
          
          {
            Dimension dimension = new Dimension(40,40);
            colorButton.setPreferredSize(dimension);
            GridBagConstraints cons = new GridBagConstraints();
            cons.fill = GridBagConstraints.NONE;
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(5,4,0,10);
            // With default grid positions, the swatch lands to the right of its label in row 0 of
            // panel6.
            panel6.add(colorButton, cons);
          }
          
          {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = 1;
            cons.gridy = 1;
            cons.anchor = GridBagConstraints.NORTHWEST;
            cons.weightx = 1.0;
            cons.weighty = 1.0;
            cons.insets = new Insets(5, 5, 5, 5);
            panel2.add(panel6, cons);
          }
        }
        
        {
          GridBagConstraints cons = new GridBagConstraints();
          cons.fill = GridBagConstraints.HORIZONTAL;
          cons.weightx = 1.0;
          panel1.add(panel2, cons);
        }
      }
      
      // panel3 would be here
      {
        panel3.setLayout(new GridBagLayout());
        panel3.setBorder(BorderFactory.createTitledBorder(Res.get("Gradient.Options.Label")));
        
        // panel8 would be here 
        panel8.setLayout(new GridBagLayout());

        // label1 would be here         
        {
          label1.setText(Res.get("Gradient.Options.Style"));

          GridBagConstraints cons = new GridBagConstraints();
          cons.gridy = 0;
          cons.anchor = GridBagConstraints.EAST;
          cons.insets = new Insets(4, 4, 4, 4);

          panel8.add(label1, cons);
        }

        // styleCombo would be here
        {
          // These localized labels are replaced further down by the GradientStyle constants once
          // the listeners are wired.
          this.styleCombo.setModel(new DefaultComboBoxModel(new String[] {
              Res.get("Gradient.Options.Linear"), Res.get("Gradient.Options.Radial")}));
          styleCombo.setFocusable(false);
          {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridy = 0;
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(4, 4, 4, 4);
            panel8.add(styleCombo, cons);
          }
        }
        
        // label2 would be here
        {
          label2.setText(Res.get("Gradient.Options.Type"));
          {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridy = 0;
            cons.anchor = GridBagConstraints.EAST;
            cons.insets = new Insets(4, 4, 4, 4);
            
            panel8.add(label2, cons);
          }
        }
        
        // noneRadio would be here
        {
          // noneRadio starts selected, matching a paint with no cycle method; the button group
          // keeps the three cycle choices exclusive.
          buttonGroup1.add(noneRadio);
          noneRadio.setSelected(true);
          noneRadio.setText(Res.get("Gradient.Options.None"));
          noneRadio.setFocusable(false);
          noneRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
          noneRadio.setMargin(new Insets(0, 0, 0, 0));
          {
            GridBagConstraints cons = new GridBagConstraints();
            // With gridx left relative, label1, the combo, label2 and this radio fill columns 0 to
            // 3 of row 0, so reflect and repeat below stack under it in column 3.
            cons.gridy = 0;
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(4, 4, 4, 4);
            panel8.add(noneRadio, cons);
          }
        }

        // reflectRadio would be here
        {
          buttonGroup1.add(reflectRadio);
          reflectRadio.setText(Res.get("Gradient.Options.Reflect"));
          reflectRadio.setFocusable(false);
          reflectRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
          reflectRadio.setMargin(new Insets(0, 0, 0, 0));
          {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = 3;
            cons.gridy = 2;
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(0, 4, 4, 4);
            panel8.add(reflectRadio, cons);
          }
        }
        
        // repeatRadio would be here
        {
          buttonGroup1.add(repeatRadio);
          repeatRadio.setText(Res.get("Gradient.Options.Repeat"));
          repeatRadio.setFocusable(false);
          repeatRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
          repeatRadio.setMargin(new Insets(0, 0, 0, 0));
          {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = 3;
            cons.gridy = 3;
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(4, 4, 4, 4);
            panel8.add(repeatRadio, cons);
          }
        }
        
        // reversedCheck would be here
        {
          reversedCheck.setText(Res.get("Gradient.Options.Reverse"));
          reversedCheck.setFocusable(false);
          reversedCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
          reversedCheck.setMargin(new Insets(0, 0, 0, 0));
          {
            GridBagConstraints cons = new GridBagConstraints();
            // The reverse check box sits in column 1 of the last row, under the style combo.
            cons.gridx = 1;
            cons.gridy = 3;
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(4, 4, 4, 4);
            panel8.add(reversedCheck, cons);
          }
        }
        
        // end of panel8. add to panel3
        {
          GridBagConstraints cons = new GridBagConstraints();
          cons.anchor = GridBagConstraints.NORTHWEST;
          panel3.add(panel8, cons);
        }
        
        {
          GridBagConstraints cons = new GridBagConstraints();
          cons.gridy = 1;
          cons.anchor = GridBagConstraints.NORTH;
          cons.weightx = 1.0;
          cons.weighty = 1.0;
          panel1.add(panel3, cons);
        }
      }
    }
    
    // panel9 would be here
    {
      panel9.setLayout(new GridBagLayout());
      panel9.setBorder(BorderFactory.createTitledBorder(Res.get("Gradient.Preview.Label")));
      
      //======== previewPanel ========
      {
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        previewPanel.setPreferredSize(new Dimension(130, 130));        
        {
          GridBagConstraints cons = new GridBagConstraints();
          cons.fill = GridBagConstraints.BOTH;
          cons.weightx = 10.0;
          cons.weighty = 10.0;
          panel9.add(previewPanel, cons);
        }
      }

      {
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 1;
        cons.gridy = 0;
        // The preview takes column 1 and spans both rows, beside the color and options panels.
        cons.gridheight = 2;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.NORTH;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        panel1.add(panel9, cons);
      }
    }
    
    // extra setup
    this.setLayout(new BorderLayout());
    this.add(panel1, BorderLayout.CENTER);
    // Runs while the slider still has no thumbs, so delete starts out disabled.
    updateDeleteState();
    // Any change of the swatch's background is copied into the selected thumb and announced.
    // Component fires nothing when the old and new colors are equal, which ends the round trip
    // through onThumbUpdated.
    colorButton.addPropertyChangeListener("background", new PropertyChangeListener() {
      public final void propertyChange(java.beans.PropertyChangeEvent evt) {
        applySelectedColor();
        notifyGradientChanged();
      }
    });

    // wire up listeners
    ControlsListener cl = new ControlsListener();
    this.addButton.addActionListener(cl);
    this.deleteButton.addActionListener(cl);
    this.styleCombo.addItemListener(cl);
    // Swapped in after the item listener is added, so itemStateChanged and setGradient see
    // GradientStyle values; the first constant, Linear, becomes the selection.
    this.styleCombo.setModel(new DefaultComboBoxModel(GradientStyle.values()));
    this.noneRadio.addActionListener(cl);
    this.reflectRadio.addActionListener(cl);
    this.repeatRadio.addActionListener(cl);
    this.reversedCheck.addActionListener(cl);

    // wire up bean events
    this.thumbSlider.setOpaque(false);
    this.thumbSlider.setPreferredSize(new Dimension(100, 35));
    // Positions are fractions along the gradient, so the range is fixed at 0.0 to 1.0.
    thumbSlider.getModel().setMinimumValue(0.0f);
    thumbSlider.getModel().setMaximumValue(1.0f);
    // Starting stops: black at 0.0, red at 0.5 and white at 1.0.
    thumbSlider.getModel().addThumb(0.0f, Color.black);
    thumbSlider.getModel().addThumb(0.5f, Color.red);
    thumbSlider.getModel().addThumb(1.0f, Color.white);

    this.thumbSlider.setThumbRenderer(new GradientThumbRenderer());
    this.thumbSlider.setTrackRenderer(new GradientTrackRenderer());
    this.thumbSlider.addMultiThumbListener(new SliderThumbHandler());
    // Whenever the preview recomputes its paint and fires "gradient", the new paint is pulled into
    // this chooser.
    previewPanel.addPropertyChangeListener("gradient", new PropertyChangeListener() {
      public final void propertyChange(PropertyChangeEvent evt) {
        syncFromPreview(); 
      }
    });

    // ready to go
    this.syncFromPreview();
  }

  /**
   * Returns the currently selected gradient.
   * @return a MultipleGradientPaint that represents the current value of the dialog
   */
  public MultipleGradientPaint getGradient() {
    return this.gradient;
  }

  /**
   * Set the chooser to select the specified gradient.
   * @param value a MultipleGradientPaint that represents the current value of the dialog
   */
  public void setGradient(MultipleGradientPaint value) {
    // When the same paint object comes back, for instance through syncFromPreview after the
    // preview fired, nothing is redone and no event fires. value must not be null, since its
    // fractions are read next.
    if (this.gradient==value) {
      return;
    }
    float[] fractions = value.getFractions();
    Color[] colors = value.getColors();

    // update gui
    if (!this.updatingThumbs) {
      // A different stop count forces a rebuild: with three thumbs and a four-stop paint, all
      // three are removed and four are added. An equal count reuses the thumbs by index, keeping
      // the shared model's thumbs in place.
      if (this.thumbSlider.getModel().getThumbCount() != value.getColors().length) {
        // remove thumbs
        while (this.thumbSlider.getModel().getThumbCount() > 0) {
          this.thumbSlider.getModel().removeThumb(0);
        }
        // add thumbs
        for (int i = 0; i < fractions.length; i++) {
          this.thumbSlider.getModel().addThumb(fractions[i], colors[i]);
        }
      } else {
        // reuse thumbs
        for (int i = 0; i < fractions.length; i++) {
          this.thumbSlider.getModel().getThumbAt(i).setObject(colors[i]);
          this.thumbSlider.getModel().getThumbAt(i).setPosition(fractions[i]);
        }
      }
    }
    if (value instanceof RadialGradientPaint) {
      // Changing the selection fires itemStateChanged, which recalculates the preview and calls
      // back into setGradient; comparing first avoids that when the style already matches.
      if (styleCombo.getSelectedItem() != GradientStyle.Radial) {
        styleCombo.setSelectedItem(GradientStyle.Radial);
      }
    } else {
      if (styleCombo.getSelectedItem() != GradientStyle.Linear) {
        styleCombo.setSelectedItem(GradientStyle.Linear);
      }
    }
    // The cycle method picks one radio and sets the preview's reflect and repeat flags so at most
    // one is on; the reverse check box is left as it is.
    if (value.getCycleMethod() == MultipleGradientPaint.REFLECT) {
      reflectRadio.setSelected(true);
      previewPanel.setReflected(true);
      previewPanel.setRepeated(false);
    } else if (value.getCycleMethod() == MultipleGradientPaint.REPEAT) {
      repeatRadio.setSelected(true);
      previewPanel.setRepeated(true);
      previewPanel.setReflected(false);
    } else {
      noneRadio.setSelected(true);
      previewPanel.setReflected(false);
      previewPanel.setRepeated(false);
    }
    previewPanel.setGradient(value);
        
    // The old value is read before the field changes so listeners get both; firePropertyChange
    // skips the event when the two are equal and non-null.
    MultipleGradientPaint oldGradient = this.getGradient();
    this.gradient = value;
    this.firePropertyChange("gradient", oldGradient, this.getGradient());
    this.repaint();
  }

  /**
   * Called when the preview panel has changed to sync up to it.
   */
  private void syncFromPreview() 
  {
    this.setGradient(this.previewPanel.getGradient());
  }

  /**
   * Updates the color button and the delete button for the given thumb
   * (-1 for none), then syncs the gradient from the preview.
   */
  private void onThumbUpdated(int thumb, float pos, Color col) 
  {   
     logger.debug("updating: " + thumb + " " + pos + " " + col);
     
     // thumb -1 means no selection: the swatch becomes a disabled, non-opaque black box and delete
     // is turned off.
     if (thumb==-1) {
       this.colorButton.setOpaque(false);
       this.colorButton.setEnabled(false);
       this.colorButton.setBackground(Color.black);
       this.deleteButton.setEnabled(false);
     } else {
      this.colorButton.setOpaque(true);
       this.colorButton.setEnabled(true);
       // If col differs from the current background, this fires the "background" listener, which
       // writes col back to the selected thumb and re-enters this method once; the second pass
       // sets an equal color, so no further event fires.
       this.colorButton.setBackground(col);  
       this.deleteButton.setEnabled(true);     
     }
     
     // Runs after the enabling above, so with two or fewer thumbs delete ends up disabled even
     // when a thumb is selected.
     updateDeleteState();
     // Pulls the preview's paint into setGradient so the stored gradient and the "gradient"
     // listeners follow the thumb change.
     syncFromPreview();
   }

  /**
   * Disables the delete button when there are too few thumbs left to delete one.
   */
  private void updateDeleteState() {
    // Only ever disables, so a gradient keeps at least two stops. With three thumbs delete can be
    // on; after one deletion the count is 2 and delete turns off. Only onThumbUpdated turns it
    // back on.
    if (this.thumbSlider.getModel().getThumbCount()<=2) {
      this.deleteButton.setEnabled(false);
    }
 }

  /**
   * Fires a property change to announce that the gradient has changed. 
   */
  private void notifyGradientChanged() {

    // A null old value forces the event to fire even when the stored gradient is unchanged; the
    // preview then rebuilds its paint from the shared thumb model.
    firePropertyChange("gradient", null, this.getGradient());
    this.previewPanel.calculateGradient();
    this.previewPanel.repaint();
  }

  /**
   * Takes the color of the color button and applies it to the selected thumb.
   */
  private void applySelectedColor() {
    // -1 means no thumb is selected, in which case the swatch color is applied nowhere.
    int index = this.thumbSlider.getSelectedIndex();
    if (index >= 0) {
      Color newcol = this.colorButton.getBackground();
      this.thumbSlider.getModel().getThumbAt(index).setObject(newcol);
      // Passes the thumb's current position so that only its color changes.
      this.onThumbUpdated(index,this.thumbSlider.getModel().getThumbAt(index).getPosition(), newcol);
    }
  }
  
  /**
   * Return a string representation of this gradient.
   * @return String representation of the gradient
   */
  public static String toString(MultipleGradientPaint mgp) {
    StringBuilder builder = new StringBuilder();
    builder.append(mgp.getClass().getName());
    Color[] colors = mgp.getColors();
    float[] fractions = mgp.getFractions();
    builder.append("[");
    for (int i=0; i<colors.length; i++) {
      // getRGB includes alpha, so opaque red prints as #ffff0000. Black at 0.0 and white at 1.0
      // give [#ff000000:0.0, #ffffffff:1.0, ], with a separator after the last stop too. fractions
      // must be at least as long as colors.
      builder.append("#").append(Integer.toHexString(colors[i].getRGB()));
      builder.append(":");
      builder.append(fractions[i]);
      builder.append(", ");
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * Available gradient styles.
   *
   */
  enum GradientStyle {
    Linear, Radial
  }

  /**
   * This class provides all listening behavior for all controls except the JXMultiThumbSlider.
   *
   */
  final class ControlsListener implements ActionListener, ItemListener 
  {
    public final void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == GradientChooser.this.addButton) { // handle add
          Color insertCol = Color.black;
        
        // Each add inserts a black stop at position 0.2, whatever is selected; the returned thumb
        // index is only logged.
        int newnum = GradientChooser.this.thumbSlider.getModel().addThumb(0.2f, insertCol);
        GradientChooser.logger.debug(new StringBuilder("new number = ").append(newnum).toString());
      } else if (evt.getSource() == GradientChooser.this.deleteButton) { // handle delete
        int idx = GradientChooser.this.thumbSlider.getSelectedIndex();
        // Delete needs a selected thumb; afterwards the controls are reset as if nothing were
        // selected.
        if (idx >= 0) {
          GradientChooser.this.thumbSlider.getModel().removeThumb(idx);
          GradientChooser.this.onThumbUpdated(-1, -1, null);
        }

      } else {
        // Any other source is a cycle radio or the reverse check box; all three flags are copied
        // to the preview on each click, so the preview always matches every control at once.
        GradientChooser.this.previewPanel.setReflected(GradientChooser.this.reflectRadio.isSelected());
        GradientChooser.this.previewPanel.setRepeated(GradientChooser.this.repeatRadio.isSelected());
        GradientChooser.this.previewPanel.setReversed(GradientChooser.this.reversedCheck.isSelected());
      }
      // Every branch ends by recalculating the preview, pulling its paint through setGradient and
      // repainting.
      GradientChooser.this.notifyGradientChanged();
      GradientChooser.this.syncFromPreview();
      GradientChooser.this.previewPanel.repaint();
    }

    /**
     * Runs for both the deselected and the selected item of a change, so a style switch sets the
     * radial flag and syncs twice with the same result.
     */
    public final void itemStateChanged(ItemEvent arg0) {
      if (GradientChooser.this.styleCombo.getSelectedItem() == GradientStyle.Radial) {
        GradientChooser.this.previewPanel.setRadial(true);
      } else {
        GradientChooser.this.previewPanel.setRadial(false);
      }
      // The preview is recalculated before syncing so that syncFromPreview reads the paint in the
      // new style.
      GradientChooser.this.previewPanel.calculateGradient();
      GradientChooser.this.syncFromPreview();
    }
  }

  /**
   * This class handles changes to the slider.
   *
   */
  final class SliderThumbHandler implements ThumbListener 
  {
    /**
     * Press events need no handling here; selection arrives through thumbSelected.
     */
    public final void mousePressed(MouseEvent arg0) {
    }

    public final void thumbMoved(int index, float pos) {
      GradientChooser.logger.debug(new StringBuilder("moved: ").append(index).append(" ").append(pos).toString());
      Color col = GradientChooser.this.thumbSlider.getModel().getThumbAt(index).getObject();
      // Set before onThumbUpdated so the setGradient it reaches through syncFromPreview leaves the
      // thumbs alone while one is being moved; it is cleared at the end.
      GradientChooser.this.updatingThumbs = true;
      
      GradientChooser.this.onThumbUpdated(index, pos, col);
      GradientChooser.this.updateDeleteState();
      GradientChooser.this.notifyGradientChanged();
      GradientChooser.this.updatingThumbs = false;
    }

    public final void thumbSelected(int index) {
      
      // -1 means the selection was cleared: the controls are reset and no thumb is read.
      if (index==-1) {
        GradientChooser.this.onThumbUpdated(-1, -1, Color.black);
        return ;
      }
      
      GradientChooser.this.updatingThumbs = true;
      
      float pos = GradientChooser.this.thumbSlider.getModel().getThumbAt(index).getPosition();
      Color col = GradientChooser.this.thumbSlider.getModel().getThumbAt(index).getObject();
      GradientChooser.logger.debug(new StringBuilder("selected = ").append(index).append(" ").append(pos).append(" ").append(col).toString());
      
      GradientChooser.this.onThumbUpdated(index, pos, col);
      GradientChooser.this.updateDeleteState();
      
      GradientChooser.this.thumbSlider.repaint();
      
      GradientChooser.this.updatingThumbs = false;
    }
  }
}
