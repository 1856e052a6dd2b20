package com.gallarel.dlog;

import javax.swing.Icon;

/**
 * The header band that some callers hand to a progress dialog under this name: a title, a
 * message and an icon.
 */
public class ProgressMessage extends DialogHeaderPanel {

	public ProgressMessage(String title, String message, Icon icon) {
		super(title, message, icon);
	}
}
