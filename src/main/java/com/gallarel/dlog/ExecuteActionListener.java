/*
 * Action listener that passes every action event to its owning ProjectEditor's redo method,
 * ignoring the event's contents.
 */
package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteActionListener implements ActionListener {
	private ProjectEditor owner;

	ExecuteActionListener(ProjectEditor projecteditor) {
		owner = projecteditor;
	}

	public final void actionPerformed(ActionEvent actionevent) {
		owner.redo();
	}
}
