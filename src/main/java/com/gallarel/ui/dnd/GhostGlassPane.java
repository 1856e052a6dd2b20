/*
 * Paints an image translucently on a non-opaque panel, scaled by a zoom factor and centred on a
 * point. Callers set the image, optionally with a target width, in which case the height follows
 * from the image's aspect ratio. They then move it with setPoint and repaint the rectangle
 * getRepaintRect returns, which covers both the old and new positions so the previous frame is
 * erased. startAnimation runs a 33 ms Swing timer for about half a second that fades alpha and
 * grows zoom toward 4. It then hides the pane, clears the image and clip, and unlocks
 * DragAndDropLock.
 */
package com.gallarel.ui.dnd;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Glass pane that paints a translucent "ghost" image while dragging.
 */
public class GhostGlassPane extends JPanel
{
	private BufferedImage image;
	private Point location;
	private Point previousLocation;
	/**
	 * imageWidth and imageHeight are the drawn size at zoom 1, set by setImage and left as they
	 * were when the image is null.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Optional clip set by startAnimation and cleared when its timer finishes.
	 */
	private Rectangle clipRect;
	private float zoom;
	private float alpha;

	/**
	 * Constructor for the ghost glass pane
	 */
	public GhostGlassPane()
	{
		image = null;
		location = new Point( 0, 0 );
		previousLocation = new Point( 0, 0 );
		clipRect = null;
		zoom = 1;
		alpha = 0.7F;// 70% opaque

		// Not opaque, so whatever lies beneath shows through everywhere the ghost image is not
		// painted.
		setOpaque( false );
	} // -- ctor


	/**
	 * 
	 * @param image
	 */
	public void setImage( BufferedImage image )
	{
		int width = image == null ? 0 : image.getWidth();
		setImage( image, width );
	} // -- setImage()

	/**
	 * 
	 * @param image
	 * @param width
	 */
	public void setImage( BufferedImage image, int width )
	{
		if ( image != null )
		{
			// Example: a 400x300 image with width 200 gives an aspect ratio of 1.333 and a height
			// of 150.
			float aspectRatio = (float)image.getWidth( ) / image.getHeight( );
			imageWidth = width;
			imageHeight = (int)( width / aspectRatio );
		}

		this.image = image;
	} // -- setImage()

	public float getZoom( )
	{
		return zoom;
	} // -- getZoom()

	/**
	 * 
	 * @param zoom
	 */
	public void setZoom( float zoom )
	{
		this.zoom = zoom;
		repaint( );
	} // -- setZoom()


	/**
	 * 
	 * @param point
	 */
	public void setPoint( Point point )
	{
		// The old point is kept so getRepaintRect can cover the area the image leaves as well as
		// the one it enters.
		previousLocation = location;
		location = point;
	} // -- setPoint()

	public Rectangle getRepaintRect( )
	{
		// one rect for the previous location and one for the new,
		// returning the union of them
		int x = (int)( location.getX( ) - imageWidth * zoom / 2 );
		int y = (int)( location.getY( ) - imageHeight * zoom / 2 );
		int prevX = (int)( previousLocation.getX( ) - imageWidth * zoom / 2 );
		int prevY = (int)( previousLocation.getY( ) - imageHeight * zoom / 2 );
		int w = (int)( imageWidth * zoom );
		int h = (int)( imageHeight * zoom );
		Rectangle rect1 = new Rectangle( x, y, w, h );
		Rectangle rect2 = new Rectangle( prevX, prevY, w, h );

		return rect1.union( rect2 );
	} // -- getRepaintRect()

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent( Graphics graphics )
	{
		if ( image != null && isVisible( ) )
		{
			// Works on a copy so the composite, hint and clip do not leak into the caller's
			// Graphics; the copy is disposed after drawing.
			Graphics2D g2 = (Graphics2D)graphics.create( );
			AlphaComposite ac = AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha );
			g2.setComposite( ac );
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

			// The top-left corner is offset by half the zoomed size, so the image stays centred on
			// location as zoom grows.
			int x = (int)( location.getX( ) - imageWidth * zoom / 2 );
			int y = (int)( location.getY( ) - imageHeight * zoom / 2 );

			if ( clipRect != null )
			{
				g2.setClip( clipRect );
			}

			if ( clipRect != null )
			{
				g2.setClip( new Area( clipRect ) );
			}

			g2.drawImage( image, x, y, (int)( imageWidth * zoom ), (int)( imageHeight * zoom ), null );
			g2.dispose( );
		}
	} // -- paintComponent()

	/**
	 * 
	 * @param clip
	 */
	public void startAnimation( Rectangle clip )
	{
		this.clipRect = clip;

		// 33 ms gives roughly 30 frames a second; each call starts a new timer with its own start
		// time.
		Timer timer = new Timer( 33, new AnimationTimerListener( ) );
		timer.start( );
	} // -- startAnimation()

	final class AnimationTimerListener implements ActionListener
	{
		private long startTime;
		private GhostGlassPane pane;

		AnimationTimerListener( )
		{
			pane = GhostGlassPane.this;
			startTime = System.currentTimeMillis( );
			// Making both points equal means the first repaint rectangle covers only the current
			// spot.
			previousLocation = GhostGlassPane.this.location;
		} // -- ctor

		public final void actionPerformed( ActionEvent e )
		{
			long currentTime;
			// After 500 ms the timer stops itself and the pane is reset and hidden.
			if ( ( currentTime = System.currentTimeMillis( ) ) - startTime > 500 )
			{
				( (Timer)e.getSource( ) ).stop( );
				pane.setVisible( false );
				pane.zoom = 1;
				pane.alpha = 0.6F;
				pane.clipRect = null;
				pane.image = null;
				DragAndDropLock.setLocked( false );
			}
			else
			{
				// Example: at 250 ms, alpha is 0.6 - 0.3 = 0.3 and zoom is 1 + 1.5 = 2.5; near 500
				// ms they approach 0 and 4.
				pane.alpha = 0.6F - 0.6F * ( currentTime - startTime ) / 500;
				pane.zoom = 1 + 3 * ( ( currentTime - startTime ) / 500F );
			}

			// The rectangle is computed with the zoom just set on this tick.
			pane.repaint( pane.getRepaintRect( ) );
		} // -- actionPerformed()
	} // -- class: AnimationTimerListener

} // -- class: GhostGlassPane
