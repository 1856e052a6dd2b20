package com.gallarel.util;

import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ImageToolKit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * This is a utility class that builds a color chooser panel that shows a
 * thumbnail of the page image, from which a color can be picked with the
 * help of a magnifying glass.
 * 
 */
public class PickColorPanel extends AbstractColorChooserPanel implements
        ActionListener {
    /** The current page for the panel */
    private Page currentPage;

    /** The visible panel */
    private JPanel previewPanel;

    /** The label for the current page name */
    private JLabel nameLabel;

    /** The magnifying glass */
    private MagnifyingGlass magnifier;

    /** The next page button */
    private JButton nextButton;

    /** The previous page button */
    private JButton prevButton;

    /** The preview image */
    private BufferedImage previewImage;

    /** A rectangle describing the size of the visible preview */
    private Rectangle previewBounds;

    /**
     * Creates new PickColorPanel 
     * @param page The current page
     */
    public PickColorPanel(Page page) {
        // The page must be non-null: buildChooser and updateNavButtons read it without a null
        // check.
        currentPage = page;
    }

    /**
     * Creates the preview panel for the color chooser.
     * @see javax.swing.colorchooser.AbstractColorChooserPanel#buildChooser()
     */
    protected void buildChooser() {
        setLayout(new BorderLayout(5, 0));

        JPanel rightPanel = new JPanel(new BorderLayout());
        // Draws the background, then the thumbnail at the origin and at its own size. Panel coordinates are
        // therefore image pixel coordinates, which both the click handler and the magnifier depend
        // on.
        previewPanel = new JPanel() {
            /**
             * Paints the preview image if supplied.
             * 
             * @param g
             *            The graphics context
             */
            public final void paint(Graphics g) {
                super.paint(g);
                if (previewImage != null) {
                    g.drawImage(previewImage, 0, 0, previewImage.getWidth(),
                            previewImage.getHeight(), null);
                }
            }
        };

        // The preferred preview area is 300 x 240. Thumbnails are requested within 300 x 230.
        int targetHeight = 10 * 24;

        previewPanel.setPreferredSize(new Dimension(10 * 30, targetHeight));

        previewPanel.addMouseListener(new MouseAdapter() {
            /**
             * When the mouse is pressed, set the current color to the color
             * picked
             * 
             * @param event
             */
            public final void mousePressed(MouseEvent event) {
                Point targetSpot = event.getPoint();
                // The magnifier's mouseMoved uses the same (-1, -2) offset. Change both together
                // or the crosshair will stop marking the pixel that gets picked.
                targetSpot.translate(-1, -2); // Offset of the picked pixel
                                              // relative to the mouse point
                if (previewBounds != null && previewBounds.contains(targetSpot)) {
                    // getRGB returns packed ARGB. Color(int) ignores the alpha byte, so the picked
                    // color is always opaque.
                    int rgb = previewImage.getRGB(targetSpot.x, targetSpot.y);
                    Color pickedColor = new Color(rgb);
                    getColorSelectionModel().setSelectedColor(pickedColor);
                }
            }
        });

        // Construct the thumbnail for the preview
        String value;

        // The page image name is resolved against the project's object folder. With no name or no
        // file, previewImage stays null and clicks are ignored.
        if ((value = currentPage.getPropertyValue("pageimage")) != null) {
            Project proj = ProjectUtils.getCurrentProject(currentPage);

            String mediaPath = proj.projUtils.getProjectObjectFolder();
            File mediaFile = new File(mediaPath, value);

            if (mediaFile.exists()) {
                try {
                    // If loading throws, the exception is only logged and the preview fields keep
                    // their earlier values.
                    previewImage = ImageToolKit.getThumbnail(mediaFile
                            .getAbsolutePath(), 10 * 30, 230);

                    // previewBounds is set only after the image is assigned, so a non-null
                    // previewBounds implies a usable previewImage.
                    previewBounds = new Rectangle(previewImage.getWidth(),
                            previewImage.getHeight());
                }

                catch (Exception e) {
                    ErrorHandler.logError(e);
                }
            }
        }

        Box bottomBox = Box.createVerticalBox();

        Box tmp = Box.createHorizontalBox();
        Box navHolder = Box.createHorizontalBox();
        navHolder.add(Box.createHorizontalStrut(8));

        prevButton = new JButton(Res.get("Prev"));
        prevButton.addActionListener(this);
        prevButton.setActionCommand("Prev");
        prevButton.setFocusable(false);
        navHolder.add(prevButton);
        navHolder.add(Box.createHorizontalGlue());

        nextButton = new JButton(Res.get("Next"));
        nextButton.addActionListener(this);
        nextButton.setActionCommand("Next");
        nextButton.setFocusable(false);
        navHolder.add(nextButton);
        navHolder.add(Box.createHorizontalStrut(8));

        // The preview panel must exist first, since the magnifier attaches its motion listener to
        // it. A 120 x 120 view at zoom 16 shows 7 x 7 source pixels.
        magnifier = new MagnifyingGlass(previewPanel, new Dimension(
                MagnifyingGlass.DEFAULT_HEIGHT, MagnifyingGlass.DEFAULT_HEIGHT),
                MagnifyingGlass.BIG_ZOOM);

        nameLabel = new JLabel(currentPage.getName());

        tmp.add(nameLabel);
        bottomBox.add(tmp);
        bottomBox.add(Box.createVerticalStrut(4));
        bottomBox.add(navHolder);

        rightPanel.add(magnifier, BorderLayout.NORTH);
        rightPanel.add(bottomBox, BorderLayout.SOUTH);

        add(previewPanel, BorderLayout.WEST);
        add(rightPanel, BorderLayout.EAST);
        // Runs last because it dereferences both navigation buttons.
        updateNavButtons();

    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.colorchooser.AbstractColorChooserPanel#updateChooser()
     */
    public void updateChooser() {
        // Do nothing here.
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        Page newPage = null;
        // Safe to cast because this listener is added only to the two buttons.
        JButton button = (JButton) e.getSource();

        if (button.getActionCommand().equals("Next")) {
            ProjectComponent parent = currentPage.getParent();

            if (parent != null) {
                List siblings = parent.getSubComponents();
                int pos = siblings.indexOf(currentPage);

                // indexOf gives -1 when the page is not in the list, and the last page has no
                // successor. Both leave newPage null.
                if ((pos >= 0) && (pos < siblings.size() - 1)) {
                    newPage = (Page) siblings.get(pos + 1);
                }
            }
        } else {
            // Any command other than "Next" is treated as "Prev".
            newPage = (Page) currentPage.getPriorSibling();
        }

        // At either end no page is found, and the current page and preview stay as they are.
        if (newPage != null) {
            currentPage = newPage;
        }

        updateNavButtons();

        previewImage = null;
        previewBounds = null;
        nameLabel.setText(currentPage.getName());
        previewPanel.repaint();

        // Construct the thumbnail for the preview
        String value;

        if ((value = currentPage.getPropertyValue("pageimage")) != null) {
            Project proj = ProjectUtils.getCurrentProject(currentPage);

            String mediaPath = proj.projUtils.getProjectObjectFolder();
            File mediaFile = new File(mediaPath, value);

            if (mediaFile.exists()) {
                try {
                    previewImage = ImageToolKit.getThumbnail(mediaFile
                            .getAbsolutePath(), 10 * 30, 230);

                    previewBounds = new Rectangle(previewImage.getWidth(),
                            previewImage.getHeight());
                    nameLabel.setText(currentPage.getName());
                    previewPanel.repaint();
                }

                catch (Exception ex) {
                    ErrorHandler.logError(ex);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.colorchooser.AbstractColorChooserPanel#getDisplayName()
     */
    public String getDisplayName() {
        // The tab title comes from the resource bundle.
        return Res.get("PickerTab");
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.colorchooser.AbstractColorChooserPanel#getSmallDisplayIcon()
     */
    public Icon getSmallDisplayIcon() {
        // No icon is supplied for this chooser panel.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.colorchooser.AbstractColorChooserPanel#getLargeDisplayIcon()
     */
    public Icon getLargeDisplayIcon() {
        return null;
    }

    /**
     * Fixes up the navigation buttons
     */
    private void updateNavButtons() {
        // With no parent, both buttons keep whatever enabled state they already had.
        ProjectComponent parent = currentPage.getParent();

        if (parent != null) {
            List siblings = parent.getSubComponents();
            int pos = siblings.indexOf(currentPage);

            // If the page is not found, pos is -1, so Next is enabled for any non-empty list and
            // Prev is disabled.
            nextButton.setEnabled(pos < (siblings.size() - 1));
            prevButton.setEnabled(pos > 0);
        }
    }

    /**
     * This is an inner class, so it reads the enclosing panel's previewImage and previewBounds
     * directly.
     */
    public class MagnifyingGlass extends JComponent implements
            MouseMotionListener {
        /**
         * Each source pixel is drawn as a 16 x 16 block.
         */
        public static final double BIG_ZOOM = 16;

        public static final int DEFAULT_HEIGHT = 120;

        /** The mouse cursor's location */
        private Point mousePoint = new Point(-1, -1);

        /** The dimensions of the view area */
        private final Dimension size;

        /** The zoom level (item size * zoom factor = screen size) */
        private final double zoom;

        private PickColorPanel panel;

        /**
         * Creates new MagnifyingGlass 
         * @param drawComponent
         *            The component whose mouse motion is followed
         * @param size
         *            The viewport size
         * @param zoom
         *            The zoom factor
         */
        public MagnifyingGlass(JComponent drawComponent, Dimension size,
                double zoom) {
            // Keeps the enclosing panel so paint can reach its image fields.
            panel = PickColorPanel.this;

            drawComponent.addMouseMotionListener(this);

            this.size = size;
            this.zoom = zoom;
        }

        public void paint(Graphics graphics) {
            // Sizes the source window, e.g. 120 / 16 = 7.5, truncated to 7 pixels per side.
            int w = (int) (size.width / zoom);
            int h = (int) (size.height / zoom);

            // Centres the window on the mouse: for x = 50 it spans source columns 47..53, with the
            // mouse pixel fourth.
            Rectangle mouseRect = new Rectangle(
                    mousePoint.x - (w / 2),
                    mousePoint.y - (h / 2),
                    w,
                    h);

            // (-1, -1) marks "no motion seen yet". Until then only the crosshair is drawn.
            if (mousePoint.x != -1 && mousePoint.y != -1
                    && panel.previewBounds != null) {
                // Clipping to previewBounds keeps getSubimage inside the image.
                Rectangle intersection = panel.previewBounds
                        .intersection(mouseRect);

                if (!intersection.isEmpty()) {
                    BufferedImage portion = panel.previewImage
                            .getSubimage(intersection.x, intersection.y,
                                    intersection.width, intersection.height);

                    int dx = intersection.x - mouseRect.x;
                    int dy = intersection.y - mouseRect.y;

                    Graphics2D g2d = (Graphics2D) graphics;
                    // Favours speed because this repaints on every mouse move.
                    g2d
                            .setRenderingHint(RenderingHints.KEY_RENDERING,
                                    RenderingHints.VALUE_RENDER_SPEED);

                    AffineTransform transform = AffineTransform
                            .getScaleInstance(zoom, zoom);

                    // The translation is applied before the scale, so it is in source pixels and
                    // is multiplied by zoom on screen.
                    transform.translate(dx, dy);
                    g2d.drawImage(portion, transform, null);
                    portion.flush();
                }
            }

            // With a 120 x 120 view the crosshair spans x and y 48..64. That is the 16-pixel block
            // of the fourth source pixel, which is the one a click would pick.
            graphics.fillRect((size.width / 2) - 5, (size.height / 2) - 12, 2,
                    16);
            graphics.fillRect((size.width / 2) - 12, (size.height / 2) - 5,
                    16, 2);
        }

        /**
         * Preferred, minimum and maximum are all the same, so layouts never stretch or shrink the
         * view.
         */
        public Dimension getPreferredSize() {
            return size;
        }

        public Dimension getMinimumSize() {
            return size;
        }

        public Dimension getMaximumSize() {
            return size;
        }

        /**
         * Events come from the preview panel, so the point is already in image coordinates.
         */
        public void mouseMoved(MouseEvent e) {
            mousePoint = e.getPoint();
            mousePoint.translate(-1, -2); // Same offset as used when picking
            repaint();
        }

        /**
         * Dragging updates the view just like moving.
         */
        public void mouseDragged(MouseEvent e) {
            mouseMoved(e);
        }

    } // End of class MagnifyingGlass
}
