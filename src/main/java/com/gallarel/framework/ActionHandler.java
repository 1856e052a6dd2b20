package com.gallarel.framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The photo edit buttons' shared listener: it hands each command (crop, matte, shadow, zoom and
 * the others) to the ImageEditor.
 */
public class ActionHandler implements ActionListener {

	public static final ActionHandler instance = new ActionHandler();

	public void actionPerformed(ActionEvent e) {
		ImageEditor.INSTANCE.actionPerformed(e);
	}
}
