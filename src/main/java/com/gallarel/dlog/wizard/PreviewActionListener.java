package com.gallarel.dlog.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*******************************************************************************
 * An action listener that forwards actions to the spine options page.
 */
final class PreviewActionListener implements ActionListener
{

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private SpineOptionsPage owner;

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Constructor for the action listener.
   *
   * @param owner instance of parent class
   */
  PreviewActionListener(final SpineOptionsPage owner)
  {
    super();

    this.owner = owner;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Handles the action.
   *
   * @param e The event that triggered this handler.
   */
  public final void actionPerformed(final ActionEvent e)
  {
    // Every action, whatever its source or event, opens the spine colour choice on the owner page;
    // the event is not used.
    owner.chooseSpineColor();
  }

  //--------------------------------------------------------------------------
}
