/*
 * Applies shape editing commands to a group of selected shape objects: scaling, solid or gradient
 * fills, image and background fills, outlines and shadows. A caller first hands over the selection
 * with setEdit. Each action event is then dispatched by its command string in actionPerformed,
 * which takes the first listed object as the current shape. Fill, outline and shadow changes walk
 * the whole list, moving the shared target field to each object and calling recordUndo, so every
 * changed object joins one pending undo edit. That edit is posted once at the end of
 * actionPerformed, after which the canvas is marked for redraw and rendered.
 */
package com.gallarel.framework;

import com.gallarel.dlog.BackgroundsDialog;
import com.gallarel.dlog.MMColorChooser;
import com.gallarel.dlog.MattePropertiesDialog;
import com.gallarel.dlog.ShadowPropertiesDialog;
import com.gallarel.dlog.ShapeImageDialog;
import com.gallarel.event.ProjectEvent;
import com.gallarel.framework.ui.FeatureMap;
import com.gallarel.model.PageObject;
import com.gallarel.model.Project;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.ShapeObject;
import com.gallarel.renderer.ImageToolKit;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.AddImageAction;
import com.gallarel.ui.undo.Undo_MoveEdit;
import com.gallarel.ui.undo.Undo_ObjectsEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.FileUtils;
import com.gallarel.util.Prefs;
import com.gallarel.util.ProjectDefines;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.batik.ext.awt.MultipleGradientPaint;

/**
 * Shape object editing: resizing, fills, outlines and shadows of the edited shapes.
 */
public class ShapeEditor implements ActionListener {

    /**
     * Single shared editor; the constructor is private, so every caller works with this instance
     * and its edit state.
     */
    public static final ShapeEditor INSTANCE = new ShapeEditor();

    /**
     * Shape currently being changed. It is set to the first selected object on each command, then
     * moved through the list by the multi-object loops, so after a loop it holds the last object.
     */
    private ShapeObject target;
    /**
     * Objects the commands act on, supplied by setEdit; every entry is cast to ShapeObject, so the
     * list must hold only shapes.
     */
    private List<PageObject> editObjects;
    /**
     * Undo edit gathered by recordUndo during one command; it is posted and reset to null at the
     * end of actionPerformed, so it never spans two commands.
     */
    private Undo_ObjectsEdit pendingEdit;

    private ShapeEditor() {
    }

