/*
 * Builds a horizontal zoom toolbar: a bold label, an editable zoom combo that starts disabled, and
 * zoom in and zoom out buttons, all wired to the ZoomAction from the ActionFactory. The two
 * buttons differ by their action commands "in" and "out". Focus on the combo's text editor is
 * watched: gaining focus queues a FocusGainedTask, and losing it to anything but a text field
 * sends focus back to the main component.
 */
package com.gallarel.framework.gallery;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.actions.ZoomAction;
import com.gallarel.framework.AppContext;
import com.gallarel.framework.AppFrame;
import com.gallarel.util.Messages;

public class ZoomToolbar extends Box implements FocusListener
{

  protected AppFrame host;

  @InjectedResource(key = "ZoomWidget.labelColor")
  protected Color labelColor;

  /**
   * Read by createZoomCombo during construction, so changing the array afterwards does not alter
   * an existing combo.
   */
  public String[] zoomItems = { Messages.getString("Item_Zoom75"), Messages.getString("Item_Zoom100"),
      Messages.getString("Item_Zoom125"), Messages.getString("Item_Zoom150"),
      Messages.getString("Item_Zoom200"), Messages.getString("Item_Zoom300"),
      Messages.getString("Item_Zoom400"), Messages.getString("Item_ZoomFit") };

  public ZoomToolbar(final AppFrame host)
  {
    super(BoxLayout.X_AXIS);
    this.host = host;
    // Called from the constructor, so a subclass override of buildControls or createZoomCombo runs
    // before the subclass's own fields are initialized.
    buildControls();
  }

  protected void buildControls()
  {
    // Injection runs here, before the label is built, so labelColor is set when the label uses it.
    ResourceInjector.get().inject(true, this);
    final JComboBox zoomCombo = createZoomCombo();

    // The combo is handed to the ZoomAction and also uses it as its own action, so choosing or
    // typing a level fires the same action as the buttons.
    final ZoomAction zoomAction = (ZoomAction) ActionFactory.getAction(ZoomAction.class);
    zoomAction.setComboBox(zoomCombo);
    zoomCombo.setAction(zoomAction);
    this.host.registerAction(zoomAction);

    final JLabel label = new JLabel("Zoom: ", JLabel.LEFT);
    label.setFont(label.getFont().deriveFont(Font.BOLD, 11.0F));
    label.setForeground(this.labelColor);

    // zoom in button
    final Insets rtbInsets = this.host.getButtonInsets();

    final JButton zoomInBtn = this.host.createToolbarButton(ZoomAction.class, rtbInsets);
    zoomInBtn.setIcon(zoomAction.getZoomInIcon());
    zoomInBtn.setToolTipText("Increase canvas zoom");
    zoomInBtn.setActionCommand("in");

    // zoom out button
    final JButton zoomOutBtn = this.host.createToolbarButton(ZoomAction.class, rtbInsets);
    zoomOutBtn.setIcon(zoomAction.getZoomOutIcon());
    zoomOutBtn.setToolTipText("Decrease canvas zoom");
    zoomOutBtn.setActionCommand("out");

    add(Box.createHorizontalStrut(2));
    add(label);
    add(zoomCombo);
    add(zoomInBtn);
    add(zoomOutBtn);
    // The trailing glue keeps the controls packed to the left as the toolbar widens.
    add(Box.createHorizontalGlue());
  }

  protected JComboBox createZoomCombo()
  {
    final JComboBox combo = new JComboBox(this.zoomItems);
    // Starts disabled, with the 100% item selected.
    combo.setSelectedItem(Messages.getString("Item_Zoom100"));
    combo.setEditable(true);
    combo.setEnabled(false);
    combo.setOpaque(false);
    final FontMetrics fm = combo.getFontMetrics(combo.getFont());
    // The width fits the Fit item's text plus 10 pixels, e.g. 40 pixels of text gives 50.
    // Preferred and maximum sizes are both set so that BoxLayout does not stretch the combo.
    final Dimension dim = new Dimension(fm.stringWidth(Messages.getString("Item_ZoomFit")) + 10, combo
        .getPreferredSize().height);
    combo.setPreferredSize(dim);
    combo.setMaximumSize(dim);

    // The cast holds for the default combo box editor, whose component is a JTextField.
    final JTextField tf = (JTextField) combo.getEditor().getEditorComponent();
    tf.addFocusListener(this);

    return combo;
  }

  @Override
  public void focusGained(final FocusEvent e)
  {
    // invokeLater defers the work until the current focus event has finished processing.
    SwingUtilities.invokeLater(new FocusGainedTask(this, e));
  }

  @Override
  public void focusLost(final FocusEvent e)
  {
    final Component opposite = e.getOppositeComponent();
    // Focus moving to another text field, or to no known component, is left alone; any other
    // target sends focus to the main component.
    if (opposite != null && !(opposite instanceof JTextField))
    {
      AppContext.instance.getMainComponent().requestFocus();
    }

  }

}
