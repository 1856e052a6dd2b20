package com.gallarel.book;

/**
 * Looks up a page element for the given selector.
 */
public interface PageLookup
{
/**
 * Returns the page element that matches the given selector.
 */
public PageElement lookup(PageSelector selector);
}
