/*
 * Shows the user's saved favorite paints, solid colors and gradients, as a grid of small buttons
 * inside a color chooser, backed by the "FavoriteColors" preference array. Each entry is stored as
 * a string: a decimal ARGB integer for a color, or a gradient string containing '~'. buildChooser
 * turns those strings into buttons whose background painter keeps the stored paint. Clicking a
 * button pushes its paint into the selection model and the owning chooser, and a right-click
 * offers deletion through a popup item whose action command is the stored string. Adding or
 * removing rewrites the preference and calls resetPanel, which rebuilds the grid from it.
 */
package com.gallarel.util;

import com.gallarel.dlog.MMColorChooser;
import com.gallarel.framework.Builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;
import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

public class FavoritesColorPanel extends AbstractColorChooserPanel implements ActionListener, MouseListener {
  /**
   * Receives full gradient paints, since the selection model only takes a Color.
   */
  private MMColorChooser  colorChooser;
  private JPanel          favoritesPanel          = null;
  /**
   * Set by a click or right-click on a favorite; cleared, with the remove button disabled, on a
   * rebuild or a press elsewhere.
   */
  private JXButton      selectedButton;
  private JButton         removeButton;

  /**
   * Resource text of "r,g,b,name|" entries that getColorName searches for tooltip names; null if
   * the resource is absent.
   */
  @InjectedResource(key="CustomColorPanel.customColors")
  private String          customColors;

  public FavoritesColorPanel(MMColorChooser colorChooser) {
    // Injection runs first so customColors is filled before any tooltip lookup.
    ResourceInjector.get().inject(new Object[] { this });
    this.colorChooser          = colorChooser;
  }

  @Override
  protected void buildChooser() {
    // Layout and listeners are built only once; later calls, via resetPanel, only refill the grid.
    if (favoritesPanel == null) {
      setLayout(new BorderLayout(0, 30));
      favoritesPanel     = new JPanel();
      add(new JLabel(Res.get("FavoriteColorsMsg")), BorderLayout.NORTH);
      add(favoritesPanel, BorderLayout.CENTER);
      // Ten columns and as many rows as needed, so 40 favorites fill four rows.
      favoritesPanel.setLayout(new GridLayout(0, 10, 3, 3));
      favoritesPanel.addMouseListener(this);
      addMouseListener(this);
      // getParent() must be non-null on the first build, or this throws NullPointerException.
      getParent().addMouseListener(this);  // add to the parent so that mouse clicks outside favorites panel get caught
      removeButton       = new JButton("Remove Favorite");
      removeButton.setFocusable(false);
      removeButton.addActionListener(this);
      Box box            = Box.createHorizontalBox();
      box.add(Box.createHorizontalGlue());
      box.add(removeButton);
      add(box, BorderLayout.SOUTH);
    }

    // reset buttons and panel
    selectedButton       = null;
    removeButton.setEnabled(false);

    if (Prefs.getInstance() != null) {
      String colors[]  = Prefs.getInstance().getPropertyArray("FavoriteColors");

      Border border    = BorderFactory.createLineBorder(Color.BLACK, 1);
      Dimension buttonSize = new Dimension(30, 30);
      BasicButtonUI ui = new BasicButtonUI();
      if (colors != null) {
        for (int i = 0; i < colors.length; i++) {
          JXButton button    = new JXButton();
          MattePainter backgroundPainter;
          MattePainter foregroundPainter;
          // Gradient entries are recognized by '~'; every other entry must parse as a decimal int,
          // or parseInt throws NumberFormatException.
          if (colors[i].contains("~")) {
            backgroundPainter  = new MattePainter(Utility.stringToGradient(colors[i]));
            // The background painter keeps the stored gradient so getButtonColor can return it
            // unchanged, while the foreground copy is fitted to the 30x30 button so the whole
            // gradient shows.
            foregroundPainter  = new MattePainter(Utility.proportionateGradient(Utility.stringToGradient(colors[i]), new Rectangle(buttonSize)));
            button.setToolTipText(Res.get("CustomGradient"));
          }
          else {
            // getRGB strings are signed ints with alpha in the top byte; this constructor makes
            // the color opaque, so "-65536" becomes opaque red.
            Color color = new Color(Integer.parseInt(colors[i]));
            backgroundPainter = new MattePainter(color);
            foregroundPainter = new MattePainter(color);
            String colorName;
            // Colors named in customColors get that name as tooltip; others show their components,
            // e.g. "12, 34, 56".
            if ((colorName = getColorName(color)) == null)
              button.setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
            else
              button.setToolTipText(colorName);
          }
          button.setUI(ui);
          button.setBorder(border);
          button.setBackgroundPainter(new CompoundPainter(new Painter[] { backgroundPainter }));
          button.setForegroundPainter(new CompoundPainter(new Painter[] { foregroundPainter }));
          button.setPreferredSize(buttonSize);
          button.setContentAreaFilled(false);
          button.setFocusable(false);
          button.setOpaque(true);
          button.setMargin(new Insets(0, 0, 0, 0));
          button.addActionListener(this);
          button.addMouseListener(this);
          favoritesPanel.add(button);
        }
      }
    }
  }

