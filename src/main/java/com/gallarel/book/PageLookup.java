package com.gallarel.book;

import com.gallarel.dlog.PageSelector;
import com.gallarel.model.Page;

/**
 * Looks up a page element for the given selector.
 */
public interface PageLookup
{
/**
 * Returns the page element that matches the given selector.
 */
public Page lookup(PageSelector selector);
}
