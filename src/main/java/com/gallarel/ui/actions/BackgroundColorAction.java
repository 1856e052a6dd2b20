/*
 * Sets the background of the component currently on the canvas to a solid colour or a gradient.
 * Buttons whose model carries COMMAND_BLACK or COMMAND_WHITE apply that colour directly. With no
 * command, it seeds a colour chooser from the existing fillColor or GradientDefinition and applies
 * the returned Paint. applyPaint creates the background object if needed and posts one undo edit.
 * It then clears the image properties, writes the colour or gradient, marks the page for redraw,
 * flags the project dirty and renders. seed and seedGradient are instance state kept across
 * invocations, so the chooser reopens with the last values when the background has none.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.MMColorChooser;
import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.framework.ui.ccControls.BackgroundEditInterface;
import com.gallarel.model.BackgroundObject;
import com.gallarel.model.Page;
import com.gallarel.model.ProjectComponent;
import com.gallarel.ui.undo.Undo_AddEdit;
import com.gallarel.ui.undo.Undo_PropertyEdit;
import com.gallarel.util.Res;
import com.gallarel.util.Utility;

import java.awt.Color;
import java.awt.Paint;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.undo.AbstractUndoableEdit;

import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class BackgroundColorAction extends ApplicationAction {
  public BackgroundColorAction() {
    this(Res.get("Item_BackgroundColor"));
  }

  public BackgroundColorAction(String name) {
    super(name);
    ResourceInjector.get("images").inject(true, this);

    putValue(Action.SMALL_ICON, menuBarColorIcon);
    putValue("SwingLargeIconKey", colorIcon);
    putValue("PressedIconKey", colorPressedIcon);
    putValue("RolloverIconKey", colorRolloverIcon);
    putValue(BLACK_ICON_KEY, blackBackgroundIcon);
    putValue(BLACK_ICON_KEY_PRESSED, blackBackgroundPressedIcon);
    putValue(BLACK_ICON_KEY_ROLLOVER, blackBackgroundRolloverIcon);
    putValue(WHITE_ICON_KEY, whiteBackgroundIcon);
    putValue(WHITE_ICON_KEY_PRESSED, whiteBackgroundPressedIcon);
    putValue(WHITE_ICON_KEY_ROLLOVER, whiteBackgroundRolloverIcon);
  }

  /**
   * Keys under which the constructor stores the black and white background button icons.
   */
  public static final String BLACK_ICON_KEY = "blackIconKey";

  public static final String BLACK_ICON_KEY_PRESSED = "blackIconKeyPressed";

  public static final String BLACK_ICON_KEY_ROLLOVER = "blackIconKeyRollover";

  public static final String WHITE_ICON_KEY = "whiteIconKey";

  public static final String WHITE_ICON_KEY_PRESSED = "whiteIconKeyPressed";

  public static final String WHITE_ICON_KEY_ROLLOVER = "whiteIconKeyRollover";

  /**
   * Compared in doAction with the action command set on the button's model.
   */
  public static final String COMMAND_BLACK = "BlackBackground";

  public static final String COMMAND_WHITE = "WhiteBackground";

  @InjectedResource(key = "MB_backgroundColor")
  private ImageIcon menuBarColorIcon;

  @InjectedResource(key = "CP_color")
  private ImageIcon colorIcon;

  @InjectedResource(key = "CP_colorPressed")
  private ImageIcon colorPressedIcon;

  @InjectedResource(key = "CP_colorRollover")
  private ImageIcon colorRolloverIcon;

  @InjectedResource(key = "CP_backgroundBlack")
  private ImageIcon blackBackgroundIcon;

  @InjectedResource(key = "CP_backgroundBlackPressed")
  private ImageIcon blackBackgroundPressedIcon;

  @InjectedResource(key = "CP_backgroundBlackRollover")
  private ImageIcon blackBackgroundRolloverIcon;

  @InjectedResource(key = "CP_backgroundWhite")
  private ImageIcon whiteBackgroundIcon;

  @InjectedResource(key = "CP_backgroundWhitePressed")
  private ImageIcon whiteBackgroundPressedIcon;

  @InjectedResource(key = "CP_backgroundWhiteRollover")
  private ImageIcon whiteBackgroundRolloverIcon;

  /**
   * Starts as white and keeps the last colour read between calls; new Color(seed) uses only its
   * low 24 bits.
   */
  protected int seed = 0xFFFFFF;

  protected String seedGradient;

  /**
   * Set in doAction before createColorChooser runs, which needs it.
   */
  protected MainDialog app;

  @Override
  public int doAction() {
    // The event source has to be an AbstractButton, or this cast throws.
    AbstractButton source = (AbstractButton) event.getSource();

    // The command the button was given, not its text, which getActionCommand falls back to.
    String actionCommand = source.getModel().getActionCommand();

    // A null command opens the chooser; any other unrecognised command does nothing.
    if (actionCommand == null) {
      ProjectComponent component = Builder.mainDialog.getCanvas().getCurrentRendering();
      BackgroundObject bk = component.getBackgroundObject();

      if (bk != null) {
        // fillColor clears seedGradient, but the gradient check runs after it, so a gradient wins
        // when both are set.
        if (bk.getPropertyValue("fillColor") != null) {
          seed = bk.getPropertyValueInt("fillColor");

          seedGradient = null;
        }

        if (bk.getPropertyValue("GradientDefinition") != null) {
          seedGradient = bk.getPropertyValue("GradientDefinition");
        }
      }

      app = Builder.mainDialog;

      MMColorChooser colorChooser = createColorChooser();

      // show the Gradients tab as the active tab when a gradient is set
      if (seedGradient != null) {
        colorChooser.selectGradientPanel();
      }

      colorChooser.setVisible(true);

      // A null paint means the chooser returned nothing, and the background is left unchanged.
      Paint paint = colorChooser.getPaint();

      if (paint != null) {
        applyPaint(paint);
      }
    } else if (actionCommand.equals(COMMAND_BLACK)) {
      applyPaint(Color.BLACK);
    } else if (actionCommand.equals(COMMAND_WHITE)) {
      applyPaint(Color.WHITE);
    }

    return 0;
  }

  private void applyPaint(final Paint color) {
    boolean need_to_add = false;
    ProjectComponent component = Builder.mainDialog.getCanvas().getCurrentRendering();
    BackgroundObject bk = component.getBackgroundObject();

    if (bk == null) {
      bk = new BackgroundObject(component);

      need_to_add = true;
    }

    AbstractUndoableEdit ue;

    // A new background only needs the add edit, because undoing it removes the whole object.
    if (need_to_add) {
      component.addPageObject(bk);

      ue = new Undo_AddEdit(component, bk);
    } else {
      if (bk.getPropertyValue("fillColor") != null) {
        seed = bk.getPropertyValueInt("fillColor");

        seedGradient = null;
      }

      if (bk.getPropertyValue("GradientDefinition") != null) {
        seedGradient = bk.getPropertyValue("GradientDefinition");
        // For a gradient, seed becomes the RGB of the gradient's first colour.
        seed = Utility.stringToGradient(bk.getPropertyValue("GradientDefinition")).getColors()[0].getRGB();
      }

      // record the previous state for undo
      int t = bk.getPropertyValueInt("type");

      // The edit records the old value that matches the old type (fillColor for 1,
      // GradientDefinition for 4, fileName otherwise), plus the type itself, opacity, tiling and the
      // original and hi-res files, so undo restores the previous kind of background.
      if (t == BackgroundObject.BKGND_COLOR) {
        ue = new Undo_PropertyEdit(bk, Res.get("BkgndSettingTxt"), "fillColor", seed);

        ((Undo_PropertyEdit) ue).addElement("type", t);
      } else if (t == BackgroundObject.BKGND_PAINT) {
        ue = new Undo_PropertyEdit(bk, Res.get("BkgndSettingTxt"), "GradientDefinition", seedGradient);

        ((Undo_PropertyEdit) ue).addElement("type", t);
      } else {
        String old_file = bk.getPropertyValue("fileName");

        ue = new Undo_PropertyEdit(bk, Res.get("BkgndSettingTxt"), "fileName", old_file);

        ((Undo_PropertyEdit) ue).addElement("type", t);
      }
      ((Undo_PropertyEdit) ue).addElement("imageopacity", bk.getPropertyValue("imageopacity"));
      ((Undo_PropertyEdit) ue).addElement("tileBackground", bk.getPropertyValue("tileBackground"));
      ((Undo_PropertyEdit) ue).addElement("originalFile", bk.getPropertyValue("originalFile"));
      ((Undo_PropertyEdit) ue).addElement("hiresFileName", bk.getPropertyValue("hiresFileName"));
    }

    // The edit is posted before the properties change; it already holds the old values captured
    // above.
    Builder.mainDialog.getUndo().postEdit(ue);

    BackgroundEditInterface bei = Builder.mainDialog.getAlbumEditPanel().getCCBackground();

    // reset the opacity of the background to 100% (opaque)
    bei.setOpacity(100);

    // remove the image properties
    bk.removeProperty("fileName");
    bk.removeProperty("originalFile");
    bk.removeProperty("imageopacity");
    bk.removeProperty("tileBackground"); // safety, in case it was previously set as tiled
    bk.removeProperty("hiresFileName");

    // Any Paint that is neither a Color nor a MultipleGradientPaint only has its image properties
    // removed, and its type stays unchanged.
    if (color instanceof Color) {
      bk.removeProperty("GradientDefinition");

      bk.setPropertyValueInt("type", BackgroundObject.BKGND_COLOR);
      // getRGB includes the alpha byte in the stored int.
      bk.setPropertyValueInt("fillColor", ((Color) color).getRGB());

    } else if (color instanceof MultipleGradientPaint) {
      bk.removeProperty("fillColor");

      bk.setPropertyValueInt("type", BackgroundObject.BKGND_PAINT);
      bk.setPropertyValue("GradientDefinition", Utility.gradientToString((MultipleGradientPaint) color));
    }

    if (component instanceof Page) {
      ((Page) component).redraw = true;
    }

    Builder.mainDialog.getAlbumEditPanel().getCCBackground().setCurrentPage(component);

    Builder.mainDialog.setProjectDirty();

    Builder.mainDialog.getCanvas().render();
  }

  /**
   * Builds the chooser from the current seed colour and, when seedGradient is set, the parsed
   * gradient; app has to be assigned first.
   */
  protected MMColorChooser createColorChooser() {
    MultipleGradientPaint gp = null;

    if (seedGradient != null) {
      gp = Utility.stringToGradient(seedGradient);
    }

    return app.getDialogManager().getColorChooserDialog(app.getFrame(), Res.get("FillColorTitle"), new Color(seed), gp, null, true);
  }
}
