/*
 * Adds image embellishments to the page selected in the project tree and holds the dialog the
 * toolbar or menu action opens. execute creates that dialog once and reuses it until closeDialog
 * disposes it. addEmbellishments does the work. It copies or imports the source file into the
 * project's objects folder, then creates the requested number of objects on the page, each offset
 * from the one before. It records all of them as one undo edit, then marks the project dirty,
 * renders the page and fires a project event.
 */
package com.gallarel.actions;

import com.gallarel.dlog.EmbellishmentDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Application;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ProjectContext;
import com.gallarel.framework.ui.ProjTreeNode;
import com.gallarel.model.Category;
import com.gallarel.model.EmbellishObject;
import com.gallarel.model.ProjectComponent;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.ui.undo.Undo_AddEdit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.ImageIcon;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Allows the user to add embellishments to the selected page.
 *     (Icon images are installed by this class)
 */
public class AddEmbellishmentAction extends AbstractAppAction
{
    /**
     * Both icons stay null until the constructor runs the "images" resource injector.
     */
    @InjectedResource(key = "TB_addEmbellishment")
    private ImageIcon largeIcon;
    @InjectedResource(key = "MB_addEmbellishment")
    private ImageIcon smallIcon;
    
    /**
     * Created on the first execute and kept for later calls; closeDialog disposes it and sets it
     * back to null.
     */
    private EmbellishmentDialog dialog;

    public AddEmbellishmentAction()
    {
        super(Messages.get("Item_AddEmbellishment"));
        // Injection has to run before the putValue calls below, or the action would be given null
        // icons.
        ResourceInjector.get("images").inject(new Object[]{this});
        putValue(SHORT_DESCRIPTION, Messages.get("TT_addEmbellishment"));

        putValue(LARGE_ICON_KEY, largeIcon);
        putValue(SMALL_ICON, smallIcon);
    }

    @Override
    public final int execute()
    {
        // The dialog is built lazily, so reopening it shows the same non-modal instance instead of
        // creating a new one.
        if (dialog == null) {
            dialog = new EmbellishmentDialog(AppContext.instance.getFrame(), Messages.get("AppName"), false);
        }
        dialog.setVisible(true);
        return 0;
    }

