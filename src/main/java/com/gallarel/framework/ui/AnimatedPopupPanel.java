/*
 * Keeps one popup per preferences key and shows it as a rounded panel added to the main frame's
 * layered pane. Two Animators drive it: setVisible(true) starts the grow animation, whose target
 * adds the panel at zero size, scales it up and then reveals its children, and setVisible(false)
 * starts the shrink animation, whose target hides the children, scales the panel down, removes it
 * and writes the check box to preferences. When a key's stored value is "true", later calls to
 * show do nothing. The title, message, location and size setters take effect the next time the
 * popup is shown or drawn.
 */
package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * An informational popup that grows out of a point of the application's frame and shrinks away
 * again. There is one popup per preferences key; the key also stores the "don't show
 * automatically" box, and a popup whose box was ticked is not shown again. Each time a popup has
 * opened or closed it fires a POPUP_TOGGLE project event with itself as the source.
 */
public class AnimatedPopupPanel {

    protected static Logger log = Logger.getLogger(AnimatedPopupPanel.class);

    /**
     * Keyed by preferences key; entries are never removed, so each popup lasts as long as the
     * program runs.
     */
    protected static Map<String, AnimatedPopupPanel> instanceMap = new HashMap<String, AnimatedPopupPanel>();

    protected String prefsKey;
    protected Point location;
    protected JPanel popupPanel;
    protected JPanel popupContents;
    protected JCheckBox checkBox;
    protected JButton cancelButton;
    protected JButton secondButton;
    protected Animator showPopupAnimation;
    protected Animator hidePopupAnimation;
    protected ShowPopupTimingTarget showPopupTimingTarget;
    protected HidePopupTimingTarget hidePopupTimingTarget;

    private final PopupTitleLabel titleLabel;
    private final JLabel descriptionLabel;
    private final JTextArea messageArea;
    private Color background = UIManager.getColor("ToolTip.background");
    /**
     * Set only when a grow animation ends and cleared when a shrink animation ends, so it stays
     * false while the popup is growing.
     */
    private boolean visible;

    /** Returns the popup for the given preferences key, creating it on the first call. */
    public static AnimatedPopupPanel getInstance(String key) {
        if (!instanceMap.containsKey(key)) {
            // The new popup has an empty title, shows the message area, and sits at the origin
            // with a zero size, so callers must set a location and size before it grows to
            // anything visible. A null key gives a popup that never reads or writes preferences.
            instanceMap.put(key, new AnimatedPopupPanel("", null, new Point(0, 0), new Dimension(0, 0), key));
        }
        return instanceMap.get(key);
    }

