/*
 * Shows an image file from the project's object folder as a page object. init loads or rasterizes
 * the file (SVG/SVGZ at twice the boundary size, other formats through ImageToolKit), optionally
 * recolors it with fillColor, and builds a ShadowObject from stored properties. draw then paints
 * the image into the boundary with rotation, mirror/flip, opacity, drop shadow, sub-rectangle crop
 * and optional crop shape, restoring the Graphics2D state before it returns. The image and its
 * cached crop are shared by init, draw, setSubRect, setObjectRect and clean. clean and SVG resizes
 * clear the init flag, so init must run again to load a fresh image. drawForPrint sets a printing
 * flag so draw re-rasterizes SVG at device scale, and the remaining methods edit properties,
 * manage the RBSelection, fit the boundary to the image and validate the file and placement.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.CustomColorPanel;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;
import com.gallarel.vector.SVGUtility;

import java.awt.AlphaComposite;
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
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.w3c.dom.svg.SVGDocument;

public class StampObject extends PageObject{
	/**
	 * Full image painted by draw; null makes draw show a placeholder while editing. Printing an
	 * SVG replaces it with a copy rasterized at device resolution.
	 */
	public BufferedImage image = null;
	/**
	 * Crop of image to the sub-rectangle, built on the first draw that has one. It is cleared
	 * whenever image or the sub-rectangle changes so a stale crop is never reused.
	 */
	private BufferedImage subImageCache = null;
	/**
	 * Only values in [0,1) make draw install an AlphaComposite; 1.0 draws the image unblended.
	 */
	public float opacity = 1.0F;
	public ShadowObject shadowObject;
	public boolean dropShadow;
	/**
	 * True only while drawForPrint is running draw.
	 */
	private boolean printing = false;
	/**
	 * Set in init for .svg/.svgz files. It makes setObjectRect discard the image on resize and
	 * makes checkImageGrowth always allow growth.
	 */
	protected boolean bSvg = false;
	/**
	 * Created lazily by createCropShape and reused on later calls.
	 */
	private ShapeObject cropShape;
	
	
	public StampObject(ProjectComponent parent) {
		super(parent);
	}

	/**
	 * parent is assigned before the early return, so an already initialized object still picks up
	 * a new canvas. A missing file returns without setting isInitialized, so later calls try
	 * again.
	 */
	public void init(JPanel parent) throws Exception{
		this.parent = (ProjectCanvas) parent;
		if(this.isInitialized == true)
			return;
				
		ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		String objpath = projUtils.getProjectObjectFolder();
		String source = getPropertyValue("fileName");
		File ofile = new File(objpath, source);
		if(ofile.exists() == false)
			return;
		
		Rectangle r = getBoundary();
		dropShadow = getPropertyValueBoolean("dropShadow");
		// The ShadowObject is created whenever the file exists, even with shadow off, because
		// setDropShadow and drawDropShadow read it. Without the shadow property it keeps its own
		// defaults except for size.
		this.shadowObject = new ShadowObject();
		this.shadowObject.setWidth(r.width);
		this.shadowObject.setHeight(r.height);
		boolean shadow = getPropertyValueBoolean("shadow");
		
		if(shadow == true){
			Color sdwColor = new Color(getPropertyValueInt("shadowred"),
					getPropertyValueInt("shadowgreen"), getPropertyValueInt("shadowblue"));

			this.shadowObject.setShadowColor(sdwColor);
			this.shadowObject.setPointOffset(new Point(getPropertyValueInt("offsetx"),
					getPropertyValueInt("offsety")));
			this.shadowObject.setOpacity((float)getPropertyValueDouble("shadowopacity"));
			this.shadowObject.setBlurRatio((float)getPropertyValueDouble("blur"));
		}
		
		this.opacity = (float)getPropertyValueDouble("imageopacity");
		// When the imageopacity property is absent, the number read above is discarded and full
		// opacity is used.
		if(getPropertyValue("imageopacity") == null)
			this.opacity = 1.0F;
		
		// The image is about to be replaced, so any crop of the old one is dropped.
		subImageCache = null;
		String ext = FileUtils.getExtensionOnly(ofile.getName());
		if(ext.toLowerCase().contentEquals("svg") || ext.toLowerCase().contentEquals("svgz")){
			SVGDocument doc = SVGUtility.getSVGDocument(ofile.toURI().toString());
			bSvg = true;
			try{
				logger.debug("Rendering stamp from svg file: " + source);
				// Rasterizes at twice the boundary, e.g. 150x100 gives a 300x200 image that draw
				// scales down into the boundary. A failure is reported and leaves image as it was,
				// and isInitialized is still set below.
				image = SVGUtility.rasterizeSVG(doc, r.width << 1, r.height << 1);
			}catch(Exception e){
				ErrorHandler.handleError(e);
			}
		}else{
			File lowResFile = new File(ofile.getAbsolutePath());
			image = null;
			image = ImageToolKit.loadImage(lowResFile.getAbsolutePath(),
					BufferedImage.TYPE_INT_ARGB, false);
		}
		
		if(image != null){
			// Recoloring edits the loaded raster in place; see colorStampImage.
			if(getPropertyValue("fillColor") != null)
				image = colorStampImage(image);
		}
		isInitialized = true;
	}
	
	public void draw(Graphics g) throws Exception{
		// Runtime drawing paints the raw image at the origin with no boundary, scaling, transforms
		// or effects.
		if(parent.drawForRuntime){
			g.drawImage(image, 0, 0, null);
			return;
		}
		
		Graphics2D g2 = (Graphics2D) g;
		Rectangle r = getBoundary();
		int degrees = getPropertyValueInt("rotation");

		// Transform, clip and hints are saved here so every exit path, including the early return
		// for an empty crop, can restore them.
		AffineTransform originalAt = g2.getTransform();
		Shape originalClip = g2.getClip();
		RenderingHints rh0 = g2.getRenderingHints();
		RenderingHints rh1 = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Device scale taken from the current transform; it sets the pixel size of the print-time
		// SVG rasterization.
		double scale = Math.abs(g2.getTransform().getScaleX());
		
		if(degrees != 0){
			// Rotates about the boundary's center. rotatedBounds keeps the rotated outline for
			// validate and is reset to null when there is no rotation.
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(degrees),
					r.x + r.width/2, r.y + r.height/2);
			g2.transform(at);
			GeneralPath gp = new GeneralPath(r);
			rotatedBounds = gp.createTransformedShape(at);
		}else{
			rotatedBounds = null;
		}

		Composite composite = null;
		rh1.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		
		if(this.drawAsFinal)
			rh1.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHints(rh1);
		
		/*
		 * Here is where flipping is done (mirror flip and/or
		 * vertical flip).
		 */
		boolean mirror = getPropertyValueBoolean("mirror");
		boolean flip = getPropertyValueBoolean("flip");
		if(mirror || flip){
			AffineTransform nxf = new AffineTransform();
			// Scale then translate maps x to 2*r.x + r.width - x. For example, with r.x=10 and
			// width=20, x=10 lands on 30 and x=30 lands on 10, so the image mirrors inside its own
			// boundary; flip does the same vertically.
			double scx = mirror ? -1.0 : 1.0;
			double scy = flip ? -1.0 : 1.0;
			double tx = 0.0;
			double ty = 0.0;
			nxf.scale(scx, scy);
			tx = mirror ? -((2 * r.x) + r.width) : 0.0;
			ty = flip ? - ((2 * r.y) + r.height) : 0.0;
			nxf.translate(tx, ty);
			g2.transform(nxf);
		}
		
		if(r.width > 0 && r.height > 0){
			String source = getPropertyValue("fileName");
			String ext = FileUtils.getExtensionOnly(source);

			// When printing an SVG, it is re-rasterized at boundary times device scale, e.g.
			// 100x50 at scale 3 becomes 300x150. The stored image stays at this resolution after
			// printing.
			if(printing && (ext.toLowerCase().contentEquals("svg") ||
					ext.toLowerCase().contentEquals("svgz"))){
				
				try{
					ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
					String objpath = projUtils.getProjectObjectFolder();
					
					logger.debug("Printing stamp from svg file: " + source);
					File ofile = new File(objpath, source);
					SVGDocument doc = SVGUtility.getSVGDocument(ofile.toURI().toString());
					image = SVGUtility.rasterizeSVG(doc, Math.round((float)r.width * (float)scale), 
						Math.round((float)r.height * (float)scale));
					subImageCache = null;
					
					if(image != null && getPropertyValue("fillColor") != null)
						image = colorStampImage(image);
				}catch(Exception e){
					ErrorHandler.handleError(e);
				}
			}
			
			if(image == null){
				// Final renders draw nothing for a missing image; the tinted box and three text
				// lines appear only while editing.
				if(!this.drawAsFinal){
					g2.setRenderingHints(rh1);
					g2.setColor(new Color(206, 144, 219, 230));
					g2.fillRect(r.x, r.y, r.width, r.height);

					if(isSelected()){
						g.setColor(new Color(198, 239, 247));
						g.drawRect(r.x, r.y, r.width, r.height);
					}

					g2.setColor(Color.BLACK);
					g2.drawRect(r.x-1, r.y-1, r.width+1, r.height+1);
					g.setFont(new Font("SansSerif", Font.PLAIN, 12));
					FontMetrics fm = g.getFontMetrics();
					int xdif = (r.width - fm.stringWidth(Res.get("NoStampLine1")))/2;
					int y = r.y + r.height/2;
					g.drawString(Res.get("NoStampLine1"), r.x + xdif, y - 8);
					g.drawString(Res.get("NoStampLine2"), r.x + xdif, y + 5);
					g.drawString(Res.get("NoStampLine3"), r.x + xdif, y + 18);
				}
			}else{
				// The shadow is drawn before the opacity composite is set, so image opacity does
				// not fade it here. drawDropShadow lowers the shadow opacity itself.
				if(dropShadow){
					drawDropShadow(image, g, r.x, r.y);
				}
				
				if(this.opacity >= 0.0F && this.opacity < 1.0F){
						// The previous composite is kept so it can be restored after the image is
						// drawn; it stays null when opacity is 1.0 or above.
						composite = g2.getComposite();
						AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
							this.opacity);
					g2.setComposite(ac);
				}
				
				//Here is where cropping is done
				BufferedImage bImg = image;
				//image could actually be a subimage
				//that is cached in the rendering pass
				
				Shape saveClip = g2.getClip();
				// The sub-rectangle is clamped to the image. For example, an image 200 wide with
				// subRect x=150, width=100 gives width 50. If nothing is left, the state is
				// restored and the method returns without drawing the image or the selection.
				if(hasSubRect()){
					Rectangle subRect = getSubRect();
					if(subRect.x < 0)
						subRect.x = 0;
					if(subRect.y < 0)
						subRect.y = 0;
					if((subRect.x + subRect.width) > image.getWidth())
						subRect.width = image.getWidth()- subRect.x;
					if((subRect.y + subRect.height) > image.getHeight())
						subRect.height  = image.getHeight() - subRect.y;
					if(subRect.width <= 0 || subRect.height <= 0){
						if(composite != null)
							g2.setComposite(composite);
						g2.setTransform(originalAt);
						g2.setClip(originalClip);
						g2.setRenderingHints(rh0);
						return;
					}
					try{
						// The cached crop is reused without comparing it to subRect. setSubRect,
						// init, print rasterization and clean clear it so it is rebuilt.
						if(subImageCache == null){
							bImg = image.getSubimage(subRect.x,
									subRect.y, subRect.width, subRect.height);
							subImageCache = bImg;
						}else{
							bImg = subImageCache;//use the cached instance
						}
						//crop shape
						if(getPropertyValue("cropShapeType") != null){
							// The crop shape is built at the page boundary r and intersected with
							// the current clip. saveClip puts the clip back after drawing.
							Shape crop = createCropShape(r);
							g2.clip(crop);
						}
					}catch(Exception e){
						ErrorHandler.handleError(e,
							"Problem getting subImage at: " + r.x + "," + r.y);
					}
				}
				
				// The image or crop is stretched to fill the boundary, whatever its aspect ratio.
				g2.drawImage(bImg, r.x, r.y, r.width, r.height, null);
				g2.setClip(saveClip);
				
				if(composite != null){
					g2.setComposite(composite);//restore from image opacity
				}
			}
		}
		
		// The selection is painted while rotation and flip are still applied, so its handles
		// follow the transformed image.
		if(isSelected() && !this.drawAsFinal)
			selection.paint(g2);
		
		g2.setTransform(originalAt);
		g2.setClip(originalClip);
		g2.setRenderingHints(rh0);
	}
	
	/**
	 * Recolors the raster of tile (0,0) in place and returns the same image. Data types other than
	 * int and byte are returned unchanged.
	 */
	public BufferedImage colorStampImage(BufferedImage bufImg){
		DataBuffer dataBuf = bufImg.getTile(0,0).getDataBuffer();
		int type = dataBuf.getDataType();
		
		if(type == DataBuffer.TYPE_INT){
			DataBufferInt db = (DataBufferInt)dataBuf;
			int[] pixels = db.getData();
			int rgb = 0;
			int fillColor = getPropertyValueInt("fillColor");
			logger.debug("Coloring stamp object with color: " + Integer.toHexString(fillColor));
			int tg = 0;
			
			// Every pixel whose RGB is not pure white gets fillColor ORed into its own alpha byte.
			// For example, 0x80123456 with fill 0x00FF0000 becomes 0x80FF0000, while 0xFFFFFFFF
			// stays white.
			for(int i = 0, len = pixels.length; i < len; i++){
				tg = pixels[i];
				rgb = tg & 0xffffff;
				if(rgb < 0xffffff){
					pixels[i] = (tg & 0xFF000000) | fillColor;
				}
			}
		}else if(type == DataBuffer.TYPE_BYTE){
			DataBufferByte db = (DataBufferByte)dataBuf;
			byte[] pixels = db.getData();
			int r = 0;
			int g = 0;
			int b = 0;
			int fillColor = getPropertyValueInt("fillColor");
			logger.debug("Coloring byte array with color: " + Integer.toHexString(fillColor));
			byte rb = (byte)((fillColor >> 16) & 0xff);
			byte gb = (byte)((fillColor >> 8) & 0xff);
			byte bb = (byte)(fillColor & 0xff);
			// Steps four bytes per pixel. A pixel whose bytes 1 to 3 are all below 255 gets the
			// fill's blue, green and red bytes written at offsets 1, 2 and 3.
			for(int i = 0, len = pixels.length; i < len; i += 4){
				r = pixels[i + 1] & 0xff;
				g = pixels[i + 2] & 0xff;
				b = pixels[i + 3] & 0xff;
				if(b < 255 && g < 255 && r < 255){
					pixels[i + 1] = bb;
					pixels[i + 2] = gb;
					pixels[i + 3] = rb;
				}
			}
		}
	
		return bufImg;

	}
	
	/**
	 * Breadth-first four-neighbour fill replacing pixels that exactly match targetColor (ARGB from
	 * getRGB). The start point must lie inside the image.
	 */
	public void floodFillQ(BufferedImage buffImg, int x, int y, int targetColor,
			int replaceColor){
		// Equal colors would leave filled pixels still matching, so neighbours would be re-queued
		// forever.
		if (targetColor == replaceColor) 	 
			return;
		
		if(buffImg.getRGB(x, y) != targetColor)
			return;

		Queue<Point> q = new LinkedList<Point>();
		q.add(new Point(x, y));
		Rectangle bounds = new Rectangle(buffImg.getWidth(),buffImg.getHeight());
		
		while (!q.isEmpty()) {
			Point pt = q.remove();
			// Out-of-range neighbours are queued but dropped here. Duplicates are skipped by the
			// color test because filled pixels no longer match.
			if(bounds.contains(pt)){
				if(buffImg.getRGB(pt.x, pt.y) == targetColor){
					buffImg.setRGB(pt.x, pt.y, replaceColor );
					q.add(new Point(pt.x + 1, pt.y));
					q.add(new Point(pt.x - 1, pt.y));
					q.add(new Point(pt.x, pt.y + 1));
					q.add(new Point(pt.x, pt.y - 1));
				}
			}
		}
	}
	
	/**
	 * Scans the mask's bounding box, limited to the image. It sets replaceColor on pixels inside
	 * the shape that are neither pure white nor fully transparent (alpha byte zero).
	 */
	public void paintImageArea(BufferedImage bufodImg, Shape maskShape, int replaceColor){
			Rectangle rb = maskShape.getBounds();
			Rectangle bounds = new Rectangle(0,0,bufodImg.getWidth(),bufodImg.getHeight());
			int yr = 0;
			int xr = 0;
			int iCol = 0;
			byte alpha = 0;
			int xmx = rb.x + rb.width;
			int ymx = rb.y + rb.height;
			for(int y = rb.y; y < ymx; y++){
				yr = y;
				for(int x = rb.x; x < xmx; x++){
					xr = x;
					if(bounds.contains(xr, yr)){
						if(maskShape.contains(xr, yr)){
							iCol = bufodImg.getRGB(xr, yr);
							alpha = (byte)(iCol >> 24);
							if((iCol  & 0xffffff) < 0xffffff){
								if(alpha != 0){//don't color transparency
									bufodImg.setRGB(xr, yr, replaceColor);
								}
							}
						}
					}
				}
			}
	}
	
	/**
	 * Writes every shadow property from the current ShadowObject and always sets "shadow" to true,
	 * even when bval is false. shadowObject must exist, which happens only once init has found the
	 * file.
	 */
	public void setDropShadow(boolean bval){
		dropShadow = bval;
		Color color = shadowObject.getShadowColor();
		Point po = shadowObject.getPointOffset();
		setPropertyValueBoolean("dropShadow", bval);
		setPropertyValueBoolean("shadow", true);
		setPropertyValueInt("shadowred", color.getRed());
		setPropertyValueInt("shadowgreen", color.getGreen());
		setPropertyValueInt("shadowblue", color.getBlue());
		setPropertyValueDouble("shadowopacity", shadowObject.getOpacity());
		setPropertyValueDouble("blur", shadowObject.getBlurRatio());
		setPropertyValueInt("offsetx", po.x);
		setPropertyValueInt("offsety", po.y);
	}
	
	public void setShadowWidthHeight(int width, int height){
		// shadowObject is null until init finds the image file.
		if(shadowObject != null){
			shadowObject.setWidth(width);
			shadowObject.setHeight(height);
		}
	}
	
	/**
	 * Temporarily adjusts the ShadowObject's opacity and offset for one drawAlphaShadow call, then
	 * puts both back.
	 */
	public void drawDropShadow(BufferedImage bImage, Graphics g, int x, int y){
		float savedOpacity = (float)getPropertyValueDouble("shadowopacity");
		float savedShadowOpacity = shadowObject.getOpacity();
		float imageOpacity = (float)getPropertyValueDouble("imageopacity");
		
		if(imageOpacity >= 0.0F && imageOpacity < 1.0F){
			if(getPropertyValue("imageopacity") != null){
				float localOpacity;
				// Image transparency is subtracted from shadow opacity. For example, shadowopacity
				// 0.6 with imageopacity 0.7 gives 0.6 - 0.3 = 0.3, floored at 0.
				localOpacity = savedOpacity - (1.0F - imageOpacity);
				if(localOpacity < 0.0F)
					localOpacity = 0.0F;
				shadowObject.setOpacity(localOpacity);
			}
		}
		Point sdwPoint = new Point(getPropertyValueInt("offsetx"),
				getPropertyValueInt("offsety"));
		
		//Add rotation compensation
		int degrees = getPropertyValueInt("rotation");
		// The offset is counter-rotated because draw has already rotated the Graphics. For
		// example, (5,0) at 90 degrees becomes (0,-5), which the +90 transform maps back to (5,0),
		// so the shadow keeps its page direction.
		AffineTransform at = AffineTransform.getRotateInstance(
				Math.toRadians(-degrees));
		at.transform(sdwPoint, sdwPoint);
		
		Point saveOffset = shadowObject.getPointOffset();
		
		shadowObject.setPointOffset(sdwPoint);
		BufferedImage srcImg = bImage;
		// Uses the same clamping as draw so the shadow matches the cropped image; it builds its
		// own crop rather than reading subImageCache.
		if(hasSubRect()){
			Rectangle subRect = getSubRect();
			if(subRect.x < 0)
				subRect.x = 0;
			if(subRect.y < 0)
				subRect.y = 0;
			if((subRect.x + subRect.width) > bImage.getWidth())
				subRect.width = bImage.getWidth() - subRect.x;
			if((subRect.y + subRect.height) > bImage.getHeight())
				subRect.height = bImage.getHeight() - subRect.y;
			
			if(subRect.width > 0 && subRect.height > 0){
				try{
					srcImg = bImage.getSubimage(subRect.x, subRect.y, subRect.width,
							subRect.height);
					if(getPropertyValue("cropShapeType") != null){
						// The crop shape is built at the origin because it clips a separate image
						// sized to the sub-rectangle.
						Shape crop = createCropShape(new Rectangle(0, 0, subRect.width,
								subRect.height));
						BufferedImage bImg = new BufferedImage(subRect.width,
								subRect.height, BufferedImage.TYPE_INT_ARGB);
						Graphics2D gr2D = bImg.createGraphics();
						Shape clip = gr2D.getClip();
						gr2D.clip(crop);
						gr2D.drawImage(srcImg, null, null);
						gr2D.setClip(clip);
						srcImg = bImg;
					}
				}catch(Exception e){
					ErrorHandler.handleError(e,
						"Problem getting subImage for shadow at: " + x + "," + y);
				}
			}
		} 

		shadowObject.drawAlphaShadow(srcImg, g, x, y);
		shadowObject.setOpacity(savedShadowOpacity);
		shadowObject.setPointOffset(saveOffset);
	}

	/**
	 * Only sides is copied when the ShapeObject is first created. Boundary, type and custom name
	 * are refreshed on every call, and svgPathData only when present.
	 */
	private Shape createCropShape(Rectangle r){
		if(cropShape == null){
			cropShape = new ShapeObject(null);
			String sides = getPropertyValue("sides");
			cropShape.setPropertyValue("sides", sides);
		}
		cropShape.setBoundary(r);
		String shapeType = getPropertyValue("cropShapeType");
		cropShape.setPropertyValue("type", shapeType);
		String customShapeName = getPropertyValue("cropShapeName");
		cropShape.setPropertyValue("customShapeName", customShapeName);
		String svgPathData = getPropertyValue("svgPathData");
		if(svgPathData != null)
			cropShape.setPropertyValue("svgPathData", svgPathData);
		return cropShape.getShape();
	}
	/**
	 * Resizing an SVG stamp discards the image and clears the init flag, so the next init
	 * re-rasterizes at the new size. Moving without resizing keeps the image.
	 */
	@Override
	public void setObjectRect(Rectangle r) {
	
		Rectangle old = getBoundary();
		// old and src are read before the edit so the property-change event carries the previous
		// boundary.
		Rectangle src = getBoundary();//modified below and written back
		if(this.bSvg){
			if(r.width != src.width || r.height != src.height){
				image = null;
				setInitFlag(false);
			}
		}
		
		if(selection != null){//selection may not exist yet
			selection.deleteAnchors();
			selection.setBounds(r);
			updateAnchors();
		}
		
		src.x = r.x;
		src.y = r.y;
		src.width = r.width;
		src.height = r.height;
		setBoundary(src);
		resetAnchors(src);
		// Keeps the shadow size in step with the boundary; this does nothing before init creates
		// the ShadowObject.
		setShadowWidthHeight(src.width, src.height);
		
		firePropertyChange("setObjectRect", old, r);
		Builder.mainDialog.setProjectDirty();
	}
	
	@Override
	public void setSubRect(Rectangle subRect){
		super.setSubRect(subRect);
		subImageCache = null;//force regeneration
	}
	
	/**
	 * Resizes and recenters the boundary to the image's aspect ratio. It returns silently if there
	 * is no file name, the file is missing, or its size cannot be read.
	 */
	public void setBestFit(){
		String source = getPropertyValue("fileName");
		
		if(source == null || source.contentEquals(""))
			return;
		
		ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		String objpath = projUtils.getProjectObjectFolder();
		
		File ofile = new File(objpath, source);
		if(ofile.exists() == false)
			return;
		
		int iw, ih;
		
		try{
			Dimension d = ImageToolKit.getImageSize(ofile.getAbsolutePath());
			iw = d.width;
			ih = d.height;
		}catch(Exception e){
			return;
		}
		
		Rectangle r = getBoundary();
		int hdif = ih - r.height;
		int wdiff = iw - r.width;
		int targetH;
		int targetW;
		
		// An image no larger than the boundary in both directions is shown at its actual size,
		// centered.
		if(hdif <= 0 && wdiff <= 0){//show actual
			targetH = ih;
			targetW = iw;
		}else{
			// Otherwise it fits the width first, then the height. For example, a 400x100 image in
			// a 200x100 box gives ratio 0.25, height 50 and width 200, and y moves down by 25.
			double ratio = (double)ih/(double)iw;
			targetH = (int)((double)r.width * ratio);
			targetW = r.width;
			if(targetH > r.height){
				targetW = (int)((double)r.height / ratio);
				targetH = r.height;
			}
		}
		r.x += (r.width - targetW)/2;
		r.y += (r.height - targetH)/2;
		r.width = targetW;
		r.height = targetH;
		setBoundary(r);
	}

	@Override
	public void setRotation(int degrees) {
		
		int oldRotation = getPropertyValueInt("rotation");
		setPropertyValueInt("rotation", degrees);
	
		if(selection != null){//selection may not exist yet
			selection.setRotation(degrees);
		}
		firePropertyChange("rotation", oldRotation, degrees);
	}
	
	/**
	 * Updates both the field used by draw and the property read by init and drawDropShadow.
	 */
	public void adjustOpacity(float val){
		opacity = val;
		setPropertyValueDouble("imageopacity", val);
	}

	@Override
	public void clean() {
		image = null;
		subImageCache = null;
		super.setSelected(false);
		removeRBSelection();
		isInitialized = false;
	}

	@Override
	public Element exportToXML(boolean isHeader) throws JDOMException {
		// A header export yields null; otherwise the object is written as a "stamp" element.
		if(isHeader == false)
			return super.exportToXML("stamp");
		else
			return null;
	}

	public boolean checkImageGrowth(Rectangle src, Rectangle dest){
		// SVG stamps are re-rasterized at their new size, so growth is always allowed for them.
		if(!bSvg)
			return super.checkImageGrowth(src, dest);
		else
			return true;
	}
	
	@Override
	public boolean validate(LogMessage msg) {
		boolean missingFile = true;
		String name;
		String path = getPropertyValue("fileName");
		String originalPath = getPropertyValue("originalFile");
		name = "";
		validationCode = PageObject.ErrorCodes.NOERROR;
		if(originalPath != null){
			File file = new File(originalPath);
			name = file.getName();
		}
		
		if(path != null){
			ProjectUtils projUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
			String objpath = projUtils.getProjectObjectFolder();
			String fullPath = objpath + File.separator + path;
			
			if(ValidateProjectFile.checkFile(fullPath) == false){
					msg.appendToMessage("Stamp: " + name + " (" + path +
						")<br><font color=\"red\">File is missing from the project folder.</font>");
					missingFile = false;
					validationCode = ErrorCodes.MISSINGFILE;
			}else{
				if (ValidateProjectFile.validateImageFile(fullPath) == false) {
					msg.appendToMessage("Stamp: " + name + " (" + path + ")"
							+ "<br><font color=\"red\">"
							+ "Format is unreadable or corrupted." + "</font>");
					missingFile = false;
					validationCode = ErrorCodes.CORRUPTFILE;
				}
			}
		}

		Rectangle bounds = getBoundary();
		
		int degrees = getPropertyValueInt("rotation");
		// Builds the rotated outline if draw has not done so yet, so the off-page check uses the
		// area the rotated image covers.
		if(rotatedBounds == null && degrees != 0){
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(degrees),
					bounds.x + bounds.width/2, bounds.y + bounds.height/2);
			GeneralPath gp = new GeneralPath(bounds);
			rotatedBounds = gp.createTransformedShape(at);
		}
		
		if(rotatedBounds != null){
			bounds = rotatedBounds.getBounds();
			logger.debug("Checking rotated bounds: " + bounds.x + "," + bounds.y +
					"," + bounds.width + "," + bounds.height);
		}
		
		// Being off the page only adds an optional message and does not change the returned
		// result.
		if(ValidateProjectFile.checkBoundary(bounds)){
			msg.appendOptional("Stamp - " + name +
				": This object is partly or completely off the page.");
		}
		
		return missingFile;
	}

	public void setSelected(boolean val){
        // Locked objects ignore selection changes. The selection is created or removed only when
        // the state actually changes.
        if(isLocked())
            return;
		if(isSelected() != val){
			super.setSelected(val);
			if(val == true)
				createRBSelection();
			else
				removeRBSelection();
		}
	}

	/**
	 * Rebuilds the four corner anchors for new bounds; it does nothing when there is no selection.
	 */
	public void resetAnchors(Rectangle bounds){
		if(selection != null){
			selection.deleteAnchors();
			selection.setBounds(bounds);
			updateAnchors();
		}	
	}
	
	public void createRBSelection(){
		// Created at most once; the canvas observes it, and an existing rotation is applied so the
		// handles match the drawn image.
		if(selection == null){
			int degrees = getPropertyValueInt("rotation");
			selection = new RBSelection(parent, getBoundary());
			if(degrees != 0)
				selection.setRotation(degrees);
			selection.addObserver(parent);
			updateAnchors();
		}
	}

	public void removeRBSelection(){
		if(selection != null){
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	}
	
	/**
	 * Places anchors at the boundary's four corners. The caller must ensure selection is not null.
	 */
	private void updateAnchors()
	{
		Rectangle r = getBoundary();
		selection.addAnchor(new java.awt.Point(r.x,r.y), 8);
		selection.addAnchor(new java.awt.Point(r.x + r.width,r.y), 2);
		selection.addAnchor(new java.awt.Point(r.x + r.width,r.y+r.height), 4);
		selection.addAnchor(new java.awt.Point(r.x,r.y+r.height), 6);
	}
	
	/**
	 * Gives, for example, "name, Color = <custom name> 255,0,0". The custom name is left out when
	 * CustomColorPanel has none.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		String oFile = getPropertyValue("originalFile");
		if(oFile != null)
			sb.append(FileUtils.stripDownPath(oFile));
		if(getPropertyValue("fillColor") != null){
			Color color = new Color(getPropertyValueInt("fillColor"));
			String rgb = color.getRed() + "," + color.getGreen() +
				"," + color.getBlue();
			String cname = CustomColorPanel.getCustomColorName(color);
			sb.append(", Color = ");
			if(cname != null){
				sb.append(cname);
				sb.append(" ");
			}
			sb.append(rgb);
		}
		return sb.toString();
	}
	
	public boolean isSVG(){
		return bSvg;
	}
	
	@Override
	public void drawForPrint(Graphics g) throws Exception{
		// Multimedia stamps are not printed. The printing flag is set only around this draw call.
		if(getPropertyValueBoolean("multimediaObject"))
			return;
		printing = true;
		draw(g);
		printing = false;
	}
}
