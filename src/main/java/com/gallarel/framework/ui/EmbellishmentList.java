package com.gallarel.framework.ui;

import com.gallarel.framework.Builder;
import com.gallarel.framework.gallery.EmbellishmentGallery;
import com.gallarel.renderer.EmbellishmentListCellRenderer;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddEmbellishmentAction;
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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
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
 * 	Encapsulates a list of embellishment thumbnails.
 */
public class EmbellishmentList extends JList {

	private FolderLoader loader;
	private final Object loaderLock = new Object();
	private EmbellishmentGallery gallery;
	EmbellishmentListModel model;
	private UsableFileFilter fileFilter;

	private String galleryTitle;

	private Point dragOrigin = null;

	private JXPanel messagePanel;
	private JLabel messageLabel;

	protected Dimension cellDimension;

	private int thumbWidth;
	private int thumbHeight;

	@InjectedResource(key="EmbellishmentList.noEmbMessageInsets")
	private Insets messageInsets;

	@InjectedResource(key="EmbellishmentList.noEmbMessageRoundness")
	private int messageRoundness;

	@InjectedResource(key="EmbellishmentList.noEmbMessageBackground")
	private Color messageBackground;

	@InjectedResource(key="EmbellishmentList.noEmbMessageBorderColorMac")
	private Color messageBorderColorMac;

	@InjectedResource(key="EmbellishmentList.noEmbMessageBorderColor")
	private Color messageBorderColor;

	@InjectedResource(key="EmbellishmentList.noEmbMessageColor")
	private Color messageColor;

	@InjectedResource(key="EmbellishmentList.noEmbMessageRounded")
	private boolean messageRounded;

	@InjectedResource(key="EmbellishmentList.noEmbMessageBorderWidth")
	private float messageBorderWidth;

	static Logger logger = Logger.getLogger(EmbellishmentList.class);

	/**
	 * List cell drag and drop event listener
	 *
	 */
	final class DragGestureHandler implements DragGestureListener {

		private EmbellishmentList	owner;

		private DragGestureHandler() {
			owner	= EmbellishmentList.this;
		}

		/**
		 * Starts a drag of the selected tracker. Nothing is dragged for a null selection, and a
		 * tracker marked bad gets a warning dialog instead. If the shared lock is already held,
		 * this drag is refused. Otherwise the lock is taken here and is released in
		 * DragStateListener.dragDropEnd only after a successful drop.
		 */
		public final void dragGestureRecognized( DragGestureEvent dge ) {

			FileImageTracker it;

			// Ignore drag requests for nulls or "bad" embellishment types
			if( (it = ( FileImageTracker ) owner.getSelectedValue()) == null  )
				return;
			else if( it.isBad() ) {
				
				JOptionPane.showMessageDialog(
					Builder.mainDialog.getFrame(),
					new StringBuilder("The selection is not a supported ").
						append(Res.get("Common.embellishment")).
						append(" type.").toString(),
					Res.get("Common.Embellishment") + " Type Not Supported",
					JOptionPane.WARNING_MESSAGE);
				return;
			}
			else if( DragAndDropLock.isLocked() ) {
				DragAndDropLock.setDragAndDropStarted( false );
				return;
			}
			else
				DragAndDropLock.setLocked( true );

			// Indicate to the rest of the class that we've started a drag operation
			DragAndDropLock.setDragAndDropStarted( EmbellishmentList.this );

			// Start a new drag operation, this is asynchronous and is listened to in DragStateListener
			dge.startDrag( Cursor.getDefaultCursor(), owner.new ImageTransferable( it ) );

			// Set up the "ghost" glass pane
			GhostGlassPane glass = new GhostGlassPane();
			// The enclosing window is cast to JFrame, so this list must sit inside a JFrame when
			// drag is enabled.
			JFrame fr	= ( JFrame ) SwingUtilities.windowForComponent( owner );
			fr.setGlassPane( glass );
			glass.setVisible( true );

			// Store the current origin point for the drag operation
			dragOrigin	= ( Point ) dge.getDragOrigin().clone();
			// The gesture origin is in list coordinates. It goes through screen coordinates into
			// glass pane coordinates, where the ghost is painted and where a failed drop animates
			// back to.
			SwingUtilities.convertPointToScreen( dragOrigin, owner );
			SwingUtilities.convertPointFromScreen( dragOrigin, glass );

			// Set the point for the "ghost" glass pane to render at
			glass.setPoint( dragOrigin );

			// Set the image for the "ghost" glass pane to render
			BufferedImage image	= null;
			ImageIcon ii	= it.getImage();
			if( ii != null )
				image	= ( BufferedImage ) ii.getImage();

			// A tracker whose thumbnail has not loaded has no image, so no ghost image is set for
			// it.
			if( image == null) return;
			glass.setImage( image, image.getWidth() );

			// Finally, indicate that the glass pane is visible, and force a repaint
			glass.setVisible( true );
			glass.repaint();
		}
	}

