/*
 * Shows a modal dialog where the user draws, moves or resizes a crop rectangle over a scaled
 * preview of an image, then writes that crop back to the image as an undoable edit. setImageObject
 * must run first: it builds the preview, seeds the crop from any existing sub-image, and creates
 * the transforms, rulers, tip overlay and number fields. The crop lives in preview pixels, kept
 * both as corner fields and as trimBounds; mouse input and the four field listeners both change it
 * through pressAt, dragTo and releaseAt. toViewPoint turns preview pixels into inches for display,
 * and applyCrop maps trimBounds back to full-image pixels.
 */
package com.gallarel.dlog;

import com.gallarel.framework.Builder;
import com.gallarel.framework.ui.FadeDialog;
import com.gallarel.framework.ui.PointModel;
import com.gallarel.framework.ui.RBAnchor;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.geometry.Dimension2D;
import com.gallarel.model.ImageEditObject;
import com.gallarel.model.ImageObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.undo.Undo_ImageEdit;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SetDialogDefault;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * accept becomes true only inside applyCrop, and only when the crop was changed; the Cancel button
 * leaves it false.
 */
public class CropImageDialog extends FadeDialog {
	ImageObject image;
	ImagePanel imagePanel;
	/**
	 * Preview copy of the image at dialog scale. Every crop coordinate and bound check in this
	 * class is in its pixel space, and it is scaled a second time when a rotated image would not
	 * fit the screen height.
	 */
	BufferedImage scaledImage;
	JPanel centerPanel;

	SelectAllTextField xField;
	SelectAllTextField yField;
	SelectAllTextField widthField;
	SelectAllTextField heightField;

	JLabel tipLabel;
	private Ruler horizontalRuler;
	private Ruler verticalRuler;

	/**
	 * Crop corners in preview pixels. While creating or resizing, (cropX1, cropY1) is the fixed
	 * corner and (cropX2, cropY2) follows the pointer, so either pair may hold the larger values;
	 * cropWidth and cropHeight hold the absolute differences.
	 */
	int cropX1;
	int cropY1;
	int cropX2;
	int cropY2;
	int cropWidth;
	int cropHeight;
	/**
	 * creating is true from a press that starts a new crop until its release; resizing is true
	 * while a handle or a size field is resizing an existing crop; changed tells applyCrop that
	 * there is something to write.
	 */
	boolean creating = false;
	boolean resizing = false;
	boolean changed = false;
	boolean reset;
	public boolean accept = false;

	/**
	 * Degrees taken from the image's rotation property; a nonzero value turns on the rotated
	 * layout, rotated painting and unrotation of pointer points.
	 */
	private int rotation;
	/**
	 * Factor that shrinks the rotated preview to the available screen height, plus its reciprocal.
	 * Both stay 0 unless the rotated box is too tall, and rotateAndScale then falls back to a
	 * scale of 1.
	 */
	private double fitScale;
	private double inverseFitScale;

	/**
	 * Scales preview pixels to physical image size, which is image pixels times the image's own
	 * scale factors; the inverse goes back. The rulers, toViewPoint and the field listeners all
	 * rely on this pair.
	 */
	private AffineTransform displayTransform;
	AffineTransform inverseDisplayTransform;

	// maximum print size divided by 300
	double printScaleX;
	private double printScaleY;

	boolean updatingFields = false; // set while the fields are updated from code, so their listeners ignore it

	// tip window for image coordinates

	JXPanel tipPanel;
	private RectanglePainter tipPainter;

	/**
	 * Tip panel widths in pixels: the narrow one for coordinate tips while moving, the wide one
	 * for size tips while dragging, both wider off Windows.
	 */
	private static final int TIP_WIDTH = Utility.isWindowsOS() ? 100 : 120;
	private static final int TIP_WIDE_WIDTH = Utility.isWindowsOS() ? 150 : 190;

	/**
	 * Second mouse listener on the image panel that keeps a floating tip beside the pointer
	 * showing position or crop size in inches. While dragging it also copies the crop into the
	 * four fields, and it feeds the ruler marker.
	 */
	final class TipMouseHandler extends MouseInputAdapter {
		private CropImageDialog owner;

		/**
		 * MessageFormat patterns; the escaped quote prints an inch mark after each number, which
		 * has one or two decimals.
		 */
		private String tipFormatXY = "x: {0, number, ##0.0#}\", y: {1, number, ##0.0#}\"";
		private String tipFormatSize = "width: {0, number, ##0.0#}\", height: {1, number, ##0.0#}\"";

		private TipMouseHandler() {

			owner = CropImageDialog.this;
		}

		@Override
		public void mouseDragged(MouseEvent me) {
			Point pt = owner.imagePanel.unrotatePoint(me.getPoint());
			Point ptCopy = (Point) pt.clone();
			if (ptCopy.x > owner.scaledImage.getWidth())
				ptCopy.x = owner.scaledImage.getWidth();
			if (ptCopy.y > owner.scaledImage.getHeight())
				ptCopy.y = owner.scaledImage.getHeight();

			// The panel's mode flags pick the text: creating and resizing show the crop size,
			// anything else is a move, so only the origin changes.
			if (owner.creating) {
				Point tip = new Point(owner.cropWidth, owner.cropHeight);
				Point2D.Double tipxy = owner.toViewPoint(tip);

				owner.tipLabel.setText(MessageFormat.format(tipFormatSize, tipxy.getX(), tipxy.getY()));
				// The flag brackets the setValue calls so the field listeners return at once
				// instead of replaying the change through pressAt, dragTo and releaseAt.
				owner.updatingFields = true;
				owner.widthField.setValue(tipxy.getX());
				owner.heightField.setValue(tipxy.getY());
				Point2D.Double loc = owner.toViewPoint(owner.trimBounds.getLocation());
				owner.xField.setValue(loc.getX());
				owner.yField.setValue(loc.getY());
				owner.updatingFields = false;
			} else if (owner.resizing) {
				Point tip = new Point(owner.cropWidth, owner.cropHeight);
				Point2D.Double tipxy = owner.toViewPoint(tip);

				Point2D.Double loc = owner.toViewPoint(owner.trimBounds.getLocation());
				owner.tipLabel.setText(MessageFormat.format(tipFormatSize, tipxy.getX(), tipxy.getY()));
				owner.updatingFields = true;
				owner.widthField.setValue(tipxy.getX());
				owner.heightField.setValue(tipxy.getY());
				owner.xField.setValue(loc.getX());
				owner.yField.setValue(loc.getY());
				owner.updatingFields = false;
			} else {
				Point2D.Double loc = owner.toViewPoint(owner.trimBounds.getLocation());
				owner.tipLabel.setText("move crop " + MessageFormat.format(tipFormatXY, loc.getX(), loc.getY()));
				owner.updatingFields = true;
				owner.xField.setValue(loc.getX());
				owner.yField.setValue(loc.getY());
				owner.updatingFields = false;
			}

			// The tip hides once the pointer is left of or above the preview, or more than 10
			// pixels past its right or bottom edge; the fields above are still updated in that
			// case.
			if ((pt.x < 0) || (pt.y < 0) || (pt.x > owner.scaledImage.getWidth() + 10)
					|| pt.y > owner.scaledImage.getHeight() + 10) {
				owner.tipPanel.setVisible(false);
				return;
			}

			owner.tipPanel.setVisible(true);

			// adjust location so it doesn't drop off the edges
			boolean flipX = (pt.x + owner.tipPanel.getWidth() > owner.scaledImage.getWidth()) ? true : false;
			boolean flipY = (pt.y + owner.tipPanel.getHeight() > owner.scaledImage.getHeight()) ? true : false;
			// Flip tests use the unrotated point, but the tip is placed from the raw event point,
			// which is in the panel's own coordinates.
			owner.tipPanel.setLocation(tipLocation(me.getPoint(), flipX, flipY));

			owner.tipPanel.setSize(TIP_WIDE_WIDTH, 25);
			// paintImmediately redraws the tip during the drag without waiting for a queued
			// repaint.
			owner.tipPanel.paintImmediately(0, 0, owner.tipPanel.getWidth(), owner.tipPanel.getHeight());

			// Shared PointModel that both rulers were given in setImageObject, fed here in
			// unrotated preview pixels.
			owner.rulerPointModel.setPoint(pt.x, pt.y, true);
		}

