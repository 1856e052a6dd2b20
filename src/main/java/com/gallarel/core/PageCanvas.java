package com.gallarel.core;

import com.gallarel.model.ProjectComponent;
import com.gallarel.renderer.ProjectCanvas;

import java.awt.Component;
import java.awt.geom.Point2D;

/**
 * The page canvas under the names some callers use: a ProjectCanvas.
 */
public class PageCanvas extends ProjectCanvas
{
	/** Room around the page for its drop shadow. */
	public static final int BORDER = SHADOW_BORDER_SIZE;

	/** The canvas scale (the object getScale returns). */
	public Point2D.Double scale = getScale();

	public ProjectComponent getPage()
	{
		return getCurrentRendering();
	}

	public void setZoomMode(ZoomMode mode)
	{
		setScaleMode(mode == ZoomMode.FIXED ? ScaleMode.FIXED : ScaleMode.VARIABLE);
	}

	/**
	 * Shows the component over the page.
	 */
	public void setOverlay(Component overlay)
	{
		add(overlay);
	}

	public void refreshGrid()
	{
		repaint();
	}
}
