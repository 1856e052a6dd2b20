/*
 * Toolbar and menu action that undoes the most recent edit through the application's undo manager.
 * It then marks the project dirty and refreshes command states.
 */
package com.gallarel.actions;

import com.gallarel.framework.AppContext;
import com.gallarel.framework.Application;
import com.gallarel.util.Messages;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Action for undoing the most recent edit.
 *    (Icon images are installed by this class)
 */
public class UndoAction extends AbstractAppAction
{
    @InjectedResource(key = "TB_undo")
    private ImageIcon largeIcon;
    @InjectedResource(key = "MB_undo")
    private ImageIcon smallIcon;

    public UndoAction()
    {
        super(Messages.get("Item_Undo"));
        ResourceInjector.get("images").inject(new Object[]{this});
        // The shortcut fires on key release, the same way the save shortcut does.
        putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true));
        putValue(SHORT_DESCRIPTION, Messages.get("TT_undo"));
        putValue(LARGE_ICON_KEY, largeIcon);
        putValue(SMALL_ICON, smallIcon);
    }

    @Override
    public final int execute()
    {
    	Application app = AppContext.instance;
        // Undo is not checked here; the application's command states are expected to enable this
        // action only when an edit can be undone.
        app.getUndoManager().undo();
        // Command states are refreshed after the undo so the undo and redo controls match the
        // remaining history.
        app.setProjectDirty();
        app.setCommandStates();
        return 0;
    }

}