		@Override
		public void mouseMoved(MouseEvent me) {

			Point pt = owner.imagePanel.unrotatePoint(me.getPoint());
			Point ptCopy = (Point) pt.clone();
			if (ptCopy.x > owner.scaledImage.getWidth())
				ptCopy.x = owner.scaledImage.getWidth();
			if (ptCopy.y > owner.scaledImage.getHeight())
				ptCopy.y = owner.scaledImage.getHeight();
			// Only the right and bottom edges are clamped, so a point left of or above the preview
			// yields negative inch values.
			Point2D.Double loc = owner.toViewPoint(ptCopy);

			owner.tipLabel.setText(MessageFormat.format(tipFormatXY, loc.getX(), loc.getY()));

			// Allows a 20-pixel margin below the preview here, against 10 pixels on the right.
			if ((pt.x < 0) || (pt.y < 0) || (pt.x > (owner.scaledImage.getWidth() + 10))
					|| pt.y > (owner.scaledImage.getHeight() + 20)) {
				owner.tipPanel.setVisible(false);
			} else {
				owner.tipPanel.setVisible(true);

				// adjust location so it doesn't drop off the edges
				boolean flipX = (pt.x + owner.tipPanel.getWidth() > owner.scaledImage.getWidth()) ? true : false;
				boolean flipY = (pt.y + owner.tipPanel.getHeight() > owner.scaledImage.getHeight()) ? true : false;
				owner.tipPanel.setLocation(tipLocation(me.getPoint(), flipX, flipY));

				owner.tipPanel.setSize(TIP_WIDTH, 25);
				owner.tipPanel.paintImmediately(0, 0, owner.tipPanel.getWidth(), owner.tipPanel.getHeight());
				owner.rulerPointModel.setPoint(pt.x, pt.y);
			}
		}

		@Override
		public void mouseEntered(MouseEvent me) {
			owner.tipPanel.setVisible(true);
		}

		@Override
		public void mouseExited(MouseEvent me) {
			Point pt = owner.imagePanel.unrotatePoint(me.getPoint());
			// Hides the tip only when the exit point lies outside the preview plus a 10-pixel
			// right margin; any other exit leaves it to the next move.
			if ((pt.x < 0) || (pt.y < 0) || (pt.x >= (owner.scaledImage.getWidth() + 10))
					|| (pt.y > owner.scaledImage.getHeight())) {
				owner.tipPanel.setVisible(false);
			}
		}

		/**
		 * Converts the raw panel point to layered-pane coordinates, where tipPanel sits in the
		 * palette layer. Example with pane point (100, 200): unflipped gives (115, 185); with a
		 * 190x25 tip and both flips it gives (-105, 160), left of and above the pointer.
		 */
		private Point tipLocation(Point pt, boolean flipX, boolean flipY) {
			// get location in layered panel
			Point loc = SwingUtilities.convertPoint(owner.imagePanel, pt, owner.getLayeredPane());

			// offset the tip from the cursor, flipping it to the other side near the image edges
			loc.x += !flipX ? 15 : -owner.tipPanel.getWidth() - 15;
			loc.y -= !flipY ? 15 : owner.tipPanel.getHeight() + 15;

			return loc;
		}
	}

	/**
	 * Position marker shared by both rulers.
	 */
	PointModel rulerPointModel = new PointModel();

	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JButton removeButton = new JButton();

	/**
	 * Width over height of the crop, kept with a sign: pressAt makes it negative for the NE and SW
	 * handles, where the moving corner's x and y change in opposite directions, and
	 * constrainAspect depends on that sign. It stays 0 until a crop exists.
	 */
	double aspectRatio = 0;

	private final static Color PANEL_BACKGROUND = new Color(133, 133, 133);

	/**
	 * Current crop in preview pixels with a top-left origin and a positive size. null means no
	 * crop, which applyCrop treats as the whole image.
	 */
	Rectangle trimBounds;

	public CropImageDialog(Frame frame) {
		super(frame);
	}

