/*
 * Action listener that passes every action event to its owning ProjectEditor's undo method,
 * ignoring the event's contents.
 */
package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunActionListener implements ActionListener {
	private ProjectEditor owner;

	RunActionListener(ProjectEditor projecteditor) {
		owner = projecteditor;
	}

	public final void actionPerformed(ActionEvent actionevent) {
		owner.undo();
	}
}
