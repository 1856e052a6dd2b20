/*
 * Renders two pages stacked vertically, a top page above a bottom page that share a horizontal
 * middle line, and animates turning either one by folding a corner in from the right edge. Mouse
 * drags, corner hovers, clicks and arrow keys all feed a point into calculate, which turns it into
 * rotationY and two angles. paintComponent draws the current pages and then the fold from that
 * shared state. A Swing timer steps the AutomatedAction through actionPerformed, and the mouse
 * handlers do nothing while an action is set. Top-page turns are computed as mirrored bottom-page
 * turns via transformIndex, and switchImages shifts six cached images around topPageIndex when a
 * turn completes.
 */
package com.gallarel.book;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * The panel is its own mouse listener and timer listener, so all the mutable state below is read
 * and written on the event dispatch thread by these callbacks and by paintComponent.
 */
@SuppressWarnings("serial")
public class JBookVPanel extends JPanel implements ActionListener, MouseInputListener {
	/**
	 * AUTO_TURN runs the full turn started by nextPage. AUTO_DROP_GO_BACK and AUTO_DROP_BUT_TURN
	 * finish a released drag, and mouseReleased chooses between them with passedThreshold.
	 */
	public static enum AutomatedAction {
		AUTO_TURN, AUTO_DROP_GO_BACK, AUTO_DROP_BUT_TURN
	};

	// backPageAngle = angle of part of top page to be turned
	// nextPageAngle = angle of the bottom page, about to emerge
	protected int rotationY;
	/**
	 * Only calculate sets both angles, and backPageAngle is always -2 times nextPageAngle, the
	 * rotation that flips the flap over the fold. rotationY is where the fold line meets the
	 * book's right edge; at rest it is the bottom edge, bookBounds.y + bookBounds.height.
	 */
	protected double nextPageAngle;
	protected double backPageAngle;
	/**
	 * Fires actionPerformed every refreshSpeed milliseconds while an automated action runs;
	 * nextPage and mouseReleased restart it.
	 */
	protected Timer timer;
	/**
	 * Non-null while an animation runs. The mouse handlers return early on it, and actionPerformed
	 * sets it back to null when the animation ends.
	 */
	protected AutomatedAction action;
	/**
	 * The animated point, kept in bottom-turn coordinates. For drops it holds the release point
	 * and stays fixed, because the per-tick step size is derived from it.
	 */
	protected Point autoPoint;
	/**
	 * Moving copy of autoPoint, advanced on each drop tick.
	 */
	protected Point tmpPoint;

	/**
	 * Page shown on top; it moves in steps of 2, so with the default of 1 top pages are odd and
	 * bottom pages even.
	 */
	protected int topPageIndex;
	/**
	 * The six images cover pages topPageIndex-2 to topPageIndex+3: the previous pair, the current
	 * pair drawn at rest, and the next pair revealed while turning. A null entry blocks turning
	 * toward it.
	 */
	protected Image currentTopImage;
	protected Image currentBottomImage;
	protected Image nextTopImage;
	protected Image nextBottomImage;
	protected Image previousTopImage;
	protected Image previousBottomImage;
	/**
	 * Resource prefix, file stem and extension that loadPage joins; if any is null, getPage
	 * generates numbered blank pages instead.
	 */
	protected String pageLocation;
	protected String pageName;
	protected String pageExtension;
	/**
	 * Last valid page number; getPage treats higher numbers as past the end.
	 */
	protected int nrOfPages;
	/**
	 * True when the top page is being turned. calculate then mirrors its input, and switchImages
	 * reads it to pick the direction.
	 */
	protected boolean topPageTurn;
	/**
	 * Timer period in milliseconds.
	 */
	protected int refreshSpeed;
	
	/**
	 * Pixels the animated point moves vertically per timer tick.
	 */
	protected int animationSpeed;
	/**
	 * x and y are the margins from setMargins. width is the page width and height is twice
	 * pageHeight, so the middle line lies at y + pageHeight.
	 */
	protected Rectangle bookBounds;
	protected int pageHeight;
	/**
	 * Length in pixels of the shadow gradient at the fold.
	 */
	protected int shadowHeight;
	/**
	 * Side of the square hot areas at the top-right and bottom-right corners that isMouseInRegion
	 * tests.
	 */
	protected int cornerRegionSize;
	/**
	 * When true, the fold is drawn through translucent offscreen images with antialiased masks
	 * instead of a hard clip.
	 */
	protected boolean softClipping;
	protected boolean borderLinesVisible;
	protected Color shadowDarkColor;
	protected Color shadowNeutralColor;
	/**
	 * Scratch path shared by the paint methods and reset before each use.
	 */
	protected GeneralPath clipPath;

	/**
	 * Math.PI / 2 written as a literal.
	 */
	protected static final double PI_DIV_2 = 1.5707963267948966;

	/**
	 * Painter for missing pages, derived lazily from the parent's background by paintPage. Once
	 * set, it is reused and never rebuilt.
	 */
	protected Painter backgroundPainter;

