package com.gallarel.model;

import com.gallarel.dlog.RunProcessWithWaitDialog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.RipEdgeAction;
import com.gallarel.ui.undo.Undo_ImageEdit;
import com.gallarel.util.CustomColorPanel;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.MemoryUtil;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.RunProcess;
import com.gallarel.util.Utility;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Container object for a photograph
 */
public class ImageObject extends TransformObject {

    private BufferedImage backupImage;
    private BufferedImage currentImage = null;

    protected String imageFileName = null;
    protected String backupImageFilename = null;

    public int sX, sY, sW, sH;
    public boolean dropShadow;
    public Rectangle subRect;
    public float opacity = 1f;

    public ShadowObject shadowObject;
    public boolean hasMatte;
    public MatteObject matteObject;

    public Stack<ImageEditObject> effectStack = new Stack<ImageEditObject>();
    public boolean isJPG = false;
    private int imageType = BufferedImage.TYPE_INT_ARGB;
    public boolean imageModified = false;

    public boolean isSubImage = false;
    private final ShapeObject shapeObject = new ShapeObject(null);
    public Color templateColor;
    public ModifyHiresImageThread modifyHiresImage;

    public ImageObject(ProjectComponent parent) {
        super(parent);
    }

    /**
     * Loads the image file of this object along with its matte, drop shadow,
     * opacity and crop properties. If no image file is set, the object is
     * painted with its template color instead of the photograph.
     */
    @Override
    public void init(JPanel obs) throws Exception {

        // parent is refreshed on every call, even when the object is already initialized. obs must
        // be a ProjectCanvas.
        parent = (ProjectCanvas) obs;

        if (templateColor == null) {
            // draw compares against this exact default to decide between the filler image or
            // no-image text and a plain color fill.
            templateColor = new Color(0x404040);
        }

        if (isInitialized) {
            return;
        }

        if (modifyHiresImage == null) {
            modifyHiresImage = new ModifyHiresImageThread();
        }

        if (backupImage != null) {
            backupImage.flush();
            backupImage = null;
        }

        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

        String sourceFolder;

        if (modified) {
            sourceFolder = projUtils.getProjectTempFolder();
        } else {
            sourceFolder = projUtils.getProjectObjectFolder();
        }

        String displayFilename = getPropertyValue("displayFile");

        // try the bounds for this image
        Rectangle bounds = getBoundary();

        // check for mat and init if true
        matteObject = new MatteObject();
        matteObject.setObjWidth(bounds.width);
        matteObject.setObjHeight(bounds.height);

        hasMatte = getPropertyValueBoolean("matte");
        if (hasMatte) {
            matteObject.setMatteColor(new Color(getPropertyValueInt("mattered"), getPropertyValueInt("mattegreen"),
                    getPropertyValueInt("matteblue")));
            matteObject.setMatteWidth(getPropertyValueInt("mattewidth"));
        }

        int matteWith = 0;
        if (hasMatte) {
            if (matteObject != null) {
                // The matte shows on both sides, so the shadow grows by twice the matte width. A
                // 6-pixel matte on a 200x150 image gives a 212x162 shadow.
                matteWith = matteObject.getMatteWidth() << 1;
            }
        }

        // check for shadows and init if true
        dropShadow = getPropertyValueBoolean("dropShadow");

        if (shadowObject != null) {
            shadowObject.clean();
            shadowObject = null;
        }

        shadowObject = new ShadowObject();
        shadowObject.setWidth(bounds.width + matteWith);
        shadowObject.setHeight(bounds.height + matteWith);

        if (getPropertyValueBoolean("shadow")) { // color - blur - opacity -
            // point
            shadowObject.setShadowColor(new Color(getPropertyValueInt("shadowred"), getPropertyValueInt("shadowgreen"),
                    getPropertyValueInt("shadowblue")));
            shadowObject.setPointOffset(new Point(getPropertyValueInt("offsetx"), getPropertyValueInt("offsety")));
            shadowObject.setOpacity((float) getPropertyValueDouble("shadowopacity"));
            shadowObject.setBlurRatio((float) getPropertyValueDouble("blur"));
        }

        // set the file name to use displayFile
        // (sometimes the displayFile may not exist but a filename does
        String filename = getPropertyValue("fileName");
        if (filename == null || filename.contentEquals("")) {
            if (displayFilename != null) {
                filename = displayFilename;
            } else {
                // use black background
                currentImage = null;
                return;
            }
        }
        File image_file = new File(sourceFolder, filename);
        // With no file, isInitialized stays false, so the next init call tries again.
        if (!image_file.exists()) {
            // leave image filename null (use existing logic)
            return;
        }

        // In runtime drawing the object counts as initialized without loading. imageFileName,
        // backupImage and the crop fields keep whatever they held.
        if (parent.drawForRuntime) {
            // we do not need to load image
            isInitialized = true;
            return;
        }
        // Only names ending in jpg set isJPG. Files saved later by replaceDiskImage,
        // updateLoResFile and saveAsPrintImage are PNG whenever isJPG is false.
        if (image_file.getAbsolutePath().toLowerCase().endsWith("jpg")) {
            isJPG = true;
        }

        this.imageFileName = image_file.getAbsolutePath();

        // fit this image if it is new at 0,0
        if (this.getPropertyValue("startX") == null) {
            // setBestFit writes the SubImage and sX..sH properties that are read back further
            // down, so it must run before that block. It only runs for an object that has no
            // startX property yet.
            setBestFit();
            // force the boundary to be refreshed...
            bounds = this.getBoundary();
        }

        // apply bounds for drop shadows, mat etc.
        matteObject.setObjWidth(bounds.width);
        matteObject.setObjHeight(bounds.height);
        shadowObject.setWidth(bounds.width + matteWith);
        shadowObject.setHeight(bounds.height + matteWith);

        // if drop shadow was not saved on this object, check for global drop
        // shadow properties
        if (!getPropertyValueBoolean("shadow") && Builder.mainDialog != null) {
            // Preferences store opacity and blur as whole percentages: 65 becomes 0.65 and 7
            // becomes 0.07. A value that is not an integer throws NumberFormatException out of
            // init.
            String opac = Prefs.getInstance().getProperty("shadowopacity");
            if (opac != null) {
                shadowObject.setOpacity(Integer.valueOf(opac).intValue() / 100f);
            } else {
                shadowObject.setOpacity(.65f);
            }

            String blur = Prefs.getInstance().getProperty("blur");
            if (blur != null) {
                shadowObject.setBlurRatio(Integer.valueOf(blur).intValue() / 100f);
            } else {
                shadowObject.setBlurRatio(.07f);
            }

            String shadow = Prefs.getInstance().getProperty("shadow");
            if (shadow != null) {
                // The shadow preference is a packed RGB integer.
                shadowObject.setShadowColor(new Color(Integer.valueOf(shadow).intValue()));
            } else {
                shadowObject.setShadowColor(Color.BLACK);
            }

            // get the point offset
            Point offset = new Point(3, 4);

            String offsetx = Prefs.getInstance().getProperty("offsetx");
            if (offsetx != null) {
                offset.x = Integer.valueOf(offsetx);
            }

            String offsety = Prefs.getInstance().getProperty("offsety");
            if (offsety != null) {
                offset.y = Integer.valueOf(offsety);
            }

            shadowObject.setPointOffset(offset);
        }

        // init alpha shadow for ShapeObject
        shapeObject.resetShadow();

        // don't forget to init the image opacity
        opacity = (float) getPropertyValueDouble("imageopacity");
        // A missing imageopacity property means fully opaque, whatever getPropertyValueDouble
        // returned for it.
        if (getPropertyValue("imageopacity") == null) {
            opacity = 1f;
        }

        // On Mac the buffers use premultiplied alpha. imageType also decides the type of
        // backupImage below.
        if (System.getProperty("os.name").startsWith("Mac")) {
            imageType = BufferedImage.TYPE_INT_ARGB_PRE;
        }

        File jai_file = new File(imageFileName);

        currentImage = null;

        currentImage = ImageToolKit.loadImage(jai_file.getAbsolutePath(), imageType, false);
        // An image without an alpha channel is redrawn into a translucent image that matches the
        // screen device. When no Graphics can be had from obs or the main canvas, the opaque image
        // is kept.
        if (!currentImage.getColorModel().hasAlpha()) {
            logger.debug("Re-rendering image with an alpha layer");
            Graphics2D g2 = (Graphics2D) obs.getGraphics();
            if (g2 == null) {
                // we are probably loading up photos...
                g2 = (Graphics2D) Builder.mainDialog.getCanvas().getGraphics();
            }

            if (g2 != null) {
                // re-render as an alpha image
                BufferedImage alphaImage = g2.getDeviceConfiguration().createCompatibleImage(currentImage.getWidth(),
                        currentImage.getHeight(), BufferedImage.TRANSLUCENT);
                Graphics alg = alphaImage.getGraphics();
                alg.drawImage(currentImage, 0, 0, null);
                alg.dispose();
                currentImage = alphaImage;
                g2.dispose();
            }
        }

        // backupImage is a full, uncropped copy of the loaded image. setSubImage cuts crops out of
        // it, not out of currentImage.
        backupImage = new BufferedImage(currentImage.getWidth(), currentImage.getHeight(),
                imageType);

        Graphics2D graphics = backupImage.createGraphics();

        graphics.drawImage(currentImage, null, null);
        graphics.dispose();
        if (getPropertyValueBoolean("SubImage")) {
            sX = getPropertyValueInt("sX");
            sY = getPropertyValueInt("sY");
            sW = getPropertyValueInt("sW");
            sH = getPropertyValueInt("sH");
            isSubImage = true;
        } else {
            sX = 0;
            sY = 0;
            sW = currentImage.getWidth();
            sH = currentImage.getHeight();
            isSubImage = false;
        }
        // a crop rectangle covering the whole image is no crop at all
        if (sX == 0 && sY == 0 && sW == currentImage.getWidth() && sH == currentImage.getHeight()) {
            isSubImage = false;
            setPropertyValueBoolean("SubImage", false);
        }

        subRect = new Rectangle(sX, sY, sW, sH);
        isInitialized = true;

    }