	/**
	 * Inner class to encapsulate the drag and drop state listener
	 *
	 */
	final class DragStateListener implements DragSourceListener {

		private EmbellishmentList owner;

		private DragStateListener() {
			owner	= EmbellishmentList.this;
		}

		public final void dragEnter( DragSourceDragEvent dsde ) {}
		public final void dragExit( DragSourceEvent dse ) {}

		public final void dragOver( DragSourceDragEvent dsde ) {}
		public final void dropActionChanged( DragSourceDragEvent dsde ) {}

		/**
		 * This listener is registered on the shared default DragSource, so it hears the end of
		 * every drag started there. Only the drag this list marked as started is handled.
		 */
		public final void dragDropEnd( DragSourceDropEvent dsde ) {

			if( ! DragAndDropLock.isDragAndDropStarted( owner ) )
				return;

			//	Ok, reset the drag and drop lock
			DragAndDropLock.setDragAndDropStarted( null );

			//	Determine where the drop occurred, we'll need the glass pane later
			GhostGlassPane glass = ( GhostGlassPane ) SwingUtilities.getRootPane( owner ).getGlassPane();

			//	We'll need the exact drop point
			Point pt	= ( Point ) dsde.getLocation().clone();
			// The drop location arrives in screen coordinates.
			SwingUtilities.convertPointFromScreen( pt, glass );
			
			//	If the drop wasn't successful, send the drag image back with an animation,
			//	else, just unset the ghost image
			if( ! dsde.getDropSuccess() ) {
				// On a failed drop the ghost slides back to dragOrigin on a 16 ms timer, about 60
				// steps per second. The lock is not released on this path.
				Timer timer	= new Timer( 16, new TravelBackToOrigin( glass, pt, owner.dragOrigin ) );
				timer.start();
			}
			else {
				// On success the ghost is moved and repainted once so its old area is cleared,
				// then hidden, and the lock is freed for the next drag.
				glass.setPoint( pt );
				glass.repaint( glass.getRepaintRect() );
				glass.setImage( null );
				glass.setVisible( false );
				DragAndDropLock.setLocked( false );
			}
		}
	}

	final class DragMotionListener implements DragSourceMotionListener {

		private EmbellishmentList owner;

		private DragMotionListener() {
			owner	= EmbellishmentList.this;
		}

		public final void dragMouseMoved( DragSourceDragEvent dsde ) {

			// Motion events from drags of other components also arrive here. The ghost only
			// follows this list's own drag.
			if( ! DragAndDropLock.isDragAndDropStarted( owner ) )
				return;

			//	Pass along the movement if we're being dragged
			GhostGlassPane glass = ( GhostGlassPane ) SwingUtilities.getRootPane( owner ).getGlassPane();
			Point pt	= ( Point ) dsde.getLocation().clone();
			SwingUtilities.convertPointFromScreen( pt, glass );
			glass.setPoint( pt );
			glass.repaint( glass.getRepaintRect() );
		}
	}

	/**
	 * Thread that loads a folder's files into the model and then their thumbnails
	 *
	 */
	final class FolderLoader extends Thread {

