package com.gallarel.model;

import com.gallarel.book.BookValidator;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.gallery.SelectionHandles;
import com.gallarel.model.imaging.ImageTransform;
import com.gallarel.slideshow.BookPanel;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.Preferences;
import com.gallarel.util.ProblemReport;
import com.gallarel.util.UiUtils;
import com.gallarel.util.Messages;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPanel;

import org.jdesktop.swingx.graphics.GraphicsUtilities;
import org.jdom.Element;

/**
 * This Object represents an embellishment over a book page.
 */
public class EmbellishObject extends MediaItem {
	public BufferedImage image = null;
	public boolean dropShadow;
	public float opacity = 1.0f;
	public ShadowEffect shadow;
	// Resolution level passed to the image loader
	private int resolution = 2;

	public EmbellishObject(Page page) {
		super(page);
	}

	@Override
	public final void loadContent(JPanel panel) {

		// Remember the panel this object is drawn on
		bookPanel = (BookPanel) panel;

		// The panel is recorded before this check, so a later call on an already loaded object
		// still switches the panel used by draw and the handles. Only clear resets loaded.
		if (loaded)
			return;

		Paths paths = Paths.forPage(page).paths;
		String imageDir;
		if (hires)
			imageDir = paths.getHiresDir();
		else
			imageDir = paths.getMainDir();

		String displayFile = getString("displayFile");
		String fileName = getString("fileName");

		// An empty or null fileName falls back to displayFile; with neither, the method returns
		// and loaded stays false.
		if (fileName == null || fileName.contentEquals("")) {
			if (displayFile == null)
				return;

			fileName = displayFile;
		}

		// Ignore missing files
		File file = new File(imageDir, fileName);
		// Returning here leaves loaded false, so image stays null, draw shows the placeholder, and
		// the next call tries again.
		if (!file.exists())
			return;

		Rectangle rect = getBounds();

		// Drop shadow
		dropShadow = getBoolean("dropShadow");
		// A fresh shadow is built on every load and sized to the current bounds; resize keeps it
		// in step afterwards through setShadowSize.
		shadow = new ShadowEffect();
		shadow.setWidth(rect.width);
		shadow.setHeight(rect.height);

		// The embellishment has its own shadow effect
		String s;
		// A true shadow flag selects the stored per-object values. storeShadowSettings always
		// writes the flag as true, so preference defaults apply only until settings are first
		// stored.
		if (getBoolean("shadow")) {
			int sred = getInt("shadowred");
			int sgreen = getInt("shadowgreen");
			int sblue = getInt("shadowblue");

			shadow.setColor(new Color(sred, sgreen, sblue));

			int offsetx = getInt("offsetx");
			int offsety = getInt("offsety");
			shadow.setOffset(new Point(offsetx, offsety));

			shadow.setOpacity((float) getDouble("shadowopacity"));
			shadow.setBlur((float) getDouble("blur"));
		} else {

			// Obtain shadow properties from preference defaults
			if (AppContext.AppContext != null) {
				// Without an application context none of these defaults are applied. Opacity is
				// kept as a whole percentage, so "65" gives 0.65; non-numeric text throws
				// NumberFormatException.
				s = Preferences.getInstance().get("embellshadowopacity");
				if (s != null) {
					float shadowOpacity = Integer.valueOf(s).intValue() / 100f;
					shadow.setOpacity(shadowOpacity);
				} else
					shadow.setOpacity(.65f);

				s = Preferences.getInstance().get("embellshadowblur");
				if (s != null) {
					// Blur is also a percentage: "7" gives 0.07.
					float shadowBlur = Integer.valueOf(s).intValue() / 100f;
					shadow.setBlur(shadowBlur);
				} else
					shadow.setBlur(.07f);

				s = Preferences.getInstance().get("embellshadowcolor");
				if (s != null) {
					// The preference holds a packed RGB integer; the Color(int) constructor
					// ignores the top byte, so the colour is always opaque.
					Color shadowColor = new Color(Integer.valueOf(s).intValue());
					shadow.setColor(shadowColor);
				} else
					shadow.setColor(Color.BLACK);

				// Each axis falls back to 3 or 4 pixels on its own when its preference is absent.
				Point offset = new Point(3, 4);
				s = Preferences.getInstance().get("embellshadowoffsetx");
				if (s != null)
					offset.x = Integer.valueOf(s);
				s = Preferences.getInstance().get("embellshadowoffsety");
				if (s != null)
					offset.y = Integer.valueOf(s);
				shadow.setOffset(offset);
			}
		}

		// Opacity
		opacity = (float) getDouble("imageopacity");
		// The stored value is used only when the key exists; a missing key always means fully
		// opaque.
		if (getString("imageopacity") == null) {
			opacity = 1.0f;
		}

		// Load the image from the path specified
		File image = new File(file.getAbsolutePath());

		this.image = null;

		this.image = ImageLoader.load(image.getAbsolutePath(), resolution, false);

		// If we don't have an alpha layer, draw it on to one
		boolean alpha = this.image.getColorModel().hasAlpha();

		// Images without alpha are copied onto a translucent image compatible with the panel's
		// device. getGraphics returns null for a panel that is not yet displayable, and then the
		// loaded image is kept as it is.
		if (!alpha) {

			log.debug("Re-rendering embellishment with an alpha layer");

			Graphics2D g2 = (Graphics2D) panel.getGraphics();
			if (g2 != null) {
				// Create a compatible Image object
				GraphicsConfiguration gfxConfig = g2.getDeviceConfiguration();
				BufferedImage alphaImage = gfxConfig.createCompatibleImage(this.image.getWidth(),
						this.image.getHeight(), Transparency.TRANSLUCENT);

				// Draw the image on to the new one
				Graphics g = alphaImage.getGraphics();
				g.drawImage(this.image, 0, 0, null);
				g.dispose();

				// Replace the image
				this.image = alphaImage;
				g2.dispose();
			}
		}

		// Set only after the image is in place, so every early return above leaves the object open
		// to another attempt.
		loaded = true;
	}

