package com.gallarel.image.redeye;

public interface RedEyeConstants
{
}
