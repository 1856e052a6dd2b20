package com.gallarel.util;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * A message with a "don't show this again" check box, under the name some callers use: a
 * MsgDlgWithCheckBox. The choice is kept in the preferences under the given name.
 */
public class OptionalMessageDialog extends MsgDlgWithCheckBox
{
	public OptionalMessageDialog(Frame owner, String msg, String name)
	{
		super(owner, msg, name);
	}

	public OptionalMessageDialog(Dialog owner, String msg, String name)
	{
		super(owner, msg, name);
	}
}