		private File folder;
		private String[] fileNames;
		private boolean cancelled;
		private EmbellishmentList owner;

		/**
		 * A path that is not a directory is replaced by its parent, so a file path loads that
		 * file's folder. The gallery title is taken from that folder as soon as the loader is
		 * built. If the folder cannot be listed, fileNames is null and run loads nothing.
		 */
		public FolderLoader( String folderName ) {
			super();
			owner = EmbellishmentList.this;
			folder = new File( folderName );
			if ( !folder.isDirectory() )
				folder = folder.getParentFile();
			fileNames = folder.list();
			cancelled = false;
			galleryTitle = folder.getName();
		}

		/**
		 * Two passes. The first fills the model with trackers so every entry shows at once. The
		 * second loads thumbnails one by one and refreshes each row as its image arrives. After
		 * cancel(), both passes stop before the next file.
		 */
		public final void run() {

			if( fileNames != null ) {
				
				UiUtils.invokeAndWait( new Runnable() { public void run() { owner.model.clear(); } } );

				// Add the files to the model that have one of the specified extensions
				if (logger.isDebugEnabled())
					logger.debug(new StringBuilder(
						"number of files in folder ").append(fileNames.length).toString());

				for (int j = 0; j < fileNames.length && !cancelled; j++) {
					// Matching uses the lower-cased name, so the filter's extensions must be lower
					// case to match.
					String fileName = fileNames[j].toLowerCase();
					String extension = FileUtils.getExtensionOnly(fileName);
					Set<String> allowedExtensions = null;
					if (owner.fileFilter != null)
						allowedExtensions = owner.fileFilter.getExtensions();
					// Names without an extension and dot-files are skipped. With no filter, every
					// other file is listed.
					if (extension.length() > 0 && !fileName.startsWith(".")) {

						// Add the file names that have an allowable extension
						File curFile = new File(folder, fileNames[j]);
						FileImageTracker it = new FileImageTracker(curFile
								.getAbsolutePath());
						if ((allowedExtensions == null)
								|| (allowedExtensions.contains(extension))) {
							final FileImageTracker added = it;
							UiUtils.invokeAndWait( new Runnable() { public void run() { owner.model.addElement(added); } } );
						}
					}
				}

				// Force the first element into view
				final Container c	= owner.getParent();
				// Scrolls the enclosing viewport back to the top for the new folder.
				if( c instanceof JViewport )
					UiUtils.invokeAndWait( new Runnable() { public void run() { (( JViewport ) c).setViewPosition( new Point( 0, 0 ) ); } } );

				if( ! cancelled ) {

					long startTime	= System.currentTimeMillis();

					int size		= owner.model.getSize();
					for( int i = 0; i < size && ! cancelled; i++ ) {

						Object elem	= null;
						// getElementAt returns null past the end. If the model is cleared during
						// loading, the remaining indices are skipped instead of failing.
						try {
							elem = owner.model.getElementAt(i);
						} catch (Throwable e) {
							ErrorHandler.logError(e);
						}
						
						if (elem != null && elem instanceof FileImageTracker) {
							
							FileImageTracker it = (FileImageTracker) elem;

							if (logger.isDebugEnabled())
								logger.debug("Loading image: "
									+ it.getPath());

							// A thumbnail that fails to load, or runs out of memory, marks the
							// tracker bad and deselects it, so drag and double-click reject it
							// with a warning. The row is refreshed in both cases so the renderer
							// shows the new state.
							try {
								it.setImage(owner.getScaledImage(it.getPath()));
								if (it.getImage() == null) {
									it.setAsBad(true);
									it.setSelected(false);
								}
								final int changed = i;
								UiUtils.invokeAndWait( new Runnable() { public void run() { owner.model.refreshElement(changed); } } );
							} catch (OutOfMemoryError oome) {
								it.setAsBad(true);
								it.setSelected(false);
								final int failed = i;
								UiUtils.invokeAndWait( new Runnable() { public void run() { owner.model.refreshElement(failed); } } );
								ErrorHandler.handleError(oome, Res.get("dialog.Embell.TooBigErr"));
							}
						}
					}

					long endTime	= System.currentTimeMillis();

					if( logger.isDebugEnabled() )
						logger.debug( new StringBuilder( "Thumbnail process took [" ).
							append( endTime - startTime ).
							append( "] ms total" ).toString() );
				}
			}

			// Cleared when the loader finishes or is cancelled, so handleImageDirChange finds no
			// running loader.
			owner.loader	= null;
		}

