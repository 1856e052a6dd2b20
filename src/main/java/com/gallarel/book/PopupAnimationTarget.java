package com.gallarel.book;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.GlassOverlay;
import com.gallarel.util.UiUtils;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;

import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Grows the popup window to its target size and adds it
 * to a glass overlay.
 */
final class PopupAnimationTarget
extends TimingTargetAdapter
{
private PreviewPopup window;
private Dimension targetSize;

public PopupAnimationTarget(PreviewPopup window, Dimension targetSize)
{
	super();
	this.window = window;
	this.targetSize = targetSize;
}

public final void timingEvent(float fraction)
{
	Dimension current = new Dimension();
	// The size scales linearly with the fraction: a 500 by 400 target at 0.5 gives 250 by 200.
	current.width = Math.round(targetSize.width * fraction);
	current.height = Math.round(targetSize.height * fraction);
	window.setSize(current);
	window.repaint();
}

public final void begin()
{
	// The content is hidden while the window grows and shown again in end.
	window.setContentVisible(false);

	/**
	 * The offset of the initial rectangle of the animation depends on the
	 * current LAF, the operating system etc.
	 */
	// Over the menu
	Point newLocation = new Point(15 + 100, 15);

	JFrame frame = AppContext.instance.getMainFrame(); // mainFrame instance
	// The y offset is 15 plus the menu bar height, or plus 15 on Windows when the menu bar is
	// shorter. x is always 115.
	int sidebarStart = UiUtils.isWindows() ? 15 : 0;
	int height = frame.getJMenuBar().getHeight();
	newLocation.y += Math.max(height, sidebarStart); // place it over the menu
	window.setBounds(newLocation.x, newLocation.y, 0, 0);

	GlassOverlay glassPane = new GlassOverlay();
	glassPane.setVisible(true);
	glassPane.setOwner(window.owner);
	glassPane.add(window);
}

public final void end()
{
	window.setContentVisible(true);
	window.validate();
}
}
