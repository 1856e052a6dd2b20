package com.gallarel.book;

import java.awt.Window;

/**
 * The window that shows one book view, or two for a page spread.
 */
public interface BookHost
{
public BookView getLeftView();

/**
 * The right view of a spread; null when the host shows one view.
 */
public BookView getRightView();

public Window getWindow();
}
