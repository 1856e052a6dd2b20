package com.gallarel.book;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.GlassOverlay;
import com.gallarel.util.UiUtils;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;

import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Grows a preview popup from nothing to its target size over the main window's menu, inside a
 * glass overlay that the popup's close animation hides again.
 */
final class OpenAnimationTarget
extends TimingTargetAdapter
{
private PagePreviewPanel panel;
private Dimension targetSize;

OpenAnimationTarget(PagePreviewPanel panel, Dimension targetSize)
{
	this.panel = panel;
	this.targetSize = targetSize;
}

public final void timingEvent(float fraction)
{
	Dimension current = new Dimension();
	current.width = Math.round(targetSize.width * fraction);
	current.height = Math.round(targetSize.height * fraction);
	panel.setSize(current);
	panel.repaint();
}

public final void begin()
{
	panel.setChildrenVisible(false);
	Point location = new Point(15, 15);
	JFrame frame = AppContext.instance.getMainFrame();
	int sidebarStart = UiUtils.isWindows() ? 15 : 0;
	location.y += Math.max(frame.getJMenuBar().getHeight(), sidebarStart); // place it over the menu
	panel.setBounds(location.x, location.y, 0, 0);
	GlassOverlay glassPane = new GlassOverlay();
	glassPane.setVisible(true);
	glassPane.setOwner(panel.closeAnimator);
	glassPane.add(panel);
}

public final void end()
{
	panel.setChildrenVisible(true);
	panel.validate();
}
}
