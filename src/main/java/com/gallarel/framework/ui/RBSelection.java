package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;
import com.gallarel.model.ImageObject;
import com.gallarel.model.PageObject;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.util.ChangeObjectData;
import com.gallarel.util.ProjectDefines;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * An Observable which notifies its observers when the user moves, resizes or
 * rotates the selected objects on a ProjectCanvas.
 */
public class RBSelection extends Observable {
       
	/** The component on which the rubber band is displayed. */
	private ProjectCanvas canvas;
	
	/** The component which display the resulting object. */
	private Component owner;

	/** The corner of the rubber band where the user first presses. */
	private Point startPoint;

	/**
	 * The rubber band follows the mouse (when dragging it) or the size of the
	 * object we are dragging around.
	 */
	private Point endPoint;
	
	/**
	 * Offset from the mouse to the bounds origin, kept while moving so the grab point does not
	 * jump.
	 */
	private Point offsetPoint;

	/** A cache for the rubberband object. */
	private Graphics graphics;

	/** A flag indicating whether object allows resizing. */
	public boolean resizable;

	/**
	 * When set, corner drags keep the width-to-height ratio.
	 */
	public boolean keepAspectRatio;
	
	/** A flag indicating whether the cursor is above the rotate icon. */
	private boolean rotationHover;
	
	/**
	 * True while a press that began inside the selection, not on an anchor, is being dragged.
	 */
	private boolean moving;

	/**
	 * 1 = no axis lock, 2 = horizontal only, 3 = vertical only.
	 */
	private int axisLock;
	
	/** A cache for the transformed rubber band. */
	private Rectangle bounds;

	/* Maintain ratio between width and height. */
	private double aspectRatio;

	/* Rotation of the selection in degrees. */
	private int rotation;
	/* dragRotation works between -180 to 180 degrees. */
	private int dragRotation;
	/* starting angle of a rotation drag, measured from the start point
	to the center of the bounds.*/
	private double startAngle;
	
	/**
	 * Undoes the selection's rotation around its centre, in canvas units.
	 */
	private AffineTransform rotationTransform;

	/** The means by which the rubber band is resized. */
	private ArrayList<RBAnchor> anchors;

	/** The anchor being dragged. */
	private RBAnchor activeAnchor;
	
	private SelectionRectangle selectionRect;
	private MouseHandler mouseHandler;
	private MouseMotionHandler mouseMotionHandler;
	
	/**
	 * Rectangle reported for a resize, taken from the selection rectangle on release.
	 */
	private Rectangle finishRect;
	/** In case the user is dragging a new graphic over one or more photo placeholders. */
	private PageObject dropTarget;
	
	private JLabel angleLabel;
	private JLayeredPane layeredPane;
	
	/**
	 * Rotation by dragging a corner handle works only when this and bRotateObject are both true.
	 */
	private boolean rotateWithMouse;
	/**
	 * Passed to the selection rectangle when a move starts.
	 */
	public boolean drawGoofy;
	public boolean bRotateObject;
	
	/** Shared countdown so that only one release over the selected objects notifies. */
	private static int selectionCounter ;

	/**
	 * True while a press on the right-hand page is being handled. Points then carry an extra page
	 * width.
	 */
	private boolean rightPage ;
	
	// Rotation cursors, created once
	private static Cursor cursorSW;
	private static Cursor cursorSE;
	private static Cursor cursorNW;
	private static Cursor cursorNE;
	private static Cursor cursorN;
	private static Cursor cursorS;
	private static Cursor cursorE;
	private static Cursor cursorW;
	private static Logger log = Logger.getLogger(RBSelection.class);

	
	/**
	 * Converts a canvas point to screen coordinates.
	 */
	public Point scaleCanvasPoint(Point p) {
		if(p != null) {
			if(rightPage) p.translate(ProjectDefines.CanvasWidth, 0);
			// The inverse of the mouse-press conversion. Example: canvas (200,100), scale 0.5,
			// offset (20,10) gives screen (120,60). The point is changed in place and also
			// returned. A null point comes back as null.
			p.x = (int)Math.round((p.x * canvas.getScale().x));
			p.y = (int)Math.round((p.y * canvas.getScale().y));
			p.translate(canvas.getOffsetX(), canvas.getOffsetY());
		}
		return p;
	}
	/**
	 * Create a new RBSelection delegate instance.
	 * 
	 * @param _owner the Component that owns this delegate
	 * @param rect a Rectangle with the starting bounds
	 */
	public RBSelection(Component _owner, Rectangle rect) {
		anchors = new ArrayList<RBAnchor>();
		resizable = true; // in case they have no selections allow them to drag.
		keepAspectRatio = true;
		rotationHover = false; 
		moving = false;
		axisLock = 1;
		offsetPoint = new Point(0, 0);
		endPoint = new Point();
		drawGoofy = false;
		bRotateObject = true;
		rightPage = false;	// You are on left by default.
		
		finishRect = null;
		dropTarget = null;
		
		owner = _owner;
		// Collect the view from which this object is created.
		canvas = Builder.mainDialog.getCanvas();
		// The canvas must already be inside a root pane here.
		layeredPane = canvas.getRootPane().getLayeredPane();

		
		//create cursors for ROTATION
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The platform may return a size other than 16x16. The icon is drawn at the origin and the
		// hotspot stays at (8,8).
		Dimension csize = toolkit.getBestCursorSize(16, 16);
		ImageIcon cicon = new ImageIcon(getClass().getResource("/images/rotatecursor.gif"));
		BufferedImage cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
		cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
		toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation Cursor");
		cimage.flush();
		
		// The rotation cursors are static, so only the first instance builds them.
		if(this.cursorNW == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateNW.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorNW = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation NW");
			cimage.flush();
		} 
		if(this.cursorNE == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateNE.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorNE = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation NE");
			cimage.flush();
		} 
		if(this.cursorSE == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateSE.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorSE = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation SE");
			cimage.flush();
		} 
		if(this.cursorSW == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateSW.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorSW = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation SW");
			cimage.flush();
		}
		if(this.cursorN == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateN.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorN = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation N");
			cimage.flush();
		} 
		if(this.cursorS == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateS.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorS = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation S");
			cimage.flush();
		}
		if(this.cursorE == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateE.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorE = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation E");
			cimage.flush();
		}
		if(this.cursorW == null){
			cicon = new ImageIcon(getClass().getResource("/images/RotateW.gif"));
			cimage = new BufferedImage (csize.width, csize.height, BufferedImage.TYPE_INT_ARGB);
			cimage.getGraphics().drawImage (cicon.getImage(), 0, 0, null);
			cursorW = toolkit.createCustomCursor (cimage, new Point (8,8),"Rotation W");
			cimage.flush();
		}

		
		// Set the current rectangle by scale it.
		bounds= canvas.scaleScreenRect(new Rectangle(rect));
		selectionRect = new SelectionRectangle();
		selectionRect.setCheckForCanvasShift(true);

		mouseHandler = new MouseHandler();
		mouseMotionHandler = new MouseMotionHandler();
		canvas.addMouseListener(mouseHandler);
		canvas.addMouseMotionListener(mouseMotionHandler);
		
		// in case you don't have mouse motion, show at least these.
		Builder.mainDialog.getStatusArea().setText("X:" + rect.x + " Y:" + rect.y + "  W:" + rect.width + " H:" + rect.height);
		
    	owner.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  	
		rotateWithMouse = FeatureMap.getInstance().get("RotateWithMouse");
    }

