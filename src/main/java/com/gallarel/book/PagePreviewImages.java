/*
 * Supplies flipper images from the owning panel's pageImages array and returns null while source
 * is unset.
 */
package com.gallarel.book;

import java.awt.Image;

final class PagePreviewImages
extends FrontCoverBase
{
private PagePreviewPanel owner;

PagePreviewImages(PagePreviewPanel owner)
{
	this.owner = owner;
}

@Override
protected final Image getImage(int index)
{
	if(source == null)
		/* Initialization has not occured */
		return null;

	// A null slot, such as a failed load, falls back to the default image for that index.
	if(owner.pageImages[index] == null)
		return getDefaultImage(index);
	else
		return owner.pageImages[index];
}
}