	/**
	 * Must run before the dialog is shown, since every other method reads the preview, transforms
	 * and fields it creates. Pending edits are saved first when the image is marked modified.
	 */
	public void setImageObject(ImageObject img) throws Exception {
		this.image = img;
		if (image.imageModified)
			image.saveModifiedImage();

		rotation = image.getPropertyValueInt("rotation");
		logger.debug("Rotation " + rotation);

		final int MAX_DIALOG_WIDTH = 640;

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle bounds = ge.getMaximumWindowBounds();
		int availHeight = bounds.height;

		availHeight -= 220;

		logger.debug("Max height " + availHeight);

// if image is larger than this, scale it down
		int maxHeight = availHeight;

		// The preview is at most 640 pixels tall and no taller than the available screen height; a
		// smaller image is not enlarged.
		maxHeight = Math.min(maxHeight, MAX_DIALOG_WIDTH);

		int scaledHeight = Math.min(maxHeight, image.getCurrentImage().getHeight());
		int scaledWidth = Math.min(maxHeight, image.getCurrentImage().getWidth());

		// now make sure crop is included in initial window size
		Rectangle r = image.getBoundary();

		Rectangle subRect = image.getSubRect();

		// if whole image, width and height will be zero
		if (subRect.width == 0)
			subRect.width = image.getCurrentImage().getWidth();

		if (subRect.height == 0)
			subRect.height = image.getCurrentImage().getHeight();

		// ratio compares the sub-image's shape with the boundary's, and dividing the image's own
		// aspect by it stretches the preview width so the crop appears in the boundary's
		// proportions. Example: a 1000x500 image, a 500x500 sub-rect, a 400x200 boundary and a
		// 500-pixel height give subRatio 1, boundRatio 2, ratio 0.5 and width 500*2/0.5 = 2000;
		// the crop then measures 1000x500 in the preview, a ratio of 2.
		double boundRatio = r.getWidth() / r.getHeight();
		double subRatio = subRect.getWidth() / subRect.getHeight();

		double ratio = subRatio / boundRatio;

		double imageRatio = (double) image.getCurrentImage().getWidth() / image.getCurrentImage().getHeight();

		scaledWidth = (int) ((scaledHeight * imageRatio) / ratio);

		ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		bounds = ge.getMaximumWindowBounds();
		int maxWidth = bounds.width - 40;

		logger.debug("Max width " + maxWidth);

		final int MAX_SCALED_WIDTH = maxWidth;
		// When the preview is too wide, its width is pinned to the screen width minus 40 and the
		// height recomputed from the same two ratios, so the proportions hold.
		if (scaledWidth > MAX_SCALED_WIDTH) {
			scaledWidth = MAX_SCALED_WIDTH;
			scaledHeight = (int) ((MAX_SCALED_WIDTH / imageRatio) * ratio);
		}

		scaledImage = ImageToolKit.scaleImage(image.getCurrentImage(), scaledWidth, scaledHeight, false);

		TipMouseHandler tipmh = new TipMouseHandler();
		imagePanel = new ImagePanel();
		imagePanel.addMouseListener(tipmh);
		imagePanel.addMouseMotionListener(tipmh);

		Dimension d = new Dimension(scaledWidth, scaledHeight);
		imagePanel.setPreferredSize(d);
		imagePanel.setMaximumSize(d);
		imagePanel.setMinimumSize(d);
		logger.debug("Image panel preferred size: " + imagePanel.getPreferredSize());

		// An existing sub-image seeds the crop: its full-image rectangle is scaled into preview
		// pixels, its size clipped to the preview, and the result copied into the corner fields,
		// with the panel set to edit rather than create.
		if (img.isSubImage) {
			creating = false;
			imagePanel.newTrim = false;

			trimBounds = new Rectangle();
			trimBounds.x = img.sX;
			trimBounds.y = img.sY;
			trimBounds.width = img.sW;
			trimBounds.height = img.sH;
			logger.debug("Initial trim bounds: " + trimBounds);
			final Rectangle bounds2 = trimBounds;
			double scaleX = (double) scaledImage.getWidth() / image.getCurrentImage().getWidth();

			double scaleY = (double) scaledImage.getHeight() / image.getCurrentImage().getHeight();

			logger.debug("Scale x: " + scaleX);
			logger.debug("Scale y: " + scaleY);

			// The casts truncate, so each scaled value can lose up to one pixel.
			final int x = (int) (bounds2.getX() * scaleX);
			final int y = (int) (bounds2.getY() * scaleY);
			final int width = (int) (bounds2.getWidth() * scaleX);
			final int height = (int) (bounds2.getHeight() * scaleY);

			bounds2.x = x;
			bounds2.y = y;
			bounds2.width = width;
			bounds2.height = height;

			trimBounds = bounds2;
			if (trimBounds.width > scaledWidth)
				trimBounds.width = scaledWidth;

			if (trimBounds.height > scaledHeight)
				trimBounds.height = scaledHeight;

			logger.debug("Scaled trim bounds: " + trimBounds);

			cropX1 = trimBounds.x;
			cropY1 = trimBounds.y;
			cropX2 = cropX1 + trimBounds.width;
			cropY2 = cropY1 + trimBounds.height;
			cropWidth = trimBounds.width;
			cropHeight = trimBounds.height;
			aspectRatio = (double) trimBounds.width / trimBounds.height;
			logger.debug("Aspect ratio: " + aspectRatio);
		}

		Rectangle imageFitRect = new Rectangle(0, 0, imagePanel.getPreferredSize().width, imagePanel
				.getPreferredSize().height);

		Rectangle ipBounds = imageFitRect;

		Rectangle rotatedBounds = new Rectangle(imageFitRect);

		// get bounds of image, including rotation
		if (rotation != 0) {
			AffineTransform rotTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
			Shape rotShape = rotTransform.createTransformedShape(rotatedBounds);
			// Rotating about the origin only changes the box size, which is all the panel needs; a
			// 400x300 rectangle turned 90 degrees gives a box about 300 wide and 400 tall.
			rotatedBounds = new Rectangle(0, 0, rotShape.getBounds().width, rotShape.getBounds().height);
			logger.debug("Rotated bounds: " + rotatedBounds);
		}

		ipBounds = rotatedBounds;

		// if rotated bounds don't fit in availHeight, scale
		if (rotatedBounds.height > availHeight) {
			// The panel box, the preview image and any existing crop are all shrunk by the same
			// factor so they stay aligned; rotateAndScale applies it only when rotation is
			// nonzero.
			fitScale = availHeight / ipBounds.getHeight();
			inverseFitScale = ipBounds.getHeight() / availHeight;
			ipBounds = rotateAndScale(ipBounds, true);
			logger.debug("ipBounds " + ipBounds);

			// scale the scaled image to the fitted size as well

			Rectangle origBounds = new Rectangle(0, 0, scaledImage.getWidth(), scaledImage.getHeight());
			logger.debug("Orig image bounds " + origBounds);

			Rectangle rotScaledBounds = rotateAndScale(origBounds, true);
			logger.debug("Rotated scaled image bounds " + rotScaledBounds);

			scaledImage = ImageToolKit
					.scaleImage(scaledImage, rotScaledBounds.width, rotScaledBounds.height, true);

			// trim bounds must be scaled as well
			if (trimBounds != null) {
				trimBounds = rotateAndScale(trimBounds, true);
				logger.debug("Rotated scaled trim bounds: " + trimBounds);
				cropX1 = trimBounds.x;
				cropY1 = trimBounds.y;
				cropX2 = cropX1 + trimBounds.width;
				cropY2 = cropY1 + trimBounds.height;
				cropWidth = trimBounds.width;
				cropHeight = trimBounds.height;
				aspectRatio = (double) trimBounds.width / trimBounds.height;
			}
		}

		logger.debug("Image panel bounds: " + ipBounds);

		// The panel takes the rotated, fitted box size; the setPreferredSize override also
		// rebuilds the rotation transforms around the new center.
		Dimension d2 = new Dimension(ipBounds.width, ipBounds.height);
		imagePanel.setPreferredSize(d2);
		imagePanel.setMaximumSize(d2);
		imagePanel.setMinimumSize(d2);

		// center the image in the panel
		int x2 = (ipBounds.width - scaledImage.getWidth()) / 2;
		logger.debug("Adjusted x: " + x2);
		imagePanel.offsetX = x2;

		// Offsets center the unrotated preview inside a possibly larger rotated box;
		// paintComponent draws at them and unrotatePoint removes them when rotated. Example: a
		// 400-pixel-wide box and a 300-pixel-wide preview give offsetX 50.
		int y2 = (ipBounds.height - scaledImage.getHeight()) / 2;
		logger.debug("Adjusted y: " + y2);
		imagePanel.offsetY = y2;

		// base display width/height on the physical size of the image, not
		// the image boundary
		Dimension2D.Double displaySize = new Dimension2D.Double(image.getCurrentImage().getWidth()
				* image.getScaleX(), image.getCurrentImage().getHeight() * image.getScaleY());
		// Example: a 2000-pixel-wide image with scale factor 0.5 is 1000 units wide; with a
		// 500-pixel preview, displayTransform scales x by 2 and inverseDisplayTransform by 0.5.
		displayTransform = AffineTransform.getScaleInstance(displaySize.getWidth() / scaledImage.getWidth(),
				displaySize.getHeight() / scaledImage.getHeight());
		inverseDisplayTransform = AffineTransform.getScaleInstance(scaledImage.getWidth()
				/ displaySize.getWidth(), scaledImage.getHeight() / displaySize.getHeight());

		Dimension size = ProjectDefines.getMaxPrintSize();
		printScaleX = size.getWidth() / 300.0;
		printScaleY = size.getHeight() / 300.0;

		this.setModal(true);
		this.setTitle(Res.get("AppName"));
		this.setResizable(false);

		getContentPane().setLayout(new BorderLayout());

		DialogHeaderPanel headerPanel = new DialogHeaderPanel(Res.get("dialog.crop.title"), 
				Res.get("dialog.crop.header"), new ImageIcon(
				getClass().getResource("/images/dlg/crop_header_icon.png")));
		getContentPane().add(headerPanel, BorderLayout.NORTH);

		cancelButton.setText(Res.get("Cancel"));
		cancelButton.setFocusable(false);
		// Cancel only hides the dialog and leaves the image untouched, while OK goes through
		// applyCrop.
		cancelButton.addActionListener(new RestoreCancelListener(this));

		okButton.setText(Res.get("OK"));
		okButton.addActionListener(new RestoreOkListener(this));

		removeButton.setText(Res.get("dialog.crop.button.remove"));
		removeButton.setFocusable(false);
		removeButton.addActionListener(new RemoveCropListener(this));

		Utility.equalSizes(new JButton[] { cancelButton, okButton });
		new SetDialogDefault(this, okButton);

		centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBackground(PANEL_BACKGROUND);

		centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		centerPanel.add(imagePanel, BorderLayout.CENTER);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		horizontalRuler = new Ruler(imagePanel.getPreferredSize().width, SwingConstants.HORIZONTAL, false,
				displayTransform);
		horizontalRuler.setPointModel(rulerPointModel);
		horizontalRuler.setUseOffset(false);

		verticalRuler = new Ruler(imagePanel.getPreferredSize().height, SwingConstants.VERTICAL, false,
				displayTransform);
		verticalRuler.setPointModel(rulerPointModel);
		verticalRuler.setUseOffset(false);
		verticalRuler.setOpaque(true);
		verticalRuler.setBackground(Color.white);

		Box rulerBox = Box.createHorizontalBox();
		rulerBox.setOpaque(true);
		rulerBox.setBackground(Color.white);
		// The strut shifts the top ruler right by the vertical ruler's width so both rulers start
		// at the panel's corner.
		rulerBox.add(Box.createHorizontalStrut(verticalRuler.getPreferredSize().width));
		rulerBox.add(horizontalRuler);
		centerPanel.add(rulerBox, BorderLayout.NORTH);
		centerPanel.add(verticalRuler, BorderLayout.WEST);

		// The tip overlay lives in the dialog's layered pane above the content, starts hidden, and
		// is drawn by a translucent white painter instead of an opaque background.
		tipPanel = new JXPanel();
		tipPanel.setBounds(0, 0, TIP_WIDTH, 25);
		tipPanel.setOpaque(false);

		tipPainter = new RectanglePainter(0, 0, 0, 0, 10, 10, true, new Color(255, 255, 255, 190), 0, null);

		tipPanel.setBackgroundPainter(tipPainter);
		getLayeredPane().add(tipPanel, JLayeredPane.PALETTE_LAYER);
		tipPanel.setVisible(false);

		tipLabel = new JLabel();
		tipLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		tipPanel.add(tipLabel);

		// Field values start from the existing crop in inches; with no crop the origin is 0, and
		// cropWidth and cropHeight are still 0, so the size fields also show 0.
		Point2D.Double loc = new Point2D.Double();
		if (trimBounds != null) {
			loc = toViewPoint(trimBounds.getLocation());
		}
		viewX = loc.getX();
		viewY = loc.getY();
		Point2D.Double dim = toViewPoint(new Point(cropWidth, cropHeight));
		viewWidth = dim.getX();
		viewHeight = dim.getY();

		JLabel xLabel = new JLabel("x:");
		JLabel yLabel = new JLabel("y:");
		JLabel widthLabel = new JLabel("width:");
		JLabel heightLabel = new JLabel("height:");

		// use up to two decimal places
		DecimalFormat numberFormat = new DecimalFormat("##0.0#");

		// Each field gets its value before its listener is attached, so these initial setValue
		// calls cause no crop change.
		xField = new SelectAllTextField(numberFormat);
		xField.setColumns(4);
		xField.setValue(viewX);
		xField.addPropertyChangeListener("value", new XFieldListener(this));

		yField = new SelectAllTextField(numberFormat);
		yField.setColumns(4);
		yField.setValue(viewY);
		yField.addPropertyChangeListener("value", new YFieldListener(this));

		widthField = new SelectAllTextField(numberFormat);
		widthField.setColumns(4);
		widthField.setValue(viewWidth);
		widthField.addPropertyChangeListener("value", new WidthFieldListener(this));

		heightField = new SelectAllTextField(numberFormat);
		heightField.setColumns(4);
		heightField.setValue(viewHeight);
		heightField.addPropertyChangeListener("value", new HeightFieldListener(this));

		JPanel coordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

		coordPanel.add(xLabel);
		coordPanel.add(xField);
		coordPanel.add(Box.createHorizontalStrut(10));
		coordPanel.add(yLabel);
		coordPanel.add(yField);
		coordPanel.add(Box.createHorizontalStrut(10));
		coordPanel.add(widthLabel);
		coordPanel.add(widthField);
		coordPanel.add(Box.createHorizontalStrut(10));
		coordPanel.add(heightLabel);
		coordPanel.add(heightField);

		Box bottomBox = Box.createHorizontalBox();
		bottomBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		bottomBox.add(Box.createHorizontalStrut(10));
		bottomBox.add(removeButton);
		bottomBox.add(Box.createHorizontalStrut(10));
		bottomBox.add(coordPanel);
		bottomBox.add(Box.createHorizontalGlue());
		bottomBox.add(cancelButton);
		bottomBox.add(Box.createHorizontalStrut(10));
		bottomBox.add(okButton);
		bottomBox.add(Box.createHorizontalStrut(10));

		getContentPane().add(bottomBox, BorderLayout.SOUTH);

		final int MIN_DIALOG_WIDTH = 575;
		// Content is at least 575 pixels wide even for a narrow preview.
		getContentPane().setPreferredSize(
				new Dimension(Math.max(getContentPane().getPreferredSize().width, MIN_DIALOG_WIDTH),
						getContentPane().getPreferredSize().height));
		pack();
		setSize(getSize().width + 10, getSize().height + 20);
		setLocationRelativeTo(getOwner());
		okButton.requestFocusInWindow();
	}

