/*
 * Turns a Swing styled document into a JDOM tree and saves it as an XML file. writeDocumentToXML
 * starts a fresh "document" root and hands it to processDoc. processDoc walks the document's
 * paragraphs and their character runs, emitting one "paragraph" element per non-empty paragraph
 * and one "content" element per kept run. Both element kinds go through setAttributes, which picks
 * paragraph-level or run-level attributes by the element's name. The EditTextOnCanvas flag, read
 * once in the constructor, decides whether paragraphs also get a line spacing.
 */
package com.gallarel.renderer;

import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.TextObject;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class RichTextToXML
{
  /**
   * Replaced on every writeDocumentToXML call, so after a call these hold the tree that was last
   * written.
   */
  public org.jdom.Element jRoot;
  public org.jdom.Document jDoc;
  private boolean editTextOnCanvas = false;

  public RichTextToXML()
  {
    // Read only here, so a later change to the feature flag is not seen by an existing instance.
    editTextOnCanvas = FeatureMap.getInstance().get("EditTextOnCanvas");
  }

  /**
   * Read the document and write the properties to an XML file
   * @param document A DefaultStyledDocument that takes the text from the rich text editor.
   * @param writeFileName A String expressing the name of the file that will be writen to.
   */
    public void writeDocumentToXML(DefaultStyledDocument document, String writeFileName)
    {
    // A new root per call keeps paragraphs from an earlier document out of this file.
    jRoot = new org.jdom.Element("document");
    jDoc = new org.jdom.Document(jRoot);

    document.getDefaultRootElement();

    processDoc(document, jRoot);

    // write the file to disk
    try {
      File dest = new File(writeFileName);
      // Raw format does not trim text, so leading and trailing spaces inside a run are written
      // unchanged.
      org.jdom.output.XMLOutputter output = new org.jdom.output.XMLOutputter(org.jdom.output.Format.getRawFormat().setIndent(" "));
      FileOutputStream out = new FileOutputStream(dest);
      try {
        output.output(jDoc, out);
      } finally {
        // Closing in finally releases the file even when output fails; the IOException then
        // reaches handleError.
        out.close();
      }
    } catch (java.io.IOException e) {
      ErrorHandler.handleError(e.toString());
    }
    }

  /**
   * Traverse the document structure and write the data to the
   * corresponding output file's JDOM tree.
   * @param document The document being processed
   * @param writeElement The jDOM element that represents the head of the text document
   */
  public void processDoc(DefaultStyledDocument document, org.jdom.Element writeElement)
  {
    javax.swing.text.Element base = document.getDefaultRootElement();

    javax.swing.text.Element paragraphElement;
    for (int i = 0; i < base.getElementCount(); i++) {
      paragraphElement = base.getElement(i);
      int pstart = paragraphElement.getStartOffset();
      int pend = paragraphElement.getEndOffset();
      // Zero-length paragraphs are skipped. A blank line still has length 1 because of its "\n",
      // so it passes this test.
      if(pend != pstart)
      {
        org.jdom.Element newParagraphElement = new org.jdom.Element("paragraph");
        setAttributes(newParagraphElement, paragraphElement.getAttributes(), document);
        for (int ii = 0; ii < paragraphElement.getElementCount(); ii++)
        {
          javax.swing.text.Element element = paragraphElement.getElement(ii);
          int start = element.getStartOffset();
          int end = element.getEndOffset();
          // offset is the run's length in characters and is also the length passed to getText.
          int offset = end - start;
          AttributeSet as = element.getAttributes();
          try
          {
            // string must be legal XML character
            String originalContent = document.getText(start, offset);
            String contentString = Utility.stripNonValidXMLCharacters(originalContent);
            // cut the content at the first line break
            int pos = contentString.indexOf("\n");
            // Only a newline after the first character truncates, e.g. "Hello\n" becomes "Hello".
            // pos == 0 means the run starts with a newline and is dropped by the test below.
            if (pos > 0)
            {
              contentString = contentString.substring(0, pos);
            }

            // Skips runs that start with a newline, and single-character runs whose character was
            // stripped or is not a defined Unicode character.
            if ((pos == 0) || ((offset == 1) && (contentString.length() == 0 || !Character.isDefined(contentString.charAt(0)))) || contentString == null)
            {
              // do nothing
            }
            else
            {
              org.jdom.Element contentElement = new org.jdom.Element("content");
              contentElement.setText(contentString);
              setAttributes(contentElement, as, document);
              newParagraphElement.addContent(contentElement);
            }
          }
          catch (BadLocationException e)
          {
            // A bad offset drops only this run; the paragraph is still added.
            ErrorHandler.handleError(e.toString());
          }
        }
        // Added even when every run was dropped. A blank line's only run is "\n", so it becomes an
        // empty paragraph element.
        writeElement.addContent(newParagraphElement);
      }
    }
  }

  /**
   * Any element not named "paragraph" is treated as a character run.
   */
  public void setAttributes(org.jdom.Element writeElement, AttributeSet as, DefaultStyledDocument document)
  {
    if (writeElement.getName().equals("paragraph"))
    {
      // StyleConstants values 0 LEFT, 1 CENTER, 2 RIGHT and 3 JUSTIFIED map to names; any other
      // value writes no align attribute.
      int alignment = StyleConstants.getAlignment(as);
      if (alignment == 1)
        writeElement.setAttribute("align", "CENTER");
      if (alignment == 0)
        writeElement.setAttribute("align", "LEFT");
      if (alignment == 2)
        writeElement.setAttribute("align", "RIGHT");
      if (alignment == 3)
        writeElement.setAttribute("align", "JUSTIFIED");
      if (editTextOnCanvas)
      {
        float lineSpacing = StyleConstants.getLineSpacing(as);
        writeElement.setAttribute("linespacing", Float.toString(lineSpacing));
      }
      // Custom "bullet" key; the cast requires a Boolean, and an absent key writes nothing.
      Boolean bullet = (Boolean) as.getAttribute("bullet");
      if (bullet != null)
      {
        writeElement.setAttribute("bullet", bullet.toString());
      }
    }
    else
    {
      Color textColor = document.getForeground(as);
      Font f = document.getFont(as);
      // An explicit TextAttribute.SIZE overrides the integer size from getFont, so 14.5 yields
      // fontsize "14.5" rather than "14.0".
      Float size = (Float) as.getAttribute(TextAttribute.SIZE);
      if (size != null)
        f = f.deriveFont(size.floatValue());
      boolean hasUnderline = StyleConstants.isUnderline(as);
      writeElement.setAttribute("fontFamily", f.getFamily());
      writeElement.setAttribute("fontsize", Float.toString(f.getSize2D()));
      // Font style bitmask: 0 plain, 1 bold, 2 italic, 3 bold italic.
      writeElement.setAttribute("fontstyle", Integer.toString(f.getStyle()));
      writeElement.setAttribute("fontname", f.getName());
      if (hasUnderline)
        writeElement.setAttribute("underline", "true");

      // Colour is stored as three 0–255 components; alpha is not written.
      writeElement.setAttribute("colorRed", Integer.toString(textColor.getRed()));
      writeElement.setAttribute("colorGreen", Integer.toString(textColor.getGreen()));
      writeElement.setAttribute("colorBlue", Integer.toString(textColor.getBlue()));

      // With no tracking key from TextObject, or a tracking of 0, no tracking attribute is
      // written.
      TextAttribute trackingAttr = TextObject.getTrackingAttr();
      if(trackingAttr != null)
      {
        Float tracking = (Float)as.getAttribute(trackingAttr);
        if((tracking != null) && (tracking.floatValue() != 0f))
        {
          writeElement.setAttribute("tracking", Float.toString(tracking.floatValue()));
        }
      }
    }
  }
}