    /**
     * Replaces the edit set. The list object held until now is cleared in place before the field
     * points to el, so el must be a different list instance from the one already held, or the new
     * edit set ends up empty. target is reset and chosen again on the next command.
     */
    public void setEdit(List<PageObject> el) {
        this.target = null;
        if (editObjects != null)
            editObjects.clear();
        editObjects = null;
        editObjects = el;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Requires a prior setEdit with a non-empty list: a null list throws NullPointerException,
        // an empty one IndexOutOfBoundsException, and a non-shape first entry ClassCastException.
        target = (ShapeObject) editObjects.get(0);
        String command = ae.getActionCommand();

        /*
         resize target & respond to the commands
         */

        if (command.equals("Zoom In")) {
            ShapeEditor e = this;
            Rectangle rect = e.target.getBoundary();

            /* don't make the shape bigger than the canvas */
            if (rect.getWidth() <= ProjectDefines.CanvasWidth && rect.getHeight() <= 600) {
                // Grows by 10 percent about the centre: a 200x100 shape at (50,50) becomes
                // 220x110, with x = 50 - 10 = 40 and y = 50 - 5 = 45. The size check above uses
                // the size before growth, so the last step can pass the limit by up to a tenth;
                // the int casts truncate.
                int w = (int) (rect.getWidth() * 11 / 10);
                int h = (int) (rect.getHeight() * 11 / 10);
                int x = rect.x - (int) ((w - rect.getWidth()) / 2);
                int y = rect.y - (int) ((h - rect.getHeight()) / 2);

                e.target.adjustRect(x, y, w, h);
                // Posted as its own undo step, separate from pendingEdit, using the boundary read
                // before adjustRect.
                Undo_MoveEdit edit = new Undo_MoveEdit(e.target, rect);
                Builder.mainDialog.getUndo().postEdit(edit);
            }

        } else if (command.equals("Zoom Out")) {
            ShapeEditor e = this;
            Rectangle rect = e.target.getBoundary();

            /* don't make the shape smaller than 30x30 */
            if (rect.getWidth() >= 30 && rect.getHeight() >= 30) {
                // Shrinks by the inverse factor about the centre: 220x110 at (40,45) gives
                // 200x100, with x = 40 - (200 - 220) / 2 = 50 and y = 50. The 30x30 check uses the
                // size before shrinking, so a 30-wide shape can end at 27.
                int w = (int) (rect.getWidth() * 10 / 11);
                int h = (int) (rect.getHeight() * 10 / 11);
                int x = rect.x - (int) ((w - rect.getWidth()) / 2);
                int y = rect.y - (int) ((h - rect.getHeight()) / 2);

                e.target.adjustRect(x, y, w, h);
                Undo_MoveEdit edit = new Undo_MoveEdit(e.target, rect);
                Builder.mainDialog.getUndo().postEdit(edit);
            }
        } else if (command.equals("NewColor")) {
            /*
             Use the color chooser to select the fill
             */
            MultipleGradientPaint old = Utility.stringToGradient(target.getPropertyValue("GradientDefinition"));
            // The chooser is seeded with the current fill colour and any gradient parsed from
            // GradientDefinition; a null result means nothing is applied and no undo is recorded.
            Paint np = pickColor(target.getPropertyValueInt("fillColor"), old, false);
            if (np != null) {
                // Applies the same paint to every selected shape, adding each one to the pending
                // undo edit before its properties change.
                Iterator iter = editObjects.iterator();
                while (iter.hasNext()) {
                    target = (ShapeObject) iter.next();
                    recordUndo();
                    applyPaint(np);
                }

                // target is the last shape from the loop; its page component is flagged for
                // redraw.
                if (target != null) {
                    target.getParentComponent().redraw = true;
                }

                /* reset with latest edit objects */
                Builder.mainDialog.getAlbumEditPanel().getCCShapeEdit().setEditObjects(editObjects);
            }
        } else if (command.equals("MatchColor")) {
            MultipleGradientPaint old = Utility.stringToGradient(target.getPropertyValue("GradientDefinition"));
            // Same as NewColor, except that pickerFirst opens the chooser on its colour picker
            // panel.
            Paint np = pickColor(target.getPropertyValueInt("fillColor"), old, true);
            if (np != null) {
                Iterator iter = editObjects.iterator();
                while (iter.hasNext()) {
                    target = (ShapeObject) iter.next();
                    recordUndo();
                    applyPaint(np);
                }

                if (target != null) {
                    target.getParentComponent().redraw = true;
                }

                /* reset with latest edit objects */
                Builder.mainDialog.getAlbumEditPanel().getCCShapeEdit().setEditObjects(editObjects);
            }
        } else if (command.equals("BlackShape")) {
            // Opaque black keeps each shape's existing alpha byte, because applyPaint replaces
            // only the RGB bits; white works the same way below.
            Iterator iter = editObjects.iterator();
            while (iter.hasNext()) {
                target = (ShapeObject) iter.next();
                recordUndo();
                applyPaint(Color.BLACK);
            }
        } else if (command.equals("WhiteShape")) {
            Iterator iter = editObjects.iterator();
            while (iter.hasNext()) {
                target = (ShapeObject) iter.next();
                recordUndo();
                applyPaint(Color.WHITE);
            }
        } else if (command.equals("Fill")) {
            // only an untiled image fill that exists in the project can be adjusted
            String fileName = target.getPropertyValue("fileName");
            if (fileName != null && !target.getPropertyValueBoolean("tileFill")) {
                Project p = ProjectUtils.getCurrentProject(target.getParentComponent());
                File f = new File(p.projUtils.getProjectObjectFolder(), fileName);
                // The adjustment dialog opens only when the referenced file is present in the
                // project's object folder; otherwise the command changes nothing.
                if (f.exists()) {
                    ShapeImageDialog sid = new ShapeImageDialog(Builder.mainDialog.getFrame(), target);
                    sid.setLocationRelativeTo(Builder.mainDialog.getCanvas());
                    sid.setVisible(true);
                    // Image settings are saved only when the dialog reports success; dispose runs
                    // on both paths.
                    if (sid.success) {
                        sid.saveImageSettings();
                        Builder.mainDialog.setProjectDirty();
                        Builder.mainDialog.getCanvas().render();
                    }
                    sid.dispose();
                }
            }
        } else if (command.equals("Fill Paper")) {
            // Both fill commands pass no directory; the second argument goes to the backgrounds
            // dialog and into its title and message text.
            fillBackground(null, "Background Paper");
        } else if (command.equals("Fill Background")) {
            fillBackground(null, Res.get("Dir_Paper"));
        } else if (command.equals("PICTURE")) {
            // We prompt for a picture and copy it into the project
            AddImageAction action = (AddImageAction) ActionFactory.getAction(AddImageAction.class);
            File file = action.choosePhoto();
            // A null result from choosePhoto leaves the shape unchanged.
            if (file != null) {
                String imageName = file.getName();
                Project p = ProjectUtils.getCurrentProject(target.getParentComponent());
                // The copy gets a newly generated name in the project object folder, keeping the
                // source file's extension.
                File dest = new File(FileUtils.generateFilename(
                        p.projUtils.getProjectObjectFolder(), FileUtils.getExtension(imageName)));

                String result = null;
                // Read before the copy attempt so the undo edit can restore the earlier value.
                String oldhiresFileName = target.getPropertyValue("hiresFileName");
                try {
                    result = ImageToolKit.copyImage(file.getAbsolutePath(), dest.getAbsolutePath());
                    target.copyHiresFile(file);
                } catch (Throwable ex) {
                    ErrorHandler.handleError(ex, "Unable to load image to place in shape object.");
                }

                /*
                 We successfully added the photo
                 */
                if (result != null) {
                    /*
                     Remember the chosen image
                     */
                    int i = imageName.indexOf("iPhoto Library");
                    // The image folder preference is updated only when the file name lacks the
                    // library marker substring.
                    if (i < 0) {
                        Prefs.getInstance().imageDir = file.getParent();
                    }

                    /*
                     Place it in the shape and set the external file name
                     */
                    int color = target.getPropertyValueInt("fillColor");
                    String fileName = target.getPropertyValue("fileName");
                    // The undo edit records fillColor, fileName and the earlier hiresFileName
                    // before they are overwritten below.
                    Undo_PropertyEdit pe = new Undo_PropertyEdit(target, "Shape Fill", "fillColor", color);
                    pe.addElement("fileName", fileName);
                    pe.addElement("hiresFileName", oldhiresFileName);
                    Builder.mainDialog.getUndo().postEdit(pe);
                    Builder.mainDialog.setProjectDirty();

                    // Dropping tileFill makes the new picture untiled.
                    target.removeProperty("tileFill");
                    target.setPropertyValue("fileName", result);
                    target.setPropertyValue("originalFile", file.getAbsolutePath());

                    /*
                     keep the alpha, set the color to near white
                     */
                    color &= 0xFF000000;
                    // Example: 0x80123456 masked gives 0x80000000, and the OR gives 0x80FEFEFE.
                    color = 0xFEFEFE | color;
                    target.setPropertyValueInt("fillColor", color);
                }
            }
        } else if (command.equals("Outline")) {
            editOutline();
        } else if (command.equals("Shadow")) {
            editShadow();
        }

        /*
         Post these edits...
         */
        if (pendingEdit != null) {
            // All objects changed by this command are undone together as one step.
            Builder.mainDialog.getUndo().postEdit(pendingEdit);
            pendingEdit = null;
        }

        if (target != null) {
            target.getParentComponent().redraw = true;
        }
        // Renders after every command, including unknown commands and cancelled dialogs.
        Builder.mainDialog.getCanvas().render();
    }

