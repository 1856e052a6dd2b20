package com.gallarel.image.redeye;

/**
 * One pixel position waiting in the flood fill of Filler.
 */
public class Dot
{
    public int x;
    public int y;

    public Dot(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
