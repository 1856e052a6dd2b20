package com.gallarel.book;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A page flipper whose pages lie one above the other (see JBookVPanel), for folded cards and
 * page previews. Subclasses supply the pages by overriding getImage or getPageImage; source and
 * book hold the page folder once pages are set.
 */
@SuppressWarnings("serial")
public abstract class FrontCoverBase extends JBookVPanel {

	protected String source;
	protected String book;
	private Color pageColor = Color.WHITE;

	public void init(String pathname, String name, String ext, int nrOfPages, int pageWidth, int pageHeight) {
		setPages(pathname, name, ext, nrOfPages, pageWidth, pageHeight);
	}

	public void setPageSource(String pathname, String name, String ext, int nrOfPages, int pageWidth, int pageHeight) {
		setPages(pathname, name, ext, nrOfPages, pageWidth, pageHeight);
	}

	@Override
	public void setPages(String pathname, String name, String ext, int nrOfPages, int pageWidth, int pageHeight) {
		source = pathname;
		book = pathname;
		super.setPages(pathname, name, ext, nrOfPages, pageWidth, pageHeight);
	}

	public void setPageCount(int nrOfPages) {
		setNumberOfPages(nrOfPages);
	}

	public void setSpacing(int paddingTop, int paddingLeft) {
		setMargins(paddingTop, paddingLeft);
	}

	public void setLayoutOptions(int paddingTop, int paddingLeft) {
		setMargins(paddingTop, paddingLeft);
	}

	public void setFrameDelay(int delay) {
		setRefreshSpeed(delay);
	}

	/**
	 * The colour of blank pages, as an RGB value.
	 */
	public void setPageColor(int rgb) {
		pageColor = new Color(rgb);
	}

	public void setCurrentIndex(int pageIndex) {
		setTopPageIndex(pageIndex);
	}

	public int getCurrentIndex() {
		return getTopPageIndex();
	}

	public void showNext() {
		nextPage();
	}

	public void showPrevious() {
		previousPage();
	}

	@Override
	protected final Image loadPage(int index) {
		return getImage(index);
	}

	/**
	 * The page at the index; by default getPageImage.
	 */
	protected Image getImage(int index) {
		return getPageImage(index);
	}

	/**
	 * The page at the index; by default loaded from the page folder (see JBookVPanel.loadPage).
	 */
	protected Image getPageImage(int index) {
		return super.loadPage(index);
	}

	public BufferedImage getDefaultImage(int index) {
		return getBlankPage(index);
	}

	/**
	 * A blank page showing its number.
	 */
	protected Image renderPage(int index) {
		BufferedImage img = getBlankPage(index);
		Graphics g = img.getGraphics();
		setGraphicsHints((java.awt.Graphics2D) g);
		paintPageNumber(g, index, img.getWidth(), img.getHeight());
		g.dispose();
		return img;
	}

	@Override
	protected BufferedImage getBlankPage(int index) {
		BufferedImage img = super.getBlankPage(index);
		if (pageColor != null && !Color.WHITE.equals(pageColor)) {
			Graphics g = img.getGraphics();
			g.setColor(pageColor);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
		}
		return img;
	}
}
