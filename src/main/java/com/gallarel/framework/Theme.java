package com.gallarel.framework;

import com.gallarel.mainwindow.StyleFactory;

import java.awt.Color;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.painter.Painter;

/**
 * The colours and painters of the current theme that the main window paints its parts with.
 */
public class Theme {

	@InjectedResource(key="TreeDialog.rulerLabelColor")
	public Color rulerColor;

	@InjectedResource(key="TreeDialog.statusTextColor")
	public Color statusColor;

	public Theme() {
		ResourceInjector.get().inject(this);
	}

	/**
	 * The gradient behind the main window's panels.
	 */
	public Painter getBackgroundPainter() {
		return StyleFactory.getInstance().createFilledPainter(0);
	}

	/**
	 * The rounded, bordered panel painter (a RectanglePainter).
	 */
	public Painter getPanelPainter() {
		return StyleFactory.getInstance().createBorderPainter();
	}
}
