package com.gallarel.actions;

import java.awt.Component;

import com.gallarel.framework.AppContext;
import com.gallarel.util.BackgroundTask;

/**
 * Task that saves the current project.
 *
**/

final class ProjectActionWorker extends BackgroundTask
{
	ProjectActionWorker(ViewContext context, Component parent)
	{
		super(parent);
	}

	@Override
	protected final void work()
	{
		// Saving runs in work(). done() is empty, so no UI follow-up happens after the save.
		AppContext.instance.getProjectContext().saveProject();
	}

	@Override
	protected final void done()
	{
	}

}
