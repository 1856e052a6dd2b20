/*
 * Labels connected regions of a given pixel value as 1, 2, 3… with a breadth-first flood fill.
 * zonifier stores the bitmap size in the static fields, so it must run before doFiller because
 * fillDots reads those fields for its bounds test.
 */
package com.gallarel.image.redeye;

import java.util.LinkedList;

public class Filler
{
    private static int width;
    private static int height;

    public static void doFiller(RedEyeImage img, int x, int y, int part_no)
    {
        int data_eye   = img.getPixel(x,y);
        LinkedList list  = new LinkedList();
        list.add(new Dot(x,y));

        // Each neighbour is relabelled before it is queued, so it no longer matches data_eye and
        // cannot be queued twice.
        while(list.size()>0)
        {
            Dot p = (Dot)list.removeFirst();
            fillDots(img, data_eye,part_no,p,list);
        }
        return;
    }

    public static int zonifier(RedEyeImage img, int eye)
    {
    	width = img.bitmap.getWidth();
        height = img.bitmap.getHeight();
        int eye_spots = 0;

        double ptr;
        // Row and column 0 are never filled (setPixelRgb drops writes there), so they seed no region.
        for (int i=1; i<height; i++)
            for (int j=1; j<width; j++)
            if ((int)(ptr = img.getPixel(j, i)) == eye )
            	doFiller(img, j, i, ++eye_spots );
        // Number of regions found: two separate blobs of value eye come back labelled 1 and 2, and
        // the result is 2.
        return eye_spots;
    }

    public static void fillDots(RedEyeImage img, int data_eye, int part_no, Dot p, LinkedList<Dot> list)
    {
        int x = p.x;
        int y = p.y;

        boolean inBounds = x>0 & x<width & y>0 & y<height;

        if(inBounds )
        {
            img.setPixelRgb(x,y,part_no);
            if(img.getPixel(x+1,y)==data_eye)   { img.setPixelRgb(x+1,y,part_no); list.add(new Dot(x+1,y)); }
            if(img.getPixel(x-1,y)==data_eye)   { img.setPixelRgb(x-1,y,part_no); list.add(new Dot(x-1,y)); }
            if(img.getPixel(x,y+1)==data_eye)   { img.setPixelRgb(x,y+1,part_no); list.add(new Dot(x,y+1)); }
            if(img.getPixel(x,y-1)==data_eye)   { img.setPixelRgb(x,y-1,part_no); list.add(new Dot(x,y-1)); }
        }
        return;
    }
}
