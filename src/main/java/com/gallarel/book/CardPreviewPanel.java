/*
 * Builds a popup that previews up to three card pages side by side, with a generated branding
 * image as a fourth page. The constructor first sizes the preview from the main frame. It then
 * adds a title and finds the card collection from the canvas's current rendering. Next it picks
 * which cards to show, loads their images into a PreviewPageImages viewer, and adds arrow and
 * close controls. Last, it creates the open and close animators. createBrandingImage runs after
 * the card slots are filled and draws at the size computed first.
 */
package com.gallarel.book;

import com.gallarel.framework.Application;
import com.gallarel.framework.PainterFactory;
import com.gallarel.framework.gallery.TitleLabel;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.Animator.Direction;
import org.jdesktop.fuse.ResourceInjector;

public class CardPreviewPanel extends BackCoverPreviewPanel
{

	protected PreviewPageImages previewImages;
	
	public CardPreviewPanel()
	{
		// Width starts 30 pixels narrower than the content pane and is capped at the pane height,
		// and the height is derived for a two-page spread: a 830x700 pane gives width min(800,
		// 700) = 700 and height 350 divided by the page aspect ratio.
		previewWidth = Application.instance.getMainFrame().getContentPane().getWidth() - 30;
		previewHeight = Application.instance.getMainFrame().getContentPane().getHeight();
		previewWidth = Math.min(previewWidth, previewHeight);
		previewHeight = (int)((previewWidth/2)/DisplayUtil.getPageAspectRatio());
		
		// Reserves 140 pixels of frame height around the pages; if the spread does not fit, a
		// 600-pixel frame cuts height to 460 and width becomes 920 times the aspect ratio.
		if (previewHeight + 10 + 100 + 30 > Application.instance.getMainFrame().getHeight())
		{
			previewHeight = Application.instance.getMainFrame().getHeight() - (10 + 100 + 30);
			previewWidth =  (int)((previewHeight*DisplayUtil.getPageAspectRatio())*2.0);
		}
		// Runs before the appearance fields used below (corner roundness, paints, title colours
		// and font) are read.
		ResourceInjector.get().inject(true, this);
		this.setSize(0,0);
	
		// Rounded corners beyond 5 pixels need a non-opaque panel so the area outside the painted
		// rounded shape is not filled.
		if (cornerRoundness > 5)
		{
			this.setOpaque(false);
		}
		
		PainterFactory fact = Application.instance.getPainterFactory();
		this.setBackgroundPainter(fact.createPanelPainter(rounded, cornerRoundness, backgroundPaint, borderColor, borderWidth));
		TitleLabel label = new TitleLabel(Messages.getString("CardPreviewTitle"));
		label.setTextColor(titleTextColor);
		label.setHighlightColor(titleHighlightColor);
		label.setFont(titleFont);
		label.setBorder(BorderFactory.createEmptyBorder(3, 20, 0, 0));
		this.add(label, BorderLayout.NORTH);
		
		// get parentPage of this page
		com.gallarel.model.ProjectComponent page = Application.instance.getCanvas().getCurrentRendering();
		// A Page is replaced by its parent, so page becomes the container whose sub-components are
		// the cards counted below.
		if (page instanceof com.gallarel.model.Page)
		{
			page = ((com.gallarel.model.Page)page).getParent();
		}
		com.gallarel.model.Project project = com.gallarel.model.ProjectUtils.getCurrentProject(page);
		previewImages = new PreviewPageImages(this);
		pageFlipper = previewImages;
		String projectDir = project.projUtils.getProjectObjectFolder();
		
		pageCount = page.getSubComponents().size();
		int[] selectedPages;
		
		pageSetup:
		{
			// With more than three cards the user picks up to three. Cancelling, picking none or
			// picking too many sets canceled and skips the images and controls, but the
			// animators below are still created.
			if (pageCount > 3)
			{
				PageSelectionDialog selectPages = new PageSelectionDialog(this, Application.instance.getMainFrame());
				selectPages.setVisible(true);
				selectedPages = selectPages.pageSelector.getSelectedPages();
				
				if (!selectPages.confirmed ||
					selectedPages == null ||
					selectedPages.length == 0 ||
					selectedPages.length > 3)
				{
					canceled = true;
					break pageSetup;
				}
				
				pageCount = selectedPages.length;
			}
			else
			{
				// Three or fewer cards are all shown, numbered 1 to pageCount.
				selectedPages = new int[pageCount];
				for (int i = 0; i < pageCount; i++)
				{
						selectedPages[i] = i+1;	// page numbers start at 1
					 
				}
			}
		
			// pageImages[3] is the branding image
			
			BufferedImage brandingImage = previewImages.getBlankImage();
		
			// Slots 0 to 2 hold cards and slot 3 the branding image; with two cards, slot 2 gets
			// the blank image from previewImages.
			pageImages = new BufferedImage[4];
			for (int i = 0; i < 3; i++)
			{
				if (i >= pageCount)
				{
					pageImages[i] = brandingImage;
				}
				else
				{
					// Converts the 1-based selection back to a sub-component index.
					com.gallarel.model.Page cardPage = (com.gallarel.model.Page)page.getSubComponents().get(selectedPages[i]-1);
					String image = cardPage.getPropertyValue("pageimage");
					try
					{
						pageImages[i] = ImageLoader.load(projectDir + File.separator + image, 2, false);
					}
					catch (Exception e)
					{
						// A card whose image fails to load leaves a null slot; the error is logged
						// and the other cards still load.
						pageImages[i] = null;
						ErrorReporter.logException(e);
					}
				}
			}
			pageImages[3] = createBrandingImage();
			// From here pageCount counts all four slots, so the image set below is given 3.
			pageCount = 4;
			
			
			// Each page gets half the width left after the 10-pixel insets, e.g. a 700-pixel
			// preview gives 340.
			previewImages.setImageSet(projectDir, "", "png", pageCount - 1, (previewWidth-10-10)/2, previewHeight);
			previewImages.setInsets(10, 10);
			previewImages.setOpaque(false);
			previewImages.setGap(50);
			previewImages.setCurrentIndex(-1);
			this.add(previewImages, BorderLayout.CENTER);
			
			closeButton = fact.createButton(Messages.getString("Close"));
			closeButton.setMaximumSize(closeButton.getPreferredSize());
			closeButton.addActionListener(new PreviewNavCloseListener(this));

			ImageIcon up = new ImageIcon(this.getClass().getResource("/images/dlg/leftarrow32.png"));
			upArrow = new JLabel(up);
			ImageIcon down = new ImageIcon(this.getClass().getResource("/images/dlg/rightarrow32.png"));
			downArrow = new JLabel(down);
			Box buttonBox = Box.createHorizontalBox();
			buttonBox.setOpaque(false);
			buttonBox.setBorder(BorderFactory.createEmptyBorder(0,10, 10, 10));

			// The strut matches the close button width so the two glues centre the arrows in the
			// row.
			buttonBox.add(Box.createHorizontalStrut(closeButton.getPreferredSize().width));
			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(upArrow);
			buttonBox.add(Box.createHorizontalStrut(6));
			buttonBox.add(downArrow);
			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(closeButton);
			this.add(buttonBox, BorderLayout.SOUTH);

			PreviousNextClickListener pnListener = new PreviousNextClickListener(this);
			upArrow.addMouseListener(pnListener);
			downArrow.addMouseListener(pnListener);
		}

		
		// The extra 80 pixels hold the title and button rows.
		Dimension bounds = new Dimension(previewWidth, previewHeight + 80);

		showPopupAnimation = new Animator(1000, new OpenAnimationTarget(this, bounds));
		showPopupAnimation.setAcceleration(0.2f);
		showPopupAnimation.setDeceleration(0.4f);


		closeAnimator = new Animator(600, new CloseAnimationTarget(this));
		// Starting at fraction 1 and running backward makes the close target receive fractions
		// falling from 1 to 0.
		closeAnimator.setStartFraction(1f);
		closeAnimator.setStartDirection(Direction.BACKWARD); // play close
		closeAnimator.setAcceleration(0.4f);
		closeAnimator.setDeceleration(0.2f);	
	}

	/**
	 * Draws a white half-spread page with the branding icon centred horizontally, its bottom 10
	 * pixels above the lower edge; a 350x466 image and a 100x40 icon put it at x 125, y 416.
	 */
	@Override
	protected final BufferedImage createBrandingImage()
	{
		BufferedImage image;
		image = new BufferedImage(previewWidth/2, previewHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		// make the background white
        g2.setColor(Color.WHITE);
        g2.fillRect(0,0,image.getWidth(), image.getHeight());
        ImageIcon branding = new ImageIcon(this.getClass().getResource("/images/Toolbar/branding.png"));
        int x = (image.getWidth() - branding.getIconWidth())/2;
        int y = image.getHeight() - branding.getIconHeight() - 10;
        g2.drawImage(branding.getImage(), x, y, branding.getIconWidth(), branding.getIconHeight(), null);
		return(image);
	}

}
