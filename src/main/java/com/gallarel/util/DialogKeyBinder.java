package com.gallarel.util;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The dialog key setup under the name some callers use: a SetDialogDefault.
 */
public class DialogKeyBinder extends SetDialogDefault
{
	public DialogKeyBinder(JDialog dialog, JButton defaultButton)
	{
		super(dialog, defaultButton);
	}
}