	public JBookVPanel() {
		super();
		// get the needed events
		addMouseMotionListener(this);
		addMouseListener(this);
		// key bindings
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "nextPage");
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "nextPage");
		this.getActionMap().put("nextPage", new AbstractAction() {
			public final void actionPerformed(ActionEvent aEvent) {
				JBookVPanel.this.topPageTurn = false;
				nextPage();
			}
		});
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previousPage");
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "previousPage");
		this.getActionMap().put("previousPage", new AbstractAction() {
			public final void actionPerformed(ActionEvent aEvent) {
				previousPage();
			}
		});
		animationSpeed = 15;
		refreshSpeed = 25;
		shadowHeight = 50;
		cornerRegionSize = 40;
		bookBounds = new Rectangle();
		softClipping = false;
		borderLinesVisible = true;
		clipPath = new GeneralPath();
		shadowDarkColor = new Color(0, 0, 0, 130);
		shadowNeutralColor = new Color(255, 255, 255, 0);
		setBackground(Color.LIGHT_GRAY);

		// actionPerformed switches on action, so the timer runs only after an action is set.
		timer = new Timer(refreshSpeed, this);
		timer.stop();

		// topPageIndex must be set before setPages, because setPages loads images around it.
		// setMargins runs last: setPages' initRotationY used the still-zero bookBounds.y, and
		// setMargins recomputes it. The null sources give 13 generated 210×342 pages.
		topPageIndex = 1;
		setPages(null, null, null, 13, 210, 342);
		setMargins(70, 80);
	}

	/**
	 * Draws the current top page above the current bottom page, then overlays the fold for the
	 * side topPageTurn selects. At rest rotationY sits on the bottom edge, so the turned height c
	 * is 0 and the fold shapes have no area.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g;
		setGraphicsHints(g2);
		paintPage(g2, currentTopImage, bookBounds.x, bookBounds.y, bookBounds.width, pageHeight, this, false);
		paintPage(g2, currentBottomImage, bookBounds.x, bookBounds.y + pageHeight, bookBounds.width, pageHeight, this, true);
		if (topPageTurn) {
			if (softClipping) {
				paintTopPageSoftClipped(g2);
			} else {
				paintTopPage(g2);
			}
		} else {
			if (softClipping) {
				paintBottomPageSoftClipped(g2);
			} else {
				paintBottomPage(g2);
			}
		}
	}

	/**
	 * Mirror of paintBottomPage: the fold is anchored at transformIndex(rotationY) on the right
	 * edge, measured down from the top. The flap shows previousBottomImage, and the revealed
	 * top-right corner shows previousTopImage under a shadow. The transforms and the last clip
	 * stay on g2, and paintComponent draws nothing after this.
	 */
	protected void paintTopPage(final Graphics2D g2) {
		// preparing the needed transformations for the page
		g2.translate(bookBounds.x + bookBounds.width, bookBounds.y + bookBounds.height - rotationY + bookBounds.y);
		g2.rotate(-backPageAngle);
		// Height of the fold along the right edge: with bookBounds.y 70, height 684 and rotationY
		// 654, c = 754 - 654 = 100.
		final int c = bookBounds.height + bookBounds.y - rotationY; // the turned part
		// paint on the right part of the page, so before translating and rotating it, its corner is in 0,0
		g2.translate(0, c - pageHeight);
		// paint the bottom part
		clipPath.reset();
		// Flap triangle in rotated coordinates, with its right angle on the fold axis, height c
		// and width tan(π/2 - nextPageAngle)·c; at an angle of π/4 and c of 100, that width is
		// 100.
		clipPath.moveTo(0, pageHeight);
		clipPath.lineTo(0, pageHeight - c); // the original canvas later gets clipped in translated co-ordinates
		clipPath.lineTo(-1 * (int) (Math.tan(PI_DIV_2 - nextPageAngle) * c), pageHeight);
		clipPath.closePath();
		final Shape clipSave = g2.getClip();
		g2.clip(clipPath);
		// The page spans x from -width to 0, ending on the axis, so only the part inside the flap
		// triangle shows.
		paintPage(g2, previousBottomImage, 0 - bookBounds.width, 0, bookBounds.width, pageHeight, this, false);
		// restore and reverse
		g2.setClip(clipSave);
		g2.translate(0, pageHeight - c);
		g2.rotate(backPageAngle);
		// paint the rest of the page, starting with the left side corner
		g2.translate(-bookBounds.x - bookBounds.width, rotationY - (bookBounds.height + bookBounds.y) - bookBounds.y);
		// Revealed triangle at the top-right corner in panel coordinates, where the previous top
		// page shows under the lifted corner.
		clipPath.reset();
		clipPath.moveTo(bookBounds.width + bookBounds.x, bookBounds.y);
		clipPath.lineTo(bookBounds.x + bookBounds.width, bookBounds.y + c);
		clipPath.lineTo(bookBounds.width + bookBounds.x - (int) (Math.tan(PI_DIV_2 - nextPageAngle) * c),
				bookBounds.y);
		clipPath.closePath();
		g2.clip(clipPath);
		paintPage(g2, previousTopImage, bookBounds.x, bookBounds.y, bookBounds.width, pageHeight, this, true);
		// The shadow's x spread is sin(nextPageAngle)·shadowHeight, at least 1, which gives 35 at
		// π/4 with the default 50. The gradient runs from dark at the fold point toward the top
		// edge and is filled only through the revealed-triangle clip.
		final int deltaShadowHeight = Math.max((int) (Math.cos(PI_DIV_2 - nextPageAngle) * shadowHeight), 1);
		g2.setPaint(new GradientPaint(bookBounds.width + bookBounds.x, bookBounds.y + c, shadowDarkColor,
				bookBounds.width + bookBounds.x + deltaShadowHeight, bookBounds.y + c - shadowHeight, shadowNeutralColor,
				false));
		g2.fillRect(bookBounds.x, bookBounds.y, bookBounds.width, pageHeight);
	}

	/**
	 * Same geometry as paintTopPage, but each part is masked through a translucent panel-sized
	 * image. A white antialiased mask is filled, then the page is drawn with SrcAtop so it keeps
	 * only the mask's coverage, which smooths the edges. Two such images are allocated on every
	 * paint.
	 */
	protected void paintTopPageSoftClipped(final Graphics2D g2) {
		final int c = bookBounds.height + bookBounds.y - rotationY; // the turned part
		// clipPath's points are filled below by sg2, inside the rotated space that sg2 sets up.
		clipPath.reset();
		clipPath.moveTo(0, pageHeight);
		clipPath.lineTo(0, pageHeight - c); // the original canvas later gets clipped in translated co-ordinates
		clipPath.lineTo(-1 * (int)(Math.tan(PI_DIV_2 - nextPageAngle) * c), pageHeight);
		clipPath.closePath();

		final GraphicsConfiguration gc = g2.getDeviceConfiguration();
		final BufferedImage softImg = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.TRANSLUCENT);
		final Graphics2D sg2 = softImg.createGraphics();

		// lower part: the page
		sg2.translate(bookBounds.x + bookBounds.width, bookBounds.height + bookBounds.y - rotationY + bookBounds.y);
		sg2.rotate(-backPageAngle);
		sg2.translate(0, c - pageHeight);
		
		// Under Clear this fill leaves every pixel fully transparent, so only the mask drawn next
		// has alpha for SrcAtop to paint onto.
		sg2.setComposite(AlphaComposite.Clear);
		sg2.fillRect(0, 0, getWidth(), getHeight());
		
		sg2.setComposite(AlphaComposite.Src);
		sg2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		sg2.setColor(Color.WHITE);
		sg2.fill(clipPath);
		
		// Under Src a transparent fill erases. This trims any mask area lying more than one page
		// width beyond the fold axis, which happens when tan(π/2 - nextPageAngle)·c exceeds the
		// page width.
		sg2.setColor(new Color(255, 255, 255, 0));
		sg2.fillRect(0 - bookBounds.width - bookBounds.width, 0, bookBounds.width, pageHeight + 10);
		
		// SrcAtop keeps the destination alpha, so the page appears only where the white mask is.
		sg2.setComposite(AlphaComposite.SrcAtop);
		
		paintPage(sg2, previousBottomImage, 0 - bookBounds.width, 0, bookBounds.width, pageHeight, this, false);
		
		// restoring
		sg2.translate(0, pageHeight - c);
		sg2.rotate(backPageAngle);
		sg2.translate(-bookBounds.x - bookBounds.width, rotationY - (bookBounds.height + bookBounds.y) - bookBounds.y);
		
		sg2.dispose();
		
		// The flap is composited first, and the revealed corner with its shadow goes over it.
		g2.drawImage(softImg, 0, 0, null);
		
		// middle part: the moving fold
		clipPath.reset();
		clipPath.moveTo(bookBounds.width + bookBounds.x, bookBounds.y);
		clipPath.lineTo(bookBounds.width + bookBounds.x, bookBounds.y + c);
		clipPath.lineTo(bookBounds.width + bookBounds.x - (int)(Math.tan(PI_DIV_2 - nextPageAngle) * c), bookBounds.y);
		clipPath.closePath();

		final BufferedImage foldImg = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.TRANSLUCENT);
		final Graphics2D fg2 = foldImg.createGraphics();

		fg2.setComposite(AlphaComposite.Clear);
		fg2.fillRect(0, 0, getWidth(), getHeight());
		
		fg2.setComposite(AlphaComposite.Src);
		fg2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		fg2.setColor(Color.WHITE);
		fg2.fill(clipPath);
		
		fg2.setColor(new Color(255, 255, 255, 0));
		// Erases the mask left of the book, for when the revealed triangle is wider than the page.
		fg2.fillRect(0, 0, bookBounds.x, getHeight());
		
		fg2.setComposite(AlphaComposite.SrcAtop);
		
		paintPage(fg2, previousTopImage, bookBounds.x, bookBounds.y, bookBounds.width, pageHeight, this, true);
		final int deltaShadowHeight = Math.max((int) (Math.cos(PI_DIV_2 - nextPageAngle) * shadowHeight), 1);
		fg2.setPaint(new GradientPaint(bookBounds.width + bookBounds.x, bookBounds.y + c, shadowDarkColor,
				bookBounds.width + bookBounds.x + deltaShadowHeight, bookBounds.y + c - shadowHeight, shadowNeutralColor,
				false));
		fg2.fillRect(bookBounds.x, bookBounds.y, bookBounds.width, pageHeight);
		
		fg2.dispose();
		g2.drawImage(foldImg, 0, 0, null);
	}

	/**
	 * Shifts the coordinates to the fold point (right edge, rotationY), rotates by backPageAngle
	 * and moves up by c, so the flap triangle and nextTopImage drawn to its left appear flipped
	 * over the fold. Back in panel coordinates, the triangle uncovered below the fold gets
	 * nextBottomImage and a shadow. The transforms and the clip stay on g2.
	 */
	protected void paintBottomPage(final Graphics2D g2) {
		// preparing the needed transformations for the page
		g2.translate(bookBounds.x + bookBounds.width, rotationY);
		g2.rotate(backPageAngle);
		// Height folded up from the bottom corner: with bookBounds.y 70, height 684 and rotationY
		// 654, c is 100.
		final int c = bookBounds.height + bookBounds.y - rotationY; // the turned part
		// paint on the right part of the page, so before translating and rotating it, its corner is in 0,0
		g2.translate(0, -c);
		// paint the top part
		clipPath.reset();
		clipPath.moveTo(0, 0);
		clipPath.lineTo(0, c); // the original canvas later gets clipped in translated co-ordinates
		// tan(π/2 - nextPageAngle)·c is the fold's reach along the bottom edge; at π/4 it equals
		// c.
		clipPath.lineTo(-1 * (int) (Math.tan(PI_DIV_2 - nextPageAngle) * c), 0);
		clipPath.closePath();
		final Shape clipSave = g2.getClip();
		g2.clip(clipPath);
		paintPage(g2, nextTopImage, 0 - bookBounds.width, 0, bookBounds.width, pageHeight, this, false);
		// restore and reverse
		g2.setClip(clipSave);
		g2.translate(0, c);
		g2.rotate(-backPageAngle);
		// paint the rest of the page, starting with the left side corner
		g2.translate(-bookBounds.x - bookBounds.width, -rotationY);
		// Uncovered triangle with corners at the bottom-right, at the fold point on the right
		// edge, and where the fold crosses the bottom edge; in the example these are (290,754),
		// (290,654) and (190,754).
		clipPath.reset();
		clipPath.moveTo(bookBounds.width + bookBounds.x, bookBounds.height + bookBounds.y);
		clipPath.lineTo(bookBounds.width + bookBounds.x, rotationY);
		clipPath.lineTo(bookBounds.width + bookBounds.x - (int) (Math.tan(PI_DIV_2 - nextPageAngle) * c),
				bookBounds.height + bookBounds.y);
		clipPath.closePath();
		g2.clip(clipPath);
		paintPage(g2, nextBottomImage, bookBounds.x, pageHeight + bookBounds.y, bookBounds.width, pageHeight, this, true);
		// Dark at the fold point, the shadow fades over shadowHeight downward and over
		// sin(nextPageAngle)·shadowHeight to the right.
		final int deltaShadowHeight = Math.max((int) (Math.cos(PI_DIV_2 - nextPageAngle) * shadowHeight), 1);
		g2.setPaint(new GradientPaint(bookBounds.width + bookBounds.x, rotationY, shadowDarkColor,
				bookBounds.width + bookBounds.x + deltaShadowHeight, rotationY + shadowHeight, shadowNeutralColor, false));
		g2.fillRect(bookBounds.x, pageHeight + bookBounds.y, bookBounds.width, pageHeight);
	}

	/**
	 * Soft-edged form of paintBottomPage, using the same mask-and-SrcAtop steps as
	 * paintTopPageSoftClipped.
	 */
	protected void paintBottomPageSoftClipped(final Graphics2D g2) {
		final int c = bookBounds.height + bookBounds.y - rotationY; // the turned part
		clipPath.reset();
		clipPath.moveTo(0, 0);
		clipPath.lineTo(0, c); // the original canvas later gets clipped in translated co-ordinates
		clipPath.lineTo(-1 * (int)(Math.tan(PI_DIV_2 - nextPageAngle) * c), 0);
		clipPath.closePath();

		final GraphicsConfiguration gc = g2.getDeviceConfiguration();
		final BufferedImage softImg = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.TRANSLUCENT);
		final Graphics2D sg2 = softImg.createGraphics();

		// upper part
		sg2.translate(bookBounds.x + bookBounds.width, rotationY);
		sg2.rotate(backPageAngle);
		sg2.translate(0, -c);
		
		sg2.setComposite(AlphaComposite.Clear);
		sg2.fillRect(0, 0, getWidth(), getHeight());
		
		sg2.setComposite(AlphaComposite.Src);
		sg2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		sg2.setColor(Color.WHITE);
		sg2.fill(clipPath);
		
		sg2.setColor(new Color(255, 255, 255, 0));
		// Erases mask area more than one page width beyond the fold axis, starting 10 pixels above
		// the axis.
		sg2.fillRect(0 - bookBounds.width - bookBounds.width, -10, bookBounds.width, pageHeight + 10);
		
		sg2.setComposite(AlphaComposite.SrcAtop);
		
		paintPage(sg2, nextTopImage, 0 - bookBounds.width, 0, bookBounds.width, pageHeight, this, false);
		
		// restoring
		sg2.translate(0, c);
		sg2.rotate(-backPageAngle);
		sg2.translate(-bookBounds.x - bookBounds.width, -rotationY);
		
		sg2.dispose();
		
		g2.drawImage(softImg, 0, 0, null);
		
		// lower part
		clipPath.reset();
		clipPath.moveTo(bookBounds.width + bookBounds.x, bookBounds.height + bookBounds.y);
		clipPath.lineTo(bookBounds.width + bookBounds.x, rotationY);
		clipPath.lineTo(bookBounds.width + bookBounds.x - (int)(Math.tan(PI_DIV_2 - nextPageAngle) * c),
				bookBounds.height + bookBounds.y);
		clipPath.closePath();

		final BufferedImage foldImg = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.TRANSLUCENT);
		final Graphics2D fg2 = foldImg.createGraphics();

		fg2.setComposite(AlphaComposite.Clear);
		fg2.fillRect(0, 0, getWidth(), getHeight());
		
		fg2.setComposite(AlphaComposite.Src);
		fg2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		fg2.setColor(Color.WHITE);
		fg2.fill(clipPath);
		
		fg2.setColor(new Color(255, 255, 255, 0));
		// Erases the mask left of the book, for an over-wide revealed triangle.
		fg2.fillRect(0, 0, bookBounds.x, getHeight());
		
		fg2.setComposite(AlphaComposite.SrcAtop);
		
		paintPage(fg2, nextBottomImage, bookBounds.x, pageHeight + bookBounds.y, bookBounds.width, pageHeight, this, true);
		final int deltaShadowHeight = Math.max((int) (Math.cos(PI_DIV_2 - nextPageAngle) * shadowHeight), 1);
		fg2.setPaint(new GradientPaint(bookBounds.width + bookBounds.x, rotationY, shadowDarkColor,
				bookBounds.width + bookBounds.x + deltaShadowHeight, rotationY + shadowHeight, shadowNeutralColor, false));
		fg2.fillRect(bookBounds.x, pageHeight + bookBounds.y, bookBounds.width, pageHeight);
		
		fg2.dispose();
		g2.drawImage(foldImg, 0, 0, null);
	}

	/**
	 * When either color has alpha, this returns a gradient with the same points and cycle flag but
	 * both colors made opaque; otherwise it returns the argument itself. The opaque fill covers
	 * whatever lies beneath a missing page instead of blending with it.
	 */
	private static GradientPaint toOpaqueGradient(final GradientPaint paint) {
		if (paint.getTransparency() == Transparency.TRANSLUCENT) {
			Color c1 = paint.getColor1();
			Color c2 = paint.getColor2();
			c1 = new Color(c1.getRed(), c1.getGreen(), c1.getBlue());
			c2 = new Color(c2.getRed(), c2.getGreen(), c2.getBlue());
			final Point2D p1 = paint.getPoint1();
			final Point2D p2 = paint.getPoint2();
			final GradientPaint opaque = new GradientPaint(p1, c1, p2, c2, paint.isCyclic());
			return opaque;
		}
		return paint;
	}

	/**
	 * Draws img scaled to width×height at (x, y) with border lines. For a null image, it fills
	 * that rectangle with a painter that imitates the parent's background, so a missing page looks
	 * like empty space. dblSided true gives gray lines on the bottom, left and right with only a
	 * light top line; false gives the light line at the bottom instead.
	 */
	protected void paintPage(final Graphics2D g2, final Image img, final int x, final int y, final int width, final int height,
			final ImageObserver o, final boolean dblSided) {
		if (img == null) {
			// no image: paint the background of the surrounding container instead
			final AffineTransform transform = g2.getTransform();
			Container parent = this.getParent();
			// The painter is derived only when a parent exists. A JXPanel parent's
			// RectanglePainter gradient or CompoundPainter is copied with opaque gradients; any
			// other parent gives the color of the nearest opaque ancestor.
			if (backgroundPainter == null && parent != null) {
				if (parent instanceof JXPanel) {
					final JXPanel panel = (JXPanel) parent;
					final Painter painter = panel.getBackgroundPainter();
					if (painter instanceof RectanglePainter) {
						final RectanglePainter rectanglePainter = (RectanglePainter) painter;
						final Paint paint = rectanglePainter.getFillPaint();
						if (paint instanceof GradientPaint) {
							final GradientPaint ogp = toOpaqueGradient((GradientPaint) paint);
							final MattePainter backgroundPainter = new MattePainter(ogp);
							backgroundPainter.setPaintStretched(rectanglePainter.isPaintStretched());
							this.backgroundPainter = backgroundPainter;
						}
					} else if (painter instanceof CompoundPainter) {
						final CompoundPainter compoundPainter = (CompoundPainter) painter;
						final Painter[] painters = compoundPainter.getPainters();
						// Assumes the first painter is a RectanglePainter with a GradientPaint
						// fill and the second an ImagePainter, or the casts throw
						// ClassCastException. Painters after the second are dropped.
						final RectanglePainter rectanglePainter = (RectanglePainter) painters[0];
						final ImagePainter painter2 = (ImagePainter) painters[1];
						// other properties of the original painter are not copied
						final GradientPaint paint = (GradientPaint) rectanglePainter.getFillPaint();
						final GradientPaint ogp = toOpaqueGradient(paint);
						final RectanglePainter rp = new RectanglePainter(ogp, null, 0f, AbstractAreaPainter.Style.FILLED);
						rp.setPaintStretched(rectanglePainter.isPaintStretched());
						final CompoundPainter cp = new CompoundPainter(new Painter[] { rp, painter2 });
						this.backgroundPainter = cp;
					}
				} else {
					// Climbs while the ancestor is not opaque, but stops at the root even if the
					// root is not opaque.
					Container topAncestor = parent;
					while (!topAncestor.isOpaque() && topAncestor != SwingUtilities.getRoot(this)) {
						topAncestor = topAncestor.getParent();
					}
					backgroundPainter = new MattePainter(topAncestor.getBackground());
				}
			}
			// When no painter could be derived, for example a JXPanel whose painter is of another
			// type, a painter of this panel's own background is built on each call.
			final Painter backgroundPainter = (this.backgroundPainter != null) ? this.backgroundPainter
					: new MattePainter(getBackground());
			// Painters draw from the origin, so g2 is shifted to the page corner and the saved
			// transform is restored afterwards, keeping the caller's rotation.
			g2.translate(x, y);
			backgroundPainter.paint(g2, this, width, height);
			g2.setTransform(transform);
			return;
		}
		final Color tmp = g2.getColor();
		g2.drawImage(img, x, y, width, height, o);
		if (!borderLinesVisible) {
			return;
		}
		if (dblSided) {
			g2.setColor(Color.GRAY);
			g2.drawLine(x, y + height, x + width, y + height);
			g2.drawLine(x, y, x, y + height);
			g2.drawLine(x + width, y, x + width, y + height);

			g2.setColor(Color.LIGHT_GRAY);
			g2.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
			g2.drawLine(x + 1, y, x + 1, y + height - 1);
			g2.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			g2.drawLine(x + 2, y, x + width - 2, y);
		} else {
			g2.setColor(Color.GRAY);

			g2.drawLine(x, y, x + width, y);
			g2.drawLine(x, y, x, y + height);
			g2.drawLine(x + width, y, x + width, y + height);

			g2.setColor(Color.LIGHT_GRAY);
			g2.drawLine(x + 1, y + 1, x + width - 1, y + 1);
			g2.drawLine(x + 1, y + 1, x + 1, y + height - 1);
			g2.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);

			g2.drawLine(x + 2, y + height - 1, x + width - 2, y + height - 1);
		}
		g2.setColor(tmp);
	}

	/**
	 * Even numbers sit 8 pixels from the right edge and odd numbers 8 pixels from the left, with
	 * the baseline 10 pixels above the bottom. With width 210 and a label w pixels wide, page 12
	 * starts at x = 202 - w.
	 */
	protected void paintPageNumber(final Graphics g, final int pageNr, final int width, final int height) {
		final Font font = new Font("Arial", Font.BOLD, 11);
		g.setFont(font);
		final FontMetrics fm = g.getFontMetrics();
		final Rectangle2D r2D = fm.getStringBounds(String.valueOf(pageNr), g);
		final int x = (int) r2D.getWidth();
		final int startPosX = (pageNr % 2 == 0) ? width - 8 - x : 8;
		final int startPosY = height - 10;
		g.setColor(Color.GRAY);
		g.drawString(String.valueOf(pageNr), startPosX, startPosY);
	}

	public void mouseEntered(final MouseEvent e) {
	}

	public void mousePressed(final MouseEvent e) {
	}

	public void mouseExited(final MouseEvent e) {
	}

	public void mouseClicked(final MouseEvent e) {
		// isMouseInRegion also sets topPageTurn from the click's y. A click in the top corner
		// turns back, and one in the bottom corner turns forward, each only if that page's image
		// exists.
		if (this.isMouseInRegion(e)) {
			if (currentTopImage != null && topPageTurn) {
				nextPage();
			} else if (currentBottomImage != null && !topPageTurn) {
				nextPage();
			}
		}
	}

	public void mouseDragged(final MouseEvent e) {
		if (action != null) {
			// do nothing
			return;
		}
		// Only at rest can a drag in the top half switch to a top-page turn; once a fold is under
		// way, the side stays fixed. A preceding mouseMoved over the top corner may already have
		// set it.
		if (rotationY == bookBounds.y + bookBounds.height && e.getPoint().y < bookBounds.y + pageHeight) {
			// decide on the page to be turned
			topPageTurn = true;
		}
		if (isMouseInBook(e)) {
			// The hand cursor is set once per drag, and mouseReleased restores the default.
			if (getCursor().getType() != Cursor.HAND_CURSOR) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			calculate(e.getPoint());
		}
	}

	public void mouseMoved(final MouseEvent e) {
		if (action != null) {
			return;
		}
		if (isMouseInRegion(e)) {
			// Hovering in a corner previews a small fold at a point 10 pixels left of and 10
			// pixels toward the middle line from the pointer. For the top corner, +10 points
			// downward, and calculate then mirrors it.
			final int delta = topPageTurn
					? 10
					: -10;
			calculate(new Point(e.getX() - 10, e.getY() + delta));
		} else {
			// Outside the corners the preview drops back to rest, with a repaint only if a fold
			// was showing.
			if (rotationY != bookBounds.height + bookBounds.y) {
				rotationY = bookBounds.height + bookBounds.y;
				repaint();
			}
		}
	}

	public void mouseReleased(final MouseEvent e) {
		if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		if (action != null) {
			return;
		}
		// At rest there is no fold to finish.
		if (rotationY == bookBounds.height + bookBounds.y) {
			return;
		}
		if (rotationY == bookBounds.y) {// complete turn
			return;
		}
		// A fold covering more than a quarter of the page completes the turn; otherwise it drops
		// back. For a top turn the release point is mirrored, so the animation always runs in
		// bottom-turn coordinates.
		if (passedThreshold()) {// let turn
			action = AutomatedAction.AUTO_DROP_BUT_TURN;
			autoPoint = (Point) e.getPoint().clone();
			if (topPageTurn) {
				autoPoint.y = transformIndex(autoPoint.y);
			}
			tmpPoint = (Point) autoPoint.clone();
			timer.restart();
		}
		else { // let the page fall back
			action = AutomatedAction.AUTO_DROP_GO_BACK;
			autoPoint = (Point) e.getPoint().clone();
			if (topPageTurn) {
				autoPoint.y = transformIndex(autoPoint.y);
			}
			tmpPoint = (Point) autoPoint.clone();
			timer.restart();
		}
	}

	/**
	 * One animation tick: each case moves a point by animationSpeed vertically and hands it to
	 * calculate, which repaints. The turning cases call switchImages before clearing topPageTurn,
	 * because switchImages reads it to choose the direction.
	 */
	public void actionPerformed(final ActionEvent e) {
		switch (action) {
		case AUTO_TURN:
			final double y = autoPoint.getY() - animationSpeed;
			// deltaY is 1 - ((y - middle)/pageHeight)², which is 1 on the middle line and 0 at the
			// top and bottom edges, so the point bows up to 50 pixels left of the right edge
			// mid-turn. With middle 412 and pageHeight 342, y 412 gives 50 pixels and y 754 gives
			// 0.
			final double deltaY = -1 * Math.pow((y - bookBounds.y - pageHeight) / pageHeight, 2) + 1;
			final double deltaX = deltaY * 50f;
			double newY = y;
			// calculate mirrors its argument in place, so after it runs, autoPoint is back in
			// bottom-turn coordinates for the next tick's subtraction.
			if (topPageTurn) {
				newY = transformIndex(y);
			}
			autoPoint.setLocation(bookBounds.x + bookBounds.width - deltaX, newY);
			// Starting from the bottom corner at 754, the point needs 46 ticks of 15 pixels to
			// pass 70, about 1.15 s at 25 ms.
			if (y <= bookBounds.y || y >= bookBounds.y + bookBounds.height) {
				// top of the book reached, stop the timer
				timer.stop();
				action = null;
				// clean-up the timer operation: initialize topPage
				switchImages();
				autoPoint.y = bookBounds.y;
				calculate(autoPoint);
				initRotationY();
				topPageTurn = false;
				repaint();
				return;
			}
			calculate(autoPoint);
			break;
		case AUTO_DROP_GO_BACK:
			// Spreads the remaining x distance to the right edge over the ticks needed to reach
			// the bottom; autoPoint is fixed, so the step stays constant. Releasing at (190, 654)
			// gives 1 + 100/15 = 7 steps of 100/7 = 14 pixels, ending near (288, 759).
			int steps = 1 + (bookBounds.height + bookBounds.y - autoPoint.y) / animationSpeed;
			if (steps == 0) {
				steps = 1;
			}
			final int deltaXDrop = (bookBounds.x + bookBounds.width - autoPoint.x) / steps;
			tmpPoint.y += animationSpeed;
			tmpPoint.x += deltaXDrop;
			if (tmpPoint.y >= bookBounds.height + bookBounds.y) {
				timer.stop();
				action = null;
				topPageTurn = false;
			}

			// The clone is mirrored, not tmpPoint, so tmpPoint keeps stepping in bottom-turn
			// coordinates while calculate alters only the copy.
			Point AUTO_DROP_GO_BACKAutoPointClone = (Point) tmpPoint.clone();
			if (topPageTurn) {
				AUTO_DROP_GO_BACKAutoPointClone.y = transformIndex(tmpPoint.y);
			}
			calculate(AUTO_DROP_GO_BACKAutoPointClone);
			break;
		case AUTO_DROP_BUT_TURN:
			// Same spreading, but upward to the top edge: from y 654 that is 1 + 584/15 = 39
			// steps.
			int steps2 = 1 + (autoPoint.y - bookBounds.y) / animationSpeed;
			if (steps2 == 0) {
				steps2 = 1;
			}
			final int deltaXDropBut = (bookBounds.x + bookBounds.width - autoPoint.x) / steps2;
			tmpPoint.y -= animationSpeed;
			tmpPoint.x += deltaXDropBut;
			if (tmpPoint.y <= bookBounds.y) {
				timer.stop();
				action = null;
				// clean-up the timer operation: initialize topPage
				switchImages();
				if (topPageTurn) {
					// The final point is the top-right corner, pre-mirrored for a top turn because
					// calculate mirrors it again.
					tmpPoint.y = transformIndex(bookBounds.y);
				} else {
					tmpPoint.y = bookBounds.y;
				}
				tmpPoint.x = bookBounds.x + bookBounds.width;
				calculate(tmpPoint);
				initRotationY();
				topPageTurn = false;
				repaint();
				return;
			}
			Point AUTO_DROP_BUT_TURNAutoPointClone = (Point) tmpPoint.clone();
			if (topPageTurn) {
				AUTO_DROP_BUT_TURNAutoPointClone.y = transformIndex(tmpPoint.y);
			}
			calculate(AUTO_DROP_BUT_TURNAutoPointClone);
			break;
		default:
			break;
		}
	}

	/**
	 * Tests the two hot squares of side cornerRegionSize at the right edge, with all bounds
	 * exclusive. As a side effect, topPageTurn becomes true exactly when y lies strictly inside
	 * the top band, even if x is outside. With the defaults, x must be in (250, 290) and y in
	 * (714, 754) or (70, 110).
	 */
	protected boolean isMouseInRegion(final MouseEvent e) {
		final int mouseX = e.getX();
		final int mouseY = e.getY();
		final int right = bookBounds.x + bookBounds.width;
		final int left = right - cornerRegionSize;
		final int bottom = bookBounds.y + bookBounds.height;
		final int top = bottom - cornerRegionSize;
		final int bottomRight = bookBounds.y;
		final int topRight = bottomRight + cornerRegionSize;
		topPageTurn = (mouseY < topRight && mouseY > bottomRight) ? true : false;
		if (mouseX < right && mouseX > left) {
			if ((mouseY < bottom && mouseY > top) || (mouseY < topRight && mouseY > bottomRight)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isMouseInBook(final MouseEvent e) {
		return bookBounds.contains(e.getX(), e.getY());
	}

	/**
	 * Mirrors y about the middle line as 2·bookBounds.y + height - y: with y 70 and height 684, 85
	 * maps to 739 and 412 maps to itself. Applying it twice returns the input.
	 */
	protected double transformIndex(final double y) {
		return bookBounds.height + bookBounds.y - y + bookBounds.y;
	}

	protected int transformIndex(final int y) {
		return bookBounds.height + bookBounds.y - y + bookBounds.y;
	}

	/**
	 * The fold line is the perpendicular bisector of p and the bottom-right corner e, so folding e
	 * over it lands on p. Written as x = c + b·y, it meets the right edge at rotationY. p itself
	 * is mirrored in place for a top turn, and the animation relies on that.
	 */
	protected void calculate(final Point p) {
		if (topPageTurn) {
			p.y = transformIndex(p.y);
		}
		// With no page on the side being turned, the fold resets to rest with flat angles and no
		// repaint.
		if (currentBottomImage == null && !topPageTurn) {
			rotationY = bookBounds.height + bookBounds.y;
			nextPageAngle = 0;
			backPageAngle = 0;
			return;
		}
		if (currentTopImage == null && topPageTurn) {
			rotationY = bookBounds.height + bookBounds.y;
			nextPageAngle = 0;
			backPageAngle = 0;
			return;
		}
		final Point e = new Point(bookBounds.x + bookBounds.width, bookBounds.y + bookBounds.height);
		// With e (290, 754) and p (190, 654): a = 1, b = -1, m = (240, 704), c = 944, so rotationY
		// = (290 - 944)/-1 = 654, nextPageAngle is π/4 and backPageAngle is -π/2.
		final double a = 1f * (e.y - p.getY()) / (e.x - p.getX()); // slope line 1
		final double b = -a;
		final Point m = new Point(0, 0);
		m.x = (int) ((e.x + p.getX()) / 2);
		m.y = (int) ((e.y + p.getY()) / 2);
		final double c = m.x - b * m.y;
		// The clamp to pageHeight + bookBounds.y keeps the fold point on the bottom page.
		rotationY = Math.max((int) ((e.x - c) / b), pageHeight + bookBounds.y);
		nextPageAngle = PI_DIV_2 - Math.abs(Math.atan(b));
		backPageAngle = -2 * nextPageAngle;
		repaint();
	}

	/**
	 * Starts an automated turn from the bottom-right corner in the direction topPageTurn selects.
	 * If that side has no image, it clears topPageTurn and starts nothing.
	 */
	public void nextPage() {
		if (topPageTurn ? currentTopImage == null : currentBottomImage == null) {
			topPageTurn = false;
			return;
		}
		action = AutomatedAction.AUTO_TURN;
		autoPoint = new Point(bookBounds.x + bookBounds.width, bookBounds.y
				+ bookBounds.height);
		timer.restart();
	}

	/**
	 * Going back is a top-page turn run through nextPage.
	 */
	public void previousPage() {
		topPageTurn = true;
		nextPage();
	}

	protected void initRotationY() {
		rotationY = bookBounds.height + bookBounds.y;
	}

	/**
	 * The uncovered triangle has legs c and xx, with xx capped at the page width, so the test
	 * means its area exceeds a quarter of the page. At 210×342 the limit is 71820: c = xx = 100
	 * gives 20000 and drops back, while 200 gives 80000 and turns.
	 */
	protected boolean passedThreshold() {
		final int c = bookBounds.height + bookBounds.y - rotationY;
		final double xx = Math.min(Math.tan(PI_DIV_2 - nextPageAngle) * c, bookBounds.width);
		if (xx * 2 * c > bookBounds.width * pageHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Negative indices become -1. All six cached images around the new index are reloaded, with no
	 * repaint.
	 */
	public void setTopPageIndex(final int pageIndex) {
		final int topPageIndex = (pageIndex < 0) ? -1 : pageIndex;
		this.topPageIndex = topPageIndex;
		previousTopImage = getPage(topPageIndex - 2);
		previousBottomImage = getPage(topPageIndex - 1);
		currentTopImage = getPage(topPageIndex);
		currentBottomImage = getPage(topPageIndex + 1);
		nextTopImage = getPage(topPageIndex + 2);
		nextBottomImage = getPage(topPageIndex + 3);
	}

	public int getTopPageIndex() {
		return topPageIndex;
	}

	/**
	 * Moves the window by one spread in the direction topPageTurn gives and reuses the cached
	 * neighbour pair as the current pair. It then loads the four new neighbours, so it must run
	 * before topPageTurn is cleared.
	 */
	protected void switchImages() {
		if (topPageTurn) {
			topPageIndex -= 2;
			currentTopImage = previousTopImage;
			currentBottomImage = previousBottomImage;
		} else {
			topPageIndex += 2;
			currentTopImage = nextTopImage;
			currentBottomImage = nextBottomImage;
		}
		nextTopImage = getPage(topPageIndex + 2);
		nextBottomImage = getPage(topPageIndex + 3);
		previousTopImage = getPage(topPageIndex - 2);
		previousBottomImage = getPage(topPageIndex - 1);
	}

	/**
	 * White image whose size follows bookBounds.width and pageHeight at the time of the call.
	 */
	protected BufferedImage getBlankPage(final int nrOfPages) {
		final BufferedImage img = new BufferedImage(bookBounds.width, pageHeight, BufferedImage.TYPE_3BYTE_BGR);
		final Graphics g = img.getGraphics();
		// with a white background
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		return img;
	}

	protected void setGraphicsHints(final Graphics2D g2) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	/**
	 * Resolves pageLocation + pageName + number + "." + pageExtension as a class resource; for
	 * example, prefix /pages/, stem p, page 5 and png give /pages/p5.png. A prefix without a
	 * leading slash resolves against this class's package.
	 */
	protected Image loadPage(final int nrOfPages) {
		return new ImageIcon(JBookVPanel.class.getResource(pageLocation + pageName + nrOfPages + "." + pageExtension)).getImage();
	}

	/**
	 * Page 0 is tried as a resource with a blank fallback, and other non-positive numbers give
	 * null. Past nrOfPages, odd numbers give a blank page and even ones null, so with 13 pages, 15
	 * is blank and 14 is null. In range, a page loads as a resource when all three name parts are
	 * set; otherwise it is a blank page with its number drawn.
	 */
	protected Image getPage(final int nrOfPages) {
		if (nrOfPages > this.nrOfPages) {
			// blank page after the last page
			if (((nrOfPages - 1) % 2) == 0) {
				return getBlankPage(nrOfPages);
			}
			return null;
		}
		if (nrOfPages <= 0) {
			// show blank page at begin of book
			if (nrOfPages == 0) {
				try {
					return loadPage(nrOfPages);
				} catch (Exception e) {
					// fall back to a blank page
				}
				return getBlankPage(nrOfPages);
			}
			return null;
		}
		if (pageLocation != null && pageName != null && pageExtension != null) {
			return loadPage(nrOfPages);
		}
		
		final BufferedImage img = getBlankPage(nrOfPages);
		Graphics g = img.getGraphics();
		setGraphicsHints((Graphics2D) g);
		paintPageNumber(g, nrOfPages, img.getWidth(), img.getHeight());
		return img;
	}

	/**
	 * Moves the book's origin and resets the fold to rest; the cached images are kept, since blank
	 * pages depend only on width and pageHeight.
	 */
	public void setMargins(final int paddingTop, final int paddingLeft) {
		bookBounds.x = paddingLeft;
		bookBounds.y = paddingTop;
		initRotationY();
	}

	/**
	 * The size is stored before the six images are reloaded because blank pages take their size
	 * from it. The book height is always two pages, and nothing is repainted.
	 */
	public void setPages(final String pathname, final String name, final String ext, final int nrOfPages, final int pageWidth, final int pageHeight) {
		this.pageLocation = pathname;
		this.pageName = name;
		this.pageExtension = ext;
		this.nrOfPages = nrOfPages;
		this.pageHeight = pageHeight;
		bookBounds.width = pageWidth;
		bookBounds.height = pageHeight * 2;
		initRotationY();
		currentTopImage = getPage(topPageIndex);
		currentBottomImage = getPage(topPageIndex + 1);
		nextTopImage = getPage(topPageIndex + 2);
		nextBottomImage = getPage(topPageIndex + 3);
		previousTopImage = getPage(topPageIndex - 2);
		previousBottomImage = getPage(topPageIndex - 1);
	}

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	/**
	 * actionPerformed divides by this in its step counts, so it must not be zero.
	 */
	public void setAnimationSpeed(final int animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	public void setNumberOfPages(final int nrOfPages) {
		// Keeps the current source and size and changes only the page count, reloading the cached
		// images.
		setPages(pageLocation, pageName, pageExtension, nrOfPages, bookBounds.width, pageHeight);
	}

	public int getRefreshSpeed() {
		return refreshSpeed;
	}

	public void setRefreshSpeed(final int refreshSpeed) {
		// Stores the value and applies it to the animation timer.
		this.refreshSpeed = refreshSpeed;
		// Setting both delays makes the new period apply to later firings of a running timer and
		// to the next restart.
		timer.setInitialDelay(refreshSpeed);
		timer.setDelay(refreshSpeed);
	}

	public Color getShadowDarkColor() {
		return shadowDarkColor;
	}

	public void setShadowDarkColor(final Color shadowDarkColor) {
		this.shadowDarkColor = shadowDarkColor;
	}

	public Color getShadowNeutralColor() {
		return shadowNeutralColor;
	}

	public void setShadowNeutralColor(final Color shadowNeutralColor) {
		this.shadowNeutralColor = shadowNeutralColor;
	}

	public int getShadowHeight() {
		return shadowHeight;
	}

	public void setShadowHeight(final int shadowHeight) {
		this.shadowHeight = shadowHeight;
	}

	public boolean isSoftClipping() {
		return softClipping;
	}

	public void setSoftClipping(final boolean softClipping) {
		// Takes effect on the next paint; nothing here repaints.
		this.softClipping = softClipping;
	}

	public boolean isBorderLinesVisible() {
		return borderLinesVisible;
	}

	public void setBorderLinesVisible(final boolean borderLinesVisible) {
		this.borderLinesVisible = borderLinesVisible;
	}

}
