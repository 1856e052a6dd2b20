package com.gallarel.ui.actions;

import com.gallarel.dlog.RipEdgeDlg;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Apply the edge-rip effect to a ImageObject.
 *
 */
public class RipEdgeAction extends ApplicationAction {

    @InjectedResource(key = "CP_photoRip")
    private ImageIcon ripIcon;
    @InjectedResource(key = "CP_photoRipPressed")
    private ImageIcon ripPressedIcon;
    @InjectedResource(key = "CP_photoRipRollover")
    private ImageIcon ripRolloverIcon;

    private final ResourceBundle ripBundle = ResourceBundle.getBundle("com.gallarel.res.EdgeRips"); 


    /**
     * Constructor.
     *
     */
    public RipEdgeAction() {
        super("Rip Photo Edges");
        // The icon fields are null until injection runs, so this must precede the putValue calls.
        ResourceInjector.get("images").inject(true, this);
        putValue("SwingLargeIconKey", this.ripIcon);
        putValue("PressedIconKey", ripPressedIcon);
        putValue("RolloverIconKey", ripRolloverIcon);
    }

    @Override
    public int doAction() {
    	// Main UI
        MainDialog mainDialog = Builder.mainDialog;
        
        // Get selected object from canvas. Should be only 1 selected.
        PageObject pobj = mainDialog.getCanvas().getSelectedObject();
        
        // Any other selection, including none, does nothing.
        if (pobj instanceof ImageObject) {
        	// If object is a imageobject, then display options dialog.
        	RipEdgeDlg ripDialog = new RipEdgeDlg(mainDialog.getFrame(), (ImageObject)pobj);
        	ripDialog.setLocationRelativeTo(mainDialog.getFrame());
        	ripDialog.setVisible(true);
        	
        	// success is read only after setVisible returns.
        	if (ripDialog.success) {
                // Make sure to update shadow dimensions to match new width/height.
                Rectangle boundary = pobj.getBoundary();
                ((ImageObject)pobj).setShadowWidthHeight(boundary.width,
                        boundary.height);
                
            	// Set the component as dirty so the entire page gets redrawn.
	            pobj.getParentComponent().redraw = true;
            
            	// Set project as dirty so saved when closing.
            	mainDialog.setProjectDirty();
	            
	            // Render changes in canvas.
	            mainDialog.getCanvas().render();	            	        	
        	}
        }
        
        return 0;
    }
    
