/*
 * Shows a font's displayable characters, from the space upwards and capped at 4096, 16 to a row in
 * 24-pixel cells inside a scroll pane. A mouse press turns the pointer position into a cell index
 * and passes that character to a preview popup, which is created on the first press. The popup
 * draws the character at 64 points into a fresh 96-pixel image and shows it in a window 10 pixels
 * below and right of the pointer. That window paints only the popup's current image, so each
 * preview's image is set before the window is shown. Releasing the mouse hides the window.
 */
package com.gallarel.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Shows the characters of a font in a grid. While the mouse is pressed on a cell, a popup window
 * shows that character enlarged beside the pointer.
 */
public class CharacterMapPanel extends JPanel {

    private final CharacterGrid grid;

    public CharacterMapPanel(Font font) {
        super(new BorderLayout());
        // The grid has no parent yet at this point; it gets one when the scroll pane adds it.
        grid = new CharacterGrid(font);
        add(new JScrollPane(grid), BorderLayout.CENTER);
    }

    /** The grid of the font's displayable characters from the space upwards. */
    class CharacterGrid extends JComponent {

        private static final int CELL = 24;
        private static final int COLUMNS = 16;
        private final Font font;
        private final StringBuilder chars = new StringBuilder();
        private PreviewPopup popup;

        CharacterGrid(Font font) {
            this.font = font.deriveFont(16f);
            // The bound below 0xFFFF keeps c++ from wrapping past the largest char back to 0,
            // which would restart the scan.
            for (char c = ' '; c < 0xFFFF && chars.length() < 4096; c++) {
                if (font.canDisplay(c) && !Character.isISOControl(c))
                    chars.append(c);
            }
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // This is the row times 16 plus the column; for example, a press at (50, 30)
                    // is row 1, column 2, so index 18.
                    int index = e.getY() / CELL * COLUMNS + e.getX() / CELL;
                    // Without the width test, a press right of the 384-pixel grid would fall into
                    // a cell of the next row; for example, x = 400 gives column 16.
                    if (e.getX() < COLUMNS * CELL && index < chars.length()) {
                        Point p = e.getLocationOnScreen();
                        popup().show(chars.charAt(index), p.x + 10, p.y + 10);
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    if (popup != null)
                        popup.hide();
                }
            });
        }

        private PreviewPopup popup() {
            // The Frame is looked up at the first press, when the grid already sits in a window.
            if (popup == null)
                popup = new PreviewPopup((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this));
            return popup;
        }

        public Dimension getPreferredSize() {
            // Rows are rounded up so a partly filled last row still gets its height; for example,
            // 100 characters give 7 rows, so 384 by 168.
            return new Dimension(COLUMNS * CELL, (chars.length() + COLUMNS - 1) / COLUMNS * CELL);
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            // Clears the whole component, including the empty cells after the last character.
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setFont(font);
            FontMetrics fm = g2.getFontMetrics();
            for (int i = 0; i < chars.length(); i++) {
                int x = i % COLUMNS * CELL;
                int y = i / COLUMNS * CELL;
                g2.setColor(Color.LIGHT_GRAY);
                g2.drawRect(x, y, CELL, CELL);
                g2.setColor(Color.BLACK);
                String s = String.valueOf(chars.charAt(i));
                // The baseline is set so the ascent-to-descent box is centred vertically; for
                // example, width 10, ascent 15 and descent 4 put the glyph at x + 7 with its
                // baseline at y + 17.
                g2.drawString(s, x + (CELL - fm.stringWidth(s)) / 2, y + (CELL + fm.getAscent() - fm.getDescent()) / 2);
            }
        }

        /** The enlarged character shown while the mouse is held on a cell. */
        class PreviewPopup {

            private static final int SIZE = 96;
            Image previewImage;
            ImageObserver imageObserver;
            private final JWindow window;

            PreviewPopup(Frame frame) {
                // The window later draws the image with the grid as its observer.
                imageObserver = CharacterGrid.this;
                window = new PreviewWindow(this, frame);
                window.setSize(SIZE, SIZE);
            }

            void show(char c, int x, int y) {
                BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, SIZE, SIZE);
                g.setColor(Color.GRAY);
                // The frame is drawn at SIZE - 1 so its right and bottom edges lie inside the
                // 96-pixel image.
                g.drawRect(0, 0, SIZE - 1, SIZE - 1);
                g.setFont(font.deriveFont(64f));
                FontMetrics fm = g.getFontMetrics();
                String s = String.valueOf(c);
                g.setColor(Color.BLACK);
                g.drawString(s, (SIZE - fm.stringWidth(s)) / 2, (SIZE + fm.getAscent() - fm.getDescent()) / 2);
                g.dispose();
                // The image is stored before the window is shown, so the first paint already has
                // the new character; the repaint covers a window that is already visible.
                previewImage = image;
                window.setLocation(x, y);
                window.setVisible(true);
                window.repaint();
            }

            void hide() {
                window.setVisible(false);
            }

            /**
             * A window that paints the popup's preview image at its top-left corner, using the popup's image
             * observer.
             */
            static final class PreviewWindow extends JWindow {
                PreviewWindow(PreviewPopup popup, Frame frame) {
                    super(frame);
                    this.outer = popup;
                }

                @Override
                public final void paint(Graphics graphics) {
                    // Paint is overridden outright, so the window draws nothing but the image.
                    graphics.drawImage(outer.previewImage, 0, 0, this.outer.imageObserver);
                }

                private PreviewPopup outer;
            }
        }
    }
}
