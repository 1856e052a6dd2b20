/*
 * Loads, sizes and renders one image on a project page, from either a bitmap or an SVG file in the
 * project folder, on screen and for print, with rotation, crop, flip, mirror, recolouring, opacity
 * and a drop shadow. init must run before drawing. It picks the temp or object folder from
 * modified, loads the bitmap (re-rendered with an alpha layer if needed) or parses the SVG, and
 * builds the ShadowObject. draw rasterizes SVG lazily at boundary size into image, and adjustRect
 * clears that cache on resize. Most settings live in the inherited property map, which the setters
 * keep in step with the fields.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.model.image.ColorFilter;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.CustomColorPanel;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;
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
import java.io.File;

import javax.swing.JPanel;

import org.apache.batik.transcoder.TranscoderException;
import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.w3c.dom.svg.SVGDocument;

public class EmbellishObject extends PageObject {

	/* A copy of the image */
	public BufferedImage image = null;

	/**
	 * Drawing alpha from 0 to 1; a value below 1 makes draw and drawForPrint use a SRC_OVER
	 * composite, and 1 draws the image opaque.
	 */
	public float opacity = 1.0f;

	/**
	 * When true, draw and drawForPrint paint the shadow from shadowObject before the image, so the
	 * image covers it.
	 */
	public boolean dropShadow;
	/**
	 * Only read and written through isSnoozing and setSnoozing; no drawing or validation code here
	 * consults it.
	 */
	private boolean snoozing;

	/**
	 * Created by init and set to null by clean; drawDropShadow changes its opacity and offset for
	 * one paint and then restores them.
	 */
	public ShadowObject shadowObject;

	/**
	 * Chosen by init from the file extension; it decides whether image comes from a loaded bitmap
	 * or from rasterizing svgDoc.
	 */
	protected boolean bSvg = false;

	protected SVGDocument svgDoc = null;

	/**
	 * Reused helper that builds the crop clip shape; created on the first call to createCropShape.
	 */
	private ShapeObject cropShapeObject;

	/**
	 *  Constructor for the EmbellishObject object
	 *
	 */
	public EmbellishObject(ProjectComponent pc) {

		// Properties and boundary come from the superclass; nothing is loaded until init runs.
		super(pc);
	}

	@Override
	public void init(JPanel panel) throws Exception{

		// The parent is set on every call, even when the object is already initialized, so draw
		// uses the canvas that called init most recently.
		parent = (ProjectCanvas) panel;

		if (!isInitialized) {

			ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

			String projectFolder;
			// Edited objects have their files in the temp folder, unedited ones in the object
			// folder; setBestFit and imageFileExists choose the folder the same way.
			if (modified) {
				projectFolder = projectUtils.getProjectTempFolder();
			} else {
				projectFolder = projectUtils.getProjectObjectFolder();
			}

			String originalFilename = getPropertyValue("displayFile");
			String filename = getPropertyValue("fileName");
			// fileName wins and displayFile is the fallback. If both are missing, or the file does
			// not exist, init returns without setting isInitialized, so a later call tries again.
			if (filename==null || filename.contentEquals("")) {
				if (originalFilename==null) {
					return;
				}
				filename = originalFilename;
			}
			File projFile = new File(projectFolder, filename);

			if (!projFile.exists()) {
				return;
			}

			String ext = FileUtils.getExtensionOnly(projFile.getName());

			// The extension match ignores case, so "SVGZ" also counts as SVG.
			if (ext.toLowerCase().contentEquals("svg") ||
					ext.toLowerCase().contentEquals("svgz")) {
				svgDoc = SVGUtility.getSVGDocument(projFile.toURI().toString());
				bSvg = true;
			} else {
				bSvg = false;
			}
			Rectangle rect = getBoundary();

			dropShadow = getPropertyValueBoolean("dropShadow");

			// The shadow starts at the full boundary size; setShadowWidthHeight keeps it in step
			// when adjustRect resizes the object.
			shadowObject = new ShadowObject();
			shadowObject.setWidth(rect.width);
			shadowObject.setHeight(rect.height);

			// Saved shadow properties override the preferences. setDropShadow writes "shadow" as
			// true, so once the shadow has been changed, later loads take this branch.
			if (getPropertyValueBoolean("shadow")) {
				shadowObject.setShadowColor(new Color(getPropertyValueInt("shadowred"),
						getPropertyValueInt("shadowgreen"), getPropertyValueInt("shadowblue")));

				shadowObject.setPointOffset(new Point(getPropertyValueInt("offsetx"),
						getPropertyValueInt("offsety")));

				shadowObject.setOpacity((float)getPropertyValueDouble("shadowopacity"));
				shadowObject.setBlurRatio((float)getPropertyValueDouble("blur"));

			} else {
				// Get default shadow settings
				if (Builder.mainDialog!=null) {
					String val = Prefs.getInstance().getProperty("embellshadowopacity");
					if (val!=null) {
						// Opacity and blur are stored as whole percentages, so a preference of 65
						// gives 0.65. A value that is not an integer makes Integer.valueOf throw
						// out of init.
						shadowObject.setOpacity( Integer.valueOf(val).intValue() / (float)100.0 );
					} else {
						shadowObject.setOpacity( (float)0.65 );
					}
					val = Prefs.getInstance().getProperty("embellshadowblur");
					if (val!=null) {
						shadowObject.setBlurRatio(Integer.valueOf(val).intValue() / (float)100.0 );
					} else {
						shadowObject.setBlurRatio( (float)0.07 );
					}
					val = Prefs.getInstance().getProperty("embellshadowcolor");
					if (val!=null) {
						shadowObject.setShadowColor(new Color(Integer.valueOf(val).intValue()));
					} else {
						shadowObject.setShadowColor(Color.BLACK);
					}
					// Offset defaults to (3,4), and each axis can be overridden on its own.
					Point p = new Point(3,4);
					val = Prefs.getInstance().getProperty("embellshadowoffsetx");
					if (val!=null) {
						p.x = Integer.valueOf(val).intValue();
					}
					val = Prefs.getInstance().getProperty("embellshadowoffsety");
					if (val!=null) {
						p.y = Integer.valueOf(val).intValue();
					}
					shadowObject.setPointOffset(p);
				}
			}
			opacity = (float)getPropertyValueDouble("imageopacity");
			// A missing imageopacity property means fully opaque, whatever the double getter
			// returned for it.
			if (getPropertyValue("imageopacity")==null) {
				opacity = 1.0f;
			}
			File imgFile = new File(projFile.getAbsolutePath());
			image = null;
			// For SVG, image stays null here; the first draw fills it at boundary size.
			if (!bSvg) {
				int resizeOption = 2;

				image = ImageToolKit.loadImage(imgFile.getAbsolutePath(), resizeOption, false);
				//no alpha layer
				if (!image.getColorModel().hasAlpha()) {
					//re-render into an image with an alpha layer
					logger.debug("Re-rendering embellishment with an alpha layer");
					Graphics2D g2 = (Graphics2D) panel.getGraphics();
					// Falls back to the main canvas when the panel has no graphics yet; if neither
					// has one, the image is kept without an alpha layer.
					if (g2==null) {
						g2 = (Graphics2D) Builder.mainDialog.getCanvas().getGraphics();
					}
					if (g2!=null) {
						BufferedImage newImage =
							g2.getDeviceConfiguration().createCompatibleImage(
									image.getWidth(),
									image.getHeight(),
									BufferedImage.TRANSLUCENT);

						Graphics ng =  newImage.getGraphics();
						ng.drawImage(image, 0, 0, null);
						ng.dispose();
						image = newImage;
						g2.dispose();
					}
				}
			}
			// Set only on the success path, so the early returns above leave the object ready to
			// retry.
			isInitialized = true;
		}
	}

	/**
	 *  Sets the value for the dropShadow property
	 *
	 *@param  ds  The new value for dropShadow
	 */
	public void setDropShadow(boolean ds) {

		// Writes the whole current shadow state into the properties and forces "shadow" to true,
		// so that init on the next load rebuilds the same shadow from properties instead of
		// preferences. shadowObject must already exist, so init must have run.
		dropShadow = ds;

		Color c = shadowObject.getShadowColor();

		Point p = shadowObject.getPointOffset();

		setPropertyValueBoolean("dropShadow", ds);
		setPropertyValueBoolean("shadow", true);
		setPropertyValueInt("shadowred", c.getRed());
		setPropertyValueInt("shadowgreen", c.getGreen());
		setPropertyValueInt("shadowblue", c.getBlue());
		setPropertyValueDouble("shadowopacity", shadowObject.getOpacity());
		setPropertyValueDouble("blur", shadowObject.getBlurRatio());
		setPropertyValueInt("offsetx", p.x);
		setPropertyValueInt("offsety", p.y);

	}
	/**
	 *  Sets the shadow width and height
	 *
	 *@param  w  The new value for shadow width
	 *@param  h  The new value for shadow height
	 */
	public void setShadowWidthHeight(int w, int h) {

		// Does nothing before init has created the shadow object or after clean has cleared it.
		if (shadowObject!=null) {
			shadowObject.setWidth(w);
			shadowObject.setHeight(h);
		}

	}

	/**
	 *  Sets the image to best fit
	 */
	public void setBestFit() {
		// Only fileName is used here, with no displayFile fallback as in init.
		String fileName = getPropertyValue("fileName");

		if (fileName==null || fileName.contentEquals("")) {
			return;
		}
		ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

		String projectFolder;
		if (modified) {
			projectFolder = projectUtils.getProjectTempFolder();
		} else {
			projectFolder = projectUtils.getProjectObjectFolder();
		}

		File projFile = new File(projectFolder, fileName);
		if (!projFile.exists()) {
			return;
		}

		int w, h;
		try {
			Dimension dim;
			// Takes the native size from the bitmap file header or from the SVG primitive bounds.
			// Any failure leaves the boundary unchanged.
			if (!bSvg) {
				dim = ImageToolKit.getImageSize(projFile.getAbsolutePath());
			} else {
				dim = SVGUtility.getPrimitiveBounds(svgDoc);
			}
			w = dim.width;
			h = dim.height;
		} catch (Exception e) {
			return;
		}
		Rectangle rect = getBoundary();

		int dy = h - rect.height;
		int dx  = w - rect.width;

		int newW, newH;
		//see if we have to scale
		if (dy>0 || dx > 0) {
			double ar = (double)h/(double)w;

			newH = (int)(rect.width * ar);
			newW = rect.width;
			if (newH > rect.height) {
				// If the width-driven height is too tall, height drives instead. Example: 600x800
				// in 400x400 gives ar about 1.33, height 533 > 400, so the size becomes 300x400.
				newW = (int)(rect.height / ar);
				newH = rect.height;
			}
		} else {
			newW = w;
			newH = h;
		}
		// Centres the new size inside the old box. 400x300 in a 400x400 box at (0,0) becomes
		// (0,50,400,300); a small 200x100 image there becomes (100,150,200,100).
		rect.x += (rect.width - newW)/ 2;
		rect.y += (rect.height - newH)/ 2;
		rect.width = newW;
		rect.height = newH;
		setBoundary(rect);
	}

	/**
	 * method used to save object info in a xml format for document saving
	 * @param withData
	 * @return
	 */
	@Override
	public Element exportToXML(boolean withData) throws JDOMException {

		Element objElement = null;

		// With withData true this returns null and exports nothing; otherwise the superclass
		// writes the properties under the "embellishment" tag.
		if (withData) {
			return objElement;
		}

		objElement = super.exportToXML("embellishment");

		return objElement;
	}

	public boolean imageFileExists() {

		ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

		String projectFolder;
		if (modified) {
			projectFolder = projectUtils.getProjectTempFolder();
		} else {
			projectFolder = projectUtils.getProjectObjectFolder();
		}

		String filename = getPropertyValue("fileName");
		if (filename==null || filename.contentEquals("")) {
			return false;
		}
		File projFile = new File(projectFolder, filename);

		// As a side effect, a fileName whose file is missing is removed, so later calls return
		// false at the null check without touching the disk.
		if (!projFile.exists()) {
			removeProperty("fileName");
			return false;
		}
		return true;
	}

	/**
	 * method to re-size the rectangle of the object
	 */
	public void adjustRect(int w, int h) {

		Rectangle rect = getBoundary();
		// Keeps the current position and changes only the size.
		adjustRect(rect.x, rect.y, w, h);
	}

	/**
	 * method to re-size the rectangle of the object
	 */
	public void adjustRect(Rectangle rc) {
		adjustRect(rc.x, rc.y, rc.width, rc.height);
	}

	/**
	 * method to re-size the rectangle of the object
	 */
	public void adjustRect(int x, int y, int w, int h) {

		Rectangle rect = getBoundary();

		// A bitmap is scaled when drawn, but a cached SVG raster has a fixed size. Clearing it on
		// a real size change makes draw rasterize again at the new size; a pure move keeps the
		// cache.
		if (bSvg) {
			//render new one
			if (w!=rect.width || h!=rect.height) {
				image = null;
			}
		}

		rect.x = x;
		rect.y = y;
		rect.width = w;
		rect.height = h;
		setBoundary(rect);

		// Rebuilds the handles and resizes the shadow for the new box. The call to
		// Builder.mainDialog requires the main dialog to exist.
		resetAnchors(rect);

		setShadowWidthHeight(rect.width, rect.height);

		Builder.mainDialog.setProjectDirty();
	}

	/**
	 * Sets the image opacity
	 *
	 *@param  o  The new value for opacity
	 */
	public void adjustOpacity(float o) {

		// Stores both the field used by drawing and the property that init reads back after a
		// reload.
		opacity = o;
		setPropertyValueDouble("imageopacity", o);
	}

	/**
	 * @param angle
	 */
	public void adjustRotation(int angle) {

		// Listeners receive the old and new angles. An active selection is rotated too, so its
		// handles match the rotated drawing.
		int oldVal = getPropertyValueInt("rotation");
		setPropertyValueInt("rotation", angle);
		if (selection!=null) {
			selection.setRotation(angle);
		}
		firePropertyChange("rotation", oldVal, angle);
	}


	/**
	 *  Called to re-size the selection anchors
	 *
	 *@param  rect
	 */
	public void resetAnchors(Rectangle rect) {

		// Handles are rebuilt from getBoundary rather than from rect, so callers should set the
		// boundary first, as adjustRect does.
		if (selection!=null) {
			selection.deleteAnchors();
			selection.setBounds(rect);
			addSelectionAnchors();
		}
	}

	/**
	 * @return
	 */
	public BufferedImage getCurrentImage() {
		return image;
	}

	/**
	 *@param  g
	 */
	@Override
	public void draw(Graphics g) {
		Composite comp;
		Rectangle rect = getBoundary();


		// SVG is rasterized lazily at boundary size. If this fails, the missing-embellishment graphic
		// is drawn and the next draw tries again.
		if (bSvg) {
			// A failed rasterization is only logged; image stays null, so the placeholder is drawn
			// and the next draw tries again.
			try {
				if (image==null) {
					logger.debug("Rendering from svg file: " + svgDoc.getURL());
					image = SVGUtility.rasterizeSVG(svgDoc, rect.width,
							rect.height);
				}
			} catch (TranscoderException e) {
				ErrorHandler.logError(e);
			}
		}

		if (parent.drawForRuntime) {
			g.drawImage(image, 0, 0, null);
			return;
		}
		float opac = opacity;

		Graphics2D g2 = (Graphics2D)g;

		int rotateAngle = getPropertyValueInt("rotation");

		//capture the current transform
		AffineTransform currentTransform = g2.getTransform();

		//capture the current clip
		Shape clip  = g2.getClip();

		RenderingHints save_hints = g2.getRenderingHints();

		RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		//rotate if necessary
		if (rotateAngle != 0) {
			// Rotates about the box centre: a box at (100,100) sized 200x100 turns about
			// (200,150). rotatedBounds keeps the page-space outline for validate, and stays null
			// when there is no rotation.
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rotateAngle),
					rect.x + rect.width/2, rect.y + rect.height/2);
			g2.transform(at);
			GeneralPath p = new GeneralPath(rect);
			rotatedBounds = p.createTransformedShape(at);
		} else {
			rotatedBounds = null;
		}

		boolean mirror = getPropertyValueBoolean("mirror");
		boolean flip = getPropertyValueBoolean("flip");

		if (rect.width > 0 && rect.height > 0) {

			 // Missing embellishments are rendered as a graphic
			if (image==null) {
				// The placeholder is a screen-only hint; final or print rendering leaves the area
				// empty.
				if (!drawAsFinal) { //don't do if printing
					g2.setRenderingHints(rh);
					g2.setColor(new Color(212, 219, 144,230));
					g2.fillRect(rect.x,rect.y,rect.width,rect.height);
					if (isSelected()) {
						g.setColor(new Color(198,239,247));
						g.drawRect(rect.x,rect.y,rect.width,rect.height);
					}
					g2.setColor(Color.black);
					g2.drawRect(rect.x-1,rect.y-1,rect.width+1,rect.height+1);
					g.setFont(new Font("SansSerif",Font.PLAIN,12));
					FontMetrics fm = g.getFontMetrics();
					int x = (rect.width - fm.stringWidth(Res.get("NoEmbLine1"))) / 2;
					int y = rect.y+(rect.height/2)-7;
					g.drawString(Res.get("NoEmbLine1"),rect.x+x,y);
					y = rect.y+(rect.height/2)+7;
					g.drawString(Res.get("NoEmbLine2"),rect.x+x,y);
				}
			} else {

				BufferedImage tempImage = image;
				comp = null;
				rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				if (drawAsFinal) {
					rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				}
				g2.setRenderingHints(rh);


				Shape origClip = g2.getClip();
				Shape clipShape = null;

				// Clamps the crop to the image. With a 100-pixel-wide image, a subRect at x -5
				// becomes x 0, and a width of 120 from x 0 shrinks to 100.
				if (hasSubRect()) {
					Rectangle subRect = getSubRect();

					if (subRect.x < 0) subRect.x = 0;

					if (subRect.y < 0) subRect.y = 0;

					if (subRect.x + subRect.width > image.getWidth()) {
						subRect.width = image.getWidth() - subRect.x;
					}
					if (subRect.y + subRect.height > image.getHeight()) {
						subRect.height = image.getHeight() - subRect.y;
					}

					// An empty crop ends the paint early. Only the transform and hints were
					// changed so far, so only they are restored, and the selection is not painted
					// on this path.
					if (subRect.width <=0 || subRect.height<=0) {
						//reset
						g2.setTransform(currentTransform);
						g2.setRenderingHints(save_hints);
						return; //Nothing to do
					}
					try {
						tempImage = image.getSubimage(subRect.x, subRect.y, subRect.width, subRect.height);
						if (getPropertyValue("cropShapeType")!=null) {
							// The crop shape is laid out in the page boundary, because it clips
							// the drawn image and not the sub-image.
							clipShape = createCropShape(rect);
						}
					} catch (Exception e) {
						ErrorHandler.handleError(e, "Problem getting subImage at: " + rect.x + "," + rect.y);
					}
				}

				// Each effect replaces tempImage with a new image, so the cached image is never
				// changed; the order is crop, flip, mirror, then colour.
				if (flip) {
					tempImage = ImageEffects.applyEffect(tempImage, 13);
				}

				if (mirror) {
					tempImage = ImageEffects.applyEffect(tempImage, 12);
				}

				if (getPropertyValue("Colorization")!=null) {
					int clr = getPropertyValueInt("Colorization");
					ColorFilter cf = new ColorFilter(clr);
					tempImage = cf.processImage(tempImage);
				}

				// The shadow is painted before the opacity composite and the clip are applied, so
				// it gets neither.
				if (dropShadow && shadowObject != null) {
					drawDropShadow(tempImage, g, rect.x, rect.y);
				}

				if (opac >= 0.0f && opac < 1.0f) {
					comp = g2.getComposite();
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opac));
				}
				if (clipShape!=null) {
					g2.clip(clipShape);
				}

				// On Windows, when shrinking on both axes, the image is pre-scaled with the SwingX
				// thumbnail routine before drawImage scales it to the box.
				if (Utility.isWindowsOS() && rect.width < tempImage.getWidth() && rect.height < tempImage.getHeight()) {
					tempImage = GraphicsUtilities.createThumbnail(tempImage, rect.width, rect.height);
				}
				g2.drawImage(tempImage,rect.x, rect.y, rect.width, rect.height, null);

				g2.setClip(origClip);

				if (comp != null) {
					g2.setComposite(comp);
				}
				tempImage.flush();
			}

		}

		//show Selection?
		if (isSelected() && !drawAsFinal) {
		  	selection.paint(g2);
		}

		//restore the transform
		g2.setTransform (currentTransform);
		g2.setClip(clip);
		g2.setRenderingHints(save_hints);
	}

	/**
	 * @param bufImage
	 */
	public void drawDropShadow(BufferedImage bufImage, Graphics g, int x, int y) {

		// The shadow opacity is lowered by the image's transparency. Shadow 0.65 with image
		// opacity 0.5 gives 0.15; with image opacity 0.2 the result is -0.15, which is clamped to
		// 0. The original opacity is saved so it can be restored at the end.
		float ds = (float)getPropertyValueDouble("shadowopacity");
		float offset = shadowObject.getOpacity();
		boolean update = shadowObject.getUpdateFlag();

		float o = (float)getPropertyValueDouble("imageopacity");
		if (o >= 0.0f && o < 1.0f) {
			if (getPropertyValue("imageopacity")!=null) {
				float adj = ds - (1.0f - o);
				if (adj < 0) {
					adj = 0.0f;
				}
				shadowObject.setOpacity(adj);
			}
		}

		//Need to take rotation into account for shadow
		Point p = new Point(getPropertyValueInt("offsetx"), getPropertyValueInt("offsety"));
		int rotateAngle = getPropertyValueInt("rotation");
		AffineTransform at = AffineTransform.getRotateInstance(-1* Math.toRadians(rotateAngle));
		at.transform(p, p);

		Point orig = shadowObject.getPointOffset();
		shadowObject.setPointOffset(p);

		//Check if image is cropped
		BufferedImage image = bufImage;
		// For a shaped crop the shadow must follow the shape, so the source is redrawn into an
		// ARGB image clipped to the crop shape at sub-image size, starting at the origin.
		if (hasSubRect() && getPropertyValue("cropShapeType")!=null) {
			//create a new image
			Rectangle subRect = getSubRect();
			Shape clipShape = createCropShape(new Rectangle(0,0,subRect.width,subRect.height));
			image = new BufferedImage(subRect.width, subRect.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = image.createGraphics();
			g2.clip(clipShape);
			g2.drawImage(bufImage, null, null);
			g2.dispose();
		}

		// The update flag read at entry is handed to the shadow for this paint and then cleared,
		// together with restoring the saved opacity and offset, so the shadow's stored settings
		// stay unchanged between paints.
		shadowObject.setUpdateFlag(update);
		shadowObject.drawAlphaShadow(image, g, x, y);

		shadowObject.setOpacity(offset);
		shadowObject.setPointOffset(orig);
		shadowObject.setUpdateFlag(false);
	}

	private Shape createCropShape(Rectangle rect) {

		// "sides" is copied only when the helper is created; type, shape name, path data and
		// boundary are set on every call. svgPathData is copied only when present, so an earlier
		// value stays in place if the property is later missing.
		if (cropShapeObject==null) {
			cropShapeObject = new ShapeObject(null);
			String val = getPropertyValue("sides");
			cropShapeObject.setPropertyValue("sides", val);
		}

		cropShapeObject.setBoundary(rect);

		String cropShapeType = getPropertyValue("cropShapeType");
		cropShapeObject.setPropertyValue("type", cropShapeType);

		String val = getPropertyValue("cropShapeName");
		cropShapeObject.setPropertyValue("customShapeName", val);

		val = getPropertyValue("svgPathData");
		if (val!=null) {
			cropShapeObject.setPropertyValue("svgPathData", val);
		}

		Shape clipShape = cropShapeObject.getShape();
		return clipShape;
	}


	/**
	 * @param selected
	 */
	@Override
	public void setSelected(boolean selected) {

		// Locked objects cannot be selected or deselected. Acting only on a real change avoids
		// building a second rubber band or deleting a missing one.
		if (isLocked()) return;

		if (isSelected()!=selected) {
			super.setSelected(selected);
			if (selected) {
				createRBSelection();
			} else {
				removeRBSelection();
			}
		}
	}


	/**
	 *@param  rect
	 */
	@Override
	public void setObjectRect(Rectangle rect) {

		// The old boundary is read before any change so listeners get the before and after
		// rectangles. adjustRect then resets the handles again for the final boundary.
		Rectangle oldRect = getBoundary();
		if (selection!=null) {
			selection.deleteAnchors();
			selection.setBounds(rect);
			addSelectionAnchors();
		}

		adjustRect(rect);
		firePropertyChange("setObjectRect", oldRect, rect);
	}

	/**
	 *  Sets the angle of rotation for this object
	 *
	 *@param  angle  The new angle value
	 */
	@Override
	public void setRotation(int angle) {

		adjustRotation(angle);
	}

	/**
	 * method called when closing file
	 */
	@Override
	public void clean() {

		// Releases the image, selection and shadow and clears isInitialized, so a later init
		// reloads from disk. draw and drawForPrint need init to run again after this.
		image = null;

		super.setSelected(false);
		removeRBSelection();

		if (shadowObject!=null)
			shadowObject.clean();
		shadowObject = null;

		isInitialized = false;
	}

	/**
	 * Methods used when determining if an image object should be re-scaled up
	 *
	 * @return true if able to grow
	 */
	@Override
	public boolean checkImageGrowth(Rectangle currentBounds, Rectangle newBounds) {
		// An SVG is re-rasterized at any size, so it can always grow; bitmaps use the superclass
		// check.
		if (!bSvg) {
			return super.checkImageGrowth(currentBounds, newBounds);
		} else {
			return true;
		}
	}

	/**
	 *  Called to check the validity of this page object.
	 *
	 *@param  msgObj
	 *@return            The valid value
	 */
	@Override
	public boolean validate(LogMessage msgObj) {

		boolean retVal = true;

		String filename = getPropertyValue("fileName");
		String originalFilePath = getPropertyValue("originalFile");
		String origFileName = "";
		// Each failing check overwrites validationCode, so the last failure wins, and a bad hi-res
		// file hides a code from the main file. All messages are still appended.
		validationCode = ErrorCodes.NOERROR;

		if (originalFilePath!=null) {
			File origFile = new File(originalFilePath);
			origFileName = origFile.getName();
		}

		if (filename!=null) {
			//check local file in project folder
			ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;

			// Files are always checked in the object folder, even when init would have read from
			// the temp folder.
			String filePath = projectUtils.getProjectObjectFolder() + File.separator + filename;

			if (!ValidateProjectFile.checkFile(filePath)) {
				msgObj.appendToMessage(Res.get("Common.Embellishment") + ": " + origFileName + " (" + filename + ")" + "<br><font color=\"red\">File is missing from the project folder.</font>");
				retVal = false;
				validationCode = ErrorCodes.MISSINGFILE;
			} else {
				if (!ValidateProjectFile.validateImageFile(filePath)){
					msgObj.appendToMessage(Res.get("Common.Embellishment") + ": " + origFileName + " (" + filename + ")" + "<br><font color=\"red\">Format is unreadable or corrupted.</font>");
					retVal = false;
					validationCode = ErrorCodes.CORRUPTFILE;
				}
			}
			//HiRes image?
			String hiresFilename = getPropertyValue("hiresFileName");
			if (hiresFilename!=null) {
				filePath = projectUtils.getProjectObjectFolder() + File.separator + hiresFilename;
				if (!ValidateProjectFile.checkFile(filePath)) {
					msgObj.appendToMessage(Res.get("Common.Embellishment") + ": " + origFileName + " (" + hiresFilename + ")" + "<br><font color=\"red\">HiRes file is missing from the project folder.</font>");
					retVal = false;
					validationCode = ErrorCodes.MISSINGHIRESFILE;
				} else {
					if (!ValidateProjectFile.validateImageFile(filePath)){
						msgObj.appendToMessage(Res.get("Common.Embellishment") + ": " + origFileName + " (" + hiresFilename + ")" + "<br><font color=\"red\">HiRes format is unreadable or corrupted.</font>");
						retVal = false;
						validationCode = ErrorCodes.CORRUPTHIRESFILE;
					}
				}

			}
		}
		Rectangle rect = getBoundary();
		//take rotated position into account
		int rotateAngle = getPropertyValueInt("rotation");
		// Uses the outline saved by the last draw, or computes it here if draw has not run since a
		// rotation was set. The off-page check then tests the bounding box of the rotated corners.
		if (rotatedBounds==null && rotateAngle!=0) {
			//rotate if necessary
			AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rotateAngle),
					rect.x + rect.width/2, rect.y + rect.height/2);
			GeneralPath p = new GeneralPath(rect);
			rotatedBounds = p.createTransformedShape(at);
		}
		if (rotatedBounds!=null) {
			rect = rotatedBounds.getBounds();
			logger.debug("Checking rotated bounds: " + rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
		}
		// Being off the page only adds an optional message; it does not change the return value.
		if (ValidateProjectFile.checkBoundary(rect)) {
			msgObj.appendOptional(Res.get("Common.Embellishment") + " - " + origFileName + ": This object is partly or completely off the page.");
		}
		return retVal;
	}

	/**
	 *  Creates the rubber band selection
	 */
	public void createRBSelection() {

		// Only one rubber band exists at a time. It starts with the current boundary and rotation,
		// and the canvas observes it to receive handle events.
		if (selection==null) {
			int rotateAngle = getPropertyValueInt("rotation");
			Rectangle rect = getBoundary();
			selection = new RBSelection(parent, rect);
			if (rotateAngle!=0){
				selection.setRotation(rotateAngle);
			}
			selection.addObserver(parent);
			addSelectionAnchors();
		}
	}

	/**
	 *  Removes the rubber band selection
	 */
	public void removeRBSelection() {

		if (selection!=null) {
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	}

	/**
	 *  Adds selection anchors to the selection; side anchors only for non-svg images
	 */
	private void addSelectionAnchors() {

		// The four corner handles are always added. Edge midpoint handles are added only for
		// bitmaps, so an SVG can be resized only from its corners. The numbers are the ids passed
		// to RBSelection.
		Rectangle rect = getBoundary();
		selection.addAnchor(new Point(rect.x,rect.y),8);
		selection.addAnchor(new Point(rect.x+rect.width,rect.y),2);
		selection.addAnchor(new Point(rect.x+rect.width,rect.y+rect.height),4);
		selection.addAnchor(new Point(rect.x,rect.y+rect.height),6);
		if (!bSvg) {
			selection.addAnchor(new Point(rect.x+rect.width/2,rect.y),1);
			selection.addAnchor(new Point(rect.x+rect.width,rect.y+rect.height/2),3);
			selection.addAnchor(new Point(rect.x+rect.width/2,rect.y+rect.height),5);
			selection.addAnchor(new Point(rect.x,rect.y+rect.height/2),7);
		}
	}

	/**
	 *  Called to provide a string to display in the objects list
	 *
	 *@return    The string value
	 */
	@Override
	public String toString() {


		// Example output: "leaf.png (re-colored) Color = Crimson 220,20,60", with the name part
		// only when the colour panel knows a name for the colour.
		StringBuilder sb = new StringBuilder();
		String fileName = getPropertyValue("originalFile");
		if (fileName!=null) {
			sb.append(FileUtils.stripDownPath(fileName));
		}
		//If re-colored, add color value
		if (getPropertyValue("Colorization")!=null) {
			int clr = getPropertyValueInt("Colorization");
			sb.append(" (re-colored)");

			Color rgb = new Color(clr);
			String colorName = CustomColorPanel.getCustomColorName(rgb);
			sb.append(" Color = ");
			if (colorName!=null) {
				sb.append(colorName);
				sb.append(" ");
			}
			sb.append(rgb.getRed() + "," + rgb.getGreen() + "," + rgb.getBlue());
		}

		return sb.toString();
	}

	/*
	 * Methods used when printing
	 */

	@Override
	public void drawForPrint(Graphics g) throws Exception{

		//Do not render if a media file
		if (getPropertyValueBoolean("multimediaObject")) {
			return;
		}
		Composite comp;
		float opac = opacity;

		Graphics2D g2 = (Graphics2D)g;

		//save current transform
		AffineTransform currentTransform = g2.getTransform();

		RenderingHints save_hints = g2.getRenderingHints();

		Rectangle rect = getBoundary();
		BufferedImage tempImage = null;

		if (!bSvg) {
			String hiresFilename = getPropertyValue("hiresFileName");
			tempImage = getPrintImage(hiresFilename);
		} else {
			//use modified transform
			g2.setTransform(new AffineTransform());
			Shape shape = currentTransform.createTransformedShape(rect);
			rect = shape.getBounds();
			tempImage = SVGUtility.rasterizeSVG(svgDoc, rect.width,
					rect.height);
		}
		// Missing print data stops printing with an exception instead of leaving a blank area.
		if (tempImage==null) {
			String s = Res.get("Common.embellishment");
			throw new RuntimeException("A problem was encountered while trying to render " + s +
					" object with filename\n\t" + getPropertyValue("hiresFileName") + "\nThe rendering process cannot continue.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug(Res.get("Common.embellishment") + " object print bounds: " + rect);
		}
		int rotateAngle = getPropertyValueInt("rotation");
		//rotate if necessary
		if (rotateAngle != 0) {
			AffineTransform at = new AffineTransform();
			at.rotate(Math.toRadians(rotateAngle), rect.x + rect.width/2, rect.y + rect.height/2);
			g2.transform(at);
		}

		boolean mirror = getPropertyValueBoolean("mirror");
		boolean flip = getPropertyValueBoolean("flip");

		if (rect.width > 0 && rect.height > 0) {

			comp = null;
			RenderingHints rh =
				new RenderingHints(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			rh.put(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHints(rh);

			Shape origClip = g2.getClip();
			Shape clipShape = null;
			if (hasSubRect()) {
				Rectangle subRect = getSubRect();

				if (subRect.x < 0) subRect.x = 0;

				if (subRect.y < 0) subRect.y = 0;

				// The crop is stored in screen-image pixels, so it is clamped against image, then
				// scaled by the hi-res to screen ratio. A 500-pixel screen image with a 2000-pixel
				// hi-res file gives ratio 4, so x 10 and width 100 become 40 and 400. The result
				// is then cut to the hi-res bounds.
				if (subRect.x + subRect.width > image.getWidth()) {
					subRect.width = image.getWidth() - subRect.x;
				}
				if (subRect.y + subRect.height > image.getHeight()) {
					subRect.height = image.getHeight() - subRect.y;
				}
				if (subRect.width <=0 || subRect.height<=0) {
					//reset
					g2.setTransform(currentTransform);
					g2.setRenderingHints(save_hints);
					return; //Nothing to do
				}

				//adjust the size of the crop rect
				double hiresWidth = tempImage.getWidth();
				double hiresHeight = tempImage.getHeight();

				double wrat = hiresWidth / image.getWidth();
				double hrat = hiresHeight / image.getHeight();

				Rectangle newCropRect = new Rectangle(subRect.x,subRect.y,subRect.width,subRect.height);
				newCropRect.x = Math.round((float)newCropRect.x*(float)wrat);
				newCropRect.y = Math.round((float)newCropRect.y*(float)hrat);
				newCropRect.width  = Math.round((float)newCropRect.width*(float)wrat);
				newCropRect.height = Math.round((float)newCropRect.height*(float)hrat);
				newCropRect = newCropRect.intersection(new Rectangle(0, 0, tempImage.getWidth(), tempImage.getHeight()));

				if (logger.isDebugEnabled()) {
					logger.debug("Image is cropped. Crop bounds: x=" + subRect.x + " y=" + subRect.y +
					" width=" + subRect.width + " height=" + subRect.height);

					logger.debug("Image is cropped. adjusted crop bounds: x=" + newCropRect.x + " y=" + newCropRect.y +
						" width=" + newCropRect.width + " height=" + newCropRect.height);
				}

				try {
					BufferedImage subImage = tempImage.getSubimage(newCropRect.x, newCropRect.y,
							newCropRect.width, newCropRect.height );
					if (getPropertyValue("cropShapeType")!=null) {
						clipShape = createCropShape(rect);
					}
					// If getSubimage fails, the error is logged and the full image is printed
					// uncropped.
					tempImage = subImage;
				} catch (Exception e) {
					ErrorHandler.logError(e);
				}
			}

			if (flip) {
				tempImage = ImageEffects.applyEffect(tempImage, 13);
			}

			if (mirror) {
				tempImage = ImageEffects.applyEffect(tempImage, 12);
			}

			if (getPropertyValue("Colorization")!=null) {
				int clr = getPropertyValueInt("Colorization");
				ColorFilter cf = new ColorFilter(clr);
				tempImage = cf.processImage(tempImage);
			}

			if (dropShadow) {
				// The shadow is sized to the print box only for this paint, then given back its
				// screen size. This branch uses shadowObject without a null check, so init must
				// have run.
				int ow = shadowObject.getWidth();
				int oh = shadowObject.getHeight();
				shadowObject.setWidth(rect.width);
				shadowObject.setHeight(rect.height);
				drawDropShadow(tempImage, g , rect.x, rect.y);
				shadowObject.setWidth(ow);
				shadowObject.setHeight(oh);
			}

			if (opac >= 0.0f && opac < 1.0f) {
				comp = g2.getComposite();
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opac));
				// A partial opacity needs an alpha channel, so an opaque print image is first
				// copied into a TRANSLUCENT image compatible with the output device.
				if (!tempImage.getColorModel().hasAlpha()) {
					//re-render so alpha layer will be used
					BufferedImage newImage =
							g2.getDeviceConfiguration().createCompatibleImage(
									tempImage.getWidth(),
									tempImage.getHeight(),
									BufferedImage.TRANSLUCENT);

					Graphics ng =  newImage.getGraphics();
					ng.drawImage(tempImage, 0, 0, null);
					ng.dispose();
					tempImage = newImage;
				}
			}
			if (clipShape!=null) {
				g2.clip(clipShape);
			}

			g2.drawImage(tempImage,rect.x, rect.y, rect.width, rect.height, null);

			g2.setClip(origClip);

			if (comp != null) {
				g2.setComposite(comp);
			}
		}

		//restore the transform
		g2.setTransform(currentTransform);
		g2.setRenderingHints(save_hints);
		tempImage.flush();

	}

	public boolean isSnoozing() {
		// A plain flag stored on this object; nothing in this class changes behaviour based on it.
		return snoozing;
	}

	public void setSnoozing(boolean snoozing) {
		this.snoozing = snoozing;
	}
}
