package com.gallarel.mainwindow.dnd;

import com.gallarel.ui.dnd.GhostGlassPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * The glass pane that the gallery lists install while they drag an entry: the ghost glass pane
 * under the names the gallery drag listeners use.
 */
public class GlassPane extends GhostGlassPane
{
	/** Moves the drag image to the given point, in glass pane coordinates. */
	public void setImagePosition(Point point)
	{
		setPoint(point);
	}

	public void setDropPoint(Point point)
	{
		setPoint(point);
	}

	public void updatePoint(Point point)
	{
		setPoint(point);
	}

	/** The area to repaint after a move: the image at its old and its new place. */
	public Rectangle getImageBounds()
	{
		return getRepaintRect();
	}

	public Rectangle getDirtyArea()
	{
		return getRepaintRect();
	}

	public Rectangle getDirtyBounds()
	{
		return getRepaintRect();
	}

	/** Sets the dragged image, drawn the given width wide; null clears it. */
	public void setDragImage(BufferedImage image, int width)
	{
		setImage(image, width);
	}

	public void setDragData(BufferedImage image, int width)
	{
		setImage(image, width);
	}
}
