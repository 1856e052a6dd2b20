package com.gallarel.book;

/**
 * A preview popup whose pages lie side by side (see BackCoverBase); the arrows turn its pages.
 */
@SuppressWarnings("serial")
public abstract class BackCoverPreviewPanel extends PagePreviewPanel
{
/**
 * The side-by-side page flipper; the arrows of PreviousNextClickListener turn it.
 */
protected BackCoverBase pageFlipper;
}