	/**
	 * Formatted number field that selects its whole text on every permanent focus change, so
	 * typing replaces the value. The selection is queued with invokeLater so it runs after the
	 * current focus event has been fully handled; temporary focus changes are skipped.
	 */
	final class SelectAllTextField extends JFormattedTextField {
		public SelectAllTextField(DecimalFormat format) {
			super(format);
		}

		@Override
		protected final void processFocusEvent(FocusEvent fe) {
			super.processFocusEvent(fe);
			if (fe.isTemporary())
				return;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public final void run() {
					selectAll();
				}
			});
		}
	}

	/**
	 * Offset from the grip point to the crop's top-left corner, captured by pressAt for a move;
	 * dragTo and releaseAt add it back so the crop keeps its grip. Example: a crop at (50, 40)
	 * pressed at (70, 55) gives (-20, -15).
	 */
	Point dragOffset = new Point(0, 0);
	/**
	 * Draws the preview with the crop overlay and turns mouse input into crop changes. newTrim
	 * picks between drawing a fresh crop and editing the existing one; the press, drag and release
	 * handlers unrotate the point and call pressAt, dragTo and releaseAt, which the field
	 * listeners also call directly.
	 */
	final class ImagePanel extends JPanel implements MouseInputListener {
		/**
		 * True when the next press starts a new crop; releaseAt clears it after the first crop,
		 * setImageObject clears it for a sub-image, and RemoveCropListener sets it again.
		 */
		boolean newTrim = true;
		int offsetX;
		int offsetY;

		/**
		 * Rotation about the panel center and its inverse, rebuilt by setPreferredSize; the first
		 * turns the painting, the second maps pointer points back.
		 */
		private AffineTransform rotateTransform;
		private AffineTransform inverseRotateTransform;

		/**
		 * Eight resize handles rebuilt from the corner fields by updateAnchors; hit-testing uses
		 * the list as last built, so it must be refreshed after every crop change.
		 */
		private ArrayList<RBAnchor> anchors = new ArrayList<RBAnchor>();
		private RBAnchor activeAnchor;

		ImagePanel() {
			setBackground(PANEL_BACKGROUND);
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}

		@Override
		public final void setPreferredSize(Dimension dim) {
			rotateTransform = AffineTransform.getRotateInstance(Math.toRadians(rotation), dim.width / 2,
					dim.height / 2);
			inverseRotateTransform = AffineTransform.getRotateInstance(Math.toRadians(-rotation),
					dim.width / 2, dim.height / 2);
			super.setPreferredSize(dim);
		}

		private void updateAnchors() {
			// Handles are placed on the normalized rectangle of the two corners, so they land
			// correctly whichever corner is anchored. anchorAt returns the first hit in this
			// order, so where handles overlap on a tiny crop the earlier ones win.
			Rectangle trimRect = new Rectangle(Math.min(cropX1, cropX2), Math.min(cropY1, cropY2), Math
					.abs(cropX2 - cropX1), Math.abs(cropY2 - cropY1));

			anchors.clear();

			Color outlineColor = Color.white;

			// north-west
			Point anchorPt = new Point(trimRect.x, trimRect.y);
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_NW, outlineColor));

			// north
			anchorPt = new Point(trimRect.x + (trimRect.width / 2), trimRect.y);
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_N, Color.lightGray));

			// north-east
			anchorPt = new Point(trimRect.x + trimRect.width, trimRect.y);
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_NE, outlineColor));

			// east
			anchorPt = new Point(trimRect.x + trimRect.width, trimRect.y + (trimRect.height / 2));
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_E, Color.lightGray));

			// south-east
			anchorPt = new Point(trimRect.x + trimRect.width, trimRect.y + trimRect.height);
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_SE, outlineColor));

			// south
			anchorPt = new Point(trimRect.x + (trimRect.width / 2), (trimRect.y + trimRect.height));
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_S, Color.lightGray));

			// south-west
			anchorPt = new Point(trimRect.x, trimRect.y + trimRect.height);
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_SW, outlineColor));

			// west
			anchorPt = new Point(trimRect.x, trimRect.y + (trimRect.height / 2));
			anchors.add(new RBAnchor(anchorPt, RBAnchor.RESIZE_W, Color.lightGray));

		}

		/**
		 * Maps a panel point into preview pixels by undoing the rotation about the panel center
		 * and then removing the centering offsets. With no rotation the point is returned as an
		 * unchanged copy.
		 */
		public final Point unrotatePoint(Point pt) {
			Point u = (Point) pt.clone();
			if (rotation != 0) {
				Point t = (Point) inverseRotateTransform.transform(pt, u);
				u = t;
				u.x -= offsetX;
				u.y -= offsetY;
			}
			return u;
		}

		@Override
		public final void paintComponent(Graphics g) {
			super.paintComponent(g);

			// The preview rectangle sits at the centering offset and is drawn in the rotated space
			// when rotation is nonzero.
			Rectangle imgRect = new Rectangle(offsetX, offsetY, scaledImage.getWidth(), scaledImage
					.getHeight());

			logger.debug("Image bounds centered, not rotated: " + imgRect);

			Graphics2D g2 = (Graphics2D) g;

			AffineTransform saved = g2.getTransform();
			if (rotation != 0) {
				g2.transform(rotateTransform);
			}
			if (scaledImage != null) {
				// A TexturePaint anchored at imgRect draws the preview exactly once inside that
				// rectangle.
				g2.setPaint(new TexturePaint(scaledImage, imgRect));
				g2.fill(imgRect);
			}

			logger.debug("crop flag " + creating);
			if (creating) {
				Rectangle trimRect = new Rectangle(Math.min(cropX1, cropX2) + offsetX, Math.min(cropY1, cropY2)
						+ offsetY, Math.abs(cropX2 - cropX1), Math.abs(cropY2 - cropY1));
				logger.debug("Crop rectangle: " + trimRect);
				// The translucent gray fills the preview minus the crop, so only the area outside
				// the crop is darkened.
				Area cheese = new Area(imgRect);
				cheese.subtract(new Area(trimRect));
				g2.setColor(new Color(100, 100, 100, 200));
				g2.fill(cheese);
			}

			if (trimBounds != null) {
				Shape trimRect = new Rectangle(trimBounds.x + offsetX, trimBounds.y + offsetY,
						trimBounds.width, trimBounds.height);

				logger.debug("Crop rectangle: " + trimRect);

				// if the image has a shape, use that shape fitted to the trim rectangle
				if ((image.getPropertyValue("type") != null) && (image.getShape() != null)) {
					Rectangle oldBounds = image.getBoundary();
					// set the boundary temporarily to build the shape
					image.setBoundary(trimRect.getBounds());
					Shape shapePath = image.getShape().getShape(image);
					trimRect = shapePath;
					logger.debug("Crop shape bounds: " + trimRect);
					image.setBoundary(oldBounds);
				}

				// Handles are rebuilt on every paint so they match the corner fields as they
				// stand.
				updateAnchors();
				Area cheese = new Area(imgRect);
				cheese.subtract(new Area(trimRect));
				logger.debug("cheese " + cheese.getBounds());
				g2.setColor(new Color(100, 100, 100, 200));
				g2.fill(cheese);

				// Handle points are in preview pixels, so the graphics are shifted by the
				// centering offset before they paint; the saved transform is restored afterwards.
				g2.translate(offsetX, offsetY);

				for (RBAnchor anchor : anchors) {
					anchor.paint(g2);
				}

			}

			g2.setTransform(saved);
		}

		@Override
		public final void mouseDragged(MouseEvent me) {
			Point p = unrotatePoint(me.getPoint());

			RBAnchor anchor = activeAnchor;
			boolean constrain = false;

			// corner anchors keep the aspect ratio
			if (anchor != null) {
				if ((anchor.behavior == RBAnchor.RESIZE_NE) || (anchor.behavior == RBAnchor.RESIZE_NW)
						|| (anchor.behavior == RBAnchor.RESIZE_SE) || (anchor.behavior == RBAnchor.RESIZE_SW)) {

					constrain = true;
				}
			}
			dragTo(p, constrain);
		}

		@Override
		public final void mouseMoved(MouseEvent me) {
			Point p = unrotatePoint(me.getPoint());

			RBAnchor anchor = null;
			if ((anchor = anchorAt(p)) != null) {
				Cursor cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				if (anchor != null) {
					switch (anchor.behavior) {
					case RBAnchor.RESIZE_N:
						cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_NE:
						cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_E:
						cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_SE:
						cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_S:
						cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_SW:
						cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_W:
						cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
						break;
					case RBAnchor.RESIZE_NW:
						cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
						break;
					}
				}
				if (getCursor() != cursor)
					setCursor(cursor);
			} else {
				if ((trimBounds != null) && trimBounds.contains(p)) {
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				} else if ((trimBounds == null) && (p.x < scaledImage.getWidth()) && (p.x >= 0)
						&& (p.y < scaledImage.getHeight()) && (p.y >= 0)) {
					setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
				} else
					setCursor(Cursor.getDefaultCursor());
			}

		}

		@Override
		public final void mouseClicked(MouseEvent me) {
		}

		@Override
		public final void mousePressed(MouseEvent me) {
			Point p = unrotatePoint(me.getPoint());
			// The handle under the press is kept for the whole gesture, so drag and release use it
			// even after the pointer leaves it.
			activeAnchor = anchorAt(p);

			pressAt(p, activeAnchor);
		}

		@Override
		public final void mouseReleased(MouseEvent me) {
			Point p = unrotatePoint(me.getPoint());

			RBAnchor anchor = activeAnchor;
			boolean constrain = false;

			// corner anchors keep the aspect ratio
			if (anchor != null) {
				if ((anchor.behavior == RBAnchor.RESIZE_NE) || (anchor.behavior == RBAnchor.RESIZE_NW)
						|| (anchor.behavior == RBAnchor.RESIZE_SE) || (anchor.behavior == RBAnchor.RESIZE_SW)) {

					constrain = true;
				}
			}
			releaseAt(p, constrain);
		}

		@Override
		public final void mouseEntered(MouseEvent me) {
		}

		@Override
		public final void mouseExited(MouseEvent me) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// returns control point at given point, if any

		private RBAnchor anchorAt(Point p) {
			for (RBAnchor anchor : anchors) {
				if (anchor.isAt(p)) {
					return anchor;
				}
			}

			return null;
		}

		// moves the second crop corner so the crop keeps its aspect ratio
		private void constrainAspect() {
			Point p = new Point(0, 0);

			// width from the current height
			double h = (cropY2 - cropY1);
			double w = aspectRatio * h;
			p.x = (int) (cropX1 + w);
			p.y = cropY2;

			// height from the current width
			if (cropX2 > p.x) {
				w = (cropX2 - cropX1);
				h = w / aspectRatio;

				p.x = cropX2;
				p.y = (int) (cropY1 + h);
			}

			// Only the right and bottom preview edges are enforced here, keeping the ratio; the
			// callers clamp negative values afterwards.
			if (p.x > scaledImage.getWidth()) {
				w = scaledImage.getWidth() - cropX1;
				h = w / aspectRatio;
				p.x = scaledImage.getWidth();
				p.y = (int) (cropY1 + h);
			}

			if (p.y > scaledImage.getHeight()) {
				h = scaledImage.getHeight() - cropY1;
				w = aspectRatio * h;
				p.x = (int) (cropX1 + w);
				p.y = scaledImage.getHeight();
			}

			cropX2 = p.x;
			cropY2 = p.y;

		}

		/**
		 * Starts one of three gestures according to panel state: a new crop when newTrim is set, a
		 * resize when a handle is given, and a move otherwise. For a resize, the corner opposite
		 * the dragged handle becomes (cropX1, cropY1), so later steps only move (cropX2, cropY2).
		 * In new-crop mode a press outside the preview changes nothing.
		 */
		public final void pressAt(Point p, RBAnchor anchor) {

			if (newTrim) {
				Rectangle imageRect = new Rectangle(scaledImage.getWidth(), scaledImage.getHeight());
				if (imageRect.contains(p)) {
					cropX1 = cropX2 = p.x;
					cropY1 = cropY2 = p.y;

					cropX2 = p.x;
					cropY2 = p.y;
					creating = true;
					cropWidth = 0;
					cropHeight = 0;
				}
				// Returns before updateAnchors and repaint; the first drag repaints.
				return;
			} else {
				if (anchor != null) {
					// corner anchors set the aspect ratio, then share the edge setup
					switch (anchor.behavior) {
					// Example for NE on a crop at (10, 20) sized 100x50: the fixed corner is (10,
					// 70), the moving corner (110, 20), and the ratio -2.
					case RBAnchor.RESIZE_NE: // north-east
						aspectRatio = -((double) trimBounds.width / trimBounds.height);
					case RBAnchor.RESIZE_N: // north
						cropX1 = trimBounds.x;
						cropY1 = trimBounds.y + trimBounds.height;
						cropX2 = trimBounds.x + trimBounds.width;
						cropY2 = trimBounds.y;
						break;
					case RBAnchor.RESIZE_SE: // south-east
						aspectRatio = (double) trimBounds.width / trimBounds.height;
					case RBAnchor.RESIZE_E: // east
					case RBAnchor.RESIZE_S: // south
						cropX1 = trimBounds.x;
						cropY1 = trimBounds.y;
						cropX2 = trimBounds.x + trimBounds.width;
						cropY2 = trimBounds.y + trimBounds.height;
						break;
					case RBAnchor.RESIZE_SW: // south-west
						aspectRatio = -((double) trimBounds.width / trimBounds.height);
					case RBAnchor.RESIZE_W: // west
						cropX1 = trimBounds.x + trimBounds.width;
						cropY1 = trimBounds.y;
						cropX2 = trimBounds.x;
						cropY2 = trimBounds.y + trimBounds.height;
						break;
					case RBAnchor.RESIZE_NW: // north-west
						aspectRatio = (double) trimBounds.width / trimBounds.height;
						cropX1 = trimBounds.x + trimBounds.width;
						cropY1 = trimBounds.y + trimBounds.height;
						cropX2 = trimBounds.x;
						cropY2 = trimBounds.y;
						break;
					default:
						break;
					}
					// The recomputed size equals the old crop size, since the corners come
					// straight from trimBounds.
					resizing = true;
					cropWidth = Math.abs(cropX2 - cropX1);
					cropHeight = Math.abs(cropY2 - cropY1);
				} else {
					// Move set-up: the grip point is clamped to the crop's right and bottom edges,
					// and dragOffset records where the top-left corner lies relative to it.
					cropX1 = trimBounds.x;
					cropY1 = trimBounds.y;
					cropX2 = trimBounds.x + trimBounds.width;
					cropY2 = trimBounds.y + trimBounds.height;
					p.x = (p.x > cropX2) ? cropX2 : p.x;
					p.y = (p.y > cropY2) ? cropY2 : p.y;
					int diffX = cropX1 - p.x;
					int diffY = cropY1 - p.y;
					dragOffset.x = diffX;
					dragOffset.y = diffY;
					p.translate(dragOffset.x, dragOffset.y);
				}
			}

			updateAnchors();

			repaint();
		}

		/**
		 * Finishes the gesture begun by pressAt and stores the result in trimBounds. A new crop is
		 * clamped, reordered so (cropX1, cropY1) is its top-left, and gets its aspect ratio; a
		 * resize applies the same rules as a final drag step; a move shifts the crop with its size
		 * kept.
		 */
		public final void releaseAt(Point p, boolean constrainAspect) {
			if (newTrim) {
				creating = false;
				newTrim = false;

				// The first clamp is to the whole panel, which can be larger than the preview when
				// rotated; the checks after it pull the moving corner inside the preview itself.
				Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
				boundImage(bounds);

				if (cropX2 > scaledImage.getWidth())
					cropX2 = scaledImage.getWidth();

				if (cropY2 > scaledImage.getHeight())
					cropY2 = scaledImage.getHeight();

				if (cropX2 < 0)
					cropX2 = 0;

				if (cropY2 < 0)
					cropY2 = 0;

				cropWidth = Math.abs(cropX2 - cropX1);
				cropHeight = Math.abs(cropY2 - cropY1);

				// Puts the top-left into (cropX1, cropY1); a drag from (100, 20) to (40, 80)
				// leaves cropX1 40 and cropY1 20.
				if ((cropX2 < cropX1) && (cropY1 < cropY2)) {
					cropX1 = cropX2;
					cropY1 = cropY2 - cropHeight;
				} else if ((cropX1 < cropX2) && (cropY1 > cropY2)) {
					cropX1 = cropX2 - cropWidth;
					cropY1 = cropY2;
				} else if ((cropX1 > cropX2) && (cropY1 > cropY2)) {
					cropX1 = cropX2;
					cropY1 = cropY2;
				}

				// A release without movement leaves both sizes 0, so the ratio becomes NaN; a zero
				// height alone gives infinity.
				aspectRatio = (double) cropWidth / cropHeight;

			} else if (resizing) {
				cropX2 = p.x;
				cropY2 = p.y;

				if (activeAnchor != null) {
					if ((activeAnchor.behavior == RBAnchor.RESIZE_E)
							|| (activeAnchor.behavior == RBAnchor.RESIZE_W)) {
						cropY2 = trimBounds.y + trimBounds.height;

					} else if ((activeAnchor.behavior == RBAnchor.RESIZE_N)
							|| (activeAnchor.behavior == RBAnchor.RESIZE_S)) {
						cropX2 = trimBounds.x + trimBounds.width;
					}
				}

				if (constrainAspect)
					constrainAspect();

				if (cropX2 > scaledImage.getWidth())
					cropX2 = scaledImage.getWidth();

				if (cropY2 > scaledImage.getHeight())
					cropY2 = scaledImage.getHeight();

				if (cropX2 < 0)
					cropX2 = 0;

				if (cropY2 < 0)
					cropY2 = 0;

				cropWidth = Math.abs(cropX2 - cropX1);
				cropHeight = Math.abs(cropY2 - cropY1);

				resizing = false;
			} else {
				// Same move rule as dragTo: the size is kept and the crop is pushed back inside
				// the preview.
				p.translate(dragOffset.x, dragOffset.y);

				cropX1 = p.x;
				cropY1 = p.y;

				if (cropX1 <= 0) {
					cropX1 = 0;
				}
				if (cropY1 <= 0) {
					cropY1 = 0;
				}

				cropX2 = cropX1 + cropWidth;
				cropY2 = cropY1 + cropHeight;

				if (cropX2 > scaledImage.getWidth()) {
					cropX1 = scaledImage.getWidth() - cropWidth;
					cropX2 = scaledImage.getWidth();
				}
				if (cropY2 > scaledImage.getHeight()) {
					cropY1 = scaledImage.getHeight() - cropHeight;
					cropY2 = scaledImage.getHeight();
				}
			}

			changed = true;
			updateAnchors();

			// Built from the smaller corner and the stored size, so trimBounds always has a
			// top-left origin.
			trimBounds = new Rectangle(Math.min(cropX1, cropX2), Math.min(cropY1, cropY2), cropWidth,
					cropHeight);
			this.scrollRectToVisible(trimBounds);

			centerPanel.repaint();
		}

		/**
		 * Applies one drag step of the gesture pressAt started and paints at once, so trimBounds
		 * and the handles follow the pointer. A new crop and a resize move only (cropX2, cropY2)
		 * and clamp it to the preview; a move shifts the whole crop.
		 */
		public final void dragTo(Point p, boolean constrain) {
			if (newTrim) {

				cropX2 = p.x;
				cropY2 = p.y;

				if (cropX2 < 0)
					cropX2 = 0;

				if (cropY2 < 0)
					cropY2 = 0;

				if (cropX2 > scaledImage.getWidth())
					cropX2 = scaledImage.getWidth();

				if (cropY2 > scaledImage.getHeight())
					cropY2 = scaledImage.getHeight();
				cropWidth = Math.abs(cropX2 - cropX1);
				cropHeight = Math.abs(cropY2 - cropY1);

			} else if (resizing) {
				cropX2 = p.x;
				cropY2 = p.y;

				// Edge handles hold the other axis at trimBounds' far edge, so E and W change only
				// the width and N and S only the height.
				if (activeAnchor != null) {
					if ((activeAnchor.behavior == RBAnchor.RESIZE_E)
							|| (activeAnchor.behavior == RBAnchor.RESIZE_W)) {
						cropY2 = trimBounds.y + trimBounds.height;

					} else if ((activeAnchor.behavior == RBAnchor.RESIZE_N)
							|| (activeAnchor.behavior == RBAnchor.RESIZE_S)) {
						cropX2 = trimBounds.x + trimBounds.width;
					}
				}

				// Corner handles keep the ratio that pressAt recorded.
				if (constrain)
					constrainAspect();

				if (cropX2 > scaledImage.getWidth())
					cropX2 = scaledImage.getWidth();

				if (cropY2 > scaledImage.getHeight())
					cropY2 = scaledImage.getHeight();

				if (cropX2 < 0)
					cropX2 = 0;

				if (cropY2 < 0)
					cropY2 = 0;
				cropWidth = Math.abs(cropX2 - cropX1);
				cropHeight = Math.abs(cropY2 - cropY1);
			} else {
				// The crop keeps its size: its top-left is clamped at 0, and a far edge past the
				// preview pushes the crop back to end on that edge. Example: a 100-pixel-wide crop
				// on a 300-pixel preview dragged to x 250 ends at x 200.
				p.translate(dragOffset.x, dragOffset.y);

				cropX1 = p.x;
				cropY1 = p.y;

				if (cropX1 <= 0) {
					cropX1 = 0;
				}
				if (cropY1 <= 0) {
					cropY1 = 0;
				}

				cropX2 = cropX1 + cropWidth;
				cropY2 = cropY1 + cropHeight;

				if (cropX2 > scaledImage.getWidth()) {
					cropX1 = scaledImage.getWidth() - cropWidth;
					cropX2 = scaledImage.getWidth();
				}
				if (cropY2 > scaledImage.getHeight()) {
					cropY1 = scaledImage.getHeight() - cropHeight;
					cropY2 = scaledImage.getHeight();
				}
			}

			trimBounds = new Rectangle(Math.min(cropX1, cropX2), Math.min(cropY1, cropY2), cropWidth,
					cropHeight);
			updateAnchors();

			changed = true;
			// paintImmediately lets the overlay follow the pointer without waiting for the event
			// queue.
			paintImmediately(0, 0, getWidth(), getHeight());
		}

	}

	/**
	 * Clamps both crop corners into bounds, with the far edge included; releaseAt passes the whole
	 * panel area. Example: bounds (0, 0, 400, 300) and cropX2 450 give 400.
	 */
	public void boundImage(Rectangle bounds) {
		if (cropX1 < bounds.x)
			cropX1 = bounds.x;

		if (cropX1 > (bounds.x + bounds.width))
			cropX1 = bounds.x + bounds.width;

		if (cropY1 < bounds.y)
			cropY1 = bounds.y;

		if (cropY1 > (bounds.y + bounds.height))
			cropY1 = bounds.y + bounds.height;

		if (cropX2 < bounds.x)
			cropX2 = bounds.x;

		if (cropX2 > (bounds.x + bounds.width))
			cropX2 = bounds.x + bounds.width;

		if (cropY2 < bounds.y)
			cropY2 = bounds.y;

		if (cropY2 > (bounds.y + bounds.height))
			cropY2 = bounds.y + bounds.height;
	}

	/**
	 * returns bounds of rectangle scaled to the fitted size if the image is
	 * rotated
	 * 
	 * @param toDisplay
	 *            if true, scale by the fit scale; if false, scale by the
	 *            inverse fit scale
	 */
	private Rectangle rotateAndScale(Rectangle bounds, boolean toDisplay) {

		Rectangle r = bounds;
		// Without rotation the same rectangle object comes back unscaled, and a fit scale of 0
		// means the fit step never ran, so 1 is used. getBounds rounds outward: fitScale 0.5 turns
		// (10, 20, 101, 50) into (5, 10, 51, 25).
		if (rotation != 0) {
			double tempScale = 1;
			if (toDisplay) {
				if (fitScale != 0)
					tempScale = fitScale;
			} else {
				if (inverseFitScale != 0)
					tempScale = inverseFitScale;
			}

			AffineTransform scaleTransform = AffineTransform.getScaleInstance(tempScale, tempScale);
			Shape scaledShape = scaleTransform.createTransformedShape(bounds);
			r = scaledShape.getBounds();
		}
		return r;
	}

	/**
	 * Converts a preview-pixel point or size to inches: displayTransform gives physical image
	 * units, which are divided by ProjectDefines.CanvasWidth for x and by 600 for y, then
	 * multiplied by that axis's print scale. The transform writes into a Point, so the physical
	 * value is rounded to whole units before dividing.
	 */
	final Point2D.Double toViewPoint(final Point pixelPoint) {

		Point xy = (Point) pixelPoint.clone();
		displayTransform.transform(xy, xy);

		// convert pixels to inches on actual printable area
		double pxWidth = (double) xy.x / ProjectDefines.CanvasWidth * printScaleX;
		double pxHeight = xy.y / 600.0 * printScaleY;
		return new Point2D.Double(pxWidth, pxHeight);
	}

	// position of trim in user units
	double viewX;
	double viewY;
	double viewWidth;
	double viewHeight;

	/**
	 * Called by OK. Writes the crop to the image only when it changed, then hides the dialog
	 * either way. With no crop the whole image is used, otherwise trimBounds is scaled to
	 * full-image pixels; in both cases the boundary keeps its position and takes the crop size
	 * times the image scale factors, and the change is added as an effect and posted as an
	 * undoable edit before the sub-image and boundary are adjusted.
	 */
	final void applyCrop() {
		// apply crop

		// store scaled bounds
		float scaleX = image.getScaleX();
		float scaleY = image.getScaleY();

		if (changed) {
			accept = true;
			if (cropX1 <= 0)
				cropX1 = 0;

			if (cropY1 <= 0)
				cropY1 = 0;

			cropX2 = cropX1 + cropWidth;
			cropY2 = cropY1 + cropHeight;

			if (cropX2 > scaledImage.getWidth()) {
				cropX2 = scaledImage.getWidth();
				cropWidth = Math.abs(cropX2 - cropX1);
			}

			if (cropY2 > scaledImage.getHeight()) {
				cropY2 = scaledImage.getHeight();
				cropHeight = Math.abs(cropY2 - cropY1);
			}

			Rectangle boundary = image.getBoundary();
			if (trimBounds == null) {

				int osx = boundary.x;
				int osy = boundary.y;

				// no crop: use the whole image
				cropX1 = 0;
				cropY1 = 0;
				// With false, rotateAndScale multiplies by inverseFitScale, and only when rotated.
				Rectangle r = rotateAndScale(new Rectangle(0, 0, image.getCurrentImage().getWidth(), image
						.getCurrentImage().getHeight()), false);
				cropWidth = r.width;
				cropHeight = r.height;

				// Example: a 1000x800 crop with scale factors 0.25 gives a boundary of 250x200 at
				// the old origin.
				Rectangle nBoundary = new Rectangle(osx, osy, (int) (cropWidth * scaleX), (int) (cropHeight
						* scaleY));

				// imageModified is restored after addEffect, so adding the effect leaves the flag
				// as it was.
				boolean modified = image.imageModified;
				ImageEditObject undoEffect = new ImageEditObject(30, new Rectangle(
						cropX1, cropY1, cropWidth, cropHeight), nBoundary);
				image.addEffect(undoEffect);
				image.imageModified = modified;
				Undo_ImageEdit edit = new Undo_ImageEdit(image);

				Builder.mainDialog.getUndo().postEdit(edit);

				image.isSubImage = false;
				image.adjustSubimage(new Rectangle(cropX1, cropY1, cropWidth, cropHeight));
				image.adjustRect(nBoundary);
			} else {

				Rectangle subBounds = trimBounds;

				logger.debug("Bounds before scaling: " + subBounds);
				// Maps preview pixels back to full-image pixels with truncation; a 2000-pixel
				// image shown 500 pixels wide turns crop x 37 into 148.
				double scaleX2 = (double) image.getCurrentImage().getWidth() / scaledImage.getWidth();

				double scaleY2 = (double) image.getCurrentImage().getHeight() / scaledImage.getHeight();
				logger.debug("Scale x: " + scaleX2);
				logger.debug("Scale y: " + scaleY2);

				int x = (int) (subBounds.getX() * scaleX2);
				int y = (int) (subBounds.getY() * scaleY2);
				int w = (int) (subBounds.getWidth() * scaleX2);
				int h = (int) (subBounds.getHeight() * scaleY2);
				subBounds = new Rectangle(x, y, w, h);

				logger.debug("Scaled bounds: " + subBounds);

				Rectangle sBounds = subBounds;

				int osx = boundary.x;
				int osy = boundary.y;
				Rectangle nBoundary = new Rectangle(osx, osy, (int) (sBounds.width * scaleX),
						(int) (sBounds.height * scaleY));

				boolean modified = image.imageModified;
				ImageEditObject undoEffect = new ImageEditObject(30,
						new Rectangle(sBounds.x, sBounds.y, sBounds.width, sBounds.height), nBoundary);
				image.addEffect(undoEffect);
				image.imageModified = modified;
				Undo_ImageEdit edit = new Undo_ImageEdit(image);
				Builder.mainDialog.getUndo().postEdit(edit);

				image.isSubImage = true;
				image.adjustSubimage(new Rectangle(sBounds.x, sBounds.y, sBounds.width, sBounds.height));
				image.adjustRect(nBoundary);
			}

		}

		// The dialog hides even when nothing changed, leaving accept false.
		this.setVisible(false);
	}

	static Logger logger = Logger.getLogger(CropImageDialog.class);
}
