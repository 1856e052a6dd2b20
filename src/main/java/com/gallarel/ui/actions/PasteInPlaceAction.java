/*
 * Adds a second paste command that runs PasteAction's paste logic with cursor positioning turned
 * off.
 */
package com.gallarel.ui.actions;

import com.gallarel.util.Res;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class PasteInPlaceAction extends ApplicationAction {
	@InjectedResource(key="TB_pasteInPlace")		private ImageIcon toolbarIcon;
	@InjectedResource(key="TB_pasteInPlacePressed")	private ImageIcon toolbarPressedIcon;
	@InjectedResource(key="TB_pasteInPlaceRollover")private ImageIcon toolbarRolloverIcon;
	@InjectedResource(key="MB_pasteInPlace")		private ImageIcon menuIcon;

			
	public PasteInPlaceAction(){
		this(Res.get("Item_SuperPaste"));
	}
	public PasteInPlaceAction(String actionName) {
		super(actionName);
		ResourceInjector.get("images").inject(this);
		// Bound to the menu shortcut key plus Shift and V. The two masks are separate bits, so
		// adding them gives the same result as OR-ing them.
		putValue(AbstractAction.ACCELERATOR_KEY, 
			KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()+InputEvent.SHIFT_MASK, false));
		putValue(AbstractAction.SHORT_DESCRIPTION, Res.get("TT_pasteInPlace"));
		putValue(AbstractAction.LARGE_ICON_KEY, toolbarIcon);
		putValue("PressedIconKey", toolbarPressedIcon);
		putValue("RolloverIconKey", toolbarRolloverIcon);
		putValue(AbstractAction.SMALL_ICON, menuIcon);
	}

	@Override
	public int doAction() {
		((PasteAction) ActionFactory.getAction(PasteAction.class)).doPaste(false);
		return 0;
	}
}
