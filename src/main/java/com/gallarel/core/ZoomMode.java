package com.gallarel.core;

/**
 * How a page canvas sizes its page: at a fixed scale, or scaled to the space it has.
 */
public enum ZoomMode
{
	FIXED, VARIABLE
}
