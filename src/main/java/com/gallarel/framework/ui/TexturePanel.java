/*
 * Builds a panel whose background is a tiled texture loaded from a classpath resource, painted
 * beneath a blending matte built from the given paint and composite; without the texture, only the
 * matte is painted.
 */
package com.gallarel.framework.ui;

import com.gallarel.util.ErrorHandler;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.graphics.BlendComposite;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.Painter;

/**
 * A JXPanel with a background texture from a resource
 */
public class TexturePanel extends JXPanel {

  public TexturePanel(Paint mp, BlendComposite composite, String texturePath, Dimension dim) {

    BufferedImage texture = null;
    // A missing resource gives a null stream and an unreadable image gives null from ImageIO.read,
    // so texture stays null in both cases.
    try (InputStream in = TexturePanel.this.getClass().getResourceAsStream(texturePath)) {
      if (in != null) {
        texture = ImageIO.read(in);
      }
    } catch (IOException e) {ErrorHandler.handleError(e);}

    ImagePainter ip = null;
    if (texture != null) {
      ip = new ImagePainter(texture);
      ip.setHorizontalRepeat(true);
      ip.setVerticalRepeat(true);
    }
    BlendingMattePainter mp2 = new BlendingMattePainter(mp, composite);
    if (ip != null) {
      // CompoundPainter paints in array order, so the texture goes down first and the matte blends
      // over it.
      CompoundPainter painter = new CompoundPainter(new Painter[]{ip, mp2});
      setBackgroundPainter(painter);
    } else {
      setBackgroundPainter(mp2);
    }

    setPreferredSize(dim);
    setSize(dim);
  }


}
