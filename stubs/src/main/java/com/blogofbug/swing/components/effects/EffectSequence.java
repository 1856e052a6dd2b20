/*
 * Stand-in for the blogofbug Swing effects (com.blogofbug.swing.components.effects), not served
 * by Maven Central. Written from what the project's code uses: runs effects one after another as
 * one effect.
 */
package com.blogofbug.swing.components.effects;

import java.awt.Graphics2D;

public class EffectSequence extends Effect {
	private final Effect[] effects;
	private int current;

	public EffectSequence(Effect[] effects) {
		super(null, 0);
		this.effects = effects.clone();
	}

	public void start() {
		current = 0;
		if (effects.length > 0) {
			effects[0].start();
		}
	}

	public boolean isFinished() {
		while (current < effects.length && effects[current].isFinished()) {
			current++;
			if (current < effects.length) {
				effects[current].start();
			}
		}
		return current >= effects.length;
	}

	public void paint(Graphics2D g, int width, int height) {
		if (!isFinished()) {
			effects[current].paint(g, width, height);
		}
	}
}
