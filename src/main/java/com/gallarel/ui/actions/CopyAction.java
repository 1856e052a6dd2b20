/*
 * Copy action for the menu and toolbar. The constructor injects four icons from the "images"
 * resource injector and sets the accelerator (menu shortcut plus C), the tooltip and the icon
 * keys. doAction copies the selected page objects on a worker thread and ignores auto-repeated key
 * events.
 */
package com.gallarel.ui.actions;

import com.gallarel.framework.Builder;
import com.gallarel.util.Res;
import com.gallarel.util.SwingWorkerVariant;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

/**
 * Copy the selected PageObject to the clipboard.
 *
 */
public class CopyAction extends ApplicationAction {

	/**
	 * Filled by the inject call in the constructor; this field and the three below are null until
	 * that call runs.
	 */
	@InjectedResource(key = "TB_copy")
	private ImageIcon toolbarIcon;	
	@InjectedResource(key = "TB_copyPressed")
	private ImageIcon toolbarPressedIcon;
	@InjectedResource(key = "TB_copyRollover")
	private ImageIcon toolbarRolloverIcon;
	@InjectedResource(key = "MB_copy")
	private ImageIcon menuIcon;
	
	public CopyAction() {
		this(Res.get("Item_Copy"));
	}
	
	public CopyAction(String name) {
		super(name);
		
		// Must run before the putValue calls below, because they read the injected icon fields.
		ResourceInjector.get("images").inject(this);		
					
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, 
		                     Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(SHORT_DESCRIPTION, Res.get("TT_copy"));
		putValue(LARGE_ICON_KEY, toolbarIcon);
		putValue("PressedIconKey", toolbarPressedIcon);
		putValue("RolloverIconKey", toolbarRolloverIcon);
		putValue(SMALL_ICON, menuIcon);
	}

	/*
	 * Kick off a worker to copy the selected page objects to a clip list.
	 */
	public int doAction() {
		// repeatKeyEvent is inherited; while it is set, holding the key down does not queue more
		// copies.
		if (!repeatKeyEvent) {
			SwingWorkerVariant copy = new SwingWorkerVariant(Builder.mainDialog.getFrame()) {

				// The copy runs in the worker's non-UI step, and no UI update follows it.
				protected final void doNonUILogic() {
					Builder.mainDialog.getCommander().copyObjectsToClipboard();
				}
				protected final void doUIUpdateLogic() {
				}			
			};
			copy.start();
		}		
		
		// Always returns 0, even when a repeated key event is ignored.
		return 0;
	}

}
