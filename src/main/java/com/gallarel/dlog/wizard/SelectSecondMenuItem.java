package com.gallarel.dlog.wizard;

import com.gallarel.framework.AppContext;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Select the second item in the group menu unless it is already selected.
 */
final class SelectSecondMenuItem implements Runnable
{
    SelectSecondMenuItem( ShareOptionPage sharePage)
    {
        
    }

	public final void run()
	{
		JMenu groupMenu = AppContext.instance.getGroupMenu();
		
		//Pick the second menu item
		JMenuItem item2 = groupMenu.getItem( 1);
		// Clicking only when unselected avoids firing the item's actions twice.
		if( ! item2.isSelected())
		{
			item2.doClick();
		}
	}
}
