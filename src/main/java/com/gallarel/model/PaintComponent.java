/*
 * A Swing component that lets the user paint with a stamp-shaped tool onto an unscaled ARGB image,
 * then draws that image scaled by the parent's scale. The image is created on the first paint,
 * either blank or copied from the PNG named by the object's "fileName" property. setBounds resizes
 * the image whenever bounds change. A mouse press records an undo snapshot and stamps once, and
 * each drag stamps along the line from the previous point. The local UndoManager swaps image
 * snapshots on the menu-shortcut Z and Shift+Z keys, and savePaintImage writes a newly named PNG
 * when anything was painted.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;

/************************************************************************/
/* Implements a minimal pen-based paint component					*/
/************************************************************************/
public class PaintComponent extends JComponent implements MouseListener, MouseMotionListener {

	/**
	 * Supplies the boundary, the "fileName" property and the parent whose scale and resize events
	 * drive this component.
	 */
	private PaintObject paintObject;    
    /**
     * Only PEN and ERASER have a case in mousePressed; mouseDragged stamps for any tool type.
     */
    public enum ToolType { PEN, LINE, ERASER, NONE };
    public enum Tool { CIRCLE, HALFCIRCLE, SQUARE, SPLATTER, STAR, LINE };
    
    /**
     * Width and height of the stamp in image pixels; toolRadius, (toolSize - 1) / 2, shifts the
     * stamp so it sits centred on the pointer, e.g. 25 gives 12.
     */
    private int toolSize;
    private int toolRadius;
    private ToolType toolType;
    private Tool toolShape;
    private Color toolColor;
    /**
     * Stamp shape anchored near the origin; each stamp translates it with `at` before filling.
     */
    private Shape toolOutline;
    
    /**
     * Always the graphics of the current paintImage; every place that replaces paintImage must
     * also replace this, or later strokes land in a discarded image.
     */
    private Graphics2D canvasGraphics;
	/**
	 * Unscaled image, null until the first paintComponent call builds it.
	 */
	private BufferedImage paintImage;

    /**
     * Separate from the main dialog's undo stack and holds only ImageUndoEdit snapshots.
     */
    public UndoManager localUndo = new UndoManager();
	private ResizeListener resizeListener;
    
    /**
     * Reused for every stamp so dragging does not allocate a new transform per pixel step.
     */
    private final AffineTransform at = new AffineTransform();
	
	/**
	 * mouseX and mouseY hold the latest pointer position in component, that is scaled,
	 * coordinates; startX and startY hold the start of the next drag segment.
	 */
	private int mouseX = 0;
	private int mouseY = 0;
	private int startX = 0;
	private int startY = 0;
	
	/**
	 * Alpha bits are zero, so clearRect with this background leaves fully transparent pixels.
	 */
	private final Color transparentColor = new Color(0xFFFFFF, true);
	private Cursor blankCursor;							// blank cursor shown while over the component
	
	/**
	 * Preview of the tool, drawn at previewPoint in unscaled coordinates; an x of -100 means
	 * hidden.
	 */
	private BufferedImage previewImage;
	private final Point previewPoint = new Point();
	/**
	 * Set by press and drag; savePaintImage writes a file only when this is true.
	 */
	private boolean modified = false;
	
	/**
	 * 1 means free drawing, 2 locks y to the start point (horizontal) and 3 locks x (vertical).
	 */
	private int dragMode = 1;
	
