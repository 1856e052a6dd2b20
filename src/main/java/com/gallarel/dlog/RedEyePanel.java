package com.gallarel.dlog;

import com.gallarel.image.redeye.RedEyeAlgorithm;
import com.gallarel.model.ImageObject;
import com.gallarel.util.ErrorHandler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a photo at full size; the user drags a box around each red eye, and the eye is corrected
 * in that box on release, and in the photo's high-resolution file when the panel was made for a
 * photo object. resetImage puts the photo and its "hiresFileName" back as they came.
 */
public class RedEyePanel extends JPanel {

	/** Region classification on, with the red boost the correction is tuned for. */
	private static final double BOOST = 23;

	public JScrollPane scrollPane;

	/**
	 * The photo's "hiresFileName" when the panel was made, for the caller to put back when the
	 * correction is dropped.
	 */
	public String resetHiresFileName;

	private BufferedImage original;
	private BufferedImage image;
	private Rectangle dragBox;
	private int startX, startY;
	private ImageCanvas canvas = new ImageCanvas();
	private ImageObject imageObject;

	public RedEyePanel(BufferedImage bimage) {
		super(new BorderLayout());
		original = bimage;
		image = copy(bimage);
		scrollPane = new JScrollPane(canvas);
		add(scrollPane, BorderLayout.CENTER);
	}

	public RedEyePanel(ImageObject imageObject) throws InterruptedException {
		this(imageObject.getCurrentImage());
		this.imageObject = imageObject;
		// effects the photo shows but its high-resolution file does not yet hold are written first
		imageObject.saveModifiedImage();
		imageObject.modifyHiresImage.join();
		resetHiresFileName = imageObject.getPropertyValue("hiresFileName");
	}

	private static BufferedImage copy(BufferedImage src) {
		BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}

	public BufferedImage getImage() {
		return image;
	}

	public void resetImage() {
		image = copy(original);
		if (imageObject != null && resetHiresFileName != null)
			imageObject.setPropertyValue("hiresFileName", resetHiresFileName);
		canvas.repaint();
	}

	/**
	 * Corrects the red eyes inside the box (in image pixels).
	 */
	final void correct(Rectangle box) {
		Rectangle r = box.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		if (r.width < 2 || r.height < 2)
			return;
		// The algorithm writes its pixels without alpha, so it is given an opaque copy.
		BufferedImage part = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
		part.createGraphics().drawImage(image.getSubimage(r.x, r.y, r.width, r.height), 0, 0, null);
		BufferedImage fixed = RedEyeAlgorithm.processImage(part, true, BOOST);
		if (fixed != null) {
			Graphics2D g = image.createGraphics();
			g.drawImage(fixed, r.x, r.y, null);
			g.dispose();
			if (imageObject != null)
				correctHires(r, part, fixed);
		}
		canvas.repaint();
	}

	/**
	 * Carries the pixels the correction changed, scaled up, into a copy of the photo's
	 * high-resolution picture, and makes that copy the photo's "hiresFileName". The pupils are not
	 * corrected at the high resolution itself, since the algorithm drops regions over 1000 pixels.
	 */
	private void correctHires(Rectangle r, BufferedImage part, BufferedImage fixed) {
		try {
			BufferedImage hires = imageObject.getPrintImage(imageObject.getPropertyValue("hiresFileName"));
			BufferedImage changed = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
			// the algorithm takes a level off nearly every pixel of the box; the eyes change by more
			for (int x = 0; x < r.width; x++)
				for (int y = 0; y < r.height; y++) {
					int f = fixed.getRGB(x, y), p = part.getRGB(x, y);
					if (Math.abs((f >> 16 & 0xFF) - (p >> 16 & 0xFF)) + Math.abs((f >> 8 & 0xFF) - (p >> 8 & 0xFF)) + Math.abs((f & 0xFF) - (p & 0xFF)) > 3)
						changed.setRGB(x, y, f);
				}
			double sx = (double) hires.getWidth() / image.getWidth(), sy = (double) hires.getHeight() / image.getHeight();
			Graphics2D g = hires.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(changed, (int) Math.round(r.x * sx), (int) Math.round(r.y * sy),
					(int) Math.round(r.width * sx), (int) Math.round(r.height * sy), null);
			g.dispose();
			imageObject.saveAsPrintImage(hires);
		} catch (Exception e) {
			ErrorHandler.logError(e);
		}
	}

	final class ImageCanvas extends JComponent {
		ImageCanvas() {
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					startX = e.getX();
					startY = e.getY();
					dragBox = new Rectangle(startX, startY, 0, 0);
				}

				public void mouseDragged(MouseEvent e) {
					dragBox = new Rectangle(Math.min(startX, e.getX()), Math.min(startY, e.getY()),
							Math.abs(e.getX() - startX), Math.abs(e.getY() - startY));
					repaint();
				}

				public void mouseReleased(MouseEvent e) {
					Rectangle box = dragBox;
					dragBox = null;
					if (box != null)
						correct(box);
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		public Dimension getPreferredSize() {
			return new Dimension(image.getWidth(), image.getHeight());
		}

		protected void paintComponent(Graphics g) {
			g.drawImage(image, 0, 0, null);
			if (dragBox != null) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.WHITE);
				g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 4f, 4f }, 0f));
				g2.draw(dragBox);
			}
		}
	}
}
