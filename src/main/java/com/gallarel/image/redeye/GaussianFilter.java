/*
 * Blurs a RedEyeImage either with a fixed 5x5 kernel through Java2D ConvolveOp or with a separable
 * sampled Gaussian. The separable path builds a normalised 1-D mask, convolves each row in place,
 * then convolves each column of that result, mirroring samples at the edges.
 */
package com.gallarel.image.redeye;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class GaussianFilter
{   
    private static double cutoff = 0.01;
    
    public static void doQuickFiltering(RedEyeImage img)
    {
    	// fixed 5x5 Gaussian mask
 	    final float data0[] = {0.0030f, 0.0133f, 0.0219f, 0.0133f, 0.0030f,
    	      		   	  		0.0133f, 0.0596f, 0.0983f, 0.0596f, 0.0133f,
    	                   		0.0219f, 0.0983f, 0.1621f, 0.0983f, 0.0219f,
    	                   		0.0133f, 0.0596f, 0.0983f, 0.0596f, 0.0133f,
    	          		    	0.0030f, 0.0133f, 0.0219f, 0.0133f, 0.0030f
    	         		    }; 
    	Kernel kernel = new Kernel(5, 5, data0);
        // EDGE_NO_OP copies the two-pixel border unchanged, and the weights sum to about 1, so
        // overall brightness is kept.
        ConvolveOp op = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
        
        // ConvolveOp cannot filter into its own source, so a new compatible image of the same size
        // replaces img.bitmap.
        BufferedImage blurredImage = op.createCompatibleDestImage(img.bitmap, null);
        
        op.filter(img.bitmap, blurredImage);
        img.bitmap = blurredImage;

    }
    
    public static void doGaussianFiltering(RedEyeImage img, double sigma, int maskSize)
    {
        double[] mask = doGaussianMask(sigma, maskSize);
        doFilteringLByL_Recursive(img, mask);       
    }

    public static double[] doGaussianMask(double sigma, int maskSize)
    {
        int count = 0;
        // Samples the Gaussian at distances -maskSize..maskSize. Example: sigma=1 and maskSize=3
        // give 0.399, 0.242, 0.054 and 0.0044; the last falls below cutoff, which leaves 5 weights
        // summing to 0.991 before normalising.
        double[] buffer = new double[2*maskSize+1];
        for (int i=0;i<buffer.length;i++)
        {
           double dist = i-maskSize;
           buffer[i] = (1/(sigma*Math.sqrt(2*Math.PI)))*
                     Math.exp(-dist*dist/(2*sigma*sigma));
           if (buffer[i] > cutoff)
              count++;
        }

        // keep only the coefficients above the threshold
        double[] ret = new double[count];
        int k = 0;
        for (int i=0;i<buffer.length;i++)
        {
           if (buffer[i] > cutoff)
           {
              ret[k] = buffer[i];
              k++;
           }
        }

        double sum = 0;
        for (int i=0;i<ret.length;i++)
           sum += ret[i];

        // normalise
        for (int i=0;i<ret.length;i++)
            ret[i] /= sum;

        return ret;
    }
        
    public static void doFilteringLByL_Recursive(RedEyeImage img, double[] data)
    {
        int width  = img.bitmap.getWidth();            
        int height = img.bitmap.getHeight();   
        
        double row[] = new double[width];
        double rowBuffer[] = new double[width];

        // Only component 0 is read, and the result is written to all three channels, so the output
        // is grey; the (int) cast truncates.
        for (int i=0;i<height;i++)
        {            
            for (int j=0;j<row.length;j++)    
                row[j] = img.getPixelComponents(j, i)[0];            
            convolve(row,rowBuffer, data);            
            for (int j=0;j<rowBuffer.length;j++)
                img.setPixel(j, i, new int[]{(int)rowBuffer[j],(int)rowBuffer[j],(int)rowBuffer[j]});
        }

        double column[] = new double[height];
        double columnBuffer[] = new double[height];
        // The column pass reads the row-pass output written back into img, and the two passes
        // together form the 2-D blur.
        for (int i=0;i<width;i++)
        {
            for (int j=0;j<column.length;j++) 
                column[j] = img.getPixelComponents(i, j)[0];
            convolve(column,columnBuffer, data);
            for (int j=0;j<columnBuffer.length;j++)
                img.setPixel(i, j, new int[]{(int)columnBuffer[j],(int)columnBuffer[j],(int)columnBuffer[j]});
        }
    }    
    
    private static void convolve(double[] input, double[] output, double[] kernel)
    {
        for (int i=0;i<input.length;i++)
        {
            output[i] = 0;
            for (int j=0;j<kernel.length;j++)
            {
                // Centres the kernel on i. Negative indices are mirrored by abs, and larger ones
                // reflect back from the far edge: with len=5, index 5 gives 5%8=5, then 8-5=3. A
                // length of 1 makes the modulus 0, so the input needs at least 2 samples.
                int index = i+j-(kernel.length-1)/2;
                double[] buffer = input;
                int len = input.length;
                index = Math.abs(index);

                // mirror at the two edges
                if ((index=index%(2*len-2)) > len-1)
                    index = 2*(len-1)-index;    

                output[i] += buffer[index]*kernel[j];
            }
        }
    }
}
