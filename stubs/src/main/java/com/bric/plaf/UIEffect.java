/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. A short animation
 * painted over a component: a transparent overlay in the window's layered pane that is repainted
 * for the effect's duration and then removed.
 */
package com.bric.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

abstract class UIEffect extends JComponent {
	final JComponent target;
	private final long duration;
	private long start;
	private Timer timer;

	UIEffect(JComponent target, long duration) {
		this.target = target;
		this.duration = duration;
	}

	/**
	 * Paints one frame over the target's bounds.
	 *
	 * @param fraction 0 at the start, 1 at the end
	 */
	abstract void paintFrame(Graphics2D g, float fraction);

	/**
	 * The area around the target that the effect may paint in, in the target's coordinates.
	 */
	Rectangle area() {
		return new Rectangle(0, 0, target.getWidth(), target.getHeight());
	}

	void start() {
		JRootPane root = SwingUtilities.getRootPane(target);
		if (root == null || !target.isShowing()) {
			return;
		}
		final JLayeredPane layers = root.getLayeredPane();
		Rectangle r = SwingUtilities.convertRectangle(target, area(), layers);
		setBounds(r);
		layers.add(this, JLayeredPane.DRAG_LAYER);
		start = System.currentTimeMillis();
		timer = new Timer(25, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (System.currentTimeMillis() - start >= duration) {
					timer.stop();
					Rectangle bounds = getBounds();
					layers.remove(UIEffect.this);
					layers.repaint(bounds);
				} else {
					repaint();
				}
			}
		});
		timer.start();
	}

	protected void paintComponent(Graphics g) {
		float fraction = Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle a = area();
		g2.translate(-a.x, -a.y);
		paintFrame(g2, fraction);
		g2.dispose();
	}
}
