package com.gallarel.dlog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.gallarel.model.ImageEditObject;
import com.gallarel.model.image.RotateImageFilter;

final class OffsetEventListener implements ActionListener {
	private ProjectEditor owner;

	OffsetEventListener(ProjectEditor projecteditor) {
		owner = projecteditor;
	}

	/**
	 * Applies effect 20 (a quarter turn to the left) to the view and records it in history so it
	 * can be undone.
	 */
	public final void actionPerformed(ActionEvent actionevent) {
		owner.view.apply(RotateImageFilter.ROTATE_LEFT);
		owner.history.push(new ImageEditObject(RotateImageFilter.ROTATE_LEFT, 0));
	}
}
