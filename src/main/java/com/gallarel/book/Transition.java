package com.gallarel.book;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Draws the frames of a page transition from the current image to the next. The kind is the
 * index of the "Transitions" list that the category properties store as "pageTransition":
 * 0 none (the next image at once), 1 a page turn (the page folds to the left and the next one
 * unfolds), 2 a fade through black, 3 a dissolve, 4 and 5 a slide to the left or right, 6 a wipe
 * from the left; other values dissolve.
 */
public class Transition {

	private Image currentImage;
	private Image nextImage;
	private int kind = 1;

	public void setCurrentImage(Image image) {
		currentImage = image;
	}

	public void setNextImage(Image image) {
		nextImage = image;
	}

	public Image getCurrentImage() {
		return currentImage;
	}

	public Image getNextImage() {
		return nextImage;
	}

	/**
	 * Sets the kind of transition (see the class comment).
	 */
	public void setFrames(int kind) {
		this.kind = kind;
	}

	public int getFrames() {
		return kind;
	}

	/**
	 * Draws the frame at the given fraction (0 shows the current image, 1 the next) at the
	 * origin, each image at its own size.
	 */
	public void drawFrame(Graphics2D g, float fraction) {
		if (nextImage == null) {
			if (currentImage != null)
				g.drawImage(currentImage, 0, 0, null);
			return;
		}
		int w = nextImage.getWidth(null);
		int h = nextImage.getHeight(null);
		if (currentImage == null || kind == 0 || fraction >= 1f) {
			g.drawImage(nextImage, 0, 0, null);
			return;
		}
		int dw = Math.round(w * fraction);
		switch (kind) {
		case 1:
			// The page narrows to its left edge, then the next one widens from it.
			g.setColor(java.awt.Color.BLACK);
			g.fillRect(0, 0, w, h);
			if (fraction < 0.5f)
				g.drawImage(currentImage, 0, 0, Math.round(w * (1 - 2 * fraction)), h, null);
			else
				g.drawImage(nextImage, 0, 0, Math.round(w * (2 * fraction - 1)), h, null);
			break;
		case 2: {
			Composite composite = g.getComposite();
			g.setColor(java.awt.Color.BLACK);
			g.fillRect(0, 0, w, h);
			float alpha = fraction < 0.5f ? 1 - 2 * fraction : 2 * fraction - 1;
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
			g.drawImage(fraction < 0.5f ? currentImage : nextImage, 0, 0, null);
			g.setComposite(composite);
			break;
		}
		case 4:
			g.drawImage(currentImage, -dw, 0, null);
			g.drawImage(nextImage, w - dw, 0, null);
			break;
		case 5:
			g.drawImage(currentImage, dw, 0, null);
			g.drawImage(nextImage, dw - w, 0, null);
			break;
		case 6:
			g.drawImage(currentImage, 0, 0, null);
			g.drawImage(nextImage, 0, 0, dw, h, 0, 0, dw, h, null);
			break;
		default:
			Composite composite = g.getComposite();
			g.drawImage(currentImage, 0, 0, null);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, fraction))));
			g.drawImage(nextImage, 0, 0, null);
			g.setComposite(composite);
			break;
		}
	}
}
