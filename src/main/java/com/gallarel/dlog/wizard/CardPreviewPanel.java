/*
 * Builds the card-preview step of the export wizard: a header, one page-turning view and two arrow
 * labels on an absolutely positioned panel. The display aspect ratio picks the layout once, in the
 * constructor. Below 1.0 a side-by-side view goes in singlePageView; otherwise a stacked view goes
 * in spreadPageView, and later code picks the live view by testing which field is non-null.
 * loadPreviewPages fills pageImages with up to three included card pages read from the project
 * folder, plus a generated branding page in the last slot.
 */
package com.gallarel.dlog.wizard;

import com.gallarel.book.BackCoverBase;
import com.gallarel.book.FrontCoverBase;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.LogCategory;
import com.gallarel.model.Page;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXLabel;

/*******************************************************************************
 * A panel for previewing the digital card pages in the Export Wizard. Shows
 * the pages that are marked as included in the WizardData.
 */
public final class CardPreviewPanel extends StyledWizardPage
{

  //--------------------------------------------------------------------------
  JLabel previousArrow = new JLabel();
  JLabel nextArrow = new JLabel();
  /**
   * The constructor creates at most one of these two views and leaves the other null.
   */
  BackCoverBase singlePageView;
  FrontCoverBase spreadPageView;
  /**
   * Four slots: indices 0 to 2 hold included card pages and index 3 holds the branding page.
   */
  protected Image[] pageImages;
  private static Logger log = Logger.getLogger(LogCategory.class);

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Constructor for the card preview page.
   */
  public CardPreviewPanel()
  {
    try
    {
      setPanelColor(Color.WHITE);

      // With no layout manager every child is placed by setBounds, and the views are centred
      // within a 580-pixel width.
      setLayout(null);

      JXLabel headerLabel = new JXLabel("Review your card pages below. "
          + "Pages can be viewed by turning the pages from the corner or "
          + "by clicking on the arrows.");
      headerLabel.setLineWrap(true);
      headerLabel.setForegroundPainter(null);
      headerLabel.setFont(headerFont);
      headerLabel.setBounds(10, 0, 560, 35);
      headerLabel.setVerticalAlignment(SwingConstants.TOP);

      Project currentProject = AppContext.getProjectContext().project;
      String projectPath = currentProject.projUtils.getProjectObjectFolder();

      if (DisplayUtil.getAspectRatio() < 1.0)
      {
        // Pages side by side

        int simplePageWidth = 545;
        // Example with ratio 0.8: 272 / 0.8 gives 340, above 220, so the height becomes 220 and
        // the width 220 * 0.8 * 2 = 352, two facing pages of 176 each.
        int simplePageHeight = (int) (272 / DisplayUtil.getAspectRatio());
        if (simplePageHeight > 220)
        {
          simplePageHeight = 220;
          // Limit size to 220
          simplePageWidth = (int) (220 * DisplayUtil.getAspectRatio() * 2);
        }
        singlePageView = new BackCoverSource(this);
        singlePageView.setPageSource(projectPath, "", "png", 0,
            simplePageWidth / 2, simplePageHeight);
        singlePageView.setLayoutOptions(10, 1);
        singlePageView.setOpaque(false);
        singlePageView.setPageColor(Color.WHITE.getRGB());
        singlePageView.setBackground(new Color(0, 0, 0, 0));
        // With width 352 the view starts at x = (580 - 352) / 2 = 114 and measures 372 by 240.
        singlePageView.setBounds((580 - simplePageWidth) / 2, 50,
            simplePageWidth + 20, simplePageHeight + 20);

        ImageIcon leftArrow =
            new ImageIcon(getClass().getResource("/images/dlg/leftarrow32.png"));
        previousArrow = new JLabel(leftArrow);

        ImageIcon rightArrow =
            new ImageIcon(getClass().getResource("/images/dlg/rightarrow32.png"));
        nextArrow = new JLabel(rightArrow);

        // The arrows sit either side of x = 290 with a 6-pixel gap, the previous arrow ending at
        // 287 and the next starting at 293.
        previousArrow.setBounds(287 - rightArrow.getIconWidth(), 292,
            rightArrow.getIconWidth(), rightArrow.getIconHeight());

        nextArrow.setBounds(293, 292, rightArrow.getIconWidth(),
            rightArrow.getIconHeight());
      }
      else
      {
        // Pages stacked vertically

        int simplePageWidth = (int) (188 * DisplayUtil.getAspectRatio());
        // Page height is fixed at 188 and the width follows the ratio, for example 188 * 1.5 =
        // 282; the 385-pixel-tall view holds two such pages one above the other.
        spreadPageView = new FrontCoverSource(this);
        spreadPageView.setPageSource(projectPath, "", "png", 0,
            simplePageWidth, 188);
        spreadPageView.setLayoutOptions(0, 0);
        spreadPageView.setOpaque(false);
        spreadPageView.setPageColor(Color.WHITE.getRGB());
        spreadPageView.setBackground(new Color(0, 0, 0, 0));
        spreadPageView.setBounds(140, 40, simplePageWidth + 4, 385);

        ImageIcon upArrow = new ImageIcon(getClass().getResource("/images/dlg/uparrow32.png"));
        previousArrow = new JLabel(upArrow);

        ImageIcon downArrow = new ImageIcon(getClass().getResource("/images/dlg/downarrow32.png"));
        nextArrow = new JLabel(downArrow);

        // Both vertical arrows sit at x = 98, left of the view at x = 140, around y = 228:
        // previous ends at 225, next starts at 231.
        previousArrow.setBounds(98, 225 - downArrow.getIconHeight(),
            downArrow.getIconWidth(), downArrow.getIconHeight());

        nextArrow.setBounds(98, 231, downArrow.getIconWidth(),
            downArrow.getIconHeight());
      }

      add(headerLabel);
      if (singlePageView != null)
      {
        add(singlePageView);
      }
      else
      {
        add(spreadPageView);
      }
      add(previousArrow);
      add(nextArrow);
      ArrowClickListener mouseListener = new ArrowClickListener(this);
      previousArrow.addMouseListener(mouseListener);
      nextArrow.addMouseListener(mouseListener);

      pageImages = new Image[4];
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Queue the rest of the setup on the event thread.
    SwingUtilities.invokeLater(new DeferredRenderTask(this));
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Complete the page rendering, loading the preview pages.
   */
  @Override
  protected final void renderingPage()
  {
    super.renderingPage();
    log.debug("renderingPage page list");

    loadPreviewPages();
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Loads the images of the included pages and the branding page into the
   * preview.
   */
  public final void loadPreviewPages()
  {
    // Slots 0 to 2 are cleared so pages dropped from the selection since the last call do not
    // remain; slot 3 is rebuilt below.
    pageImages[0] = null;
    pageImages[1] = null;
    pageImages[2] = null;

    // Determine which pages to include
    int pageNumber = 1;
    int imagesLoaded = 0;
    // Keys are 1-based (Page:1, Page:2, ...) while project pages are 0-based. The scan stops at
    // the first missing key or after three images. Example: Page:1 TRUE, Page:2 FALSE, Page:3
    // TRUE, no Page:4 loads project pages 0 and 2 into slots 0 and 1 and leaves slot 2 null.
    Object pageIncluded = getWizardData("Page:" + pageNumber);
    while (pageIncluded != null && imagesLoaded < 3)
    {
      // Only a value equal to Boolean.TRUE counts; FALSE or any other value skips the page.
      if (pageIncluded.equals(Boolean.TRUE))
      {
        pageImages[imagesLoaded++] = loadPageImage(pageNumber - 1);
      }

      pageIncluded = getWizardData("Page:" + (++pageNumber));
    }
    pageImages[3] = createBrandingImage();

    if (singlePageView != null)
    {
      singlePageView.setPageCount(3);
    }
    else
    {
      spreadPageView.setPageCount(3);
    }
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Creates a white page of preview size with the branding logo near its
   * bottom edge.
   *
   * @return The branding page.
   */
  private Image createBrandingImage()
  {
    int imageWidth;
    int imageHeight;
    // One page is half of the side-by-side view's width at full height, for example 186 by 240, or
    // the full width and half the height of the stacked view, for example 286 by 192.
    if (singlePageView != null)
    {
      imageWidth = singlePageView.getWidth() / 2;
      imageHeight = singlePageView.getHeight();
    }
    else
    {
      imageWidth = spreadPageView.getWidth();
      imageHeight = spreadPageView.getHeight() / 2;
    }

    // TYPE_3BYTE_BGR has no alpha and starts black, so the white fill is what gives the page its
    // white background.
    BufferedImage image = new BufferedImage(imageWidth, imageHeight,
        BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D graphics = (Graphics2D) image.getGraphics();
    graphics.setColor(Color.WHITE);
    graphics.fillRect(0, 0, image.getWidth(), image.getHeight());

    ImageIcon brandingIcon =
        new ImageIcon(getClass().getResource("/images/Toolbar/branding.png"));
    int iconWidth = brandingIcon.getIconWidth();
    int iconHeight = brandingIcon.getIconHeight();

    // Shrink the logo when it is wider than the page.
    if (iconWidth > image.getWidth())
    {
      // The logo is scaled once to 65 percent, so a 200-pixel logo on a 186-pixel page becomes 130
      // pixels.
      iconWidth = Math.round(iconWidth * 0.65F);
      iconHeight = Math.round(iconHeight * 0.65F);
    }

    AffineTransform transform = graphics.getTransform();
    // For ratios of 1.0 and above, a half turn about the image centre moves the logo drawn at the
    // bottom to the top edge, upside down.
    if (DisplayUtil.getAspectRatio() >= 1.0)
    {
      // Turn the logo upside down for the vertical layout.
      graphics.rotate(Math.PI, image.getWidth() / 2, image.getHeight() / 2);
    }
    int iconX = (image.getWidth() - iconWidth) / 2;
    // The logo is bottom-centred with a 10-pixel margin, and drawImage scales it to iconWidth by
    // iconHeight.
    int iconY = image.getHeight() - iconHeight - 10;
    graphics.drawImage(brandingIcon.getImage(), iconX, iconY, iconWidth,
        iconHeight, null);
    graphics.setTransform(transform);

    return image;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Loads the image for the card page from the Project.
   *
   * @param pageNumber Index for the card page.
   * @return Image loaded from the project.
   */
  private static Image loadPageImage(final int pageNumber)
  {
    Image pageImage = null;

    Project project;
    ProjectComponent pageRoot;
    Page pageLink;
    String imageFileName;
    String imageFilePath;

    // Get the current root node.
    pageRoot = AppContext.getCanvas().getCurrentRendering();

    // If the node is a leaf, use its parent.
    if (pageRoot instanceof Page)
    {
      // When the canvas shows a single Page, its parent supplies the list of pages indexed below.
      pageRoot = pageRoot.getParent();
    }

    // Get the project folder.
    project = ProjectUtils.getCurrentProject(pageRoot);
    String projectPath = project.projUtils.getProjectObjectFolder();

    // pageNumber must be a valid 0-based child index and that child must be a Page; neither
    // failure is caught by the try below.
    pageLink = (Page) pageRoot.getSubComponents().get(pageNumber);

    // Look for the LEAF pageimage attribute.
    imageFileName = pageLink.getPropertyValue("pageimage");

    // Build the full path and load the image.
    try
    {
      imageFilePath = projectPath + File.separator + imageFileName;

      // Toolkit.createImage returns at once and reads the file later, so a missing file usually
      // shows up only when the image is drawn.
      pageImage = Toolkit.getDefaultToolkit().createImage(imageFilePath);
    }
    catch (Exception e)
    {
      ErrorReporter.report(e);
    }

    return pageImage;
  }

  //--------------------------------------------------------------------------
  /***************************************************************************
   * Returns a short (single-word) description for the page. Used in the wizard
   * panel tree display.
   *
   * @return Page name.
   */
  public static String getDescription()
  {
    return "Card Preview";
  }
}