    /**
     * Disposes the dialog and drops the reference, so the next execute builds a fresh one.
     */
    public final void closeDialog() 
    {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Places max copies of the file named by filename; location is the centre of the first copy in
     * canvas terms, or null to centre it in the current view.
     */
    public static void addEmbellishments(String filename, int max, Point location)
    {
        Application app = AppContext.instance;
        ProjectContext project = app.getProject();

        // Needs the application to be a MainDialog; with nothing selected in the project tree the
        // method returns without changes.
        ProjTreeNode selection = ((MainDialog) app).getProjTree().getSelectedNode();
        if (selection == null) {
            return;
        }

        ProjectComponent page = selection.getNodeComponent();
        // A selected category is replaced by its slideshow page, so embellishments land on that
        // page.
        if (page instanceof Category) {
            page = app.getCanvas().getSlideShowPage((Category)page);
        }
        // A missing or locked page ends the call before any file is copied.
        if (page == null || page.isLocked()) {
            return;
        }

        File embell = new File(filename);

        // Get the embellishment file name
        String embellName = null;
        // The destination keeps the source's file name but sits in the project's objects folder.
        File embellFile = new File(FileNames.buildPath(project.project.projUtils.getProjectObjectFolder(), FileNames.getFileName(filename)));
        boolean isVector = false;
        String ext = FileNames.getExtension(filename);
        // Only an "svg" extension, in any letter case, counts as vector; every other extension
        // takes the raster import path.
        if (ext.toLowerCase().contentEquals("svg")) {
            isVector = true;
        }
    try {  
        // SVG files are copied as they are, and their name comes from the destination file. Raster
        // files go through importImage, whose return value becomes the stored name. Any failure
        // leaves embellName null, so no objects are created.
        if (isVector) {
            FileNames.copyFile(embell, embellFile);
            embellName = embellFile.getName();
        } else {
            embellName = ImageLoader.importImage(embell.getAbsolutePath(), embellFile.getAbsolutePath());
        }
    } catch ( Throwable e) {
            String errMsg = "Unable to copy " + Messages.get("Common.embellishment") + " to " + Messages.get("Common.project")+ " objects folder.";
            ErrorReporter.report(e, errMsg);
        }

        if (embellName != null) {
        // Make the objects
        EmbellishObject embellishObject = null;
        Rectangle bounds = null;
        Undo_AddEdit edit = null;
        boolean loaded = true;
        for (int i = 0; i < max; i++) {
            embellishObject = new EmbellishObject(page);
            // Each object records both the name inside the objects folder and the path of the
            // source file.
            embellishObject.setPropertyValue("fileName", embellName);
            embellishObject.setPropertyValue("originalFile", filename);
            if (!isVector) {
                // Only raster copies get a high-resolution file, taken from the source.
                embellishObject.copyHiresFile(embell);
            }

            // Only the first copy computes a size and position; later copies reuse and shift the
            // same bounds.
            if (bounds == null) {
                try {
                    Dimension mediaSize = new Dimension(200, 200);
                    if (!isVector) {
                        mediaSize = ImageLoader.getImageSize(embell.getAbsolutePath());
                    }
                    // SVGs keep the fixed 200 x 200 size, while raster sizes are scaled; a 400 x
                    // 300 image at scale 0.5 becomes 200 x 150.
                    int width = !isVector ? (int)(mediaSize.width * DisplayUtil.getScale(0)) : mediaSize.width;
                    int height = !isVector ? (int)(mediaSize.height * DisplayUtil.getScale(0)) : mediaSize.height;
                    if (logger.isDebugEnabled()) {
                        logger.debug(Messages.get("Common.Embellishment") + " original size: " + mediaSize);
                        logger.debug(Messages.get("Common.Embellishment") + " scaled size: " + new Dimension(width, height));
                    }
                       // With a location, the box is centred on that point; a 200 x 150 box at
                       // (400, 300) gets its corner at (300, 225).
                       if (location == null) {
                            bounds = app.getCanvas().getCenteredViewBounds(new Dimension(width, height));
                       } else {
                            bounds = new Rectangle(location.x - width / 2, location.y - height / 2, width, height);
                       }
                       embellishObject.setBoundary(bounds);
                       // The boundary is read back, so later offsets start from whatever the
                       // object actually accepted.
                       bounds = embellishObject.getBoundary();
                   } catch (Exception ex) {
                        String errmsg = "An error was encountered adding " + Messages.get("Common.embellishment") 
                            + Messages.get("Common.embellishmentSuffix") + " to the page.";
                        ErrorReporter.report(ex, errmsg);
                        loaded = false;
                        break;
                   }
            } else {
               // Each later copy moves 10 pixels right and down, so the third copy sits 20 pixels
               // from the first.
               bounds.x += 10;
               bounds.y += 10;
               embellishObject.setBoundary(bounds);
              }
            // The object joins the page before init, so a failed init still leaves it on the page
            // when the loop stops.
            page.addPageObject(embellishObject);

            try {
                embellishObject.init(app.getCanvas());
            } catch ( Throwable t ) {
                ErrorReporter.report(t, "Error initializing " + Messages.get("Common.embellishment") + " object. Could not add " 
                        + Messages.get("Common.embellishment") + " image.");
                loaded = false;
                break;
            }

            // All copies go into one Undo_AddEdit, so a single undo removes them together.
            if (i == 0) {
                edit = new Undo_AddEdit(page, embellishObject);
            } else {
                edit.addElement(embellishObject);
            }

              // Posting the edit and selecting the newest copy happen only on the last pass, when
              // every copy is in the edit.
              if (i == max-1) {
                   // do this only once.
                   app.getUndoSupport().postEdit(edit);
                   app.getCanvas().setSelectedObject(embellishObject);
            }
           }
           if (loaded) {
            // Command states are refreshed only when every copy was created and initialized.
            app.setCommandStates();
        }

        // These steps run even when the loop stopped early, or when max is zero or less and no
        // copy was made.
        page.redraw = true;    // Page has changed.       
        
        app.setProjectDirty();        
        app.getCanvas().render(page);

        ((AppFrame)app).fireProjectEvent(ProjectEvent.EVENT.EMBELLISHMENT_ADDED, embell.getParentFile().getAbsolutePath(), null);        
        }
    }

}