		/**
		 * Only checked between files, so a thumbnail already being built finishes first.
		 */
		public final void cancel() {
			cancelled	= true;
		}
	}

	/**
	 * Inner class mapped to a java.awt.datatransfer.Transferable
	 *
	 */
	final class ImageTransferable implements Transferable {

		private FileImageTracker tracker;

		ImageTransferable( FileImageTracker it ) {
			tracker = it;
		}

		/**
		 * Only embellishmentFlavor is offered, and its data is a File for the tracker's path.
		 */
		public final Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException {

			if( ! isDataFlavorSupported( flavor ) )
				throw new UnsupportedFlavorException( flavor );

			return new File( tracker.getPath() );
		}

		public final DataFlavor[] getTransferDataFlavors() {

			DataFlavor[] flavors = new DataFlavor[ 1 ];
			flavors[ 0 ] = CanvasObjectFlavors.embellishmentFlavor;
			return flavors;
		}

		public final boolean isDataFlavorSupported( DataFlavor flavor ) {

			if ( CanvasObjectFlavors.embellishmentFlavor.equals( flavor ) )
				return true;
			return false;
		}
	}

	/**
	 * 	List model of {@link FileImageTracker}s
	 */
	final class EmbellishmentListModel extends DefaultListModel {

		/**
		 * Indices past the end give null instead of throwing, so the loader can keep reading while
		 * the model shrinks. Negative indices still go to DefaultListModel.
		 */
		public final Object getElementAt(int index) {
			if (index >= this.getSize())
				return null;
			return super.getElementAt(index);
		}

		/**
		 * The tracker was changed in place, so only a contents-changed event for its row is fired.
		 */
		public final void refreshElement(int index) {
			fireContentsChanged(this, index, index);
		}
	}

	/**
	 * Handles double clicks on a {@link FileImageTracker} item in the list.
	 *
	 */
	final class DoubleClickListener extends MouseAdapter {