    /**
     * @param contents the popup's contents, or null for a text message (see setMessage)
     * @param location the top left corner on the screen
     * @param size the size the popup grows to
     * @param key the preferences key
     */
    protected AnimatedPopupPanel(String title, JComponent contents, Point location, Dimension size, String key) {
        this.prefsKey = key;
        this.location = location;
        // The panel paints its own rounded background and is set non-opaque, so what lies behind
        // shows through past the rounded corners.
        popupPanel = new JPanel(new BorderLayout()) {
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(background);
                // The width and height are reduced by one so the outline on the next lines stays
                // inside the panel's bounds.
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);
                g2.setColor(Color.GRAY);
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);
                g2.dispose();
            }
        };
        popupPanel.setOpaque(false);

        titleLabel = new PopupTitleLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(14f));
        descriptionLabel = new JLabel();
        descriptionLabel.setVisible(false);
        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        header.setBorder(BorderFactory.createEmptyBorder(8, 12, 0, 12));
        header.add(titleLabel, BorderLayout.NORTH);
        header.add(descriptionLabel, BorderLayout.CENTER);
        popupPanel.add(header, BorderLayout.NORTH);

        messageArea = new JTextArea();
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setOpaque(false);
        messageArea.setFont(UIManager.getFont("Label.font"));
        popupContents = new JPanel(new BorderLayout());
        popupContents.setOpaque(false);
        popupContents.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        // With null contents the message area is shown, and setMessage fills it.
        popupContents.add(contents != null ? contents : messageArea, BorderLayout.CENTER);
        popupPanel.add(popupContents, BorderLayout.CENTER);

        checkBox = new JCheckBox(Res.get("MsgDontAutoShow"));
        checkBox.setOpaque(false);
        secondButton = new JButton();
        // secondButton starts hidden and has no action attached here.
        secondButton.setVisible(false);
        cancelButton = new JButton(Res.get("Close"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Close runs the shrink animation, whose end stores the check box for the key.
                setVisible(false);
            }
        });
        Box buttons = Box.createHorizontalBox();
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 12, 10, 12));
        buttons.add(checkBox);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(secondButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(cancelButton);
        popupPanel.add(buttons, BorderLayout.SOUTH);

        showPopupTimingTarget = new ShowPopupTimingTarget(size);
        // Each animation lasts 500 ms; the acceleration and deceleration are fractions of that
        // time spent speeding up and slowing down.
        showPopupAnimation = new Animator(500, showPopupTimingTarget);
        showPopupAnimation.setAcceleration(0.2f);
        showPopupAnimation.setDeceleration(0.4f);
        hidePopupTimingTarget = new HidePopupTimingTarget();
        hidePopupAnimation = new Animator(500, hidePopupTimingTarget);
        // Run backward from fraction 1, the shrink target receives fractions falling to 0, and
        // scaling by them shrinks the panel.
        hidePopupAnimation.setStartFraction(1f);
        hidePopupAnimation.setStartDirection(Animator.Direction.BACKWARD);
        hidePopupAnimation.setAcceleration(0.2f);
        hidePopupAnimation.setDeceleration(0.3f);
    }

    public String getKey() {
        return prefsKey;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
        // Null or empty text hides the label, so it takes up no room in the header.
        descriptionLabel.setVisible(description != null && description.length() > 0);
    }

    public void setMessage(String message) {
        messageArea.setText(message);
    }

    /** Paints the popup in the alternative (informational) background colour. */
    public void useInfoBackgroundColor() {
        // Falls back to the current colour when the look and feel defines no "info" colour.
        background = UIManager.getColor("info") != null ? UIManager.getColor("info") : background;
        popupPanel.repaint();
    }

    public void setContents(JComponent contents) {
        // This also removes the message area, so any text set by setMessage is no longer shown.
        popupContents.removeAll();
        popupContents.add(contents, BorderLayout.CENTER);
    }

    /** The top left corner on the screen where the popup opens next. */
    public void setLocation(Point location) {
        this.location = location;
    }

    /** The size the popup grows to when it opens next. */
    public void setSize(Dimension size) {
        // The grow target reads this field on every frame, so a change takes effect even during a
        // running grow animation.
        showPopupTimingTarget.size = size;
    }

    public Dimension getPreferredSize() {
        // Returns a copy, so callers cannot change the target's size through it.
        return new Dimension(showPopupTimingTarget.size);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isOpening() {
        return showPopupAnimation.isRunning();
    }

    public void setVisible(boolean show) {
        if (show) {
            String val = prefsKey != null ? Prefs.getInstance().getProperty(prefsKey) : null;
            // Shows nothing when the key's stored value is "true" or a grow is already running.
            // The Timing Framework's stop calls the target's end, so stopping a shrink first
            // removes the panel and stores the box before the grow starts again from zero size.
            if (!Boolean.TRUE.toString().equals(val) && !showPopupAnimation.isRunning()) {
                if (hidePopupAnimation.isRunning())
                    hidePopupAnimation.stop();
                showPopupAnimation.start();
            }
        } else if (visible || showPopupAnimation.isRunning()) {
            if (showPopupAnimation.isRunning())
                showPopupAnimation.stop();
            hidePopupAnimation.start();
        }
    }

    protected void setPopupChildrenVisible(boolean b) {
        // The children are hidden while the panel is animated, so nothing is laid out in the
        // small, changing panel.
        for (Component c : popupPanel.getComponents())
            c.setVisible(b);
    }

    private void fireToggle() {
        // The event fires only when the main dialog is an AppFrame.
        if (Builder.mainDialog instanceof AppFrame)
            ((AppFrame) Builder.mainDialog).fireProjectEvent(this, ProjectEvent.EVENT.POPUP_TOGGLE, null, null);
    }

    /** Grows the popup from nothing at its location to its size. */
    public class ShowPopupTimingTarget extends TimingTargetAdapter {

        public Dimension size;

        public ShowPopupTimingTarget(Dimension size) {
            this.size = size;
        }

        public void begin() {
            String val = prefsKey != null ? Prefs.getInstance().getProperty(prefsKey) : null;
            // The box starts out showing the value stored for the key.
            checkBox.setSelected(Boolean.TRUE.toString().equals(val));
            setPopupChildrenVisible(false);
            JFrame frame = Builder.mainDialog.getFrame();
            Point p = new Point(location);
            // location holds screen coordinates; the panel needs coordinates within the layered
            // pane.
            SwingUtilities.convertPointFromScreen(p, frame.getLayeredPane());
            popupPanel.setBounds(p.x, p.y, 0, 0);
            // The palette layer sits above the frame's default layer, so the popup covers the
            // content beneath it; it is added on each show and removed when the shrink ends.
            frame.getLayeredPane().add(popupPanel, JLayeredPane.PALETTE_LAYER);
        }

        public void timingEvent(float fraction) {
            // The top left corner stays fixed, so the popup grows down and to the right; a 300 by
            // 200 size at fraction 0.5 gives 150 by 100.
            popupPanel.setSize(Math.round(size.width * fraction), Math.round(size.height * fraction));
            popupPanel.repaint();
        }

        public void end() {
            // Sets the exact target size and then shows and lays out the children, which were
            // hidden at begin.
            popupPanel.setSize(size);
            setPopupChildrenVisible(true);
            popupPanel.validate();
            visible = true;
            fireToggle();
        }
    }

    /** Shrinks the popup away, takes it off the frame and stores the box of the key. */
    public class HidePopupTimingTarget extends TimingTargetAdapter {

        private Dimension startSize;

        public HidePopupTimingTarget() {
        }

        public void begin() {
            // The shrink starts from the panel's present size, which may not be the full size.
            startSize = popupPanel.getSize();
            setPopupChildrenVisible(false);
        }

        public void timingEvent(float fraction) {
            popupPanel.setSize(Math.round(startSize.width * fraction), Math.round(startSize.height * fraction));
            popupPanel.repaint();
        }

        public void end() {
            Component parent = popupPanel.getParent();
            if (parent != null) {
                ((JLayeredPane) parent).remove(popupPanel);
                parent.repaint();
            }
            visible = false;
            if (prefsKey != null)
                Prefs.getInstance().setProperty(prefsKey, String.valueOf(checkBox.isSelected()));
            fireToggle();
        }
    }
}
