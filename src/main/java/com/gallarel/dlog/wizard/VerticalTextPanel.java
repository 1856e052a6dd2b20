package com.gallarel.dlog.wizard;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/*******************************************************************************
 * A panel for showing vertical text in the spine.
 */
final class VerticalTextPanel extends JPanel
{

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private SpineOptionsPage owner;

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Constructor for the spine text panel.
   *
   * @param owner instance of parent class
   */
  VerticalTextPanel(final SpineOptionsPage owner)
  {
    super();

    this.owner = owner;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Draw the panel.
   *
   * @param gc The graphics context.
   */
  @Override
  public final void paintComponent(final Graphics gc)
  {
    super.paintComponent(gc);

    final Graphics2D g = (Graphics2D) gc;
    // When "no spine text" is checked, only the background is painted.
    if (!owner.noSpineTextCheckBox.isSelected())
    {
      // Rotate the coordinates
      final AffineTransform t = g.getTransform();
      // Rotates 90 degrees clockwise so the text runs top to bottom; (6, -7) then lands 7 pixels
      // from the left and 6 from the top.
      g.transform(AffineTransform.getRotateInstance(Math.toRadians(90)));

      // Print the text
      final String spineText = owner.spineTextField.getText();
      final String fontName = (String) owner.spineFontCombo.getSelectedItem();

      // Get the text size setting and halve it
      final int sizePixels = Integer.parseInt(
          (String) owner.spineFontSizeCombo.getSelectedItem());
      // The combo value is halved, for example 24 to 12. Its items must be numeric strings or
      // parseInt throws.
      final int sizePoints = sizePixels / 2;

      // Assign the text size setting
      Font f = new Font(fontName, Font.PLAIN, sizePoints);
      f = f.deriveFont(sizePixels / 2.0f);

      owner.spinePanel.setFont(f);
      owner.spinePanel.setForeground(owner.spineColor);

      g.drawString(spineText, 6, -7);

      // Restore the coordinates.
      g.setTransform(t);
    }
  }
}
