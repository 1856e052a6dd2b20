/*
 * Shows a ring of bars around an optional message over a translucent white shield. While shown, an
 * 80 ms timer advances which bar is darkest, so the shade seems to turn. start shows the panel at
 * once, or after the delay, through a one-shot timer. stop cancels a pending delay, drops the
 * worker and hides the panel. Clicks interrupt whatever worker thread is set at the moment.
 */
package com.gallarel.framework.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A wait panel: a ring of bars turning round a message over a shield that darkens what lies
 * beneath. Used as a glass pane or laid over a part of a window; while shown it takes the mouse
 * so nothing beneath is clicked, and a click interrupts the worker attached to it.
 */
public class InfiniteProgressPanel extends JComponent implements ActionListener {

    private String text;
    private final int barsCount;
    private final float shield;
    private int delay;
    private int step;
    private Thread worker;
    /**
     * Runs only while the panel is displayed; each tick calls actionPerformed.
     */
    private final Timer timer = new Timer(80, this);
    private Timer delayTimer;

    public InfiniteProgressPanel(String text, int barsCount) {
        this(text, barsCount, 0.7f);
    }

    public InfiniteProgressPanel(String text, int barsCount, float shield) {
        this.text = text;
        // At least one bar, so the modulo in the step and paint arithmetic never divides by zero.
        this.barsCount = Math.max(barsCount, 1);
        this.shield = shield;
        setOpaque(false);
        setVisible(false);
        // Falls back to a bold 12-point Dialog font when none is inherited.
        setFont(getFont() != null ? getFont() : new Font("Dialog", Font.BOLD, 12));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (worker != null)
                    worker.interrupt();
            }
        });
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public String getText() {
        return text;
    }

    /** Milliseconds that start waits before the panel shows; a stop within them shows nothing. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setWorker(Thread worker) {
        this.worker = worker;
    }

    public void start() {
        if (delay > 0) {
            // A second start cancels the pending delayed show, so only one timer can display the
            // panel.
            if (delayTimer != null)
                delayTimer.stop();
            delayTimer = new Timer(delay, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cleared when the timer fires, so a later stop has no finished timer to
                    // cancel.
                    delayTimer = null;
                    display(true);
                }
            });
            delayTimer.setRepeats(false);
            delayTimer.start();
        } else {
            display(true);
        }
    }

    public void stop() {
        if (delayTimer != null) {
            delayTimer.stop();
            delayTimer = null;
        }
        // With the worker dropped, clicks after stop interrupt nothing.
        worker = null;
        display(false);
    }

    private void display(boolean b) {
        if (b)
            timer.start();
        else
            timer.stop();
        setVisible(b);
        repaint();
    }

    public void actionPerformed(ActionEvent e) {
        step = (step + 1) % barsCount;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        int height = getHeight();
        if (shield > 0f) {
            // The shield's alpha is capped at 1, then reset to plain SrcOver so the bars and text
            // are drawn opaque.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(shield, 1f)));
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, width, height);
            g2.setComposite(AlphaComposite.SrcOver);
        }
        // The radius is an eighth of the shorter side, kept between 10 and 30; for example, a 400
        // by 300 panel gives 37, capped to 30.
        int radius = Math.max(Math.min(Math.min(width, height) / 8, 30), 10);
        int cx = width / 2;
        // The ring's centre is raised 10 pixels when there is text, to leave room for the label
        // beneath it.
        int cy = height / 2 - (text != null ? 10 : 0);
        // Each bar runs outward from half the radius to the full radius, a quarter radius thick
        // with rounded ends.
        RoundRectangle2D bar = new RoundRectangle2D.Double(radius * 0.5, -radius / 8.0, radius * 0.5, radius / 4.0,
                radius / 4.0, radius / 4.0);
        for (int i = 0; i < barsCount; i++) {
            AffineTransform at = AffineTransform.getTranslateInstance(cx, cy);
            at.rotate(2 * Math.PI * i / barsCount);
            // The bar at the current step is darkest; the ones behind it fade out.
            int age = (step - i + barsCount) % barsCount;
            // For example, with 12 bars and step 3, bar 3 has age 0 and grey 40, bar 2 has age 1
            // and grey 55, and bar 4 has age 11 and grey 205.
            int grey = Math.min(220, 40 + age * 180 / barsCount);
            g2.setColor(new Color(grey, grey, grey));
            g2.fill(at.createTransformedShape(bar));
        }
        if (text != null) {
            g2.setColor(Color.DARK_GRAY);
            FontMetrics fm = g2.getFontMetrics(getFont());
            g2.setFont(getFont());
            // The text is centred under the ring, with its top 6 pixels below the ring's outer
            // edge.
            g2.drawString(text, cx - fm.stringWidth(text) / 2, cy + radius + fm.getAscent() + 6);
        }
        g2.dispose();
    }
}
