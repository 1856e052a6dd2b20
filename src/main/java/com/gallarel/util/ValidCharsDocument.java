package com.gallarel.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that keeps only characters allowed in a file name: the characters
 * \ / : * ? " < > | are dropped from whatever is typed or pasted.
 */
public class ValidCharsDocument extends PlainDocument
{
	public static final String INVALID_CHARS = "\\/:*?\"<>|";

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
			return;
		StringBuilder valid = new StringBuilder(str.length());
		for (char c : str.toCharArray())
		{
			if (INVALID_CHARS.indexOf(c) < 0)
				valid.append(c);
		}
		super.insertString(offs, valid.toString(), a);
	}
}
