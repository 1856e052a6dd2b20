package com.gallarel.dlog;

import java.awt.Color;
import java.awt.Component;

import com.blogofbug.swing.components.effects.FadeEffect;

/**
 * The last step of the transition that TransitionEffectListener plays: a fade, after which the
 * dialog's effect button is enabled again.
 */
final class FadeBackEffect extends FadeEffect {
	private final TransitionEffectListener listener;

	FadeBackEffect(TransitionEffectListener listener, Color color, float from, float to, Component target) {
		super(color, from, to, target);
		this.listener = listener;
	}

	@Override
	protected void effectComplete() {
		listener.dialog.effectButton.setEnabled(true);
	}
}