		public final void mouseClicked( MouseEvent me ) {
			// The drop runs on a new thread so the click handler returns at once. The selection is
			// read on that thread. A bad item gets the same warning as in a drag.
			if( me.getClickCount() == 2 ) {
				new Thread() {
					public void run() {
						FileImageTracker tracker =
							(FileImageTracker)getSelectedValue();
						if (tracker == null)
							return;

						if (tracker.isBad()) {
							JOptionPane.showMessageDialog(
									Builder.mainDialog.getFrame(),
									new StringBuilder(
											"The selection is not a supported ").
										append(Res.get("Common.embellishment")).
										append(" type.").toString(),
									Res.get("Common.Embellishment") + " Type Not Supported",
									JOptionPane.WARNING_MESSAGE);
						} else {
							File embFile = new File(tracker.getPath());
							((AddEmbellishmentAction) ActionFactory.getAction(AddEmbellishmentAction.class))
									.addEmbellishObject(new String[] { embFile.getAbsolutePath() }, 1);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 	Default constructor to set up this list.
	 *
	 *  @param gallery the gallery whose title this list updates
	 */
	public EmbellishmentList( EmbellishmentGallery gallery ) {
		this( gallery, true, true, true );
	}

	/**
	 *  @param gallery the gallery whose title this list updates
	 *  @param enableDrag whether to enable the ability to drag and drop
	 *         items from this list
	 *  @param enableDoubleClick whether double clicking an item is handled
	 *  @param selectable whether the user can select rows or not in this list
	 */
	public EmbellishmentList( EmbellishmentGallery gallery, boolean enableDrag,
			boolean enableDoubleClick, boolean selectable ) {

		// Must run first, because the message panel below reads the injected insets, colors,
		// roundness and border width.
		ResourceInjector.get().inject(true, this);
		this.gallery = gallery;

		if (this.gallery != null)
			galleryTitle = this.gallery.getCategory();

		model = new EmbellishmentListModel();

		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Thumbnail list cell renderer
		EmbellishmentListCellRenderer renderer = new EmbellishmentListCellRenderer();
		renderer.setSelectable( selectable );
		setCellRenderer( renderer );
		
		// cellDimension is the size thumbnails are generated at in getScaledImage.
		cellDimension = new Dimension( 128, 128 );
		// A prototype cell, the renderer component for a null value, gives every row one fixed
		// size, so JList does not measure each cell.
		setPrototypeCellValue( getCellRenderer().
				getListCellRendererComponent( this, null, 0, false, false ) );

		if( enableDrag ) {
			DragSource dragSource	= new DragSource();
			dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY, new DragGestureHandler() );
			// These listeners go on a DragSource of this list's own, so they see only its drags
			// and go when the list goes.
			dragSource.addDragSourceListener( new DragStateListener() );
			dragSource.addDragSourceMotionListener( new DragMotionListener() );
		}

		if( enableDoubleClick )
			addMouseListener( new DoubleClickListener() );

		// Create the "No Embellishments" message label
		messagePanel = new JXPanel( new BorderLayout() );
		RectanglePainter p = new RectanglePainter(messageInsets.top,
				messageInsets.left, messageInsets.bottom, messageInsets.right,
				messageRoundness, messageRoundness, messageRounded,
				messageBackground, messageBorderWidth,
				Utility.isWindowsOS() ? messageBorderColor : messageBorderColorMac );
		p.setCacheable( true );
		messagePanel.setBackgroundPainter( p );
		messagePanel.setOpaque( false );
		messageLabel = new JLabel( Res.get( "EmbellishmentGallery.msg.noembellishments" ) );
		messageLabel.setFont( Font.decode( "SansSerif-BOLD-14" ) );
		messageLabel.setForeground( messageColor );
		messageLabel.setBorder( BorderFactory.createEmptyBorder( 2, 4, 2, 4 ) );
		messagePanel.add( messageLabel, BorderLayout.CENTER );
		// The panel is a hand-placed child of the list, sized to the label, and is only shown by
		// paintComponent.
		messagePanel.setBounds( 2, 0, messageLabel.getPreferredSize().width, messageLabel.getPreferredSize().height );
		add( messagePanel );
		messagePanel.setVisible( false );

		// Throws NumberFormatException if these resources are not integers.
		thumbWidth = Integer.parseInt( Res.get( "EmbellishmentGallery.scaledThumbnailWidth"));
		thumbHeight = Integer.parseInt( Res.get( "EmbellishmentGallery.scaledThumbnailHeight"));

	}

	public void setFilter( UsableFileFilter filter ) {
		fileFilter = filter;
	}

	public void clearList() {
		model.clear();
		if( gallery != null )
			gallery.setCategory( galleryTitle );
	}

	public void setCellDimension( Dimension dim ) {
		cellDimension = dim;
	}

	public void setNoEmbellishmentsMessage( String message ) {
		messageLabel.setText( message );
		// A custom message drops the rounded background and sits 5 px lower.
		messagePanel.setBounds( 2, 5, messageLabel.getPreferredSize().width, messageLabel.getPreferredSize().height );
		messagePanel.setBackgroundPainter( null );
	}
	
	public void paintComponent(Graphics g) {

		// The empty-list message shows only while a project is open. It is centered horizontally,
		// 5 px from the top. Example: list 300 wide and panel 120 wide gives x = 90.
		if( model.size() <= 0 && Builder.mainDialog.getCommander().project != null ) {
			messagePanel.setVisible( true );
			int x	= (getWidth() - messagePanel.getWidth()) / 2;
			messagePanel.setLocation( x, 5 );
		}
		else
			messagePanel.setVisible( false );

		super.paintComponent( g );
	}
	
	public void handleImageDirChange( final String imagePath ) {
		// Runs on its own thread so waiting for the old loader does not block the caller. The old
		// loader is cancelled and joined before a new one starts, one change at a time, so two
		// loaders do not fill the model at once. If the wait is interrupted, the new loader starts
		// anyway.
		Thread loaderThread = new Thread() {
			public final void run() {
				synchronized( loaderLock ) {
				if( loader != null && loader.isAlive() ) {
					loader.cancel();
					try {
						loader.join();
					} catch( InterruptedException e1 ) { }
				}

				// Only start the loader thread if we're currently visible
				if( isVisible() ) {
					// A null path falls back to the embellishments folder from preferences.
					if( imagePath == null )
						loader = new FolderLoader( Prefs.getInstance().embellishmentsDir );
					else
						loader = new FolderLoader( imagePath );

					loader.start();

					// galleryTitle was just set by the FolderLoader constructor to the new
					// folder's name.
					if( gallery != null )
						gallery.setCategory( galleryTitle );
				}
				}
			}
		};

		loaderThread.start();
	}

	/**
	 * 	Returns a thumbnail icon for the given image file. If no thumbnail file
	 * 	exists next to the image yet, one is created and saved; otherwise the
	 * 	saved thumbnail is loaded and scaled down.
	 *
	 *  @param fullName the fully qualified path of the file to thumbnail
	 *  @return the thumbnail ImageIcon, or null if an error occurred
	 */
	public ImageIcon getScaledImage( String fullName ) {

		// Thumbnails are cached beside the image as "<name>.thumb". The first time, one is built
		// at cellDimension and saved, and a failed save is only logged. Later calls load the
		// cached file and scale it to at most thumbWidth by thumbHeight per axis, never larger.
		// Example: a 200x90 file with limits 100x100 asks for 100x90.
		BufferedImage scaledImage = null, currImage = null;
		ImageIcon thumbIcon = null;

		try {
			File thumbFile;

			if( ! (thumbFile = new File( new StringBuilder( fullName ).append(".thumb").
						toString())).exists() ) {

				if( ( scaledImage = ImageToolKit.getThumbnail( fullName, cellDimension.width, cellDimension.height ) ) != null )
					thumbIcon = new ImageIcon( scaledImage );

				// Save the thumb nail to a separate file
				try {
					ImageToolKit.saveThumbnail( thumbFile.getAbsolutePath(), scaledImage );
				} catch( IOException ioe ) {
					ErrorHandler.logError(ioe);
				}
			}
			else {
				currImage	= ImageToolKit.loadImage( thumbFile.toURI().
						toURL() );

				int scaledWidth		= Math.min( currImage.getWidth(), thumbWidth );
				int scaledHeight	= Math.min( currImage.getHeight(), thumbHeight );
				scaledImage = ImageToolKit.scaleImage( currImage,  scaledWidth, scaledHeight, true );

				thumbIcon	= new ImageIcon( scaledImage );
				scaledImage.flush();
			}
		}
		// Catch any errors and just return a null ImageIcon reference
		catch( IIOException ioe ) {
			ErrorHandler.handleError(ioe,
				Utility.buildString(Res.get("dialog.Embell.UnsupportedErr"),
					FileUtils.getFileNameFromPath(fullName)), this);
		}
		catch( IOException ioe ) {
			ErrorHandler.handleError(ioe);
		}
		catch( NullPointerException npe ) {
			ErrorHandler.handleError(npe,
				Utility.buildString(Res.get("dialog.Embell.BadImageErr"),
					FileUtils.getFileNameFromPath(fullName)), this);
		}
		catch( Throwable t ) {
			ErrorHandler.handleError(t,
				Utility.buildString(Res.get("dialog.Embell.CantLoadErr"),
					FileUtils.getFileNameFromPath(fullName)), this);
		}

		return thumbIcon;
	}
}
