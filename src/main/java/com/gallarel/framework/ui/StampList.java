package com.gallarel.framework.ui;

import com.gallarel.dlog.EmbellishmentDialog;
import com.gallarel.framework.Builder;
import com.gallarel.renderer.EmbellishmentListCellRenderer;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.ui.dnd.GhostGlassPane;
import com.gallarel.ui.dnd.TravelBackToOrigin;
import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.Res;
import com.gallarel.util.UsableFileFilter;
import com.gallarel.util.Utility;
import com.gallarel.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.imageio.IIOException;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * StampList is a JList which displays the stamp images found in a folder.
 */
public class StampList extends JList {
	/**
	 * Loader thread currently filling the list, or null once its run() has finished.
	 */
	private StampLoader loader;
	private final Object loaderLock = new Object();
	private StampGallery gallery;
	StampListModel model;
	private UsableFileFilter filter;
	private String title;
	private Point dragOrigin = null;
	private JXPanel messagePanel;
	private JLabel messageLabel;
	/**
	 * Color OR'd into the RGB bits of stamp pixels by tint(); 0 means no tint.
	 */
	protected int stampChosenColor = 0; // currently chosen color to apply to
										// stamps

	@InjectedResource(key = "common.panelInsets")
	private Insets insets;
	@InjectedResource(key = "common.panelRoundness")
	private int roundness;
	@InjectedResource(key = "common.panelBackground")
	private Color panelBackground;
	@InjectedResource(key = "common.borderColorMac")
	private Color borderColorMac;
	@InjectedResource(key = "common.borderColor")
	private Color borderColor;
	@InjectedResource(key = "PhotoList.noPhotosMessageColor")
	private Color noPhotosColor;
	@InjectedResource(key = "common.roundedPanels")
	private boolean roundedPanels;
	@InjectedResource(key = "common.borderWidth")
	private float borderWidth;

	static Logger logger = Logger.getLogger(StampList.class);

	/**
	 * Default constructor for this StampList. This will make the drag and drop
	 * feature enabled and it will be abe to be selected.
	 * 
	 * @param gallery
	 *            StampGallery
	 */
	public StampList(StampGallery gallery) {
		this(gallery, true, true, true);
	}

	/**
	 * Constructor for this StampList.
	 * 
	 * @param gallery
	 *            StampGallery
	 * @param dragEnabled
	 *            boolean true if this can be used in drag and drop operations -
	 *            otherwise false;
	 * @param doubleClickEnabled
	 *            boolean true if this should respond to double clicks - false
	 *            for no response.
	 * @param selectable
	 *            boolean true if the renderer should show selections.
	 */
	public StampList(StampGallery gallery, boolean dragEnabled,
			boolean doubleClickEnabled, boolean selectable) {
		// Must run before the painter below is built, because it reads insets, roundness, colors
		// and border width from these injected fields.
		ResourceInjector.get().inject(this);

		this.gallery = gallery;

		if (this.gallery != null) {
			this.title = this.gallery.getTitle();
		}

		model = new StampListModel();
		setModel(model);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		EmbellishmentListCellRenderer stampRenderer = new EmbellishmentListCellRenderer();
		stampRenderer.setSelectable(selectable);
		setCellRenderer(stampRenderer);

		// A fixed prototype gives every cell the same size, so JList does not have to measure each
		// stamp to lay itself out.
		setPrototypeCellValue(getCellRenderer().getListCellRendererComponent(
				this, null, 0, false, false));

		if (dragEnabled) {
			DragSource dragSource = new DragSource();
			dragSource.createDefaultDragGestureRecognizer(this,
					DnDConstants.ACTION_COPY,
					new StampDragGestureListener());
			// These listeners go on a DragSource of this list's own, so they hear only its drags
			// and go when the list goes.
			dragSource.addDragSourceListener(new StampDragSourceListener());
			dragSource.addDragSourceMotionListener(new StampDragMotionListener());
		}

		// enable double-click support for stamps
		if (doubleClickEnabled) {
			addMouseListener(new StampDoubleClickListener());
		}

		messagePanel = new JXPanel(new BorderLayout());

		RectanglePainter messagePainter = new RectanglePainter(insets.top,
				insets.left, insets.bottom, insets.right, roundness, roundness,
				roundedPanels, panelBackground, borderWidth,
				(Utility.isWindowsOS()) ? borderColor : borderColorMac);
		messagePainter.setCacheable(true);
		messagePanel.setBackgroundPainter(messagePainter);
		messagePanel.setOpaque(false);

		messageLabel = new JLabel(Res.get("StampGallery.msg.nostamps"));
		messageLabel.setFont(Font.decode("SansSerif-BOLD-14"));
		messageLabel.setForeground(noPhotosColor);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

		messagePanel.add(messageLabel, BorderLayout.CENTER);

		messagePanel.setBounds(2, 0, messageLabel.getPreferredSize().width,
				messageLabel.getPreferredSize().height);
		// The message panel is a child of the list, placed by absolute bounds, and stays hidden
		// until paintComponent finds the list empty.
		add(messagePanel);
		messagePanel.setVisible(false);

	}

