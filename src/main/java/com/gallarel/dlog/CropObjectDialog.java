/*
 * Lets the user choose a crop rectangle, and optionally a crop shape, over a scaled preview of an
 * image, embellishment, stamp or shape object, then writes the result back to that object.
 * setImageObject loads the source pixels, scales them into a screen-sized preview, maps any
 * existing sub-rectangle into preview pixels and builds the whole dialog, so it must run before
 * the dialog is shown. The crop fields hold preview coordinates that ImageCanvas reads and
 * rewrites on each press, drag and release, while CanvasMouseHandler feeds the same mouse
 * positions to the rulers. applyCrop maps the final box back to source pixels, posts an undo edit
 * and updates the object's sub-rectangle, boundary, anchors and crop-shape properties.
 */
package com.gallarel.dlog;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGRoot;
import com.kitfox.svg.SVGUniverse;
import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.PointModel;
import com.gallarel.framework.ui.RBAnchor;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.geometry.Dimension2D;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.StampObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;
import com.gallarel.vector.SVGUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;

/**
 * The crop fields, cropBounds and the state flags are shared by the canvas, both mouse listeners,
 * applyCropShape and applyCrop, and all of them are in preview pixels measured from the preview
 * image's top-left corner.
 */
public class CropObjectDialog extends FadeDialog {
	
	/**
	 * Holds the canvas and both rulers, and is repainted after each change to the crop.
	 */
	JPanel contentPanel;
	ImageCanvas imagePanel;
	/**
	 * Both rulers are driven by pointModel and draw in object units through transform.
	 */
	private Ruler hRuler;
	private Ruler vRuler;

	private JButton removeButton = new JButton();
	private JButton cropShapeButton = new JButton();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	
	private PageObject pageObject;
	/**
	 * Full-resolution pixels, and applyCrop converts the box back into these.
	 */
	private BufferedImage sourceImage;
	/**
	 * Preview built from sourceImage, and every crop coordinate is clamped to its width and
	 * height.
	 */
	private BufferedImage scaledImage;
	/**
	 * The start point is the fixed corner and the end point follows the mouse, so during a drag
	 * the end can lie left of or above the start.
	 */
	private int cropStartX;
	private int cropStartY;
	private int cropEndX;
	private int cropEndY;
	/**
	 * Always kept as absolute differences between end and start.
	 */
	private int cropWidth;
	private int cropHeight;
	/**
	 * True from a press inside the preview until the first rubber band is released.
	 */
	boolean cropping = false;
	/**
	 * Set when a press lands on a handle, and cleared on release.
	 */
	boolean resizing = false;
	/**
	 * applyCrop changes nothing unless this is true, and applyCropShape refits an existing box to
	 * a new shape only when it is set.
	 */
	boolean modified = false;
	/**
	 * Set to true only when OK applies a modified crop, and Cancel leaves it false.
	 */
	public boolean accept = false;
	private int rotation;

	/**
	 * Computed only when the rotated preview is taller than the screen allows, so it stays 0
	 * otherwise, and rotateRectangle then uses 1.
	 */
	private double displayScale;
	/**
	 * Inverse of displayScale, set at the same point.
	 */
	private double imageScale;
	/**
	 * Converts preview pixels to object units for the rulers.
	 */
	private AffineTransform transform;
	/**
	 * Null means no crop. When set, it is normalized so x and y are the top-left corner.
	 */
	Rectangle cropBounds;
	
	/**
	 * Offset from the pressed point to the box's top-left corner, used to move the box without it
	 * jumping to the mouse.
	 */
	private Point dragOffset = new Point(0,0);
	private PointModel pointModel = new PointModel();
	
	/**
	 * When set, it is a copy of the object whose outline replaces the plain rectangle in painting
	 * and in applyCrop; null means a rectangular crop.
	 */
	ShapeObject customShape;
	
	/**
	 * Signed ratio of width to height. It is negative while the NE or SW handle is dragged,
	 * because then the end point moves right and up, or left and down, from the start.
	 */
	private double aspectRatio = 0;

	private final static Color BACKGROUND_COLOR = new Color(133,133,133);

	static Logger LOGGER = Logger.getLogger(CropObjectDialog.class);

	/**
	 * Creates the dialog with the specified owner.
	 *
	 * @param owner the owner of the dialog
	 */
	public CropObjectDialog(Frame owner) {
		super(owner);
	}
	
