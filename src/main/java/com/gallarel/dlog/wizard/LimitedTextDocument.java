package com.gallarel.dlog.wizard;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*******************************************************************************
 * A document model that imposes a soft limit to the number of characters that
 * will show in the book spine.
 */
final class LimitedTextDocument extends PlainDocument
{

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  LimitedTextDocument(final SpineOptionsPage owner)
  {
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Insert a string into the document model while it holds fewer than 70
   * characters.
   *
   * @param offset The offset of the insertion
   * @param str The string to insert
   * @param attrSet The text attributes
   * @throws BadLocationException
   */
  @Override
  public final void insertString(int offset, String str, AttributeSet attrSet)
      throws BadLocationException
  {
    // Only the current length is checked, so a single insert made under 70 characters can push
    // past 70. Once 70 is reached, every further insert is silently dropped.
    if (super.getLength() < 70)
    {
      super.insertString(offset, str, attrSet);
    }
  }
}