	/**
	 * Call only after loadContent has created the shadow, since its colour and offset are read
	 * here.
	 */
	public final void storeShadowSettings(boolean dropShadow) {
		this.dropShadow = dropShadow;
		Color color = shadow.getColor();
		Point offset = shadow.getOffset();
		setBoolean("dropShadow", dropShadow);
		setBoolean("shadow", true); // Embellishments always have custom shadows
		setInt("shadowred", color.getRed());
		setInt("shadowgreen", color.getGreen());
		setInt("shadowblue", color.getBlue());
		setFloat("shadowopacity", shadow.getOpacity());
		setFloat("blur", shadow.getBlur());
		setInt("offsetx", offset.x);
		setInt("offsety", offset.y);
	}

	/**
	 * Does nothing before loading or after clear, when shadow is null.
	 */
	public final void setShadowSize(int width, int height) {
		if (shadow != null) {
			shadow.setWidth(width);
			shadow.setHeight(height);
		}
	}

	/**
	 * Resizes the embellishment so that the image fits inside the bounds of the
	 * embellishment
	 */
	public final void fitImageToBounds() {
		// Unlike loadContent there is no fallback to displayFile; without a fileName the bounds
		// are left unchanged.
		String fileName = getString("fileName");
		if (fileName == null || fileName.contentEquals(""))
			return;

		Paths paths = Paths.forPage(page).paths;
		String imageDir;
		if (hires)
			imageDir = paths.getHiresDir();
		else
			imageDir = paths.getMainDir();

		File file = new File(imageDir, fileName);
		if (!file.exists())
			return;

		// Read the image size without loading the image
		int width, height;
		try {
			Dimension size = ImageLoader.readSize(file.getAbsolutePath());
			width = size.width;
			height = size.height;
		} catch (Exception e) {
			// An unreadable size leaves the bounds unchanged.
			return;
		}

		// See if we need to be rescaled
		Rectangle bounds = getBounds();
		int yDiff = height - bounds.height;
		int xDiff = width - bounds.width;

		int newWidth, newHeight;

		// Images are only ever shrunk, never enlarged. Example: a 200x400 image in 100x100 bounds
		// gives ratio 2 and a first pass of 100x200, which is too tall, so the result is 50x100.
		if (yDiff > 0 || xDiff > 0) {
			// We need to rescale
			double ratio = (double) height / width;
			newHeight = (int) (bounds.width * ratio);
			newWidth = bounds.width;

			if (newHeight > bounds.height) {
				// Scale again
				newWidth = (int) (bounds.height / ratio);
				newHeight = bounds.height;
			}
		} else {
			newWidth = width;
			newHeight = height;
		}

		// Calculate an x and y offset
		int xOff = (bounds.width - newWidth) / 2;
		int yOff = (bounds.height - newHeight) / 2;

		bounds.x += xOff;
		bounds.y += yOff;
		bounds.width = newWidth;
		bounds.height = newHeight;

		// Resize the object
		setBounds(bounds);

	}

