/*
 * Hides an EffectDialog when a mouse button is released over the component this listens on,
 * without disposing it.
 */
package com.gallarel.dlog;

final class HideOnReleaseListener extends java.awt.event.MouseAdapter {
	private EffectDialog dialog;

	HideOnReleaseListener(EffectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseReleased(java.awt.event.MouseEvent mouseevent) {
		dialog.setVisible(false);
	}
}