    /**
     * Stores the drop shadow settings of the ShadowObject as properties of
     * this object.
     */
    public void setDropShadow(boolean dropShadowSet) {
        dropShadow = dropShadowSet;
        Color tempColor = shadowObject.getShadowColor();
        Point tempPt = shadowObject.getPointOffset();

        setPropertyValueBoolean("dropShadow", dropShadow);
        // Setting shadow to true makes a later init read these per-object values instead of the
        // global shadow preferences.
        setPropertyValueBoolean("shadow", true);
        setPropertyValueInt("shadowred", tempColor.getRed());
        setPropertyValueInt("shadowgreen", tempColor.getGreen());
        setPropertyValueInt("shadowblue", tempColor.getBlue());
        setPropertyValueDouble("shadowopacity", shadowObject.getOpacity());
        setPropertyValueDouble("blur", shadowObject.getBlurRatio());
        setPropertyValueInt("offsetx", tempPt.x);
        setPropertyValueInt("offsety", tempPt.y);
    }

    /**
     * Turns the mat on or off and stores the mat settings of the matteObject
     * as properties of this object.
     */
    public void setMatte(boolean matSet) {
        hasMatte = matSet;
        setPropertyValueBoolean("matte", hasMatte);

        // The matte color and width are stored only when a MatteObject exists. The matte flag is
        // stored either way.
        if (matteObject != null) {
            Color col = matteObject.getMatteColor();
            setPropertyValueInt("mattered", col.getRed());
            setPropertyValueInt("mattegreen", col.getGreen());
            setPropertyValueInt("matteblue", col.getBlue());
            setPropertyValueInt("mattewidth", matteObject.getMatteWidth());
        }
    }

    /**
     * Resets the width and height of the drop shadows to match the drop shadow
     * position and size on the page of this ImageObject. Width and Height
     * represent the display sizes of the object used for the shadows as opposed
     * to the hi-res size.
     */
    public void setShadowWidthHeight(int w, int h) {
        if (shadowObject != null) {
            // first check for the matte width if there is one
            int matteWidth = 0;
            if (hasMatte) {
                if (matteObject != null) {
                    matteWidth = matteObject.getMatteWidth() << 1;
                }
            }

            shadowObject.setWidth(w + matteWidth);
            shadowObject.setHeight(h + matteWidth);
        }

        // The shape shadow is reset even when there is no ShadowObject.
        shapeObject.resetShadow();
    }

    /**
     * Resets the matObject width and height to match the display size on the
     * page of this ImageObject.
     */
    public void setMatteWidthHeight(int w, int h) {
        if (matteObject != null) {
            matteObject.setObjWidth(w);
            matteObject.setObjHeight(h);
        }
    }

    /**
     * Sets the opacity of the image and updates the property values of this
     * object.
     */
    public void setOpacity(float setOpacity) {
        opacity = setOpacity;
        // this property is only set on objects, not on the global properties
        setPropertyValueDouble("imageopacity", setOpacity);

    }

    /**
     * Crops the current image out of the backup image and stores the crop
     * rectangle as properties of this object.
     */
    public void setSubImage(int x, int y, int w, int h) {
        // Requires init to have loaded an image, since backupImage and subRect are used directly.
        currentImage = null;
        // The subimage shares pixel data with backupImage. The rectangle must lie inside
        // backupImage, or getSubimage throws RasterFormatException.
        currentImage = backupImage.getSubimage(x, y, w, h);
        setPropertyValueBoolean("SubImage", true);
        setPropertyValueInt("sX", x);
        sX = x;
        setPropertyValueInt("sY", y);
        sY = y;
        setPropertyValueInt("sW", w);
        sW = w;
        setPropertyValueInt("sH", h);
        sH = h;

        subRect.x = x;
        subRect.y = y;
        subRect.width = w;
        subRect.height = h;

    }

    @Override
    public Rectangle getSubRect() {
        return subRect;
    }

    /**
     * Method used to automatically crop an uploaded image for a "filled" (without margins)
     * display on the page
     */
    public void setBestFit() {
        String orgFilename = getPropertyValue("fileName");
        
        if(orgFilename == null || orgFilename.contentEquals(""))
            return;

        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

        String sourceFolder;

        if (modified) {
            sourceFolder = projUtils.getProjectTempFolder();
        } else {
            sourceFolder = projUtils.getProjectObjectFolder();
        }

        File jai_file = new File(sourceFolder, orgFilename);

        if (!jai_file.exists()) {
            return;
        }

        Dimension ds;
        try {
            ds = ImageToolKit.getImageSize(jai_file.getAbsolutePath());
        }catch(Exception e) {
            ErrorHandler.handleError(e);
            return;
        }
        
        Rectangle imgBounds = getBoundary();// get the bounding rectangle on the page
        int w = ds.width; 
        int h = ds.height; 
        // Example: a 200x100 frame (ratioH 0.5) and an 800x600 image (ratioW 0.75) give displayH
        // 150, which is at least 100. So y = 600 - 400 = 200, and the crop becomes 0,100,800,400,
        // the frame's 2:1 shape. A 100x200 frame with the same image gives displayH 75, so x = 800
        // - 300 = 500 and the crop becomes 250,0,300,600.
        float ratioH = (float)imgBounds.height / imgBounds.width; // height ratio
        float ratioW = (float)h / w;
        int displayH = Math.round(ratioW * imgBounds.width);
        int y = 0;
        int x = 0;
        if (displayH >= imgBounds.height) {
            // we need to crop out the height of the image 
            y = Math.max(0, h - Math.round(ratioH * w));
        }else {
            x = w - Math.round(h / ratioH);
        }
        
        // Half of the excess is cut from each side, so the crop stays centered. Zero on both axes
        // means the image already has the frame's shape, and every crop property is removed.
        if(x != 0 || y != 0) {
            
            sX = x / 2;
            sY = y / 2;
            sW = w - x;
            sH = h - y;
            
            this.isSubImage = true;
            setPropertyValueBoolean("SubImage", true);
            setPropertyValueInt("sX", sX);
            setPropertyValueInt("sY", sY);
            setPropertyValueInt("sW", sW);
            setPropertyValueInt("sH", sH);
            if (subRect != null) {
                subRect.setBounds(sX, sY, sW, sH);
            }
        }else {
            sX = 0;
            sY = 0;
            sW = w;
            sH = h;
            this.isSubImage = false;
            removeProperty("SubImage");
            removeProperty("sX");
            removeProperty("sY");
            removeProperty("sW");
            removeProperty("sH");
            if (subRect != null) {
                subRect.setBounds(sX, sY, sW, sH);
            }
        }
    }
    
    /**
     * Resizes the boundary of this image object so that the whole image fits
     * inside it with the image's aspect ratio, centered on the old boundary.
     */
    public void fitImageIn() {
        String filename = getPropertyValue("fileName");
        if(filename == null || filename.contentEquals("")) {
            return;
        }
        
        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

        String sourceFolder;

        if (modified) {
            sourceFolder = projUtils.getProjectTempFolder();
        } else {
            sourceFolder = projUtils.getProjectObjectFolder();
        }

        File jai_file = new File(sourceFolder, filename);

        if (!jai_file.exists()) {
            return;
        }
        
        int w, h;
        int wdiff = 0;
        int hdiff = 0;
        // Get this image's rectangle
        Rectangle imgBounds; // get the bounding rectangle on the page
        
        try {
            Dimension ds = ImageToolKit.getImageSize(jai_file.getAbsolutePath());
            w = ds.width;
            h = ds.height;
        }catch(Exception e) {
            return;
        }
        
        imgBounds = getBoundary();
        //-------- Check against boundary and recalc size for reasonable fit
        hdiff = h - imgBounds.height;
        wdiff = w - imgBounds.width;
        // Only an image larger than the boundary on some axis is scaled down. A smaller image
        // keeps its pixel size. Width is fitted first, then height, with 1 pixel as the least
        // size.
        if (hdiff > 0 || wdiff > 0) {
            double ratioH = (double)h / w;
            h = Math.max((int)(ratioH * imgBounds.width), 1);
            w = imgBounds.width;
            if (h > imgBounds.height) {
                w = Math.max((int)(imgBounds.height / ratioH),1);
                h = imgBounds.height;
            }
        }

        // center the new size on the old boundary
        imgBounds.x += (imgBounds.width - w) / 2;
        imgBounds.y += (imgBounds.height - h) / 2;
        imgBounds.width = w;
        imgBounds.height = h;
        setBoundary(imgBounds);
    }
    
    
    

