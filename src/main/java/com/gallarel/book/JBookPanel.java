package com.gallarel.book;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * An open book of pages side by side, turned page by page with an animation. Page 0 is the
 * front cover, shown alone on the right while the book is closed (left page index -1); after
 * that the left page index is odd and the right page follows it. Subclasses supply the pages
 * through loadPage; by default they are loaded as resources named location + name + index + "."
 * + extension. The horizontal counterpart of JBookVPanel.
 */
@SuppressWarnings("serial")
public class JBookPanel extends JPanel implements ActionListener {

	protected String pageLocation;
	protected String pageName;
	protected String pageExtension;
	/**
	 * The index of the last page.
	 */
	protected int nrOfPages;
	protected int leftPageIndex = -1;
	protected int pageHeight;
	/**
	 * x and y are the margins, width is one page and height the page height.
	 */
	protected Rectangle bookBounds = new Rectangle();
	/**
	 * Space between the left and the right page.
	 */
	protected int gap;

	protected Timer timer;
	/**
	 * Pixels the turning page moves each tick, and the time between ticks in milliseconds.
	 */
	protected int animationSpeed = 15;
	protected int refreshSpeed = 25;
	/**
	 * 1 while turning forward, -1 backward, 0 at rest; turned runs from 0 to twice the page width.
	 */
	protected int turnDirection;
	protected int turned;

	protected Image leftImage;
	protected Image rightImage;
	protected Image nextLeftImage;
	protected Image nextRightImage;

	public JBookPanel() {
		super();
		setBackground(Color.LIGHT_GRAY);
		timer = new Timer(refreshSpeed, this);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "nextPage");
		getActionMap().put("nextPage", new AbstractAction() {
			public final void actionPerformed(ActionEvent e) {
				nextPage();
			}
		});
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previousPage");
		getActionMap().put("previousPage", new AbstractAction() {
			public final void actionPerformed(ActionEvent e) {
				previousPage();
			}
		});
		// A click on the right half turns forward, on the left half backward.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				requestFocusInWindow();
				if (e.getX() >= bookBounds.x + bookBounds.width + gap / 2)
					nextPage();
				else
					previousPage();
			}
		});
	}

	public void setPages(final String pathname, final String name, final String ext, final int nrOfPages,
			final int pageWidth, final int pageHeight) {
		this.pageLocation = pathname;
		this.pageName = name;
		this.pageExtension = ext;
		this.nrOfPages = nrOfPages;
		this.pageHeight = pageHeight;
		bookBounds.width = pageWidth;
		bookBounds.height = pageHeight;
		loadSpread();
	}

	public void setNumberOfPages(final int nrOfPages) {
		setPages(pageLocation, pageName, pageExtension, nrOfPages, bookBounds.width, pageHeight);
	}

	public void setMargins(final int paddingTop, final int paddingLeft) {
		bookBounds.x = paddingLeft;
		bookBounds.y = paddingTop;
		repaint();
	}

	/**
	 * Opens the book at the given left page; -1 closes it on the front cover. An even index is
	 * taken as the right page of its spread.
	 */
	public void setLeftPageIndex(final int pageIndex) {
		timer.stop();
		turnDirection = 0;
		int index = pageIndex < 0 ? -1 : pageIndex;
		if (index >= 0 && index % 2 == 0)
			index--;
		leftPageIndex = index;
		loadSpread();
	}

	public int getLeftPageIndex() {
		return leftPageIndex;
	}

	/**
	 * Turns to the next spread, unless the last page is already shown.
	 */
	public void nextPage() {
		if (turnDirection != 0 || leftPageIndex + 1 >= nrOfPages)
			return;
		nextLeftImage = getPage(leftPageIndex + 2);
		nextRightImage = getPage(leftPageIndex + 3);
		startTurn(1);
	}

	/**
	 * Turns back to the previous spread, unless the book is closed.
	 */
	public void previousPage() {
		if (turnDirection != 0 || leftPageIndex < 0)
			return;
		nextLeftImage = getPage(leftPageIndex - 2);
		nextRightImage = getPage(leftPageIndex - 1);
		startTurn(-1);
	}

	protected void startTurn(int direction) {
		turnDirection = direction;
		turned = 0;
		timer.setDelay(refreshSpeed);
		timer.restart();
	}

	public void actionPerformed(final ActionEvent e) {
		turned += Math.max(1, animationSpeed);
		if (turned >= 2 * bookBounds.width) {
			timer.stop();
			leftPageIndex += 2 * turnDirection;
			turnDirection = 0;
			leftImage = nextLeftImage;
			rightImage = nextRightImage;
		}
		repaint();
	}

	protected void loadSpread() {
		leftImage = getPage(leftPageIndex);
		rightImage = getPage(leftPageIndex + 1);
		repaint();
	}

	/**
	 * The page at the index; null outside the book, so that side stays empty.
	 */
	protected Image getPage(final int index) {
		if (index < 0 || index > nrOfPages)
			return null;
		if (pageLocation != null && pageName != null && pageExtension != null)
			return loadPage(index);
		return getBlankPage(index);
	}

	protected Image loadPage(final int index) {
		return new ImageIcon(JBookPanel.class.getResource(pageLocation + pageName + index + "." + pageExtension)).getImage();
	}

	protected BufferedImage getBlankPage(final int index) {
		final BufferedImage img = new BufferedImage(Math.max(1, bookBounds.width), Math.max(1, pageHeight), BufferedImage.TYPE_3BYTE_BGR);
		final Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		return img;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		int x = bookBounds.x;
		int y = bookBounds.y;
		int w = bookBounds.width;
		int h = pageHeight;
		int spine = x + w + gap;
		if (turnDirection == 0) {
			drawPage(g2, leftImage, x, y, w, h);
			drawPage(g2, rightImage, spine, y, w, h);
		} else if (turnDirection > 0) {
			// The right page folds over the spine, then the next left page unfolds from it.
			drawPage(g2, leftImage, x, y, w, h);
			drawPage(g2, nextRightImage, spine, y, w, h);
			if (turned < w)
				drawPage(g2, rightImage, spine, y, w - turned, h);
			else
				drawPage(g2, nextLeftImage, spine - (turned - w), y, turned - w, h);
		} else {
			drawPage(g2, nextLeftImage, x, y, w, h);
			drawPage(g2, rightImage, spine, y, w, h);
			if (turned < w)
				drawPage(g2, leftImage, x + turned, y, w - turned, h);
			else
				drawPage(g2, nextRightImage, spine, y, turned - w, h);
		}
		g2.dispose();
	}

	protected void drawPage(Graphics2D g2, Image img, int x, int y, int width, int height) {
		if (img == null || width <= 0)
			return;
		g2.drawImage(img, x, y, width, height, null);
		g2.setColor(Color.GRAY);
		g2.drawRect(x, y, width - 1, height - 1);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(bookBounds.width * 2 + gap + bookBounds.x * 2, pageHeight + bookBounds.y * 2);
	}

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	public void setAnimationSpeed(final int animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	public int getRefreshSpeed() {
		return refreshSpeed;
	}
}
