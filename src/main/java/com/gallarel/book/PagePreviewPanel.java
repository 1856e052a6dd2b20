/*
 * Builds a popup panel that previews up to three pages of the current section in a flipping image
 * view, plus a fourth branding image, with arrow labels to step through them and a close button.
 * The byte constructor does the work: it sizes the preview from the main frame, calls buildLayout,
 * then creates the open and close animators. buildLayout injects resources, may ask the user to
 * pick pages, and fills pageImages, which PagePreviewImages reads by index. It also wires
 * ArrowClickListener and PagePreviewCloseListener back to this panel's fields.
 */
package com.gallarel.book;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.PainterFactory;
import com.gallarel.framework.gallery.TitleLabel;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;

/**
 * Fields are protected, so the listeners and image supplier in this package read them directly.
 */
public class PagePreviewPanel
extends JXPanel
{
/* Major components */
protected int previewHeight, previewWidth;
protected int pageCount;
protected Animator closeAnimator;
protected FrontCoverBase pageFlipper;
protected JButton closeButton;
protected JLabel upArrow, downArrow;

/* UIManager parameters */
@InjectedResource(key="GalleryPanel.popupRoundness")
protected int cornerRoundness = 0;

@InjectedResource(key="GalleryPanel.popupBackground")
protected GradientPaint backgroundPaint;

@InjectedResource(key="GalleryPanel.popupBorderColor")
protected Color borderColor;

@InjectedResource(key="GalleryPanel.popupRounded")
protected boolean rounded = false;

@InjectedResource(key="GalleryPanel.popupBorderWidth")
protected float borderWidth;

@InjectedResource(key="GalleryPanel.popupTitleTextColor")
protected Color titleTextColor;

@InjectedResource(key="GalleryPanel.popupTitleTextHighlight")
protected Color titleHighlightColor;

@InjectedResource(key="GalleryPanel.popupTitleFont")
protected Font titleFont;

/**
 * Four slots: indexes 0 to 2 hold page images or defaults, and index 3 holds the branding image.
 */
protected BufferedImage[] pageImages;
public Animator showPopupAnimation;

/**
 * Set by buildLayout when page selection is abandoned; the panel is then only partly built.
 */
public boolean canceled = false;

/**
 * Only sets the layout, so no flipper, images or animators are created and closeAnimator stays
 * null.
 */
public PagePreviewPanel() { super(new BorderLayout()); }

public PagePreviewPanel(byte dummy)
{
	super(new BorderLayout());
	// Height is the content pane height minus 110, and width is half of that times the aspect
	// ratio; e.g. 710 gives 600, and (600 / 2) * 1.5 gives 450.
	previewHeight = AppContext.instance.getMainFrame().getContentPane().getHeight() - 110;
	previewWidth = (int) ((previewHeight / 2)
						* DisplayUtil.getAspectRatio());
	buildLayout();

	// The open animation targets 60 pixels more than the preview on each axis, e.g. 510 x 660 for
	// a 450 x 600 preview.
	showPopupAnimation = new Animator(1000,
			new OpenAnimationTarget(this, new Dimension(previewWidth + 60, previewHeight + 60)));
	showPopupAnimation.setAcceleration(0.2f);
	showPopupAnimation.setDeceleration(0.4f);

	closeAnimator = new Animator(600,
								 new CloseAnimationTarget(this));
	// Starting at fraction 1.0 and running backward, the close target receives fractions falling
	// toward 0 over 600 ms.
	closeAnimator.setStartFraction(1.0f);
	closeAnimator.setStartDirection(Animator.Direction.BACKWARD);
	closeAnimator.setAcceleration(0.4f);
	closeAnimator.setDeceleration(0.2f);
}

private void buildLayout()
{
	// Injection must run first, because every injected field below is read only after this call.
	ResourceInjector.get().inject(true, this);

	setSize(0, 0);

	if(cornerRoundness > 5)
		setOpaque(false);

	PainterFactory fac = AppContext.instance.getPainterFactory();
	setBackgroundPainter(fac.createPanelPainter(rounded,
									cornerRoundness,
									backgroundPaint, borderColor, borderWidth));

	// View title header
	TitleLabel title = new TitleLabel(Messages.get("CardPreviewTitle"));
	title.setTextColor(titleTextColor);
	title.setHighlightColor(titleHighlightColor);
	title.setFont(titleFont);
	title.setBorder(BorderFactory.createEmptyBorder(3, 20, 0, 0));
	add(title, BorderLayout.NORTH);

	// When the canvas shows a single Page, its parent is used, so page is the container whose
	// sub-components are the candidates.
	ProjectComponent page = AppContext.getCanvas().getCurrentRendering();
	if(page instanceof Page) page = page.getParent();
	Project project = ProjectUtils.getCurrentProject(page);

	pageFlipper = new PagePreviewImages(this);

	String imageDir = project.projUtils.getProjectObjectFolder();

	// Starts as the number of sub-components; it is later narrowed to the selection and finally
	// set to 4.
	pageCount = page.getSubComponents().size();
	int[] pageNumbers = null;

	// With more than three pages the user must pick one to three. Cancelling, or picking none or
	// too many, sets canceled and returns early. The images, flipper setup and close button
	// are then never built, so callers must check the flag.
	if(pageCount > 3) // open dialog to ask for selecting pages
	{
		PageSelectionDialog diag = new PageSelectionDialog(this, AppContext.instance.getMainFrame());
		diag.setVisible(true);
		// Selected numbers are 1-based, since the lookup below subtracts 1.
		pageNumbers = diag.pageList.getSelectedPages();
		if(	!diag.confirmed ||
			pageNumbers == null || pageNumbers.length == 0 ||
			pageNumbers.length > 3)
		{
			canceled = true;
			return;
		}
		pageCount = pageNumbers.length;
	}
	else
	{
		// With three or fewer, every sub-component is used in order, e.g. two children give {1,
		// 2}.
		pageNumbers = new int[pageCount];

		for(int i = 0; i < pageCount; i++) pageNumbers[i] = i + 1;
	}

	BufferedImage defaultImage = pageFlipper.getDefaultImage(0);
	pageImages = new BufferedImage[4]; // 4 = 3 images + 1 branding image

	// Slots past the chosen count get the default image; e.g. with two pages, slots 0 and 1 are
	// loaded and slot 2 is the default.
	for(int i = 0; i < 3; i++)
	{
	 if(i >= pageCount)
	 {
	  /* If less than 3 then use default image */
	  pageImages[i] = defaultImage;
	  continue;
	 }
	 // Every chosen child must be a Page, or this cast throws.
	 Page leaf = (Page) page.getSubComponents().get(pageNumbers[i] - 1);
	 // The file named by the page's pageimage property is resolved inside the project's object
	 // folder.
	 String imageName = leaf.getPropertyValue("pageimage");

	 try
	 {
	  BufferedImage img = ImageLoader.loadImage(imageDir + File.separator
													+ imageName,
													2, false);
	  pageImages[i] = img;
	 }
	 catch(Exception e)
	 {
	  // A failed load leaves the slot null and reports the error without stopping the layout.
	  pageImages[i] = null;
	  ErrorReporter.report(e);
	 }
	}
	pageImages[3] = createBrandingImage();
	// Now counts the branding slot as well, so the down arrow can advance to index 3.
	pageCount = 4;

	// Passes pageCount - 1 = 3 and a height of (previewHeight - 20) / 2, e.g. 290 for a 600
	// preview.
	pageFlipper.init(imageDir, "", "png", pageCount - 1,
			previewWidth, (previewHeight - 20) / 2);
	pageFlipper.setSpacing(10, 10);
	pageFlipper.setOpaque(false);
	pageFlipper.setFrameDelay(50);
	// At -1, the first down click moves to index 0; up is allowed only while the index is 0 or
	// more.
	pageFlipper.setCurrentIndex(-1);
	add(pageFlipper, BorderLayout.CENTER);

	// ===================================================
	// Add Up and Down arrows required for navigation
	ImageIcon upArrowImage = new ImageIcon(this.getClass().getResource(
			"/images/dlg/uparrow32.png"));
	upArrow = new JLabel(upArrowImage);

	ImageIcon downArrowImage = new ImageIcon(this.getClass().getResource(
			"/images/dlg/downarrow32.png"));
	downArrow = new JLabel(downArrowImage);
	// Both arrows use the down icon's size and sit 3 pixels above and below the middle; e.g. for
	// 600 with a 32-pixel icon, y is 265 and 303.
	upArrow.setBounds(0, previewHeight / 2 - downArrowImage.getIconHeight() - 3,
			downArrowImage.getIconWidth(),
			downArrowImage.getIconHeight());
	downArrow.setBounds(0, previewHeight / 2 + 3,
			downArrowImage.getIconWidth(),
			downArrowImage.getIconHeight());
	JPanel rightGlassPane = new JPanel();
	// A null layout keeps the explicit setBounds positions of the arrows.
	rightGlassPane.setLayout(null);
	rightGlassPane.setPreferredSize(
			new Dimension(38, previewHeight));
	rightGlassPane.setOpaque(false);
	rightGlassPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
	rightGlassPane.add(upArrow);
	rightGlassPane.add(downArrow);
	// ===================================================
	// Create close button
	closeButton = fac.createButton(Messages.get("Close"));
	// Capping the maximum at the preferred size stops the box layout from stretching the button.
	closeButton.setMaximumSize(closeButton.getPreferredSize());
	closeButton.addActionListener(new PagePreviewCloseListener(this));

	Box buttonPanel = Box.createHorizontalBox();
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(closeButton);
	add(buttonPanel, BorderLayout.SOUTH);
	add(rightGlassPane, BorderLayout.EAST);
	// add mouse listeners
	ArrowClickListener mouseListener = new ArrowClickListener(this);
	// One listener serves both arrows and tells them apart by event source.
	upArrow.addMouseListener(mouseListener);
	downArrow.addMouseListener(mouseListener);
}

/**
 * Changes only direct children; nested components keep their own visibility.
 */
protected final void setChildrenVisible(boolean visible)
{
	for(Component c : getComponents())
		c.setVisible(visible);
}

/**
 * Starts closeAnimator, which only the byte constructor creates.
 */
protected final void playCloseAnimation() { closeAnimator.start(); }

/**
 * Creates an image with the branding logo drawn upside down.
 */
protected BufferedImage createBrandingImage()
{
	// Matches one preview slot: previewWidth by half of previewHeight, e.g. 450 x 300.
	BufferedImage ret = new BufferedImage(
			previewWidth, previewHeight / 2,
			BufferedImage.TYPE_3BYTE_BGR);
	Graphics2D g2d = (Graphics2D) ret.getGraphics();
	// fill image
	g2d.setColor(Color.WHITE);
	g2d.fillRect(0, 0, ret.getWidth(), ret.getHeight());

	// start "rotating"
	AffineTransform at = g2d.getTransform();
	// A half turn about the centre maps (x, y) to (w - x, h - y), so the logo drawn 10 pixels
	// above the bottom appears 10 pixels below the top, upside down.
	g2d.rotate(Math.PI, ret.getWidth() / 2, ret.getHeight() / 2);

	// Paint branding logo
	ImageIcon brandLogo = new ImageIcon(getClass().getResource(
		"/images/Toolbar/branding.png"));
	int x = (ret.getWidth() - brandLogo.getIconWidth()) / 2;
	int y = ret.getHeight() - brandLogo.getIconHeight() - 10;
	g2d.drawImage(brandLogo.getImage(),
			x, y, brandLogo.getIconWidth(),
			brandLogo.getIconHeight(), null);
	// end rotation
	g2d.setTransform(at);
	return ret;
}
}