    /**
     * Exports this image object to an XML Element called "image."
     * 
     * @param optimize
     *            when true, an image that is neither a runtime image nor has a
     *            display file is not exported
     * @throws JDOMException
     */
    @Override
    public Element exportToXML(boolean optimize) throws JDOMException {
        // With optimize set, null is returned instead of an element, so callers must handle null.
        if (optimize) {
            if (!getPropertyValueBoolean("runtimeImage") && getPropertyValue("displayFile") == null) {
                return null; // this image is in the save thread; don't save it until the
                // original thread has completed and set either diplayFile or runtimeImage
            }
        }

        // make sure the hires image update thread is not in the middle of
        // updating
        // the filename property before we save it.
        if (modifyHiresImage != null) {
            // The worker writes hiresFileName, so it is joined first and the exported value is its
            // final one. An interrupt is ignored and the export goes on.
            if (modifyHiresImage.isAlive()) {
                try {
                    modifyHiresImage.join();
                } catch (InterruptedException ie) {
                }
            }
            // After the wait, the worker's filename is synced to the property being saved.
            modifyHiresImage.setFilename(getPropertyValue("hiresFileName"));
        }

        return super.exportToXML("image");
    }

    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * A missing file also removes the fileName property, so a later init falls back to
     * displayFile.
     */
    public boolean imageFileExists() {
        boolean flag = true;
        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

        String sourceFolder;

        if (modified) {
            sourceFolder = projUtils.getProjectTempFolder();
        } else {
            sourceFolder = projUtils.getProjectObjectFolder();
        }

        String filename = getPropertyValue("fileName");

        if(filename == null || filename.contentEquals(""))
            return false;

        File displayFile = new File(sourceFolder, filename);
        if (!displayFile.exists()) {
            removeProperty("fileName");
            flag = false; // fall back to using the dialogs background color to
            // paint the object
        }
        return flag;
    }

    /**
     * Changes the width and height of this image object, keeping its
     * position.
     */
    public void adjustRect(int width, int height) {
        Rectangle current = getBoundary();
        adjustRect(current.x, current.y, width, height);
    }

    public void adjustRect(Rectangle r) {
        adjustRect(r.x, r.y, r.width, r.height);
    }

    /**
     * Changes the position, width and height of this image object.
     * 
     * @param x
     *            the new x coordinate of the bound rectangle
     * @param y
     *            the new y coordinate of the bound rectangle
     * @param width
     *            the new width of the bound rectangle
     * @param height
     *            the new height of the bound rectangle
     */
    public void adjustRect(int x, int y, int width, int height) {
        Rectangle rect = getBoundary();
        rect.x = x;
        rect.y = y;
        rect.width = width;
        rect.height = height;
        setBoundary(rect);

        // Shadow and matte sizes follow the display bounds, not the image's pixel size.
        resetAnchors(rect);

        // reapply bounds for drop shadows and mat
        setShadowWidthHeight(rect.width, rect.height);
        setMatteWidthHeight(rect.width, rect.height);

        // Builder.mainDialog must not be null here.
        Builder.mainDialog.setProjectDirty();
    }

    /**
     * Change the image opacity level.
     * 
     * @param value
     *            the new opacity level, from 0.0f to 1.0f inclusive
     */
    public void adjustOpacity(float value) {
        opacity = value;
        setPropertyValueDouble("imageopacity", value);

    }

    /**
     * Rotate the image object to the specified value.
     * 
     * @param value
     *            the new rotation in degrees
     */
    public void adjustRotation(int value) {
        int before = getPropertyValueInt("rotation");
        setPropertyValueInt("rotation", value);

        if (selection != null) {
            selection.setRotation(value);
        }

        this.firePropertyChange("rotation", before, value);
    }

    public void resetAnchors(Rectangle rect) {
        if (selection != null) { // if the handles are up...move them to
            // their new positions
            selection.deleteAnchors();
            selection.setBounds(rect);
            updateAnchors();
        }
    }

    /**
     * The scale is display size over crop size: a 300-pixel-wide boundary showing a 600-pixel crop
     * gives 0.5. A zero sW gives Infinity or NaN, not an exception.
     */
    public float getScaleX() {
        Rectangle rect = getBoundary();
        float fx = (float) rect.width / (float) sW;
        return fx;
    }

    public float getScaleY() {
        Rectangle rect = getBoundary();
        float fy = (float) rect.height / (float) sH;
        return fy;
    }

    /**
     * Changes the crop rectangle of this image object along with corresponding
     * crop properties associated with the photo.
     * 
     * @param r
     *            the Rectangle representing the new crop bounds for this image.
     */
    public void adjustSubimage(Rectangle r) {

        // The crop properties are kept only while isSubImage is already true and r is not the
        // whole image. isSubImage itself is never changed here. The sX..sH fields and subRect take
        // r in every case.
        if ((currentImage != null && r.x == 0 && r.y == 0 && r.width == currentImage.getWidth() && r.height == currentImage
                .getHeight()) || !isSubImage) { // the crop covers the whole image
            removeProperty("SubImage");
            removeProperty("sX");
            removeProperty("sY");
            removeProperty("sW");
            removeProperty("sH");
        } else { // this should remain a subimage.
            setPropertyValueBoolean("SubImage", true);
            setPropertyValueInt("sX", r.x);
            setPropertyValueInt("sY", r.y);
            setPropertyValueInt("sW", r.width);
            setPropertyValueInt("sH", r.height);

        }

        sX = r.x;
        sY = r.y;
        sW = r.width;
        sH = r.height;

        if (subRect != null) {
            subRect.setBounds(sX, sY, sW, sH);
        }

    }

    public BufferedImage getBackupImage() {
        return backupImage;
    }

    public void setBackupImage(BufferedImage backupImage) {
        this.backupImage = backupImage;
    }

    public BufferedImage getCurrentImage() {
        return currentImage;
    }

    public void setCurrentImage(BufferedImage currentImage) {
        this.currentImage = currentImage;
    }

