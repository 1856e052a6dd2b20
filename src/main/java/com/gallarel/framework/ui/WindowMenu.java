/*
 * Builds the window menu lazily. The constructor injects icons and wires the cascade and two tile
 * items to the desktop pane once. A menu listener rebuilds the contents each time the menu opens
 * and empties it when it closes. On opening, the layout items are re-added, followed by a
 * separator and one check item per frame the desktop pane reports. Choosing a frame item brings
 * that frame to the front and selects it.
 */
package com.gallarel.framework.ui;

import com.gallarel.framework.DesktopPaneInterface;
import com.gallarel.util.ErrorHandler;
import com.gallarel.util.Res;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * A JMenu extension containing a list of open windows
 */
public class WindowMenu extends JMenu
{
  private final DesktopPaneInterface desktopPane;

  // Editor tile menu items
  private JMenuItem      cascadeItem    = new JMenuItem(Res.get("Item_Cascade"));
  private JMenuItem      tileHorizItem  = new JMenuItem(Res.get("Item_TileHoriz"));
  private JMenuItem      tileVertItem   = new JMenuItem(Res.get("Item_TileVert"));

  @InjectedResource(key = "MB_tileHoriz")
  ImageIcon tileHorizIcon;
  @InjectedResource(key = "MB_tileVert")
  ImageIcon tileVertIcon;
  @InjectedResource(key = "MB_tileCascade")
  ImageIcon cascadeIcon;

  public WindowMenu(DesktopPaneInterface desktopManager)
  {
    // Injection must run before the setIcon calls below, or the three icon fields are still null
    // when they are used.
    ResourceInjector.get("images").inject(this);

    desktopPane = desktopManager;
    setText(Res.get("Menu.Window"));

    // CASCADE

    cascadeItem.setIcon(cascadeIcon);

    cascadeItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        desktopPane.cascadeFrames();
      }
    });

    // TILE HORIZONTALLY

    tileHorizItem.setIcon(tileHorizIcon);

    tileHorizItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // The two tile items differ only in the int passed to tileFrames: 0 here, 1 in the
        // vertical item.
        desktopPane.tileFrames(0);
      }
    });

    // TILE VERTICALLY

    tileVertItem.setIcon(tileVertIcon);

    tileVertItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        desktopPane.tileFrames(1);
      }
    });

    addMenuListener(new MenuListener()
    {

      // Repopulate editor window list
      public void menuSelected(MenuEvent e)
      {
        // Frames are fetched fresh on every opening, so the list reflects windows opened or closed
        // since the menu was last shown.
        JInternalFrame[] frames = desktopPane.getAllFrames();

        // menuDeselected calls removeAll, which also drops these three items and the separator, so
        // they must be added back on every opening.
        add(cascadeItem);
        add(tileHorizItem);
        add(tileVertItem);

        // Do not add separator if no editor windows
        if (frames.length > 0)
          addSeparator();

        // For example, with zero frames all three layout items are disabled even when the menu
        // itself is enabled.
        cascadeItem.setEnabled(frames.length > 0 && WindowMenu.this.isEnabled());
        tileHorizItem.setEnabled(frames.length > 0 && WindowMenu.this.isEnabled());
        tileVertItem.setEnabled(frames.length > 0 && WindowMenu.this.isEnabled());

        // Add list of editor windows
        for (int i = 0; i < frames.length; i++)
        {
          FrameMenuItem item = new FrameMenuItem(frames[i]);

          // First frame is the current active
          item.setState(i == 0);
          // Each frame entry inherits the menu's enabled state, so disabling the menu also
          // disables every entry.
          item.setEnabled(WindowMenu.this.isEnabled());

          item.addActionListener(new ActionListener()
          {

            // Select editor window
            public void actionPerformed(ActionEvent evt)
            {
              // The source is the clicked entry, so every entry can share the same handler logic
              // and reach its frame through getFrame.
              FrameMenuItem item = (FrameMenuItem) evt.getSource();
              JInternalFrame frame = item.getFrame();
              frame.moveToFront();

              try
              {
                // A listener on the frame may veto selection. The frame has then already been
                // moved to front, and the veto is only reported.
                frame.setSelected(true);
              }
              catch (PropertyVetoException ex)
              {
                ErrorHandler.handleError(ex);
              }
            }
          });
          // Add menu item
          WindowMenu.this.add(item);
        }
      }

      public void menuCanceled(MenuEvent e)
      {
      }

      // Remove all menu items
      public void menuDeselected(MenuEvent e)
      {
        removeAll();
      }

    });
  }

  /**
   * Window menu item.
   */
  final class FrameMenuItem extends JCheckBoxMenuItem
  {

    /**
     * Kept so the entry's action handler can reach the frame it was created for.
     */
    private JInternalFrame frame;

    public FrameMenuItem(JInternalFrame theFrame)
    {
      super(theFrame.getTitle());
      frame = theFrame;
    }

    public final JInternalFrame getFrame()
    {
      return frame;
    }
  }

}
