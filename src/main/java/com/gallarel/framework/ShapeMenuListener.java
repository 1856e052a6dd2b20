/*
 * Turns commands from a shape's popup menu and combo boxes into edits on one ShapeObject: shape
 * type, 10 percent zoom steps, fill colors, gradients and images, line join, outline and shadow. A
 * caller first hands the target shape to the shared instance through setShape. actionPerformed
 * then dispatches on the action command string and opens a dialog where a choice is needed. Old
 * property values are read into an Undo_PropertyEdit or Undo_MoveEdit and posted before new values
 * are written, so undo can restore them. Color fills go through recordFillUndo and then
 * applyPaint; image fills go through fillWithImage, which reuses earlier imports recorded per
 * source path.
 */
package com.gallarel.framework;

import com.gallarel.dlog.FileChooserDialog;
import com.gallarel.dlog.ColorChooserDialog;
import com.gallarel.dlog.ImageChooserDialog;
import com.gallarel.dlog.ImageSelectDialog;
import com.gallarel.dlog.OutlineDialog;
import com.gallarel.dlog.ShadowDialog;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.ui.undo.Undo_MoveEdit;
import com.gallarel.model.ProjectComponent;
import com.gallarel.model.ProjectUtils;
import com.gallarel.model.Project;
import com.gallarel.model.ShapeObject;
import com.gallarel.slideshow.ImageLoader;
import com.gallarel.util.DisplayUtil;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.FileNames;
import com.gallarel.util.Messages;
import com.gallarel.util.Preferences;
import com.gallarel.util.UiUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.apache.batik.ext.awt.MultipleGradientPaint;

/**
 * ActionListener for changing shape colors and other settings from popup menu
 * associated with a shape. Shared as a single instance.
 */
public final class ShapeMenuListener implements ActionListener {
    /**
     * Single shared listener. Because there is only one, every menu that uses it acts on whichever
     * shape was passed to setShape most recently.
     */
    public static final ShapeMenuListener instance = new ShapeMenuListener();
    /**
     * Target of every command. It must be set before actionPerformed runs, since the method ends
     * by dereferencing it for each command, including unrecognised ones.
     */
    private ShapeObject shape;

    /**
     * Private so that the shared instance is the only one.
     */
    private ShapeMenuListener() {
    }