    private static Logger logger = Logger.getLogger(PaintComponent.class);
	
	
	/************************************************************************/
	/* Constructor															*/
	/************************************************************************/
	public PaintComponent(PaintObject paintObject) {
		this.paintObject = paintObject;
		
		this.resizeListener = new ResizeListener();
		// The listener is removed before being added again when an ancestor is added, so the
		// parent never holds it twice.
		paintObject.parent.addComponentListener(resizeListener);
		addAncestorListener(new AncestorListener() {
		    public final void ancestorAdded(AncestorEvent e) {
				PaintComponent.this.paintObject.parent.removeComponentListener(resizeListener);
				PaintComponent.this.paintObject.parent.addComponentListener(resizeListener); }
		    public final void ancestorMoved(AncestorEvent e) { }
		    public final void ancestorRemoved(AncestorEvent e) {
				PaintComponent.this.paintObject.parent.removeComponentListener(resizeListener); }
		});
		
		PaintComponent component = this;
	    // Goes through the overridden setBounds, which scales and offsets the rectangle;
	    // paintImage is still null, so no image is copied yet.
	    component.setBounds(component.paintObject.getBoundary());
	    component.setBorder(BorderFactory.createLineBorder( Color.DARK_GRAY) );
	    component.toolSize = 25;
	    component.toolRadius = 12;
	    // The shape must be set before setTool, because each setter rebuilds the preview and a
	    // null toolShape would leave toolOutline null for g.fill.
	    component.setToolShape(Tool.CIRCLE);
	    component.setTool(ToolType.PEN);
	    component.setToolColor(Color.BLACK);
	    component.addMouseListener(component);
	    component.addMouseMotionListener(component);
	    
	    // A single action serves both undo and redo and tells them apart by the Shift modifier on
	    // the event.
	    KeyHandlerAction keyAction = component.new KeyHandlerAction();
	    keyAction.setEnabled(true);
		int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
	    // WHEN_IN_FOCUSED_WINDOW lets the shortcuts work while the window is focused, even if this
	    // component lacks focus.
	    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask),
			                "UndoPaint");
	    component.getActionMap().put("UndoPaint", keyAction);
	    
	    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask | Event.SHIFT_MASK),
			                "RedoPaint");
	    component.getActionMap().put("RedoPaint", keyAction);
	       	    
	    // Keeps the preview hidden until the pointer moves over the component.
	    component.previewPoint.x = -100;			// off screen
	    
		// create a blank cursor to use while the mouse is over the component
        BufferedImage blank = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
        // A 3x3 image that is fully transparent hides the system pointer, so the tool preview
        // serves as the cursor.
        component.blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(blank, new Point(0,0), "null");
	}
	
	
	/************************************************************************/
	/* Inner classes														*/
	/************************************************************************/
	final class ResizeListener extends ComponentAdapter
	{
	    private PaintComponent owner = PaintComponent.this;
	    
	    @Override
		public final void componentResized(ComponentEvent e)
	    {
	        // Recomputes bounds from the object's boundary after a parent resize; setBounds also
	        // resizes the image.
	        owner.setBounds(owner.paintObject.getBoundary());
	        owner.rebuildToolImage();
	    }
	}
	
	
	/**
	 * Deep-copies the current image with copyData when constructed, so it must be created before
	 * the image is changed.
	 */
	final class ImageUndoEdit extends AbstractUndoableEdit
	{
	    private BufferedImage savedImage;
	    private PaintComponent owner = PaintComponent.this;
	    
	    public ImageUndoEdit()
	    {
	        final BufferedImage origImage = owner.paintImage;
	        final ColorModel cm = origImage.getColorModel();
	        final boolean isAlphaPreminitial = cm.isAlphaPremultiplied();
	        final WritableRaster raster = origImage.copyData(null);
	        this.savedImage = new BufferedImage(cm, raster, isAlphaPreminitial, null);
	    }
	    
	    @Override
	    public final void undo() throws CannotUndoException
	    {
	        // Swaps the live image with the snapshot, so calling undo again restores the other
	        // state; redo relies on this.
	        BufferedImage tmp = owner.paintImage;
	        owner.paintImage = savedImage;
	        // The graphics must follow the newly installed image, or the next stroke would draw
	        // into the image now kept by the edit.
	        owner.canvasGraphics = (Graphics2D) savedImage.getGraphics();
	        owner.canvasGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        savedImage = tmp;
	        owner.repaint();
	    }
	    
	    @Override
	    public final void redo() throws CannotRedoException
	    {
	        undo();
	    }
	    
	    @Override
	    public final boolean canUndo()
	    {
	        return true;
	    }
	    
	    @Override
	    public final boolean canRedo()
	    {
	        return canUndo();
	    }
	}
	
	
    public class KeyHandlerAction extends AbstractAction
    {
        private PaintComponent owner = PaintComponent.this;
                
        public KeyHandlerAction() {}
        
        public void actionPerformed(ActionEvent e)
        {
            // Shift present means the Shift+Z binding fired, so redo; otherwise undo.
            int modifier = e.getModifiers();
            if ((modifier & Event.SHIFT_MASK) != 0)
            {
                if (owner.localUndo.canRedo()) owner.localUndo.redo();
            }
            else
            {
                if (owner.localUndo.canUndo()) owner.localUndo.undo();
            }
        }
    }
	
	
	/************************************************************************/
	/* Paint functions														*/
	/************************************************************************/
    @Override
	public void paintComponent(Graphics g)
	{
		// Built lazily here because the size comes from the current bounds, which are known once
		// the component paints.
		if (paintImage == null)
		{
			// load an existing image or create a new one
			// get the file requested
			String fname = paintObject.getPropertyValue("fileName");
			File f = null;
			if (fname != null)
			{
				String objPath = ProjectUtils.getCurrentProject(paintObject.getParentComponent()).projUtils.getProjectObjectFolder();
				f = new File(objPath, fname);
			}
			
			// if any file exists, then load it
			if (f != null && f.exists())
			{
				try {
					paintImage = ImageToolKit.loadImage(f.getAbsolutePath(), BufferedImage.TYPE_INT_ARGB);
				} catch(Exception e) {
					logger.warn(null, e);
				}
			}
			
			// Bounds are in scaled screen units; deScaleScreenRect converts them so the image is
			// sized in unscaled canvas pixels.
			Rectangle r = getBounds();
			Builder.mainDialog.getCanvas().deScaleScreenRect(r);

			if (paintImage == null)
			{
				paintImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
				canvasGraphics = (Graphics2D) paintImage.getGraphics();
				canvasGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				canvasGraphics.setBackground(transparentColor);
				canvasGraphics.clearRect(0, 0, paintImage.getWidth(), paintImage.getHeight());
			}
			else
			{
				// copy the loaded image into a new image of the component's size
				BufferedImage newPaintImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
				canvasGraphics = (Graphics2D) newPaintImage.getGraphics();
				canvasGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				canvasGraphics.setBackground(transparentColor);
				canvasGraphics.drawImage(paintImage, null, 0, 0);
				paintImage = null;
				paintImage = newPaintImage;
			}
			// Schedules another paint; this call still goes on to draw the new image below.
			repaint();
		}

		Graphics2D gr = (Graphics2D)g;
	    AffineTransform saveAt = gr.getTransform();
	    // Scaling the graphics lets the unscaled image and preview fill the scaled bounds; the
	    // saved transform is restored afterwards so later painting is not scaled.
	    Point2D.Double scale = paintObject.parent.getScale();
	    gr.scale(scale.x, scale.y);
		g.drawImage(paintImage, 0, 0, null);

	    if (previewPoint.x != -100) g.drawImage(previewImage, previewPoint.x, previewPoint.y, null);
	    gr.setTransform(saveAt);
	}


	public void setBounds(Rectangle r)
	{
	    // Resizes the image to r's unscaled size and keeps the old pixels at the top-left with an
	    // identity transform, so the painting is cropped or padded, not stretched.
	    if (paintImage != null)
	    {
	        // changing the image size - create a new image to reflect the size change
	        BufferedImage tmp = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
	        canvasGraphics = (Graphics2D) tmp.getGraphics();
	        canvasGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        canvasGraphics.setBackground(transparentColor);
	        canvasGraphics.clearRect(0, 0, tmp.getWidth(), tmp.getHeight());
	        canvasGraphics.drawImage(paintImage, null, this);
	        paintImage = null;
	        paintImage = tmp;
	    }
	    
		ProjectCanvas canvas = Builder.mainDialog.getCanvas();
		// r is converted to screen scale only after its size has set the image size.
		canvas.scaleScreenRect(r);
		if (canvas.isRightHandPage())
		{
		    // A right-hand page sits after the left one, so it shifts by the scaled canvas width,
		    // e.g. half of CanvasWidth, rounded, at a scale of 0.5; translate changes the caller's
		    // rectangle.
		    int canvasWidth = (int)Math.round((double)ProjectDefines.CanvasWidth * canvas.getScale().x);
			r.translate(canvasWidth, 0);
		}
	    super.setBounds(r);
	}
	
	
	/************************************************************************/
	/* Clears image															*/
	/************************************************************************/
	public void clear()
	{
	    // The snapshot goes in before the image is replaced, so undo brings back the cleared
	    // painting.
	    localUndo.addEdit(new ImageUndoEdit());
		Rectangle r = getBounds();
		Builder.mainDialog.getCanvas().deScaleScreenRect(r);
		BufferedImage newPaintImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		canvasGraphics = (Graphics2D) newPaintImage.getGraphics();
		canvasGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		canvasGraphics.setBackground(transparentColor);
		canvasGraphics.clearRect(0, 0, newPaintImage.getWidth(), newPaintImage.getHeight());
		paintImage = null;
		paintImage = newPaintImage;
		repaint();
	}


	/************************************************************************/
	/* Sets the pen tool													*/
	/************************************************************************/
	public void setTool(ToolType t)
	{
	    toolType = t;
	    logger.debug("Setting tool: " + toolType.toString());
	    rebuildToolImage();
	}
	
	
	public void setToolShape(Tool t)
	{
	    toolShape = t;
	    logger.debug("Setting tool shape: " + toolShape.toString());
	    rebuildToolImage();
	}
	
	
	private void rebuildToolImage()
	{
	    // A 2-pixel outline allowance applies only above size 5; lineWidth/2 is integer division,
	    // giving an inset of 1 or 0.
	    int lineWidth = (toolSize > 5) ? 2 : 0;						// outline width
	    if (toolShape == Tool.CIRCLE){
	        // For size 25 this is a 23x23 ellipse at (1,1).
	        toolOutline = new Ellipse2D.Float(lineWidth/2, lineWidth/2, toolSize - lineWidth, toolSize - lineWidth);
	    }else if (toolShape == Tool.SQUARE){
	    	toolOutline = new Rectangle2D.Float(0, 0, toolSize, toolSize);
	    }else if (toolShape == Tool.HALFCIRCLE){
	        toolOutline = new Arc2D.Float(lineWidth/2, lineWidth/2, toolSize - lineWidth, toolSize - lineWidth, 90, 180, Arc2D.CHORD);
	    }else if (toolShape == Tool.SPLATTER){
	        // splatter keeps the previous outline
	    }else if (toolShape == Tool.STAR){
	        // Outer radius is half the size, e.g. 12.5 for 25, and the inner radius is half of
	        // toolRadius, e.g. 6.
	        toolOutline = newStar(5, toolSize / 2f, toolRadius / 2f);
	    }else if (toolShape == Tool.LINE){
	        // A 2-pixel-wide vertical bar at x toolSize/2 that runs the full height.
	        toolOutline = new RoundRectangle2D.Float(toolSize / 2, 0, 2, toolSize, 10, 10);
	    }

	    // build the actual tool image
	    previewImage = new BufferedImage(toolSize + 1, toolSize + 1, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g = (Graphics2D) previewImage.getGraphics();
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    g.setColor(Color.BLACK);
	    // The eraser preview shows only a 2-pixel outline; the pen preview is filled black with a
	    // dark gray edge, whatever toolColor is.
	    if (toolType == ToolType.ERASER)
	    {
            Stroke oldStroke = g.getStroke();
		    g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
		    g.draw(toolOutline);
		    g.setStroke(oldStroke);
	        return;
	    }    

        g.fill(toolOutline);
	    g.setColor(Color.DARK_GRAY);
	    g.draw(toolOutline);
	}
    
	
	/**
	 * Builds 2N vertices whose radius alternates between r (even i) and R (odd i), spaced PI/N
	 * apart and starting at the top (-90 degrees). With N=5 that gives 10 points 36 degrees apart.
	 * Centring on (r, r) keeps the star inside the box from 0 to 2r.
	 */
	public Shape newStar(int N, float r, float R)
	{
	    final double theta = Math.PI / N;
	    GeneralPath star = new GeneralPath();
	    Point2D.Float p;
	  
	    for (int i = 0; i < N * 2; i++)
	    {
            float rr = ((i & 1) == 0) ? r : R;
            p = new Point2D.Float(r + (float)Math.cos(i * theta + Math.toRadians(-90)) * rr,
            					  r + (float)Math.sin(i * theta + Math.toRadians(-90)) * rr);
            if (i == 0)
            {
                star.moveTo(p.x, p.y);
            }
            else
            {
                star.lineTo(p.x, p.y);
            }
	    }
	    star.closePath();
	    return star;
	}
	

	public void setToolColor(Color c)
	{
	    toolColor = c;
	    logger.debug("Setting tool color: " + toolColor.toString());
	    rebuildToolImage();
	}


	public void setToolSize(int s)
	{
	    toolSize = s;
	    // Example: size 10 gives radius 4, and size 25 gives 12.
	    toolRadius = (toolSize - 1) / 2;
	    logger.debug("Setting tool size: " + s);
	    rebuildToolImage();
	}
	
	
	public void setMouseDefaults(MouseEvent e)
	{
		mouseX = e.getX();
		mouseY = e.getY();
		startX = e.getX();
		startY = e.getY();
	}
	

	/************************************************************************/
    /* Saves image as a png													*/
    /************************************************************************/
    public boolean savePaintImage()
    {
		// The property edit captures the old fileName before the new one is set, so the main undo
		// can restore the previous file reference.
		if (paintImage != null && modified)
		{
			// make undoable
			Undo_PropertyEdit e = new Undo_PropertyEdit(paintObject, "Painting", "fileName", paintObject.getPropertyValue("fileName"));
			Builder.mainDialog.getUndo().postEdit(e);

			// generate a file name in the project's object folder
			String objPath = ProjectUtils.getCurrentProject(paintObject.getParentComponent()).projUtils.getProjectObjectFolder();
			// Each save writes to a newly generated name in the project object folder and does not
			// overwrite the earlier file.
			File f = new File(FileUtils.generateFilename(objPath, ".png"));
            paintObject.setPropertyValue("fileName", f.getName());
			ImageToolKit.savePngImage(paintImage, f.getAbsolutePath());
			paintObject.setInitFlag(false);
		}
		return modified;
	}


	public void cleanup()
	{
		// Detaches the listeners this component registered on itself in the constructor.
		setBorder(null);
        removeMouseListener(this);
        removeMouseMotionListener(this);
	}


    public boolean hasMouseMoved(MouseEvent e)
    {
    	boolean moved = true;
    	// Compares against the position stored by the last press or drag.
    	if (mouseX == e.getX() && mouseY == e.getY()) moved = false;
        return moved;
    }
	
	
    /************************************************************************/
    /* Mouse functions														*/
    /************************************************************************/
	public void mousePressed(MouseEvent e)
	{
		setMouseDefaults(e);
	    // One snapshot per press, so a whole press-drag-release stroke undoes in one step.
	    localUndo.addEdit(new ImageUndoEdit());
	    
	    // the parent is scaled, so mouse positions are divided by the scale factor

		final Point2D.Double scale = paintObject.parent.getScale();
		switch(toolType)
		{
			case ERASER:
		        // The Clear composite stays in place through the drag until mouseReleased, so
		        // dragged stamps erase as well.
		        canvasGraphics.setComposite(AlphaComposite.Clear);
		        // Component coordinates are offset by the radius, then divided by the scale; e.g.
		        // mouse (100,60), radius 12 and scale 2 give a stamp at (44,24).
		        at.setToTranslation((mouseX - toolRadius)/ scale.x, (mouseY - toolRadius) / scale.y);
		        canvasGraphics.fill(at.createTransformedShape(toolOutline));
				break;

			case PEN:
		        canvasGraphics.setPaint(toolColor);
		        at.setToTranslation((mouseX - toolRadius)/ scale.x, (mouseY - toolRadius) / scale.y);
		        canvasGraphics.fill(at.createTransformedShape(toolOutline));
				break;
		}
	    
		modified = true;
		// Same conversion as the stamp, so the preview covers exactly where paint lands.
		previewPoint.x = Math.round((float)(e.getX() - toolRadius) / (float)scale.x);
	    previewPoint.y =  Math.round((float)(e.getY() - toolRadius) / (float)scale.y);
		repaint();
	}


	public void mouseReleased(MouseEvent e)
	{
		switch (toolType)
		{
			case ERASER:
		        // Restores normal blending so later pen strokes draw instead of clearing.
		        canvasGraphics.setComposite(AlphaComposite.SrcOver);
				break;
		}
		// Clears the direction lock so the next stroke with Shift held picks a new direction.
		dragMode = 1;
		Builder.mainDialog.setProjectDirty();
	}

	public void mouseClicked(MouseEvent e){ }

	
	public void mouseMoved(MouseEvent e)
	{
		Point2D.Double scale = paintObject.parent.getScale();
	    previewPoint.x = Math.round((float)(e.getX() - toolRadius) / (float)scale.x);
	    previewPoint.y = Math.round((float)(e.getY() - toolRadius) / (float)scale.y);
	    repaint();
	}
	
	
	public void mouseDragged(MouseEvent e)
	{
	    mouseX = e.getX();
	    mouseY = e.getY();
	    
		// Moves the preview with the pointer while dragging as well.
		Point2D.Double scale = paintObject.parent.getScale();
	    previewPoint.x = Math.round((float)(mouseX - toolRadius) / (float)scale.x);
	    previewPoint.y =  Math.round((float)(mouseY - toolRadius) / (float)scale.y);
		
	    // draw straight lines if shift is pressed
	    if (e.isShiftDown() && Res.get("AppKeyName").contentEquals("My Memories Suite"))
	    {
	        // The direction is chosen once per stroke from the first drag that moves further on
	        // one axis; equal movement keeps mode 1 and tries again on the next event.
	        if (dragMode == 1)
	        {
	            int xa = Math.abs(startX - mouseX);
	            int xy = Math.abs(startY - mouseY);
	            if (xa > xy) dragMode = 2;
	            else if (xy > xa) dragMode = 3;
	        }
	        
	        // The locked coordinate is taken from the previous point, which stays on the locked
	        // line because startX and startY are updated at the end of each drag.
	        if (dragMode == 3) mouseX = startX;
	        else if (dragMode == 2) mouseY = startY;
	    }
	    else dragMode = 1;
	    
	    canvasGraphics.setPaint(toolColor);
	    final PaintComponent tmp = this;
	    
		// draw a solid line between two points using the toolShape clickable area
		int x1 = Math.round((float)(startX - toolRadius) / (float)scale.x);
		int y1 = Math.round((float)(startY - toolRadius) / (float)scale.y);
		int x2 = Math.round((float)(mouseX - toolRadius) / (float)scale.x);
		int y2 = Math.round((float)(mouseY - toolRadius) / (float)scale.y);
		// When the line is steep the axes are swapped so the loop walks the longer axis, and the
		// ends are swapped so x increases.
		final boolean steep = (Math.abs(y2 - y1) > Math.abs(x2 - x1));
		if (steep)
		{
			int x= x1;
			x1 = y1;
			y1 = x;
			
			int y = x2;
			x2 = y2;
			y2 = y;
		}
		if (x1 > x2)
		{
			int x = x1;
			x1 = x2;
			x2 = x;
			
			int y = y1; 
			y1 = y2;
			y2 = y;
		}
		
		int dx = x2 - x1;
		int dy = Math.abs(y2 - y1);
		float error = 0;
		float deltaerr = 0;
		// deltaerr is the minor-axis step per major-axis step; with dx zero nothing is stamped,
		// since the loop does not run.
		if (dx != 0) deltaerr = (float) dy / (float) dx;
		int ystep;
		int y = y1;
		if (y1 < y2)
		{
			ystep = 1;
		}
		else
		{
			ystep = -1;
		}
		// Stops before x2, and the end point becomes the start of the next segment. Example (0,0)
		// to (4,2): stamps at (0,0), (1,1), (2,1) and (3,2).
		for (int x = x1; x < x2; x++)
		{
			if (steep)
			{
				// Swapping back to (y, x) undoes the axis swap made for steep lines.
				tmp.at.setToTranslation(y, x);
				canvasGraphics.fill(at.createTransformedShape(tmp.toolOutline));
			}
			else
			{
				at.setToTranslation(x, y);
				canvasGraphics.fill(at.createTransformedShape(tmp.toolOutline));
			}
			
			error += deltaerr;
			if (error >= 0.5f)
			{
				y += ystep;
				error -= 1.0f;
			}
		}
		
	    // The current point becomes the start of the next segment.
	    startX = mouseX;
	    startY = mouseY;
	    repaint();
	    modified = true;
	}


	public void mouseEntered(MouseEvent e)
	{
		// Hides the pointer so only the tool preview shows over the canvas.
		setCursor(blankCursor);
	}


	public void mouseExited(MouseEvent e)
	{
		setCursor(Cursor.getDefaultCursor());
		// The -100 marker hides the preview once the pointer leaves.
		previewPoint.x = -100;
		repaint();
	}
}
