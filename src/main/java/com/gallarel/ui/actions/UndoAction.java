/*
 * Undoes the last edit in the main dialog's undo manager, bound to the platform menu shortcut plus
 * Z. The constructor injects four icons before storing them as action values.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.framework.MainDialog;
import com.gallarel.util.Res;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

@SuppressWarnings("serial")
public class UndoAction extends ApplicationAction {
	@InjectedResource(key = "TB_undo")
	private ImageIcon	toolbarIcon;
	@InjectedResource(key = "TB_undoPressed")
	private ImageIcon	toolbarPressedIcon;
	@InjectedResource(key = "TB_undoRollover")
	private ImageIcon	toolbarRolloverIcon;
	@InjectedResource(key = "MB_undo")
	private ImageIcon	menuIcon;

	public UndoAction() {
		super(Res.get("Item_Undo"));
		// Injection must run before the putValue calls below, or the icon fields would still be
		// null.
		ResourceInjector.get("images").inject(this);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(Action.SHORT_DESCRIPTION, Res.get("TT_undo"));
		putValue(Action.LARGE_ICON_KEY, toolbarIcon);
		putValue("PressedIconKey", toolbarPressedIcon);
		putValue("RolloverIconKey", toolbarRolloverIcon);
		putValue(Action.SMALL_ICON, menuIcon);
	}

	public int doAction() {
		MainDialog mainDialog = Builder.mainDialog;
		mainDialog.getUndoManager().undo();
		// Refreshing after the undo keeps the undo/redo controls and toolbars in step with the
		// restored state.
		mainDialog.refreshUndoRedo();
		mainDialog.setToolbarsForSelection();
		return 0;
	}
}
