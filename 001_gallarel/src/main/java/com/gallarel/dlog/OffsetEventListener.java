package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.gallarel.model.Effect2;

final class OffsetEventListener implements ActionListener {
	private ProjectEditor owner;

	OffsetEventListener(ProjectEditor projecteditor) {
		owner = projecteditor;
	}

	/**
	 * Applies an offset of 20 to the view and records it in history so it can be undone.
	 */
	public final void actionPerformed(ActionEvent actionevent) {
		owner.view.apply(20);
		owner.history.push(new Effect2(20, 0));
	}
}