    /*
     Actually do the color fill.  This assumes that all the edit objects are ShapeObjects
     */
    private void applyPaint(Paint p) {
        // A solid colour replaces only the low 24 bits of fillColor, keeping the shape's alpha: a
        // current 0x80123456 with red 0xFFFF0000 gives 0x80FF0000. fillType becomes 90 and any
        // gradient definition is dropped.
        if (p instanceof Color) {
            int rval = target.getPropertyValueInt("fillColor");
            int newval = ((Color) p).getRGB();
            int temp = newval & 0x00FFFFFF;
            target.setPropertyValueInt("fillColor", (rval & 0xFF000000) | temp);
            target.setPropertyValueInt("fillType", 90);
            target.removeProperty("GradientDefinition");

            // A translucent chosen colour goes through adjustOpacity(0.10f); an opaque colour on a
            // shape whose old fillColor was exactly 0x1AFFFFFF goes through adjustOpacity(1f).
            if (((Color) p).getTransparency() == Transparency.TRANSLUCENT) {
                target.adjustOpacity(0.10f);
            } else if (rval == 0x1AFFFFFF) {
                target.adjustOpacity(1f);
            }
        } else if (p instanceof MultipleGradientPaint) {
            // A gradient is stored in its string form with fillType 91; fillColor is left
            // untouched.
            target.setPropertyValue("GradientDefinition", Utility.gradientToString((MultipleGradientPaint) p));
            target.setPropertyValueInt("fillType", 91);
        }

        /* in either case, drop any image fill settings */
        target.removeProperty("fileName");
        target.removeProperty("tileFill");
        target.removeProperty("xOffset");
        target.removeProperty("yOffset");
        target.removeProperty("wOffset");
        target.removeProperty("hOffset");
        // Only marks the project modified; undo recording is left to the caller through
        // recordUndo.
        Builder.mainDialog.setProjectDirty();
    }

