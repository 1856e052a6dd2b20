/*
 * Paints a page background: a solid color, a gradient paint, or an image that is either stretched
 * to cover the page or tiled. init loads a low-res preview image once and ensures it has an alpha
 * channel. draw paints the canvas from that preview, while drawForPrint reads the hi-res file and
 * scales the canvas offsets to the print clip. Both read the same properties (type, sX/sY/sW/sH,
 * mirror, flip, tileBackground) and share the geometry in placeImage, getBestFit and fitIn. Other
 * methods write files and properties back, release the image, validate files, and paint a static
 * checkerboard.
 */
package com.gallarel.model;

import com.gallarel.framework.Builder;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.RenderException;
import com.gallarel.renderer.ValidateProjectFile;
import com.gallarel.util.CustomColorPanel;
import com.gallarel.util.FileUtils;
import com.gallarel.util.LogMessage;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Utility;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPanel;

import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdom.Element;
import org.jdom.JDOMException;

@SuppressWarnings("serial")
public class BackgroundObject extends PageObject {

	public BackgroundObject(ProjectComponent parent) {
		super(parent);
	}

	/**
	 * Preview image from init; it is null before init succeeds and after clean, and while it is
	 * null draw skips the image branch.
	 */
	public BufferedImage image = null;
	/**
	 * Only values in [0, 1) switch on an SRC_OVER alpha composite in draw and drawForPrint; 1.0 or
	 * any value outside that range draws without changing the composite.
	 */
	public float opacity = 1.0f;

	@Override
	public void init(JPanel panel) throws Exception {
		// Set before the isInitialized check, so the canvas reference follows the latest panel
		// even when nothing is reloaded.
		parent = (ProjectCanvas) panel;
		if (isInitialized)
			return;

		// The double read is discarded when the property is absent, so a missing imageopacity
		// means fully opaque.
		opacity = (float) getPropertyValueDouble("imageopacity");
		if (getPropertyValue("imageopacity") == null)
			opacity = 1.0f;

		// Color backgrounds need no image and are marked initialized at once.
		if (getPropertyValueInt("type") != BKGND_COLOR) {
			ProjectUtils pu = ProjectUtils.getCurrentProject(parentComponent).projUtils;
			String folder;
			// A modified object reads its file from the project temp folder, an unmodified one
			// from the object folder.
			if (modified)
				folder = pu.getProjectTempFolder();
			else
				folder = pu.getProjectObjectFolder();

			String fileName = getPropertyValue("fileName");
			// These early returns leave isInitialized false, so a later init call tries the load
			// again.
			if (fileName == null || fileName.length() == 0)
				return;
			File file = new File(folder, fileName);
			if (!file.exists())
				return;

			image = null;
			image = ImageToolKit.loadImage(file.getAbsolutePath(), 2, false);
			// An image without alpha is copied into a TRANSLUCENT image compatible with the
			// panel's device. The main canvas graphics is used when the panel returns none, and if
			// both are null the image is kept as loaded.
			if (!image.getColorModel().hasAlpha()) {
				logger.debug("Re-rendering image with an alpha layer");
				Graphics2D g2d = (Graphics2D) panel.getGraphics();
				if (g2d == null)
					g2d = (Graphics2D) Builder.mainDialog.getCanvas().getGraphics();
				if (g2d != null) {
					BufferedImage bi = g2d.getDeviceConfiguration().createCompatibleImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
					Graphics bg = bi.getGraphics();
					bg.drawImage(image, 0, 0, null);
					bg.dispose();
					image = bi;
					// getGraphics hands out a new context, so it is released here once the copy is
					// done.
					g2d.dispose();
				}
			}
		}
		isInitialized = true;
	}

	@Override
	public Element exportToXML(boolean omit) throws JDOMException {
		// Passing omit leaves the background out of the export entirely.
		if (omit)
			return null;
		return super.exportToXML("background");
	}

	/**
	 * Field and property are updated together so draw and a later init read the same value.
	 */
	public void adjustOpacity(float opacity) {
		this.opacity = opacity;
		setPropertyValueDouble("imageopacity", opacity);
	}

