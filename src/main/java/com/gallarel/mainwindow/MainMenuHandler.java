/*
 * Project context that services main-menu commands. It runs updater, store-popup and PDF-viewer
 * tasks, and it positions the trim popup relative to the canvas. The help frame is reused: while
 * frame is null a new viewer task is started, otherwise the existing frame is brought to the front
 * on the event thread.
 */
package com.gallarel.mainwindow;

import com.gallarel.framework.Application;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.slideshow.Browser;
import com.gallarel.renderer.ProjectCanvas.TrimArea;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.Messages;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class MainMenuHandler
	extends ProjectContext
{
	/**
	 * Help frame; while it is null, showUserGuide starts a PdfViewerTask instead of reusing a
	 * frame.
	 */
	JFrame frame;
	/** The application, for the tasks this handler starts. */
	final Application appContext;
	
	public MainMenuHandler(Application app) {
		super(app);
		appContext = app;
	}
	
    public final void checkForUpdates() {
		// The update task gets this handler and the context's frame.
		UpdaterLaunchTask task = new UpdaterLaunchTask(this, context.getFrame());
		task.execute();	
    }

    protected final void setCropMessage(TrimArea result, String title, String message) {
    	TrimPopupButton popup = TrimPopupButton.getInstance("TrimPopupMessageKey");
		
		// For a real crop the text is always updated, but the popup is only placed and shown while
		// it is not closed. For cropNone it is hidden while it is not closed.
		if (result != TrimArea.cropNone) {
			popup.setTitle(title);
			popup.setMessage(message);
			if (popup.isClosed() == false) {
				Point p = context.getCanvas().getLocationOnScreen();
				Point2D.Double zoom = context.getCanvas().getScale();
				// The horizontal offset is DisplayUtil.scale times the x zoom, truncated to int;
				// at zoom 0.5 the popup sits half of DisplayUtil.scale to the right of the canvas
				// origin and 20 pixels below it.
				int xshift = (int) (DisplayUtil.scale * zoom.x);
				popup.setLocation(new Point(p.x + xshift, p.y + 20));
				// The popup always gets the fixed size 378x276.
				popup.setPopupSize(new Dimension(378, 276));
				popup.setShown(true);
	    	}
		} else if (popup.isClosed() == false) {
			popup.setShown(false);
		}
    }
    
    public final void showStorePopup(boolean release) {
		// The store popup task runs only when the ShowOnlineStorePopup feature flag is on.
		if (FeatureFlags.getInstance().get("ShowOnlineStorePopup")) {
			StorePopupTask task = new StorePopupTask(this, release);
			task.execute();
		}
    }
    
    public final void showUserGuide() {
		String docPath = Messages.get("DocsDir") + File.separator + Messages.get("UserGuideFile");
		File userGuide = new File(docPath);
		
		// A local guide is preferred; without it, the online guide URL from Messages is opened in
		// a browser.
		if (userGuide.exists()){
			if (frame == null) {
				PdfViewerTask task = new PdfViewerTask(this, context.getFrame(), userGuide);
				task.execute();
	    	} else {
	    		showHelpFrame();
	    	}
		} else {
			Browser.open(Messages.get("UsersGuide.online.url"));
		}
    }
    
    final void showHelpFrame() {
    	// The bring-to-front task is queued on the event thread.
    	javax.swing.SwingUtilities.invokeLater(new BringToFrontTask(this));
    }
}
