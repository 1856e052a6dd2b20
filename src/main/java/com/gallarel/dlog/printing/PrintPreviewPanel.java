/*
 * Shows a paged print preview: a fixed-size canvas draws page thumbnails laid out as on the
 * printed sheet, with first, previous, next and last buttons and an "n of m" label below it.
 * updatePreview works out the page count from the selection count and images per page, resets to
 * page 1, sets the button states and starts a PreviewRenderWorker. The worker scales paper and
 * printable sizes to the preview size and builds one label per image of the current page in
 * doNonUILogic. doUIUpdateLogic then swaps those labels into the shared synchronized labelsByPage
 * map and repaints, and PreviewCanvas paints each cached label, flipped or mirrored as the
 * selection says. Navigation changes currentPage and re-renders with the latest worker's component
 * and parameters, so it relies on updatePreview having started a worker.
 */
package com.gallarel.dlog.printing;

import com.bric.plaf.ButtonCluster;
import com.bric.plaf.RoundRectButtonUI;
import com.gallarel.dlog.PageSelectionPanel;
import com.gallarel.dlog.WizardDialogInterface;
import com.gallarel.framework.ui.DotDashBorder;
import com.gallarel.printing.PrintWorker;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.border.DropShadowBorder;

public class PrintPreviewPanel extends JPanel {
	
	static Logger logger = Logger.getLogger(PrintPreviewPanel.class);
	
	private final WizardDialogInterface wizard;
	/**
	 * Labels for the page on show, keyed by page id. The worker's UI step writes this map and
	 * paintComponent reads it, both under the map's own lock, so painting never sees half a swap.
	 * A page id that appears twice on one sheet keeps only its last label.
	 */
	private final Map<Integer, JLabel> labelsByPage = Collections.synchronizedMap(new HashMap<Integer, JLabel>());
	private final PageSelectionPanel pageSelection;
	/**
	 * The latest worker. startRender replaces it each time, and NavigationListener reuses its
	 * source component and parameters.
	 */
	private PreviewRenderWorker renderWorker;
	/**
	 * Preferred, minimum and maximum sizes are all set to this, so layouts keep the panel at a
	 * fixed size.
	 */
	private static final Dimension PREVIEW_SIZE = new Dimension(460, 460);
	
	
	private PreviewCanvas previewCanvas;
	
	private JPanel canvasHolder;
	
	private JLabel pageLabel;
	
	private JButton firstButton, previousButton, nextButton, lastButton;
	/**
	 * Both values are one-based. updatePreview sets both to 0 when nothing is selected.
	 */
	private int currentPage = 1, pageCount = 1;
	
