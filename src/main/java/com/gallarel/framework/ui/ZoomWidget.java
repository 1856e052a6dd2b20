/*
 * Builds a horizontal toolbar strip for canvas zoom: a label, an editable combo of zoom presets,
 * and zoom-in and zoom-out buttons. All of these are driven by the single ZoomCanvasAction
 * returned by ActionFactory. The two buttons share that action class and are told apart only by
 * the action commands "in" and "out". The widget also listens for focus on the combo's text
 * editor: gaining focus selects its text, and losing focus to a non-text component hands focus
 * back to the main dialog's frame.
 */
package com.gallarel.framework.ui;

import com.gallarel.framework.AppFrame;
import com.gallarel.framework.Builder;
import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.ui.actions.ZoomCanvasAction;
import com.gallarel.util.Res;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class ZoomWidget extends Box implements FocusListener
{
  protected AppFrame app;
  @InjectedResource(key = "ZoomWidget.labelColor")
  protected Color labelColor;

  protected String[] zoomList = { Res.get("Item_Zoom75"), Res.get("Item_Zoom100"), Res.get("Item_Zoom125"),
      Res.get("Item_Zoom150"), Res.get("Item_Zoom200"), Res.get("Item_Zoom300"), Res.get("Item_Zoom400"),
      Res.get("Item_ZoomFit") };

  public ZoomWidget(AppFrame app)
  {
    super(BoxLayout.X_AXIS);
    this.app = app;
    initComponents();
  }

  protected void initComponents()
  {
    // Injection must happen before labelColor is applied to the label below, or the label gets a
    // null foreground.
    ResourceInjector.get().inject(true, this);
    JComboBox yoom = createZoomCombo();

    // add action & listener
    ZoomCanvasAction action = (ZoomCanvasAction) ActionFactory.getAction(ZoomCanvasAction.class);
    // The combo is both handed to the action and given it as its own action, so selections and
    // edits fire the same action the buttons use.
    action.setComboBox(yoom);
    yoom.setAction(action);
    app.addProjectListener(action);

    JLabel label;
    label = new JLabel("Zoom: ", SwingConstants.LEFT);
    label.setFont(label.getFont().deriveFont(Font.BOLD, 11f));
    label.setForeground(labelColor);

    // add zoom in button
    Insets buttonInsets = app.getLookAndFeel().getButtonInsets();
    JButton zoomIn = app.createToolbarButton(ZoomCanvasAction.class, buttonInsets);
    // If the action has no icon under this key, the button keeps whatever createToolbarButton gave
    // it.
    ImageIcon icon = (ImageIcon) action.getValue("zoomInIcon");
    if (icon != null)
      zoomIn.setIcon(icon);
    zoomIn.setToolTipText("Increase canvas zoom");
    zoomIn.setActionCommand("in");

    // add zoom out button
    JButton zoomOut = app.createToolbarButton(ZoomCanvasAction.class, buttonInsets);
    icon = (ImageIcon) action.getValue("zoomOutIcon");
    if (icon != null)
      zoomOut.setIcon(icon);
    zoomOut.setToolTipText("Decrease canvas zoom");
    zoomOut.setActionCommand("out");

    add(Box.createHorizontalStrut(2));
    add(label);
    add(yoom);
    add(zoomIn);
    add(zoomOut);
    add(Box.createHorizontalGlue());
  }

  protected JComboBox createZoomCombo()
  {
    // The combo starts on the 100 preset and disabled; nothing in this class enables it.
    JComboBox combo = new JComboBox<>(zoomList);
    combo.setSelectedItem(Res.get("Item_Zoom100"));
    combo.setEditable(true);
    combo.setEnabled(false);
    combo.setOpaque(false);

    FontMetrics metrics = combo.getFontMetrics(combo.getFont());
    // Width is the pixel width of the fit label's text plus 10. The maximum size is set to the
    // same value so BoxLayout cannot stretch the combo.
    Dimension d = new Dimension(metrics.stringWidth(Res.get("Item_ZoomFit")) + 10, combo.getPreferredSize().height);
    combo.setPreferredSize(d);
    combo.setMaximumSize(d);

    // The cast assumes the editable combo's editor component is a JTextField.
    JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
    editor.addFocusListener(this);

    return combo;
  }

  @Override
  public void focusGained(final FocusEvent event)
  {
    // Select zoom combo's text
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        JTextField t = (JTextField) event.getSource();
        t.selectAll();
      }
    });
  }

  @Override
  public void focusLost(FocusEvent event)
  {
    // Give back focus
    Component comp = event.getOppositeComponent();
    // The opposite component is null when focus leaves for another window, and then nothing is
    // done.
    if (comp == null)
      return;
    if (!(comp instanceof JTextField))
      Builder.mainDialog.getFrame().requestFocus();
  }

}
