package com.gallarel.book;

import java.awt.Component;

import javax.swing.JPanel;

import org.jdesktop.animation.timing.Animator;

/**
 * A popup panel that PopupAnimationTarget grows over the main window; owner is the animation that
 * closes it again.
 */
@SuppressWarnings("serial")
public class PreviewPopup
extends JPanel
{
Animator owner;

/**
 * Shows or hides the popup's content while it grows or shrinks.
 */
public void setContentVisible(boolean visible)
{
	for (Component c : getComponents())
		c.setVisible(visible);
}
}
