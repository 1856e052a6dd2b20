package com.gallarel.framework;

import com.gallarel.model.PageObject;

import javax.swing.JPanel;

/**
 * Base of the panel of editing tools beside the canvas. It is told of every object added to the
 * album; subclasses open the tools for its kind.
 */
@SuppressWarnings("serial")
public class BaseEditPanel extends JPanel {

	/**
	 * Called for each object added to the album; the base panel has no tools to open.
	 */
	public void onObjectAdded(PageObject item) {
	}

	/**
	 * Called for an added object that no tools of the panel serve.
	 */
	protected void onUnhandledObject() {
	}
}
