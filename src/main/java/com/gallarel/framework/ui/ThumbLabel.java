package com.gallarel.framework.ui;

import com.gallarel.util.FileImageTracker;
import com.gallarel.util.FileUtils;

import java.awt.Color;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * A lightweight object that paints the thumbnail image and name of an image
 */
@SuppressWarnings("deprecation")
public class ThumbLabel extends JLabel implements ItemSelectable, MouseListener {

  private FileImageTracker tracker;
  private ImageBrowser browser;
  private ItemListener itemListener;
  private ActionListener actionListener;

  private static final Border selectedBorder = new LineBorder(Color.GRAY, 3);
  private static final Border unselectedBorder = new EmptyBorder(3, 3, 3, 3);


  /**
   * The tracker must be non-null, because setImageTracker reads its path at once.
   */
  public ThumbLabel(FileImageTracker tracker, ImageBrowser browser) {
      this.browser = browser;
      this.setImageTracker(tracker);

      setVerticalTextPosition(SwingConstants.BOTTOM);
      setVerticalAlignment(SwingConstants.BOTTOM);
      setHorizontalTextPosition(SwingConstants.CENTER);
      setHorizontalAlignment(SwingConstants.CENTER);
      this.addMouseListener(this);
  }

  /**
   * Assigns a new ImageTracker as the label property
   * @param tracker FileImageTracker
   */
  public void setImageTracker(FileImageTracker tracker) {
      this.tracker = tracker;

      String shortFileName = FileUtils.getFileNameFromPath(this.tracker.getPath());
      shortFileName = FileUtils.getFileNameExtensionRemoved(shortFileName);

      // Strip the thumbnail suffix from the displayed name
      int dashIndex = shortFileName.indexOf("-thumb");
      if (dashIndex != -1) {
        shortFileName = shortFileName.substring(0, shortFileName.indexOf("-thumb"));
      }

      setText(shortFileName);

      // Assigning a tracker also resets the label to unselected.
      setBorder(unselectedBorder);
  }

  public FileImageTracker getImageTracker() {
      return tracker;
  }

  /**
   * Gets the icon for this label from the image browser and shows it
   * @return Icon
   */
  public Icon getCachedIcon() {
    // The browser is asked on every call, and the returned icon is installed on the label as well.
    Icon icon = browser.getIcon(this);
    setIcon(icon);
    return icon;
  }


  /**
   * Toggles the border of this label based on the selection state
   * @param b boolean
   */
  public void setSelected(boolean b) {
    setBorder(b ? selectedBorder : unselectedBorder);
  }

  /**
   * Handles the mouse click and dispatches the event to the
   * appropriate listeners
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e) {
    // Ctrl-click deselects and a plain click selects. The listener is notified before the border
    // changes. A double-click fires the action only without Ctrl, after its first click has
    // already selected the label.
    boolean ctrlDown = e.isControlDown();

    if (ctrlDown) {
        if (itemListener != null) {
          itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.DESELECTED));
        }
        setSelected(false); //revert to unselected
    } else {
        if (itemListener != null) {
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED));
        }
        setSelected(true); //make this one "checked"
        if (e.getClickCount() == 2) {
            if (actionListener != null) {
                // The action command is always the empty string.
                actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            }
        }
    }
    repaint();
  }

  /**
   * Does nothing.
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e) {
  }

  /**
   * Does nothing.
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Does nothing.
   * @param e MouseEvent
   */
  public void mouseEntered(MouseEvent e) {
  }

  /**
   * Does nothing.
   * @param e MouseEvent
   */
  public void mouseExited(MouseEvent e) {
  }

  /**
   * Gets this thumb label as the selected object.
   * @return ThumbLabel[]
   */
  public ThumbLabel[] getSelectedObjects() {
      // This returns this label whether or not it is currently selected.
      return new ThumbLabel[] { this};
  }

  /**
   * Assigns a listener for item events on this label.
   * @param l ItemListener
   */
  public void addItemListener(ItemListener l) {
      // Only one listener is held, so adding another replaces it.
      itemListener = l;
  }

  /**
   * Removes an item listener for this thumb label.
   * @param l ItemListener
   */
  public void removeItemListener(ItemListener l) {
      // This clears the held listener whatever l is.
      itemListener = null;
  }

  /**
   * Assigns a listener for action events on this label.
   * @param l ActionListener
   */
  public void addActionListener(ActionListener l) {
      // Only one listener is held, so adding another replaces it.
      actionListener = l;
  }

  /**
   * Removes an action listener for this thumb label.
   * @param l ActionListener
   */
  public void removeActionListener(ActionListener l) {
      actionListener = null;
  }

}