	public void setOwner(Component _owner) {
		owner = _owner;
	}

	public void mouseMoved(MouseEvent event) {
		Point p = event.getPoint();
		p = canvas.scaleMousePt(p);
		// Set the anchor being dragged so we can scale the rectangle.
		activeAnchor = getAnchor(p);
		rotationHover = isRotation(p, activeAnchor);
		Component component = canvas;
		// The owner gets the cursor only when it is not the canvas and the mouse is over it.
		if (!(owner instanceof ProjectCanvas) && owner.getBounds().contains(event.getPoint()))
			component = owner;
		updateCursor(component );
	}

	public boolean isRotation() {
		/*
		 * True when rotating is enabled and the cursor is on the rotation
		 * border of a corner anchor.
		 */
		if(rotateWithMouse && bRotateObject){
			// Only the corner anchors NE, SE, SW and NW can rotate.
			if(activeAnchor != null && rotationHover && (activeAnchor.behavior == 8 || activeAnchor.behavior == 2 
					|| activeAnchor.behavior == 4 || activeAnchor.behavior == 6)){
				return true;
			}
			
		}
		return(false);
	}

	/** 
	 * Find out if the mouse pointer is over a rotation anchor.
	 */
	public boolean isRotation(Point p, RBAnchor anchor) {
		
		if(anchor != null){
			Point loc = anchor.getLocation();
			Dimension dim = anchor.getDimension();
			Rectangle aRect = new Rectangle(loc.x - (dim.width / 2), loc.y - (dim.height / 2), dim.width, dim.height);
			// Transform the check point to compare with the anchor.
			this.transformPoint(p);
			if(aRect.contains(p)){
				// Only the outer border of the anchor rotates.
				aRect.grow(-2, -2);
				if(!aRect.contains(p)){
					return true;
				}
			}
		}
		return(false);
	}
	
	public void setRotation(int r){
		rotation = r;
		dragRotation = r;
		selectionRect.setRotation(dragRotation);
		// Transform that undoes the rotation around the center of the bounds.
		Rectangle canvasBounds = canvas.deScaleScreenRect((Rectangle)bounds.clone());
		// The transform works in canvas units around the centre of the descaled bounds and undoes
		// the rotation by turning through -r.
		rotationTransform = AffineTransform.getRotateInstance(Math.toRadians(-r), canvasBounds.getCenterX(), canvasBounds.getCenterY());
	}
	
	public void setBounds(Rectangle rect){
		// rect is in canvas units. Bounds keeps the screen-scaled copy, while the transform centre
		// stays in canvas units.
		bounds.setBounds(canvas.scaleScreenRect(rect.getBounds()));
		
		this.setStartPoint(rect.getLocation());
		this.endPoint.x = rect.x + rect.width;
		this.endPoint.y = rect.y + rect.height;
		// Setup a transform for rotation. calculate the center of the rectangle.
		rotationTransform = AffineTransform.getRotateInstance(Math.toRadians(-rotation), rect.getCenterX(), rect.getCenterY());
	}
	