    /**
     * Shows the backgrounds chooser. On success it fills the current target with the chosen file
     * and fires a BACKGROUND_CHANGED event carrying that file's parent folder.
     */
    private void fillBackground(String directory, String which) {
        BackgroundsDialog mainDialog = new BackgroundsDialog(Builder.mainDialog.getFrame(), null, which);
        mainDialog.setChooserOptions(Utility.buildString(Res.get("BkgndHeaderFillTitle"), which),
                Utility.buildString(Res.get("BkgndHeaderFillMsg"), which), true);
        mainDialog.setBrowseOtherOption(true);
        mainDialog.setVisible(true);
        if (mainDialog.succeeded()) {
            // The wait cursor set here is reset to the default at the end of fillShapeFile,
            // whatever its outcome.
            Builder.mainDialog.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String bkgnd = mainDialog.getSelectedBackground();
            fillShapeFile(bkgnd);
            File f = new File(bkgnd);
            ((AppFrame) Builder.mainDialog).fireProjectEvent(ProjectEvent.EVENT.BACKGROUND_CHANGED, f.getParentFile().getAbsolutePath(), null);
        }
        // Disposed on both the success and the cancel path.
        mainDialog.dispose();
    }

    /**
     * Puts an image file into the current target as its fill; target must already be set, as
     * actionPerformed does. A copy already recorded for this file is reused, otherwise the file is
     * copied; then an undo edit is posted and the fill, offsets and tiling are reset.
     */
    public void fillShapeFile(String fileName) {
        File file = new File(fileName);

        String result = null;
        Project p = ProjectUtils.getCurrentProject(target.getParentComponent());
        File dest = new File(FileUtils.generateFilename(
                p.projUtils.getProjectObjectFolder(), FileUtils.getExtension(fileName)));

        boolean doSave = true;
        String oldhiresFileName = target.getPropertyValue("hiresFileName");
        // A recorded entry is split into parts: the first names a file in the object folder, the
        // second a hires file name. Reuse needs that file to exist and a non-empty second part;
        // otherwise the entry is removed and the file is copied again.
        String old = ProjectUtils.getUsedBackground(fileName);
        if (old != null) {
            String parts[] = Utility.toArray(old);
            File f = new File(p.projUtils.getProjectObjectFolder(), parts[0]);
            if (f.exists() && parts.length > 1 && parts[1].length() > 0) {
                doSave = false;
                result = parts[0];
                target.setPropertyValue("hiresFileName", parts[1]);
            } else {
                ProjectUtils.removeUsedBackground(fileName);
            }
        }

        if (doSave) {
            try {
                result = ImageToolKit.copyImage(file.getAbsolutePath(), dest.getAbsolutePath());
                // Registers the copy under the source path, the same key looked up above.
                ProjectUtils.putUsedBackground(fileName, result, "");
                target.copyHiresFile(file);
            } catch (Throwable ex) {
                // The failure type text is formatted into the main message before reporting;
                // result stays null, so the shape is left as it was.
                String type = Res.get("ShapeEditor.FailImageLoadType");
                String msg = MessageFormat.format(Res.get("ShapeEditor.FailImageLoadMain"), type);
                ErrorHandler.handleError(ex, msg);
            }
        }

        /*
         Now change it in the page
         */
        if (result != null) {
            // The undo edit captures every property changed below (fill colour, type, gradient,
            // file names and all four offsets), so one undo restores the earlier fill.
            Undo_PropertyEdit pe;
            int color = target.getPropertyValueInt("fillColor");
            String filename = target.getPropertyValue("fileName");
            pe = new Undo_PropertyEdit(target, Res.get("ShapeEditor.UndoEdit"), "fillColor", color);
            pe.addElement("fillType", target.getPropertyValueInt("fillType"));
            pe.addElement("GradientDefinition", target.getPropertyValue("GradientDefinition"));
            pe.addElement("fileName", filename);
            pe.addElement("hiresFileName", oldhiresFileName);
            pe.addElement("xOffset", target.getPropertyValueInt("xOffset"));
            pe.addElement("yOffset", target.getPropertyValueInt("yOffset"));
            pe.addElement("wOffset", target.getPropertyValueInt("wOffset"));
            pe.addElement("hOffset", target.getPropertyValueInt("hOffset"));
            Builder.mainDialog.getUndo().postEdit(pe);
            Builder.mainDialog.setProjectDirty();

            target.setPropertyValue("fileName", result);
            target.setPropertyValue("originalFile", fileName);

            /*
             keep the alpha, set the color to near white
             */
            color &= 0xFF000000;
            color = 0xFEFEFE | color;
            target.setPropertyValueInt("fillColor", color);

            // fillType becomes 92 and rotateImage is turned on; any gradient definition is
            // dropped.
            target.setPropertyValueInt("fillType", 92);
            target.setPropertyValueBoolean("rotateImage", true);
            target.removeProperty("GradientDefinition");

            /* reset all the offsets */
            target.removeProperty("xOffset");
            target.removeProperty("yOffset");
            target.removeProperty("wOffset");
            target.removeProperty("hOffset");

            Dimension dim = null;
            // A size read failure leaves dim null, which skips cropping and clears tiling when
            // tiling is enabled.
            try {
                dim = ImageToolKit.getImageSize(fileName);
            } catch (Exception ex) {
            }

            /*
             crop background image to best fit
             */
            boolean autoCrop = FeatureMap.getInstance().get("CropBackgroundOnAdd");
            // Offsets centre the crop: with s = 0.5, an image 400 pixels wider than the max print
            // width and diffWidth 100, the width term is 200 + 100 = 300, so wOffset is 300 and
            // xOffset -150; height works the same way.
            if (dim != null && autoCrop) {
                float s = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
                float smallImageScaledWidthFactor = s * (dim.width - ProjectDefines.getMaxPrintSize().width);
                float smallImageScaledHeightFactor = s * (dim.height - ProjectDefines.getMaxPrintSize().height);
                Rectangle target_bounds = target.getBestImageFit(dim.getWidth(), dim.getHeight());
                int diffWidth = ProjectDefines.CanvasWidth - target_bounds.width;
                int diffHeight = 600 - target_bounds.height;
                target.setPropertyValueInt("xOffset", -Math.round((smallImageScaledWidthFactor + diffWidth) / 2f));
                target.setPropertyValueInt("yOffset", -Math.round((smallImageScaledHeightFactor + diffHeight) / 2f));
                target.setPropertyValueInt("wOffset", Math.round(smallImageScaledWidthFactor + diffWidth));
                target.setPropertyValueInt("hOffset", Math.round(smallImageScaledHeightFactor + diffHeight));
            }

            /*
             tile the image when it is smaller than the shape
             */
            boolean tile = FeatureMap.getInstance().get("AllowBackgroundTiling");
            if (tile) {
                Rectangle target_bounds = target.getBoundary();
                float s = ProjectDefines.getScaleFactor(ProjectDefines.LANDSCAPE);
                float boxWidth = target_bounds.width;
                float boxHeight = target_bounds.height;
                // With s = 0.5, an 800x600 image scales to 400x300; in a 500x300 shape the width
                // falls short, so tileFill is set.
                boolean auto_tile = dim != null && (s * dim.height < boxHeight || s * dim.width < boxWidth);
                if (auto_tile) {
                    target.setPropertyValueBoolean("tileFill", true);
                } else {
                    target.removeProperty("tileFill");
                }
            }
        }
        // Runs even when no result was produced, restoring the cursor set by fillBackground.
        Builder.mainDialog.getCanvas().setCursor(Cursor.getDefaultCursor());
    }

