package com.gallarel.model;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.CustomColorPanel;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * ShapeObject defines a shape ready to be placed
 * on the layout display canvas.  It supports standard shapes,
 * custom defined shapes and imported svg shapes.
 */


public class ShapeObject extends PageObject   {
	public static final int ovalType 			= 0;
	public static final int heartType 			= 1;
	public static final int starType 			= 2;
	public static final int triangleType 		= 3;
	public static final int rectType 			= 4;
	public static final int polygonType 		= 5;
	public static final int diamondType 		= 6;
	public static final int roundRectType 		= 7;
	public static final int rtTriangleType 		= 8;
	public static final int talkBubbleType 		= 9;
	public static final int thinkBubbleType 	= 10;
	public static final int concaveCornerType 	= 11;
	public static final int photoFrameType 		= 12;
	public static final int circleType 			= 13;
	public static final int userDefinedType 	= 20;

	public static final int fillTypeColor 		= 90;
	public static final int fillTypeGradient 	= 91;
	public static final int fillTypePaper 		= 92;

	// track the shadow in a bufferedImage
	private BufferedImage shadowImage = null;
	/**
	 * Set only by drawForPrint around draw. It selects the hi-res image and hides the selection.
	 */
	private boolean printing = false;
	
	public ShapeObject(ProjectComponent pc) {
		super(pc);
	}

	/**
	 * parent is updated on every call; the shadow reset and the first outline build happen only
	 * once until clean.
	 */
	public void init(JPanel parentC) {
		this.parent = (ProjectCanvas)parentC;
		if (this.isInitialized)
			return;
		resetShadow();
		getShape();
		this.isInitialized = true;
	}
	