    /**
     * Applies image effect to give it a ripped edge.
     * @param src Image to rip; copied to a <code>BufferedImage.TYPE_INT_ARGB</code> image
     * if it is not already translucent and of that type.
     * @param edge 1 top, 2 left, 3 bottom, 4 right.
     * @param amplitude How far the rip might extend in or out from the center line.
     * @param fraction Width or height of the edge, whichever one is targeted,
     * expressed as a fraction between 0 and 1, inclusive.
     * @param variant Choose among predefined variants of the effect.  Different
     * variants produce different patterns.
     * @return the image with the ripped edge
     */
    public BufferedImage ripEdge(BufferedImage src, int edge, int amplitude, float fraction, int variant) {
        // Clearing alpha needs an ARGB buffer. Other images are copied first; a translucent
        // TYPE_INT_ARGB source is edited in place and returned.
        if ((src.getTransparency() != Transparency.TRANSLUCENT)
                || (src.getType() != BufferedImage.TYPE_INT_ARGB)) {

            BufferedImage edgedImage = new BufferedImage(src.getWidth(), src.getHeight(), 
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = edgedImage.createGraphics();
            g.drawImage(src, null, null);
            g.dispose();
            src = edgedImage;
        }

        applyRipEdge(src, edge, amplitude, fraction, variant);
        return src;
    }

    private void applyRipEdge(BufferedImage image, int edge, int amplitude, float fraction, int variant) {
        int w = image.getWidth();
        int h = image.getHeight();
        // set up random-walk function
        octaves = 4;
        persistence = 0.15f;
        ripIndex = 0;
        // Resetting ripIndex replays the same jitter sequence for a variant on every call. A
        // variant with no bundle key throws MissingResourceException.
        ripData = parseFloatList(ripBundle.getString("EdgeRipData.rip" + variant));


        if (edge == 4) { // right
            // Width of the ripped band, for example fraction 0.1 of w 400 gives pixw 40, so x
            // starts at 360.
            int pixw = Math.round(fraction * w);
            float y = 0;
            float x = w - pixw;
            float variance = 0;
            while (y < h) {
                // Each step adds a value in [-0.088, 0.09), so variance drifts slowly and makes a
                // wavy line.
                variance += nextRandomJitter(-0.088f, 0.09f);
                float curvePct = (1.0f - (float) Math.sin(variance));
                // Move the edge inwards from the right.
                float noiseSize = amplitude / 2 - 2;
                // curvePct lies in [0, 2]. noiseSize uses integer division, for example amplitude
                // 10 gives 3, and amplitude 3 gives -1.
                float delta = curvePct * noiseSize + noise(x + y);
                float newx = x - delta;

                // Per row, clears from the rip line out to the right border; past the left border
                // the whole row is cleared.
                if (newx > 0f) {
                    clearRegion(image, newx, y, x + pixw, y);
                }
                else {
                    clearRegion(image, 0, y, w, y);
                }
                y++;
            }
            
        }
        else if (edge == 2) { // left
            int pixw = Math.round(fraction * w);
            float y = 0;
            float x = 0;
            float variance = 0;
            while (y < h) {
                variance += nextRandomJitter(-0.088f, 0.09f);
                float curvePct = (1.0f - (float) Math.sin(variance));
                // Move the edge inwards from the left.
                float noiseSize = amplitude / 2 - 2;
                float delta = curvePct * noiseSize + noise(x + y);
                float newx = x + delta;

                if (newx + pixw <= w) {
                    // Per row, clears from column 0 up to the rip line.
                    clearRegion(image, 0, y, x + pixw + delta, y);
                }
                else {
                    clearRegion(image, 0, y, w, y);
                }
                y++;
            }
        }
        else if (edge == 1) { // top
            int pixw = Math.round(fraction * h);
            float x = 0;
            float y = 0;
            float variance = 0;
            while (x < w) {
                variance += nextRandomJitter(-0.088f, 0.09f);
                float curvePct = (1.0f - (float) Math.sin(variance));
                // Move the edge inwards from the top.
                float noiseSize = amplitude / 2 - 2;
                float delta = curvePct * noiseSize + noise(x + y);
                float newy = y + delta;

                if (newy + pixw <= h) {
                    // Per column, clears from row 0 down to the rip line.
                    clearRegion(image, x, 0, x, y + pixw + delta);
                }
                else {
                    clearRegion(image, x, 0, x, h);
                }
                x++;
            }
            
        }
        else if (edge == 3) { // bottom
            int pixw = Math.round(fraction * h);
            float y = h - pixw;
            float x = 0;
            float variance = 0;
            while (x < w) {
                variance += nextRandomJitter(-0.088f, 0.09f);
                float curvePct = (1.0f - (float) Math.sin(variance));
                // Move the edge inwards from the bottom.
                float noiseSize = amplitude / 2 - 2;
                float delta = curvePct * noiseSize + noise(x + y);
                float newy = y - delta;

                if (newy > 0f) {
                    // Per column, clears from the rip line to the bottom border.
                    clearRegion(image, x, newy, x, y + pixw);
                }
                else {
                    clearRegion(image, x, 0, x, h);
                }
                x++;
            }
            
        }
    }
    private static void clearRegion(BufferedImage image, float x0, float y0, float x1, float y1) {
        // One of the spans is zero, so the region is a single row or column. One is added when the
        // far end is still inside the image: x0 360 to x1 400 in a width of 400 gives 40 pixels.
        int regionWidth = (int) (x1 - x0);
        if (x0 + regionWidth < image.getWidth()) regionWidth++;
        int regionHeight = (int) (y1 - y0);
        if (y0 + regionHeight < image.getHeight()) regionHeight++;
        int n = Math.max(regionWidth, regionHeight);
        int[] pixels = new int[n];

        // The region is a single row or column, so a scansize of 1 fits either.
        image.getRGB((int) x0, (int) y0, regionWidth, regionHeight, pixels, 0, 1);
        for (int i = 0; i < pixels.length; i++) {
        	// Make pixel transparent
            pixels[i] = pixels[i] & 0x00FFFFFF;
        }
        image.setRGB((int) x0, (int) y0, regionWidth, regionHeight, pixels, 0, 1);
    }

    private float[] ripData;
    private int ripIndex = 0;

    private float nextRandomJitter(float min, float max) {
        float range = max - min;
        float result;
        do {
            // ripData is cycled endlessly.
            if (ripIndex >= ripData.length) ripIndex = 0;
            result = ripData[ripIndex++];
            result *= range;
        } while (result == range); // aim for inclusive, exclusive, must not be 1.0
        // A data value of 0.5 gives 0.5 × 0.178 − 0.088 = 0.001.
        return min + result;
    }

    private static float[] parseFloatList(String s) {
        String[] sl = s.split(",");
        float[] flist = new float[sl.length];
        for (int i = 0; i < sl.length; i++) {
            // An empty item, such as from an empty string, throws NumberFormatException.
            flist[i] = Float.parseFloat(sl[i]);
        }
        return flist;
    }

    // ======================================================================
    /**
     * Pseudo Perlin noise, generated from a table of random numbers
     * with cosine interpolation.
     */
    private int octaves = 4; // default level of detail
    private float persistence = 0.5f;

    protected static final float SINCOS_PRECISION = 0.5f;
    protected static final int SINCOS_LENGTH = 720;
    private int lutLength; // [360 / SINCOS_PRECISION];
    private int lutScale; // [lutLength / 2]
    private float[] lut; // = new float[lutLength];
    private float[] noiseTable;

    private float noise(float x) {
        float y = 0.0f;
        float z = 0.0f;

        float r = x;
        RipEdgeAction cand = this;
        // Built lazily, once per instance, from an unseeded Random. The noise therefore differs
        // between instances, while the jitter from ripData repeats.
        if (cand.noiseTable == null) {
            Random r2 = new Random();

            cand.noiseTable = new float[4096];

            for (int i = 0; i < 4096; i++) {
                cand.noiseTable[i] = r2.nextFloat();
            }
            configTrig();
        }


        // flip around the 0 line when negative
        if (r < 0) r = -r;

        // y0, z0, yFrac and zFrac stay 0, and cosineLookup(0) is 0, so the y and z blends add
        // nothing and this is one-dimensional noise.
        int x0 = (int) r;
        int y0 = 0;
        int z0 = 0;
        float xFrac = r - x0;
        float yFrac = 0.0f;
        float zFrac = 0.0f;

        // there is some repetition among the terms
        float rxf, ryf, n1, n2, n3;

        float n = 0.0f;
        float ampl = 0.5f;
        for (int i = 0; i < octaves; i++) {
            int of = x0 + (y0 << 4) + (z0 << 8);

            rxf = cosineLookup(xFrac);
            ryf = cosineLookup(yFrac);
            // The & 0xFFF mask wraps every offset into the 4096-entry table.
            n1 = noiseTable[of & 0xFFF];
            n1 += rxf * (noiseTable[(of + 1) & 0xFFF] - n1);
            n2 = noiseTable[(of + 0x10) & 0xFFF];
            n2 += rxf * (noiseTable[(of + 0x10 + 1) & 0xFFF] - n2);
            n1 += ryf * (n2 - n1);
            
            of += 0x100;
            n2 = noiseTable[of & 0xFFF];
            n2 += rxf * (noiseTable[(of + 1) & 0xFFF] - n2);
            n3 = noiseTable[(of + 0x10) & 0xFFF];
            n3 += rxf * (noiseTable[(of + 0x10 + 1) & 0xFFF] - n3);
            n2 += ryf * (n3 - n2);

            n += (n1 + cosineLookup(zFrac) * (n2 - n1)) * ampl;
            // With persistence 0.15 the weights are 0.5, 0.075, 0.01125 and 0.0016875, so n stays
            // below about 0.59.
            ampl *= persistence;
            // Doubles the frequency each octave, carrying the fractional overflow into x0.
            x0 = x0 << 1;
            xFrac *= 2.0f;
            
            if (xFrac >= 1.0f) {
            	x0++; 
            	xFrac--; 
            }
        }
        return n;
    }

    private void configTrig() {
        lutLength = SINCOS_LENGTH;
        lutScale = lutLength / 2;
        lut = cosLUT;
    }


    private float cosineLookup(float i) {
        RipEdgeAction cand = this;
        // i in [0, 1) maps to entries 0..359, that is 0..179.5 degrees, giving a smooth 0→1 ease:
        // i 0.5 gives index 180, 90 degrees, result 0.5.
        return (1.0f - cand.lut[(int) (i * cand.lutScale) % cand.lutLength]) * 0.5f;
    }

    protected static final float[] cosLUT = new float[SINCOS_LENGTH];
    
    static {
    	for (int i = 0; i < SINCOS_LENGTH; i++) {
	        // 720 entries at 0.5 degrees each cover a full circle; the constant is
	        // degrees-to-radians.
	        cosLUT[i] = (float) Math.cos(i * 0.017453292f * SINCOS_PRECISION);
	    }
    }


}