    /**
     * Called before a popup or combo fires, so that the following actionPerformed edits this
     * shape; it replaces any previous target.
     */
    public final void setShape(ShapeObject shape) {
        this.shape = shape;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActionListener interface methods
    ///////////////////////////////////////////////////////////////////////////
    public final void actionPerformed(ActionEvent e) {
        // The command string alone picks the branch. A string no branch matches still falls
        // through to the redraw at the end.
        String name = e.getActionCommand();
        // Stays null unless the event came from a combo box, so the "Shape" and "Border Style"
        // branches, which read the combo's index, must be triggered from a JComboBox.
        JComboBox combo = null;
        if (e.getSource() instanceof JComboBox) {
            combo = (JComboBox) e.getSource();
            combo.getSelectedItem();
        }

        if (name.equals("Shape")) {
            int shapeId = combo.getSelectedIndex();
            //Now convert the drop down option's index to a shape type
            ShapeMenuListener self = this;
            // Drop-down positions are not shape types themselves; ShapeObject maps the index to
            // the stored type value.
            int shapeType = ShapeObject.getShapeType(shapeId);
            // The old type is read before setPropertyValueInt so the undo edit can restore it.
            int oldType = self.shape.getPropertyValueInt("type");

            // The edit stays null when the type did not change; the later null check then skips
            // both the undo post and the dirty flag.
            Undo_PropertyEdit edit = null;
            if (oldType != shapeType) {
                // register edit for undo
                edit = new Undo_PropertyEdit(self.shape,
                        "Shapes and Lines Change",
                        "type", oldType);
            }
            // The shadow is reset after the type change because the outline it follows has
            // changed.
            self.shape.setPropertyValueInt("type", shapeType);
            self.shape.resetShadow();

            if (shapeType == 13) {
                // selected shape type keeps equal width and height
                if (oldType != shapeType) {
                    Rectangle rect = self.shape.getBoundary();
                    // For example, 120 by 80 becomes 80 by 80 at the same x and y. The edit
                    // already exists here because this path needs oldType != shapeType, and it
                    // records the old 120 and 80 so undo restores both.
                    if (rect.width != rect.height) {
                        // width or height is bigger so squeeze that to be same as
                        // other dimension
                        edit.addElement("width", rect.width);
                        edit.addElement("height", rect.height);
                        int unifyingSize = Math.min(rect.width, rect.height);
                        self.shape.adjustRect(rect.x, rect.y, unifyingSize, unifyingSize);
                    } else {
                        // width and height are already the same, reapply the bounds
                        self.shape.setObjectRect(rect);
                    }
                }
            } else if (oldType == 13) {
                // reapply the bounds when leaving that shape type
                Rectangle rect = self.shape.getBoundary();
                // Re-setting the same rectangle lets the shape rebuild its geometry for the new
                // type without moving.
                self.shape.setObjectRect(rect);
            }
            if (edit != null) {
                // registered a modification to a special property
                AppContext.instance.getUndoSupport().postEdit(edit);
                // The dirty flag is raised only together with a posted edit, so choosing the same
                // type again leaves the project clean.
                AppContext.instance.setProjectDirty();
            }
            // Pushes the shape back into the album edit panel's shape editor so that its controls
            // show the new type.
            Builder.mainDialog.getAlbumEditPanel().getCCShapeEdit().setEditObject(self.shape);
        } else if (name.equals("Zoom In")) {
            ShapeMenuListener self = this;
            Rectangle rect = self.shape.getBoundary();
            // Growth is allowed only while the current size is within the page width and 600 high.
            // One step can therefore end up to 10 percent past those limits.
            if (!(rect.getWidth() > DisplayUtil.pageWidth) && !(rect.getHeight() > 600)) {
                // widthincreased by 10 percent
                int newWidth = (int) ((rect.getWidth() * 11) / 10);
                // height increased by 10 percent
                int newHeight = (int) ((rect.getHeight() * 11) / 10);
                // to keep shape centered from top left corner
                // move up and left by half of size increase
                int newX = rect.x - (int) (newWidth - rect.getWidth()) / 2;
                // The cast applies to the difference before the integer halving. For example,
                // width 200 becomes 220 and x moves left by 10; width 33 becomes 36 (36.3
                // truncated), and x moves left by 1 because 3/2 truncates.
                int newY = rect.y - (int) (newHeight - rect.getHeight()) / 2;
                // adjustRect receives the grown bounds; the rect captured above still holds the
                // old bounds for the undo edit.
                self.shape.adjustRect(newX, newY, newWidth, newHeight);
                // The edit gets the bounds read before adjustRect, which is what undo
                // restores.
                AppContext.instance.getUndoSupport().postEdit(new Undo_MoveEdit(self.shape, rect));
            }

        } else if (name.equals("Zoom Out")) {
            ShapeMenuListener self = this;
            Rectangle rect = self.shape.getBoundary();
            // Shrinking stops once either side is under 30 pixels. A side of exactly 30 can still
            // shrink once, to 27.
            if (!(rect.getWidth() < 30) && !(rect.getHeight() < 30)) {
                // width decreases by 10 percent
                int newWidth = (int) ((rect.getWidth() * 10) / 11);
                // height decreases by 10 percent
                int newHeight = (int) ((rect.getHeight() * 10) / 11);
                // keep the shape centered on its previous bounds
                int newX = rect.x - (int) (newWidth - rect.getWidth()) / 2;
                // Here the difference is negative, so subtracting its half moves the origin right
                // and down. For example, width 220 becomes 200 and x increases by 10, which keeps
                // the centre roughly fixed.
                int newY = rect.y - (int) (newHeight - rect.getHeight()) / 2;
                self.shape.adjustRect(newX, newY, newWidth, newHeight);
                // Posted after adjustRect with the pre-change bounds, the same as Zoom In. Neither
                // zoom marks the project dirty.
                AppContext.instance.getUndoSupport().postEdit(new Undo_MoveEdit(self.shape, rect));
            }
        } else if (name.equals("FILLCOLOR")) {
            // The current color and gradient are only seeds for the picker if "More" is chosen;
            // the named colors ignore them.
            int color = shape.getPropertyValueInt("fillColor");
            MultipleGradientPaint gradient = UiUtils.gradientFromString(shape.getPropertyValue("GradientDefinition"));

            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            JPopupMenu menu = (JPopupMenu) item.getParent();
            JComponent child;
            // Clears every checkbox item in the popup and then checks only the clicked one, so the
            // fill items behave like a single-choice group.
            for (int i1 = 0; i1 < menu.getComponentCount(); i1++) {
                child = (JComponent) menu.getComponent(i1);
                if (child instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) child;
                    menuItem.setSelected(false);
                }
            }
            item.setSelected(true);

            Paint fillPaint = null;
            String cmd = item.getText();
            // Compared against the localized "More" label, while the named colors below are
            // compared to fixed English text.
            if (cmd.equals(Messages.getString("More"))) {
                fillPaint = pickGradientColor(color, gradient, false);
            } else {
                String simpleName = cmd;
                // Text that matches none of the names falls through to black.
                fillPaint = simpleName.equals("Black") ? Color.black :
                        simpleName.equals("White") ? Color.white :
                                simpleName.equals("Blue") ? Color.blue :
                                        simpleName.equals("Cyan") ? Color.cyan :
                                                simpleName.equals("Dark Gray") ? Color.darkGray :
                                                        simpleName.equals("Gray") ? Color.gray :
                                                                simpleName.equals("Green") ? Color.green :
                                                                        simpleName.equals("Light Gray") ? Color.lightGray :
                                                                                simpleName.equals("Magenta") ? Color.magenta :
                                                                                        simpleName.equals("Orange") ? new Color(-32768) :
                                                                                                simpleName.equals("Pink") ? Color.pink :
                                                                                                        simpleName.equals("Red") ? Color.red :
                                                                                                                simpleName.equals("Yellow") ? Color.yellow : Color.BLACK;
            }
            // A null paint means the picker closed without a selection; nothing is recorded or
            // changed then.
            if (fillPaint != null) {
                // Must run before applyPaint, which overwrites fillColor, GradientDefinition and
                // fileName that the undo edit has to capture.
                recordFillUndo();
                applyPaint(fillPaint);
            }
        } else if (name.equals("NewColor")) {
            int color = shape.getPropertyValueInt("fillColor");
            MultipleGradientPaint gradient = UiUtils.gradientFromString(shape.getPropertyValue("GradientDefinition"));
            // Same picker as "More", but opened without a menu item to re-check.
            Paint fillPaint = pickGradientColor(color, gradient, false);
            if (fillPaint != null) {
                recordFillUndo();
                applyPaint(fillPaint);
            }
        } else if (name.equals("MatchColor")) {
            int color = shape.getPropertyValueInt("fillColor");
            MultipleGradientPaint gradient = UiUtils.gradientFromString(shape.getPropertyValue("GradientDefinition"));
            // The only caller that passes true, which lets the picker offer matching a color from
            // elsewhere.
            Paint fillPaint = pickGradientColor(color, gradient, true);
            if (fillPaint != null) {
                recordFillUndo();
                applyPaint(fillPaint);
            }
        } else if (name.equals("Fill")) {
            // Only for shapes filled with an image that is not tiled
            String filePath = shape.getPropertyValue("fileName");
            // Requires an image fill that is not tiled, and then (below) that the image file is
            // still in the project object folder; otherwise the command does nothing but repaint.
            if (filePath != null && !shape.getPropertyValueBoolean("tileFill")) {
                Project project = ProjectUtils.getCurrentProject(shape.getParentComponent());
                File imageFile = new File(project.projUtils.getProjectObjectFolder(), filePath);
                if (imageFile.exists()) {
                    ImageSelectDialog dialog = new ImageSelectDialog(AppContext.instance.getFrame(), shape);
                    dialog.setLocationRelativeTo(AppContext.instance.getCanvas());
                    dialog.setVisible(true);

                    // okPressed is read right after setVisible(true), so the dialog's result is
                    // only valid once the dialog has closed. On cancel, the shape is left as it
                    // was.
                    if (dialog.okPressed) {
                        dialog.apply();
                        AppContext.instance.setProjectDirty();
                        AppContext.instance.getCanvas().repaintPage();
                    }
                    dialog.dispose();
                }
            }
        } else if (name.equals("Fill Paper")) {
            // Both fill commands share showFillDialog and differ only in the starting directory
            // and the directory name used for the header.
            showFillDialog(Messages.getString("Dir_QuickMix"), Messages.getString("QuickMix"));
        } else if (name.equals("Fill Background")) {
            showFillDialog(null, Messages.getString("Dir_Paper"));
        } else if (name.equals("Border Style")) {
            int playMode = 0;
            // Index 0 keeps 0, which is BasicStroke.JOIN_MITER. Index 1 maps to JOIN_BEVEL and 2
            // to JOIN_ROUND; any other index also leaves 0.
            switch (combo.getSelectedIndex()) {
                case 0:
                    break;
                case 1:
                    playMode = BasicStroke.JOIN_BEVEL;
                    break;
                case 2:
                    playMode = BasicStroke.JOIN_ROUND;
                    break;
            }
            int oldJoin = shape.getPropertyValueInt("join");
            // An undo edit is posted only when the join really changes. The new value is written
            // either way.
            if (oldJoin != playMode) {
                AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(shape, "Style Change", "join", oldJoin));
            }
            shape.setPropertyValueInt("join", playMode);
        } else if (name.equals("PICTURE")) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            // The extension list restricts which files the chooser offers; the last used folder is
            // the starting point.
            ImageChooserDialog dialog = new ImageChooserDialog(AppContext.instance.getFrame(), "Add Image", Preferences.getInstance().lastImagePath,
                    "jpeg,jpg,gif,tif,tiff,pct,pict,pic,psd,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa");
            dialog.setLocationRelativeTo(AppContext.instance.getCanvas());
            dialog.setVisible(true);
            if (dialog.isApproved()) {
                String fileName = dialog.getSelectedPath();
                File importFile = new File(fileName);
                Project project = ProjectUtils.getCurrentProject(shape.getParentComponent());
                // The copy goes into the project object folder under the source file's own name.
                // importImage returns the name actually stored, which is what the shape keeps.
                File outFile = new File(FileNames.buildPath(project.projUtils.getProjectObjectFolder(), FileNames.getFileName(fileName)));
                String name1 = null;
                try {
                    // Any failure, including an Error, is reported and leaves name1 null, so the
                    // shape and the menu checks stay untouched.
                    name1 = ImageLoader.importImage(importFile.getAbsolutePath(), outFile.getAbsolutePath());
                }
                catch (Throwable e1) {
                    ErrorReporter.report(e1, "Unable to load image to place in shape object.");
                }
                if (name1 != null) {
                    // record property change in edit
                    Preferences.getInstance().lastImagePath = fileName;
                    int color = shape.getPropertyValueInt("fillColor");
                    String imageFileName = shape.getPropertyValue("fileName");
                    // The old color and file name are captured before setPropertyValue overwrites them.
                    Undo_PropertyEdit edit = new Undo_PropertyEdit(shape, "Shapes and Lines Fill", "fillColor", color);
                    edit.addElement("fileName", imageFileName);
                    AppContext.instance.getUndoSupport().postEdit(edit);
                    AppContext.instance.setProjectDirty();

                    shape.setPropertyValue("fileName", name1);
                    // Keeps the alpha byte of the old color and forces the RGB bits to 0xFEFEFE.
                    // For example, 0x80123456 becomes 0x80FEFEFE.
                    shape.setPropertyValueInt("fillColor", color & 0xFF000000 | 0x00FEFEFE);
                    JPopupMenu menu = (JPopupMenu) item.getParent();
                    JComponent child;
                    // Clears every checkbox in the popup and checks this one, so the Picture item
                    // shows as the active fill.
                    for (int i = 0; i < menu.getComponentCount(); i++) {
                        child = (JComponent) menu.getComponent(i);
                        if (child instanceof JCheckBoxMenuItem) {
                            JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) child;
                            menuItem.setSelected(false);
                        }
                    }
                    item.setSelected(true);
                }
            } else {
                // After a cancel, the item's check mark is reset to match whether the shape
                // already has an image fill, undoing the toggle that the click itself made.
                String imageFileName = shape.getPropertyValue("fileName");
                if (imageFileName == null) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
            }
            dialog.dispose();
        } else if (name.equals("Outline")) {
            ShapeMenuListener self = this;
            if (shape != null) {
                // The selection state is saved because the dialog is given the shape, and is
                // re-applied afterwards if the shape was selected before.
                boolean filled = self.shape.isSelected();
                OutlineDialog dialog = new OutlineDialog(AppContext.instance.getFrame());
                dialog.setLocationRelativeTo(AppContext.instance.getCanvas());
                // get line thickness
                int thickness = self.shape.getPropertyValueInt("outlineThickness");
                // A stored thickness of 0 starts the dialog at 2 instead.
                if (thickness == 0) {
                    thickness = 2;
                }
                dialog.setThickness(thickness);
                // get line color
                int argb = self.shape.getPropertyValueInt("outlineColor");
                Color color = new Color(argb);
                dialog.setColor(color);
                dialog.setShape(self.shape);
                dialog.setVisible(true);
                if (filled) {
                    self.shape.setSelected(true);
                }
                if (dialog.okPressed) {
                    // record edit changes so they can be undone
                    Undo_PropertyEdit lineEdit = new Undo_PropertyEdit(self.shape, "Line Change", "outlineThickness", thickness);
                    lineEdit.addElement("outlineColor", argb);
                    AppContext.instance.getUndoSupport().postEdit(lineEdit);

                    self.shape.setPropertyValueInt("outlineThickness", dialog.getThickness());
                    Color chosenColor = dialog.getColor();
                    self.shape.setPropertyValueInt("outlineColor", chosenColor.getRGB());
                    // The shadow follows the outline, so it is rebuilt after the thickness or
                    // color changes.
                    self.shape.resetShadow();
                    AppContext.instance.setProjectDirty();
                }
                dialog.dispose();
            }
        } else if (name.equals("Shadow")) {
            ShapeMenuListener self = this;
            boolean filled = self.shape.isSelected();
            // A wait cursor covers the dialog construction and is reset to the default just before
            // the dialog is shown.
            AppContext.instance.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ShadowDialog dialog = new ShadowDialog(AppContext.instance.getFrame());
            dialog.setMode(3);
            dialog.setShape(self.shape);
            boolean shadow = self.shape.getPropertyValueBoolean("shadow");
            // The saved shadow settings seed the dialog only when the shadow is on; otherwise the
            // dialog keeps its own defaults.
            if (shadow) {
                int shadowred = self.shape.getPropertyValueInt("shadowred");
                int shadowgreen = self.shape.getPropertyValueInt("shadowgreen");
                int shadowblue = self.shape.getPropertyValueInt("shadowblue");
                float shadowopacity = (float) self.shape.getPropertyValueDouble("shadowopacity");
                float blur = (float) self.shape.getPropertyValueDouble("blur");
                int offsetx = self.shape.getPropertyValueInt("offsetx");
                int offsety = self.shape.getPropertyValueInt("offsety");

                dialog.setShadowColor(new Color(shadowred, shadowgreen, shadowblue));
                dialog.setOpacity(shadowopacity);
                dialog.setBlur(blur);
                dialog.setOffset(new Point(offsetx, offsety));
            }

            dialog.setEditable(true);

            AppContext.instance.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dialog.setVisible(true);
            if (filled) {
                self.shape.setSelected(true);
            }
            if (dialog.okPressed) {
                AppContext.instance.setProjectDirty();
                if (dialog.isShadowOn()) {
                    //Save state before change to be able to undo it.
                    int oldRed = self.shape.getPropertyValueInt("shadowred");
                    int oldGreen = self.shape.getPropertyValueInt("shadowgreen");
                    int oldBlue = self.shape.getPropertyValueInt("shadowblue");
                    Undo_PropertyEdit edit;
                    // The shadow flag joins the edit only when it was toggled. Otherwise the edit
                    // starts with shadowred, so each branch records the same color, offset,
                    // opacity and blur entries.
                    if (dialog.isShadowOn() != shadow) {
                        edit = new Undo_PropertyEdit(self.shape, "Shadow", "shadow", shadow);
                        edit.addElement("shadowred", oldRed);
                    } else {
                        edit = new Undo_PropertyEdit(self.shape, "Shadow", "shadowred", oldRed);
                    }
                    edit.addElement("shadowgreen", oldGreen);
                    edit.addElement("shadowblue", oldBlue);
                    int oldOffsetX = self.shape.getPropertyValueInt("offsetx");
                    int oldOffsetY = self.shape.getPropertyValueInt("offsety");
                    edit.addElement("offsetx", oldOffsetX);
                    edit.addElement("offsety", oldOffsetY);
                    edit.addElement("shadowopacity", (float) self.shape.getPropertyValueDouble("shadowopacity"));
                    edit.addElement("blur", (float) self.shape.getPropertyValueDouble("blur"));
                    AppContext.instance.getUndoSupport().postEdit(edit);
                    self.shape.setPropertyValueBoolean("shadow", true);

                    //Now set the new properties
                    self.shape.setPropertyValueDouble("shadowopacity", dialog.getOpacity());
                    self.shape.setPropertyValueDouble("blur", dialog.getBlur());
                    Color shadowColor = dialog.getShadowColor();
                    self.shape.setPropertyValueInt("shadowred", shadowColor.getRed());
                    self.shape.setPropertyValueInt("shadowgreen", shadowColor.getGreen());
                    self.shape.setPropertyValueInt("shadowblue", shadowColor.getBlue());
                    Point offset = dialog.getOffset();
                    self.shape.setPropertyValueInt("offsetx", offset.x);
                    self.shape.setPropertyValueInt("offsety", offset.y);
                    self.shape.resetShadow();
                } else if (dialog.isShadowOn() != shadow) {
                    AppContext.instance.getUndoSupport().postEdit(new Undo_PropertyEdit(self.shape, "Shadow", "shadow", shadow));
                    self.shape.setPropertyValueBoolean("shadow", false);
                } else {
                    // OK with the shadow already off and left off writes the same false value and
                    // posts no edit.
                    self.shape.setPropertyValueBoolean("shadow", false);
                }
                if (dialog.isApplyToPage() || dialog.isApplyToAll()) {
                    ProjectComponent page = self.shape.getParentComponent();
                    // "Apply to all" works on every page of the shape's section. Only then are the
                    // thumbnails and page frames reloaded.
                    if (dialog.isApplyToAll()) {
                        // Going up one level widens the target from the shape's page to that
                        // page's parent. The commander gets the dialog values, including the on or
                        // off state.
                        page = page.getParent();
                    }
                    Builder.mainDialog.getCommander().applyShadowToAll(ShapeObject.class,
                            page, dialog.getShadowColor(), dialog.getOffset(), dialog.isShadowOn(), dialog.getBlur(), dialog.getOpacity());
                    if (dialog.isApplyToAll()) {
                        // Slide thumbnails and open frames are repainted only for the widest
                        // scope; the single-page case relies on the canvas repaint at the end.
                        AppContext.instance.getPageTable().repaintAllSlides();
                        Builder.mainDialog.getDesktopPane().repaintAllFrames();
                    }
                }
            }
            dialog.dispose();
            // Runs even after a cancel, so any preview the dialog applied to the shape is rebuilt
            // from the stored properties.
            self.shape.resetShadow();
        }
        // Shared by every branch: the parent page is flagged for redraw and the canvas repainted.
        // This is why shape must never be null here.
        shape.getParentComponent().redraw = true;
        AppContext.instance.getCanvas().repaintPage();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////////
    private void applyPaint(Paint fillPaint) {
        // For a Color, the old alpha byte is kept and only the RGB is replaced. For example, old
        // 0x80FF0000 with blue 0xFF0000FF gives 0x800000FF; fillType becomes 90 and any gradient
        // is dropped.
        if (fillPaint instanceof Color) {
            int color = shape.getPropertyValueInt("fillColor");
            int rgb = ((Color) fillPaint).getRGB();
            shape.setPropertyValueInt("fillColor", (color & 0xFF000000) | (rgb & 0x00FFFFFF));
            shape.setPropertyValueInt("fillType", 90);
            shape.removeProperty("GradientDefinition");
        } else if (fillPaint instanceof MultipleGradientPaint) {
            // The gradient is stored as text, and fillColor is left as it was, so its alpha still
            // applies.
            shape.setPropertyValue("GradientDefinition", UiUtils.gradientToString((MultipleGradientPaint) fillPaint));
            shape.setPropertyValueInt("fillType", 91);
        }
        // Every paint, whatever its type, removes the image file, tiling flag and image offsets,
        // so a color or gradient fill always replaces an image fill.
        shape.removeProperty("fileName");
        shape.removeProperty("tileFill");
        shape.removeProperty("xOffset");
        shape.removeProperty("yOffset");
        shape.removeProperty("wOffset");
        shape.removeProperty("hOffset");
        AppContext.instance.setProjectDirty();
    }

    /**
     * Show modal fill dialog allowing user to select an image from the given
     * directories.
     */
    private void showFillDialog(String startDir, String selectedDirName) {
        // Opens the chooser at startDir, which may be null, with selectedDirName naming the
        // directory in both header strings.
        FileChooserDialog dlog = new FileChooserDialog(AppContext.instance.getFrame(),
                startDir, selectedDirName);
        dlog.setHeader(
                UiUtils.formatOne(
                        Messages.getString("BkgndHeaderFillTitle"), selectedDirName),
                UiUtils.formatOne(
                        Messages.getString("BkgndHeaderFillMsg"), selectedDirName), true);
        dlog.setVisible(true);

        // The wait cursor set here is cleared at the end of fillWithImage, which resets the canvas
        // cursor on every path.
        if (dlog.isApproved()) {
            // display busy cursor while the image is imported
            AppContext.instance.getCanvas().setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fillWithImage(dlog.getSelectedPath());
        }
        dlog.dispose();
    }

    /**
     * Fill the current shape with the image at the given path.
     */
    public final void fillWithImage(String filePath) {
        File importFile = new File(filePath);
        Project project = ProjectUtils.getCurrentProject(shape.getParentComponent());
        File outFile = new File(FileNames.buildPath(project.projUtils.getProjectObjectFolder(), FileNames.getFileName(filePath)));
        String imageFileName = null;
        boolean importFlag = true;
        // An earlier import of the same source is reused when its scaled copy still exists and the
        // CSV holds two names: the scaled file first, the high-resolution file second (recorded
        // only once the high-resolution copy is made).
        String imageFileNameCsv = ProjectUtils.getUsedBackground(filePath);

        // The entry is used only when the scaled file is still present and a second name is
        // recorded; otherwise the entry is dropped and the image is imported again.
        if (imageFileNameCsv != null) {
            String parts[] = UiUtils.splitCsv(imageFileNameCsv);
            File scaledFile = new File(project.projUtils.getProjectObjectFolder(), parts[0]);
            // parts[1] exists only when length > 1. The check is made in the same condition, after
            // scaledFile has been built from parts[0].
            if (scaledFile.exists() && parts.length > 1) {
                importFlag = false;
                imageFileName = parts[0];
                shape.setPropertyValue("hiresFileName", parts[1]);
            } else {
                // scaled image is no longer there, or its high-resolution copy is not recorded yet
                ProjectUtils.removeUsedBackground(filePath);
            }
        }

        if (importFlag) {
            try {
                imageFileName = ImageLoader.importImage(importFile.getAbsolutePath(), outFile.getAbsolutePath());
                // The new import is recorded under the source path so that a later fill with the
                // same file can take the reuse path above.
                ProjectUtils.putUsedBackground(filePath, imageFileName, "");
                shape.copyHiresFile(importFile);
            }
            catch (Throwable e) {
                ErrorReporter.report(e,
                        MessageFormat.format(Messages.getString("ShapeEditor.FailImageLoadMain"),
                                Messages.getString("ShapeEditor.FailImageLoadType")));
            }
        }
        if (imageFileName != null) {
            //Save state before change to be able to undo it.
            int oldfillColor = shape.getPropertyValueInt("fillColor");
            String oldFileName = shape.getPropertyValue("fileName");
            // Captures color, fill type, gradient and old file name before any write, so one undo
            // restores whichever kind of fill was there.
            Undo_PropertyEdit edit = new Undo_PropertyEdit(shape, Messages.getString("ShapeEditor.UndoEdit"), "fillColor", oldfillColor);
            edit.addElement("fillType", shape.getPropertyValueInt("fillType"));
            edit.addElement("GradientDefinition", shape.getPropertyValue("GradientDefinition"));
            edit.addElement("fileName", oldFileName);
            AppContext.instance.getUndoSupport().postEdit(edit);
            AppContext.instance.setProjectDirty();

            shape.setPropertyValue("fileName", imageFileName);
            // The same alpha-preserving mask as the Picture command: the old alpha is kept and the
            // RGB is forced to 0xFEFEFE; fillType 92 is then set for image fills.
            shape.setPropertyValueInt("fillColor", oldfillColor & 0xFF000000 | 0x00FEFEFE);
            shape.setPropertyValueInt("fillType", 92);
            shape.setPropertyValueBoolean("rotateImage", true);
            //Clear out changed propertied
            shape.removeProperty("GradientDefinition");
            //Reset images dimensions.
            shape.removeProperty("xOffset");
            shape.removeProperty("yOffset");
            shape.removeProperty("wOffset");
            shape.removeProperty("hOffset");

            Dimension imageSize = null;
            // A failed size read leaves imageSize null, which skips cropping and, when tiling is
            // enabled, clears the tiling flag.
            try {
                imageSize = ImageLoader.getImageSize(filePath);
            } catch (Exception e) {
            }
            if (imageSize != null) {
                if (FeatureFlags.getInstance().get("CropBackgroundOnAdd")) {
                    // The offsets centre the scaled image on the page. For example, with scale
                    // 0.5, an image 2000 wide, page size width 1000, pageWidth 800 and a best-fit
                    // width of 700: x is 500, extraWidth is 100, xOffset is -300 and wOffset is
                    // 600.
                    float scale = DisplayUtil.getScale(0);
                    float x = scale * (imageSize.width - DisplayUtil.getPageSize().width);
                    float y = scale * (imageSize.height - DisplayUtil.getPageSize().height);

                    Rectangle bounds = shape.getBestImageFit(imageSize.getWidth(), imageSize.getHeight());
                    int extraWidth = DisplayUtil.pageWidth - bounds.width;
                    int extraHeight = 600 - bounds.height;
                    //Reset images dimensions.
                    shape.setPropertyValueInt("xOffset", -Math.round((x + extraWidth) / 2f));
                    shape.setPropertyValueInt("yOffset", -Math.round((y + extraHeight) / 2f));
                    shape.setPropertyValueInt("wOffset", Math.round(x + extraWidth));
                    shape.setPropertyValueInt("hOffset", Math.round(y + extraHeight));
                }
            }
            if (FeatureFlags.getInstance().get("AllowBackgroundTiling")) {
                // Tile the image if it is smaller than the shape
                Rectangle bounds = shape.getBoundary();
                float scale = DisplayUtil.getScale(0);
                // Tiling is set when the scaled image is smaller than the shape in either
                // direction. For example, a 400 by 300 image at scale 0.5 gives 200 by 150, which
                // is narrower than a 300-wide shape, so it tiles.
                if (imageSize != null && (
                        imageSize.height * scale < bounds.height ||
                        imageSize.width * scale < bounds.width)) {
                    // make tileable only if image is shorter or nerrower than shape
                    shape.setPropertyValueBoolean("tileFill", true);
                } else {
                    shape.removeProperty("tileFill");
                }
            }
        }
        // Always reached, including after a failed import, so the wait cursor set by
        // showFillDialog never stays on.
        AppContext.instance.getCanvas().setCursor(Cursor.getDefaultCursor());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal convenience methods
    ///////////////////////////////////////////////////////////////////////////
    private Paint pickGradientColor(int color, MultipleGradientPaint gradient,
                                    boolean allowMatchPick) {
        Paint fillPaint = null;
        boolean autoFill = shape.isSelected();
        ColorChooserDialog dialog;
        // With the feature flag on, the chooser is also given the current gradient and opens on
        // its gradient tab when one exists; otherwise only the solid color is offered.
        if (FeatureFlags.getInstance().get("CustomGradientPalette")) {
            dialog = new ColorChooserDialog(
                    AppContext.instance.getFrame(),
                    Messages.getString("FillColorTitle"), new Color(color), gradient, null, true);
            if (gradient != null) {
                dialog.showGradientTab();
            }
        } else {
            dialog = new ColorChooserDialog(
                    AppContext.instance.getFrame(),
                    Messages.getString("FillColorTitle"), new Color(color), null);
        }

        // The chooser may change the shape's selection, so it is restored before the dialog is
        // shown when the shape was selected on entry.
        if (autoFill) {
            shape.setSelected(true);
        }
        if (allowMatchPick) {
            dialog.enableMatchPick(dialog);
        }
        dialog.setVisible(true);
        // Null is returned when the dialog has no selected paint, which callers treat as a cancel.
        if (dialog.getSelectedPaint() != null) {
            fillPaint = dialog.getSelectedPaint();
        }
        dialog.dispose();
        return fillPaint;
    }

    private void recordFillUndo() {
        int color = shape.getPropertyValueInt("fillColor");
        String gradientDef = shape.getPropertyValue("GradientDefinition");
        String fileName = shape.getPropertyValue("fileName");

        // Gradient fills save the gradient text and fillType 91. Every other fill saves the color
        // and records fillType 90. The file name is added only when one is set, so a null name is
        // never recorded.
        if (shape.getPropertyValueInt("fillType") == 91) {
            Undo_PropertyEdit edit = new Undo_PropertyEdit(shape, Messages.getString("ShapeEditor.UndoEdit"), "GradientDefinition", gradientDef);
            edit.addElement("fillType", 91);
            if (fileName != null) {
                edit.addElement("fileName", fileName);
            }
            AppContext.instance.getUndoSupport().postEdit(edit);

        } else {
            Undo_PropertyEdit edit = new Undo_PropertyEdit(shape, Messages.getString("ShapeEditor.UndoEdit"), "fillColor", color);
            edit.addElement("fillType", 90);
            if (fileName != null) {
                edit.addElement("fileName", fileName);
            }
            AppContext.instance.getUndoSupport().postEdit(edit);
        }
    }
}