    /*
     The color changing is done here.  The selection state of the shape is
     restored once the chooser has been created.
     */
    private Paint pickColor(int color, MultipleGradientPaint gp, boolean pickerFirst) {
        // Returns the chooser's paint, a Color or a gradient, or null when it yields none. With
        // the CustomGradientPalette feature on, the chooser gets the current gradient and opens on
        // the gradient panel when one exists. Only a true selection state is restored.
        boolean selectstate = target.isSelected();
        MMColorChooser cc;
        Paint p = null;

        if (FeatureMap.getInstance().get("CustomGradientPalette")) {
            cc = new MMColorChooser(Builder.mainDialog.getFrame(), Res.get("FillColorTitle"), new Color(color), gp, null, true);
            if (gp != null) {
                cc.selectGradientPanel();
            }
        } else {
            cc = new MMColorChooser(Builder.mainDialog.getFrame(), Res.get("FillColorTitle"), new Color(color), null);
        }

        // Custom alpha lets the chosen colour be translucent, which applyPaint turns into an
        // opacity change.
        cc.SetCustomAlphaSupport(true);
        if (selectstate) {
            target.setSelected(true);
        }

        if (pickerFirst) {
            cc.selectColorPickerPanel(cc);
        }
        cc.setVisible(true);
        if (cc.getPaint() != null) {
            p = cc.getPaint();
        }

        return p;
    }