	@Override
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		Composite oldComposite = null;
		if (opacity >= 0.0f && opacity < 1.0f) {
			// Saved here and put back at the end of draw.
			oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		if (getPropertyValueInt("type") == BKGND_COLOR) {
			Color c = new Color(getPropertyValueInt("fillColor"));
			Color oldColor = g2d.getColor();
			g2d.setColor(c);
			// Fills the fixed canvas size, whereas drawForPrint uses the clip bounds instead.
			g2d.fillRect(0, 0, ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight);
			g2d.setColor(oldColor);
		} else if (getPropertyValueInt("type") == BKGND_PAINT) {
			g2d.setPaint(Utility.proportionateGradient(Utility.stringToGradient(getPropertyValue("GradientDefinition")),
					new Rectangle(0, 0, ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight)));
			g2d.fillRect(0, 0, ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight);
		} else if (image != null) {
			// Canvas rectangle shifted by sX/sY and grown by sW/sH; for example, sX = -10 and sW =
			// 20 give x = -10 and width CanvasWidth + 20.
			Rectangle r = new Rectangle(0, 0, ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight);
			int SX = getPropertyValueInt("sX");
			int SY = getPropertyValueInt("sY");
			int SW = getPropertyValueInt("sW");
			int SH = getPropertyValueInt("sH");
			r.x += SX;
			r.y += SY;
			r.width += SW;
			r.height += SH;

			if (drawAsFinal) {
				RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHints(hints);
			}

			if (getPropertyValueBoolean("tileBackground")) {

				// draw a tiling image
				Dimension origSize = null;
				try {
					String filename = getPropertyValue("hiresFileName");
					ProjectUtils pu = ProjectUtils.getCurrentProject(parentComponent).projUtils;
					String folder = pu.getProjectObjectFolder();
					origSize = ImageToolKit.getImageSize(folder + File.separator + filename);
				} catch (Exception e) {
					logger.debug("Error reading hires background size", e);
				}
				// Without the hi-res size, the preview image size is used for the tile.
				if (origSize == null)
					origSize = new Dimension(image.getWidth(), image.getHeight());
				Dimension dim = ProjectDefines.getMaxPrintSize();
				Rectangle boundingRect = new Rectangle(dim.width, dim.height);
				// Here r is the max print size itself, so a hi-res image smaller than it keeps its
				// own width and height in fitIn's first branch.
				Rectangle rect = fitIn(origSize.width, origSize.height, boundingRect);

				float scaleFactor = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);

				// Width and height are rounded, while x and y are truncated by the int cast.
				rect.width = Math.round(rect.width * scaleFactor);
				rect.height = Math.round(rect.height * scaleFactor);
				rect.x = (int) (rect.x * scaleFactor);
				rect.y = (int) (rect.y * scaleFactor);
				// The preview image is stretched to one rect-sized tile and repeated across r.
				TexturePaint tp = new TexturePaint(image, rect);
				g2d.setPaint(tp);
				logger.debug("Tile bkgnd: " + image.getWidth() + "x" + image.getHeight());
				g2d.fill(r);
			} else {
				// Non-tiled images cover r with their aspect ratio kept, and any overflow lands
				// outside r.
				Rectangle newR = placeImage(image, r);

				AffineTransform curTransform = g2d.getTransform();
				boolean mirrorOn = getPropertyValueBoolean("mirror");
				boolean flipOn = getPropertyValueBoolean("flip");
				// Scale by -1, then translate by -(2x + w), which reflects the image about its own
				// centre. With x = 10 and w = 100, a point maps to 120 - px, so 10 becomes 110 and
				// 110 becomes 10.
				if (mirrorOn || flipOn) {
					AffineTransform at = new AffineTransform();
					at.scale((mirrorOn ? -1 : 1), (flipOn ? -1 : 1));
					at.translate((mirrorOn ? -(2 * newR.x + newR.width) : 0), (flipOn ? -(2 * newR.y + newR.height) : 0));
					Graphics2D g2 = (Graphics2D) g;
					g2.transform(at);
				}
				g2d.drawImage(image, newR.x, newR.y, newR.width, newR.height, null);
				// Restores the transform so the reflection does not affect later drawing.
				g2d.setTransform(curTransform);
			}
		}

