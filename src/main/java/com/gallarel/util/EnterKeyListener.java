package com.gallarel.util;

import javax.swing.text.JTextComponent;

/**
 * The file name key filter under the name some callers use: an InvalidCharacterKeyAdapter.
 */
public class EnterKeyListener extends InvalidCharacterKeyAdapter
{
	public EnterKeyListener(JTextComponent field)
	{
		super(field);
	}
}
