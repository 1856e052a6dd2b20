package com.gallarel.printing;

/**
 * The constants of the native printing library that PicWrapper takes on. The Java side reads
 * none of them.
 */
public interface PicConstants
{
}
