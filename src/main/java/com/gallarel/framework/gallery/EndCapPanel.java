/*
 * Paints a panel cap with a vertical gradient and rounded corners at one end only: the top corners
 * for EndCapPosition.TOP and the bottom corners otherwise. A rounded rectangle and a plain body
 * rectangle overlap so that the body squares off the corners at the other end. The outline, the
 * side lines and a one-pixel separator on the flat edge are drawn on top. Colors and corner size
 * are injected in the constructor, and the panel is non-opaque so only the painted shape covers
 * what lies behind it.
 */
package com.gallarel.framework.gallery;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

import com.gallarel.util.UiUtils;

public final class EndCapPanel extends JPanel
{

  /**
   * Serves both as the corner arc size and as the offset that splits the height between the
   * rounded shape and the body rectangle.
   */
  @InjectedResource(key = "EndCap.roundHeight")
  protected int roundHeight;

  private EndCapPosition position;

  /**
   * Both shapes are built on first paint from the size at that moment and reused on later paints
   * until the size changes.
   */
  private RoundRectangle2D.Float roundedShape = null;

  private Rectangle bodyRect = null;

  @InjectedResource(key = "EndCap.gradientStart")
  protected Color gradientStart;
  @InjectedResource(key = "EndCap.gradientEnd")
  protected Color gradientEnd;
  @InjectedResource(key = "EndCap.borderColor")
  protected Color borderColor;
  @InjectedResource(key = "EndCap.borderColorMac")
  protected Color borderColorMac;
  @InjectedResource(key = "EndCap.separatorColor")
  protected Color separatorColor;

  public EndCapPanel(final LayoutManager layout, final EndCapPosition position)
  {
    super(layout);
    ResourceInjector.get().inject(true, this);
    this.position = position;
    this.setOpaque(false);
  }

  @Override
  public final void paintComponent(final Graphics g)
  {
    final Graphics2D g2d = (Graphics2D) g;
    // Only the paint is saved and restored at the end; the rendering hints set below stay on the
    // Graphics.
    final Paint oldPaint = g2d.getPaint();
    // Rebuilt on every paint from the current height, running from gradientStart at the top edge
    // to gradientEnd at the bottom edge.
    final Paint gradient = new GradientPaint(0.0f, 0.0f, this.gradientStart, 0.0f, this.getHeight(),
        this.gradientEnd);

    g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
        RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    g2d.setPaint(gradient);
    if (this.position == EndCapPosition.TOP)
    {
      // Example with width 200, height 30 and roundHeight 10: the rounded shape is 0,0 199x20, and
      // the body is 0,10 200x30, covering the shape's rounded lower corners. The side lines run
      // from y 10 to 30, and the separator is the bottom row, y 29, from x 1 to 198.
      if (this.roundedShape == null || this.roundedShape.width != this.getWidth() - 1
          || this.roundedShape.height != this.getHeight() - this.roundHeight)
      {
        this.roundedShape = new RoundRectangle2D.Float(0, 0, this.getWidth() - 1, this.getHeight()
            - this.roundHeight, this.roundHeight, this.roundHeight);
      }

      if (this.bodyRect == null || this.bodyRect.width != this.getWidth()
          || this.bodyRect.height != this.getHeight())
      {
        this.bodyRect = new Rectangle(0, this.roundHeight, this.getWidth(), this.getHeight());
      }
      // Order matters: the body fill paints over the lower part of the rounded outline, so the
      // side lines are drawn again afterwards to restore the edges.
      g2d.fill(this.roundedShape);
      // Windows uses borderColor; every other platform uses borderColorMac.
      g2d.setPaint(UiUtils.isWindows() ? this.borderColor : this.borderColorMac);
      g2d.draw(this.roundedShape);
      g2d.setPaint(gradient);
      g2d.fill(this.bodyRect);
      g2d.setPaint(UiUtils.isWindows() ? this.borderColor : this.borderColorMac);
      g2d.drawLine(0, this.roundHeight, 0, this.getHeight());
      g2d.drawLine(this.getWidth() - 1, this.roundHeight, this.getWidth() - 1, this.getHeight());
      g2d.setPaint(this.separatorColor);
      g2d.drawLine(1, this.getHeight() - 1, this.getWidth() - 2, this.getHeight() - 1);
    } else
    {
      // Mirrored for the bottom. The rounded shape starts at roundHeight - 1, the body fills from
      // 0 to height - roundHeight to square the upper corners, and the separator is the top row.
      if (this.roundedShape == null || this.roundedShape.width != this.getWidth() - 1
          || this.roundedShape.height != this.getHeight() - this.roundHeight)
      {
        this.roundedShape = new RoundRectangle2D.Float(0, this.roundHeight - 1,
            this.getWidth() - 1, this.getHeight() - this.roundHeight, this.roundHeight,
            this.roundHeight);
      }

      if (this.bodyRect == null || this.bodyRect.width != this.getWidth()
          || this.bodyRect.height != this.getHeight() - this.roundHeight)
      {
        this.bodyRect = new Rectangle(0, 0, this.getWidth(), this.getHeight() - this.roundHeight);
      }
      g2d.fill(this.roundedShape);
      g2d.setPaint(UiUtils.isWindows() ? this.borderColor : this.borderColorMac);
      g2d.draw(this.roundedShape);
      g2d.setPaint(gradient);
      g2d.fill(this.bodyRect);
      g2d.setPaint(UiUtils.isWindows() ? this.borderColor : this.borderColorMac);
      g2d.drawLine(0, 0, 0, this.getHeight() - this.roundHeight);
      g2d.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - this.roundHeight);
      g2d.setPaint(this.separatorColor);
      g2d.drawLine(1, 0, this.getWidth() - 2, 0);
    }

    ((Graphics2D) g).setPaint(oldPaint);
  }

}
