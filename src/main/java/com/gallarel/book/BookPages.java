package com.gallarel.book;

import java.util.ArrayList;
import java.util.List;

/**
 * The page sounds of a book view in page order, and whether the user is dragging a page over.
 */
public class BookPages
{
BookView view;
boolean dragging;
private List<BookPage> pages = new ArrayList<BookPage>();
private int current = -1;

public BookPages(BookView view)
{
	this.view = view;
}

public void add(BookPage page)
{
	pages.add(page);
}

/**
 * Makes the given page the current one.
 */
public void setCurrentPage(BookPage page)
{
	current = pages.indexOf(page);
}

/**
 * The page after the current one; null after the last.
 */
public BookPage getNextPage()
{
	if (current + 1 < pages.size())
		return pages.get(current + 1);
	return null;
}
}
