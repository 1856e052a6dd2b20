/*
 * Strokes a shape by laying the glyphs of a string along its outline instead of drawing a line.
 * createStrokedShape flattens the outline into straight segments and walks them, tracking the
 * distance left to the next glyph centre. Each glyph is rotated to its segment's angle with its
 * baseline on the path. Glyphs that do not fit on the path are left out and the overflow flag is
 * set. That flag is only ever set to true, so getTextOverflow stays true for this instance after
 * any call ran out of path.
 */
package com.gallarel.renderer;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

// wrap each character to shape
public class TextStroke implements Stroke
{
  private String text;
  private Font font;
  /**
   * Spacing between letters. To reduce spacing between letters use a
   * negative value.
   */
  private float extraLetterSpacing;
  /**
   * Reused for every glyph; setToTranslation resets it before each placement.
   */
  private AffineTransform transform = new AffineTransform();
  private boolean overflow = false;

  public TextStroke(String text, Font font)
  {
    this(text, font, 0.0f);
  }


  public TextStroke(String text, Font font, float extraSpacing)
  {
    this.text = text;
    this.font = font;
    this.extraLetterSpacing = extraSpacing;
  }

  /**
   * Converts the text to a stroke &amp; uses it to stroke the shape
   * @param shape Shape to stroke with text.
   * @return A Shape representing the outline of the text stroked along the Shape-outline.
   */
  @Override
  public Shape createStrokedShape(Shape shape)
  {
    // Fractional metrics keep glyph advances fractional, so spacing along the path is not rounded.
    FontRenderContext frc = new FontRenderContext(null, true, true);

    GlyphVector glyphVector = font.createGlyphVector(frc, text);
    GeneralPath result = new GeneralPath();
    // Flatness 1 turns curves into line segments, so only MOVETO, LINETO and CLOSE reach the
    // switch.
    PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1);
    float[] points = new float[6];
    float moveX = 0, moveY = 0;
    float lastX = 0, lastY = 0;
    float thisX = 0, thisY = 0;
    int type = 0;
    float next = 0;
    int currentChar = 0;
    int length = glyphVector.getNumGlyphs();

    if (length == 0)
    {
      return result;
    }
    // Halved advances make next point at glyph centres. With advances 10 and 6 and no extra
    // spacing, centres fall at 5 and 5 + 5 + 3 = 13 along the path.
    float factor = 0.5f;
    float nextAdvance = 0;

    while (currentChar < length && !it.isDone())
    {
      type = it.currentSegment(points);
      switch (type)
      {
        case PathIterator.SEG_MOVETO:
          moveX = lastX = points[0];
          moveY = lastY = points[1];
          result.moveTo(moveX, moveY);
          // A new subpath restarts spacing at the current glyph's half-advance.
          nextAdvance = glyphVector.getGlyphMetrics(currentChar).getAdvance() * factor;
          next = nextAdvance;
                    break;

        case PathIterator.SEG_CLOSE:
          // CLOSE is handled as a line back to the subpath's start.
          points[0] = moveX;
          points[1] = moveY;
          // Fall into....

        case PathIterator.SEG_LINETO:
          thisX = points[0];
          thisY = points[1];
          float dx = thisX - lastX;
          float dy = thisY - lastY;
          float distance = (float) Math.sqrt(dx * dx + dy * dy);
          // next is the distance from (lastX, lastY) to the next glyph centre; several glyphs may
          // fit on one segment.
          if (distance >= next)
          {
            float r = 1.0F / distance;
            float angle = (float) Math.atan2(dy, dx);
            while (currentChar < length && distance >= next)
            {
              Shape glyph = glyphVector.getGlyphOutline(currentChar);
              Point2D p = glyphVector.getGlyphPosition(currentChar);
              float px = (float) p.getX();
              float py = (float) p.getY();
              float x = lastX + next * dx * r;
              float y = lastY + next * dy * r;
              float advance = nextAdvance;
              nextAdvance = currentChar < length - 1 ? glyphVector.getGlyphMetrics(currentChar + 1).getAdvance() * factor : 0;
              transform.setToTranslation(x, y);
              transform.rotate(angle);
              // Shifting by -px and -advance moves the glyph from its layout position so its
              // centre sits at (x, y).
              transform.translate(-px - advance, -py);
              result.append(transform.createTransformedShape(glyph), false);
              next += advance + nextAdvance + extraLetterSpacing;
              currentChar++;
            }
          }
          // The unused distance carries over: with next 13 on a segment of length 10, the next
          // segment starts with next 3.
          next -= distance;
          lastX = thisX;
          lastY = thisY;
          break;
      }
      it.next();
    }
    // Set when at least one glyph was not placed.
    if (currentChar < length)
    {
      this.overflow = true;
    }

    return result;
  }


  public boolean getTextOverflow()
  {
    return overflow;
  }
}