		if (oldComposite != null)
			g2d.setComposite(oldComposite);
	}

	/**
	 * getBestFit centres the image around (0,0)-based bounds, and this shifts the result by r's
	 * origin.
	 */
	private Rectangle placeImage(BufferedImage image, Rectangle r) {
		Rectangle newR = getBestFit(image, r.width, r.height);
		newR.x += r.x;
		newR.y += r.y;
		return newR;
	}

	/**
	 * Cover fit: the image first scales to width w, and if its height falls short of h it scales
	 * to height h instead. The result is centred, with negative x or y for the cropped side.
	 * Example: 200x100 into 800x600 gives ratio 0.5 and newh 400 < 600, so newh becomes 600 and
	 * neww 1200, returning (-200, 0, 1200, 600).
	 */
	public Rectangle getBestFit(BufferedImage image, int w, int h) {
		float ratio = (float) image.getHeight() / image.getWidth();
		int neww = w;
		int newh = Math.round(ratio * w);
		if (newh < h) {
			newh = h;
			neww = Math.round(h / ratio);
			// Guards against rounding leaving the width one pixel short.
			if (neww < w)
				neww = w;
		}
		int x = (w - neww) / 2;
		int y = (h - newh) / 2;
		return new Rectangle(x, y, neww, newh);
	}

	/**
	 * When the image fits inside r in both dimensions, each side becomes r-side times image-side
	 * divided by the max print side. Otherwise the image is contain-fitted to r's width, or to its
	 * height when too tall. Example for the second case: 1000x500 into 800x800 has ratio 0.5 and
	 * gives 800x400, centred at (0, 200).
	 */
	public Rectangle fitIn(int width, int height, Rectangle r) {

		int diffWidth = width - r.width;
		int diffHeight = height - r.height;

		int newWidth, newHeight;

		if (diffHeight <= 0 && diffWidth <= 0) {
			Dimension d = ProjectDefines.getMaxPrintSize();
			float ratioWidth = (float) d.width / width;

			newWidth = Math.round((float) r.getWidth() / ratioWidth);

			float ratioHeight = (float) d.height / height;
			newHeight = Math.round((float) r.getHeight() / ratioHeight);
		} else {
			double ratio = (double) height / width;
			newHeight = (int) (r.width * ratio);
			newWidth = r.width;
			if (newHeight > r.height) {
				newWidth = (int) (r.height / ratio);
				newHeight = r.height;
			}
		}
		int offsetX = (r.width - newWidth) / 2;
		int offsetY = (r.height - newHeight) / 2;
		return new Rectangle(r.x + offsetX, r.y + offsetY, newWidth, newHeight);
	}

	/**
	 * Type values; draw and drawForPrint handle COLOR and PAINT explicitly, and any other type
	 * takes the image branch.
	 */
	public static final int BKGND_COLOR = 1;
	public static final int BKGND_IMAGE = 2;
	public static final int BKGND_PATTERN = 3;
	public static final int BKGND_PAINT = 4;

	/**
	 * The background ignores moves, selection and rotation, and containsPoint never reports a hit.
	 */
	@Override
	public void setObjectRect(Rectangle r) {
	}

	@Override
	public boolean containsPoint(Point p) {
		return false;
	}

	@Override
	public void setSelected(boolean b) {
	}

	@Override
	public void setRotation(int degree) {
	}

	/**
	 * Resetting isInitialized makes the next init reload the image. When an original file is
	 * known, it and both derived file names are handed to ProjectUtils.putUsedBackground.
	 */
	@Override
	public void clean() {
		image = null;
		isInitialized = false;

		String oFile;
		if ((oFile = getPropertyValue("originalFile")) != null)
			ProjectUtils.putUsedBackground(oFile, getPropertyValue("fileName"), getPropertyValue("hiresFileName"));

	}

	/**
	 * Checks run only when fileName is set; the low-res and hi-res files are both looked up in the
	 * object folder. Each failure appends an HTML fragment to m, and ok turns false if any check
	 * fails.
	 */
	@Override
	public boolean validate(LogMessage m) {
		boolean ok = true;

		String fileName = getPropertyValue("fileName");
		String originalFile;
		String origFileName = "";
		if ((originalFile = getPropertyValue("originalFile")) != null) {
			File octemp = new File(originalFile);
			// Only the last path element of the original file appears in messages.
			origFileName = octemp.getName();
		}
		if (fileName != null) {
			ProjectUtils pu = ProjectUtils.getCurrentProject(parentComponent).projUtils;
			String folder = pu.getProjectObjectFolder();
			String fn = folder + File.separator + fileName;
			if (!ValidateProjectFile.checkFile(fn)) {
				m.appendToMessage("Background: " + origFileName + " (" + fileName + ")" + "<br><font color=\"red\">File is missing from the project folder.</font>");
				ok = false;
			} else if (!ValidateProjectFile.validateImageFile(fn)) {
				m.appendToMessage("Background: " + origFileName + " (" + fileName + ")" + "<br><font color=\"red\">Format is unreadable or corrupted.</font>");
				ok = false;
			}

			fileName = getPropertyValue("hiresFileName");
			fn = folder + File.separator + fileName;
			if (!ValidateProjectFile.checkFile(fn)) {
				m.appendToMessage("Background: " + origFileName + " (" + fileName + ")" + "<br><font color=\"red\">HiRes file is missing from the project folder.</font>");
				ok = false;
			} else if (!ValidateProjectFile.validateImageFile(fn)) {
				m.appendToMessage("Background: " + origFileName + " (" + fileName + ")" + "<br><font color=\"red\">HiRes format is unreadable or corrupted.</font>");
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Produces a one-line description: " Color = [name ]r,g,b" for color backgrounds, or "&nbsp;"
	 * plus the stripped original path and any recolor note for the other types.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (getPropertyValueInt("type") == BKGND_COLOR) {
			int rgbColor = getPropertyValueInt("fillColor");
			Color c = new Color(rgbColor);
			String colorRGB = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
			String colorName = CustomColorPanel.getCustomColorName(c);
			sb.append(" Color = ");
			if (colorName != null) {
				sb.append(colorName);
				sb.append(" ");
			}
			sb.append(colorRGB);
		} else {
			String origFile;
			if ((origFile = getPropertyValue("originalFile")) != null) {
				sb.append("&nbsp;").append(FileUtils.stripDownPath(origFile));
				if (getPropertyValue("Colorization") != null) {
					int rgbColor = getPropertyValueInt("Colorization");
					sb.append(" (re-colored)");
					Color c = new Color(rgbColor);
					String colorName = CustomColorPanel.getCustomColorName(c);
					sb.append(" Color = ");
					if (colorName != null) {
						sb.append(colorName);
						sb.append(" ");
					}
					sb.append(c.getRed() + "," + c.getGreen() + "," + c.getBlue());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the preview under a newly generated name in the object folder. It keeps the jpg/png
	 * format chosen by the current fileName extension and points fileName at the new file.
	 */
	public void updateLoResFile() {
		logger.debug("Saving modified image...");
		ProjectUtils pu = ProjectUtils.getCurrentProject(parentComponent).projUtils;

		boolean jpegFormat = (getPropertyValue("fileName").toLowerCase().endsWith("jpg"));
		if (jpegFormat) {
			File jpgFile = new File(FileUtils.generateFilename(pu.getProjectObjectFolder(), ".jpg"));
			setPropertyValue("fileName", jpgFile.getName());
			ImageToolKit.saveJPEGImageDefaultQuality(image, jpgFile.getAbsolutePath());
		} else {
			File pngFile = new File(FileUtils.generateFilename(pu.getProjectObjectFolder(), ".png"));
			setPropertyValue("fileName", pngFile.getName());
			ImageToolKit.savePngImage(image, pngFile.getAbsolutePath());
		}
	}

	/**
	 * Same format rule as updateLoResFile, keyed on the hiresFileName extension; the new name is
	 * stored in the property and returned.
	 */
	public synchronized String saveAsPrintImage(BufferedImage printImage) {
		logger.debug("Saving provided image as the hires image");
		ProjectUtils pu = ProjectUtils.getCurrentProject(parentComponent).projUtils;
		boolean jpegFormat = (getPropertyValue("hiresFileName").toLowerCase().endsWith("jpg"));
		File file;
		if (jpegFormat) {
			file = new File(FileUtils.generateFilename(pu.getProjectObjectFolder(), ".jpg"));
			logger.debug("Saving jpeg image: " + file.getName());
			ImageToolKit.saveJPEGImage(printImage, file.getAbsolutePath());
		} else {
			file = new File(FileUtils.generateFilename(pu.getProjectObjectFolder(), ".png"));
			logger.debug("Saving png image: " + file.getName());
			ImageToolKit.savePngImage(printImage, file.getAbsolutePath());
		}
		logger.debug("Saving HIRESFILENAME property: " + file.getName());

		// remove the existing attribute before storing the new file name
		removeProperty("hiresFileName");
		setPropertyValue("hiresFileName", file.getName());
		return file.getName();
	}

	@Override
	public void drawForPrint(Graphics g) throws Exception {
		Graphics2D g2d = (Graphics2D) g;
		Composite oldComposite = null;
		if (opacity >= 0.0f && opacity < 1.0f) {
			oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		// The page size comes from the clip bounds of the print graphics, not from the canvas
		// constants.
		Rectangle r = new Rectangle(0, 0, g2d.getClipBounds().width, g2d.getClipBounds().height);
		if (getPropertyValueInt("type") == BKGND_COLOR) {
			Color c = new Color(getPropertyValueInt("fillColor"));
			Color oldColor = g2d.getColor();
			g2d.setColor(c);
			g2d.fillRect(0, 0, r.width, r.height);
			g2d.setColor(oldColor);
		} else if (getPropertyValueInt("type") == BKGND_PAINT) {
			g2d.setPaint(Utility.proportionateGradient(Utility.stringToGradient(getPropertyValue("GradientDefinition")),
					new Rectangle(0, 0, r.width, r.height)));
			g2d.fillRect(0, 0, r.width, r.height);
		} else {
			BufferedImage printImage = null;
			printImage = getPrintImage(getPropertyValue("hiresFileName"));
			// A missing hi-res image aborts the whole render.
			if (printImage == null)
				throw new RenderException("A problem was encountered while trying to render background object with filename\n\t" + getPropertyValue("hiresFileName") + "\nThe rendering process cannot continue.");

			// The alpha copy is made only when an opacity composite is active.
			if (oldComposite != null && !printImage.getColorModel().hasAlpha()) {
				// only needed when an alpha composite is applied
				BufferedImage bi = g2d.getDeviceConfiguration().createCompatibleImage(printImage.getWidth(), printImage.getHeight(), Transparency.TRANSLUCENT);
				Graphics bg = bi.getGraphics();
				bg.drawImage(printImage, 0, 0, null);
				bg.dispose();
				printImage = bi;
			}

			RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHints(hints);
			if (getPropertyValueBoolean("tileBackground")) {

				// fitIn runs against the clip size here, so a hi-res image smaller than it is
				// scaled by clip size over max print size.
				BufferedImage ci = GraphicsUtilities.toCompatibleImage(printImage);

				// draw a tiling image
				Rectangle rect = fitIn(ci.getWidth(), ci.getHeight(), r);

				TexturePaint tp = new TexturePaint(ci, rect);
				g2d.setPaint(tp);
				logger.debug("Tiling bkgnd: " + printImage.getWidth() + "x" + printImage.getHeight() + " into: " + rect);
				g2d.fill(r);
			} else {
				// Equals r.width / CanvasWidth and converts canvas-unit offsets to print pixels;
				// for example, a clip three times the canvas width turns sX = 10 into 30. The
				// horizontal factor is used for all four values.
				float scale = (float) 1.0 / ((float) ProjectDefines.CanvasWidth / r.width);
				int SX = getPropertyValueInt("sX");
				SX = Math.round(SX * scale);
				int SY = getPropertyValueInt("sY");
				SY = Math.round(SY * scale);
				int SW = getPropertyValueInt("sW");
				SW = Math.round(SW * scale);
				int SH = getPropertyValueInt("sH");
				SH = Math.round(SH * scale);
				r.x += SX;
				r.y += SY;
				r.width += SW;
				r.height += SH;

				// Shrinks r by bleedSize on every side. The compound assignments truncate the
				// double results back to int.
				double bleedSize = getPropertyValueDouble("bleedSize");
				if (bleedSize != 0) {
					r.x += bleedSize;
					r.y += bleedSize;
					r.width -= bleedSize * 2;
					r.height -= bleedSize * 2;
				}

				Rectangle newR = placeImage(printImage, r);

				AffineTransform curTransform = g2d.getTransform();
				boolean mirrorOn = getPropertyValueBoolean("mirror");
				boolean flipOn = getPropertyValueBoolean("flip");
				if (mirrorOn || flipOn) {
					AffineTransform at = new AffineTransform();
					at.scale((mirrorOn ? -1 : 1), (flipOn ? -1 : 1));
					at.translate((mirrorOn ? -(2 * newR.x + newR.width) : 0), (flipOn ? -(2 * newR.y + newR.height) : 0));
					Graphics2D g2 = (Graphics2D) g;
					g2.transform(at);
				}
				g2d.drawImage(printImage, newR.x, newR.y, newR.width, newR.height, null);
				g2d.setTransform(curTransform);
			}
			// Releases the image's cached resources once it has been drawn.
			printImage.flush();
		}

		BufferedImage printImage;
		// The finish overlay is drawn for every background type while the opacity composite is
		// still active.
		if (getPropertyValue("pageHResFinish") != null && (printImage = getPrintImage(getPropertyValue("pageHResFinish"))) != null) {
			logger.debug("Printing finish...");
			g2d.drawImage(printImage, null, null);
			printImage.flush();
		}

		if (oldComposite != null)
			g2d.setComposite(oldComposite);
	}

	/**
	 * Built once when the class loads and shared by all calls.
	 */
	private static CheckerBoardPattern checkerBoard = new CheckerBoardPattern();

	/**
	 * Replaces the transform with a pure scale: the current scale divided by the canvas zoom, with
	 * translation dropped. In spread view, when the current translation equals one scaled canvas
	 * width, the fill starts at the second page. The transform is restored after the fill.
	 */
	public static void drawCheckerBoard(Graphics2D g2d) {
		AffineTransform defaultTransform = g2d.getTransform();
		ProjectCanvas pc = Builder.mainDialog.getCanvas();
		Point2D.Double scaleLevel = pc.getScale();
		AffineTransform at = AffineTransform.getScaleInstance(1 / scaleLevel.x * defaultTransform.getScaleX(), 1 / scaleLevel.y * defaultTransform.getScaleY());
		g2d.setTransform(at);
		double startX = 0.0f;
		if (pc.getViewMode() == ProjectCanvas.ViewMode.SPREAD) {
			if (defaultTransform.getTranslateX() == Math.round(ProjectDefines.CanvasWidth * defaultTransform.getScaleX())) {
				startX = (int) Math.round(ProjectDefines.CanvasWidth * scaleLevel.x);
			}
		}
		g2d.setPaint(checkerBoard.getPaint());
		g2d.fill(new Rectangle((int) Math.round(startX), 0, (int) Math.round(ProjectDefines.CanvasWidth * scaleLevel.x), (int) Math.round(600.0 * scaleLevel.y)));
		g2d.setTransform(defaultTransform);
	}

	/**
	 * If the checkerBoard image fails to load, the error is only logged and getPaint returns null.
	 */
	public static class CheckerBoardPattern {
		private TexturePaint paint = null;

		public CheckerBoardPattern() {
			try {
				BufferedImage img = Utility.injectImage("checkerBoard");
				Rectangle r = new Rectangle(img.getWidth(), img.getHeight());
				paint = new TexturePaint(img, r);
			} catch (Exception e) {
				logger.debug("Error loading checkerBoard pattern", e);
			}
		}

		public TexturePaint getPaint() {
			return paint;
		}

	}

}
