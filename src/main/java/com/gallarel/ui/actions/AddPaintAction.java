/*
 * Creates a paint object on the page chosen in the project tree and makes it ready for editing on
 * the canvas. doAction only picks a 300x300 rectangle centered in the visible canvas and calls
 * addPaintObject without a file. addPaintObject resolves the target page, builds and initialises
 * the object, selects it, posts one undo edit, marks the project dirty and re-renders the page.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.PaintObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public class AddPaintAction extends ApplicationAction {
    @InjectedResource(key = "TB_addPaint")
    protected ImageIcon largeIcon;
    @InjectedResource(key = "TB_addPaintPressed")
    protected ImageIcon largeIconPressed;
    @InjectedResource(key = "TB_addPaintRollover")
    protected ImageIcon largeIconRollover;
    @InjectedResource(key = "MB_addPaint")
    protected ImageIcon smallIcon;

    @InjectedResource(key = "CP_addPaint")
    private ImageIcon extraLargeIcon;
    @InjectedResource(key = "CP_addPaintPressed")
    private ImageIcon extraLargeIconPressed;
    @InjectedResource(key = "CP_addPaintRollover")
    private ImageIcon extraLargeIconRollover;

    public AddPaintAction() {
        super(Res.get("Item_AddPaint"));

        ResourceInjector.get("images").inject(this);
        putValue(SHORT_DESCRIPTION, Res.get("TT_newPaint"));
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", largeIconPressed);
        putValue("RolloverIconKey", largeIconRollover);
        putValue(SMALL_ICON, smallIcon);
        putValue("ExtraLargeIconKey", extraLargeIcon);
        putValue("ExtraLargeIconKeyPressed", extraLargeIconPressed);
        putValue("ExtraLargeIconKeyRollover", extraLargeIconRollover);
    }

    public int doAction() {
        final MainDialog mainFrame = Builder.mainDialog;
        
        Rectangle bounds = mainFrame.getCanvas().getCenteredViewBounds(new Dimension(300, 300));
        
        addPaintObject(bounds, null);
        return 0;
    }

    public void addPaintObject(Rectangle bounds, String filePath) {
    	MainDialog mainFrame = Builder.mainDialog;

    	// A selected Category is replaced by its slideshow page; no selection, no such page or a
    	// locked page ends the call without changes.
    	ProjTreeNode ptn = mainFrame.getProjTree().getSelectedNode();
    	if (ptn == null) return;

    	ProjectComponent rc = ptn.getNodeComponent();

    	if (rc instanceof Category)
    		rc = mainFrame.getCanvas().getSlideShowPage((Category)rc);
    	if (rc == null || rc.isLocked()) return;

    	PaintObject paintObject = new PaintObject(rc);
        paintObject.setBoundary(bounds);

        // Only the file's name, without its directory, is stored in the fileName property, so a
        // path ending in img/sky.png stores sky.png.
        if (filePath != null) 
        	paintObject.setPropertyValue("fileName", new File(filePath).getName());
        rc.addPageObject(paintObject);
        try {
        	// A failing init is reported but does not stop the steps below, so the object still
        	// stays on the page, selected and undoable.
        	paintObject.init(mainFrame.getCanvas());
        } catch (Exception ex) {
            ErrorHandler.handleError(ex, "Error loading image to display in paint object.");
        }
        mainFrame.getCanvas().setSelectedObject(paintObject);
        
        paintObject.editOnCanvas(true);
        
        Undo_AddEdit edit = new Undo_AddEdit(rc, paintObject);
        mainFrame.getUndoSupport().postEdit(edit);
        
        // Marks the project dirty through MainDialog rather than the commander flag, then forces a
        // redraw of the page and refreshes the toolbars for the new selection.
        mainFrame.setProjectDirty();
        rc.redraw = true;
        mainFrame.getCanvas().render(rc);
        mainFrame.setToolbarsForSelection();
    }
}
