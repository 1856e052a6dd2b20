package com.gallarel.book;

import java.awt.Frame;

/**
 * The window that holds the book viewers: the runtime panel or the builder's preview dialog.
 */
public interface FrameHolder {

	public Frame getParentFrame();

	public BookViewer getLeftBV();

	public BookViewer getRightBV();

	public boolean isTwoPageSpread();
}
