package com.gallarel.framework.gallery;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLayeredPane;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.swingx.JXPanel;

/**
 * The body of a gallery panel: holds a view for each thumbnail, each in the layer of its
 * thumbnail's index, all the size of the body. When another thumbnail is chosen, its view fades
 * in over the one before, which then hides.
 */
final class BodyPanel extends JLayeredPane implements PropertyChangeListener {

    private final GalleryPanel owner;
    private final Animator animator = new Animator(500, new FadeTarget());
    private int fromIndex;
    private int toIndex;

    BodyPanel(GalleryPanel owner) {
        this.owner = owner;
        animator.setAcceleration(.2f);
        animator.setDeceleration(.4f);
    }

    /** Adds a view under its action command, in the layer of the thumbnail just added. */
    @Override
    public final void add(Component comp, Object constraints) {
        if (!(constraints instanceof String))
            throw new IllegalArgumentException("unknown constraint");
        super.add(comp, Integer.valueOf(owner.thumbnailBar.getComponentCount() - 1));
    }

    public final void propertyChange(PropertyChangeEvent evt) {
        if (!GalleryPanel.GALLERY_CHANGED_EVENT.equals(evt.getPropertyName()))
            return;
        fromIndex = (Integer) evt.getOldValue();
        toIndex = (Integer) evt.getNewValue();
        if (animator.isRunning())
            animator.stop();
        animator.start();
    }

    @Override
    public final void doLayout() {
        synchronized (getTreeLock()) {
            for (Component c : getComponents())
                c.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    private final class FadeTarget extends TimingTargetAdapter {

        private JXPanel fadingOut;
        private JXPanel fadingIn;

        @Override
        public final void begin() {
            fadingOut = null;
            if (fromIndex >= 0 && fromIndex != toIndex) {
                fadingOut = (JXPanel) getComponentsInLayer(fromIndex)[0];
                fadingOut.setAlpha(1.0f);
            }
            fadingIn = (JXPanel) getComponentsInLayer(toIndex)[0];
            fadingIn.setAlpha(0.0f);
            fadingIn.setVisible(true);
        }

        @Override
        public final void timingEvent(float fraction) {
            fadingIn.setAlpha(fraction);
            if (fadingOut != null)
                fadingOut.setAlpha(1.0f - fraction);
        }

        @Override
        public final void end() {
            if (fadingOut != null)
                fadingOut.setVisible(false);
        }
    }
}
