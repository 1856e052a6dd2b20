package com.gallarel.framework;

import com.gallarel.book.BookViewer;
import com.gallarel.book.NavigationPanel;

/**
 * Hands a book viewer the navigation panel of the program it runs in (the viewer or the builder's
 * preview).
 */
public interface RuntimeManager {

	public NavigationPanel getNavigationPanel(BookViewer viewer);
}
