/*
 * Turns GUI action commands into edits on the selected image objects: rotation, mirror and flip,
 * shadow and matte settings, crop, zoom, reset, replace, shape choice, photo effects, recoloring
 * and red-eye removal. A caller first hands over the selection through setEdit. actionPerformed
 * then takes the first element as the current object and dispatches on the command string. Every
 * branch that does not return early ends by marking the object's parent for redraw and rendering
 * the canvas. Most edits post an undo edit to the main dialog's undo support and mark the project
 * dirty. Shadow and matte edits over several objects build one shared undo edit in a field, and
 * the Colorize task reads its progress dialog from a field.
 */
package com.gallarel.framework;

import com.gallarel.dlog.CropImageDialog;
import com.gallarel.dlog.ImageRecolorDlg;
import com.gallarel.dlog.MattePropertiesDialog;
import com.gallarel.dlog.PhotoEffectsDialog;
import com.gallarel.dlog.PhotoShapesDialog;
import com.gallarel.dlog.RedEyeDialog;
import com.gallarel.dlog.ShadowPropertiesDialog;
import com.gallarel.dlog.ShapeEditPalette;
import com.gallarel.dlog.WaitProgressDlg;
import com.gallarel.model.ImageEditObject;
import com.gallarel.model.ImageObject;
import com.gallarel.model.Page;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.model.image.ColorFilter;
import com.gallarel.model.image.ImageEffects;
import com.gallarel.model.image.RotateImageFilter;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.renderer.ProjectCanvas;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.undo.Undo_ImageEdit;
import com.gallarel.ui.undo.Undo_ModifyEdit;
import com.gallarel.ui.undo.Undo_MoveEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.MsgDlgWithCheckBox;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

import org.apache.log4j.Logger;

/**
 * Applies generic image transformations to the selected image objects when requested by the GUI.
 */
public class ImageEditor implements ActionListener 
{
    /**
     * The only instance. The constructor is private, so every listener registration and every
     * setEdit call shares this one editor and its selection state.
     */
    public static final ImageEditor INSTANCE = new ImageEditor();
    /** Collects the undo state of several edited objects into a single undo edit */
    private Undo_ObjectsEdit pendingUndoEdit;

    /**
     * Shared by every effect call: chooseEffect hands it to the effects dialog, and applyEffect
     * renders pixels through it.
     */
    private final ImageEffects imageEffects = new ImageEffects();
    /**
     * Assigned in the Colorize branch just before the recolor task is handed over. The task
     * reaches the dialog through this field rather than through a local variable.
     */
    private WaitProgressDlg progressDialog;
    
    /**
     * Cleared by setEdit and set to the first selected object at the start of actionPerformed. The
     * Shadow and Matte loops reassign it, so after those loops it holds the last selected object.
     */
    private ImageObject currentObject;
    /**
     * The selection most recently passed to setEdit. actionPerformed casts its first element to
     * ImageObject, so it must be non-empty and start with an image object whenever a command
     * arrives.
     */
    private List<PageObject> editObjects;
    
    private static Logger logger = Logger.getLogger(ImageEditor.class);

    private ImageEditor() {}

