package com.gallarel.dlog.wizard;

import com.gallarel.framework.AppContext;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Select the first item in the group menu unless it is already selected.
 */
final class SelectFirstMenuItem implements Runnable
{
    SelectFirstMenuItem( ShareOptionPage sharePage)
    {
        
    }

	public final void run()
	{
		JMenu groupMenu = AppContext.instance.getGroupMenu();
		
		//Pick the first menu item
		JMenuItem item1 = groupMenu.getItem( 0);
		// The click is skipped when the item is already selected, so its actions don't run again.
		if( ! item1.isSelected())
		{
			item1.doClick();
		}
	}
}