	/**
	 * This method sets a filter on this StampList.
	 * 
	 * @param filter
	 *            UsableFileFilter to use
	 */
	public void setFilter(UsableFileFilter filter) {
		this.filter = filter;
	}

	/**
	 * This method clears the list of any stamps.
	 */
	public void clearList() {
		model.clear();
		if (gallery != null) {
			gallery.setTitle(title);
		}
	}

	/**
	 * This method sets the "no stamps to display" message seen when the project
	 * stamps list is empty.
	 * 
	 * @param message
	 *            String message to display
	 */
	public void setNoStampsMessage(String message) {
		messageLabel.setText(message);
		messagePanel.setBounds(2, 5, messageLabel.getPreferredSize().width,
				messageLabel.getPreferredSize().height);
		messagePanel.setBackgroundPainter(null);
	}

	/**
	 * This method paints the messagePanel displaying the "no stamps to display"
	 * message in the center of the panel.
	 * 
	 * @param g
	 *            Graphics context object
	 */
	@Override
	public void paintComponent(Graphics g) {
		// The message appears only while the list is empty and a project is open, and it is
		// re-centered horizontally on every paint.
		if (model.size() <= 0
				&& Builder.mainDialog.getCommander().project != null) {
			// only display the message when there is a an open project
			messagePanel.setVisible(true);
			int x = (getWidth() - messagePanel.getWidth()) / 2;
			messagePanel.setLocation(x, 0);
		} else {
			messagePanel.setVisible(false);
		}
		super.paintComponent(g);

	}

	/**
	 * This method stops any running stamp loader thread and, if this list is
	 * visible, starts a new one for the given directory.
	 * 
	 * @param dir
	 *            String directory to load, or null for the stamps directory
	 *            from the preferences
	 */
	public void handleImageDirChange(final String dir) {
		// Stopping and joining the old loader happens on a separate thread so the caller never
		// waits for it, one change at a time. An interrupt during the join is ignored, and the new
		// loader then starts anyway.
		Thread t = new Thread() {
			@Override
			public final void run() {
				synchronized (loaderLock) {
				if (loader != null && loader.isAlive()) {
					loader.requestStop();
					try {
						loader.join();
					} catch (InterruptedException ex) {
					}
				}
				// While the list is hidden, no loader is started, so the list keeps whatever was
				// loaded before.
				if (isVisible()) {
					if (dir == null) {
						loader = new StampLoader(Prefs.getInstance().stampsDir);
					} else {
						loader = new StampLoader(dir);
					}
					loader.start();
					if (gallery != null) {
						gallery.setTitle(title);
					}
				}
				}
			}
		};
		t.start();
	}

