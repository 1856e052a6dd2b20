/*
 * Shows a book project one page at a time: a ProjectCanvas draws the current page off-screen, and
 * a BookPanel child shows that image, with an optional transition. setProject needs setParentFrame
 * called first, because it reads the frame's two-page setting. It builds the MediaCommander and
 * BookCommander, picks the start page and calls updateModel. updateModel is the central step: it
 * stops old media, renders the page, then starts background audio, narration, videos and the
 * autorun rules. Pages turn from keys, hotspot releases or a Swing Timer, and in a two-page spread
 * the left viewer forwards each turn to the right one through the parent FrameHolder.
 */
package com.gallarel.book;

import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.renderer.RichTextLaunch;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class BookViewer extends JPanel{
	/*****************************************************************************************
    class BookViewer
    
    on-screen component for viewing books.
    BookViewer renders the current page, handles page navigation, autorun,
    user interaction and event handling.
    
    (see BookPanel.java, BookCommander.java, FrameHolder.java)
    
	******************************************************************************************/
	public static boolean bookViewerRunning = false;
	
	/**
	 * Preferred size; only the two-argument constructor sets it, so with the default constructor
	 * getPreferredSize returns null.
	 */
	public Dimension size; 
	/**
	 * Cast by use: YBIRuntime in live-mode updateModel, FrameHolder for spread sync, PreviewDialog
	 * on Escape, Component in mouseMoved, so it must suit whichever of those paths runs.
	 */
	public Object parent;  //the frame holding it
	/**
	 * Must be set before setProject, which reads its two-page setting and parent frame.
	 */
	public FrameHolder parentFrame;
    public Project project;
    public ProjectUtils pUtils;
    public MediaCommander mediaCommander; 
    public BookCommander bookCommander;
    public BookPanel bookPanel = new BookPanel();
    public ContentsDialog contentsTree; //contents pane
    public CanvasMouseListener canvasListener = new CanvasMouseListener();
    /**
     * Static, so both viewers of a spread share one timer; startAutoRun replaces it and
     * stopAutoRun nulls it.
     */
    public static Timer timer;
    public boolean autoRun;
    /**
     * When true, each timer tick has bookCommander launch videos before the page turns; setProject
     * copies preview.AutoMovie into it.
     */
    public boolean videoLaunch=true;
    boolean liveMode;   //false when drawing for preview
    boolean audioMuted=false;
    boolean linksVisible=false;
    /**
     * numVideos and currentVideo form a cursor over the current page's videos during autorun,
     * advanced by nextVideo.
     */
    public int numVideos;
    public int currentVideo;
    /**
     * Current page IDs are pushed here before each spread turn; closeViewer clears both stacks.
     */
    public Stack<String> backHistory=new Stack<String>();
    public Stack<String> forwardHistory=new Stack<String>();
    Cursor audioCursor; Cursor webCursor; Cursor handCursor; 
    Cursor richTextCursor; Cursor movieCursor;
   
    /**
     * Milliseconds, overridable by preview.SlideDuration; startAutoRun uses its own parameter for
     * the timer period instead.
     */
    int slideDuration=5000;
    /**
     * Kept on a 0 to 10 scale and divided by 10, so the default 8 reaches mediaCommander as 0.8.
     */
    private int volume = 8;
    public boolean autoPageNaration=true;
    public boolean autoMovie = true;
    public boolean viewAsMovie = false;
    
    NavigationPanel navPanel;    
	ProjectCanvas canvas=new ProjectCanvas();
	/**
	 * When true the viewer is the right side of a spread: it gets no nav panel and does not
	 * forward page turns, which stops the left-to-right forwarding after one hop.
	 */
	boolean isRightViewer=false;
	   
	/*****************************************************************************************
    default constructor
	******************************************************************************************/
	public BookViewer() {
		// Only flags the canvas for runtime drawing; size, cursors, layout and mouse listeners are
		// left unset here.
		canvas.drawForRuntime = true;
		bookViewerRunning = true;
	}	
	/*****************************************************************************************
    constructor
	******************************************************************************************/
	public BookViewer( Dimension dim, boolean isBuilder ) {		
		super();	
		bookViewerRunning = true;
		// The size always comes from CanvasWidth and a fixed 600 height, whatever dim holds.
		size = new Dimension( ProjectDefines.CanvasWidth, 600 );
		// liveMode is the inverse of isBuilder; in live mode updateModel repaints the YBIRuntime
		// frame.
		if( isBuilder )
			liveMode=false;  
		else
			liveMode=true;
		createCustomCursors();
		try {
			// A layout failure is only printed; construction goes on and still wires the
			// listeners.
			jbInit();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		// The listener sits on bookPanel, so event coordinates are relative to the page image that
		// bookCommander hit-tests.
		bookPanel.addMouseListener( canvasListener );  //add mouse listener		
		bookPanel.addMouseMotionListener( canvasListener );  
		bookPanel.setParent( this );
		bookPanel.drawForPreview =isBuilder;
		bookPanel.repaint();		
	}
	/**
	 * Null layout, so bookPanel and the nav panel added later are placed only by their absolute
	 * bounds.
	 */
	private void jbInit() throws Exception {
		setLayout( null );
		bookPanel.setLocation( 0, 0 );
		bookPanel.setBounds( 0, 0, ProjectDefines.CanvasWidth, 600 );
		this.add( bookPanel );
	}
	/**
	 * Returns false, after an information dialog, when the project has no pages; the commanders
	 * already exist, but no page is shown and no nav panel is added.
	 */
	public boolean setProject( Project p,
		String pageID ) {
		project = p;
		pUtils = project.projUtils;		
		canvas.setRoot( p );
		//get preview settings
		if( project.getPropertyValue( "preview.SlideDuration")!=null )
			slideDuration =project.getPropertyValueInt( "preview.SlideDuration");
		if( project.getPropertyValue( "preview.AutoNarration")!=null )
			autoPageNaration =project.getPropertyValueBoolean( "preview.AutoNarration");
		if( project.getPropertyValue( "preview.AutoMovie")!=null ){
			autoMovie=project.getPropertyValueBoolean(  "preview.AutoMovie"  );
			videoLaunch=autoMovie;
		}	
		
		
		mediaCommander = new MediaCommander( this );
		bookCommander = new BookCommander( this );	
		bookCommander.doTwoPages=parentFrame.isTwoPageSpread();
		mediaCommander.setParentCanvas( bookPanel );
		// Must run before getCurrentPageID and the noPages check, which read what it decodes.
		bookCommander.processProject( p );			//decode project
		mediaCommander.setPath( pUtils.getProjectObjectFolder());
		contentsTree = new ContentsDialog( parentFrame.getParentFrame() );
		contentsTree.populate( p ); //build contents tree
		if( bookCommander.noPages ){
			javax.swing.JOptionPane.showMessageDialog
				( this, Res.get("PreviewNoPagesMsgText1")+"\n"+Res.get("PreviewNoPagesMsgText2"),
				  Res.get("Preview"),
				  javax.swing.JOptionPane.INFORMATION_MESSAGE);
				  return false;
		}		
		// With a null pageID, the commander's own current page is re-applied so its state is set
		// up through setPageFromId.
		if( pageID != null ){
			bookCommander.setPageFromId( pageID);
		}
		else {
			//get current page
			String id = bookCommander.getCurrentPageID();
			bookCommander.setPageFromId( id );		 
		}
		// false here means no transition and no narration-driven timer start for the first page.
		updateModel( false );
		if( !isRightViewer ) {
			if( navPanel == null ) {
				try {
					// The nav panel is loaded by class name through a constructor taking a
					// BookViewer; a failure is only logged.
					Class navPanelClazz = Class.forName("com.gallarel.book.AppNavigationPanel");
					java.lang.reflect.Constructor c = navPanelClazz.getConstructor( new Class[] { BookViewer.class } );
					Object o = c.newInstance( new Object[] { this } );
					navPanel = ( NavigationPanel )o;
				}
				catch( Exception e ) {
					ErrorHandler.logError(e);
				}
			} 
			// y 558 with height 60 on a 600-high view; index 0 puts it in front of bookPanel, and
			// it stays hidden until the mouse nears the bottom.
			navPanel.setBounds( 0, 558, ProjectDefines.CanvasWidth, 60);
			this.add( navPanel, 0 );
			navPanel.setVisible( false );
		}
		return true;
	}
	public Dimension getPreferredSize() { return size; }	
	public void setParent( Object jc){
		parent=jc;
	}
	public void setParentFrame( FrameHolder fh ){
		parentFrame = fh;
	}
	/**
	 * Re-renders the current page without touching audio or video; toggleLinks relies on this.
	 */
	public void updateCurrentPage(){
		canvas.render(  bookCommander.getCurrentPage() );
		bookPanel.setCurrentPage( canvas.getOffScreenImage() );
		bookPanel.repaint();		
	}
	/**
	 * Clears the page's media and re-adds the current page's videos without rendering again.
	 */
	public void fixThatWindowsVideoProblem(){
		mediaCommander.cleanPage();
		mediaCommander.addVideos( bookCommander.getVideoObjects() );
	
	}
    /**
     * stillImage is true for page turns (timer, keys, hotspots, spread sync) and false for the
     * first page and autorun start. With true, the narration is stopped, the background audio is
     * always processed and a transition runs. With false, background audio and manual narration
     * start only if a narration player exists and is idle.
     */
    public void updateModel( boolean stillImage ) {
    	AudioPlayer nar;
    	AudioPlayer b;
    	canvas.cleanUp();
    	mediaCommander.stopForeground();
    	nar=mediaCommander.getNarration();
    	if( stillImage ){    		
    		if( nar!=null && nar.isPlaying() ){
    			// Narration that was still playing had the timer stopped, so a page turn restarts
    			// it before the narration is cut.
    			if( timer!=null &&  ! timer.isRunning() ){
    				timer.start();
    			}
	    	}
    		mediaCommander.stopPageNaration();
    	}
    	mediaCommander.stopVideo();    	
		mediaCommander.cleanPage(); 
		if( liveMode ){
			// A null frame is skipped; the cast fails if parent is not a YBIRuntime.
			Frame parentFrame=( ( YBIRuntime ) parent).getParentFrame();
			if( parentFrame != null )parentFrame.repaint();
		}
		ProjectComponent comp =bookCommander.getCurrentPage();
		canvas.render(  comp );
		// With no current page (the blank side of a spread) the canvas draws an empty page, shown
		// with no audio or videos.
		if( comp == null ) {
			bookPanel.setCurrentPage( canvas.getOffScreenImage() );
			bookPanel.repaint();	
			return;
		}
		String btmp = bookCommander.getPageNaration();
		
		// Page property passed to the narration player as its background level; for example, a
		// page without fadeBkgndAudio passes 0.
		float v = 0;// default to no background sound fade
		if( comp.getPropertyValue( "fadeBkgndAudio") != null ) {
			v = (float) comp.getPropertyValueDouble( "fadeBkgndAudio");
		}		
		if( nar != null ) {  	
	    	nar.setBkgndSoundLevel( v );
		}   	

		String back=bookCommander.getAudioFile();
		String backKey=bookCommander.getAudioSoundFilename();
		boolean loop=bookCommander.getBackgroundSoundLoop();	    	
		// Trace: stillImage false with nar null skips background audio; stillImage false with an
		// idle nar processes it.
		if( stillImage   ||   
			(nar!=null && !nar.isPlaying() ) ){
	    		mediaCommander.processBackAudio( back, backKey, loop );
    	}		
			
		//transition if needed
    	if( stillImage ){		
			// The transition type comes from the page's parent, and the new image is loaded and
			// animated instead of being swapped in at once.
			bookPanel.setTransitionType( bookCommander.getParentTransitionType()  );
			bookPanel.loadCurrentPage( canvas.getOffScreenImage() );
			bookPanel.startTransition();
		}
		else
			bookPanel.setCurrentPage( canvas.getOffScreenImage() );
		//mute background if needed		
		b = mediaCommander.getBackground();
		// Pages whose mute setting is on fade out the background player rather than stopping it.
		if( b!=null && bookCommander.getPageAudioMuteSetting() ) 
			b.fadeOut();
		//finally add any videos
		mediaCommander.addVideos( bookCommander.getVideoObjects() );			
		//if manual run, start page naration now
		if( btmp!=null  && !autoRun  && 
			( stillImage  || (nar!=null && !nar.isPlaying() ) ) ) {			
			mediaCommander.startPageNaration( btmp );
		}
		// Narration wins over videos. For a page with narration and two videos, only the narration
		// starts here; without narration, the timer stops and the first video starts. timer is
		// non-null here because only startAutoRun sets autoRun, after creating it.
		if( autoRun ){				
			numVideos= mediaCommander.numVideos();			
			//videos?
			if( numVideos > 0 ){
				currentVideo=0;				
			}  
			//page narration takes precedence over videos
			boolean doPageNaration=true;
			if( autoPageNaration && btmp!=null ){
				timer.stop();
				mediaCommander.startPageNaration( btmp );
				doPageNaration=false;
			}
			if( autoMovie && doPageNaration ){
				if( numVideos > 0 ){
					timer.stop();
					nextVideo();
				}
			}
		}
		bookPanel.repaint();
    }
    /**
     * Each call starts video currentVideo and post-increments it. With numVideos 2, calls start 0
     * and then 1, and the third call resets both counters and restarts the timer so slide advance
     * resumes.
     */
    public void nextVideo(){
    	if( autoMovie && currentVideo < numVideos  ) {
    			try {Thread.sleep( 10 );}catch( Exception e ) {}
    			mediaCommander.startVideo( currentVideo++ );
       }
       else {
    	   	currentVideo=0; numVideos=0;
	        mediaCommander.getBackground();
	        if( timer!= null )timer.start();
        }
    }
    /**
     * Stops autorun first so no timer tick calls updateModel on fields about to be nulled.
     * Listeners come off before bookPanel is dropped, and media is stopped before being closed.
     * Afterwards most fields are null, so the viewer cannot be reused.
     */
    public void closeViewer(){
    	
    	//closeout of viewer.  deref all objects to prep for garbage collection.
    	stopAutoRun();
    	if( navPanel!=null ) remove( navPanel );
    	if( bookPanel!=null )remove( bookPanel );
    	if( bookPanel!=null ){
    		bookPanel.removeMouseListener( canvasListener );
    		bookPanel.removeMouseMotionListener( canvasListener );
    		bookPanel.clean();
    		bookPanel=null;
    	}    	
    	if( mediaCommander != null ){
    		mediaCommander.stopVideo();
    		mediaCommander.stopMusic();
    		mediaCommander.cleanPage();
    		mediaCommander.close();
    		mediaCommander=null;
    	}
    	//clean panel too
    	if( navPanel!=null ){
    		// Every nav image is flushed through flushImage and then nulled, so its pixel data is
    		// released as well as the reference.
    		NavigationPanel n=navPanel;
    		n.removeAll();
    		n.backgroundImage=null;
    		n.bookViewer=null;
    		n.backBtn=null;
    		n.base=null;
    		n.exitBtn=null;
    		n.fwdBtn=null;
    		n.helpBtn=null;    		
    		n.histBackBtn=null;
    		n.histFwdBtn=null;
    		n.hotSpotBtn=null;
    		n.menuBtn=null;
    		n.musicBtn=null;
    		n.settingsBtn=null;
    		n.volDownBtn=null;
    		n.volUpBtn=null;
    		
    		n.flushImage( n.back1);
    		n.flushImage( n.back2);
    		n.flushImage( n.back3);
    		n.back1=null; n.back2=null; n.back3=null;
    		n.flushImage( n.base);
    		n.base=null;
    		n.flushImage( n.exit1);
    		n.flushImage( n.exit2);
    		n.flushImage( n.exit3);
    		n.exit1=null; n.exit2=null; n.exit3=null;
    		n.flushImage( n.fwd1);
    		n.flushImage( n.fwd2);
    		n.flushImage( n.fwd3);
    		n.fwd1=null; n.fwd2=null; n.fwd3=null;
    		n.flushImage( n.play1);
    		n.flushImage( n.play2);
    		n.flushImage( n.play3);
    		n.play1=null; n.play2=null; n.play3=null;
    		n.flushImage( n.play1b);
    		n.flushImage( n.play2b);
    		n.flushImage( n.play3b);
    		n.play1b=null; n.play2b=null; n.play3b=null;
    		n.flushImage( n.help1);
    		n.flushImage( n.help2);
    		n.flushImage( n.help3);
    		n.help1=null; n.help2=null; n.help3=null;
    		n.flushImage( n.histBack1);
    		n.flushImage( n.histBack2);
    		n.flushImage( n.histBack3);
    		n.histBack1=null; n.histBack2=null; n.histBack3=null;
    		n.flushImage( n.histFwd1);
    		n.flushImage( n.histFwd2);
    		n.flushImage( n.histFwd3);
    		n.histFwd1=null; n.histFwd2=null; n.histFwd3=null;
    		n.flushImage( n.hotSpot1);
    		n.flushImage( n.hotSpot2);
    		n.flushImage( n.hotSpot3);
    		n.hotSpot1=null; n.hotSpot2=null; n.hotSpot3=null;
    		n.flushImage( n.hotSpot1b);
    		n.flushImage( n.hotSpot2b);
    		n.flushImage( n.hotSpot3b);
    		n.hotSpot1b=null; n.hotSpot2b=null; n.hotSpot3b=null;
    		n.flushImage( n.menu1);
    		n.flushImage( n.menu2);
    		n.flushImage( n.menu3);
    		n.menu1=null; n.menu2=null; n.menu3=null;
    		n.flushImage( n.music1);
    		n.flushImage( n.music2);
    		n.flushImage( n.music3);
    		n.music1=null; n.music2=null; n.music3=null;
    		n.flushImage( n.music1b);
    		n.flushImage( n.music2b);
    		n.flushImage( n.music3b);
    		n.music1b=null; n.music2b=null; n.music3b=null;
    		n.flushImage( n.settings1);
    		n.flushImage( n.settings2);
    		n.flushImage( n.settings3);
    		n.settings1=null; n.settings2=null; n.settings3=null;
    		n.flushImage( n.volUp1);
    		n.flushImage( n.volUp2);
    		n.flushImage( n.volUp3);
    		n.volUp1=null; n.volUp2=null; n.volUp3=null;
    		n.flushImage( n.volDown1);
    		n.flushImage( n.volDown2);
    		n.flushImage( n.volDown3);
    		n.volDown1=null; n.volDown2=null; n.volDown3=null;
    			
    		navPanel=null;
    	}
    	//remove canvas
    	if( canvas != null ){
    		canvas.clean();
    		canvas.cleanUp();
    		// Both clean and cleanUp are called on the canvas before dropping it.
    		canvas=null;
    	}    	
    	if( bookCommander != null ) {
    		bookCommander.cleanUp();
    		bookCommander = null;
    	}
    	
    	parentFrame = null; 
    	pUtils = null;
    	project = null;
    	canvasListener = null;
    	forwardHistory.clear();
    	backHistory.clear();
    	contentsTree = null;    	
    	webCursor = null; movieCursor = null; richTextCursor = null;
    	handCursor=null; audioCursor=null;
    	
    	bookViewerRunning = false;
    }
    /**
     * Goes through the nav panel's play button, so autorun starts the same way as a user click;
     * navPanel exists only in a left or single viewer after setProject.
     */
    public void startAutorun() {
    	navPanel.playBtn.doClick();	
    }
    /**
     * Does nothing if already running. Each tick, every slideDuration ms, may launch videos with
     * the timer paused, turns the page, runs updateModel(true) and moves the right viewer of a
     * spread. The final updateModel(false) applies the autorun rules to the current page at once,
     * which may stop the timer again for narration or videos.
     */
    public void startAutoRun( int slideDuration ) {	    
       if( autoRun ) return;
       timer = new Timer( slideDuration, new ActionListener() {    	   
	       public final void actionPerformed( ActionEvent e ){  
	    	  if( videoLaunch ) {
	    		  timer.stop();
	    		  bookCommander.launchVideos();
	    		  timer.start();
	    	  }
	    	  bookCommander.nextPage();
	    	  updateModel( true );
	    	  //auto page spread turn when in viewer
	    	  if( !isRightViewer && bookCommander.doTwoPages ){
					BookViewer right=( (FrameHolder) parent ).getRightBV();
					right.nextPageSpread();
			  }
	       }
       });
       autoRun = true;
       timer.start();
       updateModel( false );
    }
    /**
     * autoRun is cleared even when no timer exists, so startAutoRun can run again.
     */
    public void stopAutoRun() {
    	if(  autoRun && timer != null ) {
	    	timer.stop();
	    	timer = null;
    	}
    	autoRun = false;
    }
    public void stopAudio(){
    	audioMuted=true;
    	mediaCommander.muteAudio( true );	
    }   
    public void startAudio(){
    	audioMuted=false;
    	mediaCommander.muteAudio( false);
    }
    /**
     * endTransition runs first so a transition still in progress finishes before the next page's
     * one starts; the wait cursor covers the render.
     */
    public void transition() {
    	//start transition to new page
    	setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
    	bookPanel.endTransition();	//clean up existing transition
    	updateModel( true );    	
    	setCursor( Cursor.getDefaultCursor() );
    }
    
	/**************************************************************************
	 * 	custom cursors for the hotspot types, hot point at (1,1)
	 */
   	public void createCustomCursors(){
		Toolkit kit = Toolkit.getDefaultToolkit();
		// Platform-chosen size closest to 16 by 16; each GIF is drawn at 0,0 into an ARGB buffer
		// of that size, so a larger image is clipped.
		Dimension d = kit.getBestCursorSize(16,16);
		  	
    	//audio    	
    	ImageIcon temp=new ImageIcon(
    		this.getClass().getResource(  "/images/book/soundcursor.gif"));    	
    	BufferedImage i;
    	i=new BufferedImage(  d.width, d.height, BufferedImage.TYPE_INT_ARGB  );
    	Graphics g=i.getGraphics();
    	g.drawImage( temp.getImage(), 0, 0, null );    	
    	audioCursor= kit.createCustomCursor(  i, new Point(1,1), "Audio Cursor" );
		    	
    	//web   	
    	temp=new ImageIcon(
    		this.getClass().getResource(  "/images/book/webcursor.gif"));
    	i=new BufferedImage(  d.width, d.height, BufferedImage.TYPE_INT_ARGB  );
    	g=i.getGraphics();
    	g.drawImage( temp.getImage(), 0, 0, null );
    	webCursor= kit.createCustomCursor(  i, new Point(1,1), "Web Cursor" );
    	
    	//rtf cursor   	
    	temp=new ImageIcon(
    		this.getClass().getResource(  "/images/book/rtfcursor.gif"));
    	i=new BufferedImage(  d.width, d.height, BufferedImage.TYPE_INT_ARGB  );
    	g=i.getGraphics();
    	g.drawImage( temp.getImage(), 0, 0, null );
    	richTextCursor= kit.createCustomCursor(  i, new Point(1,1), "Rich Text Cursor" );    	
    	
    	//movie   	
    	temp=new ImageIcon(
    		this.getClass().getResource(  "/images/book/moviecursor.gif"));
    	i=new BufferedImage(  d.width, d.height, BufferedImage.TYPE_INT_ARGB  );
    	g=i.getGraphics();
    	g.drawImage( temp.getImage(), 0, 0, null );
    	movieCursor= kit.createCustomCursor(  i, new Point(1,1), "Movie Cursor" );
    	
    	 // Plain hotspots use the system hand cursor instead of a custom image.
    	 handCursor= Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
    	
	}
       
   /**
    * Builds components dir / help dir / IPG.html from resource strings; on macOS the app bundle's
    * Contents/Resources path is prefixed when an app name is found.
    */
   static void openHelp(){
   	String fileName=Res.get( "ComponentsDir")+File.separator+
   				 Res.get( "HelpSystem")+File.separator+"IPG.html";	   
   	//special case for mac os x application folder to allow absolute path
   	if( System.getProperty("os.name").startsWith( "Mac")){
   		String appName =Utility.getMacAppName();
   		if( appName != null )
   		fileName = appName+"/Contents/Resources/"+fileName;   		
   	}    	    	
   	RichTextLaunch.launchRichTextPage(  fileName  );
   }
   /**
    * Flips showLinks and re-renders. The left viewer then calls the right one, which returns at
    * its isRightViewer check, so the recursion stops after one level.
    */
   final void toggleLinks(){
	//flip hotspot visibility on current canvas screen (runtime presentation)
   	if( linksVisible ){
   		canvas.showLinks=false;
   		linksVisible=false;
   	}
   	else{ //make visible
   		canvas.showLinks=true;
   		linksVisible=true;
   	}
   	updateCurrentPage();  	
   	//on the left page of a two page spread, do it again for the right page
   	if( isRightViewer || !bookCommander.doTwoPages || parent == null )
   		return;
   	BookViewer right=( (FrameHolder) parent ).getRightBV();
   	if( right != null && right.bookCommander != null )
   		right.toggleLinks();
   }   
   final class CanvasMouseListener implements MouseListener, MouseMotionListener{
   	//event listener inner class for this canvas.
   	private BookViewer viewer=BookViewer.this;  	
   	/**
   	 * Bottom strip from y 570 to 600. When the panel is hidden or the pointer is outside its
   	 * bounds, visibility follows this strip: y=580 shows it, while y=560 inside a visible panel
   	 * keeps it shown.
   	 */
   	private	Rectangle navBounds  = 
	   	new Rectangle( 0, 570, ProjectDefines.CanvasWidth, 30);
   	public final void mouseDragged( MouseEvent e ){
   	}
   	public final void mouseMoved( MouseEvent e ){
	    int x=e.getX();
	    int y=e.getY(); 
	    if( viewer.navPanel != null ){
	    	if( !( viewer.navPanel.isVisible() ) || 
	    		( !( viewer.navPanel.getBounds()).contains( x, y ) ) ){
	    		viewer.navPanel.setVisible( navBounds.contains( x, y ) );   		//keep nav panel hidden until bottom of page is mouse overed    			
	    	}
	    }
		( ( Component ) viewer.parent ).requestFocus();
	    int type=-1;
	    String tip=null;
	    // viewAsMovie turns off hover hit-testing, so type stays -1 and the default cursor is
	    // used.
	    if( viewer.bookCommander != null && 
	    	!viewer.viewAsMovie ){
	    	type=  viewer.bookCommander.enteredEvent( x , y ); 
	    	tip = viewer.bookCommander.getToolTip( x, y);
   		}  
	    if( tip != null && (tip.length()!=0) ){
	    	viewer.bookPanel.setToolTipText( tip );
	    }
	    else{
	    	// With no tooltip, macOS gets null and other systems an empty string.
	    	if( System.getProperty("os.name").startsWith( "Mac" ))
	    		viewer.bookPanel.setToolTipText(  null );
	    	else
	    		viewer.bookPanel.setToolTipText(  "" );
	    }	    
	    // Type codes: 1 web, 2 hand, 3 audio, 4 rich text, 5 movie; 0 or less restores the default
	    // cursor.
	    if( type > 0 ){
		   //change to specific cursors based on event object type.	    	
		   if( type==1 )
		   		viewer.setCursor( viewer.webCursor );
		   if( type==2 )
		   		viewer.setCursor( viewer.handCursor );
		   if( type==3 )
		   		viewer.setCursor( viewer.audioCursor );   		
		   if( type==4 )
		   		viewer.setCursor( viewer.richTextCursor );		   
		   if( type==5 )
		   		viewer.setCursor( viewer.movieCursor );
	    }
	    else
	   	   viewer.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
	}
	public final void mouseClicked(MouseEvent e) {/*pass up*/}
	public final void mousePressed(MouseEvent e) {		
		// A right press with no other modifier is treated like a popup trigger, showing the nav
		// panel and doing nothing else.
		if( e.isPopupTrigger()||( e.getModifiers() == InputEvent.BUTTON3_MASK )){
			if( viewer.navPanel != null )
				viewer.navPanel.setVisible( true );
			return;
		}
		// Hotspot presses are ignored in movie view, but the release below is always forwarded.
		if( !viewer.viewAsMovie )
			viewer.bookCommander.mousePressedInEvent( e.getX() , e.getY() );
		
	}
	/**
	 * The commander sets dirty when a release changes the page; the flag is cleared before the
	 * transition so one release turns only once. In a spread, the other viewer found through the
	 * FrameHolder also re-renders its current page.
	 */
	public final void mouseReleased(MouseEvent e) {
		viewer.bookCommander.mouseReleaseEvent( e.getX() , e.getY() );
		if( viewer.bookCommander.dirty ){
		   	viewer.bookCommander.dirty=false;
	    	viewer.transition();   
	    	//if two page book, both sides on-screen, this applies to both sides
	    	if( viewer.bookCommander.doTwoPages  ){
	    		BookViewer dr;
	    		if( viewer.isRightViewer )
	    			dr=( ( FrameHolder ) viewer.parent).getLeftBV();
	    		else
	    			dr=( ( FrameHolder ) viewer.parent).getRightBV();
	    		dr.transition();
	    	}			
	    }		
	}
	public final void mouseEntered(MouseEvent e) {/*pass up*/	}
	public final void mouseExited(MouseEvent e) {}   	
   }
   /**
    * Pushes the current ID, turns, restarts a running timer so the full slide time counts from
    * this turn, and transitions. The left viewer then drives the right one, which also restarts
    * the shared static timer.
    */
   final void nextPageSpread(){     
   	String id =bookCommander.getCurrentPageID();
   	if( id!= null )
   		backHistory.push( id  );
    bookCommander.nextPage();   
    if( timer!=null && timer.isRunning())
   		timer.restart();//reset timer so entire time is used for page
   	transition();
   	//syncronize bookviewers for two page spread
   	if( !isRightViewer && bookCommander.doTwoPages ){
			BookViewer right=( (FrameHolder) parent ).getRightBV();
			right.nextPageSpread(); //sync'ed with left page
	}
   }
   /**
    * Mirrors nextPageSpread; going back also pushes onto backHistory.
    */
   final void prevPageSpread(){    	
   	String id =bookCommander.getCurrentPageID();
   	if( id!= null )
   		backHistory.push( id  );
   	bookCommander.prevPage();
   	if( timer!=null && timer.isRunning())
   		timer.restart(); //reset timer so entire time is used for page
   	transition();
   	if( !isRightViewer && bookCommander.doTwoPages ){
			BookViewer right=( (FrameHolder) parent ).getRightBV();
			right.prevPageSpread(); //sync'ed with left page
	}
   }
   /**
    * Right/PageDown and Left/PageUp turn spreads. Escape closes only outside live mode, and then
    * parent must be a PreviewDialog. Shift+F11 shows memory, Shift+F12 calls MemoryUtil.gc, and
    * Shift+F3 lists the page's objects.
    */
   final void handleKeyPress( KeyEvent e ) {	
    	int keyCode = e.getKeyCode();
    	if( keyCode == KeyEvent.VK_RIGHT ||
    		keyCode == KeyEvent.VK_PAGE_DOWN ) {    	    		
    		nextPageSpread();
    	}
    	else if( keyCode == KeyEvent.VK_LEFT ||
    		keyCode == KeyEvent.VK_PAGE_UP  ) {
    		prevPageSpread();
    	}
    	else if (keyCode == KeyEvent.VK_ESCAPE && liveMode == false) {
    		closeViewer();
    		PreviewDialog pd = (PreviewDialog) parent;
    		pd.closeProject();
    		return;
    	}
		else if( ( keyCode == KeyEvent.VK_F11 ) &&  ( e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK ) != 0 ) {
			// Divides by 1048576 bytes per MB and keeps one decimal, so 123456789 bytes gives
			// round(1177.37)/10 = 117.7.
			double totalMB = Math.round( ( Runtime.getRuntime().totalMemory() / 1048576.0 * 10.0 ) ) / 10.0;
			double freeMB = Math.round( ( Runtime.getRuntime().freeMemory() / 1048576.0 * 10.0 ) ) / 10.0;
			double usedMB = Math.round( ( ( totalMB - Runtime.getRuntime().freeMemory() / 1048576.0 ) * 10.0 ) ) / 10.0;
			javax.swing.JOptionPane.showMessageDialog( null, totalMB + Res.get("BookViewer.MBTotal") + usedMB + Res.get("BookViewer.MBUsed") + freeMB + Res.get("BookViewer.MBFree"));
		}
		else if( ( keyCode == KeyEvent.VK_F12 ) &&  ( e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK ) != 0 ) {
			com.gallarel.util.MemoryUtil.gc();			
		}
		else if( ( keyCode == KeyEvent.VK_F3 ) &&  ( e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK ) != 0 ) {
			javax.swing.JOptionPane.showMessageDialog( null,  Res.get("BookViewer.PageList") + bookCommander.listObjects() );
		}
	}
	/**
	 * Clamped to 0 to 10; from the default 8, one step up gives 9, sent as 0.9F, and at 10 it
	 * stays 1.0F.
	 */
	final void volumeUp(){
		volume++;
		if( volume>10 )
			volume=10;
		if( volume<0 )
			volume=0;
    	mediaCommander.setVolume( volume/10.0F );
    }
    /**
     * Same clamp as volumeUp; at 0 it stays 0.0F.
     */
    final void volumeDown(){
	    volume--;
		if( volume>10 )
			volume=10;
		if( volume<0 )
			volume=0;
    	mediaCommander.setVolume( volume/10.0F );
    }
}
