/*
 * Scroll bar look with a bar 8 pixels thick, non-opaque, in injected thumb and track colors.
 */
package com.gallarel.framework.gallery;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public final class ThinScrollBarUI extends BasicScrollBarUI
{

  @InjectedResource(key = "ThinScrollBarUI.thumbColor")
  private Color thumbColor;
  @InjectedResource(key = "ThinScrollBarUI.trackColor")
  private Color trackColor;

  public ThinScrollBarUI()
  {
    super();
    ResourceInjector.get().inject(this);
    // UIManager.put changes global defaults before installUI reads them, so any scroll bar that
    // reads these keys from then on gets these colors too.
    UIManager.put("ScrollBar.thumb", this.thumbColor);
    UIManager.put("ScrollBar.track", this.trackColor);
  }

  @Override
  public final void installUI(final JComponent c)
  {
    super.installUI(c);
    c.setOpaque(false);
  }

  @Override
  public final Dimension getPreferredSize(final JComponent c)
  {
    // Thickness is 8 pixels across and 48 along the bar; e.g. a vertical bar prefers 8 wide by 48
    // high.
    if (this.scrollbar.getOrientation() == JScrollBar.VERTICAL) return new Dimension(8, 48);
    return new Dimension(48, 8);
  }
}
