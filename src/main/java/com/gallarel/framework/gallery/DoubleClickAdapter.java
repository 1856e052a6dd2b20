/*
 * Turns each mouse click with a click count of exactly two into a DoubleClickAction built from
 * this adapter, the application's main component and the event, then executes it.
 */
package com.gallarel.framework.gallery;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.gallarel.framework.AppContext;

final class DoubleClickAdapter extends MouseAdapter
{

  final DragSourcePanel owner;

  DoubleClickAdapter(final DragSourcePanel owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  public final void mouseClicked(final MouseEvent e)
  {
    if (e.getClickCount() == 2)
    {
      final DoubleClickAction action = new DoubleClickAction(this, AppContext.instance.getMainComponent(), e);
      action.execute();
    }
  }

}
