/*
 * Holds one raster paint image for a page and draws it on a project canvas with rotation, mirror,
 * flip and opacity, or draws a grey "no image" placeholder when no image is loaded. init loads the
 * image from the "fileName" property in the project's object folder. draw and drawForPrint render
 * it. editOnCanvas puts a PaintComponent editor on the canvas and, when editing ends, saves that
 * editor's image and calls init again. setSelected creates or removes an RBSelection with eight
 * resize anchors, and scalePaintImage resamples the image into a new PNG file and points
 * "fileName" at it.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.Res;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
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
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.JDOMException;

public class PaintObject extends PageObject {
	/** An internal image for paint to save and restore to the canvas. */
	private BufferedImage paintImage = null;

	/** Component used to edit the paint image on the canvas. */
	private PaintComponent paintEditor;
	
	/** Flag indicating the drawing is edited on the canvas. */
	private boolean editing;
	
	/** Flag indicating the object is drawn for printing. */
	private boolean printing = false;
	
	public PaintObject(final ProjectComponent parentComponent) {
		super(parentComponent);	
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#init(javax.swing.JPanel)
	 */
	@Override
	public void init(final JPanel parent) throws Exception {
		// The canvas is stored before the initialized check, so a repeat call still rebinds this
		// object to the given canvas even when loading is skipped.
		this.parent = (ProjectCanvas)parent;
		
		if (isInitialized) {
			return;
		}
		
		final ProjectUtils projectUtils = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		String objectPath = projectUtils.getProjectObjectFolder();
		String fileName = getPropertyValue("fileName");
		
		if (fileName != null) {
			File objectFile = new File(objectPath, fileName);
			// A missing file returns with isInitialized still false and paintImage unchanged, so a
			// later init call tries again.
			if (!objectFile.exists()) {
				return;
			}
			objectFile = new File(objectFile.getAbsolutePath());
 			paintImage = null;			
 		
			paintImage = ImageToolKit.loadImage(objectFile.getAbsolutePath(), 2, false);
			
			isInitialized = true;
		}
		else {
			// With no "fileName" property the image stays null and isInitialized stays false, so
			// draw shows the placeholder.
			paintImage = null;			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#draw(java.awt.Graphics)
	 */
	@Override
	public void draw(final Graphics g) throws Exception {
		final Graphics2D g2d = (Graphics2D)g;
		// The caller's transform and clip are saved here and restored at the end, so the rotation,
		// mirror and clip changes below do not leak into later drawing on the same Graphics.
		final AffineTransform postRotationTransform = g2d.getTransform();
		final Shape clip = g2d.getClip();

		// While editing, both the image and the placeholder are skipped, and only the selection
		// further down may be painted.
		if (!isEditing()) {
	        final Rectangle rc = getBoundary();
			final RenderingHints origRenderingHints = 
				g2d.getRenderingHints();
			g2d.setRenderingHints(new RenderingHints(
					RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON));			
			
			final int rotation = this.getPropertyValueInt("rotation");
			if (rotation != 0) {
				// Rotates about the boundary's centre; for a 100x50 box at (0,0) the pivot is
				// (50,25), and rotatedBounds keeps the rotated outline of the box.
				final AffineTransform at = AffineTransform.getRotateInstance(
						Math.toRadians(rotation), rc.x+rc.width/2, rc.y+rc.height/2);

		        g2d.transform(at);
				
				final GeneralPath path = new GeneralPath(rc);
				rotatedBounds = path.createTransformedShape(at);
			}
			else
				rotatedBounds = null;
			
			if (paintImage == null) {
				// The placeholder is only for on-screen editing, so final rendering and printing
				// leave the area empty.
				if (!drawAsFinal && !printing) {
					//Draw "no image assigned"
		    		g2d.setColor(Color.LIGHT_GRAY);
		    		g2d.fillRect(rc.x, rc.y, rc.width, rc.height);
	
		    		int fontSize = 12;
		    		
		    		g2d.setColor(Color.WHITE);
		    		g.setFont(new Font("SansSerif", Font.PLAIN, 12));
		    		FontMetrics fm = g.getFontMetrics();
	
		    		// Shrinks the font one point at a time from 12 until the widest of the three
		    		// lines fits within the width less a 10 px margin, but never below 9, so very
		    		// narrow boxes can still overflow.
		    		while (Math.max(fm.stringWidth(Res.get("NoPaintLine1")),
		    				Math.max(fm.stringWidth(Res.get("NoPaintLine2")),
		    						fm.stringWidth(Res.get("NoPaintLine3"))))
		    				> rc.width - 10 && fontSize > 9) {
		    			fontSize--;
		        		g.setFont(new Font("SansSerif", Font.PLAIN, fontSize));
		    			fm = g.getFontMetrics();
		    		}
	
		    		int x = (rc.width - fm.stringWidth(Res.get("NoPaintLine1"))) / 2;
		    		g.drawString(Res.get("NoPaintLine1"), rc.x + x, 
		    				rc.y + rc.height/2 - 8);
	
		    		x = (rc.width - fm.stringWidth(Res.get("NoPaintLine2"))) / 2;
		    		g.drawString(Res.get("NoPaintLine2"),  rc.x + x,
		    				rc.y + rc.height/2 + 5);
	
		    		x = (rc.width - fm.stringWidth(Res.get("NoPaintLine3"))) / 2;
		    		g.drawString(Res.get("NoPaintLine3"), rc.x + x,  
		    				rc.y + rc.height/2 + 18);	    	
		    		
		    		g2d.setColor(Color.BLACK);
				}
			}
			else {
					
				final boolean mirror = getPropertyValueBoolean("mirror");
				final boolean flip = getPropertyValueBoolean("flip");
				
				if (mirror || flip) {
					final AffineTransform transform = new AffineTransform();
					// Maps x to 2*rc.x + rc.width - x, mirroring inside the box; with rc.x=10 and
					// width=40, x=10 lands at 50 and x=50 lands at 10. Flip does the same
					// vertically.
					transform.scale(mirror ? -1.0 : 1.0, flip ? -1.0 : 1.0);
					transform.translate(mirror ? -(2 * rc.x + rc.width) : 0,
							flip ? -(2 * rc.y + rc.height) : 0);
					g2d.transform(transform);
				}	

				//Clip to the object's bounds
				final Shape cl = g2d.getClip();
				// The extra pixel keeps the right and bottom edges of the box inside the clip.
				g2d.setClip(rc.x, rc.y, rc.width+1, rc.height+1);
				
				// Check the image's opacity
				Composite overlayImageComposite = null;
				float alpha = (float) getPropertyValueDouble("imageopacity");
				// A missing opacity property means fully opaque, and only values in [0,1) install
				// a blending composite, so values of 1 or more, or negative ones, draw opaque.
				if (getPropertyValue("imageopacity") == null)
					alpha = 1.0f;	
				if (alpha >= 0.0f && alpha < 1.0f) {
					overlayImageComposite = g2d.getComposite();
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
				}
	
				//Draw a paint image
				g2d.drawImage(paintImage, rc.x, rc.y, paintImage.getWidth(),
						paintImage.getHeight(), null); 

				// Restores the composite before the clip so the selection below is drawn at full
				// opacity.
				if (overlayImageComposite != null)
					g2d.setComposite(overlayImageComposite);
				g2d.setClip(cl);
			}
			g2d.setRenderingHints(origRenderingHints);
		}
		
		//Draw the selection rectangle on the canvas in editing mode.
		if (!drawAsFinal && isSelected() && !printing) {
			// Painted before the saved transform is restored, so the selection shares the rotation
			// applied above.
			selection.paint(g2d);
		}
		g2d.setTransform(postRotationTransform);
		g2d.setClip(clip);
	}
	
	public boolean isEditing() {
		return editing;
	}
	
	public PaintComponent getPaintEditor() {
		return paintEditor;
	}

	/**
	 * @param bEdit - should be true if draw on canvas; false to cleanup after drawing.
	 */
	public void editOnCanvas(final boolean bEdit) {
		if (bEdit) {
			editing = true;
			// The editor works on the unrotated box, so the selection's rotation is reset and the
			// editor takes ownership of it.
			selection.setRotation(0);
			paintEditor = new PaintComponent(this);
			selection.setOwner(paintEditor);
			parent.add(paintEditor);
			Builder.mainDialog.getAlbumEditPanel().getCCPaintEdit().setEditObject(this);			
			// Focus is requested from the event queue so it runs after the current event, once the
			// newly added editor is in the canvas.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					paintEditor.requestFocusInWindow();
				}
			});
			parent.render();
		}
		else if (paintEditor != null) {
			boolean changed = false;
			// Teardown happens only when this object's canvas is the main dialog's canvas;
			// otherwise the editor and the editing flag stay as they are and only a re-render
			// follows.
			if (paintEditor != null && parent != null 
					&& parent == Builder.mainDialog.getCanvas()) {
				parent.remove(paintEditor);
				paintEditor.cleanup();
				// The editor is removed and cleaned up before saving, and savePaintImage reports
				// whether the image changed.
				changed = paintEditor.savePaintImage();				
				Builder.mainDialog.getFrame().requestFocus();
				paintEditor = null;
				editing = false;
				if (selection != null)
					selection.setOwner(parent);
			}
			if (changed) {
				try {
					// On a change, init is called again to pick up the saved image, and a failure
					// there is ignored so the redraw and dirty marking below still happen.
					init(parent);
				}
				catch (Exception e) {
				}				
				getParentComponent().redraw = true;
				Builder.mainDialog.setProjectDirty();
			}
			parent.render();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#clean()
	 */
	@Override
	public void clean() {
    	// Deselecting also removes the selection handles, and dropping the image with the flag
    	// cleared makes the next init load it again.
    	setSelected(false);
    	isInitialized = false;
		paintImage = null;		
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#validate(com.gallarel.util.LogMessage)
	 */
	@Override
	public boolean validate(final LogMessage logMessage) {
		final Rectangle rc = getBoundary();
		if (ValidateProjectFile.checkBoundary(rc)) {
			// A boundary problem only adds an optional message, since validation always returns
			// true.
			logMessage.appendOptional(MessageFormat.format(Res.get("ShapeObject.Validate3"), Res.get("PaintOb"), Res.get("PaintOb_low")));
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#exportToXML(boolean)
	 */
	@Override
	public Element exportToXML(final boolean bExportMain) 
			throws JDOMException {
		// This object gives nothing to the main export, and otherwise it is written as a "paint"
		// element.
		if (bExportMain)
			return null;
		return super.exportToXML("paint");
	}
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#setObjectRect(java.awt.Rectangle)
	 */
	@Override
	public void setObjectRect(final Rectangle newBounds) {
		final Rectangle oldBounds = this.getBoundary();
		// addAnchors reads getBoundary, so the boundary must be set before the anchors are
		// rebuilt.
		setBoundary(newBounds);
		if (selection != null) {
			selection.deleteAnchors();
			selection.setBounds(newBounds);
			addAnchors();
		}
		if (editing) {
			paintEditor.setBounds(newBounds);
		}
		firePropertyChange("setObjectRect", oldBounds, newBounds);
		Builder.mainDialog.setProjectDirty();
	}
	
	
	public void scalePaintImage(final Rectangle newRect) {
		
		// With no file to resample, scaling does nothing and the image keeps its size.
		if (this.getPropertyValue("fileName") == null) {
			return;
		}

		// Loads lazily; if loading still gives no image, scaling is skipped.
		if (paintImage == null) {
			try {
				init(parent);
			}
			catch (Exception e) {
				e.printStackTrace();				
			}
			if (paintImage == null) {
				return;
			}
		}
		final BufferedImage scaledImage = new BufferedImage(
				newRect.width, newRect.height, 
				BufferedImage.TYPE_INT_ARGB);
		// The background colour has alpha 0, so clearRect leaves every pixel transparent before
		// the old image is drawn stretched over the new size.
		final Graphics2D g2d = (Graphics2D) scaledImage.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		         RenderingHints.VALUE_ANTIALIAS_ON);

		
		//Make the background transparent here.
		g2d.setBackground(new Color(0xffffff, true));
		
		//clear the background with the set color
        g2d.clearRect(0, 0, scaledImage.getWidth(), scaledImage.getHeight());
		
		//Scale image 
		g2d.drawImage(paintImage, 0, 0, newRect.width, newRect.height,
				0, 0, paintImage.getWidth(), paintImage.getHeight(), null);
		paintImage = null;
		paintImage = scaledImage;
		
		final ProjectUtils projectUtils = ProjectUtils.getCurrentProject(getParentComponent()).projUtils;
		String objectPath = projectUtils.getProjectObjectFolder();
		// The scaled image gets a freshly generated file name in the object folder, and the
		// property is updated before the PNG is written.
		File imageFile = new File(FileUtils.generateFilename(objectPath, ".png"));
		this.setPropertyValue("fileName", imageFile.getName());		
		ImageToolKit.savePngImage(paintImage, imageFile.getAbsolutePath());		
	
		setInitFlag(false);
	}
	
	/**
	 * Set the rotation value.
	 * 
	 * @param newValue - new rotation value in degree.
	 */
	@Override
	public void setRotation(final int newValue) {
		// The old value is read before the update so the change event can report both values.
		final int oldValue = getPropertyValueInt("rotation");
		setPropertyValueInt("rotation", newValue);
		if (selection != null) {
			selection.setRotation(newValue);
		}
		firePropertyChange("rotation", oldValue, newValue);		
	}	
	
	/**
	 * Set opacity of the object.
	 * 
	 * @param newValue - new opacity value.
	 */
	public void setOpacity(float newValue) {
		// Stored under the key draw reads, where values in [0,1) turn on blending.
		setPropertyValueDouble("imageopacity", newValue);
	}	
	
	/**
	 * Select or deselect the object.
	 * Drawing canvas selection handlers updated accordingly.
	 * 
	 * @param bSelect selection flag.
	 */
	@Override
	public void setSelected(final boolean bSelect) {
		// Locked objects keep their selection state, and a request for the current state does
		// nothing, which prevents building a second selection.
		if (isLocked() || isSelected() == bSelect)
			return;
		super.setSelected(bSelect);
		if (bSelect) {
			createRBSelection();
		}
		else {
			removeRBSelection();
		}
	}
	
	public void createRBSelection() {	
		if (selection == null) {
			final int rotation = getPropertyValueInt("rotation");
			selection = new RBSelection(parent, this.getBoundary());
	    	if (rotation != 0) {
	    		selection.setRotation(rotation);
	    	}
	    	// The canvas observes the selection, so changes to the handles reach the canvas.
	    	selection.addObserver(parent);				
			addAnchors();
	    }
	}
	
	public void removeRBSelection() {
		if (selection != null) {
			// Deselecting while editing ends the edit first, which saves the editor's image.
			if (editing)
				editOnCanvas(false);
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	}

	/**
	 * Adds the four corners and four edge midpoints; for a box (10,20,100,50) NORTH is at (60,20)
	 * and EAST at (110,45).
	 */
	private void addAnchors() {
		Rectangle rect = getBoundary();
		// Define the selection area parameters
        selection.addAnchor(new Point(rect.x, 
        		rect.y), SwingConstants.NORTH_WEST);
        selection.addAnchor(new Point(rect.x + rect.width, 
        		rect.y), SwingConstants.NORTH_EAST);
        selection.addAnchor(new Point(rect.x + rect.width, 
        		rect.y + rect.height), SwingConstants.SOUTH_EAST);
        selection.addAnchor(new Point(rect.x, 
        		rect.y + rect.height), SwingConstants.SOUTH_WEST);
        //Center points
        selection.addAnchor(new Point(rect.x + (rect.width)/2, 
        		rect.y), SwingConstants.NORTH);
        selection.addAnchor(new Point(rect.x + rect.width,
        		rect.y + rect.height/2), SwingConstants.EAST);
        selection.addAnchor(new Point(rect.x + (rect.width)/2, 
        		rect.y + rect.height), SwingConstants.SOUTH);
        selection.addAnchor(new Point(rect.x, 
        		rect.y + rect.height/2), SwingConstants.WEST);
        selection.bRotateObject = false; 
    }	
	
	@Override
	public String toString() {
		// Builds HTML such as "<b>name: </b><br>" followed by indented "Location: 10,20 100x50".
		final StringBuilder sb = new StringBuilder("<b>");
		sb.append(Res.get("PaintOb"));
		sb.append(": ");
		sb.append("</b>");
		sb.append("<br>");
		final Rectangle rc = getBoundary();
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;Location: ");
		sb.append(rc.x);
		sb.append(",");	
		sb.append(rc.y);
		sb.append(" ");
		sb.append(rc.width);
		sb.append("x");	
		sb.append(rc.height);

		return sb.toString();
	}	
	
	/* (non-Javadoc)
	 * @see com.gallarel.model.PageObject#drawForPrint(java.awt.Graphics)
	 */
	@Override
	public void drawForPrint(final Graphics g) throws Exception {
		// The flag suppresses the placeholder and the selection for this single draw.
		printing  = true;
		draw(g);
		printing = false;		
	}
}