	/**
	 * This method resizes a stamp image and converts it to a displayable
	 * ImageIcon to use in the embellishment renderer.
	 * 
	 * @param path
	 *            String full path to image file to load, scale, and convert.
	 * @return ImageIcon scaled image icon for display.
	 */
	public ImageIcon getScaledImage(String path) {
		ImageIcon icon = null;
		try {
			// Thumbnails are cached untinted beside the image as "<path>.thumb". A cached thumbnail
			// is read back and then tinted and scaled to fit 80x60.
			File f = new File(path + ".thumb");
			if (!f.exists()) {
				BufferedImage bi = ImageToolKit.getThumbnail(path, 80, 60);
				try {
					ImageToolKit.saveThumbnail(f.getAbsolutePath(), bi);
				} catch (IOException e) {
					ErrorHandler.logError(e);
				}
				if (bi != null) {
					// A freshly built thumbnail is tinted like a cached one, once it is saved.
					bi = tint(bi);
					icon = new ImageIcon(bi);
				}
			} else {
				BufferedImage bi = ImageToolKit.loadImage(f.toURI().toURL());
				bi = tint(bi);
				bi = ImageToolKit.scaleImage(bi, 80, 60, true);
				icon = new ImageIcon(bi);
				bi.flush();
			}

		} catch (IIOException e) {
			ErrorHandler.handleError(e, Utility.buildString(
					Res.get("dialog.Embell.UnsupportedErr"),
					FileUtils.getFileNameFromPath(path)), this);
		} catch (IOException e) {
			ErrorHandler.handleError(e);
		} catch (NullPointerException e) {
			ErrorHandler.handleError(e, Utility.buildString(
					Res.get("dialog.Embell.BadImageErr"),
					FileUtils.getFileNameFromPath(path)), this);
		} catch (Throwable e) {
			ErrorHandler.handleError(e, Utility.buildString(
					Res.get("dialog.Embell.CantLoadErr"),
					FileUtils.getFileNameFromPath(path)), this);
		}

		return icon;
	}

	/**
	 * This method tints the stamp image with the chosen stamp color, if one is
	 * set. Pixels that are not pure white keep their alpha and take the chosen
	 * color.
	 * 
	 * @param image
	 *            BufferedImage to tint
	 * @return BufferedImage revised image
	 */
	private BufferedImage tint(BufferedImage image) {
		// Returns the same image object untouched when no color is chosen.
		if (stampChosenColor == 0) {
			return image;
		}
		// Non-int rasters are first redrawn into an ARGB copy so that the DataBufferInt cast below
		// holds. Int-backed images are changed in place.
		int type = image.getTile(0, 0).getDataBuffer().getDataType();
		if (type != DataBuffer.TYPE_INT) {
			BufferedImage tmp = new BufferedImage(image.getWidth(),
					image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D t2g = (Graphics2D) tmp.getGraphics();
			t2g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(),
					null);
			t2g.dispose();
			image = tmp;
		}
		DataBufferInt dataBuffer = (DataBufferInt) image.getTile(0, 0)
				.getDataBuffer();
		int[] data = dataBuffer.getData();
		int val, alpha;
		for (int i = 0, n = data.length; i < n; i++) {
			val = data[i];
			// This mask keeps the RGB bits, not the alpha. Every pixel except pure white takes the
			// chosen color and keeps its alpha: with color 0x00FF0000, pixel 0x80123456 becomes
			// 0x80FF0000, and 0x80FFFFFF stays as it is.
			alpha = (val & 0x00FFFFFF);
			if (alpha < 0xFFFFFF) {
				data[i] = (val & 0xFF000000) | stampChosenColor;
			}
		}
		return image;
	}

	/**
	 * Background thread that fills the list with the stamps of a directory and
	 * then loads their thumbnails.
	 */
	final class StampLoader extends Thread {
		private boolean stopped;
		private String[] fileNames;
		private File dir;

		public StampLoader(String path) {
			super();
			dir = new File(path);
			// A file path loads the folder that contains it.
			if (!dir.isDirectory()) {
				dir = dir.getParentFile();
			}
			dir = FileUtils.validateImageDir(dir);
			fileNames = dir.list();
			stopped = false;
			// Sets the outer list's title, which the gallery shows after loading.
			title = dir.getName();
		}

