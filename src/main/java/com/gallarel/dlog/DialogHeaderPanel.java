package com.gallarel.dlog;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXHeader;

/**
 * The band at the top of a dialog: a title, a line or two of message under it, and an icon. The
 * message is the header's description.
 */
public class DialogHeaderPanel extends JXHeader {

	public DialogHeaderPanel(String title, String message, Icon icon) {
		super(title, message, icon);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getDefaults().getColor("controlShadow")));
	}

	public void setMessage(String message) {
		setDescription(message);
	}
}