    /**
     * Set the image objects list to be edited
     * @param objList the list of selected objects
     */
    public void setEdit(List<PageObject> objList) {
        // Dropping the current object means a command arriving before the next actionPerformed
        // refresh acts on no stale object.
        currentObject = null;
        if (editObjects != null) {
            // Clearing empties the list object passed in the previous call. If the caller passes
            // that same instance again, the editor ends up with an empty list.
            editObjects.clear();
        }
        editObjects = null;
        editObjects = objList;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        final MainDialog mainDialog = Builder.mainDialog;
    	String command = e.getActionCommand();
        // With no list set, currentObject keeps its value, which is null right after
        // setEdit(null). An empty list makes get(0) throw.
        if (editObjects!=null) currentObject = (ImageObject) editObjects.get(0);

        // The direction codes differ by command: 20 for Rotate Left and 21 for Rotate Right.
        // applyRotateImage uses the same values to choose how the sub-image rectangle is remapped.
        if (command.equals("Rotate Left")) {
        	rotate(20);
        }
        else if (command.equals("Rotate Right")) {
            rotate(21);
        }
        else if(command.equals("Mirror")) {
            // Returning here also skips the redraw at the end of actionPerformed, since nothing
            // changed.
            if(currentObject.getCurrentImage() == null) return;
            applyEffect(currentObject, 12, 0);
        }
        else if(command.equals("Flip")) {
            if(currentObject.getCurrentImage() == null) return;            
            applyEffect(currentObject, 13, 0);
        }
        else if(command.equals("Shadow")) {
            // The selection flag is captured before the dialog opens and set again afterwards, but
            // only if the object was selected beforehand.
            boolean selpie = currentObject.isSelected();
            // The wait cursor covers only the construction of the dialog. It is reset before
            // setVisible, because the result fields are read as soon as setVisible returns.
            mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ShadowPropertiesDialog d = new ShadowPropertiesDialog(mainDialog.getFrame(), currentObject);
            d.setType(1);
            // The dialog is prefilled only when a shadow already exists and is enabled. Otherwise
            // it keeps its own defaults. The enabled box always starts checked.
            if(currentObject.shadowObject != null && currentObject.dropShadow ) {
                d.setShadowColor(currentObject.shadowObject.getShadowColor());
                d.setShadowOffset(currentObject.shadowObject.getPointOffset());
                d.setBlurRatio(currentObject.shadowObject.getBlurRatio());
                d.setShadowOpacity(currentObject.shadowObject.getOpacity());
            }
            d.setShadowEnabled(true);
            mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            d.setVisible(true);
            if (selpie) currentObject.setSelected(true);
            if (d.success) {
                boolean shadowEnabled = d.getShadowEnabled();
                boolean previouslyEnabled = currentObject.dropShadow;
                if (d.getShadowEnabled()) {
                	// Every selected object gets the same dialog values. Each one is first added
                	// to the shared undo edit, so a single undo restores them all.
                	Iterator selIter = editObjects.iterator();
                	while (selIter.hasNext()) {
                		currentObject = (ImageObject)((PageObject)selIter.next());
                		recordUndoEdit();
                		currentObject.shadowObject.setShadowColor(d.getShadowColor());
                		currentObject.shadowObject.setPointOffset(d.getShadowOffset());
                		currentObject.shadowObject.setBlurRatio(d.getBlurRatio());
                		currentObject.shadowObject.setOpacity(d.getShadowOpacity());
                		currentObject.setDropShadow(true);
                		Rectangle bounds = currentObject.getBoundary();
                		// The shadow size follows the object's current boundary, so it matches the
                		// frame it is drawn behind.
                		currentObject.setShadowWidthHeight(bounds.width, bounds.height);
                	}
                }
                else {
                	// Disabling only clears the flag. The shadow settings on each object stay as
                	// they were.
                	Iterator selIter = editObjects.iterator();
                	while (selIter.hasNext()) {
                		currentObject = (ImageObject)((PageObject)selIter.next());
                		recordUndoEdit();
                		currentObject.setDropShadow(false);
                	}
                }
                // The combined undo edit is posted once, after the loop. The field is then cleared
                // so the next Shadow or Matte command starts a fresh edit.
                if (pendingUndoEdit != null) {
                	mainDialog.getUndo().postEdit(pendingUndoEdit);
                	pendingUndoEdit = null;
                }
                if (d.getApplyToPage() || d.getApplyToAll()) {
                	// currentObject is now the last selected object. Apply-to-page uses its parent
                	// component, and apply-to-all goes one level up to that parent's parent.
                	ProjectComponent pc = currentObject.getParentComponent();
                	if (d.getApplyToAll()) 
                		pc = pc.getParent();
                	mainDialog.getCommander().applyShadowToAll(ImageObject.class, 
                			pc,
                			d.getShadowColor(),
                			d.getShadowOffset(),
                			d.getShadowEnabled(),
                			d.getBlurRatio(),
                			d.getShadowOpacity());
                	// Only the all-pages case repaints every slide and frame, reselects the object
                	// and re-renders. The page-only case relies on the redraw at the end of
                	// actionPerformed.
                	if (d.getApplyToAll()) {
                		mainDialog.getPageTable().repaintAllSlides();
                		mainDialog.getDesktopPane().repaintAllFrames();
                		mainDialog.getAlbumEditPanel().selectPageObject(currentObject);
                        mainDialog.getCanvas().render();            		
                	}
                }   
                mainDialog.setProjectDirty();
            }
            d.dispose();
        }
        else if(command.equals("Matte")) {
            boolean selpie = currentObject.isSelected();
        	// The matte dialog comes from the dialog manager instead of being constructed here,
        	// and it is not disposed at the end of this branch.
        	MattePropertiesDialog d = Builder.mainDialog.getDialogManager().getMattePropertiesDialog(mainDialog.getFrame(), currentObject);
            d.setLocationRelativeTo(mainDialog.getCanvas());
            // Unlike the shadow branch, the fields are always prefilled from the object's matte
            // settings, whether or not the matte is enabled.
            d.setMatteColor(currentObject.matteObject.getMatteColor());
            d.setMatteWidth(currentObject.matteObject.getMatteWidth());
            d.setMatteEnabled(true);
            d.setVisible(true);
            if(selpie) currentObject.setSelected(true);
            if(d.success) {
                if(d.getMatteEnabled()) {
                	Iterator selIter = editObjects.iterator();
                	while (selIter.hasNext()) {
                		currentObject = (ImageObject)((PageObject)selIter.next());	
                		recordUndoEdit();
                		currentObject.matteObject.setMatteColor(d.getMatteColor());
                		currentObject.matteObject.setMatteWidth(d.getMatteWidth());
                		currentObject.setMatte(true);
                		Rectangle bounds = currentObject.getBoundary();
                		currentObject.setShadowWidthHeight(bounds.width, bounds.height);
                	}
                } 
                else {
                	Iterator selIter = editObjects.iterator();
                	while (selIter.hasNext()) {
                		currentObject = (ImageObject)((PageObject)selIter.next());	                		
                		// Each object is recorded in the shared undo edit before its matte flag
                		// changes. The shadow size is recomputed afterwards as well.
                		recordUndoEdit();
                		currentObject.setMatte(false);
                		Rectangle b = currentObject.getBoundary();
                		currentObject.setShadowWidthHeight(b.width, b.height);
                	}
                }
                if (pendingUndoEdit != null) {
                	mainDialog.getUndo().postEdit(pendingUndoEdit);
                	pendingUndoEdit = null;
                }
                // Apply-to-page is checked first, so when both flags are set only the current page
                // is changed.
                if (d.getApplyToPage()) {
                	AppCommander cmdr = Builder.mainDialog.getCommander();
                    cmdr.applyMatteToAllObjectsOfType(ImageObject.class, 
                    		currentObject.getParentComponent(), 
                    		d.getMatteColor(), 
                    		d.getMatteWidth(), 
                    		d.getMatteEnabled());
                }
                else if (d.getApplyToAll()) {
                	// Apply-to-all walks the sub-components of the page's parent one by one and
                	// skips locked ones. The shadow branch instead passes the parent to a single
                	// commander call.
                	ProjectComponent album = currentObject.getParentComponent().getParent();
                	Iterator it = album.getSubComponents().iterator();
                	while (it.hasNext()) {
                		ProjectComponent pc = (ProjectComponent)it.next();
                		if (!pc.isLocked()) {
                			AppCommander cmdr = Builder.mainDialog.getCommander();
                			cmdr.applyMatteToAllObjectsOfType(ImageObject.class, 
                					pc, 
                					d.getMatteColor(), 
                					d.getMatteWidth(), 
                					d.getMatteEnabled());
                		}
                	}
                	Builder.mainDialog.getPageTable().repaintAllSlides();
              		Builder.mainDialog.getDesktopPane().repaintAllFrames();
                }
                Builder.mainDialog.setProjectDirty();
            }
        }
        else if(command.equals("Crop")) {
            // Crop needs a loaded image. If opening the dialog throws, the error is reported and
            // the project is not marked dirty.
            if(currentObject.getCurrentImage() != null) {
                CropImageDialog d = new CropImageDialog(mainDialog.getFrame());
                boolean opened = true;
                try {
                    d.setImageObject(currentObject);
                    d.setVisible(true);
                }
                catch(Exception ee) {
                    ErrorHandler.handleError(ee, "An error was encountered while trying to open the crop window. " +
                            "The operation cannot continue.");
                    opened = false;
                }
                if(opened && d.accept) {
                    mainDialog.setProjectDirty();
                }
            }
        }
        else if(command.equals("Zoom In")) {
            if(currentObject.getCurrentImage() != null) {
                // Zoom In shrinks the visible sub-rectangle to 10/11 of its size around the same
                // centre. For example, (0,0,220,110) gives width 200 and height 100, newX = 0 -
                // (-20)/2 = 10 and newY = 5, so the result is (10,5,200,100).
                Rectangle subSize = currentObject.getSubRect();
                int newWidth = (int)(subSize.getWidth() * 10.0 / 11.0);
                int newHeight = (int)(subSize.getHeight() * 10.0 / 11.0);
                int newX = subSize.x - (int)(newWidth - subSize.getWidth()) / 2;
                int newY = subSize.y - (int)(newHeight - subSize.getHeight()) / 2;
                // Zooming stops once either side would fall below 10 pixels. Nothing happens in
                // that case, with no message.
                if(newWidth >= 10 && newHeight >= 10) {
                    Rectangle objBounds = currentObject.getBoundary();
                    // When the growth check fails, the checkbox dialog asks whether to go on. Its
                    // ok flag decides the outcome.
                    boolean proceed = currentObject.checkImageGrowth(objBounds, new Rectangle(newX, newY, newWidth, newHeight));
                    if(!proceed) {
                        MsgDlgWithCheckBox msg = new MsgDlgWithCheckBox(mainDialog.getFrame(), Res.get("ZoomPixelMsg"), "ZoomInKey");
                        proceed = msg.ok;
                    }
                    if(proceed) {
                        // The zoom is pushed onto the object's effect stack, type 30, with the new
                        // sub-rectangle and the current bounds before the undo edit is built. The
                        // sub-image is then adjusted to match.
                        ImageEditObject imageEdit = new ImageEditObject(30, new Rectangle(newX, newY, newWidth, newHeight), objBounds);
                        currentObject.addEffect(imageEdit);
                        mainDialog.getUndo().postEdit( new Undo_ImageEdit(currentObject));
                        currentObject.isSubImage = true;
                        currentObject.adjustSubimage(new Rectangle(newX, newY, newWidth, newHeight));
                        mainDialog.setProjectDirty();
                        mainDialog.getAlbumEditPanel().getCCImageEdit().setSelectedObject(currentObject);
                    }
                }
            }
        }
        else if(command.equals("Zoom Out")) {
            if(currentObject.getCurrentImage() != null) {
                Rectangle subSize = currentObject.getSubRect();
                // Zoom Out grows the sub-rectangle to 11/10 around its centre and shifts it back
                // inside the image. For example, an image 400 wide with sub-rectangle
                // (0,0,200,100) gives 220x110 at (-10,-5), which is clamped to (0,0).
                int newWidth = (int)(subSize.getWidth() * 11.0 / 10.0);
                int newHeight = (int)(subSize.getHeight() * 11.0 / 10.0);
                int newX = subSize.x - (int)(newWidth - subSize.getWidth()) / 2;
                int newY = subSize.y - (int)(newHeight - subSize.getHeight()) / 2;
                if (newX < 0) {
                	newX = 0;
                }
                if (newY < 0) {
                	newY = 0;
                }
                if (newX + newWidth > (int)currentObject.getCurrentImage().getWidth()) {
                	newX = (int)currentObject.getCurrentImage().getWidth() - newWidth;
                }
                if (newY + newHeight > (int)currentObject.getCurrentImage().getHeight()) {
                	newY = (int)currentObject.getCurrentImage().getHeight() - newHeight;
                }
                // After clamping, the rectangle can still fall outside only if it is larger than
                // the image. For example, an image 210 wide and a new width of 220 give newX =
                // -10. The message is then shown and nothing changes.
                if (newX < 0 || newY < 0 || newX + newWidth > (int)currentObject.getCurrentImage().getWidth() ||
                		newY + newHeight > (int)currentObject.getCurrentImage().getHeight()) {
                    new MsgDlgWithCheckBox(mainDialog.getFrame(), Res.get("ZoomOutMsg"), "ZoomOutKey");
                }
                else {
                    Rectangle objsubBounds = new Rectangle(newX, newY, newWidth, newHeight);
                    ImageEditObject imageEdit = new ImageEditObject(30, objsubBounds, currentObject.getBoundary());
                    currentObject.addEffect(imageEdit);
                    mainDialog.getUndo().postEdit( new Undo_ImageEdit(currentObject));
                    currentObject.isSubImage = true;
                    currentObject.adjustSubimage(objsubBounds);
                    mainDialog.setProjectDirty();
                }
            }
        }
        else if(command.equals("New Image")) {
            // New Image delegates to the shared add-image action. The current object is used only
            // for the redraw afterwards.
            AddImageAction action  = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
            action.doAction();
        }
        else if(command.equals("Remove")) {
            AppCommander cmdr = mainDialog.getCommander();
            cmdr.deleteSelectedObject();
        }
        else if(command.equals("Reset")) {
            // Without an image, Reset only zeroes the opacity and rotation adjustments. No undo
            // edit is posted.
            if(currentObject.getCurrentImage() == null) {
                currentObject.adjustOpacity(0.0f);
                currentObject.adjustRotation(0);
            }
            else {
            	// The undo snapshot is taken before any property is changed, so undo brings back
            	// the effects, sub-image, matte, shadow and shape.
            	Undo_ModifyEdit imageEdit = new Undo_ModifyEdit(currentObject);
            	mainDialog.getUndo().postEdit(imageEdit);
                currentObject.clearEffectStack();
                currentObject.setSubImage(0, 0, (int)currentObject.getCurrentImage().getWidth(),
                        (int)currentObject.getCurrentImage().getHeight());
                currentObject.setMatte(false);
                currentObject.setDropShadow(false);
                currentObject.setOpacity(100.0f);
                currentObject.adjustRotation(0);
                currentObject.removeProperty("rotation");
                currentObject.removeProperty("imageopacity");
                currentObject.removeProperty("type");
                int width = ProjectDefines.CanvasWidth;
                int height = 600;
                // The boundary is first set to a box at the origin, the canvas width by 600.
                // fitImageIn then fits the image inside that box, and the anchors are rebuilt from
                // the resulting boundary.
                currentObject.setBoundary (new Rectangle(width, height));
                ArrayList<PageObject> tmpObjlist = new ArrayList<PageObject>();                
                tmpObjlist.add(currentObject);
                mainDialog.getAlbumEditPanel().selectPageObjects(tmpObjlist);
                currentObject.fitImageIn();
                Rectangle rect = currentObject.getBoundary();                
                currentObject.resetAnchors(rect);
            }
        }
        else if(command.equals("Replace")) {
            AddImageAction action = (AddImageAction)ActionFactory.getAction(AddImageAction.class);
            // A null file means the chooser was cancelled. Only the cursor reset below runs in
            // that case.
            File file = action.choosePhoto();
            if(file != null) {
                Undo_ModifyEdit imageEdit = new Undo_ModifyEdit(currentObject);
                Builder.mainDialog.getUndo().postEdit(imageEdit);
                String filepath = file.getAbsolutePath();
                // Paths containing "iPhoto Library" are not saved into the image directory
                // preference.
                if (!filepath.contains("iPhoto Library")) {
                    Prefs.getInstance().imageDir = filepath;
                }

                Project project = ProjectUtils.getCurrentProject(currentObject.getParentComponent());
                String objDir = project.projUtils.getProjectObjectFolder();
                Dimension imageSize = null;
                String hiResFilename = null;
                // The copy goes to a newly generated name in the project's object folder, keeping
                // the source file's extension.
                File destFile = new File(FileUtils.generateFilename(objDir, FileUtils.getExtension(filepath)));

                try {
                    hiResFilename = ImageToolKit.copyImage(file.getAbsolutePath(), destFile.getAbsolutePath());
                    imageSize = ImageToolKit.getImageSize(file.getAbsolutePath());

                    currentObject.copyHiresFile(file);
                }
                catch(Exception fe) {
                    ErrorHandler.handleError(fe, "An error was encountered while copying the image to the " +
                            Res.get("Common.project") + " object folder.");
                }
                // A null result, for example after a copy that threw, leaves the object's image
                // and properties unchanged.
                if(hiResFilename != null) {
                    currentObject.clearEffectStack();
                    currentObject.setSubImage(0, 0, (int)currentObject.getCurrentImage().getWidth(),
                            (int)currentObject.getCurrentImage().getHeight());
                    currentObject.clean();
                    currentObject.setPropertyValue("fileName", hiResFilename);
                    currentObject.setPropertyValue("originalFile", filepath);
                    currentObject.setBestFit();
                    // The high-resolution size is stored only when it could be read from the
                    // source file.
                    if(imageSize != null) {
                        currentObject.setPropertyValueInt("hires_Width", imageSize.width);
                        currentObject.setPropertyValueInt("hires_Height", imageSize.height);
                    }
                    currentObject.setSelected(true);
                    currentObject.getParentComponent().redraw = true;
                    Builder.mainDialog.getCanvas().render();
                    Builder.mainDialog.setProjectDirty();
                }
            }
            // The cursor is reset on every path through Replace, including a cancelled chooser.
            Builder.mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        else if(command.equals("Edit")) {
            ProjectCanvas canvas = Builder.mainDialog.getCanvas();
            JViewport viewPort = canvas.getViewport();
            if(viewPort != null) {
                // The object bounds are scaled into screen coordinates, so they can be compared
                // with the viewport's view rectangle.
                Rectangle objSize = canvas.scaleScreenRect(currentObject.getBoundary());
                Point objTop = objSize.getLocation();
                Rectangle vpRect = viewPort.getViewRect();
                Rectangle panelRect = canvas.getBounds();
                // maxX and maxY are the largest scroll offsets the canvas allows. They are floored
                // at zero when the view is larger than the canvas.
                int maxY = panelRect.height - vpRect.height;
                int maxX = panelRect.width - vpRect.width;
                if(maxY < 0) maxY = 0;
                if(maxX < 0) maxX = 0;
                // The view scrolls only when the object lies fully outside it. An object smaller
                // than the view is centred, then clamped. For example, with a view of 800x600, a
                // canvas of 2000x1500 and the object at (1500,1000,200,100), x = 1200 (maxX) and y
                // = 750.
                if(!vpRect.intersects(objSize)) {
                    int y = objTop.y;
                    int x = objTop.x;
                    if(objSize.width < vpRect.width) {
                        x = objSize.x - (vpRect.width - objSize.width) / 2;
                        if(x + objSize.width > maxX)
                            x = maxX;
                    }
                    if(objSize.height < vpRect.height) {
                        y = objSize.y - (vpRect.height - objSize.height) / 2;
                        if(y + objSize.height > maxY) {
                            y = maxY;
                        }
                    }
                    logger.debug("object y: " + y);

                    // Centring can produce negative offsets when the object is near the top or
                    // left edge, so both are floored at zero.
                    if (x < 0) {
                		x = 0;
                	}
                	if (y < 0) {
                		y = 0;
                	}
                    viewPort.setViewPosition(new Point(x, y));
                }
            }
            ShapeEditPalette palette = new ShapeEditPalette(mainDialog.getFrame(), currentObject);
            // The palette is built for any object but is shown only when it reports support for
            // it.
            if(palette.isSupported()) {
                palette.setVisible(true);
            }
        }      
        else if(command.equals("Choose Effect")) {
            chooseEffect();            
        }
        else if (command.equals("Colorize")) {
       		if (currentObject != null) {
       			// The task runs through the progress dialog. It reads the Colorization value at
       			// run time, which by then holds the newly picked color.
       			final Callable<Boolean> task = new Callable<Boolean>() {
       				@Override
       				public Boolean call() throws Exception {
       					int colorValue = currentObject.getPropertyValueInt("Colorization");
       					ColorFilter colorFilter = new ColorFilter(colorValue);
       					// The screen image is recolored and replaced before the try. A failure in
       					// the file steps leaves the on-screen change in place, and the task still
       					// returns TRUE.
       					BufferedImage image = colorFilter.processImage(currentObject.getCurrentImage());
       					currentObject.setCurrentImage(image);
       					try {       					
       						// There are four progress steps: the low-resolution file is updated,
       						// the print image is loaded, it is recolored, and it is saved.
       						progressDialog.setCurrentMaximum(4);
       						progressDialog.setCurrentValue(1);
       						currentObject.updateLoResFile();
       						progressDialog.setCurrentValue(2);
       						BufferedImage printImage = currentObject.getPrintImage(currentObject.getPropertyValue("hiresFileName"));
       						logger.debug("Hires image size: " + printImage.getWidth() + "x" + printImage.getHeight());
       						logger.debug("Applying recolor effect");
       						printImage = colorFilter.processImage(printImage);
       						progressDialog.setCurrentValue(3);
       						String filename = currentObject.saveAsPrintImage(printImage);
       						logger.debug("Recolor effect applied and saved: " + filename);
       						progressDialog.setCurrentValue(4);
       						Builder.mainDialog.setProjectDirty();
       					}
       					catch(Exception e) {
       						ErrorHandler.logError(e);
       					}
       					return Boolean.TRUE;
       				}
       			}; 

       			// The old color is read before the dialog opens, so the undo edit can restore it
       			// together with both file names.
       			int oldColor = currentObject.getPropertyValueInt("Colorization");
       			ImageRecolorDlg rd = new ImageRecolorDlg(mainDialog.getFrame(), currentObject);

      	        rd.setLocationRelativeTo(mainDialog.getCanvas());
       			rd.setVisible(true);
       			if(rd.success) {
       				Color pickedColor = rd.getChosenColor();
       				// The undo edit is posted before the new color is stored and before the files
       				// are rewritten.
       				Undo_PropertyEdit edit = new Undo_PropertyEdit(currentObject, "Recolor", "fileName", currentObject.getPropertyValue("fileName"));
       				edit.addElement("hiresFileName", currentObject.getPropertyValue("hiresFileName"));
       				edit.addElement("Colorization", oldColor);
       				Builder.mainDialog.getUndo().postEdit(edit);
       				currentObject.setPropertyValueInt("Colorization", pickedColor.getRGB());               				
       				progressDialog = new WaitProgressDlg(Builder.mainDialog.getFrame(), "Applying Color", task);
       				progressDialog.centerScreen();
       			}
       		}
        }
        else if(command.equals("Redeye")) {
            // Without an image, only a message is shown. The branch still ends in the common
            // redraw.
            if(currentObject.getCurrentImage() == null) {
                JOptionPane.showMessageDialog(mainDialog.getFrame(),
                        "<html>The picture box does not have an image yet. Please fill<br>in the picture box before trying to use the Redeye tool.</html>",
                        "No Image", JOptionPane.ERROR_MESSAGE);
            }
            else {
                RedEyeDialog redEyeDialog = new RedEyeDialog(mainDialog.getFrame(), "Remove Red Eye", currentObject);
                redEyeDialog.setVisible(true);
                // OPTION 0 keeps the dialog's result. OPTION -1 only restores the hires file name
                // the dialog reports, if any; the hires worker keeps the file it starts from.
                // Any other value changes nothing.
                if (redEyeDialog.OPTION == 0) {
                	// The object is captured in a final local variable, so the anonymous redo acts
                	// on this photo even after currentObject moves on.
                	final ImageObject photo = currentObject;
                	Undo_PropertyEdit edit = new Undo_PropertyEdit(currentObject, "Redeye", "fileName", currentObject.getPropertyValue("fileName")) {
                		// the corrected files come back holding the effects, as after OK
                		public void redo() {
                			super.redo();
                			startFromCorrectedFile(photo);
                		}
                	};
                	// The undo edit records the hires file name that the dialog reports, not the
                	// object's current property value.
                	edit.addElement("hiresFileName", redEyeDialog.getResetHiresFileName());
                	Builder.mainDialog.getUndo().postEdit(edit);
                	currentObject.setCurrentImage(redEyeDialog.getImage());
                	// The backup is a deep copy: copyData(null) allocates a new raster with the
                	// same color model and alpha setting, so later edits to the current image do
                	// not reach the backup.
                	BufferedImage current = currentObject.getCurrentImage();
                	ColorModel colorModel = current.getColorModel();
                	boolean premultiplied = colorModel.isAlphaPremultiplied();
                	WritableRaster raster = current.copyData(null);
                	currentObject.setBackupImage(new BufferedImage(colorModel, raster, premultiplied, null));
                	// the backup and the high-resolution file now hold the effects
                	startFromCorrectedFile(currentObject);
                	currentObject.imageModified = true;
                	currentObject.saveModifiedImage();
                	Builder.mainDialog.setProjectDirty();
                }
                else if (redEyeDialog.OPTION == -1) {
                	String filename = redEyeDialog.getResetHiresFileName();
                	if (filename != null) {
                		logger.debug("Resetting hires filename to " + filename);
                		currentObject.setPropertyValue("hiresFileName", filename);
                	}
                }
              	redEyeDialog.dispose(); 
            }
        }
        else if(command.equals("Image Shape")) {
            // The source of an Image Shape event is taken to be a combo box. A null selection
            // leaves the shape unchanged.
            JComboBox combo = (JComboBox)e.getSource();
            String direction = (String)combo.getSelectedItem();
            if(direction != null)
                applyShapeType(combo.getSelectedIndex());
        }
        else if(command.equals("Choose Shape")) {
            PhotoShapesDialog dialog = new PhotoShapesDialog(mainDialog.getFrame());
            dialog.setLocationRelativeTo(mainDialog.getCanvas());
            // The dialog is preselected with the current shape only when the object already has a
            // type property.
            if(currentObject.getPropertyValue("type")!=null)
            	dialog.setChosenShape(currentObject.getPropertyValueInt("type"),
                currentObject.getPropertyValue("customShapeName"));
            dialog.setVisible(true);
            // A negative index means no shape was chosen. For a custom shape, type 20, the chosen
            // name is stored as well.
            int idx = dialog.getChosenShape();
            if(idx >= 0) {
                applyShapeType(idx);
                if(ShapeObject.getShapeType(idx) == 20)
                    currentObject.setPropertyValue("customShapeName", dialog.getChosenShapeName());
            }
            dialog.dispose();
        }
        else if(command.equals("Toggle Shape")) {
             // The command alternates between no type and the shape for type 0. The shape for type
             // 4 removes the type property in applyShapeType.
             if(currentObject.getPropertyValue("type") == null) {
                applyShapeType(ShapeObject.getShapeIndex(0));
             }
             else {
                applyShapeType(ShapeObject.getShapeIndex(4));
             }
        }
        
         // currentObject can still be null here when no selection was set, so the common redraw is
         // skipped.
         if (currentObject == null) return;
         currentObject.getParentComponent().redraw = true;
         mainDialog.getCanvas().render();
    }

    /**
     * The undo edit depends on the object's state. Without an image, a move edit saves the
     * boundary. With an image, the rotation is pushed onto the effect stack first, then an image
     * edit is posted.
     */
    private void rotate (int direction) {
        if(currentObject.getCurrentImage() == null) {
            Undo_MoveEdit imageEdit = new Undo_MoveEdit(currentObject, currentObject.getBoundary());
            Builder.mainDialog.getUndo().postEdit(imageEdit);
        }
        else {
            currentObject.addEffect(direction);
        	Undo_ImageEdit imageEdit = new Undo_ImageEdit(currentObject);
            Builder.mainDialog.getUndo().postEdit(imageEdit);
        }
        applyRotateImage(direction);        
    }

    
    /**
     * Public entry point that rotates the pixels, then remaps the sub-rectangle and swaps the
     * boundary's sides. It re-reads the first selected object, so it acts on the current
     * selection.
     */
    public void applyRotateImage(int direction)
    {
    	if (editObjects!=null) currentObject = (ImageObject) editObjects.get(0);

        if(currentObject.getCurrentImage() != null) {
            BufferedImage rotateImage = RotateImageFilter.processImage(currentObject.getCurrentImage(), direction);
            currentObject.setCurrentImage(rotateImage);
        }
       
        if (currentObject.isSubImage && currentObject.getCurrentImage()!=null) { 
        	// The height and width used here are those of the rotated image. For left rotation of
        	// a 400x300 image with sub-rectangle (10,20,100,50), ih is 400, which gives (20,
        	// 400-10-100=290, 50, 100).
        	if (direction == 20) {
        		int x = currentObject.sX;
        		int y = currentObject.sY;
        		int w = currentObject.sW;
        		int h = currentObject.sH;
        		currentObject.sX = y;
        		int ih = (int)currentObject.getCurrentImage().getHeight();
        		currentObject.sY = ih - x - w;
        		currentObject.sW = h;
        		currentObject.sH = w;
        	}
        	else if (direction == 21) {
        		int x = currentObject.sX;
        		int y = currentObject.sY;
        		int w = currentObject.sW;
        		int h = currentObject.sH;
        		int iw = (int)currentObject.getCurrentImage().getWidth();
        		currentObject.sX = iw - y - h;
        		currentObject.sY = x;
        		currentObject.sW = h;
        		currentObject.sH = w;        		
        	}
        }
        else { 
        	// Without a sub-image, or without an image, only the width and height are swapped.
        	int w = currentObject.sW;
        	currentObject.sW = currentObject.sH;
        	currentObject.sH = w;
        }

        Rectangle objInfo = currentObject.getBoundary();
        // The boundary keeps its position and swaps width and height. subRect is then rebuilt from
        // the updated fields so both stay in step.
        currentObject.adjustRect((int)objInfo.getHeight(), (int)objInfo.getWidth());
        currentObject.subRect = new Rectangle(currentObject.sX, currentObject.sY, currentObject.sW, currentObject.sH);

    }
    
    private void applyShapeType(int idx) {
        // An object without a type property is treated as if its old type were 4. That is the same
        // state type 4 leaves, since it removes the property.
        boolean removedOnly = false;
        String propExists = currentObject.getPropertyValue("type");
        if(propExists == null) removedOnly = true;
        // With no type set and index 0, there is nothing to remove, so no undo edit is posted and
        // the redraw runs as usual.
        if(removedOnly && idx == 0) return;

        int type = ShapeObject.getShapeType(idx);
        int oldType = currentObject.getPropertyValueInt("type");
        if(removedOnly) oldType = 4;
        // An undo edit and the side effects below happen only when the type actually changes.
        // Reapplying the same type only rewrites the property.
        if(oldType != type) {
            Undo_PropertyEdit edit = new Undo_PropertyEdit(currentObject, Res.get("ImageEditor.UndoEdit"), "type", oldType);
            if (!currentObject.dropShadow) {
            	edit.setInitFlagOnUndo(false);
            }
            Builder.mainDialog.getUndo().postEdit(edit);
            Builder.mainDialog.setProjectDirty();
            // A missing sides value gets a default of 5, so the chosen shape always has a side
            // count.
            if (currentObject.getPropertyValue("sides") == null) {
            	currentObject.setPropertyValueInt("sides", 5);
            }
            Rectangle b = currentObject.getBoundary();
    		currentObject.setShadowWidthHeight(b.width, b.height);
        }
        currentObject.setPropertyValueInt("type", type);
        if(type == 4) {
            currentObject.removeProperty("type");
            return;
        }
        // The first shape on an image without a sub-image sets the sub-rectangle to the whole
        // image. The s fields and subRect are set to the same values.
        if(!currentObject.isSubImage && currentObject.getCurrentImage() != null) {
            currentObject.isSubImage = true;
            currentObject.sX = 0;
            currentObject.sY = 0;
            currentObject.sW = (int)currentObject.getCurrentImage().getWidth();
            currentObject.sH = (int)currentObject.getCurrentImage().getHeight();
            currentObject.subRect.x = 0;
    	    currentObject.subRect.y = 0;
    	    currentObject.subRect.width = currentObject.sW;
    	    currentObject.subRect.height = currentObject.sH;
        }
    }

    private void chooseEffect() {
    	// Without an image the dialog never opens.
    	if (currentObject.getCurrentImage() == null) {
        	return;
    	}
    	MainDialog mainDialog = Builder.mainDialog;
        PhotoEffectsDialog d = mainDialog.getDialogManager().getPhotoEffectsDialog(mainDialog.getFrame(), currentObject, imageEffects);
        d.setLocationRelativeTo(Builder.mainDialog.getFrame());
        d.setVisible(true);
        int effect = d.getEffect();
        // A negative effect means the dialog was dismissed. Only dispose runs.
        if( effect >= 0) {
            int variation = d.getVariation();
            JList pageList = mainDialog.getPageTable().getJList();
            int selectedSlides[] = pageList.getSelectedIndices();
            // With several pages selected, the user chooses. NO applies the effect to the current
            // object only, YES applies it to every photo on the selected pages, and CANCEL does
            // nothing.
            if(selectedSlides.length > 1) {
                int applyAll = JOptionPane.showConfirmDialog(mainDialog.getFrame(),
                        "You have multiple pages selected.\n"+
                                    "Do you want to apply this effect to all photos\n"+
                                    "on the selected pages?",
                        "Apply To All",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if(applyAll == JOptionPane.NO_OPTION) {
                    applyEffect(currentObject, effect, variation);
                }
                else if(applyAll == JOptionPane.YES_OPTION) {
                    ProjectComponent album = currentObject.getParentComponent();
                    // The album is the page's parent when the object sits on a Page, otherwise its
                    // direct parent.
                    if(album instanceof Page) {
                    	album = album.getParent();
                    }

                    for(int slideIdx : selectedSlides) {
                        // List indices are mapped to sub-component indices. A negative result
                        // skips that entry.
                        int slideNum = ProjectUtils.pageIndexToSubComponentIndex(album, slideIdx);
                        if(slideNum >= 0) {
                            ProjectComponent slide = (ProjectComponent)album.getSubComponents().get(slideNum);
                            List<PageObject> slideObjs = slide.getPageObjects();
                            for(Object objTemp : slideObjs) {
                                if(!(objTemp instanceof ImageObject))
                                    continue;
                                ImageObject curImageObj = (ImageObject)objTemp;
                                // Photos not yet loaded are initialised first. A failed init is
                                // ignored, and the effect is still applied.
                                if(curImageObj.getCurrentImage() == null) {
                                    try {
                                        curImageObj.init(mainDialog.getCanvas());
                                    }
                                    catch(Exception e) { }
                                }
                                applyEffect(curImageObj, effect, variation);
                                curImageObj.saveModifiedImage();
                                // An object whose parent is not the slide being walked gets
                                // clean() after its modified image is saved.
                                if(slide != curImageObj.getParentComponent()) {
                                    curImageObj.clean();
                                }
                            }
                            slide.redraw = true;
                        }
                        mainDialog.getPageTable().redrawAllChangedPageImages(album);
                    }
                    // After a bulk apply the whole undo history is discarded and the undo/redo
                    // controls are refreshed. No single undo covers the pages changed here.
                    mainDialog.getUndoManager().discardAllEdits();
                    mainDialog.refreshUndoRedo();
                }
            }
            else {
            	// With one page or fewer selected, every image object in the selection gets the
            	// effect, and other object types are skipped.
            	Iterator selIter = editObjects.iterator();
            	while (selIter.hasNext()) {
            		PageObject object = (PageObject)selIter.next();
                    if(object instanceof ImageObject) {
                    	ImageObject o = (ImageObject)object;
                        applyEffect(o, effect, variation);
                    }
                }
            }
        }
        d.dispose();
    }

    private void applyEffect(ImageObject imageObj, int effect, int variation) {
        // The effect is recorded on the object's stack before the undo edit is built. Only then is
        // the pixel work done through the shared effects object.
        imageObj.addEffect(effect, variation);
        Builder.mainDialog.getUndo().postEdit( new Undo_ImageEdit(imageObj));
        imageEffects.applyEffect(imageObj, effect, variation);
        Builder.mainDialog.setProjectDirty();
    }

    /**
     * After Red Eye OK and its redo: the photo's files hold its effects, so none is queued again
     * and the hires worker starts from the corrected high-resolution file.
     */
    private static void startFromCorrectedFile(ImageObject photo) {
        photo.effectStack.clear();
        // The hiresFileName property is read at call time. The worker starts from whatever file
        // that property names when this runs.
        photo.modifyHiresImage.setFilename(photo.getPropertyValue("hiresFileName"));
    }
    
    /**
     * This relies on the caller setting currentObject first. The first call creates the combined
     * edit labelled with the resource text, and later calls add to it until the branch posts it
     * and clears the field.
     */
    private void recordUndoEdit() {
    	if (pendingUndoEdit == null) {
    		pendingUndoEdit = new Undo_ObjectsEdit(currentObject, Res.get("ImageEditor.UndoEdit")); 
    	}
    	else {
    		pendingUndoEdit.addElement(currentObject);
    	}
    }
   
}