	@Override
	public final Element saveXml(boolean export) {
		// Exports leave embellishments out, and callers get null in that case.
		if (export)
			return null;

		Element element = super.createElement("embellishment");
		return element;
	}

	public final void setImageOpacity(float opacity) {
		this.opacity = opacity;
		setFloat("imageopacity", opacity);
	}

	/**
	 * Rotation is in degrees and is converted with Math.toRadians wherever it is applied.
	 */
	public final void setRotation(int r) {
		setInt("rotation", r);

		if (handles != null)
			handles.setRotation(r);

	}

	public final void updateHandles(Rectangle bounds) {
		if (handles != null) {
			handles.clear();
			handles.setBounds(bounds);
			placeHandles();
		}
	}

	@Override
	public final void draw(Graphics g) {

		// Host rendering hints, restored after drawing
		RenderingHints hostHints;

		// Hi-res mode paints the whole image at the origin, ignoring bounds, rotation, opacity and
		// shadow. bookPanel comes from loadContent and must be set before any draw.
		if (bookPanel.hiresMode) {
			g.drawImage(image, 0, 0, null); // Draw the image as a backdrop
			return;
		} else { // This is the main page content drawing for the standard view
			Graphics2D g2 = (Graphics2D) g;
			Rectangle bounds = getBounds();

			int rotation = getInt("rotation");

			// Store old transform so image gets painted okay
			AffineTransform oldTransform = g2.getTransform();

			// Store the hints
			hostHints = g2.getRenderingHints();

			// Create the rendering hints that we need
			RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			// Set the rotation
			if (rotation != 0) {
				// Rotates about the centre of the bounds. The integer halves round down, so a
				// 101-wide object pivots 50 pixels in from its left edge.
				AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation),
						bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));

				g2.transform(transform);

