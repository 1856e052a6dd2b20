/*
 * Renders each gallery list entry as a centered icon in a fixed 128 by 80 cell, with a thick white
 * outline when selected and plain padding otherwise. The list reuses this one label for every
 * cell, so a null or non-icon value leaves the icon and tooltip from the previous call in place.
 */
package com.gallarel.framework.gallery;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import com.gallarel.util.Messages;

public class ArtGalleryCellRenderer extends DefaultListCellRenderer
{

  private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 5, 3);
  /**
   * Selected cells get a 3-pixel white line inside 2 pixels of bottom padding, giving insets
   * 3/3/5/3, the same as the empty border, so the icon does not shift when selection changes.
   */
  private final Border selectedBorder = new CompoundBorder(BorderFactory.createEmptyBorder(0, 0,
      2, 0), BorderFactory.createLineBorder(Color.WHITE, 3));
  private Dimension cellSize = new Dimension(128, 80);

  public ArtGalleryCellRenderer(final TextArtGalleryPanel panel)
  {
    super();
    this.setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public final Component getListCellRendererComponent(final JList list, final Object value,
      final int index, final boolean isSelected, final boolean cellHasFocus)
  {
    if (value != null)
    {
      if (value instanceof ImageIcon)
      {
        final ImageIcon icon = (ImageIcon) value;
        this.setIcon(icon);
        this.setToolTipText(Messages.getString("TT_textArtGallery"));
      }
    }
    this.setBorder(isSelected ? this.selectedBorder : this.emptyBorder);
    return this;
  }

  @Override
  public final boolean isOpaque()
  {
    // Non-opaque so whatever lies behind the list shows around each icon.
    return (false);
  }

  @Override
  public final Dimension getMaximumSize()
  {
    // Minimum, maximum and preferred sizes all return cellSize, so layouts can neither stretch nor
    // shrink the cell.
    return (getPreferredSize());
  }

  @Override
  public final Dimension getMinimumSize()
  {
    return (getPreferredSize());
  }

  @Override
  public final Dimension getPreferredSize()
  {
    return (this.cellSize);
  }

}
