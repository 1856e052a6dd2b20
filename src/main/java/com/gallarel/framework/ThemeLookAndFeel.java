/*
 * Supplies the main window's painters, panels and buttons, handing most requests to the shared
 * StyleFactory. The button insets come instead from the theme's resources through the injector,
 * and the image button is put together here from three injected icons.
 */
package com.gallarel.framework;

import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Utility;

import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JButton;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.Painter;

/**
 * The look and feel of the main window: the theme's painters and buttons, made by the
 * StyleFactory.
 */
public class ThemeLookAndFeel implements LookAndFeelInterface {

	/**
	 * Set only by the inject call in the constructor; getButtonInsets returns it as the theme
	 * resources gave it.
	 */
	@InjectedResource(key="common.buttonInsets")
	private Insets buttonInsets;

	/**
	 * Fetched once when the object is built; every delegating method uses this same factory.
	 */
	private final StyleFactory styles = StyleFactory.getInstance();

	public ThemeLookAndFeel() {
		// Field initializers such as styles have already run when this line runs, and the insets
		// are injected here before any getter can be called.
		ResourceInjector.get().inject(this);
	}

	public Painter getBackgroundPainter() {
		// Uses the same argument 0 as the default createBackgroundPainter in PainterFactory.
		return styles.createFilledPainter(0);
	}

	public Painter getPanelPainter() {
		return styles.createControlPanelPainter();
	}

	public Painter getButtonPainter(int height, int roundness) {
		return styles.createButtonPainter(height, roundness);
	}

	public Painter getPopupPanelPainter(boolean roundedCorners, int roundness, Paint background, Paint borderColor, float borderWidth) {
		return styles.createPanelPainter(roundedCorners, roundness, background, borderColor, borderWidth);
	}

	public JXPanel createPopupPanel(boolean roundedCorners, int roundness, Paint background, Paint borderColor, float borderWidth) {
		return styles.createPanel(roundedCorners, roundness, background, borderColor, borderWidth);
	}

	public Insets getButtonInsets() {
		return buttonInsets;
	}

	public JButton createButton(String text) {
		return styles.createButton(text);
	}

	public JButton createButton(String text, boolean imageOnly, String imageKey, String pressedImageKey, String rolloverImageKey) {
		JButton button = new JButton(text);
		// One try covers all three icons, so if one fails the icons after it are skipped and the
		// error is reported rather than thrown; the button is still returned with its text and any
		// icons already set.
		try {
			button.setIcon(Utility.injectIcon(imageKey));
			button.setPressedIcon(Utility.injectIcon(pressedImageKey));
			button.setRolloverIcon(Utility.injectIcon(rolloverImageKey));
		} catch (Exception e) {
			ErrorHandler.handleError(e);
		}
		button.setRolloverEnabled(true);
		// The border, fill, focus ring and margin are all dropped so that only the icon shows, but
		// the text passed in stays on the button.
		if (imageOnly) {
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setFocusPainted(false);
			button.setMargin(new Insets(0, 0, 0, 0));
		}
		return button;
	}
}
