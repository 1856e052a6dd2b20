package com.gallarel.framework;

import java.awt.Graphics;

import javax.swing.JPanel;

import org.jdesktop.fuse.ResourceInjector;

/**
 * A panel drawn in the colours of the theme: building it injects its @InjectedResource fields
 * (those of subclasses too), and it paints its background with paintGradient.
 */
@SuppressWarnings("serial")
public class ThemedPanel extends JPanel {

	public ThemedPanel() {
		ResourceInjector.get().inject(this);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintGradient(g);
	}

	/**
	 * Paints the themed background over the plain one; the plain panel adds nothing.
	 */
	protected void paintGradient(Graphics g) {
	}
}