	/**
	 * Return the first anchor found at the specified Point.
	 * 
	 * @param p a Point
	 * @return the first anchor found at the Point or null if
	 * no anchor is found
	 */
	public RBAnchor getAnchor(Point p) {
		if(canvas.countSelectedObjects() == 1){
			// Undo the rotation before testing the anchors.
			RBAnchor anchor;
			// A copy is rotated, so the caller's point is left unchanged.
			Point rotatedPt = (Point)p.clone();
			this.transformPoint(rotatedPt);
			if(anchors != null){
				for (Iterator<RBAnchor> iterator = anchors.iterator(); iterator.hasNext(); ) {
					anchor = iterator.next();
		
					if (anchor.isAt(rotatedPt)) {
						return anchor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * With zero rotation the point is left untouched and the transform is not used.
	 */
	public void transformPoint(Point p){
		if(this.rotation != 0.0){
			rotationTransform.transform(p, p);
		}
	}


	/**
	 * Draw the rubber band.
	 */
	protected void draw() {
		drawRubberBand(graphics);
	}

	/** 
	 * Nothing to erase.
	 */
	protected void erase() {
	}

	/* Moves the corner of the selection rectangle to the end point. */
	protected void drawRubberBand(Graphics g) {
		selectionRect.updateCorner(getEndPoint());
	}
	
	public void paint(Graphics g){
		drawAnchors(g);
	}
	
	/**
	 * Paint every anchor.
	 */
	protected void drawAnchors(Graphics g) {
		for (Iterator<RBAnchor> iterator = anchors.iterator(); iterator.hasNext(); ) {
			RBAnchor anchor = iterator.next();
			anchor.paint(g);
		}
	}

	/**
	 * Add an anchor to the rectangle
	 *
	 * @param p a Point
	 * @param direction an int representing one of the RB anchors
	 * @see RBAnchor
	 */
	public void addAnchor(Point p, int direction) {
		anchors.add(new RBAnchor(p, direction));
	}


	/**
	 * Delete all the anchors
	 *
	 */
	public void deleteAnchors() {
		anchors.clear();
	}

	private void updateCursor(Component component) {
		// Move cursor by default.
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		
		// Pick the resize cursor matching the anchor at the current rotation.
		if(activeAnchor != null){
			// Resize cursors step one compass point for every 45 degrees of committed rotation.
			// Values outside -180 to 180 keep the move cursor.
			switch (activeAnchor.behavior) {
			case 1: // N
				// For edge anchors 180 gives the same cursor as 0, since these cursors point both
				// ways along the same axis.
				if((0.0 <= rotation && rotation <= 44.0) || rotation == 180.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if((-1 >= rotation && -44 <= rotation) || rotation == -180){
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && -89 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				break;
			case 2: // NE
				if(0.0 <= rotation && rotation <= 44) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(-1 >= rotation && -44 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && -89 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(rotation == 180.0 || rotation== -180.0){
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				break;
			case 3: // E
				if((0.0 <= rotation && rotation <= 44.0) || rotation == 180.0){
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if((-1 >= rotation && -44 <= rotation) || rotation == -180.0){
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && -89 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation){
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				break;
			case 4: // SE
				if(0.0 <= rotation && rotation <= 44.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(-1 >= rotation && - 44 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && - 89 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(rotation == 180.0 || rotation == -180.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				break;
			case 5: // S
				if((0.0 <= rotation && rotation <= 44.0) || rotation == 180.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if((-1 >= rotation && -44 <= rotation) || rotation == -180) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && -89 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				break;
			case 6: // SW
				if(0.0 <= rotation && rotation <= 44.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(-1 >= rotation && - 44 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && - 89 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(rotation == 180.0 || rotation == -180.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				break;
			case 7: // W
				if((0.0 <= rotation && rotation <= 44.0) || rotation == 180.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if((-1 >= rotation && -44 <= rotation) || rotation == -180) {
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && -89 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				break;
			case 8: // NW
				if(0.0 <= rotation && rotation <= 44.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if(45 <= rotation && rotation <= 89) {
					cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				}
				else if(90 <= rotation && rotation <= 134) {
					cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				}
				else if(135 <= rotation && rotation <= 179) {
					cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				}
				else if(-1 >= rotation && -44 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				}
				else if(-45 >= rotation && -89 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				}
				else if(-90 >= rotation && -134 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				}
				else if(-135 >= rotation && -179 <= rotation) {
					cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				}
				else if(rotation == 180.0 || rotation == -180.0) {
					cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				}
				break;
			}
		}
		
		if(isRotation()){
			// Rotation cursors follow the live dragRotation, in bands centred on 0, ±45, ±90, ±135
			// and 180.
			switch (activeAnchor.behavior) {
			case 8: // NW
				if(dragRotation >= -30 && dragRotation <= 29){
					cursor = cursorNW;
				}
				else if(dragRotation >= 30 && dragRotation <= 59){
					cursor = cursorN;
				}
				else if(dragRotation >= 60 && dragRotation <= 119){
					cursor = cursorNE;
				}
				else if(dragRotation >= 120 && dragRotation <= 149){
					cursor = cursorE;
				}
				else if(dragRotation >= 150 || dragRotation <= -149){
					cursor = cursorSE;
				}
				else if(dragRotation >= -150 && dragRotation <= -119){
					cursor = cursorS;
				}
				else if(dragRotation >= -120 && dragRotation <= -59){
					cursor = cursorSW;
				}
				else if(dragRotation >= -60 && dragRotation <= -29){
					cursor = cursorW;
				}
				else {
					// A null cursor makes the component use its parent's cursor.
					cursor = null;
				}
				break;
			case 4: // SE
				if(dragRotation >= -30 && dragRotation <= 29){
					cursor = cursorSE;
				}
				else if(dragRotation >= 30 && dragRotation <= 59){
					cursor = cursorS;
				}
				else if(dragRotation >= 60 && dragRotation <= 119){
					cursor = cursorSW;
				}
				else if(dragRotation >= 120 && dragRotation <= 149){
					cursor = cursorW;
				}
				else if(dragRotation >= 150 || dragRotation <= -149){
					cursor = cursorNW;
				}
				else if(dragRotation >= -150 && dragRotation <= -119){
					cursor = cursorN;
				}
				else if(dragRotation >= -120 && dragRotation <= -59){
					cursor = cursorNE;
				}
				else if(dragRotation >= -60 && dragRotation <= -29){
					cursor = cursorE;
				}
				else {
					cursor = null;
				}
				break;
			case 6: // SW
				if(dragRotation >= -30 && dragRotation <= 29){
					cursor = cursorSW;
				}
				else if(dragRotation >= 30 && dragRotation <= 59){
					cursor = cursorW;
				}
				else if(dragRotation >= 60 && dragRotation <= 119){
					cursor = cursorNW;
				}
				else if(dragRotation >= 120 && dragRotation <= 149){
					cursor = cursorN;
				}
				else if(dragRotation >= 150 || dragRotation <= -149){
					cursor = cursorNE;
				}
				else if(dragRotation >= -150 && dragRotation <= -119){
					cursor = cursorE;
				}
				else if(dragRotation >= -120 && dragRotation <= -59){
					cursor = cursorSE;
				}
				else if(dragRotation >= -60 && dragRotation <= -29){
					cursor = cursorS;
				}
				else {
					cursor = null;
				}
				break;
			case 2: // NE
				if(dragRotation >= -30 && dragRotation <= 29) {
					cursor = cursorNE;
				}
				else if(dragRotation >= 30 && dragRotation <= 59) {
					cursor = cursorE;
				}
				else if(dragRotation >= 60 && dragRotation <= 119) {
					cursor = cursorSE;
				}
				else if(dragRotation >= 120 && dragRotation <= 149) {
					cursor = cursorS;
				}
				else if(dragRotation >= 150 || dragRotation <= -149){
					cursor = cursorSW;
				}
				else if(dragRotation >= -150 && dragRotation <= -119){
					cursor = cursorW;
				}
				else if(dragRotation >= -120 && dragRotation <= -59) {
					cursor = cursorNW;
				}
				else if(dragRotation >= -60 && dragRotation <= -29) {
					cursor = cursorN;
				}
				else {
					cursor = null;
				}
				break;
			}
		}
		// Predefined and rotation cursors are shared instances, so a reference comparison is
		// enough to skip redundant setCursor calls.
		if(component.getCursor() != cursor)
			component.setCursor(cursor);
	}


	public void delete() {
		canvas.removeMouseListener(mouseHandler);
		canvas.removeMouseMotionListener(mouseMotionHandler);
		canvas.remove(selectionRect);
		anchors.clear();
		anchors = null;
		
		if(layeredPane != null && angleLabel != null){
			layeredPane.remove(angleLabel);
			layeredPane.repaint();
		}
		
		if (graphics != null)
			graphics.dispose();
		graphics = null;
		dropTarget = null;
		Builder.mainDialog.getStatusArea().setText("");
		owner.setCursor(Cursor.getDefaultCursor());
	}

	public final MouseHandler getMouseHandler() {
		return mouseHandler;
	}

	public final MouseMotionHandler getMouseMotionHandler() {
		return mouseMotionHandler;
	}

	protected final Point getEndPoint() {
		if (endPoint == null)
			setEndPoint(new Point(0, 0));
		return endPoint;
	}

	protected final Point getStartPoint() {
		if (startPoint == null)
			setStartPoint(new Point(0, 0));
		return startPoint;
	}

	/** 
	 * The object fires an update event any time the
	 * rubber band is dragged to and from an new Point and the
	 * observer will manipulate the associated objects accordingly. <br>
	 * This may simply means altering the object rotation.
	 */
	protected void notifyRubberBandObject() {
		ChangeObjectData data;
		// A pending drop target takes priority over rotation, move and resize.
		if(dropTarget!=null) {
			// This doesn't necessarily mean that the image has been successfully
			// dropped in.
			data = new ChangeObjectData(dropTarget, ChangeObjectData.Action.SUCKUP);
			setChanged();
			notifyObservers(data);
		} else if(isRotation()){
			data = new ChangeObjectData(dragRotation, ChangeObjectData.Action.ROTATE);
			setChanged();
			notifyObservers(data);
		}
		else {
			int minX;
			int maxX;
			if (getStartPoint().x < getEndPoint().x) {
				minX = getStartPoint().x;
				maxX = getEndPoint().x;
			} else {
				minX = getEndPoint().x;
				maxX = getStartPoint().x;
			}
			int minY;
			int maxY;
			if (getStartPoint().y < getEndPoint().y) {
				minY = getStartPoint().y;
				maxY = getEndPoint().y;
			} else {
				minY = getEndPoint().y;
				maxY = getStartPoint().y;
			}
			int width = maxX - minX;
			int height = maxY - minY;
			// A band with zero width or height sends no notification.
			if (width > 0 && height > 0) {
				ChangeObjectData.Action behavior = ChangeObjectData.Action.RESIZE;
				if (moving) {
					// For a move, x and y carry the displacement from the original bounds, not a
					// position. Example: bounds at (100,50) dragged to (130,60) sends
					// Rectangle(30,10,width,height).
					minX = getStartPoint().x - bounds.x;
					minY = getStartPoint().y - bounds.y;
					behavior = ChangeObjectData.Action.MOVE;
				}
				if(moving){
					data = new ChangeObjectData(new Rectangle(minX, minY, width, height), behavior);
				}
				else {
					// Edge anchors keep the other dimension of the bounds.
					if(activeAnchor.behavior == 3 || activeAnchor.behavior == 7)
						finishRect.height =  bounds.height;
					else if(activeAnchor.behavior == 1 || activeAnchor.behavior == 5)
						finishRect.width =  bounds.width;
					data = new ChangeObjectData(finishRect, behavior);
				}
				setChanged();
				notifyObservers(data);
			}
		}
	}

	/** Sets the end point of the rubber band, keeping the aspect
	 * ratio or a fixed side while resizing.
	 * 
	 * @param p the end point of the rubber band
	 */
	protected final void setEndPoint(Point p) {
		if (resizable) {
			if (aspectRatio != 0.0) {
				endPoint = calculateBox(p);
			} else {
				/* Define the end point of the last mouse event */
				endPoint = new Point(p);
				/* Edge anchors only resize along one axis */
				if (activeAnchor != null) {
					if (activeAnchor.behavior == 3
							|| activeAnchor.behavior == 7) {
						// E and W anchors pin y to the bottom edge so only the width changes.
						endPoint.y = bounds.y + bounds.height;
					}
					else if(activeAnchor.behavior == 1 
								|| activeAnchor.behavior == 5) {
						// N and S anchors pin x to the right edge so only the height changes.
						endPoint.x = bounds.x + bounds.width;
					}
				}
			}
		} else {
			// While moving, the start point follows the mouse and the end point keeps the bounds
			// size, so the band moves without changing shape.
			setStartPoint(p);
			endPoint.x = p.x + bounds.width;
			endPoint.y = p.y + bounds.height;
		}
	}

	/**
	 * Calculation of the selection box used when the aspect ratio of an
	 * object's width and height must be maintained.
	 * @param lastPoint the last location from a mouse event
	 * @return the Point that should represent the lower corner of the box
	 */
	protected Point calculateBox(Point lastPoint) {
		Point startPoint = getStartPoint();
		Point endPoint = new Point(0, 0);

		double h = lastPoint.y - startPoint.y;
		// The height drives the width first. Example: ratio 2, start (0,0), mouse (300,100) gives
		// h=100, w=200 and a candidate corner at (200,100).
		double w = aspectRatio * h;

		endPoint.x = (int) Math.round(startPoint.x + w);
		endPoint.y = lastPoint.y;

		// If the mouse lies further right than the candidate, the width drives instead. In the
		// example, w=300 and h=150, giving (300,150).
		if (lastPoint.x > endPoint.x) {
			w = lastPoint.x - startPoint.x;
			h = w / aspectRatio;

			endPoint.x = lastPoint.x;
			endPoint.y = (int) Math.round(startPoint.y + h);
		}

		// With the mouse on the start point both offsets are zero and the start point object
		// itself is returned. That is why startPoint.equals(endPoint) holds right after start().
		if (w == 0.0 && h == 0.0)
			return startPoint;

		return endPoint;
	}

	/**
	 * Sets the startpoint for the rubber band as well as for the
	 * selection rectangle.
	 * @param startPoint
	 */
	protected final void setStartPoint(Point startPoint) {
		// The start point is kept by reference, and the selection rectangle is kept in step with
		// it.
		this.startPoint = startPoint;
		selectionRect.setInitialPoint(startPoint);
	}

	protected final void setOffsetPoint(Point p) {
		offsetPoint = p;
	}
	
	protected void start(Point point) {
		setStartPoint(point);
		setEndPoint(point);
	}

	protected void stop(Point point) {
		setEndPoint(point);
	}
	
	
	/** Moves, resizes or rotates the selection while dragging. */
	public class MouseMotionHandler extends MouseMotionAdapter {
		private RBSelection selection;
		
        public MouseMotionHandler(){
        	super();
        	selection = RBSelection.this;
        }
        
		@Override
		public void mouseDragged(MouseEvent event) {
			// graphics is non-null only between a press that started a drag and the next release.
			if (selection.graphics != null) {
				selection.canvas.setObjectDragging(true);
				// Ignore drags with the middle or right button.
				if(event.getModifiers() == (InputEvent.BUTTON2_MASK | InputEvent.CTRL_MASK) || event.getModifiers() == InputEvent.BUTTON2_MASK 
						|| event.getModifiers() == InputEvent.BUTTON3_MASK) {
					return;
				}
			
				selection.erase();
				Point currentPoint = event.getPoint();
				currentPoint.translate(selection.offsetPoint.x, selection.offsetPoint.y);
				// Make selection align on object -> grid.
				Rectangle newRect = new Rectangle(currentPoint.x, currentPoint.y, selection.bounds.width, selection.bounds.height);
				// Grid snapping works in canvas units, so the rectangle is descaled first and its
				// snapped location scaled back to screen units.
				selection.canvas.deScaleScreenRect(newRect);
				if(Builder.mainDialog.snapToGrid(newRect)) {
					currentPoint = selection.canvas.scaleScreenRect(newRect).getLocation();
				}
				if(selection.moving){
					
					// Shift locks the move to the dominant axis.
					if(event.isShiftDown()){
						// axisLock 1 means undecided, 2 locks y (horizontal move) and 3 locks x
						// (vertical move). It is chosen once from the larger offset so far and
						// kept while Shift stays down. If dx equals dy it stays undecided and is
						// checked again on the next drag.
						if(selection.axisLock == 1){
							int dx = Math.abs(selection.startPoint.x - selection.bounds.x);
							int dy = Math.abs(selection.startPoint.y - selection.bounds.y);
							if(dx > dy)
								selection.axisLock = 2;
							else if(dy > dx)
								selection.axisLock = 3;
						}
						if(selection.axisLock == 3)
							currentPoint.x = selection.bounds.x;
						else if(selection.axisLock == 2)
							currentPoint.y = selection.bounds.y;
					}
					else selection.axisLock = 1;
					// Status coordinates are in screen units.
					Builder.mainDialog.getStatusArea().setText("X:" + currentPoint.x + " Y:" + currentPoint.y);
				}
				else Builder.mainDialog.getStatusArea().setText("W:" + Math.abs(selection.endPoint.x-selection.startPoint.x) + " H:" + Math.abs(selection.endPoint.y-selection.startPoint.y));
				// Dragging an anchor: undo the rotation of the point.
				if(selection.activeAnchor != null) {
					// end result has to be in world coordinates
					if(currentPoint != null) {
						// The anchor point is taken to canvas units, unrotated there, and scaled
						// back, so a rotated handle resizes along the object's own axes.
						currentPoint.translate(-selection.canvas.getOffsetX(), -selection.canvas.getOffsetY());
						currentPoint.x = (int)Math.round((currentPoint.x / selection.canvas.getScale().x));
						currentPoint.y = (int)Math.round((currentPoint.y / selection.canvas.getScale().y));
						if(selection.rightPage) currentPoint.translate(-ProjectDefines.CanvasWidth, 0);
					}
					selection.transformPoint(currentPoint);
					selection.scaleCanvasPoint(currentPoint);
					// scaleCanvasPoint added the page width before scaling. This takes the scaled
					// width off again, so currentPoint carries no right-page shift.
					if(selection.rightPage) currentPoint.translate(-(int)Math.round((ProjectDefines.CanvasWidth * selection.canvas.getScale().x)), 0);
				}
				// Rotation ?
				if(selection.isRotation()){
					// start() leaves endPoint equal to startPoint, so this block runs on the first
					// drag of a rotation. stop() then moves endPoint away, so startAngle and the
					// label set-up are normally done once per press.
					if(selection.startPoint.equals(selection.endPoint)){
						// We don't want to modify the startpoint variable.
						selection.stop(currentPoint);
						Point p = new Point(selection.getStartPoint());
						Point2D.Double scale = selection.canvas.getScale();
						// The point is taken to canvas units because the rotation transform is
						// built in canvas units. It is then brought back to screen units to
						// compare with bounds.
						p.translate(-selection.canvas.getOffsetX(), -selection.canvas.getOffsetY());
						p.x = (int)Math.round((p.x / scale.x));
						p.y = (int)Math.round((p.y / scale.y));
						selection.transformPoint(p);
						p.x = (int)Math.round((p.x * scale.x));
						p.y = (int)Math.round((p.y * scale.y)); 
						p.translate(selection.canvas.getOffsetX(), selection.canvas.getOffsetY());
						// start() placed startPoint on the corner opposite the grabbed handle. The
						// direction from that corner to the centre is the same as the direction
						// from the centre to the handle, so startAngle is the handle's own angle
						// and dragRotation begins near zero.
						selection.startAngle = Math.toDegrees(Math.atan2(selection.bounds.getCenterY() - p.getY(), selection.bounds.getCenterX() - p.getX()));
						
						if(selection.angleLabel != null){
							Point pp = SwingUtilities.convertPoint(selection.canvas, event.getPoint(), selection.layeredPane);
							selection.angleLabel.setBounds(pp.x + 10, pp.y - 8, 34, 14);
							// Each release removes the label, so it is added back at the start of
							// every rotation drag, 10 pixels right of and 8 above the mouse.
							selection.layeredPane.add(selection.angleLabel, JLayeredPane.DEFAULT_LAYER);
						} else{
							selection.angleLabel = new JLabel();
							selection.angleLabel.setOpaque(true);
							selection.angleLabel.setHorizontalAlignment(SwingConstants.CENTER);
							Point pp = SwingUtilities.convertPoint(selection.canvas, event.getPoint(), selection.layeredPane);
							selection.angleLabel.setBounds(pp.x + 10, pp.y - 8, 34, 14);

							// Style the angle label like a tooltip.
							Object biobject = UIManager.get("ToolTip.background");
							selection.angleLabel.setBackground((Color)biobject);
							biobject = UIManager.get("ToolTip.border");
							selection.angleLabel.setBorder((Border)biobject);
							biobject = UIManager.get("ToolTip.font");
							selection.angleLabel.setFont((Font)biobject);
							biobject = UIManager.get("ToolTip.foreground");
							selection.angleLabel.setForeground((Color)biobject);
					  
							selection.layeredPane.add(selection.angleLabel, JLayeredPane.DEFAULT_LAYER);
						}
					}
		            double angle = Math.toDegrees(Math.atan2(currentPoint.getY() - selection.bounds.getCenterY(), currentPoint.getX() - selection.bounds.getCenterX()));
		            // Example: with angle 170 and startAngle -170 the raw difference is 340, which
		            // the wrap below turns into -20.
		            selection.dragRotation = (int)Math.round((angle - selection.startAngle));
		            // Keep the angle within -180 to 180 degrees.
		            if(selection.dragRotation > 180){
		            	selection.dragRotation = selection.dragRotation - 360;
		            }
		            else if(selection.dragRotation < -180){
		            	selection.dragRotation = selection.dragRotation + 360;
		            }
		            // Set the rotation angle of the marching ants.
		            selection.selectionRect.setRotation(selection.dragRotation);

		            selection.angleLabel.setText(selection.dragRotation+"");
				}
				else {
				   selection.stop(currentPoint);
				}
				selection.draw();
				// Recover the cursor in case clicking on the bottom panel. 
				Component component = canvas;
				if (!(owner instanceof ProjectCanvas) && owner.getBounds().contains(event.getPoint()))
					component = owner;
				selection.updateCursor(component);
				// Drop targets only apply while moving.
				if(!selection.moving) return;
				// Only proceed if this is an image.
				if(selection.canvas.countSelectedObjects() != 1) return;
				PageObject obj = selection.canvas.getSelectedObject();
				if(!(obj instanceof com.gallarel.model.ImageObject)) return;
				ImageObject sel = (com.gallarel.model.ImageObject)obj;
				// If the selection isn't an image then abort, otherwise the path will exist.
				if(sel.getPropertyValue("fileName") == null) return;
				// Find out if we're dragging over one or more photo template object.
				Point mousePt = selection.canvas.scaleMousePt(event.getPoint());
				PageObject target = selection.canvas.getPhotoTemplateAtLocation(mousePt);
				if(target!=null) { // A photo placeholder should be highlighted.
					// Highlight the touched box(es).
					if(target instanceof com.gallarel.model.GroupObject) {
						ArrayList<PageObject> photos = new ArrayList<PageObject>();
						((com.gallarel.model.GroupObject)target).getObjectsOfType(com.gallarel.model.ImageObject.class, photos);
						// Placeholder colours are swapped only around the render call and then put
						// back, so the highlight is drawn but not kept in the objects.
						Color saveColor = ((com.gallarel.model.ImageObject)photos.get(0)).templateColor;
						for(Iterator<PageObject> it = photos.iterator(); it.hasNext(); ) {
							com.gallarel.model.ImageObject obj2 = (com.gallarel.model.ImageObject)it.next();
							obj2.templateColor = selection.canvas.defaultDragOverColor;
						}
						selection.canvas.render();
						for(Iterator<PageObject> it = photos.iterator(); it.hasNext(); ) {
							com.gallarel.model.ImageObject obj2 = (com.gallarel.model.ImageObject)it.next();
							obj2.templateColor = saveColor;
						}
						selection.dropTarget = target;
					} else {
						// A target that is not a group is treated as a single ImageObject.
						Color saveColor = ((com.gallarel.model.ImageObject)target).templateColor;
						((com.gallarel.model.ImageObject)target).templateColor = selection.canvas.defaultDragOverColor;
						selection.canvas.render();
						((com.gallarel.model.ImageObject)target).templateColor = saveColor;
						selection.dropTarget = target;
					}
				} else if(selection.dropTarget!=null) {
					// Unhighlight, no photo placeholder is close enough.
					selection.canvas.render();
					selection.dropTarget = null;
				}
			}
		}
	}

	/* This class handles the mouse pressed and released events.  
	 */
	public class MouseHandler extends MouseAdapter {
		private RBSelection selection;
		
        public MouseHandler(){
        	super();
        	selection = RBSelection.this;
        }

        /** If we have no selections then we should allow them to drag so
		 * the resizable flag is true.  otherwise, only allow resizing if 
		 * they click on an anchor (resize handle). If not, we know that they
		 * are trying to move, so set that flag to true.
		 */
		@Override
		public void mousePressed(MouseEvent event) {
			
			// A selection with exactly two anchors is drawn as a line.
			if(selection.anchors != null && selection.anchors.size() == 2){
				selection.selectionRect.isLine = true;				
			}

			// See if we are on the right hand page.
			selection.rightPage = selection.canvas.isRightHandPage();

			selection.selectionRect.drawGoofy = false;
			
			Point p = event.getPoint();
			if(p != null) {
				// Screen to canvas units: remove the canvas offset, divide by the scale, then drop
				// the page width on the right page. Example: screen (120,60), offset (20,10),
				// scale 0.5 gives (200,100).
				p.translate(-selection.canvas.getOffsetX(), -selection.canvas.getOffsetY());
				p.x = (int)Math.round((p.x / selection.canvas.getScale().x));
				p.y = (int)Math.round((p.y / selection.canvas.getScale().y));
				if(selection.rightPage) p.translate(-ProjectDefines.CanvasWidth, 0);
			}
			selection.activeAnchor = selection.getAnchor(p);
			
			Point p2 = event.getPoint();
			if(p2 != null) {
				p2.translate(-selection.canvas.getOffsetX(), -selection.canvas.getOffsetY());
				p2.x = (int)Math.round((p2.x / selection.canvas.getScale().x));
				p2.y = (int)Math.round((p2.y / selection.canvas.getScale().y));
				if(selection.rightPage) p2.translate(-ProjectDefines.CanvasWidth, 0);
			}
			selection.rotationHover = selection.isRotation(p2, selection.activeAnchor);
			selection.resizable = selection.activeAnchor != null;
			selection.moving = false;
			
			// Each press resets the shared countdown, so the next release always notifies.
			RBSelection.selectionCounter = 0;
			Point translatePoint = event.getPoint();
			if(translatePoint != null) {
				translatePoint.translate(-selection.canvas.getOffsetX(), -selection.canvas.getOffsetY());
				translatePoint.x = (int)Math.round((translatePoint.x / selection.canvas.getScale().x));
				translatePoint.y = (int)Math.round((translatePoint.y / selection.canvas.getScale().y));
				if(selection.rightPage) translatePoint.translate(-ProjectDefines.CanvasWidth, 0);
			}
			selection.transformPoint(translatePoint);
			// p3 keeps the unrotated canvas-unit copy, because scaleCanvasPoint changes
			// translatePoint in place. The contains test below needs canvas units.
			Point p3 = (Point)translatePoint.clone();
			selection.scaleCanvasPoint(translatePoint);
			
			// The test works on a copy, so bounds itself stays in screen units.
			Rectangle inner = (Rectangle)selection.bounds.clone();
			// inner has to be in raw rectangle coordinates
	        Rectangle r3 = selection.canvas.deScaleScreenRect(inner);
			// Start a drag if we are over an anchor or inside the selection.
			if(selection.resizable || r3.contains(p3)) {
				selection.graphics = selection.canvas.getGraphics();
				// Index 0 puts the marching-ants rectangle above the canvas's other children.
				selection.canvas.add(selection.selectionRect, 0);
				// Not over an anchor: move the selection.
				if (selection.activeAnchor == null) {
					selection.moving = true;
					// Remember that if we have more than one object moving then the
					// border rectangle is used to present the entire area.
					selection.selectionRect.drawGoofy = selection.drawGoofy;
					// Get the selected objects rectangle including borders
					selection.bounds = selection.canvas.scaleScreenRect(selection.canvas.getSelectedObjectsRectWithBorders());
					if(selection.bounds != null){
						Point loc = event.getPoint();
						// The offset keeps the grab point fixed relative to the bounds. Example:
						// bounds at (100,50) pressed at (130,70) gives (-30,-20).
						selection.setOffsetPoint(new Point(selection.bounds.x - loc.x, selection.bounds.y - loc.y));
						loc.translate(selection.offsetPoint.x, selection.offsetPoint.y);
						selection.start(loc);
					}
				} else {
					// Over an anchor: resize from the opposite side or corner.
					selection.aspectRatio = 0.0;
					selection.setOffsetPoint(new Point(0, 0));
					switch (selection.activeAnchor.behavior) {
					case 2: // NE
						if (selection.keepAspectRatio) {
							// flip the sign to cooerce anchor on opposite corner
							selection.aspectRatio = - (double) selection.bounds.width / (double) selection.bounds.height;
						}
					// Case 2 falls through on purpose. After choosing the ratio, an NE drag is
					// anchored at the bottom-left corner, opposite the handle. The ratio is
					// negative because dragging up gives a negative height (mouse y minus start
					// y), and the sign flip keeps the derived width positive.
					case 1: // N
						selection.start(new Point(selection.bounds.x, selection.bounds.y + selection.bounds.height));
						break;
					case 4: // SE
						if (selection.keepAspectRatio) {
							selection.aspectRatio = (double) selection.bounds.width / (double) selection.bounds.height;
						}
					// SE falls through to share the E and S start. All three keep the top-left
					// corner fixed and grow toward the mouse.
					case 3: // E
					case 5: // S
						selection.start(selection.bounds.getLocation());
						break;
					case 6: // SW
						if (selection.keepAspectRatio) {
							selection.aspectRatio = - (double) selection.bounds.width / (double) selection.bounds.height;
						}
					// SW falls through to W. Both keep the top-right corner fixed.
					case 7: // W
						selection.start(new Point(selection.bounds.x + selection.bounds.width,
													selection.bounds.y));
						break;
					case 8: // NW
						if (selection.keepAspectRatio) {
							selection.aspectRatio = (double) selection.bounds.width / (double) selection.bounds.height;
						}
						// NW keeps the bottom-right corner fixed. The ratio stays positive because
						// width and height offsets become negative together when dragging up and
						// left.
						selection.start(new Point(selection.bounds.x + selection.bounds.width,
													selection.bounds.y + selection.bounds.height));
						break;
					}
					// A rotation drag starts from the committed rotation, so the rotation cursors
					// match the current angle.
					if(selection.isRotation()){
						selection.dragRotation = selection.rotation;
					}
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			if(selection.selectionRect.getParent() != null) {
				selection.canvas.setObjectDragging(false);
				Point p = event.getPoint();
				p.translate(selection.offsetPoint.x, selection.offsetPoint.y);
				// To handle multiple object selections and previously rotated, get a non-rotated point.
				selection.transformPoint(p);
				// The finish rectangle is read before the corner is updated and selecting ends, so
				// it reflects the last drag.
				selection.finishRect = selection.selectionRect.getFinishRect();
				// Now update the selection rectangle to continue repainting.
				selection.selectionRect.updateCorner(p);
				selection.selectionRect.endSelecting();
				selection.canvas.remove(selection.selectionRect);
				// Remove the angle info label from the layered pane.
				if(selection.layeredPane != null && selection.angleLabel != null){
					selection.layeredPane.remove(selection.angleLabel);
					selection.layeredPane.repaint();
				}
				// The page side is read again on every press.
				selection.rightPage = false;
			}
			if(selection.graphics != null) {

				selection.erase();
				// Only notify once for all the selected objects.
				if (selection.selectionCounter <= 0) {
					// The counter is static and shared by every instance. With three selected
					// objects, the first release notifies and sets it to 2, and the next two
					// releases only count it down.
					RBSelection.selectionCounter = selection.canvas.countSelectedObjects() - 1;
					selection.notifyRubberBandObject();
				} else RBSelection.selectionCounter--;

				// Get rid of the graphics, because the next
				// reference to this is a mouseMotion and we
				// don't want to draw anything during that.
				if(selection.graphics != null) selection.graphics.dispose();
				if(selection.resizable) selection.owner.setCursor(Cursor.getDefaultCursor());
			}
			// Clearing graphics and the axis lock ends the drag even if no drag was started.
			selection.graphics = null;
			selection.axisLock = 1;
		}
	} // class MouseHandler
} // RBSelection
