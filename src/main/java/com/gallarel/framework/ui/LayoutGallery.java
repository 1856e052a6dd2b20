/*
 * Shows page-template thumbnails in a vertical list and lets the user apply a template to the page
 * on the canvas, either by double-clicking a thumbnail or by dragging it out with the
 * page-template flavor. A project listener fills the list when a project is opened or created and
 * empties it when one is closed. It reads image files from a components directory and from a
 * writable directory, both chosen by the project aspect ratio. Thumbnails, list model entries and
 * template files are kept at matching indexes, so a list index from a click or a drag selects the
 * template file directly. Dragging draws a ghost image on a glass pane, and DragAndDropLock
 * ensures that only drags begun from this list are followed.
 */
package com.gallarel.framework.ui;

import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.PageTemplate;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.TextObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.ui.dnd.GhostGlassPane;
import com.gallarel.ui.dnd.TravelBackToOrigin;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.CanvasObjectFlavors;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;
import com.gallarel.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * LayoutGallery class 
 * This class control the gallery of the layout components of page template.
 *
 */

public class LayoutGallery extends GalleryPanel {

	/**
	 * Thumbnails of the available page templates
	 */
	private Vector<ImageIcon> thumbnails;
	
	/**
	 * List of files of available templates, similar indexed with the thumbnails
	 */
	Vector<File> templateFiles;
	
	/**
	 * The list shows listModel, whose entries are the ImageIcons from thumbnails in the same
	 * order; the click and drag handlers map its indexes into templateFiles.
	 */
	JList templateList;
	private DefaultListModel listModel;
	
 	/**
 	 * Press point of the current drag in glass-pane coordinates. It is set when a drag starts and
 	 * is the target the ghost image slides back to when the drop fails; it is null before any
 	 * drag.
 	 */
 	private Point dragOrigin = null;
 	
	/**
	 * Constructor of LayoutGallery class
	 * @param mainDialog Reference to the main dialog.
	 */
	public LayoutGallery(MainDialog mainDialog) {
		super(mainDialog, 
				Res.get("LayoutGallery.title"), false, 
				"", new Dimension(0,0), "");

		// These three collections and the model are filled and cleared together by the project
		// listener and clearGallery, which keeps their indexes aligned.
		templateFiles = new Vector<File>();
		thumbnails = new  Vector<ImageIcon>();
		listModel = new DefaultListModel();
		templateList = new JList(listModel);
		
		templateList.setOpaque(false);
		// Single selection matters because a drag takes the one selected index as the template to
		// transfer.
		templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		templateList.setFocusable(false);
		
		// register mouse listener
		templateList.addMouseListener(new PageTemplateClickListener());	
		
		// Create the list and put it in a scroll pane
		JComponent listPane = createListPane(templateList);
		contents.add(listPane, BorderLayout.CENTER);
		
		// Add listener to listen project open, close and new event
		((AppFrame)app).addProjectListener(new ProjectEventListener());
		

		// Create the drag gesture recognizer (to active the drag gesture listener)
		DragSource dragSource = DragSource.getDefaultDragSource();
		// Only copy gestures on the list start a drag, so the template file is offered as a copy.
		dragSource.createDefaultDragGestureRecognizer(templateList,
				DnDConstants.ACTION_COPY,
				new TemplateDragGestureListener());
		
		// These listeners are attached to the shared default DragSource, so they receive events
		// for every drag that source runs. Each handler checks DragAndDropLock and reacts only to
		// drags started from templateList.
		dragSource.addDragSourceListener(new GhostDragSourceListener());
		dragSource.addDragSourceMotionListener(new GhostDragMotionListener());
	}
	
