package com.gallarel.dnd;

import com.gallarel.ui.dnd.GhostGlassPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * The glass pane that the thumbnail drag source installs while it drags an entry: the ghost glass
 * pane under the names its drag listeners use.
 */
public class GlassPane extends GhostGlassPane
{
	/** Moves the drag image to the given point, in glass pane coordinates. */
	public void setDragLocation(Point point)
	{
		setPoint(point);
	}

	/** The area to repaint after a move: the image at its old and its new place. */
	public Rectangle getRepaintBounds()
	{
		return getRepaintRect();
	}

	/** Sets the dragged image, drawn the given width wide; null clears it. */
	public void setDragImage(BufferedImage image, int width)
	{
		setImage(image, width);
	}
}
