package com.gallarel.actions;

import com.gallarel.ui.actions.ActionFactory;
import com.gallarel.util.ErrorReporter;
import com.gallarel.util.Messages;
import com.gallarel.util.UiUtils;

/**
 * Shares the project as an iPod movie. It runs the movie export wizard, whose options page offers
 * the iPod output.
 *
**/

public class IpodAction extends AbstractAppAction
{
	public IpodAction()
	{
		super(Messages.getString("Item_Share_iPod"));
		// A missing icon is logged and the action is shown without one.
		try {
			putValue(SMALL_ICON, UiUtils.loadIcon("MB_shareIpod"));
		} catch (Throwable e) {
			ErrorReporter.log(e);
		}
	}

	@Override
	public final int execute()
	{
		return ActionFactory.get(MovieExportAction.class).execute(true);
	}
}
