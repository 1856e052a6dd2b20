/*
 * Declares an empty interface with no methods.
 */
package com.gallarel.renderer;

public interface SRFontListRenderer
{
}
