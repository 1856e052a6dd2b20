package com.gallarel.util;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;

/**
 * Runs doNonUILogic() on its own thread and then doUIUpdateLogic() on the event dispatch thread.
 * The parent component shows the wait cursor while the work runs.
 */
public abstract class SwingWorkerVariant
{
	protected Component parent;
	private Thread thread;

	public Component getAComponent()
	{
		return parent;
	}

	public SwingWorkerVariant(Component parent)
	{
		this.parent = parent;
		thread = new Thread(new Runnable() {
			public void run()
			{
				try
				{
					doNonUILogic();
				}
				finally
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							try
							{
								doUIUpdateLogic();
							}
							finally
							{
								setWaitCursor(false);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * The work done off the event thread.
	 */
	protected abstract void doNonUILogic() throws RuntimeException;

	/**
	 * The update of the user interface once doNonUILogic() has returned.
	 */
	protected abstract void doUIUpdateLogic() throws RuntimeException;

	public Thread getThread()
	{
		return thread;
	}

	public void interrupt()
	{
		thread.interrupt();
	}

	public void start()
	{
		setWaitCursor(true);
		thread.start();
	}

	private void setWaitCursor(boolean wait)
	{
		if (parent != null)
			parent.setCursor(wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}
}
