package com.gallarel.ui.dnd;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This class implements the functionality of traveling back to the origin.
 * 
 */
public class TravelBackToOrigin implements ActionListener
{
	private boolean started;
	private long startTime;
	private Point start;
	private Point target;
	private GhostGlassPane pane;

	public TravelBackToOrigin( GhostGlassPane pane, Point start, Point target )
	{
		this.pane = pane;
		this.start = start;
		this.target = target;
		started = false;
	} // -- ctor

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed( ActionEvent e )
	{
		// The clock starts on the first timer tick, not at construction, so a delay before the
		// timer fires does not make the ghost jump.
		if ( ( started ) == false )
		{
			started = true;
			startTime = System.currentTimeMillis( );
		}

		// We need to calculate the location of the DROP GLASS for every frame of
		// This animation. The formula of a line is Y = MX + B.
		long currentTime = System.currentTimeMillis( );
		double delta = (double)( currentTime - startTime ) / 1000d;
		// The ghost moves along the straight line through start and target, and y is worked out
		// from x.
		double m = (double)( target.y - start.y ) / (double)( target.x - start.x );
		double b = (double)target.y - m * (double)target.x;
		// f(t) = 500t + 6000t^2 / 2
		int x = start.x + (int)( delta * 6000d * delta * 0.5 + delta * 500d );
		if ( start.x > target.x )
		{ // if target in a negative x from us, go backwards
			x = start.x - ( (int)( delta * 6000d * delta * 0.5 + delta * 500d ) );
		}
		int y = (int)( m * x + b );

		// If x has gone beyond its target value, we need to kill the
		// Animation and Glass.
		int totalDistance = Math.abs( start.x - target.x ); // delta x
		int currentDistanceTraveled = x - start.x;
		// Once the x distance reaches the full x gap, the ghost snaps to the target, the pane is
		// cleared on the EDT and the lock is released.
		if ( Math.abs( currentDistanceTraveled ) >= totalDistance )
		{
			( (Timer)e.getSource( ) ).stop( );

			// Final placement
			pane.setPoint( target );
			pane.repaint( pane.getRepaintRect( ) );

			// Run this on the EDT to cleanup the animation
			SwingUtilities.invokeLater( new Runnable( )
			{
				public final void run( )
				{
					pane.setImage( null );
					pane.setVisible( false );
				} // -- run()
			} );

			// Release the lock
			DragAndDropLock.setLocked( false );
			return;
		} // -- if ( Math.abs( currentDistanceTraveled ) >= totalDistance )

		pane.setPoint( new Point( start.x + currentDistanceTraveled, y ) );
		pane.repaint( pane.getRepaintRect( ) );

	} // -- actionPerformed()

} // -- class: TravelBackToOrigin