	public PrintPreviewPanel(WizardDialogInterface wizard, PageSelectionPanel pageSelection) {
		super(new GridBagLayout());
		this.setPreferredSize(PREVIEW_SIZE);
		this.setMinimumSize(PREVIEW_SIZE);
		this.setMaximumSize(PREVIEW_SIZE);
		this.wizard = wizard;
		this.pageSelection = pageSelection;
		PrintPreviewPanel panel = this;
		panel.previewCanvas = new PreviewCanvas();
		// The initial 400x400 matches getPreviewHeight. Each worker later resizes the canvas to
		// its own "previewSize" parameter.
		panel.previewCanvas.setSize(new Dimension(400, 400));
		
		panel.canvasHolder = new JPanel(new BorderLayout());
		panel.canvasHolder.setBorder(new DropShadowBorder());
		panel.canvasHolder.add(previewCanvas, BorderLayout.CENTER);
		// Keeps the holder exactly as large as the canvas plus the border's right and bottom
		// insets; the left and top insets are not added. The canvas reads its width and height
		// from its stored size, so these values follow setSize.
		previewCanvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent event) {
				Insets borderInsets = canvasHolder.getBorder().getBorderInsets(canvasHolder);
				Dimension holderSize = new Dimension(previewCanvas.getWidth() + borderInsets.right, previewCanvas.getHeight() + borderInsets.bottom);
				canvasHolder.setSize(holderSize);
				canvasHolder.setMaximumSize(holderSize);
				canvasHolder.setMinimumSize(holderSize);
			}
		});
		
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		
		
		// add the canvas holder at the top of the wrapping panel
		this.add(panel.canvasHolder, gridBagConstraints);
		
		// An empty filler in row 1 that takes all spare vertical space (weighty 1), pushing the
		// button row in row 2 to the bottom.
		JPanel paginationPanel = new JPanel(new BorderLayout());

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
		panel.add(paginationPanel, gridBagConstraints1);
		
		NavigationListener listener = new NavigationListener();
		
		firstButton = new JButton("|<");
		firstButton.setToolTipText("Jump to the first print preview page");
		firstButton.setMaximumSize(firstButton.getPreferredSize());
		firstButton.addActionListener(listener);
		
		previousButton = new JButton("<");
		previousButton.setToolTipText("Go to the previous print preview page");
		previousButton.setMaximumSize(previousButton.getPreferredSize());
		previousButton.addActionListener(listener);
		
		// Joins first and previous into one clustered control; next and last are joined the same
		// way below.
		ButtonCluster.install(new JButton[] { firstButton, previousButton }, 0, new RoundRectButtonUI(), true);
		
		pageLabel = new JLabel();
		
		// Glue on both sides of the page label centres it between the two button pairs.
		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(firstButton);
		buttonBox.add(previousButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(pageLabel);
		buttonBox.add(Box.createHorizontalGlue());
		
		nextButton = new JButton(">");
		nextButton.setToolTipText("Go to the next print preview page");
		nextButton.setMaximumSize(nextButton.getPreferredSize());
		nextButton.addActionListener(listener);
		
		lastButton = new JButton(">|");
		lastButton.setToolTipText("Jump to the last print preview page");
		lastButton.setMaximumSize(lastButton.getPreferredSize());
		lastButton.addActionListener(listener);
		
		ButtonCluster.install(new JButton[] { nextButton, lastButton }, 0, new RoundRectButtonUI(), true);
		
		buttonBox.add(nextButton);
		buttonBox.add(lastButton);


				GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		        gridBagConstraints2.gridy = 2;
		        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		        gridBagConstraints2.weightx = 1.0;
		        gridBagConstraints2.anchor = GridBagConstraints.SOUTH;
		        panel.add(buttonBox, gridBagConstraints2);
		
	}

	/**
	 * Returns the design height of the preview canvas.
	 * 
	 * @return design height
	 */
	public int getPreviewHeight() {
		// This is a constant equal to the initial canvas height; it does not read the canvas's
		// current size.
		return 400;
	}
	
	/**
	 * If the previous worker's thread is still alive, it is interrupted, and a fresh worker is
	 * then started at once. The interrupt is only a request, and the code does not wait for the
	 * old thread to end.
	 */
	private void startRender(Component aComponent, Map<String, Object> params) {
		Thread currentThread = null;
		if (renderWorker != null && (currentThread = renderWorker.getThread()) != null) {
			if (currentThread.isAlive()) {
				currentThread.interrupt();
			}
		}
		
		renderWorker = new PreviewRenderWorker(aComponent, params);
		
		renderWorker.start();
	}
	
	/**
	 * The parameters must hold "imagesPerPage" as an Integer, since it is unboxed. Example: 7
	 * selected with 3 per page gives ceil(7 / 3f) = ceil(2.33) = 3 pages. With a per-page value of
	 * 0, the float division gives Infinity, which the int cast turns into Integer.MAX_VALUE.
	 */
	public void updatePreview(Component caller, Map<String, Object> parameters) {
		
		int imagesPerPage = (Integer) parameters.get("imagesPerPage");

		int selectionCount = pageSelection.getSelectionCount();
		
		if (selectionCount == 0) {
			pageCount = 0;
			currentPage = 0;
		}
		else {
			pageCount = (int) Math.ceil((float)selectionCount / imagesPerPage);
			currentPage = 1;
		}
		
		// All buttons are disabled first, because the view always restarts at page 1 (or 0). Only
		// next and last are re-enabled, and only when more pages follow. With an empty selection,
		// 0 > 0 is false, so all four stay off and the label reads "0 of 0".
		firstButton.setEnabled(false);
		previousButton.setEnabled(false);
		nextButton.setEnabled(false);
		lastButton.setEnabled(false);
		
		if (pageCount > currentPage) {
			nextButton.setEnabled(true);
			lastButton.setEnabled(true);
		}
		
		pageLabel.setText(MessageFormat.format("{0} of {1}", currentPage, pageCount));
		
		// The preview is rendered even for an empty selection, so the canvas is refreshed in every
		// case.
		startRender(caller, parameters);
	}
	
	// a custom JPanel to handle the rendering of the Preview indicator
	final class PreviewCanvas extends JPanel {
		
		// keep a reference to this outer object
		private PrintPreviewPanel owner;
		/**
		 * The size last passed to setSize. The width, height, preferred, minimum and maximum
		 * getters all return it, so the canvas reports this fixed size whatever the layout gives
		 * it. It is null until setSize runs, which the outer constructor does right after creating
		 * the canvas.
		 */
		private Dimension size;
		
		/**
		 * Labels are never added as children. paintComponent draws them straight from
		 * labelsByPage, so their bounds act only as drawing rectangles.
		 */
		public PreviewCanvas() {
			super(null);		// set the layout manager to null so we can do our own layout
			this.owner = PrintPreviewPanel.this;
			this.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlShadow"), 1));
			this.setBackground(Color.WHITE);
		}
		
		@Override
		public final void paintComponent(Graphics g) {
			logger.debug("Preview panel paint called...");
			// Fills the white background before the thumbnails are drawn on top of it.
			super.paintComponent(g);
			// Holds the map's lock for the whole loop, because doUIUpdateLogic clears and refills
			// the same map.
			synchronized(owner.labelsByPage) {
				for (Iterator<Map.Entry<Integer, JLabel>> it = owner.labelsByPage.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<Integer, JLabel> entry = it.next();
					JLabel label = entry.getValue();
					Integer pageNumber = entry.getKey();
					Rectangle bounds = label.getBounds();
					logger.debug("Drawing image "+bounds);
					// This creates a graphics context with its origin at the label's top-left
					// corner, clipped to the label's bounds, so the label paints at 0,0 just as it
					// would inside its own component.
					Graphics2D g2 = (Graphics2D) g.create(bounds.x, bounds.y, bounds.width, bounds.height);
					// The map key less one is what gets passed to the page selection's flip and
					// mirror queries.
					boolean flipped = owner.pageSelection.isPageFlipped(pageNumber-1);
					boolean mirrored = owner.pageSelection.isPageMirrored(pageNumber-1);
					if (flipped || mirrored) {
						AffineTransform t = new AffineTransform();
						// Example with mirroring on a 120-wide label: scale(-1,1) followed by
						// translate(-120,0) maps x to 120 - x. So 0 goes to 120 and 120 goes to 0,
						// and the content stays inside the clip but reversed. Flipping does the
						// same on y with the height.
						t.scale(mirrored ? -1 : 1, flipped ? -1 : 1);
						t.translate(mirrored ? -bounds.width : 0, flipped ? -bounds.height : 0);
						g2.transform(t);
					}
					label.paint(g2);
				}
			}
		}
		
		@Override
		public final void setSize(Dimension size) {
			// The size is stored before super.setSize, so the overridden getters already agree
			// with the new size during the resize.
			this.size = size;
			super.setSize(size);
		}
		
		@Override
		public final Dimension getPreferredSize() {
			return this.size;
		}
		
		@Override
		public final int getWidth() {
			return this.size.width;
		}

		@Override
		public final int getHeight() {
			return this.size.height;
		}
		
		@Override
		public final Dimension getMaximumSize() {
			return this.size;
		}
		
		@Override
		public final Dimension getMinimumSize() {
			return this.size;
		}
		
	}
	
	/**
	 * Computes the layout of one preview page from a parameter map. doNonUILogic fills a private
	 * label map, and doUIUpdateLogic publishes it to the panel and resizes the canvas to
	 * previewSize.
	 */
	final class PreviewRenderWorker extends SwingWorkerVariant {
		
		private final Map<String, Object> params;
		/**
		 * A map private to this worker, so a half-built layout is never painted. It is copied
		 * whole into labelsByPage in doUIUpdateLogic.
		 */
		private final Map<Integer, JLabel> labels;
		private final Dimension previewSize;
		
		private PrintPreviewPanel owner;
		
		public PreviewRenderWorker(Component aComponent, Map<String, Object> pageParams) {
			super(aComponent);

			// keep a reference to this outer object
			owner = PrintPreviewPanel.this;
			
			this.params = pageParams;
			this.labels = new HashMap<Integer, JLabel>();
			
			// The target size for all scaling and the size the canvas is set to afterwards.
			previewSize = (Dimension) params.get("previewSize");
		}
		
		/**
		 * Returns the component that is bound to this render worker.
		 * 
		 * @return component
		 */
		public final Component getSourceComponent() {
			return super.getAComponent();
		}
		
		/**
		 * Returns the params used by this worker.
		 */
		public final Map<String, Object> getParams() {
			return this.params;
		}

		/**
		 * All size keys must be Floats, the count keys Integers and the layout keys Booleans; a
		 * missing key fails when it is unboxed. The printable area, image size and spacing are
		 * scaled into preview pixels, and then one label is placed per image of currentPage.
		 */
		@Override
		protected final void doNonUILogic() {
			// get needed parameters
			float imageWidth = ((Float)params.get("imageWidth"));
			float imageHeight = ((Float)params.get("imageHeight"));
			
			float printableWidth = ((Float)params.get("printableWidth"));
			float printableHeight = ((Float)params.get("printableHeight"));
			
			float printableX = ((Float)params.get("printableX"));
			float printableY = ((Float)params.get("printableY"));
			
			float paperWidth = ((Float)params.get("paperWidth"));
			logger.debug("Paper width: "+paperWidth);
			
			float paperHeight = ((Float)params.get("paperHeight"));
			logger.debug("Paper height: "+paperHeight);
			
			double xScaleFactor;
			double yScaleFactor;
			// In landscape, the printable width/height and X/Y are swapped, and the paper sizes
			// are used crosswise for the scale factors. Example with paper 612x792 and preview
			// 460x460: portrait gives x = 460/612 ≈ 0.752 and y = 460/792 ≈ 0.581, and landscape
			// gives the reverse.
			if( PrintWorker.getPageFormat().getOrientation()==PageFormat.LANDSCAPE) {
				printableWidth = ((Float)params.get("printableHeight"));
				printableHeight = ((Float)params.get("printableWidth"));
				printableX = ((Float)params.get("printableY"));
				printableY = ((Float)params.get("printableX"));
				xScaleFactor = previewSize.getWidth() / paperHeight;
				yScaleFactor = previewSize.getHeight() / paperWidth;
			}
			else {
				xScaleFactor = previewSize.getWidth() / paperWidth;
				yScaleFactor = previewSize.getHeight() / paperHeight;
			}
			
			// The printable rectangle expressed in preview pixels.
			float xpw = (float) (printableWidth * xScaleFactor);
			float xph = (float) (printableHeight * yScaleFactor);
			
			float xpx = (float) (printableX * xScaleFactor);
			float xpy = (float) (printableY * yScaleFactor);
			
			if (logger.isDebugEnabled()) {
				logger.debug("Preview panel size: "+previewSize);
				logger.debug("Preview x scale factor: "+xScaleFactor);
				logger.debug("Preview y scale factor: "+yScaleFactor);
				logger.debug("Preview printable width: "+xpw);
				logger.debug("Preview printable height: "+xph);
				logger.debug("Preview printable X: "+xpx);
				logger.debug("Preview printable Y: "+xpy);
			}
			// The image size, after convertToPixels, is scaled and truncated, then capped to the
			// rounded printable width. Example: 300 × 0.581 gives 174, and a printable width of
			// 150 caps it to 150. The height below is handled the same way.
			int scaledImageWidth = (int) (PrintWorker.convertToPixels(imageWidth)*xScaleFactor);
			scaledImageWidth = Math.min(scaledImageWidth,Math.round(xpw));
			logger.debug("Image width: "+scaledImageWidth);
			
			int scaledImageHeight = (int) (PrintWorker.convertToPixels(imageHeight)*yScaleFactor);
			scaledImageHeight = Math.min(scaledImageHeight,Math.round(xph));
			logger.debug("Image height: "+scaledImageHeight);

			int scaledHSpacing = (int) (PrintWorker.convertToPixels((Float)params.get("horizontalSpace"))*xScaleFactor);
			logger.debug("Horizontal space: "+scaledHSpacing);
			
			int scaledVSpacing = (int) (PrintWorker.convertToPixels((Float)params.get("verticalSpace"))*yScaleFactor);
			logger.debug("Vertical space: "+scaledVSpacing);
			
			// lay out the widgets for each visible selected image
			int x, y, startScanlineY, startRowX;
			
			int   imagesPerPage = (Integer)params.get("imagesPerPage");
			int   imagesPerRow = (Integer)params.get("imagesPerRow");
			int   numRows = (Integer)params.get("numRows");
			int   lastRowCount = (Integer)params.get("lastRowCount");
			int[] pageNumbers = null;
			
			// An optional int[] of page ids in print order. When it is present, its length
			// replaces the selection count as the total.
			Object pageNumberArg = params.get("pageOrder");
			if (pageNumberArg != null)
				pageNumbers = (int[]) pageNumberArg;
			
			// By default, rows start at the printable top. The layout choice below may move this.
			startScanlineY = (int) xpy;
			
			// The four flags are checked in order, and the first true one wins. At least one is
			// expected to be true, because help is dereferenced below.
			String aspect = null;
			if ((Boolean)params.get("layoutCentered")) {
				aspect = Res.get("dialog.print.center.page");
			}
			else if((Boolean)params.get("layoutHorizontal")) {
				aspect =Res.get("dialog.print.center.horizontal") ;
			}
			else if((Boolean)params.get("layoutVertical")) {
				aspect = Res.get("dialog.print.center.vertical");
			}
			else if((Boolean)params.get("layoutCustom")) {
				aspect = Res.get("dialog.print.center.custom");
			}
			
			
			// now we need to do the page layout. We basically have four choices:
			// 1. Centered both horizontally and vertically
			// 2. Centered only horizontally
			// 3. Centered only vertically
			// 4. Placed at the user-supplied margins
			String help = aspect;
			if (help.contentEquals(Res.get("dialog.print.center.page")) || help.contentEquals(Res.get("dialog.print.center.vertical"))) {
				// Example: 3 rows of 100 with spacing 10 give 320. (460 - 320) / 2 = 70, and the
				// max keeps this from going above the printable top. The horizontal-only choice
				// leaves the top at printableY.
				int totalImageHeight = (scaledImageHeight * numRows) + (scaledVSpacing * (numRows-1));
				
				// center this
				startScanlineY = Math.max((previewSize.height - totalImageHeight)/2, startScanlineY);
				logger.debug("Image y centered vertically = "+startScanlineY);
			}
			else if (help.contentEquals(Res.get("dialog.print.center.custom"))) {
				// just use the user-supplied top margin
				startScanlineY = (int) (PrintWorker.convertToPixels((Float)params.get("marginTop"))*yScaleFactor);
			}

			// The total is the number of images to lay out across all pages, not the number of
			// printed sheets.
			int totalPages = pageNumbers == null ? pageSelection.getSelectionCount() : pageNumbers.length;
			
			// given the current page we can determine how many images are on this page
			int imagesOnPage = currentPage * imagesPerPage <= totalPages ? imagesPerPage : totalPages - imagesPerPage * (currentPage-1);
			
			// compute the one-based starting image id
			int startId = imagesPerPage * ((currentPage-1)) + 1;
			// The clamp handles currentPage 0, the empty-selection case, where the formula yields
			// a value below 1.
			if (startId <= 0) startId = 1;
			
			// imageCount is checked before each row and each image, so layout stops once the
			// page's images are placed.
			for (int r=0, imageCount=1; r < numRows && imageCount <= imagesOnPage; r++) {
				logger.debug("yr = "+startScanlineY+" + ("+r+" * ("+scaledImageHeight+" + "+scaledVSpacing+"))");
				// Each row moves down one image height plus one vertical gap.
				y = startScanlineY + (r * (scaledImageHeight + scaledVSpacing));
				logger.debug("Image y for row "+r+" = "+y);
				 
				// Rows default to the printable left edge. Every row but the last uses
				// imagesPerRow, and the last row uses lastRowCount, so a partly filled final row
				// is centred on its own width.
				startRowX = (int) xpx;
				if (r != numRows-1) {
					// center the row horizontally if requested
					if (help.contentEquals(Res.get("dialog.print.center.page")) || help.contentEquals(Res.get("dialog.print.center.horizontal"))) {
						// Example: 3 images of 120 with 10 between give 380. (460 - 380) / 2 = 40,
						// and the max keeps the row from starting left of the printable X.
						int totalImageWidth = (scaledImageWidth*imagesPerRow)+(scaledHSpacing * (imagesPerRow-1));
						startRowX = Math.max((previewSize.width - totalImageWidth)/2, startRowX);
					}
					else if (help.contentEquals(Res.get("dialog.print.center.custom"))) {
						// just use the user-supplied left margin
						startRowX = (int) (PrintWorker.convertToPixels((Float)params.get("marginLeft"))*xScaleFactor);
					}
							
					for (int c=0; c < imagesPerRow && imageCount <= imagesOnPage; c++) {
						x = startRowX + (c * (scaledImageWidth + scaledHSpacing));
						logger.debug("Image x = "+x);
						
						// startId is a one-based index into pageOrder or into the selected page
						// numbers. If neither list has entries, the id stays 1.
						int pageId = 1;
						if (pageNumbers != null && pageNumbers.length > 0) {
							pageId = pageNumbers[startId-1];
						}
						else {
							int[] pageIds = pageSelection.getSelectedPageNumbers();
							if (pageIds != null && pageIds.length > 0) {
								pageId = pageIds[startId-1];
							}
						}
						startId++;
						Rectangle r2 = new Rectangle(x, y, scaledImageWidth, scaledImageHeight); 
						
						// If one label fails, the error is reported and that image is skipped.
						// imageCount still advances, so later images keep their positions.
						try {
							JLabel l = createPageLabel(r2, pageId, imageWidth, imageHeight);
							labels.put(pageId, l);
						} catch (Exception e1) {
							ErrorHandler.handleError(e1, Res.get("PrintWizardDialog.ErrorLoadingPageImages"), SwingUtilities.getWindowAncestor(this.owner));
						}
						imageCount++;
					}
				}
				else {
					// Same placement as above, but the row width is based on lastRowCount images.
					logger.debug("Populating last row...");
					// center the row horizontally if requested
					if (help.contentEquals(Res.get("dialog.print.center.page")) || help.contentEquals(Res.get("dialog.print.center.horizontal"))) {
						int totalImageWidth = (scaledImageWidth*lastRowCount)+(scaledHSpacing * (lastRowCount-1));
						startRowX = Math.max((previewSize.width - totalImageWidth)/2, startRowX);
					}
					else if (help.contentEquals(Res.get("dialog.print.center.custom"))) {
						// just use the user-supplied left margin
						startRowX = (int) (PrintWorker.convertToPixels((Float)params.get("marginLeft"))*xScaleFactor);
					}
							
					for (int c=0; c < lastRowCount && imageCount <= imagesOnPage; c++) {
						x = startRowX + (c * (scaledImageWidth + scaledHSpacing));
						logger.debug("Image x = "+x);
						
						int pageId = 1;
						if (pageNumbers != null && pageNumbers.length > 0) {
							pageId = pageNumbers[startId-1];
						}
						else {
							int[] pageIds = pageSelection.getSelectedPageNumbers();
							if (pageIds != null && pageIds.length > 0) {
								pageId = pageIds[startId-1];
							}
						}
						startId++;

						Rectangle r2 = new Rectangle(x, y, scaledImageWidth, scaledImageHeight); 
						try {
							JLabel l = createPageLabel(r2, pageId, imageWidth, imageHeight);
							labels.put(pageId, l);
						} catch (Exception e) {
							ErrorHandler.handleError(e, Res.get("PrintWizardDialog.ErrorLoadingPageImages"), SwingUtilities.getWindowAncestor(this.owner));
						}
						imageCount++;
					}
				}
			}
		}

		@Override
		protected final void doUIUpdateLogic() {
			
			// After this call the canvas getters report previewSize.
			owner.previewCanvas.setSize(previewSize);

			// The swap happens under the same lock that paintComponent holds, so painting sees
			// either the old page or the new one.
			synchronized(owner.labelsByPage) {
				// replace the existing cache of labels with the set from this worker
				owner.labelsByPage.clear();
				owner.labelsByPage.putAll(labels);
			}
			
			// repaint
			owner.invalidate();
			owner.validate();
			owner.repaint();
		}

		/**
		 * setBounds reads r1's values at the time of the call. So if r1's width or height is
		 * reduced later on, only the image size requested from the wizard changes, not the label's
		 * bounds.
		 */
		private JLabel createPageLabel(Rectangle r1, int pageId, float imageWidth, float imageHeight) throws Exception {
			logger.debug("Creating image with bounds "+r1);
			JLabel l = new JLabel();
			l.setHorizontalAlignment(SwingConstants.CENTER);
			l.setBorder(new DotDashBorder(DotDashBorder.DASH_SHORT,1,UIManager.getColor("controlShadow")));
			l.setBounds(r1);
			
			Rectangle realBounds = null;
			
			boolean isCropped = (Boolean)params.get("isCropped");
			boolean isSpanning = (Boolean)params.get("isSpanning");
			
			// When cropping or spanning is on, realBounds becomes a region of a CanvasWidth x 600
			// rectangle. That rectangle is scaled per axis by the image size over the maximum
			// print size, with each factor capped at 1.
			if (isCropped || isSpanning) {
				// compare the image size against the maximum print size to compute the clip region
				float width1 = PrintWorker.convertToPixels(imageWidth);
				float height1 = PrintWorker.convertToPixels(imageHeight);
				Dimension maxSize = ProjectDefines.getMaxPrintSize();
				
				// maxSize divided by 300 goes through the same convertToPixels as the image size,
				// so width1 / pw compares like with like. Example: an image of 400 against a
				// maximum of 800 gives 0.5, and 1000 against 800 is capped to 1.
				float pw = PrintWorker.convertToPixels(maxSize.width / 300f);
				float ph = PrintWorker.convertToPixels(maxSize.height / 300f);
				
				AffineTransform xform = AffineTransform.getScaleInstance(
					Math.min(width1 / pw, 1d),
					Math.min(height1 /	ph, 1d));

				Shape shape = xform.createTransformedShape(new Rectangle(0, 0, ProjectDefines.CanvasWidth, 600));
				realBounds = shape.getBounds();
				
				// adjust
				realBounds.x = Math.max((ProjectDefines.CanvasWidth-realBounds.width)/2, realBounds.x);
				realBounds.y = Math.max((600-realBounds.height)/2, realBounds.y);
				
				logger.debug(realBounds);
				
				float paperWidth = ((Float)params.get("paperWidth"));
				logger.debug("Paper width: "+paperWidth);
				
				float paperHeight = ((Float)params.get("paperHeight"));
				logger.debug("Paper height: "+paperHeight);
				
				// Same scale factors as in doNonUILogic, recomputed here from the same parameters.
				double xScaleFactor;
				double yScaleFactor;
				if( PrintWorker.getPageFormat().getOrientation()==PageFormat.LANDSCAPE) {
					xScaleFactor = previewSize.getWidth() / paperHeight;
					yScaleFactor = previewSize.getHeight() / paperWidth;
				}
				else {
					xScaleFactor = previewSize.getWidth() / paperWidth;
					yScaleFactor = previewSize.getHeight() / paperHeight;
				}

				
				// first we will clip all dimensions so they are within the constraints
				// of our current canvas.
				double w1, h1;
				// w1 and h1 serve only for this test: the label size is turned back into paper
				// units and compared with the maximum. If it is larger, the side is reset to the
				// maximum, scaled back to preview pixels.
				if ((w1 = r1.width / xScaleFactor) > pw)
					r1.width = (int) Math.round(PrintWorker.convertToPixels(PrintWorker.convertToInches(pw))*xScaleFactor);
				
				if ((h1 = r1.height / yScaleFactor) > ph)
					r1.height = (int) Math.round(PrintWorker.convertToPixels(PrintWorker.convertToInches(ph))*yScaleFactor);
			}
			
			// The wizard is asked for an image of the possibly reduced size. realBounds is null
			// unless cropping or spanning is on.
			l.setIcon(owner.wizard.getPageImage(pageId, r1.width, r1.height, realBounds, true));
			return l;			
		}
	}
	
	/**
	 * Commands are compared with the button texts, because a JButton with no explicit action
	 * command reports its text.
	 */
	final class NavigationListener implements ActionListener {
		// keep a reference to this outer object
		private PrintPreviewPanel owner;
		
		private NavigationListener() {
			this.owner = PrintPreviewPanel.this;
		}
		
		@Override
		public final void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.contentEquals("|<")) {
				owner.currentPage = 1;
				owner.firstButton.setEnabled(false);
				owner.previousButton.setEnabled(false);
				if (owner.pageCount > owner.currentPage) {
					owner.nextButton.setEnabled(true);
					owner.lastButton.setEnabled(true);
				}
			}
			else if (command.contentEquals("<")) {
				// Example: going from page 3 of 3 to page 2 leaves first and previous on and turns
				// next and last back on. Reaching page 1 turns first and previous off.
				owner.currentPage--;
				if (owner.currentPage == 1) {
					owner.firstButton.setEnabled(false);
					owner.previousButton.setEnabled(false);
				}
				if (owner.pageCount > owner.currentPage) {
					owner.nextButton.setEnabled(true);
					owner.lastButton.setEnabled(true);
				}
			}
			else if (command.contentEquals(">")) {
				// Next is the mirror of previous: first and previous always come on, and next and
				// last go off only when the last page is reached.
				owner.currentPage++;
				owner.firstButton.setEnabled(true);
				owner.previousButton.setEnabled(true);
				if (owner.currentPage == owner.pageCount) {
					owner.nextButton.setEnabled(false);
					owner.lastButton.setEnabled(false);
				}
			}
			else if (command.contentEquals(">|")) {
				// Jumps straight to the last page, so next and last go off and first and previous
				// come on.
				owner.currentPage = owner.pageCount;
				owner.nextButton.setEnabled(false);
				owner.lastButton.setEnabled(false);
				owner.firstButton.setEnabled(true);
				owner.previousButton.setEnabled(true);
			}
			owner.pageLabel.setText(MessageFormat.format("{0} of {1}", owner.currentPage, owner.pageCount));
			
			// start the renderworker
			owner.startRender(owner.renderWorker.getSourceComponent(), owner.renderWorker.getParams());
		}
	}
}
