/*
 * Paints a one-line title with a drop shadow, an underline bar and a small right-pointing arrow
 * into an ARGB image, then draws that image at titleOpacity. Colors, font, shadow settings and
 * height come from resource injection in the constructor, where the shadow direction and distance
 * are turned into x and y offsets once. Layout height is fixed to preferredHeight, while the width
 * follows the superclass sizing.
 */
package com.gallarel.framework.gallery;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public final class BackgroundTitle extends JComponent
{

  private String title;

  private Image cachedImage;

  private float shadowX;
  private float shadowY;

  @InjectedResource(key = "BackgroundTitle.shadowOpacity")
  private float shadowOpacity;
  @InjectedResource(key = "BackgroundTitle.shadowColor")
  private Color shadowColor;
  @InjectedResource(key = "BackgroundTitle.shadowDistance")
  private int shadowDistance;
  @InjectedResource(key = "BackgroundTitle.shadowDirection")
  private int shadowDirection;

  @InjectedResource(key = "BackgroundTitle.titleFont")
  private Font titleFont;
  @InjectedResource(key = "BackgroundTitle.titleColor")
  private Color titleColor;
  @InjectedResource(key = "BackgroundTitle.titleOpacity")
  private float titleOpacity;

  @InjectedResource(key = "BackgroundTitle.preferredHeight")
  private int preferredHeight;

  public BackgroundTitle(final String title)
  {
    ResourceInjector.get().inject(this);
    this.setOpaque(false);
    this.title = title;
    // Injection must run first because these offsets read shadowDirection and shadowDistance; e.g.
    // direction 90 and distance 4 give shadowX 0 and shadowY 4, straight down in screen
    // coordinates.
    final double rad = Math.toRadians(this.shadowDirection);
    this.shadowX = (float) Math.cos(rad) * this.shadowDistance;
    this.shadowY = (float) Math.sin(rad) * this.shadowDistance;
  }

  public BackgroundTitle(final String title, final Font altTitleFont)
  {
    this(title);
    // The alternate font replaces the injected titleFont only after this(title) has run, and it
    // must be non-null because TextLayout rejects a null font.
    this.titleFont = altTitleFont;
  }

  @Override
  public final Dimension getPreferredSize()
  {
    // Keeps the superclass width but forces the height, so layouts reserve exactly
    // preferredHeight; getMaximumSize does the same.
    final Dimension dim = super.getPreferredSize();
    dim.height = this.preferredHeight;
    return dim;
  }

  @Override
  public final Dimension getMaximumSize()
  {
    final Dimension dim = super.getMaximumSize();
    dim.height = this.preferredHeight;
    return dim;
  }

  public final void setPreferredHeight(final int preferredHeight)
  {
    // Only affects later layout passes; the cached image height comes from the text bounds, not
    // from this value.
    this.preferredHeight = preferredHeight;
  }

  @Override
  protected final void paintComponent(final Graphics g2)
  {
    final Graphics2D g2d = (Graphics2D) g2;
    // Rendered at the current width and reused until the width changes.
    if (this.cachedImage == null || this.cachedImage.getWidth(null) != this.getWidth())
    {
      final FontRenderContext frc = g2d.getFontRenderContext();
      final TextLayout layout = new TextLayout(this.title, this.titleFont, frc);
      final Rectangle2D rect = layout.getBounds();

      // Image height is the text bounds height plus 23, e.g. 18-pixel text gives 41, leaving room
      // for the bar and arrow below. The width must be positive by now, since BufferedImage
      // rejects a zero size.
      final BufferedImage bi = new BufferedImage(this.getWidth(), 23 + (int) rect.getHeight(),
          BufferedImage.TYPE_INT_ARGB);

      final Graphics2D g = bi.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // For text height h the triangle's points sit at y h+10, h+14 and h+19, with its tip at
      // width-25; it overlaps the last 5 pixels of the bar, which ends at width-30.
      final int[] xPoints = { this.getWidth() - 35, this.getWidth() - 25, this.getWidth() - 35 };
      final int[] yPoints = { 3 + (int) rect.getHeight() + 7, +7 + (int) rect.getHeight() + 7,
          12 + (int) rect.getHeight() + 7 };
      final Polygon arrow = new Polygon(xPoints, yPoints, 3);

      final Composite origComposite = g.getComposite();
      // The shadow pass draws text, bar and arrow in shadowColor at shadowOpacity, offset by the
      // shadow vector. The arrow is shifted only vertically, through a translate that is undone
      // before the title pass.
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.shadowOpacity));

      g.setColor(this.shadowColor);
      layout.draw(g, 5.0f + this.shadowX, 0.0f + layout.getAscent() - layout.getDescent()
          + this.shadowY + 5.0f);
      g.fillRect(5 + (int) this.shadowX, 5 + (int) this.shadowY + (int) rect.getHeight() + 7,
          this.getWidth() - 35, 5);
      g.translate(0, this.shadowY);
      g.fill(arrow);
      g.translate(0, -this.shadowY);
      // With the composite restored, the title pass is opaque within the image, and overall
      // transparency is applied once when the image is drawn.
      g.setComposite(origComposite);
      g.setColor(this.titleColor);
      layout.draw(g, 5.0f, 5.0f + layout.getAscent() - layout.getDescent());
      g.fillRect(5, 5 + (int) rect.getHeight() + 7, this.getWidth() - 35, 5);
      g.fill(arrow);

      g.dispose();
      this.cachedImage = bi;
    }

    final Composite origComposite = g2d.getComposite();
    final Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
        this.titleOpacity);
    g2d.setComposite(alphaComposite);
    // Drawn 10 pixels in from the top-left corner; the same image is reused on every paint until
    // the component width changes.
    g2d.drawImage(this.cachedImage, 10, 10, null);
    g2d.setComposite(origComposite);
  }
}
