/*
 * Gives an image a sepia tone by mapping grey levels through a 256-entry palette. The constructor
 * builds four equal ramps from black, through three strength-dependent browns, to white.
 * processImage converts the input to 8-bit grey, treats each grey byte as an index into that
 * palette and draws the result into a new INT_ARGB image.
 */
package com.gallarel.model.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

public class SepiaFilter implements ImageFilter
{
	/**
	 * Built by the constructor, so each SepiaFilter instance keeps the palette of its own strength.
	 */
	private IndexColorModel cm;
	
	public SepiaFilter()
	{
		this(0);
	}
	/**
	 * Strength moves the three middle colours, some channels up and some down. Color throws
	 * IllegalArgumentException for any component outside 0 to 255, so only strengths from -30 to
	 * 141 construct.
	 */
	public SepiaFilter(int strength)
	{
		Color lighter = new Color(225 - strength, 204 - strength, 188 - strength);
		Color medium = new Color(182 - strength, 141 - strength, 103 + strength);
		Color darker = new Color(111 + strength, 79 + strength, 49 + strength);
		Color thecolors[] = {Color.black, darker, medium, lighter, Color.white};
		
		float gradients[] = {1f, 1f, 1f, 1f};
		
		float[] realGradients = new float[4];
		System.arraycopy(gradients, 0, realGradients, 0, 4);
		int total= 0;
		
        for(int i = 0; i < 4; i++)
        {
     		// The four equal weights give 64 entries each, totalling 256, so the padding step
     		// below leaves the widths as they are.
     		realGradients[i]= (realGradients[i]/4f) * 256;
     		realGradients[i] = (int) realGradients[i];		
     		total += realGradients[i];
        }
        if(total < 256)	realGradients[3] += 256 - total;
        
		float[] colorWidth = realGradients;
		
		int cmap[] = new int[256];
		int position = 0;
		for (int i = 0; i < 4; i++)
		{
			int limit = position+ ((int) colorWidth[i]);
			int start = thecolors[i].getRGB();
			int end = thecolors[i+1].getRGB();
			
			int rs = (start >> 16) & 0xff;
			int gs = (start >> 8) & 0xff;
			int bs = start & 0xff;
			
			int re = (end >> 16) & 0xff;
			int ge = (end >> 8) & 0xff;
			int be = end & 0xff;
			
			float r = re - rs;
			float g = ge - gs;
			float b = be-bs;
			if(((int) colorWidth[i])> 1)
			{
				// Each ramp steps by (end - start)/63, so its last entry reaches the next colour.
				// For example, from medium to lighter at strength 0 the red step is (225 - 182)/63
				// ≈ 0.683.
				r = r/(colorWidth[i] -1);
				g = g/(colorWidth[i] -1);
				b = b/(colorWidth[i] -1);
			}
			for( int j = 0; j < colorWidth[i]; j++)
			{
				int argb = 0xff000000  
			    | ((rs +(int) (r * j ) ) << 16)
			    | ((gs + (int) (g * j)) << 8) | (bs + (int) (b * j));
				cmap[position +j] = argb;
			}
			position = limit;
		}
		cm = new IndexColorModel(8, 256, cmap, 0, false, -1, DataBuffer.TYPE_BYTE);
	}
	
	@Override
	public BufferedImage processImage(BufferedImage input)
	{
		if(input.getType() != BufferedImage.TYPE_BYTE_GRAY)
		{
			BufferedImage grayImage = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g  = grayImage.createGraphics();
			g.drawImage(input, 0,0, null);
			g.dispose();
			input = grayImage;
		}
		// The palette model is wrapped around the grey raster itself, so grey level n shows
		// palette entry n: 0 gives black and the top levels give the lightest tones.
		BufferedImage con = new BufferedImage(cm, input.getRaster(), true, null);
		BufferedImage outputImage = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = outputImage.createGraphics();
		g.drawImage(con,0,0,null);
		g.dispose();
		con.flush();
		return outputImage;
	}
}
