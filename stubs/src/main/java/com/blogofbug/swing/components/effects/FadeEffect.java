/*
 * Stand-in for the blogofbug Swing effects (com.blogofbug.swing.components.effects), not served
 * by Maven Central. Written from what the project's code uses: covers the component with a colour
 * whose opacity goes from one value to another.
 */
package com.blogofbug.swing.components.effects;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;

public class FadeEffect extends Effect {
	private final Color color;
	private final float from;
	private final float to;

	/**
	 * @param from the opacity at the start (0 to 1)
	 * @param to the opacity at the end (0 to 1)
	 */
	public FadeEffect(Color color, float from, float to, Component target) {
		super(target, 700);
		this.color = color;
		this.from = from;
		this.to = to;
	}

	public void paint(Graphics2D g, int width, int height) {
		float alpha = from + (to - from) * getProgress();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
		g2.setColor(color);
		g2.fillRect(0, 0, width, height);
		g2.dispose();
	}
}