	// Method to create the list pane
	protected JComponent createListPane(JList list) {
		// The prototype is the renderer itself with no icon, so cells are sized from the
		// empty-icon branch of getPreferredSize: 128 plus the 3,3,5,3 border insets gives 134 wide
		// by 136 high.
		list.setCellRenderer( new LayoutsListCellRenderer() );
		
		// Prime the renderer with a cell value that will yield a reasonable size
		list.setPrototypeCellValue(list.getCellRenderer().getListCellRendererComponent(
				list, 
				null, 
				0, 
				false, 
				false));

		// Put the the list inside a scroll panel and return it
		ArrowScrollPane pane = new ArrowScrollPane(list, SwingConstants.VERTICAL);
		// Left transparent like the list so the gallery panel shows behind the cells.
		pane.setOpaque(false);

		return pane;
	}


	/**
	 * One renderer instance is reused for every cell: it sets the icon and border for the cell
	 * being painted and returns itself.
	 */
	public class LayoutsListCellRenderer
	extends DefaultListCellRenderer
	{
		private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 5, 3);
		/**
		 * The insets of this compound border are 3 on the top and sides and 5 at the bottom (2
		 * empty plus 3 line), the same as emptyBorder, so selecting a cell draws a white frame
		 * without resizing the cell or shifting the icon.
		 */
		private final Border selectedBorder = new CompoundBorder(
				BorderFactory.createEmptyBorder(0, 0, 2, 0),
				BorderFactory.createLineBorder(Color.WHITE, 3)
		);

