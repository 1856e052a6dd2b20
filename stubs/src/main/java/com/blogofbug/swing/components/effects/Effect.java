/*
 * Stand-in for the blogofbug Swing effects (com.blogofbug.swing.components.effects), not served
 * by Maven Central. Written from what the project's code uses: an animation painted over a
 * component. How a host component runs one:
 *   effect.start();                        // once, when the effect is added
 *   effect.paint(g2, width, height);       // in the host's painting, while !effect.isFinished()
 * Once started, the effect repaints the component it was made for on every frame until it ends,
 * then calls effectComplete().
 */
package com.blogofbug.swing.components.effects;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class Effect {
	private final Component target;
	private final long duration;
	private long start;
	private boolean finished;
	private Timer timer;

	/**
	 * @param target the component the effect is painted on (repainted each frame)
	 * @param duration the length in milliseconds
	 */
	protected Effect(Component target, long duration) {
		this.target = target;
		this.duration = duration;
	}

	/**
	 * Starts the effect's clock and its repaints.
	 */
	public void start() {
		start = System.currentTimeMillis();
		finished = false;
		timer = new Timer(30, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (getProgress() >= 1f) {
					timer.stop();
					finished = true;
					effectComplete();
				}
				if (target != null) {
					target.repaint();
				}
			}
		});
		timer.start();
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * How far the effect is: 0 at the start, 1 at the end.
	 */
	protected float getProgress() {
		if (duration <= 0) {
			return 1f;
		}
		return Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
	}

	protected long getDuration() {
		return duration;
	}

	/**
	 * Paints the current frame over an area of that size.
	 */
	public abstract void paint(Graphics2D g, int width, int height);

	/**
	 * Called on the event thread when the effect has ended.
	 */
	protected void effectComplete() {
	}
}
