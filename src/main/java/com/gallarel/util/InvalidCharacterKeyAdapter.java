package com.gallarel.util;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Refuses, with a beep, the typed characters that a file name may not hold (see
 * ValidCharsDocument.INVALID_CHARS).
 */
public class InvalidCharacterKeyAdapter extends KeyAdapter
{
	private JTextComponent field;

	public InvalidCharacterKeyAdapter(JTextComponent field)
	{
		this.field = field;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		if (field.isEditable() && ValidCharsDocument.INVALID_CHARS.indexOf(e.getKeyChar()) >= 0)
		{
			e.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
