package com.gallarel.dlog.wizard;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*******************************************************************************
 * An EnableToggleListener is used in pages to select options for displaying
 * text on the digital book spine.
 */
final class EnableToggleListener implements ChangeListener
{

  //--------------------------------------------------------------------------
  private SpineOptionsPage owner;

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Constructor for the change listener.
   *
   * @param owner instance of parent class
   */
  EnableToggleListener(final SpineOptionsPage owner)
  {
    super();

    this.owner = owner;
  }

  //---------------------------------------------------------------------------
  /***************************************************************************
   * Enables controls when changing state. Also, updates the
   * vertical panel used in the book spine so that the state
   * of all items is visually updated.
   *
   * @param e change event that triggered this action.
   */
  public final void stateChanged(final ChangeEvent e)
  {
    // The spine text controls are enabled only while "no spine text" is unchecked. The spine is
    // then repainted, because its painting also depends on that box.
    final boolean state = !owner.noSpineTextCheckBox.isSelected();
    owner.spineTextField.setEnabled(state);
    owner.blackTextRadio.setEnabled(state);
    owner.whiteTextRadio.setEnabled(state);
    owner.spineFontCombo.setEnabled(state);
    owner.spineFontSizeCombo.setEnabled(state);

    // Update the preview of the book spine.
    owner.spinePanel.repaint();
  }
}