	public void clean() {
		// Deselects first so the anchors are removed; the next init rebuilds the shadow.
		setSelected(false);
		this.isInitialized = false;
		resetShadow();
	}

	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#validate(com.gallarel.util.LogMessage)
	 */
	public boolean validate(LogMessage log) {
		boolean ok = true;
		String fileName = getPropertyValue("fileName");
		String originalFileName = getPropertyValue("originalFile");
		String originalFileDisplayName = "";
		String key;
		// validationCode ends up holding the last failure found. The checks run in this order:
		// fill file, hi-res file, shape file. A missing shape file therefore overrides a hi-res
		// problem, which in turn overrides a fill-file problem. ok stays false if any check
		// failed.
		validationCode = ErrorCodes.NOERROR;

		if(originalFileName != null) {
		    File origFile = new File(originalFileName);
		    originalFileDisplayName = origFile.getName();
		}

		if(fileName != null) {
			ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
			String filePath = projectUtils.getProjectObjectFolder() + File.separator + fileName;
			
			//first check if file exists
			key = "ShapeObject.Validate1";
			if(!ValidateProjectFile.checkFile(filePath)) {
				log.appendToMessage(MessageFormat.format(Res.get(key), 
						Res.get("ShapeObject.ValidateType"), originalFileDisplayName, fileName));
				ok = false;
				validationCode = ErrorCodes.MISSINGFILE;
			} else if(!ValidateProjectFile.validateImageFile(filePath)) { //try to read file
				key = "ShapeObject.Validate2";
				log.appendToMessage(MessageFormat.format(Res.get(key), 
						Res.get("ShapeObject.ValidateType"), originalFileDisplayName, fileName));
				ok = false;
				validationCode = ErrorCodes.CORRUPTFILE;
			}
			
			//add check for hi-res file, for shape, want to check as well for paper fill, same as picture
			String hiresFileName = getPropertyValue("hiresFileName");
			// The hi-res file is checked even when the fill file failed, and its error code
			// overwrites the earlier one.
			if(hiresFileName != null) {
				//first check if hi resfile exists
				filePath = projectUtils.getProjectObjectFolder() + File.separator + hiresFileName;
			
				key = "ShapeObject.Validate1_HiRes";
				if(!ValidateProjectFile.checkFile(filePath)) {
					log.appendToMessage(MessageFormat.format(Res.get(key), 
							Res.get("ShapeObject.ValidateType"), originalFileDisplayName, hiresFileName));
					ok = false;
					validationCode = ErrorCodes.MISSINGHIRESFILE;
				} else if(!ValidateProjectFile.validateImageFile(filePath)) { //try to read file
					key = "ShapeObject.Validate2_HiRes";
					log.appendToMessage(MessageFormat.format(Res.get(key), 
							Res.get("ShapeObject.ValidateType"), originalFileDisplayName, hiresFileName));
					ok = false;
					validationCode = ErrorCodes.CORRUPTHIRESFILE;
				}
			}
		}
		
		// Now check if the file for custom rectangle no longer exists
		String shapeFileNameRel = FileUtils.normalizePath( getPropertyValue("customShapeName") );
		// Only names ending in .svg are looked up here. The search order is the components folder,
		// then the writable components folder for names starting with "Users", then RetiredFiles.
		// getShape, createCustomShape and getCustomShapeDefaultSize use the same order, so keep
		// all four in step.
		if (shapeFileNameRel != null)  {
			   String filePath;
			   if ( shapeFileNameRel.endsWith(".svg")) {  // if newer svg file
				   filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
					  File.separator + shapeFileNameRel;
				   if (!ValidateProjectFile.checkFile(filePath))  {
					   // try user's custom shapes in case a user imported file that was deleted
					   if (shapeFileNameRel.startsWith("Users")) {
					     filePath = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir")
					    		    + File.separator + shapeFileNameRel;
					   }
					   // Not there. Is it a missing file that has been retired?
					   if (!ValidateProjectFile.checkFile(filePath))  {
						   String filePath2 = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir")
						   	+ File.separator + "RetiredFiles" + File.separator + shapeFileNameRel;
						   if (!ValidateProjectFile.checkFile(filePath2))  {
						       ok = false;
						       validationCode = ErrorCodes.MISSINGSHAPEFILE;
							   key = "ShapeObject.Validate4";  // custom shape not available
							   log.appendToMessage(MessageFormat.format(Res.get(key), 
									Res.get("ShapeObject.ValidateType"), shapeFileNameRel));
						   }
					   }
				   }
			   }
		}
		
		// Record an optional message if the current shape overlaps the lower
		// right crop controls of the canvas.
		Rectangle shapeRect = getBoundary();
		String key2;
		int rotation = getPropertyValueInt("rotation");
		// rotatedBounds is normally left by draw. If validate runs first, it is built here from
		// the rotated boundary. Example: a 100x50 rect at (0,0) rotated 90 degrees about (50,25)
		// has bounds (25,-25,50,100).
		if ((rotatedBounds == null) && (rotation != 0))  {
			AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation),
					shapeRect.x + shapeRect.width / 2,
					shapeRect.y + shapeRect.height / 2);
			// determine boundary occupied by rotated shape 
			Shape transformedRect = new GeneralPath(shapeRect).createTransformedShape(transform);
			rotatedBounds = transformedRect;
		}
		if (rotatedBounds != null)  {
			shapeRect = rotatedBounds.getBounds();
			logger.debug("Checking rotated shape bounds: " + 
					shapeRect.x + "," + shapeRect.y + "," + shapeRect.width + "," + shapeRect.height);
		}
		// An overlap with the crop controls is only an optional message and does not make ok
		// false.
		if (ValidateProjectFile.checkBoundary(shapeRect)) {
			key2 = "ShapeObject.Validate3";			
			log.appendOptional( MessageFormat.format(Res.get(key2), 
		  			Res.get("ShapeObject.ValidateType"), Res.get("ShapeObject.ValidateLower") ) );
		}	
		return ok;
	}

	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#exportToXML()
	 */	
	public Element exportToXML(boolean skipImage) throws JDOMException {
		// Returns null when images are skipped, so callers must allow for no element.
		if (skipImage)
			return null;
		return super.exportToXML("shape");
	}
	
	/*
	 * This method paints the outline, fill and image, the paper or gradient
	 * for the shape that is then rotated and placed on the page.
	 */
    public void draw(Graphics g) throws Exception {
        Graphics2D g2 = (Graphics2D) g;
    	AffineTransform savePageTransform = g2.getTransform();  // save to restore at end
    	Shape saveClip = g2.getClip();  // save to restore at end
    	
        Paint fillPaint = Color.WHITE;
        int fillType = getPropertyValueInt("fillType");
        Color color = null;
	    // A fillType of 0 is treated as a plain colour fill and written back as fillTypeColor, so
	    // drawing changes the stored property. Any other value, fillTypePaper included, leaves the
	    // paint white; a paper fill is shown through the fileName image below.
	    if (fillType == 0) {
	           color = new Color(getPropertyValueInt("fillColor"));
	           fillPaint = color;
	           setPropertyValueInt("fillType", fillTypeColor);
	    } else if (fillType == fillTypeColor) {
        	   color = new Color(getPropertyValueInt("fillColor"));
        	   fillPaint = color;
        } else if (fillType == fillTypeGradient) {
	           String gradDef = getPropertyValue("GradientDefinition");
	           fillPaint = Utility.stringToGradient(gradDef);
        } 

        int ocolor = getPropertyValueInt("outlineColor");
        int rotation = getPropertyValueInt("rotation");
        
        // draw a shape on the screen, 
        // and set its clipping area to avoid painting outside the shape
        // Get the shape that represents the correctly rotated image object
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = getShape();
        AffineTransform transform = null;
        // The rotation is applied to the graphics, not to the outline, so the shape stays in
        // unrotated page coordinates. rotatedBounds records the rotated bounding box for validate;
        // it is cleared when the rotation is 0.
        if (rotation != 0) {
            Rectangle bounds = getBoundary();
        	transform = AffineTransform.getRotateInstance(Math.toRadians(rotation),
							       			  bounds.getCenterX(), bounds.getCenterY());
        	g2.transform(transform);
            Shape transformedRect = new GeneralPath(bounds).createTransformedShape(transform);
            rotatedBounds = transformedRect;
        } else  {
        	rotatedBounds = null;  // for non-rotated shapes
        }

        // flip or mirror any shape as required
        boolean mirror = getPropertyValueBoolean("mirror");
        boolean flip = getPropertyValueBoolean("flip");
        if (mirror || flip) {
	        Rectangle bounds = getBoundary();
	        AffineTransform at = new AffineTransform();
	        at.scale (mirror?-1:1.0, flip?-1:1.0);
	        // This maps the shape onto itself across its own centre. With mirror, a page x maps to
	        // (2*bounds.x + bounds.width) - x, so for bounds.x=10 and width=100, x=10 goes to 110
	        // and x=110 goes to 10. Flip does the same on y. It is applied after the rotation, so
	        // the flip happens in the shape's rotated frame.
	        at.translate(mirror?-(2*bounds.x+bounds.width):0, flip?-(2*bounds.y+bounds.height):0);
	        g2.transform(at);
        }        
        
        // Handle cropped shape if present 
        if (hasSubRect()) {
        	// The crop rectangle is stored in the units of the source file's default size and is
        	// scaled to the current bounds on every draw. Example: source 200x100, bounds 400x300
        	// at (50,60), stored subRect (20,10,100,50). The scales are 2 and 3, giving
        	// (40,30,200,150), which moves to (90,90,200,150) on the page.
        	Rectangle boundingRect = getBoundary();
        	Rectangle subRect = getSubRect();
        	Dimension orig = getCustomShapeDefaultSize(); // get original size of source file
            float scaleX = (float)boundingRect.getWidth() / (float)orig.getWidth();
            float scaleY = (float)boundingRect.getHeight() / (float)orig.getHeight();
            subRect.x = Math.round(subRect.x * scaleX);
            subRect.y = Math.round(subRect.y * scaleY);
            subRect.width = Math.round(subRect.width * scaleX);
            subRect.height = Math.round(subRect.height * scaleY);
            subRect.x += boundingRect.x;
            subRect.y += boundingRect.y;
           
        	Area cropArea = new Area(subRect);             // Just use the rectangular bounds of the object
   		
        	if (getPropertyValue("cropShapeType") != null) { // use the crop shape rectangle
        		// Only this object's outline is needed, so it has no project component.
        		ShapeObject shapeObject = new ShapeObject(null);
        		shapeObject.setBoundary(subRect);
        		shapeObject.setPropertyValue("sides", getPropertyValue("sides"));
        		shapeObject.setPropertyValue("type", getPropertyValue("cropShapeType"));
        		shapeObject.setPropertyValue("customShapeName", getPropertyValue("cropShapeName"));
        		Shape subShape = shapeObject.getShape();              // Get the shape
        		cropArea = new Area(subShape); 
        	}
        		
	    	// Everything after this point, including the shadow, outline, clip and text, uses the
	    	// intersection of the outline and the crop area.
	    	Area clipArea = new Area(shape);
	    	clipArea.intersect(cropArea);
	    	shape = clipArea;   // substitute for image shape if present
        }
               
        // build shadow image first
        if (getPropertyValueBoolean("shadow"))  {
        	drawShadow(g2, shape, this); 
        }
        
        // add outline to the shape
        int othickness = getPropertyValueInt("outlineThickness");
        if (othickness > 0) {
        	Stroke savedStroke = g2.getStroke();
            // The stroke is twice the requested thickness, and the shape is also filled in the
            // outline colour. The fill or image drawn later covers the inner half of the stroke,
            // so roughly othickness pixels show outside the shape. For a thickness of 3, the
            // stroke is 6 wide and about 3 pixels remain visible.
            g2.setStroke(new BasicStroke(othickness<<1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        	g2.setColor(new Color(ocolor));
        	g2.fill(shape);	
        	g2.draw(shape);   // outline the shape
        	g2.setStroke(savedStroke);
        }

        Composite composite = null;
        float opacity = getOpacity();
        // Opacity comes from the fill alpha. The composite is changed only below 1 and is restored
        // after the fill.
        if (opacity >= 0.0f && opacity < 1.0f) {
        	composite = g2.getComposite();
        	g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        }
        
        // If a fill image is present then that content overrides the gradient paint 
        String fileName = getPropertyValue("fileName");
        File file = null;
        if(fileName != null) {
        	ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
            String projectObjectFolder = projectUtils.getProjectObjectFolder();
            file = new File(projectObjectFolder, fileName);
        }
        // If the fill file is missing on disk, the colour or gradient paint is used instead
        // without any message.
        if (file != null && file.exists()) {
		    BufferedImage image = null;
		    // While printing, the hi-res image is preferred; the screen image is loaded when that
		    // lookup yields null.
		    if (printing) {
		    	String hiresFileName = getPropertyValue("hiresFileName");
		    	image = getPrintImage(hiresFileName);
		    }
		    if (image == null) {
		       image = ImageToolKit.loadImage(file.getAbsolutePath(), 2, false);
	        }
		    if (opacity >= 0.0f && opacity < 1.0f) {  // if need transparency and not set yet
		    	// need a translucent buffered image here or won't appear on display
		    	if (!image.getColorModel().hasAlpha()) {
		    		BufferedImage temp = g2.getDeviceConfiguration().createCompatibleImage( 
		    				image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
		    		Graphics g3 = temp.getGraphics();
		    		g3.drawImage(image, 0, 0, null);
		    		g3.dispose();	  
		    		image = temp;
		    	}
		    }
	        // The image is clipped to the final outline, and the previous hints are put back at
	        // the end of this branch.
	        g2.clip(shape);
	        RenderingHints defaultRenderingHints = g2.getRenderingHints();
            RenderingHints hintsNew = new RenderingHints(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            hintsNew.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            if (drawAsFinal) {
            	hintsNew.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            }
            g2.setRenderingHints(hintsNew);
	        Rectangle imgBounds = getBestImageFit(image);
			int xOffset = getPropertyValueInt("xOffset");
			int yOffset = getPropertyValueInt("yOffset");
		    int wOffset = getPropertyValueInt("wOffset");
			int hOffset = getPropertyValueInt("hOffset");
			if (getPropertyValueBoolean("tileFill") == true)  {
				Rectangle bounds = getBoundary();  // in shape interface
				// Handle rescale if specified. Use the current scale factor if view is being scaled.
				float scaleFactor = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
				int newImageWidth = Math.round(image.getWidth()*scaleFactor);
				int newImageHeight = Math.round(image.getHeight()*scaleFactor);
				// center the image tile inside the fill area
				bounds.x += (bounds.width - newImageWidth)/2;
				bounds.y += (bounds.height - newImageHeight)/2;
				bounds.width = newImageWidth;
				bounds.height = newImageHeight;
				g2.setPaint(new TexturePaint(image, bounds));
				logger.debug("Tiling image: " + bounds.width + "x" + bounds.height);
				g2.fill(shape);
			} else if ((transform == null) ||
				( (rotation != 0) && getPropertyValueBoolean("rotateImage") )) {	
		        g2.drawImage(image, imgBounds.x + xOffset, imgBounds.y + yOffset, imgBounds.width + wOffset, 
		        							imgBounds.height + hOffset, null);
			} else {  // to avoid image rotation that would occur with rotation applied to image
				g2.setTransform(savePageTransform);
		        g2.drawImage(image, imgBounds.x + xOffset, imgBounds.y + yOffset, imgBounds.width + wOffset, 
						imgBounds.height + hOffset, null);
				g2.transform(transform);
			}
	        if (defaultRenderingHints != null)
	        	g2.setRenderingHints(defaultRenderingHints);	
        	g2.setClip(null);
        } else {
        	// no cached image so just use the current paint color or paint the gradient 
        	g2.setPaint(Utility.proportionateGradient(fillPaint, getBoundary()));
            g2.fill(shape);
        }
        if (composite != null)
        	g2.setComposite(composite);
               
        // get linked text item and draw the text within 
        TextObject textObj = getLinkedTextObject();
        if(textObj != null)
        	textObj.drawTextInShape(g2, shape);

        if(this.drawAsFinal == false) {
        	if (this.isSelected() && !printing) {
        		this.selection.paint(g2);
        	}
        }
        
        // Restores the transform and clip so the next object is drawn unaffected.
        g2.setTransform(savePageTransform);
        g2.setClip(saveClip);
    }


	/**
	 * Adjust the bounding rectangle for the object and its selection anchors
	 */
	public void setObjectRect(Rectangle r) {   		
        Rectangle oldRect = getBoundary();
	    if(this.selection != null) {
    		this.selection.deleteAnchors();
    		this.selection.setBounds(r);
    		addSelectionAnchors();
    	}	
		adjustRect(r.x, r.y, r.width, r.height);
   		this.firePropertyChange("setObjectRect", oldRect, r);	    	
	}

	/**
	 * Adjust the rotation for the object and its selection anchors
	 */
	public void setRotation(int rotation) {  
		adjustRotation(rotation);
	}
	
	/**
	 * Return the outline shape of the shape object
	 * @return the outline shape for the object
	 */
	public Shape getShape() {
	    return getShape(this);
	}
	
	/**
	 * Return the outline of the shape object
	 * @param object is either the object whose shape is desired or an object with
	 * 		    similar type and boundary information.
	 * @return the outline shape for the object
	 */
	public Shape getShape(PageObject object) {
		// Returns the outline in page coordinates. Every transform in this method rotates by 0
		// degrees, so the result is never rotated; draw applies the rotation. object may be a
		// temporary object that carries only a boundary and type properties.
		Shape temp;
 		Rectangle bounds = object.getBoundary();  // in shape interface
 		int type = object.getPropertyValueInt("type");
 		int sides = object.getPropertyValueInt("sides");
 		object.getPropertyValueInt("rotation");

		if(type == rectType) {	// usual rectangle	
        	temp = bounds;
		} else if(type == diamondType) {	
 	   		Polygon p = regularPolygon(bounds, 4, 0);
 	   		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
			    			bounds.getCenterX(), bounds.getCenterY());
        	temp = transform.createTransformedShape(p);
		} else if(type == roundRectType) {					
	        Shape roundRect = null;
	        int rounded = object.getPropertyValueInt("cornerRounding");
	        int cornersRounded = object.getPropertyValueInt("cornersRounded");
	        // if no specified corners rounded then just use old approach
	        if (object.getPropertyValue("cornersRounded") == null) { 
	           if (rounded == 0) 
	              rounded = 30;
	           roundRect = new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, 
	        						  rounded, rounded);
	        } else {  // new shape path contruction
	        	   // Determine where the decorative shadow occurs and restrict the path
	        	   // to this width and height.
	        	   int rightInset = Math.max(Math.round(bounds.width/100.0f), 3);  // 3 = width of shadow on right
	        	   int bottomInset = 1;
	        	   int decoratedWidth = bounds.width - rightInset;   
	        	   int decoratedHeight = bounds.height - bottomInset;       	   
	        	   // add check to avoid rounding more than 1/2 from shape
	        	   rounded = Math.min(rounded, decoratedWidth/2);       	   
	               GeneralPath path = new GeneralPath();
	               path.moveTo(bounds.x + rounded, bounds.y);
	               path.lineTo(bounds.x + decoratedWidth - rounded, bounds.y);
	               // cornersRounded is a bit mask: 0x1 top-left, 0x2 top-right, 0x4 bottom-right,
	               // 0x8 bottom-left. A clear bit gives a square corner. For example, 5 rounds
	               // only the top-left and bottom-right corners.
	               if ((cornersRounded & 0x2) != 0)
	                   path.quadTo(bounds.x + decoratedWidth, bounds.y, 
	            		   		bounds.x + decoratedWidth, bounds.y + rounded);
	               else
	            	   path.lineTo(bounds.x + decoratedWidth, bounds.y);	               
	               path.lineTo(bounds.x + decoratedWidth, bounds.y + decoratedHeight - rounded);
	               if ((cornersRounded & 0x4) != 0)
	                   path.quadTo(bounds.x + decoratedWidth, bounds.y + decoratedHeight, 
	            		   		bounds.x + decoratedWidth - rounded, bounds.y + decoratedHeight);
	               else
	            	   path.lineTo(bounds.x + decoratedWidth, bounds.y + decoratedHeight);
	               path.lineTo(bounds.x + rounded, bounds.y + decoratedHeight);
	               if ((cornersRounded & 0x8) != 0)
	                   path.quadTo(bounds.x, bounds.y + decoratedHeight, 
	            		   		bounds.x, bounds.y + decoratedHeight - rounded);
	               else
	            	   path.lineTo(bounds.x, bounds.y + decoratedHeight);
	               path.lineTo(bounds.x, bounds.y + rounded);
	               if ((cornersRounded & 0x1) != 0) 
	                   path.quadTo(bounds.x, bounds.y, bounds.x + rounded, bounds.y);
	               else
	            	   path.lineTo(bounds.x, bounds.y);
	               path.closePath();
	               roundRect = path;
	        }
		      
            AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
	        			                  bounds.getCenterX(), bounds.getCenterY());
	        temp = transform.createTransformedShape(roundRect);
		} else if(type == ovalType) {									
			Shape oval = new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	        temp = oval;
		} else if(type == circleType) {									
            // adjust to fit in a circle using smallest dimension
            int circleWidth = Math.min(bounds.width, bounds.height);
            if (circleWidth == bounds.width)
            	bounds.y += (bounds.height - circleWidth)/2;
            else
            	bounds.x += (bounds.width - circleWidth)/2;
			Shape circle = new Ellipse2D.Double(bounds.x, bounds.y, circleWidth, circleWidth);
	        temp = circle;
		} else if(type == triangleType) {
			Polygon triangle = new Polygon();
 	   		triangle.addPoint(bounds.x + bounds.width/2, bounds.y);
 	   		triangle.addPoint(bounds.x, bounds.y + bounds.height);
 	   		triangle.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
 	   		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0), 
										bounds.getCenterX(), bounds.getCenterY());
        	temp = transform.createTransformedShape(triangle);
        } else if(type == rtTriangleType) {
			Polygon triangle = new Polygon();
			// points from upper-left corner
 	   		triangle.addPoint(bounds.x, bounds.y);  
 	   		triangle.addPoint(bounds.x, bounds.y + bounds.height);
 	   		triangle.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
 	   		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
												  bounds.getCenterX(), bounds.getCenterY());
        	temp = transform.createTransformedShape(triangle);
        } else if(type == starType) {					
             // Unset or non-positive sides fall back to 5. A star has twice that many vertices.
             if (sides <= 0)
            	 sides = 5;
 	         Polygon star = starPolygon(object, bounds, sides, 0);
	 	     AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
			    			  bounds.getCenterX(), bounds.getCenterY());
             temp = transform.createTransformedShape(star);
	    } else if(type == heartType) {		
			// topPt at 1/5.5 of the height is the notch. The control points lie outside the
			// rectangle (negative fractions and values beyond 1) to swing the two lobes outward
			// and upward.
			Point2D.Float topPt = new Point2D.Float(bounds.x + bounds.width/2, bounds.y + bounds.height/5.5f);
			Point2D.Float botPt = new Point2D.Float(bounds.x + bounds.width/2, bounds.y + bounds.height);
			// curve control points
			Point2D.Float leftCurveTop = new Point2D.Float(bounds.x + bounds.width*.056f, bounds.y + bounds.height*-.3f);
			Point2D.Float leftCurveBot = new Point2D.Float(bounds.x + bounds.width*-.367f, bounds.y + bounds.height*.26f);
			Point2D.Float rightCurveTop = new Point2D.Float(bounds.x + bounds.width*.940f, bounds.y + bounds.height*-.3f);
			Point2D.Float rightCurveBot = new Point2D.Float(bounds.x + bounds.width*1.367f, bounds.y + bounds.height*.26f);
			GeneralPath path = new GeneralPath();
			path.moveTo(topPt.x, topPt.y);
			path.curveTo(leftCurveTop.x, leftCurveTop.y, leftCurveBot.x, leftCurveBot.y, botPt.x, botPt.y);	
			path.curveTo(rightCurveBot.x, rightCurveBot.y, rightCurveTop.x, rightCurveTop.y, topPt.x, topPt.y);
			path.closePath();
			temp = AffineTransform.getRotateInstance(Math.toRadians(0), bounds.getCenterX(), bounds.getCenterY()).
											createTransformedShape(path);
	    } else if(type == concaveCornerType) {		
			// d is a sixth of the width and is used on both axes for the concave corners; a width
			// of 120 gives corners of 20.
			float d = bounds.width/6.0f;
			GeneralPath path = new GeneralPath();
			path.moveTo((bounds.x+d), bounds.y);	// top 
			path.lineTo(bounds.x+bounds.width-d, bounds.y);
			path.quadTo(bounds.x + bounds.width - d, bounds.y+d, bounds.x+bounds.width, bounds.y+d);
			
			path.lineTo(bounds.x+bounds.width, bounds.y+bounds.height-d);
			path.quadTo(bounds.x + bounds.width - d, bounds.y+bounds.height-d, bounds.x+bounds.width-d, bounds.y+bounds.height);
			
			path.lineTo(bounds.x+d, bounds.y+bounds.height);			
			path.quadTo(bounds.x + d, bounds.y+bounds.height-d, bounds.x, bounds.y+bounds.height-d);	
			
			path.lineTo(bounds.x, bounds.y+d);
			path.quadTo(bounds.x + d, bounds.y+d, bounds.x+d, bounds.y);
			path.closePath();
			temp = AffineTransform.getRotateInstance(Math.toRadians(0), bounds.getCenterX(), bounds.getCenterY()).
										createTransformedShape(path);
	    } else if(type == photoFrameType) {		
	        // The hole is the bounds inset by frameWidth on each side, with 30 as the default for
	        // 0 or unset. A 200x150 frame with the default has a 140x90 hole.
	        int frameWidth = object.getPropertyValueInt("frameWidth");
			// do the hole for the photo to show
	        if(frameWidth == 0)
	        	frameWidth = 30;
			Rectangle rect = new Rectangle(bounds.x+frameWidth, bounds.y+frameWidth, 
										bounds.width-(frameWidth<<1), bounds.height-(frameWidth<<1));
	        Area a1 = new Area(bounds);
	        a1.subtract(new Area(rect));
	        // No transformation needed here for photo frame.
	        temp = a1;

	    } else if(type == talkBubbleType) {		
			// The arc covers the left 80% of the width, starting at -20 degrees with an extent of
			// 340. That leaves a 20 degree gap at the lower right, where the path runs out to the
			// bottom-right corner of the bounds as the tail.
			Arc2D.Double arc = new Arc2D.Double(bounds.x, 
									            bounds.y, 
									            bounds.width*.8f,
									            bounds.height, 
									            -20,
									            340,	// in degrees
									            Arc2D.OPEN);
			GeneralPath path = new GeneralPath(arc);
	        path.lineTo(bounds.x+bounds.width, bounds.y+bounds.height);
			path.closePath();

			temp = AffineTransform.getRotateInstance(Math.toRadians(0),bounds.getCenterX(), bounds.getCenterY()).
											createTransformedShape(path);
	    } else if(type == thinkBubbleType) {		// define think bubble from general path
	        // The bubblet sizes come from the smaller of the height and the bubble width, so they
	        // stay nearly round. Bounds of 200x100 give a bubble width of 160, minSize 100, and a
	        // largest bubblet of 20x22. append with false keeps each ellipse a separate subpath.
	        float bubbleWidth = bounds.width*.8f;
	        float minSize = Math.min(bounds.height, bubbleWidth);  // use to makes bubblets circular
	        float dia = minSize*.2f;   // diameter of biggest bubblet
			Ellipse2D.Double bubble1 = new Ellipse2D.Double(bounds.x, 
					bounds.y, 
					bubbleWidth,
					bounds.height); 
			GeneralPath path = new GeneralPath(bubble1);  // the thought bubble
			// add some additional bubbles
			path.append(new Ellipse2D.Double(bounds.x+(bounds.width*.75f), 
				bounds.y+(bounds.height*.75f), 
				dia,
				minSize*.22f), false); 	
			path.append(new Ellipse2D.Double(bounds.x+(bounds.width*.89f), 
				bounds.y+(bounds.height*.89f), 
				minSize*.1f,
				minSize*.11f), false); 	
			path.append(new Ellipse2D.Double(bounds.x+(bounds.width*.98f), 
				bounds.y+(bounds.height*.98f), 
				minSize*.05f,
				minSize*.05f), false); 	
			// transform to match requested bounding rect
			temp = AffineTransform.getRotateInstance(Math.toRadians(0), bounds.getCenterX(), bounds.getCenterY()).
														createTransformedShape(path);
	    } else if(type == userDefinedType) {
			 // Vertices come from custPtXn/custPtYn and are scaled from customDimWidth/Height (the
			 // largest x and y in the source) to the bounds. Example: dims 50x40, bounds 100x80 at
			 // (10,10), and point (25,20) maps to (60,50). Reading stops at the first missing
			 // index, so indices must be contiguous.
			 if ( object.getPropertyValue("custPtX0") != null ) {  // polygon shape - handles old and new format
				 Shape opolygon;
				 GeneralPath svgPath, saveShape;
				 int savedWidth = object.getPropertyValueInt("customDimWidth");
				 int savedHeight = object.getPropertyValueInt("customDimHeight");
				 double scaleX = (double)bounds.width/(double)savedWidth;
				 double scaleY = (double)bounds.height/(double)savedHeight;
				 svgPath = new GeneralPath();
				 boolean moveCommand = false;
				 saveShape = new GeneralPath();
		 		 int x = object.getPropertyValueInt("custPtX0");
		         int y = object.getPropertyValueInt("custPtY0");
	             saveShape.moveTo(bounds.x + Math.round(x*scaleX),  + bounds.y + Math.round(y*scaleY));
		 		 int nextPt = 1;
		 		 while ( object.getPropertyValue("custPtX"+nextPt) != null ) {
		 			// A "move" entry closes the current section; the next point starts a new
		 			// subpath in the same path.
		 			if ((object.getPropertyValue("custPtX"+nextPt)).contentEquals("move"))  {
		 				nextPt++;
		 				moveCommand = true;
		 				saveShape.closePath();
		 				svgPath.append(saveShape, false);
		 				saveShape = new GeneralPath();
		 			} else {
		 				x = object.getPropertyValueInt("custPtX"+nextPt);
		 				y = object.getPropertyValueInt("custPtY"+nextPt);
		 				nextPt++;
		 				if (moveCommand) {
			 				moveCommand = false;
		 					saveShape.moveTo(bounds.x + Math.round(x*scaleX),  + bounds.y + Math.round(y*scaleY));
		 				} else
		 					saveShape.lineTo(bounds.x + Math.round(x*scaleX),  + bounds.y + Math.round(y*scaleY));
		 			}
		 		 }
		 		 saveShape.closePath();
		 		 svgPath.append(saveShape, false); // append the last path section
		 		 opolygon = svgPath;
			     AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0), bounds.getCenterX(), bounds.getCenterY());
		         temp = transform.createTransformedShape(opolygon);
			 } else if ( (object.getPropertyValue("customShapeName") != null) &&
					 (object.getPropertyValue("customShapeName")).endsWith(".svg") ) {
				  File file;
				  AffineTransform at;
				  // The SVG is parsed again on every call, and draw calls this on every repaint.
				  // It is scaled before it is translated, so the offset is not scaled.
				  String shape = FileUtils.normalizePath(object.getPropertyValue("customShapeName"));
				  String filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
				             File.separator + shape;
				  file = FileUtils.checkAndResolveShortcut(filePath);
				  if(!file.exists()) {
					  if (shape.startsWith("Users")) {
						  filePath = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + 
						             File.separator + shape;
						  file = FileUtils.checkAndResolveShortcut(filePath);
					  }
				      // Check for retired file.
					  if(!file.exists()) {
						  filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
						             File.separator + "RetiredFiles" + File.separator + shape;
						  file = new File(filePath);
					  }	  
				  }
				  SVGDiagram diagram = null;
				  SVGUniverse universe = new SVGUniverse();
				  if (file.exists())
				     diagram = universe.getDiagram(file.toURI());
				  if(diagram != null) {
					  diagram.setIgnoringClipHeuristic( true );
					  SVGRoot root = diagram.getRoot();
					  Shape shp = root.getShape();
					  // Scale to canvas resolution
					  at = AffineTransform.getScaleInstance(
							  	  bounds.getWidth() / root.getDeviceWidth(),
							  	  bounds.getHeight() / root.getDeviceHeight());
					  shp = at.createTransformedShape(shp);
					  // Move to the expected position on canvas
					  at = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
					  shp = at.createTransformedShape(shp);
					  temp = shp;
				  } else {		  // just show a regular polygon
					 Polygon p = regularPolygon(bounds, sides, 0);
				 	 AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
						    			bounds.getCenterX(), bounds.getCenterY());
				     temp = transform.createTransformedShape(p);
				  }
			 } else {	// just show a regular polygon
				 // Fewer than 2 sides is raised to 2, which gives a zero-area line from the top
				 // centre to the bottom centre.
				 if (sides < 2)
					 sides = 2;
				 Polygon p = regularPolygon(bounds, sides, 0);
			 	 AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
					    			bounds.getCenterX(), bounds.getCenterY());
			     temp = transform.createTransformedShape(p);
			 }
		} else {	// just show a regular polygon
			 if (sides < 2)
				 sides = 2;
			 Polygon p = regularPolygon(bounds, sides, 0);
		 	 AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(0),
				    			bounds.getCenterX(), bounds.getCenterY());
		     temp = transform.createTransformedShape(p);
		}
		return temp;
	}

	/*
	 * Create a regular polygon from the bounding rectangle
	 */
	private static Polygon regularPolygon(Rectangle bounds, int numPoints, int sides) {
		// The vertices lie on the ellipse inscribed in the bounds, starting at the top and running
		// clockwise on screen. The coordinates are truncated toward zero. Example: 4 points in
		// 100x60 at (0,0) give (50,0), (100,30), (50,60), (0,30).
		int cx = bounds.x+bounds.width/2;
		int cy = bounds.y+bounds.height/2;
		double xr = bounds.width/2;
		double yr = bounds.height/2;
        double R = (2 * Math.PI / numPoints);              
        double offset = Math.toRadians(-90);	// start at vertical
        Polygon tmp = new Polygon();

        for (int i = 0; i < numPoints; i++) {
            tmp.addPoint(cx + (int)(xr*Math.cos(i * R + offset)),
                         cy + (int)(yr*Math.sin(i * R + offset)));
        }
 		return tmp;
	}    

	/*
	 * Create a star from the bounding rectangle, or shape, and number of points
	 * the star objects indicates the depth of the star type
	 */
	private static Polygon starPolygon(PageObject object, Rectangle bounds, int numPoints, int sides) {
		int cx = bounds.x+bounds.width/2;
		int cy = bounds.y+bounds.height/2;
		double xr = bounds.width/2;
		double yr = bounds.height/2;
        double R = (2 * Math.PI / numPoints);              
        double offset = Math.toRadians(-90);	// start at vertical

        //depth of star indicator
        double starDepth = 1.0+(((double)object.getPropertyValueInt("starDepth"))/10.0);
        if(starDepth == 1.0)
        	starDepth = 2.0;    // fix due to division by 0

        Polygon tmp = new Polygon();
        double starWidth = xr/starDepth;
        double starHeight = yr/starDepth;
        double offset2 = R/2.0;
        for (int i = 0; i < numPoints; i++) {
            tmp.addPoint(cx + (int)(xr*Math.cos(i * R + offset)),
                         cy + (int)(yr*Math.sin(i * R + offset)));
            tmp.addPoint(cx + (int)(starWidth*Math.cos(i * R + offset + offset2)),
            			cy + (int)(starHeight*Math.sin(i * R + offset + offset2)));
        }
 		return tmp;
	}

	/*
	 * Return a rectangle with the same aspect circumscribing the shape.
	 * This utility method is used by but in no way specific to the ShapeObject.
	 * 
	 */
	public Rectangle getBestImageFit(BufferedImage image)
	{
		return getBestImageFit(image.getWidth(), image.getHeight());
	}

	/**
	 * Returns a rectangle with the image's aspect ratio that covers the shape's bounds and is
	 * centred on them; the clip trims the overflow. Example: shape bounds 200x100 and a square
	 * image give 200x200 with y moved up by 50. A 400x100 image (ratio 0.25) first gets height 50,
	 * which is below 100, so it becomes 400x100 with x moved left by 100.
	 */
	public Rectangle getBestImageFit(double width, double height)
	{
		int rotation = getPropertyValueInt("rotation");
    	Rectangle bounds = getBoundary(); 
		// want the shape's rotation unless rotate image or unrotate shape is chosen
		if ((getPropertyValueBoolean("rotateImage") == true)|| (getPropertyValueBoolean("unrotateShape") == true))
			rotation = 0;

		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation), 
    	   		  bounds.getCenterX(), bounds.getCenterY());
    	Shape shrr = transform.createTransformedShape(getShape());
		Rectangle tmp = shrr.getBounds();
		double aspectRatio = height/width;
		int tmpWidth = tmp.width;
		int tmpHeight = (int)(tmpWidth * aspectRatio);
		if(tmpHeight < tmp.height) {
			tmpHeight = tmp.height;
			tmpWidth = (int)(tmpHeight/aspectRatio);
		}
		//put tmp in the center
		tmp.x += (tmp.width - tmpWidth)/2;
		tmp.y += (tmp.height - tmpHeight)/2;
		tmp.width = tmpWidth;
		tmp.height = tmpHeight;

		return tmp;
	}

	/*
	 * This is used during initialization of the shape when creating a default shape.
	 * 
	 */
	public void setDefaultShape(String shapeString) {
		// The default fill has alpha 0xFF, so new shapes draw fully opaque.
		int fillColor = 0xFFE1E1E0;
		int outlineColor = 0xFF000000;
		int outlineThickness = 0;
		
		// set up selected defaults
		setPropertyValueInt("sides", 5);    // default number of sides
		setPropertyValueInt("rotation", 0);
		setPropertyValueInt("fillColor", fillColor);
		setPropertyValueInt("outlineColor", outlineColor);
        setPropertyValueInt("outlineThickness", outlineThickness);  // no outline by default
		  
		 // Names must match exactly; null means a rectangle. Any other name becomes
		 // userDefinedType and is loaded as a .shp or .svg file by that name.
		 if (shapeString == null 
				 || shapeString.equals("Square/Rectangle"))
			 setPropertyValueInt("type", rectType);
		 else if (shapeString.equals("Circle/Oval")) 
			 setPropertyValueInt("type", ovalType);
		 else if (shapeString.equals("Circle")) 
			 setPropertyValueInt("type", circleType);
		 else if (shapeString.equals("Triangle") 
				|| shapeString.equals("Triangle 1")) 
			 setPropertyValueInt("type", triangleType);
		 else if (shapeString.equals("Right Triangle") 
				 || shapeString.equals("Triangle 2"))
			 setPropertyValueInt("type", rtTriangleType);
		 else if (shapeString.equals("Diamond"))
			 setPropertyValueInt("type", diamondType);
		 else if (shapeString.equals("Polygon")) {
			 setPropertyValueInt("type", polygonType);
			 setPropertyValueInt("sides", 5);
		 } else if (shapeString.equals("Rounded Corners"))
			 setPropertyValueInt("type", roundRectType);
		 else if (shapeString.equals("Star")) {
			 setPropertyValueInt("type", starType);
			 setPropertyValueInt("sides", 5);
		 } else if (shapeString.equals("Heart"))
			 setPropertyValueInt("type", heartType);
	     else if (shapeString.equals("Picture Frame"))
			 setPropertyValueInt("type", photoFrameType);
	     else if (shapeString.equals("Talk Bubble"))
			 setPropertyValueInt("type", talkBubbleType);
	     else if (shapeString.equals("Think Bubble"))
			 setPropertyValueInt("type", thinkBubbleType);
	     else {	// import of a new file or custom shape that is not the same as standard shape name
	    	 setPropertyValueInt("type", userDefinedType);
	    	 createCustomShape(shapeString);
	     }
	}
	
	/*
	 * This creates a custom shape from the passed file name. The file
	 * can be either in the older .shp format or the newer svg format.
	 * 
	 */
	 public void createCustomShape(String shapeFile) {
	
		// Oldest type of shape is in .shp file with a list of ordered polygon vertices
	    String filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
	    												File.separator + shapeFile + ".shp";
	    // The .shp format has one "x,y" per line. A line whose comma is missing or first is stored
	    // as a "move" break. The largest x and y become customDimWidth/Height, which getShape uses
	    // as the scale base. customShapeName is stored without an extension for .shp and with
	    // ".svg" for SVG, and validate and getShape tell the two apart by that extension.
	    File file = new File(filePath);
	    if (file.exists()) {
	        int x, y;
    		try {
    			FileReader fr = new FileReader(file);
    			BufferedReader br = new BufferedReader(fr);
    			String line;
    			int nextPoint = 0;
    			int commaPos, maxWidth = 0, maxHeight = 0;
    			while( (line = br.readLine()) != null) {
    				commaPos = line.indexOf(',');
    				if (commaPos > 0)  {
    					x = Integer.parseInt(line.substring(0, commaPos));
    					y = Integer.parseInt(line.substring(commaPos+1));
    					setPropertyValueInt("custPtX" + nextPoint, x);
    					setPropertyValueInt("custPtY" + nextPoint, y);
    					nextPoint++;
    					if (x > maxWidth) maxWidth = x;
    					if (y > maxHeight) maxHeight = y;
    				}
    				else  {
    					setPropertyValue("custPtX" + nextPoint, "move");
    					setPropertyValue("custPtY" + nextPoint, "move");
						nextPoint++;
    				}
    			}
    			fr.close();
    			br.close();
    			setPropertyValueInt("customDimWidth", maxWidth);
    			setPropertyValueInt("customDimHeight", maxHeight);
    			setPropertyValue("customShapeName", shapeFile);
    		} catch(IOException e) {
    			ErrorHandler.handleError(e, "Reading custom shape file.");
    		}
	    } else  {  // handle svg file types
	    	  File file2;
			  String filePath2 = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
             File.separator + shapeFile + ".svg";
			  file2 = FileUtils.checkAndResolveShortcut(filePath2);
			  if(!file2.exists()) {
				  if (shapeFile.startsWith("Users")) {
					  filePath = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + 
					             File.separator + shapeFile + ".svg";
					  file2 = FileUtils.checkAndResolveShortcut(filePath);
				  }
			  }
			  // Check for retired file.
			  if(!file2.exists()) {
				  filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
					   File.separator + "RetiredFiles" + File.separator + shapeFile + ".svg";
	        	   file2 = new File(filePath);
			  }
	    	  
		      if (file2.exists() ) {
              	// store the name as with extension
        	    setPropertyValue("customShapeName", shapeFile + ".svg");  // store the name 
                SVGUniverse universe = new SVGUniverse();
                SVGDiagram diagram = universe.getDiagram(file2.toURI());
                if (diagram != null) {
                	// keep the aspect ratio of the file and scale to 1-up size of project
                	float factor = 300F;
                	float pageWidth = ProjectDefines.CanvasWidth;  // same units as width/height
			   	    float squareSize = ProjectDefines.getMaxPrintSize().width/factor;
			   	    float scale = pageWidth/squareSize;
			   	    setPropertyValueInt("width", Math.round((diagram.getWidth()/72.0f)*scale));  // converted to pixels at 1/72 inch units
					setPropertyValueInt("height", Math.round((diagram.getHeight()/72.0f)*scale)); 		    
                }
		  }
	    }
	}
	 
	/*
	 * Return the default size of the custom shape's svg file, or the
	 * object's size if the file can't be read.
	 * 
	 */
	public Dimension getCustomShapeDefaultSize() {
	  	// Uses the SVG's own width and height, truncated to int, or the width and height
	  	// properties when no diagram can be read. draw's crop scaling divides by this size.
	  	String shapeFileNameRel = FileUtils.normalizePath( getPropertyValue("customShapeName") );
		String filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
			   						File.separator + shapeFileNameRel;
		File file = FileUtils.checkAndResolveShortcut(filePath);
		if (!file.exists()) {
			if (shapeFileNameRel != null && shapeFileNameRel.startsWith("Users")) {
               filePath = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + 
				                     File.separator + shapeFileNameRel;
			   file = FileUtils.checkAndResolveShortcut(filePath);
		   } 
		   if (!file.exists()) {
	           // Check for retired file.
			   filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
                  File.separator + "RetiredFiles" + File.separator + shapeFileNameRel;
               file = new File(filePath);
		   }
		}
		SVGUniverse universe = new SVGUniverse();
		SVGDiagram diagram;
		if (file.exists() ) 
            diagram = universe.getDiagram(file.toURI());
		else
			diagram = null;
		if(diagram != null) {
			 diagram.setIgnoringClipHeuristic( true );
			 return new Dimension((int)diagram.getWidth(), (int)diagram.getHeight());			 
			 
		} else
			return new Dimension( getPropertyValueInt("width"), getPropertyValueInt("height") );
	 }

	public static void getShapeRatio(Dimension dimension, String shapeFileNameRel)
	{
		// Built-in names report 100x100. Other names are read as .shp files for their largest x
		// and y. A name without a readable .shp file leaves dimension unchanged.
		if((shapeFileNameRel == null) || shapeFileNameRel.equals("Rectangle") || shapeFileNameRel.equals("Oval")
				|| shapeFileNameRel.equals("Triangle 1") || shapeFileNameRel.equals("Triangle 2") || shapeFileNameRel.equals("Triangle")
				|| shapeFileNameRel.equals("Right Triangle") || shapeFileNameRel.equals("Diamond") || shapeFileNameRel.equals("Polygon") 
				|| shapeFileNameRel.equals("Round Rectangle") || shapeFileNameRel.equals("Star")
				|| shapeFileNameRel.equals("Heart") || shapeFileNameRel.equals("Talk Bubble") 
				|| shapeFileNameRel.equals("Think Bubble")) {
			dimension.setSize(100, 100);
		} else {   // it has a shp file
            String filePath = Utility.getComponentsDir() + File.separator + Res.get("ShapesDir") + 
					File.separator + shapeFileNameRel + ".shp";
	        File file = FileUtils.checkAndResolveShortcut(filePath);
	        if(file.exists()) {
        		try {
        			FileReader fr = new FileReader(file);
        			BufferedReader br = new BufferedReader(fr);
        			String line;
        			int commaPos, maxWidth = 0, maxHeight = 0;
        			int x, y;
        			while( (line = br.readLine()) != null) {
        				commaPos = line.indexOf(',');
        				if (commaPos > 0) {  // lines without a point mark a new path section
        					x = Integer.parseInt(line.substring(0, commaPos));
        					y = Integer.parseInt(line.substring(commaPos+1));
    						if (x > maxWidth) maxWidth = x;
    						if (y > maxHeight) maxHeight = y;
        				}
        			}
        			fr.close();
        			br.close();
        			dimension.setSize(maxWidth, maxHeight);
        		} catch(IOException e) {
        			ErrorHandler.handleError(e, "Reading custom shape file.");
        		}
	        }
		}
	}
	
	/**
	 * Returns the index associated with the shape type
	 * @param type is the shape type
	 * @return the index associated for that shape type
	 */
	public static int getShapeIndex(int type) {
		// The index follows the selector order, and toString uses it to index the ShapeTypes
		// resource list, so that list must stay in this order. Circles report 0 and read back as
		// rectType through getShapeType. Unlisted types also give 0.
		int shapeIndex = 0;    // match what old dialog used for selector
		switch (type) {
		case ShapeObject.rectType:
			shapeIndex = 0;
			break;
		case ShapeObject.ovalType:
			shapeIndex = 1;
			break;
		case ShapeObject.roundRectType:
			shapeIndex = 2;
			break;
		case ShapeObject.heartType:
			shapeIndex = 3;
			break;
		case ShapeObject.starType:
			shapeIndex = 4;
			break;
		case ShapeObject.diamondType:
			shapeIndex = 5;
			break;
		case ShapeObject.polygonType:
			shapeIndex = 6;
			break;
		case ShapeObject.photoFrameType:
			shapeIndex = 7;
			break;
		case ShapeObject.talkBubbleType:
			shapeIndex = 8;
			break;
		case ShapeObject.thinkBubbleType:
			shapeIndex = 9;
			break;
		case ShapeObject.triangleType:
			shapeIndex = 10;
			break;
		case ShapeObject.rtTriangleType:
			shapeIndex = 11;
			break;
		case ShapeObject.circleType:
			shapeIndex = 0;       // store rect
			break;
		case ShapeObject.userDefinedType:
			shapeIndex = 12;
			break;
		}
		return shapeIndex;
	}

	/**
	 * Translates the shape index stored for the dialog into 
	 * the shape type 
	 * @param index is the shape index
	 * @return the corresponding shape type
	 */	 
	public static int getShapeType(int index) {
		// Any index outside 0 to 11, negative values included, maps to userDefinedType.
		int shapeType = 0;
		switch (index) {
		case 0:
			shapeType = ShapeObject.rectType;
			break;
		case 1:
			shapeType = ShapeObject.ovalType;
			break;
		case 2:
			shapeType = ShapeObject.roundRectType;
			break;
		case 3:
			shapeType = ShapeObject.heartType;
			break;
		case 4:
			shapeType = ShapeObject.starType;
			break;
		case 5:
			shapeType = ShapeObject.diamondType;
			break;
		case 6:
			shapeType = ShapeObject.polygonType;
			break;
		case 7:
			shapeType = ShapeObject.photoFrameType;
			break;
		case 8:
			shapeType = ShapeObject.talkBubbleType;
			break;
		case 9:
			shapeType = ShapeObject.thinkBubbleType;
			break;
		case 10:
			shapeType = ShapeObject.triangleType;
			break;
		case 11:
			shapeType = ShapeObject.rtTriangleType;
			break;
		default:
			shapeType = ShapeObject.userDefinedType;
			break;
		}
	    return shapeType; 
	}

	/**
	 * Find the text object linked to this shape by its id, also inside groups.
	 */
	public TextObject getLinkedTextObject() {
		int myID = 0;
		TextObject linkedTextObject = null;
		myID = this.getPropertyValueInt("id");
		// The link is a shared "id" value; 0 or less means no link. The first match in page order
		// wins, and groups are searched through GroupObject.
		if(myID > 0) {
			if(parentComponent != null) {
				PageObject po = null;
				Iterator iter = parentComponent.getPageObjects().iterator();
				while (iter.hasNext()) {
					po = (PageObject) iter.next();
					if(po instanceof TextObject) {
						int id = po.getPropertyValueInt("id");
						if(id == myID)  {
							linkedTextObject = (TextObject) po;
					      	break;		// break out of loop when ID identified
						}
					} else if (po instanceof GroupObject) {
						linkedTextObject = ((GroupObject)po).getLinkedTextObject(myID);
						if (linkedTextObject != null)  {
					      	break;		// break out of loop when ID identified in group.
						}
					}
				}
			}
		}
		return linkedTextObject;
	}

	/**
	 * Adjust the transparency for the object
	 * @param percent is the opacity to use, from 0 to 1
	 */
	public void adjustOpacity(float percent) {
	    int origRGB = getPropertyValueInt("fillColor");  // works regardless of fill type
	    Color color = new Color(origRGB, true);
	    int opacity = Math.round(percent*255.0f);
	    // The opacity lives in the fill colour's alpha, whatever the fill type. Example: 0.5
	    // rounds to 128, so the top byte becomes 0x80 and the RGB is kept.
	    int opacityColor = opacity << 24; 
	    setPropertyValueInt("fillColor", ((color.getRGB() & 0x00FFFFFF) | opacityColor ));

	}

	/**
	 * Return the opacity stored in the alpha of the fill color
	 */
	public float getOpacity() {
		int origRGB = getPropertyValueInt("fillColor");  // works regardless of fill type
		Color color = new Color(origRGB, true);
		// An alpha of 255 gives 1.0, and draw then leaves the composite unchanged.
		float opacity = color.getAlpha()/255.0f;
		return opacity;
	}

	/**
	 * Adjust the rotation for the object and its selection anchors
	 * @param rotation is the desired rotation
	 */
	public void adjustRotation(int rotation) {
		int oldRotation = getPropertyValueInt("rotation");
	    setPropertyValueInt("rotation", rotation);
    	if(selection != null) {
    		selection.setRotation(rotation);
    	}	
   	    this.firePropertyChange("rotation", oldRotation, rotation);
	}
	
    public void setSelected(boolean selected) {
    	// don't want to display selection anchors if locked
    	if (!isLocked() && this.isSelected() != selected) {
        	super.setSelected(selected);
        	if(selected)
        	    createRBSelection();
        	else
        		removeRBSelection();
    	}
	}

    /**
     * Create the selection object.
     */
    public void createRBSelection() {
    	// Calling this again keeps the existing selection. The rotation is set before the anchors
    	// are added, so they follow the rotated frame.
    	if(this.selection == null) {
    		int rotation = getPropertyValueInt("rotation");
    		this.selection = new RBSelection(this.parent, getBoundary());
        	if(rotation != 0)
        		this.selection.setRotation(rotation);
    		this.selection.addObserver(this.parent);    		
        	addSelectionAnchors();  // highlght the selection
    	}	
    }
    
    
    /**
     * Discard the cached shadow image so it is rebuilt on the next draw
     */
    public void resetShadow() {
    	// Call after any change to the size, outline or shadow settings; adjustRect does so.
    	this.shadowImage = null;
    }
    
	/**
	 * Build and offset the shadow for the shape object. The shadow settings
	 * are read from 'shadowedObject', the object casting the shadow.
     * 
     * @param g The Graphics object used for the drawing.
     * @param area This is the shape casting the shadow, relative to rotation of this object
     * @param shadowedObject This object could be the casting for itself and other shapes.
	 */
    public void drawShadow(Graphics g, Shape area, PageObject shadowedObject) {
    	int offsetx, offsety;
		offsetx = shadowedObject.getPropertyValueInt("offsetx");
		offsety = shadowedObject.getPropertyValueInt("offsety");
   	  	float opacity = (float)shadowedObject.getPropertyValueDouble("shadowopacity");
		BufferedImage bi;
		Graphics2D g2 = (Graphics2D)g;	
		
		// if shadow hasn't yet been created or is dirty then create the buffered image
	    Rectangle shapeBounds = area.getBounds();
		// The blurred image is cached in this object even when shadowedObject is another object.
		// It is rebuilt only after resetShadow, so a change to the outline, colour, blur or
		// thickness must clear it first.
		if (shadowImage == null) {
			 int red = shadowedObject.getPropertyValueInt("shadowred");
			 int green  = shadowedObject.getPropertyValueInt("shadowgreen");
			 int blue  = shadowedObject.getPropertyValueInt("shadowblue");
			 Color shadowColor = new Color(red, green, blue);
			 // A 60 pixel margin on every side (60<<1 = 120 in total) leaves room for the blur and
			 // for the zero-filled edges of the convolution. A 100x80 outline gets a 220x200 image
			 // with the outline's top-left corner placed at (60,60).
			 bi = new BufferedImage(shapeBounds.width+(60<<1), shapeBounds.height+(60<<1), 
										BufferedImage.TYPE_INT_ARGB_PRE);
			 AffineTransform at = AffineTransform.getTranslateInstance(
					 -shapeBounds.x+60,  
					 -shapeBounds.y+60);
			 area = at.createTransformedShape(area);  // rotated and transformed shape	
			 Graphics2D shadowGraphics = (Graphics2D)bi.getGraphics();
			 shadowGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
									   RenderingHints.VALUE_ANTIALIAS_ON);
			 shadowGraphics.setColor(shadowColor);
			 shadowGraphics.fill(area);

			 // also include the shape outline based on path width to better match preview image
			 int othickness = shadowedObject.getPropertyValueInt("outlineThickness");
			 if (othickness > 0) {
				 shadowGraphics.setStroke(new BasicStroke(othickness<<1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
				 shadowGraphics.draw(area);   // outline the shape
			 }	
			 shadowGraphics.dispose();
			 
			 // blur and shade the image
			 float blur = (float)0.06;
			 if ( shadowedObject.getPropertyValue("blur") != null ) 
			    blur = (float)shadowedObject.getPropertyValueDouble("blur");
			 int kernelSize;
			 // The kernel side is (int)(blur*100.0). The float 0.06 widened to double is just
			 // under 0.06, so the default evaluates just under 6 and gives a 5x5 box of 25
			 // weights, each 1/25. A stored blur of 0.1 gives a 10x10 box with weights of 1/100.
			 // The weights always sum to 1, so the blur softens edges without darkening the
			 // shadow.
			 float matrix[] = new float[kernelSize = (int)(blur*100.0)*(int)(blur*100.0)];
			 for (int i = 0; i < matrix.length; i++) 
				 matrix[i] = 1.0f/matrix.length;
			 Kernel kernel = new Kernel((int)(blur*100.0), (int)(blur*100.0), matrix);
			 ConvolveOp convolve = new ConvolveOp(kernel);	
			 shadowImage = convolve.filter(bi, null);
		}
		
		// draw the shadow image before the image in view 
		// apply offset for shape rotation set	
		 float objectOpacity = 1.0f;
		 if (shadowedObject instanceof ShapeObject) {
			int fillColor = shadowedObject.getPropertyValueInt("fillColor");
		    if ((shadowedObject.getPropertyValue("fillColor") != null) && (( fillColor & 0xFF000000) != 0xFF000000)) {
		       Color color = new Color(fillColor, true);
		       objectOpacity = (float)color.getAlpha()/255.0f;   // get the opacity of this object
		    }
		 } else if (shadowedObject instanceof ImageObject) {
             float tmp =(float)shadowedObject.getPropertyValueDouble("imageopacity");
             if ( (tmp >= 0.0f) && (tmp < 1.0f) && (shadowedObject.getPropertyValue("imageopacity") != null) ) 
                  objectOpacity = tmp;
		 }
		 // A translucent shape casts a lighter shadow: the shape's transparency is subtracted from
		 // the shadow opacity and the result floored at 0. Example: shadowopacity 0.8 with fill
		 // alpha 128 (about 0.502) gives 0.8 - 0.498 = about 0.302.
		 if ( (objectOpacity >= 0.0f) && (objectOpacity < 1.0f) ) {
			 opacity -= (1.0f-objectOpacity);    // reduce by amount of transparency of shape
			 if (opacity < 0.0f) 
				 opacity = 0.0f;
		 }
		 // draw has already rotated, mirrored and flipped g2. The offset is therefore turned back
		 // by -rotation and negated for flip or mirror, so the shadow falls in the same page
		 // direction whatever the shape's orientation. The rotated offset is rounded to whole
		 // pixels. Line objects use their offsets as given.
		 if (!(shadowedObject instanceof LineObject)) {
		     Point tmpPt = new Point(offsetx, offsety);	     
			 int rotation =  shadowedObject.getPropertyValueInt("rotation");
			 AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(-rotation)); 
			 at.transform(tmpPt, tmpPt);
			 offsetx = tmpPt.x;
			 offsety = tmpPt.y;
			 // Also apply any flip or mirror
			 if (shadowedObject.getPropertyValueBoolean("flip")) 
				offsety = -offsety;
			 if (shadowedObject.getPropertyValueBoolean("mirror"))
	    		offsetx = -offsetx;
		 }
		 Composite comp2 = g2.getComposite();
		 if ( (opacity >= 0.0f) && (opacity < 1.0f) )  
			   g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
         // Subtracting 60 undoes the margin, so the unblurred shadow lies exactly under the shape
         // before the offset is added.
         g2.drawImage(shadowImage, shapeBounds.x-60+offsetx, shapeBounds.y-60+offsety, null);		
         g2.setComposite(comp2);
    }

    /**
     * Remove the selection object.
     */
    public void removeRBSelection() {
    	if(this.selection != null) { 
    		selection.deleteObservers();
       		selection.delete();
       		selection = null;
    	}
    }

    /**
     * Add the selection anchors to the existing selection. The 
     * number of anchors displayed depends on the object type. Circles get
     * only the corner anchors.
     *
     */
    private void addSelectionAnchors() {
        Rectangle bounds = getBoundary();
        // Anchor ids run clockwise from 1 at the top middle to 8 at the top-left. Circles get only
        // the four corner anchors.
        selection.addAnchor(new Point(bounds.x, bounds.y), 8);
        selection.addAnchor(new Point(bounds.x + bounds.width, bounds.y), 2);
        selection.addAnchor(new Point(bounds.x + bounds.width, bounds.y + bounds.height), 4);
        selection.addAnchor(new Point(bounds.x, bounds.y + bounds.height), 6);
        if (getPropertyValueInt("type") != circleType)  {
            selection.addAnchor(new Point(bounds.x + bounds.width/2, bounds.y), 1);
            selection.addAnchor(new Point(bounds.x + bounds.width, bounds.y + bounds.height/2), 3);
            selection.addAnchor(new Point(bounds.x + bounds.width/2, bounds.y + bounds.height), 5);
            selection.addAnchor(new Point(bounds.x, bounds.y + bounds.height/2), 7);
        }
    }

	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#toString()
	 */
	public String toString() {
		StringBuilder display = new StringBuilder();
		int type = getPropertyValueInt("type");
		if(type != userDefinedType) {
			if(this instanceof LineObject) {
				display.append("Line");
			} else {
		        int shapeIndex = ShapeObject.getShapeIndex(type);
				display.append(Utility.toArray(Res.get("ShapeTypes"))[shapeIndex]);
			}
		}
		else {
			String customShapeFileName = FileUtils.normalizePath( getPropertyValue("customShapeName") );
			if(customShapeFileName != null) 
			   display.append(FileUtils.stripDownPath(customShapeFileName));
		}
		String fileName = getPropertyValue("fileName");
		String originalFileName = null;
		if(fileName != null) {
			originalFileName = getPropertyValue("originalFile");
			if(originalFileName != null) {
			    // The &nbsp; entity renders as a space only in HTML text.
			    display.append(",&nbsp; Filled with: ");
				display.append(FileUtils.stripDownPath(originalFileName));
			}
		} else if (getPropertyValue("fillColor") != null)  {
			// The single-argument Color drops the alpha, so the displayed colour ignores opacity.
			Color c = new Color( getPropertyValueInt("fillColor") );
			String components = c.getRed()+","+c.getGreen()+","+c.getBlue();
			String fillColorName = CustomColorPanel.getCustomColorName(c);
			display.append(", Fill Color = ");
			if (fillColorName != null)  {
				display.append(fillColorName);
				display.append(" ");
			}
			display.append(components);
		}
	    return display.toString();
	}

	/**
	 * Adjust the bounding rectangle for the object
	 */
	public void adjustRect(int x, int y, int width, int height) {	
		Rectangle shapeBounds = getBoundary();  // adjust top left location of shape bounds
		shapeBounds.x = x;
		shapeBounds.y = y;
		shapeBounds.width = width;
		shapeBounds.height = height;
		setBoundary(shapeBounds);
		// adjust the selection anchors
        resetAnchors(shapeBounds);

        // reset shadow if any
        resetShadow();
        
        // set project dirty
		Builder.mainDialog.setProjectDirty();
	}

	public void resetAnchors(Rectangle shapeBounds) {
    	if(this.selection != null) {
    		this.selection.deleteAnchors();
    		this.selection.setBounds(shapeBounds);
        	addSelectionAnchors();
    	}	
	}

    /**
     * Draws this PageObject alone on the specified Graphics object<br>
     * @param g - The Graphics object used for the drawing
     */
    public void drawForPrint(Graphics g) throws Exception {
    	// avoid printing multimedia objects as images within print preview
    	if (getPropertyValueBoolean("multimediaObject") == true)
    		return;
    	printing = true;
        try {
            this.draw(g);
        } finally {
            printing = false;
        }
    }

}
