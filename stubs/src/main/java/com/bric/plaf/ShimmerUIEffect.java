/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. Written from what
 * the project's code uses: a mouse listener that runs a short shimmer (a light band sweeping
 * across) over a component when the mouse enters it.
 */
package com.bric.plaf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class ShimmerUIEffect extends UIEffect {
	/** Add to a component to shimmer it on mouse entry. */
	public static final MouseListener mouseListener = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			if (e.getSource() instanceof JComponent) {
				new ShimmerUIEffect((JComponent) e.getSource()).start();
			}
		}
	};

	private ShimmerUIEffect(JComponent target) {
		super(target, 450);
	}

	void paintFrame(Graphics2D g, float fraction) {
		int w = target.getWidth();
		int h = target.getHeight();
		int band = Math.max(12, w / 3);
		int x = (int) (-band + fraction * (w + band));
		g.setClip(0, 0, w, h);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f * (1 - fraction)));
		Color clear = new Color(255, 255, 255, 0);
		g.setPaint(new GradientPaint(x, 0, clear, x + band / 2f, 0, Color.WHITE, true));
		g.fillRect(x, 0, band, h);
	}
}
