/*
 * Draws, selects and hit-tests a line that is either a straight segment spanning its bounding
 * rectangle or, when an svgPathData property is present, an SVG path scaled into that rectangle.
 * For straight lines the "goofy" property picks the diagonal: off runs top-left to bottom-right,
 * on runs bottom-left to top-right, and setRotation and setObjectRect keep it in step with the
 * "rotation" property. draw builds the shape, adds an optional shadow, picks a stitched, zigzag or
 * plain stroke, paints the selection and, for SVG lines, lays linked text along the path. Hit
 * testing and the selection frame both use the widened outline from addSelectionAnchors, and the
 * nested classes parse SVG path data and build zigzag or stitch strokes.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.RBSelection;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.TextStroke;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jdom.JDOMException;

public class LineObject extends ShapeObject {
	/**
	 * Set only in init, from whether svgPathData exists; before init runs, every method takes the
	 * straight-segment branch.
	 */
	private boolean svgBased = false;

	public LineObject(ProjectComponent clInParent) {
		super(clInParent);
	}
	public void init(JPanel panel) {
		parent = (ProjectCanvas) panel;
		// parent and svgBased are updated on every init, before the early return, so a re-init
		// after clean still takes the current canvas.
		if (getPropertyValue("svgPathData") != null)
			svgBased = true;
		if (isInitialized == true)
			return;
		this.resetShadow();	
		isInitialized = true;
	}

	/**
	 * Deselecting here also drops the RBSelection unless the object is locked, and clearing
	 * isInitialized makes the next init reset the shadow again.
	 */
	public void clean() {
		setSelected(false);
		isInitialized = false;
		this.resetShadow();		
	}

	public void draw(Graphics g) throws Exception {
		Graphics2D g2d = ((Graphics2D) g);
		int iRotation = 0;
		// Transform and clip are saved because rotation and mirroring are applied to g2d directly;
		// both are restored at the end.
		AffineTransform oldTransform = g2d.getTransform();
		Shape s, oldClip = g2d.getClip();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle myBounds = getBoundary();
		if (svgBased) {
			s = addSelectionAnchors();
			iRotation = getPropertyValueInt("rotation");
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (iRotation != 0) {
				AffineTransform rt = AffineTransform.getRotateInstance(Math.toRadians(iRotation), myBounds
						.getCenterX(), myBounds.getCenterY());
				g2d.transform(rt);
				// rotatedBounds keeps the rotated frame for rotated SVG lines and is null
				// otherwise.
				rotatedBounds = new GeneralPath(myBounds).createTransformedShape(rt);
			}
			else {
				rotatedBounds = null;
			}			
			boolean fMirror = getPropertyValueBoolean("mirror"), fFlip = getPropertyValueBoolean("flip");
			AffineTransform rt = null;
			if(fMirror || fFlip) {
				rt = new AffineTransform();
				rt.scale(fMirror ? -1 : 1, fFlip ? -1 : 1);
				// scale is applied after translate, so x maps to 2x0+w-x; with x0=10 and w=30,
				// x=10 lands on 40 and x=40 on 10, mirroring inside the bounds.
				rt.translate(fMirror ? -(2 * myBounds.x + myBounds.width) : 0, fFlip ? -(2 * myBounds.y + myBounds.height) : 0);
				g2d.transform(rt);
			}
		}
		else {
			s = new GeneralPath();
			// getBoundary am Rand ausrichten...
			if(getPropertyValueBoolean("goofy"))
				myBounds.y += myBounds.height;
			// goofy moves y to the bottom edge and negates the height; y=20 and h=50 give a
			// segment from (x,70) to (x+w,20).
			if(getPropertyValueBoolean("goofy"))
				myBounds.height = - myBounds.height;
		
			// A width or height of ±1, as setRotation sets for near-axis angles, collapses to 0 so
			// the line is drawn exactly horizontal or vertical.
			if(myBounds.width == 1 || myBounds.width == -1)
				myBounds.width = 0;

			if(myBounds.height == 1 || myBounds.height == -1)
				myBounds.height = 0;

			((GeneralPath) s).moveTo(myBounds.x, myBounds.y);
			((GeneralPath) s).lineTo(myBounds.x + myBounds.width, myBounds.y + myBounds.height);
		}
		if (getPropertyValueBoolean("shadow") == true)
			drawShadow(g, s, this);
		Stroke oldStroke = g2d.getStroke();
		int iThickness = getPropertyValueInt("outlineThickness");
		if(iThickness == 0) iThickness = 1;
		Stroke bs;
		// Stitching uses amplitude 0, which turns ZigzagStroke into short dashes; it wraps the
		// graphics' current stroke, so outlineThickness is not applied here.
		if(getPropertyValueBoolean("Stitching") == true) {
			int iStitchLength = getPropertyValueInt("StitchLength");
			if(iStitchLength <= 0)iStitchLength = 10;
			bs = new ZigzagStroke(oldStroke, 0, iStitchLength);
		}
		else if(getPropertyValueBoolean("ZigZag") == true) {
			int iZZ = getPropertyValueInt("ZigZagWidth");
			bs = new ZigzagStroke(oldStroke, iZZ, 10.0f);
		}
		else {
			bs = new BasicStroke(iThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		}
		g2d.setStroke(bs);

		// The alpha bit is passed, so fillColor is read as ARGB and may be translucent.
		int iRGB = getPropertyValueInt("fillColor");
		Color myColor = new Color(iRGB, true);
		g2d.setColor(myColor);
		// load hidden lines as selection aid;
		boolean fVisible = true;
		if(getPropertyValueInt("id") > 0 && getPropertyValueBoolean("hideLine") == true)
			fVisible = false;

		if (svgBased)
		{
			if(fVisible)g2d.draw(s);
		}
		else
		{
			// The straight line is drawn from the adjusted myBounds; the GeneralPath s is used
			// only for the shadow.
			g2d.drawLine(myBounds.x, myBounds.y, myBounds.x + myBounds.width, myBounds.y + myBounds.height);
		}
		g2d.setStroke(oldStroke);
		// The selection is painted while the rotation and mirror transform is still active, so its
		// handles follow the drawn line.
		if (drawAsFinal == false && isSelected()) {
			selection.paint(g2d);
		}
		if (svgBased) {
			drawTextLine(g2d);
		}
		g2d.setTransform(oldTransform);
		g2d.setClip(oldClip);
	}

	public void drawForPrint(Graphics g) throws Exception {
		//in multimedia-Objekten werden Linien nicht angezeigt, daher nur dort:
		if (getPropertyValueBoolean("multimediaObject"))
			return;
		draw(g);
	}

	/**
	 * Text of the linked TextObject is drawn along the scaled SVG path with a TextStroke, using
	 * the current stroke only to restore it afterwards.
	 */
	protected void drawTextLine(Graphics2D g2d) throws Exception {
		TextObject to = getLinkedTextObject();
		if (to == null)
			return;
		if (to.vText == null)
			to.init(parent);
		Stroke lt = g2d.getStroke();
		String fontName = getPropertyValue("fontName");
		if (fontName == null) fontName = "Arial";
		int fontStyle = getPropertyValueInt("fontStyle");
		int fontSize = getPropertyValueInt("fontSize");
		// The property font serves only as a default; any text document replaces it with the first
		// document's font and color.
		if(fontSize == 0) fontSize = 12;
		Color fc = Color.BLACK;
		double fk	= getPropertyValueDouble("fontKern");
		// Join the text of all documents; font and color come from the first one.
		String sText = "";
		for(int i = 0; i < to.vText.size(); i++) {
			TextObject.TextDocument td = to.vText.get(i);
			sText += td.getText();
			if(i == 0) {
				AttributedString as = td.getAttributedString();
				// A fresh iterator starts at index 0, so font and foreground color come from the
				// first character of the first document.
				Font nf = (Font) as.getIterator().getAttribute(TextAttribute.FONT);
				fontName = nf.getName();
				fontStyle = nf.getStyle();
				fontSize = nf.getSize();
				fc = (Color) as.getIterator().getAttribute(TextAttribute.FOREGROUND);
			}
		}
		// Example: fontSize 12 with a scale factor of 1.5 rounds to 18.
		int iFS = Math.round(fontSize * ProjectDefines.getTextScaleFactor());
		Font myFont = new Font(fontName, fontStyle, iFS);
		g2d.setStroke(new TextStroke(sText, myFont, (float) fk));
		g2d.setColor(fc);
		g2d.draw(addSelectionAnchors());
		g2d.setStroke(lt);
	}


	public Element exportToXML(boolean fAnime) throws JDOMException {
		// Animation export gets no element for lines; otherwise the element is named "line".
		if (fAnime == true) return null;
		return super.exportToXML("line");
	}

	public void setObjectRect(Rectangle rInRect) {
		if(svgBased) {
			setBoundary(rInRect);
			if (selection != null) {
				selection.deleteAnchors();
				selection.setBounds(rInRect);
				addAnchors();
			}
		}
		else {
			Rectangle rMyRectangle = null;
			rMyRectangle = getBoundary();
			// The goofy flag is toggled only when the new rectangle does not intersect the old
			// one, does not sit exactly edge to edge with it, and either keeps the same origin or
			// changes size.
			if(rMyRectangle.intersects(rInRect) == false) {
				Rectangle rTemp = rMyRectangle.union(rInRect);
				if((rMyRectangle.width + rInRect.width != rTemp.width) ||
				  (rMyRectangle.height + rInRect.height != rTemp.height)) {
					if(((rMyRectangle.x == rInRect.x) && (rMyRectangle.y == rInRect.y))
					  || (rMyRectangle.width != rInRect.width)
					  || (rMyRectangle.height != rInRect.height)) {
						if(getPropertyValueBoolean("goofy") == true) {
							removeProperty("goofy");
						}
						else setPropertyValueBoolean("goofy", true);
					}
				}
			}
			setBoundary(rInRect);
			int iOldAngle = getPropertyValueInt("rotation");
			// Rotation comes from atan2(width, height); a 100x100 rectangle gives 45°, stored as
			// 135 when not goofy and as 45 when goofy.
			double angle =  Math.atan2(rInRect.width, rInRect.height);
			angle = Math.toDegrees(angle);
			if(getPropertyValueBoolean("goofy") == false)
				angle = 180.0 - angle;
			setPropertyValueInt("rotation", (int)Math.round(angle));
			firePropertyChange("rotation", iOldAngle, (int)Math.round(angle));
			if (selection != null) {
				selection.deleteAnchors();
				// The selection frame uses the stroked outline's bounds, which are larger than the
				// boundary by the outline padding.
				Shape s = addSelectionAnchors();
				Rectangle rn = s.getBounds();

				selection.setBounds(rn);
				addAnchors();
				selection.drawGoofy = this.getPropertyValueBoolean("goofy");
			}
		}
		resetShadow();
		// Any rectangle change marks the project dirty.
		Builder.mainDialog.setProjectDirty();

	}
	public void adjustRotation(int iAngle) {
		if(svgBased) {
			super.adjustRotation(iAngle);
			return;
		}
		setRotation(iAngle);
	}
	/**
	 * Set Object rectangle and rotation to absolute position<br>
	 * Operates relative to the current settings
	 * @param iNewAngle
	 */
	public void setRotation(int iNewAngle) {
		if(svgBased) {
			super.setRotation(iNewAngle);
			return;
		}
		// The sign of the difference depends on the current diagonal: goofy uses old minus new,
		// otherwise new minus old.
		int iAngle = getPropertyValueInt("rotation") - iNewAngle;
		if (getPropertyValueBoolean("goofy") == false) {
			iAngle = iNewAngle - getPropertyValueInt("rotation");
		}

		Rectangle myBounds = getBoundary();
		Polygon p = new Polygon();
		p.addPoint(myBounds.x, myBounds.y);
		p.addPoint(myBounds.x + myBounds.width, myBounds.y + myBounds.height);
		Rectangle rBound = p.getBounds();
		// && binds tighter, so goofy is set for angles in (0, 90) or below -90.
		if (iNewAngle > 0 && iNewAngle < 90 || iNewAngle < -90) {
			setPropertyValueBoolean("goofy", true);
		} else {
			removeProperty("goofy");
		}
		AffineTransform rt = AffineTransform.getRotateInstance(Math.toRadians(iAngle),
				rBound.getCenterX(), rBound.getCenterY());
		Shape s = rt.createTransformedShape(p);
		rBound = s.getBounds();
		
		// keep nearly axis-aligned lines at a width or height of one pixel
		if((iNewAngle >= -1 && iNewAngle <= 1) || (iNewAngle <= -179 || iNewAngle >= 179))
			rBound.width = 1;
		else if((iNewAngle >= 89 && iNewAngle <= 91) || (iNewAngle >= -91 && iNewAngle <= -89)) 
			rBound.height = 1;
		
		// setObjectRect recomputes "rotation" from the resulting rectangle, so the stored angle
		// may differ from iNewAngle by rounding.
		setObjectRect(rBound);
	}
	public boolean containsPoint(Point inPoint) {
		if (svgBased) {
			return super.containsPoint(inPoint);
		}
		boolean fContains = true;
		Shape s = addSelectionAnchors();
		// Hits are tested against the widened outline, so clicks within a few pixels of a thin
		// line still count.
		fContains = s.contains(inPoint);
		if (fContains == false && isSelected()) {
			// When selected, a click on an anchor handle outside the outline also counts as a hit.
			if (selection.getAnchor(inPoint) != null) {
				fContains = true;
			}
		}		
		return fContains;
	}
	public Shape getShape() {
		return addSelectionAnchors();
	}
	/**
	 * Returns the SVG path scaled into the boundary, or for straight lines the segment stroked
	 * outlineThickness+5 wide; it adds no anchors.
	 */
	private Shape addSelectionAnchors() {
		Rectangle myBounds = getBoundary();
		if (this.svgBased) {
			GeneralPath gp = new GeneralPath();
			String svgPath = getPropertyValue("svgPathData");
			try {
				LineObject.SVGPathToJavaPath.parseSVGData(gp, svgPath);
			} catch (Exception e) {}
			Rectangle bounds = gp.getBounds();
			// A zero extent is clamped to 1 to avoid division by zero; a flat path of height 0 is
			// then stretched by myBounds.height.
			if (bounds.height <= 0)
				bounds.height = 1;
			if (bounds.width <= 0)
				bounds.width = 1;
			gp.transform(AffineTransform.getTranslateInstance(-bounds.x,
					-bounds.y));
			// Example: path bounds 10x20 and boundary 50x40 give scale factors 5 and 2.
			gp.transform(AffineTransform.getScaleInstance(
					myBounds.getWidth() / bounds.getWidth(), myBounds
							.getHeight()
							/ bounds.getHeight()));
			gp.transform(AffineTransform.getTranslateInstance(myBounds.x,
					myBounds.y));
			return gp;
		}
		int iThin = getPropertyValueInt("outlineThickness") + 5;
		boolean fGoofy = getPropertyValueBoolean("goofy");
		Stroke st = new BasicStroke(iThin, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);	
		Polygon p = new Polygon();
		if(fGoofy == true) {
			p.addPoint(myBounds.x, myBounds.y + myBounds.height);
			p.addPoint(myBounds.x + myBounds.width, myBounds.y);
		}
		else {
			p.addPoint(myBounds.x, myBounds.y);
			p.addPoint(myBounds.x + myBounds.width, myBounds.y + myBounds.height);
		}
		return st.createStrokedShape(p);
	}
	public boolean validate(LogMessage logMessage) {
		Rectangle bounds = getBoundary();
		if(ValidateProjectFile.checkBoundary(bounds) == true) {
			logMessage.appendOptional("A line object is partly or completely off the page.");			
		}
		// Going off the page only adds an optional message; validation always passes.
		return true;
	}

	public void setSelected(boolean isSelected) {
		// Locked objects and unchanged states are ignored, so the RBSelection is created or
		// removed only on a real change.
		if (isLocked() == false && this.isSelected() != isSelected) {
			super.setSelected(isSelected);
			if (isSelected)
				createRBSelection();
			else
				removeRBSelection();
		}
	}

	public void createRBSelection() {		
		// Existing selections are kept; SVG lines frame their boundary with its rotation, straight
		// lines frame the outline's bounds and the current diagonal.
		if (selection == null) {
			if (svgBased) {
				int rotation = getPropertyValueInt("rotation");
				selection = new RBSelection(parent, getBoundary());
				if (rotation != 0) {
					selection.setRotation(rotation);
				}
			} else {
				Shape s = addSelectionAnchors();
				Rectangle rn = s.getBounds();
				selection = new RBSelection(parent, rn);
				selection.drawGoofy = getPropertyValueBoolean("goofy");
			}
			selection.keepAspectRatio = false;
			selection.addObserver(parent);
			addAnchors();
		}
	}
	public void removeRBSelection() {
		if(selection != null) {
			selection.deleteObservers();
			selection.delete();
			selection = null;
		}
	}
	/**
	 * Add the anchor points for the current kind and orientation of the line
	 *
	 */
	private void addAnchors() {
		Rectangle myBounds = getBoundary();
		if (svgBased) {
			selection.addAnchor(new Point(myBounds.x, myBounds.y), 8);
			selection.addAnchor(new Point(myBounds.x + myBounds.width,
					myBounds.y), 2);
			selection.addAnchor(new Point(myBounds.x + myBounds.width, myBounds.y
					+ myBounds.height), 4);
			selection.addAnchor(
					new Point(myBounds.x, myBounds.y + myBounds.height),
					6);
		} else {
			// Straight lines get one anchor at each endpoint of the drawn diagonal, and turning
			// the object from the frame is switched off.
			if(getPropertyValueBoolean("goofy") == true) {
				selection.addAnchor(new Point(myBounds.x, myBounds.y + myBounds.height), 6);
				selection.addAnchor(new Point(myBounds.x + myBounds.width, myBounds.y), 2);
				selection.bRotateObject = false;
			}
			else {
				selection.addAnchor(new Point(myBounds.x, myBounds.y), 8);
				selection.addAnchor(new Point(myBounds.x + myBounds.width, myBounds.y + myBounds.height), 4);
				selection.bRotateObject = false;
			}
		}
	}
	
	/**
	 * Turns SVG path data into a GeneralPath; only M, L, Q and C are handled, lowercase letters
	 * are treated like uppercase without offsetting, and other commands are skipped.
	 */
	public static class SVGPathToJavaPath {
		/**
		 * Group 1 is the command letter, group 2 every following non-letter character up to the
		 * next command.
		 */
		private static Pattern commandPattern = Pattern.compile("([a-zA-Z])\\s*([^a-zA-Z]*)?");

		private SVGPathToJavaPath() {
		}

		public static void parseSVGData(GeneralPath path, String data)
				throws Exception {
			Matcher matcher = commandPattern.matcher(data);
			ArrayList pointList = null;

			while (matcher.find()) {
				char command = matcher.group(1).charAt(0);

				switch (command) {
				case 'M':
				case 'm':
					pointList = parsePoints(matcher.group(2));
					// Only the first pair after M is used; extra pairs are dropped.
					Point2D.Float p = (Point2D.Float) pointList.iterator().next();
					if (p == null)
						throw new Exception("");
					path.moveTo(p.x, p.y);
					break;
				case 'L':
				case 'l':
					appendLines(path, parsePoints(matcher.group(2)));
					break;
				case 'Q':
				case 'q':
					appendQuadratic(path, matcher.group(2));
					break;
				case 'C':
				case 'c':
					appendCubic(path, matcher.group(2));
				}
			}
		}

		private static void appendQuadratic(GeneralPath path, String data)
				throws Exception {
			ArrayList pointList = parsePoints(data);

			Iterator iter = pointList.iterator();

			// Points are taken in pairs, control then end; an odd count makes next() throw
			// NoSuchElementException.
			while (iter.hasNext()) {
				Point2D.Float point1 = (Point2D.Float) iter.next();
				Point2D.Float point2 = (Point2D.Float) iter.next();

				if (point1 == null || point2 == null)
					throw new Exception("");

				path.quadTo(point1.x, point1.y, point2.x, point2.y);
			}
		}

		private static void appendCubic(GeneralPath path, String data)
				throws Exception {
			ArrayList pointList = parsePoints(data);

			Iterator iter = pointList.iterator();

			// Points are taken in triples: two control points, then the end point.
			while (iter.hasNext()) {
				Point2D.Float point1 = (Point2D.Float) iter.next();
				Point2D.Float point2 = (Point2D.Float) iter.next();
				Point2D.Float point3 = (Point2D.Float) iter.next();

				if (point1 == null || point2 == null || point3 == null )
					throw new Exception("");

				path.curveTo(point1.x, point1.y, point2.x, point2.y,(float)point3.getX(),(float)point3.getY());
			}
		}

		private static void appendLines(GeneralPath path, ArrayList<Point2D> pointList)
				throws Exception {
			Iterator iter = pointList.iterator();

			while (iter.hasNext()) {
				Point2D.Float point = (Point2D.Float) iter.next();

				if (point == null)
					throw new Exception("");

				path.lineTo(point.x, point.y);
			}
		}

		/**
		 * Coordinates must be whitespace-separated x y pairs: "10 20 30 40" yields (10,20) and
		 * (30,40), while commas, an odd count or an empty argument make this throw.
		 */
		private static ArrayList<Point2D> parsePoints(String data) {
			data = data.trim();
			String[] dataSplit = data.split("\\s+");
			ArrayList<Point2D> pointList = new ArrayList<Point2D>();

			for (int i = 0; i < dataSplit.length; i += 2) {
				Point2D.Float p = new Point2D.Float(Float.parseFloat(dataSplit[i]), Float
						.parseFloat(dataSplit[i + 1]));
				pointList.add(p);
			}
			return pointList;
		}
	}
	/**
	 * Flattens the path and, every wavelength along it, places a vertex offset sideways by
	 * amplitude, alternating sides, then strokes the result with the base stroke.
	 */
	public class ZigzagStroke implements Stroke {
		private float amplitude = 0.0f;
		private float wavelength = 10.0f;

		private Stroke baseStroke;

		public ZigzagStroke(Stroke baseStroke, float amplitude, float wavelength) {
			this.baseStroke = baseStroke;
			this.amplitude = amplitude;
			this.wavelength = wavelength;
		}

		public Shape createStrokedShape(Shape sI) {
			GeneralPath sO = new GeneralPath();
			PathIterator pi = new FlatteningPathIterator(sI.getPathIterator(null), 1);
			float points[] = new float[6];
			float moveX = 0, moveY = 0;
			float lastX = 0, lastY = 0;
			float thisX = 0, thisY = 0;
			int type = 0;
			// next is the distance still to go before the next vertex; it starts at half a
			// wavelength after each moveTo.
			float next = 0;
			int phase = 0;
			int random = 0;

			while (!pi.isDone()) {
				type = pi.currentSegment(points);
				switch (type) {
				case PathIterator.SEG_MOVETO:
					moveX = lastX = points[0];
					moveY = lastY = points[1];
					sO.moveTo(moveX, moveY);
					next = wavelength / 2;
					break;

				case PathIterator.SEG_CLOSE:
					// Close is handled as a line back to the subpath start and is closed after the
					// loop.
					points[0] = moveX;
					points[1] = moveY;
					// Fall into....

				case PathIterator.SEG_LINETO:
					thisX = points[0];
					thisY = points[1];
					float dx = thisX-lastX;
					float dy = thisY-lastY;
					float distance = (float)Math.sqrt(dx*dx+dy*dy);
					if (distance >= next) {
						float r = 1.0f/distance;
						while (distance >= next) {
							random = 1;
							// A random 0 or 1 pixel jitter for stitches.
							random = (int)Math.round(Math.random());
							float x = lastX + next*dx*r;
							float y = lastY + next*dy*r;
							if(amplitude == 0) {
								// With amplitude 0, each step draws up to the point and then jumps
								// 2 to 3 pixels ahead, leaving separate stitches.
								sO.lineTo(x, y + random);
								sO.moveTo(x + 2 + random, y + random);
							}
							else if ((phase&1)==0) {
								// (dy, -dx)·r is the unit normal, so the vertex sits amplitude
								// pixels to one side of the line.
								sO.lineTo(x+amplitude*dy*r, y-amplitude*dx*r);
							} else {
								sO.lineTo(x-amplitude*dy*r, y+amplitude*dx*r);
							}
							next += wavelength;
							phase++;
						}	
					}
					// The leftover carries over to the next segment: with wavelength 10 and a
					// first segment of 25, vertices fall at 5, 15 and 25, and next becomes 10.
					next -= distance;
					lastX = thisX;
					lastY = thisY;
					if (type == PathIterator.SEG_CLOSE)
						sO.closePath();
					break;
				}
				pi.next();
			}
			return baseStroke.createStrokedShape(sO);
		}
	}
	
}
