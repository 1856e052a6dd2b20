package com.gallarel.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread and then finished() on the event dispatch thread.
 * get() waits for the value that construct() returned.
 */
public abstract class SwingWorker
{
	private Object value;
	private Thread thread;

	/**
	 * Computes the value off the event thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct() has returned.
	 */
	public void finished()
	{
	}

	public SwingWorker()
	{
		final Runnable doFinished = new Runnable() {
			public void run()
			{
				finished();
			}
		};

		Runnable doConstruct = new Runnable() {
			public void run()
			{
				try
				{
					setValue(construct());
				}
				finally
				{
					clearThread();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};

		thread = new Thread(doConstruct);
	}

	protected synchronized Object getValue()
	{
		return value;
	}

	private synchronized void setValue(Object x)
	{
		value = x;
	}

	private synchronized void clearThread()
	{
		thread = null;
	}

	private synchronized Thread getThread()
	{
		return thread;
	}

	public void start()
	{
		Thread t = getThread();
		if (t != null)
			t.start();
	}

	public boolean isAlive()
	{
		Thread t = getThread();
		return t != null && t.isAlive();
	}

	public void interrupt()
	{
		Thread t = getThread();
		if (t != null)
			t.interrupt();
		clearThread();
	}

	/**
	 * Waits for construct() to end and returns its value; null when the waiting thread is
	 * interrupted.
	 */
	public Object get()
	{
		while (true)
		{
			Thread t = getThread();
			if (t == null)
				return getValue();
			try
			{
				t.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
