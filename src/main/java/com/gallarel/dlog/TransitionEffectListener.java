/*
 * On an action, disables the dialog's effect button and adds one EffectSequence to its effect
 * panel. The sequence fades black from 0.0 to 0.75, scrolls the dialog's scrollImage over a black
 * with alpha 196, then fades from 0.75 back to 0.0. The last effect receives this listener, which
 * gives it a route to the dialog.
 */
package com.gallarel.dlog;

import java.awt.Color;

final class TransitionEffectListener implements java.awt.event.ActionListener {
	final EffectDialog dialog;

	TransitionEffectListener(EffectDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(java.awt.event.ActionEvent actionevent) {
		dialog.effectButton.setEnabled(false);
		dialog.effectPanel.addEffect(new com.blogofbug.swing.components.effects.EffectSequence(new com.blogofbug.swing.components.effects.Effect[] { new com.blogofbug.swing.components.effects.FadeEffect(java.awt.Color.BLACK, 0.0F, 0.75F, dialog.effectPanel), new com.blogofbug.swing.components.effects.ScrollImage(new Color(0, 0, 0, 196), dialog.scrollImage, dialog.effectPanel), new FadeBackEffect(this, java.awt.Color.BLACK, 0.75F, 0.0F, dialog.effectPanel) }));
	}
}