				GeneralPath shape = new GeneralPath(bounds);
				Shape s = shape.createTransformedShape(transform);
				// Kept for validate, which reuses it instead of recomputing; cleared whenever
				// rotation is zero.
				rotatedShape = s;
			} else {
				rotatedShape = null;
			}

			// Mirror transformations
			boolean mirror = getBoolean("mirror");
			boolean flip = getBoolean("flip");

			// Empty or negative bounds draw nothing, though the handles are still drawn when the
			// object is selected.
			if (bounds.width > 0 && bounds.height > 0) {

				if (image == null) {

					// The placeholder appears only on screen; high-quality rendering leaves the
					// area empty.
					if (!highQuality) {

						g2.setRenderingHints(hints);

						// Draw a placeholder box if we couldn't load the image
						Color c = new Color(212, 219, 144, 230);
						g2.setColor(c);
						g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

						if (isSelected()) {
							g.setColor(new Color(198, 239, 247));
							g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
						}

						g2.setColor(Color.black);
						g2.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);

						Font f = new Font("SansSerif", Font.PLAIN, 12);
						g.setFont(f);

						FontMetrics fm = g.getFontMetrics();

						String line1 = Messages.getString("NoEmbLine1");
						String line2 = Messages.getString("NoEmbLine2");

						int l1 = fm.stringWidth(line1);
						// Both lines share the x offset measured from line1 and sit 7 pixels above
						// and below the vertical centre.
						int xOff = (bounds.width - l1) / 2;

						g.drawString(line1, bounds.x + xOff, bounds.y + bounds.height / 2 - 7);
						g.drawString(line2, bounds.x + xOff, bounds.y + bounds.height / 2 + 7);
					}
				} else {

					Composite oldComposite = null;

					hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

					// If we're in high quality mode - add some more hints
					if (highQuality) {
						hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					}

					// Apply the hints
					g2.setRenderingHints(hints);

					// Flip and mirror results replace only this local reference; the image field
					// keeps the loaded image.
					BufferedImage img = image;

					// Mirror flipping
					if (flip)
						img = ImageTransform.apply(img, 13, 0);

					// Then mirroring
					if (mirror)
						img = ImageTransform.apply(img, 12, 0);

					// Draw drop (if enabled)
					if (dropShadow)
						drawShadow(img, g, bounds.x, bounds.y);

					// The shadow was drawn before this composite is set, so it is not faded twice;
					// drawShadow lowers its opacity itself.
					if (opacity >= 0.0f && opacity < 1.0f) {
						oldComposite = g2.getComposite();
						g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
					}

					// On Windows the image is shrunk first only when it is larger than the bounds
					// in both dimensions.
					if (UiUtils.isWindows()) {
						// Scale the image down when it is larger than the bounds
						if (bounds.width < img.getWidth() && bounds.height < img.getHeight()) {
							img = GraphicsUtilities.createThumbnail(img, bounds.width, bounds.height);
						}
					}

					g2.drawImage(img, bounds.x, bounds.y, bounds.width, bounds.height, null);

					if (oldComposite != null) {
						g2.setComposite(oldComposite);
					}

					img.flush();
				}
			}

			// Handles are drawn before the transform is reset, so they rotate with the object.
			if (isSelected() && !highQuality) {
				handles.draw(g2);
			}

			// Reset the transform
			g2.setTransform(oldTransform);

			// Reset the hints
			g2.setRenderingHints(hostHints);
		}
	}

	/**
	 * Fades the stored shadow opacity by how far image opacity falls below 1. A shadow opacity of
	 * 0.65 with image opacity 0.8 gives 0.45, and with 0.3 it clamps to 0. The fade starts from
	 * the stored value, not the shadow's current one.
	 */
	private void drawShadow(BufferedImage img, Graphics g, int x, int y) {
		float oldOpacity = 0.0f;
		Point oldOffset = null;

		float shadowOpacity = (float) getDouble("shadowopacity");
		oldOpacity = shadow.getOpacity();

		float imageOpacity = (float) getDouble("imageopacity");

		if (imageOpacity >= 0.0f && imageOpacity < 1.0f) {

			// Only fade when an image opacity has been set
			if (getString("imageopacity") != null) {
				// Move the shadow opacity in line with that of the embellishment image
				shadowOpacity -= (1.0f - imageOpacity);

				if (shadowOpacity < 0.0f)
					shadowOpacity = 0.0f;

				shadow.setOpacity(shadowOpacity);
			}
		}

		// Rotate the offsets to match the angle of the embellishment
		Point offset = new Point(getInt("offsetx"), getInt("offsety"));

		int rotate = getInt("rotation");

		// The graphics are already rotated by +rotation, so the offset is turned back by -rotation
		// to keep the shadow falling the same way on the page. Example: (3,4) at 90 degrees
		// becomes (4,-3), rounded to whole pixels.
		AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(-rotate));

		at.transform(offset, offset);

		// The previous offset and opacity are put back after painting, so the faded and rotated
		// values never reach storeShadowSettings.
		oldOffset = shadow.getOffset();

		shadow.setOffset(offset);

		// Paint the drop shadow around the object
		shadow.draw(img, g, x, y);

		// Remember to restore these values to the shadow object
		shadow.setOpacity(oldOpacity);
		shadow.setOffset(oldOffset);

	}

	@Override
	public final void setSelected(boolean select) {
		// Locked objects ignore selection changes in both directions; clear gets round this by
		// calling the superclass directly.
		if (isLocked())
			return;

		// Handles change only on a real change of state, so repeated calls never create a second
		// set.
		if (isSelected() != select) {
			super.setSelected(select);

			if (select)
				createHandles();
			else
				removeHandles();
		}
	}

	@Override
	public final void resize(Rectangle bounds) {
		// Update the handles associated with the object
		if (handles != null) {
			handles.clear();
			handles.setBounds(bounds);
			placeHandles();
		}

		// Resize the embellishment object to the new specified bounds
		int x = bounds.x;
		int y = bounds.y;
		int w = bounds.width;
		int h = bounds.height;

		Rectangle newBounds = getBounds();

		newBounds.x = x;
		newBounds.y = y;
		newBounds.width = w;
		newBounds.height = h;

		// If the object is off the canvas completely, just move it back on
		if ((newBounds.x + newBounds.width) < 0)
			newBounds.x = 0;
		// Only an object lying entirely beyond the left or top edge is pulled back to 0. An x of
		// -50 with width 40 becomes 0, while -30 with width 40 stays.
		if ((newBounds.y + newBounds.height) < 0)
			newBounds.y = 0;

		// Apply the new bounds and move the selection handles
		setBounds(newBounds);
		// Handles are rebuilt after setBounds because placeHandles reads getBounds.
		updateHandles(newBounds);

		setShadowSize(newBounds.width, newBounds.height);

		// Completely refresh the drawing area
		AppContext.AppContext.refresh();
	}

	@Override
	public final void rotate2(int rotate) {
		setRotation(rotate);
	}

	@Override
	public final void clear() {
		// Returns the object to its unloaded state, so the next loadContent reads the file again;
		// a null shadow turns setShadowSize into a no-op.
		image = null;

		super.setSelected(false);

		removeHandles();

		shadow = null;

		loaded = false;
	}

	@Override
	public final boolean validate(ProblemReport problems) {
		boolean valid = true;

		String fileName = getString("fileName");

		String originalFile = getString("originalFile");
		// Empty when no original file is recorded; the messages then show only the stored file
		// name.
		String originalName = "";
		if (originalFile != null) {
			File file = new File(originalFile);
			originalName = file.getName();
		}

		if (fileName != null) {
			Paths paths = Paths.forPage(page).paths;
			String filePath = paths.getMainDir() + File.separator + fileName;

			if (!BookValidator.exists(filePath)) {
				problems.add(Messages.getString("Common.Embellishment") + ": " + originalName + " (" + fileName
						+ ")<br>" + "<font color=\"red\">File is missing from the project folder.</font>");
				valid = false;

			} else if (!BookValidator.isValidFormat(filePath)) {
				problems.add(Messages.getString("Common.Embellishment") + ": " + originalName + " (" + fileName
						+ ")<br>" + "<font color=\"red\">Format is unreadable or corrupted.</font>");
				valid = false;
			}

			// The hi-res file is checked only when a main fileName exists.
			fileName = getString("hiresFileName");
			if (fileName != null) {
				filePath = paths.getMainDir() + File.separator + fileName;

				if (!BookValidator.exists(filePath)) {
					problems.add(Messages.getString("Common.Embellishment") + ": " + originalName + " (" + fileName
							+ ")<br>" + "<font color=\"red\">HiRes file is missing from the project folder.</font>");
					valid = false;

				} else if (!BookValidator.isValidFormat(filePath)) {
					problems.add(Messages.getString("Common.Embellishment") + ": " + originalName + " (" + fileName
							+ ")<br>" + "<font color=\"red\">HiRes format is unreadable or corrupted.</font>");
					valid = false;
				}
			}
		}

		// Start with the object's bounds
		Rectangle boundary = getBounds();

		// Calculate a rotated rectangle for the item and see if it's off the page.
		int rotation = getInt("rotation");

		// A shape cached by the last rotated draw is reused; otherwise one is computed and cached
		// here.
		if (rotatedShape == null) {
			if (rotation != 0) {
				AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation), boundary.x
						+ (boundary.width / 2), boundary.y + (boundary.height / 2));
				GeneralPath shape = new GeneralPath(boundary);
				Shape s = shape.createTransformedShape(transform);
				rotatedShape = s;
			}
		}

		if (rotatedShape != null) {
			// A rotated object is judged by the axis-aligned box that encloses its turned corners.
			boundary = rotatedShape.getBounds();

			log.debug("Checking rotated bounds: " + boundary.x + "," + boundary.y + "," + boundary.width + ","
					+ boundary.height);
		}

		// Being off the page only adds a warning and never changes the return value.
		if (BookValidator.isOffPage(boundary)) {
			problems.addWarning(Messages.getString("Common.Embellishment") + " - " + originalName
					+ ": This object is partly or completely off the page.");
		}

		return valid;
	}

	/**
	 * Remove the selection handles for this object
	 */
	private void removeHandles() {
		if (handles != null) {
			handles.deleteObservers();
			handles.release();
			handles = null;
		}

	}

	/**
	 * Instantiate and position the selection handles around the boundary this object occupies
	 */
	private void createHandles() {

		// At most one set of handles exists at a time; bookPanel must already be set by
		// loadContent.
		if (handles != null)
			return;

		Rectangle r = getBounds();

		int rotation = getInt("rotation");

		// Selection markers
		handles = new SelectionHandles(bookPanel, r);

		if (rotation != 0) {
			handles.setRotation(rotation);
		}

		handles.addObserver(bookPanel);

		placeHandles();
	}

	private void placeHandles() {
		// Place the selection handles around the object, numbered clockwise from the top edge
		Rectangle r = getBounds();

		// Ids run clockwise from 1 at the top middle to 7 at the left middle, with 8 at the
		// top-left corner.
		handles.addHandle(new Point(r.x, r.y), 8);
		handles.addHandle(new Point(r.x + (r.width / 2), r.y), 1);
		handles.addHandle(new Point(r.x + (r.width), r.y), 2);
		handles.addHandle(new Point(r.x + (r.width), r.y + (r.height / 2)), 3);
		handles.addHandle(new Point(r.x + (r.width), r.y + (r.height)), 4);
		handles.addHandle(new Point(r.x + (r.width / 2), r.y + (r.height)), 5);
		handles.addHandle(new Point(r.x, r.y + (r.height)), 6);
		handles.addHandle(new Point(r.x, r.y + (r.height / 2)), 7);
	}

	@Override
	public String toString() {
		Rectangle r = getBounds();

		StringBuilder sb = new StringBuilder("");

		sb.append(Messages.getString("Common.Embellishment") + " Object\n");
		sb.append("Original File is " + getString("fileName") + "\n");
		sb.append("Boundary Rectangle is " + r.toString() + "\n");
		return sb.toString();
	}

	/**
	 * Renders this media object to a print graphics context
	 * 
	 * @param g
	 *            the print graphics context
	 */
	@Override
	public final void print(Graphics g) {

		// If this embellishment represents a multimedia object, skip rendering
		if (getBoolean("multimediaObject"))
			return;

		Graphics2D g2 = (Graphics2D) g;

		// Store old transform so image gets painted okay
		AffineTransform oldTransform = g2.getTransform();
		RenderingHints oldHints = g2.getRenderingHints();

		// Hi-res attempt
		BufferedImage img = loadImage(getString("hiresFileName")); // Always prints as hi-res embellishments

		// If we can't load the image - there was a bit of a problem
		// so throw an exception and bail out
		if (img == null) {
			// Printing always uses the hi-res file, whatever hires says; a null image aborts the
			// whole render with a RuntimeException.
			throw new RuntimeException("A problem was encountered while trying to render "
					+ Messages.getString("Common.embellishment") + " object with filename\n\t" + getString("hiresFileName")
					+ "\nThe rendering process cannot continue.");
		}

		// Print bounds
		Rectangle bounds = getBounds();

		if (log.isDebugEnabled())
			log.debug(Messages.getString("Common.embellishment") + " object print bounds: " + bounds);

		// Set the rotation
		int rotation = getInt("rotation");
		if (rotation != 0) {
			// Uses the same pivot as draw, the centre of the bounds.
			AffineTransform at = new AffineTransform();
			at.rotate(Math.toRadians(rotation), bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));
			g2.transform(at);
		}

		// Mirror transformations
		boolean mirror = getBoolean("mirror");
		boolean flip = getBoolean("flip");

		if (bounds.width > 0 && bounds.height > 0) {
			Composite oldComposite = null;

			// Create the rendering hints that we need
			RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			// We always print this as high quality
			hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			g2.setRenderingHints(hints);

			// Flips
			if (flip)
				img = ImageTransform.apply(img, 13, 0);

			if (mirror)
				img = ImageTransform.apply(img, 12, 0);

			// Draw the shadow sized to the print bounds
			if (dropShadow) {
				// The shadow is sized to the print bounds only for this call and then restored, so
				// on-screen drawing keeps its own size.
				int oldw = shadow.getWidth();
				int oldh = shadow.getHeight();
				shadow.setWidth(bounds.width);
				shadow.setHeight(bounds.height);
				drawShadow(img, g, bounds.x, bounds.y);
				shadow.setWidth(oldw);
				shadow.setHeight(oldh);
			}

			// Unlike loadContent, which converts every image that lacks alpha, printing converts
			// only when partial opacity is applied.
			if (opacity >= 0.0f && opacity < 1.0f) {
				oldComposite = g2.getComposite();
				AlphaComposite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
				g2.setComposite(newComposite);

				// If we don't have an alpha layer, draw it on to one
				boolean alpha = img.getColorModel().hasAlpha();
				if (!alpha) {
					// Create a compatible Image object
					GraphicsConfiguration gfxConfig = g2.getDeviceConfiguration();
					BufferedImage alphaImage = gfxConfig.createCompatibleImage(img.getWidth(), img.getHeight(),
							Transparency.TRANSLUCENT);

					// Draw the image on to the new one
					Graphics graphics = alphaImage.getGraphics();
					graphics.drawImage(img, 0, 0, null);
					graphics.dispose();

					// Replace the image
					img = alphaImage;
				}
			}

			g2.drawImage(img, bounds.x, bounds.y, bounds.width, bounds.height, null);

			if (oldComposite != null) {
				g2.setComposite(oldComposite);
			}
		}

		g2.setTransform(oldTransform);
		g2.setRenderingHints(oldHints);

		// Clean up the image
		img.flush();
	}
}
