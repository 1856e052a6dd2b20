/*
 * Lays a half-transparent black layer over a layered pane to darken whatever is under it. Showing
 * it adds it to the pane's popup layer, sizes it to the pane, and registers it for the
 * application's key events and for the pane's resize events. Hiding it undoes those steps, removes
 * it and gives focus back to the main frame. While shown, it consumes keys aimed at other
 * components in its window, and Escape hides it, through the animator's end callback when an
 * animator is set.
 */
package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 *  This panel gives the ability to dynamically create a layer on top of a layered
 *    pane that darkens it quite visibly. Pressing Escape hides it, running the
 *    animator first if one is set.
 */
public class FadePanel extends JComponent implements AWTEventListener, ComponentListener {

    static Logger logger = Logger.getLogger(FadePanel.class);

    /**
     * Created on first paint and then reused, so every paint blends at the same 50% alpha.
     */
    private AlphaComposite composite = null;
    private Animator animator = null;
    private JLayeredPane lp;
    /**
     * When true, Escape does nothing, but keys aimed at the rest of the window are still consumed.
     */
    private boolean escapeIgnored = false;

    public static Integer FADE_LAYER = JLayeredPane.POPUP_LAYER;

    public FadePanel(JDialog parent) {

        lp = parent.getLayeredPane();

        initPanel();
    }

    public FadePanel() {
        this.lp = Builder.mainDialog.getFrame().getLayeredPane();
        initPanel();
    }

    protected void initPanel() {

        this.setBackground(Color.BLACK);

        this.addMouseListener(new MouseAdapter() {
            // Empty mouse listener stops all mouse events from propagating
        });

        this.addKeyListener(new KeyAdapter() {
            // Empty keyboard listener
        });

        // Only the pane's size at construction; setVisible(true) sizes it again, since the pane
        // may have resized since.
        setBounds(0, 0, lp.getWidth(), lp.getHeight());
    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
        // Each call adds a target, so the panel hides itself when this animator ends; the
        // animator's own timing then governs the fade-out.
        this.animator.addTarget(new FadeAnimationListener());
    }

    public void setVisible(boolean b) {

        if (b) {
            // Registered before the panel is added so Escape and key consumption work from the
            // moment it appears; the hide branch removes it again so the listener does not outlive
            // the overlay.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
            lp.addComponentListener(this);
            setBounds(0, 0, lp.getWidth(), lp.getHeight());
            lp.add(this, FADE_LAYER);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            this.lp.removeComponentListener(this);
            lp.remove(this);
            lp.repaint();
            Builder.mainDialog.getFrame().requestFocusInWindow();
        }
        super.setVisible(b);
    }

    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        Rectangle clipRect = g.getClipBounds();

        if (this.composite == null)
            this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    0.5f);

        Composite origComp = g2.getComposite();
        g2.setComposite(this.composite);
        g2.setColor(this.getBackground());
        // SRC_OVER at 0.5 blends each pixel halfway toward black: a white pixel at 255 ends at
        // about 128.
        g2.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        g2.setComposite(origComp);
    }

    public void eventDispatched(AWTEvent event) {

        boolean isSourceComponent = (event.getSource() instanceof Component);

        if (event instanceof KeyEvent && isSourceComponent) {

            KeyEvent ke = (KeyEvent) event;
            if (ke.getKeyCode() == KeyEvent.VK_ESCAPE
                    && ke.getID() == KeyEvent.KEY_PRESSED) {

                if (!this.escapeIgnored) {

                    final FadePanel fp = this;
                    if (this.animator != null) {
                        // The running check keeps repeated Escape presses from restarting the
                        // animation; hiding then happens in FadeAnimationListener.end.
                        if (!fp.animator.isRunning())
                            fp.animator.start();
                    } else {
                        fp.setVisible(false);
                    }
                }
            }

            Window currentFocusedWindow = SwingUtilities
                    .getWindowAncestor((Component) event.getSource());
            Window thisLayerWindow = SwingUtilities.getWindowAncestor(this.lp);

            // If the current key event is a sub-component of the window of this
            // layer,
            // consume it to prevent it from propagating further
            if (currentFocusedWindow != null
                    && currentFocusedWindow.equals(thisLayerWindow)
                    && !this.isAncestorOf((Component) event.getSource())) {
                ke.consume();
            }
        }
    }

    public void componentResized(ComponentEvent componentEvent) {
        // Follows the layered pane's size, since the panel is a listener on it only while shown.
        this.setSize(componentEvent.getComponent().getWidth(),
                componentEvent.getComponent().getHeight());
    }

    public void componentMoved(ComponentEvent componentEvent) {
        // ignored
    }

    public void componentShown(ComponentEvent componentEvent) {
        // ignored
    }

    public void componentHidden(ComponentEvent componentEvent) {
        // ignored
    }

    public void ignoreEscape(boolean b) {
        this.escapeIgnored = b;
    }

    final class FadeAnimationListener extends TimingTargetAdapter {

        private FadePanel fadePanel;

        private FadeAnimationListener() {
            super();
            fadePanel = FadePanel.this;
        }

        public final void end() {
            // Runs when the animation finishes, so the panel is removed only after the fade
            // completes.
            fadePanel.setVisible(false);
        }
    }
}
