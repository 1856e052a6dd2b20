package com.gallarel.image.redeye;

/**
 * Constants shared by the red-eye classes that take it on. None is read at present.
 */
public interface RedEyeConstants
{
}
