package com.gallarel.book;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The page area of a book viewer: shows the rendered page and plays the transition from one page
 * to the next. The canvas reuses its image for every page, so the panel keeps copies.
 */
public class BookPanel extends JPanel implements ActionListener {

	/**
	 * Length of a transition in milliseconds, and the time between its frames.
	 */
	private static final int TRANSITION_TIME = 1000;
	private static final int FRAME_DELAY = 40;

	/**
	 * True when the book is shown in the builder's preview rather than the viewer.
	 */
	public boolean drawForPreview;
	private BookViewer parent;
	private BufferedImage currentPage;
	private BufferedImage nextPage;
	private Transition transition = new Transition();
	private Timer timer;
	private long transitionStart;

	public BookPanel() {
		setLayout(null);
		setDoubleBuffered(true);
	}

	public void setParent(BookViewer viewer) {
		parent = viewer;
	}

	/**
	 * Shows the image at once, ending any transition.
	 */
	public void setCurrentPage(Image image) {
		stopTimer();
		currentPage = copy(image, currentPage);
		nextPage = null;
	}

	/**
	 * Keeps the image as the page that the next transition leads to.
	 */
	public void loadCurrentPage(Image image) {
		nextPage = copy(image, null);
	}

	/**
	 * The kind of transition as stored in "pageTransition" (see Transition); none when null or not
	 * a number.
	 */
	public void setTransitionType(String type) {
		int kind = 0;
		if (type != null) {
			try {
				kind = Integer.parseInt(type.trim());
			} catch (NumberFormatException e) {
				kind = 0;
			}
		}
		transition.setFrames(kind);
	}

	/**
	 * Plays the transition from the shown page to the loaded one.
	 */
	public void startTransition() {
		if (nextPage == null)
			return;
		if (currentPage == null || transition.getFrames() == 0) {
			endTransition();
			return;
		}
		transition.setCurrentImage(currentPage);
		transition.setNextImage(nextPage);
		transitionStart = System.currentTimeMillis();
		stopTimer();
		timer = new Timer(FRAME_DELAY, this);
		timer.start();
	}

	/**
	 * Finishes a running transition at once, showing the loaded page.
	 */
	public void endTransition() {
		stopTimer();
		if (nextPage != null) {
			currentPage = nextPage;
			nextPage = null;
		}
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (System.currentTimeMillis() - transitionStart >= TRANSITION_TIME)
			endTransition();
		else
			repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (timer != null && nextPage != null) {
			float fraction = (System.currentTimeMillis() - transitionStart) / (float) TRANSITION_TIME;
			transition.drawFrame((Graphics2D) g, Math.min(1f, fraction));
		} else if (currentPage != null) {
			g.drawImage(currentPage, 0, 0, null);
		}
	}

	/**
	 * Releases the images and the timer; the panel shows nothing afterwards.
	 */
	public void clean() {
		stopTimer();
		if (currentPage != null)
			currentPage.flush();
		if (nextPage != null)
			nextPage.flush();
		currentPage = null;
		nextPage = null;
		transition.setCurrentImage(null);
		transition.setNextImage(null);
		parent = null;
	}

	private void stopTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	/**
	 * Copies the image into target when it has the same size, else into a new image.
	 */
	private static BufferedImage copy(Image image, BufferedImage target) {
		if (image == null)
			return null;
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			return null;
		if (target == null || target.getWidth() != w || target.getHeight() != h)
			target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		g.setComposite(java.awt.AlphaComposite.Src);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return target;
	}
}
