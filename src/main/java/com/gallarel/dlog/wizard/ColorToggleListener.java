package com.gallarel.dlog.wizard;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*******************************************************************************
 * A ColorToggleListener is used for selecting the text color for the book
 * spine.
 */
final class ColorToggleListener implements ChangeListener
{

  //--------------------------------------------------------------------------
  private SpineOptionsPage owner;

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Change event handler for pages to select book spine options.
   *
   * @param owner instance of parent class
   */
  ColorToggleListener(final SpineOptionsPage owner)
  {
    super();

    this.owner = owner;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Set the spine text color.
   *
   * @param e The triggering event.
   */
  public final void stateChanged(final ChangeEvent e)
  {
    // Anything but the black radio being selected, including neither being selected, gives white.
    if (owner.blackTextRadio.isSelected())
    {
      owner.spineColor = Color.BLACK;
    }
    else
    {
      owner.spineColor = Color.WHITE;
    }

    // The spine panel reads spineColor when it paints, so it is repainted to show the new colour.
    owner.spinePanel.repaint();
  }

  //---------------------------------------------------------------------------
}