	/**
	 * The order matters: the image is chosen, the preview is sized, the saved crop and shape are
	 * restored, and only then is the UI laid out.
	 */
	public void setImageObject(PageObject object) throws Exception {
		pageObject = object;
		// Pending image edits are saved before getCurrentImage is read.
		if (pageObject instanceof ImageObject && ((ImageObject)pageObject).imageModified)
			((ImageObject)pageObject).saveModifiedImage();
		rotation = pageObject.getPropertyValueInt("rotation");
		LOGGER.debug("Rotation " + rotation);
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Preview height is limited to the usable screen height minus 220 pixels, and never more
		// than 640.
		int maxHeight = env.getMaximumWindowBounds().height - 220;
		LOGGER.debug("Max height " + maxHeight);
		int heightLimit = Math.min(640, maxHeight);
		if (pageObject instanceof ImageObject) {
			sourceImage = ((ImageObject)pageObject).getCurrentImage();
		} else if (pageObject instanceof EmbellishObject) {
			sourceImage = ((EmbellishObject)pageObject).image;
		} else if (pageObject instanceof StampObject) {
			if (!loadSvgImage(pageObject))
				sourceImage = ((StampObject)pageObject).image;
		} else if (pageObject instanceof ShapeObject) {
			// A standard shape, or one whose file cannot be read, is painted from its own outline
			// at its boundary size, the size getCustomShapeDefaultSize gives it.
			if (!loadCustomShape(pageObject)) {
				Rectangle bounds = pageObject.getBoundary();
				sourceImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = sourceImage.createGraphics();
				g2.setColor(Color.LIGHT_GRAY);
				g2.fill(AffineTransform.getTranslateInstance(-bounds.x, -bounds.y).createTransformedShape(((ShapeObject)pageObject).getShape()));
				g2.dispose();
			}
		}
		// The preview height is never larger than the source height.
		int imageHeight = Math.min(heightLimit, sourceImage.getHeight());
		int imageWidth = sourceImage.getWidth();
		Rectangle rect = pageObject.getBoundary();
		Rectangle subRect = pageObject.getSubRect();
		// A zero sub-rectangle size means the whole source, and shapes always use the full source
		// size.
		if (subRect.width == 0 || pageObject instanceof ShapeObject)
			subRect.width = sourceImage.getWidth();
		if (subRect.height == 0 || pageObject instanceof ShapeObject)
			subRect.height = sourceImage.getHeight();
		// Corrects the preview width so that it has the boundary's proportions rather than the
		// pixels'. Example: source 1000x500, sub-rectangle 1000x500 (aspect 2), boundary 400x400
		// (aspect 1), ratio 2. The height stays 500 and the width becomes 500*2/2 = 500. This
		// local aspectRatio is separate from the field.
		double boundAspect = rect.getWidth() / rect.getHeight();
		double subAspect = subRect.getWidth() / subRect.getHeight();
		double aspectRatio = subAspect / boundAspect;
		double imageAspect = (double)imageWidth / sourceImage.getHeight();
		imageWidth = (int)(imageHeight * imageAspect / aspectRatio); // add back aspect ratio
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		int maxWidth = env.getMaximumWindowBounds().width - 40;
		LOGGER.debug("Max width " + maxWidth);
		int widthLimit = maxWidth;
		// Too wide for the screen: the width is capped and the height is derived through the same
		// correction.
		if (imageWidth > widthLimit) {
			imageWidth = widthLimit;
			imageHeight = (int)(imageWidth / imageAspect * aspectRatio);
		}
		scaledImage = ImageToolKit.scaleImage(sourceImage, imageWidth, imageHeight, false);

		// The canvas also registers itself as a listener, so each event goes to both the canvas
		// and this handler.
		CropObjectDialog.CanvasMouseHandler mouseListener = new CropObjectDialog.CanvasMouseHandler();
		imagePanel = new ImageCanvas();
		imagePanel.addMouseListener(mouseListener);
		imagePanel.addMouseMotionListener(mouseListener);
		Dimension imageDim = new Dimension(imageWidth, imageHeight);
		imagePanel.setPreferredSize(imageDim);
		imagePanel.setMaximumSize(imageDim);
		imagePanel.setMinimumSize(imageDim);
		LOGGER.debug("Image panel preferred size: " + imagePanel.getPreferredSize());
		// Restores a saved crop. The source sub-rectangle is mapped into preview pixels and
		// clipped to the preview, and initialDrag is cleared so that presses move or resize the
		// box instead of starting a new rubber band.
		if (pageObject.hasSubRect()) {
			cropping = false;
			imagePanel.initialDrag = false;
			cropBounds = new Rectangle();
			cropBounds = pageObject.getSubRect();
			LOGGER.debug("Initial trim bounds: " + cropBounds);
			cropBounds = scaleRectangle(cropBounds);
			if (cropBounds.width > imageWidth)
				cropBounds.width = imageWidth;
			if (cropBounds.height > imageHeight)
				cropBounds.height = imageHeight;
			LOGGER.debug("Scaled trim bounds: " + cropBounds);
			cropStartX = cropBounds.x;
			cropStartY = cropBounds.y;
			cropEndX = cropStartX + cropBounds.width;
			cropEndY = cropStartY + cropBounds.height;
			cropWidth = cropBounds.width;
			cropHeight = cropBounds.height;

			this.aspectRatio = (double)cropBounds.width / (double)cropBounds.height;
			LOGGER.debug("Aspect ratio: " + this.aspectRatio);
		}
		Rectangle ipBounds = new Rectangle(0,0,imagePanel.getPreferredSize().width, imagePanel.getPreferredSize().height);
		// For a rotated object the panel takes the bounding box of the rotated preview. Example:
		// 90 degrees turns 500x300 into 300x500.
		if (rotation != 0) {
			AffineTransform tx = AffineTransform.getRotateInstance(Math.toRadians(rotation));
			Shape rotatedShape = tx.createTransformedShape(ipBounds);
			Rectangle ipRot = rotatedShape.getBounds();
			ipBounds = new Rectangle(0,0,ipRot.width, ipRot.height);
			LOGGER.debug("Rotated bounds: " + ipBounds);
		}
		// Reached only for a rotated object, because unrotated preview heights are already at most
		// heightLimit, which is no more than maxHeight. Example: maxHeight 700 and rotated height
		// 875 give displayScale 0.8 and imageScale 1.25, and the preview and the box are shrunk by
		// 0.8.
		if (ipBounds.height > maxHeight) {
			displayScale = maxHeight / ipBounds.getHeight();
			imageScale = ipBounds.getHeight() / maxHeight;
			ipBounds = rotateRectangle(ipBounds, true);
			LOGGER.debug("ipBounds " + ipBounds);
			Rectangle scaleRect = new Rectangle(0,0,scaledImage.getWidth(),scaledImage.getHeight());
			LOGGER.debug("Orig image bounds " + scaleRect);
			scaleRect = rotateRectangle(scaleRect, true);
			LOGGER.debug("Rotated scaled image bounds " + scaleRect);
			scaledImage = ImageToolKit.scaleImage(scaledImage, scaleRect.width,
					scaleRect.height, true);
			if (cropBounds != null) {
				cropBounds = rotateRectangle(cropBounds, true);
				LOGGER.debug("Rotated scaled trim bounds: " + cropBounds);
				cropStartX = cropBounds.x;
				cropStartY = cropBounds.y;
				cropEndX = cropStartX + cropBounds.width;
				cropEndY = cropStartY + cropBounds.height;
				cropWidth = cropBounds.width;
				cropHeight = cropBounds.height;

				this.aspectRatio = (double)cropBounds.width / (double)cropBounds.height;
			}
		}
		
		LOGGER.debug("Image panel bounds: " + ipBounds);
		Dimension ipDim = new Dimension(ipBounds.width, ipBounds.height);
		imagePanel.setPreferredSize(ipDim);
		imagePanel.setMaximumSize(ipDim);
		imagePanel.setMinimumSize(ipDim);
		// Centres the preview in the panel. x and y are added back by paintComponent and
		// getCropShape, and removed by toImagePoint.
		imagePanel.x =  (ipBounds.width - scaledImage.getWidth()) / 2;
		LOGGER.debug("Adjusted x: " + imagePanel.x);
		imagePanel.y =  (ipBounds.height - scaledImage.getHeight()) / 2;
		LOGGER.debug("Adjusted y: " + imagePanel.y);
		// Maps preview pixels to object units. Example: source 2000 wide, boundary 400 over a full
		// sub-rectangle of 2000 gives scale.x 0.2, so 400 units. With a 500-pixel preview the
		// factor is 400/500 = 0.8.
		Point2D.Float scale = computeImageScale();
		Dimension2D.Double imageDim2D = new Dimension2D.Double(sourceImage.getWidth() * scale.x,
				sourceImage.getHeight() * scale.y);
		transform = AffineTransform.getScaleInstance(imageDim2D.getWidth()/(double)scaledImage.getWidth(),
				imageDim2D.getHeight()/(double)scaledImage.getHeight());
		// Restores a saved crop shape. This must follow the preview and box set-up above, because
		// applyCropShape reads cropBounds, scaledImage and imagePanel.
		int shapeType = pageObject.getPropertyValueInt("cropShapeType");
		String shapeName = pageObject.getPropertyValue("cropShapeName");
		if (shapeName != null)
			applyCropShape(shapeType, shapeName);
		
		setModal(true);
		this.setTitle(Res.get("AppName"));
		this.setResizable(false);

		// Laying out client area
		{
			this.getContentPane().setLayout(new BorderLayout());
			{
				DialogHeaderPanel headerPanel = new DialogHeaderPanel(
						Res.get("dialog.crop.title"), 
						Res.get("dialog.crop.header"), 
						new ImageIcon(this.getClass().getResource("/images/dlg/crop_header_icon.png")));
				
				this.getContentPane().add(headerPanel, BorderLayout.NORTH);
			}
			cancelButton.setText(Res.get("Cancel"));
			cancelButton.setFocusable(false);
			// Cancel only hides the dialog. accept stays false and the object's crop properties
			// are left alone.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			okButton.setText(Res.get("OK"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyCrop();
				}
			});
			removeButton.setText(Res.get("dialog.crop.button.remove"));
			removeButton.setFocusable(false);
			removeButton.addActionListener(new ActionListener() {
				// Clears the crop but marks it modified, so OK resets the object to the full
				// image. With initialDrag true again, the next press draws a new rubber band.
				public void actionPerformed(ActionEvent e) {
					cropBounds = null;
					modified = true;
					cropping = false;
					resizing = false;
					imagePanel.initialDrag = true;
					customShape = null;
					contentPanel.repaint();
				}
			});
			
			cropShapeButton.setText("Crop Shape...");
			cropShapeButton.setFocusable(false);
			cropShapeButton.addActionListener(new ActionListener() {
				// The fixed type code 20 is passed to applyCropShape, which maps it through
				// ShapeObject.getShapeType.
				public void actionPerformed(ActionEvent e) {
					ShapesDialog dlg = new ShapesDialog(CropObjectDialog.this);
					dlg.setVisible(true);
					if (dlg.shapeAdded) {
						String shape = dlg.getSelectedShapeName();
						if (shape != null) {
							modified = true;
							applyCropShape(20, shape);
						}
						contentPanel.repaint();
					}
				}

			});

			Utility.equalSizes(new JButton[] {cancelButton, okButton});
			new SetDialogDefault(this, okButton);
			
			contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBackground(BACKGROUND_COLOR);
			contentPanel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")),
					BorderFactory.createEmptyBorder(10, 10, 10, 10))
				);
			contentPanel.add(imagePanel, BorderLayout.CENTER);
			this.getContentPane().add(contentPanel, BorderLayout.CENTER);
			// The ruler lengths come from the panel's final preferred size, so they must be built
			// after setImageObject has sized the canvas.
			hRuler = new Ruler(imagePanel.getPreferredSize().width, 0, false, transform);
			hRuler.setPointModel(pointModel);
			hRuler.setUseOffset(false);
			vRuler = new Ruler(imagePanel.getPreferredSize().height, 1, false, transform);
			vRuler.setPointModel(pointModel);
			vRuler.setUseOffset(false);
			
			Box topPanel = Box.createHorizontalBox();
			// The strut is as wide as the vertical ruler, which lines the horizontal ruler up with
			// the canvas.
			topPanel.add(Box.createHorizontalStrut(vRuler.getPreferredSize().width));
			topPanel.add(hRuler);
			contentPanel.add(topPanel, BorderLayout.NORTH);
			contentPanel.add(vRuler, BorderLayout.WEST);
			
			Box buttonPanel = Box.createHorizontalBox();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
			
			buttonPanel.add(Box.createHorizontalStrut(10));
			buttonPanel.add(removeButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(cropShapeButton);
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(cancelButton);
			buttonPanel.add(Box.createHorizontalStrut(10));
			buttonPanel.add(okButton);
			buttonPanel.add(Box.createHorizontalStrut(10));
			
			this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			// The dialog content is kept at least 575 pixels wide.
			this.getContentPane().setPreferredSize(new Dimension(
					Math.max(this.getContentPane().getPreferredSize().width,575),
					this.getContentPane().getPreferredSize().height));
		}
		
		this.pack();
		
		this.setSize(this.getSize().width + 10, this.getSize().height + 20);
		this.setLocationRelativeTo(this.getOwner());
		okButton.requestFocusInWindow();
	}
	
	/**
	 * Rasterizes an SVG or SVGZ stamp file at the largest size within the max print size that
	 * keeps the boundary's proportions. Example: boundary aspect 1.5, max 2400x2000: 3000 exceeds
	 * 2400, so 2400x1600. Returns false when there is no file, no file name or no SVG extension.
	 * Returns true only when rasterization yields an image.
	 */
	private boolean loadSvgImage(PageObject object) {
		// Stays false on every early return and on any exception thrown before rasterization
		// finishes.
		boolean converted = false;
		String fileName = object.getPropertyValue("fileName");
		File projectFile = null;
		if (fileName != null) {
            ProjectComponent pc = object.getParentComponent();
            ProjectUtils projUtils = ProjectUtils.getCurrentProject(pc).projUtils;
            String folder = projUtils.getProjectObjectFolder();
			projectFile = new File(folder, fileName);
		}
		
		if (projectFile == null || !projectFile.exists())
    		return converted;
        String ext = FileUtils.getExtensionOnly(projectFile.getName());
        // Both sides are lower-cased because contentEquals compares case-sensitively.
        if (!ext.toLowerCase().contentEquals("svg") && !ext.toLowerCase().contentEquals("svgz"))
        	return converted;
		
		try {
			SVGDocument doc = SVGUtility.getSVGDocument(projectFile.toURI().toString());
			Rectangle r = object.getBoundary();
			float aspectRatio = (float)r.width / (float)r.height;
			Dimension maxDim = ProjectDefines.getMaxPrintSize();
			int width = Math.round(aspectRatio * maxDim.height);
			int height = maxDim.height;
			if (width > maxDim.width) {
				width = maxDim.width;
				height = Math.round(width / aspectRatio);
			}
			sourceImage = SVGUtility.rasterizeSVG(doc, width, height);
			converted = sourceImage != null;
			// Only stamps with a fill colour are recoloured, and that happens after rasterization.
			if (sourceImage != null && object instanceof StampObject &&
					object.getPropertyValue("fillColor") != null)
				sourceImage = ((StampObject)object).colorStampImage(sourceImage);
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
		return converted;
	}
	
	/**
	 * Works only for a customShapeName ending in ".svg". The file is looked up in the shapes
	 * folder under ComponentsDir, then, for names starting with "Users", in the writable
	 * components folder, then in its RetiredFiles subfolder. The root outline is filled light gray
	 * into an image the size of the outline's bounds. Returns true only when a diagram loads, and
	 * reports exceptions through ErrorHandler.
	 */
	private boolean loadCustomShape(PageObject object) {
		boolean loaded = false;
		if (object.getPropertyValue("customShapeName") != null && 
				object.getPropertyValue("customShapeName").endsWith(".svg")) { // custom shape
			try {
				String shape = FileUtils.normalizePath(object.getPropertyValue("customShapeName"));
				File customShapeFile = FileUtils.checkAndResolveShortcut(Res.get("ComponentsDir")+File.separator +Res.get("ShapesDir") + File.separator + shape);
				if (!customShapeFile.exists()) {
					if (shape.startsWith("Users")) {
						String custShapesPath = Utility.getWritableComponentsDir() + File.separator + Res.get("ShapesDir") + File.separator + shape;
						customShapeFile = FileUtils.checkAndResolveShortcut(custShapesPath);
					}
					if (!customShapeFile.exists()) {
						String modPath = Res.get("ComponentsDir")+File.separator +Res.get("ShapesDir") + File.separator + "RetiredFiles" + File.separator + shape;
						customShapeFile = new File(modPath);
					}
				}
				SVGUniverse svgUniverse = new SVGUniverse();
				SVGDiagram diagram = svgUniverse.getDiagram(customShapeFile.toURI());
				if (diagram != null) {
					diagram.setIgnoringClipHeuristic(true);
					SVGRoot root = diagram.getRoot();
					Shape origShape = root.getShape();

					// Render the shape outline filled in light gray
					Rectangle r = origShape.getBounds();
					sourceImage = new BufferedImage(r.width,r.height,BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2 = sourceImage.createGraphics();
					// Antialiasing is switched on for the fill, and the earlier hints are put back
					// before dispose.
					RenderingHints hints = g2.getRenderingHints();
					g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
					int fillColor = Color.LIGHT_GRAY.getRGB();
					g2.setColor(new Color(fillColor));
					g2.fill(origShape);
					g2.setRenderingHints(hints);
					g2.dispose();
					loaded = true;
				}
			} catch (Exception e) {
				ErrorHandler.handleError(e);
			}
		}
		return loaded;
	}
	
	/**
	 * Computes the scale factor between the sub-rectangle and the object boundary.
	 * 
	 * @return the x and y scale factors
	 */
	private Point2D.Float computeImageScale() {
		Rectangle bounds = pageObject.getBoundary();
		// For shapes the default custom size stands in for the boundary size.
		if (pageObject instanceof ShapeObject) {
			Dimension d = ((ShapeObject)pageObject).getCustomShapeDefaultSize();
			bounds.width = d.width;
			bounds.height = d.height;
		}
		Rectangle subRect = pageObject.getSubRect();
		// A zero sub-rectangle size means the whole source. Example: boundary 400x300 with a 0x0
		// sub-rectangle over a 2000x1500 source gives 0.2 and 0.2.
		if (subRect.width == 0)
			subRect.width = sourceImage.getWidth();
		if (subRect.height == 0)
			subRect.height = sourceImage.getHeight();
		float scaleX = (((float)bounds.width / subRect.width));
		float scaleY = (((float)bounds.height / subRect.height)); 
		
		return new Point2D.Float(scaleX, scaleY);
	}
	
	/**
	 * Despite the name, it only scales uniformly by displayScale or imageScale and returns the
	 * bounding rectangle. It returns the same instance when rotation is 0, and uses 1 when the
	 * chosen scale has not been computed.
	 */
	private Rectangle rotateRectangle(Rectangle r, boolean toDisplay) {
		Rectangle newRect = r;
    	if (rotation != 0) {
    		double scale = 1;
    		if (toDisplay) {
    			if (displayScale != 0)
    				scale = displayScale;
    		} else {
    			if (imageScale != 0)
    				scale = imageScale;
    		}
    		AffineTransform tx = AffineTransform.getScaleInstance(scale, scale);
	        Shape shape = tx.createTransformedShape(r);
	        newRect = shape.getBounds();
        }
    	return newRect;
	}
	
	/**
	 * Maps source pixels to preview pixels, truncating each value. Example: source 2000x1000 and
	 * preview 500x250 give 0.25, so (400,200,800,400) becomes (100,50,200,100).
	 */
	private Rectangle scaleRectangle(Rectangle r) {
		double scaleX = (double)scaledImage.getWidth()/(double)sourceImage.getWidth();
        double scaleY = (double)scaledImage.getHeight()/(double)sourceImage.getHeight();
        LOGGER.debug("Scale x: " + scaleX);
        LOGGER.debug("Scale y: " + scaleY);
		int x = (int)(r.getX() * scaleX);
		int y = (int)(r.getY() * scaleY);
		int width = (int)(r.getWidth() * scaleX);
		int height = (int)(r.getHeight() * scaleY);
		Rectangle scaledR = new Rectangle(x, y, width, height);
		return scaledR;
	}
	
	/**
	 * Clamps both crop points into b, with the right and bottom edges included.
	 */
	public void boundImage(Rectangle b) {
		if (cropStartX < b.x)
			cropStartX = b.x;
		if (cropStartX > (b.x + b.width))
			cropStartX = b.x + b.width;
		if (cropStartY < b.y)
			cropStartY = b.y;
		if (cropStartY > (b.y + b.height))
			cropStartY = b.y + b.height;
		if (cropEndX < b.x)
			cropEndX = b.x;
		if (cropEndX > (b.x + b.width))
			cropEndX = b.x + b.width;
		if (cropEndY < b.y)
			cropEndY = b.y;
		if (cropEndY > (b.y + b.height))
			cropEndY = b.y + b.height;
	}

	/**
	 * The box is shifted by the image offset into panel coordinates. With a crop shape, the shape
	 * is stretched to that box and its outline is returned. cropBounds must not be null.
	 */
	public Shape getCropShape(PageObject object) {
		Shape rect = new Rectangle(imagePanel.x + cropBounds.x, imagePanel.y + cropBounds.y, cropBounds.width, cropBounds.height);
		if (customShape != null) {
			customShape.setBoundary(rect.getBounds());
			rect = customShape.getShape();
		}
		return rect;
	}
	
	private void applyCropShape(int shapeType, String shapeName) {
		// orig is 1 when the object has never had a crop-shape type, and a request for type 0 then
		// changes nothing.
		int orig = 0;
		if (pageObject.getPropertyValue("cropShapeType") == null) // never cropped
			orig = 1;
		// if never cropped and the requested shape type is 0 simply return
		if (orig == 1 && shapeType == 0)
			return;
		shapeType = ShapeObject.getShapeType(shapeType);
		int objectType = pageObject.getPropertyValueInt("cropShapeType");    
		if (orig == 1)
			objectType = ShapeObject.rectType;
		// Created once per dialog from a copy of the object's properties, and reused by later
		// shape choices.
		if (customShape == null) {
			customShape = new ShapeObject(null);
			pageObject.copyPropertiesTo(customShape);
		}
		
		// A change of shape type supplies five sides only when no side count is set.
		if (objectType != shapeType) {
			if (customShape.getPropertyValue("sides") == null)
				customShape.setPropertyValueInt("sides", 5);
		}
		customShape.setPropertyValueInt("type", shapeType);
		String ext = ".svg";
		if (shapeName.endsWith(".svg"))
			ext = "";
		// The name is compared as given, before ".svg" is appended.
		boolean diffShape = !shapeName.equals(customShape.getPropertyValue("customShapeName"));
		customShape.setPropertyValue("customShapeName", shapeName + ext);
		// A rectangle drops the type and name and keeps the current box. customShape stays
		// non-null, so applyCrop copies the now-absent type and name.
		if (shapeType == ShapeObject.rectType) { 
			customShape.removeProperty("type");
			customShape.removeProperty("customShapeName");
			return;
		}
		
		// Fits the box to the shape's default proportions, but only when the shape has no
		// sub-rectangle yet or its name changed.
		if (!customShape.hasSubRect() || diffShape) {
			Dimension defSize = customShape.getCustomShapeDefaultSize();
			float requestedAspect = (float)defSize.width / defSize.height;
			Rectangle trimBounds;
			if (cropBounds == null) {
				// With no box, the largest box at the top-left of the source with the shape's
				// proportions is used. Example: source 1200x800 and a 100x100 default size (aspect
				// 1) give h 1200, which is over 800, so the box is 800x800.
				int w = sourceImage.getWidth();
				int h = Math.round((float)w / requestedAspect);
				if (h > sourceImage.getHeight()) {
					h = sourceImage.getHeight();
					w = Math.round(h * requestedAspect);
				}
				trimBounds = new Rectangle(0, 0, w, h);
				cropBounds = trimBounds;
			} else {
				// Built from the current box. It is refitted to the shape's
				// proportions only after the user has changed the crop.
				trimBounds = new Rectangle(cropBounds.x, cropBounds.y, cropBounds.width, cropBounds.height);
				if (modified) {
					// Example: a 300x200 box and aspect 1 give h 300, which is over 200, so the
					// box becomes 200x200.
					int w = trimBounds.width;
					int h = Math.round((float)w / requestedAspect);
					if (h > trimBounds.height) {
						h = trimBounds.height;
						w = Math.round(h * requestedAspect);
					}
					trimBounds.width = w;
					trimBounds.height = h;
					cropBounds = trimBounds;
				}
			}
			customShape.setSubRect(trimBounds);
			
			
			// After fitting, presses move or resize the box instead of drawing a new one.
			cropping = false;
			imagePanel.initialDrag = false;
			LOGGER.debug("Initial trim bounds: " + cropBounds);
			// The box is scaled into preview pixels only when it is larger than the preview in
			// either dimension, and it is then clipped to the preview.
			if (cropBounds.width > scaledImage.getWidth() || 
					cropBounds.height > scaledImage.getHeight()) {
				cropBounds = scaleRectangle(cropBounds);
				if (cropBounds.width > scaledImage.getWidth())
					cropBounds.width = scaledImage.getWidth();
				if (cropBounds.height > scaledImage.getHeight())
					cropBounds.height = scaledImage.getHeight();
			}
			LOGGER.debug("Scaled trim bounds: " + cropBounds);
			// Resynchronizes the crop fields and the aspect ratio with the fitted box.
			cropStartX = cropBounds.x;
			cropStartY = cropBounds.y;
			cropEndX = cropStartX + cropBounds.width;
			cropEndY = cropStartY + cropBounds.height;
			cropWidth = cropBounds.width;
			cropHeight = cropBounds.height;

			aspectRatio = (double)cropBounds.width / (double)cropBounds.height;
		}
	}
	
	/**
	 * Does the actual crop.
	 */
	final void applyCrop() {
		if (modified) {
			accept = true;
			// Start values are clamped to 0, and the end is recomputed from the stored size and
			// then clipped to the preview edge.
			if (cropStartX <= 0)
				cropStartX = 0;
			if (cropStartY <= 0)
				cropStartY = 0;
			cropEndX = cropStartX + cropWidth;
			cropEndY = cropStartY + cropHeight;
			if (cropEndX > scaledImage.getWidth()) {
				cropEndX = scaledImage.getWidth();
				cropWidth = Math.abs(cropEndX - cropStartX);
			}
			if (cropEndY > scaledImage.getHeight()) {
				cropEndY = scaledImage.getHeight();
				cropHeight = Math.abs(cropEndY - cropStartY);
			}
			
			Rectangle bounds = pageObject.getBoundary();
			int x = bounds.x;
			int y = bounds.y;
			int width = 0;
			int height = 0;
	        Point2D.Float scale = computeImageScale();
	        Rectangle cropRect, bdRect;
			// No box, which happens after Remove, means the full source image, with the boundary
			// sized from it.
			if (cropBounds == null) {
				cropStartX = 0;
				cropStartY = 0;
				Rectangle imageRect = new Rectangle(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
				cropWidth = imageRect.width;
				cropHeight = imageRect.height;
				bdRect = new Rectangle(x, y, (int)(cropWidth * scale.x), (int)(cropHeight * scale.y));
				cropRect = new Rectangle(cropStartX, cropStartY, cropWidth, cropHeight);
			} else {
				double scaleX = 0;
				Rectangle tempBounds = cropBounds;
				LOGGER.debug("Bounds before scaling: " + tempBounds);
				// Example: a 2000-pixel source over a 500-pixel preview gives scale 4, so box
				// (50,25,100,75) becomes (200,100,400,300). With a 0.2 image scale the boundary
				// becomes 80x60 at its old x and y.
				scaleX = (double)sourceImage.getWidth()/(double)scaledImage.getWidth();
		        double scaleY = 0;
				scaleY = (double)sourceImage.getHeight()/(double)scaledImage.getHeight();
				LOGGER.debug("Scale x: " + scaleX);
				LOGGER.debug("Scale y: " + scaleY);
				x = (int)(tempBounds.getX() * scaleX);
				y = (int)(tempBounds.getY() * scaleY);
				width = (int)(tempBounds.getWidth() * scaleX);
				height = (int)(tempBounds.getHeight() * scaleY);
				cropRect = new Rectangle(x, y, width, height);
				LOGGER.debug("Scaled bounds: " + cropRect);

				bdRect = new Rectangle(bounds.x, bounds.y, (int)(cropRect.width * scale.x), (int)(cropRect.height * scale.y));
			}
			// The undo edit is posted before the crop-shape properties, sub-rectangle and
			// boundary change.
			Undo_ModifyEdit edit = new Undo_ModifyEdit(pageObject);
			edit.setPresentationName(Res.get("Img_Crop"));
			Builder.mainDialog.getUndo().postEdit(edit);
			// The crop-shape properties are copied from customShape, or removed when no shape is
			// chosen.
			if (customShape != null) {
				String sides = customShape.getPropertyValue("sides");
				pageObject.setPropertyValue("sides", sides);
				String cropShapeType = customShape.getPropertyValue("type");
				pageObject.setPropertyValue("cropShapeType", cropShapeType);
				String cname = customShape.getPropertyValue("customShapeName");
				pageObject.setPropertyValue("cropShapeName", cname);
			} else {
				pageObject.removeProperty("sides");
				pageObject.removeProperty("cropShapeType");
				pageObject.removeProperty("cropShapeName");
			}
			pageObject.setSubRect(cropRect);
			// Shapes keep their boundary, and every other type is resized to the cropped size.
			if (!(pageObject instanceof ShapeObject))
				pageObject.setBoundary(bdRect); // set the boundary to match new size
			if (pageObject instanceof EmbellishObject) {
				((EmbellishObject)pageObject).resetAnchors(bdRect);
			} else if (pageObject instanceof StampObject) {
				((StampObject)pageObject).resetAnchors(bdRect);
				// An SVG stamp is replaced by its rasterized pixels, saved as a new PNG in the
				// project object folder, and fileName points to that PNG from then on.
				String fileName = pageObject.getPropertyValue("fileName");
				String ext = FileUtils.getExtensionOnly(fileName);
				if (ext.toLowerCase().contentEquals("svg") || ext.toLowerCase().contentEquals("svgz")) {
		            ProjectComponent pc = pageObject.getParentComponent();
		            ProjectUtils projUtils = ProjectUtils.getCurrentProject(pc).projUtils;
		            String folder = projUtils.getProjectObjectFolder();
					File imageFile = new File(FileUtils.generateFilename(folder, ".png"));
					pageObject.setPropertyValue("fileName", imageFile.getName());
					ImageToolKit.savePngImage(sourceImage, imageFile.getAbsolutePath());
					pageObject.setInitFlag(false);
				}
			} else if (pageObject instanceof ImageObject) {
				((ImageObject)pageObject).resetAnchors(bdRect);
			} else if (pageObject instanceof ShapeObject) {
				((ShapeObject)pageObject).resetAnchors(bdRect);
			}
			pageObject.setInitFlag(false);
		}
		setVisible(false);
	}
	
	/**
	 * Paints the centred preview, rotated about the panel centre, and turns presses, drags and
	 * releases into changes to the outer crop fields. initialDrag is true while no box exists, and
	 * a press then starts a rubber band.
	 */
	final class ImageCanvas extends JPanel implements MouseInputListener {
		boolean initialDrag = true;
		/**
		 * Offset of the preview inside the panel.
		 */
		int x;
		int y;
		/**
		 * tx rotates the painting about the panel centre, and imageTX undoes that rotation for
		 * mouse points.
		 */
		private AffineTransform tx;    
		private AffineTransform imageTX;
		private ArrayList<RBAnchor> anchorPoints = new ArrayList<RBAnchor>();
	    /**
	     * Handle under the last press. It decides resize, pinning and aspect locking until the
	     * next press.
	     */
	    private RBAnchor anchor;
	    
		/**
	     * Constructor
	     */
		ImageCanvas() {
			this.setBackground(BACKGROUND_COLOR);
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}
		
		@Override
		public void setPreferredSize(Dimension preferredSize) {
			// Both transforms are rebuilt on every size change, so the pivot is always the centre
			// of the latest size.
			tx = AffineTransform.getRotateInstance(Math.toRadians(rotation), preferredSize.width / 2, preferredSize.height / 2);
			imageTX = AffineTransform.getRotateInstance(Math.toRadians(-rotation), preferredSize.width / 2, preferredSize.height / 2);
			super.setPreferredSize(preferredSize);
		}
		
		/**
		 * The eight handles are rebuilt from the crop fields, normalized so that they sit on the
		 * box whatever the drag direction.
		 */
		private void updateAnchors() {
			Rectangle r = new Rectangle(Math.min(cropStartX, cropEndX),
					Math.min(cropStartY, cropEndY),
					Math.abs(cropEndX - cropStartX),
					Math.abs(cropEndY - cropStartY));
			anchorPoints.clear();
			Color fillColor = Color.WHITE;
			// behaviors: 1 top, 2 top right, 3 right, 4 bottom right, 5 bottom, 6 bottom left, 7 left, 8 top left
			anchorPoints.add(new RBAnchor(new Point(r.x, r.y), RBAnchor.RESIZE_NW, fillColor));
			anchorPoints.add(new RBAnchor(new Point((r.x + (r.width/2)), r.y), RBAnchor.RESIZE_N, Color.LIGHT_GRAY));
			anchorPoints.add(new RBAnchor(new Point(r.x + r.width, r.y), RBAnchor.RESIZE_NE, fillColor));
			anchorPoints.add(new RBAnchor(new Point(r.x + r.width, (r.y + r.height/2)), RBAnchor.RESIZE_E, Color.LIGHT_GRAY));
			anchorPoints.add(new RBAnchor(new Point(r.x + r.width, r.y + r.height), RBAnchor.RESIZE_SE, fillColor));
			anchorPoints.add(new RBAnchor(new Point(r.x + (r.width/2), r.y + r.height), RBAnchor.RESIZE_S, Color.LIGHT_GRAY));
			anchorPoints.add(new RBAnchor(new Point(r.x, r.y + r.height), RBAnchor.RESIZE_SW, fillColor));
			anchorPoints.add(new RBAnchor(new Point(r.x, (r.y + r.height/2)), RBAnchor.RESIZE_W, Color.LIGHT_GRAY));
		}
		
		/**
		 * For a rotated preview, the point is rotated back about the panel centre and moved by the
		 * image offset. When rotation is 0 the point is returned as a copy without subtracting x
		 * and y.
		 */
		public Point toImagePoint(Point p) {
			Point imgPt = (Point) p.clone();
			if (rotation != 0) {
				imageTX.transform(p, imgPt);
				imgPt.x -= x;
				imgPt.y -= y;
			}
			return imgPt;
		}
	
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The texture is anchored to the image rectangle, so the single tile lines up with the
			// fill.
			Rectangle imageRect = new Rectangle(x, y, scaledImage.getWidth(), scaledImage.getHeight());
			LOGGER.debug("Image bounds centered, not rotated: " + imageRect);
			Graphics2D g2 = (Graphics2D)g;
			AffineTransform save = g2.getTransform();
			if (rotation != 0)
				g2.transform(tx);
			if (scaledImage != null) {
				g2.setPaint(new TexturePaint(scaledImage, imageRect));
				g2.fill(imageRect);
			}
			LOGGER.debug("crop flag " + cropping);
			// While a rubber band is drawn, everything outside it is dimmed with translucent gray.
			if (cropping) {
				Rectangle r = new Rectangle(x + Math.min(cropStartX, cropEndX),
						y + Math.min(cropStartY, cropEndY),
						Math.abs(cropEndX - cropStartX),
						Math.abs(cropEndY - cropStartY));
				LOGGER.debug("Crop rectangle: " + r);
	            Area area = new Area(imageRect);
	            area.subtract(new Area(r));
	            g2.setColor(new Color(100, 100, 100, 200));
	            g2.fill(area);
			}
			// Dims outside the crop outline, which may be a custom shape. The handles are then
			// painted after translating by the image offset, because they are in preview pixels.
			if (cropBounds != null) {
				Shape crop = getCropShape(pageObject);
				updateAnchors();
				Area area = new Area(imageRect);
	            area.subtract(new Area(crop));
	            LOGGER.debug("cheese " + area.getBounds());
	            g2.setColor(new Color(100, 100, 100, 200));
	            g2.fill(area);
	            g2.translate(x, y);
	            for (RBAnchor rbAnchor : anchorPoints) {
	            	rbAnchor.paint(g2);
	            }
			}
			// Restores the caller's transform, so the rotation and translation do not carry over
			// to later painting.
			g2.setTransform(save);
		}
		
		public void mouseDragged(MouseEvent e) {
			// Drags are ignored until a press inside the preview has started a rubber band.
			if (initialDrag && !cropping)
				return;
			Point p = toImagePoint(e.getPoint());
			boolean aspectLock = false;
			if (anchor != null) {
				switch (anchor.behavior) {
				case RBAnchor.RESIZE_NW:
				case RBAnchor.RESIZE_NE:
				case RBAnchor.RESIZE_SE:
				case RBAnchor.RESIZE_SW:
					aspectLock = true;
					break;
				default:
					break;
				}
			}
			// Rubber band: only the end follows the mouse, clamped to the preview.
			if (initialDrag) {
				cropEndX = p.x;
				cropEndY = p.y;
				if (cropEndX < 0)
					cropEndX = 0;
				if (cropEndY < 0)
					cropEndY = 0;
				if (cropEndX > scaledImage.getWidth())
					cropEndX = scaledImage.getWidth();
				if (cropEndY > scaledImage.getHeight())
					cropEndY = scaledImage.getHeight();
				cropWidth = Math.abs(cropEndX - cropStartX);
				cropHeight = Math.abs(cropEndY - cropStartY);
			} else if (resizing) {
				cropEndX = p.x;
				cropEndY = p.y;
				if (anchor != null) {
					if (anchor.behavior == RBAnchor.RESIZE_E || 
							anchor.behavior == RBAnchor.RESIZE_W) {
						cropEndY = cropBounds.y + cropBounds.height;
					} else if (anchor.behavior == RBAnchor.RESIZE_N || 
							anchor.behavior == RBAnchor.RESIZE_S) {
						cropEndX = cropBounds.x + cropBounds.width;
					}
				} 
				if (aspectLock) {
					constrainToAspect();
				}
				if (cropEndX > scaledImage.getWidth())
					cropEndX = scaledImage.getWidth();
				if (cropEndY > scaledImage.getHeight())
					cropEndY = scaledImage.getHeight();
				if (cropEndX < 0)
					cropEndX = 0;
				if (cropEndY < 0)
					cropEndY = 0;
				cropWidth = Math.abs(cropEndX - cropStartX);
				cropHeight = Math.abs(cropEndY - cropStartY);
			} else {
				p.translate(dragOffset.x, dragOffset.y);
				cropStartX = p.x;
				cropStartY = p.y;
				if (cropStartX <= 0)
					cropStartX = 0;
				if (cropStartY <= 0)
					cropStartY = 0;
				cropEndX = cropStartX + cropWidth;
				cropEndY = cropStartY + cropHeight;
				if (cropEndX > scaledImage.getWidth()) {
					cropStartX = scaledImage.getWidth() - cropWidth;
					cropEndX = scaledImage.getWidth();
				}
				if (cropEndY > scaledImage.getHeight()) {
					cropStartY = scaledImage.getHeight() - cropHeight;
					cropEndY = scaledImage.getHeight();
				}
			}

			// Rebuilt normalized after every drag, and painted at once so the box keeps up with
			// the mouse.
			cropBounds = new Rectangle(Math.min(cropStartX, cropEndX), 
					Math.min(cropStartY, cropEndY), cropWidth, cropHeight);
			updateAnchors();
			modified = true;
			paintImmediately(0, 0, getWidth(), getHeight());
		}
	
		@Override
		public void mouseMoved(MouseEvent e) {
			Point p = toImagePoint(e.getPoint());
			RBAnchor anchor = findAnchor(p);
			if (anchor != null) {
		    	Cursor cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	            if (anchor != null) {
	                switch (anchor.behavior) {
	                case RBAnchor.RESIZE_N:
	                	cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_NE:
	                	cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_E:
	                	cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_SE:
	                	cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_S:
	                	cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_SW:
	                	cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_W:
	                	cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
	                	break;
	                case RBAnchor.RESIZE_NW:
	                	cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
	                	break;
	                default:
	                	break;
	                }
	            }
	            if (getCursor() != cursor)
					setCursor(cursor);
			} else {
				if (cropBounds != null && cropBounds.contains(p))
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				else if (cropBounds == null && (p.x < scaledImage.getWidth() && p.x >= 0) && 
						(p.y < scaledImage.getHeight() && p.y >= 0))
					setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
				else
					setCursor(Cursor.getDefaultCursor());
			}
		}
	
		@Override
		public void mouseClicked(MouseEvent e) {
		}
	
		@Override
		public void mousePressed(MouseEvent e) {// move the origin
			Point p = toImagePoint(e.getPoint());
	        anchor = findAnchor(p);
	        RBAnchor a = anchor;
	        int behavior = 0;
	        // A press on the preview with no box yet starts a zero-size rubber band. A press
	        // outside leaves cropping false, and the release then clears the box.
	        if (initialDrag) {
				Rectangle imageRect = new Rectangle(scaledImage.getWidth(), scaledImage.getHeight());
				if (imageRect.contains(p)) {
					cropStartX = cropEndX = p.x;
					cropStartY = cropEndY = p.y;
					cropping = true;
					cropWidth = 0;
					cropHeight = 0;
				}
	        } else {
		        // Sets the opposite corner or edge as the fixed start and the grabbed side as the
		        // moving end. NE and SW fall through to the N and W set-up after storing a
		        // negative ratio. Example: a 200x100 box gives -2.
		        if (a != null) {
		            behavior = a.behavior;
		            switch (behavior) {
		            case RBAnchor.RESIZE_NE:
		            	aspectRatio = -((double)cropBounds.width / (double)cropBounds.height);
		            case RBAnchor.RESIZE_N:
						cropStartX = cropBounds.x;
						cropStartY = cropBounds.y + cropBounds.height;
						cropEndX = cropBounds.x + cropBounds.width;
						cropEndY = cropBounds.y;
						break;
		            case RBAnchor.RESIZE_SW:
		            	aspectRatio = -((double)cropBounds.width / (double)cropBounds.height);
		            case RBAnchor.RESIZE_W:
		            	cropStartX = cropBounds.x + cropBounds.width;
		            	cropStartY = cropBounds.y;
		            	cropEndX = cropBounds.x;
		            	cropEndY = cropBounds.y + cropBounds.height;
		            	break;
		            case RBAnchor.RESIZE_SE:
		            	aspectRatio = ((double)cropBounds.width / (double)cropBounds.height);
		            case RBAnchor.RESIZE_E:
		            case RBAnchor.RESIZE_S:
		            	cropStartX = cropBounds.x;
		            	cropStartY = cropBounds.y;
		            	cropEndX = cropBounds.x + cropBounds.width;
		            	cropEndY = cropBounds.y + cropBounds.height;
		            	break;
		            case RBAnchor.RESIZE_NW:
		            	aspectRatio = ((double)cropBounds.width / (double)cropBounds.height);
		            	cropStartX = cropBounds.x + cropBounds.width;
		            	cropStartY = cropBounds.y + cropBounds.height;
		            	cropEndX = cropBounds.x;
		            	cropEndY = cropBounds.y;
		                break;
		            }
		            resizing = true;
		            cropWidth = Math.abs(cropEndX - cropStartX);
		            cropHeight = Math.abs(cropEndY - cropStartY);
		        } else {
					cropStartX = cropBounds.x;
					cropStartY = cropBounds.y;
					cropEndX = cropBounds.x + cropBounds.width;
					cropEndY = cropBounds.y + cropBounds.height;
		        	p.x = p.x > cropEndX ? cropEndX : p.x;
		        	p.y = p.y > cropEndY ? cropEndY : p.y;
		        	int offsetX = cropStartX - p.x;
		        	int offsetY = cropStartY - p.y;
		            dragOffset.x = offsetX;
		            dragOffset.y = offsetY;
		            p.translate(dragOffset.x, dragOffset.y);
		        }
		        updateAnchors();
		        repaint();
	        }
		}
		
		/**
	     * method to constrain to aspect
	     */
		private void constrainToAspect() {
			Point p = new Point(0, 0);
			double width = (cropEndY - cropStartY) * aspectRatio;
			p.x = (int) (cropStartX + width);
			p.y = cropEndY;
			if (cropEndX > p.x) {
				double height = (cropEndX - cropStartX) / aspectRatio;
				p.x = cropEndX;
				p.y = (int) (cropStartY + height);
			}
			// Example: a 400x300 preview, start (0,0), ratio 2 and a point at (500,250) give
			// height 200, so the point becomes (400,200).
			if (p.x > scaledImage.getWidth()) {
				double height = (double)(scaledImage.getWidth() - cropStartX) / aspectRatio;
				p.x = scaledImage.getWidth();
				p.y = (int) (cropStartY + height);
			}
			
			if (p.y > scaledImage.getHeight()) {
				double height = (double)(scaledImage.getHeight() - cropStartY);
				width = height * aspectRatio;
				p.x = (int) (cropStartX + width);
				p.y = scaledImage.getHeight();
			}
			
			cropEndX = p.x;
			cropEndY = p.y;
	    }
	
		@Override
		public void mouseReleased(MouseEvent e) {
			Point p = toImagePoint(e.getPoint());
			boolean aspectLock = false;
			if (anchor != null) {
				switch (anchor.behavior) {
				case RBAnchor.RESIZE_NW:
				case RBAnchor.RESIZE_NE:
				case RBAnchor.RESIZE_SE:
				case RBAnchor.RESIZE_SW:
					aspectLock = true;
					break;
				default:
					break;
				}
			}
			// Ends a rubber band. It is clamped to the panel and then to the preview, and a zero
			// width or height discards it and waits for a new press.
			if (initialDrag) {
				if (!cropping) {
					cropBounds = null;
					contentPanel.repaint();
					return;
				}
				cropping = false;
				initialDrag = false;
				Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
				boundImage(rect);
				if (cropEndX > scaledImage.getWidth())
					cropEndX = scaledImage.getWidth();
				if (cropEndY > scaledImage.getHeight())
					cropEndY = scaledImage.getHeight();
				if (cropEndX < 0)
					cropEndX = 0;
				if (cropEndY < 0)
					cropEndY = 0;
				cropWidth = Math.abs(cropEndX - cropStartX);
				cropHeight = Math.abs(cropEndY - cropStartY);
				if (cropWidth == 0 || cropHeight == 0) {
					initialDrag = true;
					cropBounds = null;
					contentPanel.repaint();
					return;
				}
				
				// Puts the start back at the top-left corner when the rubber band was drawn
				// leftward, upward or both. Example: start (100,100), end (40,160), size 60x60:
				// the start becomes (40,100). A drag with zero width or height leaves no box.
				if (cropEndX < cropStartX && cropStartY < cropEndY) {
					cropStartX = cropEndX;
					cropStartY = cropEndY - cropHeight;
				} else if (cropStartX < cropEndX && cropStartY > cropEndY) {
					cropStartX = cropEndX - cropWidth;
					cropStartY = cropEndY;
				} else if (cropStartX > cropEndX && cropStartY > cropEndY) {
					cropStartX = cropEndX;
					cropStartY = cropEndY;
				}
				// Positive, because the start has just been moved to the top-left corner.
				aspectRatio = (double)cropWidth / (double)cropHeight;
			} else if (resizing) {
				cropEndX = p.x;
				cropEndY = p.y;
				if (anchor != null) {
					if (anchor.behavior == RBAnchor.RESIZE_E || 
							anchor.behavior == RBAnchor.RESIZE_W) {
						cropEndY = cropBounds.y + cropBounds.height;
					} else if (anchor.behavior == RBAnchor.RESIZE_N || 
							anchor.behavior == RBAnchor.RESIZE_S) {
						cropEndX = cropBounds.x + cropBounds.width;
					}
				} 
				if (aspectLock) {
					constrainToAspect();
				}
				if (cropEndX > scaledImage.getWidth())
					cropEndX = scaledImage.getWidth();
				if (cropEndY > scaledImage.getHeight())
					cropEndY = scaledImage.getHeight();
				if (cropEndX < 0)
					cropEndX = 0;
				if (cropEndY < 0)
					cropEndY = 0;
				cropWidth = Math.abs(cropEndX - cropStartX);
				cropHeight = Math.abs(cropEndY - cropStartY);
				resizing = false;
			} else {
				p.translate(dragOffset.x, dragOffset.y);
				cropStartX = p.x;
				cropStartY = p.y;
				if (cropStartX <= 0)
					cropStartX = 0;
				if (cropStartY <= 0)
					cropStartY = 0;
				cropEndX = cropStartX + cropWidth;
				cropEndY = cropStartY + cropHeight;
				if (cropEndX > scaledImage.getWidth()) {
					cropStartX = scaledImage.getWidth() - cropWidth;
					cropEndX = scaledImage.getWidth();
				}
				if (cropEndY > scaledImage.getHeight()) {
					cropStartY = scaledImage.getHeight() - cropHeight;
					cropEndY = scaledImage.getHeight();
				}
			}
			// Each release marks the crop modified and stores a normalized box, so OK applies even
			// an unchanged move.
			modified = true;
			updateAnchors();
			cropBounds = new Rectangle(Math.min(cropStartX, cropEndX), 
					Math.min(cropStartY, cropEndY), cropWidth, cropHeight);
			scrollRectToVisible(cropBounds);
			contentPanel.repaint();
		}
	
		@Override
		public void mouseEntered(MouseEvent e) {
		}
	
		@Override
		public void mouseExited(MouseEvent e) {
			// Resets the cursor, because mouseMoved no longer updates it outside the panel.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		/**
		 * Returns the first handle that reports a hit, in list order starting with NW.
		 */
		private RBAnchor findAnchor(Point p) {
	        for (RBAnchor ra : anchorPoints) {
	            if (ra.isAt(p))
	                return ra;
	        }
	        return null;
	    }
	}

	/**
	 * Sends mouse positions, in preview pixels, to the shared point model that drives both rulers.
	 */
	final class CanvasMouseHandler extends MouseInputAdapter
	{
	
		private CropObjectDialog dialog;
	
		private CanvasMouseHandler()
		{
			super();
			this.dialog = CropObjectDialog.this;
		}
	
		public void mouseDragged(MouseEvent e)
		{
			Point p = dialog.imagePanel.toImagePoint(e.getPoint());
			boolean cropping = dialog.cropping;
			// Drag points to the left of or above the preview, or more than 10 pixels past its
			// right or bottom edge, are ignored.
			if ((p.x < 0 || p.y < 0) || (p.x > dialog.scaledImage.getWidth() + 10 || p.y > dialog.scaledImage.getHeight() + 10))
				return;
			dialog.pointModel.setPoint(p.x, p.y, true);
		}
	
		public void mouseMoved(MouseEvent e)
		{
			Point p = dialog.imagePanel.toImagePoint(e.getPoint());
			// For plain moves the bottom margin is 20 pixels instead of 10.
			if ((p.x < 0 || p.y < 0) || (p.x > dialog.scaledImage.getWidth() + 10 || p.y > dialog.scaledImage.getHeight() + 20))
				return;
			dialog.pointModel.setPoint(p.x, p.y);
		}
	
		public void mouseEntered(MouseEvent e)
		{
		}
	
		public void mouseExited(MouseEvent e)
		{
		}
	}
	
} // end class CropObjectDialog
