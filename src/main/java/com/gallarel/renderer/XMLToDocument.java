/*
 * Builds a Swing styled document from a JDOM tree of text markup by a depth-first walk. A
 * "content" element appends its text at the end of the document, styled from its XML attributes. A
 * "paragraph" element applies its own attributes as paragraph attributes over the text its
 * descendants appended. The instance keeps state across the walk: the document, its style context,
 * a flag that puts a newline only before the second and later paragraphs, and the last content
 * style, which later separators and an empty last paragraph reuse. Call walkXML once per instance
 * and read the result through getDoc before calling clean.
 */
package com.gallarel.renderer;

import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.TextObject;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jdom.Attribute;
import org.jdom.Document;

public class XMLToDocument
{
  private DefaultStyledDocument document;
  private StyleContext styleContext;
  /**
   * Stays true until the first paragraph starts, so no newline is put before it.
   */
  private boolean firstParagraph = true;
  /**
   * Style of the most recent "content" element, or null until one is seen.
   */
  private Style contentStyle;
  /**
   * Read once from the feature map, this decides whether "linespacing" attributes are read and
   * whether line spacing is set at all.
   */
  private boolean editTextOnCanvas = false;

  public XMLToDocument()
  {
    styleContext = new StyleContext();
    document = new DefaultStyledDocument(styleContext);

    FeatureMap featureMap = FeatureMap.getInstance();
    editTextOnCanvas = featureMap.get("EditTextOnCanvas");
  }

  /**
   * Public method(s)
   */

  public void walkXML(Document d)
  {
    processElements(d.getRootElement(), 0);

    //Add contentStyle to last paragraph if it is empty
    Element el = document.getCharacterElement(document.getLength());
    int length = el.getEndOffset() - el.getStartOffset();
    if(el.getName().equals("content") && length == 1 && contentStyle != null)
      document.setCharacterAttributes(el.getStartOffset(), el.getEndOffset(),
        contentStyle, true);
  }

  public void processElements(org.jdom.Element e, int level)
  {
    boolean isNewParagraph = false;
    int paragraphStart = 0;
    String name = e.getName();
    // A new unnamed style is made for every element, including those that are neither paragraphs
    // nor content.
    Style stl = getAttributes(e.getAttributes());
    if(name.equals("paragraph"))
    {
      isNewParagraph = true;
      // The +1 steps past the newline separator startNewParagraph inserts: with 10 characters
      // already present, the separator lands at offset 10 and this paragraph's text starts at 11.
      paragraphStart = document.getLength() + 1;
      startNewParagraph();
    }
    if(name.equals("content"))
    {
      contentStyle = stl;
      // The element's own text is appended before any of its children are walked.
      appendText(e.getText(), stl.copyAttributes());
    }
    List ls = e.getChildren();
    Iterator itr = ls.iterator();
    while(itr.hasNext())
    {
      org.jdom.Element child = (org.jdom.Element) itr.next();
      processElements(child, level + 1);
    }
    if(isNewParagraph)
    {
      // Covers everything the children appended, e.g. start 11 and length 25 give 14.
      int paragraphLength = document.getLength() - paragraphStart;
      // The paragraph's style is applied only after its text exists, because paragraph attributes
      // need a range to act on.
      setParagraphStyle(stl.copyAttributes(), paragraphStart, paragraphLength);
      try
      {
        document.getText(paragraphStart, paragraphLength);
      }
      catch(BadLocationException ex)
      {
      }
    }
  }

  public void appendText(String text, AttributeSet attrSet)
  {
    try
    {
      // Text always goes at the end, so document order follows the XML order of the walk. On
      // failure the text is dropped and only printed.
      document.insertString(document.getLength(), text, attrSet);
    }
    catch(BadLocationException ex)
    {
      System.err.println(ex.toString());
    }
  }

  public void setParagraphStyle(AttributeSet attrSet, int offset, int length)
  {
    // Passing false merges these attributes into the paragraph's existing ones instead of
    // replacing them.
    document.setParagraphAttributes(offset, length, attrSet, false);
  }

  public void startNewParagraph()
  {
    if(!firstParagraph)
    {
      // Before any content has been seen the separator carries no attributes.
      appendText("\n",
        (contentStyle != null) ? contentStyle.copyAttributes() : null);
    }
    firstParagraph = false;
  }

  public DefaultStyledDocument getDoc()
  {
    return document;
  }

