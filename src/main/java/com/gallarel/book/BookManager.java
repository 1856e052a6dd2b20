package com.gallarel.book;

import com.gallarel.dlog.PageSelector;
import com.gallarel.framework.Builder;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;

/**
 * Finds the pages of the editor's page list that a page selector ticks.
 */
public final class BookManager
implements PageLookup
{
private static BookManager instance;

public static synchronized BookManager getInstance()
{
	if (instance == null)
		instance = new BookManager();
	return instance;
}

private BookManager()
{
}

/**
 * The first ticked page, counting the pages of the page list from 1; null when none is ticked.
 */
public Page lookup(PageSelector selector)
{
	int[] numbers = selector.getSelectedPageNumbers();
	ProjectComponent parent = Builder.mainDialog.getPageTable().getParentComponent();
	if (numbers.length == 0 || parent == null)
		return null;
	int number = 0;
	for (ProjectComponent comp : parent.getSubComponents())
	{
		if (comp instanceof Page && ++number == numbers[0])
			return (Page) comp;
	}
	return null;
}
}
