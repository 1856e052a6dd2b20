package com.gallarel.framework;

import com.qoppa.pdfPrint.PDFPrint;
import com.rocketdivision.jstarburn.JStarBurnBurnerGrabber;
import com.gallarel.analytics.AnalyticsTag;
import com.gallarel.book.PreviewDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.event.ProjectEvent.EVENT;
import com.gallarel.event.ProjectListener;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.framework.ui.InfiniteProgressPanel;
import com.gallarel.framework.ui.ProjTree;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.framework.ui.ResourcesPanel;
import com.gallarel.framework.ui.Ruler;
import com.gallarel.framework.ui.WindowMenu;
import com.gallarel.model.Category;
import com.gallarel.model.GroupObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.LinkObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.TextArtObject;
import com.gallarel.model.TextObject;
import com.gallarel.mainwindow.StyleFactory;
import com.gallarel.model.VideoObject;
import com.gallarel.printing.PrintWorker;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.ProjectCanvas.ScaleMode;
import com.gallarel.renderer.ProjectCanvas.TrimArea;
import com.gallarel.renderer.ProjectCanvas.ViewMode;
import com.gallarel.renderer.WebApp;
import com.gallarel.security.StarBurnRegistrationKey;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddCalendarAction;
import com.gallarel.ui.actions.AddEmbellishmentAction;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.actions.AddLinkAction;
import com.gallarel.ui.actions.AddMusicAction;
import com.gallarel.ui.actions.AddPaintAction;
import com.gallarel.ui.actions.AddShapeAction;
import com.gallarel.ui.actions.AddStampAction;
import com.gallarel.ui.actions.AddTextAction;
import com.gallarel.ui.actions.AddTextArtAction;
import com.gallarel.ui.actions.AddVideoAction;
import com.gallarel.ui.actions.AdjustLayerAction;
import com.gallarel.ui.actions.AlbumPropertiesAction;
import com.gallarel.ui.actions.AlignObjectsAction;
import com.gallarel.ui.actions.ApplicationAction;
import com.gallarel.ui.actions.BackgroundAction;
import com.gallarel.ui.actions.BackgroundColorAction;
import com.gallarel.ui.actions.BackgroundPictureAction;
import com.gallarel.ui.actions.BookPreviewAction;
import com.gallarel.ui.actions.BringForwardAction;
import com.gallarel.ui.actions.BringToFrontAction;
import com.gallarel.ui.actions.CloseAlbumAction;
import com.gallarel.ui.actions.CopyAction;
import com.gallarel.ui.actions.CutAction;
import com.gallarel.ui.actions.FastFillPhotosAction;
import com.gallarel.ui.actions.HiresPreviewAction;
import com.gallarel.ui.actions.ImportPageAction;
import com.gallarel.ui.actions.JournalWizardAction;
import com.gallarel.ui.actions.JpegWizardAction;
import com.gallarel.ui.actions.ManageLayersAction;
import com.gallarel.ui.actions.NewPageAction;
import com.gallarel.ui.actions.NewSectionAction;
import com.gallarel.ui.actions.PageNumberAction;
import com.gallarel.ui.actions.PasteAction;
import com.gallarel.ui.actions.PasteInPlaceAction;
import com.gallarel.ui.actions.PhotoToBkgndAction;
import com.gallarel.ui.actions.PreviewAction;
import com.gallarel.ui.actions.PrintAction;
import com.gallarel.ui.actions.RedoAction;
import com.gallarel.ui.actions.RestoreCanvasAction;
import com.gallarel.ui.actions.RipEdgeAction;
import com.gallarel.ui.actions.SVGWizardAction;
import com.gallarel.ui.actions.SaveAlbumAction;
import com.gallarel.ui.actions.SearchAction;
import com.gallarel.ui.actions.SendBackwardAction;
import com.gallarel.ui.actions.SendToBackAction;
import com.gallarel.ui.actions.SetObjectToSpan;
import com.gallarel.ui.actions.ShowGridAction;
import com.gallarel.ui.actions.ShowRulerAction;
import com.gallarel.ui.actions.SnapToGridAction;
import com.gallarel.ui.actions.SpellCheckAction;
import com.gallarel.ui.actions.TradingCardWizardAction;
import com.gallarel.ui.actions.UndoAction;
import com.gallarel.ui.actions.UnlockObjectAction;
import com.gallarel.ui.actions.WindowsPrinterSetupAction;
import com.gallarel.ui.actions.ZoomCanvasAction;
import com.gallarel.ui.dnd.DragAndDropLock;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.InitQuicktime;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.ProjectDefines.ProjectType;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;
import com.wintertree.ssce.LicenseKey;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import org.apache.log4j.Logger;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXPanel;

/**
 * This class is the implementation of the application's main UI
 * frame and all of its behavior. It contains a canvas and all of its
 * supporting collateral objects such as the tool bar, status bar,
 * page manager, etc... It has a command engine that carries out most
 * of the action handling and a variety of getters and setters for
 * accessing and changing settings throughout the application. It
 * acts as a secretary for all updates and forwards and receives many
 * messages that are traded between components.
 *
 */
public abstract class AppFrame extends Application implements MainDialog, MainFrame, ActionListener, MouseListener, TreeSelectionListener {
	
	// Menus and menu items, grouped by menu.
	protected JMenuBar mainMenuBar;
	
	/**
	 * The subclass's addMenus assigns these menu fields. setCommandStates and actionPerformed
	 * dereference most of them without a null check, so any item used there without a guard has to
	 * exist before the first setCommandStates call in the constructor.
	 */
	protected JMenu fileMenu;
	protected JMenuItem miNew;
	protected JMenuItem miOpen;
	protected JMenuItem miClose;
	protected JMenuItem miSave;
	protected JMenuItem miSaveAs;
	protected JMenuItem miSaveAutoLayout;
	protected JMenuItem miPrint;
	protected JMenuItem miPrintSetup;
	protected JMenuItem miPrinter;
	protected JMenuItem miRenameItem;
	protected JMenuItem miLocateAlbums;
	protected JMenuItem miBackup;
	protected JMenuItem miRestore;
	protected JMenuItem miExit;
	/**
	 * Returned by getRecentMenu. actionPerformed treats any command whose extension is found in
	 * the supported project extension resource as a recent project entry, so items in this menu
	 * need no branch of their own.
	 */
	protected JMenu recentMenu;
	
	protected JMenu editMenu;
	protected JMenuItem miUndo;
	protected JMenuItem miRedo;
	protected JMenuItem miCut;
	protected JMenuItem miCopy;
	protected JMenuItem miPaste;
	protected JMenuItem miPasteInPlace;
	protected JMenuItem miClear;
	protected JMenuItem miEditObject;
	protected JMenuItem miDeleteObject;
	protected JMenuItem miLockObject;
	protected JMenuItem miUnlockAllObjects;
	protected JMenuItem miDeletePage;
	protected JMenuItem miDeleteSection;
	protected JMenuItem miToFront;
	protected JMenuItem miToBack;
	protected JMenuItem miForward;
	protected JMenuItem miBackward;
	protected JMenuItem miGroup;
	protected JMenuItem miUngroup;
	protected JMenuItem miFindReplace;
	protected JMenuItem miSelectAll;
	protected JMenuItem miSelectAllEmbellishments;
	protected JMenuItem miSelectAllPhotos;
	protected JMenuItem miPreferences;
	
	protected JMenu arrangeMenu;
	protected JMenuItem miPageProperties;
	protected JMenuItem miAlbumProperties;
	protected JMenuItem miAlbumSize;
	protected JMenuItem miDeleteShadow;
	protected JMenuItem miModifySpellCheck;
	protected JMenuItem miCheckAlbum;
	protected JMenuItem miCheckPage;
	protected JMenuItem miLockPage;
	protected JMenu changeBackgroundMenu;
	protected JMenuItem miBackgroundFabric;
	protected JMenuItem miBackgroundPaper;
	protected JMenuItem miBackgroundTheme;
	protected JMenu alignMenu;
	protected JMenuItem miAlignTop;
	protected JMenuItem miAlignMiddle;
	protected JMenuItem miAlignBottom;
	protected JMenuItem miAlignLeft;
	protected JMenuItem miAlignCenter;
	protected JMenuItem miAlignRight;
	protected JMenuItem miAlignCenterV;
	protected JMenuItem miAlignCenterH;
	
	protected JMenu insertMenu;
	protected JMenuItem miNewSection;
	protected JMenuItem miNewPage;
	protected JMenuItem miImportPage;
	protected JMenuItem miPageLayout;
	protected JMenuItem miTheme;
	protected JMenuItem miGlobalSearch;
	protected JMenuItem miAddBackground;
	protected JMenuItem miAddImage;
	protected JMenuItem miAddEmbellishment;
	protected JMenuItem miAddText;
	protected JMenuItem miAddMovie;
	protected JMenuItem miAddLink;
	protected JMenuItem miAddMusic;
	protected JMenuItem miDuplicatePage;
	protected JMenuItem miMirrorDupPage;
	protected JMenuItem miExportGroup;
	protected JMenuItem miImportGroup;
	
	protected JMenu viewMenu;
	protected JMenuItem miPreview;
	/**
	 * actionPerformed sends any command that begins with this menu's text to toggleCropTrimArea,
	 * passing the whole command. setOutputGuides clears the selection of its items, and
	 * getGroupMenu also returns this menu.
	 */
	protected JMenu guidesMenu;
	/**
	 * Zoom actions added through registerAction. setCommandStates enables them together with the
	 * shared ZoomCanvasAction, and activateCanvas and scaleCanvas have each of them resync its
	 * zoom combo. Nothing here removes entries, and the same action registered twice is kept
	 * twice.
	 */
	private final List<ZoomCanvasAction> registeredActions = new ArrayList<ZoomCanvasAction>();
	protected JMenuItem miTrimLarge;
	protected JMenuItem miTrimSmall;
	protected JMenuItem miCrop8x10;
	protected JMenuItem miCrop5x7;
	protected JMenuItem miCrop4x6;
	protected JMenuItem miCropA4;
	protected JMenuItem miCrop1x2;
	protected JMenuItem miTrimPhotobook;
	protected JMenuItem miTrimPhotoCover;
	protected JMenuItem miTrimCard;
	protected JMenuItem miTVSafe;
	protected JMenuItem miTrimCDDVD;
	protected JMenuItem miRemoveGuides;
	/**
	 * actionPerformed copies this item's selected state into the static
	 * ProjectCanvas.showPosition. CanvasMouseMotionAdapter checks that flag before it writes
	 * coordinates to the status bar.
	 */
	protected JRadioButtonMenuItem miShowPosition;
	/**
	 * setGridVisible keeps this item and buttonGridShow selected or deselected together.
	 */
	protected JRadioButtonMenuItem miShowGrid;
	protected JRadioButtonMenuItem miSnapToGrid;
	protected JMenuItem miClearPageGuides;
	protected JRadioButtonMenuItem miShowRulers;
	/**
	 * maximizeCanvas swaps this item's text between the restore label and the maximize label, to
	 * match the mode just entered.
	 */
	protected JMenuItem miRestoreCanvas;
	/**
	 * The subclass may leave this item and miNextPage null. actionPerformed and setCommandStates
	 * check for null before using them.
	 */
	protected JMenuItem miPrevPage;
	protected JMenuItem miNextPage;
	protected JRadioButtonMenuItem miThemeInstructions;
	protected JRadioButtonMenuItem miTrimmedView;
	
	protected JMenu proofAlbumMenu;
	protected JMenuItem miSpellCheck;
	protected JMenuItem miAnalyzeAlbum;
	
	protected JMenu shareMenu;
	protected JMenu miShare;
	protected JMenuItem miSharePrint;
	protected JMenuItem miShareCD;
	protected JMenuItem miSharePhoto;
	protected JMenuItem miShareBook;
	protected JMenuItem miShareMovie;
	protected JMenuItem miShareDVD;
	protected JMenuItem miExportJpeg;
	protected JMenuItem miShareCard;
	protected JMenuItem miShareiPod;
	protected JMenuItem miShareCalendar;
	
	protected WindowMenu windowMenu;
	
	protected JMenu helpMenu;
	protected JMenuItem miBuilderHelp;
	protected JMenuItem miGetUpdates;
	protected JMenuItem miUsersGuide;
	protected JMenuItem miTutorial;
	protected JMenuItem miSupport;
	protected JMenuItem miRegister;
	protected JMenuItem miMMWebPage;
	protected JMenuItem miAbout;
	
	// Toolbar buttons
	protected JButton buttonNew;
	protected JButton buttonOpen;
	protected JButton buttonSave;
	protected JButton buttonPreview;
	protected JButton buttonPrint;
	protected JButton buttonCut;
	protected JButton buttonCopy;
	protected JButton buttonPaste;
	protected JButton buttonPasteInPlace;
	protected JButton buttonSpeller;
	protected JButton buttonUndo;
	protected JButton buttonRedo;
	protected JButton buttonAddSection;
	protected JButton buttonAddPage;
	protected JButton buttonAddTheme;
	protected JButton buttonImage;
	protected JButton buttonEmbellish;
	protected JButton buttonText;
	protected JButton buttonVideo;
	protected JButton buttonMusic;
	protected JButton buttonLink;
	protected JButton buttonShape;
	protected JButton buttonLayer;
	protected JButton buttonAlign;
	protected JButton buttonImportTheme;
	protected JButton buttonImportPage;
	protected JButton buttonBackground;
	protected JToggleButton buttonGridShow;
	protected JToggleButton buttonRulerShow;
	protected JButton buttonHelp;
	
	/**
	 * Its selected node decides which component setCommandStates, refreshUndoRedo, valueChanged
	 * and the mouse handlers treat as the current page.
	 */
	protected ProjTree projTree;
	/**
	 * The active canvas. activateCanvas replaces it, so a reference kept elsewhere may point at a
	 * canvas that is no longer shown; getCanvas always returns the current one.
	 */
	protected ProjectCanvas projectCanvas;
	/**
	 * setCommandStates reads its gauge level and restrict level, and disables adding video once
	 * the level is above the restrict level.
	 */
	protected FillGaugeInterface fillGauge;
	protected JLabel statusArea;
	protected PageListInterface pageTable;
	protected MusicPanelInterface musicPanel;
	protected AlbumEditPanelInterface albumEditPanel;
	
	/**
	 * mouseExited saves the status text here when the mouse leaves the canvas, and mouseEntered
	 * puts it back on return. This way the coordinate readout survives the clearing that every
	 * exit does.
	 */
	protected String savedStatus;
	
	/**
	 * Holds the maximized canvas, with the rulers as its column and row headers. When
	 * canvasViewPanel is null, isCanvasMaximized looks at this pane's viewport instead.
	 */
	protected JScrollPane canvasScroll;
	/**
	 * Holds one internal frame per page while the canvas is not maximized. Frames are found by the
	 * page their canvas shows, through getFrameByPage.
	 */
	protected DesktopPaneInterface desktopPane;
	/**
	 * Created on the first createCanvas call and then added to every canvas created after it, so
	 * all canvases share one instance.
	 */
	protected CanvasMouseMotionAdapter canvasMouseMotionAdapter;
	/**
	 * These rulers belong to the maximized view. getRuler returns the selected frame's rulers
	 * instead when the canvas is not maximized. snapToGrid in guide mode reads these two directly.
	 */
	protected Ruler hRuler;
	protected Ruler vRuler;
	
	protected ResourcesPanel resourcesPanel;
	protected JPanel galleryPanel;
	/**
	 * showLayersPanel clicks it, and does nothing while the subclass has left it null.
	 */
	protected JToggleButton layersToggle;
	
	protected ImageIcon lockIcon;
	protected ImageIcon unlockIcon;
	
	/**
	 * CtrlKeyTracker sets and clears this flag from each Control key press and release that the
	 * focus manager dispatches, whichever component has focus. isControlPressed reads it.
	 */
	private boolean controlPressed = false;
	
	/**
	 * Created late in the constructor, after the first setCommandStates call. Edits reach it only
	 * through undoSupport and UndoEditListener.
	 */
	protected UndoManager undoManager;
	protected UndoableEditSupport undoSupport;
	protected Toolkit toolkit;
	/**
	 * Created in the constructor only after addMenus and addContent have run. Subclass code called
	 * from those two methods therefore runs while this field is still null.
	 */
	protected AppCommander commander;
	
