/*
 * Stand-in for the Bric button UIs (com.bric.plaf), not served by Maven Central. Written from what
 * the project's code uses: an action listener that, when a button fires, shows its icon growing
 * and fading out over the button.
 */
package com.bric.plaf;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class ZoomIconUIEffect extends UIEffect {
	/** Add to a button to zoom its icon each time it fires. */
	public static final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) e.getSource();
				Icon icon = b.getIcon();
				if (icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
					new ZoomIconUIEffect(b, icon).start();
				}
			}
		}
	};

	private static final float GROWTH = 1.0f;

	private final BufferedImage image;
	private final Rectangle iconBounds;

	private ZoomIconUIEffect(AbstractButton button, Icon icon) {
		super(button, 300);
		image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(button, g, 0, 0);
		g.dispose();
		// the icon is taken as centred on the button
		iconBounds = new Rectangle((button.getWidth() - image.getWidth()) / 2, (button.getHeight() - image.getHeight()) / 2,
				image.getWidth(), image.getHeight());
	}

	Rectangle area() {
		Rectangle r = new Rectangle(iconBounds);
		r.grow((int) (iconBounds.width * GROWTH / 2) + 1, (int) (iconBounds.height * GROWTH / 2) + 1);
		return r;
	}

	void paintFrame(Graphics2D g, float fraction) {
		float scale = 1 + GROWTH * fraction;
		int w = (int) (iconBounds.width * scale);
		int h = (int) (iconBounds.height * scale);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f * (1 - fraction)));
		g.drawImage(image, iconBounds.x + (iconBounds.width - w) / 2, iconBounds.y + (iconBounds.height - h) / 2, w, h, null);
	}
}
