package com.gallarel.util;

/**
 * A SwingWorker whose subclasses give their steps under one of two pairs of names: createPopup and
 * showIfNeeded (started with execute), or restore and setup (started with load). The first step of
 * a pair runs off the event thread and its result is kept as the popup; the second runs on the
 * event thread afterwards.
 */
public abstract class PopupTask extends SwingWorker
{
	@Override
	public final Object construct()
	{
		Object popup = createPopup();
		Object restored = restore();
		return popup != null ? popup : restored;
	}

	@Override
	public final void finished()
	{
		showIfNeeded();
		setup();
	}

	public void execute()
	{
		start();
	}

	public void load()
	{
		start();
	}

	/**
	 * The result of the first step.
	 */
	public Object getPopup()
	{
		return getValue();
	}

	public Object createPopup()
	{
		return null;
	}

	public void showIfNeeded()
	{
	}

	public Object restore()
	{
		return null;
	}

	public void setup()
	{
	}
}
