package com.gallarel.framework;

import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JButton;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.Painter;

/**
 * The theme's painters and buttons as the main window hands them to its panels and dialogs.
 */
public interface LookAndFeelInterface {

	public Painter getBackgroundPainter();

	public Painter getPanelPainter();

	public Painter getButtonPainter(int height, int roundness);

	public Painter getPopupPanelPainter(boolean roundedCorners, int roundness, Paint background, Paint borderColor, float borderWidth);

	public JXPanel createPopupPanel(boolean roundedCorners, int roundness, Paint background, Paint borderColor, float borderWidth);

	/**
	 * The margin of the theme's small buttons.
	 */
	public Insets getButtonInsets();

	public JButton createButton(String text);

	/**
	 * A button drawn by the theme images named by the three keys (normal, pressed, rollover).
	 * With imageOnly no border or button background is painted around the image.
	 */
	public JButton createButton(String text, boolean imageOnly, String imageKey, String pressedImageKey, String rolloverImageKey);
}