    /**
     * Paints the placeholder, or the cropped, ripped, mirrored image with its shadow, matte and
     * opacity, and then the selection. The transform, clip and hints are restored at the end. In
     * runtime mode only currentImage is drawn, at the origin.
     */
    @Override
    public void draw(Graphics g) {

        if (parent.drawForRuntime) {
            g.drawImage(currentImage, 0, 0, null);
            return;
        }

        Graphics2D g2 = (Graphics2D) g;

        // Save this graphic state before continuing
        RenderingHints saveHints = g2.getRenderingHints();
        RenderingHints hints;
        hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Shape shapeBounds = null;
        if (getPropertyValue("type") != null) {
            shapeBounds = shapeObject.getShape(this);
        }

        // try the bounds for this image
        Rectangle bounds = getBoundary();

        // check to see if this object is rotated
        int rotation = getPropertyValueInt("rotation");
        // The transform and clip are saved before rotating, so the final restore also undoes the
        // mirror transform and the shape clips.
        AffineTransform defaultTransform = g2.getTransform();
        Shape oldClip = g2.getClip();
        if (rotation != 0) {
            AffineTransform ttf = AffineTransform.getRotateInstance(Math.toRadians(rotation), bounds.x
                    + bounds.width / 2, bounds.y + bounds.height / 2);
            g2.transform(ttf);
            // create shape representing rotated bounds
            GeneralPath gp1 = new GeneralPath(bounds);
            AffineTransform tt = ttf;
            Shape s = gp1.createTransformedShape(tt);
            // rotatedBounds is kept for validate, which checks the box around it for the off-page
            // warning.
            rotatedBounds = s;
        } else {
            rotatedBounds = null;
        }

        if (bounds.width > 0 && bounds.height > 0) {
            if (currentImage == null) {
                // The placeholder is never part of final output.
                if (!drawAsFinal) {
                    g2.setRenderingHints(hints);
                    if (dropShadow) {

                        // offset the shadow by the matte width
                        int offset = 0;
                        if (hasMatte && matteObject != null) {
                            offset = matteObject.getMatteWidth();
                        }

                        if (shapeBounds != null) {
                            if (hasMatte && matteObject != null) {
                                this.setPropertyValueInt("outlineThickness", matteObject.getMatteWidth());
                            }

                            shapeObject.drawShadow(g2, shapeBounds, this);
                            removeProperty("outlineThickness");
                        } else {
                            drawDropShadow(g2, bounds.x - offset, bounds.y - offset);
                        }
                    }

                    if (hasMatte && matteObject != null) {

                        if (shapeBounds == null) {
                            matteObject.drawMatte(g2, bounds.x, bounds.y);
                        } else {

                            // draw line with double width of the matte; fill the
                            // shape
                            if (matteObject.getMatteWidth() > 0) {
                                // use a basic stroke
                                int join = getPropertyValueInt("join");
                                BasicStroke bs = new BasicStroke(matteObject.getMatteWidth() << 1, BasicStroke.CAP_BUTT,
                                        join);
                                Stroke oldStroke = g2.getStroke();
                                g2.setStroke(bs);
                                g2.setColor(matteObject.getMatteColor());

                                g2.fill(shapeBounds);
                                g2.draw(shapeBounds);
                                g2.setStroke(oldStroke);
                            }
                        }
                    }

                    // set the clip
                    if (shapeBounds != null) {
                        g2.clip(shapeBounds);
                    }

                    // Only the default template color from init (0x404040, which getRGB reports as
                    // 0xFF404040 with full alpha) gets the filler image or the no-image text. Any
                    // other template color is painted as a plain fill.
                    if (templateColor.getRGB() == 0xFF404040) {
                        if (ProjectUtils.getFillerImage() != null) {
                            // use a filler image which has been chosen
                            float ratioH = (float) ProjectUtils.getFillerImage().getHeight()
                                    / (float) ProjectUtils.getFillerImage().getWidth();
                            // The filler covers the bounds and keeps its own shape. Example: a
                            // 400x300 filler (ratioH 0.75) in 200x200 bounds gives fh 150, which
                            // is too short, so fh becomes 200 and fw 267. dx is then 33, so 33
                            // pixels are cut from each side by the clip.
                            int fw = bounds.width;
                            int fh = Math.round((float) fw * ratioH);
                            if (fh < bounds.height) {
                                fh = bounds.height;
                                fw = Math.round((float) fh / ratioH);
                            }
                            int dx = (fw - bounds.width) / 2;
                            int dy = (fh - bounds.height) / 2;

                            if (shapeBounds == null) {
                                g2.clip(bounds);
                            }

                            g2.drawImage(ProjectUtils.getFillerImage(), bounds.x - dx, bounds.y - dy, fw, fh, null);

                            if (shapeBounds == null) {
                                g2.setClip(null);
                            }
                        } else {
                            g2.setColor(templateColor);
                            g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

                            g2.setColor(Color.WHITE);
                            // print the NoImage message, shrinking the font down to 9 points to fit
                            int fontsize = 12;
                            g.setFont(new Font("SansSerif", Font.PLAIN, fontsize));
                            FontMetrics metrics = g.getFontMetrics();
                            while (metrics.stringWidth(Res.get("NoImageLine2")) > bounds.width - 10 && fontsize > 9) {
                                fontsize--;
                                g.setFont(new Font("SansSerif", Font.PLAIN, fontsize));
                                metrics = g.getFontMetrics();
                            }
                            int x = (bounds.width - metrics.stringWidth(Res.get("NoImageLine2"))) / 2;

                            // All three lines start at the x that centers line 2. They are placed
                            // 13 pixels apart around the vertical middle.
                            g.drawString(Res.get("NoImageLine1"), bounds.x + x, bounds.y + bounds.height / 2 - 8);
                            g.drawString(Res.get("NoImageLine2"), bounds.x + x, bounds.y + bounds.height / 2 + 5);
                            g.drawString(Res.get("NoImageLine3"), bounds.x + x, bounds.y + bounds.height / 2 + 18);
                            g2.setColor(Color.BLACK);
                        }
                    } else {
                        // paint this object with the template color indicating there
                        // is no image in this object
                        g2.setColor(templateColor);
                        g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                    // remove and restore the clip
                    if (shapeBounds != null) {
                        g2.setClip(null);
                    }
                }
            } else {

                BufferedImage bi = null;

                bi = currentImage;
                Composite old_composite = null;

                hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                if (drawAsFinal) {
                    hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                }
                g2.setRenderingHints(hints);

                if (isSubImage) {
                    // the crop bounds may generate a out of bounds exception in the
                    // case
                    // of some photographs.
                    if (sX < 0) {
                        sX = 0;
                    }
                    if (sY < 0) {
                        sY = 0;
                    }
                    if (sX + sW > currentImage.getWidth()) {
                        sW = currentImage.getWidth() - sX;
                    }
                    if (sY + sH > currentImage.getHeight()) {
                        sH = currentImage.getHeight() - sY;
                    }

                    if (sW <= 0 || sH <= 0) {
                        // restore things to normal and return
                        g2.setTransform(defaultTransform);
                        g2.setRenderingHints(saveHints);
                        return;
                    }
                    try {
                        bi = currentImage.getSubimage(sX, sY, sW, sH);
                    } catch (Exception e) {
                        ErrorHandler.handleError(e, "Problem getting subImage at: " + bounds.x + "," + bounds.y);
                    }
                }
                // we may want to rip the edges
                bi = applyRipEdges(bi);

                boolean mirror = getPropertyValueBoolean("mirror");
                boolean flip = getPropertyValueBoolean("flip");
                if (mirror || flip) {
                    // apply the flip and mirror using a transform
                    AffineTransform at = new AffineTransform();
                    // Scaling by -1 and translating by -(2x + w) maps x to x + w and back. With
                    // bounds x = 10 and w = 100, 10 lands on 110 and 110 on 10, so the image flips
                    // in place.
                    at.scale(mirror ? -1 : 1, flip ? -1 : 1);
                    at.translate(mirror ? -(bounds.x * 2 + bounds.width) : 0,
                            flip ? -(bounds.y * 2 + bounds.height) : 0);
                    g2.transform(at);
                }

                // If this image needs a shadow...draw it first
                // to create some contrast to the white background
                if (dropShadow) {
                    // offset the shadow by the matte width
                    int offset = 0;
                    // The matte is drawn outside the bounds, so the shadow starts that far up and
                    // to the left to sit under the matte.
                    if (hasMatte && matteObject != null) {
                        offset = matteObject.getMatteWidth();
                    }

                    if (shapeBounds != null) {
                        if (hasMatte && matteObject != null) {
                            // outlineThickness is set only while drawShadow reads it, so the shape
                            // shadow also covers the matte stroke. It is removed right after.
                            this.setPropertyValueInt("outlineThickness", matteObject.getMatteWidth());
                        }

                        if (this.getPropertyValue("RipEdges") == null) {
                            shapeObject.drawShadow(g, shapeBounds, this);
                        } else {
                            drawClippedRippedDropShadow(bi, g, shapeBounds, bounds.x - offset, bounds.y - offset);
                        }

                        removeProperty("outlineThickness");
                    } else {
                        // check to see if the image is ripped and draw the shape of
                        // the ripped edges
                        if (this.getPropertyValue("RipEdges") == null || (hasMatte && matteObject != null)) {
                            // normal drop shadow
                            drawDropShadow(g2, bounds.x - offset, bounds.y - offset);

                        } else {
                            // Reached only when RipEdges is set and there is no matte. With a
                            // matte the outline stays a rectangle, so the plain shadow is used.
                            drawRippedDropShadow(bi, g2, bounds.x - offset, bounds.y - offset);
                        }
                    }
                }

                // apply matte - off the bound
                if (hasMatte && matteObject != null) {
                    if (shapeBounds == null) {
                        matteObject.drawMatte(g2, bounds.x, bounds.y);
                    } else {
                        // draw line with double width of the matte; fill the shape
                        if (matteObject.getMatteWidth() > 0) {
                            // use a basic stroke
                            int join = getPropertyValueInt("join");
                            // A stroke is centered on the outline. At twice the matte width, half
                            // falls inside the shape under the image and half shows outside as the
                            // matte.
                            BasicStroke bs = new BasicStroke(matteObject.getMatteWidth() << 1, BasicStroke.CAP_BUTT, join);
                            Stroke oldStroke = g2.getStroke();
                            g2.setStroke(bs);
                            g2.setColor(matteObject.getMatteColor());

                            g2.fill(shapeBounds);
                            g2.draw(shapeBounds);
                            g2.setStroke(oldStroke);
                        }
                    }
                }

                // check the opacity
                if (opacity >= 0f && opacity < 1f) {
                    // create the composite

                    old_composite = g2.getComposite();
                    // Opacity of 1 or more, or below 0, leaves the current composite as it is.
                    AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
                    g2.setComposite(ac);
                }

                if (shapeBounds != null) {
                    g2.clip(shapeBounds);
                }

                // apply the image (with the potential clip)
                // if this is a rotated image we want to texture the image
                if (Utility.isWindowsOS() && rotatedBounds != null) {
                    // texture the image using the rotated, dimensioned bounds; in
                    // this way the fill
                    // will only apply to the shape
                    g2.setPaint(new TexturePaint(bi, bounds));
                    // The texture is anchored at the bounds, so one tile of bi exactly covers
                    // them. The fill follows the rotated transform and any shape clip.
                    g2.fill(bounds);
                } else {
                    g2.drawImage(bi, bounds.x, bounds.y, bounds.width, bounds.height, null);
                }

                if (shapeBounds != null) {
                    // remove the clip
                    g2.setClip(null);
                }

                // restore any composite override
                if (old_composite != null) {
                    g2.setComposite(old_composite);
                }
            }
        }

        // don't forget to paint the selection; if it exists
        if (isSelected() && !drawAsFinal) {
            // The selection is painted before the transform is restored, so its anchors follow the
            // rotation and any mirror or flip.
            selection.paint(g2);
        }

        // restore things to normal
        g2.setTransform(defaultTransform);
        g2.setClip(oldClip);
        g2.setRenderingHints(saveHints);
    }

    /**
     * Draws a drop shadow using the ShadowObject initialized previously in the
     * objects init method.
     */
    public void drawDropShadow(Graphics g, int x, int y) {
        // before we delegate painting...set the shadow opacity if this image
        // object has different opacity
        float shadowOpacity;// save the current shadow opacity
        float imageOpacity; // read the opacity for this object
        // set the opacity of this shadow and reset it to what it was when we
        // restore to unified opacity
        shadowOpacity = (float) getPropertyValueDouble("shadowopacity");
        float current = shadowObject.getOpacity();
        imageOpacity = (float) getPropertyValueDouble("imageopacity");
        if (imageOpacity >= 0f && imageOpacity < 1f && getPropertyValue("imageopacity") != null) {
            // Image transparency is taken off the shadow opacity. With shadowopacity 0.65, an
            // image at 0.8 gives 0.45 and one at 0.5 gives 0.15. An image at 0.3 would give -0.05,
            // which is held at 0.
            float diffOpac = 1f - imageOpacity;
            float val = shadowOpacity - diffOpac;
            if (val < 0f) {
                val = 0f;
            }

            shadowObject.setOpacity(val);
        }

        // we should also check for the current "angle of incidence" or
        // rotation of the image
        // we need to use the rotation to twist the shadow offset to correspond
        // to the image's rotation
        Point before = new Point(getPropertyValueInt("offsetx"), getPropertyValueInt("offsety"));
        int rotation = getPropertyValueInt("rotation");
        // The graphics is already rotated by +rotation, so the offset is turned by -rotation to
        // keep the shadow pointing the same way on the page. Offset (3,4) at 90 degrees becomes
        // (4,-3), which the rotated graphics draws as (3,4).
        AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(-rotation));
        at.transform(before, before);

        // set this new point
        Point saveBefore = shadowObject.getPointOffset();
        shadowObject.setPointOffset(before);

        shadowObject.drawShadow(g, x, y);

        // return the shadow opacity and point to it's preset value
        shadowObject.setOpacity(current);
        shadowObject.setPointOffset(saveBefore);
    }