		@Override
		public final void run() {
			// A null list (unreadable folder) leaves the model as it was.
			if (fileNames != null) {
				UiUtils.invokeAndWait(new Runnable() { public void run() { model.clear(); } });
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("number of files in folder ")
							.append(fileNames.length).toString());
				}
				// The first pass only adds trackers, so every stamp name appears quickly.
				// Thumbnails are loaded in the second pass, one cell refresh at a time. Both
				// passes check the stop flag on each step.
				for (int i = 0; i < fileNames.length && !stopped; i++) {
					String extension = FileUtils
							.getExtensionOnly(fileNames[i].toLowerCase());
					Set extensions = null;
					if (filter != null) {
						extensions = filter.getExtensions();
					}
					// Names without an extension and hidden names starting with "." are skipped. A
					// null filter accepts every extension, compared in lower case.
					if (extension.length() > 0 && !fileNames[i].startsWith(".")) {
						File file = new File(dir, fileNames[i]);
						FileImageTracker tracker = new FileImageTracker(
								file.getAbsolutePath());
						if (extensions == null || extensions.contains(extension)) {
							UiUtils.invokeAndWait(new Runnable() { public void run() { model.addElement(tracker); } });
						}
					}
				}
				// scroll back to the top of the list
				final Container parent = StampList.this.getParent();
				if (parent instanceof JViewport) {
					UiUtils.invokeAndWait(new Runnable() { public void run() { ((JViewport) parent).setViewPosition(new Point(0, 0)); } });
				}
				if (!stopped) {
					long startTime = System.currentTimeMillis();
					int size = model.getSize();
					for (int i = 0; i < size && !stopped; i++) {
						Object element = null;
						try {
							element = model.getElementAt(i);
						} catch (Throwable e) {
							ErrorHandler.logError(e);
						}
						if (element != null && element instanceof FileImageTracker) {
							FileImageTracker tracker = (FileImageTracker) element;
							if (logger.isDebugEnabled()) {
								logger.debug(new StringBuilder("Loading image: ")
										.append(tracker.getPath()).toString());
							}
							try {
								tracker.setImage(getScaledImage(tracker.getPath()));
								if (tracker.getImage() == null) {
									tracker.setAsBad(true);
									tracker.setSelected(false);
								}
								final int changed = i;
								UiUtils.invokeAndWait(new Runnable() { public void run() { model.refreshElement(changed); } });
							} catch (OutOfMemoryError e) {
								tracker.setAsBad(true);
								tracker.setSelected(false);
								final int failed = i;
								UiUtils.invokeAndWait(new Runnable() { public void run() { model.refreshElement(failed); } });
								ErrorHandler.handleError(e,
										Res.get("dialog.Embell.TooBigErr"));
							}
						}
					}
					long endTime = System.currentTimeMillis();
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("Thumbnail process took [")
								.append(endTime - startTime)
								.append("] ms total").toString());
					}
				}
			}
			// Lets handleImageDirChange see that no loader is running.
			loader = null;
		}

		public final void requestStop() {
			stopped = true;
		}
	}

	final class StampListModel extends DefaultListModel {
		@Override
		public final Object getElementAt(int index) {
			// Returns null instead of throwing when the model has shrunk, for example after a
			// clear during loading. The loader checks for null.
			if (index >= getSize()) {
				return null;
			}
			return super.getElementAt(index);
		}

		public final void refreshElement(int index) {
			fireContentsChanged(this, index, index);
		}
	}

	final class StampTransferable implements Transferable {
		private FileImageTracker tracker;

		StampTransferable(FileImageTracker i) {
			tracker = i;
		}

		public final Object getTransferData(
				DataFlavor flavor)
				throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return tracker;
		}

		public final DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { CanvasObjectFlavors.stampFlavor };
		}

		public final boolean isDataFlavorSupported(DataFlavor flavor) {
			if (CanvasObjectFlavors.stampFlavor.equals(flavor)) {
				return true;
			}
			return false;
		}
	}

	final class StampDoubleClickListener extends MouseAdapter {
		@Override
		public final void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				final JFrame frame = Builder.mainDialog.getFrame();
				// Opens the embellishment dialog off the event thread. The selection is read when
				// the thread runs, and nothing happens if it is empty by then.
				new Thread() {
					public void run() {
						String photoPath = null;
						FileImageTracker fileImageTracker = (FileImageTracker) getSelectedValue();
						if (fileImageTracker == null) {
							return;
						}
						photoPath = fileImageTracker.getPath();
						String stampString = Utility.buildString(":",
								photoPath, (fileImageTracker.isBad()) ? "true"
										: "false");
						EmbellishmentDialog embellishmentDialog = EmbellishmentDialog
								.getInstance(frame);
						embellishmentDialog.initData(stampString);
						embellishmentDialog.setVisible(true);
					}
				}.start();
			}
		}
	}

	final class StampDragGestureListener implements DragGestureListener {
		public final void dragGestureRecognized(DragGestureEvent dge) {
			FileImageTracker selection = (FileImageTracker) getSelectedValue();

			if (selection != null) {
				// Bad stamps cannot be dragged. A warning is shown and no drag starts.
				if (selection.isBad()) {
					JOptionPane
							.showMessageDialog(
									Builder.mainDialog.getFrame(),
									"The selection is not a supported stamp type.",
									"Stamp type Not Supported",
									JOptionPane.WARNING_MESSAGE);
					return;
				} else {
					// Only one drag at a time. While the lock is held, a new gesture is refused.
					if (DragAndDropLock.isLocked()) {
						DragAndDropLock.setDragAndDropStarted(false);
						return;
					} else {
						DragAndDropLock.setLocked(true);
						DragAndDropLock.setDragAndDropStarted(StampList.this);
					}
					// Passes the chosen tint with the dragged tracker so the drop target can apply
					// it.
					if (stampChosenColor != 0) {
						selection
								.setOther(new Integer(StampList.this.stampChosenColor));
					}
					Cursor cursor = Cursor.getDefaultCursor();

					dge.startDrag(cursor, new StampTransferable(selection));

					// set up the ghost glass pane that shows the dragged image
					GhostGlassPane glass = new GhostGlassPane();
					JFrame frame = ((JFrame) SwingUtilities
							.windowForComponent(StampList.this));
					frame.setGlassPane(glass);
					glass.setVisible(true);

					// The origin is converted into glass-pane coordinates and kept for the
					// travel-back animation after a failed drop.
					dragOrigin = (Point) dge.getDragOrigin().clone();
					SwingUtilities.convertPointToScreen(dragOrigin,
							StampList.this);
					SwingUtilities.convertPointFromScreen(dragOrigin, glass);

					Point glassPt = dragOrigin;
					glass.setPoint(glassPt);

					BufferedImage image = null;
					ImageIcon icon = selection.getImage();
					if (icon != null) {
						image = (BufferedImage) icon.getImage();
					}

					// Without a thumbnail, the drag proceeds with no ghost image.
					if (image == null) {
						return;
					}
					glass.setImage(image, image.getWidth());
					glass.setVisible(true);
					glass.repaint();
				}
			}
		}
	}

	final class StampDragSourceListener implements DragSourceListener {
		public final void dragEnter(DragSourceDragEvent dsde) {
		}

		public final void dragExit(DragSourceEvent dse) {
		}

		public final void dragOver(DragSourceDragEvent dsde) {
		}

		public final void dropActionChanged(DragSourceDragEvent dsde) {
		}

		public final void dragDropEnd(DragSourceDropEvent dsde) {

			if (!DragAndDropLock.isDragAndDropStarted(StampList.this)) {
				return;
			}

			// Cleared first so later drag events are ignored by this list's listeners.
			DragAndDropLock.setDragAndDropStarted(null);

			GhostGlassPane glass = (GhostGlassPane) SwingUtilities
					.getRootPane(StampList.this).getGlassPane();
			Point glassPt = (Point) dsde.getLocation().clone();
			SwingUtilities.convertPointFromScreen(glassPt, glass);

			boolean success = dsde.getDropSuccess();
			if (!success) {
				TravelBackToOrigin travelAnimation = new TravelBackToOrigin(
						glass, glassPt, dragOrigin);
				// 16 ms ticks give about 60 animation frames per second. On this path the lock is
				// not released here.
				Timer timer = new Timer(16, travelAnimation);
				timer.start();
				return;
			}

			glass.setPoint(glassPt);
			glass.repaint(glass.getRepaintRect());
			glass.setImage(null);
			glass.setVisible(false);
			// After a successful drop, the ghost image is removed and the lock is released for the
			// next drag.
			DragAndDropLock.setLocked(false);
		}
	}

	final class StampDragMotionListener implements DragSourceMotionListener {
		public final void dragMouseMoved(DragSourceDragEvent dsde) {
			if (!DragAndDropLock.isDragAndDropStarted(StampList.this)) {
				return;
			}
			GhostGlassPane glass = (GhostGlassPane) SwingUtilities
					.getRootPane(StampList.this).getGlassPane();
			Point glassPt = (Point) dsde.getLocation().clone();
			SwingUtilities.convertPointFromScreen(glassPt, glass);
			glass.setPoint(glassPt);
			glass.repaint(glass.getRepaintRect());

		}
	}

}
