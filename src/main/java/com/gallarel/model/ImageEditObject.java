/*
 * Holds one image edit: an operation code in type plus the parameter its constructor sets, a
 * variation, a crop rectangle with an optional crop boundary, or an opacity. Fields a constructor
 * leaves unset keep their defaults, 0 or null.
 */
package com.gallarel.model;

import java.awt.Rectangle;

public class ImageEditObject
{

    public ImageEditObject(int filterOperation, int variation)
    {
        type = filterOperation;
        this.variation = variation;
    }

    public ImageEditObject(int filterOperation, Rectangle cropRect)
    {
        type = filterOperation;
        r = cropRect;
    }

    public ImageEditObject(int filterOperation, Rectangle cropRect, Rectangle cropBoundary)
    {
        type = filterOperation;
        r = cropRect;
        this.cropBoundary = cropBoundary;
    }

    public ImageEditObject(int filterOperation, float opacity)
    {
        type = filterOperation;
        o = opacity;
    }

    public int type;
    public Rectangle r;
    public float o;
    public Rectangle cropBoundary;
    public int variation;
}
