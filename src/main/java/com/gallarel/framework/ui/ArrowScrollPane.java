/*
 * Wraps a view in a JScrollPane that never shows scroll bars and places an arrow button before and
 * after it. A held button scrolls the view one step at a time, repeating on a Swing Timer, and the
 * mouse wheel scrolls by the same step. Every move goes through scrollBy, which clamps the view
 * position to the view's size. The viewport's change events call updateButtons, which enables each
 * button only while there is more of the view in its direction.
 */
package com.gallarel.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A scroll pane without scroll bars: an arrow button at each end scrolls the view while it is
 * held, and the mouse wheel scrolls it too. Orientation 0 scrolls sideways, 1 up and down. A
 * button is enabled only while there is more to see in its direction.
 */
public class ArrowScrollPane extends JPanel implements ChangeListener {

    /**
     * Compared only against SwingConstants.HORIZONTAL (0); any other value scrolls vertically.
     */
    private final int orientation;
    private final JScrollPane scrollPane;
    private final JButton backButton;
    private final JButton forwardButton;
    private int scrollStep = 20;

    public ArrowScrollPane(JComponent view, int orientation) {
        super(new BorderLayout());
        this.orientation = orientation;
        // With both bars set to never appear, the view moves only through scrollBy.
        scrollPane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setViewportBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        // Position and size changes of the viewport refresh the buttons; this listener is added
        // before the buttons exist, which is why updateButtons checks them for null.
        scrollPane.getViewport().addChangeListener(this);
        scrollPane.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // The sign of the wheel rotation gives the direction; two notches with a step of
                // 20 move 40 pixels.
                scrollBy(e.getWheelRotation() * scrollStep);
            }
        });
        boolean horizontal = orientation == SwingConstants.HORIZONTAL;
        backButton = createButton(horizontal ? SwingConstants.WEST : SwingConstants.NORTH, -1);
        forwardButton = createButton(horizontal ? SwingConstants.EAST : SwingConstants.SOUTH, 1);
        add(backButton, horizontal ? BorderLayout.WEST : BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(forwardButton, horizontal ? BorderLayout.EAST : BorderLayout.SOUTH);
        // The view may still have no size here; the viewport's change events refresh the buttons
        // once it is laid out.
        updateButtons();
    }

    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        // scrollPane is null if this runs before the constructor has assigned it.
        if (scrollPane != null) {
            scrollPane.setOpaque(opaque);
            scrollPane.getViewport().setOpaque(opaque);
        }
    }

    /** Pixels moved per step of a held button or the wheel. */
    public void setScrollStep(int scrollStep) {
        this.scrollStep = scrollStep;
    }

    public JViewport getViewport() {
        return scrollPane.getViewport();
    }

    public void stateChanged(ChangeEvent e) {
        updateButtons();
    }

    /**
     * A sign of -1 scrolls back (left or up), and +1 scrolls forward.
     */
    private JButton createButton(final int direction, final int sign) {
        final JButton button = new JButton(new ArrowIcon(direction));
        button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        button.setContentAreaFilled(false);
        // Not focusable, so clicking an arrow leaves the keyboard focus where it was.
        button.setFocusable(false);
        // After an initial delay of 300 ms, the timer repeats a step every 60 ms until the mouse
        // is released.
        final Timer timer = new Timer(60, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollBy(sign * scrollStep);
            }
        });
        timer.setInitialDelay(300);
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The timer keeps running after the view reaches its end, but scrollBy clamps the
                // position, so it cannot scroll past the edge.
                if (button.isEnabled()) {
                    scrollBy(sign * scrollStep);
                    timer.start();
                }
            }

            public void mouseReleased(MouseEvent e) {
                timer.stop();
            }
        });
        return button;
    }

    private void scrollBy(int delta) {
        JViewport viewport = scrollPane.getViewport();
        Component view = viewport.getView();
        if (view == null)
            return;
        java.awt.Point p = viewport.getViewPosition();
        Dimension extent = viewport.getExtentSize();
        Dimension size = view.getSize();
        // The position is clamped to the range 0 to view size minus extent: with a view 500 wide,
        // an extent of 200, x at 290 and a delta of 20, min(310, 300) gives 300. A view smaller
        // than the viewport stays at 0.
        if (orientation == SwingConstants.HORIZONTAL)
            p.x = Math.max(0, Math.min(p.x + delta, size.width - extent.width));
        else
            p.y = Math.max(0, Math.min(p.y + delta, size.height - extent.height));
        viewport.setViewPosition(p);
    }

    private void updateButtons() {
        JViewport viewport = scrollPane.getViewport();
        Component view = viewport.getView();
        // backButton is null when the viewport reports a change during construction, before the
        // buttons have been made.
        if (view == null || backButton == null)
            return;
        java.awt.Point p = viewport.getViewPosition();
        Dimension extent = viewport.getExtentSize();
        Dimension size = view.getSize();
        boolean horizontal = orientation == SwingConstants.HORIZONTAL;
        int pos = horizontal ? p.x : p.y;
        int max = horizontal ? size.width - extent.width : size.height - extent.height;
        // At x 300 with a maximum of 300, only the back button stays enabled; a view smaller than
        // the viewport has a negative maximum, so both buttons are disabled.
        backButton.setEnabled(pos > 0);
        forwardButton.setEnabled(pos < max);
    }

    /** A small filled triangle pointing the way its button scrolls. */
    private static class ArrowIcon implements Icon {
        private final int direction;

        ArrowIcon(int direction) {
            this.direction = direction;
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // A disabled button draws its arrow in a faint translucent black.
            g2.setColor(c.isEnabled() ? Color.DARK_GRAY : new Color(0, 0, 0, 40));
            int[] xs, ys;
            // Each case fits a triangle inside the 10 by 10 icon; the default case is the east
            // arrow.
            switch (direction) {
            case SwingConstants.NORTH:
                xs = new int[] { x, x + 10, x + 5 };
                ys = new int[] { y + 8, y + 8, y + 2 };
                break;
            case SwingConstants.SOUTH:
                xs = new int[] { x, x + 10, x + 5 };
                ys = new int[] { y + 2, y + 2, y + 8 };
                break;
            case SwingConstants.WEST:
                xs = new int[] { x + 8, x + 8, x + 2 };
                ys = new int[] { y, y + 10, y + 5 };
                break;
            default:
                xs = new int[] { x + 2, x + 2, x + 8 };
                ys = new int[] { y, y + 10, y + 5 };
            }
            g2.fillPolygon(xs, ys, 3);
            g2.dispose();
        }
    }
}
