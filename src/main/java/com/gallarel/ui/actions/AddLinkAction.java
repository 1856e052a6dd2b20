/*
 * Adds a LinkObject to the page the canvas is currently rendering. doAction reads the link type
 * from the triggering event's action command, or takes it as an argument and defers the work to
 * the Swing event queue. doNewLink then shows the link editor dialog and, only if the dialog
 * reports success, builds the object and passes it to addLinkObject. addLinkObject attaches,
 * selects and renders the object and posts an undo edit, and every method reaches the shared
 * window, canvas and project state through Builder.mainDialog.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.LinkEditorDialog;
import com.gallarel.framework.AppCommander;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.model.LinkObject;
import com.gallarel.model.PageObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public class AddLinkAction extends ApplicationAction {
    @InjectedResource(key = "TB_addLink")
    private ImageIcon largeIcon;
    @InjectedResource(key = "MB_addLink")
    private ImageIcon smallIcon;

    public AddLinkAction() {
        super(Res.get("Item_AddLink"));

        ResourceInjector.get("images").inject(this);
        putValue(SHORT_DESCRIPTION, Res.get("TT_newLink"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue(SMALL_ICON, smallIcon);
        // doAction() parses this command back with Integer.parseInt, so it must stay numeric; it
        // is the link type used when the action fires without another command.
        putValue(ACTION_COMMAND_KEY, "2");
    }

    public int doAction() {
    	doNewLink(Integer.parseInt(event.getActionCommand()));
        return 0;
    }

    /**
     * Queues doNewLink with invokeLater and returns 0 at once, so the return value says nothing
     * about whether a link was added.
     */
    public int doAction(final int linkType) {
    	final Runnable doNewLinkRun = new Runnable() {
			public final void run() {
		    	doNewLink(linkType);
	    	}
		};
		SwingUtilities.invokeLater(doNewLinkRun);

        return 0;
    }
    
    
	public void doNewLink(int linkType) {
        MainDialog mainFrame = Builder.mainDialog;
        AppCommander commander = mainFrame.getCommander();
        
        ProjectComponent rc = mainFrame.getCanvas().getCurrentRendering();
        if (rc == null) return;
        LinkEditorDialog linkDialog = mainFrame.getDialogManager().getLinkEditorDialog(
                mainFrame.getFrame(), commander.project, linkType);
        
        linkDialog.setLocationRelativeTo(mainFrame.getFrame());
        
        linkDialog.setVisible(true);
        
        // success is read straight after setVisible(true), so this relies on that call not
        // returning until the dialog is closed; a cancel leaves the cursor and canvas untouched.
        if (!linkDialog.success) return;

        // The cursor is set back to default once the try below has finished.
        mainFrame.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
        	LinkObject lo = new LinkObject(rc);
        	
        	if (linkDialog.saveAndCopyLinkData(lo)) {
        		// A false result from saveAndCopyLinkData adds nothing; otherwise the link gets a
        		// 100x80 rectangle centered in the visible canvas area.
        		addLinkObject(lo, mainFrame.getCanvas().getCenteredViewBounds(new Dimension(100, 80)));
        	}
        } catch (Exception ex) {
            ErrorHandler.handleError(ex, mainFrame.getFrame());
        }
        mainFrame.getFrame().setCursor(Cursor.getDefaultCursor());
        mainFrame.setCommandStates();
    }

	public void addLinkObject(LinkObject linkObject, Rectangle bounds) {
		MainDialog mainFrame = Builder.mainDialog;
        AppCommander commander = mainFrame.getCommander();

        if (linkObject == null) return;

        linkObject.setBoundary(bounds);

        // The page comes from the link itself, which doNewLink built with the rendered page as
        // parent; the object is added before init and before the undo edit that records that page
        // and object.
        ProjectComponent rc = linkObject.getParentComponent();
        rc.addPageObject(linkObject);
        linkObject.init(mainFrame.getCanvas());
        mainFrame.getCanvas().setSelectedObject(linkObject);
        ArrayList<PageObject> list = new ArrayList<PageObject>();
        list.add(linkObject);
        mainFrame.getAlbumEditPanel().selectPageObjects(list);

        Undo_AddEdit edit = new Undo_AddEdit(rc, linkObject);
        mainFrame.getUndoSupport().postEdit(edit);
        
        commander.projectDirty = true;

        rc.redraw = true;
        mainFrame.getCanvas().render(rc);
	}
}
