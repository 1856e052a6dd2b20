package com.gallarel.util;

import com.gallarel.dlog.MMColorChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import org.apache.batik.ext.awt.MultipleGradientPaint;

/**
 * The gradient color panel. Allows the user to pick a gradient paint. 
 *
 */
public class GradientColorPanel extends AbstractColorChooserPanel implements
    PropertyChangeListener {

  private MultipleGradientPaint paint; // our local version of the passed in paint
  private MMColorChooser colorChooser; // our color chooser (dialog in this case)
  private GradientChooser gradientChooser; // the gradient chooser that we 
                                           // are actually doing work with

  /**
  * Constructor.
  * @param mgp the MultipleGradientPaint that appears currently
  * @param colorChooser the color chooser that receives the selected paint
  */
  public GradientColorPanel(MultipleGradientPaint mgp, MMColorChooser colorChooser) {
    // The chooser receives the initial paint right away, before buildChooser has made the gradient
    // editor.
    super();
    this.paint = mgp;
    this.colorChooser = colorChooser;
    this.colorChooser.setPaint(paint);
  }
  
  /**
   * Does nothing: this panel never refreshes from the selection model.
   */
  public void updateChooser() {
  }

  @Override
  protected void buildChooser() {
    // Runs when the panel is installed in a color chooser. reset depends on it, because
    // gradientChooser is null until then.
    this.gradientChooser = new GradientChooser();
    this.gradientChooser.setGradient(this.paint);
    this.gradientChooser.addPropertyChangeListener("gradient", this);
    this.add(gradientChooser);
  }

  @Override
  public String getDisplayName() {
    return "Gradient";
  }

  @Override
  public Icon getSmallDisplayIcon() {
    return null;
  }

  @Override
  public Icon getLargeDisplayIcon() {
    return null;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // The first stop goes into the selection model so that plain color listeners also see a
    // change. The values 1 and 0 differ, so the preview event always fires.
    MultipleGradientPaint value = (MultipleGradientPaint)evt.getNewValue();
    this.colorChooser.setPaint(value);
    this.getColorSelectionModel().setSelectedColor(value.getColors()[0]);
    this.colorChooser.getPreviewPanel().firePropertyChange(MMColorChooser.FILL_TYPE_GRADIENT, 1,0);
  }

  /**
   * Resets the panel back to the initial gradient.
   */
  public void reset() {
    this.gradientChooser.reversedCheck.setSelected(false);
    this.gradientChooser.setGradient(paint);
    this.colorChooser.setPaint(paint);
  }
}