	static Logger log = Logger.getLogger(AppFrame.class);
	/**
	 * Starts as true in the constructor and is then overridden by the UseCache preference when
	 * that preference exists. setCacheEnabled writes both this field and the preference.
	 */
	private boolean cacheEnabled;
	/**
	 * Stays null until getLookAndFeel creates a ThemeLookAndFeel on its first call.
	 */
	private LookAndFeelInterface lookAndFeel;
	
	/**
	 * A progress overlay added to the layered pane with zero size. showWaitMessage places it over
	 * canvasScroll and sizes it to match before starting it; changeCanvasPage and
	 * selectFrameForSelectedPage start and stop it directly.
	 */
	protected InfiniteProgressPanel waitPane;
	protected JPanel centerPanel;
	/**
	 * Menu bar height, taken each time the frame is shown. showWaitMessage adds it so the overlay,
	 * positioned in layered-pane coordinates, lands below the menu bar.
	 */
	protected int panelOffset;
	
	/**
	 * toggleToolbar shows or hides it and stores the choice under ShowToolbar. actionPerformed
	 * toggles it from its current visibility.
	 */
	protected JPanel toolBar;
	
	/**
	 * Holds the ProjectListener registrations that fireProjectEvent notifies.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * When present, its first child is the scroll pane that isCanvasMaximized inspects:
	 * canvasScroll while the canvas is maximized, and mdiScroll while frames are shown.
	 */
	protected JPanel canvasViewPanel;
	
	/**
	 * maximizeCanvas(false) puts this pane back into canvasViewPanel to show the desktop of page
	 * frames.
	 */
	protected JScrollPane mdiScroll;
	
	// Injected images
	@InjectedResource(key="iconforpc")
	protected BufferedImage iconforpc;
	
	/**
	 * Fuse fills these annotated fields from the images resources when the constructor calls
	 * inject, so they stay null before that point.
	 */
	@InjectedResource(key="TB_branding")
	protected BufferedImage brandingLogo;
	
	@InjectedResource(key="MB_exportAsTheme")
	protected ImageIcon exportAsThemeIcon;
	
	protected CanvasProjectListener canvasProjectListener;
	
	protected CanvasViewComponentListener canvasViewComponentListener;
	
	/**
	 * Installed on Mac OS only. After focus is lost to another window of this application, the
	 * next regaining of focus uses a Robot to move the pointer to the window's top edge at the
	 * same x and then back to where it was, with a 100 ms auto delay between moves.
	 */
	final class FocusMouseFixer implements WindowFocusListener
	{
		private boolean mouseResetPending;
	
		public void windowGainedFocus(WindowEvent evt)
		{
			// Move the mouse to the window's top edge and back to where it was.
			if(mouseResetPending)
			{
				// The flag is cleared before the pointer is moved, so one loss of focus produces
				// at most one nudge. If the platform does not allow low-level input control, the
				// Robot constructor throws AWTException; that is logged and the pointer stays
				// where it is.
				mouseResetPending = false;
				Point screenLoc = MouseInfo.getPointerInfo().getLocation();
				Point windowLoc = evt.getWindow().getLocationOnScreen();
				
				try {
					Robot  robot = new Robot ();
					robot.setAutoDelay(100);
					robot.mouseMove(((int)screenLoc.getX()),(int)windowLoc.getY());
					robot.mouseMove(((int)screenLoc.getX()), ((int)screenLoc.getY()));
				} catch (AWTException e) {
					ErrorHandler.logError(e);
				}
			}
		}	
	
		public void windowLostFocus(WindowEvent evt)
		{
			// getOppositeWindow is null when focus went to a native window or to another process.
			// Only a switch between this application's own windows arms the nudge.
			mouseResetPending = (evt.getOppositeWindow() != null);
		}
	}
	
	//----------------------------------------------------------------------
	/**
	 * Add the passed listener to the list fired off when the canvas changes
	 */
	public void addProjectListener( ProjectListener canv ) {
		// A null listener is ignored. EventListenerList keeps duplicates, so adding the same
		// listener twice makes it receive each event twice.
		if ( canv != null ) 
			listenerList.add( ProjectListener.class, canv );
	}
	//----------------------------------------------------------------------
	/**
	 * Remove the passed listener
	 */
	public void removeProjectListener( ProjectListener canv ) {
		// Removes one registration of the listener, starting from the most recent. Removing a
		// listener that was never added does nothing.
		if ( canv != null )
			listenerList.remove( ProjectListener.class, canv );
	}
	//----------------------------------------------------------------------
	/**
	 * Get all registered listeners 
	 */
	public ProjectListener[] getProjectListeners( ) {
		// EventListenerList returns a new array, so a caller can change it without affecting the
		// registrations.
		return listenerList.getListeners( ProjectListener.class );
	}
	
	/** Notify all listeners that have registered interest for notification on this event type. */
	public void fireProjectEvent(EVENT evt) {
		// Fires with this frame as the source and with no string or file filter.
		fireProjectEvent(evt, null, null);
	}
	
	/**
	 * Passes this frame as the source. The string and filter are stored unchanged in the
	 * ProjectEvent for the listeners to read.
	 */
	public void fireProjectEvent(EVENT evt, String s, FileFilter ff) {
		fireProjectEvent(this, evt, s, ff);
	}
	
	public void fireProjectEvent(Object source, EVENT evt, String s, FileFilter ff) {
		// Guaranteed to return a non-null array
		ProjectListener[] canvases = listenerList.getListeners(ProjectListener.class);
		ProjectEvent event = new ProjectEvent( source, evt, s, ff );
		// Listeners run one after another on the caller's thread, in the order they were added. An
		// exception from one of them stops the rest and propagates to the caller.
		for ( ProjectListener canv : canvases)
			canv.projectAction(event);
	}
	
