/*
 * Renders project pages into an off-screen ARGB image, then paints that image on a Swing panel,
 * zoomed and centred, and adds outlines, selection handles, guides and watermarks. render(page)
 * picks the page (for a Category, the slide-show page) and works out the one or two pages of the
 * spread. It then redraws the image through drawPage, drawParentObjects and drawTrimArea.
 * paintComponent only scales and copies the image, so a model change shows after a render() call.
 * The zoom and the offsets found in paintComponent convert between screen and page units for hit
 * tests, image drag-and-drop, and the move, resize, rotate and fill notices the panel observes
 * from selection containers, recording undo edits. Separate print methods draw a page and its
 * parents' overlay objects onto a caller's Graphics2D.
 */
package com.gallarel.renderer;

import com.gallarel.dlog.ProgressDialogInterface;
import com.gallarel.dlog.TemplateImageDialog;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MDIDesktopPane;
import com.gallarel.framework.PageTable;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.LayersGallery;
import com.gallarel.framework.ui.PointModel;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LineObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.SpannerObject;
import com.gallarel.model.TextObject;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.HiresPreviewAction;
import com.gallarel.ui.actions.SetObjectToSpan;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_MoveEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_RemoveEdit;
import com.gallarel.ui.undo.Undo_Rotation;
import com.gallarel.util.ChangeObjectData;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ImageTransferHandler;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * This class controls the rendering of each {@link com.gallarel.model.Page}
 * model
 */
