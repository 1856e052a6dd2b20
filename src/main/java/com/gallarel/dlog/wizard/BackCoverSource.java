package com.gallarel.dlog.wizard;

import java.awt.Image;

import com.gallarel.book.BackCoverBase;

/**
   Supplies the back cover page images, taking them from the
   page images of the {@link CardPreviewPanel} when available.
*/
final class BackCoverSource extends BackCoverBase
{
  private CardPreviewPanel panel;

  BackCoverSource(CardPreviewPanel p)
  { panel = p; }

  /**
   * Unlike the front cover, a missing cached image gives a blank page rather than a rendered one.
   * Returns null while book is null.
   */
  @Override
  protected final Image getPageImage(int pageIdx)
  {
    Image image = null;

    if (book != null)
    {
      image = (panel.pageImages[pageIdx] == null) ? renderBlankPage() :
              panel.pageImages[pageIdx];
    }
    return image;
  }
}
