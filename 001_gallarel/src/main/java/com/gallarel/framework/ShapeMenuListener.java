package com.gallarel.framework;

import com.gallarel.dlog.FileChooserDialog;
import com.gallarel.dlog.ColorChooserDialog;
import com.gallarel.dlog.ImageChooserDialog;
import com.gallarel.dlog.ImageSelectDialog;
import com.gallarel.dlog.OutlineDialog;
import com.gallarel.dlog.ShadowDialog;
import com.gallarel.framework.gallery.FeatureFlags;
import com.gallarel.mainwindow.undo.PropertyChangeEdit;
import com.gallarel.mainwindow.undo.RectangleChangeEdit;
import com.gallarel.model.Page;
import com.gallarel.model.ModelUtil;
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
     * Every action works on whichever shape was last passed to setShape. setShape must be called
     * before the popup fires, because the last lines of actionPerformed dereference the shape for
     * every command.
     */
    public static final ShapeMenuListener instance = new ShapeMenuListener();
    private ShapeObject shape;

    private ShapeMenuListener() {
    }

    public final void setShape(ShapeObject shape) {
        this.shape = shape;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActionListener interface methods
    ///////////////////////////////////////////////////////////////////////////
    public final void actionPerformed(ActionEvent e) {
        // combo is set only when the event comes from a JComboBox. The "Shape" and "Border Style"
        // branches read it, so those commands must come from a combo box.
        String name = e.getActionCommand();
        JComboBox combo = null;
        if (e.getSource() instanceof JComboBox) {
            combo = (JComboBox) e.getSource();
            combo.getSelectedItem();
        }

        if (name.equals("Shape")) {
            int shapeId = combo.getSelectedIndex();
            //Now convert the drop down option's index to a shape type
            ShapeMenuListener self = this;
            int shapeType = ShapeObject.typeForIndex(shapeId);
            // The old type is read before setProperty so the undo edit can restore it.
            int oldType = self.shape.getInt("type");

            PropertyChangeEdit edit = null;
            // edit stays null when the type is unchanged. The squeeze below runs only inside
            // oldType != shapeType, so it always has an edit to add to.
            if (oldType != shapeType) {
                // register edit for undo
                edit = new PropertyChangeEdit(self.shape,
                        "Shapes and Lines Change",
                        "type", oldType);
            }
            self.shape.setProperty("type", shapeType);
            self.shape.refresh();

            if (shapeType == 13) {
                // selected shape type keeps equal width and height
                if (oldType != shapeType) {
                    Rectangle rect = self.shape.getShapeBounds();
                    if (rect.width != rect.height) {
                        // width or height is bigger so squeeze that to be same as
                        // other dimension
                        edit.addProperty("width", rect.width);
                        edit.addProperty("height", rect.height);
                        // The top-left corner stays put and the longer side shrinks, for example
                        // 120x80 at (10,10) becomes 80x80 at (10,10).
                        int unifyingSize = Math.min(rect.width, rect.height);
                        self.shape.setShapeBounds(rect.x, rect.y, unifyingSize, unifyingSize);
                    } else {
                        // width and height are already the same, reapply the bounds
                        self.shape.resetShapeBounds(rect);
                    }
                }
            } else if (oldType == 13) {
                // reapply the bounds when leaving that shape type
                Rectangle rect = self.shape.getShapeBounds();
                self.shape.resetShapeBounds(rect);
            }
            // The edit is posted and the project marked modified only when the type actually
            // changed. The toolbar below is refreshed either way.
            if (edit != null) {
                // registered a modification to a special property
                AppContext.instance.getUndoSupport().postEdit(edit);
                AppContext.instance.markModified();
            }
            AppContext.instance.getShapeEditor().getToolBar().showShape(self.shape);
        } else if (name.equals("Zoom In")) {
            ShapeMenuListener self = this;
            Rectangle rect = self.shape.getShapeBounds();
            // Growth is allowed while neither side exceeds the limits. A shape just under a limit
            // can therefore end up one step past it. For example, 100x50 at (10,10) becomes 110x55
            // at (5,8), since the cast truncates the 5-pixel height gain to 2.
            if (!(rect.getWidth() > DisplayUtil.pageWidth) && !(rect.getHeight() > 600)) {
                // widthincreased by 10 percent
                int newWidth = (int) ((rect.getWidth() * 11) / 10);
                // height increased by 10 percent
                int newHeight = (int) ((rect.getHeight() * 11) / 10);
                // to keep shape centered from top left corner
                // move up and left by half of size increase
                int newX = (int) rect.x - (int) (newWidth - rect.getWidth()) / 2;
                int newY = (int) rect.y - (int) (newHeight - rect.getHeight()) / 2;
                self.shape.setShapeBounds(newX, newY, newWidth, newHeight);
                // The edit gets the bounds read before setShapeBounds, which is what undo
                // restores.
                AppContext.instance.getUndoSupport().postEdit(new RectangleChangeEdit(self.shape, rect));
            }

        } else if (name.equals("Zoom Out")) {
            ShapeMenuListener self = this;
            Rectangle rect = self.shape.getShapeBounds();
            // Shrinking stops once either side is below 30. The size difference is negative here,
            // so x and y move right and down: 110x55 at (5,8) becomes 100x50 at (10,10).
            // Truncation can keep a round trip from being exact: 105 grows to 115 and shrinks back
            // to 104.
            if (!(rect.getWidth() < 30) && !(rect.getHeight() < 30)) {
                // width decreases by 10 percent
                int newWidth = (int) ((rect.getWidth() * 10) / 11);
                // height decreases by 10 percent
                int newHeight = (int) ((rect.getHeight() * 10) / 11);
                // keep the shape centered on its previous bounds
                int newX = (int) rect.x - (int) (newWidth - rect.getWidth()) / 2;
                int newY = (int) rect.y - (int) (newHeight - rect.getHeight()) / 2;
                self.shape.setShapeBounds(newX, newY, newWidth, newHeight);
                AppContext.instance.getUndoSupport().postEdit(new RectangleChangeEdit(self.shape, rect));
            }
        } else if (name.equals("FILLCOLOR")) {
            // The current fill is read before any change so the chooser opens showing it.
            int color = shape.getInt("fillColor");
            MultipleGradientPaint gradient = UiUtils.gradientFromString(shape.getString("GradientDefinition"));

            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            JPopupMenu menu = (JPopupMenu) item.getParent();
            JComponent child;
            // Every check box in the popup is cleared and the chosen one checked, so the items act
            // as one choice group. This assumes every child of the menu is a JComponent.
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
            // "More" is compared with the localized text, while the color names are English
            // literals. An unrecognised name falls back to black.
            if (cmd.equals(Messages.getString("More"))) {
                fillPaint = pickGradientColor(color, gradient, false);
            } else {
                String simpleName = cmd;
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
            // fillPaint is null when the chooser closes without a selection; nothing changes and
            // no undo is posted then. The undo is recorded before applyPaint so it captures the
            // old fill.
            if (fillPaint != null) {
                recordFillUndo();
                applyPaint(fillPaint);
            }
        } else if (name.equals("NewColor")) {
            int color = shape.getInt("fillColor");
            MultipleGradientPaint gradient = UiUtils.gradientFromString(shape.getString("GradientDefinition"));
            Paint fillPaint = pickGradientColor(color, gradient, false);
            if (fillPaint != null) {
                recordFillUndo();
                applyPaint(fillPaint);
            }
        } else if (name.equals("MatchColor")) {
            int color = shape.getInt("fillColor");
            MultipleGradientPaint gradient = UiUtils.gradientFromString(shape.getString("GradientDefinition"));
            // Same as "NewColor", except that the chooser is allowed to pick a color by matching.
            Paint fillPaint = pickGradientColor(color, gradient, true);
            if (fillPaint != null) {
                recordFillUndo();
                applyPaint(fillPaint);
            }
        } else if (name.equals("Fill")) {
            // Only for shapes filled with an image that is not tiled
            String filePath = shape.getString("fileName");
            // Nothing happens unless the shape has an image file name, is not tiled, and the file
            // exists in the project directory.
            if (filePath != null && !shape.getBoolean("tileFill")) {
                Project project = ModelUtil.getProject(shape.getPage());
                File imageFile = new File(project.storage.getDirectory(), filePath);
                if (imageFile.exists()) {
                    ImageSelectDialog dialog = new ImageSelectDialog(AppContext.instance.getFrame(), shape);
                    dialog.setLocationRelativeTo(AppContext.instance.getCanvas());
                    dialog.setVisible(true);

                    if (dialog.okPressed) {
                        dialog.apply();
                        AppContext.instance.markModified();
                        AppContext.instance.getCanvas().repaintPage();
                    }
                    // The dialog is disposed whether or not OK was pressed.
                    dialog.dispose();
                }
            }
        } else if (name.equals("Fill Paper")) {
            showFillDialog(Messages.getString("Dir_QuickMix"), Messages.getString("QuickMix"));
        } else if (name.equals("Fill Background")) {
            showFillDialog(null, Messages.getString("Dir_Paper"));
        } else if (name.equals("Border Style")) {
            int playMode = 0;
            // Index 0, and any index not listed, keeps 0, which equals BasicStroke.JOIN_MITER.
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
            int oldJoin = shape.getInt("join");
            // Undo is posted only for a real change, but the property is always written.
            if (oldJoin != playMode) {
                AppContext.instance.getUndoSupport().postEdit(new PropertyChangeEdit(shape, "Style Change", "join", oldJoin));
            }
            shape.setProperty("join", playMode);
        } else if (name.equals("PICTURE")) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            ImageChooserDialog dialog = new ImageChooserDialog(AppContext.instance.getFrame(), "Add Image", Preferences.getInstance().lastImagePath,
                    "jpeg,jpg,gif,tif,tiff,pct,pict,pic,psd,bmp,png,jp2,qtif,qti,dib,jpe,pntg,pnt,mac,tga,targa");
            dialog.setLocationRelativeTo(AppContext.instance.getCanvas());
            dialog.setVisible(true);
            if (dialog.isApproved()) {
                String fileName = dialog.getSelectedPath();
                File importFile = new File(fileName);
                Project project = ModelUtil.getProject(shape.getPage());
                File outFile = new File(FileNames.buildPath(project.storage.getDirectory(), FileNames.getFileName(fileName)));
                String name1 = null;
                // If the import throws, name1 stays null and the shape, the menu and lastImagePath
                // are left unchanged.
                try {
                    name1 = ImageLoader.importImage(importFile.getAbsolutePath(), outFile.getAbsolutePath());
                }
                catch (Throwable e1) {
                    ErrorReporter.report(e1, "Unable to load image to place in shape object.");
                }
                if (name1 != null) {
                    // record property change in edit
                    Preferences.getInstance().lastImagePath = fileName;
                    int color = shape.getInt("fillColor");
                    String imageFileName = shape.getString("fileName");
                    // The old color and file name are captured before setProperty overwrites them.
                    PropertyChangeEdit edit = new PropertyChangeEdit(shape, "Shapes and Lines Fill", "fillColor", color);
                    edit.addProperty("fileName", imageFileName);
                    AppContext.instance.getUndoSupport().postEdit(edit);
                    AppContext.instance.markModified();

                    shape.setProperty("fileName", name1);
                    // & binds tighter than |, so the alpha is kept and the RGB forced to FEFEFE:
                    // 0x80123456 becomes 0x80FEFEFE.
                    shape.setProperty("fillColor", color & 0xFF000000 | 0x00FEFEFE);
                    JPopupMenu menu = (JPopupMenu) item.getParent();
                    JComponent child;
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
                // On cancel, the check mark reflects whether the shape already has an image fill.
                String imageFileName = shape.getString("fileName");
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
                boolean filled = self.shape.isSelected();
                OutlineDialog dialog = new OutlineDialog(AppContext.instance.getFrame());
                dialog.setLocationRelativeTo(AppContext.instance.getCanvas());
                // get line thickness
                int thickness = self.shape.getInt("outlineThickness");
                // A stored thickness of 0 is shown as 2. The undo edit records this substituted
                // value, so undoing restores 2 rather than 0.
                if (thickness == 0) {
                    thickness = 2;
                }
                dialog.setThickness(thickness);
                // get line color
                int argb = self.shape.getInt("outlineColor");
                // Color(int) ignores the alpha byte, so the dialog starts with an opaque color.
                // The value stored back is the chosen color's full ARGB.
                Color color = new Color(argb);
                dialog.setColor(color);
                dialog.setShape(self.shape);
                dialog.setVisible(true);
                // The selection state is read before the modal dialog and restored after it
                // closes.
                if (filled) {
                    self.shape.setSelected(true);
                }
                if (dialog.okPressed) {
                    // record edit changes so they can be undone
                    PropertyChangeEdit lineEdit = new PropertyChangeEdit(self.shape, "Line Change", "outlineThickness", thickness);
                    lineEdit.addProperty("outlineColor", argb);
                    AppContext.instance.getUndoSupport().postEdit(lineEdit);

                    self.shape.setProperty("outlineThickness", dialog.getThickness());
                    Color chosenColor = dialog.getColor();
                    self.shape.setProperty("outlineColor", chosenColor.getRGB());
                    self.shape.refresh();
                    AppContext.instance.markModified();
                }
            }
        } else if (name.equals("Shadow")) {
            ShapeMenuListener self = this;
            boolean filled = self.shape.isSelected();
            // The wait cursor covers only the dialog setup. It is reset before setVisible, which
            // blocks until the dialog closes.
            AppContext.instance.getFrame().getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ShadowDialog dialog = new ShadowDialog(AppContext.instance.getFrame());
            dialog.setMode(3);
            dialog.setShape(self.shape);
            boolean shadow = self.shape.getBoolean("shadow");
            // Current values are preloaded only when a shadow is on; otherwise the dialog keeps
            // its own defaults.
            if (shadow) {
                int shadowred = self.shape.getInt("shadowred");
                int shadowgreen = self.shape.getInt("shadowgreen");
                int shadowblue = self.shape.getInt("shadowblue");
                float shadowopacity = (float) self.shape.getDouble("shadowopacity");
                float blur = (float) self.shape.getDouble("blur");
                int offsetx = self.shape.getInt("offsetx");
                int offsety = self.shape.getInt("offsety");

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
                // Any OK marks the project modified, even when nothing changed.
                AppContext.instance.markModified();
                if (dialog.isShadowOn()) {
                    //Save state before change to be able to undo it.
                    int oldRed = self.shape.getInt("shadowred");
                    int oldGreen = self.shape.getInt("shadowgreen");
                    int oldBlue = self.shape.getInt("shadowblue");
                    PropertyChangeEdit edit;
                    // The "shadow" flag joins the edit only when it is toggled. Either way
                    // shadowred is recorded, first or second, so the same color, offset, opacity
                    // and blur values are saved.
                    if (dialog.isShadowOn() != shadow) {
                        edit = new PropertyChangeEdit(self.shape, "Shadow", "shadow", shadow);
                        edit.addProperty("shadowred", oldRed);
                    } else {
                        edit = new PropertyChangeEdit(self.shape, "Shadow", "shadowred", oldRed);
                    }
                    edit.addProperty("shadowgreen", oldGreen);
                    edit.addProperty("shadowblue", oldBlue);
                    int oldOffsetX = self.shape.getInt("offsetx");
                    int oldOffsetY = self.shape.getInt("offsety");
                    edit.addProperty("offsetx", oldOffsetX);
                    edit.addProperty("offsety", oldOffsetY);
                    edit.addProperty("shadowopacity", (float) self.shape.getDouble("shadowopacity"));
                    edit.addProperty("blur", (float) self.shape.getDouble("blur"));
                    // The edit is posted before the new values are written, so it holds the old
                    // state.
                    AppContext.instance.getUndoSupport().postEdit(edit);
                    self.shape.setProperty("shadow", true);

                    //Now set the new properties
                    self.shape.setProperty("shadowopacity", dialog.getOpacity());
                    self.shape.setProperty("blur", dialog.getBlur());
                    Color shadowColor = dialog.getShadowColor();
                    self.shape.setProperty("shadowred", shadowColor.getRed());
                    self.shape.setProperty("shadowgreen", shadowColor.getGreen());
                    self.shape.setProperty("shadowblue", shadowColor.getBlue());
                    Point offset = dialog.getOffset();
                    self.shape.setProperty("offsetx", offset.x);
                    self.shape.setProperty("offsety", offset.y);
                    self.shape.refresh();
                } else if (dialog.isShadowOn() != shadow) {
                    AppContext.instance.getUndoSupport().postEdit(new PropertyChangeEdit(self.shape, "Shadow", "shadow", shadow));
                    self.shape.setProperty("shadow", false);
                } else {
                    // The shadow was already off, so no undo is posted.
                    self.shape.setProperty("shadow", false);
                }
                if (dialog.isApplyToPage() || dialog.isApplyToAll()) {
                    Page page = self.shape.getPage();
                    // "Apply to all" starts from the root page. Only then are the thumbnails and
                    // page list reloaded.
                    if (dialog.isApplyToAll()) {
                        page = page.getRootPage();
                    }
                    AppContext.instance.getShadowApplier().applyShadow(ShapeObject.class,
                            page, dialog.getShadowColor(), dialog.getOffset(), dialog.isShadowOn(), dialog.getBlur(), dialog.getOpacity());
                    if (dialog.isApplyToAll()) {
                        AppContext.instance.getThumbnailPanel().reload();
                        AppContext.instance.getPagePanel().refreshPages();
                    }
                }
            }
            dialog.dispose();
            self.shape.refresh();
        }
        // This runs after every command, including unmatched names and cancelled dialogs.
        shape.getPage().modified = true;
        AppContext.instance.getCanvas().repaintPage();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////////
    private void applyPaint(Paint fillPaint) {
        // A solid color keeps the shape's existing alpha and takes only the RGB: fillColor
        // 0x80FFFFFF with red gives 0x80FF0000. A gradient leaves fillColor as it was.
        if (fillPaint instanceof Color) {
            int color = shape.getInt("fillColor");
            int rgb = ((Color) fillPaint).getRGB();
            shape.setProperty("fillColor", (color & 0xFF000000) | (rgb & 0x00FFFFFF));
            shape.setProperty("fillType", 90);
            shape.removeProperty("GradientDefinition");
        } else if (fillPaint instanceof MultipleGradientPaint) {
            shape.setProperty("GradientDefinition", UiUtils.gradientToString((MultipleGradientPaint) fillPaint));
            shape.setProperty("fillType", 91);
        }
        // Every paint, even one of another type, clears the image fill along with its tiling and
        // offsets.
        shape.removeProperty("fileName");
        shape.removeProperty("tileFill");
        shape.removeProperty("xOffset");
        shape.removeProperty("yOffset");
        shape.removeProperty("wOffset");
        shape.removeProperty("hOffset");
        AppContext.instance.markModified();
    }

    /**
     * Show modal fill dialog allowing user to select an image from the given
     * directories.
     */
    private void showFillDialog(String startDir, String selectedDirName) {
        FileChooserDialog dlog = new FileChooserDialog(AppContext.instance.getFrame(),
                startDir, selectedDirName);
        dlog.setHeader(
                UiUtils.formatOne(
                        Messages.getString("BkgndHeaderFillTitle"), selectedDirName),
                UiUtils.formatOne(
                        Messages.getString("BkgndHeaderFillMsg"), selectedDirName), true);
        dlog.setVisible(true);

        // The wait cursor set here is reset at the end of fillWithImage, which runs even when the
        // import fails.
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
        Project project = ModelUtil.getProject(shape.getPage());
        File outFile = new File(FileNames.buildPath(project.storage.getDirectory(), FileNames.getFileName(filePath)));
        String imageFileName = null;
        boolean importFlag = true;
        // An earlier import of the same source is reused when its scaled copy still exists. The
        // CSV must then hold at least two names: the scaled file first, the high-resolution file
        // second.
        String imageFileNameCsv = ModelUtil.getImportedNames(filePath);

        if (imageFileNameCsv != null) {
            String parts[] = UiUtils.splitCsv(imageFileNameCsv);
            File scaledFile = new File(project.storage.getDirectory(), parts[0]);
            if (scaledFile.exists()) {
                importFlag = false;
                imageFileName = parts[0];
                shape.setProperty("hiresFileName", parts[1]);
            } else {
                // scaled image is no longer there
                ModelUtil.forgetImport(filePath);
            }
        }

        // Only a fresh import sets the source file. On failure imageFileName stays null and the
        // fill is left untouched.
        if (importFlag) {
            try {
                imageFileName = ImageLoader.importImage(importFile.getAbsolutePath(), outFile.getAbsolutePath());
                ModelUtil.recordImport(filePath, imageFileName, "");
                shape.setSourceFile(importFile);
            }
            catch (Throwable e) {
                ErrorReporter.report(e,
                        MessageFormat.format(Messages.getString("ShapeEditor.FailImageLoadMain"),
                                Messages.getString("ShapeEditor.FailImageLoadType")));
            }
        }
        if (imageFileName != null) {
            //Save state before change to be able to undo it.
            int oldfillColor = shape.getInt("fillColor");
            String oldFileName = shape.getString("fileName");
            // fillColor, fillType, the gradient and the file name are all captured so undo
            // restores any earlier kind of fill.
            PropertyChangeEdit edit = new PropertyChangeEdit(shape, Messages.getString("ShapeEditor.UndoEdit"), "fillColor", oldfillColor);
            edit.addProperty("fillType", shape.getInt("fillType"));
            edit.addProperty("GradientDefinition", shape.getString("GradientDefinition"));
            edit.addProperty("fileName", oldFileName);
            AppContext.instance.getUndoSupport().postEdit(edit);
            AppContext.instance.markModified();

            shape.setProperty("fileName", imageFileName);
            // As with "PICTURE", the alpha is kept and the RGB set to FEFEFE.
            shape.setProperty("fillColor", oldfillColor & 0xFF000000 | 0x00FEFEFE);
            shape.setProperty("fillType", 92);
            shape.setProperty("rotateImage", true);
            //Clear out changed propertied
            shape.removeProperty("GradientDefinition");
            //Reset images dimensions.
            shape.removeProperty("xOffset");
            shape.removeProperty("yOffset");
            shape.removeProperty("wOffset");
            shape.removeProperty("hOffset");

            Dimension imageSize = null;
            // A failed size read leaves imageSize null. That skips cropping and, when tiling is
            // enabled, removes tileFill.
            try {
                imageSize = ImageLoader.getImageSize(filePath);
            } catch (Exception e) {
            }
            if (imageSize != null) {
                if (FeatureFlags.getInstance().get("CropBackgroundOnAdd")) {
                    float scale = DisplayUtil.getScale(0);
                    // For example, with scale 0.5, a 2000x1500 image, a 1600x1200 page size,
                    // 700x500 bounds and pageWidth 800, x=200 and y=150. That gives xOffset -150,
                    // wOffset 300, yOffset -125 and hOffset 250. The extra size is split evenly on
                    // both sides.
                    float x = scale * (imageSize.width - DisplayUtil.getPageSize().width);
                    float y = scale * (imageSize.height - DisplayUtil.getPageSize().height);

                    Rectangle bounds = shape.boundsForImage(imageSize.getWidth(), imageSize.getHeight());
                    int extraWidth = DisplayUtil.pageWidth - bounds.width;
                    int extraHeight = 600 - bounds.height;
                    //Reset images dimensions.
                    shape.setProperty("xOffset", -Math.round((x + extraWidth) / 2f));
                    shape.setProperty("yOffset", -Math.round((y + extraHeight) / 2f));
                    shape.setProperty("wOffset", Math.round(x + extraWidth));
                    shape.setProperty("hOffset", Math.round(y + extraHeight));
                }
            }
            if (FeatureFlags.getInstance().get("AllowBackgroundTiling")) {
                // Tile the image if it is smaller than the shape
                Rectangle bounds = shape.getShapeBounds();
                float scale = DisplayUtil.getScale(0);
                // Tiling is used when either scaled side is smaller than the shape. For example, a
                // 300-wide image at scale 0.5 is 150 wide, which is less than a 200-wide shape.
                // With the flag off, tileFill keeps whatever value it had.
                if (imageSize != null && (
                        imageSize.height * scale < bounds.height ||
                        imageSize.width * scale < bounds.width)) {
                    // make tileable only if image is shorter or nerrower than shape
                    shape.setProperty("tileFill", true);
                } else {
                    shape.removeProperty("tileFill");
                }
            }
        }
        AppContext.instance.getCanvas().setCursor(Cursor.getDefaultCursor());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal convenience methods
    ///////////////////////////////////////////////////////////////////////////
    private Paint pickGradientColor(int color, MultipleGradientPaint gradient,
                                    boolean allowMatchPick) {
        Paint fillPaint = null;
        // The selection is read before the dialog is built and restored after construction, before
        // the dialog is shown.
        boolean autoFill = shape.isSelected();
        ColorChooserDialog dialog;
        if (FeatureFlags.getInstance().get("CustomGradientPalette")) {
            dialog = new ColorChooserDialog(
                    AppContext.instance.getFrame(),
                    Messages.getString("FillColorTitle"), new Color(color), gradient, null, true);
            // The gradient tab opens first only when the shape already has a gradient. The other
            // dialog variant is given no gradient.
            if (gradient != null) {
                dialog.showGradientTab();
            }
        } else {
            dialog = new ColorChooserDialog(
                    AppContext.instance.getFrame(),
                    Messages.getString("FillColorTitle"), new Color(color), null);
        }

        if (autoFill) {
            shape.setSelected(true);
        }
        if (allowMatchPick) {
            dialog.enableMatchPick(dialog);
        }
        dialog.setVisible(true);
        if (dialog.getSelectedPaint() != null) {
            fillPaint = dialog.getSelectedPaint();
        }
        // null means the dialog closed without a selection.
        return fillPaint;
    }

    private void recordFillUndo() {
        int color = shape.getInt("fillColor");
        String gradientDef = shape.getString("GradientDefinition");
        String fileName = shape.getString("fileName");

        // fillType 91 records the gradient. Any other type, including 92, is recorded as fillType
        // 90 with the color. fileName is added only when present, so undo can restore an image
        // fill that applyPaint removes.
        if (shape.getInt("fillType") == 91) {
            PropertyChangeEdit edit = new PropertyChangeEdit(shape, Messages.getString("ShapeEditor.UndoEdit"), "GradientDefinition", gradientDef);
            edit.addProperty("fillType", 91);
            if (fileName != null) {
                edit.addProperty("fileName", fileName);
            }
            AppContext.instance.getUndoSupport().postEdit(edit);

        } else {
            PropertyChangeEdit edit = new PropertyChangeEdit(shape, Messages.getString("ShapeEditor.UndoEdit"), "fillColor", color);
            edit.addProperty("fillType", 90);
            if (fileName != null) {
                edit.addProperty("fileName", fileName);
            }
            AppContext.instance.getUndoSupport().postEdit(edit);
        }
    }
}