    /**
     * The first call in a command creates the edit with the current target, and later calls add to
     * it. Every loop calls it once per object before changing it, so a multi-shape change becomes
     * a single undo step.
     */
    private void recordUndo() {
        if (pendingEdit == null) {
            pendingEdit = new Undo_ObjectsEdit(target, Res.get("ShapeEditor.UndoEdit"));
        } else {
            pendingEdit.addElement(target);
        }
    }

    /**
     * Opens the outline dialog seeded from the current target. On success it writes thickness and
     * colour to every selected shape, and optionally to the page or to every unlocked sibling
     * component.
     */
    private void editOutline() {
        if (target == null) {
            return;
        }

        boolean selectstate = target.isSelected();
        MattePropertiesDialog mpd = new MattePropertiesDialog(Builder.mainDialog.getFrame());
        mpd.setLocationRelativeTo(Builder.mainDialog.getCanvas());

        int thickness = target.getPropertyValueInt("outlineThickness");
        // A stored thickness of 0 is shown in the dialog as 2, and the dialog always opens with
        // outlines enabled.
        thickness = thickness == 0 ? 2 : thickness;
        mpd.setMatteWidth(thickness);

        int color = target.getPropertyValueInt("outlineColor");
        mpd.setMatteColor(new Color(color));

        mpd.setMatteEnabled(true);
        mpd.setForShapeEdit(target);
        mpd.setVisible(true);

        if (selectstate) {
            target.setSelected(true);
        }

        if (mpd.success) {
            int newval = mpd.getMatteWidth();
            // Switching outlines off in the dialog stores thickness 0.
            if (!mpd.getMatteEnabled()) {
                newval = 0;
            }
            Iterator iter = editObjects.iterator();
            while (iter.hasNext()) {
                target = (ShapeObject) iter.next();
                recordUndo();
                target.setPropertyValueInt("outlineThickness", newval);
                target.setPropertyValueInt("outlineColor", mpd.getMatteColor().getRGB());
                // resetShadow runs after each shape's outline changes.
                target.resetShadow();
            }

            if (mpd.getApplyToPage()) {
                /* map the values from the matte properties dialog to the apply-to-all parameters */
                Builder.mainDialog.getCommander().applyMatteToAllObjectsOfType(ShapeObject.class, target.getParentComponent(),
                        mpd.getMatteColor(), newval, mpd.getMatteEnabled());
            } else if (mpd.getApplyToAll()) {
                // Apply-to-all climbs from the target's component to its parent and applies the
                // matte to each unlocked child component of it.
                ProjectComponent ar = target.getParentComponent();
                ar = ar.getParent();
                for (ProjectComponent child : ar.getSubComponents()) {
                    if (child.isLocked()) {
                        continue;
                    }
                    Builder.mainDialog.getCommander().applyMatteToAllObjectsOfType(ShapeObject.class, child, mpd.getMatteColor(), newval, mpd.getMatteEnabled());
                }
                Builder.mainDialog.getPageTable().repaintAllSlides();
                Builder.mainDialog.getDesktopPane().repaintAllFrames();
                // The undo history is discarded after this bulk change; the pending edit for the
                // selected shapes is still posted afterwards by actionPerformed.
                Builder.mainDialog.getUndoManager().discardAllEdits();
                Builder.mainDialog.refreshUndoRedo();
            }
            Builder.mainDialog.setProjectDirty();
        }
    }

