package com.gallarel.dlog.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
   Listens to requests from the left and right arrow
   buttons, telling our preview panel to show a new
   page image.
   
   @see CardPreviewPanel
*/
final class ArrowClickListener extends MouseAdapter
{
  private CardPreviewPanel panel;

  ArrowClickListener(CardPreviewPanel p)
  { panel = p; }

  /**
   * The single view is used when present, otherwise the spread view. Next only advances while the
   * current index is below pageImages.length - 1, so it stops at the last image.
   */
  @Override
  public final void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == panel.previousArrow)
    {
      if (panel.singlePageView != null)
      {
        if (panel.singlePageView.getCurrentIndex() >= 0)
        {
          panel.singlePageView.showPrevious();
        }
      }
      else
      {
        if (panel.spreadPageView.getCurrentIndex() >= 0)
        {
          panel.spreadPageView.showPrevious();
        }
      }
    }
    else if (e.getSource() == panel.nextArrow)
    {
      if (panel.singlePageView != null)
      {
        if (panel.singlePageView.getCurrentIndex() < panel.pageImages.length - 1)
        {
          panel.singlePageView.showNext();
        }
      }
      else
      { // we're in spread view
        if (panel.spreadPageView.getCurrentIndex() < panel.pageImages.length - 1)
        {
          panel.spreadPageView.showNext();
        }
      }
    }
  } // mouseClicked
}