  public void addFavorite(Paint paint) {
    // The cap on saved entries; reaching it asks the user before the oldest entry is dropped.
    int MAX_FAVORITES     = 40;
    String format;

    String[] colors       = Prefs.getInstance().getPropertyArray("FavoriteColors");
    // Only opaque Colors and MultipleGradientPaints can be saved; translucent colors and other
    // paints are ignored.
    if (paint instanceof Color && paint.getTransparency() == Color.OPAQUE)
      format              = String.valueOf(((Color) paint).getRGB());
    else if (paint instanceof MultipleGradientPaint)
      format              = Utility.gradientToString((MultipleGradientPaint) paint);
    else
      return;

    if (colors != null) {
      // Exact string match, so an existing favorite is neither duplicated nor moved to the front.
      if (Arrays.asList(colors).contains(format))
        return;

      else if (colors.length < MAX_FAVORITES) {
        // Grow by one empty slot at the end; the shift below then moves every entry right, e.g.
        // [A,B] adding C gives [A,B,null], then [A,A,B], then [C,A,B].
        String[] temp   = new String[colors.length + 1];
        for (int i = colors.length - 1; i >= 0; i--)
          temp[i]         = colors[i];
        colors          = temp;
      }
      else {
        String message      = Utility.formatRes("MsgFavoritesReachedMsg", MAX_FAVORITES);
        MsgDlgWithCheckBox mDlg = new MsgDlgWithCheckBox(Builder.mainDialog.getFrame(), message,
                                      Res.get("Favorites"), "MaxFavColorsReachedKey", true, 450);
        // If the user accepts, the array keeps its length, so the shift below overwrites the last,
        // oldest entry.
        if (mDlg.ok == false)
          return;
      }
      for (int i = colors.length - 1; i > 0; i--)
        colors[i] = colors[i - 1];
    }
    if (colors == null)
      colors = new String[1];
    colors[0] = format;

    // set the property
    Prefs.getInstance().setPropertyArray("FavoriteColors", colors);

    // reset panel
    resetPanel();
  }

  public void removeFavorite() {
    if (selectedButton != null) {
      // The string is recomputed from the button's paint, in the same form addFavorite saved.
      Paint paint     = getButtonColor(selectedButton);
      String format   = null;

      if (paint instanceof Color)
        format        = String.valueOf(((Color) paint).getRGB());
      else if (paint instanceof MultipleGradientPaint)
        format        = Utility.gradientToString((MultipleGradientPaint) paint);
      removeFavorite(format);
    }
  }

  public void removeFavorite(String format) {
    if (format != null) {
      String[] colors   = Prefs.getInstance().getPropertyArray("FavoriteColors");
      if (colors != null) {
        int found       = -1;
        // Sized for one removal; if nothing matches, this copy is discarded because the preference
        // is only written when found is set.
        String newColors[] = new String[colors.length - 1];
        int j = 0;
        for (int i = 0; i < colors.length; i++) {
          // Only the first equal entry is removed; later duplicates are copied.
          if (found == -1 && colors[i].contentEquals(format))
              found       = i;
          else if (j < newColors.length)
              newColors[j++] = colors[i];
        }
        if (found != -1) {
          // Removing the last favorite deletes the preference instead of storing an empty array.
          if (newColors.length == 0)
            Prefs.getInstance().removeProperty("FavoriteColors");
          else
            Prefs.getInstance().setPropertyArray("FavoriteColors", newColors);
        }

        // reset panel
        resetPanel();
      }
    }
  }

  /**
   * Finds the entry starting "r,g,b," in customColors and returns the text after it, up
   * to the next '|'. For example, "255,0,0,Red|" yields "Red" for pure red. Returns null for
   * gradients, unlisted colors, or a missing resource.
   */
  public String getColorName(Paint paint) {
    String name           = null;
    if (paint instanceof Color && customColors != null) {
      Color color         = (Color) paint;
      String rgb          = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
      int index           = indexOfRgb(rgb, 0);
      int index2          = -1;
      int index3          = index;

      // take the first match, but if it is a WATERMARK entry prefer a later match of the same color
      if (customColors != null && index >= 0 &&
          (index3         = customColors.indexOf('|', index)) >= 0 &&
          (index + rgb.length()) < index3) {
        // The name is the text between the comma after the rgb and the next '|'; the condition
        // above ensures that comma lies before the '|'.
        name              = customColors.substring(index + rgb.length() + 1, index3);
        // If no later entry for the same color exists, the WATERMARK name is kept.
        if (name.contains("WATERMARK"))
          if ((index2     = indexOfRgb(rgb, index3)) >= 0 &&
              (index3     = customColors.indexOf('|', index2)) >= 0)
            name          = customColors.substring(index2 + rgb.length() + 1, index3);
      }
    }
    return name;
  }

