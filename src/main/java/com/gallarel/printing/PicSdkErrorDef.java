package com.gallarel.printing;

/**
 * The error codes of the native printing library that PicWrapper takes on. The Java side only
 * tests a return code against 0 (success).
 */
public interface PicSdkErrorDef
{
}
