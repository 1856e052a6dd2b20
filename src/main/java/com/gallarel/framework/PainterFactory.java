package com.gallarel.framework;

import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JButton;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractPainter;

/**
 * Makes the painted panels and buttons of the current theme; StyleFactory implements it.
 */
public interface PainterFactory {

	/**
	 * A painter filling the area with the theme's background.
	 */
	public AbstractPainter createFilledPainter(int i);

	public AbstractPainter createPanelPainter(boolean roundedCorners, int roundness, Paint backgroundColor, Paint borderColor, float borderWidth);

	public AbstractPainter createButtonPainter(int height, int roundness);

	public JButton createButton(String name);

	/**
	 * A panel with the theme's painted background, its contents kept inside the given insets.
	 */
	public JXPanel createInsetPanel(boolean roundedCorners, int roundness, Paint backgroundColor, Paint borderColor, float borderWidth, Insets insets);

	public default AbstractPainter createBackgroundPainter() {
		return createFilledPainter(0);
	}

	/**
	 * A panel painted like a popup, its contents kept inside the given insets.
	 */
	public default JXPanel createPopupPanel(boolean roundedCorners, int roundness, Paint backgroundColor, Paint borderColor, float borderWidth, Insets insets) {
		return createInsetPanel(roundedCorners, roundness, backgroundColor, borderColor, borderWidth, insets);
	}
}