    /**
     * Opens the shadow dialog, seeding it from the target when its shadow is on, then applies or
     * removes shadows on every selected shape and optionally on the page or its parent.
     */
    private void editShadow() {
        boolean selectstate = target.isSelected();

        // A wait cursor covers dialog construction and is reset before the dialog is shown.
        Builder.mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ShadowPropertiesDialog spd = new ShadowPropertiesDialog(Builder.mainDialog.getFrame());
        spd.setType(3);
        spd.setShapeObject(target);

        // Values are loaded only when a shadow exists; otherwise the dialog keeps its own
        // defaults.
        boolean shadow = target.getPropertyValueBoolean("shadow");
        if (shadow) {
            int r = target.getPropertyValueInt("shadowred");
            int g = target.getPropertyValueInt("shadowgreen");
            int b = target.getPropertyValueInt("shadowblue");
            float opacity = (float) target.getPropertyValueDouble("shadowopacity");
            float blur = (float) target.getPropertyValueDouble("blur");
            int offsetx = target.getPropertyValueInt("offsetx");
            int offsety = target.getPropertyValueInt("offsety");
            Color shadowColor = new Color(r, g, b);
            spd.setShadowColor(shadowColor);
            spd.setShadowOpacity(opacity);
            spd.setBlurRatio(blur);
            Point p = new Point(offsetx, offsety);
            spd.setShadowOffset(p);
        }

        // The dialog always opens with shadows enabled, even for a shape that has none.
        spd.setShadowEnabled(true);

        Builder.mainDialog.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        spd.setVisible(true);

        if (selectstate) {
            target.setSelected(true);
        }

        if (spd.success) {
            Builder.mainDialog.setProjectDirty();

            if (spd.getShadowEnabled()) {
                // Each shape joins the undo edit, then gets the same colour, opacity, blur and
                // offset.
                Iterator iter = editObjects.iterator();
                while (iter.hasNext()) {
                    target = (ShapeObject) iter.next();
                    recordUndo();
                    target.setPropertyValueBoolean("shadow", true);
                    target.setPropertyValueDouble("shadowopacity", spd.getShadowOpacity());
                    target.setPropertyValueDouble("blur", spd.getBlurRatio());
                    Color c = spd.getShadowColor();
                    target.setPropertyValueInt("shadowred", c.getRed());
                    target.setPropertyValueInt("shadowgreen", c.getGreen());
                    target.setPropertyValueInt("shadowblue", c.getBlue());
                    Point p = spd.getShadowOffset();
                    target.setPropertyValueInt("offsetx", p.x);
                    target.setPropertyValueInt("offsety", p.y);
                    target.resetShadow();
                }
            } else {
                Iterator iter = editObjects.iterator();
                while (iter.hasNext()) {
                    target = (ShapeObject) iter.next();
                    // When shadows are switched off, only shapes that had one join the undo edit;
                    // every shape still gets shadow false.
                    boolean oldShadow = target.getPropertyValueBoolean("shadow");
                    if (spd.getShadowEnabled() != oldShadow) {
                        recordUndo();
                    }
                    target.setPropertyValueBoolean("shadow", false);
                    target.resetShadow();
                }
            }
            // Page scope uses the target's component and all scope its parent; target here is the
            // last shape from the loops.
            if (spd.getApplyToPage() || spd.getApplyToAll()) {
                ProjectComponent ar = target.getParentComponent();
                if (spd.getApplyToAll()) {
                    ar = ar.getParent();
                }
                Builder.mainDialog.getCommander().applyShadowToAll(ShapeObject.class, ar, spd.getShadowColor(),
                        spd.getShadowOffset(), spd.getShadowEnabled(), spd.getBlurRatio(), spd.getShadowOpacity());
                if (spd.getApplyToAll()) {
                    Builder.mainDialog.getPageTable().repaintAllSlides();
                    Builder.mainDialog.getDesktopPane().repaintAllFrames();
                    // Reselects the edited objects after the bulk change, then renders.
                    Builder.mainDialog.getAlbumEditPanel().selectPageObjects(editObjects);
                    if (target == null) {
                        target = (ShapeObject) editObjects.get(0);
                    }
                    Builder.mainDialog.getCanvas().render();
                }
            }
        }
        // Disposed whether or not the dialog succeeded.
        spd.dispose();
    }
}
