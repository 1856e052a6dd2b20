package com.gallarel.book;

import java.awt.EventQueue;
import java.util.TimerTask;

/**
 * TimerTask class which ensures that the scheduled
 * action is performed on the event dispatch queue.
 */
abstract class PerformTimerTask
extends TimerTask
{
    public abstract void perform();

	public void run()
	{
		if(!EventQueue.isDispatchThread())
		{
			// Off the dispatch thread the task reposts itself, and that second run calls perform.
			EventQueue.invokeLater(this);
			return;
		}
		perform();
	}
}
