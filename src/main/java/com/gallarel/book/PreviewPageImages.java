/*
 * Supplies flipper images from the back cover panel's pageImages array and returns null while
 * source is unset.
 */
package com.gallarel.book;

import java.awt.Image;

final class PreviewPageImages
extends BackCoverBase
{
private BackCoverPreviewPanel owner;

PreviewPageImages(BackCoverPreviewPanel owner)
{
	this.owner = owner;
}

@Override
protected final Image getImage(int index)
{
	if(source == null)
		/* Initialization has not occured */
		return null;

	// A null slot falls back to the single default image, whatever the index.
	if(owner.pageImages[index] == null)
		return getDefaultImage();
	else
		return owner.pageImages[index];
}
}
