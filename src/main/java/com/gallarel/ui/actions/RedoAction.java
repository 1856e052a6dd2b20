/*
 * Redo command. doAction redoes the last undone edit through the main dialog's undo manager, then
 * updates the undo/redo controls and toolbars to the new state.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Res;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class RedoAction extends ApplicationAction {
    @InjectedResource(key="TB_redo") private ImageIcon largeIcon;
    @InjectedResource(key="TB_redoPressed") private ImageIcon pressedIcon;
    @InjectedResource(key="TB_redoRollover") private ImageIcon rolloverIcon;
    @InjectedResource(key="MB_redo") private ImageIcon smallIcon;

    public RedoAction() {
        super(Res.get("Item_Redo"));
        ResourceInjector.get( "images" ).inject( this );
        // The modifier mask is the platform menu key plus SHIFT_MASK, e.g. Ctrl+Shift+Z or
        // Cmd+Shift+Z.
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Z,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()+KeyEvent.SHIFT_MASK, false) );
        putValue("ShortDescription", Res.get("TT_redo") );
        putValue("SwingLargeIconKey", largeIcon);
        putValue("PressedIconKey", pressedIcon);
        putValue("RolloverIconKey", rolloverIcon);
        putValue("SmallIcon", smallIcon );
    }

    @Override
    public int doAction() 
    {
        MainDialog md = Builder.mainDialog;
        md.getUndoManager().redo();
        // Runs after redo so the undo/redo controls and toolbars reflect the restored state;
        // doAction always returns 0.
        md.refreshUndoRedo();
        md.setToolbarsForSelection();

        return 0;
    }

}
