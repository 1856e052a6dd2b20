package com.gallarel.framework.gallery;

import com.gallarel.framework.ui.FadePanel;

import org.jdesktop.animation.timing.Animator;

/**
 * The darkening layer a preview popup opens on: FadePanel under the name the book preview uses.
 * The owner is the animation that closes the popup; it runs when Escape is pressed and the layer
 * hides itself when it ends.
 */
public class GlassOverlay extends FadePanel {

    public GlassOverlay() {
        super();
    }

    public void setOwner(Animator closeAnimation) {
        setAnimator(closeAnimation);
    }
}