  private int indexOfRgb(String rgb, int from) {
    // A match needs a trailing comma and must start the string or follow '|', so searching "5,0,0"
    // in "255,0,0,Red|5,0,0,Dark|" skips the hit at 2 and returns 12; -1 means no entry.
    int index = customColors.indexOf(rgb + ",", from);
    while (index > 0 && customColors.charAt(index - 1) != '|')
      index = customColors.indexOf(rgb + ",", index + 1);
    return index;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // A click on a favorite selects it; a gradient gives the model its first stop color while the
    // full paint goes to the chooser.
    if (event.getSource() instanceof JXButton) {
      selectedButton        = (JXButton) event.getSource();
      Paint color           = getButtonColor(selectedButton);
      if (color instanceof MultipleGradientPaint) {
        getColorSelectionModel().setSelectedColor(((MultipleGradientPaint) color).getColors()[0]);
        colorChooser.setPaint(color);
      }
      else if (color instanceof Color)
        getColorSelectionModel().setSelectedColor((Color) color);

      // set appropriate border color
      resetButtonBorders();
      selectedButton.setBorder(BorderFactory.createLineBorder(SystemColor.controlHighlight, 2));
      removeButton.setEnabled(true);
    }
    else if (event.getSource() instanceof JMenuItem)    // must be a color to delete
      removeFavorite(((JMenuItem) event.getSource()).getActionCommand());
    else if (event.getSource() == removeButton)
      removeFavorite();
  }

  private void resetButtonBorders() {
    // Returns every button in the grid to the thin black border before the new selection is
    // highlighted.
    Component[] c       = favoritesPanel.getComponents();
    Border b            = BorderFactory.createLineBorder(Color.BLACK, 1);
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof JXButton)
        ((JXButton) c[i]).setBorder(b);
  }

  public Paint getButtonColor(JXButton button) {
    // Depends on buildChooser's setup: the first painter of the background CompoundPainter is a
    // MattePainter holding the stored, unscaled paint.
    return ((MattePainter) ((CompoundPainter) button.getBackgroundPainter()).getPainters()[0]).getFillPaint();
  }

  @Override public void mousePressed(MouseEvent event) {
    if (event.getSource() instanceof JXButton) {
      // Besides the platform popup trigger, equality with BUTTON3_MASK accepts a plain right press
      // with no modifier keys.
      if ((event.isPopupTrigger() || event.getModifiers() == InputEvent.BUTTON3_MASK)) {
        JPopupMenu contextMenu  = new JPopupMenu();
        selectedButton          = (JXButton) event.getSource();
        Paint color             = getButtonColor(selectedButton);
        String toolTipText      = selectedButton.getToolTipText();
        String action           = null;

        if (color instanceof Color) {
          getColorSelectionModel().setSelectedColor((Color) color);
          // The action command carries the stored string so the menu item can remove the entry
          // through removeFavorite(String).
          action                = String.valueOf(((Color) color).getRGB());
        }
        else if (color instanceof MultipleGradientPaint) {
          getColorSelectionModel().setSelectedColor(((MultipleGradientPaint) color).getColors()[0]);
          colorChooser.setPaint(color);
          action              = Utility.gradientToString((MultipleGradientPaint) color);
        }
        // set appropriate border color
        resetButtonBorders();
        selectedButton.setBorder(BorderFactory.createLineBorder(SystemColor.controlHighlight, 2));
        removeButton.setEnabled(true);

        // The label reuses the tooltip, so it shows the color name, its components or the gradient
        // text.
        JMenuItem menuItem      = new JMenuItem("Delete [" + toolTipText + "]");
        menuItem.setActionCommand(action);
        menuItem.addActionListener(this);
        contextMenu.add(menuItem);

        Point invokerPoint      = event.getPoint();
        contextMenu.show(event.getComponent(), invokerPoint.x, invokerPoint.y);
      }
    }
    else {
      // Presses on the panel, the chooser or its parent, outside any favorite, clear the
      // selection.
      resetButtonBorders();
      selectedButton        = null;
      removeButton.setEnabled(false);
    }
  }
  @Override public void mouseClicked(MouseEvent event) { }
  @Override public void mouseReleased(MouseEvent event) { }
  @Override public void mouseEntered(MouseEvent event) { }
  @Override public void mouseExited(MouseEvent event) { }

  @Override
  public void updateChooser() { }

  public void resetPanel() {
    // removeAll drops the old buttons before buildChooser refills the grid from the preference;
    // updateUI and validate then redisplay it.
    favoritesPanel.removeAll();
    buildChooser();
    favoritesPanel.updateUI();
    favoritesPanel.validate();
  }
  @Override
  public String getDisplayName() {
    return Res.get("Favorites");
  }

  @Override
  public Icon getSmallDisplayIcon() {
    return null;
  }

  @Override
  public Icon getLargeDisplayIcon() {
    return null;
  }
}
