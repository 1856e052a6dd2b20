/*
 * Swing label that, once given a width, asks for a height tall enough for its text to wrap over
 * several lines at that width; with width zero it asks for no width and the normal label height.
 */
package com.gallarel.framework.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

public class JWrappingLabel extends JLabel {
    public static Logger logger = Logger.getLogger(JWrappingLabel.class);
                
    private int width;

    public JWrappingLabel(String text) {
        super(text);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public Dimension getPreferredSize() {
        if (width == 0) {
            return new Dimension(0, super.getPreferredSize().height);
        } else {
            Font font = getFont();
            int fontHeight = getFontMetrics(font).getHeight();
            int preferredWidth = getFontMetrics(font).stringWidth(getText());
            // The line count is the text width divided by the label width, truncated, plus two:
            // text 450 pixels wide at width 200 gives 2 + 2 = 4 lines.
            int linesCount = Math.max(1,
                (int) Math.floor((preferredWidth) / width) + 2);

            if (logger.isDebugEnabled()) {
                logger.debug("preferredWidth: " + width);
                logger.debug("font height: " + fontHeight);
                logger.debug("string width: " + preferredWidth);
                logger.debug("lines count: " + linesCount);
                logger.debug("height: " + (fontHeight * linesCount));
            }

            return new Dimension(width, fontHeight * linesCount);
        }
    }
}
