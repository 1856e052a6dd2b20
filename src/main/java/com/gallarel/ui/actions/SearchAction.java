/*
 * Opens the global content search dialog from the toolbar or menu. The constructor fills the icon
 * fields from the "images" resource set, then registers them with the menu-shortcut-F accelerator
 * and the tooltip. Each doAction builds a new SearchContentDlog centred on the main frame and
 * always returns 0.
 */
package com.gallarel.ui.actions;

import com.gallarel.dlog.SearchContentDlog;
import com.gallarel.framework.Builder;
import com.gallarel.util.Res;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jdesktop.fuse.InjectedResource;
import org.jdesktop.fuse.ResourceInjector;

public class SearchAction extends ApplicationAction
{
	// Loaded by Fuse
	@InjectedResource(key="TB_search")
	private ImageIcon searchToolbarIcon;
	@InjectedResource(key="TB_searchPressed")
	private ImageIcon searchPressedToolbarIcon;
	@InjectedResource(key="TB_searchRollover")
	private ImageIcon searchRolloverToolbarIcon;
	@InjectedResource(key="MB_search")
	private ImageIcon searchMenuIcon;

	public SearchAction()
	{
        this("Global Search & Add...");
	}

	public SearchAction(String label)
	{
		super(label);
		ResourceInjector resInj = ResourceInjector.get("images");
		// Injection must come before the putValue calls, because the icon fields are only filled
		// in here.
		resInj.inject(true,this);
        // Fill in the menu item accelerator, tooltip and icons.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));

        putValue(SHORT_DESCRIPTION, Res.get("ChooseContent"));
        putValue(LARGE_ICON_KEY, searchToolbarIcon);
        putValue("PressedIconKey", searchPressedToolbarIcon);
        putValue("RolloverIconKey", searchRolloverToolbarIcon);
        putValue(SMALL_ICON, searchMenuIcon);

	}
	
	
	@Override
	public int doAction()
	{

        SearchContentDlog searchdial = new SearchContentDlog();
        searchdial.setLocationRelativeTo(Builder.mainDialog.getFrame());
        searchdial.setVisible(true);
        
        return 0;
	}
}