@SuppressWarnings("serial")
public class ProjectCanvas extends JPanel implements DropTargetListener,
    Cloneable, Observer
{

  /**
   * The internal record pointer used to hold the current page settings
   */
  private ProjectComponent currentPage = null;
  /**
   * Top of the tree the shown page belongs to, found by setRoot. render and setPage set it only
   * while it is null, from the first page they are given. It is cast to Project wherever book and
   * file settings are read.
   */
  private ProjectComponent rootComponent = null;

  /**
   * Holds the whole spread at renderScale; render draws into it and paintComponent copies it to
   * the screen. Its width is CanvasWidth (doubled in SPREAD view) times renderScale, and its
   * height is CanvasHeight times renderScale.
   */
  private BufferedImage offScreenImage = null;

  /**
   * Pages shown side by side: slot 0 is the left page and slot 1 the right. SINGLE view uses only
   * slot 0. In SPREAD view an empty slot is drawn as a placeholder page.
   */
  private final ProjectComponent[] pageSpread =
      new ProjectComponent[2];

  /**
   * Colour painted over the canvas when no project is open; the resource injector may replace this
   * default.
   */
  @InjectedResource(key = "TreeDialog.noProjectBackground")
  protected Color defaultCanvasColor = Color.WHITE;

  /**
   * Colour given to empty photo templates under a drag while dragOver renders them.
   */
  @InjectedResource(key = "TreeDialog.dragOverSelection")
  public Color defaultDragOverColor = Color.YELLOW;

  /**
   * Graphics of offScreenImage, replaced each time prepareOffScreenImage runs and set to null by
   * clean; while it is null, render draws nothing.
   */
  private Graphics2D offScreenGraphics = null;

  /**
   * Zoom from logical page units to screen pixels. getScale and getZoom hand out this same
   * instance and setScale changes it in place, so anyone holding it sees every change.
   */
  private Point2D.Double scale = new Point2D.Double(1, 1);
  /**
   * Factor by which the off-screen image is larger than logical units: 1, or 2 when the
   * inflateCanvas preference is set and the project is not large. paintComponent divides it back
   * out.
   */
  private int renderScale = 1;

  /**
   * Only read and written through canDrawRubberBand and setCanDrawRubberBand; nothing else in this
   * class uses it.
   */
  private boolean canDrawRubberBand = false;

  /**
   * This property is used by the page objects. They can check this property to
   * determine if they should draw their preview or final renderings
   */
  public boolean drawForPreview = false;

  /**
   * This property is used by the page objects. They can check this property to
   * determine if they should draw their preview or final renderings
   */
  public boolean drawForRuntime = false;

  /**
   * This property is used by the page objects. They can check this property to
   * determine if they should draw their preview or final renderings.
   */
  public boolean drawForCompile = false;

  /**
   * Copied into each link object's showLink before drawing, but only when links draw as final: in
   * preview, runtime or compile mode, or always when drawn as a parent's overlay object.
   */
  public boolean showLinks = false;

  /**
   * This property is used to indicate the spacing used for the grid
   */
  public static int gridSize = 18;

  /**
   * This property is used to indicate the user wants to display the grid
   */
  public static boolean showGrid = false;
  /**
   * This property is used to indicate the user wants to snap movable objects to
   * the grid
   */
  public static boolean snapToGrid = false;
  public static boolean showPosition = true;
  /**
   * Static, so every canvas shares it; when set, paintComponent copies only the trim box of the
   * off-screen image instead of the whole image.
   */
  public static boolean showTrimmed = false;

  /**
   * Trim overlay choices. cropNone turns the overlay off; drawTrimArea turns each other value into
   * a shape, and paintComponent repeats the sizing part of that work when showTrimmed is set.
   */
  public enum TrimArea
  {
    cropNone, trimLarge, trimSmall, crop8x10, crop5x7, crop4x6, cropA4, tvSafe, crop1x2, cropBySize, cropBook, cropCard, cropCover, trimCards, cropCD, cropCalendar, trifold, swatchbook, cropEasel, cropTag, boardbook, cropSB
  }
  private TrimArea trimArea = TrimArea.cropNone;

  public int printingPage = -1;

  /**
   * This model is used to store the location of the mouse cursor on the canvas
   */
  public PointModel pm = new PointModel();

  /**
   * FIXED keeps whatever zoom the caller sets; VARIABLE makes setScaleMode fit the page into the
   * canvas container.
   */
  public enum ScaleMode
  {
    FIXED, VARIABLE
  }
  private ScaleMode scaleMode = ScaleMode.FIXED;

  /**
   * SPREAD shows two pages side by side and doubles the off-screen image width; SINGLE shows one.
   */
  public enum ViewMode
  {
    SINGLE, SPREAD
  }
  private ViewMode viewMode = ViewMode.SINGLE;

  private static Logger logger = Logger.getLogger(ProjectCanvas.class);

  /**
   * Lower bound for the panel size. In VARIABLE mode the preferred size drops below it only when
   * the fitted page is smaller in width or height.
   */
  private static final Dimension minimumSize = new Dimension(200, 200);
  /**
   * Width in pixels of the drop shadow. setScaleMode also keeps this margin free around a fitted
   * page.
   */
  public static int SHADOW_BORDER_SIZE = 8;
  private DropShadowBorder shadowBorder;

  /**
   * Screen offset of the page image inside the panel, recomputed on every paint so the image stays
   * centred. The point and rectangle conversions below subtract or add it.
   */
  private int offsetX = 0;
  private int offsetY = 0;

  private boolean objectDragging = false;
  /**
   * Last logical drag point; dragOver returns early while the point stays the same, so it renders
   * at most once per change of logical position.
   */
  private Point lastDragPoint;

  public ProjectCanvas()
  {
    try
    {
      // Injection replaces the annotated colours; if it throws, the declared defaults stay.
      ResourceInjector.get().inject(true, this);
    }
    catch (Exception ex)
    {
      // ignore when resources couldn't be injected
    }
    // Builds the off-screen image and sizes the panel before any listener is attached.
    resetCanvas();
    // Only motion events are handled here; this class adds no listener for presses or releases.
    MouseHandler mouseHandler = new MouseHandler();
    addMouseMotionListener(mouseHandler);

    // The canvas is its own drop listener, so dragEnter, dragOver, dragExit and drop below run for
    // drops onto it.
    setDropTarget(new DropTarget(this, this));
    // transferHandler is declared further down, but as a field initializer it is already set when
    // the constructor body runs.
    setTransferHandler(transferHandler);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Object's field-by-field copy: the clone shares the off-screen image, its graphics, the
    // pageSpread array and the scale object with this canvas.
    return super.clone();
  }

  public void resetCanvas()
  {
    // Not opaque, so the panel paints no background of its own; only the page image, shadow and
    // frame cover it.
    setOpaque(false);
    // clean requires existing graphics; besides disposing them, it cleans the root's page objects.
    if (offScreenGraphics != null)
    {
      clean();
    }
    // Keeps the image when its size still fits the view mode and render scale, and always takes
    // new graphics from it.
    prepareOffScreenImage();
    // The zoom returns to 1, in the scale object the rulers measure through, and the panel sizes
    // are recomputed from it.
    shadowBorder = null;
    setScale(1, 1);
    try
    {
      final ProjectCanvas canvasPanel = this;
      // absolute positioning
      canvasPanel.setLayout(null);

      canvasPanel.setMinimumSize(minimumSize);

      // Uses the scale just reset to 1, so the size is the page in logical units, doubled in width
      // for SPREAD view.
      final Dimension dimension = canvasPanel.calculateDimension();

      canvasPanel.setMaximumSize(dimension);
      canvasPanel.setPreferredSize(dimension);

      // Made only after sizing succeeds; a failure above leaves no shadow, and paintComponent then
      // skips it.
      shadowBorder =
          new DropShadowBorder(Color.BLACK, SHADOW_BORDER_SIZE);
    }
    catch (final Throwable e)
    {
      ErrorHandler.handleError(e);
    } // catch
  }

  private void prepareOffScreenImage()
  {
    Prefs preferences = Prefs.getInstance();
    // renderScale changes only when the preference exists; without it the previous value is kept,
    // starting at 1.
    if (preferences.getProperty("inflateCanvas") != null)
    {
      // -- render at double size unless this is a large project
      renderScale = (ProjectDefines.isLargeProjectType() ? 1 : 2);
    }

    // Example: a canvas width of 800 in SPREAD view at render scale 2 gives 800 shifted left once
    // to 1600, times 2, so 3200 pixels.
    final int width =
        ((viewMode == ViewMode.SPREAD) ? ProjectDefines.CanvasWidth << 1
            : ProjectDefines.CanvasWidth)
            * renderScale;
    final int height = ProjectDefines.CanvasHeight * renderScale;
    // A new image is allocated only when the size changed, so repeated renders in one mode reuse
    // it.
    if ((offScreenImage == null) || (offScreenImage.getWidth() != width)
        || (offScreenImage.getHeight() != height))
    {
      logger.debug("New offScreenImage at: " + width + "x" + height + ", "
          + renderScale);
      offScreenImage = null;
      offScreenImage =
          new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    // The old graphics are disposed before new ones are taken from the possibly new image.
    if (offScreenGraphics != null)
    {
      offScreenGraphics.dispose();
    }
    offScreenGraphics = offScreenImage.createGraphics();

    // Starts white, the same colour render clears to.
    offScreenGraphics.setColor(Color.white);
    offScreenGraphics.fillRect(0, 0, offScreenImage.getWidth(), offScreenImage
        .getHeight());
  }

  public void setRoot(ProjectComponent root)
  {
    rootComponent = root;
    // Climbs parents until one has none, so any node of a tree gives the same root; null stays
    // null.
    while ((rootComponent != null) && (rootComponent.getParent() != null))
    {
      rootComponent = rootComponent.getParent();
    }
  }

  /**
   * Main rendering method that renders the content of the object
   * 
   * @param sourcePage A reference to the page component that contains the
   *          objects to render
   */
  public void render(final ProjectComponent sourcePage)
  {
    ProjectComponent page = sourcePage;
    // A Category stands for a slide show: the child picked in the page table is shown, or else the
    // category itself or null, as getSlideShowPage decides.
    if (page instanceof Category)
    {
      page = getSlideShowPage((Category) page);
    }

    // Switching pages deselects and cleans the old page's objects and removes the panel's children
    // first. Rendering the same page again keeps its selection.
    if (currentPage != null)
    {
      if (currentPage != page)
      {
        cleanUp();
      }
    }
    currentPage = page;

    if (rootComponent == null)
    {
      setRoot(page);
    }

    // The spread must be settled before drawing, since render() draws only what pageSpread holds
    // and updateSpreadPages may resize the image.
    updateSpreadPages();

    render();
  }

  public void render()
  {
    // After clean nothing can be drawn until prepareOffScreenImage makes new graphics.
    if (offScreenGraphics == null)
    {
      return;
    }
    // Clears the whole image, so nothing of an earlier page or view mode is left.
    offScreenGraphics.setBackground(Color.white);
    offScreenGraphics.clearRect(0, 0, offScreenImage.getWidth(), offScreenImage
        .getHeight());

    // Saved so each page's translation, scale and clip can be set back once the loop ends.
    AffineTransform originalTransform = offScreenGraphics.getTransform();
    Shape originalClip = offScreenGraphics.getClip();

    for (int i = 0; i < pageSpread.length; i++)
    {

      ProjectComponent page = null;

      // An empty slot gets a placeholder only in SPREAD view; in SINGLE view slot 1 is always
      // empty and is passed over.
      if ((page = pageSpread[i]) == null)
      {
        if (viewMode == ViewMode.SPREAD)
        {

          // The placeholder text is drawn in image pixels, not logical units, so the font size is
          // multiplied by renderScale to look the same.
          int panelWidth =
              offScreenImage.getWidth() / 2;
          String text = "This page intentionally left blank";
          String subText = "(inside of cover)";

          // Right half: the translation lasts until the original transform is set back after the
          // loop, and slot 1 is the last one drawn.
          if (i > 0)
          {
            offScreenGraphics.translate(panelWidth, 0);
            subText = "(end sheet)";
          }

          // The other page decides the wording: when it is the first or last child of its parent,
          // this half is greyed as the cover. Example: the cover at index 0 goes into slot 1, so
          // the empty left half says the back cover will be printed there.
          ProjectComponent nextComponent = null;
          if (i == 0)
          {
            nextComponent = pageSpread[1];
          }
          else
          {
            nextComponent = pageSpread[0];
          }

          if (nextComponent != null)
          {
            List<ProjectComponent> components = nextComponent.getParent().getSubComponents();

            int index = components.indexOf(nextComponent);

            if ((index == 0) || (index == (components.size() - 1)))
            {
              offScreenGraphics.setColor(Color.LIGHT_GRAY);
              offScreenGraphics.fillRect(0, 0, panelWidth, offScreenImage
                  .getHeight());
              if (index == 0)
              {
                subText = "(Back cover will be printed here)";
              }
              else
              {
                subText = "(Front cover will be printed here)";
              }
            }
          }

          Font font = new Font("SansSerif", Font.PLAIN, 16 * renderScale);
          offScreenGraphics.setFont(font);

          offScreenGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);

          offScreenGraphics.setColor(Color.DARK_GRAY);

          FontMetrics fontMetrics = offScreenGraphics.getFontMetrics();
          LineMetrics lineMetrics =
              font.getLineMetrics(text, offScreenGraphics.getFontRenderContext());

          int width = fontMetrics.stringWidth(text);
          float height = lineMetrics.getHeight();

          // Centres each line in its half: with a half width of 1600 and text 400 wide, x is 600.
          // The second line goes one line height below the first.
          int x = (panelWidth - width) / 2;
          int y = offScreenImage.getHeight() / 2;

          offScreenGraphics.drawString(text, x, y);

          width = fontMetrics.stringWidth(subText);
          x = (panelWidth - width) / 2;

          offScreenGraphics.drawString(subText, x, y + height);
        }
        continue;
      }
      // Each page is clipped to its half so objects hanging past its edge do not paint onto the
      // other page; the right page is also shifted by half the image width.
      if (viewMode == ViewMode.SPREAD)
      {
        if (i == 0)
        {
          offScreenGraphics.setClip(0, 0, offScreenImage.getWidth() / 2,
              offScreenImage.getHeight());

        }
        else
        {
          offScreenGraphics.setClip(offScreenImage.getWidth() / 2, 0,
              offScreenImage.getWidth(), offScreenImage.getHeight());

          offScreenGraphics
              .translate(offScreenImage.getWidth() / 2, 0);
        }
      }

      // Shows a wait cursor on the main window while a page draws, when a main window exists.
      JRootPane rootPane = null;
      if (Builder.mainDialog != null)
      {
        rootPane = Builder.mainDialog.getFrame().getRootPane();
      }
      if (rootPane != null)
      {
        rootPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }

      // pageTransform is kept without the renderScale factor so it can be set back after this
      // page. The factor is added only when the transform does not already scale that much.
      AffineTransform pageTransform = offScreenGraphics.getTransform();
      if (pageTransform.getScaleX() < renderScale)
      {
        offScreenGraphics.scale(renderScale, renderScale);
      }

      // Background, the page's own objects and its parents' overlay objects, in that order.
      drawPage(page);

      // The old grid shows only in editing views and only while the newer guides feature is off;
      // in the opposite case drawGuides draws guides during paint.
      if (!drawForPreview && !drawForRuntime && !drawForCompile
          && (Builder.mainDialog != null) && showGrid
          && !FeatureMap.getInstance().get("UseNewGuidesNotGrid"))
      {

        offScreenGraphics.setColor(Color.gray);
        // Lines every gridSize logical units, starting one step in: with 18, at 18, 36, 54 and so
        // on, short of the canvas edge.
        for (int x = gridSize; x < (ProjectDefines.CanvasWidth); x += gridSize)
        {
          offScreenGraphics.drawLine(x, 0, x, ProjectDefines.CanvasHeight);
        }
        for (int y = gridSize; y < ProjectDefines.CanvasHeight; y += gridSize)
        {
          offScreenGraphics.drawLine(0, y, (ProjectDefines.CanvasWidth), y);
        }

        // The centre lines are two units thick: at midX - 1 and midX, and at midY and midY + 1.
        int midX = (ProjectDefines.CanvasWidth / 2);
        offScreenGraphics.drawLine(midX - 1, 0, midX - 1, ProjectDefines.CanvasHeight);
        offScreenGraphics.drawLine(midX, 0, midX, ProjectDefines.CanvasHeight);

        int midY = (ProjectDefines.CanvasHeight / 2) - 1;
        offScreenGraphics.drawLine(0, midY, (ProjectDefines.CanvasWidth), midY);
        offScreenGraphics
            .drawLine(0, midY + 1, (ProjectDefines.CanvasWidth), midY + 1);
      }

      // Locked pages get a yellow watermark at 25 percent opacity in editing views. Portrait pages
      // (aspect below 1) start at 40 with size 130, turned by pi/5. Square pages start at 50 with
      // size 150, and wider ones at 95 with size 160; both of these turn by pi/6.
      if (page.isLocked() && !drawForPreview && !drawForRuntime && !drawForCompile)
      {
        float startX = 95;
        int fontSize = 160;
        double angle = 6;
        if (ProjectDefines.getAspectRatio() < 1)
        {
          startX = 40;
          fontSize = 130;
          angle = 5;
        }
        else
        {
          if (ProjectDefines.getAspectRatio() == 1)
          {
            startX = 50;
            fontSize = 150;
          }
        }
        AttributedString aStr = new AttributedString(Res.get("WMRK_LOCKED"));

        Font font = new Font("Serif", Font.BOLD, fontSize);
        aStr.addAttribute(TextAttribute.FONT, font);
        offScreenGraphics.setFont(font);

        // Transform and composite are saved and set back so the tilt and transparency do not reach
        // the trim overlay.
        AffineTransform at = offScreenGraphics.getTransform();
        Composite composite = offScreenGraphics.getComposite();
        offScreenGraphics.setComposite(AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, 0.25f));
        offScreenGraphics.setColor(Color.yellow);
        offScreenGraphics.translate(startX, 500.0);
        offScreenGraphics.rotate(-Math.PI / angle);
        offScreenGraphics.drawString(aStr.getIterator(), 0, 0);
        offScreenGraphics.setTransform(at);
        offScreenGraphics.setComposite(composite);
      }

      // Drawn after the page content so the trim shading lies over it.
      drawTrimArea(page);

      // Removes the renderScale factor again; for the right page the half-width shift stays for
      // the rest of the loop.
      offScreenGraphics.setTransform(pageTransform);

      if (rootPane != null)
      {
        rootPane.setCursor(Cursor.getDefaultCursor());
      }
      offScreenGraphics.setClip(originalClip);

    }
    offScreenGraphics.setTransform(originalTransform);
    offScreenGraphics.setClip(originalClip);

    // Queues a repaint, in which paintComponent copies the new image to the screen.
    repaint();

    // The layers gallery, when present, is refreshed after every render.
    if (LayersGallery.INSTANCE != null)
    {
      LayersGallery.INSTANCE.showLayers();
    }

  }

  /**
   * Draws the background, the page objects and the parent objects of the given
   * page onto the off-screen image
   * 
   * @param page The page to draw
   */
  private void drawPage(ProjectComponent page)
  {
    // Backgrounds are drawn only in editing and compile views and only for unlocked pages. A page
    // without its own background uses its parent's.
    if (!drawForRuntime && !drawForPreview && !page.isLocked())
    {
      BackgroundObject background = page.getBackgroundObject();
      if ((background == null) && (page.getParent() != null))
      {
        background = page.getParent().getBackgroundObject();
      }
      if (background != null)
      {
        try
        {
          background.init(this);
          background.draw(offScreenGraphics);
        }
        catch (final Throwable e)
        {
          ErrorHandler.handleError(e, "An error was encountered while rendering the background.");
        }
      }
      else if (!drawForCompile)
      {
        BackgroundObject.drawCheckerBoard(offScreenGraphics);
      }
    }

    // For a Page, the stored page image replaces its objects exactly when the page has a pageimage
    // and is locked or drawn for runtime or preview; otherwise its objects are drawn.
    if (page instanceof Page)
    {
      if ((!page.isLocked() && !drawForRuntime && !drawForPreview)
          || (page.getPropertyValue("pageimage") == null))
      {
        drawPageObjects(page);
      }
      else
      {
        drawPageImage(page);
      }
      // Parent overlay objects come after the page's own, so they lie on top. The page's flags
      // decide whether master and section objects show.
      drawParentObjects(page.getParent(), !page.getPropertyValueBoolean("masterObjectsOff"),
          !page.getPropertyValueBoolean("sectionObjectsOff"));
    }
    else
    {
      // For a section or project node, the parent objects come first, and the node's own objects
      // are drawn over them only when it has an overlay or is the Project.
      drawParentObjects(page.getParent(), !page.getPropertyValueBoolean("masterObjectsOff"),
          !page.getPropertyValueBoolean("sectionObjectsOff"));
      if (page.hasOverlay() || (page instanceof Project))
      {
        drawPageObjects(page);
      }
    }
  }

  public TrimArea getTrimAreaOption()
  {
    return trimArea;
  }

  public void setTrimAreaOption(TrimArea trim)
  {
    trimArea = trim;
  }

  private Dimension drawTrimArea(ProjectComponent page)
  {

    // The full canvas size is returned unless an overlay is drawn; then it is the trim box worked
    // out below.
    Dimension trimAreaSize =
        new Dimension(ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight);

    // Only editing views show the overlay. width and height start at the canvas width and 600, and
    // each option shrinks or replaces them.
    if (!drawForPreview & !drawForRuntime & !drawForCompile && (trimArea != TrimArea.cropNone))
    {
      Shape trimShape = null;
      int width = ProjectDefines.CanvasWidth;
      int height = 600;
      // -- crop ratio; when it is not zero the trim outline is not drawn
      float heightWidthRatio = 0.0f;

      // Margin options take a margin off each side, built from the landscape scale factor times
      // 300 times a fraction. Example: with a scale factor of 0.5, cropBySize gives 0.5 x 300 x
      // 0.25 = 37.5, and width and height each lose round(37.5 x 4) = 150.
      if (this.trimArea == TrimArea.cropBySize)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.25f;
        width -= Math.round(scale * 2 * 2);
        height -= Math.round(scale * 2 * 2);
      }
      else if (this.trimArea == TrimArea.cropBook)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        if (ProjectDefines.getAspectRatio() == 1.0)
        {
          width -= Math.round(scale * 2 * 4);
        }
        else
        {
          width -= Math.round(scale * 2 * 4);
        }
        height -= Math.round(scale * 2 * 2);
      }
      else if (this.trimArea == TrimArea.cropCover)
      {
        // Five base margins per side, the same front margin that cropBook uses for its first pages
        // further down.
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 5);
        height -= Math.round(scale * 2 * 5);
      }
      else if (this.trimArea == TrimArea.cropCard)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 1);
        height -= Math.round(scale * 2 * 1);
      }
      else if (this.trimArea == TrimArea.swatchbook)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 1);
        height -= Math.round(scale * 2 * 1);
      }
      else if (this.trimArea == TrimArea.cropTag)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 1);
        height -= Math.round(scale * 2 * 1);
      }
      else if (this.trimArea == TrimArea.cropEasel)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 1);
        height -= Math.round(scale * 2 * 1);
      }
      else if (this.trimArea == TrimArea.boardbook)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 1);
        height -= Math.round(scale * 2 * 1);
      }
      else if (this.trimArea == TrimArea.cropSB)
      {
        // Eight base margins per side across, five down.
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;

        width -= Math.round(scale * 2 * 8);
        height -= Math.round(scale * 2 * 5);
      }
      else if (this.trimArea == TrimArea.cropCalendar)
      {
        // Two base margins per side across, four down.
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;

        width -= Math.round(scale * 2 * 2);
        height -= Math.round(scale * 2 * 4);
      }
      else if (this.trimArea == TrimArea.trimSmall)
      {
        // One margin per side. Square and wider canvases scale it with the canvas width; portrait
        // canvases use a fixed value.
        float scale;
        if (ProjectDefines.getAspectRatio() == 1.0)
        {
          scale = 0.041666668f * ProjectDefines.CanvasWidth;
        }
        else if (ProjectDefines.getAspectRatio() > 1.0)
        {
          scale = 0.03508772f * ProjectDefines.CanvasWidth;
        }
        else
        {
          scale = 27.272728f;
        }
        width -= Math.round(scale * 2);
        height -= Math.round(scale * 2);
      }
      else if (this.trimArea == TrimArea.trimLarge)
      {
        float scale;
        if (ProjectDefines.getAspectRatio() == 1.0)
        {
          scale = 0.041666668f * ProjectDefines.CanvasWidth;
        }
        else if (ProjectDefines.getAspectRatio() > 1.0)
        {
          scale = 0.045454547f * ProjectDefines.CanvasWidth;
        }
        else
        {
          scale = 27.272728f;
        }
        width -= Math.round(scale * 2);
        height -= Math.round(scale * 2);
      }
      else if (this.trimArea == TrimArea.trifold)
      {
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        width -= Math.round(scale * 2 * 1);
        height -= Math.round(scale * 2 * 1);
      }
      else if (this.trimArea == TrimArea.trimCards)
      {
        // Narrows the box to a fixed round(428.574) = 429 units and keeps the full 600 height.
        width = Math.round(428.574f);
      }
      else if (this.trimArea == TrimArea.tvSafe)
      {
        // height is round(521.25) = 521 and width is round(521 x 1.33) = 693.
        height = Math.round(521.25f);
        width = Math.round(height * 1.33f);
      }
      else if (this.trimArea == TrimArea.cropCD)
      {
        // A square box of round(scale factor x 300 x 4.58) for the disc drawn below.
        float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300;
        height = width = Math.round(scale * 4.58f);
      }
      else
      {
        // The remaining options, crop4x6, crop8x10, crop5x7, cropA4 and crop1x2, fit a box of the
        // given height-to-width ratio. Square or wider canvases try the full width and cap the
        // height at 600; portrait canvases take the width from the 600 height and cap it at the
        // canvas width. Example: crop8x10 on a wide 800 canvas gives height 640, over 600, so
        // height 600 and width round(600 / 0.8) = 750.
        if (this.trimArea == TrimArea.crop4x6)
        {
          heightWidthRatio = 0.66667f;
        }
        else if (this.trimArea == TrimArea.crop8x10)
        {
          heightWidthRatio = 0.8f;
        }
        else if (this.trimArea == TrimArea.crop5x7)
        {
          heightWidthRatio = 0.71429f;
        }
        else if (this.trimArea == TrimArea.cropA4)
        {
          heightWidthRatio = 0.707f;
        }
        else if (this.trimArea == TrimArea.crop1x2)
        {
          heightWidthRatio = 0.5f;
        }
        if (ProjectDefines.getAspectRatio() < 1)
        {
          width = Math.round(600 * heightWidthRatio);
          if (width > ProjectDefines.CanvasWidth)
          {
            width = ProjectDefines.CanvasWidth;
            height = Math.round(width / heightWidthRatio);
          }
        }
        else
        {
          height = Math.round(width * heightWidthRatio);
          if (height > 600)
          {
            height = 600;
            width = Math.round(height / heightWidthRatio);
          }
        }
      }

      // The returned size is taken here, before boardbook's cover layout and cropBook's front
      // layout reset width and height below.
      trimAreaSize.width = width;
      trimAreaSize.height = height;

      // Tags and swatchbooks have a round hole, 2 circleSize wide, 3 circleSize in from the top
      // and left. On pages with an odd index in the page table the hole is mirrored to 3
      // circleSize from the right. Swatchbooks also get corners of radius 30.
      if (this.trimArea == TrimArea.cropTag || this.trimArea == TrimArea.swatchbook)
      {
        int cornerRadius = 0;
        if (this.trimArea == TrimArea.swatchbook)
        {
          cornerRadius = 30;
        }
        // -- fill in area that is trimmed away
        RoundRectangle2D.Double trimRgn =
            new RoundRectangle2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2,
                (600 - height) / 2, width, height,
                cornerRadius, cornerRadius);
        Area trimRegion = new Area(trimRgn);
        float circleSize =
            ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
        double circleLeft = circleSize * 3;
        JList list = Builder.mainDialog.getPageTable().getJList();
        int pageSelected = list.getSelectedIndex();
        if (pageSelected % 2 != 0)
        {
          circleLeft = ProjectDefines.CanvasWidth - (circleLeft + (circleSize * 2));
        }
        trimRegion.subtract(new Area(new Ellipse2D.Double(circleLeft,
            circleSize * 3, circleSize * 2, circleSize * 2)));
        trimShape = trimRegion;
      }
      else if (this.trimArea == TrimArea.trifold)
      {
        // -- fill in area that is trimmed away
        Rectangle2D.Double r =
            new Rectangle2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2.0,
                (600 - height) / 2.0, (width - 6) / 3,
                height);
        // Three panels, each (width - 6) / 3 wide in integer division, with 3-unit gaps. Example:
        // width 780 gives panels 258 wide at the box's left edge, +261 and +522, ending exactly at
        // 780.
        Area trimRegion = new Area(r);

        r.x += r.width + 3;
        trimRegion.add(new Area(r));
        r.x += r.width + 3;
        trimRegion.add(new Area(r));

        trimShape = trimRegion;
      }
      else if ((this.trimArea == TrimArea.cropEasel)
          || (this.trimArea == TrimArea.cropCalendar))
      {
        // A row of square holes of side circleSize is cut from the box, one every 2 circleSize
        // from x = circleSize to the canvas edge. Easels put the row circleSize from the canvas
        // top. Calendars put it circleSize below the box top, or with its lower edge circleSize
        // above the box bottom for odd page-table indexes other than 25.
        Shape r =
            new Rectangle2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2,
                (600 - height) / 2, width, height);
        Area trimRegion = new Area(r);

        float circleSize =
            ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.1667f;
        Rectangle2D.Double circle =
            new Rectangle2D.Double(circleSize, circleSize, circleSize,
                circleSize);

        if (this.trimArea == TrimArea.cropCalendar)
        {
          circle.y = r.getBounds().y + circleSize;

          JList list = Builder.mainDialog.getPageTable().getJList();
          int pageSelected = list.getSelectedIndex();
          if ((pageSelected % 2 != 0) && (pageSelected != 25))
          {
            circle.y = r.getBounds().y + r.getBounds().height - (circleSize * 2);
          }

        }

        while (circle.x < ProjectDefines.CanvasWidth)
        {
          Area circleArea = new Area(circle);
          circle.x += (circleSize * 2);
          trimRegion.subtract(circleArea);
        }

        trimShape = trimRegion;
      }
      else if (this.trimArea == TrimArea.cropCD)
      {
        // The disc is the outer circle minus a centre hole of round(scale factor x 300 x 1.74). A
        // smaller ring of round(... x 0.96) is only outlined in grey, not cut out.
        Shape r =
            new Ellipse2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2,
                (600 - height) / 2, width, height);
        Area trimRegion = new Area(r);

        float innerSize =
            ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300;

        int actualSize = Math.round(innerSize * 1.74f);

        r =
            new Ellipse2D.Double(
                (ProjectDefines.CanvasWidth - actualSize) / 2,
                (600 - actualSize) / 2, actualSize,
                actualSize);

        Area circleArea = new Area(r);
        trimRegion.subtract(circleArea);

        actualSize = Math.round(innerSize * 0.96f);
        r =
            new Ellipse2D.Double(
                (ProjectDefines.CanvasWidth - actualSize) / 2,
                (600 - actualSize) / 2, actualSize,
                actualSize);

        offScreenGraphics.setColor(new Color(100, 100, 100, 200));
        offScreenGraphics.draw(r);

        trimShape = trimRegion;
      }
      else if (this.trimArea == TrimArea.tvSafe)
      {
        // A rounded box with corner arcs of 50.
        Shape r =
            new RoundRectangle2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2,
                (600 - height) / 2, width, height, 50,
                50);
        trimShape = r;
      }
      else if (this.trimArea == TrimArea.boardbook)
      {
        // A rounded box with a 2-unit spine cut at the centre; the first page in the page table
        // switches to the cover layout below.
        Shape r =
            new RoundRectangle2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2,
                (600 - height) / 2, width, height, 30,
                30);

        Area trimRegion = new Area(r);
        Area spineArea =
            new Area(new Rectangle2D.Double(
                (ProjectDefines.CanvasWidth / 2) - 1, 0, 2, ProjectDefines.CanvasHeight));

        JList list = Builder.mainDialog.getPageTable().getJList();
        int pageSelected = list.getSelectedIndex();
        if (pageSelected == 0)
        {
          // Cover layout: margins of coverScale times 0.75 across and 0.57 down. The cover labels
          // are cut out of the box so they show in the grey fill: Front Cover centred on three
          // quarters of the width, Back Cover on one quarter, each one text height plus 8 below
          // the box top.
          float coverScale =
              ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.875f;
          width =
              ProjectDefines.CanvasWidth - (Math.round(coverScale * (0.75f)) * 2);
          height = 600 - (Math.round(coverScale * (0.57f)) * 2);
          r =
              new Rectangle2D.Double(
                  (ProjectDefines.CanvasWidth - width) / 2,
                  (600 - height) / 2, width, height);

          // -- knock out the two covers
          trimRegion = new Area(r);
          Font font = new Font("Arial", Font.PLAIN, 40);
          GlyphVector textVector =
              font.createGlyphVector(offScreenGraphics
                  .getFontRenderContext(),
                  "Front Cover");
          double textWidth =
              textVector.getVisualBounds().getWidth();
          Shape glyphOutline =
              textVector.getOutline(
                  (float) (((ProjectDefines.CanvasWidth / 4) * 3) - (textWidth / 2.0)),
                  (float) r.getBounds().y
                      + (float) textVector.getVisualBounds()
                          .getHeight() + 8);
          trimRegion.subtract(new Area(glyphOutline));

          textVector =
              font.createGlyphVector(offScreenGraphics
                  .getFontRenderContext(),
                  "Back Cover");
          textWidth = textVector.getVisualBounds().getWidth();
          glyphOutline =
              textVector.getOutline(
                  (float) ((ProjectDefines.CanvasWidth / 4) - (textWidth / 2.0)),
                  (float) r.getBounds().y
                      + (float) textVector.getVisualBounds()
                          .getHeight() + 8);
          trimRegion.subtract(new Area(glyphOutline));

          // -- add the spine area
          int spineWidth = Math.round(coverScale * (0.5f));
          int x = (int) ((ProjectDefines.CanvasWidth / 2) - (spineWidth / 2.0));
          spineArea =
              new Area(new Rectangle2D.Double(x, 0, spineWidth,
                  600));
          // The barcode box sits left of the spine near the bottom. Its label is cut from the box
          // first, so once the box leaves the trim region the label stays in the region and shows
          // unshaded inside the grey box.
          Area barCodeArea =
              new Area(new Rectangle2D.Double(x
                  - (coverScale * 3.875f),
                  (600 - (coverScale * 2.211f)),
                  coverScale * 2.875f, coverScale * 1.096f));

          font = new Font("Arial", Font.PLAIN, 16);
          textVector =
              font.createGlyphVector(offScreenGraphics
                  .getFontRenderContext(),
                  "Barcode Area");

          Rectangle rect = barCodeArea.getBounds();
          glyphOutline =
              textVector.getOutline((float) (rect.x
                  + (rect.width - textVector.getVisualBounds()
                      .getWidth()) / 2.0),
                  (float) (rect.y
                      + (rect.height + textVector.getVisualBounds()
                          .getHeight()) / 2.0));
          barCodeArea.subtract(new Area(glyphOutline));

          trimRegion.subtract(barCodeArea);
        }

        trimRegion.subtract(spineArea);
        trimShape = trimRegion;

        // -- keeps the trim outline from being drawn
        heightWidthRatio = 2.0f;

      }
      else if (this.trimArea == TrimArea.cropBook)
      {
        // front selects the photo-cover layout. With a root it holds only when the project lacks
        // bookHasNonPhotoCover and the page's index in its parent is at most 1; index 1 is the
        // inner page. Without a root the front layout is used.
        Shape r = null;
        boolean front = true;
        boolean inner = false;
        if (rootComponent != null)
        {

          front = !((Project) rootComponent).getPropertyValueBoolean("bookHasNonPhotoCover");
          if (front)
          {
            List<ProjectComponent> components = page.getParent().getSubComponents();
            int index = components.indexOf(page);
            front = index > 1 ? false : true;
            if (index == 1)
            {
              inner = true;
            }
          }
        }

        if (front)
        {
          // Front pages use five base margins per side, replacing the cropBook margins computed
          // above.
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width = ProjectDefines.CanvasWidth - Math.round(scale * 2 * 5);
          height = 600 - Math.round(scale * 2 * 5);

          r =
              new Rectangle2D.Double(
                  (ProjectDefines.CanvasWidth - width) / 2,
                  (600 - height) / 2, width, height);

          Area trimRegion = new Area(r);

          // -- the barcode outline is always on the actual size of the
          // cover
          Dimension coverSize = ProjectDefines.getMaxPrintSize();
          // No barcode box on the inner page, or when the maximum print size is exactly 1875 by
          // 2475.
          boolean big = (coverSize.width == 1875) && (coverSize.height == 2475) ? true : false;

          // -- don't draw the barcode area for end sheets or big covers
          if (!(inner || big))
          {
            // Measured in units of eight base margins: x at CanvasWidth - 3.9375 units, y at 600 -
            // 2.25 units, 2.875 by 1.125 units in size.
            r =
                new Rectangle2D.Double(ProjectDefines.CanvasWidth - (8 * scale) * 3.9375,
                    (600 - ((8 * scale) * 2.25)),
                    (8 * scale) * 2.875f, (8 * scale) * 1.125f);

            Area barCodeArea = new Area(r);

            Font font = new Font("Arial", Font.PLAIN, 16);
            GlyphVector textVector =
                font.createGlyphVector(offScreenGraphics
                    .getFontRenderContext(),
                    "Barcode Area");

            Rectangle rect = barCodeArea.getBounds();
            Shape glyphOutline =
                textVector.getOutline((float) (rect.x
                    + (rect.width - textVector.getVisualBounds()
                        .getWidth()) / 2.0),
                    (float) (rect.y
                        + (rect.height + textVector
                            .getVisualBounds().getHeight()) / 2.0));
            barCodeArea.subtract(new Area(glyphOutline));

            trimRegion.subtract(barCodeArea);
          }
          trimShape = trimRegion;
        }
        else
        {
          // Other book pages get a plain box with the cropBook margins computed earlier.
          r =
              new Rectangle2D.Double(
                  (ProjectDefines.CanvasWidth - width) / 2,
                  (600 - height) / 2, width, height);

          trimShape = r;
        }
      }
      else
      {
        // Every other option is a plain rectangle centred in the canvas width and the 600 height.
        Shape r =
            new Rectangle2D.Double(
                (ProjectDefines.CanvasWidth - width) / 2,
                (600 - height) / 2, width, height);

        trimShape = r;
      }

      // -- fill in area that is trimmed away
      Area trimmedAway = new Area(new Rectangle(ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight));
      // Everything outside the trim shape, including cut-out holes and labels, gets the
      // translucent grey fill.
      trimmedAway.subtract(new Area(trimShape));

      offScreenGraphics.setColor(new Color(100, 100, 100, 150));
      offScreenGraphics.fill(trimmedAway);

      offScreenGraphics.setColor(new Color(10, 10, 10, 100));
      if (heightWidthRatio == 0.0f)
      {
        offScreenGraphics.draw(trimShape);
      }

      offScreenGraphics.setColor(new Color(72, 107, 191));

      // For every overlay option, blue lines run the full canvas at round(scale factor x 300 x
      // 0.5) in from each edge.
      int lineOffset =
          Math.round(ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.5f);
      offScreenGraphics.drawLine(0, lineOffset,
          ProjectDefines.CanvasWidth, lineOffset);
      offScreenGraphics.drawLine(0, ProjectDefines.CanvasHeight - lineOffset,
          ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight - lineOffset);
      offScreenGraphics.drawLine(lineOffset, 0, lineOffset, ProjectDefines.CanvasHeight);
      offScreenGraphics.drawLine(ProjectDefines.CanvasWidth - lineOffset, 0,
          ProjectDefines.CanvasWidth - lineOffset, ProjectDefines.CanvasHeight);
    }

    return trimAreaSize;
  }

  /**
   * Iterates through the <code>List</code> of {@link PageObject} objects
   * belonging to the given page and draws them onto the main off-screen image
   * 
   * @param page The {@link com.gallarel.model.Page} component holding the
   *          Page Objects to draw
   */
  private void drawPageObjects(final ProjectComponent page)
  {

    // Each object may change the transform while drawing; it is set back after each draw so the
    // next object starts from the page's transform.
    AffineTransform originalTransform = offScreenGraphics.getTransform();

    final List<PageObject> objects = page.getPageObjects();
    if (objects != null)
    {
      for (final PageObject pageobj : objects)
      {
        // Backgrounds are skipped here because drawPage draws them.
        if (!(pageobj instanceof BackgroundObject))
        {
          // Objects draw as final in preview, runtime and compile views, and as editing renderings
          // otherwise.
          pageobj.drawAsFinal = drawForPreview || drawForRuntime || drawForCompile;
          try
          {
            pageobj.init(this);
            if (pageobj instanceof LinkObject)
            {
              if (pageobj.drawAsFinal)
              {
                LinkObject linkObj = (LinkObject) pageobj;
                linkObj.showLink = showLinks;
              }
            }
            pageobj.draw(offScreenGraphics);
            offScreenGraphics.setTransform(originalTransform);
          }
          catch (final Throwable e)
          {
            // A failing object is reported and the loop goes on with the next one.
            ErrorHandler.handleError(e, "Error drawing page object.");
          } // catch
        }
      }
    } // if
  } // drawPageObjects

  /**
   * Used for locked pages in runtime or preview drawing. The stored image is loaded from the
   * project's object folder and drawn at the origin; a missing file is skipped silently. Links and
   * groups are then drawn over it. rootComponent must be a Project.
   */
  private void drawPageImage(ProjectComponent page)
  {
    String fileName = page.getPropertyValue("pageimage");
    if (fileName != null)
    {
      Project project = (Project) rootComponent;
      String scrapBooksFolder = project.projUtils.getProjectObjectFolder();
      File file = new File(scrapBooksFolder, fileName);
      if (file.exists())
      {

        try
        {
          // Drawn at the origin with no transform of its own, and flushed right after drawing.
          BufferedImage image = ImageToolKit.loadImage(file.getAbsolutePath(), 2, false);
          offScreenGraphics.drawImage(image, null, null);
          image.flush();
        }
        catch (Throwable ex)
        {
          ErrorHandler.handleError(ex);
        }
      }
    }

    final List<PageObject> objects = page.getPageObjects();
    if (objects != null)
    {
      for (final PageObject pageobj : objects)
      {
        // -- only links and groups are drawn over the page image
        if (pageobj instanceof LinkObject)
        {
          LinkObject linkObj = (LinkObject) pageobj;
          renderLink(linkObj);
        }
        else if (pageobj instanceof GroupObject)
        {
          GroupObject groupObj = (GroupObject) pageobj;
          groupObj.drawGroupObjectsLocked(this);
        }
      }
    }
  }

  public void renderLink(LinkObject linkObj)
  {
    // Draws one link the way drawPageObjects does; drawPageImage uses it to put links over the
    // stored page image.
    linkObj.drawAsFinal = drawForPreview || drawForRuntime || drawForCompile;
    try
    {
      linkObj.init(this);
      if (linkObj.drawAsFinal)
      {
        linkObj.showLink = showLinks;
      }
      linkObj.draw(offScreenGraphics);

    }
    catch (final Throwable e)
    {
      ErrorHandler.handleError(e, "Unable to draw link page object.");
    }
  }

  /**
   * Recursively iterates through all parent <code>ProjectComponent</code>s and
   * renders the contents of the overlay objects on each one
   * 
   * @param parent The parent <code>ProjectComponent</code> whose overlay
   *          objects are to be rendered
   */
  private void drawParentObjects(final ProjectComponent parent, boolean masterVisible,
      boolean sectionVisible)
  {
    // -- if the object is not visible, we will not show any parent objects
    if ((parent != null)
        && (!(parent instanceof Project) || masterVisible))
    {

      // -- the grandparents also take this parent's settings into account
      drawParentObjects(parent.getParent(),
          masterVisible & !parent.getPropertyValueBoolean("masterObjectsOff"),
          sectionVisible & !parent.getPropertyValueBoolean("sectionObjectsOff"));

      // A parent adds objects only if it has an overlay or is the Project. Section objects also
      // need sectionVisible; the Project's do not. Grandparents are drawn first, so the outermost
      // ancestor lies at the bottom. Example: a page with sectionObjectsOff hides its section's
      // overlay but still shows the project's.
      if ((parent.hasOverlay() || (parent instanceof Project))
          && (sectionVisible || (parent instanceof Project)))
      {

        // Saved once for this parent and set back after each of its objects.
        AffineTransform originalTransform = offScreenGraphics.getTransform();

        List<PageObject> objects = parent.getPageObjects();
        if ((objects != null) && (objects.size() > 0))
        {
          for (PageObject obj : objects)
          {
            PageObject pageObj = obj;
            // -- at runtime only links are drawn
            if (!drawForRuntime || (pageObj instanceof LinkObject))
            {
              if (!(pageObj instanceof BackgroundObject))
              {
                // -- draw these objects only if this actually is a theme or the
                // parent has the overlay property on
                if (parent.hasOverlay()
                    || pageObj.getPropertyValueBoolean("themeElement"))
                {

                  try
                  {
                    pageObj.init(this);
                    // Objects that init leaves uninitialized are not drawn.
                    if (pageObj.isInitialized())
                    {
                      // -- we always draw the overlay objects as final objects
                      pageObj.drawAsFinal = true;
                      if (pageObj instanceof LinkObject)
                      {
                        LinkObject linkObj = (LinkObject) pageObj;
                        linkObj.showLink = showLinks;
                      }
                      pageObj.draw(offScreenGraphics);
                    }
                    offScreenGraphics.setTransform(originalTransform);

                  }
                  catch (final Throwable e)
                  {
                    ErrorHandler.handleError(e);
                  } // catch
                }
              }
            }
          }
        } // if
      }
    }
  }

  public ProjectComponent getCurrentRendering()
  {
    return currentPage;
  }

  public void setPageOnly(ProjectComponent page)
  {
    // Sets the page without cleanup, spread update or render; pageSpread keeps the old pages until
    // updateSpreadPages runs.
    currentPage = page;
  }

  public void setPage(ProjectComponent page)
  {
    // render(page) without the cleanup of the old page and without drawing; the caller renders
    // later.
    setPageOnly(page);
    // As in render(page), the first page given sets the root that locked pages read.
    if (rootComponent == null)
    {
      setRoot(page);
    }
    updateSpreadPages();
  }

  public void cleanUp()
  {
    // Deselects and cleans every object of the current page, forgets the page and removes all
    // child components; pageSpread and the image stay as they are.
    if (currentPage != null)
    {
      List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        for (PageObject pageobj : objects)
        {
          pageobj.setSelected(false);
          pageobj.clean();
        }
      }
    }
    currentPage = null;
    removeAll();
  }

  public void cleanUpRootObjects()
  {
    // Cleans the root's own page objects, as clean does when the canvas is reset.
    if (rootComponent != null)
    {
      List<PageObject> objects = rootComponent.getPageObjects();
      if (objects != null)
      {
        for (PageObject pageobj : objects)
        {
          pageobj.clean();
        }
      }
    }
  }

  /**
   * The ruler of this canvas: its page frame's in Restore canvas, where frames behind the
   * selected one paint too, else the main window's.
   */
  private Ruler getOwnRuler(int i)
  {
    MDIDesktopPane.MDIInternalFrame frame = (MDIDesktopPane.MDIInternalFrame) SwingUtilities
        .getAncestorOfClass(MDIDesktopPane.MDIInternalFrame.class, this);
    return frame != null ? frame.getRuler(i) : Builder.mainDialog.getRuler(i);
  }

  @Override
  public void paintComponent(Graphics g)
  {

    Graphics2D g2d = (Graphics2D) g;

    // With the panel not opaque, this paints no background.
    super.paintComponent(g);

    AffineTransform originalTransform = g2d.getTransform();

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    // One image pixel maps to scale / renderScale screen pixels. Example: zoom 0.5 with render
    // scale 2 draws the image at a quarter of its pixel size.
    g2d
        .scale(scale.x / renderScale, scale.y
            / renderScale);

    AffineTransform scaleTransform = g2d.getTransform();

    // -- have to calculate these values here because the ruler requires the
    // calculation for a legible position
    int availableWidth = getWidth();
    int availableHeight = getHeight();

    int width = offScreenImage == null ? 0 : offScreenImage.getWidth();
    int height = offScreenImage == null ? 0 : offScreenImage.getHeight();

    int paintedOffsetX = offsetX;
    int paintedOffsetY = offsetY;
    // Centres the image. Example: a 1000-pixel panel and a 1600-pixel image at a total scale of
    // 0.25 leave (1000 - 400) / 2 = 300 pixels on each side. The rulers get this offset; in image
    // units it is 300 / 0.25 = 1200.
    offsetX = (int) ((availableWidth - (width * scaleTransform.getScaleX())) / 2);
    Ruler ruleX = getOwnRuler(0);
    ruleX.setOffset(offsetX);
    int unscaledOffsetX = (int) (offsetX / scaleTransform.getScaleX());

    offsetY = (int) ((availableHeight - (height * scaleTransform.getScaleY())) / 2);
    Ruler ruleY = getOwnRuler(1);
    ruleY.setOffset(offsetY);
    int unscaledOffsetY = (int) (offsetY / scaleTransform.getScaleY());
    // A zoom fits the selections before its layout and paint move the page in the panel, so they
    // are fitted again to the offsets found here.
    if ((offsetX != paintedOffsetX) || (offsetY != paintedOffsetY))
    {
      fitSelectionBounds();
    }

    // -- draw a drop shadow for the canvas
    if (shadowBorder != null)
    {
      // Painted in image units at the unscaled offsets, sized to the image plus the shadow.
      shadowBorder.paintBorder(this, g, unscaledOffsetX, unscaledOffsetY,
          offScreenImage.getWidth()
              + shadowBorder.getShadowSize(),
          offScreenImage.getHeight()
              + shadowBorder.getShadowSize());
    }

    // -- draw the object outlines and selection handles
    for (int i = 0; i < pageSpread.length; i++)
    {

      if (pageSpread[i] != null)
      {
        List<PageObject> objects = pageSpread[i].getPageObjects();

        // Outlines and handles are drawn in logical units with only the zoom, not the renderScale
        // factor, starting from the transform Swing handed in, moved by the screen offset.
        AffineTransform canvasTransform = g2d.getTransform();

        g2d.setTransform(originalTransform);

        // -- if we are actually in page spread mode, then move the right page
        // over the width of the canvas
        int xOffset = offsetX;
        if ((i == 1) && (viewMode == ViewMode.SPREAD))
        {
          xOffset = (int) (xOffset + ProjectDefines.CanvasWidth * scale.x);
        }
        g2d.translate(xOffset, offsetY);
        g2d.scale(scale.x, scale.y);

        for (PageObject obj : objects)
        {

          PageObject pageObj = obj;
          // Locked objects get neither outline nor handles.
          if (!pageObj.isLocked())
          {
            pageObj.drawOutline(g2d);
          }

          if (!pageObj.isLocked() && pageObj.isSelected())
          {
            // -- the selection handles follow the rotation of the object
            AffineTransform transform = g2d.getTransform();

            int rotation = pageObj.getPropertyValueInt("rotation");
            if (rotation != 0)
            {
              // Turns about the centre of the object's boundary by its rotation in degrees.
              Rectangle rect = pageObj.getBoundary();
              AffineTransform rotationTransform =
                  AffineTransform.getRotateInstance(Math.toRadians(rotation),
                      rect.x + (rect.width / 2),
                      rect.y + (rect.height / 2));
              g2d.transform(rotationTransform);
            }

            // -- this draws the actual selection tools around the object
            pageObj.getSelection().paint(g2d);
            g2d.setTransform(transform);
          }

        }
        g2d.setTransform(canvasTransform);

      }
    }

    if (!showTrimmed)
    {
      // Without showTrimmed the whole image, both pages in SPREAD view, is drawn at the offsets.
      g2d.drawImage(offScreenImage, null, unscaledOffsetX, unscaledOffsetY);
    }
    else
    {
      final ProjectCanvas canvasPanel = this;

      // The trim box is sized here the same way drawTrimArea sizes it, except that boardbook reads
      // the current page's index in its parent instead of the page table, and tvSafe is kept
      // within the canvas width.
      Dimension trimSize = new Dimension(ProjectDefines.CanvasWidth,
          600);

      // draw the trimmed area for cropping
      if (!canvasPanel.drawForPreview && !canvasPanel.drawForRuntime && !canvasPanel.drawForCompile
          && (canvasPanel.trimArea != TrimArea.cropNone))
      {
        width = ProjectDefines.CanvasWidth;
        height = 600;

        if (canvasPanel.trimArea == TrimArea.cropBySize)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.25f;
          width -= Math.round(scale * 2 * 2);
          height -= Math.round(scale * 2 * 2);
        }
        else if (canvasPanel.trimArea == TrimArea.cropBook)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          if (ProjectDefines.getAspectRatio() == 1.0)
          {
            width -= Math.round((scale * 2 * 4));
          }
          else
          {
            width -= Math.round(scale * 2 * 4);
          }
          height -= Math.round(scale * 2 * 2);

          // Same front rule as drawTrimArea's cropBook: index at most 1 in its parent, then the
          // larger front margins.
          boolean front = true;
          if (canvasPanel.rootComponent != null)
          {
            front = !((Project) rootComponent).getPropertyValueBoolean("bookHasNonPhotoCover");
            if (front && (canvasPanel.currentPage != null))
            {
              List<ProjectComponent> components = canvasPanel.currentPage.getParent().getSubComponents();
              int index = components.indexOf(canvasPanel.currentPage);
              front = index > 1 ? false : true;
            }
          }

          if (front)
          {
            width = ProjectDefines.CanvasWidth - Math.round(scale * 2 * 5);
            height = 600 - Math.round(scale * 2 * 5);
          }
        }
        else if (canvasPanel.trimArea == TrimArea.cropCover)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 5);
          height -= Math.round(scale * 2 * 5);
        }
        else if (canvasPanel.trimArea == TrimArea.cropCard)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 1);
          height -= Math.round(scale * 2 * 1);
        }
        else if (canvasPanel.trimArea == TrimArea.swatchbook)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 1);
          height -= Math.round(scale * 2 * 1);
        } else if (canvasPanel.trimArea == TrimArea.cropTag)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 1);
          height -= Math.round(scale * 2 * 1);
        }
        else if (canvasPanel.trimArea == TrimArea.cropEasel)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 1);
          height -= Math.round(scale * 2 * 1);
        }
        else if (canvasPanel.trimArea == TrimArea.boardbook)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 1);
          height -= Math.round(scale * 2 * 1);

          int pageIndex = -1;
          if (canvasPanel.currentPage != null)
          {
            pageIndex =
                canvasPanel.currentPage.getParent().getSubComponents().indexOf(canvasPanel.currentPage);
          }
          // The cover layout applies when the current page is the first child of its parent.
          if (pageIndex == 0)
          {
            float coverScale =
                ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.875f;
            width =
                ProjectDefines.CanvasWidth - (Math.round(coverScale * (0.75f)) * 2);
            height =
                600 - (Math.round(coverScale * (0.57f)) * 2);
          }
        }
        else if (canvasPanel.trimArea == TrimArea.cropCalendar)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;

          width -= Math.round(scale * 2 * 2);
          height -= Math.round(scale * 2 * 4);
        }
        else if (canvasPanel.trimArea == TrimArea.trimSmall)
        {
          float scale;
          if (ProjectDefines.getAspectRatio() == 1.0)
          {
            scale = 0.041666668f * ProjectDefines.CanvasWidth;
          }
          else if (ProjectDefines.getAspectRatio() > 1.0)
          {
            scale = 0.03508772f * ProjectDefines.CanvasWidth;
          }
          else
          {
            scale = 27.272728f;
          }
          width -= Math.round(scale * 2);
          height -= Math.round(scale * 2);
        }
        else if (canvasPanel.trimArea == TrimArea.trimLarge)
        {
          float scale;
          if (ProjectDefines.getAspectRatio() == 1.0)
          {
            scale = 0.041666668f * ProjectDefines.CanvasWidth;
          }
          else if (ProjectDefines.getAspectRatio() > 1.0)
          {
            scale = 0.045454547f * ProjectDefines.CanvasWidth;
          }
          else
          {
            scale = 27.272728f;
          }
          width -= Math.round(scale * 2);
          height -= Math.round(scale * 2);
        }
        else if (canvasPanel.trimArea == TrimArea.trimCards)
        {
          width = Math.round(428.574f);
        }
        else if (canvasPanel.trimArea == TrimArea.trifold)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300 * 0.125f;
          width -= Math.round(scale * 2 * 1);
          height -= Math.round(scale * 2 * 1);
        }
        else if (canvasPanel.trimArea == TrimArea.tvSafe)
        {
          height = Math.round(521.25f);
          width = Math.round(height * 1.33f);
          if (width > ProjectDefines.CanvasWidth)
          {
            width = ProjectDefines.CanvasWidth;
          }
          if (height > 600)
          {
            width = 600;
          }
        }
        else if (canvasPanel.trimArea == TrimArea.cropCD)
        {
          float scale = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE) * 300;
          height = width = Math.round(scale * 4.58f);
        }
        else
        {
          // Ratio options size the box as in drawTrimArea; see the worked example there.
          float heightWidthRatio = 0.0f;
          if (canvasPanel.trimArea == TrimArea.crop4x6)
          {
            heightWidthRatio = 0.66667f;
          }
          else if (canvasPanel.trimArea == TrimArea.crop8x10)
          {
            heightWidthRatio = 0.8f;
          }
          else if (canvasPanel.trimArea == TrimArea.crop5x7)
          {
            heightWidthRatio = 0.71429f;
          }
          else if (canvasPanel.trimArea == TrimArea.cropA4)
          {
            heightWidthRatio = 0.707f;
          }
          else if (canvasPanel.trimArea == TrimArea.crop1x2)
          {
            heightWidthRatio = 0.5f;
          }
          if (ProjectDefines.getAspectRatio() < 1)
          {
            width = Math.round(600 * heightWidthRatio);
            if (width > ProjectDefines.CanvasWidth)
            {
              width = ProjectDefines.CanvasWidth;
              height = Math.round(width / heightWidthRatio);
            }
          }
          else
          {
            height = Math.round(width * heightWidthRatio);
            if (height > 600)
            {
              height = 600;
              width = Math.round(height / heightWidthRatio);
            }
          }

        }

        trimSize.width = width;
        trimSize.height = height;
      }

      Dimension drawSize = trimSize;

      // The trim box in image pixels, centred in the canvas width and the 600 height. Example: an
      // 800 canvas with a 750 by 600 box at render scale 1 gives x 25, y 0, 750 by 600.
      Rectangle clip =
          new Rectangle((ProjectDefines.CanvasWidth - drawSize.width) / 2 * renderScale,
              (600 - drawSize.height) / 2 * renderScale,
              drawSize.width * renderScale, drawSize.height * renderScale);

      int pageCount = (viewMode == ViewMode.SPREAD ? 2 : 1);
      for (int i = 0; i < pageCount; i++)
      {
        // The second page is copied from the right half of the image through the same box, so both
        // pages of a spread are trimmed alike.
        int xOffset = (i == 1 ? ProjectDefines.CanvasWidth * renderScale : 0);
        g2d.drawImage(offScreenImage, unscaledOffsetX + clip.x + xOffset, unscaledOffsetY + clip.y, unscaledOffsetX + xOffset
            + clip.x
            + clip.width, unscaledOffsetY + clip.y + clip.height, xOffset + clip.x, clip.y, xOffset + clip.x + clip.width, clip.y
            + clip.height, null);
      }

    }

    {
      if (currentPage != null)
      {
        // checkPageInactive returns false when the page or one of its ancestors below the root is
        // disabled; then the red watermark is drawn at 200, 440 in image units.
        boolean pageActive = checkPageInactive(currentPage);

        // -- draw content
        if (!pageActive)
        {
          AttributedString aStr =
              new AttributedString(Res.get("WMRK_INACTIVE"));

          Font font = new Font("Serif", Font.BOLD, 80);
          aStr.addAttribute(TextAttribute.FONT, font);
          g2d.setFont(font);

          Composite composite = g2d.getComposite();
          g2d.setComposite(AlphaComposite.getInstance(
              AlphaComposite.SRC_OVER, 0.25f));
          g2d.setColor(Color.red);
          g2d.drawString(aStr.getIterator(), 200, 440);
          g2d.setComposite(composite);
        }

        // Guides are painted on the screen only, never into the off-screen image.
        drawGuides(g2d);
      } // if
      else if (Builder.mainDialog.getCommander().project == null)
      {
        // With no page and no open project, the image area is filled and two centred lines are
        // written. Both use the second line's x, and the bold first line sits one font height
        // above the second.
        g2d.setColor(defaultCanvasColor);
        g2d.fillRect(unscaledOffsetX, unscaledOffsetY, offScreenImage
            .getWidth(), offScreenImage.getHeight());
        g2d.setColor(Color.DARK_GRAY);
        Font font = new Font("SansSerif", Font.PLAIN, 16 * renderScale);
        FontMetrics fontMetrics;
        g2d.setFont(font);

        fontMetrics = g2d.getFontMetrics();
        width = fontMetrics.stringWidth(Res.get("NoAlbumOpenLine2"));
        int x = (offScreenImage.getWidth() - width) / 2;
        g2d.drawString(Res.get("NoAlbumOpenLine2"), unscaledOffsetX + x, unscaledOffsetY + offScreenImage.getHeight() / 2 - 15
            * renderScale);
        g2d.setFont(new Font("SansSerif", Font.BOLD, 16 * renderScale));
        g2d.drawString(Res.get("NoAlbumOpenLine1"), unscaledOffsetX + x, unscaledOffsetY + offScreenImage.getHeight() / 2 - 15
            * renderScale
            - fontMetrics.getHeight());
      } // else if

    }
    // -- draw a border around the canvas
    g2d.setColor(UIManager.getColor("controlShadow"));
    // A one-pixel frame around the image in the look and feel's shadow colour.
    if (offScreenImage != null)
    {
      g2d
          .drawRect(unscaledOffsetX, unscaledOffsetY, offScreenImage
              .getWidth(), offScreenImage.getHeight());
    }

    // Restores the transform Swing handed in, since the same Graphics goes on to paint the
    // children.
    g2d.setTransform(originalTransform);
  }

  private void drawGuides(Graphics2D g2d)
  {
    // Drawn only when the grid is on and the guides feature replaces it, the opposite case to
    // render's grid.
    if (showGrid && FeatureMap.getInstance().get("UseNewGuidesNotGrid"))
    {

      AffineTransform originalTransform = g2d.getTransform();

      // Screen offsets are turned into image units through the current transform, and guide
      // positions, in logical units, are multiplied by renderScale.
      int unscaledOffsetX = Math.round((float) (offsetX / originalTransform.getScaleX()));
      int unscaledOffsetY = Math.round((float) (offsetY / originalTransform.getScaleY()));

      final Ruler horizontalRuler = Builder.mainDialog.getRuler(0);
      // The horizontal ruler's guides are x positions, drawn as vertical lines the full page
      // height and repeated on the right page in SPREAD view.
      final int[] horizontalGuides = horizontalRuler.getPageGuides();
      if (horizontalGuides != null)
      {
        g2d.setColor(Ruler.guideColor);
        int hHeight = ProjectDefines.CanvasHeight * renderScale;
        int hWidth = ProjectDefines.CanvasWidth * renderScale;
        for (int i = 0; i < horizontalGuides.length; i++)
        {
          g2d.drawLine(unscaledOffsetX + (horizontalGuides[i] * renderScale), unscaledOffsetY, unscaledOffsetX
              + (horizontalGuides[i] * renderScale), unscaledOffsetY + hHeight);
          if (viewMode == ViewMode.SPREAD)
          {
            g2d.drawLine(unscaledOffsetX + hWidth + (horizontalGuides[i] * renderScale), unscaledOffsetY, unscaledOffsetX + hWidth
                + (horizontalGuides[i] * renderScale), unscaledOffsetY
                + hHeight);
          }
        }
      }

      final Ruler verticalRuler = Builder.mainDialog.getRuler(1);
      // The vertical ruler's guides are y positions, drawn across the whole image width.
      final int[] verticalGuides = verticalRuler.getPageGuides();
      if (verticalGuides != null)
      {
        g2d.setColor(Ruler.guideColor);
        int vWidth = (viewMode == ViewMode.SPREAD ? ProjectDefines.CanvasWidth * 2 : ProjectDefines.CanvasWidth) * renderScale;
        for (int i = 0; i < verticalGuides.length; i++)
        {
          g2d.drawLine(unscaledOffsetX, unscaledOffsetY + (verticalGuides[i] * renderScale), unscaledOffsetX + vWidth,
              unscaledOffsetY + (verticalGuides[i] * renderScale));
        }
      }
    }
  }

  public void updatePageGuides()
  {
    Ruler horizontalRuler = Builder.mainDialog.getRuler(0);
    // Cleared first, so with no current page both rulers end up empty.
    horizontalRuler.clearGuides();
    if (currentPage != null)
    {
      // The page's own list wins; without it the root's list is used, so a root is needed in that
      // case.
      String propertyValue = currentPage.getPropertyValue("projectGuidesH");
      if (propertyValue == null)
      {
        propertyValue = rootComponent.getPropertyValue("projectGuidesH");
      }

      if (propertyValue != null)
      {
        // Each part of the split value must be an integer string, since Integer.valueOf throws
        // NumberFormatException otherwise.
        String[] guides = Utility.toArray(propertyValue);
        for (String guide : guides)
        {
          horizontalRuler.addPageGuide(Integer.valueOf(guide));
        }
      }
    }

    Ruler verticalRuler = Builder.mainDialog.getRuler(1);
    verticalRuler.clearGuides();
    if (currentPage != null)
    {
      String propertyValue = currentPage.getPropertyValue("projectGuidesV");
      if (propertyValue == null)
      {
        propertyValue = rootComponent.getPropertyValue("projectGuidesV");
      }

      if (propertyValue != null)
      {
        String[] guides = Utility.toArray(propertyValue);
        for (String guide : guides)
        {
          verticalRuler.addPageGuide(Integer.valueOf(guide));
        }
      }
    }

  }

  public boolean checkPageInactive(ProjectComponent page)
  {
    ProjectComponent parent = page.getParent();
    // A node without a parent counts as active.
    if (parent == null)
    {
      return true;
    }
    else
    {
      if (!page.isEnabled())
      {
        return false;
      }
      else
      {
        // -- navigate up the tree and make sure all parents are enabled
        while (parent.getParent() != null)
        {
          // Each ancestor that has a parent must be enabled; the top node is never checked.
          // Example: page, disabled section, project gives false; with only the project disabled
          // it gives true.
          if (!parent.isEnabled())
          {
            return false;
          }
          parent = parent.getParent();
        }
      }
    }
    return true;
  }

  public BufferedImage getOffScreenImage()
  {
    // Returns a new canvas-sized copy. The image is scaled into it, so render scale 2 halves it
    // and a SPREAD image is squeezed into one page width.
    BufferedImage image =
        new BufferedImage(ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight,
            BufferedImage.TYPE_INT_ARGB);
    Graphics2D ig = image.createGraphics();
    ig.drawImage(offScreenImage, 0, 0, ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight, null);
    ig.dispose();

    return image;
  }

  /**
   * This method releases all the resources used so that this object may be
   * cleared without memory leaks
   */
  public void clean()
  {
    offScreenGraphics.dispose();
    // With the graphics gone, render returns at once until prepareOffScreenImage makes new ones,
    // as resetCanvas and updateSpreadPages do.
    offScreenGraphics = null;

    shadowBorder = null;

    cleanUpRootObjects();
  }

  public void setScaleMode(ScaleMode newScaleMode)
  {
    // Changes the mode and renders.
    setScaleMode(newScaleMode, true);
  }

  public void setScaleMode(ScaleMode newScaleMode, boolean render)
  {

    scaleMode = newScaleMode;
    final Container canvasContainer = Builder.mainDialog.getCanvasContainer();
    // Without a canvas container only the mode is stored; zoom, size and rulers stay as they are.
    if (canvasContainer != null)
    {
      Dimension containerSize = canvasContainer.getSize();
      logger.debug("width " + containerSize.getWidth() + ", height "
          + containerSize.getHeight());

      boolean hasRulers = false;
      Prefs preferences = Prefs.getInstance();
      String property = preferences.getProperty("ShowRuler");
      if (property != null)
      {
        // Boolean.valueOf gives true only for the text true, in any case.
        hasRulers = Boolean.valueOf(property);
      }

      // Fit mode removes the shadow margin and, with rulers, each ruler's thickness plus 10, then
      // takes the smaller of the two axis ratios so the whole page fits. Example: 1008 by 608
      // without rulers leaves 1000 by 600; with a canvas width of 800 that is min(1.25, 1.0) =
      // 1.0.
      if (newScaleMode == ScaleMode.VARIABLE)
      {
        // -- define a margin for the canvas
        containerSize.width -= SHADOW_BORDER_SIZE;
        containerSize.height -= SHADOW_BORDER_SIZE;
        if (hasRulers)
        {
          containerSize.height -=
              Builder.mainDialog.getRuler(0).getPreferredSize().height + 10;
          containerSize.width -=
              Builder.mainDialog.getRuler(1).getPreferredSize().width + 10;
        }

        double scaleHeight = containerSize.getHeight() / 600.0;
        double scaleWidth = containerSize.getWidth() / ProjectDefines.CanvasWidth;
        scale.x = scale.y = Math.min(scaleWidth, scaleHeight);

        // The preferred size stays at the minimum unless the fitted page is smaller in either
        // direction.
        setPreferredSize(minimumSize);

        final Dimension dimension = calculateDimension();
        if ((dimension.width < minimumSize.width)
            || (dimension.height < minimumSize.height))
        {
          setPreferredSize(dimension);
        }

        setMaximumSize(dimension);
        this.setSize(dimension);

        final Ruler rulerX = Builder.mainDialog.getRuler(0);
        rulerX.setRulerLength(dimension.width);
        final Ruler rulerY = Builder.mainDialog.getRuler(1);
        rulerY.setRulerLength(dimension.height);
      }
      else
      {
        // Fixed mode keeps the current zoom and sizes the panel and rulers to it.
        final Dimension dimension = calculateDimension();
        this.setPreferredSize(dimension);
        this.setSize(dimension);
        final Ruler rulerX = Builder.mainDialog.getRuler(0);
        rulerX.setRulerLength(dimension.width);
        final Ruler rulerY = Builder.mainDialog.getRuler(1);
        rulerY.setRulerLength(dimension.height);
      }
      // Selection bounds follow the new zoom before anything is drawn.
      fitSelectionBounds();
      if (render)
      {
        render();
      }
    }

  }

  /**
   * Fits the selections' screen bounds, which a press on a selected object is tested against, to
   * the selected objects at the present scale and offsets.
   */
  private void fitSelectionBounds()
  {
    final List<PageObject> selection = getSelectedObjects();
    if (selection != null)
    {
      if (!selection.isEmpty() && (currentPage != null))
      {
        PageObject obj;
        Rectangle rect;
        for (int i = selection.size() - 1; i >= 0; i--)
        {
          obj = selection.get(i);
          rect = obj.getBoundary();
          obj.getSelection().setBounds(rect);
        }
      }
    }
  }

  /**
   * @return the pageSpread
   */
  public ProjectComponent[] getPageSpread()
  {
    return pageSpread;
  }

  public ProjectComponent getPageUnderMouse()
  {
    ProjectComponent page = currentPage;

    if (viewMode == ViewMode.SPREAD)
    {

      // Uses the pointer's live screen position rather than an event point.
      Point mouseLoc = MouseInfo.getPointerInfo().getLocation();
      SwingUtilities.convertPointFromScreen(mouseLoc, this);

      // Example: offset 100 and zoom 0.5 turn pointer x 600 into (600 - 100) / 0.5 = 1000, past a
      // canvas width of 800, so the right page. Either slot may be null on a blank side; in SINGLE
      // view the current page is returned.
      mouseLoc.translate(-offsetX, -offsetY);
      mouseLoc.x = (int) Math.round(mouseLoc.x / scale.x);
      mouseLoc.y = (int) Math.round(mouseLoc.y / scale.y);

      page = pageSpread[0];
      if (mouseLoc.x > ProjectDefines.CanvasWidth)
      {
        page = pageSpread[1];
      }
    }

    return page;
  }

  /**
   * @return the viewMode
   */
  public ViewMode getViewMode()
  {
    return viewMode;
  }

  /**
   * @param viewMode the viewMode to set
   */
  public void setViewMode(ViewMode viewMode)
  {
    this.viewMode = viewMode;
    // The spread is worked out again, and the image resized, before drawing.
    updateSpreadPages();
    render();
  }

  /**
   * Works out which pages are shown side by side for the current page; none without one.
   */
  private void updateSpreadPages()
  {
    if (currentPage != null)
    {
      boolean front;
      switch (viewMode) {
      case SINGLE:
        pageSpread[0] = currentPage;
        pageSpread[1] = null;
        prepareOffScreenImage();
        break;

      case SPREAD:
        // front means the project has a photo cover, which is assumed when there is no root.
        front = true;
        if (rootComponent != null)
        {
          front = !((Project) rootComponent).getPropertyValueBoolean("bookHasNonPhotoCover");
        }

        List<ProjectComponent> components = currentPage.getParent().getSubComponents();
        // The cases below pair pages by this index and its parity.
        int index = components.indexOf(currentPage);

        // Photo-cover books: the first two children stand alone on the right and the last stands
        // alone on the left. Between them, an even index is a left page paired with the next child
        // unless that one is the last, and an odd index is a right page paired with the one
        // before. Example with 10 children: 2 and 3 show together; 8 and 9 each show alone on the
        // left.
        if (front)
        {
          // -- page one is always the cover
          if (index == 0)
          {
            pageSpread[0] = null;
            pageSpread[1] = currentPage;
          }
          else if (index == 1)
          {
            // end sheet left side filler page
            pageSpread[0] = null;
            pageSpread[1] = currentPage;
          }
          else if (index == (components.size() - 1))
          {
            pageSpread[0] = currentPage;
            pageSpread[1] = null;
          }
          else
          {

            if (index > 1 && index < components.size() - 1)
            {
              boolean bOdd = index % 2 == 0;
              if (bOdd)
              {
                pageSpread[0] = currentPage;
                if ((index + 1) == (components.size() - 1))
                {
                  pageSpread[1] = null;
                }
                else
                {
                  pageSpread[1] = components.get(index + 1);
                }
              }
              else
              {
                pageSpread[0] = components.get(index - 1);
                pageSpread[1] = currentPage;
              }

            }
            else
            {

              // Reached only when the page is missing from its parent's list and indexOf gives -1;
              // -1 % 2 is -1 in Java, so the page shows alone on the left.
              boolean bOdd = index % 2 != 0;
              if (bOdd)
              {
                pageSpread[0] = currentPage;
                pageSpread[1] = null;
              }
              else
              {
                pageSpread[0] = components.get(index - 1);
                pageSpread[1] = currentPage;
              }

            }
          }
        }
        else
        {
          // -- book is non-photo cover
          if (index == 0)
          {
            // -- cover
            pageSpread[0] = null;
            pageSpread[1] = currentPage;
          }
          else if (index > 0 && index < components.size() - 1)
          {
            // Non-photo-cover books: the first child stands alone on the right. After it, odd
            // indexes are left pages paired with the next child, and even ones are right pages
            // paired with the one before. Example with 6 children: 1 and 2 show together, 3 and 4
            // together, and 5, last and odd, alone on the left.
            boolean bOdd = index % 2 != 0;
            if (bOdd)
            {
              pageSpread[0] = currentPage;
              pageSpread[1] = components.get(index + 1);
            }
            else
            {
              pageSpread[0] = components.get(index - 1);
              pageSpread[1] = currentPage;
            }

          }
          else
          {
            // -- last page
            boolean bOdd = index % 2 != 0;
            if (bOdd)
            {
              pageSpread[0] = currentPage;
              pageSpread[1] = null;
            }
            else
            {
              pageSpread[0] = components.get(index - 1);
              pageSpread[1] = currentPage;
            }
          }
        }
        // The image is resized for the view mode whenever the spread changes.
        prepareOffScreenImage();
        break;
      }
    }
    else
    {
      // No page, as on the blank side of a preview spread: no page is left to draw.
      pageSpread[0] = null;
      pageSpread[1] = null;
    }
  }

  public Dimension calculateDimension()
  {
    Dimension dim;
    if (viewMode == ViewMode.SINGLE)
    {
      dim =
          new Dimension((int) Math.round(ProjectDefines.CanvasWidth * scale.x), (int) Math.round(600.0
              * scale.y));
    }
    else
    {
      dim =
          new Dimension((int) Math.round((ProjectDefines.CanvasWidth << 1)
              * scale.x), (int) Math.round(600.0
              * scale.y));
    }
    return dim;
  }

  /**
   * Listens for move, resize and rotation changes of the selection containers
   * 
   * @param obj
   * @param arg
   */
  @Override
  public void update(Observable obj, Object arg)
  {
    PageObject pageObj;
    final List<PageObject> selection = getSelectedObjects();
    // Notices are ignored without a selection or a page. The list is built fresh here, so clearing
    // it at the end deselects nothing.
    if ((selection == null) || selection.isEmpty() || (currentPage == null))
    {
      return;
    }
    ChangeObjectData data = (ChangeObjectData) arg;

    if (data.action == ChangeObjectData.Action.MOVE)
    {
      // For a move, newRect's x and y carry the drag distance in screen pixels; a distance of zero
      // does nothing.
      if ((data.newRect.x == 0) && (data.newRect.y == 0))
      {
        return;
      }

      // -- we must convert the movement values from screen to logical
      // coordinates
      int despX = Math.round((float) data.newRect.x / (float) scale.x);
      // The distance is divided by the zoom, and a non-zero drag that rounds to 0 still moves 1
      // unit its way. Example: 1 pixel at zoom 3 gives round(0.33) = 0, raised to 1.
      int despY = Math.round((float) data.newRect.y / (float) scale.y);

      if ((despX == 0) && (data.newRect.x != 0))
      {
        despX = (data.newRect.x < 0 ? -1 : 1);
      }
      if ((despY == 0) && (data.newRect.y != 0))
      {
        despY = (data.newRect.y < 0 ? -1 : 1);
      }

      Rectangle rect;

      final PresentationEdit editHolder = new PresentationEdit();
      // Objects dragged off their own page go to the page under the pointer.
      ProjectComponent pageToUse = getPageUnderMouse();
      boolean moveObjects = false;

      for (int i = selection.size() - 1; i >= 0; i--)
      {
        pageObj = selection.get(i);

        rect = pageObj.getBoundary();

        // The flag skips exactly one move and is then removed; it is set below on a spanner's
        // linked object moved onto this page.
        if (pageObj.getPropertyValueBoolean("skipNextMove"))
        {
          pageObj.removeProperty("skipNextMove");
          continue;
        }

        // The edit is made from the boundary taken before the object is moved.
        editHolder.addEdit(new Undo_MoveEdit(pageObj, rect));

        rect.translate(despX, despY);
        // -- check to see if the object will be moved offscreen
        Rectangle hitRect = (Rectangle) rect.clone();
        // A rotated object is tested by the bounds of its turned outline.
        int rotation = pageObj.getPropertyValueInt("rotation");
        if (rotation != 0)
        {
          AffineTransform rotationTransform =
              AffineTransform.getRotateInstance(Math.toRadians(rotation),
                  hitRect.x + (hitRect.width / 2),
                  hitRect.y + (hitRect.height / 2));
          Shape outlineBounds = rotationTransform.createTransformedShape(rect);
          hitRect = outlineBounds.getBounds();
        }

        Rectangle pageRect = new Rectangle(0, 0, ProjectDefines.CanvasWidth, ProjectDefines.CanvasHeight);
        boolean movedToOtherPage = false;
        // Only in SPREAD view, with the pointer over the other page and the object fully off its
        // own page, is it tried on that page. Its x shifts by a canvas width toward that page, and
        // the shift is kept if it then overlaps. Example: on the right page, x -300 to -100 with
        // width 800 becomes 500 to 700 on the left page.
        if (!hitRect.intersects(pageRect) && (viewMode == ViewMode.SPREAD) && (pageToUse != null)
            && !currentPage.equals(pageToUse))
        {
          // -- move the object to the other page
          int despX2 = pageToUse.equals(pageSpread[0]) ? ProjectDefines.CanvasWidth
              : -ProjectDefines.CanvasWidth;

          hitRect.translate(despX2, 0);
          if (hitRect.intersects(pageRect))
          {
            rect.translate(despX2, 0);
            movedToOtherPage = true;
          }
        }

        boolean savedSnap = snapToGrid;

        pageObj.setObjectRect(rect);

        if (movedToOtherPage)
        {
          // Spanning ends on such a move, and a spanner's linked object takes the spanner's new
          // bounds.
          if (pageObj.isSpanning())
          {
            // -- unset the spanning property and remove the spanner
            // object
            setObjectSpanning(pageObj, false);
            if (pageObj instanceof SpannerObject)
            {
              SpannerObject spanner = (SpannerObject) pageObj;
              PageObject linkedObj = spanner.getLinkedObject();
              linkedObj.setObjectRect(pageObj.getBoundary());
            }
          }
          // Other objects move between the pages' lists, with a remove edit and an add edit so
          // undo puts them back.
          if (!(pageObj instanceof SpannerObject))
          {
            // -- remove the object from one page and add it to the other and
            // redraw the new page
            Page sourcePage = (Page) pageObj.getParentComponent();
            int objectIndex = sourcePage.getPageObjects().indexOf(pageObj);
            editHolder.addEdit(new Undo_RemoveEdit(sourcePage, pageObj, objectIndex));
            pageObj.getParentComponent().removePageObject(objectIndex);
            sourcePage.redraw = true;

            pageToUse.addPageObject(pageObj);
            pageObj.setParentComponent(pageToUse);
            editHolder.addEdit(new Undo_AddEdit(pageToUse, pageObj));

          }
          moveObjects = true;
        }
        else if ((viewMode == ViewMode.SPREAD) && pageObj.isSpanning())
        {
          // -- see if the spanner still reaches over to the other page
          boolean intersects = false;
          // A spanning object still spans while it crosses the gutter: x below 0 on the right
          // page, or its right edge past the canvas width on the left page.
          ProjectComponent parentComponent = pageObj.getParentComponent();
          boolean onRightPage = parentComponent.equals(pageSpread[1]);
          rect = pageObj.getBoundary();
          if (onRightPage)
          {
            if (rect.x < 0)
            {
              intersects = true;
            }
          }
          else if ((rect.x + rect.width) > ProjectDefines.CanvasWidth)
          {
            intersects = true;
          }

          // Once it no longer crosses, spanning is turned off. A spanner hands its place to its
          // linked object, which moves to this page with the spanner's bounds and a skipNextMove
          // flag.
          if (!intersects)
          {
            // -- unset the spanning property and the spanner object
            setObjectSpanning(pageObj, false);
            if (pageObj instanceof SpannerObject)
            {
              SpannerObject spanner = (SpannerObject) pageObj;
              PageObject linkedObj = spanner.getLinkedObject();
              int objectIndex = linkedObj.getParentComponent().getPageObjects().indexOf(linkedObj);
              editHolder.addEdit(new Undo_RemoveEdit(linkedObj.getParentComponent(), linkedObj, objectIndex));
              linkedObj.getParentComponent().removePageObject(objectIndex);
              linkedObj.getParentComponent().redraw = true;
              linkedObj.setObjectRect(spanner.getBoundary());

              currentPage.addPageObject(linkedObj);
              editHolder.addEdit(new Undo_AddEdit(currentPage, linkedObj));
              linkedObj.setParentComponent(currentPage);
              linkedObj.setPropertyValueBoolean("skipNextMove", Boolean.TRUE);
            }
          }
          else if (pageObj instanceof SpannerObject)
          {
            // While it still spans, the page holding the other half is marked for redraw.
            SpannerObject spanner = (SpannerObject) pageObj;
            PageObject linkedObj = spanner.getLinkedObject();
            if (linkedObj != null)
            {
              linkedObj.getParentComponent().redraw = true;
            }
          }
          else
          {
            PageObject linkedObj = pageObj.findLinkedObject();
            if (linkedObj != null)
            {
              linkedObj.getParentComponent().redraw = true;
            }
          }
        }
      }
      editHolder.end();
      // Only a move that recorded an edit is posted and marks the project dirty.
      if (editHolder.getFirstEdit() != null)
      {
        Builder.mainDialog.getUndoSupport().postEdit(editHolder);
        Builder.mainDialog.setProjectDirty();
      }

      // The status bar shows the top left of the selection's bounds in logical units.
      rect = getSelectedObjectsRect();

      if (rect != null)
      {
        // -- update the status bar
        Builder.mainDialog.getStatusArea().setText("X:" + rect.x + " Y:"
            + rect.y);
      }

      // When objects changed pages the view follows: the selection is dropped, the target page is
      // set and the page table steps toward it.
      if (moveObjects)
      {
        setSelectedObject(null);
        cleanUp();
        boolean right = pageToUse == pageSpread[1];
        setPage(pageToUse);
        Builder.mainDialog.getPageTable().selectNextPage(right);
      }
    }
    else if (data.action == ChangeObjectData.Action.SUCKUP)
    {
      // For a fill notice, data.object is the object to fill and the selected object supplies the
      // image. The field is cleared so the same notice cannot fill twice.
      pageObj = data.object;
      data.object = null;

      if (pageObj != null)
      {
        // -- does the object belong to a group?
        GroupObject group = GroupObject.getObjectsGroup(currentPage, pageObj);
        // Inside a group, the group arranges the fill and no edit is made here.
        if (group != null)
        {
          group.setFillGroupArrangement(getSelectedObject());
        }
        else
        {
          CompoundEdit compoundEdit = new CompoundEdit();

          Undo_PropertyEdit propEdit =
              new Undo_PropertyEdit(pageObj, "Insert Photo", "fileName", null);

          propEdit.addElement("originalFile", null);
          propEdit.addElement("hiresFileName", null);
          compoundEdit.addEdit(propEdit);

          // -- the object stays on the page and takes the image of the
          // selected object, which is then removed from the page
          PageObject imageToRemove = getSelectedObject();
          // The target takes the source's file names and, when present, its hi-res size. It is
          // then cast to ImageObject, so it must be one.
          pageObj.setPropertyValue("fileName", imageToRemove.getPropertyValue("fileName"));
          pageObj.setPropertyValue("originalFile", imageToRemove.getPropertyValue("originalFile"));
          pageObj.setPropertyValue("hiresFileName", imageToRemove.getPropertyValue("hiresFileName"));
          if (imageToRemove.getPropertyValue("hires_Width") != null)
          {
            pageObj.setPropertyValueInt("hires_Width", imageToRemove.getPropertyValueInt("hires_Width"));
            pageObj.setPropertyValueInt("hires_Height", imageToRemove.getPropertyValueInt("hires_Height"));
          }

          pageObj.setInitFlag(false);
          pageObj.setPropertyValueBoolean("templateobj", true);
          ((ImageObject) pageObj).setBestFit();
          setSelectedObject(pageObj);
          pageObj.getParentComponent().redraw = true;

          // -- remove the imageBeingFilled and put the filling object on
          // the page
          List<PageObject> objects = currentPage.getPageObjects();
          // The source is removed only if it is on the current page. The removal joins the same
          // compound edit, so one undo reverses the whole fill.
          int index = objects.indexOf(imageToRemove);
          if (index >= 0)
          {
            currentPage.removePageObject(index);
            compoundEdit.addEdit(new Undo_RemoveEdit(currentPage,
                imageToRemove, index));
            imageToRemove.clean();
          }

          compoundEdit.end();
          Builder.mainDialog.getUndo().postEdit(compoundEdit);

          currentPage.redraw = true;
          render();
          ((ImageObject) pageObj).resetAnchors(pageObj.getBoundary());
          Builder.mainDialog.setProjectDirty();
          Builder.mainDialog.getAlbumEditPanel().selectPageObject(
              getSelectedObject());
        }
      }
    }
    else if (data.action == ChangeObjectData.Action.ROTATE)
    {
      // -- doing a rotation
      boolean found = false;
      // The object whose selection container sent the notice gets the new rotation; its old
      // rotation is posted for undo first.
      for (int i = selection.size() - 1; ((i >= 0) && !found); i--)
      {
        found = false;
        pageObj = selection.get(i);

        if (pageObj.getSelection() == obj)
        {
          Builder.mainDialog.getUndo().postEdit(
              new Undo_Rotation(pageObj, pageObj.getPropertyValueInt("rotation")));
          found = true;
          pageObj.setRotation(data.rotation);
          Builder.mainDialog.getAlbumEditPanel().editPageObject(pageObj);
          Builder.mainDialog.setProjectDirty();
        }
      }

    }
    else
    {
      // -- doing a resize
      deScaleScreenRect(data.newRect);

      // -- search for the selection container that has exclusive rights to
      // the resize
      Rectangle rect;
      // newRect is already in logical units; only the object whose selection container sent the
      // notice is resized.
      boolean found = false;

      final CompoundEdit changeEditHolder = new CompoundEdit();
      for (int i = selection.size() - 1; ((i >= 0) && !found); i--)
      {
        pageObj = selection.get(i);

        if (pageObj.getSelection() == obj)
        {

          rect = pageObj.getBoundary();

          // -- the selection can only have exclusive use of the resize
          // once it is found
          found = true;

          // -- when the object grows, check whether more pixels of the image
          // are used than are available and ask the user about it
          if ((data.newRect.width > rect.width) || (data.newRect.height > rect.height))
          {
            boolean result = true;
            boolean skipCheck = false;

            String byObject = pageObj.getPropertyValue("originalFile");
            if (byObject != null && byObject.contains("Designer Series Paper"))
            {
              Rectangle objectRect = pageObj.getBoundary();
              if (data.newRect.height == objectRect.height
                  || data.newRect.width == objectRect.width)
              {
                // -- skip the grow check when a "Designer Series Paper" object
                // is scaled only by width or height
                skipCheck = true;
              }
            }
            // On a failed check the user decides: OK goes on, and the Preview button opens a
            // hi-res preview whose result decides. Any other choice, or a failed preview, returns
            // at once with no render and no edit.
            if (!skipCheck && !pageObj.checkImageGrowth(data.newRect, null))
            {
              MsgDlgWithCheckBox msgDlg =
                  new MsgDlgWithCheckBox(Builder.mainDialog.getFrame(), Res.get("GrowPixelMsg"),
                      "GrowPhotoKey", "Preview");
              if (!msgDlg.ok && msgDlg.extraBtnClicked)
              {
                PageObject imageObj = pageObj;
                Rectangle newRect = data.newRect;
                HiresPreviewAction hiresPreview =
                    (HiresPreviewAction) ActionFactory.getAction(HiresPreviewAction.class);
                result = hiresPreview.showHiResPreview(imageObj, newRect);

              }
              else
              {
                result = msgDlg.ok;
              }
            }
            if (!result)
            {
              return;
            }
          }

          // For the matched paper images, a one-sided resize moves the shown window of the source
          // image instead of stretching it; ratioX and ratioY are source pixels per logical unit.
          if (pageObj instanceof ImageObject)
          {
            String byObject = pageObj.getPropertyValue("originalFile");
            if (byObject != null && byObject.contains("Designer Series Paper"))
            {
              Rectangle objectRect = pageObj.getBoundary();
              Rectangle subImage = pageObj.getSubRect();
              float ratioX = (float) subImage.width / (float) objectRect.width;
              float ratioY = (float) subImage.height / (float) objectRect.height;
              int substituteWidth = 0;

              // Left edge moved: the window's x moves by the edge's move times ratioX, stopping at
              // 0. Example: ratio 2, window x 40, edge dragged 30 left would give 40 - 60 < 0. The
              // drag is cut to (int)(-40 / 2) = -20 units, so x moves right 10 and width shrinks
              // 10. The window x becomes 0 and its width grows by 40.
              if (data.newRect.x != objectRect.x
                  && data.newRect.height == objectRect.height)
              {
                substituteWidth = data.newRect.x - objectRect.x;
                if ((subImage.x + Math.round(substituteWidth * ratioX)) < 0)
                {
                  int actualSize = (int) (-subImage.x / ratioX);
                  data.newRect.x -= (substituteWidth - actualSize);
                  data.newRect.width += (substituteWidth - actualSize);
                  substituteWidth = actualSize;
                }
                subImage.x += Math.round(substituteWidth * ratioX);
                int widthChange = data.newRect.width - objectRect.width;
                subImage.width += Math.round(widthChange * ratioX);

              }
              else if (data.newRect.y != objectRect.y
                  && data.newRect.width == objectRect.width)
              {
                // Top edge moved: the same rule with y, height and ratioY.
                substituteWidth = data.newRect.y - objectRect.y;
                if ((subImage.y + Math.round(substituteWidth * ratioY)) < 0)
                {
                  int actualSize = (int) (-subImage.y / ratioY);
                  data.newRect.y -= (substituteWidth - actualSize);
                  data.newRect.height += (substituteWidth - actualSize);
                  substituteWidth = actualSize;
                }
                subImage.y += Math.round(substituteWidth * ratioY);
                int heightChange = data.newRect.height - objectRect.height;
                subImage.height += Math.round(heightChange * ratioY);
              }
              else if (data.newRect.x == objectRect.x
                  && data.newRect.height == objectRect.height)
              {
                // Right edge moved: the window grows by the width change times ratioX, cut so it
                // ends within the image width.
                substituteWidth = data.newRect.width - objectRect.width;
                if ((subImage.x + subImage.width + Math.round(substituteWidth * ratioX)) > ((ImageObject) pageObj).getCurrentImage()
                    .getWidth())
                {
                  int actualSize = (int) ((
                      ((ImageObject) pageObj).getCurrentImage().getWidth()
                          - (subImage.x + subImage.width)) / ratioX);
                  data.newRect.width -= (substituteWidth - actualSize);
                  substituteWidth = actualSize;

                }
                subImage.width += Math.round(substituteWidth * ratioX);

              }
              else if (data.newRect.y == objectRect.y
                  && data.newRect.width == objectRect.width)
              {
                // Bottom edge moved: the same with heights against the image height.
                substituteWidth = data.newRect.height - objectRect.height;
                if ((subImage.y + subImage.height + Math.round(substituteWidth * ratioY)) > ((ImageObject) pageObj).getCurrentImage()
                    .getHeight())
                {
                  int actualSize = (int) ((
                      ((ImageObject) pageObj).getCurrentImage().getHeight()
                          - (subImage.y + subImage.height)) / ratioY);
                  data.newRect.height -= (substituteWidth - actualSize);
                  substituteWidth = actualSize;

                }
                subImage.height += Math.round(substituteWidth * ratioY);

              }
              // The new window is applied only when some move is left after clamping.
              if (substituteWidth != 0)
              {
                changeEditHolder.addEdit(new Undo_ModifyEdit(pageObj));
                ((ImageObject) pageObj).adjustSubimage(subImage);
              }
            }
          }

          // The boundary is set only when the new rectangle differs; the edit keeps the old one.
          if (!rect.equals(data.newRect))
          {
            changeEditHolder.addEdit(new Undo_MoveEdit(pageObj, rect));

            boolean savedSnap = snapToGrid;

            pageObj.setObjectRect(data.newRect);

            // Line objects also refresh the edit panel with their new geometry.
            if (pageObj instanceof LineObject)
            {
              Builder.mainDialog.getAlbumEditPanel().editPageObject(pageObj);
            }
          }
        }

      }
      changeEditHolder.end();
      // Posted only when some edit in it counts as significant.
      if (changeEditHolder.isSignificant())
      {
        Builder.mainDialog.getUndo().postEdit(changeEditHolder);
      }

    }

    // Every notice that got this far ends with a redraw of the current page.
    currentPage.redraw = true;
    render();
    selection.clear();

  }

  /**
   * Turns the spanning of the given <code>PageObject</code> off
   * 
   * @param object
   * @param spanning not used, spanning is always turned off
   */
  private static void setObjectSpanning(final PageObject object, boolean spanning)
  {
    SetObjectToSpan action =
        (SetObjectToSpan) ActionFactory.getAction(SetObjectToSpan.class);
    action.doSpanning(object, false);
  }

  /**
   * Finds out from the page table what is the current fraction of the project
   * to show on the canvas during a slide show
   * 
   * @param category The Category node to search
   * @return The {@link com.gallarel.model.ProjectComponent} child that is
   *         visible at the moment
   */
  public ProjectComponent getSlideShowPage(Category category)
  {
    ProjectComponent page = null;
    List<ProjectComponent> subComponents = category.getSubComponents();
    int pageIndex = -1;
    // The page table's selection is mapped to a child index only when the category has children.
    // An empty category or a negative index falls back to the category itself when multi-section
    // support is on, and to null otherwise.
    if (subComponents.size() > 0)
    {
      pageIndex =
          ProjectUtils.pageIndexToSubComponentIndex(category, Builder.mainDialog.getPageTable().getJList().getSelectedIndex());
    }
    if (pageIndex >= 0)
    {
      page = subComponents.get(pageIndex);
    }
    else
    {
      if (FeatureMap.getInstance().get("SupportMultiSection"))
      {
        page = category;
      }
    }
    return page;
  }

  /**
   * Obtains the current fraction of projects parent section shown on the canvas
   * during a slide show
   * 
   * @param pageIndex
   */
  public Page getSlideShowPage(int pageIndex)
  {
    Page page = null;
    if (currentPage != null)
    {
      // The current page's parent must be a Category. The raw index is checked against the child
      // count before it is mapped, and null is returned without a current page or when the check
      // fails.
      Category category = (Category) currentPage.getParent();
      final List<ProjectComponent> subComponents = category.getSubComponents();
      if ((subComponents.size() > 0) && (pageIndex < subComponents.size()))
      {
        page = (Page) subComponents.get(ProjectUtils.pageIndexToSubComponentIndex(category, pageIndex));
      }
    } // if
    return page;
  }

  public PageObject getObjectAtLocation(final Point point)
  {
    PageObject pageObj = null;

    boolean found = false;
    ProjectComponent page = currentPage;
    // In SPREAD view the page under the pointer is searched, which may differ from the current
    // page.
    if (viewMode == ViewMode.SPREAD)
    {
      page = getPageUnderMouse();
    }
    if (page != null && page.hasOverlay())
    {

      final List<PageObject> objects = page.getPageObjects();
      if (objects != null)
      {
        int size = objects.size();
        // Only pages reporting an overlay are searched. The search runs from the end of the list,
        // the last drawn and so the topmost, and takes the first unlocked object containing the
        // point.
        while ((size > 0) && !found)
        {
          pageObj = objects.get(--size);
          if (!pageObj.isLocked())
          {
            found = pageObj.containsPoint(point);
          }
        } // while
        if (!found)
        {
          pageObj = null;
        } // if
      } // if
    } // if
    return pageObj;
  } // getObjectAtLocation

  public PageObject getAnyObjAtLocation(final Point point)
  {
    PageObject pageObj = null;
    boolean found = false;

    if (currentPage != null)
    {
      // Unlike getObjectAtLocation: current page only, locked objects included, no overlay check.
      final List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        int size = objects.size();
        while ((size > 0) && !found)
        {
          pageObj = objects.get(--size);
          found = pageObj.containsPoint(point);
        } // while
        if (!found)
        {
          pageObj = null;
        } // if
      } // if
    } // if
    return pageObj;
  } // getAnyObjAtLocation

  public boolean isRightHandPage()
  {
    boolean isRightPage = false;
    if ((viewMode == ViewMode.SPREAD) && (currentPage == pageSpread[1]))
    {
      isRightPage = true;
    }
    return isRightPage;
  }

  public PageObject getPhotoTemplateAtLocation(final Point point)
  {
    PageObject pageObj = null;
    boolean found = false;
    ProjectComponent page = currentPage;
    if (viewMode == ViewMode.SPREAD)
    {
      page = getPageUnderMouse();
    }
    if (page != null && page.hasOverlay())
    {

      final List<PageObject> objects = page.getPageObjects();
      if (objects != null)
      {
        int size = objects.size();
        // Topmost first like getObjectAtLocation, but only an empty template counts: an image with
        // no file name (a spanner stands for its linked object), or a group holding such an image
        // at the point, in which case the group is returned. A hit that does not count lets the
        // search go on below it.
        while ((size > 0) && !found)
        {
          pageObj = objects.get(--size);
          if (!pageObj.isLocked() && pageObj.containsPoint(point))
          {
            // -- only empty image templates or groups holding one count
            if (pageObj instanceof SpannerObject)
            {
              pageObj = ((SpannerObject) pageObj).getLinkedObject();
            }
            if (pageObj instanceof ImageObject)
            {
              String fileName = pageObj.getPropertyValue("fileName");
              found = fileName == null;
            }
            else if (pageObj instanceof GroupObject)
            {
              PageObject tempObj = ((GroupObject) pageObj).getPhotoTemplateAtLocation(point);
              if (tempObj != null)
              {
                found = true;
              }
            }
          }
        } // while
        if (!found)
        {
          pageObj = null;
        } // if
      } // if
    }
    return pageObj;
  } // getPhotoTemplateAtLocation

  /**
   * Returns the selected <code>PageObject</code>
   * 
   * @return The selected {@link PageObject}
   */
  public PageObject getSelectedObject()
  {
    if (currentPage != null)
    {
      final List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        // The first selected object in list order, which is the lowest in drawing order.
        for (final PageObject pageobj : objects)
        {
          if (pageobj.isSelected())
          {
            return pageobj;
          } // if
        }
      }
    } // if
    return null;
  }

  /**
   * Returns the selected <code>PageObject</code>s
   * 
   * @return The selected {@link PageObject}s, or null when none is selected
   */
  public List<PageObject> getSelectedObjects()
  {
    List<PageObject> selection = null;
    if (currentPage != null)
    {
      // Builds a new list on every call, so callers may change or clear it without touching the
      // selection.
      for (PageObject pageobj : currentPage.getPageObjects())
      {
        if (pageobj.isSelected())
        {
          if (selection == null)
          {
            selection = new ArrayList<>();
          }
          selection.add(pageobj);
        } // if
      }
    } // if
    return selection;
  }

  public int countSelectedObjects()
  {
    int value = 0;
    if (currentPage != null)
    {
      final List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        for (final PageObject pageobj : objects)
        {
          if (pageobj.isSelected())
          {
            value++;
          } // if
        }
      }
    } // if
    return value;
  }

  public int countImageObjects()
  {
    int value = 0;
    if (currentPage != null)
    {
      final List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        for (final PageObject pageobj : objects)
        {
          if (pageobj instanceof ImageObject)
          {
            value++;
          } // if
        }
      }
    } // if
    return value;
  }

  /**
   * Sets the given {@code PageObject} as the selected object
   * 
   * @param pageObj The {@code PageObject} to set
   * @return true if an object was or is selected
   */
  public boolean setSelectedObject(final PageObject pageObj)
  {
    boolean hasSelectedObject = false;
    if (currentPage != null)
    {
      // Passing an object that is already selected changes nothing and returns false. Otherwise
      // every object is deselected, noting whether any was selected, and the given object, if any,
      // is selected. Null thus clears the selection and reports whether there was one.
      if (pageObj == null || !pageObj.isSelected())
      {
        final List<PageObject> objects = currentPage.getPageObjects();
        if (objects != null)
        {
          for (final PageObject object : objects)
          {
            final PageObject pageobj = object;

            if (pageobj.isSelected())
            {
              hasSelectedObject = true;
            } // if
            pageobj.setSelected(false);
          } // for
        } // if

        if (pageObj != null)
        {
          pageObj.setSelected(true);
          hasSelectedObject = true;
        } // if
      } // if
    }
    return hasSelectedObject;
  } // setSelectedObject

  /**
   * Sets the given {@code PageObject} as the selected object
   * 
   * @param pageObj The {@code PageObject} to set
   * @param extraSelect toggles the selection of the object instead
   */
  public boolean setSelectedObject(final PageObject pageObj, final boolean extraSelect)
  {
    boolean hasSelectedObject = false;

    // -- handle addditional selections. ex when shift is held
    if (extraSelect)
    {
      if (pageObj != null)
      {
        // Extra selection toggles the object and reports true, even for a null object.
        pageObj.setSelected(!pageObj.isSelected());
      }
      hasSelectedObject = true;
    }
    else
    {
      hasSelectedObject = setSelectedObject(pageObj);
    }
    return hasSelectedObject;
  } // setSelectedObject

  public Rectangle getSelectedObjectsRect()
  {
    Rectangle result = null;
    if (currentPage != null)
    {
      final List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        for (PageObject pageobj : objects)
        {
          if (pageobj.isSelected())
          {
            // Union of the selected boundaries in logical units; null when nothing is selected.
            if (result == null)
            {
              result = pageobj.getBoundary();
            }
            else
            {
              result.add(pageobj.getBoundary());
            } // else
          }
        } // for
      } // if
    } // if
    return result;
  } // getSelectedObjectsRect

  public Rectangle getSelectedObjectsRectWithBorders()
  {
    Rectangle result = null;
    if (currentPage != null)
    {
      final List<PageObject> objects = currentPage.getPageObjects();
      if (objects != null)
      {
        for (PageObject pageobj : objects)
        {
          if (pageobj.isSelected())
          {
            Rectangle boundary = pageobj.getBoundary();
            // Each boundary grows on every side by its matte width or outline thickness. Example:
            // 10, 10, 100 by 50 with a matte of 5 becomes 5, 5, 110 by 60.
            int borderSize = 0;
            if (pageobj instanceof ImageObject)
            {
              if (pageobj.getPropertyValueBoolean("matte"))
              {
                borderSize = pageobj.getPropertyValueInt("mattewidth");
              }
            }
            else if (pageobj instanceof ShapeObject)
            {
              borderSize = pageobj.getPropertyValueInt("outlineThickness");
            }
            boundary.grow(borderSize, borderSize);
            if (result == null)
            {
              result = boundary;
            }
            else
            {
              result.add(boundary);
            } // else
          }
        } // for
      } // if
    } // if
    return result;
  } // getSelectedObjectsRectWithBorders

  private boolean removeObjectsFromPage(ProjectComponent sourcePage, List<PageObject> anObjects, CompoundEdit compoundEdit,
      boolean render)
  {

    boolean removedObjects = false;

    // A null or empty list removes nothing and returns false. Any other list returns true and is
    // cleared, even when the page is null.
    if ((anObjects != null) && !anObjects.isEmpty())
    {

      if (sourcePage != null)
      {
        PageObject pageObj;

        // -- add the linked text objects to the objects to be deleted
        // -- if they are locked objects
        for (int i = anObjects.size() - 1; i >= 0; i--)
        {
          // Pass one adds each shape's locked linked text to the list. The loop began at the old
          // last index, so the added texts are not examined here.
          pageObj = anObjects.get(i);
          if (pageObj instanceof ShapeObject)
          {

            ShapeObject shape = (ShapeObject) pageObj;
            TextObject textObj = shape.getLinkedTextObject();
            if (textObj != null && textObj.isLocked())
            {
              anObjects.add(textObj);
            }
          }
        }

        Undo_RemoveEdit edit = null;
        // Pass two runs from the end; objects not found on this page are skipped.
        for (int i = anObjects.size() - 1; i >= 0; i--)
        {
          pageObj = anObjects.get(i);
          int objectIndex = sourcePage.getPageObjects().indexOf(pageObj);

          if (objectIndex >= 0)
          {
            pageObj.clean();

            // -- hack. See if the object is a template before removing it
            if (pageObj.getPropertyValueBoolean("templateobj")
                && (pageObj.getPropertyValue("fileName") != null))
            {
              // A filled template is emptied instead of removed. Its properties are cleared and
              // only bounds, rotation, shape, shadow and matte are written back, so the frame
              // stays without its photo. Each emptied template posts its own edit.
              Undo_ModifyEdit modifyEdit = new Undo_ModifyEdit(pageObj);
              Builder.mainDialog.getUndo().postEdit(modifyEdit);

              Rectangle bounds = pageObj.getBoundary();
              double rotation = pageObj.getPropertyValueDouble("rotation");

              // -- save a copy of these properties so we can restore them later
              int type = ShapeObject.rectType;
              int sides = 0;
              int starDepth = 0;
              int cornerRounding = 0;
              int frameWidth = 0;
              int cornersRounded = 0;
              int typeCornerRounding = 0;
              String customShapeName = null;
              if (pageObj.getPropertyValue("type") != null)
              {
                type = pageObj.getPropertyValueInt("type");
                if (type == ShapeObject.userDefinedType)
                {
                  customShapeName = pageObj.getPropertyValue("customShapeName");
                }
                sides = pageObj.getPropertyValueInt("sides");
                starDepth = pageObj.getPropertyValueInt("starDepth");
                cornerRounding = pageObj.getPropertyValueInt("cornerRounding");
                frameWidth = pageObj.getPropertyValueInt("frameWidth");
                if (type == ShapeObject.roundRectType)
                {
                  typeCornerRounding = pageObj.getPropertyValueInt("cornerRounding");
                  cornersRounded = pageObj.getPropertyValueInt("cornersRounded");
                }

              }

              boolean shadow = pageObj.getPropertyValueBoolean("shadow");
              boolean dropShadow = false;

              int shadowRed = 0;
              int shadowGreen = 0;
              int shadowBlue = 0;
              int offsetx = 0;
              int offsety = 0;
              double shadowopacity = 0.0f;
              double blur = 0;
              if (shadow)
              {
                dropShadow = pageObj.getPropertyValueBoolean("dropShadow");
                shadowRed = pageObj.getPropertyValueInt("shadowred");
                shadowGreen = pageObj.getPropertyValueInt("shadowgreen");
                shadowBlue = pageObj.getPropertyValueInt("shadowblue");
                offsetx = pageObj.getPropertyValueInt("offsetx");
                offsety = pageObj.getPropertyValueInt("offsety");
                shadowopacity = pageObj.getPropertyValueDouble("shadowopacity");
                blur = pageObj.getPropertyValueDouble("blur");
              }

              boolean matte = pageObj.getPropertyValueBoolean("matte");
              int mattered = 0;
              int mattegreen = 0;
              int matteblue = 0;
              int mattewidth = 0;
              if (matte)
              {
                mattered = pageObj.getPropertyValueInt("mattered");
                mattegreen = pageObj.getPropertyValueInt("mattegreen");
                matteblue = pageObj.getPropertyValueInt("matteblue");
                mattewidth = pageObj.getPropertyValueInt("mattewidth");
              }

              pageObj.clearProperties();
              pageObj.setBoundary(bounds);
              // Images keep the rotation as a double, other objects as an int.
              if (rotation != 0)
              {
                if (pageObj instanceof ImageObject)
                {
                  pageObj.setPropertyValueDouble("rotation", Double.valueOf(rotation));
                }
                else
                {
                  pageObj.setPropertyValueInt("rotation", (int) rotation);
                }
              }

              // -- restore the shape properties
              if (type != ShapeObject.rectType)
              {
                // Shape values are written back only for non-rectangles and each only when above
                // 0; round-rectangle corner values only when cornersRounded is non-zero.
                pageObj.setPropertyValueInt("type", type);
                if (type == ShapeObject.userDefinedType && customShapeName != null)
                {
                  pageObj.setPropertyValue("customShapeName", customShapeName);
                }

                if (sides > 0)
                {
                  pageObj.setPropertyValueInt("sides", sides);
                }
                if (starDepth > 0)
                {
                  pageObj.setPropertyValueInt("starDepth", starDepth);
                }
                if (cornerRounding > 0)
                {
                  pageObj.setPropertyValueInt("cornerRounding", cornerRounding);
                }
                if (frameWidth > 0)
                {
                  pageObj.setPropertyValueInt("frameWidth", frameWidth);
                }

                if (type == ShapeObject.roundRectType && cornersRounded != 0)
                {
                  pageObj.setPropertyValueInt("cornerRounding", typeCornerRounding);
                  pageObj.setPropertyValueInt("cornersRounded", cornersRounded);
                }
              }

              if (shadow)
              {
                pageObj.setPropertyValueBoolean("shadow", shadow);
                pageObj.setPropertyValueBoolean("dropShadow", dropShadow);
                pageObj.setPropertyValueInt("shadowred", shadowRed);
                pageObj.setPropertyValueInt("shadowgreen", shadowGreen);
                pageObj.setPropertyValueInt("shadowblue", shadowBlue);
                pageObj.setPropertyValueInt("offsetx", offsetx);
                pageObj.setPropertyValueInt("offsety", offsety);
                pageObj.setPropertyValueDouble("shadowopacity", Double.valueOf(shadowopacity));
                pageObj.setPropertyValueDouble("blur", Double.valueOf(blur));
              }
              if (matte)
              {
                pageObj.setPropertyValueBoolean("matte", matte);
                pageObj.setPropertyValueInt("mattered", mattered);
                pageObj.setPropertyValueInt("mattegreen", mattegreen);
                pageObj.setPropertyValueInt("matteblue", matteblue);
                pageObj.setPropertyValueInt("mattewidth", mattewidth);
              }
            }
            else
            {

              // Removed objects share one remove edit, which holds each index and is posted after
              // the loop.
              sourcePage.removePageObject(objectIndex);
              if (edit == null)
              {
                edit = new Undo_RemoveEdit(sourcePage, pageObj, objectIndex);
              }
              else
              {
                edit.addElement(pageObj, objectIndex);
              }

            }
          }
        } // for

        if (edit != null)
        {
          Builder.mainDialog.getUndo().postEdit(edit);
        }

        // The page is marked for redraw and the canvas rendered once for the whole list.
        sourcePage.redraw = true;
        // Render the canvas and it's components
        render();
      } // if
      anObjects.clear();

      removedObjects = true;
    } // if
    return removedObjects;
  } // removeObjectsFromPage

  /**
   * Iterates through the selected {@code PageObject} objects and removed them
   * from the Page model, then it erases them from the offscreen image
   * 
   * @return TRUE if an object was deleted, FALSE otherwise
   */
  public boolean deleteSelectedObjects()
  {
    final List<PageObject> objects = getSelectedObjects();
    if (objects == null)
    {
      return false;
    }
    List<PageObject> textObjects = null;
    ProjectComponent textPage = null;
    // -- handle the spanning objects first.

    for (PageObject pageobj : objects)
    {
      PageObject obj = pageobj;
      // Objects with a spannerId above 0 lose spanning first. For a spanner, its linked object is
      // turned off instead and collected for deletion from that object's own page.
      if (pageobj.getPropertyValueInt("spannerId") > 0)
      {
        obj = pageobj;
        if (pageobj instanceof SpannerObject)
        {
          SpannerObject spanner = (SpannerObject) pageobj;

          obj = spanner.getLinkedObject();
          if (textObjects == null)
          {
            textObjects = new ArrayList<>();
          }
          if (textPage == null && obj != null)
          {
            textPage = obj.getParentComponent();
          }
          if (obj != null)
          {
            textObjects.add(obj);
          }
        }
        if (obj != null)
        {
          SetObjectToSpan action =
              (SetObjectToSpan) ActionFactory.getAction(SetObjectToSpan.class);
          action.doSpanning(obj, false);
        }

      }
    }

    // The collected objects are removed from the page of the first one; any on another page are
    // skipped by removeObjectsFromPage's index check.
    if ((textObjects != null) && !textObjects.isEmpty())
    {
      removeObjectsFromPage(textPage, textObjects, null, true);
    }

    // This call clears the selection list, which was built fresh here.
    boolean deleted =
        removeObjectsFromPage(currentPage, objects, null, true);

    return deleted;
  } // deleteSelectedObjects

  public void alignSelectedObjects(String action)
  {
    boolean needToRender = false;
    final List<PageObject> selection = getSelectedObjects();
    if ((selection == null) || selection.isEmpty() || (currentPage == null))
    {
      return;
    }
    PageObject pageObj;
    Rectangle objBounds;

    Undo_MoveEdit editHolder = null;

    // The target box is the union of the selection, borders included.
    Rectangle tRect = getSelectedObjectsRectWithBorders();

    // Only the text after the last dot is compared with the localized item names.
    action = action.substring(action.lastIndexOf('.') + 1);
    int aspectValue;
    for (int i = selection.size() - 1; i >= 0; i--)
    {
      pageObj = selection.get(i);

      objBounds = pageObj.getBoundary();
      Rectangle objOutline = pageObj.getRotatedBounds();
      // aspectValue is the object's border: matte width for matted images, outline thickness for
      // shapes, else 0.
      aspectValue = 0;
      if (pageObj instanceof ImageObject)
      {
        if (pageObj.getPropertyValueBoolean("matte"))
        {
          aspectValue = pageObj.getPropertyValueInt("mattewidth");
        }
      }
      else if (pageObj instanceof ShapeObject)
      {
        aspectValue = pageObj.getPropertyValueInt("outlineThickness");
      }

      if (editHolder == null)
      {
        editHolder = new Undo_MoveEdit(pageObj, objBounds);
      }
      else
      {
        editHolder.addElement(pageObj, objBounds);
      }

      // Top, bottom, left and right use the rotated outline plus the border, so the outer edges
      // line up. Example: the box top is 95 when an object at 100 has a 5 matte. A plain object at
      // 200 moves by 95 - 200 = -105 to 95, and the matte object moves by 95 - 100 + 5 = 0.
      if (action.equals(Res.get("Item_Top")))
      {
        if (objBounds.y != (tRect.y - objOutline.y + aspectValue))
        {
          objBounds.y += (tRect.y - objOutline.y + aspectValue);
          needToRender = true;
        }
      }
      else if (action.equals(Res.get("Item_Middle")))
      {
        // Middle and Center use the plain boundary and ignore borders.
        objBounds.y = tRect.y + ((tRect.height - objBounds.height) / 2);
        needToRender = true;
      }
      else if (action.equals(Res.get("Item_Bottom")))
      {
        if (objBounds.y != ((tRect.y + tRect.height)
            - (objOutline.y + objOutline.height + aspectValue)))
        {
          objBounds.y += ((tRect.y + tRect.height)
              - (objOutline.y + objOutline.height + aspectValue));
          needToRender = true;
        }
      }
      else if (action.equals(Res.get("Item_Left")))
      {
        if (objBounds.x != (tRect.x - objOutline.x + aspectValue))
        {
          objBounds.x += (tRect.x - objOutline.x + aspectValue);
          needToRender = true;
        }
      }
      else if (action.equals(Res.get("Item_Center")))
      {
        objBounds.x = tRect.x + ((tRect.width - objBounds.width) / 2);
        needToRender = true;
      }
      else if (action.equals(Res.get("Item_Right")))
      {
        if (objBounds.x != ((tRect.x + tRect.width)
            - (objOutline.x + objOutline.width + aspectValue)))
        {
          objBounds.x += ((tRect.x + tRect.width)
              - (objOutline.x + objOutline.width + aspectValue));
          needToRender = true;
        }
      }
      else if (action.equals(Res.get("Item_CenterV")))
      {
        // CenterV and CenterH centre on the page, not on the selection.
        objBounds.y = (600 - objBounds.height) / 2;
        needToRender = true;
      }
      else if (action.equals(Res.get("Item_CenterH")))
      {
        objBounds.x = (ProjectDefines.CanvasWidth - objBounds.width) / 2;
        needToRender = true;
      }

      // Once any object has moved, the flag stays set, so each later object is written back as
      // well.
      if (needToRender)
      {
        pageObj.setObjectRect(objBounds);
        Builder.mainDialog.getStatusArea().setText("X:" + objBounds.x + " Y:"
            + objBounds.y);
      }
    }
    // The edit holds every selected object's old bounds and is posted only when something moved.
    if (editHolder != null)
    {
      if (needToRender)
      {
        Builder.mainDialog.getUndo().postEdit(editHolder);
      }
    }
    currentPage.redraw = true;
    selection.clear();
    render();
  }

  public void distributeSelectedObjects(String action)
  {

    if (action.equals(Res.get("Item_DistributeH")))
    {
      // -- horizontal distribution
      final List<PageObject> selection = getSelectedObjects();
      if ((selection != null) && !selection.isEmpty() && (currentPage != null))
      {
        int totalWidth = 0;

        // -- sort the objects by their left edges (startX), rightmost first
        List<PageObject> sortedObjects = new ArrayList<>();
        while (!selection.isEmpty())
        {
          PageObject foundObj = null;
          int foundLeft = Integer.MAX_VALUE;
          for (PageObject object : selection)
          {
            int objX;
            if ((objX = object.getPropertyValueInt("startX")) < foundLeft)
            {
              foundLeft = objX;
              foundObj = object;
            }
          }
          if (foundObj != null)
          {
            selection.remove(foundObj);
            sortedObjects.add(0, foundObj);
          }
        }

        // The last list entry is the leftmost object and the first is the rightmost.
        PageObject leftObj = sortedObjects.get(sortedObjects.size() - 1);
        PageObject rightObj = sortedObjects.get(0);

        // Example: objects at x 0 width 100, x 150 width 50 and x 400 width 100 span 500 with 250
        // of width. The gaps are (500 - 250) / 2 = 125, and the middle object moves to 0 + 100 +
        // 125 = 225.
        int totalSpace =
            (rightObj.getPropertyValueInt("startX") + rightObj.getPropertyValueInt("width"))
                - leftObj.getPropertyValueInt("startX");

        for (PageObject object : sortedObjects)
        {
          totalWidth += object.getBoundary().width;
        }

        // -- get the space between layers
        float spaceBetween = (totalSpace - totalWidth) / (float) (sortedObjects.size() - 1);

        // -- we will work at determining object starting points instead of the
        // spaces between them
        // -- determine the location of first item
        float nextStartX =
            leftObj.getPropertyValueInt("startX")
                + leftObj.getPropertyValueInt("width")
                + spaceBetween;
        logger.debug("Selection H total: " + totalWidth + ", for: " + sortedObjects.size()
            + " objects, hSpace: " + spaceBetween);

        // -- now set the locations and such for each object
        Undo_MoveEdit editHolder = null;
        // Walks left to right. The outer two stay put; each inner one is placed at the running
        // start, which then grows by its width plus a gap. With one or two objects nothing moves.
        for (int i = sortedObjects.size() - 1; i >= 0; i--)
        {
          PageObject pageObj = sortedObjects.get(i);
          // -- don't process the first or the last objects
          if ((pageObj == leftObj) || (pageObj == rightObj))
          {
            continue;
          }

          Rectangle objBounds = pageObj.getBoundary();
          if (editHolder == null)
          {
            editHolder = new Undo_MoveEdit(pageObj, objBounds);
          }
          else
          {
            editHolder.addElement(pageObj, objBounds);
          }

          objBounds.x = Math.round(nextStartX);
          pageObj.setObjectRect(objBounds);

          nextStartX += objBounds.width + spaceBetween;
        }

        // -- set the undo
        if (editHolder != null)
        {
          Builder.mainDialog.getUndo().postEdit(editHolder);
        }
        currentPage.redraw = true;
        sortedObjects.clear();
        render();
      }
    }
    else if (action.equals(Res.get("Item_DistributeV")))
    {
      distributeVertically();
    }
  }

  private void distributeVertically()
  {
    // -- vertical distribution
    final List<PageObject> selection = getSelectedObjects();
    if ((selection != null) && !selection.isEmpty() && (currentPage != null))
    {
      int totalHeight = 0;

      // -- sort the objects by their top edges (startY), lowest first
      List<PageObject> sortedObjects = new ArrayList<>();
      while (!selection.isEmpty())
      {
        PageObject foundObj = null;
        int foundTop = Integer.MAX_VALUE;
        for (PageObject object : selection)
        {
          int objY;
          if ((objY = object.getPropertyValueInt("startY")) < foundTop)
          {
            foundTop = objY;
            foundObj = object;
          }
        }
        if (foundObj != null)
        {
          selection.remove(foundObj);
          sortedObjects.add(0, foundObj);
        }
      }

      // The last entry is the top object and the first the bottom; spacing works as in the
      // horizontal case.
      PageObject topObj = sortedObjects.get(sortedObjects.size() - 1);
      PageObject bottomObj = sortedObjects.get(0);

      int totalSpace =
          (bottomObj.getPropertyValueInt("startY") + bottomObj.getPropertyValueInt("height"))
              - topObj.getPropertyValueInt("startY");

      for (PageObject object : sortedObjects)
      {
        totalHeight += object.getBoundary().height;
      }

      // -- get the space between layers
      float spaceBetween = (totalSpace - totalHeight) / (float) (sortedObjects.size() - 1);

      // -- we will work at determining object starting points instead of the
      // spaces between them
      // -- determine the location of first item
      float nextStartY =
          topObj.getPropertyValueInt("startY")
              + topObj.getPropertyValueInt("height")
              + spaceBetween;
      logger.debug("Selection V total: " + totalHeight + ", for: " + sortedObjects.size()
          + " objects, vSpace: " + spaceBetween);

      // -- now set the locations and such for each object
      Undo_MoveEdit editHolder = null;
      for (int i = sortedObjects.size() - 1; i >= 0; i--)
      {
        PageObject pageObj = sortedObjects.get(i);
        // -- don't process the first or the last objects
        if ((pageObj == topObj) || (pageObj == bottomObj))
        {
          continue;
        }

        Rectangle objBounds = pageObj.getBoundary();
        if (editHolder == null)
        {
          editHolder = new Undo_MoveEdit(pageObj, objBounds);
        }
        else
        {
          editHolder.addElement(pageObj, objBounds);
        }

        objBounds.y = Math.round(nextStartY);
        pageObj.setObjectRect(objBounds);

        nextStartY += objBounds.height + spaceBetween;
      }

      // -- set the undo
      if (editHolder != null)
      {
        Builder.mainDialog.getUndo().postEdit(editHolder);
      }
      currentPage.redraw = true;
      sortedObjects.clear();
      render();
    }
  }

  /**
   * Selects all page objects on the canvas
   */
  public void selectAllObjects()
  {
    selectAllObjectsOfType(null);
  } // selectAllObjects

  /**
   * Selects all page objects of the given class types on the canvas
   * 
   * @param aType A class to select objects on, null selects all objects
   */
  public void selectAllObjectsOfType(Class<?> aType)
  {
    List<PageObject> objects;
    if ((currentPage != null) && (objects = currentPage.getPageObjects()) != null)
    {
      for (final PageObject pageobj : objects)
      {
        // Objects not of the type are deselected, so the result replaces the selection.
        pageobj.setSelected((aType == null ? true : aType.isInstance(pageobj)));
      } // for
    } // if
  } // selectAllObjectsOfType

  /**
   * Iterates through all page objects and selects those that intersect the
   * given rectangle
   * 
   * @param rubberBand
   */
  public void selectObjsInRect(final Rectangle rubberBand)
  {
    List<PageObject> objects;
    if ((currentPage != null) && (objects = currentPage.getPageObjects()) != null)
    {
      // -- instead of scale the values each time
      // -- we scale the rubberband and leave the page object alone

      deScaleScreenRect(rubberBand);
      // The caller's rectangle was turned into logical units in place above. Intersecting objects
      // are added to the selection, and the others keep their state.
      for (PageObject pageObj : objects)
      {
        if (pageObj.intersects(rubberBand))
        {
          pageObj.setSelected(true);
        }
      } // for

    } // if
  } // selectObjsInRect

  public void setCanDrawRubberBand(boolean canDrawRubberBand)
  {
    this.canDrawRubberBand = canDrawRubberBand;
  }

  public void areaBounded(int x, int y, int width, int height)
  {
    Builder.mainDialog.createBoundedObject(x, y, width, height);

  } // areaBounded

  public boolean canDrawRubberBand()
  {
    return canDrawRubberBand;
  } // canDrawRubberBand

  public void renderPageForPrint(final Graphics2D g2d, final Page page, final ProgressDialogInterface pdi)
      throws Exception
  {
    // A cancel before starting throws RenderException; a later cancel only stops the loops,
    // without an exception.
    if (pdi != null)
    {
      if (pdi.isCanceled())
      {
        throw new RenderException("canceled");
      }
      else
      {
        pdi.setCurrentLabel(page.getName(), "Rendering: ");
      }
    }

    final List<PageObject> objects = page.getPageObjects();
    if (pdi != null)
    {
      pdi.setCurrentValue(1);
      pdi.setCurrentMaximum(objects.size());
    }

    BackgroundObject background = null;

    double bleedPixels = 0;
    background = page.getBackgroundObject();
    if (background == null)
    {
      if (page.getParent() != null)
      {
        background = page.getParent().getBackgroundObject();
      }
    }

    // The background is drawn first on the caller's transform, before any scaling, and its bleed
    // size is read.
    if (background != null)
    {
      background.init(this);

      background.drawForPrint(g2d);
      background.clean();
      bleedPixels = background.getPropertyValueDouble("bleedSize");
    }

    // -- need to scale the drawing to fit the clipbounds
    Rectangle drawClip = g2d.getClipBounds();
    // Example: a clip of 2400 by 1800 with a canvas width of 800 gives 3 by 3.
    double scaleX = ((double) drawClip.width / (double) ProjectDefines.CanvasWidth);
    double scaleY = (drawClip.height / 600.0);

    // With bleed, drawing moves in by the bleed on both axes and uses 1 over the landscape scale
    // factor instead of the clip-based scale.
    if (bleedPixels != 0)
    {
      AffineTransform bleedTransform =
          AffineTransform.getTranslateInstance(bleedPixels, bleedPixels);

      g2d.transform(bleedTransform);

      // -- the bleed is rendered at the same size as the main canvas
      scaleX = scaleY = 1F / ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
    }

    g2d.scale(scaleX, scaleY);

    if (objects != null)
    {
      Iterator<PageObject> iterator = objects.iterator();
      while (iterator.hasNext() && (pdi == null || !pdi.isCanceled()))
      {
        PageObject aObject = iterator.next();
        // -- background objects are rendered now
        if (!(aObject instanceof BackgroundObject))
        {
          // -- init the shape or return if the width and height are 0
          aObject.init(this);
          // Objects that stay uninitialized and images without a current image are skipped; each
          // drawn object is cleaned straight away.
          if (!aObject.isInitialized())
          {
            continue;
          }

          if (pdi != null)
          {
            int value = pdi.getCurrentValue();
            pdi.setCurrentValue(++value);
          }
          // -- skip images that have no current image
          if (aObject instanceof ImageObject)
          {
            if (((ImageObject) aObject).getCurrentImage() == null)
            {
              continue;
            }
          }

          aObject.drawForPrint(g2d);
          aObject.clean();
        }
      }

      // Parent overlay objects print over the page's objects, under the same visibility flags as
      // on screen.
      renderParentsForPrint(g2d, page.getParent(), !page.getPropertyValueBoolean("masterObjectsOff"),
          !page.getPropertyValueBoolean("sectionObjectsOff"), pdi);

      if (pdi != null && !pdi.isCanceled())
      {
        pdi.setCurrentValue(pdi.getCurrentMaximum());
      }
    } // if

  }

  /**
   * @param parent
   * @throws RenderException
   */
  public void renderParentsForPrint(final Graphics2D g2d, final ProjectComponent parent,
      boolean masterVisible, boolean sectionVisible,
      ProgressDialogInterface pdi)
      throws RenderException
  {
    // -- if the object is not visible, we will not show any parent objects
    if ((parent != null)
        && (!(parent instanceof Project) || masterVisible))
    {
      // -- the grandparents also take this parent's settings into account
      renderParentsForPrint(g2d, parent.getParent(),
          masterVisible & !parent.getPropertyValueBoolean("masterObjectsOff"),
          sectionVisible & !parent.getPropertyValueBoolean("sectionObjectsOff"), pdi);

      // Same parent rules as drawParentObjects, but every non-background object prints, with no
      // theme or link filter. Any failure is logged and ends the print with a RenderException.
      if ((parent.hasOverlay()) || (parent instanceof Project))
      {

        if ((sectionVisible) || (parent instanceof Project))
        {
          final List<PageObject> objects = parent.getPageObjects();
          if (objects != null)
          {
            Iterator<PageObject> iterator = objects.iterator();
            while (iterator.hasNext() && (pdi == null || !pdi.isCanceled()))
            {
              PageObject aObject = iterator.next();
              // -- background objects are rendered now
              if (!(aObject instanceof BackgroundObject))
              {

                try
                {
                  // -- init the shape or return if the width and height are 0
                  aObject.init(this);
                  if (aObject.isInitialized())
                  {
                    if (pdi != null)
                    {
                      int value = pdi.getCurrentValue();
                      pdi.setCurrentValue(++value);
                    }

                    if (aObject instanceof ImageObject)
                    {
                      if (((ImageObject) aObject).getCurrentImage() == null)
                      {
                        continue;
                      }
                    }

                    aObject.drawForPrint(g2d);
                    aObject.clean();
                  }
                }
                catch (final Exception e)
                {
                  ErrorHandler.logError(e);
                  throw new RenderException("A problem was encountered while trying to render a section object\n"
                      + "The rendering process cannot continue.");
                } // catch
              }
            } // while
          } // if
        } // if
      }
    }
  }

  /**
   * Used by the drag handlers below: canImport tests the flavors, and importData either fills a
   * template or places the data at a point.
   */
  private ImageTransferHandler transferHandler = new ImageTransferHandler();

  /**
   * Template under the drag, kept from dragOver until drop or dragExit.
   */
  private PageObject dropHighlightObject;

  @Override
  public void dragEnter(DropTargetDragEvent dtde)
  {

    // Drags the handler cannot take are rejected on entry.
    boolean goodDrop =
        transferHandler.canImport(this, dtde.getCurrentDataFlavors());

    if (!goodDrop)
    {
      dtde.rejectDrag();
    }
  }

  @Override
  public void dragExit(DropTargetEvent dte)
  {
    if (dropHighlightObject != null)
    {
      // Asks for a repaint of the old template's bounds when the drag leaves.
      Rectangle bounds = dropHighlightObject.getBoundary();
      repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      dropHighlightObject = null;
    }
  }

  @Override
  public void dragOver(DropTargetDragEvent dtde)
  {
    // Converted in place to units of the page under the pointer.
    Point point = scaleMousePt(dtde.getLocation());

    // -- only check once per pixel
    if (point.equals(lastDragPoint))
    {
      return;
    }

    lastDragPoint = point;

    List<DataFlavor> dataFlavors = dtde.getCurrentDataFlavorsAsList();

    // -- highlight the photo template under the mouse, if any
    if (dataFlavors.contains(DataFlavor.javaFileListFlavor)
        || dataFlavors.contains(DataFlavor.imageFlavor))
    {

      // The highlight is made by giving the template the drag-over colour, rendering it into the
      // image and then restoring the old colour. The highlight stays in the image until the next
      // render.
      PageObject objectAtLoc = getPhotoTemplateAtLocation(point);

      if (objectAtLoc != null)
      {
        if (objectAtLoc instanceof GroupObject)
        {
          GroupObject groupObject = (GroupObject) objectAtLoc;
          ArrayList<PageObject> migrators = new ArrayList<PageObject>();
          groupObject.getObjectsOfType(ImageObject.class, migrators);
          // Every image in the group takes the highlight, and all get the first image's colour
          // back afterwards.
          Color color = ((ImageObject) migrators.get(0)).templateColor;

          for (PageObject obj : migrators)
          {
            ((ImageObject) obj).templateColor = defaultDragOverColor;
          }

          render();

          for (PageObject obj : migrators)
          {
            ((ImageObject) obj).templateColor = color;
          }

          dropHighlightObject = objectAtLoc;

        }
        else
        {
          Color color = ((ImageObject) objectAtLoc).templateColor;
          ((ImageObject) objectAtLoc).templateColor =
              defaultDragOverColor;

          render();
          ((ImageObject) objectAtLoc).templateColor = color;
          dropHighlightObject = objectAtLoc;
        }
      }
      // -- since we are not over an object, reset the selected object
      else
      {
        // Leaving a template renders once more to wipe its highlight.
        if (dropHighlightObject != null)
        {
          render();
          dropHighlightObject = null;
        }
      }
    }
  }

  @Override
  public void drop(DropTargetDropEvent dtde)
  {
    boolean okToDrop = true;

    PageTable pageTable = null;
    // In SPREAD view, a drop on the other page first makes that page current. The selection is
    // cleared and the page cleaned; then the page is rendered if something had been selected, or
    // only set otherwise. A drop on a blank side ends without importing.
    if (viewMode == ViewMode.SPREAD)
    {
      ProjectComponent mousePage = getPageUnderMouse();
      ProjectComponent previousPage = currentPage;
      if (mousePage != (currentPage))
      {

        boolean selectObjects = setSelectedObject(null);
        cleanUp();
        if (selectObjects)
        {
          render(mousePage != null ? mousePage : previousPage);
        }
        else
        {
          setPage(mousePage != null ? mousePage : previousPage);
        }
        if (mousePage == null)
        {
          okToDrop = false;
          render();
        }
        if (okToDrop)
        {
          // The page table steps one page toward the drop side, with changePageInBackground off
          // during the step.
          pageTable = (PageTable) Builder.mainDialog.getPageTable().getJList();
          pageTable.changePageInBackground(false);

          if (mousePage == pageSpread[0])
          {
            pageTable.selectNextPage(false);
          }
          else
          {
            pageTable.selectNextPage(true);
          }

          pageTable.changePageInBackground(true);
        }
      }
    }

    Point point;

    // The point, in page units, must be left of the canvas width and above the canvas height, and
    // the data must be importable.
    if (okToDrop && ((point = scaleMousePt(dtde.getLocation())).x < ProjectDefines.CanvasWidth) && (point.y < ProjectDefines.CanvasHeight)
        && transferHandler.canImport(this, dtde.getCurrentDataFlavors()))
    {
      // Locked pages take no drops; the drop is neither accepted nor rejected.
      if (currentPage.isLocked())
      {
        return;
      }

      dtde.acceptDrop(dtde.getDropAction());
      // Over a highlighted template the data fills it. Then, unless the NoCropOnTemplateFill
      // preference is true, the template fill dialog opens for an image template.
      if (dropHighlightObject != null)
      {

        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        setCursor(waitCursor);

        if (transferHandler.importData(this, dropHighlightObject, dtde.getTransferable()))
        {
          currentPage.redraw = true;
          dtde.dropComplete(true);
        }
        render();
        // --- if we are dropping images over the template images,
        // --- show the ADJUST TEMPLATE FILL DIALOG
        boolean noCrop = false;
        Prefs preferences = Prefs.getInstance();
        String property = preferences.getProperty("NoCropOnTemplateFill");
        if (property != null)
        {
          noCrop = Boolean.valueOf(property);
        }
        if (dropHighlightObject instanceof ImageObject)
        {
          if (!noCrop)
          {
            Rectangle rect = dropHighlightObject.getBoundary();
            TemplateImageDialog templateFillDialog =
                new TemplateImageDialog(Builder.mainDialog.getFrame(),
                    (ImageObject) dropHighlightObject, rect);
            // -- center the dialog on the canvas
            templateFillDialog.setLocationRelativeTo(Builder.mainDialog.getCanvas());
            templateFillDialog.setVisible(true);
            render();
          }
        }
        dropHighlightObject = null;

      }
      else
      {
        // Elsewhere the data is placed at the drop point.
        if (transferHandler.importData(this, dtde.getTransferable(), point))
        {
          dtde.dropComplete(true);
        }
      }
      setCursor(Cursor.getDefaultCursor());

    }

  }

  @Override
  public void dropActionChanged(DropTargetDragEvent event)
  {

  }

  public void setObjectDragging(boolean isDragging)
  {
    objectDragging = isDragging;

  }

  /**
   * @return objectDragging return
   */
  public boolean isObjectDragging()
  {
    return this.objectDragging;
  }

  public Point scaleMousePt(Point mousePt)
  {
    // Changes the given point: the offset is removed and the zoom divided out, then x moves back
    // by a canvas width when the pointer is over the right page. Example: offset 100, 50 and zoom
    // 0.5 turn 500, 250 into 800, 400.
    if (mousePt != null)
    {
      mousePt.translate(-offsetX, -offsetY);
      mousePt.x = (int) Math.round(mousePt.x / scale.x);
      mousePt.y = (int) Math.round(mousePt.y / scale.y);

      ProjectComponent page = getPageUnderMouse();
      if (page == pageSpread[1])
      {
        mousePt.translate(-ProjectDefines.CanvasWidth, 0);
      }
    }

    return mousePt;
  }

  public Point scaleCanvasPt(Point logicalPt)
  {

    if (logicalPt != null)
    {
      // The reverse of scaleMousePt, also changing the given point.
      ProjectComponent page = getPageUnderMouse();
      if (page == pageSpread[1])
      {
        logicalPt.translate(ProjectDefines.CanvasWidth, 0);
      }

      logicalPt.x = (int) Math.round(logicalPt.x * scale.x);
      logicalPt.y = (int) Math.round(logicalPt.y * scale.y);
      logicalPt.translate(offsetX, offsetY);
    }

    return logicalPt;
  }

  public Rectangle scaleScreenRect(Rectangle logicalRect)
  {
    if (logicalRect != null)
    {
      logicalRect.x = (int) Math.round(logicalRect.x * scale.x);
      logicalRect.y = (int) Math.round(logicalRect.y * scale.y);
      // A non-zero size that rounds to 0 stays at 1 pixel. Example: width 1 at zoom 0.3 gives
      // round(0.3) = 0, kept at 1.
      if (logicalRect.width > 0 && Math.round(logicalRect.width * scale.x) == 0)
      {
        logicalRect.width = 1;
      }
      else
      {
        logicalRect.width = (int) Math.round(logicalRect.width * scale.x);
      }
      if (logicalRect.height > 0 && Math.round(logicalRect.height * scale.y) == 0)
      {
        logicalRect.height = 1;
      }
      else
      {
        logicalRect.height = (int) Math.round(logicalRect.height * scale.y);
      }

      // -- after the scale...up it
      // -- or convert it to offset screen points from logical points
      logicalRect.translate(offsetX, offsetY);
    }
    return logicalRect;
  }

  public Rectangle deScaleScreenRect(Rectangle screenRect)
  {

    if (screenRect != null)
    {
      // The offsets are removed only when x and y are both non-zero; a rectangle with x or y at 0
      // is only divided by the zoom.
      if (screenRect.x != 0 && screenRect.y != 0)
      {
        screenRect.translate(-offsetX, -offsetY);
      }

      screenRect.x = (int) Math.round(screenRect.x / scale.x);
      screenRect.y = (int) Math.round(screenRect.y / scale.y);
      screenRect.width = (int) Math.round(screenRect.width / scale.x);
      screenRect.height = (int) Math.round(screenRect.height / scale.y);
    }
    return screenRect;
  }

  /**
   * @return the scale
   */
  public Point2D.Double getScale()
  {
    return scale;
  }

  /**
   * The scale under the name some callers use.
   */
  public Point2D.Double getZoom()
  {
    return scale;
  }

  /**
   * Draws the page again; the same as render().
   */
  public void refresh()
  {
    render();
  }

  public void repaintPage()
  {
    render();
  }

  /**
   * The project open in the editor, or null.
   */
  public Project getOpenProject()
  {
    return Builder.mainDialog.getCommander().project;
  }

  /**
   * @return the scaleMode
   */
  public ScaleMode getScaleMode()
  {
    return scaleMode;
  }

  /**
   * @param newScale the scale to set
   */
  public void setScale(Point2D.Double newScale)
  {
    setScale(newScale.x, newScale.y);
  }

  public void setScale(final double x, final double y)
  {
    scale.x = x;
    scale.y = y;
  }

  public JViewport getViewport()
  {
    JViewport view = null;
    Container container = this.getParent();
    if (container instanceof JViewport)
    {
      view = (JViewport) container;
    }
    return view;
  }

  public int getOffsetX()
  {
    return offsetX;
  }

  public int getOffsetY()
  {
    return offsetY;
  }

  /**
   * Returns a rectangle whose center corresponds to the center of the viewport
   */
  public Rectangle getCenteredViewBounds(Dimension dimens)
  {
    // The viewport rectangle is cut to the page's screen size, the zoomed size is centred in it,
    // and the offset is divided back into logical units. Example: a 1000 by 800 view, an 800 by
    // 600 page at zoom 1 and a size of 200 by 100 give 300, 250. The canvas must sit in a
    // viewport.
    int scaledWidth = (int) Math.round(ProjectDefines.CanvasWidth * scale.x);
    int scaledHeight = (int) Math.round(600.0 * scale.y);
    Rectangle viewBounds = getViewport().getViewRect();
    if (scaledWidth < viewBounds.width)
    {
      viewBounds.width = scaledWidth;
    }
    if (scaledHeight < viewBounds.height)
    {
      viewBounds.height = scaledHeight;
    }
    int centerX = (int) (viewBounds.getWidth() / 2.0);
    int centerY = (int) (viewBounds.getHeight() / 2.0);
    int viewBaseScaleX = (int) Math.round(dimens.width * scale.x);
    int viewBaseScaleY = (int) Math.round(dimens.height * scale.y);
    // These locals hide the offset fields, which stay unchanged.
    int offsetX = (centerX - (viewBaseScaleX / 2));
    int offsetY = (centerY - (viewBaseScaleY / 2));

    int screenOffsetX = (int) Math.round(offsetX / scale.x);
    int screenOffsetY = (int) Math.round(offsetY / scale.y);

    Rectangle retval =
        new Rectangle(screenOffsetX, screenOffsetY, dimens.width,
            dimens.height);

    if (logger.isDebugEnabled())
    {
      logger.debug("view rect = " + viewBounds);
      logger.debug("Center x = " + screenOffsetX);
      logger.debug("Center y = " + screenOffsetY);
      logger.debug("Centered view bounds: " + retval);
    }
    return retval;
  }

  final class MouseHandler extends MouseMotionAdapter
  {
    @Override
    public final void mouseMoved(final MouseEvent e)
    {
      // getPoint gives a copy, which is turned into page units. Hovering an unlocked object passes
      // the event to its selection; otherwise the default cursor comes back.
      Point mousePt = scaleMousePt(e.getPoint());
      PageObject pageObj;

      if (((pageObj = getObjectAtLocation(mousePt)) != null)
          && (pageObj.getSelection() != null))
      {
        pageObj.getSelection().mouseMoved(e);
      }
      else
      {
        if (getCursor() != Cursor.getDefaultCursor())
        {
          setCursor(Cursor.getDefaultCursor());
        }
      }
      if (currentPage != null)
      {
        if (pm != null)
        {
          // The point model gets raw panel pixels, not page units.
          pm.setPoint(e.getX(), e.getY());
        }
      }
    } // mouseMoved

    @Override
    public final void mouseDragged(final MouseEvent e)
    {
      if (currentPage != null)
      {
        // Drags pass the point with the flag set to true.
        pm.setPoint(e.getX(), e.getY(), true);
      }
    }

  } // MouseHandler

  final class PresentationEdit extends CompoundEdit
  {
    /**
     * Returns the first edit added, or null; update uses it to tell whether a move recorded
     * anything.
     */
    protected final UndoableEdit getFirstEdit()
    {
      UndoableEdit retval = null;
      int count = edits.size();
      if (count > 0)
      {
        retval = edits.elementAt(0);
      } // if
      return retval;
    } // getFirstEdit

    @Override
    public final String getPresentationName()
    {
      // Names come from the first edit, so a compound move shows as its first part; an empty one
      // falls back to CompoundEdit's names.
      String retval = null;
      UndoableEdit edit = getFirstEdit();
      if (edit != null)
      {
        retval = edit.getPresentationName();
      }
      else
      {
        retval = super.getPresentationName();
      }
      return retval;
    } // getPresentationName

    @Override
    public final String getUndoPresentationName()
    {
      String retval = null;
      UndoableEdit edit = getFirstEdit();
      if (edit != null)
      {
        retval = edit.getUndoPresentationName();
      }
      else
      {
        retval = super.getUndoPresentationName();
      }
      return retval;
    } // getUndoPresentationName

    @Override
    public final String getRedoPresentationName()
    {
      String retval = null;
      UndoableEdit edit = getFirstEdit();
      if (edit != null)
      {
        retval = edit.getRedoPresentationName();
      }
      else
      {
        retval = super.getRedoPresentationName();
      }
      return retval;
    } // getRedoPresentationName
  } // PresentationEdit
}
