package com.gallarel.dlog.wizard;

import java.awt.Image;

import com.gallarel.book.FrontCoverBase;

/**
   Supplies the front cover page images, taking them from the
   page images of the {@link CardPreviewPanel} when available.
*/
final class FrontCoverSource extends FrontCoverBase
{
  private CardPreviewPanel panel;

  FrontCoverSource(CardPreviewPanel p)
  { panel = p; }

  /**
   * Uses the panel's cached image for this index and renders the page when none is cached. Returns
   * null while book is null.
   */
  @Override
  protected final Image getPageImage(int pageIdx)
  {
    Image image = null;
    if (book != null)
    {
      image = (panel.pageImages[pageIdx] ==  null) ? renderPage(pageIdx) :
              panel.pageImages[pageIdx];
    }
    return image;
  } // getPageImage
}
