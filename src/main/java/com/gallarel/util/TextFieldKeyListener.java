package com.gallarel.util;

import javax.swing.text.JTextComponent;

/**
 * The file name key filter under the name some callers use: an InvalidCharacterKeyAdapter.
 */
public class TextFieldKeyListener extends InvalidCharacterKeyAdapter
{
	public TextFieldKeyListener(JTextComponent field)
	{
		super(field);
	}
}
