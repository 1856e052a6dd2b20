/*
 * Runs the shared SaveAction's execute in a BackgroundTask's work step, with the given component
 * as the task's parent; the completion step does nothing.
 */
package com.gallarel.actions;

import java.awt.Component;

import com.gallarel.ui.actions.ActionFactory;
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
		ActionFactory.get(SaveAction.class).execute();
	}

	@Override
	protected final void done()
	{
	}

}