    /**
     * The ripped shadow is limited to the shape, and the caller's clip is put back afterwards.
     */
    public void drawClippedRippedDropShadow(BufferedImage img, Graphics g, Shape shapeBounds, int x, int y) {
        Shape originalClip = g.getClip();
        g.setClip(shapeBounds);
        // draw the shape of the ripped edges
        drawRippedDropShadow(img, g, x, y);
        // remove and restore the clip
        g.setClip(originalClip);

    }

    /**
     * Does nothing unless RipEdges is set. Opacity and offset are adjusted as in drawDropShadow,
     * but the shadow follows the alpha outline of image.
     */
    public void drawRippedDropShadow(BufferedImage image, Graphics g, int x, int y) {
        if (this.getPropertyValue("RipEdges") != null) {
            float shadowOpacity;// save the current shadow opacity
            float imageOpacity; // read the opacity for this object
            // set the opacity of this shadow and reset it to what it was when
            // we restore to unified opacity
            shadowOpacity = (float) getPropertyValueDouble("shadowopacity");
            float current = shadowObject.getOpacity();
            imageOpacity = (float) getPropertyValueDouble("imageopacity");
            if (imageOpacity >= 0f && imageOpacity < 1f && getPropertyValue("imageopacity") != null) {
                float diffOpac = 1f - imageOpacity;
                float val = shadowOpacity - diffOpac;
                if (val < 0f) {
                    val = 0f;
                }
                shadowObject.setOpacity(val);
            }
            // we should also check for the current "angle of incidence" or
            // rotation of the image
            // we need to use the rotation to twist the shadow offset to
            // correspond to the image's rotation
            Point before = new Point(getPropertyValueInt("offsetx"), getPropertyValueInt("offsety"));
            int rotation = getPropertyValueInt("rotation");
            AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(-rotation));
            at.transform(before, before);

            // set this new point
            Point saveBefore = shadowObject.getPointOffset();
            shadowObject.setPointOffset(before);
            // draw the shape of the ripped edges
            shadowObject.drawAlphaShadow(image, g, x, y);
            // return the shadow opacity and point to it's preset value
            shadowObject.setOpacity(current);
            shadowObject.setPointOffset(saveBefore);
        }
    }

    /**
     * Returns bi with the edges named by the RipEdges bit flags torn. Without RipEdges, or with a
     * value of 0, bi is returned unchanged.
     */
    private BufferedImage applyRipEdges(BufferedImage bi) {
        if (this.getPropertyValue("RipEdges") != null) {
            int jaggedness = getPropertyValueInt("RipJagged");
            if (jaggedness == 0) {
                // A stored jaggedness of 0 means unset, so 50 is used.
                jaggedness = 50;
            }

            int type = getPropertyValueInt("RipEdges");
            RipEdgeAction act = (RipEdgeAction) ActionFactory.getAction(RipEdgeAction.class);

            if (type != 0) {
                // when the image is applied, the corners will bleed to the
                // opaque color,
                // first, let's make sure we are using a translucent image type
                if (bi.getTransparency() == BufferedImage.TRANSLUCENT && bi.getType() == BufferedImage.TYPE_INT_ARGB) {
                    // create a translucent version of this photo to which we
                    // can apply opacity and rip-edges
                    int wid = bi.getWidth();
                    int hgt = bi.getHeight();
                    // The copy gives the rips their own buffer, apart from the pixels of
                    // currentImage. It is made only for translucent TYPE_INT_ARGB images. Other
                    // types go to ripEdge as they are.
                    BufferedImage btemp = new BufferedImage(wid, hgt, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D graphics2d = btemp.createGraphics();
                    // paint the image on the temp image
                    graphics2d.drawImage(bi, null, null);
                    bi = btemp;
                }

                // Edges are ripped top, right, bottom, left, each on the result of the one before.
                // The side codes passed to ripEdge differ from the flag bits: right passes 0x4,
                // bottom 0x3 and left 0x2.
                if ((type & 0x1) != 0) {
                    // ripped at top
                    float percent = (float) getPropertyValueDouble("RipTop_Percent");
                    int set = getPropertyValueInt("ripSetTop");
                    bi = act.ripEdge(bi, 0x1, jaggedness, percent, set);
                }
                if ((type & 0x2) != 0) {
                    // ripped at right
                    float percent = (float) getPropertyValueDouble("RipRight_Percent");
                    int set = getPropertyValueInt("ripSetRight");
                    bi = act.ripEdge(bi, 0x4, jaggedness, percent, set);
                }
                if ((type & 0x4) != 0) {
                    // ripped at bottom
                    float percent = (float) getPropertyValueDouble("RipBottom_Percent");
                    int set = getPropertyValueInt("ripSetBottom");
                    bi = act.ripEdge(bi, 0x3, jaggedness, percent, set);
                }
                if ((type & 0x8) != 0) {
                    // ripped at left
                    float percent = (float) getPropertyValueDouble("RipLeft_Percent");
                    int set = getPropertyValueInt("ripSetLeft");
                    bi = act.ripEdge(bi, 0x2, jaggedness, percent, set);
                }
            }
        }
        return bi;
    }

    /**
     * Locked objects ignore selection. Handles are built or removed only when the state really
     * changes, and deselecting also saves pending image edits through removeRBSelection.
     */
    @Override
    public void setSelected(boolean state) {
        if (isLocked()) {
            return;
        }

        if (isSelected() != state) {
            super.setSelected(state);
            if (state) {

                createRBSelection();
                return;
            }
            removeRBSelection();
        }
    }

    /**
     * Sets the bounding rectangle of this image object and moves the
     * selection anchors to it.
     */
    @Override
    public void setObjectRect(Rectangle r) {
        Rectangle before = getBoundary();

        if (selection != null) {
            selection.deleteAnchors();
            selection.setBounds(r);
            updateAnchors();
        }

        adjustRect(r);

        firePropertyChange("setObjectRect", before, r);
    }

    @Override
    public void setRotation(int deg) {
        adjustRotation(deg);
    }

    /**
     * Nudges the crop 10 pixels for a direction on a 3x3 grid numbered 1 to 9 row by row. The crop
     * moves opposite to the direction's place on the grid: 1 moves it right and down, 8 moves it
     * up. Other values change nothing.
     */
    public void moveCrop(int direction) {
        if (currentImage == null) {
            return;
        }
        Rectangle r = getSubRect();
        // correct for rotation
        int rotation = getPropertyValueInt("rotation");
        // Beyond 22 degrees either way, the direction is turned one grid step per 45 degrees,
        // against the rotation. Example: direction 2 (rank 2) at 90 degrees becomes rank 0, which
        // wraps to 8, so it becomes direction 4.
        if (rotation < -22 || rotation > 22) {
            // directions in clockwise order around the center
            int[] oc = new int[] { 0, 1, 2, 3, 6, 9, 8, 7, 4 };
            int rank = 0;
            for (int i = 0; i < oc.length; i++) {
                if (oc[i] == direction) {
                    rank = i;
                }
            }
            if (rotation >= 23 && rotation < 68) {
                rank--;
            } else if (rotation >= 68 && rotation < 113) {
                rank -= 2;
            } else if (rotation >= 113 && rotation < 158) {
                rank -= 3;
            } else if (rotation >= 158) {
                rank -= 4;
            } else if ((rotation <= -23 && rotation > -68)) {
                rank++;
            } else if ((rotation <= -68 && rotation > -113)) {
                rank += 2;
            } else if ((rotation <= -113 && rotation > -158)) {
                rank += 3;
            } else if (rotation <= -158) {
                rank += 4;
            }

            // wrap the rank around, skipping the center
            if (rank <= 0) {
                // The rank runs from -4 to 12 after the shift. Wrapping by 8 keeps it in 1..8 and
                // skips index 0.
                rank += 8;
            }
            if (rank >= 9) {
                rank -= 8;
            }

            direction = oc[rank];
        }

        int sx = r.x;
        int sy = r.y;
        int sw = r.width;
        int sh = r.height;

        switch (direction) {
        case 1:
            sx += 10;
            sy += 10;
            break;
        case 2:
            sy += 10;
            break;
        case 3:
            sx -= 10;
            sy += 10;
            break;
        case 4:
            sx += 10;
            break;
        case 6:
            sx -= 10;
            break;
        case 7:
            sy -= 10;
            sx += 10;
            break;
        case 8:
            sy -= 10;
            break;
        case 9:
            sy -= 10;
            sx -= 10;
            break;
        }

        // A move that would leave the image is dropped, and no edit is recorded.
        if (sx < 0 || sy < 0 || sx + sw > currentImage.getWidth() || sy + sh > currentImage.getHeight()) {
            return;
        }
        // The move is recorded first, on the effect stack and the undo queue, and only then
        // applied to the crop.
        ImageEditObject ieo = new ImageEditObject(30, new Rectangle(sx, sy, sw, sh),
                getBoundary());
        this.addEffect(ieo);

        Undo_ImageEdit iue = new Undo_ImageEdit(this);
        Builder.mainDialog.getUndo().postEdit(iue);
        adjustSubimage(new Rectangle(sx, sy, sw, sh));
        Builder.mainDialog.setProjectDirty();
    }

    public ShapeObject getShape() {
        return shapeObject;
    }

    //
    // The effect stack contains a list of ImageEdits to apply to the image
    //
    public void popEffect() {
        // Throws EmptyStackException when the stack is empty.
        effectStack.pop();
    }

    /**
     * Any added effect marks the image modified, so deselecting will save it.
     */
    public void addEffect(ImageEditObject img) {
        imageModified = true;
        effectStack.push(img);

    }

    public void addEffect(int type) {
        addEffect(type, 0);
    }

    public void addEffect(int type, int varIndex) {
        imageModified = true;
        ImageEditObject ieobj = new ImageEditObject(type, varIndex);
        effectStack.push(ieobj);
    }

    /**
     * Each entry is blanked before the stack is emptied, unless stacks queued for the hires
     * worker may still share the entries. imageModified is cleared so no save follows.
     */
    public void clearEffectStack() {
        logger.debug("clearEffectStack called...");

        if (modifyHiresImage == null || modifyHiresImage.effectStacks.isEmpty()) {
            Iterator<ImageEditObject> iterator = effectStack.iterator();
            while (iterator.hasNext()) {
                ImageEditObject ieo = iterator.next();
                ieo.r = null;
                ieo.type = 0;
                ieo.o = 0.0f;
            }
        }

        imageModified = false;
        logger.debug("clearing effects stack...");
        effectStack.clear();
    }

    /**
     * Stores the crop fields as properties, then drops the images, shadow, shape and matte and
     * clears isInitialized, so the next init reloads from disk. If the hires worker is running,
     * setFilename(null) blocks behind a wait dialog until it ends.
     */
    @Override
    public void clean() {
    	
        if (currentImage != null) {
            logger.debug("ImageObject.clean()");
            // Runs before currentImage is dropped, because adjustSubimage compares the crop with
            // its size.
            adjustSubimage(new Rectangle(sX, sY, sW, sH));
        }
        if (logger.isDebugEnabled()) {
            if (effectStack.size() > 0) {
                logger.debug("Clearing effects stack of " + effectStack.size() + " effects...");
            }

        }
        effectStack.clear();
        super.setSelected(false);
        removeRBSelection();
        currentImage = null;
        backupImage = null;
        imageFileName = null;
        backupImageFilename = null;
        if (shadowObject != null) {
            shadowObject.clean();
        }
        shadowObject = null;
        shapeObject.clean();
        matteObject = null;
        isInitialized = false;
        
        if(modifyHiresImage != null)
        	modifyHiresImage.setFilename(null);
    }

    /**
     * Writes bi to a new file in the project object folder, as JPEG when isJPG is set and PNG
     * otherwise, and points fileName at it. clean runs first, so only backupImage is set, and
     * currentImage stays null until init runs again.
     */
    public void replaceDiskImage(BufferedImage bi) {
        clean();
        MemoryUtil.gc();

        removeProperty("displayFile");
        removeProperty("fileName");
        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
        File storedFile;

        if (isJPG) {
            storedFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".jpg"));

            setPropertyValue("fileName", storedFile.getName());

            ImageToolKit.saveJPEGImage(bi, storedFile.getAbsolutePath());
            this.imageFileName = storedFile.getAbsolutePath();
        } else {
            storedFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".png"));

            setPropertyValue("fileName", storedFile.getName());

            ImageToolKit.savePngImage(bi, storedFile.getAbsolutePath());
            this.imageFileName = storedFile.getAbsolutePath();
        }
        setBackupImage(bi);
    }

    /**
     * Checks the photograph and the hi-res file associated with this image
     * object and returns true if both files exist in the project object folder
     * and can be read. Also reports when the object is partly or completely
     * off the page.
     */
    @Override
    public boolean validate(LogMessage sb) {
        boolean isValid = true;
        String value = getPropertyValue("fileName");
        String originalFile = getPropertyValue("originalFile");
        String originalFilename = "";
        // validationCode keeps the last failure found, so a hires problem replaces one found for
        // the display file.
        validationCode = ErrorCodes.NOERROR;

        if(originalFile != null) {
            File original = new File(originalFile);
            originalFilename = original.getName();
        }
        
        if(value != null) {
            ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
            String filename = projUtils.getProjectObjectFolder() + File.separator + value;
            
            if(!ValidateProjectFile.checkFile(filename)){
                sb.appendToMessage("Photo: " + originalFilename + " (" + value + ")" + "<br><font color=\"red\">File is missing from the project folder.</font>");
                isValid = false;
                validationCode = ErrorCodes.MISSINGFILE;
            }
            else if(!ValidateProjectFile.validateImageFile(filename)){
                sb.appendToMessage("Photo: " + originalFilename + " (" + value + ")" + "<br><font color=\"red\">Format is unreadable or corrupted.</font>");
                isValid = false;
                validationCode = ErrorCodes.CORRUPTFILE;
            }

            value = getPropertyValue("hiresFileName");
            filename = projUtils.getProjectObjectFolder() + File.separator + value;
            
            if(!ValidateProjectFile.checkFile(filename)){
                sb.appendToMessage("Photo: " + originalFilename + " (" + value + ")" + "<br><font color=\"red\">HiRes file is missing from the project folder.</font>");
                isValid = false;
                validationCode = ErrorCodes.MISSINGHIRESFILE;
            }
            else if(!ValidateProjectFile.validateImageFile(filename)){
                sb.appendToMessage("Photo: " + originalFilename + " (" + value + ")" + "<br><font color=\"red\">HiRes format is unreadable or corrupted.</font>");
                isValid = false;
                validationCode = ErrorCodes.CORRUPTHIRESFILE;
            }
        }
        
        //--- check for error condition: partly or completely off the page
        Rectangle b = getBoundary();
        int rotate = getPropertyValueInt("rotation");
        
        // When draw has not yet computed rotatedBounds, it is built here the same way.
        if(rotatedBounds == null && rotate != 0){
            AffineTransform ttf = AffineTransform.getRotateInstance(Math.toRadians(rotate), b.x + b.width / 2, b.y + b.height / 2);
            //create shape representing rotated bounds
            GeneralPath gp1 = new GeneralPath(b);
            AffineTransform tt = ttf;
            Shape s = gp1.createTransformedShape(tt);
            rotatedBounds = s;
        }
        
        if(rotatedBounds != null){
            //assign the shape's bounds since it is rotated
            b = rotatedBounds.getBounds();
            logger.debug("Checking rotated image bounds: " + b.x + "," + b.y + "," + b.width + "," + b.height);
        }
        
        if(ValidateProjectFile.checkBoundary(b)){
            sb.appendOptional("Photo - " + originalFilename + ": This object is partly or completely off the page.");
        }
        return isValid;
    }

    public void createRBSelection() {
        // A selection is created only once. Later calls keep the existing handles.
        if(selection == null){
            int rotation = getPropertyValueInt("rotation");
            selection = new RBSelection(parent, this.getBoundary());
            if (rotation != 0) {
                selection.setRotation(rotation);
            }
            selection.addObserver(parent);
            updateAnchors();
        }
    }

    public void removeRBSelection() {
        if (selection != null) {
            selection.deleteObservers();
            selection.delete();
            selection = null;
            
            // Closing the selection is the point where pending edits are written to disk.
            saveModifiedImage();
        }
    }

    /**
     * Writes currentImage under a newly generated name, so the previous display file is left as it
     * was, and points fileName and imageFileName at the new file.
     */
    public void updateLoResFile() {
        logger.debug("Saving modified image...");
        imageModified = false;
        // update the displayFile photo (lo-res)
        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
        File storedFile;

        if (isJPG) {
            storedFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".jpg"));
            setPropertyValue("fileName", storedFile.getName());
            ImageToolKit.saveJPEGImageDefaultQuality(currentImage, storedFile.getAbsolutePath());
        } else {
            storedFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".png"));
            setPropertyValue("fileName", storedFile.getName());
            ImageToolKit.savePngImage(currentImage, storedFile.getAbsolutePath());
        }
        this.imageFileName = storedFile.getAbsolutePath();
    }

    /**
     * The whole effect stack is queued each time, not just the newest edits. The worker starts
     * from the hires file named by its filename, and saves queued with updateFilename false leave
     * that name alone. modifyHiresImage must exist here, which init makes sure of.
     */
    public void saveModifiedImage() {
        if (imageModified && currentImage != null) {
            imageModified = false;
            // update the displayFile photo
            updateLoResFile();
            // the hi-res file is updated with the effect stack in a separate
            // thread
            logger.debug("Adding effects to hires image thread...");
            modifyHiresImage.addEffectStack(effectStack, false);
        }
    }

    /**
     * Anchor ids run clockwise from top: 1 top, 2 top right, and so on to 8 top left. selection
     * must not be null. Side anchors are left out only when the aspect-ratio feature is on and an
     * image is loaded.
     */
    private void updateAnchors() {
        Rectangle bounds = getBoundary();
        // the side anchors are left out when the user opts to maintain the
        // aspect ratio of the photo on scale
        if (!FeatureMap.getInstance().get("MaintainPhotoAspectRatio") || currentImage == null) {
            // top
            selection.addAnchor(new Point(bounds.x + bounds.width / 2, bounds.y), 1);
            // right
            selection.addAnchor(new Point(bounds.x + bounds.width, bounds.y + bounds.height / 2), 3);
            // bottom
            selection.addAnchor(new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height),
                    5);
            // left
            selection.addAnchor(new Point(bounds.x, bounds.y + bounds.height / 2), 7);
        }

        // the corner anchors
        selection.addAnchor(new Point(bounds.x, bounds.y), 8);// top,
        // left
        selection.addAnchor(new Point(bounds.x + bounds.width, bounds.y), 2);// top,
        // right
        selection.addAnchor(new Point(bounds.x + bounds.width, bounds.y + bounds.height),
                4);// bottom, right
        selection.addAnchor(new Point(bounds.x, bounds.y + bounds.height), 6);// bottom,
                                                        // left
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        String value = getPropertyValue("originalFile");
        if(value != null){
            sb.append(FileUtils.stripDownPath(value));
        }
        if(getPropertyValue("Colorization") != null) {
            int colorRGB = getPropertyValueInt("Colorization");
            sb.append(" (re-colored)");
            Color ucolor = new Color(colorRGB);
            String name = CustomColorPanel.getCustomColorName(ucolor);
            sb.append(" Color = ");
            if(name != null) {
                sb.append(name);
                sb.append(" ");
            }
            sb.append(ucolor.getRed() + "," + ucolor.getGreen() + "," + ucolor.getBlue());
        }
        
        return sb.toString();
    }

    /**
     * Draws from the hires file instead of currentImage, scaling the crop from currentImage pixels
     * to hires pixels. Throws when the hires image cannot be loaded. A cropped object needs
     * currentImage to be loaded.
     */
    @Override
    public void drawForPrint(Graphics g) throws Exception {
        // ignore anything flagged as a multimedia object
        if(getPropertyValueBoolean("multimediaObject"))
            return;
        
        String value = getPropertyValue("fileName");
        if(value == null || value.contentEquals(""))
            return;
        
        Graphics2D g2 = (Graphics2D) g;

        // Save this graphic state before continuing
        AffineTransform saveXform = g2.getTransform();
        RenderingHints saveHints = g2.getRenderingHints();
        Shape oldClip = g2.getClip();

        Shape shapeBounds = null;
        if (getPropertyValue("type") != null) {
            shapeBounds = shapeObject.getShape(this);
        }

        BufferedImage bi;
        // the thread may be updating the HIRESFILENAME property at this
        // moment; wait for it to die before reading the hires filename
        if (modifyHiresImage != null) {
            // Joining here means the hires file read below already has all queued effects applied.
            if (modifyHiresImage.isAlive()) {
                try {
                    modifyHiresImage.join();
                } catch (InterruptedException ie) {
                }
            }
        }
        value = getPropertyValue("hiresFileName");
        bi = getPrintImage(value);
        if (bi == null) {
            throw new RuntimeException(
                    "A problem was encountered while trying to render image object with filename\n\t" + value
                            + "\nThe rendering process cannot continue.");
        }

        // try the bounds for this image
        Rectangle bounds = getBoundary();

        // check to see if this object is rotated
        int rotation = getPropertyValueInt("rotation");
        if (rotation != 0) {
            g2.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation), bounds.x + bounds.width / 2,
                    bounds.y + bounds.height / 2));
        }
        Composite old_composite = null;
        if (bounds.width > 0 && bounds.height > 0) {
            // Draw all images using anti-aliasing
            RenderingHints hints;
            hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHints(hints);

            if (isSubImage) {
                // the crop bounds may generate a out of bounds exception in the
                // case
                // of some photographs.
                if (sX + sW > currentImage.getWidth()) {
                    sW = currentImage.getWidth() - sX;
                }
                if (sY + sH > currentImage.getHeight()) {
                    sH = currentImage.getHeight() - sY;
                }

                if (sW <= 0 || sH <= 0) {
                    // restore things to normal and return
                    g2.setTransform(saveXform);
                    g2.setRenderingHints(saveHints);
                    return;
                }

                // Example: a 1000-pixel-wide currentImage and a 4000-pixel-wide hires image give
                // ratioW 4, so crop sX 100 and sW 500 become 400 and 2000.
                double ratioW = (double) bi.getWidth() / (double) currentImage.getWidth();
                double ratioH = (double) bi.getHeight() / (double) currentImage.getHeight();
                // adjust the rectangle for the bigger version of the image
                Rectangle src = new Rectangle(sX, sY, sW, sH);
                src.x = Math.round((float) src.x * (float) ratioW);
                src.y = Math.round((float) src.y * (float) ratioH);
                src.width = Math.round((float) src.width * (float) ratioW);
                src.height = Math.round((float) src.height * (float) ratioH);

                if (logger.isDebugEnabled()) {
                    logger.debug("Image is cropped. Crop bounds: x=" + sX + " y=" + sY + " width=" + sW + " height="
                            + sH);
                    logger.debug("Image is cropped. adjusted crop bounds: x=" + src.x + " y=" + src.y + " width="
                            + src.width + " height=" + src.height);
                }
                try {
                    bi = bi.getSubimage(src.x, src.y, src.width, src.height);
                } catch (Exception e) {
                    // If the scaled crop fails, bi stays the whole hires image.
                    ErrorHandler.logError(e);
                }
            }
            // we may want to rip the edges
            bi = applyRipEdges(bi);

            // apply any flips or mirrors
            boolean mirror = getPropertyValueBoolean("mirror");
            boolean flip = getPropertyValueBoolean("flip");
            if (mirror || flip) {
                // apply the flip and mirror using a transform
                AffineTransform at = new AffineTransform();
                at.scale(mirror ? -1 : 1, flip ? -1 : 1);
                at.translate(mirror ? -(bounds.x * 2 + bounds.width) : 0, flip ? -(bounds.y * 2 + bounds.height)
                        : 0);
                g2.transform(at);
            }

            // If this image needs a shadow...draw it
            if (dropShadow) {
                // offset the shadow by the matte width
                int offset = 0;
                if (hasMatte && matteObject != null) {
                    offset = matteObject.getMatteWidth();
                }

                if (shapeBounds != null) {
                    if (hasMatte && matteObject != null) {
                        this.setPropertyValueInt("outlineThickness", matteObject.getMatteWidth());
                    }

                    // check for ripped edges
                    if (this.getPropertyValue("RipEdges") == null) {
                        shapeObject.drawShadow(g, shapeBounds, this);
                    } else {
                        drawClippedRippedDropShadow(bi, g2, shapeBounds, bounds.x - offset, bounds.y - offset);
                    }

                    removeProperty("outlineThickness");
                } else {
                    // check to see if the image is ripped and draw the shape of
                    // the ripped edges
                    if (this.getPropertyValue("RipEdges") == null || (hasMatte && matteObject != null)) {
                        // normal drop shadow
                        drawDropShadow(g2, bounds.x - offset, bounds.y - offset);
                    } else {
                        drawRippedDropShadow(bi, g2, bounds.x - offset, bounds.y - offset);
                    }
                }
            }

            if (hasMatte && matteObject != null) {
                matteObject.setObjWidth(bounds.width);
                matteObject.setObjHeight(bounds.height);
                if (shapeBounds == null) {
                    matteObject.drawMatte(g2, bounds.x, bounds.y);
                } else {
                    // draw line with double width of the matte; fill the shape
                    if (matteObject.getMatteWidth() > 0) {
                        // use a basic stroke
                        int join = getPropertyValueInt("join");
                        BasicStroke bs = new BasicStroke(matteObject.getMatteWidth() << 1, BasicStroke.CAP_BUTT,
                                join);
                        Stroke oldStroke = g2.getStroke();
                        g2.setStroke(bs);
                        g2.setColor(matteObject.getMatteColor());

                        g2.fill(shapeBounds);
                        g2.draw(shapeBounds);
                        g2.setStroke(oldStroke);
                    }
                }
                // reset
                matteObject.setObjWidth(getBoundary().width);
                matteObject.setObjHeight(getBoundary().height);
            }

            // check the opacity
            if (opacity >= 0f && opacity < 1f) {
                // create the composite
                old_composite = g2.getComposite();
                AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);

                g2.setComposite(ac);
                // if this is not an alpha image - re-render it
                if (!bi.getColorModel().hasAlpha()) {
                    // re-render as an alpha image
                    BufferedImage alphaImage = g2.getDeviceConfiguration().createCompatibleImage(bi.getWidth(),
                            bi.getHeight(), BufferedImage.TRANSLUCENT);
                    Graphics alg = alphaImage.getGraphics();
                    alg.drawImage(bi, 0, 0, null);
                    alg.dispose();
                    bi = alphaImage;
                }
            }

            if (shapeBounds != null) {
                g2.clip(shapeBounds);
            }

            // apply the image (with the potential clip)
            g2.drawImage(bi, bounds.x, bounds.y, bounds.width, bounds.height, null);
        }// end boundary height

        // restore things to normal
        g2.setTransform(saveXform);
        g2.setClip(oldClip);
        g2.setRenderingHints(saveHints);
        if (old_composite != null) {
            g2.setComposite(old_composite);
        }

        bi.flush();
    }

    /**
     * Each call writes a new file and points hiresFileName at it. The name is returned so the
     * worker can adopt it.
     */
    public synchronized String saveAsPrintImage(BufferedImage bi) {
        logger.debug("Saving provided image as the hires image");
        ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
        File storedFile;

        if (isJPG) {
            storedFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".jpg"));
            logger.debug("Saving jpeg image: " + storedFile.getName());
            ImageToolKit.saveJPEGImage(bi, storedFile.getAbsolutePath());
        } else {
            storedFile = new File(FileUtils.generateFilename(projUtils.getProjectObjectFolder(), ".png"));
            logger.debug("Saving png image: " + storedFile.getName());
            ImageToolKit.savePngImage(bi, storedFile.getAbsolutePath());
        }

        logger.debug("Saving HIRESFILENAME property: " + storedFile.getName());
        removeProperty("hiresFileName");
        setPropertyValue("hiresFileName", storedFile.getName());

        return storedFile.getName();
    }

    /**
     * This thread updates hires images outside the normal GUI
     */
    public class ModifyHiresImageThread implements Runnable {
        /**
         * Pending effect stacks. The UI thread adds to this list and the worker drains it. Both
         * sides also lock on the list itself while they touch it.
         */
        private final List<Stack<ImageEditObject>> effectStacks;
        private Thread thread;
        private String filename; // set outside of construction by the page
                                 // object
        private String savedFilename; // the file the last run wrote from filename
        private boolean updateFilenameOnSave;
        private boolean running; // true while a run still takes stacks from the list
        private RunProcessWithWaitDialog waitDialog;
        private ImageObject owner;

        public ModifyHiresImageThread() {
            owner = ImageObject.this;
            logger.debug("ModifyHiresImageThread created.");
            effectStacks = Collections.synchronizedList(new ArrayList<Stack<ImageEditObject>>());
            updateFilenameOnSave = false;
        }

        /**
         * While an update is running, this blocks behind a wait dialog until the thread ends. Only
         * then is the filename replaced, so a running update never sees the name change.
         */
        public void setFilename(String value) {
            if (this.isAlive()) {
                // wait for the running update while showing a progress dialog
                waitDialog = new RunProcessWithWaitDialog(new RunProcess() {
                    @Override
                    public final void runThisProcess() {
                        try {
                            while (thread.isAlive()) {
                                thread.join(1000);
                                // The title grows by one dot per second of waiting, starting from
                                // Rendering. Once it is longer than 19 characters it starts over.
                                if(waitDialog.getTitle().length() > 19){
                                    waitDialog.setTitle("Rendering");
                                }
                                else{
                                    waitDialog.setTitle(waitDialog.getTitle() + ".");
                                }
                            }
                        } catch (InterruptedException ie) {
                        }
                    }
                }, "Saving page updates. Just a moment...", "Rendering");

                waitDialog.doProcessWithDialog();
            }

            this.filename = value;
            savedFilename = null;
        }

        /**
         * The file the next run starts from. A hiresFileName other than that file and the last one
         * the worker wrote was put there from outside (a red-eye correction, an undo), and becomes
         * the start; the worker's own last file is left alone, since it already holds the effects.
         */
        public String getFilename() {
            String properHires = owner.getPropertyValue("hiresFileName");
            if (!isAlive() && properHires != null && !properHires.equals(savedFilename)
                    && (this.filename == null || !properHires.contentEquals(this.filename))) {
                logger.debug("Changing worker name " + this.filename + " to match image object " + properHires);
                this.filename = properHires;
                savedFilename = null;
            }
            return this.filename;
        }

        public void addEffectStack(Stack<ImageEditObject> value, boolean updateFilename) {
            synchronized (effectStacks) {
                // The stack is cloned so later pushes to, or clearing of, the object's own stack
                // do not change work already queued. The clone is shallow, so the ImageEditObject
                // entries are shared. updateFilenameOnSave takes the value of the latest call
                // only.
                effectStacks.add((Stack<ImageEditObject>) value.clone());
                updateFilenameOnSave = updateFilename;
                // A new Thread is made only when no run still takes stacks from the list.
                // Otherwise the running loop picks up the added stack on its next pass.
                if (!running || !this.isAlive()) {
                    // Before a new run, the worker's filename is brought in line with the object's
                    // hiresFileName property (see getFilename). A null property leaves the old name.
                    getFilename();
                    running = true;
                    thread = new Thread(this);
                    thread.start();
                }
            }
        }

        /**
         * False until the first stack has been queued, because no Thread exists before that.
         */
        public boolean isAlive() {
            if (thread == null) {
                return false;
            }
            return thread.isAlive();
        }

        public final void join() throws InterruptedException {
            if (thread != null) {
                thread.join();
            }
        }

        @Override
        public void run() {
            logger.debug("ModifyHiresImageThread started.");

            if (filename == null) {
                filename = owner.getPropertyValue("hiresFileName");
            }

            logger.debug("Loading hires image: " + filename);
            BufferedImage bi = null;
            try {
                // If the hires image cannot be loaded, the worker stops and leaves the queued
                // stacks in place.
                bi = owner.getPrintImage(filename);
            } catch (Exception e) {
                ErrorHandler.logError(e);
                return;
            }
            logger.debug("Hires image size: " + bi.getWidth() + "x" + bi.getHeight());

            logger.debug("Checking for effects...");
            // The outer loop runs until the list is empty, so stacks added while earlier ones are
            // being applied are also handled in this run.
            while (true) {
                Stack<ImageEditObject> effectStack;
                synchronized (effectStacks) {
                    if (effectStacks.isEmpty()) {
                        running = false;
                        break;
                    }
                    effectStack = effectStacks.get(0);
                }
                int size = effectStack.size();
                // add any effects to the image as in the hires update
                // thread
                if (size > 0) {
                    // each stack is the whole effect stack, so each starts from the
                    // picture loaded from filename
                    BufferedImage image = bi;
                    Iterator<ImageEditObject> it = effectStack.iterator();
                    while (it.hasNext()) {
                        ImageEditObject ieobj = it.next();
                        logger.debug("Applying effect: " + ieobj.type);
                        image = ImageEffects.applyEffect(image, ieobj.type, ieobj.variation);
                        logger.debug("Effect applied: " + ieobj.type + " with variation: "
                                + ieobj.variation);
                    }
                    // save the modified image...
                    String tmpFilename = owner.saveAsPrintImage(image);
                    savedFilename = tmpFilename;
                    synchronized (effectStacks) {
                        if (updateFilenameOnSave) {
                            filename = tmpFilename;
                            updateFilenameOnSave = false;
                        }
                    }
                } else {
                    // update the hiresfilename to it's current name
                    logger.debug("Saving HIRESFILENAME property: " + filename);
                    // An empty stack applies nothing and only rewrites hiresFileName with
                    // the worker's filename.
                    owner.removeProperty("hiresFileName");
                    owner.setPropertyValue("hiresFileName", filename);
                }
                // The stack leaves the list only once it has been handled. The list lock is held
                // only for short steps, so stacks can be added meanwhile.
                effectStacks.remove(0);
            }
        }
    }// end of class
}// end of class