	/**
	 * The order of steps matters. Preferences are read before the frame is sized. Fuse injection
	 * runs before setIconImage reads iconforpc. addMenus and addContent run before the commander
	 * exists, and setCommandStates runs before undoManager is created. Any exception in the main
	 * try block is reported, and construction goes on with the listener setup.
	 */
	public AppFrame() {
		// The initial title is the application name; setTitle later replaces it with the formatted
		// main window name.
		super(Res.get("AppName"));
		
       	// On Mac OS, nudge the mouse when the window gets the focus back.
       	if (Utility.isMacOS()) {
       		this.addWindowFocusListener(new FocusMouseFixer());
       	}
       	
       	final AppFrame frame = this;
    	// The LoadQT feature flag decides whether the QuickTime startup is attempted at all.
    	if (FeatureMap.getInstance().get("LoadQT")) {
       		// Start QuickTime on its own thread and wait up to a minute for it.
    		AppContext.splashMessage(Res.get("FB_InitQT"));
    		Thread qtThread = new Thread(new Runnable () {
    			public void run(){
    				InitQuicktime.startQuickTime();
    			}
    		});
    		qtThread.start();
    		try {
				// join returns after 60000 ms even if the startup thread is still running, and the
				// thread is not stopped. An interrupt is swallowed and likewise just ends the
				// wait.
				qtThread.join(60000);
			} catch (InterruptedException e) {
			}
    		
    		// When the startup has not set qtInitialized by this point and IgnoreQTInitError is
    		// off, an error dialog is shown. The process then exits with status -1 before any
    		// window content is built.
    		if (!FeatureMap.getInstance().get("IgnoreQTInitError") &&
    			!InitQuicktime.qtInitialized) {
	       		String errMsg = MessageFormat.format(Res.get("ErrorQTInit"), Res.get("AppName"), Res.get("AppName"), Res.get("ContactTechSupport"),
	       				MessageFormat.format(Res.get("VistaQTSuffix"), Res.get("AppName")));
	       		// The dialog is parented to the splash screen's parent when a splash exists, and
	       		// to no window otherwise.
	       		ErrorHandler.showErrorDialog(Builder.splash != null ? Builder.splash.getParent() : null,
	       				errMsg, Res.get("ErrorQTInitTitle"));
	       		System.exit(-1);
    		}
    	}
    	
		try {
			toolkit = Toolkit.getDefaultToolkit();
			
			// Reset the overall window size to the maximum available on the current display
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();	
			// w and h start as the largest usable window area. A saved size replaces them, and the
			// later setSize takes the smaller of each and this area, so a saved width of 3000 on a
			// 1920 wide area gives 1920.
			int w = bounds.width;
			int h = bounds.height;
			
			//Grab the main window size and location from the properties file
			AppContext.splashMessage(Res.get("FB_Settings"));
			Point pt = new Point(0, 0);
			String tmpStr;
			
			// The saved bounds are read only when main.x exists. main.y, main.width and
			// main.height are then read without checks, so a missing or non-numeric value throws
			// NumberFormatException into the catch below, skipping the rest of this block.
			if (( tmpStr = Prefs.getInstance().getProperty("main.x")) != null) {
				// Negative saved coordinates are raised to 0, so a saved main.x of -8 places the
				// window at x 0.
				pt.x = Math.max(Integer.valueOf(tmpStr).intValue(), 0);
				pt.y = Math.max(Integer.valueOf(tmpStr = Prefs.getInstance().getProperty("main.y")).intValue(), 0);  
				this.setLocation(pt);  
				
				w = Integer.valueOf(tmpStr = Prefs.getInstance().getProperty("main.width"));  
				h = Integer.valueOf(tmpStr = Prefs.getInstance().getProperty("main.height"));  
			}
			
			// Retrieve grid settings
			if (( tmpStr = Prefs.getInstance().getProperty("GridSize")) != null) {
				// These grid and view settings are static fields on ProjectCanvas. They therefore
				// apply to every canvas, including the ones created later for internal frames.
				ProjectCanvas.gridSize = Integer.valueOf(tmpStr).intValue();  
			}
			if (( tmpStr = Prefs.getInstance().getProperty("ShowGrid")) != null) {
				ProjectCanvas.showGrid = Boolean.valueOf(tmpStr).booleanValue();
			}
			if (( tmpStr = Prefs.getInstance().getProperty("SnapToGrid")) != null) {
				ProjectCanvas.snapToGrid = Boolean.valueOf(tmpStr).booleanValue();
			}
			if (( tmpStr = Prefs.getInstance().getProperty("ShowPosition")) != null) {
				ProjectCanvas.showPosition = Boolean.valueOf(tmpStr).booleanValue();
			}
			if (( tmpStr = Prefs.getInstance().getProperty("ShowTrimmed")) != null) {
				ProjectCanvas.showTrimmed = Boolean.valueOf(tmpStr).booleanValue();
			}
			
			addSupportedProjectSizes();
			
			// Caching is on unless the UseCache preference exists and says otherwise.
			this.cacheEnabled = true;
			
			if (( tmpStr = Prefs.getInstance().getProperty("UseCache")) != null) {
				this.cacheEnabled = Boolean.valueOf(tmpStr).booleanValue();
			}

			this.setSize(Math.min(bounds.width, w), Math.min(bounds.height, h));
			// With DO_NOTHING_ON_CLOSE, closing is left to the windowClosing handler added below,
			// which can cancel the quit.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			setTitle(MessageFormat.format(Res.get("MainWindowName"), Res.get("AppName"), Res.get("BuilderVersion")));
			
			// Inject images using Fuse
			ResourceInjector injector = ResourceInjector.get("images");
			// Injection has to come before setIconImage, which reads the injected iconforpc field.
			injector.inject(true, this);
			
			// Subclass hook that runs after injection and before any menu or content exists.
			registerOverrides();
			
			this.setIconImage(iconforpc);
			
			// Init menus
			AppContext.splashMessage(Res.get("FB_Menus"));
			// The subclass builds the menu bar here and assigns the menu item fields.
			addMenus();

			// Make content
			AppContext.splashMessage(Res.get("FB_Content"));
			addContent();
			commander = new AppCommander(this) {};
			
			AppContext.splashMessage(Res.get("FB_MenuActions"));
			// This step reflects on the commander's class, so it can only run after the commander
			// has been created.
			registerForMacOSXEvents();
			
		} 
		catch (Exception e)
		{
			// An error in any step above is reported. Construction continues with the key, window
			// and license setup below, so later steps may meet fields that were never assigned.
			ErrorHandler.handleError(e, this);
		}
		
		AppContext.splashMessage(Res.get("FB_Listeners"));
        addKeyListener(new FrameKeyListener(this));
        // Pressing Space while the frame has key focus passes the negation of the static
        // ProjectCanvas.showGrid to setGridVisible.
        addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent evt) {
        		if(evt.getKeyCode() == KeyEvent.VK_SPACE)
        			setGridVisible(!ProjectCanvas.showGrid);
        	}
        });
        
        // A KeyEventDispatcher receives key events before they are delivered to the focus owner.
        // That lets the Control state be tracked whichever component has focus, not only when the
        // frame does.
        final class CtrlKeyTracker implements KeyEventDispatcher {
        	private AppFrame frame;
        	
        	CtrlKeyTracker(AppFrame frame) {
        		this.frame = frame;
        	}
        	
			public final boolean dispatchKeyEvent(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_CONTROL) {
	    			switch (e.getID()) {
					case KeyEvent.KEY_PRESSED:
		        		frame.controlPressed = true;
						break;
					case KeyEvent.KEY_RELEASED:
		        		frame.controlPressed = false;
						break;
					}
	    		}		

				// Return false to allow the key event processing to continue
				return false;
			}
		}
		
		KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		mgr.addKeyEventDispatcher(new CtrlKeyTracker(this));
		
		// Focus goes to the frame so that the key listeners added above receive keystrokes.
		this.requestFocus();

        // Offer to save unsaved changes before quitting.
        addWindowListener(new WindowAdapter() {
        	// Only a dirty open project triggers the prompt; otherwise the quit goes ahead at
        	// once. The dialog's title is the file name worked out below.
        	public void windowClosing( WindowEvent e ) {
        		if ((commander.project != null)
        			&& (commander.projectDirty)) {
        			// A never-saved project has no projectFile, so its name is used instead. A name
        			// ending in the bundle extension loses that as well as the outer extension.
        			String fileName = (commander.projectFile != null)
        					? FileUtils.getFileNameExtensionRemoved(commander.projectFile.getName())
        					: commander.project.getName();
        			if (fileName.endsWith(Res.get("supported.bundle_ext"))) {
        				fileName = FileUtils.getFileNameExtensionRemoved(fileName);
        			}
        				
        			// The prompt offers Yes, No and Cancel. Closing the prompt without choosing
        			// returns CLOSED_OPTION, which matches none of the branches and falls through
        			// to the quit with the project still dirty.
        			int rc = JOptionPane.showConfirmDialog(AppFrame.this, Res.get("SaveString"), fileName, JOptionPane.YES_NO_CANCEL_OPTION);
        			// OK_OPTION has the same value as YES_OPTION, so this branch handles the Yes
        			// answer.
        			if (rc == JOptionPane.OK_OPTION) {
        				ActionFactory.getAction(SaveAlbumAction.class).doAction();
	        		} else if (rc == JOptionPane.CANCEL_OPTION) {
        				return;
	        		} else if (rc == JOptionPane.NO_OPTION) {
	        			// Clearing the flag marks the changes as discarded before the quit starts.
	        			commander.projectDirty = false;
	        		}
        		}
        		
				// Reached when nothing was dirty, after a Yes or No answer, and when the prompt
				// was closed without a choice. Only Cancel returns early.
				commander.doThreadedSafeQuit();				
        	}
        	// Runs once, when the window is first opened. It asks about updates first, then opens
        	// any pending request.
        	public void windowOpened( WindowEvent e ) {
        		AppFrame.this.requestFocus();
        		// Check to see if an update is needed
        		checkTimeForUpdate();
        		
        		// A file requested from outside takes priority. Otherwise openLastProjectFile
        		// runs, and it shows the starting points when no project is open.
        		File f = Builder.getOpenRequestedFile();
        		if (f != null) {
        			Builder.handleOpenFileRequest(f);
        		} else {
        			// Open the last project
        			AppFrame.this.openLastProjectFile();
        		}
        	}
        });

		// Set the license key for the Spell Check Engine.
		AppContext.splashMessage(Res.get("FB_Speller"));
		try {
			// The resource value is parsed as a hexadecimal integer. A missing or malformed value,
			// or a failure inside the library, is caught as Throwable, so startup goes on with
			// spell checking unavailable.
			LicenseKey.setKey( Integer.parseInt(Res.get("Wintertree.key"), 16) );
		}
		catch (Throwable t) {
			ErrorHandler.handleError(t, "Error setting the spell checker license key. Spell checking is disabled.");
		}
		
		// Set the license key for the jPDFPrint library.
		AppContext.splashMessage(Res.get("FB_PDF"));		
		try {
			// Catching Throwable also covers Errors such as a missing library class. In every case
			// startup continues and printing falls back to the library's demo mode.
			PDFPrint.setKey( Res.get("jPDFPrint.key") );
		}
		catch (Throwable t) {
			ErrorHandler.handleError(t, "Error setting the pdf print library license key. Printing will be in demo mode.");
		}
		
		// The burning library is registered only on Windows, and only when the EnableStarBurn flag
		// is on.
		if (Utility.isWindowsOS() && FeatureMap.getInstance().get("EnableStarBurn")) {
			// Set the license key for the JStarBurn library.
			try {
				JStarBurnBurnerGrabber.register(StarBurnRegistrationKey.getBytes());
			}
			catch (Throwable t) {
				ErrorHandler.handleError(t, "Error setting the JStarBurn burning library license key. Burning will be in demo mode.");
			}
		}
		
       	AppContext.splashMessage(Res.get("FB_MenuStates"));
		projectCanvas.repaint();
		
		// This first call comes before undoManager exists, which works because setCommandStates
		// never reads it. It does need the menu fields, fillGauge, projTree, projectCanvas and the
		// commander.
		setCommandStates();
		
		AppContext.splashMessage(Res.get("FB_Undo"));
		undoManager = new UndoManager();
		undoSupport = new UndoableEditSupport();
		// Every edit posted to undoSupport, which getUndo and getUndoSupport both return, reaches
		// undoManager through this listener.
		undoSupport.addUndoableEditListener(new UndoEditListener());
		// refreshUndoRedo reads undoManager, so this call has to follow its creation.
		refreshUndoRedo();
		waitPane = new InfiniteProgressPanel(Res.get("PageTbl_ChangePage"), 14);
		// The zero size keeps the overlay invisible until showWaitMessage sizes it over the
		// canvas.
		waitPane.setSize(0, 0);
		waitPane.setDelay(2000);

		// DEFAULT_LAYER sits above the layer that holds the frame's content pane, so the overlay
		// paints over the canvas area.
		this.getLayeredPane().add(waitPane, JLayeredPane.DEFAULT_LAYER);
		
		// Set the panel offset so our wait panel will work
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				// Reads the height of the menu bar installed by addMenus, and repeats on every
				// componentShown.
				panelOffset = getJMenuBar().getHeight();
			}
		});
	}
	
	/**
	 * Must install the menu bar and assign the menu item fields that setCommandStates and
	 * actionPerformed use. Only the items those methods check for null may stay unset.
	 */
	public abstract void addMenus();
	
	/**
	 * Called after resource injection and before addMenus. It does nothing in this class.
	 */
	protected void registerOverrides() {
		// Hook for subclasses.
	}

	/**
	 * Zoom actions of other panels, kept enabled and in step with the canvas like the frame's own.
	 */
	public void registerAction(ZoomCanvasAction action) {
		registeredActions.add(action);
	}

	public JMenu getGroupMenu() {
		return guidesMenu;
	}

	/**
	 * On Mac OS, strips the icons from all menus before setting the menu bar.
	 * @param menubar
	 */
	public void setJMenuBar(JMenuBar menubar) {
		// On Mac OS, each top-level element is cast to JMenu, so the bar may hold only JMenu
		// entries there. Items at every depth below a top-level menu lose their icons, while the
		// top-level menus keep theirs.
		if (Utility.isMacOS()) {
			for (MenuElement topLevel : menubar.getSubElements()) {
				JPopupMenu menu = ((JMenu) topLevel.getComponent()).getPopupMenu();

				// Strip all second level menu icons
				removePopupMenuIcons(menu);
			}
		}
		super.setJMenuBar(menubar);
	}
	
	/**
	 * To strip icons out of menu items where required or desired.
	 * @param menuElement
	 */
	protected void removePopupMenuIcons(JPopupMenu menuElement) {
		// Separators are not menu elements, so only items and submenus are visited. Each submenu
		// is walked recursively through its own popup.
		for (MenuElement me : menuElement.getSubElements()) {
			JMenuItem mi = (JMenuItem) me.getComponent();
			if (mi.getIcon() != null) {
				mi.setIcon(null);
			}

			if (mi instanceof JMenu) {
				removePopupMenuIcons(((JMenu) mi).getPopupMenu());
			}
		}
	}
	
	public abstract void addFileMenuItems();

	public abstract JPanel createToolBar();
	
	/**
	 * These buttons paint no border, fill or focus ring and never take focus, so a click leaves
	 * keyboard focus where it was. Because this frame is added as their mouse listener,
	 * mouseEntered and mouseExited turn the hover look on and off.
	 */
	protected JButton createToolbarButton(Insets margins) {
		JButton b = new JButton();
		b.addMouseListener(this);
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setMargin(margins);
		b.setRequestFocusEnabled(false);
		b.setFocusable(false);
		b.setContentAreaFilled(false);
		return b;
	}
	
	public JButton createToolbarButton(Class<?> actionClass, Insets margins) {
		JButton button = createToolbarButton(margins);
		// The hideActionText client property stops setAction from showing the action's name, which
		// leaves an icon-only button.
		button.putClientProperty("hideActionText", Boolean.TRUE);
		ApplicationAction action = ActionFactory.getAction(actionClass);
		button.setAction(action);
		button.setIcon((Icon)action.getValue(Action.LARGE_ICON_KEY));
		return button;
	}
	
	/**
	 * Sizes canvasScroll to fit the canvas with a small margin, without exceeding the view panel;
	 * it does nothing unless the canvas is maximized. For example, with no rulers, a canvas plus
	 * shadow border of 900 by 700 and a view of 1000 by 800 with 1 pixel insets: the view shrinks
	 * to 998 by 794, the size grows to 905 by 704, and no clamp applies. A canvas 1200 wide would
	 * become 1205 and then be clamped to 998.
	 */
	protected void adjustCanvasView() {
		if ((isCanvasMaximized())) {
			ScaleMode scaleMode = projectCanvas.getScaleMode();
			// A FIXED scale uses the canvas's preferred size; any other scale mode uses its
			// current size.
			Dimension overall = (scaleMode == ProjectCanvas.ScaleMode.FIXED ? projectCanvas.getPreferredSize() : projectCanvas.getSize());
			overall.width += ProjectCanvas.SHADOW_BORDER_SIZE;
			overall.height += ProjectCanvas.SHADOW_BORDER_SIZE;
			
			boolean showRulers = false;
			String tmpStr;
			// Ruler space is decided by the ShowRuler preference, not by the state of the ruler
			// toggle button.
			if (( tmpStr = Prefs.getInstance().getProperty("ShowRuler")) != null) {
				showRulers = Boolean.valueOf(tmpStr).booleanValue();
			}
			
			if (showRulers) {
				if (scaleMode == ProjectCanvas.ScaleMode.FIXED) {
					// Use the scroll pane's preferred layout size, rulers included
					ScrollPaneLayout layout = (ScrollPaneLayout) canvasScroll.getLayout();
					// The layout is cast to ScrollPaneLayout, so canvasScroll has to keep that
					// layout. Its preferred size already includes the ruler headers.
					Dimension tmp = layout.preferredLayoutSize(canvasScroll);
					overall = tmp;
					overall.height += 8;
					overall.width += 8;
				} else {
					overall.width += 23;
					overall.height += 23;
				}
			}
			
			// The view size is the panel minus the scroll pane's insets, and the height loses 4
			// more pixels.
			Dimension viewRect = this.canvasViewPanel.getSize();
			Insets scrollInsets = this.canvasScroll.getInsets();
			viewRect.width -= (scrollInsets.left + scrollInsets.right);
			viewRect.height -= (scrollInsets.top + scrollInsets.bottom + 4);
			
			// Keep the width off the exact view width
			overall.width = (overall.width == viewRect.width ? overall.width - 5 : overall.width + 5);

			// Keep the height off the exact view height
			overall.height = (overall.height == viewRect.height ? overall.height - 4 : overall.height + 4);
			
			// Clamp to the view size
			overall.width = (( overall.width > (int)viewRect.getWidth()) ? (int)viewRect.getWidth() : overall.width);
			// After the nudge, each side is clamped to the view. An exact match was already pushed
			// 5 or 4 pixels below the view, and a larger size comes down to the view size itself.
			overall.height = (( overall.height > (int)viewRect.getHeight()) ? (int)viewRect.getHeight() : overall.height);	
			
			// Setting both the preferred and the minimum size, then revalidating the panel, makes
			// its layout apply the new size.
			this.canvasScroll.setPreferredSize(overall);
			this.canvasScroll.setMinimumSize(overall);
			
			this.canvasViewPanel.revalidate();
		}
	}
    
    public abstract void addContent();
    
    /**
     * Called from the constructor before the menus are built. setCommandStates later asks
     * ProjectDefines whether the current type is one of these professional print types.
     */
    public void addSupportedProjectSizes() {
		// Add in supported project sizes (available only when set up for a professionally printed project)
		ProjectDefines.addProfessionalPrintType(ProjectType.BOOK, 3600, 3600);
		ProjectDefines.addProfessionalPrintType(ProjectType.BOOK, 3300, 2550);
		ProjectDefines.addProfessionalPrintType(ProjectType.BOOK, 2550, 3300);
		ProjectDefines.addProfessionalPrintType(ProjectType.CALENDAR, 3600, 3600);
		ProjectDefines.addProfessionalPrintType(ProjectType.CALENDAR, 3300, 2550);
		ProjectDefines.addProfessionalPrintType(ProjectType.CARD, 1500, 2100);
    }
    
    /**
     * Called after canvas selection changes, from mousePressed and createBoundedObject, so the
     * edit panel shows the controls for what is now selected.
     */
    public void setToolbarsForSelection() {
    	List selectedObjects = projectCanvas.getSelectedObjects();
    	// Make the edit panel reflect the current selection
		albumEditPanel.selectPageObjects(selectedObjects);
    }
    
	/**
	 * Recomputes the enabled state of the shared actions and menu items. It works from four
	 * inputs: whether a project is open, the canvas selection, the tree selection, and the project
	 * type with its maximum print size. It is called after almost every user action and only sets
	 * enabled, selected and visible flags, plus the window modified marker.
	 */
	public void setCommandStates() {
		boolean projectOpen = (commander.project != null);
		boolean pageObjSelected = false;
		PageObject pageObj = null;
		boolean groupSelected = false;
		
		boolean pageOpen = false;
		boolean projectSelected = false;
		
		boolean nodeLocked = false;
		// Used only to keep Add Video disabled while the fill gauge is above its restrict level.
		boolean overFillLevel = (fillGauge.getGaugeLevel() > fillGauge.getRestrictLevel() ? true : false);
		
		if ((pageObj = projectCanvas.getSelectedObject()) != null) {
			// groupSelected means more than one object is selected, not that a GroupObject is;
			// pageObj is the single object getSelectedObject returns.
			groupSelected = (projectCanvas.countSelectedObjects() > 1 ? true : false);
			pageObjSelected = true;
		}
		
		// Determine if this is a cover page (used below to disable Duplicate)
		boolean isEndPage = false;
		// The album node and an empty section (it resolves to itself or to null) show no page, and Duplicate needs one.
		boolean noPageShown = false;
		ProjTreeNode ptn = projTree.getSelectedNode();
		if (ptn != null) {
			ProjectComponent component = ptn.getNodeComponent();
			
			//Lets see if they selected a slideshow category page. If they did get the slideshow page and use it.
			if (component instanceof Category)
				component = projectCanvas.getSlideShowPage((Category)component);
				
			// The node locks when the component is locked, has no overlay, or the saved file is
			// read-only. A project that was never saved (no projectFile) never counts as read-only.
			if (component != null) {
				// The page can no longer be considered open if this component is locked or the project is read only
				if ((component.isLocked()) || (!component.hasOverlay())
						|| ((commander.projectFile != null) && (commander.projectFile.canWrite() == false))) {
					nodeLocked = true;
				}
			}

			// pageOpen becomes true for any selected tree node, including the album node and
			// sections. "Page open" here therefore means that something is selected in the tree,
			// and nodeLocked stays false when the node resolves to no component.
			pageOpen = true;
			// projectSelected marks the album root. NewPageAction, miDeleteSection and
			// buttonAddTheme are disabled while it is selected.
			projectSelected = component instanceof Project;
			noPageShown = !(component instanceof Page);
			
			if (FeatureMap.getInstance().get("EnableCoverPageSupport")) {
				if (component instanceof Page) {
					// With cover page support, the first and last children of the page's parent
					// count as end pages. In a section of 10 pages, indexes 0 and 9 disable
					// Duplicate and Mirror Duplicate.
					int loc = component.getParent().getSubComponents().indexOf(component);
					if (loc == 0 || loc == component.getParent().getSubComponents().size() - 1) {
						isEndPage = true;
					}
				}
			}
		}

		boolean pasteSelected = false;
		//Check system clipboard and command clipboard for content to paste
		DataFlavor[] flavors = toolkit.getSystemClipboard().getContents(null).getTransferDataFlavors();	
		// Paste is enabled by a non-empty commander clip or by any flavor at all on the system
		// clipboard, whether or not the commander can use that flavor.
		if ((!commander.clip.isEmpty()) || (flavors.length > 0)) {
			pasteSelected = true;
		}

		// Now build our states table and flip all the flags as we go...
		boolean canPrint = projectOpen;
		// Every share flag starts equal to projectOpen, and the switch below only narrows it. A
		// project type with no case keeps these defaults.
		boolean canPrintCard = projectOpen;
		boolean canPrintCalendar = projectOpen;
		boolean canPrintPhotoAlbum = projectOpen;
		boolean canExportToCD = projectOpen;
		boolean isJournalPrintSize = false;
		ProjectType projectType = ProjectType.CUSTOM;
		if (projectOpen) {
			Dimension maxPrintSize = ProjectDefines.getMaxPrintSize();
			String pType = commander.project.getPropertyValue("projectType");
			if (pType != null) {
				// A missing projectType property leaves CUSTOM. A value that names no ProjectType
				// constant makes valueOf throw IllegalArgumentException out of this method.
				projectType = ProjectType.valueOf(pType);
			}

			switch (projectType) {
				case BOOK:
					canPrint = ProjectDefines.isProfessionalPrintType(ProjectType.BOOK);
					canPrintCard = false;
					canPrintCalendar = false;

					// For books, a maximum print size of exactly 3300 by 2550, together with a
					// matching AppKeyName resource, turns calendar sharing back on.
					boolean isJournal3300Size = (maxPrintSize.width == 3300 && maxPrintSize.height == 2550);
					if (isJournal3300Size && Res.get("AppKeyName").contains("Example Albums")) {
						canPrintCalendar = true;
					}

					// (int)(6.25 * 300) is 1875 and (int)(8.25 * 300) is 2475, so only a maximum
					// print size of exactly 1875 by 2475 counts as journal size. That turns off
					// book printing and CD export.
					isJournalPrintSize = (maxPrintSize.width == ((int)(6.25 * 300)) && maxPrintSize.height == ((int)(8.25 * 300)));
					if (isJournalPrintSize) {
						// Nothing can export to CD/DVD or to a book
						canPrint = false;
						canExportToCD = false;
					}
					
					// Photo album sharing needs at least (int)(8.5 * 300) = 2550 in both
					// directions: 3300 by 2550 qualifies, while 1875 by 2475 does not.
					canPrintPhotoAlbum = (maxPrintSize.width >= ((int)(8.5 * 300)) && maxPrintSize.height >= ((int)(8.5 * 300)));
					break;
				case CARD:
				case POSTCARD:
					canPrintCard = ProjectDefines.isProfessionalPrintType(projectType);
					canPrint = false;
					canPrintCalendar = false;
					canPrintPhotoAlbum = false;
					break;
				case BANNER:
				case SIGN:
				case CDDVD:
					canPrint = false;
					canPrintCard = false;
					canPrintCalendar = false;
					break;
				case CALENDAR:
					canPrintCalendar = ProjectDefines.isProfessionalPrintType(projectType);
					canPrint = false;
					canPrintCard = false;
					canPrintPhotoAlbum = false;
					break;
				case CUSTOM:
					// CUSTOM enables each share path whose type is registered for professional
					// printing. Unlike the BOOK case, a journal size here only enables the journal
					// wizard and does not clear book printing or CD export.
					canPrint = ProjectDefines.isProfessionalPrintType(ProjectType.BOOK);
					canPrintCard = ProjectDefines.isProfessionalPrintType(ProjectType.CARD)
							|| ProjectDefines.isProfessionalPrintType(ProjectType.POSTCARD);
					canPrintCalendar = ProjectDefines.isProfessionalPrintType(ProjectType.CALENDAR);

					isJournalPrintSize = (maxPrintSize.width == ((int)(6.25 * 300)) && maxPrintSize.height == ((int)(8.25 * 300)));
					canPrintPhotoAlbum = (maxPrintSize.width >= ((int)(8.5 * 300)) && maxPrintSize.height >= ((int)(8.5 * 300)));
					break;
			}
		}
    	
    	// Main application toolbar
		ActionFactory.getAction(CloseAlbumAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(ShowRulerAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(RestoreCanvasAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(ZoomCanvasAction.class).setEnabled(projectOpen);
		// Zoom actions registered by other panels follow the same rule as the shared
		// ZoomCanvasAction.
		for (ZoomCanvasAction action : registeredActions) action.setEnabled(projectOpen);
		ActionFactory.getAction(BookPreviewAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(PreviewAction.class).setEnabled(projectOpen);
		// Saving needs both an open project and unsaved changes.
		ActionFactory.getAction(SaveAlbumAction.class).setEnabled(projectOpen && commander.projectDirty);
		ActionFactory.getAction(PrintAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(FastFillPhotosAction.class).setEnabled(projectOpen);
		// Cut, Paste and the Add actions respect nodeLocked, while Copy ignores it but needs
		// pageOpen.
		ActionFactory.getAction(CutAction.class).setEnabled(!nodeLocked && pageObjSelected);
		ActionFactory.getAction(CopyAction.class).setEnabled(pageOpen && pageObjSelected);
		ActionFactory.getAction(PasteAction.class).setEnabled(!nodeLocked && pageOpen && pasteSelected);
		ActionFactory.getAction(PasteInPlaceAction.class).setEnabled(!nodeLocked && pageOpen && pasteSelected);
		ActionFactory.getAction(SpellCheckAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(NewSectionAction.class).setEnabled(pageOpen);
		ActionFactory.getAction(NewPageAction.class).setEnabled(pageOpen && !projectSelected);
		ActionFactory.getAction(AddImageAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddTextAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddTextArtAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddEmbellishmentAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddShapeAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddCalendarAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddStampAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AdjustLayerAction.class).setEnabled(projectOpen && !nodeLocked);
		ActionFactory.getAction(ManageLayersAction.class).setEnabled(projectOpen && !nodeLocked);
		// Moving one step forward or back needs a single selected object (not groupSelected),
		// while moving to the front or back allows several. The object getSelectedObject returns
		// may not be moved up if it is a VideoObject, or down if it is a LinkObject.
		ActionFactory.getAction(BringForwardAction.class).setEnabled(!nodeLocked && pageObjSelected 
				&& !groupSelected && !(pageObj instanceof VideoObject));
		ActionFactory.getAction(SendBackwardAction.class).setEnabled(!nodeLocked && pageObjSelected 
				&& !groupSelected && !(pageObj instanceof LinkObject));
		ActionFactory.getAction(BringToFrontAction.class).setEnabled(!nodeLocked && pageObjSelected 
				&& !(pageObj instanceof VideoObject));
		ActionFactory.getAction(SendToBackAction.class).setEnabled(!nodeLocked && pageObjSelected 
				&& !(pageObj instanceof LinkObject));
		ActionFactory.getAction(PhotoToBkgndAction.class).setEnabled(!nodeLocked && 
				pageObjSelected && !groupSelected && (pageObj instanceof ImageObject));
		// Adding video ignores pageOpen but honors the fill gauge.
		ActionFactory.getAction(AddVideoAction.class).setEnabled(projectOpen && !nodeLocked && !overFillLevel);
		ActionFactory.getAction(AddLinkAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddMusicAction.class).setEnabled(!nodeLocked && pageOpen);
		AlignObjectsAction aoa = (AlignObjectsAction) ActionFactory.getAction(AlignObjectsAction.class);
		aoa.setEnabled(pageObjSelected);
		// Passes the align menu items so the action sets their individual states. A subclass
		// without an align menu leaves alignMenu unset: its align popup sets the states when built.
		if (alignMenu != null) {
			aoa.setItemState(alignMenu.getPopupMenu().getSubElements());
		}
		
		ActionFactory.getAction(WindowsPrinterSetupAction.class).setEnabled(projectOpen);
		// The journal wizard appears only for the exact journal print size worked out above.
		ActionFactory.getAction(JournalWizardAction.class).setEnabled(projectOpen && isJournalPrintSize);
		ActionFactory.getAction(SVGWizardAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(PageNumberAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(ImportPageAction.class).setEnabled(projectOpen);
		
		ActionFactory.getAction(ShowGridAction.class).setEnabled(projectOpen);
		ActionFactory.getAction(SnapToGridAction.class).setEnabled(projectOpen);

		ActionFactory.getAction(BackgroundAction.class).setEnabled(!nodeLocked && pageOpen);
		ActionFactory.getAction(AddPaintAction.class).setEnabled(!nodeLocked && pageOpen);

		ActionFactory.getAction(AlbumPropertiesAction.class).setEnabled(projectOpen);		
		ActionFactory.getAction(SearchAction.class).setEnabled(projectOpen);
		
		// Main menubar
		miSaveAs.setEnabled(projectOpen);
		miSaveAutoLayout.setEnabled(projectOpen);
		miPrintSetup.setEnabled(projectOpen);
		miBackup.setEnabled(projectOpen);
		miRenameItem.setEnabled(projectOpen);
		miClear.setEnabled(!nodeLocked && pageObjSelected);
		miEditObject.setEnabled(!nodeLocked && pageObjSelected && !(pageObj instanceof VideoObject));
		miDeleteObject.setEnabled(!nodeLocked && pageObjSelected);
		miLockObject.setEnabled(!nodeLocked && pageObjSelected);
		miUnlockAllObjects.setEnabled(projectOpen);
		miDeletePage.setEnabled(projectOpen);
		miDeleteSection.setEnabled(projectOpen && pageOpen && !projectSelected);
		miGroup.setEnabled(projectOpen && !nodeLocked && groupSelected);
		miUngroup.setEnabled(projectOpen && !nodeLocked && pageObjSelected && (pageObj instanceof GroupObject));
		miFindReplace.setEnabled(projectOpen);
		miSelectAll.setEnabled(projectOpen && !nodeLocked);
		miSelectAllEmbellishments.setEnabled(projectOpen && !nodeLocked);
		miSelectAllPhotos.setEnabled(projectOpen && !nodeLocked);
		miPageProperties.setEnabled(projectOpen && !nodeLocked);
		if (miAlbumSize != null) {
			miAlbumSize.setEnabled(projectOpen && !nodeLocked);
		}
		miDeleteShadow.setEnabled(projectOpen && !nodeLocked);
		changeBackgroundMenu.setEnabled(projectOpen && !nodeLocked);
		ActionFactory.getAction(BackgroundPictureAction.class).setEnabled(projectOpen && !nodeLocked);
		ActionFactory.getAction(BackgroundColorAction.class).setEnabled(projectOpen && !nodeLocked);
		miModifySpellCheck.setEnabled(projectOpen);
		miCheckAlbum.setEnabled(projectOpen);
		miCheckPage.setEnabled(projectOpen && pageOpen);
		miLockPage.setEnabled(projectOpen);
		// The lock item shows a check whenever the node counts as locked. That includes a missing
		// overlay or a read-only project file, not only an explicit lock.
		miLockPage.setSelected(nodeLocked);
		
		miShowPosition.setEnabled(projectOpen);
		// Subclasses may leave miClearPageGuides, miThemeInstructions, buttonImportTheme,
		// miExportGroup, miImportGroup, miPrevPage, miNextPage and buttonAddTheme unset (and
		// alignMenu and miAlbumSize above), hence the null checks.
		if (miClearPageGuides != null) {
			miClearPageGuides.setEnabled(projectOpen);
		}
		if (miThemeInstructions != null) {
			// The theme instructions item is visible only while the open project has a
			// themeInstructions property.
			miThemeInstructions.setVisible(projectOpen && commander.project.getPropertyValue("themeInstructions") != null);
		}
		miTheme.setEnabled(projectOpen);
		miPageLayout.setEnabled(projectOpen);
		// Duplicating needs a tree-selected Page that is not an end page.
		miDuplicatePage.setEnabled(projectOpen && pageOpen && !isEndPage && !noPageShown);
		miMirrorDupPage.setEnabled(projectOpen && pageOpen && !isEndPage && !noPageShown);
		if (buttonImportTheme != null) {
			buttonImportTheme.setEnabled(projectOpen);
		}
		if (miExportGroup != null) {
			miExportGroup.setEnabled(projectOpen && !nodeLocked && pageObjSelected && (pageObj instanceof GroupObject));
			miImportGroup.setEnabled(projectOpen && !nodeLocked);
		}
		miAnalyzeAlbum.setEnabled(projectOpen);

		if (miPrevPage != null) {
			miPrevPage.setEnabled(projectOpen);
			miNextPage.setEnabled(projectOpen);
		}

		miSharePrint.setEnabled(projectOpen);

		// Pick up specific print size flags and see what we should light
		miShareCD.setEnabled(projectOpen && canExportToCD);
		miSharePhoto.setEnabled(projectOpen && canPrintPhotoAlbum);
		// Each share item combines projectOpen with the print flag worked out in the switch; CD,
		// movie, DVD and iPod export all share canExportToCD.
		miShareBook.setEnabled(projectOpen && canPrint);
		miShareMovie.setEnabled(projectOpen && canExportToCD);
		miShareDVD.setEnabled(projectOpen && canExportToCD);
		ActionFactory.getAction(JpegWizardAction.class).setEnabled(projectOpen);
		miShareCard.setEnabled(projectOpen && canPrintCard);
		ActionFactory.getAction(TradingCardWizardAction.class).setEnabled(projectOpen && canPrintCard);
		miShareiPod.setEnabled(projectOpen && canExportToCD);
		miShareCalendar.setEnabled(projectOpen && canPrintCalendar);
		
		// Toolbar
		if (buttonAddTheme != null) {
			buttonAddTheme.setEnabled(pageOpen && !projectSelected);
		}
       
		// windowModified is the Mac OS root pane property that marks a window as having unsaved
		// changes. It follows the same dirty flag as the save action.
		getRootPane().putClientProperty("windowModified", (projectOpen && commander.projectDirty));
	}

	/**
	 * Needs undoManager, so it can only run after the constructor creates it. Both actions are
	 * disabled on a locked or overlay-less page even when edits exist; those edits stay in
	 * undoManager.
	 */
	public void refreshUndoRedo() {
		boolean killIt = false;
		ProjTreeNode ptn = projTree.getSelectedNode();
		if (ptn != null) {
			Object component = ptn.getNodeComponent();
			
			//Lets see if they selected a slideshow category page. If they did get the slideshow page and use it.
			if (component instanceof Category) {
				component = projectCanvas.getSlideShowPage((Category)component);	
			}
				
			if (component != null) {
				// No undo or redo on a locked page or one without an overlay
				if ((((ProjectComponent) component).isLocked()) || (!((ProjectComponent) component).hasOverlay())) {
					killIt = true;
				}
			}
		}
		
		UndoAction sa;
		sa = (UndoAction) ActionFactory.getAction(UndoAction.class);
		// The action names come from the manager's presentation names, so a menu bound to the
		// action shows what would be undone. For an edit named Move, that is the undo prefix
		// followed by Move.
		sa.putValue(Action.NAME, undoManager.getUndoPresentationName());
		sa.setEnabled(!killIt && undoManager.canUndo());
		
		RedoAction ra;
		ra = (RedoAction) ActionFactory.getAction(RedoAction.class);
		ra.putValue(Action.NAME, undoManager.getRedoPresentationName());
		ra.setEnabled(!killIt && undoManager.canRedo()); 
		
	}
	
	/**
	 * Responds to a modification event on the currently selected page
	 */
	public void setProjectDirty() {
		// The dirty flag is cleared in windowClosing when the user answers No.
		commander.projectDirty = true;
		setCommandStates();	
	}
	
	/**
	 * Get one of the main Rulers we use.
	 */
	public Ruler getRuler(int i) {
		// Index should only be 0 for horizontal ruler and 1 for vertical.
		Ruler result = null;
		
		// When maximized, any index other than 0 returns the vertical ruler. In frame mode the
		// index is passed to the selected frame unchanged.
		if (isCanvasMaximized()) {
			result = (i == 0 ? hRuler : vRuler);
		} else {
			// If the canvas is not maximized then we return the ruler for the active frame
			MDIDesktopPane.MDIInternalFrame frame = (MDIDesktopPane.MDIInternalFrame)desktopPane.getSelectedFrame();
			// Returns null when the canvas is not maximized and no frame is selected. The selected
			// frame is cast to MDIDesktopPane.MDIInternalFrame, so the desktop has to hold only
			// that frame type.
			if (frame != null) {
				result = frame.getRuler(i);
			}
		}
		
		return result;
	}
	
	/**
	 * Catches all action handlers for menu and tool bar events
	 */
	public void actionPerformed(ActionEvent ev) {
		try
		{
			// Dispatches by comparing the action command with each menu item's command in a fixed
			// order, so if two items shared a command the first branch would win. After the menu
			// items come recent projects, then fixed popup strings, and an unmatched command is
			// reported. While a visible preview window is open, every command returns early
			// without refreshing command states. Any exception is reported instead of propagated.
			String arg = ev.getActionCommand();
			log.debug(arg);
			
			//If a preview window is open we cant perform any actions on the main window.
			if(isPreviewOpen())
				return;
			
			// -- FILE MENU --
			if (arg.equals(miSaveAs.getActionCommand())) { commander.doSaveAs(); }
			else if (arg.equals(miPrintSetup.getActionCommand())) { PrintWorker.pageSetup(); }
			else if (arg.equals(miBackup.getActionCommand())) { commander.doProjectBackup();  }  
			else if (arg.equals(miRestore.getActionCommand())) 
				{ commander.doProjectRestore();  }
			else if (arg.equals(miExit.getActionCommand()))
				{ commander.doThreadedSafeQuit(); }
				
			// -- EDIT MENU --
			else if (arg.equals(miClear.getActionCommand())) { commander.doClear(); }
			else if (arg.equals(miEditObject.getActionCommand())) { commander.doEditObjectRectAndStuff(null); }
			else if (arg.equals(miDeleteObject.getActionCommand())) { commander.deleteSelectedObject(); }
			else if (arg.equals(miLockObject.getActionCommand())) { commander.doLockSelectedObjects(); }
			else if (arg.equals(miUnlockAllObjects.getActionCommand())) { commander.doUnlockAllObjects(); }
			else if (arg.equals(miDeletePage.getActionCommand())) { 
				// Deletes the page table's selected rows. With none selected, the currently
				// rendered page is found by its index among its parent's children.
				int[] selectedRows = pageTable.getJList().getSelectedIndices();
				if (selectedRows.length == 0) {
					ProjectComponent pData = (ProjectComponent) getCanvas().getCurrentRendering();
					if (pData != null) {
						// Nothing selected in the page table; delete the currently rendered page instead.
						int i = pData.getParent().getSubComponents().indexOf(pData);
						// A single-element array holds that index, so the rendered third page of a
						// section is deleted as row 2.
						selectedRows = new int[1];
						selectedRows[0] = i;
						pageTable.deletePagesFromTable(selectedRows);
					}
				} else {	
					pageTable.deletePagesFromTable(selectedRows); 
				}}
			else if (arg.equals(miDeleteSection.getActionCommand())) { commander.doDelete(); }
			else if (arg.equals(miGroup.getActionCommand())) { commander.groupSelectedObjects(); }
			else if (arg.equals(miUngroup.getActionCommand())) { commander.unGroupObjects(); }
			else if (arg.equals(miSelectAll.getActionCommand())) { commander.doSelectAll(); }
			else if (arg.equals(miSelectAllEmbellishments.getActionCommand())) { commander.doSelectAllEmbellishments(); }
			else if (arg.equals(miSelectAllPhotos.getActionCommand())) { commander.doSelectAllPhotos(); }
			else if (arg.equals(miPageProperties.getActionCommand())) { commander.doPageProperties(); }
			else if (arg.equals(miDeleteShadow.getActionCommand())) { commander.doRemoveShadows(); }
			else if (arg.equals(miBackgroundFabric.getActionCommand())) {
				albumEditPanel.getCCBackground().bkgndBtn_actionPerformed(ev, "Texture"); 
			} else if (arg.equals(miBackgroundPaper.getActionCommand())) {
				albumEditPanel.getCCBackground().bkgndBtn_actionPerformed(ev, Res.get("Dir_Paper"));
			} else if (arg.equals(miBackgroundTheme.getActionCommand())) {
				albumEditPanel.getCCBackground().bkgndBtn_actionPerformed(ev, Res.get("Dir_QuickMix"));
			} else if (arg.equals(miCheckAlbum.getActionCommand())) { commander.doAnalyzeProject(); }
			else if (arg.equals(miCheckPage.getActionCommand())) { commander.doAnalyzePage(); }
			else if (arg.equals(miLockPage.getActionCommand())) { commander.doToggleLock(); }
			else if (arg.equals(miShowPosition.getActionCommand())) {
				ProjectCanvas.showPosition = miShowPosition.isSelected();
			}
			else if (arg.equals(miSnapToGrid.getActionCommand())) {
				ProjectCanvas.snapToGrid = miSnapToGrid.isSelected();
			}
			else if (miClearPageGuides != null && arg.equals(miClearPageGuides.getActionCommand())) { commander.clearPageGuides(); }
			else if (arg.startsWith(guidesMenu.getText())) { commander.toggleCropTrimArea(arg); }
			else if (arg.equals(miDuplicatePage.getActionCommand())) { commander.doDuplicatePage(null); }
			else if (arg.equals(miMirrorDupPage.getActionCommand())) { commander.doDuplicateAndMirrorPage(null); }
			else if (arg.equals(miAnalyzeAlbum.getActionCommand())) { commander.doAnalyzeProject(); }
			   			
			// -- HELP MENU --
			else if (arg.equals(miGetUpdates.getActionCommand())) { 
				commander.doCheckForUpdates();
			}
			else if (arg.equals(miUsersGuide.getActionCommand())) { 
				commander.doUsersGuide();
			}
			else if (arg.equals(miTutorial.getActionCommand())) { 
				commander.doTutorial();
			}
			else if (arg.equals(miSupport.getActionCommand())) { 
				commander.doSupport();
			}
			else if (arg.equals(miRegister.getActionCommand())) {
				commander.doRegister();
			}
			else if (arg.equals(miMMWebPage.getActionCommand())) {
				commander.doGoToMemoryMixerDotcom();
			}
			else if (arg.equals(miAbout.getActionCommand())) { commander.doAboutBuilder(); }

			// -- SHARE MENU --
			else if (arg.equals(miExportJpeg.getActionCommand())) { commander.doJpegExport(); }
			else if (arg.equals(miSharePhoto.getActionCommand())) {
				commander.doPrintServices();
			}
			else if (arg.equals(miShareBook.getActionCommand())) {
				commander.doPhotoAlblum();
			}
			else if (arg.equals(miShareCard.getActionCommand())) {
				commander.doGreetingCard();
			}
			else if (arg.equals(miShareCalendar.getActionCommand())) {
				commander.doShareCalendar();				
			} else {
				// -- RECENT PROJECTS --
				// A command with a project file extension is a recent project entry.
				String command = arg;
	        	boolean isRecentProject = false;
	    		String ext = FileUtils.getExtension(command);
	    		// A command counts as a recent project when its extension is longer than 3
	    		// characters and occurs inside the supported.project_ext resource. An extension
	    		// such as jpg fails on length alone.
	    		if ((ext.length() > 3) && (Res.get("supported.project_ext").contains(ext))) {
	    			isRecentProject = true;
	    		}
	    		
	    		if (isRecentProject) {
	    			commander.doRecent(arg);
	    		} else {
	    			// -- TOOLBAR AND POPUP ACTIONS --
    				if ( miPrevPage != null && arg.equals(miPrevPage.getActionCommand()) ) {
       					pageTable.selectNextPage(false);
    				} else if ( miNextPage != null && arg.equals(miNextPage.getActionCommand()) ) {
       					pageTable.selectNextPage(true);
    				} 
    				else if (arg.equals("SetAllProjectFonts")) {
    					commander.chooseProjectFont();
    				}
    				else if (arg.equals("Edit Section Layer")) {
    					commander.editSectionLayer();
    				}
        			else if (arg.equals("Attach to Shape")) {
        				// Popup items created in mousePressed without an explicit command use
        				// their label as the action command. That is why these branches compare
        				// fixed labels, and a label changed there without changing its branch here
        				// ends up in the error report.
        				commander.attachSelectedObjs();
        			}
        			else if (arg.equals("Detach from Shape")) {
        				commander.detachSelectedObj();
        			}
    				else if (arg.equals("Round Corners")) {
    					commander.doRoundedCorners();
    				}
    				else if (arg.equals("Remove Photos")) {
    					commander.doRemoveGroupPhotos();
    				}
    				else if (arg.equals("Save Group...")) {
    					commander.doSaveSelectedGroup();
    				}
    				else if (arg.equals("Import Saved Group...")) {
    					commander.doAddSavedObjectsToPage();
    				}
    				else if (arg.equals("Rename Saved Group...")) {
    					commander.doRenameSavedGroup();
    				}
    				else if (arg.equals("Delete Saved Group...")) {
    					commander.doDeleteSavedGroup();
    				}
    				else if (arg.equals("Flip Group")) {
    					commander.flipGroup();
    				}
    				else if (arg.equals("Mirror Group")) {
    					commander.mirrorGroup();
    				}
    				else if (arg.equals("ShowTrimmed")) {
    					setTrimSetting(!ProjectCanvas.showTrimmed);
    				}
    				else if (arg.equals("Hide/Show Toolbar")) {
    					toggleToolbar(!toolBar.isVisible());
    				}
    				else if (arg.equals("Customize Toolbar...")) {
    					commander.customizeToolbar();
    				}
	    			else if (arg.equals("Hide/Show Gallery")) {
	    				// The gallery's visibility is stored under ShowGallery before the panel is
	    				// shown or hidden.
	    				boolean showGallery = !galleryPanel.isVisible();
	    				Prefs.getInstance().setProperty("ShowGallery", Boolean.valueOf(showGallery).toString());
	    				galleryPanel.setVisible(showGallery);
	    			}
    				else if (arg.equals("Save Guides")) {
    					commander.doSavePageGuides();
    				}
    				else if (arg.equals("AddPhotoCaption")) {
    					commander.addCaption();
    				}
    				else {
	    				// Commands that reach this point have no handler; they are reported and
	    				// the method then refreshes states as usual.
	    				ErrorHandler.handleError("No action handler for command: " + arg);
	    			}
	    		}
			}
		
			// Refresh the command states and take the focus back
			setCommandStates();
			// Focus returns to the frame after each command, so the frame's key listeners keep
			// working once a menu closes.
			this.requestFocus();
		}
		catch(Exception e)
		{
			ErrorHandler.handleError(e, this);
		}	

	}

	/**
	 * Responds to selections on the project tree.
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		// Shows the newly selected tree node: on the maximized canvas it renders the node, and in
		// frame mode it brings that page's frame forward. The undo history is cleared before
		// rendering, so undo never reaches into the previously shown page.
		log.debug("TreeSelectionEvent in projTree: " + tse.getPath());
    	ProjTreeNode ptn = projTree.getSelectedNode();
    	if (ptn != null) {
    		// Selecting a non-page node that is already the canvas's current rendering returns
    		// before any work, which also skips the command state refresh. Selecting a Page always
    		// re-renders, even if it is the one already shown.
    		Object component = ptn.getNodeComponent();
    		
    		//True unless the user has clicked on the section label or page again.
    		if (!(component instanceof Page) && (component == projectCanvas.getCurrentRendering()))
    			return; //they selected the current page or section.  No need to redraw.
    		
    		//Clean out the current stuff in the current canvas (in Restore canvas, a page frame's
    		//canvas, which keeps its page: the section's page gets its own frame below)
    		if (isCanvasMaximized())
        		projectCanvas.cleanUp();
        	
    		if (component != null) {
    			// A locked or overlay-less component turns off rubber band drawing. Nothing here
    			// turns it back on; mousePressed does that when a press hits no object.
    			if (((ProjectComponent) component).isLocked() || !(((ProjectComponent) component).hasOverlay())) {
    				// No rubber band drawing on a locked page
    				projectCanvas.setCanDrawRubberBand(false);
    			}
				
				//Update the page table for this component
				commander.setupPageTable((ProjectComponent) component);
				
				//If the previously selected component is marked for redraw, mark all its subcomponents instead
	    		TreePath oldTP;
	    		// The old lead path belongs to the previous selection. Its node's user object is
	    		// cast to ProjTreeNode and its component to ProjectComponent, so every tree node
	    		// has to carry those types.
	    		if((oldTP = tse.getOldLeadSelectionPath()) != null) {
	    			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)oldTP.getLastPathComponent();
	    			Object obj = ((ProjTreeNode)dmtn.getUserObject()).getNodeComponent();
		    		if(((ProjectComponent) obj).redraw) {
		    			((ProjectComponent) obj).setAllSubComponentsToRedraw();
		    			((ProjectComponent) obj).redraw = false;
		    		}
	    		}
				
	
				// We let folks know we are busy
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				// Clear out old undo edits
				undoManager.discardAllEdits();
				
				// And render...
				if (isCanvasMaximized())
					projectCanvas.render((ProjectComponent) component);		
				else
					selectFrameForSelectedPage();
				refreshUndoRedo();
					
				setCursor(Cursor.getDefaultCursor());
    		}
        }
	    
		setCommandStates();
		this.requestFocus();
    }

    /**
     * This frame listens to the project tree, the toolbar buttons, the canvases and the branding
     * panel, so each handler checks the event source. A click on the JXPanel named Branding opens
     * the website from the VisitWebsite resource.
     */
    public void mouseClicked(MouseEvent e) {
    	if (e.getSource().equals(projTree)) {
    		projTree.mouseClicked(e);
    		projectCanvas.repaint();
    	}
    	
        if (e.getSource() instanceof JXPanel &&
            (((JXPanel)e.getSource()).getName()).contentEquals("Branding")) {
        	WebApp.launchWebPage(Res.get("VisitWebsite"));
        }
    }

    /**
     * Handles presses from two sources. On the project tree, a right press offers Edit Section
     * Layer. On the canvas, a press selects objects and, on a popup trigger, builds either an
     * object popup or an empty-canvas popup. Presses from other sources, such as toolbar buttons,
     * are ignored.
     */
    public void mousePressed(MouseEvent e) {
		boolean shiftDown = false;
        boolean shortcutKeyDown = false;
        
    	ProjTreeNode ptn;
    	
    	if (e.getSource() == projTree) {
			// A right press is recognized by isPopupTrigger, which Windows reports on release
			// rather than press, or by modifiers equal to exactly BUTTON3_MASK, which no longer
			// matches once a modifier key is also held.
			if(e.isPopupTrigger() || (e.getModifiers() == (InputEvent.BUTTON3_MASK))) {
				int x = e.getX(), y = e.getY();
				TreePath tp = projTree.getPathForLocation(x, y);
				
				if (tp != null) {
					DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tp.getLastPathComponent();
					ProjTreeNode userObj = (ProjTreeNode)dmtn.getUserObject();
					Object component = userObj.getNodeComponent();
					
					//We need to change the selected path to the new one.
					TreePath[] sel = projTree.getSelectionPaths();
					// The selection moves only on a plain right press, and only when the clicked
					// path is not already selected. Right-clicking inside a multi-selection
					// therefore keeps it.
					if(e.getModifiers() == InputEvent.BUTTON3_MASK) {
						if(sel == null || !Arrays.asList(sel).contains(tp))
							projTree.setSelectionPath(tp);
					}
					
					JPopupMenu popupMenu = new JPopupMenu();
					JMenuItem subItem;
					subItem = new JMenuItem("Edit Section Layer");
					subItem.addActionListener(this);
					popupMenu.add(subItem);
					
					//The corner case of the project itself cannot be edited
					if(dmtn.getParent() == null)
						subItem.setEnabled(false);
					//Can't edit locked items
					if (((ProjectComponent) component).isLocked())
						subItem.setEnabled(false);
					
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
		
		else if (e.getSource() == projectCanvas) {
			// Check for a selection first!
	        ptn = projTree.getSelectedNode();
			// Without a tree selection there is no page to work on, so the press is ignored
			// entirely.
			if (ptn == null) return;
			
			Object component = ptn.getNodeComponent();
			//Lets see if they selected a slideshow category page. If they did get the slideshow page and use it.
			if (component instanceof Category) {
				component = projectCanvas.getSlideShowPage((Category)component);
			}
				
			// Abandon ship if this component was locked
			if (component != null) {
				// A press on a locked or overlay-less page returns before the selection can
				// change.
				if (((ProjectComponent) component).isLocked() || !(((ProjectComponent) component).hasOverlay())) {
					return;
				}
			}
			
			// Turn off the drag and drop lock
			DragAndDropLock.setLocked(false);
			
			// In spread view, the page under the mouse becomes current first; a press outside both
			// pages stops here.
			if (updateSpreadPage((ProjectComponent) component) == false) {
				return;
			}
			
			// Get the Selectable object at the current location
			PageObject pd = projectCanvas.getObjectAtLocation(projectCanvas.scaleMousePt(e.getPoint()));
	
			// Only draw a rubber band when no object was hit
			projectCanvas.setCanDrawRubberBand((pd == null ? true : false));
			
			//Determine shift/shortcutkey
			int modifiers = e.getModifiers();
			// SHIFT_MASK is tested against the older modifier bits that getModifiers returns.
			if ((modifiers & KeyEvent.SHIFT_MASK) != 0) {
				shiftDown = true;
			}
			// The menu shortcut key is Command on Mac OS and Control elsewhere. A popup trigger
			// with it held, such as Control-click on Mac OS, does not count as extending the
			// selection.
			int MASK = toolkit.getMenuShortcutKeyMask();
			if ((modifiers & MASK) != 0 && !e.isPopupTrigger()) {
				shortcutKeyDown = true;
			}
	
			// Create selection highlights as needed and trigger redraw
			if (projectCanvas.setSelectedObject(pd, (shiftDown || shortcutKeyDown))) {
				// The selection's mouse handler sees the same press, so a drag or resize can start
				// from it. The canvas re-renders only when setSelectedObject reports a change.
				if ((pd != null) && (pd.getSelection() != null))
					pd.getSelection().getMouseHandler().mousePressed(e);
				// Re-render page with the selection highlights drawn
				projectCanvas.render();
			}
	
			setToolbarsForSelection();
			
			if(e.isPopupTrigger() || (e.getModifiers() == (InputEvent.BUTTON3_MASK))) {
				if (pd != null) {
					// numSel counts every selected object, including the one just pressed. Group,
					// Round Corners and the high resolution preview test it below.
					int numSel = projectCanvas.countSelectedObjects();
					
					JPopupMenu popupMenu = new JPopupMenu();
					
					JMenuItem subItem;

					// Items bound to shared actions follow those actions' enabled state.
					// setCommandStates updates that state at the end of this method, after the
					// popup is shown, because show does not wait for a choice.
					popupMenu.add(new JMenuItem(ActionFactory.getAction(BringToFrontAction.class)));
					popupMenu.add(new JMenuItem(ActionFactory.getAction(SendToBackAction.class)));
					popupMenu.add(new JMenuItem(ActionFactory.getAction(BringForwardAction.class)));
					popupMenu.add(new JMenuItem(ActionFactory.getAction(SendBackwardAction.class)));

					popupMenu.add(new JSeparator());

					JMenu aMenu = new JMenu(ActionFactory.getAction(AlignObjectsAction.class));
					popupMenu.add(aMenu);
					AlignObjectsAction aoa = (AlignObjectsAction) ActionFactory.getAction(AlignObjectsAction.class);
					aoa.addPopupItems(aMenu.getPopupMenu());
					JMenu groupableMenu = (new JMenu(Res.get("Item_Group")));
					popupMenu.add(groupableMenu);
					subItem = groupableMenu.add(new JMenuItem(Res.get("Item_Group")));
					// Group needs at least two selected objects; Ungroup needs the pressed object
					// to be a GroupObject.
					subItem.setEnabled(numSel > 1);
					subItem.addActionListener(this);
					subItem = groupableMenu.add(new JMenuItem(Res.get("Item_Ungroup")));
					subItem.setEnabled((pd instanceof GroupObject));
					subItem.addActionListener(this);
					// Flip and Mirror appear only for a pressed group, and only while
					// DisableGroupFlipping is off.
					if (FeatureMap.getInstance().get("DisableGroupFlipping") == false) {
						if (pd instanceof GroupObject) {
							subItem = groupableMenu.add(new JMenuItem("Flip Group"));
							subItem.addActionListener(this);
							subItem = groupableMenu.add(new JMenuItem("Mirror Group"));
							subItem.addActionListener(this);
						}
					}
					
					// Saved group items
					if (FeatureMap.getInstance().get("EnableSavedGroups")) {	
						groupableMenu.add(new JSeparator());
						
						subItem = groupableMenu.add(new JMenuItem("Save Group..."));
						subItem.setEnabled((pd instanceof GroupObject));
						subItem.addActionListener(this);
						subItem = groupableMenu.add(new JMenuItem("Import Saved Group..."));
						subItem.addActionListener(this);	
						subItem = groupableMenu.add(new JMenuItem("Delete Saved Group..."));
						subItem.addActionListener(this);
						subItem = groupableMenu.add(new JMenuItem("Rename Saved Group..."));
						subItem.addActionListener(this);
					}
					
					// With text in shapes allowed, a single selected shape offers detaching.
					// Exactly two selected objects offer attaching when they are one shape and one
					// text object.
					if (FeatureMap.getInstance().get("AllowTextInShapes")) {
						if (numSel == 1 && (pd instanceof ShapeObject)) {
							subItem = new JMenuItem("Detach from Shape");
							popupMenu.add(subItem).setEnabled(true);
							subItem.addActionListener(this);
						} else if (numSel == 2){
							// Offer attaching when one shape and one text object are selected
							List selectedObjs = projectCanvas.getSelectedObjects();
							if(selectedObjs != null) {
								if(selectedObjs.size() == 2) {
									PageObject p1 = ((PageObject)selectedObjs.get(0));
									PageObject p2 = ((PageObject)selectedObjs.get(1));
									// The pair is accepted in either order, shape then text or
									// text then shape.
									if(  (p1 instanceof ShapeObject && p2 instanceof TextObject) ||
										(((p1 instanceof TextObject) == true) && p2 instanceof ShapeObject)) {
										subItem = new JMenuItem("Attach to Shape");
										popupMenu.add(subItem);
										subItem.addActionListener(this);
									}	
								}
							}
						}
					}

					if (pd instanceof ImageObject) {
						// Photo-to-background and edge ripping need the image to be loaded and a
						// single selection; Round Corners needs only the single selection.
						boolean imgLoaded = (((ImageObject)pd).getCurrentImage() != null);
						if (FeatureMap.getInstance().get("EnableCornerRounding")) {
							subItem = new JMenuItem("Round Corners");
							popupMenu.add(subItem).setEnabled(numSel == 1);
							subItem.addActionListener(this);
						}
						if (!FeatureMap.getInstance().get("DisablePhotoToBackground")) {
							ApplicationAction action = (ApplicationAction)ActionFactory.getAction(PhotoToBkgndAction.class);
							action.putValue(Action.SMALL_ICON, null);
							popupMenu.add(new JMenuItem(action)).setEnabled(imgLoaded && numSel == 1);
						}
						if (!FeatureMap.getInstance().get("DisableEdgeRipping")) {
							ApplicationAction action = (ApplicationAction)ActionFactory.getAction(RipEdgeAction.class);
							action.putValue(Action.SMALL_ICON, null);
							popupMenu.add(new JMenuItem(action)).setEnabled(imgLoaded && numSel == 1);
						}
						subItem = new JMenuItem("Add Caption to Photo");
						popupMenu.add(subItem).setEnabled(true);
						// The command is set apart from the label, so actionPerformed matches
						// AddPhotoCaption and not the text shown.
						subItem.setActionCommand("AddPhotoCaption");
						subItem.addActionListener(this);
					}
					
					if (pd instanceof GroupObject) {
						{
							subItem = new JMenuItem("Remove Photos");
							popupMenu.add(subItem).setEnabled(true);
							subItem.addActionListener(this);
						}
					}

					// A new preview action is built for the pressed object on each popup. It is
					// disabled for text objects, groups and multi-selections.
					popupMenu.add(new JMenuItem(new HiresPreviewAction(pd))).setEnabled(numSel == 1 && !(pd instanceof TextObject) && !(pd instanceof GroupObject));
					
					popupMenu.add(new JSeparator());
					
					subItem = new JMenuItem(ActionFactory.getAction(CutAction.class));
					popupMenu.add(subItem);
					subItem = new JMenuItem(ActionFactory.getAction(CopyAction.class));
					popupMenu.add(subItem);
					subItem = new JMenuItem(ActionFactory.getAction(PasteAction.class));
					popupMenu.add(subItem);
					
					popupMenu.add(new JSeparator());

					subItem = new JMenuItem(Res.get("Item_Editor"));
					subItem.setActionCommand(Res.get("Item_Editor"));
					subItem.addActionListener(this);
					popupMenu.add(subItem);
					subItem = new JMenuItem(Res.get("Delete"));
					// The Delete item carries the Item_Clear resource text as its command instead
					// of its own label.
					subItem.setActionCommand(Res.get("Item_Clear"));
					subItem.addActionListener(this);
					popupMenu.add(subItem);
					if(FeatureMap.getInstance().get("EnableObjectLocking")){
						subItem = new JMenuItem(Res.get("Item_LockObj"));
						subItem.addActionListener(this);
						popupMenu.add(subItem);
					}
					
					// Page spanning is offered only in spread view. The check box starts selected
					// when the pressed object already has a spannerId property.
					if (!FeatureMap.getInstance().get("DisablePageSpanning") && projectCanvas.getViewMode() == ProjectCanvas.ViewMode.SPREAD) {
						popupMenu.add(new JSeparator());
						
						JCheckBoxMenuItem mto2page = new JCheckBoxMenuItem(ActionFactory.getAction(SetObjectToSpan.class));
						String tempValue;
						if ((tempValue = pd.getPropertyValue("spannerId")) != null) {
							mto2page.setSelected(true);
						}					
						popupMenu.add(mto2page);
					}
					
					Point pt = e.getPoint();
					popupMenu.show(e.getComponent(), pt.x, pt.y);
				} else if (pd == null) {
					// Canvas Popup
					JPopupMenu popupMenu = new JPopupMenu();
					JMenuItem subItem;

					popupMenu.add(new JMenuItem(ActionFactory.getAction(PasteAction.class)));
					
					if (FeatureMap.getInstance().get("EnableSavedGroups")) {	
						subItem = popupMenu.add(new JMenuItem("Import Saved Group..."));
						subItem.addActionListener(this);
						subItem = popupMenu.add(new JMenuItem("Delete Saved Group..."));
						subItem.addActionListener(this);
						subItem = popupMenu.add(new JMenuItem("Rename Saved Group..."));
						subItem.addActionListener(this);
					}
					
					// Offer unlocking for any object here, except text objects that carry an id
					pd = projectCanvas.getAnyObjAtLocation(projectCanvas.scaleMousePt(e.getPoint()));
					// getObjectAtLocation found nothing here, so a second lookup with
					// getAnyObjAtLocation decides whether to offer unlocking. Text objects that
					// carry an id property are never offered it.
					if ((pd != null) && !((pd instanceof TextObject) && (((TextObject)pd).getPropertyValue("id") != null))) { 
						popupMenu.add(new JSeparator());
						popupMenu.add(new JMenuItem(new UnlockObjectAction(pd)));
					}
					
					Point pt = e.getPoint();
					popupMenu.show(e.getComponent(), pt.x, pt.y);
				}		
			}
			// Only presses on the canvas refresh the command states; presses on the project tree
			// do not.
			setCommandStates();
		}
    }

    /**
     * On the canvas, a single click repeats the spread page switch on release, and a double click
     * opens the editor for the object under the mouse unless its parent component is locked.
     * Releases from any source then move focus to a single selected text object that is being
     * edited, or otherwise to the frame.
     */
    public void mouseReleased(MouseEvent e) {
    	ProjTreeNode ptn;
    	PageObject pd = null;
		if (e.getSource() == projectCanvas) {
			// A single click updates the spread page; a double click edits the object under the mouse.
    		if (e.getClickCount() == 1) {
				ptn = projTree.getSelectedNode();
		    	if (ptn == null) return;
		    	
				Object component = ptn.getNodeComponent();
				//Lets see if they selected a slideshow category page. If they did get the slideshow page and use it.
				if (component instanceof Category)
					component = projectCanvas.getSlideShowPage((Category)component);
					
				// Abandon ship if this component was locked
				if (component != null) {
					if (((ProjectComponent) component).isLocked() || !(((ProjectComponent) component).hasOverlay())) {
						return;
					}
				}
				
				if (updateSpreadPage((ProjectComponent) component) == false) {
					return;
				}
	    		
	    	} else {
	    		if (e.getClickCount() == 2) {
					// The lock test here uses the object's parent component, not the tree node's
					// component that the single-click branch checks.
					if ((pd = projectCanvas.getObjectAtLocation(projectCanvas.scaleMousePt(e.getPoint()))) != null
							&& (pd.getParentComponent()).isLocked() == false) {
						commander.doEditObj(pd);
						setCommandStates();
						
						if (pd instanceof TextObject) {
							return;
						}
					}
	    		}
	    	}
		}
		
		// If a TextObject is selected, request focus on that object's TextEditor
		// Otherwise, request focus on the AppFrame
		List selectedObjects = projectCanvas.getSelectedObjects();
		if ((selectedObjects != null) && (selectedObjects.size() == 1)) {
			pd = (PageObject)selectedObjects.get(0);
			// Text art objects are excluded even when they are text objects, so their editing
			// never receives focus from this method.
			if (pd instanceof TextObject && !(pd instanceof TextArtObject)) {
				TextObject to = (TextObject)pd;
				if (to.isEditing()) {
					to.getTextEditor().requestFocusInWindow();
					return;
				}
			}
		}
		
		requestFocus();
	}
    
	/**
	 * In spread view, switches the canvas to the page under the mouse.
	 * Returns false if there is no page under the mouse.
	 */
	private boolean updateSpreadPage(ProjectComponent component) {
		// Outside spread view this always returns true. It also returns true without changes when
		// the page under the mouse is already the given component.
		boolean result = true;
		// In spread mode the selected page is that under the mouse.  So, 1st set it.
		if (projectCanvas.getViewMode() == ProjectCanvas.ViewMode.SPREAD) {
			ProjectComponent p;
			// For a spread of pages 4 and 5 with page 4 selected, a click on page 5 clears the
			// selection, shows page 5 and steps the page table forward.
			if ((p = projectCanvas.getPageUnderMouse()) != component) {
				// Let a drag that ends over the other page go on.
				if (projectCanvas.isObjectDragging()) {
					// A drag in progress keeps the current page even when the mouse is over the
					// other page of the spread.
					return true;
				}
				
				boolean wasSelectingObj = false;
				wasSelectingObj = projectCanvas.setSelectedObject(null);
				projectCanvas.cleanUp();
				if (wasSelectingObj) {
					projectCanvas.render((p != null ? p : component));
				} else {
					projectCanvas.setPage(p != null ? p : component);
					projectCanvas.render();
				}
				
				// If no page found to select under the mouse, return 'not-success'
				if ( p == null) {
					// With no page under the mouse, the canvas has re-rendered the given component
					// and the caller is told to stop.
					result = false;
				}
				
				if (result) {
					// Update the page selector from the two pages of the rendered spread.
					ProjectComponent pc[] = projectCanvas.getPageSpread();
					
					// The page table steps forward when the previously selected page was the
					// spread's first page, and back when it was the second, as long as that second
					// entry exists. getPageSpread has to return at least two entries.
					if (pc[0] == component) {
	    				pageTable.selectNextPage(true);
					} else if (pc[1] != null) {
	    				pageTable.selectNextPage(false);
					}
				}
			}
		}
		return result;
	}

    /**
     * Shows the page selected in the project tree, either on the maximized
     * canvas or in its frame.
     */
    public void changeCanvasPage() {
		// In maximized mode the overlay is shown while the tree's selected page is rendered. If
		// that page is already shown, the undo history, edit panel and command states are left as
		// they are. Frame mode goes through selectFrameForSelectedPage instead.
		if ( isCanvasMaximized()) {
			waitPane.start();
	    	ProjTreeNode ptn;
			if ((ptn = projTree.getSelectedNode()) != null) {
				Object obj = ptn.getNodeComponent();
				//Lets see if they selected a slideshow category page. If they did get the slideshow page and use it.
				if (obj instanceof Category)
					obj = projectCanvas.getSlideShowPage((Category)obj);
				
				// A slideshow category resolves to its page first; a null page or the current
				// rendering skips the work.
				if (((obj != null) && (obj != projectCanvas.getCurrentRendering()))) {
					projectCanvas.render((ProjectComponent) obj);
					undoManager.discardAllEdits();
					
					refreshUndoRedo();
					albumEditPanel.setStateForPage(projectCanvas.getCurrentRendering());
					setCommandStates();
				}
			}
			waitPane.stop();
		} else {
			log.debug("Mouse released on page table.");
			selectFrameForSelectedPage();
		}
    }
    
	/**
	 * Displays the wait banner over the canvas.
	 * @param b true if the banner is to be shown, false for dismissal
	 * @param msg text to show, or null to keep the current text
	 * @param w worker thread to attach, or null
	 */
	public void showWaitMessage(boolean b, String msg, Thread w) {
		if ( b ) {
			Insets i = centerPanel.getInsets();
			Point pt = centerPanel.getLocation();
			Point pt2 = this.canvasScroll.getLocation();
			// The overlay lives in the layered pane, so its position adds centerPanel's location,
			// canvasScroll's location, centerPanel's insets and panelOffset. With centerPanel at
			// (0, 40), a 2 pixel inset, canvasScroll at (200, 0) and a 22 pixel menu bar, it lands
			// at (202, 64).
			waitPane.setLocation(pt.x+pt2.x+i.left, pt.y+pt2.y+i.top+panelOffset);
			waitPane.setSize(this.canvasScroll.getSize());
			if ( msg != null) { 
				waitPane.setText(msg);
			}
			if ( w != null) {
				waitPane.setWorker(w);
			}
			waitPane.start();
		} else {
			waitPane.stop();
		}
	}

	/**
	 * Selects a frame for the selected page in the page table and page tree
	 */
	public void selectFrameForSelectedPage() {
    	// Finds or creates the internal frame for the tree's selected page and brings it to the
    	// front. A new frame gets its own canvas from addFramePage, with the overlay shown while
    	// it is built.
    	ProjTreeNode ptn;
		if ((ptn = projTree.getSelectedNode()) != null) {
			JInternalFrame frame;
			Object pData = ptn.getNodeComponent();
			
			//Lets see if they selected a slideshow category page. If they did get the slideshow page and use it.
			if (pData instanceof Category)
				pData = projectCanvas.getSlideShowPage((Category)pData);
			//Without a page (the album node, or a section without a slideshow page) there is no frame to select.
			if (!(pData instanceof Page))
				return;
			
			log.debug("Looking for frame with title " + ((ProjectComponent) pData).getName());
			// A frame is found by the page its canvas shows. A new frame needs the component to be a Page.
			if((frame = desktopPane.getFrameByPage((ProjectComponent) pData)) == null){
				waitPane.start();
				log.debug("No frame found, creating new frame with title " + ((ProjectComponent) pData).getName());
				frame = addFramePage((Page)pData);
				waitPane.stop();
			}
			
			try {
				//Place the new frame on top, and then 'select' it
				frame.moveToFront();
				// A vetoed selection is reported; the frame is still moved to the front.
				frame.setSelected(true);
			} catch (PropertyVetoException e) {
				ErrorHandler.handleError(e);
			}
		}
	}
    
	/**
	 * Enabled buttons get a hover look: on Windows the content area is filled while the button
	 * stays non-opaque, and elsewhere the border is painted. Disabled buttons get no hover look
	 * but still put their tooltip into the status area.
	 */
	public void mouseEntered(MouseEvent e) {
	  Object button = e.getSource();
	  if ((button instanceof JButton) || (button instanceof JToggleButton)) {
		  AbstractButton tmp = (AbstractButton)button;
		  if (tmp.isEnabled()) {
			  if (Utility.isWindowsOS()) {
				tmp.setContentAreaFilled(true);
				tmp.setOpaque(false);
			  } else {
				tmp.setBorderPainted(true);
			  }
		  }
		  // A button without a tooltip sets null, which leaves the status area empty.
		  statusArea.setText(tmp.getToolTipText());
	  } else if (e.getSource() == projectCanvas) {
	  	statusArea.setText(savedStatus);
	  }
	}

	/**
	 * Every exit clears the status area and resets the cursor, whatever the source.
	 */
	public void mouseExited(MouseEvent e) {
	  Object button = e.getSource();
	  if (button instanceof JButton) {
	  	if (Utility.isWindowsOS()) {
			((AbstractButton)button).setContentAreaFilled(false);
		} else {
			((AbstractButton)button).setBorderPainted(false);
		}
	} else if (button instanceof JToggleButton) {
		  // A selected toggle button keeps its hover look, so a pressed grid or ruler toggle stays
		  // highlighted after the mouse leaves.
		  if (!((JToggleButton)button).isSelected()) {
			  if (Utility.isWindowsOS()) {
				((AbstractButton)button).setContentAreaFilled(false);
			  } else {
				((AbstractButton)button).setBorderPainted(false);
			  }
		  }
	  } else if (e.getSource() == projectCanvas) {
		// The canvas's status text, such as the X and Y readout, is saved before the area is
		// cleared, so mouseEntered can restore it.
		savedStatus = statusArea.getText();
	  	projectCanvas.pm.clearPoint();
	  }
	  statusArea.setText("");
	  
	  setCursor(Cursor.getDefaultCursor());
	}

	public JFrame getFrame() {
		return this;
	}

	public JLabel getStatusArea() {
		return statusArea;
	}

	public ProjectCanvas getCanvas() {
		return projectCanvas;
	}

	public InfiniteProgressPanel getWaitPane() {
		return waitPane;
	}
	public int getPanelOffset() {
		return panelOffset;
	}

	public JScrollPane getCanvasScrollPane() {
		return canvasScroll;
	}
	
	public DesktopPaneInterface getDesktopPane() {
		return desktopPane;
	}
	
	public MusicPanelInterface getMusicPanel() {
		return musicPanel;
	}

	public JMenu getFileMenu() {
		return fileMenu;
	}

	public JMenuItem getTrimGuidesMenu() {
		return miTrimLarge;
	}
	
	public JMenu getRecentMenu() {
		return recentMenu;
	}
	
	public PageListInterface getPageTable() {
		return pageTable;
	}
	
	public ProjTreeInterface getProjTree() {
		return projTree;
	}

	public AlbumEditPanelInterface getAlbumEditPanel() {
		return albumEditPanel;
	}
	
	public UndoableEditSupport getUndo() {
		return undoSupport;
	}

	/**
	 * Reflects the last Control key event that CtrlKeyTracker saw.
	 */
	public boolean isControlPressed() {
		return controlPressed;
	}
	
	public JToggleButton getRulerToggle() {
		return buttonRulerShow;
	}
	
	public UndoManager getUndoManager() {
		return undoManager;
	}

	public UndoableEditSupport getUndoSupport() {
		return undoSupport;
	}

	public FillGaugeInterface getFillGauge() {
		return fillGauge;
	}
	
	public String getDefaultPageName(ProjectComponent prjComp) {
		return commander.getDefaultPageName(prjComp);
	}
	
	/**
	 * Clears guide items so that only the chosen one can stay selected. With cropNone every item
	 * is cleared; otherwise every item whose command differs from cmd is cleared. Either way the
	 * ShowTrimmed item is left alone, so choosing one crop guide clears the others but keeps both
	 * the chosen guide and the trimmed view toggle.
	 */
	public void setOutputGuides(TrimArea pCropRect, String cmd) {
		int ct = guidesMenu.getItemCount();
		JMenuItem mi;
		for (int i = 0; i < ct; i++) {
			// getItem returns null for separators, which the first test skips.
			if (((mi = guidesMenu.getItem(i)) != null) && 
				((pCropRect == TrimArea.cropNone) || (!(mi.getActionCommand().equals(cmd)))) &&
				(!mi.getActionCommand().equals("ShowTrimmed"))) {
				mi.setSelected(false);
			}
		}
	}
	
	//Selects the objects inside the rectangle created by the drag event
	public void createBoundedObject(int pStartPointX, int pStartPointY, int pEndPointX, int pEndPointY) {
		//Set cursor to wait
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Make sure its safe to draw again...
		projectCanvas.setCanDrawRubberBand(false);
		
		// Form a rect from the two points
		int width = pEndPointX - pStartPointX;
		// Width and height are end minus start, so a drag up or to the left gives negative values.
		// From (300, 200) to (100, 50) the size is -200 by -150, which still passes the test
		// below.
		int height = pEndPointY - pStartPointY;
		Rectangle boundingRect = new Rectangle(pStartPointX, pStartPointY, width, height);     

		// Skip the selection when either side has the 200 pixel default size
        if (width != 200 && height != 200) {
        	projectCanvas.selectObjsInRect(boundingRect);
			setToolbarsForSelection();
        	projectCanvas.render();
        }
        
        // Command states refresh even when the selection was skipped; rubber band drawing, turned
        // off above, is turned back on by the next press that hits no object.
        setCommandStates();
        
        //Set cursor back to default
        setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Stores the window's location and size and the four static canvas flags, then saves every
	 * preference.
	 */
	public void saveDefaults() {
		Point loc = getLocation();
		Prefs.getInstance().setProperty("main.x", String.valueOf(loc.x));
		Prefs.getInstance().setProperty("main.y", String.valueOf(loc.y));
		Dimension sz = getSize();
		Prefs.getInstance().setProperty("main.width", String.valueOf(sz.width));
		Prefs.getInstance().setProperty("main.height", String.valueOf(sz.height));
		Prefs.getInstance().setProperty("ShowGrid", String.valueOf(ProjectCanvas.showGrid));
		Prefs.getInstance().setProperty("SnapToGrid", String.valueOf(ProjectCanvas.snapToGrid));
		Prefs.getInstance().setProperty("ShowPosition", String.valueOf(ProjectCanvas.showPosition));
		Prefs.getInstance().setProperty("ShowTrimmed", String.valueOf(ProjectCanvas.showTrimmed));
		// Assure the last project file remains loaded on relaunch
		if (commander.project != null && commander.projectFile != null) {
			// With no project open, or one never saved, the previously stored path is left as it was.
			Prefs.getInstance().setProperty("project", commander.projectFile.getPath());
		}
		Prefs.getInstance().saveAll();
	}
	
    public abstract void doStartingPoints();
    public abstract void closeStartingPoints();
    
    /*
     * Snaps the point to the grid or the page guides.
     * Returns true to indicate the snap was successful.
     */
    public boolean snapToGrid(Point p) {
    	// The point is wrapped in a zero-size rectangle, so both of its edges coincide. The point
    	// is changed only when snapping happened.
    	Rectangle r = new Rectangle(p.x, p.y, 0, 0);
    	boolean returnValue = snapToGrid(r);
    	if (returnValue) {
    		p.x = r.x;
    		p.y = r.y;
    	}
    	return returnValue;
    }
    
    /**
     * Returns false and leaves the bounds untouched while snapping is off. In grid mode each
     * coordinate rounds to the nearest multiple of gridSize, with ties rounding down: with
     * gridSize 10, x 23 gives 20, x 26 gives 30, and x 25 gives 20 because 5 is not more than 10 /
     * 2. A gridSize of 0 makes the remainder throw ArithmeticException.
     */
    public boolean snapToGrid(Rectangle pBounds) {
    	boolean returnValue = false;
    	if (ProjectCanvas.snapToGrid) {
			if (FeatureMap.getInstance().get("UseNewGuidesNotGrid") == false) {
				returnValue = true;
				
				// Java's remainder keeps the sign of x, so x -3 has remainder -3 and becomes 0.
				int rem  = pBounds.x % ProjectCanvas.gridSize;
				if(rem  > (ProjectCanvas.gridSize / 2) )
					pBounds.x += ProjectCanvas.gridSize - rem;
				else
					pBounds.x -= rem;
				// Only the far edge is clamped, to the canvas size in page units (the rectangle's
				// units, unzoomed); nothing clamps at 0.
				double width = projectCanvas.getWidth() / projectCanvas.getScale().x;
				double height = projectCanvas.getHeight() / projectCanvas.getScale().y;
				// With a canvas 1200 pixels wide at scale 2, the page width is 600, so a rectangle
				// 100 wide at x 550 moves back to 500.
				if (pBounds.x + pBounds.width > width)
					pBounds.x = (int)(width - pBounds.width);
				rem = pBounds.y % ProjectCanvas.gridSize;
				if(rem > (ProjectCanvas.gridSize / 2) )
					pBounds.y += ProjectCanvas.gridSize - rem;
				else
					pBounds.y -= rem;
				if (pBounds.y > height - pBounds.getHeight())
					pBounds.y = (int)(height - pBounds.height);
			} else {
		    	// Snap the nearer edge to the closest page guide within range
				boolean landed_v = true;
				// Each ruler's guides are searched for the one nearest to either edge, and only
				// distances under 8 count. The nearer edge is aligned to that guide, and on a tie
				// the leading edge is used. For x 100 with width 50 and a guide at 153, the left
				// distance is 53 and the right is 3, so x becomes 103. x and y snap independently,
				// and the result is true if either moved.
				boolean landed_h = true;
				
				int bestVOffset = Integer.MAX_VALUE;
				int bestVLoc = -1;
				int[] vGuides = hRuler.getPageGuides();
				if (vGuides != null) {
					for ( int i = 0; i < vGuides.length; i++ ) {
						int dtle = vGuides[ i ];
	                	int left = Math.abs(dtle - pBounds.x);
	                	int right = Math.abs(dtle - (pBounds.x + pBounds.width));
	                	int delta = Math.min(left, right);
	                	if ((delta < bestVOffset) && (delta < 8)) {
	                		bestVOffset = delta;
	                		bestVLoc = dtle;
	                		landed_v = (right < left ? false : true);
	                	}
					}
				}
				
				int bestHOffset = Integer.MAX_VALUE;
				int bestHLoc = -1;
				int hGuides[] = vRuler.getPageGuides();
				if (hGuides != null) {
					for ( int i = 0; i < hGuides.length; i++ ) {
						int dtle = hGuides[ i ];
	                	int top = Math.abs(dtle - pBounds.y);
	                	int bottom = Math.abs(dtle - (pBounds.y + pBounds.height));
	                	int delta = Math.min(top, bottom);
	                	if ((delta < bestHOffset) && (delta < 8)) {
	                		bestHOffset = delta;
	                		bestHLoc = dtle;
	                		landed_h = (bottom < top ? false : true);
	                	}
					}
				}
				
				// bestVLoc >= 0 doubles as the found test, so a guide at a negative position is
				// never applied.
				if (bestVLoc >= 0) {
					if (landed_v) {
						pBounds.x = bestVLoc;
					} else {
						pBounds.x = (bestVLoc - (pBounds.width));
					}
					returnValue = true;
				}
				if (bestHLoc >= 0) {
					if (landed_h) {
						pBounds.y = bestHLoc;
					} else {
						pBounds.y = (bestHLoc - pBounds.height);
					}
					returnValue = true;
				}
			}
		}
		
		return returnValue;
    }
    
	/**
	 * showTrimmed is static, so every canvas picks it up on its next render; only the active
	 * canvas is re-rendered here.
	 */
	public void setTrimSetting(boolean b) {
		ProjectCanvas.showTrimmed = b;
		projectCanvas.render();
	}
	
	//	Show the starting points when no project is open
	public void openLastProjectFile() {
		// Clears the edit panel first. The starting points are shown only if no project is open
		// when the check runs. Off the event thread that check is deferred through invokeLater, so
		// a project opened in the meantime suppresses them.
		albumEditPanel.setStateForPage(null);

		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (commander.project == null) {
						doStartingPoints();
					}
				}
			});
		} else {
			if (commander.project == null) {
				doStartingPoints();
			}
		}
	}
	
	/**
	 * NextUpdate holds a time in epoch milliseconds. On the first run it is set 30 days ahead
	 * (2,592,000,000 ms), so the prompt is skipped. Once that time has passed the user is asked,
	 * and the date moves another 30 days on whichever answer. A non-numeric stored value throws
	 * NumberFormatException, which is reported.
	 */
	public void checkTimeForUpdate() {
		try {
			Date currDate = new Date();
			
			String tmp;
			if ((tmp = Prefs.getInstance().getProperty("NextUpdate")) == null) {
				// This is the first instantiation; Set the update date 30 days in the future
				Long nextDate = new Long(currDate.getTime() + (1000L * 60 * 60 * 24 * 30));
				tmp = nextDate.toString();
				Prefs.getInstance().setProperty("NextUpdate", tmp);
			}
			
			// Common check for updates
			if (Long.parseLong(tmp) < currDate.getTime()) {
				Object[] options = { Res.get("CheckNow"), Res.get("CheckLater")};
				int n = (JOptionPane.showOptionDialog(this,
						MessageFormat.format(Res.get("CheckForUpdate"), Res.get("AppName")),
						Res.get("CheckForUpdateTitle"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null, options, options[0]));
				
				// Check Now is option index 0, and YES_OPTION is also 0, so this comparison
				// detects it. Closing the dialog returns -1 and only moves the date.
				if (n == JOptionPane.YES_OPTION) {
					commander.doCheckForUpdates();
				}
				
				// Reset the update date 30 days in the future
				Long nextDate = new Long(currDate.getTime() + (1000L * 60 * 60 * 24 * 30));
				Prefs.getInstance().setProperty("NextUpdate", nextDate.toString());
			}
		} catch (Exception ex) {
			ErrorHandler.handleError(ex);
		}
	}
	
	/**
	 * The theme's painters and buttons; made on first use.
	 */
	public LookAndFeelInterface getLookAndFeel() {
		// The look and feel is created on the first call and reused afterwards.
		if (lookAndFeel == null) {
			lookAndFeel = new ThemeLookAndFeel();
		}
		return lookAndFeel;
	}

	/**
	 * The margin of the theme's small buttons.
	 */
	public Insets getButtonInsets() {
		return getLookAndFeel().getButtonInsets();
	}

	public Insets getButtonMargin() {
		return getButtonInsets();
	}

	/**
	 * User events are written to the log.
	 */
	public void trackEvent(AnalyticsTag tag, String path, String name) {
		// Only logs at info level; nothing else is contacted here.
		log.info(tag + ": " + name + " (" + path + ")");
	}

	/**
	 * The theme's factory of styled buttons and sliders.
	 */
	public StyleFactory getControlFactory() {
		// Both this getter and getUiStyler return the same StyleFactory singleton.
		return StyleFactory.getInstance();
	}

	public StyleFactory getUiStyler() {
		return StyleFactory.getInstance();
	}

	/**
	 * The commander serves as the project context, so this returns null until the constructor has
	 * created it.
	 */
	public ProjectContext getProjectContext() {
		return commander;
	}

	/**
	 * The name of the open project, or null when none is open.
	 */
	public String getCurrentProjectName() {
		return commander.project == null ? null : commander.project.getName();
	}

	public AppCommander getCommander() {
		return commander;
	}
	
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}
	
	/**
	 * Decided by what the scroll pane's viewport shows: a ProjectCanvas means maximized, anything
	 * else, such as the frame desktop, does not. When canvasViewPanel exists its first child is
	 * cast to JScrollPane, so that panel must always hold a scroll pane first.
	 */
	public boolean isCanvasMaximized() {
		boolean returnValue = false;
		
		if (canvasViewPanel == null) {
			if (canvasScroll.getViewport().getView() instanceof ProjectCanvas) {
				returnValue = true;
			}
		} else {
		    JScrollPane scrollPane = (JScrollPane)canvasViewPanel.getComponent(0);
		    if (scrollPane.getViewport().getView() instanceof ProjectCanvas) {
		    	returnValue = true;
		    }
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the container that holds the canvas: the canvas view panel when
	 * maximized, else the content pane of the selected frame.
	 * @return
	 */
	public Container getCanvasContainer() {
		// In frame mode this first makes sure the tree's selected page has a frame, so calling
		// this getter can add a frame to the desktop. It returns null when Builder.mainDialog is
		// unset or no frame ends up selected.
		if (isCanvasMaximized()) {
			return canvasViewPanel;
		}
		Container result = null;
		
		if ((Builder.mainDialog != null)) {
			selectFrameForSelectedPage();
			JInternalFrame frame;
			if (((frame = desktopPane.getSelectedFrame()) != null)) {
				result = frame.getContentPane();
			}
		}
		return result;
	}
	
	/**
	 * Only visible PreviewDialog windows owned by this frame count, so a hidden preview does not
	 * block actionPerformed.
	 */
	public boolean isPreviewOpen() {
		Window[] windows = AppFrame.this.getOwnedWindows();
		for(int i = 0; i < windows.length; ++i) {
			if(windows[i] instanceof PreviewDialog) {
				if(windows[i].isVisible())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * doClick fires the toggle's action listeners just as a user click would.
	 */
	public void showLayersPanel() {
		if (layersToggle != null) {
			layersToggle.doClick();
		}
	}
	/**
	 * Enables or disables the cache and stores the setting.
	 * @param yes True if the cache is to be used
	 */
	public void setCacheEnabled(boolean yes) {
        // Writes the preference first, then the field that isCacheEnabled reads.
        Prefs.getInstance().setProperty("UseCache", String.valueOf(yes));
		cacheEnabled = yes;
	}
	
	/**
	 * The fresh canvas is rooted at the page itself, unlike maximizeCanvas, which roots it at the
	 * project. The frame's rulers follow the state of the ruler toggle.
	 */
	public JInternalFrame addFramePage(Page page) {
		ProjectCanvas pc = createCanvas();
		pc.setRoot(page);
		pc.setPage(page);
		return desktopPane.createInternalFrame(page.getName(), pc, buttonRulerShow.isSelected());
	}
	
	/**
	 * true builds a new canvas for the page shown in the selected frame, or in the current canvas
	 * when no frame is selected, puts it into canvasScroll inside canvasViewPanel and activates
	 * it. false puts mdiScroll back and shows the current page in a frame that reuses
	 * projectCanvas. Both store the choice under CanvasMaximized.
	 */
	public void maximizeCanvas(boolean canvasAsPrim) {
		if (canvasAsPrim) {
			
			// Create a new canvas
			ProjectCanvas pc = createCanvas();
			
			// Establish the page to show
			ProjectCanvas active;
			Page page;
			if ((active = desktopPane.getSelectedFrameCanvas()) != null) {
				// The current rendering is cast to Page, so the shown component must be a Page or
				// null when maximizing.
				page = (Page)active.getCurrentRendering();
			} else {
				page = (Page)projectCanvas.getCurrentRendering();
			}
			pc.setPage(page);
			pc.setRoot(commander.project);
			
			// The shared rulers are pointed at the new canvas before it becomes active.
			hRuler.setPointModel(pc.pm);
			vRuler.setPointModel(pc.pm);
			
			// Put the new canvas into the view holder and fix things up as per normal
			canvasScroll.setViewportView(pc);
			this.canvasViewPanel.removeAll();
			this.canvasViewPanel.add(canvasScroll);
			this.canvasViewPanel.invalidate();
			this.canvasViewPanel.revalidate();
			
			// projectCanvas is still the old canvas at this point, but both rulers already have
			// their point model, so setRulerVisible leaves the binding as it is.
			setRulerVisible(this.getRulerToggle().isSelected());
			
			activateCanvas(pc);
			// The window menu is disabled while no frames are shown.
			windowMenu.setEnabled(false);
			
			miRestoreCanvas.setText(Res.get("Item_RestoreCanvas"));
			
			this.canvasViewPanel.repaint();
			
			fireProjectEvent(ProjectEvent.EVENT.CANVAS_ZOOM);
		} else {		
			log.debug("Restoring canvas.");
			this.canvasViewPanel.removeAll();
			this.canvasViewPanel.setLayout(new BorderLayout());
			this.canvasViewPanel.add(mdiScroll, BorderLayout.CENTER);
			this.canvasViewPanel.invalidate();
			this.canvasViewPanel.revalidate();
			
			//Turn the ruler visibility settings off here; the desktop pane sets them for its frames below
			setRulerVisible(false);
			windowMenu.setEnabled(true);
			
			miRestoreCanvas.setText(Res.get("Item_MaximizeCanvas"));
			
			this.canvasViewPanel.repaint();
		
			// Make sure the current page is the selected page in the desktop
			Page p = (Page)projectCanvas.getCurrentRendering();
			if (p != null) {
				log.debug("Looking for an open frame for selected page " + p.getName());
				JInternalFrame frame;
				if ((frame = desktopPane.getFrameByPage(p)) == null) {
					log.debug("No open frame found; Creating new frame...");
					// Either way the frame is given projectCanvas itself. The canvas that was
					// maximized therefore goes on working inside the frame and remains the active
					// one.
					frame = desktopPane.createInternalFrame(p.getName(), projectCanvas, false);
				} else {
					log.debug("Found open frame");
					desktopPane.updateFrameCanvas(frame, projectCanvas);
				}
				desktopPane.setRulerVisible(this.getRulerToggle().isSelected());
				
				try {
					//Place the frame on top, and then 'select' it.
					frame.moveToFront();
					frame.setSelected(true);
				} catch (PropertyVetoException e) {
					ErrorHandler.handleError(e);
				}
			}
		}
		
		this.canvasViewPanel.repaint();
		
		Prefs.getInstance().setProperty("CanvasMaximized", String.valueOf(canvasAsPrim));
		if (Builder.mainDialog != null) {
			((MainDialog)Builder.mainDialog).getFrame().requestFocus();
		}
	 }
	
	/**
	 * Each canvas reports presses and releases to this frame and shares one motion adapter. The
	 * null layout means any children are positioned by hand.
	 */
	public ProjectCanvas createCanvas() {
		ProjectCanvas pCanvas = new ProjectCanvas();
		pCanvas.setLayout(null);
		pCanvas.addMouseListener(this);
		if (canvasMouseMotionAdapter == null) {
			canvasMouseMotionAdapter = new CanvasMouseMotionAdapter();
		}
		pCanvas.addMouseMotionListener(canvasMouseMotionAdapter);
		
		return pCanvas;
	}
	
	/**
	 * Copies the scale, scale mode and view mode from the outgoing canvas to pCanvas before the
	 * swap, since projectCanvas refers to the new canvas afterwards. Then it clears the undo
	 * history, resyncs every zoom combo and refreshes states for the new canvas's page.
	 */
	public void activateCanvas(ProjectCanvas pCanvas) {
		ScaleMode scaleMode = projectCanvas.getScaleMode();
		pCanvas.setScale(projectCanvas.getScale());
		ViewMode viewMode = projectCanvas.getViewMode();
		
		projectCanvas = pCanvas;
		// The rubber band follows the active canvas.
		commander.getRubberBand().setCanvas(projectCanvas);
		
		undoManager.discardAllEdits();
		
		// Carry the scale and view modes over to the new canvas
		projectCanvas.setScaleMode(scaleMode, true);
		projectCanvas.setViewMode(viewMode);
		
		((ZoomCanvasAction)ActionFactory.getAction(ZoomCanvasAction.class)).adjustZoomCombo(); for (ZoomCanvasAction action : registeredActions) action.adjustZoomCombo();
		refreshUndoRedo();
		albumEditPanel.setStateForPage(projectCanvas.getCurrentRendering());
		setCommandStates();
	}

	/**
	 * Showing attaches the rulers as canvasScroll headers, so it affects only the maximized view;
	 * each ruler is bound to projectCanvas only if it has no point model yet. Hiding removes the
	 * headers and leaves buttonRulerShow's look as it is.
	 */
	public void setRulerVisible(boolean b) {
		if (b) {
			if (projectCanvas != null && hRuler.getPointModel() == null) {
				hRuler.setPointModel(projectCanvas.pm);
			}
			canvasScroll.setColumnHeaderView(hRuler);
			if (projectCanvas != null && vRuler.getPointModel() == null) {
				vRuler.setPointModel(projectCanvas.pm);
			}
			canvasScroll.setRowHeaderView(vRuler);
			
			if (Utility.isWindowsOS()) {
				buttonRulerShow.setContentAreaFilled(true);
				buttonRulerShow.setOpaque(false);
			} else {
				buttonRulerShow.setBorderPainted(true);
			}
		} else {
			canvasScroll.setColumnHeaderView(null);
			canvasScroll.setRowHeaderView(null);
		}
	}

	/**
	 * Only the item and button selection change here and the canvas is re-rendered while a project
	 * is open. ProjectCanvas.showGrid is not written in this method.
	 */
	public void setGridVisible(boolean b) {
		miShowGrid.setSelected(b);
		if (buttonGridShow != null) {
			buttonGridShow.setSelected(b);
		}
		if(commander.getProject() != null)
			projectCanvas.render();
	}
	
	public void toggleToolbar(boolean onOff) {
        Prefs.getInstance().setProperty("ShowToolbar", Boolean.valueOf(onOff).toString());
		toolBar.setVisible(onOff);
	}
	
	public void registerForMacOSXEvents() {
		// Route the Mac OS quit, about, preferences and open file requests to the commander
		if (Utility.isMacOS()) {
			// A single reflected commander method, handleOSXRequest(OSX_REQUEST_TYPE, File),
			// serves all four Mac OS requests. If the commander's class lacks that public method,
			// getMethod throws NoSuchMethodException, which is reported, and no handler is set.
			try {
		        Method quitHandlerMethod = commander.getClass().getMethod("handleOSXRequest", new Class[] {OSXAdapter.OSX_REQUEST_TYPE.class, File.class});
		        
				OSXAdapter.setQuitHandler(commander, quitHandlerMethod);
		        OSXAdapter.setAboutHandler(commander, quitHandlerMethod);
				OSXAdapter.setPreferencesHandler(commander, quitHandlerMethod);
		        OSXAdapter.setFileHandler(commander, quitHandlerMethod);
		        
			} catch (Exception e) {
				ErrorHandler.handleError(e, "Error while loading the OSXAdapter:", this);
			}
		}
	}
	
	/**
	 * Every edit posted through undoSupport is added to undoManager, and the undo and redo actions
	 * are refreshed right away.
	 */
	final class UndoEditListener implements UndoableEditListener {
		private AppFrame frame;

		private UndoEditListener() {
			this.frame = AppFrame.this;
		}
		
        public final void undoableEditHappened(UndoableEditEvent e) {
            UndoableEdit edit = e.getEdit();
            
            // As UndoManager does, adding an edit drops any edits that could still have been
            // redone.
            frame.undoManager.addEdit(edit);
            frame.refreshUndoRedo();
        }
    }
	
    /**
     * OPENED and NEW size the rulers to the canvas and adjust the view. CANVAS_ZOOM, and
     * RULER_TOGGLE once Builder.mainDialog is set, rescale the canvas inside its container.
     */
    public class CanvasProjectListener implements ProjectListener {
    	
    	private AppFrame frame;
    	
    	public CanvasProjectListener() {
    		frame = AppFrame.this;
    	}
    	
		public void projectAction(ProjectEvent evt) {

			if ( evt.getEvent() == ProjectEvent.EVENT.OPENED ) {
				setRulerLengths(frame.projectCanvas.calculateDimension());
				frame.adjustCanvasView();
			}
			if ( evt.getEvent() == ProjectEvent.EVENT.NEW ) {
				setRulerLengths(frame.projectCanvas.calculateDimension());
				frame.adjustCanvasView();
			}
			if (evt.getEvent() == ProjectEvent.EVENT.CANVAS_ZOOM) {
				JComponent parent;
				// getCanvasContainer can create a frame as a side effect in frame mode. When it
				// returns null, the canvas view panel is used instead.
				if ((parent = (JComponent)frame.getCanvasContainer()) != null) {
					scaleCanvas(parent);
				} else {
					scaleCanvasView();
				}
				
				frame.adjustCanvasView();
			}
			if ((evt.getEvent() == ProjectEvent.EVENT.RULER_TOGGLE)  && (Builder.mainDialog != null)) {
				JComponent parent;
				if ((parent = (JComponent)frame.getCanvasContainer()) != null) {
					scaleCanvas(parent);
				} else {
					scaleCanvasView();
				}

				frame.adjustCanvasView();
			}
		}
		
		private void scaleCanvasView() {
			scaleCanvas(frame.canvasViewPanel);
		}
		
		/**
		 * In VARIABLE mode the scale fits the container: the available height over 600 and the
		 * available width over the canvas width, doubled in any view but SINGLE, taking the
		 * smaller of the two. For example, a 1210 by 810 container with a 10 pixel shadow border
		 * and no rulers leaves 1200 by 800; with a canvas width of 800 in single view, scaleW is
		 * 1.5 and scaleH about 1.333, so both axes get 1.333. Other modes keep the scale and only
		 * resize the canvas and rulers.
		 */
		public void scaleCanvas(JComponent container) {
			ScaleMode scaleMode;
			if ((scaleMode = frame.projectCanvas.getScaleMode()) == ScaleMode.VARIABLE) {
				Dimension containerSize = container.getSize();
		        Point2D.Double newScale;
				
				containerSize.height -= ProjectCanvas.SHADOW_BORDER_SIZE;
				containerSize.width -= ProjectCanvas.SHADOW_BORDER_SIZE;
				
				boolean showRulers = false;
				String tmpStr;
				if (( tmpStr = Prefs.getInstance().getProperty("ShowRuler")) != null) {
					showRulers = Boolean.valueOf(tmpStr).booleanValue();
				}
				
				if (showRulers) {
					// Ruler space comes from the ShowRuler preference, and each ruler takes its
					// preferred thickness plus 10.
					containerSize.height -= (frame.getRuler(0).getPreferredSize().height + 10); // Horizontal Ruler Height
					containerSize.width -= (frame.getRuler(1).getPreferredSize().width + 10);  // Vertical Ruler Width
				}
						
				double scaleH = containerSize.getHeight() / 600.0;
				// Shifting left by one doubles the canvas width for two-page views.
				double scaleW = containerSize.getWidth() / (frame.projectCanvas.getViewMode() == ProjectCanvas.ViewMode.SINGLE ?
						ProjectDefines.CanvasWidth : ProjectDefines.CanvasWidth << 1);
		        
		        newScale = new Point2D.Double();
		        newScale.x = newScale.y = Math.min(scaleW, scaleH);
		        
		        frame.projectCanvas.setScale(newScale.x, newScale.y);
				((ZoomCanvasAction)ActionFactory.getAction(ZoomCanvasAction.class)).adjustZoomCombo(); for (ZoomCanvasAction action : registeredActions) action.adjustZoomCombo();
				
				Dimension d = frame.projectCanvas.calculateDimension();
	
				frame.projectCanvas.setSize(d);
				setRulerLengths(d);
				frame.projectCanvas.repaint();
			} else {
				Dimension d = frame.projectCanvas.calculateDimension();
				
				frame.projectCanvas.setPreferredSize(d);
				frame.projectCanvas.setSize(d);
				setRulerLengths(d);
			}
		}
		
		/**
		 * Uses getRuler, so in frame mode the selected frame's rulers are sized rather than those
		 * of the maximized view.
		 */
		private void setRulerLengths(Dimension d) {
			Ruler hr = frame.getRuler(0);
			hr.setRulerLength(d.width);
			Ruler vr = frame.getRuler(1);
			vr.setRulerLength(d.height);
		}
    }
    
    /**
     * On every resize, a VARIABLE scale refits through canvasProjectListener, and then the scroll
     * pane size is adjusted in any mode. canvasProjectListener must be set before the first
     * resize, and the container is cast to JComponent.
     */
    public class CanvasViewComponentListener extends ComponentAdapter {
    	private AppFrame frame;
    	
    	public CanvasViewComponentListener() {
    		super();
    		frame = AppFrame.this;
    	}
    	
		public void componentResized(ComponentEvent e) {
			ScaleMode scaleMode;
			if ((scaleMode = frame.projectCanvas.getScaleMode()) == ScaleMode.VARIABLE) {
				frame.canvasProjectListener.scaleCanvas((JComponent)frame.getCanvasContainer());
			}
			frame.adjustCanvasView();
		}
		
    }
    
    public class CanvasMouseMotionAdapter extends MouseMotionAdapter {
    	private AppFrame frame;
    	
    	public CanvasMouseMotionAdapter() {
    		super();
    		frame = AppFrame.this;
    	}
    	
    	/**
    	 * Only the active canvas writes its position, and only while showPosition is on.
    	 * Point.getX returns a double, so the text looks like X:150.0, Y:50.0.
    	 */
    	public void mouseMoved(MouseEvent e) {
			if (e.getSource().equals(frame.projectCanvas) && ProjectCanvas.showPosition) {
				Point pt = e.getPoint();
				Point pt2 = frame.projectCanvas.scaleMousePt(pt);
				frame.statusArea.setText("X:" + pt2.getX() + ", Y:" + pt2.getY());
			}    	
    	}
    }
}