  /**
   * After this, getDoc returns null and any further walk throws a NullPointerException on the null
   * document.
   */
  public void clean()
  {
    styleContext = null;
    document = null;
  }

  /**
   * Unknown attribute names are ignored. A number that cannot be parsed throws
   * NumberFormatException to the caller, and a colour part outside 0–255 makes the Color
   * constructor throw.
   */
  public Style getAttributes(List<?> lst)
  {
    // Each call registers a further unnamed style with no parent in the shared style context.
    Style attrSet = styleContext.addStyle(null, null);
    Iterator itr = lst.iterator();
    int r = 0;
    int g = 0;
    int b = 0;
    float lineSpacing = 0.0f;

    while(itr.hasNext())
    {
      Attribute attr = (Attribute) itr.next();
      String name = attr.getName();
      String value = attr.getValue();

      if(name.equals("fontname"))
        StyleConstants.setFontFamily(attrSet, value);

      if(name.equals("fontstyle"))
      {
        // Only "1", "2" and "3" have an effect: bold, italic, or both.
        if(value.equals("1"))
          StyleConstants.setBold(attrSet, true);
        if(value.equals("2"))
          StyleConstants.setItalic(attrSet, true);
        if(value.equals("3"))
        {
          StyleConstants.setItalic(attrSet, true);
          StyleConstants.setBold(attrSet, true);
        }
      }

      if(name.equals("align"))
      {
        if(value.equals("CENTER"))
          StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);

        if(value.equals("LEFT"))
          StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_LEFT);

        if(value.equals("RIGHT"))
          StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_RIGHT);

        if(value.equals("JUSTIFIED"))
          StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_JUSTIFIED);
      }

      if(name.equals("bullet"))
        attrSet.addAttribute("bullet", Boolean.valueOf(value));

      if(name.equals("fontsize"))
      {
        // Swing takes an integer size, so 10.5 becomes 11, while the exact 10.5f is kept under the
        // AWT size key.
        StyleConstants.setFontSize(attrSet, Math.round(Float.parseFloat(value)));
        attrSet.addAttribute(TextAttribute.SIZE, Float.valueOf(value));
      }

      // The presence of the attribute alone turns underline on; its value is not read.
      if(name.equals("underline"))
        StyleConstants.setUnderline(attrSet, true);

      if(name.equals("colorRed"))
        r = Integer.parseInt(value);
      if(name.equals("colorGreen"))
        g = Integer.parseInt(value);
      if(name.equals("colorBlue"))
        b = Integer.parseInt(value);

      if(editTextOnCanvas && name.equals("linespacing"))
        lineSpacing = Float.parseFloat(value);

      if(name.equals("tracking"))
      {
        TextAttribute tracking = TextObject.getTrackingAttr();
        if(tracking != null)
          attrSet.addAttribute(tracking, Float.valueOf(value));
      }
    }
    // Missing colour parts stay 0, so a set with no colour attributes gives black, and a
    // foreground is always set.
    StyleConstants.setForeground(attrSet, new Color(r, g, b));
    if(editTextOnCanvas)
      StyleConstants.setLineSpacing(attrSet, lineSpacing);
    return attrSet;
  }

  public static String styleToString(Style style)
  {
    String result = null;

    // ResolveAttribute, the link to a parent style, is skipped, so a bold style prints as "[
    // bold=true ]".
    AttributeSet as = style.copyAttributes();

    if(as != null)
    {
      StringBuffer buf = new StringBuffer("[");

      Enumeration e = as.getAttributeNames();

      while(e.hasMoreElements())
      {
        Object n;
        n = e.nextElement();

        if(n == StyleConstants.ResolveAttribute)
          continue;

        buf.append(" ");
        buf.append(n);
        buf.append("=");
        buf.append(as.getAttribute(n));
      }
      buf.append(" ]");
      result = buf.toString();
    }
    return result;
  }

  public static String attributeToString(AttributeSet as)
  {
    String result = null;

    // Gives the same bracketed name=value form for any attribute set, and null for a null set.
    if(as != null)
    {
      StringBuffer buf = new StringBuffer("[");

      Enumeration e = as.getAttributeNames();

      while(e.hasMoreElements())
      {
        Object n;
        n = e.nextElement();

        if(n == StyleConstants.ResolveAttribute)
          continue;

        buf.append(" ");
        buf.append(n);
        buf.append("=");
        buf.append(as.getAttribute(n));
      }
      buf.append(" ]");
      result = buf.toString();
    }
    return result;
  }
}