		public LayoutsListCellRenderer() {
			setHorizontalAlignment(CENTER);
		}

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) 
		{
			// Only an ImageIcon value sets the icon; values that are not ImageIcons, such as the
			// null prototype, leave the icon untouched.
			if ((value != null)&&(value instanceof ImageIcon)) {
				// get image icon
				ImageIcon imageIcon = (ImageIcon) value;
				setHorizontalAlignment(CENTER);
				setToolTipText(Res.get("LayoutGallery.list.tooltip"));
				setIcon(imageIcon);
			}
			
			setBorder( isSelected ? selectedBorder : emptyBorder );
			return this;
		}

		@Override
		public boolean isOpaque() {
			return false;
		}

		@Override
		public Dimension getMaximumSize() {
			// Maximum and minimum both report the preferred size, so layouts cannot stretch or
			// shrink a cell.
			return getPreferredSize();
		}

		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public Dimension getPreferredSize() {
			Insets insets = getInsets();
			// Without an icon a cell is 128 by 128 plus insets; with one it is the icon size plus
			// insets, e.g. a thumbnail 86 wide and 114 high with the 3,3,5,3 border becomes 92 by
			// 122.
			if (getIcon() == null) {
				return new Dimension( 128 + insets.left + insets.right,
						128 + insets.top + insets.bottom );
			}
			else {
				return new Dimension(
						getIcon().getIconWidth() + insets.left + insets.right,
						getIcon().getIconHeight() + insets.top + insets.bottom );
			}
		}
	}
	

	/**
	 * Empties the list model, thumbnails and template files together so their indexes stay in
	 * step; the model fetched here is the listModel set in the constructor.
	 */
	private void clearGallery() {
		// Clear the page template list
		DefaultListModel modelTemp = (DefaultListModel) templateList.getModel();
		modelTemp.clear();
		thumbnails.clear();
		templateFiles.clear();
	}

	// Implement the MouseAdapter interface. This will listen to mouse click event.
	final class PageTemplateClickListener extends MouseAdapter {

		@Override 	public final void mouseClicked(MouseEvent event) {
			// Don't bother to listen to single click
			if ((event.getClickCount() == 2)){  // double click -- apply to the current rendered page
				// The template work runs in doNonUILogic of a SwingWorkerVariant tied to the
				// frame. doUIUpdateLogic is empty because the canvas render is requested at the
				// end of doNonUILogic.
				new SwingWorkerVariant(app.getFrame()) {
					@Override	protected final void doNonUILogic() 
					throws RuntimeException {
						Point point = event.getPoint();
						// locationToIndex returns the nearest cell, so a click below the last
						// thumbnail still picks the last one; it returns -1 only when the list is
						// empty.
						int index = templateList.locationToIndex(point);
						if (index >= 0) {
							File templateFile = templateFiles.get(index);
							// Selections on the canvas and in the album edit panel are cleared
							// before the page changes.
							app.getCanvas().setSelectedObject(null);
							app.getAlbumEditPanel().selectPageObjects(null);
							ProjectComponent renderedComponent = app.getCanvas().getCurrentRendering();
							// A locked page or an empty canvas is left alone; the cast below
							// requires the rendered component to be a Page.
							if (renderedComponent != null 
									&& 
									!renderedComponent.isLocked())  {
								// setPageTemplate reports whether the template was applied, and
								// texts and extra objects are added only when it returns true.
								boolean result = ((Page)renderedComponent).
								setPageTemplate(templateFile);
								//update page texts
								if (result == true) {
									((Page)renderedComponent).setPageTemplateTexts(templateFile);
									PageTemplate template = PageTemplate.importPageTemplateFromFile(templateFile);
									Undo_AddEdit undo = null;
									// Image and text objects are skipped here. Every other object
									// from the imported template is attached to the page and
									// pointed at the canvas.
									List<PageObject> objects = template.getPageObjects();
									for (PageObject object: objects) {
										if (!(object instanceof ImageObject || object instanceof TextObject)) {
											renderedComponent.addPageObject(object);
											object.setParentComponent(renderedComponent);
											object.parent = Builder.mainDialog.getCanvas();
											// The first added object creates the Undo_AddEdit and
											// later ones are appended to it, so a single undo step
											// removes every object this double click added.
											if (undo == null) {
												undo = new Undo_AddEdit(renderedComponent, object);
											} else {
												undo.addElement(object);
											}
										}
									}
									// Posting the edit, marking the page for redraw, flagging the
									// project dirty and rendering happen only when at least one
									// object was added; a template holding only image and text
									// objects skips them here.
									if (undo != null){
										Builder.mainDialog.getUndo().postEdit(undo);
										renderedComponent.redraw = true;
										Builder.mainDialog.setProjectDirty();
										Builder.mainDialog.getCanvas().render();
									}
								}
							}
						}
					}
					@Override		protected final void doUIUpdateLogic() 
					throws RuntimeException {
					}
				}.start();
			}
		}
	}
	
	// Make the page template item as a source for D & D
	final class PageTemplateTransferable implements Transferable {
		/**
		 * Template XML file handed to the drop target.
		 */
		private File file;
		
		PageTemplateTransferable(File file) {
			this.file = file;
		}

		public final Object getTransferData(DataFlavor flavor) 
		throws UnsupportedFlavorException 
		{
			// Any flavor other than pageTemplateFlavor is refused, matching the single flavor
			// advertised by getTransferDataFlavors.
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return file;
		}

		public final DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { CanvasObjectFlavors.pageTemplateFlavor };
		}

		public final boolean isDataFlavorSupported(final DataFlavor flavor) {
			if (CanvasObjectFlavors.pageTemplateFlavor.equals(flavor)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	// Handle mouse drag motion by invoking the glass pane
	final class GhostDragMotionListener implements DragSourceMotionListener {
		private LayoutGallery gallery;

		private GhostDragMotionListener() {
			gallery = LayoutGallery.this;
		}

		public final void dragMouseMoved(final DragSourceDragEvent event) {
			// Motion events arrive for every drag of the default DragSource; only those from
			// templateList move the ghost image.
			if (!DragAndDropLock.isDragAndDropStarted(gallery.templateList)) {
				return;
			}
			GhostGlassPane glass = (GhostGlassPane)SwingUtilities.getRootPane(
					gallery.templateList).getGlassPane();
			// The screen location is copied and then converted into glass-pane coordinates, where
			// the ghost image is drawn.
			Point p = (Point)event.getLocation().clone();
			SwingUtilities.convertPointFromScreen(p, glass);
			
			glass.setPoint(p);
			glass.repaint(glass.getRepaintRect());
		}
	}
	
	final class GhostDragSourceListener implements DragSourceListener {
		private LayoutGallery gallery;

		private GhostDragSourceListener() {
			gallery = LayoutGallery.this;
		}
		public final void dragEnter(DragSourceDragEvent event) {
		}

		public final void dragExit(DragSourceEvent event) {
		}

		public final void dragOver(DragSourceDragEvent event) {
		}
		
		public final void dropActionChanged(DragSourceDragEvent event) {
		}

		public final void dragDropEnd(DragSourceDropEvent event) {
			// Handling ends only for drags started from templateList. The started marker is then
			// cleared so later events from other drags are ignored.
			if (!DragAndDropLock.isDragAndDropStarted(gallery.templateList)) {
				return;
			}
			DragAndDropLock.setDragAndDropStarted(null);

			GhostGlassPane glass = (GhostGlassPane)SwingUtilities.getRootPane(
			gallery.templateList).getGlassPane();
			Point p = (Point)event.getLocation().clone();
			SwingUtilities.convertPointFromScreen(p, glass);
			// A failed drop starts a 16 ms timer driving TravelBackToOrigin, which is given the
			// drop point and dragOrigin so the ghost image returns to where the drag began.
			if (!event.getDropSuccess()) {
				Timer travelBack = new Timer(16, new TravelBackToOrigin(
						glass,
						p,
						gallery.dragOrigin)
				);
				travelBack.start();
			} else {
				// A successful drop draws the final position, then removes the image, hides the
				// glass pane and releases the DragAndDropLock taken in dragGestureRecognized.
				glass.setPoint(p);
				glass.repaint(glass.getRepaintRect());
				glass.setImage(null);
				glass.setVisible(false);
				DragAndDropLock.setLocked(false);
			}
		}
	}
	
	final class TemplateDragGestureListener implements DragGestureListener {
		private LayoutGallery gallery;

		private TemplateDragGestureListener() {
			gallery = LayoutGallery.this;
		}

		// Implement the DragGestureListener
		public final void dragGestureRecognized(DragGestureEvent event) {
			// The drag carries the selected entry, not necessarily the cell under the press point.
			int index = gallery.templateList.getSelectedIndex();
			
			// Check if the index of thumbnail is in the valid range 
			if (index < 0) {
				return; // Invalid index
			}
			
			// While another drag holds the lock, this gesture is dropped without starting a drag.
			if (DragAndDropLock.isLocked()) {
				DragAndDropLock.setDragAndDropStarted(false);
				return;
			}
			// The lock and the started marker are set before startDrag so that the motion and drop
			// listeners accept this drag's events.
			DragAndDropLock.setLocked(true);
			
			DragAndDropLock.setDragAndDropStarted(gallery.templateList);

			event.startDrag(Cursor.getDefaultCursor(), 
					new PageTemplateTransferable(templateFiles.get(index)));
			
			// Initialize glass pane to draw image on it
			GhostGlassPane glassPane = new GhostGlassPane();
			// A fresh GhostGlassPane replaces the frame's glass pane for each drag; the cast
			// requires the list to sit in a JFrame.
			JFrame frame = (JFrame)SwingUtilities.windowForComponent(
					gallery.templateList);
			frame.setGlassPane(glassPane);
			glassPane.setVisible(true);
			
			// Calculate the drag origin offset of image to drag
			gallery.dragOrigin = (Point) event.getDragOrigin().clone();
			Point tempPoint = gallery.dragOrigin;
			SwingUtilities.convertPointToScreen(tempPoint, gallery.templateList);
			SwingUtilities.convertPointFromScreen(tempPoint, glassPane);
			gallery.dragOrigin = tempPoint;

			glassPane.setPoint(gallery.dragOrigin);

			BufferedImage image = null;
			// Thumbnails are built from BufferedImages by the project listener, so this cast holds
			// for their icons. Without an image, the method returns with the glass pane shown but
			// no picture set.
			ImageIcon imageIcon = (ImageIcon) listModel.elementAt(index);
			if (imageIcon != null) {
				image = (BufferedImage) imageIcon.getImage();
			}
			if (image == null) {
				return;
			}
			// Set image icon to glass pane
			glassPane.setImage(image, image.getWidth());
			glassPane.setVisible(true);
			glassPane.repaint();
		}
	}
	
	// Implements the ProjectListener to listen the project open/new/close event to refresh the Layout Gallery

	final class ProjectEventListener implements ProjectListener 
	{
		/*
		 * Reload the templates when a project is opened or created, clear them when it is closed.
		 */
		public final void projectAction(ProjectEvent event) {
			// OPENED and NEW run the same reload, CLOSED only empties the gallery, and other
			// events are ignored.
			switch (event.getEvent()) {
			case OPENED:
			{
				if (thumbnails.isEmpty() == false) {
					clearGallery();
				}
				// The aspect ratio picks the subdirectory: exactly 1.0 adds Dir_Square, below 1.0
				// adds Dir_Portrait, and above 1.0 keeps the base directory.
				String templateDirPath = Res.get("ComponentsDir") + File.separator + 
				Res.get("TemplateDir") + File.separator + Res.get("PageTemplateDir");
				if (ProjectDefines.getAspectRatio() == 1.0) {
					templateDirPath += Res.get("Dir_Square");
				} else if (ProjectDefines.getAspectRatio() < 1.0) {
					templateDirPath += Res.get("Dir_Portrait");
				}
				logger.debug("Template Dir: "+ templateDirPath);
				File templateDirFile = new File(templateDirPath);
				if (templateDirFile.exists() && templateDirFile.isDirectory()) {
					// Built-in templates may be .jpg or .png. The writable directory contributes
					// only .png files, merged with the built-in ones when it has any.
					File[] templateCandidates = templateDirFile.listFiles(
							new ExtensionFileFilter(".jpg", ".png"));
					String templateWritableDirPath = Utility.getWritableComponentsDir() + File.separator + 
					Res.get("TemplateDir") + File.separator + Res.get("PageTemplateDir");
					if (ProjectDefines.getAspectRatio() == 1.0) {
						templateWritableDirPath += Res.get("Dir_Square");
					} else if (ProjectDefines.getAspectRatio() < 1.0) {
						templateWritableDirPath += Res.get("Dir_Portrait");
					}
					File templateWritableDirFile = new File(templateWritableDirPath);
					if (templateWritableDirFile.exists() && templateWritableDirFile.isDirectory()) {
						File[] possibleTemplates = templateWritableDirFile.listFiles(new ExtensionFileFilter(".png"));
						if (possibleTemplates.length > 0) {
							templateCandidates = FileUtils.mergeFileArrays(templateCandidates, possibleTemplates);
						}
					}
					// Thumbnail width caps follow the same ratio rule, with height capped at 114:
					// a ratio of 0.75 gives 86, 1.0 gives 114 and 1.5 keeps 128.
					int maxWidth = 128;
					if (ProjectDefines.getAspectRatio() == 1.0) {
						maxWidth = 114;
					} else if (ProjectDefines.getAspectRatio() < 1.0) {
						maxWidth = 86;
					}
					for (int i = 0; i < templateCandidates.length; i++) {
						// A file whose thumbnail fails is logged and skipped, so the remaining
						// templates still load.
						try {
							BufferedImage image = ImageToolKit.getThumbnail(templateCandidates[i].getAbsolutePath(), maxWidth, 114);
							ImageIcon thumbnail = new ImageIcon(image);
							image.flush();
							thumbnails.add(thumbnail);
							// Each image is paired with an .xml file whose path is the image path
							// with its extension removed plus ".xml"; clicks and drags use this
							// file.
							String templateFilePath = FileUtils.getFileNameExtensionRemoved(templateCandidates[i].getAbsolutePath()) + ".xml";
							File templateFile = new File(templateFilePath);
							templateFiles.add(templateFile);
						}
						catch (Throwable err) {
							ErrorHandler.logError(err);
						}
					}
				}	
				// The list model is filled only after every file is read, in the same order as
				// thumbnails and templateFiles.
				Enumeration<ImageIcon> iter = thumbnails.elements();
				while (iter.hasMoreElements()) {
					listModel.addElement(iter.nextElement());
				}
				break;
			}
			case CLOSED:
				clearGallery();
				break;
			case NEW:
			{
				// Same reload as OPENED: an existing gallery is cleared first so entries are not
				// appended twice.
				if (thumbnails.isEmpty() == false) {
					clearGallery();
				}
				String templateDirPath = Res.get("ComponentsDir") + File.separator + 
				Res.get("TemplateDir") + File.separator + Res.get("PageTemplateDir");
				if (ProjectDefines.getAspectRatio() == 1.0) {
					templateDirPath += Res.get("Dir_Square");
				} else if (ProjectDefines.getAspectRatio() < 1.0) {
					templateDirPath += Res.get("Dir_Portrait");
				}
				logger.debug("Template Dir: "+ templateDirPath);
				File templateDirFile = new File(templateDirPath);
				if (templateDirFile.exists() && templateDirFile.isDirectory()) {
					File[] templateCandidates = templateDirFile.listFiles(
							new ExtensionFileFilter(".jpg", ".png"));
					String templateWritableDirPath = Utility.getWritableComponentsDir() + File.separator + 
					Res.get("TemplateDir") + File.separator + Res.get("PageTemplateDir");
					if (ProjectDefines.getAspectRatio() == 1.0) {
						templateWritableDirPath += Res.get("Dir_Square");
					} else if (ProjectDefines.getAspectRatio() < 1.0) {
						templateWritableDirPath += Res.get("Dir_Portrait");
					}
					File templateWritableDirFile = new File(templateWritableDirPath);
					if (templateWritableDirFile.exists() && templateWritableDirFile.isDirectory()) {
						File[] possibleTemplates = templateWritableDirFile.listFiles(new ExtensionFileFilter(".png"));
						if (possibleTemplates.length > 0) {
							templateCandidates = FileUtils.mergeFileArrays(templateCandidates, possibleTemplates);
						}
					}
					int maxWidth = 128;
					if (ProjectDefines.getAspectRatio() == 1.0) {
						maxWidth = 114;
					} else if (ProjectDefines.getAspectRatio() < 1.0) {
						maxWidth = 86;
					}
					for (int i = 0; i < templateCandidates.length; i++) {
						try {
							BufferedImage image = ImageToolKit.getThumbnail(templateCandidates[i].getAbsolutePath(), maxWidth, 114);
							ImageIcon thumbnail = new ImageIcon(image);
							image.flush();
							thumbnails.add(thumbnail);
							String templateFilePath = FileUtils.getFileNameExtensionRemoved(templateCandidates[i].getAbsolutePath()) + ".xml";
							File templateFile = new File(templateFilePath);
							templateFiles.add(templateFile);
						}
						catch (Throwable err) {
							ErrorHandler.logError(err);
						}
					}
				}
				Enumeration<ImageIcon> newIter = thumbnails.elements();
				while (newIter.hasMoreElements()) {
					listModel.addElement(newIter.nextElement());
				}
				break;

			}
			default:
				// nothing here
			}
		}
	}
	
	/**
	 * Accepts a file when any given extension equals FileUtils.getExtension of its name, ignoring
	 * case; with no extensions it matches nothing.
	 */
	final class ExtensionFileFilter implements FileFilter {
		private String[] extensions;
		
		ExtensionFileFilter(String... extensions) {
			this.extensions = extensions;
		}
		
		public final boolean accept(File file) {
			for (String extension : extensions) {
				if (extension.equalsIgnoreCase(FileUtils.getExtension(file.getName()))) {
					return true;
				}
			}
			return false;
		}
	}

} // End of  class LayoutGallery
