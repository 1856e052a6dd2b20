package com.gallarel.book;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A page flipper whose pages lie side by side (see JBookPanel), for cards and page previews.
 * Subclasses supply the pages by overriding getImage or getPageImage; source and book hold the
 * page folder once pages are set.
 */
@SuppressWarnings("serial")
public abstract class BackCoverBase extends JBookPanel {

	protected String source;
	protected String book;
	private Color pageColor = Color.WHITE;

	public void setPageSource(String pathname, String name, String ext, int nrOfPages, int pageWidth, int pageHeight) {
		setPages(pathname, name, ext, nrOfPages, pageWidth, pageHeight);
	}

	public void setImageSet(String pathname, String name, String ext, int nrOfPages, int pageWidth, int pageHeight) {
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

	public void setLayoutOptions(int paddingTop, int paddingLeft) {
		setMargins(paddingTop, paddingLeft);
	}

	public void setInsets(int paddingTop, int paddingLeft) {
		setMargins(paddingTop, paddingLeft);
	}

	public void setGap(int gap) {
		this.gap = gap;
		repaint();
	}

	/**
	 * The colour of blank pages, as an RGB value.
	 */
	public void setPageColor(int rgb) {
		pageColor = new Color(rgb);
	}

	public void setCurrentIndex(int pageIndex) {
		setLeftPageIndex(pageIndex);
	}

	public int getCurrentIndex() {
		return getLeftPageIndex();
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
	 * The page at the index; by default loaded from the page folder (see JBookPanel.loadPage).
	 */
	protected Image getPageImage(int index) {
		return super.loadPage(index);
	}

	/**
	 * A blank page.
	 */
	public BufferedImage getDefaultImage() {
		return getBlankPage(0);
	}

	public BufferedImage getBlankImage() {
		return getBlankPage(0);
	}

	protected Image renderBlankPage() {
		return getBlankPage(0);
	}

	@Override
	protected BufferedImage getBlankPage(int index) {
		BufferedImage img = super.getBlankPage(index);
		if (!Color.WHITE.equals(pageColor)) {
			Graphics g = img.getGraphics();
			g.setColor(pageColor);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
		}
		return img;
	}
}
